package uk.co.dortetor.utils;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * A TimePickerDialog whose time stays between setMin and setMax, in steps of 5 minutes.
 * The minute given to the constructor is a step number (minute / 5), as ClickCollectActivity
 * passes it; the listener gets real hours and minutes. A maximum hour of 24 means midnight.
 */
public class RangeTimePickerDialog extends TimePickerDialog {

    private static final int STEP = 5;

    private int minTotal = 0;
    private int maxTotal = 24 * 60;
    private int currentHour;
    private int currentMinute;
    private boolean adjusting;

    public RangeTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minuteStep, boolean is24HourView) {
        super(context, listener, hourOfDay, minuteStep * STEP, is24HourView);
        currentHour = hourOfDay;
        currentMinute = minuteStep * STEP;
    }

    /** The earliest time that can be picked. */
    public void setMin(int hour, int minute) {
        minTotal = hour * 60 + minute;
        keepInRange();
    }

    /** The latest time that can be picked; hour 24 stands for the end of the day. */
    public void setMax(int hour, int minute) {
        maxTotal = hour * 60 + minute;
        keepInRange();
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        if (adjusting) {
            return;
        }
        int total = hourOfDay * 60 + minute;
        int old = currentHour * 60 + currentMinute;
        // Moving forward rounds up to the next step, moving back rounds down.
        int stepped = total >= old
                ? ((total + STEP - 1) / STEP) * STEP
                : (total / STEP) * STEP;
        currentHour = hourOfDay;
        currentMinute = minute;
        moveTo(clamp(stepped));
    }

    private void keepInRange() {
        int total = currentHour * 60 + currentMinute;
        int fixed = clamp(((total + STEP - 1) / STEP) * STEP);
        if (fixed != total) {
            moveTo(fixed);
        }
    }

    private int clamp(int total) {
        if (total < minTotal) {
            total = ((minTotal + STEP - 1) / STEP) * STEP;
        }
        if (total > maxTotal) {
            total = (maxTotal / STEP) * STEP;
        }
        // The picker shows at most 23:55.
        return Math.min(total, 24 * 60 - STEP);
    }

    private void moveTo(int total) {
        int hour = total / 60;
        int minute = total % 60;
        if (hour == currentHour && minute == currentMinute) {
            return;
        }
        currentHour = hour;
        currentMinute = minute;
        adjusting = true;
        updateTime(hour, minute);
        adjusting = false;
    }
}
