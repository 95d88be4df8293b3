/*
 * Records a picked date as the invoice filter's end date and shows it as year-month-day text, then
 * closes an open search view and refreshes the invoice list.
 */
package com.dravedex.sfa1.Sales;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Locale;

class EndDateSetListener implements DatePickerDialog.OnDateSetListener {

    final SalesInvoiceFragment fragment;

    EndDateSetListener(SalesInvoiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
        String year = String.format(Locale.getDefault(), "%4d", selectedYear);
        // Picker months count from zero, so the text shows the month plus one, zero-padded:
        // selectedMonth 0 gives "01", which is stored back as 0 after the subtraction below.
        String month = String.format(Locale.getDefault(), "%02d", selectedMonth + 1);
        String day = String.format(Locale.getDefault(), "%02d", selectedDay);
        fragment.filterEndYear = Integer.parseInt(year);
        fragment.filterEndMonth = Integer.parseInt(month) - 1;
        fragment.filterEndDay = Integer.parseInt(day);
        fragment.endDateEdit.setText(year + "-" + month + "-" + day);

        if(fragment.searchMenuItem.isActionViewExpanded()){
            fragment.searchMenuItem.collapseActionView();
        }

        fragment.refreshInvoiceList();
    }
}
