package datepicker;

import androidx.fragment.app.FragmentManager;

import java.util.Date;

/**
 * Sets up and shows a DatePickerDialog. Callers fill the fields and call show(); a null
 * initialDate opens at now, and null min/max dates leave the date unbounded. theme and
 * indicatorColor 0 keep the app's dialog look.
 */
public final class DatePickerBuilder {
    public static final String TAG = "DatePickerDialog";
    public final FragmentManager fragmentManager;
    public DateTimeListener listener;
    public Date initialDate;
    public Date minDate;
    public Date maxDate;
    public boolean pickTime;
    public boolean use24HourTime;
    public int theme;
    public int indicatorColor;

    public DatePickerBuilder(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void show() {
        if (listener == null) {
            throw new NullPointerException("Attempting to bind null listener to DatePickerBuilder");
        }
        DatePickerDialog.dateListener = listener;
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.builder = this;
        dialog.show(fragmentManager, TAG);
    }
}
