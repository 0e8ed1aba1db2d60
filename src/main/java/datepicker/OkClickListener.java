/*
 * Handles the OK-button click: hands the dialog's current calendar time to the static date
 * listener as a Date, then dismisses the dialog.
 */
package datepicker;

import android.view.View;


import java.util.Date;

public final class OkClickListener implements View.OnClickListener {

    public final DatePickerDialog dialog;

    public OkClickListener(DatePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        DateTimeListener listener = DatePickerDialog.dateListener;
        if(listener == null) {
            throw new NullPointerException("Listener no longer exists for mOkButton");
        } else {
            // The listener is called before dismissal, while the dialog is still showing.
            listener.onDateTimeSet(new Date(dialog.calendar.getTimeInMillis()));
            dialog.dismiss();
        }
    }
}
