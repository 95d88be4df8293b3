package com.dravedex.sfa1.Return;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.dravedex.sfa1.DatabaseHelper;

/**
 * Confirm on the checkout expiry picker: shows the date as yyyy-MM-dd and writes it to the line's
 * returnbasket rows (matched by the unit's barcode). An invoice line has none: a row is added to
 * hold its date, which the saved return line takes from the basket.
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
            DatabaseHelper helper = new DatabaseHelper(adapter.context);
            if (adapter.filter.length() > 0) {
                helper.database.execSQL("INSERT INTO returnbasket (puomid) SELECT ? WHERE NOT EXISTS (SELECT 1 FROM returnbasket WHERE puomid = ?)",
                        new Object[]{item.puomId, item.puomId});
            }
            helper.updateExpiryDate(item.uomBarcode, new StringBuilder(expiryDate), "returnbasket");
        }
    }
}
