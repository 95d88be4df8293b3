/*
 * Shows one replenishment request (number, date, remarks, total weight, total amount and item
 * lines) and can print it to the default Bluetooth printer. onCreate passes the "iid" extra to
 * loadReplenish. printReplenish reads the number back from txtReplenishNo and does nothing when
 * that view is empty. Printing opens the connection, writes the request bytes to a private file
 * and sends the file; every failure is shown as a toast and the connection is closed on each path.
 * Each resume closes the screen when the session is logged out.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sfa1.print.ReturnReceiptPrinter;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import lib.printer.sdk.comm.BluetoothPrinterConnection;
import lib.printer.sdk.comm.PrinterConnection;
import lib.printer.sdk.comm.PrinterConnectionException;
import lib.printer.sdk.device.PrinterException;
import lib.printer.sdk.device.PrinterFactory;
import lib.printer.sdk.device.PrinterJob;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Detail screen for one replenishment request, with a reprint of it.
 */
public class ActivityInfoReplenishDet extends Activity {
    /**
     * Log tag taken from the class name, used for the connection-close log and the load-error log.
     */
    private final String TAG = ActivityInfoReplenishDet.class.getSimpleName();

    private DatabaseHelper db;

    private AmountFormatter  formatter;
    ReplenishDetailListAdapter productAdapter;

    /**
     * Writes the request bytes to a private app file, replacing any earlier content. The stream is
     * closed in finally even when building the bytes throws.
     */
    private void writeReceiptFile(String fileName, String replenishNo) throws IOException {
        FileOutputStream outputStream = openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            outputStream.write(new ReturnReceiptPrinter(this).buildReplenishRequest(replenishNo));
            outputStream.flush();
        } finally {
            outputStream.close();
        }
    }

    /**
     * Rejects a missing or disabled Bluetooth adapter with a user-facing message before the stored
     * printer setting is read.
     */
    private String getPrinterAddress() throws Exception {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null) {
            throw new Exception("Bluetooth is not supported on this device!");
        } else if (!mBluetoothAdapter.isEnabled()) {
            throw new Exception("Please enable Bluetooth on your device!");
        }

        // The field after the first bar is the address, so "Office|XYZ" gives "XYZ". A setting
        // with no bar makes index 1 throw, which printReplenish reports as a toast.
        String [] strDetails = db.getBtPrinter().split("[|]");
        String macAddress   = strDetails[1].toString().trim();
        if(macAddress.equals("")) {
            throw new Exception("Please Set Default Printer!");
        }

        return macAddress;
    }

    public void printReplenish() {
        TextView txtNo       = (TextView) findViewById(R.id.txtReplenishNo);
        String replenishNo = txtNo.getText().toString();

        // With no number on screen, the method returns before touching Bluetooth or the file.
        if(replenishNo.equals("")) return;

        // Declared outside the try so the finally block can close a connection left open by any
        // failure after open.
        PrinterConnection connection =  null;
        try {
            String macAddress = getPrinterAddress();
            if(macAddress.length() < 2){
                throw new Exception("Please Setup Default Bluetooth Printer.");
            }

            connection = new BluetoothPrinterConnection(macAddress);

            connection.open();
            PrinterJob printer = PrinterFactory.getInstance(connection);

            // getFileStreamPath and openFileOutput resolve the same "replenishreq.prn" in the app
            // files directory, so the path sent is the file just written.
            File replenish = getFileStreamPath("replenishreq.prn");
            String replenishFile = "replenishreq.prn";
            writeReceiptFile(replenishFile, replenishNo);

            printer.getTools().sendFile(replenish.getAbsolutePath());
            // Closed and set to null on success so the finally block does not close it a second
            // time.
            connection.close();
            connection = null;
        } catch (PrinterConnectionException | PrinterException e) {
            String errMessage = e.getMessage();
            Toast.makeText(ActivityInfoReplenishDet.this, String.valueOf(errMessage), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(ActivityInfoReplenishDet.this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            String errMessage = e.getMessage();
            Toast.makeText(ActivityInfoReplenishDet.this, String.valueOf(errMessage), Toast.LENGTH_SHORT).show();
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                    Log.e(TAG, "Could not close printer connection", e);
                }
            }
        }
    }

    /**
     * Looks up the request number for the id, binds its detail lines to the list, then fills the
     * header views from the first row of the request. The amount comes from a separate query, not
     * from that row.
     */
    public void loadReplenish(String replenishId) {
        String replenishNo = db.getReplenishNumber(replenishId);

        ListView lv = (ListView) findViewById(R.id.lvInvoiceProducts);
        productAdapter = new ReplenishDetailListAdapter(this, db.getReplenishDetails(replenishNo));
        lv.setAdapter(productAdapter);

        Log.d("ReplenishNo", replenishNo);

        Cursor rReplenish = db.getReplenishByNumber(replenishNo);
        if (rReplenish.moveToFirst()) {
            AmountFormatter formatter = new AmountFormatter(this);

            String reNumber        = rReplenish.getString(rReplenish.getColumnIndex("number"));
            String reReturnDate    = rReplenish.getString(rReplenish.getColumnIndex("replenishdte"));
            String reRemarks       = rReplenish.getString(rReplenish.getColumnIndex("remarks"));
            String reTotalWeight   = rReplenish.getString(rReplenish.getColumnIndex("totalweight"));

            String returnTotal     = db.getReplenishAmount(replenishNo);

            // A null total weight is formatted as "0.00" instead of passing null to the formatter.
            String totalWeight = reTotalWeight;
            if(totalWeight == null) {
                totalWeight = "0.00";
            }


            // The number shown, which printReplenish later reads, comes from the row's "number"
            // column. If no row is found, the view keeps its layout text.
            TextView txtNumber = (TextView) findViewById(R.id.txtReplenishNo);
            txtNumber.setText(reNumber);

            TextView txtRetDate = (TextView) findViewById(R.id.txtReplenishDate);
            txtRetDate.setText(reReturnDate);

            TextView txtRemarks = (TextView) findViewById(R.id.txtRemarks);
            txtRemarks.setText(reRemarks);

            TextView txtTotalWeight = (TextView) findViewById(R.id.txtWeightTotal);
            txtTotalWeight.setText(formatter.formatDecimalString(totalWeight));

            TextView txtReplenishAmnt = (TextView) findViewById(R.id.txtTotalAmnt);

            txtReplenishAmnt.setText(formatter.formatDecimalString(returnTotal));
        }

        // Closes the request cursor whether or not a row was read.
        if(!rReplenish.isClosed()) {
            rReplenish.close();
        }

    }

    public void btnExit_click(View v) {
        this.finish();
    }

    /**
     * The message joins the print label and the request label with one space. A back press cannot
     * dismiss the dialog; print goes to the listener built with this activity, and exit only
     * closes the dialog.
     */
    public void btnPrint_click(View v) {
        String printName = getString(R.string.replenishrequest);
        String message = getString(R.string.print) + " " + printName;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.replenish);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.print, new ReplenishDetDialogClickListener(this));
        builder.setNeutralButton(R.string.exit, null);
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inforeplenishdet);
        db = new DatabaseHelper(this);
        formatter = new AmountFormatter(this);

        // Load errors are logged with their stack trace and swallowed, so the screen still opens.
        try {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                loadReplenish(b.getString("iid"));
            }
        }
        catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        UserSession session = UserSession.getInstance();
        int isLoggedIn = session.getLoginState();

        // Login state 0 closes the screen each time it resumes.
        if (isLoggedIn == 0) {
            finish(); // close the activity
        }
    }
}
