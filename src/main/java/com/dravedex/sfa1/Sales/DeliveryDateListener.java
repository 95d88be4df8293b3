package com.dravedex.sfa1.Sales;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dravedex.sales.R;

import java.util.Locale;

/**
 * Writes the picked delivery date to the confirm screen as yyyy-MM-dd (the month from the picker
 * is 0-based).
 */
class DeliveryDateListener implements DatePickerDialog.OnDateSetListener {
    final ActivitySalesConfirm activity;

    DeliveryDateListener(ActivitySalesConfirm activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        ((TextView) activity.findViewById(R.id.value_delivery_date))
                .setText(String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
    }
}
