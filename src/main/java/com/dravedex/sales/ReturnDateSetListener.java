/*
 * When a date is picked, writes it as year-month-day into the activity's builder. It stores that
 * value as the expiry date for the activity's current product code in returninvdetails, then
 * reloads the invoice detail list.
 */
package com.dravedex.sales;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class ReturnDateSetListener implements DatePickerDialog.OnDateSetListener {
    final ActivityReturnsInvItems activity;

    ReturnDateSetListener(ActivityReturnsInvItems activity){
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int selectedYear,
                          int selectedMonth, int selectedDay) {
        // DatePicker months start at 0, hence the +1, and nothing is zero-padded: year Y, month
        // index 2 and day 5 give "Y-3-5".
        activity.builder = new StringBuilder()
                .append(selectedYear).append("-")
                .append(selectedMonth + 1).append("-")
                .append(selectedDay);
        activity.database.updateExpiryDate(activity.productCode, activity.builder, "returninvdetails");
        activity.itemAdapter.changeCursor(activity.database.getReturnInvoiceDetails(activity.invId, 0));
        activity.itemAdapter.notifyDataSetChanged();
    }
}
