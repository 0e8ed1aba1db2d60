package app.ui;

import android.view.View;

/**
 * kind 0 expects a PhotoGallery and hides its photo frame. Any other kind expects an
 * SettingsPanel and opens the max-accuracy dialog.
 */
public final class AccuracyClickListener implements View.OnClickListener {

    private final int kind;
    private final Object target;

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ((PhotoGallery) target).photoFrame.setVisibility(View.GONE);
                break;
            default: {
                SettingsPanel thisVar = (SettingsPanel) target;
                MaxAccuracyDialog dialog = new MaxAccuracyDialog();
                dialog.show(thisVar.activity.getSupportFragmentManager(), "maxAccuracySettingDialog");
                break;
            }
        }
    }

    public AccuracyClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
