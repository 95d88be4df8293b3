/*
 * Shows a collection about to be confirmed for the current warehouse and customer from
 * SalesOrderState, and prints its receipt on a Bluetooth label printer. onCreate fills the header
 * fields (a newly generated collection number, the current time, the collected amount and the
 * customer name) and binds the invoice and payment lists. Save opens a confirmation dialog whose
 * listener receives the number, date and amount as shown on screen. Printing reads the collection
 * number back from the screen, finds the printer address, builds a printer command script with
 * buildReceiptText, writes it to a private file through saveReceiptFile and sends that file.
 * dbHelper and dateHelper are created in onCreate, so every other method depends on onCreate
 * having run first.
 */
package com.dravedex.sfa1.Collection;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravedex.sales.ActivityVisitMain;
import com.dravedex.sales.AmountFormatter;
import com.dravedex.sales.Classes.ReturnNumberGenerator;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.DialogFactory;
import com.dravedex.sales.R;
import com.dravedex.sales.SalesOrderState;
import com.dravedex.sales.UserSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActivityCollectionConfirm extends AppCompatActivity {

    /**
     * Every query in this activity goes through this helper, which is created in onCreate.
     */
    DatabaseHelper dbHelper;
    PaymentCursorAdapter paymentListAdapter;
    InvoiceCursorAdapter salesInvoiceAdapter;
    /**
     * Despite its type, this is used here only to reformat today's date for the receipt footer.
     */
    private AmountFormatter dateHelper;
    /**
     * Starts false; when true, exit and back navigate to ActivityVisitMain and clear the
     * activities above it, instead of asking for confirmation.
     */
    boolean fromVisitMain = false;

    // Builds the printer command script for the collection receipt; empty if the collection header is missing
    private String buildReceiptText(String collectionNo,String referenceNo) {
        // The builder first gets the invoice rows. The header is then inserted at index 0, and the
        // payments and signature block are appended, so the final order is header, invoices,
        // payments, signature.
        StringBuilder receiptStr;
        Time now = new Time();
        now.setToNow();

        String dateTimeString = now.format("%Y-%m-%d");

        // Today's date is formatted as yyyy-MM-dd and then reformatted according to the app
        // settings; it is used only in the footer date line.
        dateTimeString = dateHelper.reformatDateFromSettings(dateTimeString, "yyyy-MM-dd", "");
        receiptStr = new StringBuilder("");

        //Collection Docs
        int invoiceNoY = 555;
        // The invoice table starts at y=555, below the last customer header line at 495. A rule
        // line, the column titles, and a second rule at +30 are drawn, and rows start at +40 and
        // step by 30. Example: two invoices give rows at 595 and 625, leaving invoiceNoY at 655.
        // With no invoices, nothing is appended and invoiceNoY stays 555.
        Cursor invoiceCursor = dbHelper.getCollectionInvoices(collectionNo);
        if (invoiceCursor.moveToFirst()) {
            receiptStr.append("L 20 " + String.valueOf(invoiceNoY) + " 550 " + String.valueOf(invoiceNoY) + " 2\r\n");
            receiptStr.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(invoiceNoY) + " " + getString(R.string.doc_no) + "\r\n");
            receiptStr.append("ST ANGSANA.FNT 13 11 450 " + String.valueOf(invoiceNoY) + " " + getString(R.string.amount) + "\r\n");

            //First Line
            receiptStr.append("L 20 " + String.valueOf(invoiceNoY+30) + " 550 " + String.valueOf(invoiceNoY+30) + " 2\r\n");
            invoiceNoY = invoiceNoY+40;
            while (!invoiceCursor.isAfterLast()) {
                String invoiceNo = invoiceCursor.getString(invoiceCursor.getColumnIndex("invoiceno"));
                String amount = invoiceCursor.getString(invoiceCursor.getColumnIndex("amount"));

                receiptStr.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(invoiceNoY) + " " + invoiceNo + "\r\n");
                // The amount uses the printer's built-in font (T 0 2) at x=460, while the invoice
                // number uses the Angsana font.
                receiptStr.append("T 0 2 460 " + String.valueOf(invoiceNoY) + " " + amount + "\r\n");

                invoiceNoY = invoiceNoY + 30;
                invoiceCursor.moveToNext();
            }
        }
        if (!invoiceCursor.isClosed()) {
            invoiceCursor.close();
        }

        // The payment section starts 60 below the end of the invoice table, for example at 715
        // after two invoices.
        int payNoY = invoiceNoY+60;

        Cursor paymentCursor = dbHelper.getCollectionPayments(collectionNo);
        StringBuilder paymentListStr = new StringBuilder("");

        // The payment title sits at the starting y. Each payment then adds six lines, 30 apart,
        // moving payNoY down by 180. Example: one payment starting at 715 ends at 895.
        if (paymentCursor.moveToFirst()) {
            paymentListStr.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(payNoY) + " " + getString(R.string.payment_via) + "\r\n");
            while (!paymentCursor.isAfterLast()) {
                int cash = paymentCursor.getInt(paymentCursor.getColumnIndex("iscash"));
                String chequeNo = paymentCursor.getString(paymentCursor.getColumnIndex("chequeno"));
                String chequeDate = paymentCursor.getString(paymentCursor.getColumnIndex("chequedate"));
                String payAmt = paymentCursor.getString(paymentCursor.getColumnIndex("amount"));
                String bankName = paymentCursor.getString(paymentCursor.getColumnIndex("bankname"));
                // An iscash value of 1 ticks the cash box, shows the amount, and leaves the bank
                // and cheque labels empty. Any other value ticks credit and fills in the bank,
                // cheque number, cheque date and amount.
                if (cash == 1) {
                    payNoY = payNoY+30;
                    paymentListStr.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(payNoY) + " [x] " + getString(R.string.cash) + " - " +  payAmt + "\r\n");
                    payNoY = payNoY+30;
                    paymentListStr.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(payNoY) + " [ ] " + getString(R.string.credit) + "\r\n");
                    payNoY = payNoY+30;
                    paymentListStr.append("ST ANGSANA.FNT 13 11 70 " + String.valueOf(payNoY) + " " + getString(R.string.bank) + ":\r\n");
                    payNoY = payNoY+30;
                    paymentListStr.append("ST ANGSANA.FNT 13 11 70 " + String.valueOf(payNoY) + " " + getString(R.string.cheque_no) + ":\r\n");
                    payNoY = payNoY + 30;
                    paymentListStr.append("ST ANGSANA.FNT 13 11 70 " + String.valueOf(payNoY) + " " + getString(R.string.cheque_date) + ":\r\n");
                    payNoY = payNoY+30;
                    paymentListStr.append("ST ANGSANA.FNT 13 11 70 " + String.valueOf(payNoY) + " " + getString(R.string.payment) + ":\r\n");
                } else {
                    payNoY = payNoY+30;
                    paymentListStr.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(payNoY) + " [ ] " + getString(R.string.cash) + "\r\n");
                    payNoY = payNoY+30;
                    paymentListStr.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(payNoY) + " [x] " + getString(R.string.credit) + "\r\n");
                    payNoY = payNoY+30;
                    paymentListStr.append("ST ANGSANA.FNT 13 11 70 " + String.valueOf(payNoY) + " " + getString(R.string.bank) + ": " + bankName  +"\r\n");
                    payNoY = payNoY+30;
                    paymentListStr.append("ST ANGSANA.FNT 13 11 70 " + String.valueOf(payNoY) + " " + getString(R.string.cheque_no) + ": " +chequeNo + "\r\n");
                    payNoY = payNoY + 30;
                    paymentListStr.append("ST ANGSANA.FNT 13 11 70 " + String.valueOf(payNoY) + " " + getString(R.string.cheque_date) + ": " + chequeDate  +"\r\n");
                    payNoY = payNoY+30;
                    paymentListStr.append("ST ANGSANA.FNT 13 11 70 " + String.valueOf(payNoY) + " " + getString(R.string.payment) + ": " + payAmt + "\r\n");
                }


                paymentCursor.moveToNext();

            }

        }
        if (!paymentCursor.isClosed()) {
            paymentCursor.close();
        }
        // Without a collection header row, the method returns an empty string, and the invoice and
        // payment text already built is discarded.
        Cursor cursor = dbHelper.getCollectionInfo(collectionNo);
        String receiptText = "";
        if (cursor.moveToFirst()) {

            String collectionDate = cursor.getString(cursor.getColumnIndex("collectiondate"));
            String amount = cursor.getString(cursor.getColumnIndex("amount"));
            String distName = cursor.getString(cursor.getColumnIndex("distname"));
            String distTax = cursor.getString(cursor.getColumnIndex("disttax"));
            String dadd1 = cursor.getString(cursor.getColumnIndex("dadd1"));
            String dadd2 = cursor.getString(cursor.getColumnIndex("dadd2"));
            String dadd3 = cursor.getString(cursor.getColumnIndex("dadd3"));

            String custName = cursor.getString(cursor.getColumnIndex("custname"));
            String custTax = cursor.getString(cursor.getColumnIndex("custtax"));
            String add1 = cursor.getString(cursor.getColumnIndex("address1"));
            String add2 = cursor.getString(cursor.getColumnIndex("address2"));
            String add3 = cursor.getString(cursor.getColumnIndex("address3"));
            String contactPerson = cursor.getString(cursor.getColumnIndex("username"));
            String poscode = cursor.getString(cursor.getColumnIndex("poscode"));
            String refNo = cursor.getString(cursor.getColumnIndex("refno"));
            String mobile = cursor.getString(cursor.getColumnIndex("mobile"));


            //######################################### HEADER FORM #########################################

            String formattingStr = "! 0 200 200 " + String.valueOf(payNoY+400) + " 1\r\n";
            // The setup block sets the print width to 575 and selects code page CP874, which
            // matches the MS874 bytes written by saveReceiptFile.
            String riligiusCmd = "PW 575\r\nTONE 0\r\nSPEED 3\r\nNO-PACE\r\nBAR-SENSE\r\nENCODING ASCII\r\n" +
                    "COUNTRY CP874\r\n";

            //######################################### End Header #########################################


            //######################################### START DISTRIBUTOR #########################################
            String distStr = "ST ANGSANA.FNT 13 11 20 10 " + distName + "\r\n";
            String distAdd1  = "ST ANGSANA.FNT 13 11 20 45 " + dadd1 + ", " + dadd2 + "\r\n";
            String distAdd2 = "ST ANGSANA.FNT 13 11 20 75 " + dadd3 + ", " + "\r\n";
            String distAdd3 = "ST ANGSANA.FNT 13 11 20 105 " + "" + "\r\n";
            String tax = getString(R.string.tax_no) + ": " + distTax;

            String taxStr = "ST ANGSANA.FNT 13 11 20 135 " + tax + "\r\n";
            // The referenceNo passed by the caller is printed in parentheses after the receipt
            // title.
            String receiptStr1 = "ST ANGSANA.FNT 15 13 20 165 " + getString(R.string.receipt1) + " (" + referenceNo + ")\r\n";
            String receiptStr2 = "ST ANGSANA.FNT 15 13 20 195 " + getString(R.string.receipt2) + "\r\n";

            //Collection No = Receipt No
            String receiptNo = getString(R.string.collection) + ": " + collectionNo;

            String receiptNoStr = "ST ANGSANA.FNT 13 11 20 255 " + receiptNo + "\r\n";

           String dateTimePrintStr = getString(R.string.date_time) + ": " + collectionDate;
           String dateTimeStr = "ST ANGSANA.FNT 13 11 20 285 " + dateTimePrintStr + "\r\n";

            amount = getString(R.string.payment) + ": " + amount;
            String amountStr = "ST ANGSANA.FNT 13 11 20 345 " + amount + "\r\n";


            //######################################### END DISTRIBUTOR #########################################



            //######################################### START BILL TO #########################################
            String custNameStr = refNo + ") " + custName;
            custNameStr = "ST ANGSANA.FNT 13 11 20 375 (" + custNameStr + "\r\n";
            String custAdd1 = "ST ANGSANA.FNT 13 11 20 405 " + add1 + ", " + add2 + "\r\n";
            String custAdd2 =  add3 + ", " + poscode;
            custAdd2 = "ST ANGSANA.FNT 13 11 20 435 " + custAdd2 + "\r\n";
            String custMobile = "ST ANGSANA.FNT 13 11 20 465 " + mobile + "\r\n";


            custTax = getString(R.string.tax_no) + ": " + custTax;
            String custTaxStr = "ST ANGSANA.FNT 13 11 20 495 " + custTax + "\r\n";

            //######################################### END BILL TO #########################################


            //######################################### FOOTER ###############################################
            String printStr = "PRINT\r\n";

            //######################################### FOOTER ###############################################


            receiptStr.insert(0,formattingStr + riligiusCmd + distStr + distAdd1 +
                    distAdd2 + distAdd3  +
                    taxStr + receiptStr1 + receiptStr2 +  receiptNoStr + dateTimeStr + amountStr +
                    custNameStr + custAdd1 + custAdd2  + custMobile + custTaxStr);

            // Payments are appended after the invoices, matching the y positions computed above.
            receiptStr.insert(receiptStr.length(), paymentListStr);

            //******************** Create Form ************************
            int topBar = payNoY+170;
            String tblTopBar1 = "L 20 " + String.valueOf(topBar) + " 250 " + String.valueOf(topBar) + " 2\r\n";
            String tblTopBar2 = "L 300 " + String.valueOf(topBar) + " 550 " + String.valueOf(topBar) + " 2\r\n";

            topBar = topBar + 10;
            String loginUser = "ST ANGSANA.FNT 13 11 20 " + String.valueOf(topBar) + " " + contactPerson + "\r\n";
            String custAcknow =  "ST ANGSANA.FNT 13 11 300 " + String.valueOf(topBar) + " " + getString(R.string.customers) + "\r\n";
            String todayDate = getString(R.string.date_time) +": " + dateTimeString;

            // The RIGHT justification command comes before the date line, and PRINT ends the
            // label.
            receiptStr.insert(receiptStr.length(),tblTopBar1 + tblTopBar2 + loginUser + custAcknow + "RIGHT\r\n"  + "ST ANGSANA.FNT 13 11 20 " + String.valueOf(topBar+60) + " " + todayDate + "\r\n" + printStr );

            receiptText = receiptStr.toString();
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }

        return receiptText;
    }

    /**
     * Opening with MODE_PRIVATE replaces any earlier file of the same name. The stream is closed
     * even if building or writing throws.
     */
    private void saveReceiptFile(String fileName,String collectionNo,String referenceNo) throws IOException {

        FileOutputStream fos = openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            String rcptStr = buildReceiptText(collectionNo,referenceNo) ;
            // Thai code page expected by the printer (COUNTRY CP874)
            fos.write(rcptStr.getBytes("MS874"));
            fos.flush();
        } finally {
            fos.close();
        }

    }

    /**
     * The collection number is taken from the on-screen field filled in onCreate, so the receipt
     * is for the displayed collection. Every failure is reported as a short toast and nothing is
     * rethrown.
     */
    public void printReceipt(String referenceNo) {

        TextView collectionNoText = (TextView) this.findViewById(R.id.txtCollectionNo);
        String collectionNo = collectionNoText.getText().toString();

        try {
            String printerAddress;
            printerAddress = getDefaultPrinterAddress();
            // getDefaultPrinterAddress already rejects an empty address; this check also rejects a
            // one-character one.
            if (printerAddress.length() < 2) {
                throw new Exception("Please Setup Default Bluetooth Printer.");
            }
            lib.printer.sdk.comm.PrinterConnection connection = new lib.printer.sdk.comm.BluetoothPrinterConnection(printerAddress);
            connection.open();
            try {
            lib.printer.sdk.device.PrinterJob printerJob = lib.printer.sdk.device.PrinterFactory.getInstance(connection);
            // The file name must match the one passed to saveReceiptFile on the next line, because
            // this resolves the path that is sent.
            File file = getFileStreamPath("collection.prn");

            // The receipt file is written only after the connection opens, so a connection failure
            // leaves the previous file untouched and prints nothing.
            saveReceiptFile("collection.prn",collectionNo,referenceNo);
            printerJob.getTools().sendFile(file.getAbsolutePath());
            } finally {
                // The connection is closed whether or not printing succeeds.
                connection.close();
            }

        } catch (lib.printer.sdk.comm.PrinterConnectionException | lib.printer.sdk.device.PrinterException conExp) {
            String conExpErrMsg = conExp.getMessage();
            Toast.makeText(this, conExpErrMsg.toString(), Toast.LENGTH_SHORT).show();
        } catch (IOException ioException) {
            String ioexcpErrMsg = ioException.getMessage();
            Toast.makeText(this, ioexcpErrMsg.toString(), Toast.LENGTH_SHORT).show();
        } catch (Exception connecExcp) {
            String connecExcpErrMsg = connecExcp.getMessage();
            Toast.makeText(this, connecExcpErrMsg.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Before reading the stored printer setting, checks that a Bluetooth adapter exists and is
     * enabled.
     */
    private String getDefaultPrinterAddress() throws Exception {

        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter != null) {
            if (!btAdapter.isEnabled()) {
                throw new Exception("Please enable Bluetooth on your device!");
            }
        } else {
            throw new Exception("Bluetooth is not supported on this device!");
        }

        // The stored printer setting is pipe-separated as name|address; the second field, trimmed,
        // is the address.
        String[] printerInfo = dbHelper.getBtPrinter().split("[|]");
        String printerAddress = printerInfo[1].toString().trim();
        if (printerAddress.equals("")) {
            throw new Exception("Please Set Default Printer!");
        }
        return printerAddress;
    }

    /**
     * Lists the invoices collected for the current warehouse and customer; the cursor is handed to
     * the adapter.
     */
    private void bindSalesInvoiceList() {
        ListView salesInvoiceLI = (ListView) this.findViewById(R.id.lvSalesInvoice);
        salesInvoiceAdapter = new InvoiceCursorAdapter(this, dbHelper.getCollectedInvoices(SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getCustomerId()));
        salesInvoiceLI.setAdapter(salesInvoiceAdapter);
    }

    /**
     * Lists the payment basket for the same warehouse and customer pair as the invoice list.
     */
    private void bindPaymentList() {
        ListView paymentLI = (ListView) this.findViewById(R.id.lvPaymentList);
        paymentListAdapter = new PaymentCursorAdapter(this, dbHelper.getCollectPaymentBasket(SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getCustomerId()));
        paymentLI.setAdapter(paymentListAdapter);
    }

    /**
     * If fromVisitMain is set, returns directly to the visit screen; otherwise asks for
     * confirmation, and ConfirmExitClickListener handles the answer.
     */
    public void btnExit_click(View view) {
        if (fromVisitMain) {
            Intent i = new Intent(this, ActivityVisitMain.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            finish();
        } else {
            ConfirmExitClickListener clickListener = new ConfirmExitClickListener(this,this);
            String title = getResources().getString(R.string.title_confirmexit);
            String message = getResources().getString(R.string.msg_confirmexit);
            String btnConfirm = getResources().getString(R.string.msg_confirm);
            String btnCancel = getResources().getString(R.string.cancel);
            DialogFactory yesNoDialog = new DialogFactory(this);
            AlertDialog alertDialog = yesNoDialog.createDialog(title, message, btnConfirm, btnCancel, "", false, clickListener, null, null);
            alertDialog.show();
        }

    }

    /**
     * The positive button prints the company copy, the negative button the customer copy, and the
     * neutral button only closes the dialog.
     */
    public void btnPrint_click(View view) {
        AlertDialog.Builder alertDialogBuilder;
        alertDialogBuilder = new AlertDialog.Builder(this).setTitle(R.string.print)
                .setMessage(R.string.print).setCancelable(false)
                .setPositiveButton(R.string.company_copy, new CompanyCopyDialogListener(this))
                .setNegativeButton(R.string.customer_copy, new CustomerCopyDialogListener(this))
                .setNeutralButton(R.string.exit, null);
        alertDialogBuilder.show();
    }

    /**
     * Values are read at click time and passed to the listener, so the saved collection matches
     * what is displayed.
     */
    public void btnSave_click(View view) {
        TextView collectionNoText = (TextView) this.findViewById(R.id.txtCollectionNo);
        TextView collectionDateText = (TextView) this.findViewById(R.id.txtCollectionDate);
        TextView collectionAmountText = (TextView) this.findViewById(R.id.txtCollectionAmt);

        String collectionNo = collectionNoText.getText().toString();
        String collectionDate = collectionDateText.getText().toString();
        String collectionAmount = collectionAmountText.getText().toString();

        AlertDialog.Builder alertDialogBuilder;
        alertDialogBuilder = new AlertDialog.Builder(this).setTitle(R.string.confirm_collection)
                .setMessage(R.string.confirm_collection_warning).setCancelable(false)
                .setPositiveButton(R.string.yes, new SaveCollectionClickListener(this,collectionNo,collectionDate,collectionAmount))
                .setNegativeButton(R.string.no, null);
        alertDialogBuilder.show();
    }

    @Override
    public void onBackPressed() {
        // The visit screen is started before finish, so it comes to the front with the activities
        // above it cleared.
        if (fromVisitMain) {
            Intent i = new Intent(this, ActivityVisitMain.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        }
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_collectionconfirm);

        Toolbar orderToolbar = (Toolbar) findViewById(R.id.collection_toolbar);
        setSupportActionBar(orderToolbar);

        ActionBar collectionActionBar = getSupportActionBar();
        collectionActionBar.setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.collection);

        dbHelper = new DatabaseHelper(this);
        dateHelper = new AmountFormatter(this);

        Button btnPrint = (Button) findViewById(R.id.btnPrint);
        Button btnSave = (Button) findViewById(R.id.btnSave);

        // On entry, only Save is visible and Print is hidden.
        btnPrint.setVisibility(View.GONE);
        btnSave.setVisibility(View.VISIBLE);


        TextView customerNameTxt = (TextView) this.findViewById(R.id.txtCustomerName);
        TextView collectionDateText = (TextView) this.findViewById(R.id.txtCollectionDate);
        TextView collectionNoText = (TextView) this.findViewById(R.id.txtCollectionNo);
        TextView collectionAmountText = (TextView) this.findViewById(R.id.txtCollectionAmt);


        Time now = new Time();
        now.setToNow();

        String dateTimeString = now.format("%Y-%m-%d %H:%M:%S");
        int warehouseId = SalesOrderState.getInstance().getWarehouseId();
        int customerId = SalesOrderState.getInstance().getCustomerId();
        // The type code is stored as text; a non-numeric value makes Integer.valueOf throw
        // NumberFormatException here.
        int typeCode = Integer.valueOf(SalesOrderState.getInstance().getTypeCode4());
        String companyName = SalesOrderState.getInstance().getCompanyName();
        int currentUserId = UserSession.getInstance().getCurrentUserId();

        // The new collection number depends on the type code, the current user and the company
        // name. The number shown becomes the collectionNo used later by save and print.
        ReturnNumberGenerator newNumberGenerator = new ReturnNumberGenerator(this, typeCode, currentUserId);
        String collectionNo = newNumberGenerator.getNextNumber(companyName);

        // The displayed amount comes pre-formatted as text from the database helper.
        String collectedAmount = dbHelper.getCollectedPaymentText(warehouseId, customerId);

        String custName = dbHelper.getCustomerName(SalesOrderState.getInstance().getCustomerId());
        customerNameTxt.setText(custName);

        collectionDateText.setText(dateTimeString);
        collectionNoText.setText(collectionNo);
        collectionAmountText.setText(collectedAmount);

        // Both lists are bound after the header fields are set, and both use the same
        // SalesOrderState warehouse and customer.
        bindSalesInvoiceList();
        bindPaymentList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the screen when the user is logged out or no customer is selected. Because finish
        // does not return, both checks still run.
        if (UserSession.getInstance().getLoginStatus() == 0) {
            finish();
        }
        int customerID = SalesOrderState.getInstance().getCustomerId();
        if (customerID == 0) {
            finish();
        }
    }
}
