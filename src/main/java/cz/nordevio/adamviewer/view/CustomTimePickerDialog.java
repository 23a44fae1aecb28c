/*
 * Time picker dialog that pushes the chosen hour back into a fixed range whenever the time
 * changes.
 */
package cz.nordevio.adamviewer.view;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * TimePickerDialog which keeps the hour between minHours and maxHours (the opening hours).
 */
public class CustomTimePickerDialog extends TimePickerDialog {

    private int maxHours;
    private int minHours;

    /**
     * Note the order: maxHours comes before minHours in the parameters.
     */
    public CustomTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView, int maxHours, int minHours) {
        super(context, callBack, hourOfDay, minute, is24HourView);
        this.maxHours = maxHours;
        this.minHours = minHours;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        super.onTimeChanged(view, hourOfDay, minute);
        // Only the hour is clamped and the minute is kept: with a range of 8 to 22, picking 6:30
        // gives 8:30 and 23:15 gives 22:15, while 22:45 is still allowed.
        if (hourOfDay < minHours) {
            updateTime(minHours, minute);
        } else if (hourOfDay > maxHours) {
            updateTime(maxHours, minute);
        }
    }
}
