/*
 * Builds the picker's whole view in code from the settings of the DatePickerBuilder that showed
 * it. Both pickers start from calendar, which holds the current time unless the builder gave an
 * initial date. Each change in either picker is written straight back into calendar, so it holds
 * the latest choice when a button is pressed. The listener is static, so a later show replaces it
 * for every dialog that is open.
 */
package datepicker;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * The picker DatePickerBuilder shows: the platform's DatePicker, a TimePicker when the time is
 * picked too, and OK and Cancel buttons (OkClickListener, CancelClickListener) that answer the
 * shared listener with the date in calendar.
 */
public final class DatePickerDialog extends DialogFragment {
    /** Shared by all dialogs; set by DatePickerBuilder.show. */
    public static DateTimeListener dateListener;
    /**
     * Set by DatePickerBuilder.show before the dialog appears, and it is not saved with the
     * fragment's state.
     */
    public DatePickerBuilder builder;
    /**
     * Starts at the time of creation. The pickers never touch seconds or milliseconds, so those
     * keep their values from when the dialog was made.
     */
    public final Calendar calendar = Calendar.getInstance();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog re-created by the system has no builder and closes at once.
        if (builder == null) {
            dismiss();
        } else if (builder.initialDate != null) {
            // Copies only the builder's date value, so later changes to initialDate do not move
            // the picker.
            calendar.setTime(builder.initialDate);
        }
        // A dialog is returned even after dismiss, and onCreateView below then gives it an empty
        // layout.
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        if (builder == null) {
            return layout;
        }
        DatePicker datePicker = new DatePicker(requireContext());
        // DatePicker and Calendar both count months from 0, so the month passes through unchanged:
        // picking March sets month 2.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                (view, year, month, day) -> calendar.set(year, month, day));
        if (builder.minDate != null) {
            // Both bounds are epoch milliseconds, and a bound left null keeps the picker's own
            // range.
            datePicker.setMinDate(builder.minDate.getTime());
        }
        if (builder.maxDate != null) {
            datePicker.setMaxDate(builder.maxDate.getTime());
        }
        layout.addView(datePicker);
        if (builder.pickTime) {
            TimePicker timePicker = new TimePicker(requireContext());
            timePicker.setIs24HourView(builder.use24HourTime);
            // HOUR_OF_DAY runs from 0 to 23 whatever use24HourTime shows, so 3 pm is 15 in both
            // views.
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE));
            timePicker.setOnTimeChangedListener((view, hour, minute) -> {
                // Only hour and minute are set here, so the date chosen in the DatePicker stays as
                // it is.
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
            });
            layout.addView(timePicker);
        }
        LinearLayout buttons = new LinearLayout(requireContext());
        Button cancelButton = new Button(requireContext());
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(new CancelClickListener(this));
        Button okButton = new Button(requireContext());
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new OkClickListener(this));
        // Cancel is added before OK, so it comes first in the button row.
        buttons.addView(cancelButton);
        buttons.addView(okButton);
        layout.addView(buttons);
        return layout;
    }
}
