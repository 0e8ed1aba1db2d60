package app.ui;

import android.view.View;

import com.privilia.android.myglocations.MarkerDialogActivity;

/** A tap on one of the marker dialog's colour circles selects that colour. */
public final class IndexClickListener implements View.OnClickListener {
    public final MarkerDialogActivity activity;
    public final int index;

    public IndexClickListener(MarkerDialogActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        activity.populateColorPicker(index);
    }
}
