/*
 * Receives the date chosen in a DatePickerDialog, stores the year, month and day on
 * ActivityCallNotesNew2, and writes the date into the next-visit field as year-month-day text.
 */
package com.dravedex.sfa1.CallNotes;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Locale;

final class CallNotesDatePickerListener implements DatePickerDialog.OnDateSetListener
{
    final ActivityCallNotesNew2 activity;

    CallNotesDatePickerListener(ActivityCallNotesNew2 activitycallnotesnew)
    {
        this.activity = activitycallnotesnew;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
    {
        this.activity.setSelectedYear(year);
        // The activity stores the month zero-based, as the picker gives it; only the displayed
        // text adds one.
        this.activity.setSelectedMonth(month);
        this.activity.setSelectedDay(dayOfMonth);
        Locale locale = Locale.getDefault();
        Object[] yearArgs = new Object[]{Integer.valueOf(year)};
        String ys = String.format(locale, "%4d", Arrays.copyOf(yearArgs, yearArgs.length));
        locale = Locale.getDefault();
        // the picker's month is zero-based
        Object[] monthArgs = new Object[]{Integer.valueOf(month + 1)};
        String ms = String.format(locale, "%02d", Arrays.copyOf(monthArgs, monthArgs.length));
        locale = Locale.getDefault();
        Object[] dayArgs = new Object[]{Integer.valueOf(dayOfMonth)};
        String ds = String.format(locale, "%02d", Arrays.copyOf(dayArgs, dayArgs.length));
        EditText dateField = this.activity.getNextVisitDateEdit();

        // For year 987, month 2 and day 5 the field reads " 987-03-05". %4d pads the year to four
        // characters with spaces, not zeros, while %02d pads the month and day with zeros.
        dateField.setText((CharSequence)(ys + "-" + ms + "-" + ds));
    }
}
