package com.dravedex.sfa1.Return;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.dravedex.sfa1.DatabaseHelper;

/**
 * Confirm on the checkout expiry picker: shows the date as yyyy-MM-dd and writes it to the line's
 * returnbasket rows (matched by the unit's barcode).
 */
class CheckoutDateConfirmListener implements DialogInterface.OnClickListener {
    final ReturnCheckoutAdapter adapter;
    final DatePickerDialog dialog;
    final TextView view;
    final int itemPosition;

    CheckoutDateConfirmListener(ReturnCheckoutAdapter adapter, DatePickerDialog dialog, TextView view, int itemPosition) {
        this.adapter = adapter;
        this.dialog = dialog;
        this.view = view;
        this.itemPosition = itemPosition;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            String expiryDate = ConfirmDateClickListener.pickedDate(this.dialog.getDatePicker());

            this.view.setText(expiryDate);
            BasketItem item = adapter.items.get(itemPosition);
            item.expiryDate = expiryDate;
            new DatabaseHelper(adapter.context).updateExpiryDate(item.uomBarcode, new StringBuilder(expiryDate), "returnbasket");
        }
    }
}
