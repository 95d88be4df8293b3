/*
 * Saves the Bluetooth printer picked from the printer settings list and shows it as the default.
 * It reads the tapped row's two text lines, stores them through the activity's database helper,
 * then updates the default-printer label.
 */
package com.dravedex.sales;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class BluetoothPrinterClickListener implements AdapterView.OnItemClickListener
{
    final ActivitySettingsPrinter _activity;

    BluetoothPrinterClickListener(ActivitySettingsPrinter activity)
    {
        _activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        TextView tvName = (TextView) view.findViewById(android.R.id.text1);
        TextView tvAddress = (TextView) view.findViewById(android.R.id.text2);
        // Name and address are stored as one string joined by " | ". For a row showing "Printer1"
        // and its address, the saved value is "Printer1 | " followed by that address.
        String btPrinter = tvName.getText().toString() + " | " + tvAddress.getText().toString();
        _activity.db.setBtPrinter(btPrinter);
        // The label is updated right away, so the screen matches the saved value without reloading
        // it from the database.
        TextView tvBT = (TextView) _activity.findViewById(R.id.txtDefaultBTPrinter);
        tvBT.setText(btPrinter);
    }
}
