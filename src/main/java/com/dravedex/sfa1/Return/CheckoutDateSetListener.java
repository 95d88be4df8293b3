package com.dravedex.sfa1.Return;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * The picker's own date callback; the date is taken by CheckoutDateConfirmListener instead.
 */
class CheckoutDateSetListener implements DatePickerDialog.OnDateSetListener {
    final ReturnCheckoutAdapter adapter;

    CheckoutDateSetListener(ReturnCheckoutAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
    }
}
