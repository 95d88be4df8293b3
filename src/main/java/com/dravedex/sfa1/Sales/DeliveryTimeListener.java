package com.dravedex.sfa1.Sales;

import android.app.TimePickerDialog;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dravedex.sales.R;

import java.util.Locale;

/**
 * Writes the picked delivery time to the confirm screen as HH:mm.
 */
class DeliveryTimeListener implements TimePickerDialog.OnTimeSetListener {
    final ActivitySalesConfirm activity;

    DeliveryTimeListener(ActivitySalesConfirm activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        ((TextView) activity.findViewById(R.id.value_delivery_time))
                .setText(String.format(Locale.ENGLISH, "%02d:%02d", hourOfDay, minute));
    }
}
