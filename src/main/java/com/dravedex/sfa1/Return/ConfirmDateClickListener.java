/*
 * On the date dialog's positive button, reads the chosen date from the dialog's picker, formats it
 * as year-month-day and writes the same string to the row's expiry text view and to the item's
 * expiryDate.
 */
package com.dravedex.sfa1.Return;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TextView;

class ConfirmDateClickListener implements DialogInterface.OnClickListener {
    final ProductReturnAdapter adapter;
    final DatePickerDialog dialog;
    final TextView view;
    final ReturnItem item;

    ConfirmDateClickListener(ProductReturnAdapter adapter, DatePickerDialog dialog, TextView view, ReturnItem item) {
        this.adapter = adapter;
        this.dialog = dialog;
        this.view = view;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            String endDate = pickedDate(this.dialog.getDatePicker());

            this.view.setText(endDate);
            this.item.expiryDate = endDate;
        }
    }

    /**
     * DatePicker months count from 0, so one is added, and month and day are zero-padded to two
     * digits: month index 2 and day 7 give "03" and "07". The "%4d" year is padded with spaces,
     * not zeros.
     */
    static String pickedDate(DatePicker datePicker) {
        String month = String.format("%02d", datePicker.getMonth() + 1);
        String day = String.format("%02d", datePicker.getDayOfMonth());

        return String.format("%4d", datePicker.getYear()) + "-" + month + "-" + day;
    }
}
