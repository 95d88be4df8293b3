package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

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
 * Detail screen for one replenishment request. It prints by building the print job as text in this
 * class instead of using a receipt builder.
 */
public class ActivityInfoReplenishDet extends Activity {
    private final String TAG = ActivityInfoReplenishDet.class.getSimpleName();

    private DatabaseHelper db;

    private AmountFormatter  formatter;
    ReplenishDetailListAdapter productAdapter;

    /**
     * Writes the job text to a private file and replaces any earlier file with that name.
     */
    private void writeReceiptFile(String fileName, String replenishNo) throws IOException {
        FileOutputStream outputStream = openFileOutput(fileName, Context.MODE_PRIVATE);
        String szPrint = buildReceiptText(replenishNo);
        // MS874 is for Windows-874
        outputStream.write(szPrint.getBytes("MS874"));
        outputStream.flush();
        outputStream.close();
    }

    private String getPrinterAddress() throws Exception {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null) {
            throw new Exception("Bluetooth is not supported on this device!");
        } else if (!mBluetoothAdapter.isEnabled()) {
            throw new Exception("Please enable Bluetooth on your device!");
        }

        // The stored value is split on a literal '|'. The address is the second field, so a value
        // with no '|', or with nothing after it, throws here.
        String [] strDetails = db.getBtPrinter().split("[|]");
        String macAddress   = strDetails[1].toString().trim();
        if(macAddress.equals("")) {
            throw new Exception("Please Set Default Printer!");
        }

        return macAddress;
    }

    /**
     * Builds the whole print job as text. Product rows are built first because the page height and
     * the footer position depend on where the last row ends. Returns an empty string when no
     * replenishment row matches the number.
     */
    private String buildReceiptText(String replenishNo) {
        Time now = new Time();
        now.setToNow();
        String currentDate = now.format("%Y-%m-%d");

        // Today's date is reformatted according to the date settings before it is printed in the
        // footer.
        currentDate = formatter.reformatDateFromSettings(currentDate, "yyyy-MM-dd", "");
        // Positions are in printer units. Header lines sit at y 10 to 135, and product rows start
        // at y 195, below them.
        int leftMargin               = 20;

        int topMargin                = 10;
        int qFontProdYPos1           = 195;
        int lastFontYPosition        = qFontProdYPos1;

        int fontYInterPadding        = 30;
        int contentFontYInterPadding = 30;

        Cursor rProductDetails = db.getReplenishDetails(replenishNo);

        // Products List
        StringBuilder detailsBuffer  = new StringBuilder();
        detailsBuffer.append("");

        // With no product rows, no rule is drawn and lastFontYPosition stays at 195.
        if (rProductDetails.moveToFirst()) {
            // Draws a rule from x 20 to 550 at the starting y of the product rows.
            detailsBuffer.append("L "+leftMargin+" "+String.valueOf(qFontProdYPos1)+" 550 "+String.valueOf(qFontProdYPos1)+" 2\r\n");
            lastFontYPosition = qFontProdYPos1 + fontYInterPadding;
            //Product Ledger
            while (!rProductDetails.isAfterLast()) {
                String productCode   = rProductDetails.getString(rProductDetails.getColumnIndex("uombarcode"));
                String productName     = rProductDetails.getString(rProductDetails.getColumnIndex("productname"));
                String uomName       = rProductDetails.getString(rProductDetails.getColumnIndex("uomname"));
                String quantity = rProductDetails.getString(rProductDetails.getColumnIndex("quantity"));

                // Each product takes two rows 30 apart: first the name, then the code with the
                // quantity at x 280 and the unit at x 340. For example, two products end at 195 +
                // 30 + 2×60 = 345.
                detailsBuffer.append("ST ANGSANA.FNT 13 11 "+ String.valueOf(leftMargin) +" "+String.valueOf(lastFontYPosition)+ " " +  productName + "\r\n");
                lastFontYPosition = lastFontYPosition + contentFontYInterPadding;
                detailsBuffer.append("ST ANGSANA.FNT 13 11 "+ String.valueOf(leftMargin) +" "+String.valueOf(lastFontYPosition)+ " (" +  productCode + ") \r\n");
                detailsBuffer.append("T 0 2 "+280+" "+String.valueOf(lastFontYPosition)+ " "+quantity+"\r\n");
                detailsBuffer.append("ST ANGSANA.FNT 13 11 "+ String.valueOf(340) +" "+String.valueOf(lastFontYPosition)+ " " + uomName+ " \r\n");
                lastFontYPosition = lastFontYPosition + contentFontYInterPadding;
                rProductDetails.moveToNext();
            }
        }

        if(!rProductDetails.isClosed()) {
            rProductDetails.close();
        }

        StringBuilder builder    = new StringBuilder();
        Cursor rReplenish = db.getReplenishByNumber(replenishNo);
        if (rReplenish.moveToFirst()) {
            String reReplenishDate = rReplenish.getString(rReplenish.getColumnIndex("replenishdte"));
            reReplenishDate        = formatter.reformatDateFromSettings(reReplenishDate, "yyyy-MM-dd", "");
            String reRemarks       = rReplenish.getString(rReplenish.getColumnIndex("remarks"));

            // Leaves 400 below the last row. With two products the height is 345 + 400 = 745.
            int ledgerHeight = lastFontYPosition + 400;

            //Start
            builder.append("! 0 200 200 "+String.valueOf(ledgerHeight)+" 1\r\n");
            builder.append("PW 575\r\n");
            builder.append("TONE 0\r\n");
            builder.append("SPEED 3\r\n");
            builder.append("NO-PACE\r\n");
            builder.append("BAR-SENSE\r\n");

            builder.append("ENCODING ASCII\r\n");
            // Must match the MS874 encoding used in writeReceiptFile, or non-ASCII text prints
            // incorrectly.
            builder.append("COUNTRY CP874\r\n");

            builder.append("ST ANGSANA.FNT 13 11 "+ String.valueOf(leftMargin) +" "+String.valueOf(topMargin)+ " " + getString(R.string.replenishrequest) + "\r\n");

            builder.append("ST ANGSANA.FNT 13 11 "+ String.valueOf(leftMargin) +" "+String.valueOf(topMargin+35)+ " " + getString(R.string.replenish_number)+": "+replenishNo + "\r\n");
            builder.append("ST ANGSANA.FNT 13 11 "+ String.valueOf(leftMargin) +" "+String.valueOf(topMargin+65)+ " " + getString(R.string.replenish_date)+": "+reReplenishDate + "\r\n");
            builder.append("ST ANGSANA.FNT 13 11 "+ String.valueOf(leftMargin) +" "+String.valueOf(topMargin+95)+ " " + getString(R.string.remarks)+": " + "\r\n");
            builder.append("ST ANGSANA.FNT 13 11 "+ String.valueOf(leftMargin) +" "+String.valueOf(topMargin+125)+ " " + reRemarks + "\r\n");

            builder.append(detailsBuffer);
            // The footer date goes 60 below the last row, which is 405 for two products.
            topMargin = lastFontYPosition+60;
            builder.append("ST ANGSANA.FNT 13 11 "+ String.valueOf(leftMargin) +" "+String.valueOf(topMargin)+ " " + getString(R.string.date_time)+": "+currentDate + "\r\n");
            builder.append("PRINT\r\n");
        }

        if(!rReplenish.isClosed()) {
            rReplenish.close();
        }

        return builder.toString();
    }

    public void printReplenish() {
        TextView txtNo       = (TextView) findViewById(R.id.txtReplenishNo);
        String replenishNo = txtNo.getText().toString();

        // Nothing is printed while the number field is empty.
        if(replenishNo.equals("")) return;

        try {
            String macAddress = getPrinterAddress();
            if(macAddress.length() < 2){
                throw new Exception("Please Setup Default Bluetooth Printer.");
            }

            PrinterConnection connection =  null;

            connection = new BluetoothPrinterConnection(macAddress);

            connection.open();
            PrinterJob printer = PrinterFactory.getInstance(connection);

            File replenish = getFileStreamPath("replenishreq.prn");
            String replenishFile = "replenishreq.prn";
            writeReceiptFile(replenishFile, replenishNo);

            printer.getTools().sendFile(replenish.getAbsolutePath());
            connection.close();
        } catch (PrinterConnectionException | PrinterException e) {
            String errMessage = e.getMessage();
            Toast.makeText(ActivityInfoReplenishDet.this, errMessage.toString(), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(ActivityInfoReplenishDet.this, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            String errMessage = e.getMessage();
            Toast.makeText(ActivityInfoReplenishDet.this, errMessage.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    public void loadReplenish(String replenishId) {
        String replenishNo = db.getReplenishNumber(replenishId);

        ListView lv = (ListView) findViewById(R.id.lvInvoiceProducts);
        productAdapter = new ReplenishDetailListAdapter(this, db.getReplenishDetails(replenishNo));
        lv.setAdapter(productAdapter);

        Log.d("ReplenishNo", replenishNo);

        Cursor rReplenish = db.getReplenishByNumber(replenishNo);
        if (rReplenish.moveToFirst()) {
            // This local formatter shadows the field of the same name.
            AmountFormatter formatter = new AmountFormatter(this);

            // The number shown here is what printReplenish later reads back and prints.
            String reNumber        = rReplenish.getString(rReplenish.getColumnIndex("number"));
            String reReturnDate    = rReplenish.getString(rReplenish.getColumnIndex("replenishdte"));
            String reRemarks       = rReplenish.getString(rReplenish.getColumnIndex("remarks"));
            String reTotalWeight   = rReplenish.getString(rReplenish.getColumnIndex("totalweight"));

            // The total amount comes from a separate query, not from the header row.
            String returnTotal     = db.getReplenishAmount(replenishNo);

            String totalWeight = reTotalWeight;
            // A missing weight is shown as zero after formatting.
            if(totalWeight == null) {
                totalWeight = "0.00";
            }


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

        if(!rReplenish.isClosed()) {
            rReplenish.close();
        }

    }

    public void btnExit_click(View v) {
        this.finish();
    }

    /**
     * The dialog is not cancelable. Only Print starts printing, and Exit just dismisses it.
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

        try {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                // "iid" carries the replenishment id. Without extras the screen stays unfilled.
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

        if (isLoggedIn == 0) {
            // A login state of 0 closes the screen on every resume, so request details do not stay
            // visible after logout.
            finish(); // close the activity
        }
    }
}
