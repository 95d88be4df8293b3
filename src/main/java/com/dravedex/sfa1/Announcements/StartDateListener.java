/*
 * Receives the date picked for the start of the filter range. It stores the date's parts on the
 * activity, writes it to startDateEdit as year-month-day text, collapses the filter action view if
 * it is open and reloads the list.
 */
package com.dravedex.sfa1.Announcements;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Locale;

class StartDateListener implements DatePickerDialog.OnDateSetListener {
    private final ActivityAnnouncements activity;

    StartDateListener(ActivityAnnouncements activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int mYear1, int mMonth1, int mDay1) {
        // %4d pads the year to four characters and %02d pads month and day to two, so picker month
        // 0 becomes 01 and day 7 becomes 07. startMonth is then reduced by one, back to the
        // picker's zero-based index.
        String year  = String.format(Locale.getDefault(), "%4d", mYear1);
        String month = String.format(Locale.getDefault(), "%02d", mMonth1 + 1);
        String day   = String.format(Locale.getDefault(), "%02d", mDay1);

        activity.startYear = Integer.parseInt(year);
        activity.startMonth = Integer.parseInt(month) - 1;
        activity.startDay = Integer.parseInt(day);

        activity.startDateEdit.setText(year + "-" + month + "-" + day);

        if (activity.filterMenuItem.isActionViewExpanded()) {
            activity.filterMenuItem.collapseActionView();
        }

        // Runs after the fields and text are updated, so the reload sees the new start date.
        activity.reloadList();
    }
}
