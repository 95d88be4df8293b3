package com.dravedex.sales;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Locale;

/**
 * Writes the picked date into the delivery date field as yyyy-MM-dd (the month from the picker is
 * 0-based).
 */
class DeliveryDateSetListener implements DatePickerDialog.OnDateSetListener {
    final ActivityPreSalesInvoice invoice;

    DeliveryDateSetListener(ActivityPreSalesInvoice invoice) {
        this.invoice = invoice;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

        ((EditText) invoice.findViewById(R.id.txtDeliveryDate)).setText(String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
    }

}
