/*
 * When kind is 0, a click opens the speed and frequency settings dialog through the fragment
 * manager of the SettingsPanel's activity; for any other kind a click does nothing.
 */
package app.ui;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

public final class DialogOrPasswordClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogOrPasswordClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * 0 : dialog
     */
    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: {
                // For kind 0, target must be a SettingsPanel, or this cast throws
                // ClassCastException.
                SettingsPanel settingsPanel = (SettingsPanel) target;

                // The tag names the dialog fragment inside the fragment manager.
                new SpeedFrequencyDialog().show(settingsPanel.activity.getSupportFragmentManager(), "speedFrequencySettingDialog");
                break;
            }
        }
    }
}
