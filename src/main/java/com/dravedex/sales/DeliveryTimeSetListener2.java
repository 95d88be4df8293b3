/*
 * Writes the time chosen in a time picker into the delivery time field of the van sales invoice
 * screen.
 */
package com.dravedex.sales;

import android.app.TimePickerDialog;
import android.widget.EditText;
import android.widget.TimePicker;

class DeliveryTimeSetListener2 implements TimePickerDialog.OnTimeSetListener {

    final ActivityVanSalesInvoice invoice;
    DeliveryTimeSetListener2(final ActivityVanSalesInvoice activity) {
        invoice = activity;
    }

    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        EditText txtTime;
        txtTime = (EditText) invoice.findViewById(R.id.txtDeliveryTime);
        // Hour (0 to 23, as the picker reports it) and minute are joined with a colon, so 14 and
        // 30 give "14:30".
        txtTime.setText(hourOfDay + ":" + minute);
    }
}
