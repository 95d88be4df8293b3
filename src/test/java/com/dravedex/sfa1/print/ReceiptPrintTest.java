/*
 * Robolectric test that a van-sales invoice prints following the web service's template. The setup
 * seeds distributor 1, user 7, customer 50 with a contact, and invoice IV0001; the test adds the
 * product, uom and detail line and copies the stub's template to where the app reads it.
 * ReturnReceiptPrinter builds the bytes, print writes them to a private .prn file and sends it
 * through the printer SDK, then returns what the printer output file holds. FreshDatabase.drop
 * after each test clears the seeded ids.
 */
package com.dravedex.sfa1.print;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sfa1.FreshDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Pattern;

import lib.printer.sdk.comm.BluetoothPrinterConnection;
import lib.printer.sdk.comm.PrinterConnection;
import lib.printer.sdk.device.PrinterFactory;
import lib.printer.sdk.device.PrinterJob;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A van-sales invoice built by ReturnReceiptPrinter from the web service's template and sent through the
 * printer SDK the way the sales screens send it (a .prn file in the app's files dir, then
 * getTools().sendFile); the printer stand-in's output holds what reached the printer. (The collection
 * receipt is printed from its screen in CollectionTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptPrintTest {

    /**
     * The output file name read in print is this address without colons.
     */
    static final String PRINTER = "00:11:22:33:44:55";

    private final Application app = RuntimeEnvironment.getApplication();
    private SQLiteDatabase db;

    @Before
    public void seed() {
        db = new DatabaseHelper(app).database;
        db.execSQL("INSERT INTO distributor (distributorid, lname, taxno, address1, address2, address3, tel) "
                + "VALUES (1, 'Dravedex Trading', '0105551234567', '1 Main Rd', 'Bangrak', 'Bangkok', '021234567')");
        db.execSQL("INSERT INTO user (userid, name, distributorid, salescode, contact1, contact2, companyname) "
                + "VALUES (7, 'Anna Rep', 1, 'S07', '0811111111', '', 'Dravedex')");
        db.execSQL("INSERT INTO customer (customerid, distributorid, refno, code, name, altname, address1, address2, address3, poscode, taxno, creditterm) "
                + "VALUES (50, 1, 'R50', 'C050', 'Corner Shop', '', '5 Soi 3', 'Silom', 'Bangkok', '10500', '3100', 30)");
        db.execSQL("INSERT INTO contact (custid, primaryctc, tel, mobile) VALUES (50, 1, '022222222', '0899999999')");
        // Header totals agree: taxable 200.00 plus tax 14.00 gives the grand total 214.00 checked
        // below.
        db.execSQL("INSERT INTO winvoice (invoiceno, invoicedte, custid, userid, cdiscrate, subtotal, discount, custdiscount, tax, taxable, nontaxable, "
                + "totalbeforetax, rounding, grandtotal, remarks) VALUES ('IV0001', '2026-12-17 09:00:00', 50, 7, '0', '200.00', '0.00', '0.00', "
                + "'14.00', '200.00', '0.00', '200.00', '0.00', '214.00', '')");
    }

    @After
    public void close() throws Exception {
        FreshDatabase.drop();
    }

    /** What a screen does: write the job to a private .prn file and send that file to the printer. */
    private String print(String fileName, byte[] job) throws Exception {
        // Closing the stream before sending ensures sendFile reads the whole job.
        try (FileOutputStream out = app.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(job);
        }
        PrinterConnection connection = new BluetoothPrinterConnection(PRINTER);
        // The connection is opened before the SDK gets a printer for it and closed only after the
        // file is sent.
        connection.open();
        PrinterJob printer = PrinterFactory.getInstance(connection);
        printer.getTools().sendFile(app.getFileStreamPath(fileName).getAbsolutePath());
        connection.close();
        // The output is decoded with the MS874 charset so the assertions can compare text.
        return new String(Files.readAllBytes(new File(app.getFilesDir(), "printer_001122334455.out").toPath()), "MS874");
    }

    @Test
    public void aVanSalesInvoiceFollowsTheWebServiceTemplate() throws Exception {
        db.execSQL("INSERT INTO uom (uomid, sname, lname) VALUES (2, 'PCS', 'Pieces')");
        db.execSQL("INSERT INTO product (productid, lname, taxable) VALUES (100, 'Soap', 1)");
        // puom 1002 ties product 100 to uom 2 with ldu 1; the detail line refers to it.
        db.execSQL("INSERT INTO puom (puomid, productid, uomid, ldu, islduom, uombarcode) VALUES (1002, 100, 2, 1, 1, 'S-PCS')");
        // 10 × 20.00 = 200.00, matching the header's subtotal.
        db.execSQL("INSERT INTO winvoicedetails (invoiceno, puomid, qty, foc, uprice, subtotal, discount, custdiscount, tax) "
                + "VALUES ('IV0001', 1002, 10, 0, '20.00', '200.00', '0.00', '0.00', '14.00')");
        // The sync keeps the web service's invoice template here (PrintInvoiceDownloader).
        File template = new File(app.getExternalFilesDir(null), "PrintCPL/PrintCPLInvoice.txt");
        template.getParentFile().mkdirs();
        // The template comes from the stub's classpath resource and replaces any earlier copy.
        try (InputStream in = stub.webservice.WebServiceStub.class.getResourceAsStream("PrintCPLInvoice.txt")) {
            Files.copy(in, template.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }

        String printed = print("invoice.prn", new ReturnReceiptPrinter(app).buildInvoiceBytes("IV0001", app.getString(R.string.customer_copy)));

        // Line endings are CRLF, so each expected value is checked as a whole printed line.
        assertTrue(printed, printed.contains(" No. IV0001\r\n") && printed.contains(" ORIGINAL\r\n"));
        assertTrue(printed, printed.contains(" Soap\r\n") && printed.contains(" 10/Pieces(x1) x 20.00 - 0.00(0)\r\n"));
        assertTrue(printed, printed.contains(" Grand total\r\n") && printed.contains(" 214.00\r\n"));
        // Every placeholder of the template is filled in.
        assertFalse(printed, Pattern.compile("[A-Za-z]Val\\d?\\b").matcher(printed).find());
    }
}
