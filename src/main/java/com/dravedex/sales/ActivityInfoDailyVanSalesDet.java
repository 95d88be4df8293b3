/*
 * Shows one van-sales invoice (number, customer, date, subtotal, discount, tax, grand total,
 * remarks and line items) and reprints it on the default Bluetooth printer as a company or
 * customer copy. onCreate passes the "iid" extra to loadInvoiceDetails, which fills the views from
 * the database. printInvoice then reads the invoice number back from txtInvoiceNo, so it relies on
 * that load. A print opens a Bluetooth connection, writes the receipt bytes to a private file and
 * sends the file, reporting failures as toasts. Each resume checks the session and closes the
 * screen when logged out.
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

public class ActivityInfoDailyVanSalesDet extends Activity {
    private DatabaseHelper db;

    private AmountFormatter  formatter;
    DailyInvoiceDetAdapter productAdapter;

    /**
     * Fails with a user-facing message when the device has no Bluetooth adapter or it is switched
     * off. This happens before the stored printer setting is read.
     */
    private String getPrinterAddress() throws Exception {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null) {
            throw new Exception("Bluetooth is not supported on this device!");
        } else if (!mBluetoothAdapter.isEnabled()) {
            throw new Exception("Please enable Bluetooth on your device!");
        }

        // Takes the field after the first bar of the stored setting, so "Office|XYZ" gives "XYZ".
        // A setting without a bar makes index 1 throw, which printInvoice reports as a toast.
        String [] strDetails = db.getBtPrinter().split("[|]");
        String macAddress   = strDetails[1].toString().trim();
        if(macAddress.equals("")) {
            throw new Exception("Please Set Default Printer!");
        }

        return macAddress;
    }

    /**
     * Writes the generated invoice bytes to a private app file, replacing any previous print. The
     * stream is closed in finally even if generation fails.
     */
    private void writeReceiptFile(String fileName, String invoiceNo, String printerCopy) throws IOException {
        FileOutputStream outputStream = openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            ReturnReceiptPrinter printer  = new ReturnReceiptPrinter(this);

            byte[] printBytes;
            // When the company_name resource equals "Laos" one generator is used; every other
            // value uses buildInvoiceBytes.
            if (getString(R.string.company_name).equals("Laos")) {
                printBytes = printer.getPrintBytes(invoiceNo, printerCopy);
            } else {
                printBytes = printer.buildInvoiceBytes(invoiceNo, printerCopy);
            }
            outputStream.write(printBytes);
            outputStream.flush();
        } finally {
            outputStream.close();
        }
    }

    /**
     * printerCopy is the copy label chosen in the print dialog and is passed on to the byte
     * generator. The invoice number is taken from the screen, not queried again.
     */
    public void printInvoice(String printerCopy) {
        TextView txtInv     = (TextView) findViewById(R.id.txtInvoiceNo);
        String receiptNumber = txtInv.getText().toString();

        try {
            String macAddress = getPrinterAddress();
            // getPrinterAddress already rejects a blank address, so this check only adds rejection
            // of a single character.
            if(macAddress.length() < 2){
                throw new Exception("Please Setup Default Bluetooth Printer.");
            }

            PrinterConnection connection =  null;
            connection = new BluetoothPrinterConnection(macAddress);

            // The inner finally closes the opened connection whether the file write and send
            // succeed or throw.
            connection.open();
            try {
                PrinterJob et83Printer = PrinterFactory.getInstance(connection);

                // Both calls refer to "vansales2.prn" in the app files directory, so the path sent
                // is the file written just before. Renaming one without the other would send an
                // old or missing file.
                File bmp2 = getFileStreamPath("vansales2.prn");
                String file2 = "vansales2.prn";
                writeReceiptFile(file2, receiptNumber, printerCopy);

                et83Printer.getTools().sendFile(bmp2.getAbsolutePath());
            } finally {
                connection.close();
            }
        } catch (PrinterConnectionException | PrinterException e) {
            String errMessage = e.getMessage();
            Toast.makeText(ActivityInfoDailyVanSalesDet.this, String.valueOf(errMessage), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(ActivityInfoDailyVanSalesDet.this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            String errMessage = e.getMessage();
            Toast.makeText(ActivityInfoDailyVanSalesDet.this, String.valueOf(errMessage), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns the stored id into the invoice number, binds its detail lines to the list, then copies
     * the header columns from the first row into the views. With no header row, the totals and
     * customer fields keep their layout text.
     */
    public void loadInvoiceDetails(String invoiceId) {
        String invoiceNo = db.getInvoiceNo(invoiceId);

        ListView lv = (ListView) findViewById(R.id.lvInvoiceProducts);
        productAdapter = new DailyInvoiceDetAdapter(this, db.getInvoiceDetails(invoiceNo));
        lv.setAdapter(productAdapter);

        Log.d("InvoiceNo", invoiceNo);
        TextView txtInvoiceNo = (TextView) findViewById(R.id.txtInvoiceNo);
        txtInvoiceNo.setText(invoiceNo);

        Cursor rHeader = db.getInvoiceHeader(invoiceNo);
        if (rHeader.moveToFirst()) {
            String invCustname    = rHeader.getString(rHeader.getColumnIndex("custname"));
            String invCustax      = rHeader.getString(rHeader.getColumnIndex("custtax"));
            String invCustCode    = rHeader.getString(rHeader.getColumnIndex("custcode"));
            String invRemarks     = rHeader.getString(rHeader.getColumnIndex("remarks"));

            String invSubtotal    = rHeader.getString(rHeader.getColumnIndex("subtotal"));
            String invCustDisc    = rHeader.getString(rHeader.getColumnIndex("custdiscount"));
            String invTax         = rHeader.getString(rHeader.getColumnIndex("tax"));
            String invGrandTotal  = rHeader.getString(rHeader.getColumnIndex("grandtotal"));
            String invInvoiceDate = rHeader.getString(rHeader.getColumnIndex("invoicedte"));

            // Displayed as "(code) name", so code C7 and name Store A become "(C7) Store A".
            String custName = "("+invCustCode+") "+invCustname;
            Log.d("CustomerName", custName);

            TextView txtCustname = (TextView) findViewById(R.id.txtCustomerName);
            txtCustname.setText(custName);

            TextView txtCuxTax = (TextView) findViewById(R.id.txtTaxNo);
            txtCuxTax.setText(invCustax);

            TextView txtInvDate = (TextView) findViewById(R.id.txtInvoiceDate);
            txtInvDate.setText(invInvoiceDate);

            TextView txtSubtotal = (TextView) findViewById(R.id.txtSubtotal);
            txtSubtotal.setText(invSubtotal);

            TextView txtDiscount = (TextView) findViewById(R.id.txtCustDiscount);
            txtDiscount.setText(invCustDisc);

            TextView txtTax = (TextView) findViewById(R.id.txtTax);
            txtTax.setText(invTax);

            TextView txtGrandTotal = (TextView) findViewById(R.id.txtGrandtotal);
            txtGrandTotal.setText(invGrandTotal);

            TextView txtRemarks = (TextView) findViewById(R.id.txtRemarks);
            txtRemarks.setText(invRemarks);
        }

        // Closes the header cursor whether or not a row was read.
        if(!rHeader.isClosed()) {
            rHeader.close();
        }
    }

    public void btnExit_click(View v) {
        this.finish();
    }

    /**
     * A back press cannot dismiss the dialog. Each copy button calls printInvoice with that
     * button's own label text, and exit has no listener so it only closes the dialog.
     */
    public void btnPrint_click(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.print);
        builder.setMessage(R.string.print);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.company_copy, (dialog, which) -> printInvoice(getString(R.string.company_copy)));
        builder.setNegativeButton(R.string.customer_copy, (dialog, which) -> printInvoice(getString(R.string.customer_copy)));
        builder.setNeutralButton(R.string.exit, null);
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infodailyvansalesdet);
        db = new DatabaseHelper(this);
        formatter = new AmountFormatter(this);

        // Load errors are logged and swallowed, so the screen still opens, possibly only partly
        // filled.
        try {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                loadInvoiceDetails(b.getString("iid"));
            }
        }
        catch (Exception e) {
            Log.d("ActivityInfoDailyVanSalesDet", String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        UserSession session = UserSession.getInstance();
        int isLoggedIn = session.getLoginState();

        // Login state 0 closes the screen on every resume.
        if (isLoggedIn == 0) {
            finish(); // close the activity
        }
    }
}
