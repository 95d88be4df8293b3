/*
 * Shows one stored product return (its number, customer, date, amount, reason, remarks and item
 * list) and can reprint it on a paired Bluetooth printer. onCreate reads the "iid" extra and hands
 * it to loadReturnDetails, which fills the views from the database. printReturn later reads the
 * return number back from the txtReturnNo view, so printing depends on that load having run.
 * Printing finds the printer address, opens a connection, writes the receipt bytes to a private
 * file and sends that file, showing any failure as a toast. onResume closes the screen whenever
 * the session reports a logged-out state.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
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

import com.dravedex.sfa1.print.ReturnReceiptPrinter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActivityInfoDailyReturnsDet extends Activity {
    private DatabaseHelper db;

    private AmountFormatter  formatter;
    ReturnItemAdapter productAdapter;

    /**
     * Checks Bluetooth before reading the database. A device with no adapter, or with Bluetooth
     * switched off, fails here with a message meant for the user, which printReturn shows as a
     * toast.
     */
    private String getPrinterAddress() throws Exception {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null) {
            throw new Exception("Bluetooth is not supported on this device!");
        } else if (!mBluetoothAdapter.isEnabled()) {
            throw new Exception("Please enable Bluetooth on your device!");
        }

        // The stored printer setting is split on a literal bar and the second field is taken, so
        // "Office|XYZ" gives "XYZ". A value with no bar leaves only one element, so index 1
        // throws, and that also ends up as a toast.
        String [] strDetails = db.getBtPrinter().split("[|]");
        String macAddress   = strDetails[1].toString().trim();
        if(macAddress.equals("")) {
            throw new Exception("Please Set Default Printer!");
        }

        return macAddress;
    }

    /**
     * Builds the receipt bytes and writes them to an app-private file, replacing any earlier
     * content. The stream is closed in finally even if building or writing throws.
     */
    private void writeReceiptFile(String fileName, String invoiceNo, String printerCopy) throws IOException {
        FileOutputStream outputStream = openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
        ReturnReceiptPrinter printer  = new ReturnReceiptPrinter(this);

        byte[] printBytes;
        // The builder method is chosen by comparing the company_name string resource with "Laos".
        // Any other value takes the general receipt builder.
        if (getString(R.string.company_name).equals("Laos")) {
            printBytes = printer.buildReturnReceipt(invoiceNo, printerCopy);
        } else {
            printBytes = printer.buildReceiptBytes(invoiceNo, printerCopy);
        }
        outputStream.write(printBytes);
        outputStream.flush();
        } finally {
            outputStream.close();
        }
    }

    /**
     * printerCopy is passed unchanged to the receipt builder. The receipt number comes from the
     * on-screen view rather than a field, so it is whatever loadReturnDetails last displayed.
     */
    public void printReturn(String printerCopy) {
        TextView txtReturnNo       = (TextView) findViewById(R.id.txtReturnNo);
        String receiptNumber       = txtReturnNo.getText().toString();

        try {
            String macAddress = getPrinterAddress();
            // getPrinterAddress already rejects an empty address, so this check only adds
            // rejection of a one-character address.
            if(macAddress.length() < 2){
                throw new Exception("Please Setup Default Bluetooth Printer.");
            }

            PrinterConnection connection =  null;
            connection = new BluetoothPrinterConnection(macAddress);

            // The connection is opened before the file is written. The inner finally closes it
            // whether the write and send succeed or throw.
            connection.open();
            try {
            PrinterJob et83Printer = PrinterFactory.getInstance(connection);

            // getFileStreamPath and openFileOutput resolve the same name in the app's files
            // directory, so the path sent is exactly the file just written. The two names must
            // stay in step.
            File bmp2 = getFileStreamPath("returns2.prn");
            String file2 = "returns2.prn";
            writeReceiptFile(file2, receiptNumber, printerCopy);

            et83Printer.getTools().sendFile(bmp2.getAbsolutePath());
            } finally {
                connection.close();
            }
        } catch (PrinterConnectionException | PrinterException e) {
            String errMessage = e.getMessage();
            Toast.makeText(ActivityInfoDailyReturnsDet.this, String.valueOf(errMessage), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(ActivityInfoDailyReturnsDet.this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            String errMessage = e.getMessage();
            Toast.makeText(ActivityInfoDailyReturnsDet.this, String.valueOf(errMessage), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up the return number for the given id, loads its item lines into the list, then fills
     * the header fields from the first header row. When no header row exists, only the number and
     * the list are shown.
     */
    public void loadReturnDetails(String returnId) {
        String returnNo = db.getReturnNo(returnId);

        ListView lv = (ListView) findViewById(R.id.lvInvoiceProducts);
        productAdapter = new ReturnItemAdapter(this, db.getReturnDetails(returnNo));
        lv.setAdapter(productAdapter);

        Log.d("ReturnNo", returnNo);
        TextView txtReturnNo = (TextView) findViewById(R.id.txtReturnNo);
        txtReturnNo.setText(returnNo);

        Cursor rHeader = db.getReturnHeader(returnNo);
        if (rHeader.moveToFirst()) {
            String retCustname      = rHeader.getString(rHeader.getColumnIndex("custname"));
            String retCustax        = rHeader.getString(rHeader.getColumnIndex("custtax"));
            String retCustCode      = rHeader.getString(rHeader.getColumnIndex("custcode"));
            String retRemarks       = rHeader.getString(rHeader.getColumnIndex("remarks"));

            String retAmount        = rHeader.getString(rHeader.getColumnIndex("grandtotal"));
            String retReason        = rHeader.getString(rHeader.getColumnIndex("retreason"));
            String retReturnDate    = rHeader.getString(rHeader.getColumnIndex("returndte"));

            // Customer code and name are shown together, so code C7 and name Store A become "(C7)
            // Store A".
            String custName = "("+retCustCode+") "+retCustname;
            Log.d("CustomerName", custName);

            TextView txtCustname = (TextView) findViewById(R.id.txtCustomerName);
            txtCustname.setText(custName);

            TextView txtCuxTax = (TextView) findViewById(R.id.txtTaxNo);
            txtCuxTax.setText(retCustax);

            TextView txtRetDate = (TextView) findViewById(R.id.txtReturnDate);
            txtRetDate.setText(retReturnDate);

            TextView txtAmnt = (TextView) findViewById(R.id.txtReturnAmount);
            txtAmnt.setText(retAmount);

            TextView txtReason = (TextView) findViewById(R.id.txtReturnReason);
            txtReason.setText(retReason);

            TextView txtRemarks = (TextView) findViewById(R.id.txtRemarks);
            txtRemarks.setText(retRemarks);
        }

        // The header cursor is closed after use whether or not a row was found.
        if(!rHeader.isClosed()) {
            rHeader.close();
        }

    }

    public void btnExit_click(View v) {
        this.finish();
    }

    /**
     * The dialog cannot be cancelled, so a back press will not dismiss it and the user must pick
     * company copy, customer copy or exit. Exit has no listener and only closes the dialog.
     */
    public void btnPrint_click(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.print);
        builder.setMessage(R.string.print);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.company_copy, new DailyReturnsDetCompanyCopyClickListener(this));
        builder.setNegativeButton(R.string.customer_copy, new DailyReturnsDetCustomerCopyClickListener(this));
        builder.setNeutralButton(R.string.exit, null);
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infodailyreturnsdet);
        db = new DatabaseHelper(this);
        formatter = new AmountFormatter(this);

        // Any exception while loading is only logged, so the screen stays open with whatever views
        // were filled before the failure.
        try {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                loadReturnDetails(b.getString("iid"));
            }
        }
        catch (Exception e) {
            Log.d("ActivityInfoDailyReturnsDet", String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A login state of 0 closes this screen each time it comes back to the foreground.
        UserSession session = UserSession.getInstance();
        int isLoggedIn = session.getLoginState();

        if (isLoggedIn == 0) {
            finish(); // close the activity
        }
    }
}
