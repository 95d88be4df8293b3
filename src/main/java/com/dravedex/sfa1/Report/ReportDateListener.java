/*
 * Date picker callback that stores the picked date as a year-month-day string in report.reportDate
 * and shows it in the tvReportDate label.
 */
package com.dravedex.sfa1.Report;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dravedex.sales.R;

class ReportDateListener implements DatePickerDialog.OnDateSetListener {

    final ActivityInventoryReport report;

    ReportDateListener(ActivityInventoryReport report) {
        this.report = report;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        TextView tvReportDate = (TextView) report.findViewById(R.id.tvReportDate);
        // The picker's month is zero-based, hence the +1; month 2 and day 5 become "03" and "05".
        report.reportDate = year + "-" +
                String.format("%02d", month + 1) + "-" + String.format("%02d", day);
        tvReportDate.setText(report.reportDate);
    }
}
