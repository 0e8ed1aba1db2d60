package datepicker;

import java.util.Date;

/** Told the date and time the user set in DatePickerDialog, or that the picker was cancelled. */
public abstract class DateTimeListener {
    public abstract void onDateTimeSet(Date date);

    public void onDateTimeCancel() {
    }
}
