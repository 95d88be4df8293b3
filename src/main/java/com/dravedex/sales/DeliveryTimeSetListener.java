/*
 * Writes the time chosen in a TimePickerDialog into the invoice's delivery-time field as hour,
 * colon, minute, with no zero padding, so 9:05 shows as "9:5".
 */
package com.dravedex.sales;

import android.app.TimePickerDialog;
import android.widget.EditText;
import android.widget.TimePicker;

class DeliveryTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final ActivityPreSalesInvoice invoice;

    DeliveryTimeSetListener(ActivityPreSalesInvoice invoice) {
        this.invoice = invoice;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        ((EditText) invoice.findViewById(R.id.txtDeliveryTime)).setText(new StringBuilder().append(hourOfDay).append(":").append(minute));
    }

}
