/*
 * Records a picked date as the invoice filter's start date, writes it into the start field as
 * year-month-day, then closes an expanded search view and refreshes the invoice list.
 */
package com.dravedex.sfa1.Sales;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Locale;

class StartDateSetListener implements DatePickerDialog.OnDateSetListener {

    final SalesInvoiceFragment fragment;

    StartDateSetListener(SalesInvoiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
        String year = String.format(Locale.getDefault(), "%4d", selectedYear);
        // The picker's zero-based month is shown plus one and zero-padded, so selectedMonth 8
        // gives "09"; subtracting one after parsing stores 8 again.
        String month = String.format(Locale.getDefault(), "%02d", selectedMonth + 1);
        String day = String.format(Locale.getDefault(), "%02d", selectedDay);
        fragment.filterStartYear = Integer.parseInt(year);
        fragment.filterStartMonth = Integer.parseInt(month) - 1;
        fragment.filterStartDay = Integer.parseInt(day);
        fragment.startDateEdit.setText(year + "-" + month + "-" + day);

        if(fragment.searchMenuItem.isActionViewExpanded()){
            fragment.searchMenuItem.collapseActionView();
        }

        fragment.refreshInvoiceList();
    }
}
