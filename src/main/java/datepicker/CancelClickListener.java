/*
 * Handles the cancel-button click: reports cancellation through the dialog class's static date
 * listener, then dismisses the dialog.
 */
package datepicker;

import android.view.View;


public final class CancelClickListener implements View.OnClickListener {

    public final DatePickerDialog dialog;

    public CancelClickListener(DatePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        DateTimeListener listener = DatePickerDialog.dateListener;
        // A cleared static listener throws, and the dialog stays open.
        if(listener == null) {
            throw new NullPointerException("Listener no longer exists for mCancelButton");
        } else {
            listener.onDateTimeCancel();
            dialog.dismiss();
        }
    }
}
