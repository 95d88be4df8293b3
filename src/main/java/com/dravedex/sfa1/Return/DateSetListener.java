/*
 * An empty date-set callback for the return date dialog; the chosen date is stored only by the
 * positive-button listener.
 */
package com.dravedex.sfa1.Return;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class DateSetListener implements DatePickerDialog.OnDateSetListener {
    final ProductReturnAdapter adapter;

    DateSetListener(ProductReturnAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

    }
}
