/*
 * Printer settings screen: shows the stored default printer, then, when Bluetooth is present and
 * turned on, lists each paired device's name and address in a two-line list whose click listener
 * takes the choice. When Bluetooth is missing or off, a non-cancelable dialog says which case it
 * is and its OK listener handles leaving.
 */
package com.dravedex.sales;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.dravedex.sfa1.DatabaseHelper;

/**
 * Printer settings: lists the paired Bluetooth devices; the one tapped becomes the receipt printer
 * (BluetoothPrinterClickListener stores it). Without Bluetooth a message closes the screen.
 */
public class ActivitySettingsPrinter extends AppCompatActivity {

    DatabaseHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingsprinter);
        // The default printer shown at the top comes from this database.
        db = new DatabaseHelper(this);
        ((TextView) findViewById(R.id.txtDefaultBTPrinter)).setText(db.getBtPrinter());

        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means no Bluetooth hardware, and a disabled one selects the other
        // message.
        if (btAdapter == null || !btAdapter.isEnabled()) {
            new AlertDialog.Builder(this)
                    .setMessage(btAdapter == null ? R.string.bt_not_supported : R.string.bt_not_enabled)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new PrinterSettingsCloseListener(this))
                    .show();
            // Returning here leaves the device list empty.
            return;
        }

        TwoLineAdapter devices = new TwoLineAdapter();
        // Only paired devices are listed, so a printer has to be paired in the system settings
        // first; with none paired the list stays empty.
        for (BluetoothDevice device : btAdapter.getBondedDevices()) {
            devices.addItem(device.getName(), device.getAddress());
        }
        ListView lvPrinters = (ListView) findViewById(R.id.lvBTPrinters);
        lvPrinters.setAdapter(devices);
        lvPrinters.setOnItemClickListener(new BluetoothPrinterClickListener(this));
    }
}
