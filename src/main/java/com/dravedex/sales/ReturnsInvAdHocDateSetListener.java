/*
 * Stores the date picked for the selected return line as its expiry date and reloads the basket
 * list.
 */
package com.dravedex.sales;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class ReturnsInvAdHocDateSetListener implements DatePickerDialog.OnDateSetListener {
    private final ActivityReturnsInvAdHocItems activity;

    ReturnsInvAdHocDateSetListener(ActivityReturnsInvAdHocItems activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear starts at 0, hence the +1. The parts are not zero-padded, so month index 2
        // and day 5 end the string as "-3-5".
        activity.textBuilder = new StringBuilder().append(year).append("-")
                .append(monthOfYear + 1).append("-").append(dayOfMonth);

        activity.dbHelper.updateExpiryDate(activity.selectedProductCode, activity.textBuilder, "returnbasket");
        // changeCursor swaps in the lines re-queried with the same warehouse and distance
        // settings, and it closes the old cursor.
        activity.itemAdapter.changeCursor(activity.dbHelper.getReturnBasketLines(
                AppSettings.getInstance().getWarehouseId(), AppSettings.getInstance().getDistanceLimit()));
        activity.itemAdapter.notifyDataSetChanged();
    }
}
