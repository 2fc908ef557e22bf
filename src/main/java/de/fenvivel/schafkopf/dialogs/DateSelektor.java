/*
 * Opens on today's date with the latest pickable day capped at maxDate. The picked year, month and
 * day are turned into a Calendar at midnight and handed to the subclass.
 */
package de.fenvivel.schafkopf.dialogs;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import de.fenvivel.schafkopf.handler.DateHelper;

import java.util.Calendar;

/**
 * A date picker that starts today and ends at maxDate.
 */
public abstract class DateSelektor extends DatePickerDialog {

    public DateSelektor(Context context, Calendar maxDate) {
        super(context, null, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        // Only an upper bound is set here.
        getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        setOnDateSetListener(new OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int jahr, int monat, int tag) {
                // Starting from getDateNow keeps the hour, minute, second and millisecond at zero,
                // and set changes only year, month and day, so the result is the picked day at
                // midnight.
                Calendar selectedCalendar = DateHelper.getDateNow();
                selectedCalendar.set(jahr, monat, tag);
                DateSelektor.this.onDateSet(selectedCalendar, jahr, monat, tag);
            }
        });
    }

    /**
     * Gets the picked day at 00:00; monat counts from 0 as in Calendar.
     */
    protected abstract void onDateSet(Calendar selectedCalendar, int jahr, int monat, int tag);
}
