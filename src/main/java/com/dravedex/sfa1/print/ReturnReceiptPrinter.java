package com.dravedex.sfa1.print;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import com.dravedex.sales.AmountFormatter;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sfa1.Sales.TaxCalculator;
import com.dravedex.sfa1.amount.InvoiceTotals;
import android.text.format.Time;
import android.util.Log;
import com.dravedex.sales.R;
import com.dravedex.sales.UserSession;
import java.io.UnsupportedEncodingException;
import com.dravedex.sales.AppSession;
import com.dravedex.sfa1.amount.MultiCurrencyHelper;
import android.text.TextUtils;
import com.dravedex.sfa1.Common.AppSettingsChecker;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import android.widget.Toast;
import com.dravedex.sales.Classes.BahtTextConverter;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;

/**
 * Builds the printable amounts of a receipt in the base currency and, where a rate is set, in a
 * second and third currency. It reads everything from the database opened in the constructor.
 */
public class ReturnReceiptPrinter {
    private static final String TAG = ReturnReceiptPrinter.class.getSimpleName();
    Context context;
    DatabaseHelper repository;
    SQLiteDatabase db;
    private AmountFormatter formatter;

    public ReturnReceiptPrinter(Context context) {
        this.context = context;
        formatter = new AmountFormatter(this.context);
        repository = new DatabaseHelper(this.context);
        // The database is opened once here and used by every later query of this instance.
        db = repository.openDatabase(this.context);
    }

    /**
     * Loads header totals and item lines for one document. headerTable and detailTable name the
     * header and line tables, and keyColumn is the column matched against keyValue in both.
     */
    public InvoiceTotals loadInvoicePrintData(String headerTable, String detailTable, String keyValue, String keyColumn) {
        InvoiceTotals printData = new InvoiceTotals();
        String baseCurrencySymbol = repository.getBaseCurrencySymbol();
        double taxRate = repository.getTaxRate();
        String printTemplateType = "";
        String secondCCode = "";
        String thirdCCode = "";
        // This query takes the distributor's print template and currency symbols. The contact join
        // is not limited to the primary contact, so several rows may match and the first is used.
        // If none match, the template and both symbols stay empty strings.
        String selectARDL = "SELECT DS.print_template_type,DS.second_currency_symbol,DS.third_currency_symbol " +
                " FROM " + headerTable + " INV " +
                " JOIN user US ON US.userid = INV.userid " +
                " JOIN customer CS ON CS.customerid=INV.custid " +
                " JOIN distributor DS ON DS.distributorid = CS.distributorid " +
                " JOIN contact CTC ON CTC.custid=CS.customerid " +
                " WHERE INV." + keyColumn + "=?";
        Cursor headerCurs = db.rawQuery(selectARDL, new String[]{String.valueOf(keyValue)});
        if (headerCurs.moveToFirst()) {
            printTemplateType = headerCurs.getString(headerCurs.getColumnIndex("print_template_type"));
            secondCCode = headerCurs.getString(headerCurs.getColumnIndex("second_currency_symbol"));
            thirdCCode = headerCurs.getString(headerCurs.getColumnIndex("third_currency_symbol"));
        }
        // Each cursor is closed before the next query runs. None is reused.
        if (!headerCurs.isClosed()) headerCurs.close();
        // Unlike the header query above, this one joins only the primary contact. If the customer
        // has no contact with primaryctc=1, no row comes back and every base amount stays 0.0,
        // even when the header query found a row.
        String selectAR = "SELECT INV.subtotal AS subtotal, " +
                " IFNULL(INV.custdiscount,0.00) AS custdiscount, INV.tax, INV.taxable, INV.nontaxable, INV.grandtotal, " +
                " IFNULL(INV.second_currency_rate, 0.00) as second_currency_rate, IFNULL(INV.second_currency_rounding, 0.00) as second_currency_rounding, " +
                " IFNULL(INV.third_currency_rate, 0.00) as third_currency_rate, IFNULL(INV.third_currency_rounding, 0.00) as third_currency_rounding " +
                " FROM " + headerTable + " INV " +
                " JOIN user US ON US.userid = INV.userid " +
                " JOIN customer CS ON CS.customerid=INV.custid " +
                " JOIN distributor DS ON DS.distributorid = CS.distributorid " +
                " JOIN contact CTC ON CTC.custid=CS.customerid AND CTC.primaryctc=1 " +
                " WHERE INV." + keyColumn + "=?";
        Cursor ARCursor = db.rawQuery(selectAR, new String[]{String.valueOf(keyValue)});
        // When no totals row exists, every amount below stays 0.0 and is printed as zero.
        boolean xar = ARCursor.moveToFirst();
        double subtotal = 0.0;
        double taxable = 0.0;
        double nontaxable = 0.0;
        double custdiscount = 0.0;
        double tax = 0.0;
        double grandtotal = 0.0;
        double second_currency_rate = 0.0;
        double second_currency_rounding = 0.0;
        double third_currency_rate = 0.0;
        double third_currency_rounding = 0.0;
        if (xar) {
            subtotal = ARCursor.getDouble(ARCursor.getColumnIndex("subtotal"));
            custdiscount = ARCursor.getDouble(ARCursor.getColumnIndex("custdiscount"));
            tax = ARCursor.getDouble(ARCursor.getColumnIndex("tax"));
            taxable = ARCursor.getDouble(ARCursor.getColumnIndex("taxable"));
            nontaxable = ARCursor.getDouble(ARCursor.getColumnIndex("nontaxable"));
            grandtotal = ARCursor.getDouble(ARCursor.getColumnIndex("grandtotal"));
            second_currency_rate = ARCursor.getDouble(ARCursor.getColumnIndex("second_currency_rate"));
            second_currency_rounding = ARCursor.getDouble(ARCursor.getColumnIndex("second_currency_rounding"));
            third_currency_rate = ARCursor.getDouble(ARCursor.getColumnIndex("third_currency_rate"));
            third_currency_rounding = ARCursor.getDouble(ARCursor.getColumnIndex("third_currency_rounding"));
        }
        if (!ARCursor.isClosed()) ARCursor.close();
        // The detail queries are handed over as finished SQL with no bind arguments, so the key is
        // quoted here as an SQL string literal. headerTable, detailTable and keyColumn are pasted
        // in as text, so they must be plain identifiers.
        String keyLiteral = DatabaseUtils.sqlEscapeString(String.valueOf(keyValue));
        String selectLine = "SELECT " +
                " ROUND(IFNULL(linetotal,0),2) AS linetotal, " +
                " IFNULL(IVD.second_currency_rounding,0.00) as second_currency_rounding, " +
                " IFNULL(IVD.third_currency_rounding,0.00) as third_currency_rounding " +
                " FROM " + detailTable + " IVD " +
                " JOIN puom PU ON PU.puomid=IVD.puomid " +
                " JOIN product PRD ON PRD.productid=PU.productid " +
                " JOIN uom U ON U.uomid=PU.uomid " +
                " WHERE " + keyColumn + "=" + keyLiteral;
        // The item lines use the same detail query without a taxable filter, so every line of the
        // document is listed.
        printData.lineAmounts = com.dravedex.sfa1.amount.MultiCurrencyHelper.INSTANCE.buildPrintLines(
                selectLine, baseCurrencySymbol,
                secondCCode, thirdCCode,
                second_currency_rate, third_currency_rate,
                formatter, db, printTemplateType);

        // Amounts in the second and third currency are recomputed from the converted line totals
        double second_currency_subtotal = 0.0;
        double second_currency_taxableTotal = 0.0;
        double second_currency_nontaxable = 0.0;
        double second_currency_custdiscount = 0.0;
        double second_currency_tax = 0.0;
        double second_currency_grandtotal = 0.0;
        // A rate of 0, which includes a NULL rate turned into 0.00 by IFNULL, means the second
        // currency is not in use. All six second-currency amounts then stay 0.0.
        if (second_currency_rate > 0) {
            String selectLine_Second = "SELECT ROUND(IFNULL(linetotal,0),2) AS linetotal, " +
                    " IFNULL(IVD.second_currency_rounding,0.00) as second_currency_rounding, " +
                    " IFNULL(IVD.third_currency_rounding,0.00) as third_currency_rounding " +
                    " FROM " + detailTable + " IVD " +
                    " JOIN puom PU ON PU.puomid=IVD.puomid " +
                    " JOIN product PRD ON PRD.productid=PU.productid " +
                    " JOIN uom U ON U.uomid=PU.uomid " +
                    " WHERE " + keyColumn + "=" + keyLiteral + ";";
            // Products with taxable = 1 go to the taxable sum and those with taxable = 0 to the
            // non-taxable sum. A product with any other value counts only in the subtotal, so the
            // two parts need not add up to it.
            String selectTaxableLine_Second = "SELECT ROUND(IFNULL(linetotal,0),2) AS linetotal,  " +
                    " IFNULL(IVD.second_currency_rounding,0.00) as second_currency_rounding, " +
                    " IFNULL(IVD.third_currency_rounding,0.00) as third_currency_rounding " +
                    " FROM " + detailTable + " IVD " +
                    " JOIN puom PU ON PU.puomid=IVD.puomid " +
                    " JOIN product PRD ON PRD.productid=PU.productid " +
                    " JOIN uom U ON U.uomid=PU.uomid " +
                    " WHERE " + keyColumn + "=" + keyLiteral + " AND PRD.taxable = 1";
            String selectNonTaxableLine_Second = "SELECT ROUND(IFNULL(linetotal,0),2) AS linetotal, " +
                    " IFNULL(IVD.second_currency_rounding,0.00) as second_currency_rounding, " +
                    " IFNULL(IVD.third_currency_rounding,0.00) as third_currency_rounding " +
                    " FROM " + detailTable + " IVD " +
                    " JOIN puom PU ON PU.puomid=IVD.puomid " +
                    " JOIN product PRD ON PRD.productid=PU.productid " +
                    " JOIN uom U ON U.uomid=PU.uomid " +
                    " WHERE " + keyColumn + "=" + keyLiteral + " AND PRD.taxable = 0";
            second_currency_subtotal =
                    com.dravedex.sfa1.amount.MultiCurrencyHelper.INSTANCE.sumRoundedTotal(
                            selectLine_Second,
                            second_currency_rate, "second_currency_rounding",
                            formatter, db);
            double second_currency_taxable =
                    com.dravedex.sfa1.amount.MultiCurrencyHelper.INSTANCE.sumRoundedTotal(
                            selectTaxableLine_Second,
                            second_currency_rate, "second_currency_rounding",
                            formatter, db);
            second_currency_nontaxable =
                    com.dravedex.sfa1.amount.MultiCurrencyHelper.INSTANCE.sumRoundedTotal(
                            selectNonTaxableLine_Second,
                            second_currency_rate, "second_currency_rounding",
                            formatter, db);
            // The customer discount is converted as one amount at the same rate, and the charge of
            // the first result is used as the converted discount.
            second_currency_custdiscount =
                    (com.dravedex.sfa1.amount.MultiCurrencyHelper.INSTANCE.buildSecondCurrencyValues(
                            custdiscount,
                            second_currency_rate, "", formatter).get(0)
                    ).getAmount();
            // The discounted taxable amount is floored at zero, so a discount larger than the
            // taxable lines never gives negative tax. For example, taxable 40.00 and discount
            // 50.00 give a taxable total of 0 and a tax of 0. The grand total below still
            // subtracts the full 50.00.
            second_currency_taxableTotal = second_currency_taxable - second_currency_custdiscount;
            if (second_currency_taxableTotal < 0) {
                second_currency_taxableTotal = 0;
            }

            // When this setting is on, tax counts as already included in the line totals: it is
            // shown but not added. For example, subtotal 100.00, discount 10.00 and tax 9.00 give
            // 90.00 with the setting on and 99.00 with it off. The setting is read again for each
            // currency.
            if (com.dravedex.sfa1.Common.AppSettingsChecker.isApp021Enabled(context)) {
                second_currency_tax = TaxCalculator.calculateInclusiveTax(taxRate, second_currency_taxableTotal);
                second_currency_grandtotal = (second_currency_subtotal - second_currency_custdiscount);
            } else {
                second_currency_tax = TaxCalculator.calculateTax(taxRate, second_currency_taxableTotal);
                second_currency_grandtotal = (second_currency_subtotal - second_currency_custdiscount + second_currency_tax);
            }
            // The header-level rounding from the totals row is added only after the grand total is
            // cut to two decimals. It is 0 when the column is NULL.
            second_currency_grandtotal = formatter.formatTwoDecimals(second_currency_grandtotal) + second_currency_rounding;
        }

        double third_currency_subtotal = 0.0;
        double third_currency_taxableTotal = 0.0;
        double third_currency_nontaxable = 0.0;
        double third_currency_custdiscount = 0.0;
        double third_currency_tax = 0.0;
        double third_currency_grandtotal = 0.0;
        // This mirrors the second-currency block, using the third rate and the
        // third_currency_rounding column. A rate of 0 leaves every third-currency amount at 0.0.
        if (third_currency_rate > 0) {
            String selectLine_Third = "SELECT ROUND(IFNULL(linetotal,0),2) AS linetotal, " +
                    " IFNULL(IVD.second_currency_rounding,0.00) as second_currency_rounding, " +
                    " IFNULL(IVD.third_currency_rounding,0.00) as third_currency_rounding " +
                    " FROM " + detailTable + " IVD " +
                    " JOIN puom PU ON PU.puomid=IVD.puomid " +
                    " JOIN product PRD ON PRD.productid=PU.productid " +
                    " JOIN uom U ON U.uomid=PU.uomid " +
                    " WHERE " + keyColumn + "=" + keyLiteral + ";";
            String selectTaxableLine_Third = "SELECT ROUND(IFNULL(linetotal,0),2) AS linetotal, " +
                    " IFNULL(IVD.second_currency_rounding,0.00) as second_currency_rounding, " +
                    " IFNULL(IVD.third_currency_rounding,0.00) as third_currency_rounding " +
                    " FROM " + detailTable + " IVD " +
                    " JOIN puom PU ON PU.puomid=IVD.puomid " +
                    " JOIN product PRD ON PRD.productid=PU.productid " +
                    " JOIN uom U ON U.uomid=PU.uomid " +
                    " WHERE " + keyColumn + "=" + keyLiteral + " AND PRD.taxable = 1";
            String selectNonTaxableLine_Third = "SELECT ROUND(IFNULL(linetotal,0),2) AS linetotal, " +
                    " IFNULL(IVD.second_currency_rounding,0.00) as second_currency_rounding, " +
                    " IFNULL(IVD.third_currency_rounding,0.00) as third_currency_rounding " +
                    " FROM " + detailTable + " IVD " +
                    " JOIN puom PU ON PU.puomid=IVD.puomid " +
                    " JOIN product PRD ON PRD.productid=PU.productid " +
                    " JOIN uom U ON U.uomid=PU.uomid " +
                    " WHERE " + keyColumn + "=" + keyLiteral + " AND PRD.taxable = 0";
            third_currency_subtotal =
                    com.dravedex.sfa1.amount.MultiCurrencyHelper.INSTANCE.sumRoundedTotal(
                            selectLine_Third,
                            third_currency_rate, "third_currency_rounding",
                            formatter, db);
            double third_currency_taxable =
                    com.dravedex.sfa1.amount.MultiCurrencyHelper.INSTANCE.sumRoundedTotal(
                            selectTaxableLine_Third,
                            third_currency_rate, "third_currency_rounding",
                            formatter, db);
            third_currency_nontaxable =
                    com.dravedex.sfa1.amount.MultiCurrencyHelper.INSTANCE.sumRoundedTotal(
                            selectNonTaxableLine_Third,
                            third_currency_rate, "third_currency_rounding",
                            formatter, db);
            third_currency_custdiscount =
                    (com.dravedex.sfa1.amount.MultiCurrencyHelper.INSTANCE.buildSecondCurrencyValues(
                            custdiscount,
                            third_currency_rate, "", formatter).get(0)
                    ).getAmount();
            third_currency_taxableTotal = third_currency_taxable - third_currency_custdiscount;
            if (third_currency_taxableTotal < 0) {
                third_currency_taxableTotal = 0;
            }

            if (com.dravedex.sfa1.Common.AppSettingsChecker.isApp021Enabled(context)) {
                third_currency_tax = TaxCalculator.calculateInclusiveTax(taxRate, third_currency_taxableTotal);
                third_currency_grandtotal = (third_currency_subtotal - third_currency_custdiscount);
            } else {
                third_currency_tax = TaxCalculator.calculateTax(taxRate, third_currency_taxableTotal);
                third_currency_grandtotal = (third_currency_subtotal - third_currency_custdiscount + third_currency_tax);
            }
            third_currency_grandtotal = formatter.formatTwoDecimals(third_currency_grandtotal) + third_currency_rounding;
        }
        // Base amounts are printed as stored on the header row. Only the second and third currency
        // amounts come from the sums above.
        printData.grossTotal = com.dravedex.sfa1.amount.MultiCurrencyHelper.INSTANCE.formatCurrencyLine(
                formatter.formatDecimalString(String.valueOf(subtotal)),
                formatter.formatDecimalString(String.valueOf(second_currency_subtotal)),
                formatter.formatDecimalString(String.valueOf(third_currency_subtotal)),
                baseCurrencySymbol, secondCCode, thirdCCode,
                second_currency_rate, third_currency_rate, printTemplateType);
        printData.taxable = com.dravedex.sfa1.amount.MultiCurrencyHelper.INSTANCE.formatCurrencyLine(
                formatter.formatDecimalString(String.valueOf(taxable)),
                formatter.formatDecimalString(String.valueOf(second_currency_taxableTotal)),
                formatter.formatDecimalString(String.valueOf(third_currency_taxableTotal)),
                baseCurrencySymbol, secondCCode, thirdCCode,
                second_currency_rate, third_currency_rate, printTemplateType);
        printData.nonTaxable = com.dravedex.sfa1.amount.MultiCurrencyHelper.INSTANCE.formatCurrencyLine(
                formatter.formatDecimalString(String.valueOf(nontaxable)),
                formatter.formatDecimalString(String.valueOf(second_currency_nontaxable)),
                formatter.formatDecimalString(String.valueOf(third_currency_nontaxable)),
                baseCurrencySymbol, secondCCode, thirdCCode,
                second_currency_rate, third_currency_rate, printTemplateType);
        printData.tax = com.dravedex.sfa1.amount.MultiCurrencyHelper.INSTANCE.formatCurrencyLine(
                formatter.formatDecimalString(String.valueOf(tax)),
                formatter.formatDecimalString(String.valueOf(second_currency_tax)),
                formatter.formatDecimalString(String.valueOf(third_currency_tax)),
                baseCurrencySymbol, secondCCode, thirdCCode,
                second_currency_rate, third_currency_rate, printTemplateType);
        printData.grandTotal = com.dravedex.sfa1.amount.MultiCurrencyHelper.INSTANCE.formatCurrencyLine(
                formatter.formatDecimalString(String.valueOf(grandtotal)),
                formatter.formatDecimalString(String.valueOf(second_currency_grandtotal)),
                formatter.formatDecimalString(String.valueOf(third_currency_grandtotal)),
                baseCurrencySymbol, secondCCode, thirdCCode,
                second_currency_rate, third_currency_rate, printTemplateType);
        printData.customerDiscount = com.dravedex.sfa1.amount.MultiCurrencyHelper.INSTANCE.formatCurrencyLine(
                formatter.formatDecimalString(String.valueOf(custdiscount)),
                formatter.formatDecimalString(String.valueOf(second_currency_custdiscount)),
                formatter.formatDecimalString(String.valueOf(third_currency_custdiscount)),
                baseCurrencySymbol, secondCCode, thirdCCode,
                second_currency_rate, third_currency_rate, printTemplateType);
        // A currency that is not in use is reported as the string "0.0".
        printData.secondCurrencyRate = String.valueOf(second_currency_rate);
        printData.thirdCurrencyRate = String.valueOf(third_currency_rate);

        return printData;
    }

    /**
     * Formats one payment amount in every currency, using the rates and symbols stored on the
     * collection header for collectionNo.
     */
    public String formatCollectionAmounts(double basePayment, String collectionNo) {
        String baseCurrencySymbol = repository.getBaseCurrencySymbol();
        double second_currency_rate = 0.0;
        double third_currency_rate = 0.0;
        String printTemplateType = "";
        String secondCCode = "";
        String thirdCCode = "";
        String selectDL = "SELECT DS.print_template_type,DS.second_currency_symbol,DS.third_currency_symbol, " +
                " IFNULL(CH.second_currency_rate, 0.00) as second_currency_rate, " +
                " IFNULL(CH.third_currency_rate, 0.00) as third_currency_rate" +
                " FROM collecthdr " +
                " CH " +
                " JOIN user US ON US.userid = CH.userid " +
                " JOIN customer CS ON CS.customerid=CH.custid " +
                " JOIN distributor DS ON DS.distributorid = CS.distributorid " +
                " JOIN contact CTC ON CTC.custid=CS.customerid " +
                " WHERE CH.collectionno = ?";
        // If the collection is not found, both rates stay 0, so the converted amounts come out as
        // 0.0 and the symbols stay empty.
        Cursor headerCurs = db.rawQuery(selectDL, new String[]{String.valueOf(collectionNo)});
        if (headerCurs.moveToFirst()) {
            printTemplateType = headerCurs.getString(headerCurs.getColumnIndex("print_template_type"));
            secondCCode = headerCurs.getString(headerCurs.getColumnIndex("second_currency_symbol"));
            thirdCCode = headerCurs.getString(headerCurs.getColumnIndex("third_currency_symbol"));
            second_currency_rate = headerCurs.getDouble(headerCurs.getColumnIndex("second_currency_rate"));
            third_currency_rate = headerCurs.getDouble(headerCurs.getColumnIndex("third_currency_rate"));
        }
        if (!headerCurs.isClosed()) headerCurs.close();

        // A rate is the amount of that currency per unit of base currency. For example, a payment
        // of 25.00 at a rate of 4.1 converts to 102.50.
        double second_currency_amount = formatter.formatTwoDecimals(basePayment * second_currency_rate);
        double third_currency_amount = formatter.formatTwoDecimals(basePayment * third_currency_rate);
        return com.dravedex.sfa1.amount.MultiCurrencyHelper.INSTANCE.formatCurrencyLine(
                String.valueOf(formatter.formatTwoDecimals(basePayment)),
                String.valueOf(formatter.formatTwoDecimals(second_currency_amount)),
                String.valueOf(formatter.formatTwoDecimals(third_currency_amount)),
                baseCurrencySymbol, secondCCode, thirdCCode,
                second_currency_rate, third_currency_rate, printTemplateType);
    }

    /** Builds the printer data stream for the collection end-of-day report. */
    public byte[] buildCollectionReport(String strDate) {

        Time now = new Time();
        now.setToNow();

        // The date is read once from `now`, so the header date and the print date at the bottom
        // show the same instant.
        String dateId = now.format("%Y-%m-%d %H:%M:%S");
        String dateStr = formatter.reformatDateFromSettings(dateId, "yyyy-MM-dd HH:mm:ss", "");
        String halfMargin2 = "";
        // Every text and rule command takes its y position from yAxis. yAxis only moves downward,
        // so each block must add its own row height before the next block is drawn.
        int yAxis = 130;

        halfMargin2 += "L 20 " + String.valueOf(yAxis) + " 550 " + String.valueOf(yAxis) + " 2\r\n";

        halfMargin2 += "ST ANGSANA.FNT 12 11 20 " + String.valueOf(yAxis) + " " + context.getString(R.string.invoice) + "/" + context.getString(R.string.collection) + " " + "\r\n";
        halfMargin2 += "ST ANGSANA.FNT 12 11 230 " + String.valueOf(yAxis) + " " + context.getString(R.string.doc_date) + "\r\n";
        halfMargin2 += "ST ANGSANA.FNT 12 11 350 " + String.valueOf(yAxis) + " " + context.getString(R.string.amount) + "\r\n";
        halfMargin2 += "ST ANGSANA.FNT 12 11 470 " + String.valueOf(yAxis) + " " + context.getString(R.string.payment) + "\r\n";

        // This jumps past the column headings drawn at 130 before the first data row.
        yAxis = 180;

        halfMargin2 += "L 20 " + String.valueOf(yAxis) + " 550 " + String.valueOf(yAxis) + " 2\r\n";

        Cursor invRetCursor;
        double invTotal = 0.00;
        double unpaidSubTotal = 0.00;
        // Section 1 covers unpaid invoices. Their collection line carries only the no-collection
        // text, and their amounts go into unpaidSubTotal rather than invTotal.
        invRetCursor = repository.getUnpaidInvoicesByDate(strDate);
        boolean hasData = invRetCursor.moveToFirst();
        if (hasData) {

            while (!invRetCursor.isAfterLast()) {

                String custcode = invRetCursor.getString(invRetCursor.getColumnIndex("custcode"));
                String custName = invRetCursor.getString(invRetCursor.getColumnIndex("custname"));
                String invoiceNo = invRetCursor.getString(invRetCursor.getColumnIndex("invoiceno"));
                String amountString = invRetCursor.getString(invRetCursor.getColumnIndex("amount"));
                String invoiceDate = invRetCursor.getString(invRetCursor.getColumnIndex("invoicedte"));
                invoiceDate = formatter.formatDateTimeMinutes(invoiceDate);

                double amount = formatter.parseDouble(amountString);
                unpaidSubTotal += amount;

                StringBuilder custLine = new StringBuilder();
                if (custcode == null || custcode.isEmpty()) {
                    // Both branches send SETBOLD 1 before the customer line and SETBOLD 0 after
                    // it, so only the name line is bold. The code is then prefixed with a dash
                    // only when it is present.
                    halfMargin2 += "SETBOLD 1 " + "\r\n";
                    custLine.append("ST ANGSANA.FNT 13 11 20 ").append(String.valueOf(yAxis));
                    custLine.append(" ").append(custName).append("\r\n");
                } else {
                    halfMargin2 += "SETBOLD 1 " + "\r\n";
                    custLine.append("ST ANGSANA.FNT 13 11 20 ").append(String.valueOf(yAxis));
                    custLine.append(" ").append(custcode).append("-").append(custName).append("\r\n");
                }
                halfMargin2 += custLine.toString();
                halfMargin2 += "SETBOLD 0 " + "\r\n";
                // Each record moves down by 30, 30 and 40, which is 100 units in all. Three
                // records starting at 180 leave yAxis at 480.
                yAxis += 30;
                halfMargin2 += "ST ANGSANA.FNT 11 11 20 " + String.valueOf(yAxis) + " " + context.getString(R.string.rep_inv) + invoiceNo + "\r\n";
                halfMargin2 += "ST ANGSANA.FNT 11 11 210 " + String.valueOf(yAxis) + " " + invoiceDate + "\r\n";
                // The amount is printed with Double.toString, so 12.5 appears as "12.5", unlike
                // the two-decimal format used for returns.
                halfMargin2 += "ST ANGSANA.FNT 11 11 380 " + String.valueOf(yAxis) + " " + amount + "\r\n";
                halfMargin2 += "ST ANGSANA.FNT 11 11 500 " + String.valueOf(yAxis) + " " + "" + "\r\n";
                yAxis += 30;
                halfMargin2 += "ST ANGSANA.FNT 11 11 20 " + String.valueOf(yAxis) + " " + context.getString(R.string.rep_col) + "" + "\r\n";
                halfMargin2 += "ST ANGSANA.FNT 11 11 210 " + String.valueOf(yAxis) + " " + "" + "\r\n";
                halfMargin2 += "ST ANGSANA.FNT 11 11 380 " + String.valueOf(yAxis) + " " + "" + "\r\n";
                halfMargin2 += "ST ANGSANA.FNT 11 11 420 " + String.valueOf(yAxis) + " " + context.getString(R.string.no_coll) + "\r\n";
                yAxis += 40;
                halfMargin2 += "L 20 " + String.valueOf(yAxis) + " 550 " + String.valueOf(yAxis) + " 2\r\n";

                invRetCursor.moveToNext();

            }

        }
        // Each cursor is closed before the variable is reassigned to the next query.
        if (!invRetCursor.isClosed())
            invRetCursor.close();


        // Section 2 covers collection payment rows, split into cash and cheque totals by iscash.
        invRetCursor = repository.getCollectionPaymentReport2(strDate);

        double cashTotal = 0.00;
        double chequeTotal = 0.00;
        double cashChequeTotal = 0.00;
        if (invRetCursor.moveToFirst()) {

            while (!invRetCursor.isAfterLast()) {
                double invoiceAmount = 0.00;
                String custcode = invRetCursor.getString(invRetCursor.getColumnIndex("custcode"));
                String custName = invRetCursor.getString(invRetCursor.getColumnIndex("custname"));
                String invoiceNo = invRetCursor.getString(invRetCursor.getColumnIndex("invoiceno"));
                invoiceAmount = invRetCursor.getDouble(invRetCursor.getColumnIndex("amount"));
                String collectionAmountStr = invRetCursor.getString(invRetCursor.getColumnIndex("collamount"));
                String collectionNo = invRetCursor.getString(invRetCursor.getColumnIndex("collectionno"));
                String collectionDate = invRetCursor.getString(invRetCursor.getColumnIndex("collectiondate"));
                String invoiceDate = invRetCursor.getString(invRetCursor.getColumnIndex("invoicedte"));
                int isCash = invRetCursor.getInt(invRetCursor.getColumnIndex("iscash"));
                String cashType = "";
                invoiceDate = formatter.formatDateTimeMinutes(invoiceDate);
                collectionDate = formatter.formatDateTimeMinutes(collectionDate);

                double paidAmount = formatter.parseDouble(collectionAmountStr);
                // Every row here adds its invoice amount to invTotal. There is no
                // once-per-collection guard like the one in the multi-invoice section below.
                invTotal += invoiceAmount;


                // Only an iscash value of exactly 1 counts as cash. Any other value is summed and
                // labelled as cheque.
                if (isCash == 1) {
                    cashTotal += paidAmount;
                    cashType = "Cash";
                } else {
                    chequeTotal += paidAmount;
                    cashType = "Cheque";
                }

                // Names longer than 15 characters are cut to 15. A null name would throw here, so
                // the query must return a non-null custname.
                if (custName.length() > 15)
                    custName = custName.substring(0, 15);

                if (custcode == null || custcode.isEmpty()) {
                    halfMargin2 += "SETBOLD 1 " + "\r\n";
                    halfMargin2 += "ST ANGSANA.FNT 13 11 20 " + String.valueOf(yAxis) + " " + custName + "\r\n";
                } else {
                    halfMargin2 += "SETBOLD 1 " + "\r\n";
                    halfMargin2 += "ST ANGSANA.FNT 13 11 20 " + String.valueOf(yAxis) + " " + custcode + "-" + custName + "\r\n";
                }
                halfMargin2 += "SETBOLD 0 " + "\r\n";
                yAxis += 30;
                halfMargin2 += "ST ANGSANA.FNT 11 11 20 " + String.valueOf(yAxis) + " " + context.getString(R.string.rep_inv) + invoiceNo + "\r\n";
                halfMargin2 += "ST ANGSANA.FNT 11 11 210 " + String.valueOf(yAxis) + " " + invoiceDate + "\r\n";
                halfMargin2 += "ST ANGSANA.FNT 11 11 380 " + String.valueOf(yAxis) + " " + invoiceAmount + "\r\n";
                halfMargin2 += "ST ANGSANA.FNT 11 11 500 " + String.valueOf(yAxis) + " " + "" + "\r\n";
                yAxis += 30;
                halfMargin2 += "ST ANGSANA.FNT 11 11 20 " + String.valueOf(yAxis) + " " + context.getString(R.string.rep_col) + collectionNo + "\r\n";
                halfMargin2 += "ST ANGSANA.FNT 11 11 210 " + String.valueOf(yAxis) + " " + collectionDate + "\r\n";
                halfMargin2 += "ST ANGSANA.FNT 11 11 380 " + String.valueOf(yAxis) + " " + paidAmount + "\r\n";
                halfMargin2 += "ST ANGSANA.FNT 11 11 500 " + String.valueOf(yAxis) + " " + cashType + "\r\n";
                yAxis += 40;
                halfMargin2 += "L 20 " + String.valueOf(yAxis) + " 550 " + String.valueOf(yAxis) + " 2\r\n";


                invRetCursor.moveToNext();

            }

        }
        if (!invRetCursor.isClosed())
            invRetCursor.close();


        // Section 3 runs one nested query per collection number. The inner cursor is closed before
        // the outer cursor moves on.
        invRetCursor = repository.getCollectionNumbersByDate(strDate);

        String collectionNoStr = "";
        if (invRetCursor.moveToFirst()) {
            while (!invRetCursor.isAfterLast()) {

                collectionNoStr = invRetCursor.getString(invRetCursor.getColumnIndex("collectionno"));
                Cursor collInvoiceCursor = repository.getCollectionInvoices(strDate, collectionNoStr);

                if (collInvoiceCursor.moveToFirst()) {
                    while (!collInvoiceCursor.isAfterLast()) {

                        String custcode = collInvoiceCursor.getString(collInvoiceCursor.getColumnIndex("custcode"));
                        String custName = collInvoiceCursor.getString(collInvoiceCursor.getColumnIndex("custname"));
                        String invoiceNo = collInvoiceCursor.getString(collInvoiceCursor.getColumnIndex("invoiceno"));
                        String invAmtStr = collInvoiceCursor.getString(collInvoiceCursor.getColumnIndex("amount"));
                        // Both amounts are read from the "amount" column, so the invoice and
                        // collection figures on each row are always equal.
                        String collectionAmountStr = collInvoiceCursor.getString(collInvoiceCursor.getColumnIndex("amount"));
                        String collectionNo = collInvoiceCursor.getString(collInvoiceCursor.getColumnIndex("collectionno"));
                        String collectionDate = collInvoiceCursor.getString(collInvoiceCursor.getColumnIndex("collectiondate"));
                        String invoiceDate = collInvoiceCursor.getString(collInvoiceCursor.getColumnIndex("invoicedte"));
                        int isCash = collInvoiceCursor.getInt(collInvoiceCursor.getColumnIndex("iscash"));
                        String cashType = "";

                        invoiceDate = formatter.formatDateTimeMinutes(invoiceDate);
                        collectionDate = formatter.formatDateTimeMinutes(collectionDate);
                        double invAmount = formatter.parseDouble(invAmtStr);
                        double collectionAmount = formatter.parseDouble(collectionAmountStr);
                        invTotal += invAmount;

                        if (isCash == 1) {
                            cashTotal += collectionAmount;
                            cashType = "Cash";
                        } else {
                            chequeTotal += collectionAmount;
                            cashType = "Cheque";
                        }

                        if (custName.length() > 15)
                            custName = custName.substring(0, 15);

                        StringBuilder halfMarginBuilder = new StringBuilder();
                        if (custcode == null || custcode.isEmpty()) {
                            halfMargin2 += "SETBOLD 1 " + "\r\n";
                            halfMarginBuilder.append("ST ANGSANA.FNT 13 11 20 ").append(String.valueOf(yAxis));
                            halfMarginBuilder.append(" ").append(custName).append("\r\n");
                        } else {
                            halfMargin2 += "SETBOLD 1 " + "\r\n";
                            halfMarginBuilder.append("ST ANGSANA.FNT 13 11 20 ").append(String.valueOf(yAxis));
                            halfMarginBuilder.append(" ").append(custcode).append("-").append(custName).append("\r\n");
                        }
                        halfMargin2 += halfMarginBuilder.toString();
                        halfMargin2 += "SETBOLD 0 " + "\r\n";
                        yAxis += 30;
                        halfMargin2 += "ST ANGSANA.FNT 11 11 20 " + String.valueOf(yAxis) + " " + context.getString(R.string.rep_inv) + invoiceNo + "\r\n";
                        halfMargin2 += "ST ANGSANA.FNT 11 11 210 " + String.valueOf(yAxis) + " " + invoiceDate + "\r\n";
                        halfMargin2 += "ST ANGSANA.FNT 11 11 380 " + String.valueOf(yAxis) + " " + invAmount + "\r\n";
                        halfMargin2 += "ST ANGSANA.FNT 11 11 500 " + String.valueOf(yAxis) + " " + "" + "\r\n";
                        yAxis += 30;
                        halfMargin2 += "ST ANGSANA.FNT 11 11 20 " + String.valueOf(yAxis) + " " + context.getString(R.string.rep_col) + collectionNo + "\r\n";
                        halfMargin2 += "ST ANGSANA.FNT 11 11 210 " + String.valueOf(yAxis) + " " + collectionDate + "\r\n";
                        halfMargin2 += "ST ANGSANA.FNT 11 11 380 " + String.valueOf(yAxis) + " " + collectionAmount + "\r\n";
                        halfMargin2 += "ST ANGSANA.FNT 11 11 500 " + String.valueOf(yAxis) + " " + cashType + "\r\n";
                        yAxis += 40;
                        halfMargin2 += "L 20 " + String.valueOf(yAxis) + " 550 " + String.valueOf(yAxis) + " 2\r\n";

                        collInvoiceCursor.moveToNext();

                    }
                }
                if (!collInvoiceCursor.isClosed())
                    collInvoiceCursor.close();


                invRetCursor.moveToNext();

            }

        }
        if (!invRetCursor.isClosed())
            invRetCursor.close();

        // Section 4 covers multi-invoice collections. Payment rows are fetched for each collection
        // number, and the invoice amount is summed only once per collection.
        invRetCursor = repository.getMultiInvoiceCollections(strDate);
        if (invRetCursor.moveToFirst()) {
            while (!invRetCursor.isAfterLast()) {

                // The invoice amount counts once per collection.
                boolean isFirstInv = true;
                collectionNoStr = invRetCursor.getString(invRetCursor.getColumnIndex("collectionno"));
                Cursor colPaymentRetCursor = repository.getCollectionPaymentReport(strDate, collectionNoStr);

                if (colPaymentRetCursor.moveToFirst()) {
                    while (!colPaymentRetCursor.isAfterLast()) {

                        String custcode = colPaymentRetCursor.getString(colPaymentRetCursor.getColumnIndex("custcode"));
                        String custName = colPaymentRetCursor.getString(colPaymentRetCursor.getColumnIndex("custname"));
                        String invoiceNo = colPaymentRetCursor.getString(colPaymentRetCursor.getColumnIndex("invoiceno"));
                        String invAmt = colPaymentRetCursor.getString(colPaymentRetCursor.getColumnIndex("amount"));
                        String collectionAmountStr = colPaymentRetCursor.getString(colPaymentRetCursor.getColumnIndex("collamount"));
                        String collectionNo = colPaymentRetCursor.getString(colPaymentRetCursor.getColumnIndex("collectionno"));
                        String collectionDate = colPaymentRetCursor.getString(colPaymentRetCursor.getColumnIndex("collectiondate"));
                        String invoiceDate = colPaymentRetCursor.getString(colPaymentRetCursor.getColumnIndex("invoicedte"));
                        int isCash = colPaymentRetCursor.getInt(colPaymentRetCursor.getColumnIndex("iscash"));
                        String cashType = "";
                        invoiceDate = formatter.formatDateTimeMinutes(invoiceDate);
                        collectionDate = formatter.formatDateTimeMinutes(collectionDate);
                        double invAmount = formatter.parseDouble(invAmt);
                        double collectionAmount = formatter.parseDouble(collectionAmountStr);

                        if (isFirstInv == true) {
                            invTotal += invAmount;
                            isFirstInv = false;
                        }

                        if (isCash == 1) {
                            cashTotal += collectionAmount;
                            cashType = "Cash";
                        } else {
                            chequeTotal += collectionAmount;
                            cashType = "Cheque";
                        }

                        if (custName.length() > 15)
                            custName = custName.substring(0, 15);

                        if (custcode == null || custcode.isEmpty()) {
                            halfMargin2 += "SETBOLD 1 " + "\r\n";
                            halfMargin2 += "ST ANGSANA.FNT 13 11 20 " + String.valueOf(yAxis) + " " + custName + "\r\n";
                        } else {
                            halfMargin2 += "SETBOLD 1 " + "\r\n";
                            halfMargin2 += "ST ANGSANA.FNT 13 11 20 " + String.valueOf(yAxis) + " " + custcode + "-" + custName + "\r\n";
                        }
                        halfMargin2 += "SETBOLD 0 " + "\r\n";
                        yAxis += 30;
                        halfMargin2 += "ST ANGSANA.FNT 11 11 20 " + String.valueOf(yAxis) + " " + context.getString(R.string.rep_inv) + invoiceNo + "\r\n";
                        halfMargin2 += "ST ANGSANA.FNT 11 11 210 " + String.valueOf(yAxis) + " " + invoiceDate + "\r\n";
                        halfMargin2 += "ST ANGSANA.FNT 11 11 380 " + String.valueOf(yAxis) + " " + invAmount + "\r\n";
                        halfMargin2 += "ST ANGSANA.FNT 11 11 500 " + String.valueOf(yAxis) + " " + "" + "\r\n";
                        yAxis += 30;
                        halfMargin2 += "ST ANGSANA.FNT 11 11 20 " + String.valueOf(yAxis) + " " + context.getString(R.string.rep_col) + collectionNo + "\r\n";
                        halfMargin2 += "ST ANGSANA.FNT 11 11 210 " + String.valueOf(yAxis) + " " + collectionDate + "\r\n";
                        halfMargin2 += "ST ANGSANA.FNT 11 11 380 " + String.valueOf(yAxis) + " " + collectionAmount + "\r\n";
                        halfMargin2 += "ST ANGSANA.FNT 11 11 500 " + String.valueOf(yAxis) + " " + cashType + "\r\n";
                        yAxis += 40;
                        halfMargin2 += "L 20 " + String.valueOf(yAxis) + " 550 " + String.valueOf(yAxis) + " 2\r\n";


                        colPaymentRetCursor.moveToNext();

                    }
                }
                if (!colPaymentRetCursor.isClosed())
                    colPaymentRetCursor.close();


                invRetCursor.moveToNext();

            }

        }

        if (!invRetCursor.isClosed())
            invRetCursor.close();

        	// The grand invoice total adds unpaid invoices to the invoice amounts from the three
        	// collection sections. For example, unpaid 100.00 plus collected-invoice amounts
        	// 250.50 print 350.50.
        	double totalSummary=unpaidSubTotal+invTotal;

        	halfMargin2+="ST ANGSANA.FNT 13 11 20 "+String.valueOf(yAxis)+" "+context.getString(R.string.invoice_total)+"\r\n";
        	halfMargin2+="ST ANGSANA.FNT 13 11 350 "+String.valueOf(yAxis)+" "+formatter.formatDecimalString(String.valueOf(totalSummary))+" "+context.getString(R.string.symbol_currency)+"\r\n";       
        

        Double returnResult = 0.0;

        // Only the "total" column of the first row is read. If there are no rows, returnResult
        // stays 0.0. This value feeds only the final total at the bottom, not returnTotal, which
        // is summed from the rows in the return report.
        invRetCursor = repository.getReturnInvoiceCount(strDate);
        if (invRetCursor.moveToFirst()) {
            returnResult = invRetCursor.getDouble(invRetCursor.getColumnIndex("total"));
        }
        if (!invRetCursor.isClosed())
            invRetCursor.close();

        // The return section has its own headings and rule. 50 units separate it from the invoice
        // total line.
        yAxis += 50;

        halfMargin2 += "L 20 " + String.valueOf(yAxis) + " 550 " + String.valueOf(yAxis) + " 2\r\n";

        halfMargin2 += "ST ANGSANA.FNT 12 11 20 " + String.valueOf(yAxis) + " " + context.getString(R.string.ret_amount) + "\r\n";
        halfMargin2 += "ST ANGSANA.FNT 12 11 230 " + String.valueOf(yAxis) + " " + context.getString(R.string.doc_date) + "\r\n";
        halfMargin2 += "ST ANGSANA.FNT 12 11 420 " + String.valueOf(yAxis) + " " + context.getString(R.string.amount) + "\r\n";

        yAxis += 50;

        halfMargin2 += "L 20 " + String.valueOf(yAxis) + " 550 " + String.valueOf(yAxis) + " 2\r\n";

        double returnTotal = 0.00;

        invRetCursor = repository.getReturnInvoiceReport(strDate);

        String returnNo, returnDate, amountStr;
        boolean returnHasData = invRetCursor.moveToFirst();
        if (returnHasData) {

            while (!invRetCursor.isAfterLast()) {

                String custcode = invRetCursor.getString(invRetCursor.getColumnIndex("custcode"));
                String custName = invRetCursor.getString(invRetCursor.getColumnIndex("custname"));
                returnNo = invRetCursor.getString(invRetCursor.getColumnIndex("returnno"));
                amountStr = invRetCursor.getString(invRetCursor.getColumnIndex("amount"));
                returnDate = invRetCursor.getString(invRetCursor.getColumnIndex("returndte"));

                returnDate = formatter.formatDateTimeMinutes(returnDate);
                double amount = formatter.parseDouble(amountStr);
                returnTotal += amount;

                // Return rows cut names to 10 characters, which is shorter than the collection
                // sections.
                if (custName.length() > 10)
                    custName = custName.substring(0, 10);

                if (custcode == null || custcode.isEmpty()) {
                    halfMargin2 += "SETBOLD 1 " + "\r\n";
                    halfMargin2 += "ST ANGSANA.FNT 13 11 20 " + String.valueOf(yAxis) + " " + custName + "\r\n";
                } else {
                    halfMargin2 += "SETBOLD 1 " + "\r\n";
                    halfMargin2 += "ST ANGSANA.FNT 13 11 20 " + String.valueOf(yAxis) + " " + custcode + "-" + custName + "\r\n";
                }
                halfMargin2 += "SETBOLD 0 " + "\r\n";

                yAxis += 30;
                halfMargin2 += "ST ANGSANA.FNT 11 11 20 " + String.valueOf(yAxis) + " " + context.getString(R.string.rep_ret) + ":" + returnNo + "\r\n";
                halfMargin2 += "ST ANGSANA.FNT 11 11 230 " + String.valueOf(yAxis) + " " + returnDate + "\r\n";
                // Return amounts always print with two decimals.
                halfMargin2 += "ST ANGSANA.FNT 11 11 410 " + String.valueOf(yAxis) + " " + String.format("%.2f", amount) + "\r\n";

                yAxis += 40;
                halfMargin2 += "L 20 " + String.valueOf(yAxis) + " 550 " + String.valueOf(yAxis) + " 2\r\n";

                invRetCursor.moveToNext();

            }

        }
        if (!invRetCursor.isClosed())
            invRetCursor.close();

        halfMargin2 += "ST ANGSANA.FNT 13 11 20 " + String.valueOf(yAxis) + " " + context.getString(R.string.ret_total) + "\r\n";
        // The return total is summed from the row amounts above, not taken from returnResult.
        halfMargin2 += "ST ANGSANA.FNT 13 11 350 " + String.valueOf(yAxis) + " " + formatter.formatTwoDecimals(returnTotal) + " " + context.getString(R.string.symbol_currency) + "\r\n";


        yAxis += 55;
        halfMargin2 += "ST ANGSANA.FNT 13 11 20 " + String.valueOf(yAxis) + " " + context.getString(R.string.coll_total) + "\r\n";

        yAxis += 30;
        halfMargin2 += "ST ANGSANA.FNT 13 11 100 " + String.valueOf(yAxis) + " " + context.getString(R.string.cash) + ":\r\n";
        halfMargin2 += "ST ANGSANA.FNT 13 11 350 " + String.valueOf(yAxis) + " " + formatter.formatDecimalString(String.valueOf(cashTotal)) + " " + context.getString(R.string.symbol_currency) + "\r\n";

        yAxis += 30;
        halfMargin2 += "ST ANGSANA.FNT 13 11 100 " + String.valueOf(yAxis) + " " + context.getString(R.string.cheque) + ":\r\n";
        halfMargin2 += "ST ANGSANA.FNT 13 11 350 " + String.valueOf(yAxis) + " " + formatter.formatDecimalString(String.valueOf(chequeTotal)) + " " + context.getString(R.string.symbol_currency) + "\r\n";
        // The printed total is cash collections minus the return figure from
        // getReturnInvoiceCount. Cheque collections are listed above but are not added in. For
        // example, cash 500.00 and returnResult 120.00 print 380.00.
        cashChequeTotal = (cashTotal) - returnResult;


        yAxis += 30;
        // The extra 5 moves only the rule below the total. The label and value are drawn at yAxis
        // - 5, which is the row position before that offset.
        yAxis += 5;
        halfMargin2 += "L 80 " + String.valueOf(yAxis) + " 500 " + String.valueOf(yAxis) + " 2\r\n";
        halfMargin2 += "SETBOLD 1 " + "\r\n";
        halfMargin2 += "ST ANGSANA.FNT 13 11 100 " + String.valueOf(yAxis - 5) + " " + context.getString(R.string.total) + ":\r\n";
        halfMargin2 += "SETBOLD 0 " + "\r\n";
        halfMargin2 += "ST ANGSANA.FNT 13 11 350 " + String.valueOf(yAxis - 5) + " " + formatter.formatDecimalString(String.valueOf(cashChequeTotal)) + " " + context.getString(R.string.symbol_currency) + "\r\n";


        yAxis += 30;
        halfMargin2 += "L 80 " + String.valueOf(yAxis) + " 500 " + String.valueOf(yAxis) + " 2\r\n";


        // The two steps leave 105 units of blank space above the signature rules.
        yAxis += 65;

        yAxis += 40;
        halfMargin2 += "L 20 " + String.valueOf(yAxis) + " 250 " + String.valueOf(yAxis) + " 2\r\n";

        String nameStr = UserSession.getInstance().getFirstName() + " " + UserSession.getInstance().getLastName();
        String remainingNameStr="";

        if(nameStr.length()>15){
        	remainingNameStr = nameStr.substring(15);
        	nameStr = nameStr.substring(0, 15);
        }
        
        halfMargin2+="ST ANGSANA.FNT 13 11 20 "+String.valueOf(yAxis)+" "+nameStr+"\r\n";
        halfMargin2+="ST ANGSANA.FNT 13 11 20 "+String.valueOf(yAxis+30)+" "+remainingNameStr+"\r\n";  
        
        // The receiver's rule and label share the salesman rule's y and start at x 270, which puts
        // the two signatures side by side.
        halfMargin2+="L 270 "+String.valueOf(yAxis)+" 550 "+String.valueOf(yAxis)+" 2\r\n";
        halfMargin2+="ST ANGSANA.FNT 13 11 270 "+String.valueOf(yAxis)+"  "+context.getString(R.string.received)+"\r\n";
        

        yAxis += 70;
        String printTimeId = now.format("%Y-%m-%d %H:%M:%S");
    	String printTime = formatter.reformatDateFromSettings(printTimeId, "yyyy-MM-dd HH:mm:ss", "");
        halfMargin2+="L 270 "+String.valueOf(yAxis)+" 550 "+String.valueOf(yAxis)+" 2\r\n";
        	            
        halfMargin2+="ST ANGSANA.FNT 13 11 270 "+String.valueOf(yAxis)+" "+context.getString(R.string.print_date)+":"+printTime+"\r\n";


        // The header's height field is only known once the body is laid out, which is why the body
        // is built first in halfMargin2 and the header is put in front of it here. The extra 90
        // leaves room below the print-date line: a final yAxis of 1200 gives a height of 1290.
        String results = "! 0 200 200 " + String.valueOf(yAxis + 30 + 60) + " " + "1" + "\r\n";
        // The page width of 575 matches the rules, which run to x 550 at most.
        results += "PW 575"+"\r\n"+"TONE 0"+"\r\n"+"SPEED 3"+"\r\n"+"NO-PACE"+"\r\n"+"BAR-SENSE"+"\r\n"+"ENCODING MS874"+"\r\n"+"COUNTRY CP874"+"\r\n";

        results += "SETBOLD 1 " + "\r\n";
        results += "ST ANGSANA.FNT 15 11 20 10 "+context.getString(R.string.collection_report)+"\r\n";
        results += "SETBOLD 0 " + "\r\n";
        results += "SETBOLD 1 " + "\r\n";
        results += "ST ANGSANA.FNT 15 11 20 50 "+context.getString(R.string.date) + ": " + dateStr + "\r\n";
        results += "SETBOLD 0 " + "\r\n";
        results += "SETBOLD 1 " + "\r\n";
        results += "ST ANGSANA.FNT 13 11 20 80 "+context.getString(R.string.salesman)+": " + UserSession.getInstance().getFirstName() + " " + UserSession.getInstance().getLastName() + "\r\n";
        results += "SETBOLD 0 " + "\r\n";
        // The body is appended after the fixed title, date and salesman lines at y 10, 50 and 80.
        // That is why the body's first rule starts at y 130.
        results += halfMargin2;
        results += "PRINT" + "\r\n";
        
        byte[] bytes = null;
        
        try {
            // This charset must match the ENCODING and COUNTRY lines in the header so that
            // localized strings print correctly. If the JVM lacks MS874, the exception is only
            // logged and the method returns null, so callers must handle a null array.
            bytes = results.getBytes("MS874");
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, e.getMessage(), e);
        }
        
		return bytes;        
	}

/**
 * Builds printer command streams for a collection receipt and an inventory summary.
 */
	public byte[] buildReceipt(String collectionno, String userName) {

		// 555 places the first body row below the fixed header rows, whose last line (customer tax
		// number) sits at 465.
		int yPosition = 555;
		int xPosition = 450;

		Time time = new Time();
		time.setToNow();

		// This strftime pattern and safeDateTimePattern describe the same layout, so the string
		// matches the pattern handed to the reformatter.
		String currentDateString = time.format("%Y-%m-%d %H:%M:%S");
		String safeDateTimePattern = "yyyy-MM-dd HH:mm:ss";

		currentDateString = this.formatter.reformatDateFromSettings(
				currentDateString, safeDateTimePattern, "");

		// Invoice Fillup
		String invoiceStringToPrint = "";
		String amount = "";
		String invoiceNo = "";
		String creditnoteNo = "";
		Cursor invoiceCursor = this.repository.getCollectionInvoices(collectionno);

		StringBuilder invoiceStringBuilder = new StringBuilder("");

		if (invoiceCursor.moveToFirst()) {

			// The column headings and rules are drawn only when at least one invoice exists. An
			// empty invoice list leaves this section blank.
			invoiceStringBuilder.append("L 20 " + String.valueOf(yPosition)
					+ " 550 " + String.valueOf(yPosition) + " 2\r\n");
			invoiceStringBuilder.append("ST ANGSANA.FNT 11 11 20 "
					+ String.valueOf(yPosition) + " "
					+ context.getString(R.string.doc_no) + "\r\n");
			invoiceStringBuilder.append("ST ANGSANA.FNT 11 11 " + xPosition
					+ " " + String.valueOf(yPosition) + " "
					+ context.getString(R.string.amount) + "\r\n");

			yPosition += 30;

			invoiceStringBuilder.append("L 20 " + String.valueOf(yPosition)
					+ " 550 " + String.valueOf(yPosition) + " 2\r\n");

			yPosition += 10;
			while (!invoiceCursor.isAfterLast()) {
				invoiceNo = invoiceCursor.getString(invoiceCursor
						.getColumnIndex("invoiceno"));
				amount = invoiceCursor.getString(invoiceCursor
						.getColumnIndex("amount"));

				invoiceStringBuilder.append("ST ANGSANA.FNT 11 11 20 "
						+ String.valueOf(yPosition) + " " + invoiceNo + "\r\n");
				invoiceStringBuilder.append("T 0 2 " + (xPosition + 10) + " "
						+ String.valueOf(yPosition) + " " + amount + "\r\n");

				yPosition += 30;
				invoiceCursor.moveToNext();
			}
		}
		if (!invoiceCursor.isClosed()) {
			invoiceCursor.close();
		}

		// CREDIT NOTE Fillup

		Cursor creditCursor = this.repository.getCollectionCreditNotes(collectionno);

		StringBuilder creditNoteStringBuilder = new StringBuilder("");

		// Credit notes reuse the invoice columns and continue from the current yPosition with no
		// headings of their own. With no invoices, they start at 555 with no column headings.
		if (creditCursor.moveToFirst()) {
			while (!creditCursor.isAfterLast()) {
				creditnoteNo = creditCursor.getString(creditCursor
						.getColumnIndex("creditnoteno"));
				amount = creditCursor.getString(creditCursor
						.getColumnIndex("amount"));

				creditNoteStringBuilder.append("ST ANGSANA.FNT 11 11 20 "
						+ String.valueOf(yPosition) + " " + creditnoteNo
						+ "\r\n");
				creditNoteStringBuilder.append("T 0 2 " + (xPosition + 10) + " "
						+ String.valueOf(yPosition) + " " + amount + "\r\n");

				yPosition += 30;
				creditCursor.moveToNext();
			}
		}
		if (!creditCursor.isClosed()) {
			creditCursor.close();
		}
		// Leaves a 40-dot gap between the document lines and the payment block.
		yPosition += 40;

		// PAYMENT Fillup
		Cursor paymentCursor = this.repository.getCollectionPayments(collectionno);

		StringBuilder paymentStringBuilder = new StringBuilder("");

		if (paymentCursor.moveToFirst()) {
			paymentStringBuilder.append("ST ANGSANA.FNT 11 11 20 "
					+ String.valueOf(yPosition) + " "
					+ context.getString(R.string.payment_via) + "\r\n");
			while (!paymentCursor.isAfterLast()) {

				int isCash = paymentCursor.getInt(paymentCursor
						.getColumnIndex("iscash"));
				String chequeno = paymentCursor.getString(paymentCursor
						.getColumnIndex("chequeno"));
				String chequedate = paymentCursor.getString(paymentCursor
						.getColumnIndex("chequedate"));
				amount = paymentCursor.getString(paymentCursor
						.getColumnIndex("amount"));
				String bankname = paymentCursor.getString(paymentCursor
						.getColumnIndex("bankname"));
				int isCreditNote = paymentCursor.getInt(paymentCursor
						.getColumnIndex("iscreditnote"));

				// Concatenating a null String prints "null", so missing cheque fields become empty
				// text instead.
				chequeno = (chequeno == null) ? "" : chequeno;
				chequedate = (chequedate == null) ? "" : chequedate;
				bankname = (bankname == null) ? "" : bankname;

				if (isCash == 1) {

					// yPosition advances before each line, so the first payment line sits 30 below
					// the "payment via" title.
					yPosition += 30;
					paymentStringBuilder.append("ST ANGSANA.FNT 11 11 20 "
							+ String.valueOf(yPosition) + " [x] "
							+ context.getString(R.string.cash) + " - " + amount
							+ "\r\n");
				} else {
					// A non-cash payment with iscreditnote other than 0 prints nothing and does
					// not move yPosition. Only cheque payments get the five-line block.
					if (isCreditNote == 0) {
						yPosition += 30;
						paymentStringBuilder.append("ST ANGSANA.FNT 11 11 20 "
								+ String.valueOf(yPosition) + " [x] "
								+ context.getString(R.string.cheque) + "\r\n");
						yPosition += 30;
						paymentStringBuilder.append("ST ANGSANA.FNT 11 11 70 "
								+ String.valueOf(yPosition) + " "
								+ context.getString(R.string.bank) + ": "
								+ bankname + "\r\n");
						yPosition += 30;
						paymentStringBuilder.append("ST ANGSANA.FNT 11 11 70 "
								+ String.valueOf(yPosition) + " "
								+ context.getString(R.string.cheque_no) + ": "
								+ chequeno + "\r\n");
						yPosition += 30;
						paymentStringBuilder.append("ST ANGSANA.FNT 11 11 70 "
								+ String.valueOf(yPosition) + " "
								+ context.getString(R.string.cheque_date)
								+ ": " + chequedate + "\r\n");
						yPosition += 30;
						paymentStringBuilder.append("ST ANGSANA.FNT 11 11 70 "
								+ String.valueOf(yPosition) + " "
								+ context.getString(R.string.payment) + ": "
								+ amount + "\r\n");
					}
				}

				paymentCursor.moveToNext();
			}
		}
		if (!paymentCursor.isClosed()) {
			paymentCursor.close();
		}

		// HEADER

		Cursor headerCursor = this.repository.getCollectionHeader(collectionno);

		// The header is assembled last because its page-height line needs the final yPosition from
		// the body sections. If no header row exists, invoiceStringToPrint stays "" and an empty
		// byte array is returned, with nothing printed.
		if (headerCursor.moveToFirst()) {

			String collectiondate = headerCursor.getString(headerCursor
					.getColumnIndex("collectiondate"));
			// collectiondate is parsed with the same yyyy-MM-dd HH:mm:ss pattern, so the stored
			// value is expected in that layout.
			collectiondate = this.formatter.reformatDateFromSettings(
					collectiondate, safeDateTimePattern, "");

			amount = headerCursor.getString(headerCursor
					.getColumnIndex("amount"));

			String distname = headerCursor.getString(headerCursor
					.getColumnIndex("distname"));
			String distax = headerCursor.getString(headerCursor
					.getColumnIndex("disttax"));
			String dadd1 = headerCursor.getString(headerCursor
					.getColumnIndex("dadd1"));
			String dadd2 = headerCursor.getString(headerCursor
					.getColumnIndex("dadd2"));
			String dadd3 = headerCursor.getString(headerCursor
					.getColumnIndex("dadd3"));

			String custname = headerCursor.getString(headerCursor
					.getColumnIndex("custname"));
			String custtax = headerCursor.getString(headerCursor
					.getColumnIndex("custtax"));
			String address1 = headerCursor.getString(headerCursor
					.getColumnIndex("address1"));
			String address2 = headerCursor.getString(headerCursor
					.getColumnIndex("address2"));
			String address3 = headerCursor.getString(headerCursor
					.getColumnIndex("address3"));

			String username1 = headerCursor.getString(headerCursor
					.getColumnIndex("username"));
			String poscode = headerCursor.getString(headerCursor
					.getColumnIndex("poscode"));
			String copyName = headerCursor.getString(headerCursor
					.getColumnIndex("refno"));
			String mobile = headerCursor.getString(headerCursor
					.getColumnIndex("mobile"));

			// Header spacing
			String header = "! 0 200 200 " + String.valueOf(yPosition + 400) + " 1\r\n";
			String space = "PW 575\r\nTONE 0\r\nSPEED 3\r\nON-FEED IGNORE\r\nNO-PACE\r\nBAR-SENSE\r\nENCODING ASCII\r\nCOUNTRY CP874\r\n";

			String disName = "ST ANGSANA.FNT 11 11 20 10 " + distname + "\r\n";
			String disadd1 = "ST ANGSANA.FNT 11 11 20 45 " + dadd1 + ", "
					+ dadd2 + "\r\n";
			String disadd2 = "ST ANGSANA.FNT 11 11 20 75 " + dadd3 + ", "
					+ "\r\n";
			String adress3 = "ST ANGSANA.FNT 11 11 20 105 " + "" + "\r\n";

			String disTaxNo = "ST ANGSANA.FNT 11 11 20 135 "
					+ context.getString(R.string.tax_no) + ": " + distax
					+ "\r\n";
			String recieptHeader = "ST ANGSANA.FNT 13 13 20 165 "
					+ context.getString(R.string.receipt1) + " (" + userName
					+ ")" + "\r\n";
			String recieptTitle = "ST ANGSANA.FNT 13 13 20 195 "
					+ context.getString(R.string.receipt2) + "\r\n";

			String collectionNo = "ST ANGSANA.FNT 11 11 20 255 "
					+ context.getString(R.string.collection) + ": "
					+ collectionno + "\r\n";
			String docDate = "ST ANGSANA.FNT 11 11 20 285 "
					+ context.getString(R.string.date_time) + ": "
					+ collectiondate + "\r\n";

			String Customer = "ST ANGSANA.FNT 11 11 20 345 (" + copyName + ") "
					+ custname + "\r\n";
			String adress1 = "ST ANGSANA.FNT 11 11 20 375 " + address1 + ", "
					+ address2 + "\r\n";
			String address12 = "ST ANGSANA.FNT 11 11 20 405 " + address3 + ", "
					+ poscode + "\r\n";
			String custTel = "ST ANGSANA.FNT 11 11 20 435 " + mobile + "\r\n";
			String custTaxNo = "ST ANGSANA.FNT 11 11 20 465 "
					+ context.getString(R.string.tax_no) + ": " + custtax
					+ "\r\n";

			// Variable Slots
			String invoiceBody = invoiceStringBuilder.toString();
			String creditNoteBody = creditNoteStringBuilder.toString();
			String paymentBody = paymentStringBuilder.toString();

			// FOOTER
			yPosition += 100;
			// The page height was taken as yPosition + 400 before these footer steps, which add
			// 100 + 10 + 60 = 170 more. Example: one invoice and one cash payment end the body at
			// 695, giving height 1095; the signature lines fall at 795, the names at 805 and the
			// date at 865.
			String footer = "L 20 " + String.valueOf(yPosition) + " 250 "
					+ String.valueOf(yPosition) + " 2\r\n";
			String footer2 = "L 300 " + String.valueOf(yPosition) + " 550 "
					+ String.valueOf(yPosition) + " 2\r\n";

			yPosition += 10;
			String username = "ST ANGSANA.FNT 11 11 20 "
					+ String.valueOf(yPosition) + " " + username1 + "\r\n";
			String customer = "ST ANGSANA.FNT 11 11 300 "
					+ String.valueOf(yPosition) + " "
					+ context.getString(R.string.customers) + "\r\n";

			yPosition += 60;
			String datetime = "ST ANGSANA.FNT 11 11 20 "
					+ String.valueOf(yPosition) + " "
					+ context.getString(R.string.date_time) + ": "
					+ currentDateString + "\r\n";
			String align = "RIGHT\r\n";
			String print = "PRINT\r\n";

			// The order is page setup, fixed header rows, invoices, credit notes, payments,
			// footer, then PRINT. PRINT stays last to close the command sequence.
			invoiceStringToPrint = header + space + disName + disadd1 + disadd2
					+ adress3 + disTaxNo + recieptHeader + recieptTitle
					+ collectionNo + docDate + Customer + adress1 + address12
					+ custTel + custTaxNo + invoiceBody + creditNoteBody
					+ paymentBody + footer + footer2 + username + customer
					+ align + datetime + print;

		}
		if (!headerCursor.isClosed()) {
			headerCursor.close();
		}

		byte[] messageByte = null;
		try {
			// MS874 is Java's name for Windows code page 874, matching the COUNTRY CP874 setting
			// sent to the printer. The method returns null only when this encoding is unavailable.
			messageByte = invoiceStringToPrint.getBytes("MS874");
		} catch (UnsupportedEncodingException e) {
			Log.d(TAG, e.getMessage(), e);
		}

		return messageByte;
	}

	/**
	 * Builds an inventory summary for one salesman. condition only picks the title label and does
	 * not filter rows. sorted picks ascending or descending product name order. date is printed as
	 * given, and dateString is passed only to the total query.
	 */
	public byte[] buildInventorySummary(boolean condition, boolean sorted,
			String date, String dateString, String salesmanid) {

		Time time = new Time();
		time.setToNow();

		String currentDateString = time.format("%Y-%m-%d %H:%M:%S");

		StringBuilder inventorySummaryStringBuilder = new StringBuilder("");
		Cursor productCursor = null, companyCursor = null, uomCursor = null;
		String productid = "";
		String companyname = "";
		String dadd1 = "";
		String dadd2 = "";
		String dadd3 = "";

		int yPosition = 290;
		int xPosition = 70;

		String productname;
		String prev_bal_qty;
		String rep_qty;
		String wh_out_qty;
		String sale_qty;
		String ret_qty;
		String s_in_qty;
		String s_out_qty;
		String bal_qty;
		String closing_amt;
		String productType;
		String refno;

		// This clause is appended as-is to the summary query, so it must remain valid SQL at the
		// end of that statement.
		String additionalQuery = (sorted) ? " ORDER BY P.lname ASC"
				: " ORDER BY P.lname DESC";

		// Set condition
		String conditionString = "";
		if (condition) {
			conditionString = context.getString(R.string.condition_good);
		} else {
			conditionString = context.getString(R.string.condition_bad);
		}
		productCursor = this.repository.getVanInventoryReport(salesmanid, additionalQuery);

		boolean dateLine = false;
		if (productCursor.moveToFirst()) {

			while (!productCursor.isAfterLast()) {

				// Find out UOM string
				productid = String.valueOf(productCursor.getInt(1));

				// productid comes from getInt, so only a number is placed in this SQL. Units are
				// listed largest ldu first.
				String locuomQuery = " SELECT U.lname, PU.ldu " + " FROM product P"
						+ " JOIN puom PU ON PU.productid = P.productid "
						+ " JOIN uom U ON U.uomid = PU.uomid "
						+ " WHERE P.productid = " + productid
						+ " ORDER BY PU.ldu DESC";

				String prodUomString = "";
				uomCursor = this.repository.openDatabase(context).rawQuery(locuomQuery,
						null);

				if (uomCursor.moveToFirst()) {
					while (!uomCursor.isAfterLast()) {

						String uomtitle = uomCursor.getString(0);
						int uomqty = uomCursor.getInt(1);

						// Example: rows BOX with ldu 12 and PC with ldu 1 give "BOX (x12) / PC/",
						// which trims to "BOX (x12) / PC".
						if (uomqty > 1) {
							prodUomString = prodUomString + uomtitle + " (x"
									+ uomqty + ") / ";
						} else {
							prodUomString = prodUomString + uomtitle + "/";
						}

						uomCursor.moveToNext();
					}

					// The trim applies only when the last unit appended had an ldu of 1 or less.
					// Otherwise the string ends in "/ " and is left unchanged.
					if (prodUomString.endsWith("/")) {
						prodUomString = prodUomString.substring(0,
								prodUomString.length() - 1);
					}
				}
				if (!uomCursor.isClosed()) {
					uomCursor.close();
				}

				// Product information
				productType = productCursor.getString(productCursor
						.getColumnIndex("producttype"));
				refno = productCursor.getString(productCursor
						.getColumnIndex("refno"));
				productname = productCursor.getString(productCursor
						.getColumnIndex("productname"));
				prev_bal_qty = productCursor.getString(productCursor
						.getColumnIndex("prev_bal_qty"));
				rep_qty = productCursor.getString(productCursor
						.getColumnIndex("rep_qty"));
				wh_out_qty = productCursor.getString(productCursor
						.getColumnIndex("wh_out_qty"));
				sale_qty = productCursor.getString(productCursor
						.getColumnIndex("sale_qty"));
				ret_qty = productCursor.getString(productCursor
						.getColumnIndex("ret_qty"));
				s_in_qty = productCursor.getString(productCursor
						.getColumnIndex("s_in_qty"));
				s_out_qty = productCursor.getString(productCursor
						.getColumnIndex("s_out_qty"));
				bal_qty = productCursor.getString(productCursor
						.getColumnIndex("bal_qty"));
				closing_amt = productCursor.getString(productCursor
						.getColumnIndex("closing_amt"));

				// Column header, printed once before the first product
				if (!dateLine) {
					inventorySummaryStringBuilder.append("L 20 " + String.valueOf(yPosition)
							+ " 550 " + String.valueOf(yPosition) + " 2\r\n");
					// Column headings sit at x = 70*i + 20 for i = 0..7, which is 20, 90, 160,
					// 230, 300, 370, 440, 510. With no products, neither the headings nor any rows
					// are printed.
					inventorySummaryStringBuilder.append("ST ANGSANA.FNT 8 11 20 "
							+ String.valueOf(yPosition) + "  OPN" + "\r\n");
					inventorySummaryStringBuilder
							.append("ST ANGSANA.FNT 8 11 " + (xPosition + 20) + " "
									+ String.valueOf(yPosition) + "  RP" + "\r\n");
					inventorySummaryStringBuilder
							.append("ST ANGSANA.FNT 8 11 " + (xPosition * 2 + 20) + " "
									+ String.valueOf(yPosition) + "  WH" + "\r\n");
					inventorySummaryStringBuilder
							.append("ST ANGSANA.FNT 8 11 " + (xPosition * 3 + 20) + " "
									+ String.valueOf(yPosition) + "  SI" + "\r\n");
					inventorySummaryStringBuilder
							.append("ST ANGSANA.FNT 8 11 " + (xPosition * 4 + 20) + " "
									+ String.valueOf(yPosition) + "  SO" + "\r\n");
					inventorySummaryStringBuilder
							.append("ST ANGSANA.FNT 8 11 " + (xPosition * 5 + 20) + " "
									+ String.valueOf(yPosition) + "  RN" + "\r\n");
					inventorySummaryStringBuilder
							.append("ST ANGSANA.FNT 8 11 " + (xPosition * 6 + 20) + " "
									+ String.valueOf(yPosition) + "  CS" + "\r\n");
					inventorySummaryStringBuilder
							.append("ST ANGSANA.FNT 8 11 " + (xPosition * 7 + 20) + " "
									+ String.valueOf(yPosition) + "  CLS" + "\r\n");

					yPosition += 40;

					inventorySummaryStringBuilder.append("L 20 " + String.valueOf(yPosition)
							+ " 550 " + String.valueOf(yPosition) + " 2\r\n");

					dateLine = true;
				}

				// Add product string line
				if (productname.length() > 70) {

					// Names over 70 characters take three lines: characters 0–35, 35–70, then the
					// rest, so the middle line holds only 35 characters even though the limit is
					// 70.
					String productnamehpart = productname.substring(0, 35);
					String productnamehpart2 = productname.substring(35, 70);
					String productnamehpart3 = productname.substring(70);

					inventorySummaryStringBuilder.append("ST ANGSANA.FNT 13 11 20 "
							+ String.valueOf(yPosition) + " " + productnamehpart
							+ "\r\n");
					yPosition += 30;
					inventorySummaryStringBuilder.append("ST ANGSANA.FNT 13 11 20 "
							+ String.valueOf(yPosition) + " "
							+ productnamehpart2 + "\r\n");
					yPosition += 30;
					// Product type "2" gets the free marker appended to the last name line only.
					if ("2".equals(productType)) {
						inventorySummaryStringBuilder
								.append("ST ANGSANA.FNT 13 11 20 "
										+ String.valueOf(yPosition)
										+ " "
										+ productnamehpart3
										+ "("
										+ context.getString(R.string.free)
										+ ")"
										+ "\r\n");
					} else {
						inventorySummaryStringBuilder.append("ST ANGSANA.FNT 13 11 20 "
								+ String.valueOf(yPosition) + " "
								+ productnamehpart3 + "\r\n");
					}

					yPosition += 30;
					inventorySummaryStringBuilder.append("ST ANGSANA.FNT 11 11 20 "
							+ String.valueOf(yPosition) + " " + refno
							+ "      Amount : " + closing_amt + "\r\n");
					inventorySummaryStringBuilder.append("ST ANGSANA.FNT 11 11 20 "
							+ String.valueOf(yPosition) + " " + prodUomString
							+ "\r\n");
				} else {
					// Names of 56 to 70 characters split once at 55. Shorter names print on one
					// line.
					if (productname.length() > 55) {

						String productnamehpart = productname.substring(0, 55);
						String productnamehpart2 = productname.substring(55);

						inventorySummaryStringBuilder
								.append("ST ANGSANA.FNT 13 11 20 "
										+ String.valueOf(yPosition) + " "
										+ productnamehpart + "\r\n");
						yPosition += 30;
						if ("2".equals(productType)) {
							inventorySummaryStringBuilder
									.append("ST ANGSANA.FNT 13 11 20 "
											+ String.valueOf(yPosition)
											+ " "
											+ productnamehpart2
											+ "("
											+ context.getString(R.string.free)
											+ ")"
											+ "\r\n");
						} else {
							inventorySummaryStringBuilder.append("ST ANGSANA.FNT 13 11 20 "
									+ String.valueOf(yPosition) + " "
									+ productnamehpart2 + "\r\n");
						}
						yPosition += 30;
						inventorySummaryStringBuilder.append("ST ANGSANA.FNT 11 11 20 "
								+ String.valueOf(yPosition) + " " + refno + "  "
								+ context.getString(R.string.amount) + " : "
								+ closing_amt + "\r\n");
						inventorySummaryStringBuilder.append("ST ANGSANA.FNT 11 11 300 "
								+ String.valueOf(yPosition) + " " + prodUomString
								+ "\r\n");
					} else {
						if ("2".equals(productType)) {
							inventorySummaryStringBuilder
									.append("ST ANGSANA.FNT 13 11 20 "
											+ String.valueOf(yPosition)
											+ " "
											+ productname
											+ "("
											+ context.getString(R.string.free)
											+ ")"
											+ "\r\n");
						} else {
							inventorySummaryStringBuilder.append("ST ANGSANA.FNT 13 11 20 "
									+ String.valueOf(yPosition) + " " + productname
									+ "\r\n");
						}
						yPosition += 30;
						inventorySummaryStringBuilder.append("ST ANGSANA.FNT 11 11 20 "
								+ String.valueOf(yPosition) + " " + refno
								+ "      Amount : " + closing_amt + "\r\n");
						// In the single-line case the unit string sits at x = 350 (70 * 5). The
						// two-line case uses 300.
						inventorySummaryStringBuilder.append("ST ANGSANA.FNT 11 11 "
								+ (xPosition * 5) + " "
								+ String.valueOf(yPosition) + " " + prodUomString
								+ "\r\n");
					}
				}
				yPosition += 40;
				// Quantity order matches the headings: OPN prev_bal_qty, RP rep_qty, WH
				// wh_out_qty, SI s_in_qty, SO s_out_qty, RN ret_qty, CS sale_qty, CLS bal_qty.
				// Reordering one list without the other mislabels the columns.
				inventorySummaryStringBuilder.append("ST ANGSANA.FNT 10 11 20 "
						+ String.valueOf(yPosition) + " " + prev_bal_qty + "\r\n");
				inventorySummaryStringBuilder.append("ST ANGSANA.FNT 10 11 "
						+ (xPosition + 20) + " " + String.valueOf(yPosition)
						+ " " + rep_qty + "\r\n");
				inventorySummaryStringBuilder.append("ST ANGSANA.FNT 10 11 "
						+ (xPosition * 2 + 20) + " " + String.valueOf(yPosition)
						+ " " + wh_out_qty + "\r\n");
				inventorySummaryStringBuilder.append("ST ANGSANA.FNT 10 11 "
						+ (xPosition * 3 + 20) + " " + String.valueOf(yPosition)
						+ " " + s_in_qty + "\r\n");
				inventorySummaryStringBuilder.append("ST ANGSANA.FNT 10 11 "
						+ (xPosition * 4 + 20) + " " + String.valueOf(yPosition)
						+ " " + s_out_qty + "\r\n");
				inventorySummaryStringBuilder.append("ST ANGSANA.FNT 10 11 "
						+ (xPosition * 5 + 20) + " " + String.valueOf(yPosition)
						+ " " + ret_qty + "\r\n");
				inventorySummaryStringBuilder.append("ST ANGSANA.FNT 10 11 "
						+ (xPosition * 6 + 20) + " " + String.valueOf(yPosition)
						+ " " + sale_qty + "\r\n");
				inventorySummaryStringBuilder.append("ST ANGSANA.FNT 10 11 "
						+ (xPosition * 7 + 20) + " " + String.valueOf(yPosition)
						+ " " + bal_qty + "\r\n");

				productCursor.moveToNext();
				// A one-line product uses 30 + 40 + 50 = 120 dots, so two short products starting
				// at 330 end at 570.
				yPosition += 50;
			}
		}
		if (!productCursor.isClosed()) {
			productCursor.close();
		}

		// If no company row exists, the name and address lines print empty strings.
		companyCursor = this.repository.getDistributorInfo(AppSession.getInstance().getCompanyId());
		if (companyCursor.moveToFirst()) {

			companyname = companyCursor.getString(companyCursor
					.getColumnIndex("companyname"));

			dadd1 = companyCursor.getString(companyCursor
					.getColumnIndex("dadd1"));
			dadd2 = companyCursor.getString(companyCursor
					.getColumnIndex("dadd2"));
			dadd3 = companyCursor.getString(companyCursor
					.getColumnIndex("dadd3"));

		}
		if (!companyCursor.isClosed()) {
			companyCursor.close();
		}

		// The body was built first in a separate builder because the page-height line, which must
		// come first, needs the final yPosition.
		StringBuilder invoiceStringBuilder = new StringBuilder("");

		// Set finally

		yPosition += 60;// End line spacing

		// Example: two short products leave yPosition at 570, so the page height is 630.
		invoiceStringBuilder.append("! 0 200 200 " + String.valueOf(yPosition)
				+ " 1\r\n");
		invoiceStringBuilder.append("PW 575" + "\r\n");
		invoiceStringBuilder.append("TONE 0" + "\r\n");
		invoiceStringBuilder.append("SPEED 3" + "\r\n");
		invoiceStringBuilder.append("NO-PACE" + "\r\n");
		invoiceStringBuilder.append("BAR-SENSE" + "\r\n");
		invoiceStringBuilder.append("ENCODING ASCII" + "\r\n");
		invoiceStringBuilder.append("COUNTRY CP874" + "\r\n");
		invoiceStringBuilder.append("LEFT" + "\r\n");

		invoiceStringBuilder.append("ST ANGSANA.FNT 13 11 20 10 " + companyname
				+ "\r\n");
		invoiceStringBuilder.append("ST ANGSANA.FNT 13 11 20 45 " + dadd1 + ","
				+ dadd2 + "\r\n");
		invoiceStringBuilder.append("ST ANGSANA.FNT 13 11 20 75 " + dadd3
				+ "\r\n");

		invoiceStringBuilder.append("ST ANGSANA.FNT 13 11 20 105 "
				+ context.getString(R.string.inventory_summary) + " - "
				+ conditionString + "\r\n");
		invoiceStringBuilder.append("ST ANGSANA.FNT 13 11 20 140 "
				+ context.getString(R.string.date) + ": " + date + "\r\n");
		// The print date is printed in its raw yyyy-MM-dd HH:mm:ss form. Unlike the receipt, it is
		// not reformatted.
		invoiceStringBuilder.append("ST ANGSANA.FNT 13 11 20 180 "
				+ context.getString(R.string.print_date) + ": "
				+ currentDateString + "\r\n");
		invoiceStringBuilder.append("ST ANGSANA.FNT 13 11 20 210 "
				+ context.getString(R.string.salesman) + ": "
				+ AppSession.getInstance().getSalesmanName() + "\r\n");
		invoiceStringBuilder
				.append("ST ANGSANA.FNT 13 11 100 240 "
						+ context.getString(R.string.total_summary)
						+ String.valueOf(this.repository.getStockClosingAmount(dateString)
								+ " "
								+ context
										.getString(R.string.symbol_currency))
						+ "\r\n");
		invoiceStringBuilder.append("VT FG 3 180 260 "
				+ "Large Size Extra Fancy Ketchup" + "\r\n");
		invoiceStringBuilder.append(inventorySummaryStringBuilder.toString());
		invoiceStringBuilder.append("PRINT" + "\r\n");

		byte[] messageByte = null;
		try {
			messageByte = invoiceStringBuilder.toString().getBytes("MS874");
		} catch (UnsupportedEncodingException e) {
			Log.d(TAG, e.getMessage(), e);
		}

		return messageByte;
	}

/**
 * Builds the printable collection report receipt text for one date.
 * Prints unpaid invoices, paid collections, multi-collections, totals,
 * cash, cheque, returned amount and signature footer.
 */
	/**
	 * Builds the whole collection report for docDate as one printer job in UTF-8 bytes.
	 * Returns null if UTF-8 encoding is reported unsupported; the error is only logged.
	 */
	public byte[] buildReport(String docDate) {
	    String amountStr, invoiceStr;
		String collectionNo = "";
        String printDate = "";
		
		double totalCash = 0;
		double totalCheque = 0;
		double totalCollectionAmount = 0;
        int custid = 0;

		Time now = new Time();
        now.setToNow();
                
        String d = now.format("%Y-%m-%d %H:%M:%S");
        printDate = formatter.reformatDateFromSettings(d, "yyyy-MM-dd HH:mm:ss", "");
        
	    StringBuilder b = new StringBuilder("");
	    // The first rule lands at 60 + 30 + 40 = 130, below the title, date and salesman lines
	    // that the header places at y 10, 50 and 80.
	    int y = 60;
	    boolean stop = false;
        
	    int newrow = 30;
	    
	    y += newrow + 40;
	    
	    b.append("L 20 " + String.valueOf(y) + " 550 " + String.valueOf(y) + " 2\r\n");
	    
	    b.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(y) + " " + context.getString(R.string.invoice) + "/" + context.getString(R.string.collection) + " \r\n");
	    b.append("ST PHETSARATH_OT.TTF 8 11 230 " + String.valueOf(y) + " " + context.getString(R.string.doc_date) + "\r\n");
	    b.append("ST PHETSARATH_OT.TTF 8 11 350 " + String.valueOf(y) + " " + context.getString(R.string.amount) + "\r\n");
	    b.append("ST PHETSARATH_OT.TTF 8 11 470 " + String.valueOf(y) + " " + context.getString(R.string.payment) + "\r\n");
	    
	    // Column titles sit at 130 and rows start at 180 under the second rule.
	    y += newrow + 20;
	    b.append("L 20 " + String.valueOf(y) + " 550 " + String.valueOf(y) + " 2\r\n");
	    
	    // cr is reused later for the return count and the return report, each time after this
	    // close.
	    Cursor cr = repository.getUnpaidInvoicesByDate(docDate);
        
	    if (cr.moveToFirst()) {
	        while(stop == false) {
		        if(cr.isAfterLast()) {
		        	stop = true;
		        	break;
		        }
		        
		        String cc = cr.getString(cr.getColumnIndex("custcode"));
				String cname = cr.getString(cr.getColumnIndex("custname"));
				String inno = cr.getString(cr.getColumnIndex("invoiceno"));
				
				amountStr = cr.getString(cr.getColumnIndex("amount"));
				String ind = cr.getString(cr.getColumnIndex("invoicedte"));
				// custid is not reset between sections, so every total below is rendered with the
				// currency setup of the last row read in any section, or 0 when all sections are
				// empty.
				custid = cr.getInt(cr.getColumnIndex("customerid"));
				
                invoiceStr = formatter.formatDateTimeMinutes(ind);
			    
			    Double amountDbl = formatter.parseDouble(amountStr);
			    // Unpaid invoice amounts count toward the invoice total but never toward cash or
			    // cheque.
			    totalCollectionAmount += amountDbl;
			    
			    if(cc != "" && cc != null) {
			    	b.append("SETBOLD 1 \r\n");
			    	b.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(y) + " " + cc + "-" + cname + "\r\n");
			    } else {
			    	b.append("SETBOLD 1 \r\n");
			    	b.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(y) + " " + cname + "\r\n");
			    }
			    b.append("SETBOLD 0 \r\n");
	        
			    // Each unpaid invoice takes 30 + 30 + 30 + 40 = 130 units of height.
			    y += newrow;

			    b.append("ST PHETSARATH_OT.TTF 6 11 20 " + String.valueOf(y) + " " + context.getString(R.string.rep_inv) + inno + "\r\n");
			    b.append("ST PHETSARATH_OT.TTF 6 11 210 " + String.valueOf(y) + " " + invoiceStr + "\r\n");
			    // buildCurrencyLines must return at least two entries: get(0) prints on this row
			    // and get(1) on the next. The amount is passed unformatted, so 1500 arrives as
			    // "1500.0", unlike the totals that go through formatDecimalString.
			    b.append("ST PHETSARATH_OT.TTF 6 11 380 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.valueOf(amountDbl), custid, context, 0).get(0) + "\r\n");
			    
			    y += newrow;
			    b.append("ST PHETSARATH_OT.TTF 6 11 380 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.valueOf(amountDbl), custid, context, 0).get(1) + "\r\n");
			    b.append("ST PHETSARATH_OT.TTF 6 11 500 " + String.valueOf(y) + " \r\n");

			    y += newrow;
			    b.append("ST PHETSARATH_OT.TTF 6 11 20 " + String.valueOf(y) + " " + context.getString(R.string.rep_col) + "\r\n");
			    b.append("ST PHETSARATH_OT.TTF 6 11 210 " + String.valueOf(y) + " \r\n");
			    b.append("ST PHETSARATH_OT.TTF 6 11 380 " + String.valueOf(y) + " \r\n");
			    // Unpaid invoices show the no-collection text in the payment column and no
			    // collection number.
			    b.append("ST PHETSARATH_OT.TTF 6 11 420 " + String.valueOf(y) + " " + context.getString(R.string.no_coll) + "\r\n");
			    
			    y += newrow + 10;

			    b.append("L 20 " + String.valueOf(y) + " 550 " + String.valueOf(y) + " 2\r\n");
			    
			    cr.moveToNext();
	        }
	    }

	    // The cursor is closed even when moveToFirst found no rows and the loop was skipped.
	    if (!cr.isClosed()) {
	         cr.close();
	    }
	    
	    // Collection payments
	    Cursor clocur = repository.getCollectionPaymentReport2(docDate);
	    
	    if (clocur.moveToFirst()) {
	        stop = false;
	        
	        while(stop == false) {
		        if(clocur.isAfterLast()) {
		        	stop = true;
		        	break;
		        }
		        
		        String cc = clocur.getString(clocur.getColumnIndex("custcode"));
				String cname = clocur.getString(clocur.getColumnIndex("custname"));
				String invNo = clocur.getString(clocur.getColumnIndex("invoiceno"));
				// This section reads the invoice amount with getDouble; the other sections parse
				// the string with formatter.parseDouble.
				Double invamount = clocur.getDouble(clocur.getColumnIndex("amount"));
				String collamount = clocur.getString(clocur.getColumnIndex("collamount"));
				String collno = clocur.getString(clocur.getColumnIndex("collectionno"));
				String coldate = clocur.getString(clocur.getColumnIndex("collectiondate"));
				String invd = clocur.getString(clocur.getColumnIndex("invoicedte")); 
				int iscash = clocur.getInt(clocur.getColumnIndex("iscash"));
				custid = clocur.getInt(clocur.getColumnIndex("customerid"));
				
				String invdfromDBStr = formatter.formatDateTimeMinutes(invd);
	            String coldfromDBStr = formatter.formatDateTimeMinutes(coldate);

	            double invamountDbl = invamount;
				double collamountDbl = formatter.parseDouble(collamount);
				
				totalCollectionAmount += invamountDbl;
				
				String paymentType = "";
				
				// Only 1 counts as cash; every other value of iscash is totalled and labelled as
				// cheque.
				if (iscash == 1) {
					paymentType = "Cash";
					
					totalCash += collamountDbl;
				} else {
					paymentType = "Cheque";
					
					totalCheque += collamountDbl;
				}
				
				// Customer names are cut to 15 characters in the collection sections, to 10 in
				// returns, and not at all for unpaid invoices.
				if (cname.length() > 15) {
					cname = cname.substring(0, 15);
				}
				
				if(cc != "" && cc != null) {
			    	b.append("SETBOLD 1 \r\n");
			    	b.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(y) + " " + cc + "-" + cname + "\r\n");
			    } else {
			    	b.append("SETBOLD 1 \r\n");
			    	b.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(y) + " " + cname + "\r\n");
			    }
						
    			b.append("SETBOLD 0 \r\n");
			    
			    String emptyspace = "";

			    // Each collection row takes 30 + 30 + 30 + 30 + 40 = 160 units of height.
			    y += newrow;

			    b.append("ST PHETSARATH_OT.TTF 6 11 20 " + String.valueOf(y) + " " + context.getString(R.string.rep_inv) + invNo + "\r\n");
			    b.append("ST PHETSARATH_OT.TTF 6 11 210 " + String.valueOf(y) + " " + invdfromDBStr + "\r\n");
			    b.append("ST PHETSARATH_OT.TTF 6 11 380 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.valueOf(invamountDbl), custid, context, 0).get(0) + "\r\n");
			    
			    y += newrow;
			    b.append("ST PHETSARATH_OT.TTF 6 11 380 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.valueOf(invamountDbl), custid, context, 0).get(1) + "\r\n");
			    b.append("ST PHETSARATH_OT.TTF 6 11 500 " + String.valueOf(y) + " " + emptyspace + "\r\n");
			    
			    y += newrow;
			    b.append("ST PHETSARATH_OT.TTF 6 11 20 " + String.valueOf(y) + " " + context.getString(R.string.rep_col) + collno + "\r\n");
			    b.append("ST PHETSARATH_OT.TTF 6 11 210 " + String.valueOf(y) + " " + coldfromDBStr + "\r\n");
			    b.append("ST PHETSARATH_OT.TTF 6 11 380 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.valueOf(collamountDbl), custid, context, 0).get(0) + "\r\n");
			    b.append("ST PHETSARATH_OT.TTF 6 11 500 " + String.valueOf(y) + " " + paymentType + "\r\n");
		    
			    y += newrow;
			    b.append("ST PHETSARATH_OT.TTF 6 11 380 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.valueOf(collamountDbl), custid, context, 0).get(1) + "\r\n");
			    
			    y += newrow + 10;
			    
			    b.append("L 20 " + String.valueOf(y) + " 550 " + String.valueOf(y) + " 2\r\n");
			    
			    clocur.moveToNext();
	        }
	    }
	    
	    if (!clocur.isClosed()) {
	    	clocur.close();
	    }
	    
	    // Invoices of each collection number, collected amount taken from the invoice amount
	    Cursor colls = repository.getCollectionNumbersByDate(docDate);
        
	    if (colls.moveToFirst()) {
	        stop = false;
	        
	        while(stop == false) {
		        if(colls.isAfterLast()) {
		        	stop = true;
		        	break;
		        }
		        collectionNo = colls.getString(colls.getColumnIndex("collectionno"));
		        
		        // A new inner cursor is opened for each collection number and closed before moving
		        // the outer cursor.
		        Cursor collinvs = repository.getCollectionInvoices(docDate, collectionNo);
		        
		        if (collinvs.moveToFirst()) {
			        boolean stopInner = false;
			        
			        while(stopInner == false) {
				        if(collinvs.isAfterLast()) {
				        	stopInner = true;
				        	break;
				        }
				        
				        String cc = collinvs.getString(collinvs.getColumnIndex("custcode"));
						String cname = collinvs.getString(collinvs.getColumnIndex("custname"));
						String invNo = collinvs.getString(collinvs.getColumnIndex("invoiceno"));
						String invamount = collinvs.getString(collinvs.getColumnIndex("amount"));
						// collamount reads the same "amount" column as invamount, so both printed
						// amounts and the cash or cheque total use the invoice amount.
						String collamount = collinvs.getString(collinvs.getColumnIndex("amount"));
						// Overwrites the outer collectionNo with the row's own value; the outer
						// value was only needed for the query above.
						collectionNo = collinvs.getString(collinvs.getColumnIndex("collectionno"));
						String collDate = collinvs.getString(collinvs.getColumnIndex("collectiondate"));
						String invd = collinvs.getString(collinvs.getColumnIndex("invoicedte"));
						int iscash = collinvs.getInt(collinvs.getColumnIndex("iscash"));
						custid = collinvs.getInt(collinvs.getColumnIndex("customerid"));
						
						String invdfromDBStr = formatter.formatDateTimeMinutes(invd);
			            String coldfromDBStr = formatter.formatDateTimeMinutes(collDate);

			            double invamountDbl = formatter.parseDouble(invamount);
						double collamountDbl = formatter.parseDouble(collamount);
						
						totalCollectionAmount += invamountDbl;
						
						String paymentType = "";
						
						if (iscash == 1) {
							paymentType = "Cash";
							
							totalCash += collamountDbl;
						} else {
							paymentType = "Cheque";
							
							totalCheque += collamountDbl;
						}
						
						if (cname.length() > 15) {
							cname = cname.substring(0, 15);
						}
						
						if(cc != "" && cc != null) {
					    	b.append("SETBOLD 1 \r\n");
					    	b.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(y) + " " + cc + "-" + cname + "\r\n");
					    } else {
					    	b.append("SETBOLD 1 \r\n");
					    	b.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(y) + " " + cname + "\r\n");
					    }
								
		    			b.append("SETBOLD 0 \r\n");
					    
					    String emptyspace = "";

					    y += newrow;

					    b.append("ST PHETSARATH_OT.TTF 6 11 20 " + String.valueOf(y) + " " + context.getString(R.string.rep_inv) + invNo + "\r\n");
					    b.append("ST PHETSARATH_OT.TTF 6 11 210 " + String.valueOf(y) + " " + invdfromDBStr + "\r\n");
					    b.append("ST PHETSARATH_OT.TTF 6 11 380 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.valueOf(invamountDbl), custid, context, 0).get(0) + "\r\n");
					    
					    y += newrow;
					    b.append("ST PHETSARATH_OT.TTF 6 11 380 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.valueOf(invamountDbl), custid, context, 0).get(1) + "\r\n");
					    b.append("ST PHETSARATH_OT.TTF 6 11 500 " + String.valueOf(y) + " " + emptyspace + "\r\n");

					    y += newrow;
					    b.append("ST PHETSARATH_OT.TTF 6 11 20 " + String.valueOf(y) + " " + context.getString(R.string.rep_col) + collectionNo + "\r\n");
					    b.append("ST PHETSARATH_OT.TTF 6 11 210 " + String.valueOf(y) + " " + coldfromDBStr + "\r\n");
					    b.append("ST PHETSARATH_OT.TTF 6 11 380 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.valueOf(collamountDbl), custid, context, 0).get(0) + "\r\n");
					    b.append("ST PHETSARATH_OT.TTF 6 11 500 " + String.valueOf(y) + " " + paymentType + "\r\n");
				    
					    y += newrow;
					    b.append("ST PHETSARATH_OT.TTF 6 11 380 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.valueOf(collamountDbl), custid, context, 0).get(1) + "\r\n");
					    
					    y += newrow + 10;
					    
					    b.append("L 20 " + String.valueOf(y) + " 550 " + String.valueOf(y) + " 2\r\n");
			        
			            collinvs.moveToNext();
			        }
		        }
		        
		        if (!collinvs.isClosed()) {
		        	collinvs.close();
		        }
				
				colls.moveToNext();
	        }
	    }
	    
	    if (!colls.isClosed()) {
	    	colls.close();
	    }
	    
	    // Collections whose invoice amount is counted once per collection number
	    Cursor multicollno = repository.getMultiInvoiceCollections(docDate);
        
	    if (multicollno.moveToFirst()) {
	        stop = false;
	        
	        while(stop == false) {
		        if(multicollno.isAfterLast()) {
		        	stop = true;
		        	break;
		        }
		        
		        collectionNo = multicollno.getString(multicollno.getColumnIndex("collectionno"));
		        
		        Cursor multicoll = repository.getCollectionPaymentReport(docDate, collectionNo);
		        
		        if (multicoll.moveToFirst()) {
			        boolean stopInner = false;
			        boolean firsttime = true;
			        
			        while(stopInner == false) {
				        if(multicoll.isAfterLast()) {
				        	stopInner = true;
				        	break;
				        }
				        
				        String cc = multicoll.getString(multicoll.getColumnIndex("custcode"));
						String cname = multicoll.getString(multicoll.getColumnIndex("custname"));
						String invNo = multicoll.getString(multicoll.getColumnIndex("invoiceno"));
						String invamount = multicoll.getString(multicoll.getColumnIndex("amount"));
						String collamount = multicoll.getString(multicoll.getColumnIndex("collamount"));
						collectionNo = multicoll.getString(multicoll.getColumnIndex("collectionno"));
						String collDate = multicoll.getString(multicoll.getColumnIndex("collectiondate"));
						String invd = multicoll.getString(multicoll.getColumnIndex("invoicedte"));
						int iscash = multicoll.getInt(multicoll.getColumnIndex("iscash"));
						custid = multicoll.getInt(multicoll.getColumnIndex("customerid"));
						
						String invdfromDBStr = formatter.formatDateTimeMinutes(invd);
			            String coldfromDBStr = formatter.formatDateTimeMinutes(collDate);

			            double invamountDbl = formatter.parseDouble(invamount);
						double collamountDbl = formatter.parseDouble(collamount);
						
						// firsttime is reset for each collection number, so the invoice amount is
						// counted once per collection while cash and cheque add every row.
						// Example: one collection with three rows, invoice 1000 and 300 collected
						// per row adds 1000 to the invoice total and 900 to cash.
						if (firsttime == true) {
							totalCollectionAmount += invamountDbl;
							firsttime = false;
						}
						
						String paymentType = "";
						
						if (iscash == 1) {
							paymentType = "Cash";
							
							totalCash += collamountDbl;
						} else {
							paymentType = "Cheque";
							
							totalCheque += collamountDbl;
						}
						
						if (cname.length() > 15) {
							cname = cname.substring(0, 15);
						}
						
						if(cc != "" && cc != null) {
					    	b.append("SETBOLD 1 \r\n");
					    	b.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(y) + " " + cc + "-" + cname + "\r\n");
					    } else {
					    	b.append("SETBOLD 1 \r\n");
					    	b.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(y) + " " + cname + "\r\n");
					    }
								
		    			b.append("SETBOLD 0 \r\n");
					    
					    String emptyspace = "";

					    y += newrow;

					    b.append("ST PHETSARATH_OT.TTF 6 11 20 " + String.valueOf(y) + " " + context.getString(R.string.rep_inv) + invNo + "\r\n");
					    b.append("ST PHETSARATH_OT.TTF 6 11 210 " + String.valueOf(y) + " " + invdfromDBStr + "\r\n");
					    b.append("ST PHETSARATH_OT.TTF 6 11 380 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.valueOf(invamountDbl), custid, context, 0).get(0) + "\r\n");
					    
					    y += newrow;
					    b.append("ST PHETSARATH_OT.TTF 6 11 380 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.valueOf(invamountDbl), custid, context, 0).get(1) + "\r\n");
					    b.append("ST PHETSARATH_OT.TTF 6 11 500 " + String.valueOf(y) + " " + emptyspace + "\r\n");

					    y += newrow;
					    b.append("ST PHETSARATH_OT.TTF 6 11 20 " + String.valueOf(y) + " " + context.getString(R.string.rep_col) + collectionNo + "\r\n");
					    b.append("ST PHETSARATH_OT.TTF 6 11 210 " + String.valueOf(y) + " " + coldfromDBStr + "\r\n");
					    b.append("ST PHETSARATH_OT.TTF 6 11 380 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.valueOf(collamountDbl), custid, context, 0).get(0) + "\r\n");
					    b.append("ST PHETSARATH_OT.TTF 6 11 500 " + String.valueOf(y) + " " + paymentType + "\r\n");
				    
					    y += newrow;
					    b.append("ST PHETSARATH_OT.TTF 6 11 380 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.valueOf(collamountDbl), custid, context, 0).get(1) + "\r\n");
					    
					    y += newrow + 10;
					    
					    b.append("L 20 " + String.valueOf(y) + " 550 " + String.valueOf(y) + " 2\r\n");
			        
					    multicoll.moveToNext();
			        }
		        }
		        
		        if (!multicoll.isClosed()) {
		            multicoll.close();
		       }
				
				multicollno.moveToNext();
	        }
	    }
	    
	    if (!multicollno.isClosed()) {
	    	multicollno.close();
	    }
	    
	    double tothal = totalCollectionAmount; 
	    b.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(y) + " " + context.getString(R.string.invoice_total) + "\r\n");
	    // The total is passed through formatDecimalString before the currency lines are built; two
	    // lines are printed 30 units apart.
	    b.append("ST PHETSARATH_OT.TTF 8 11 350 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(formatter.formatDecimalString(String.valueOf(tothal)), custid, context, 0).get(0) + "\r\n");
	    y += 30;
        b.append("ST PHETSARATH_OT.TTF 8 11 350 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(formatter.formatDecimalString(String.valueOf(tothal)), custid, context, 0).get(1) + "\r\n");
	    
	    y += 30;
	    b.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(y) + " " + context.getString(R.string.coll_total) + "\r\n");
	    y += 30;
	    b.append("ST PHETSARATH_OT.TTF 8 11 100 " + String.valueOf(y) + " " + context.getString(R.string.cash) + ":\r\n");
	    b.append("ST PHETSARATH_OT.TTF 8 11 350 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(formatter.formatDecimalString(String.valueOf(totalCash)), custid, context, 0).get(0) + "\r\n");
	    y += 30;
        b.append("ST PHETSARATH_OT.TTF 8 11 350 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(formatter.formatDecimalString(String.valueOf(totalCash)), custid, context, 0).get(1) + "\r\n");
	    
	    y += 30;
	    b.append("ST PHETSARATH_OT.TTF 8 11 100 " + String.valueOf(y) + " " + context.getString(R.string.cheque) + ":\r\n");
	    b.append("ST PHETSARATH_OT.TTF 8 11 350 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(formatter.formatDecimalString(String.valueOf(totalCheque)), custid, context, 0).get(0) + "\r\n");
	    y += 30;
        b.append("ST PHETSARATH_OT.TTF 8 11 350 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(formatter.formatDecimalString(String.valueOf(totalCheque)), custid, context, 0).get(1) + "\r\n");
	    // Stays 0 when the count query returns no row.
	    Double allReturn = 0.00;
	    
	    // Only the "total" column of the first row is read.
	    cr = repository.getReturnInvoiceCount(docDate);
	    
	    if (cr.moveToFirst()) {
	    	allReturn = cr.getDouble(cr.getColumnIndex("total"));
	    }
	    
	    if (!cr.isClosed()) {
	         cr.close();
	    }
	    
	    // Returns are taken from the separate count query, not from returnTotal below. Example:
	    // cash 500, cheque 200, returns 50 gives 650.
	    double total = totalCash + totalCheque - allReturn;
	    y += 30;
	    
	    // y is bumped by 5 for the rule, and the label and first amount are drawn at y-5, where
	    // they would have been without the bump.
	    y += 5;
	    b.append("L 80 " + String.valueOf(y) + " 500 " + String.valueOf(y) + " 2\r\n");

	    b.append("SETBOLD 1 \r\n");
	    b.append("ST PHETSARATH_OT.TTF 8 11 100 " + String.valueOf(y-5) + " " + context.getString(R.string.total) + ":\r\n");
	    b.append("SETBOLD 0 \r\n");
	    b.append("ST PHETSARATH_OT.TTF 8 11 350 " + String.valueOf(y-5) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(formatter.formatDecimalString(String.valueOf(total)), custid, context, 0).get(0) + "\r\n");
	    y += 30;
        b.append("ST PHETSARATH_OT.TTF 8 11 350 " + String.valueOf(y-5) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(formatter.formatDecimalString(String.valueOf(total)), custid, context, 0).get(1) + "\r\n");
	    
	    y += 30;
	    b.append("L 80 " + String.valueOf(y) + " 500 " + String.valueOf(y) + " 2\r\n");
        
        y += 15;
        // returnTotal is the sum of the listed return rows and is only printed under them; the
        // grand total above uses allReturn.
        double returnTotal = 0;
	    b.append("L 20 " + String.valueOf(y) + " 550 " + String.valueOf(y) + " 2\r\n");
	    
	    b.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(y) + " " + context.getString(R.string.ret_amount) + "\r\n");
	    b.append("ST PHETSARATH_OT.TTF 8 11 230 " + String.valueOf(y) + " " + context.getString(R.string.doc_date) + "\r\n");
	    b.append("ST PHETSARATH_OT.TTF 8 11 420 " + String.valueOf(y) + " " + context.getString(R.string.amount) + "\r\n");
	    
	    // Return rows start 50 units below the column titles.
	    y += 50;
	    b.append("L 20 " + String.valueOf(y) + " 550 " + String.valueOf(y) + " 2\r\n");
	    
	    cr = repository.getReturnInvoiceReport(docDate);
        
	    if (cr.moveToFirst()) {
	        stop = false;
	        
	        while(stop == false) {
		        if(cr.isAfterLast()) {
		        	stop = true;
		        	break;
		        }
		        
		        String cc = cr.getString(cr.getColumnIndex("custcode"));
				String cname = cr.getString(cr.getColumnIndex("custname"));
				String retInv = cr.getString(cr.getColumnIndex("returnno"));
				String reamount = cr.getString(cr.getColumnIndex("amount"));
				String ind = cr.getString(cr.getColumnIndex("returndte"));
				custid = cr.getInt(cr.getColumnIndex("customerid"));
                
				invoiceStr = formatter.formatDateTimeMinutes(ind);
			    
			    Double amountDbl = formatter.parseDouble(reamount);
			    returnTotal += amountDbl;
			    
			    if (cname.length() > 10) {
					cname = cname.substring(0, 10);
				}
			    
			    if(cc != "" && cc != null) {
			    	b.append("SETBOLD 1 \r\n");
			    	b.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(y) + " " + cc + "-" + cname + "\r\n");
			    } else {
			    	b.append("SETBOLD 1 \r\n");
			    	b.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(y) + " " + cname + "\r\n");
			    }

			    b.append("SETBOLD 0 \r\n");
				    
				// Each return row takes 30 + 30 + 40 = 100 units of height.
				y += newrow;

				b.append("ST PHETSARATH_OT.TTF 6 11 20 " + String.valueOf(y) + " " + context.getString(R.string.rep_ret) + ":" + retInv + "\r\n");
				b.append("ST PHETSARATH_OT.TTF 6 11 230 " + String.valueOf(y) + " " + invoiceStr + "\r\n");
			    // Two decimals are fixed here, so 12.5 prints as "12.50".
			    b.append("ST PHETSARATH_OT.TTF 6 11 410 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.format(Locale.US, "%.2f", amountDbl), custid, context, 0).get(0) + "\r\n");
			    
			    y += newrow;
			    b.append("ST PHETSARATH_OT.TTF 6 11 410 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.format(Locale.US, "%.2f", amountDbl), custid, context, 0).get(1) + "\r\n");
			    
		    	y += newrow + 10;
	
			    b.append("L 20 " + String.valueOf(y) + " 550 " + String.valueOf(y) + " 2\r\n");
			    
			    cr.moveToNext();
	        }
	    }

	    if (!cr.isClosed()) {
	         cr.close();
	    }
	    
	    b.append("ST PHETSARATH_OT.TTF 8 11 100 " + String.valueOf(y) + " " + context.getString(R.string.ret_total) + "\r\n");
	    b.append("ST PHETSARATH_OT.TTF 8 11 350 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.format(Locale.US, "%.2f", returnTotal), custid, context, 0).get(0) + "\r\n");
	    y += newrow;
	    b.append("ST PHETSARATH_OT.TTF 8 11 350 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.format(Locale.US, "%.2f", returnTotal), custid, context, 0).get(1) + "\r\n");
	    
	    // Leaves blank space above the signature lines.
	    y += 140;
	    String name = UserSession.getInstance().getFirstName() + " " + UserSession.getInstance().getLastName();
	    int xname = name.length();
	    String firstname = "";
	    
	    // Only one split is made: a 22-character name prints 15 characters on the signature line
	    // and the other 7 below; a longer remainder prints unbroken.
	    if (xname > 15) {
	    	firstname = name.substring(0, 15);
	    	name = name.substring(15);
	    } else {
	    	firstname = name;
	    	name = "";
	    }
	    
	    b.append("L 20 " + String.valueOf(y) + " 250 " + String.valueOf(y) + " 2\r\n");
	    b.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(y) + " " + firstname + "\r\n");
	    y += 30;
	    b.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(y) + " " + name + "\r\n");
	    
	    // The received signature sits in the right half on the same y as the salesman's first
	    // line, 30 above the current y.
	    b.append("L 270 " + String.valueOf(y-30) + " 550 " + String.valueOf(y-30) + " 2\r\n");
	    b.append("ST PHETSARATH_OT.TTF 8 11 270 " + String.valueOf(y - 30) + "  " + context.getString(R.string.received) + "\r\n");
	    y += 40;
	    
	    // now is not refreshed, so this shows the same instant as printDate in the header.
	    String print_date = now.format("%Y-%m-%d %H:%M:%S");
        print_date = formatter.reformatDateFromSettings(print_date, "yyyy-MM-dd HH:mm:ss", "");
	    
	    b.append("L 270 " + String.valueOf(y) + " 550 " + String.valueOf(y) + " 2\r\n");
	    b.append("ST PHETSARATH_OT.TTF 8 11 270 " + String.valueOf(y) + " " + context.getString(R.string.print_date) + ":" + print_date + "\r\n");
	    
	    y += 30;
	    y += 60;
	    
	    StringBuilder sb = new StringBuilder("");
	    // The job header needs the final label height, so the body is built first in b and wrapped
	    // here once y is final; any line added after this point must also advance y before this
	    // header is built.
	    sb.append("! 0 200 200 " + String.valueOf(y) + " 1\r\n");
	    // Body lines end at x 550, inside this page width.
	    sb.append("PW 575\r\n");
	    sb.append("TONE 0\r\n");
	    sb.append("SPEED 3\r\n");
	    sb.append("NO-PACE\r\n");
	    sb.append("BAR-SENSE\r\n");
	    // Must match the charset used for getBytes below; changing one without the other garbles
	    // non-ASCII text.
	    sb.append("ENCODING UTF-8\r\n");
	    sb.append("SETBOLD 1 \r\n");
	    sb.append("ST PHETSARATH_OT.TTF 9 11 20 10 " + context.getString(R.string.collection_report) + "\r\n");
	    sb.append("SETBOLD 0 \r\n");
	    sb.append("SETBOLD 1 \r\n");
	    sb.append("ST PHETSARATH_OT.TTF 9 11 20 50 " + context.getString(R.string.date) + ": " + printDate + "\r\n");
	    sb.append("SETBOLD 0 \r\n");
	    sb.append("SETBOLD 1 \r\n");
	    sb.append("ST PHETSARATH_OT.TTF 8 11 20 80 " + context.getString(R.string.salesman) + ": " + UserSession.getInstance().getFirstName() + " " + UserSession.getInstance().getLastName() + "\r\n");
	    sb.append("SETBOLD 0 \r\n");
	    // The body from b is appended only after the header lines, which carry the title, date and
	    // salesman.
	    sb.append(b.toString());
	    sb.append("PRINT\r\n");
	    byte[] buffer = null;
	    
	    try {
	    	buffer = sb.toString().getBytes("UTF-8");
	    } catch (UnsupportedEncodingException e) {
	    	Log.d(TAG, e.getMessage(), e);
	    }
	    
	    return buffer;
	}

/**
 * Builds a collection receipt as printer command text.
 */
	/**
	 * type is printed in parentheses after the first receipt title. The result is the command text
	 * encoded as UTF-8 bytes.
	 */
	public byte[] buildPrintData(String collectionno, String type){
		StringBuilder label = new StringBuilder("");
		String printText = "";
		Cursor collectionHdr = null;
		byte[] printDataBytes = null;
		
		// default start of the payment section when there are no invoices
		int yPosition = 555;
		
		//Current Datetime
		Time now = new Time();
        now.setToNow();
        String currentdate = now.format("%Y-%m-%d %H:%M:%S");
        // now.format yields text in the same "yyyy-MM-dd HH:mm:ss" shape that formatDate is told
        // to parse, so the two patterns must change together.
        currentdate = formatter.formatDate(currentdate, "yyyy-MM-dd HH:mm:ss", "");
        
		//Collect invoices
        Cursor invoices = repository.getCollectionInvoices(collectionno);
        StringBuilder invoiceData = new StringBuilder("");
        // Body lines use absolute positions from 555. The header is built later with its own
        // headerY and its last line sits at 465, so extra header lines will run into the invoice
        // table.
        if(invoices.moveToFirst()){
			yPosition = 555;
			invoiceData.append("L 20 " + String.valueOf(yPosition) + " 550 " + String.valueOf(yPosition) + " 2" + "\r\n");
			invoiceData.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(yPosition) + " " + context.getString(R.string.doc_no) + "\r\n");
			invoiceData.append("ST PHETSARATH_OT.TTF 9 11 450 " + String.valueOf(yPosition) + " " + context.getString(R.string.amount) + "\r\n");
			
			yPosition += 30;
			invoiceData.append("L 20 " + String.valueOf(yPosition) + " 550 " + String.valueOf(yPosition) + " 2" + "\r\n");
			
			yPosition += 10;
			// Spacing example: the heading row is at 555, the rule at 585 and the first invoice at
			// 595, then 30 per row. Two invoices leave yPosition at 655 for the credit notes.
			while (invoices.isAfterLast() == false) {
				String invoiceNo = invoices.getString(invoices.getColumnIndex("invoiceno"));
				String invoiceAmt = invoices.getString(invoices.getColumnIndex("amount"));
				
				invoiceData.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(yPosition) + " " + invoiceNo + "\r\n");
				invoiceData.append("ST PHETSARATH_OT.TTF 9 11 460 " + String.valueOf(yPosition) + " " + invoiceAmt + "\r\n");
				yPosition += 30;
				invoices.moveToNext();
			}
		}
        // Each cursor is closed as soon as it has been read, before the next query runs.
        if (invoices.isClosed() == false){
			invoices.close();
		}
		
		//Credit Notes
		Cursor creditNotes = repository.getCollectionCreditNotes(collectionno);
        StringBuilder creditNotesData = new StringBuilder("");
        // Credit notes have no heading of their own and continue the invoice columns at the
        // current yPosition. With no invoices they start at 555 with no table rules.
        if(creditNotes.moveToFirst()){
			while (creditNotes.isAfterLast() == false) {
				String creditNoteNo = creditNotes.getString(creditNotes.getColumnIndex("creditnoteno"));
				String creditNoteAmt = creditNotes.getString(creditNotes.getColumnIndex("amount"));
				
				creditNotesData.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(yPosition) + " " + creditNoteNo + "\r\n");
				creditNotesData.append("ST PHETSARATH_OT.TTF 9 11 460 " + String.valueOf(yPosition) + " " + creditNoteAmt + "\r\n");
				yPosition += 30;
				creditNotes.moveToNext();
			}
		}
        if (creditNotes.isClosed() == false){
			creditNotes.close();
		}
		
		//Collect Payments
		yPosition += 40;
		Cursor payments = repository.getCollectionPayments(collectionno);
        StringBuilder paymentData = new StringBuilder("");
        // The "payment via" label takes the current line, and each payment moves down 30 before
        // printing, so the label never shares a line with a payment.
        if(payments.moveToFirst()){
			paymentData.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(yPosition) + " " + context.getString(R.string.payment_via) + "\r\n");
			while (payments.isAfterLast() == false) {
				
				int iscash = payments.getInt(payments.getColumnIndex("iscash"));
				String chequeno = payments.getString(payments.getColumnIndex("chequeno"));
				String chequedate = payments.getString(payments.getColumnIndex("chequedate"));
				String amount = payments.getString(payments.getColumnIndex("amount"));
				String bankname = payments.getString(payments.getColumnIndex("bankname"));
				int iscreditnote = payments.getInt(payments.getColumnIndex("iscreditnote"));
				
				// Null cheque fields become "" so string concatenation does not print the word
				// "null" on the cheque lines.
				chequeno = (chequeno == null) ? "" : chequeno;
				chequedate = (chequedate == null) ? "" : chequedate;
				bankname = (bankname == null) ? "" : bankname;
				
				// Cash is tested first, so a row with iscash 1 prints as cash whatever
				// iscreditnote holds. Rows that are neither cash nor iscreditnote 0 add no lines
				// and no height.
				if (iscash == 1) {
					yPosition += 30;
					paymentData.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(yPosition) + " [x] " + context.getString(R.string.cash) + " - " + formatCollectionAmounts(formatter.toDouble(amount).doubleValue(), collectionno) + "\r\n");
				} else if (iscreditnote == 0) {
					yPosition += 30;
					paymentData.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(yPosition) + " [x] " + context.getString(R.string.cheque) + "\r\n");
					yPosition += 30;
					paymentData.append("ST PHETSARATH_OT.TTF 9 11 70 " + String.valueOf(yPosition) + " " + context.getString(R.string.bank) + ": " + bankname + "\r\n");
					yPosition += 30;
					paymentData.append("ST PHETSARATH_OT.TTF 9 11 70 " + String.valueOf(yPosition) + " " + context.getString(R.string.cheque_no) + ": " + chequeno + "\r\n");
					yPosition += 30;
					paymentData.append("ST PHETSARATH_OT.TTF 9 11 70 " + String.valueOf(yPosition) + " " + context.getString(R.string.cheque_date) + ": " + chequedate + "\r\n");
					yPosition += 30;
					paymentData.append("ST PHETSARATH_OT.TTF 9 11 70 " + String.valueOf(yPosition) + " " + context.getString(R.string.payment) + ": " + formatCollectionAmounts(formatter.toDouble(amount).doubleValue(), collectionno) + "\r\n");
				}
				
				payments.moveToNext();
			}
		}
        if (payments.isClosed() == false){
			payments.close();
		}

		collectionHdr = repository.getCollectionHeader(collectionno);

		// Without a header row, the invoice, credit note and payment text built above is dropped
		// and an empty byte array is returned.
		if(collectionHdr.moveToFirst()){
			
			String collectiondate = collectionHdr.getString(collectionHdr.getColumnIndex("collectiondate"));
			collectiondate = formatter.formatDate(collectiondate, "yyyy-MM-dd HH:mm:ss", "");
			
			String totalamount = collectionHdr.getString(collectionHdr.getColumnIndex("amount"));
			
			String distname = collectionHdr.getString(collectionHdr.getColumnIndex("distname"));
			String disttax = collectionHdr.getString(collectionHdr.getColumnIndex("disttax"));
			
			String distaddress1 = collectionHdr.getString(collectionHdr.getColumnIndex("dadd1"));
			String distaddress2 = collectionHdr.getString(collectionHdr.getColumnIndex("dadd2"));
			String distaddress3 = collectionHdr.getString(collectionHdr.getColumnIndex("dadd3"));
			
			String customername = collectionHdr.getString(collectionHdr.getColumnIndex("custname"));
			String customertaxno = collectionHdr.getString(collectionHdr.getColumnIndex("custtax"));
			
			String address1 = collectionHdr.getString(collectionHdr.getColumnIndex("address1"));
			String address2 = collectionHdr.getString(collectionHdr.getColumnIndex("address2"));
			String address3 = collectionHdr.getString(collectionHdr.getColumnIndex("address3"));
			
			String username = collectionHdr.getString(collectionHdr.getColumnIndex("username"));
			
			String poscode = collectionHdr.getString(collectionHdr.getColumnIndex("poscode"));
			String refno = collectionHdr.getString(collectionHdr.getColumnIndex("refno"));
			String phone = collectionHdr.getString(collectionHdr.getColumnIndex("mobile"));
			
			StringBuilder label1 = new StringBuilder("");
		
			String commands = "";
				
			//printer commands	
			label1.append("! 0 200 200 " + String.valueOf(400+yPosition) + " 1" + "\r\n");
			label1.append("PW 575"+"\r\n");
			label1.append("TONE 0"+"\r\n");
			label1.append("SPEED 3"+"\r\n");
			label1.append("ON-FEED IGNORE"+"\r\n");
			label1.append("NO-PACE"+"\r\n");
			label1.append("BAR-SENSE"+"\r\n");
			// This must agree with the getBytes("UTF-8") call at the end, which encodes the whole
			// command text.
			label1.append("ENCODING UTF-8"+"\r\n");
			
			int headerY = 10;
			//Distributor Name
			label1.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(headerY) + " " + distname + "\r\n");
			
			//Distributor Address
			headerY += 35;
			label1.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(headerY) + " " + distaddress1 + ", " + distaddress2 + "\r\n");
			headerY += 30;
			label1.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(headerY) + " " + distaddress3 + ", " + commands + "\r\n");
			commands = "";
			headerY += 30;
			label1.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(headerY) + " " + commands + "\r\n");
			
			commands = "";
			//Distributor Tax No
			headerY += 30;
			label1.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(headerY) + " " + context.getString(R.string.tax_no) + ": " + disttax + "\r\n");
			
			//Receipt1 Receipt2
			headerY += 30;
			label1.append("ST PHETSARATH_OT.TTF 10 13 20 " + String.valueOf(headerY) + " " + context.getString(R.string.receipt1) + " (" + type + ")" + "\r\n");
			headerY += 30;
			label1.append("ST PHETSARATH_OT.TTF 10 13 20 " + String.valueOf(headerY) + " " + context.getString(R.string.receipt2) + "\r\n");
			
			//Receipt Info
			headerY += 60;
			label1.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(headerY) + " " + context.getString(R.string.collection) + ": " + collectionno + "\r\n");
			headerY += 30;
			label1.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(headerY) + " " + context.getString(R.string.date_time) + ": " + collectiondate + "\r\n");
			
			//Customer Info
			headerY += 60;
			label1.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(headerY) + " (" + refno + ") " + customername + "\r\n");
			headerY += 30;
			label1.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(headerY) + " " + address1 + ", " + address2 + "\r\n");
			headerY += 30;
			label1.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(headerY) + " " + address3 + ", " + poscode + "\r\n");
			headerY += 30;
			label1.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(headerY) + " " + phone + "\r\n");
			headerY += 30;
			label1.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(headerY) + " " + context.getString(R.string.tax_no) + ": " + customertaxno + "\r\n");
			
			//Invoices
			label1.append(invoiceData.toString());
			
			//Credit Notes
			label1.append(creditNotesData.toString());
			
			//Payments
			label1.append(paymentData.toString());
			
			//Sign
			yPosition += 100;
			label1.append("L 20 " + String.valueOf(yPosition) + " 250 " + String.valueOf(yPosition) + " 2" + "\r\n");
			label1.append("L 300 " + String.valueOf(yPosition) + " 550 " + String.valueOf(yPosition) + " 2" + "\r\n");
			yPosition += 10;	
			label1.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(yPosition) + " " + username + "\r\n");
			label1.append("ST PHETSARATH_OT.TTF 9 11 300 " + String.valueOf(yPosition) + " " + context.getString(R.string.customers) + "\r\n");
		
			//Print Date
			label1.append("RIGHT"+"\r\n");
			yPosition += 60;
			label1.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(yPosition) + " " + context.getString(R.string.date_time) + ": " + currentdate + "\r\n");
				
			//Print Count
			int printcount = com.dravedex.sfa1.amount.MultiCurrencyHelper.getPrintCount("collecthdr", "collectionno", collectionno, context);
			
			// The reprint line appears only for counts above 1. A first print gets no extra line.
			if(printcount > 1){
				yPosition += 30;
				commands = "ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(yPosition) + " " + context.getString(R.string.reprint) + ": " + String.valueOf(printcount) + "\r\n";
				label1.append("RIGHT"+"\r\n");
				label1.append(commands);
				commands = "";
			}

			//Print
			commands = "PRINT"+"\r\n";
			label1.append(commands);
			commands = "";
				
			label.append(label1.toString());
			label1.setLength(0);

			printText = label.toString();
			label.setLength(0);
		}
		if (collectionHdr.isClosed() == false){
			collectionHdr.close();
		}
		
		try {
			// Every Java platform must support UTF-8, so this catch is not expected to run; if it
			// did, null would be returned.
			printDataBytes = printText.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.d(TAG, e.getMessage(), e);
		}
		
		return printDataBytes;
	}

// Builds printer command jobs as byte arrays.
    /**
     * Inventory summary print format
     *
     * @param isgood true for goods in good condition
     * @param isOpen true to sort products by name ascending, false for descending
     * @param date date shown on the report
     * @param endDate date used for the closing amount total
     * @param vcode passed to the inventory report query
     * @return byte array
     */
    public byte[] buildInventorySummary2(boolean isgood, boolean isOpen, String date, String endDate, String vcode) {

        Time dt = new Time();
        dt.setToNow();
        String printDate = dt.format("%Y-%m-%d %H:%M:%S");

        StringBuilder summary = new StringBuilder("");
        String conditionType = "";
        if (isgood)
            conditionType = context.getString(R.string.condition_good);
        else
            conditionType = context.getString(R.string.condition_bad);

        boolean isHeader = true;

        String orderBy = "";
        // This only flips the product-name sort direction used by the report query.
        if (isOpen)
            orderBy = " ORDER BY P.lname ASC";
        else
            orderBy = " ORDER BY P.lname DESC";

        Cursor cursor = repository.getVanInventoryReport(vcode, orderBy);
        // Rows start at 290 because the fixed header block below takes y 10 to 260. A short-name
        // row uses 150 dots, a name of 101 to 200 characters 180, and a longer name 210. The
        // column header adds 40 once.
        int yAxis = 290;

        if(cursor.moveToFirst())
        {
            while (!cursor.isAfterLast()) {

                // The product id is read by position (column 1), while every other field is read
                // by name.
                int productId = cursor.getInt(1);

                String query = " SELECT U.lname, PU.ldu " +
                        " FROM product P" +
                        " JOIN puom PU ON PU.productid = P.productid " +
                        " JOIN uom U ON U.uomid = PU.uomid " +
                        " WHERE P.productid = " + productId +
                        " ORDER BY PU.ldu DESC";

                // A database handle and a unit query are opened for every inventory row.
                SQLiteDatabase db = repository.openDatabase(context);
                Cursor cursorUOMs = db.rawQuery(query, null);

                String uomString = "";

                if(cursorUOMs.moveToFirst()) {

                    while (!cursorUOMs.isAfterLast()) {
                        String uom = cursorUOMs.getString(0);
                        int conversion = cursorUOMs.getInt(1);

                        if (conversion > 1)
                            uomString += (uom + " (x" + conversion + ") / ");
                        else
                            uomString += (uom + "/");

                        cursorUOMs.moveToNext();
                    }

                    // Only a trailing "/" is removed. Example: "CASE (x24) / PACK (x6) / PCS/"
                    // becomes "CASE (x24) / PACK (x6) / PCS". If the last unit has a conversion
                    // above 1, the string ends in "/ " and is left as is.
                    if (uomString.endsWith("/"))
                        uomString = uomString.substring(0, uomString.length() - 1);
                }

                if (!cursorUOMs.isClosed())
                    cursorUOMs.close();

                // getColumnIndex gives -1 for a missing column, and getString then throws. The
                // report query must return all of these names.
                String productType = cursor.getString(cursor.getColumnIndex("producttype"));
                String reference = cursor.getString(cursor.getColumnIndex("refno"));
                String productname = cursor.getString(cursor.getColumnIndex("productname"));
                String prevbal = cursor.getString(cursor.getColumnIndex("prev_bal_qty"));
                String replenish = cursor.getString(cursor.getColumnIndex("rep_qty"));
                String whout = cursor.getString(cursor.getColumnIndex("wh_out_qty"));
                String sale = cursor.getString(cursor.getColumnIndex("sale_qty"));
                String ret = cursor.getString(cursor.getColumnIndex("ret_qty"));
                String salein = cursor.getString(cursor.getColumnIndex("s_in_qty"));
                String saleout = cursor.getString(cursor.getColumnIndex("s_out_qty"));
                String balqty = cursor.getString(cursor.getColumnIndex("bal_qty"));
                String totalsalesamount = cursor.getString(cursor.getColumnIndex("closing_amt"));

                // The column header is emitted only before the first row. With an empty cursor
                // neither the header nor any separator line is printed.
                if (isHeader) {
                    isHeader = false;

                    summary.append("L 20 " + String.valueOf(yAxis) + " 550 " + String.valueOf(yAxis) + " 2\r\n");

                    summary.append("ST PHETSARATH_OT.TTF 5 11 20 " + String.valueOf(yAxis) + "  OPN\r\n");
                    summary.append("ST PHETSARATH_OT.TTF 5 11 90 " + String.valueOf(yAxis) + "  RP\r\n");
                    summary.append("ST PHETSARATH_OT.TTF 5 11 160 " + String.valueOf(yAxis) + "  WH\r\n");
                    summary.append("ST PHETSARATH_OT.TTF 5 11 230 " + String.valueOf(yAxis) + "  SI\r\n");
                    summary.append("ST PHETSARATH_OT.TTF 5 11 300 " + String.valueOf(yAxis) + "  SO\r\n");
                    summary.append("ST PHETSARATH_OT.TTF 5 11 370 " + String.valueOf(yAxis) + "  RN\r\n");
                    summary.append("ST PHETSARATH_OT.TTF 5 11 440 " + String.valueOf(yAxis) + "  CS\r\n");
                    summary.append("ST PHETSARATH_OT.TTF 5 11 510 " + String.valueOf(yAxis) + "  CLS\r\n");

                    yAxis = yAxis + 40;

                    summary.append("L 20 " + String.valueOf(yAxis) + " 550 " + String.valueOf(yAxis) + " 2\r\n");
                }

                // Names are cut into fixed 100-character chunks. The third chunk takes the rest,
                // however long. The "free" suffix goes on the last name line when producttype is
                // "2". The name must be non-null.
                if (productname.length() > 200) {
                    String productname1 = productname.substring(0, 100);
                    String productname2 = productname.substring(100, 200);
                    String productname3 = productname.substring(200);
                    summary.append("ST PHETSARATH_OT.TTF 7 11 20 " + String.valueOf(yAxis) + " " + productname1 + "\r\n");
                    yAxis = yAxis + 30;
                    summary.append("ST PHETSARATH_OT.TTF 7 11 20 " + String.valueOf(yAxis) + " " + productname2 + "\r\n");
                    yAxis = yAxis + 30;
                    if("2".equals(productType))
                        summary.append("ST PHETSARATH_OT.TTF 7 11 20 " + String.valueOf(yAxis) + " " + productname3 + "(" + context.getString(R.string.free) + ")\r\n");
                    else
                        summary.append("ST PHETSARATH_OT.TTF 7 11 20 " + String.valueOf(yAxis) + " " + productname3 + "\r\n");
                    yAxis = yAxis + 30;
                    // Only entries 0 and 1 of the currency lines are used, so the list must hold
                    // at least two. The second entry is printed on the next line, padded with
                    // spaces to sit under this amount.
                    summary.append("ST PHETSARATH_OT.TTF 6 11 20 " + String.valueOf(yAxis) + " " + reference + "      "+ "Amount : "+ MultiCurrencyHelper.INSTANCE.buildCurrencyLines(totalsalesamount,0,context, AppSession.getInstance().getDistributorId()).get(0) + "\r\n");
                    // The unit list is printed at the same y as the reference and amount line.
                    summary.append("ST PHETSARATH_OT.TTF 6 11 20 " + String.valueOf(yAxis) + " " + uomString + "\r\n");
                    yAxis = yAxis + 30;
                    summary.append("ST PHETSARATH_OT.TTF 6 11 20 " + String.valueOf(yAxis) + "                                 " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(totalsalesamount,0,context, AppSession.getInstance().getDistributorId()).get(1) + "\r\n");
                    yAxis = yAxis + 40;
                }
                else if (productname.length() > 100) {
                    String productname1 = productname.substring(0, 100);
                    String productname2 = productname.substring(100);

                    summary.append("ST PHETSARATH_OT.TTF 7 11 20 " + String.valueOf(yAxis) + " " + productname1 + "\r\n");
                    yAxis = yAxis + 30;
                    if("2".equals(productType))
                        summary.append("ST PHETSARATH_OT.TTF 7 11 20 " + String.valueOf(yAxis) + " " + productname2 + "(" + context.getString(R.string.free) + ")\r\n");
                    else
                        summary.append("ST PHETSARATH_OT.TTF 7 11 20 " + String.valueOf(yAxis) + " " + productname2 + "\r\n");
                    yAxis = yAxis + 30;
                    summary.append("ST PHETSARATH_OT.TTF 6 11 20 " + String.valueOf(yAxis) + " " + reference + "      "+ "Amount : "+MultiCurrencyHelper.INSTANCE.buildCurrencyLines(totalsalesamount,0,context, AppSession.getInstance().getDistributorId()).get(0) + "\r\n");
                    summary.append("ST PHETSARATH_OT.TTF 6 11 300 " + String.valueOf(yAxis) + " " + uomString + "\r\n");
                    yAxis = yAxis + 30;
                    summary.append("ST PHETSARATH_OT.TTF 6 11 20 " + String.valueOf(yAxis) + "                                 " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(totalsalesamount,0,context, AppSession.getInstance().getDistributorId()).get(1) + "\r\n");
                    yAxis = yAxis + 40;
                }
                else {
                    if("2".equals(productType))
                        summary.append("ST PHETSARATH_OT.TTF 7 11 20 " + String.valueOf(yAxis) + " " + productname + "("+ context.getString(R.string.free) + ")\r\n");
                    else
                        summary.append("ST PHETSARATH_OT.TTF 7 11 20 " + String.valueOf(yAxis) + " " + productname + "\r\n");
                    yAxis = yAxis + 30;
                    summary.append("ST PHETSARATH_OT.TTF 6 11 20 " + String.valueOf(yAxis) + " " + reference + "      "+ "Amount : "+MultiCurrencyHelper.INSTANCE.buildCurrencyLines(totalsalesamount,0,context, AppSession.getInstance().getDistributorId()).get(0) + "\r\n");
                    summary.append("ST PHETSARATH_OT.TTF 6 11 350 " + String.valueOf(yAxis) + " " + uomString + "\r\n");
                    yAxis = yAxis + 30;
                    summary.append("ST PHETSARATH_OT.TTF 6 11 20 " + String.valueOf(yAxis) + "                                 " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(totalsalesamount,0,context, AppSession.getInstance().getDistributorId()).get(1) + "\r\n");
                    yAxis = yAxis + 40;
                }

                // Each x position here must match the label at the same x in the column header
                // (OPN 20 … CLS 510). Reordering either side misaligns the report.
                summary.append("ST PHETSARATH_OT.TTF 6 11 20 " + String.valueOf(yAxis) + " " + prevbal + "\r\n");
                summary.append("ST PHETSARATH_OT.TTF 6 11 90 " + String.valueOf(yAxis) + " " + replenish + "\r\n");
                summary.append("ST PHETSARATH_OT.TTF 6 11 160 " + String.valueOf(yAxis) + " " + whout + "\r\n");
                summary.append("ST PHETSARATH_OT.TTF 6 11 230 " + String.valueOf(yAxis) + " " + salein + "\r\n");
                summary.append("ST PHETSARATH_OT.TTF 6 11 300 " + String.valueOf(yAxis) + " " + saleout + "\r\n");
                summary.append("ST PHETSARATH_OT.TTF 6 11 370 " + String.valueOf(yAxis) + " " + ret + "\r\n");
                summary.append("ST PHETSARATH_OT.TTF 6 11 440 " + String.valueOf(yAxis) + " " + sale + "\r\n");
                summary.append("ST PHETSARATH_OT.TTF 6 11 510 " + String.valueOf(yAxis) + " " + balqty + "\r\n");

                cursor.moveToNext();
                // This leaves a 50-dot gap after the quantity line before the next product.
                yAxis = yAxis + 50;
            }
        }

        if(!cursor.isClosed())
            cursor.close();

        String distributorName = "";
        String distributorAddress1 = "";
        String distributorAddress2 = "";
        String distributorAddress3 = "";

        // If no distributor row is found, the name and address stay empty. The address line then
        // prints just ",".
        Cursor distributorCursor = repository.getDistributorInfo(AppSession.getInstance().getDistributorId());
        if(distributorCursor.moveToFirst()) {

            distributorName = distributorCursor.getString(distributorCursor.getColumnIndex("companyname"));
            distributorAddress1 = distributorCursor.getString(distributorCursor.getColumnIndex("dadd1"));
            distributorAddress2 = distributorCursor.getString(distributorCursor.getColumnIndex("dadd2"));
            distributorAddress3 = distributorCursor.getString(distributorCursor.getColumnIndex("dadd3"));
        }

        if(!distributorCursor.isClosed())
            distributorCursor.close();

        StringBuilder sb = new StringBuilder("");
        // This is a 60-dot bottom margin below the last row.
        yAxis = yAxis + 60;
        // The print-area height in this first command is only known once every row is laid out.
        // That is why the rows go into a separate builder first and this header is prepended
        // afterwards. Example: an empty report leaves yAxis at 290, so the height is 350.
        sb.append("! 0 200 200 " + String.valueOf(yAxis) + " 1\r\n") //setup print area
          .append("PW 575\r\n")
          .append("TONE 0\r\n")
          .append("SPEED 3\r\n")
          .append("NO-PACE\r\n")
          .append("BAR-SENSE\r\n")
          .append("ENCODING UTF-8\r\n")
          .append("LEFT\r\n")
          .append("ST PHETSARATH_OT.TTF 7 11 20 10 " + distributorName + "\r\n")
          .append("ST PHETSARATH_OT.TTF 7 11 20 45 " + distributorAddress1 + "," + distributorAddress2 + "\r\n")
          .append("ST PHETSARATH_OT.TTF 7 11 20 75 " + distributorAddress3 + "\r\n")
          .append("ST PHETSARATH_OT.TTF 7 11 20 105 " + context.getString(R.string.inventory_summary) + " - " + conditionType + "\r\n")
          .append("ST PHETSARATH_OT.TTF 7 11 20 140 " + context.getString(R.string.date) + ": " + date + "\r\n")
          .append("ST PHETSARATH_OT.TTF 7 11 20 180 " + context.getString(R.string.print_date) + ": " + printDate + "\r\n")
          .append("ST PHETSARATH_OT.TTF 7 11 20 210 " + context.getString(R.string.salesman) + ": " + AppSession.getInstance().getSalesmanName() + "\r\n")
          .append("ST PHETSARATH_OT.TTF 6 11 20 240 " + context.getString(R.string.total_summary) + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.valueOf(repository.getStockClosingAmount(endDate)), 0,context, AppSession.getInstance().getDistributorId()).get(0) + "  " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.valueOf(repository.getStockClosingAmount(endDate)), 0,context, AppSession.getInstance().getDistributorId()).get(1) + "\r\n")
          .append("VT FG 3 180 260 Large Size Extra Fancy Ketchup\r\n")
          .append(summary.toString())
          .append("PRINT\r\n");

        byte[] byteArray = null;

        try {
            // UTF-8 must match the "ENCODING UTF-8" command in the job header. On failure, null is
            // returned.
            byteArray = sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, e.getMessage(), e);
        }

        return byteArray;
    }
    
    public byte[] buildReplenishRequest(String replenishnum) {

        AmountFormatter formatter = new AmountFormatter(context);

        Time dt = new Time();
        dt.setToNow();
        String printdate = dt.format("%Y-%m-%d %H:%M:%S");
        // The current time is reformatted into the date format from the app settings.
        String printdatetime = formatter.reformatDateFromSettings(printdate, "yyyy-MM-dd HH:mm:ss", "");

        Cursor items = repository.getReplenishDetails(replenishnum);
        StringBuilder replenishitems = new StringBuilder("");
        // Items start at 195, just below the remarks line at 135.
        int y = 195;
        if(items.moveToFirst())
        {
            // The separator and its 30-dot gap are added only when the request has items.
            // Otherwise y stays 195.
            replenishitems.append("L 20 " + String.valueOf(y) + " 550 " + String.valueOf(y) + " 2\r\n");
            y = y + 30;
            while (!items.isAfterLast()) {
                String uombarcode = items.getString(items.getColumnIndex("uombarcode"));
                String productname = items.getString(items.getColumnIndex("productname"));
                String uomname = items.getString(items.getColumnIndex("uomname"));
                String quantity = items.getString(items.getColumnIndex("quantity"));

                replenishitems.append("ST ANGSANA.FNT 13 11 20 "  + String.valueOf(y) + " " + productname + "\r\n");
                y = y + 30;
                replenishitems.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + "(" +uombarcode + ") " + "\r\n");
                // The quantity uses a built-in font at x 280, on the same line as the barcode and
                // the unit name.
                replenishitems.append("T 0 2 280 " + String.valueOf(y) + " " + quantity  + "\r\n");
                replenishitems.append("ST ANGSANA.FNT 13 11 340 " + String.valueOf(y) + " " + uomname + " \r\n");
                y = y + 30;
                items.moveToNext();
            }
        }

        if (!items.isClosed())
            items.close();

        Cursor cursor = repository.getReplenishByNumber(replenishnum);

        String result = "";
        String salesmandate = "";
        String remarks = "";
        if(cursor.moveToFirst())
        {
            // Only the date part of the stored request date is reformatted for printing.
            salesmandate = formatter.reformatDateFromSettings(cursor.getString(cursor.getColumnIndex("replenishdte")), "yyyy-MM-dd", "");
            remarks = cursor.getString(cursor.getColumnIndex("remarks"));

            StringBuilder sb = new StringBuilder("");
            // The area height is the last item y plus 400. The footer sits at y + 60. Example:
            // with two items, y = 195 + 30 + 2×60 = 345, so the height is 745 and the footer is at
            // 405.
            sb.append("! 0 200 200 " + String.valueOf(y + 400) + " 1\r\n") //setup print area
              .append("PW 575\r\n")
              .append("TONE 0\r\n")
              .append("SPEED 3\r\n")
              .append("NO-PACE\r\n")
              .append("BAR-SENSE\r\n")
              .append("ENCODING ASCII\r\n")
              .append("COUNTRY CP874\r\n");
            sb.append("ST ANGSANA.FNT 13 11 20 10 " + context.getString(R.string.replenishrequest) + "\r\n")
              .append("ST ANGSANA.FNT 13 11 20 45 " + context.getString(R.string.replenish_number) + ": " + replenishnum + "\r\n")
              .append("ST ANGSANA.FNT 13 11 20 75 " + context.getString(R.string.replenish_date) + ": " + salesmandate + "\r\n")
              .append("ST ANGSANA.FNT 13 11 20 105 " + context.getString(R.string.remarks) + ": " + "\r\n")
              .append("ST ANGSANA.FNT 13 11 20 135 " + remarks + "\r\n")
              .append(replenishitems.toString())
            .append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y + 60) + " " + context.getString(R.string.date_time) + ": " + printdatetime + "\r\n")
            .append("PRINT\r\n");

            result = sb.toString();
        }

        if (!cursor.isClosed())
            cursor.close();

        byte[] byteArray = null;

        try {
            // MS874 bytes must match the "COUNTRY CP874" command in the header. If the request
            // number is not found, result is empty and an empty array is returned, not null.
            byteArray = result.getBytes("MS874");
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, e.getMessage(), e);
        }

        return byteArray;
    }

/**
 * Builds printer command text for receipts. Every y-position is in dots, advanced by a running
 * counter. Each label's total height is fixed in its first command line, so any row added later
 * must stay within that height.
 */
    /////////////////////////////////////
    //
    //     PRESALES RECEIPT SECTION
    //
    ////////////////////////////////////

    public byte[] buildPresalesReceipt(String invoiceNo, String paymentType){
        // Builds the presales receipt for one invoice. Item rows are built first because their
        // final y-position decides the label height written at the top. Header and footer are
        // emitted only when the invoice header query returns a row.
        String ddate;
        //get the date/time now
        Time today = new Time();
        today.setToNow();
        // Takes the current time in the same pattern passed to the reformatter below. The result
        // is printed as the print date; the delivery date row shows the order's own deliverydte.
        ddate = today.format("%Y-%m-%d %H:%M:%S");
        //this date will be printed out
        String datePrinted = formatter.reformatDateFromSettings(ddate, "yyyy-MM-dd HH:mm:ss","");

        //build item details - Begin
        StringBuilder itemBuffer = new StringBuilder("");

        // Item rows start from the y-position of the separator drawn just above the first item, so
        // this value must stay equal to the hard-coded 645 in that separator command. Otherwise
        // the first item overlaps or drifts away from the line.
        int lspace = 645;
        Cursor resultsItemDet = this.repository.getInvoiceDetails2(invoiceNo);
        if (resultsItemDet.moveToFirst()) { //if there are records
            //read records from the cursor
            while (!resultsItemDet.isAfterLast()) {
                // The step comes first so the first item's name sits at 675, 30 dots below the
                // separator at 645. A short-named item uses 100 dots in all: 30 + 30 + 30 + 10.
                lspace += 30;
                //get item detail records
                String itemName = resultsItemDet.getString(resultsItemDet.getColumnIndex("productname"));
                String itemBarcode = resultsItemDet.getString(resultsItemDet.getColumnIndex("uombarcode"));
                String itemLDU = resultsItemDet.getString(resultsItemDet.getColumnIndex("ldu"));
                String itemDisc = resultsItemDet.getString(resultsItemDet.getColumnIndex("custdiscount"));
                String itemQty = resultsItemDet.getString(resultsItemDet.getColumnIndex("qty"));

                String itemUomInit = resultsItemDet.getString(resultsItemDet.getColumnIndex("uomname"));

                String itemPrice = resultsItemDet.getString(resultsItemDet.getColumnIndex("uprice"));
                String itemLineDiscount = resultsItemDet.getString(resultsItemDet.getColumnIndex("discount"));
                String itemLineTotal = resultsItemDet.getString(resultsItemDet.getColumnIndex("linetotal"));
                String orderTaxable = resultsItemDet.getString(resultsItemDet.getColumnIndex("tax"));
                String orderNonTaxable = resultsItemDet.getString(resultsItemDet.getColumnIndex("discountpercentage"));

                double itemDiscount = formatter.parseDouble(itemDisc);
                double discount = formatter.parseDouble(itemLineDiscount);
                double taxable = formatter.parseDouble(orderTaxable);
                double nontaxable = formatter.parseDouble(orderNonTaxable);
                double linetotal = formatter.parseDouble(itemLineTotal);

                String isFOC;
                // Only the exact string "1" marks a free-of-charge line. Any other value,
                // including null, prints no marker.
                if( "1".equals(resultsItemDet.getString(resultsItemDet.getColumnIndex("foc"))) ){
                    isFOC = context.getString(R.string.foc);
                } else {
                    isFOC = "";
                }

                itemBuffer.append("LEFT\r\n");
                //Long item names are split over several lines
                if( itemName.length() > 70 ) {
                    String p1 = itemName.substring(0, 35);
                    String p2 = itemName.substring(35, 70);
                    String p3 = itemName.substring(70);

                    itemBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " (" + itemBarcode + ") " + p1 + "\r\n");
                    lspace += 30;
                    itemBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + p2 + "\r\n");
                    lspace += 30;
                    itemBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + p3 + "\r\n");
                } else if( itemName.length() > 35 ) {
                    String p1 = itemName.substring(0, 35);
                    String p2 = itemName.substring(35);

                    itemBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " (" + itemBarcode + ") " + p1 + "\r\n");
                    lspace += 30;
                    itemBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + p2 + "\r\n");
                } else {
                    itemBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " (" + itemBarcode + ") " + itemName + "\r\n");
                }
                lspace += 30;


                // The quantity line reads as " FOC 2/CTN(x12) x 30.00 - 5%", or with a blank
                // instead of the FOC text. The percent shown comes from the discountpercentage
                // column.
                itemBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + isFOC + " " + itemQty + "/"+itemUomInit+"(x"+itemLDU+") x " + itemPrice + " - " + orderNonTaxable + "%\r\n");
                lspace += 30;
                // The line total is printed using Java's default double text, so a stored 12.50
                // prints as "12.5".
                itemBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + linetotal + "\r\n");
                lspace += 10;
                resultsItemDet.moveToNext();
            }

            Log.v("presalesdet", itemBuffer.toString() );
        }
        // The item cursor is closed whether or not it returned rows.
        if (!resultsItemDet.isClosed()) {
            resultsItemDet.close();
        }
        //build the items detail - End

        //build presales info - Begin
        StringBuilder invoiceDetBuffer = new StringBuilder("");
        Cursor resultsInvoiceDet = this.repository.getInvoiceHeader2(invoiceNo);
        //build invoice - Begin

        if( resultsInvoiceDet.moveToFirst() ){
            //Build invoice details
            String distName = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("companyname"));
            String distTaxNo = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("disttax"));
            String distAdd1 = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("dadd1"));
            String distAdd2 = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("dadd2"));
            String distAdd3 = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("dadd3"));
            String distTel = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("dtel"));
            String distExt = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("dext"));
            String invoiceDte = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("invoicedte"));
            invoiceDte = formatter.reformatDateFromSettings(invoiceDte, "yyyy-MM-dd HH:mm:ss","");
            // Saved by the confirm screen as "yyyy-MM-dd HH:mm" (date and time picked for delivery).
            String deliveryDte = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("deliverydte"));
            deliveryDte = deliveryDte == null ? "" : formatter.reformatDateFromSettings(deliveryDte, "yyyy-MM-dd HH:mm","");

            String createdBy = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("username"));
            String custName = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("custname"));
            String custTaxNo = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("custtax"));
            String custCode = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("custcode"));
            String custAdd1 = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("address1"));
            String custAdd2 = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("address2"));
            String custAdd3 = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("address3"));
            String custPostcode = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("custpostcode"));
            String custTel = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("tel"));
            String invoiceRemarks = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("remarks"));
            String creditTerm = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("creditterm"));
            // The stock name comes from the session, not the invoice, and is printed under the
            // left signature line.
            String stock = AppSession.getInstance().getStockName();

            //totals
            String subtotal = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("subtotal"));
            String totaldiscount = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("discount"));
            String totaldiscountpercent = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("discountpercentage"));
            String promoDiscount = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("custdiscount"));
            String promoPercentage = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("cdiscrate"));
            String tax = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("tax"));
            String taxable = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("taxable"));
            String nontaxable = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("nontaxable"));
            String totalbeforetax = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("totalbeforetax"));

            String rounding = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("rounding"));
            String grandtotal = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("grandtotal"));

            String contact1 = resultsInvoiceDet.getString( resultsInvoiceDet.getColumnIndex("contact1") );
            String contact2 = resultsInvoiceDet.getString( resultsInvoiceDet.getColumnIndex("contact2") );

            //Retrieve the invoice summary by uom
            String salesSummary = "";
            // Feeds the quantity/amount summary printed near the bottom of the receipt.
            Cursor rsSummary = this.repository.getInvoiceSummaryByUom(invoiceNo);
            List<String> uomname = new ArrayList<String>();
            List<String> quantity = new ArrayList<String>();

            if (rsSummary.moveToFirst()) { //if there are records
                //read records from the cursor
                while (!rsSummary.isAfterLast()) {
                    uomname.add(rsSummary.getString(rsSummary.getColumnIndex("uomname")));
                    quantity.add(rsSummary.getString( rsSummary.getColumnIndex("qty") ));

                    rsSummary.moveToNext();
                }
            }
            if (!rsSummary.isClosed()) {
                rsSummary.close();
            }

            // UOM names and quantities are joined in the same row order, so position n in each
            // list belongs together. Example: "CTN/PCS  2/5". With no summary rows, the text is
            // just two spaces.
            salesSummary=TextUtils.join("/",uomname) + "  "+ TextUtils.join("/",quantity);
            //////////////////////////////////////////////////////////////////////////////////
            //Customer name and remarks longer than 35 chars continue on a second line

            String remarks1 = "";
            String remarks2 = "";
            String custName2 = "";
            String c1 = "";
            String c2 = "";

            // Only one continuation line is used. Anything past 35 characters goes to custName2
            // unwrapped. The custName2 and remarks2 rows are always emitted, left blank when
            // short, so the header keeps a fixed height ending at 585.
            if( custName.length() > 35 ){
                remarks1 = custName.substring(0,35);
                custName2 = custName.substring(35);
            } else {
                remarks1 = custName;
            }
            // remarks1 is reused as scratch for both the name and the remarks, so each value must
            // be copied back before the next split overwrites it.
            custName = remarks1;

            if( invoiceRemarks.length() > 35 ){
                remarks1 = invoiceRemarks.substring(0,35);
                remarks2 = invoiceRemarks.substring(35);
            } else {
                remarks1 = invoiceRemarks;
            }
            invoiceRemarks = remarks1;

            // A contact counts only when it is longer than 8 characters. The second contact is
            // shown only after a qualifying first one, joined with "/". If the first does not
            // qualify, nothing is printed after the label.
            if( contact1 != "" && contact1.length()>8 ){
                c1 = contact1;
            }
            if( contact2 != "" && c1.length()>0 && contact2.length()>8 ){
                c2 = c1 + "/" + contact2;
            } else {
                c2 = c1;
            }

            //////////////////////////////////////////////////////////////////////////////////

            /***************************************************************************************************
             We now have all the information we need to print the header and footer of the invoice out
             ***************************************************************************************************/

            //printing headers
            invoiceDetBuffer.append("! 0 200 200 " + String.valueOf(lspace+890) +" 1\r\n" );
            // The label height set in the header line above is lspace+890 and is computed before
            // the footer is added. The footer adds 850 dots after the last item, or 880 when the
            // amount-before-tax row is shown, so 890 must keep covering it. Example: two
            // short-named items give lspace 845 and a height of 1735.
            int startSpace = 0;

            invoiceDetBuffer.append("PW 575\r\n");
            invoiceDetBuffer.append("TONE 0\r\n");
            invoiceDetBuffer.append("SPEED 3\r\n");
            invoiceDetBuffer.append("ON-FEED IGNORE\r\n");
            invoiceDetBuffer.append("NO-PACE\r\n");
            invoiceDetBuffer.append("BAR-SENSE\r\n");
            invoiceDetBuffer.append("ENCODING ASCII\r\n");
            invoiceDetBuffer.append("COUNTRY CP874\r\n");

            //print distributor information
            startSpace = 10;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " " + distName + "\r\n");
            startSpace += 35;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " " + distAdd1+"," + distAdd2 + "\r\n");
            startSpace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " " + distAdd3 + "\r\n");
            startSpace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " " + context.getString(R.string.disttel) + ": " + distTel + " " + distExt + "\r\n");
            startSpace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " " + context.getString(R.string.tax_no) + ": " + distTaxNo + "\r\n");
            startSpace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " " + context.getString(R.string.salestel) + ": " + c2 + "\r\n");


            invoiceDetBuffer.append("RIGHT\r\n");
            startSpace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " " + paymentType + "\r\n");

            invoiceDetBuffer.append("LEFT\r\n");
            // Rather than continuing from 195, this jumps to a fixed 255, leaving a gap below the
            // payment type. The customer block then fills 255–585, which must stay above the
            // separator at 645.
            startSpace = 255;
            invoiceDetBuffer.append("ST ANGSANA.FNT 15 13 20 " + String.valueOf(startSpace) + " " + context.getString(R.string.receipt_title_presales) + "\r\n");
            startSpace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " " + context.getString(R.string.sales_order_receipt) + ": " + invoiceNo + "\r\n");
            startSpace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " " + context.getString(R.string.receipt_date) + ": " + invoiceDte + "\r\n");

            startSpace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " " + context.getString(R.string.delivery_date) + ": " + deliveryDte + "\r\n");

            startSpace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " (" + custCode + ") " + custName + "\r\n");

            startSpace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " " + custName2 + "\r\n");

            startSpace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " " + custAdd1 + "," + custAdd2 + "\r\n");
            startSpace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " " + custAdd3 + "," + custPostcode + "\r\n");
            startSpace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " " + custTel + "\r\n");
            startSpace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " " + context.getString(R.string.credit) + ": " + creditTerm + "\r\n");
            startSpace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " " + context.getString(R.string.tax_no) + ": " + custTaxNo + "\r\n");

            startSpace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " " + context.getString(R.string.remarks) + ": " + invoiceRemarks + "\r\n");
            startSpace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " " + remarks2 + "\r\n");


            // This y-position must match the starting lspace used for the item rows.
            invoiceDetBuffer.append("L 20 645 550 645 2\r\n");
            invoiceDetBuffer.append(itemBuffer.toString());

            lspace += 30;
            // draw a line at the bottom of the items columns
            invoiceDetBuffer.append("L 20 " + String.valueOf(lspace) + " 545 " + String.valueOf(lspace) +" 2\r\n");
            lspace += 20;
            //put align left
            invoiceDetBuffer.append("LEFT\r\n");
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + context.getString(R.string.gross_total) + ":\r\n");

            //set/return to align right
            invoiceDetBuffer.append("RIGHT\r\n");
            invoiceDetBuffer.append("T 0 2 20 " + String.valueOf(lspace) + " " + subtotal + "\r\n");

            lspace += 30;
            invoiceDetBuffer.append("LEFT\r\n");
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + context.getString(R.string.promotion_discount) + ":\r\n");

            invoiceDetBuffer.append("RIGHT\r\n");
            invoiceDetBuffer.append("T 0 2 20 " + String.valueOf(lspace) + " " + totaldiscount + "\r\n");

            lspace += 30;
            invoiceDetBuffer.append("LEFT\r\n");
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + context.getString(R.string.checkout_promotion_discount_percent) + ":\r\n");

            invoiceDetBuffer.append("RIGHT\r\n");
            invoiceDetBuffer.append("T 0 2 20 " + String.valueOf(lspace) + " " + totaldiscountpercent + "\r\n");

            lspace += 30;
            invoiceDetBuffer.append("LEFT\r\n");

            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + context.getString(R.string.discount) + "("+ promoPercentage+"%):\r\n");

            invoiceDetBuffer.append("RIGHT\r\n");
            invoiceDetBuffer.append("T 0 2 20 " + String.valueOf(lspace) + " " + promoDiscount + "\r\n");

            lspace += 30;
            invoiceDetBuffer.append("LEFT\r\n");
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + context.getString(R.string.taxable) + ":\r\n");

            invoiceDetBuffer.append("RIGHT\r\n");
            invoiceDetBuffer.append("T 0 2 475 " + String.valueOf(lspace) + " " + taxable + "\r\n");

            lspace += 30;
            invoiceDetBuffer.append("LEFT\r\n");
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + context.getString(R.string.non_taxable_amount) + ":\r\n");

            invoiceDetBuffer.append("RIGHT\r\n");
            invoiceDetBuffer.append("T 0 2 475 " + String.valueOf(lspace) + " " + nontaxable + "\r\n");

            //Display the "Amount Before Tax" when the setting is enabled
            if( AppSettingsChecker.isApp021Enabled(context) ) {
                // This optional row pushes every later footer row 30 dots lower. That still fits
                // inside the 890 reserved in the label height, leaving 10 dots to spare.
                lspace += 30;
                invoiceDetBuffer.append("LEFT\r\n");
                invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + context.getString(R.string.amount_before_tax) + ":\r\n");

                invoiceDetBuffer.append("RIGHT\r\n");
                invoiceDetBuffer.append("T 0 2 475 " + String.valueOf(lspace) + " " + totalbeforetax + "\r\n");
            }

            lspace += 30;
            invoiceDetBuffer.append("LEFT\r\n");
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + context.getString(R.string.tax) + ":\r\n");

            invoiceDetBuffer.append("RIGHT\r\n");
            invoiceDetBuffer.append("T 0 2 20 " + String.valueOf(lspace) + " " + tax + "\r\n");

            lspace += 30;
            invoiceDetBuffer.append("LEFT\r\n");
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + context.getString(R.string.rounding_adjustment) + ":\r\n");

            invoiceDetBuffer.append("RIGHT\r\n");
            invoiceDetBuffer.append("T 0 2 20 " + String.valueOf(lspace) + " " + rounding + "\r\n");

            lspace += 30;
            invoiceDetBuffer.append("LEFT\r\n");
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + context.getString(R.string.nett_total) + ":\r\n");

            invoiceDetBuffer.append("RIGHT\r\n");
            invoiceDetBuffer.append("T 0 2 20 " + String.valueOf(lspace) + " " + grandtotal + "\r\n");

            //sign boxes
            lspace += 180;
            invoiceDetBuffer.append("LEFT\r\n");
            invoiceDetBuffer.append("L 20 " + String.valueOf(lspace) +"  250 " + String.valueOf(lspace) +" 2\r\n");
            invoiceDetBuffer.append("L 300 " + String.valueOf(lspace) +"  550 " + String.valueOf(lspace) +" 2\r\n");

            lspace += 10;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + stock + "\r\n");
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 300 " + String.valueOf(lspace) + " " + context.getString(R.string.customers) + "\r\n");

            lspace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + createdBy + "\r\n");

            //paid by (cash/cheque)
            lspace += 60;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + context.getString(R.string.payment_via) + "\r\n");

            lspace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " [  ] " + context.getString(R.string.cash) + "\r\n");

            lspace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " [  ] " + context.getString(R.string.cheque_no) + ":\r\n");

            lspace += 40;
            invoiceDetBuffer.append("L 250 " + String.valueOf(lspace) +" 550 " + String.valueOf(lspace) +" 2\r\n");
            lspace += 10;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 70 " + String.valueOf(lspace) + " " + context.getString(R.string.bank) + ":\r\n");

            lspace += 40;
            invoiceDetBuffer.append("L 250 " + String.valueOf(lspace) +" 550 " + String.valueOf(lspace) +" 2\r\n");
            lspace += 10;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 70 " + String.valueOf(lspace) + " " + context.getString(R.string.cheque_date) + ":\r\n");

            lspace += 40;
            invoiceDetBuffer.append("L 250 " + String.valueOf(lspace) +" 550 " + String.valueOf(lspace) +" 2\r\n");
            lspace += 20;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + context.getString(R.string.amount) + ":\r\n");

            lspace += 30;
            invoiceDetBuffer.append("L 150 " + String.valueOf(lspace) +" 550 " + String.valueOf(lspace) +" 2\r\n");

            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + context.getString(R.string.quantity)+"\\"+context.getString(R.string.amount)+": "+salesSummary + "\r\n");

            lspace += 30;
            invoiceDetBuffer.append("RIGHT\r\n");
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + context.getString(R.string.print_date) + ": " +  datePrinted + "\r\n");

            invoiceDetBuffer.append("PRINT\r\n");
            //build invoice - End
        }

        if (!resultsInvoiceDet.isClosed()) {
            resultsInvoiceDet.close();
        }
        byte[] returnBytes = null;
        try {
            // These bytes must use the same code page that the header selects with COUNTRY. If the
            // charset is unavailable, this returns null. If the invoice header row is missing, it
            // returns an empty array and the item rows built above are never sent.
            returnBytes = (invoiceDetBuffer.toString()).getBytes("MS874");
        } catch( UnsupportedEncodingException e ){
            Log.d(TAG, e.getMessage(), e);
        }

        return returnBytes;
    }

    /**
     * Builds the replenish request label. It uses UTF-8 throughout, both in the ENCODING command
     * and in the byte conversion, unlike the presales receipt.
     */
    public byte[] buildReplenishRequest2(String replenishNo){
        //Amount formatter
        AmountFormatter formatter = new AmountFormatter(context);

        String ddate;
        String datePrinted;
        // This stays empty when no replenish header row exists, so the method then returns an
        // empty array even when items were found.
        String zpl = "";

        //get the date/time now
        Time today = new Time();
        today.setToNow();

        ddate = today.format("%Y-%m-%d %H:%M:%S");
        datePrinted = formatter.reformatDateFromSettings(ddate, "yyyy-MM-dd HH:mm:ss","");

        Cursor results;

        //build items - Begin
        Cursor rsItems = this.repository.getReplenishDetails(replenishNo);
        int lspace = 195;
        //build details - Begin
        StringBuilder reItemsDetailsBuffer = new StringBuilder("");

        if (rsItems.moveToFirst()) { //if there are records
            //read records from the cursor
            lspace = 195;
            // The separator at 195 is drawn only when there are items. Header rows occupy 10–135,
            // so there is room above it.
            reItemsDetailsBuffer.append("L 20 " + String.valueOf(lspace) +" 550 " + String.valueOf(lspace) +" 2\r\n");
            lspace+=30;
            // Each item takes 60 dots: the name line, then barcode, quantity and UOM sharing one
            // line. Example: two items take lspace from 225 to 345, so the date prints at 405 and
            // the label height is 745.
            while (!rsItems.isAfterLast()) {
                String itemBarcode = rsItems.getString(rsItems.getColumnIndex("uombarcode"));
                String itemName = rsItems.getString(rsItems.getColumnIndex("productname"));
                String itemUom = rsItems.getString(rsItems.getColumnIndex("uomname"));
                String itemQty = rsItems.getString(rsItems.getColumnIndex("quantity"));

                reItemsDetailsBuffer.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(lspace) + " " + itemName + "\r\n");
                lspace += 30;
                reItemsDetailsBuffer.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(lspace) + " " + "(" + itemBarcode + ") " + "\r\n");
                reItemsDetailsBuffer.append("T 0 2 280 " + String.valueOf(lspace) + " " + itemQty + "\r\n");
                reItemsDetailsBuffer.append("ST PHETSARATH_OT.TTF 9 11 340 " + String.valueOf(lspace) + " " + itemUom + " " + "\r\n");
                lspace+=30;
                rsItems.moveToNext();
            }
        }

        if (!rsItems.isClosed()) {
            rsItems.close();
        }
        //build items - End
        //replenish details
        results = this.repository.getReplenishByNumber(replenishNo);
        if (results.moveToFirst()) {
            String receiptNo = replenishNo;
            String receiptDate = formatter.reformatDateFromSettings(results.getString(results.getColumnIndex("replenishdte")), "yyyy-MM-dd", "");
            String remarks = results.getString(results.getColumnIndex("remarks"));

            String zplHeader = "";

            // The height leaves 400 dots after the last item, while only the date line at +60 uses
            // that space. With no items, lspace stays 195 and the date prints at 255.
            zplHeader += "! 0 200 200 " + String.valueOf(lspace + 400) +" 1\r\n";
            zpl = zplHeader + "PW 575\r\nTONE 0\r\nSPEED 3\r\nNO-PACE\r\nBAR-SENSE\r\nENCODING UTF-8\r\n";

            int startSpace = 10;
            zpl += "ST PHETSARATH_OT.TTF 9 11 20 "+ String.valueOf(startSpace) + " "+ context.getString(R.string.replenishrequest) +"\r\n";

            startSpace += 35;
            zpl += "ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(startSpace) + " " + context.getString(R.string.replenish_number) + ": " +  receiptNo + "\r\n";
            startSpace += 30;
            zpl += "ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(startSpace) + " " + context.getString(R.string.replenish_date) + ": " +  receiptDate + "\r\n";

            startSpace += 30;
            zpl += "ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(startSpace) + " " + context.getString(R.string.remarks) + ": " + "\r\n";
            startSpace += 30;
            // The remarks are printed on a single line with no splitting, unlike the presales
            // receipt.
            zpl += "ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(startSpace) + " " + remarks + "\r\n";


            zpl += reItemsDetailsBuffer.toString();

            lspace += 60;
            zpl += "ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(lspace) + " " + context.getString(R.string.date_time) + ": " +  datePrinted + "\r\n";

            zpl += "PRINT\r\n";
        }

        if (!results.isClosed()) {
            results.close();
        }
        byte[] returnBytes = null;
        try {
            // The byte encoding must match the ENCODING UTF-8 set in the header. On an unsupported
            // charset, this returns null.
            returnBytes = zpl.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, e.getMessage(), e);
        }

        return returnBytes;
    }

    /**
     * Builds one receipt for docNo as printer command text and returns it as UTF-8 bytes. The
     * title is printed right-aligned under the distributor block.
     */
    public byte[] buildPrintData2(String docNo, String title) {
        Time time = new Time();
        time.setToNow();
        String currentDatetime = time.format("%Y-%m-%d %H:%M:%S");

        // The print time, not a stored delivery date, fills both the delivery-date and print-date
        // lines.
        String deliveredDate = formatter.reformatDateFromSettings(currentDatetime,"yyyy-MM-dd HH:mm:ss","");


        // 1) LOAD INVOICE DETAILS (for each line item based on the invoice, not header)
        InvoiceTotals totals = loadInvoicePrintData("invoice", "invoicedetails", docNo, "invoiceno");

        StringBuilder presalesdet = new StringBuilder("");

        int n = 645;

        Cursor cD = repository.getInvoiceDetails2(docNo);

        // check if cD has records
        if (cD.moveToFirst()){

            int j = 0;
            while ( ! cD.isAfterLast() ){

                // Collect details into variables
                String description = cD.getString(cD.getColumnIndex("productname"));
                String uomBarcode = cD.getString(cD.getColumnIndex("uombarcode"));
                String ldu = cD.getString(cD.getColumnIndex("ldu"));
                String custDiscount = cD.getString(cD.getColumnIndex("custdiscount"));
                String qty = cD.getString(cD.getColumnIndex("qty"));
                String uomName = cD.getString(cD.getColumnIndex("uomname"));
                String uprice = cD.getString(cD.getColumnIndex("uprice"));
                String discount = cD.getString(cD.getColumnIndex("discount"));
                String linetotal = cD.getString(cD.getColumnIndex("linetotal"));
                String linetax = cD.getString(cD.getColumnIndex("tax"));
                String discountpercentage = cD.getString(cD.getColumnIndex("discountpercentage"));

                double dDiscount = formatter.parseDouble(custDiscount);
                double dDiscount_1 = formatter.parseDouble(discount);
                double dLineTax = formatter.parseDouble(linetax);
                double dRemarks_1 = formatter.parseDouble(linetotal);

                // check foc
                String foc = cD.getString(cD.getColumnIndex("foc"));
                String isFoc = "";
                // Only the exact string "1" marks a line free of charge. NULL or any other value
                // leaves the marker blank.
                if ("1".equals(foc)){
                    isFoc = this.context.getString(R.string.foc);
                }


                // Each item advances n by 30 per printed line, plus 10 of spacing after the item.
                // A one-line description therefore costs 100 dots: 30 + 30 + 30 + 10.
                n = n + 30;
                presalesdet.append("LEFT\r\n");

                // Descriptions wrap in 35-character slices. Over 70 characters gives three lines,
                // 36 to 70 gives two, and 35 or fewer gives one. For example, 80 characters
                // becomes 35 + 35 + 10. The last slice is never cut, so it can overrun the paper
                // width. A NULL productname throws here.
                if (description.length() > 70){

                    String str1 = description.substring(0, 35);
                    String str2 = description.substring(35, 70);
                    String str3 = description.substring(70);

                    presalesdet.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(n) + " ("+uomBarcode+") "+str1+"\r\n");
                    n = n + 30;

                    presalesdet.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(n) + " " + str2 + "\r\n");
                    n = n + 30;

                    presalesdet.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(n) + " " + str3 + "\r\n");


                } else if(description.length() <= 35)  {

                    presalesdet.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(n) + " ("+uomBarcode+") "+description+"\r\n");

                }else{

                    String str1 = description.substring(0, 35);
                    String str2 = description.substring(35);

                    presalesdet.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(n) + " ("+uomBarcode+") "+str1+"\r\n");
                    n = n + 30;
                    presalesdet.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(n) + " "+str2+"\r\n");

                }

                n = n + 30;
                presalesdet.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(n) + " " + isFoc + " " + qty + "/" + uomName + "(x" + ldu + ") x " + uprice + " - " +discountpercentage+"%\r\n");

                n = n + 30;
                presalesdet.append("RIGHT\r\n");
                // This assumes totals.lineAmounts has one entry per detail row, in the same order
                // as the cursor. A shorter list throws IndexOutOfBoundsException.
                presalesdet.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(n) + " " + totals.lineAmounts.get(j) + "\r\n");

                n = n + 10;
                j = j + 1;

                cD.moveToNext();
            }

            Log.v("presalesdet", presalesdet.toString());

        }

        // The cursor is closed whether or not it returned rows.
        if (!cD.isClosed()){
            cD.close();
        }

        // 2) LOAD INVOICE HEADER (Print with data from Invoice master)
        StringBuilder presales = new StringBuilder("");

        // With no header row, nothing is appended to presales. The details built above are dropped
        // and the method returns an empty byte array.
        Cursor cdua = repository.getInvoiceHeader2(docNo);

        // check if presales has records
        if (cdua.moveToFirst()){

            // Collect details into variables
            String distname = cdua.getString(cdua.getColumnIndex("companyname"));
            String distaxt = cdua.getString(cdua.getColumnIndex("disttax"));
            String distaddress1 = cdua.getString(cdua.getColumnIndex("dadd1"));
            String distaddress2 = cdua.getString(cdua.getColumnIndex("dadd2"));
            String distaddress3 = cdua.getString(cdua.getColumnIndex("dadd3"));
            String distphone = cdua.getString(cdua.getColumnIndex("dtel"));
            String distmobilephone = cdua.getString(cdua.getColumnIndex("dext"));

            //receipt-date
            String invoceDate = cdua.getString(cdua.getColumnIndex("invoicedte"));
            String invoiceDate = formatter.reformatDateFromSettings(invoceDate,"yyyy-MM-dd HH:mm:ss","");

            String salesman = cdua.getString(cdua.getColumnIndex("username"));

            String custName = cdua.getString(cdua.getColumnIndex("custname"));
            String custaxt = cdua.getString(cdua.getColumnIndex("custtax"));
            String custCode = cdua.getString(cdua.getColumnIndex("custcode"));
            String custAddress1 = cdua.getString(cdua.getColumnIndex("address1"));
            String custAddress2 = cdua.getString(cdua.getColumnIndex("address2"));
            String custAddress3 = cdua.getString(cdua.getColumnIndex("address3"));
            String custPhone = cdua.getString(cdua.getColumnIndex("tel"));
            String remarks = cdua.getString(cdua.getColumnIndex("remarks"));

            // Calculation Summary
            String subtotal =  cdua.getString(cdua.getColumnIndex("subtotal"));
            String discount =  cdua.getString(cdua.getColumnIndex("discount")); // promotion discount
            String discountPercentage =  cdua.getString(cdua.getColumnIndex("discountpercentage")); // promotion discount %
            String custDiscount =  cdua.getString(cdua.getColumnIndex("custdiscount"));
            String cdiscrate =  cdua.getString(cdua.getColumnIndex("cdiscrate"));
            String tax =  cdua.getString(cdua.getColumnIndex("tax"));
            String taxable =  cdua.getString(cdua.getColumnIndex("taxable"));
            String nontaxable =  cdua.getString(cdua.getColumnIndex("nontaxable"));
            String totalbeforetax =  cdua.getString(cdua.getColumnIndex("totalbeforetax"));
            String rounding =  cdua.getString(cdua.getColumnIndex("rounding"));

            String custpostcode = cdua.getString(cdua.getColumnIndex("custpostcode"));

            String creditTerm = cdua.getString(cdua.getColumnIndex("creditterm"));
            String salesWord = UserSession.getInstance().getSalesLabel();

            // Contact1 & Contact2
            String contact1 = cdua.getString(cdua.getColumnIndex("contact1"));
            String contact2 = cdua.getString(cdua.getColumnIndex("contact2"));

            // summary of quantities per uom
            List<String> lst1 = new ArrayList<String>();
            List<String> lst2 = new ArrayList<String>();

            Cursor cuom = repository.getInvoiceSummaryByUom(docNo);

            // check if data returned
            if (cuom.moveToFirst()) {
                while (!cuom.isAfterLast()) {

                    String uom = cuom.getString(cuom.getColumnIndex("uomname"));
                    String qty = cuom.getString(cuom.getColumnIndex("qty"));

                    lst1.add(uom); // uom
                    lst2.add(qty); // qty
                    cuom.moveToNext();
                }
            }

            if (!cuom.isClosed()) cuom.close();

            // Units and quantities are joined in matching order, e.g. units CTN, PCS with
            // quantities 2, 5 give "CTN/PCS  2/5".
            String result1 = TextUtils.join ("/", lst1);
            String result2 = TextUtils.join ("/", lst2);
            String sss = result1 + "  " + result2;

            // Truncate long customer name
            String custName1 = "";
            String custName2="";
            // Names longer than 35 characters continue on the line at y 405. That remainder is not
            // cut again. A NULL custname throws here.
            if (custName.length() > 35){

                custName1 = custName.substring(0, 35);
                custName2 = custName.substring(35);

                custName = custName1;


            }else {
                custName1 = custName;
            }

            // Truncate long remarks
            String remark1 = "", remark2="";
            // Remarks split the same way: the first 35 characters follow the label and the rest
            // goes on the line at y 615. A NULL remarks value throws here.
            if (remarks.length() > 35){

                remark1 = remarks.substring(0, 35);
                remark2 = remarks.substring(35);

            }else{
                remark1 = remarks;
            }

            // Contact1/Contact2
            if (contact1 != ""){
                // A first contact of 8 characters or fewer is blanked.
                if (contact1.length() > 8){

                }else{
                    contact1 = "";
                }
            }
            // The second contact is appended only when the first survived and the second is longer
            // than 8 characters.
            if (contact2 != "") {
                if (contact1.length() > 0) {
                    if (contact2.length() > 8) {
                        contact1 = contact1 + "/" + contact2;
                    }
                }
            }

            // The label height is the y reached after the details plus 950. The summary and footer
            // add at most 910: 320 for the summary rows, including the optional amount-before-tax
            // row, and 590 for the signature, payment, print-date and reprint rows. That leaves 40
            // dots of margin. If rows are added below the details, this constant must grow with
            // them.
            presales.append("! 0 200 200 "+String.valueOf(n+950)+" 1\r\n");
            presales.append("PW 575\r\n");
            presales.append("TONE 0\r\n");
            presales.append("SPEED 3\r\n");
            presales.append("ON-FEED IGNORE\r\n");
            presales.append("NO-PACE\r\n");
            presales.append("BAR-SENSE\r\n");
            presales.append("ENCODING UTF-8\r\n");

            presales.append("ST PHETSARATH_OT.TTF 7 11 20 10 " + distname + "\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 45 " + distaddress1 + "," + distaddress2 + "\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 75 " + distaddress3 + "\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 105 " + context.getString(R.string.disttel) + ": " + distphone +" "+ distmobilephone + "\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 135 " + context.getString(R.string.tax_no) + ": " + distaxt + "\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 165 " + context.getString(R.string.salestel) + ": " + contact1 + "\r\n");
            // Justification applies to every following text line until it is changed. Each summary
            // row therefore sets LEFT for its label and RIGHT for its value at the same y.
            presales.append("RIGHT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 8 11 20 195 " + title + "\r\n");

            presales.append("LEFT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 8 13 20 255 " + context.getString(R.string.receipt_title_presales) + "\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 285 " + context.getString(R.string.sales_order_receipt) + ": " + docNo + "\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 315 " + context.getString(R.string.receipt_date) + ": " + invoiceDate + "\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 345 " + context.getString(R.string.delivery_date) + ": " + deliveredDate + "\r\n");

            presales.append("ST PHETSARATH_OT.TTF 7 11 20 375 "+"(" + custCode + ") " + custName + "\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 405 " + custName2 + "\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 435 " + custAddress1 + "," + custAddress2 + "\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 465 " + custAddress3 +","+custpostcode+ "\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 495 " + custPhone + "\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 525 " + context.getString(R.string.credit) + ": " + creditTerm + "\r\n");

            // Tax No
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 555 " + context.getString(R.string.tax_no) + ": " + custaxt + "\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 585 " + context.getString(R.string.remarks) + ": " + remark1 + "\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 615 " + remark2 + "\r\n");
            presales.append("L 20 645 550 645 2\r\n");


            //             ----- ----- ----- ---- ---- ---- //
            //             -----  Print Details -----       //
            //             ----- ----- ----- ---- ---- ---- //
            presales.append(presalesdet.toString());

            //             ----- ----- ----- ---- ---- ---- //
            //             ----- Calculation Summary ----    //
            //             ----- ----- ----- ---- ---- ---- //

            n = n + 30;
            presales.append("L 20 "+String.valueOf(n)+" 545 "+String.valueOf(n)+" 2\r\n");

            // Exchange Rate
            n = n + 20;
            presales.append("LEFT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 8 11 20 "+String.valueOf(n)+" "+ context.getString(R.string.exchange_rate)+":\r\n");

            presales.append("RIGHT\r\n");

            // The numeric rate is printed next to its label only when it parses as greater than
            // zero.
            if (formatter.parseDouble(totals.thirdCurrencyRate)>0){
                presales.append("ST PHETSARATH_OT.TTF 7 11 20 "+String.valueOf(n)+" " + totals.secondCurrencyRate + " , "+ totals.thirdCurrencyRate +"\r\n");
            }else{
                presales.append("ST PHETSARATH_OT.TTF 7 11 20 "+String.valueOf(n)+" " + totals.secondCurrencyRate + "\r\n");
            }

            // Gross Total
            n = n + 30;
            presales.append("LEFT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 8 11 20 "+String.valueOf(n)+" " + context.getString(R.string.gross_total)+":\r\n");
            presales.append("RIGHT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 "+String.valueOf(n)+" " + totals.grossTotal + "\r\n");

            // Promotion Discount
            n = n + 30;
            presales.append("LEFT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 8 11 20 "+String.valueOf(n)+" " + context.getString(R.string.promotion_discount)+":\r\n");
            presales.append("RIGHT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 "+String.valueOf(n)+" " + discount + " " + "\r\n");

            // Promotion Discount %
            n = n + 30;
            presales.append("LEFT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 8 11 20 "+String.valueOf(n)+" " + context.getString(R.string.checkout_promotion_discount_percent)+":\r\n");
            presales.append("RIGHT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 "+String.valueOf(n)+" " + discountPercentage + " " + "\r\n");


            // Customer Discount(%)
            n = n + 30;
            presales.append("LEFT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 8 11 20 "+String.valueOf(n)+" " + context.getString(R.string.discount)+"("+cdiscrate+"%):\r\n");
            presales.append("RIGHT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 "+String.valueOf(n)+" " + totals.customerDiscount + "\r\n");

            // Taxable
            n = n + 30;
            presales.append("LEFT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 8 11 20 "+String.valueOf(n)+" " + context.getString(R.string.taxable)+":\r\n");
            presales.append("RIGHT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 "+String.valueOf(n)+" " + totals.taxable + "\r\n");

            // Non Taxable Amount
            n = n + 30;
            presales.append("LEFT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 8 11 20 "+String.valueOf(n)+" " + context.getString(R.string.non_taxable_amount)+":\r\n");
            presales.append("RIGHT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 "+String.valueOf(n)+" " + totals.nonTaxable + "\r\n");


            // Amount before tax is printed only when the setting allows it
            if (AppSettingsChecker.isApp021Enabled(context)) {
                // Amount Before Tax
                n = n + 30;
                // The 30-dot advance for this row sits inside the condition, so hiding the row
                // leaves no blank gap.
                presales.append("LEFT\r\n");
                presales.append("ST PHETSARATH_OT.TTF 8 11 20 "+String.valueOf(n)+" " + context.getString(R.string.amount_before_tax)+":\r\n");
                presales.append("RIGHT\r\n");
                presales.append("ST PHETSARATH_OT.TTF 7 11 20 "+String.valueOf(n)+" " + totalbeforetax + " " + "\r\n");

            }

            // Tax
            n = n + 30;
            presales.append("LEFT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 8 11 20 "+String.valueOf(n)+" " + context.getString(R.string.tax)+":\r\n");
            presales.append("RIGHT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 "+String.valueOf(n)+" " + totals.tax + "\r\n");

            // Rounding
            n = n + 30;
            presales.append("LEFT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 8 11 20 "+String.valueOf(n)+" " + context.getString(R.string.rounding_adjustment)+"\r\n");
            presales.append("RIGHT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 "+String.valueOf(n)+" " + rounding + " " + "\r\n");

            // Nett Total
            n = n + 30;
            presales.append("LEFT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 8 11 20 "+String.valueOf(n)+" " + context.getString(R.string.nett_total)+":\r\n");
            presales.append("RIGHT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 "+String.valueOf(n)+" "+ totals.grandTotal + "\r\n");

            // This leaves 180 dots of blank space for the signatures above the two signature
            // rules.
            n = n + 180;
            presales.append("LEFT\r\n");

            // Salesman Signature line, Customer Signature line, and labels
            presales.append("L 20 " + String.valueOf(n) + "  250 " + String.valueOf(n) + " 2\r\n");
            presales.append("L 300 " + String.valueOf(n) + "  550 " + String.valueOf(n) + " 2\r\n");
            n = n + 10;
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 " + String.valueOf(n) + " " + salesWord + "\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 300 " + String.valueOf(n) + " " + context.getString(R.string.customers) + "\r\n");

            // Salesman name
            n = n + 30;
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 " + String.valueOf(n) + " " + salesman + "\r\n");

            // By Cash or Cheque
            n = n + 60;
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 " + String.valueOf(n) + " " + context.getString(R.string.payment_via) + "\r\n");

            n = n + 30;
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 " + String.valueOf(n) + " [  ] " + context.getString(R.string.cash) + "\r\n");

            n = n + 30;
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 " + String.valueOf(n) + " [  ] " + context.getString(R.string.cheque_no) + ":\r\n");

            n = n + 40;
            presales.append("L 250 " + String.valueOf(n) + " 550 " + String.valueOf(n) + " 2\r\n");

            n = n + 10;
            presales.append("ST PHETSARATH_OT.TTF 7 11 70 " + String.valueOf(n) + " " + context.getString(R.string.bank) + ":\r\n");

            n = n + 40;
            presales.append("L 250 " + String.valueOf(n) + " 550 " + String.valueOf(n) + " 2\r\n");

            n = n + 10;
            presales.append("ST PHETSARATH_OT.TTF 7 11 70 " + String.valueOf(n) + " " + context.getString(R.string.cheque_date) + ":\r\n");

            n = n + 40;
            presales.append("L 250 " + String.valueOf(n) + " 550 " + String.valueOf(n) + " 2\r\n");

            n = n + 20;
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 " + String.valueOf(n) + " " + context.getString(R.string.amount) + ":\r\n");
            n = n + 30;
            presales.append("L 150 " + String.valueOf(n) + " 550 " + String.valueOf(n) + " 2\r\n");

            // Quantity or Amount
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 " + String.valueOf(n) + " " + context.getString(R.string.quantity)+"\\"+context.getString(R.string.amount)  + ": " + sss + "\r\n");

            n = n + 30;
            presales.append("RIGHT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 "+String.valueOf(n)+" " + context.getString(R.string.print_date) + ": " + deliveredDate + "\r\n");

            // Show reprint count in receipt
            // get print count
            int printcount = com.dravedex.sfa1.amount.MultiCurrencyHelper.getPrintCount("invoice", "invoiceno", docNo, context);

            // The reprint line appears only from the second print onward, and n advances only when
            // it is shown.
            if (printcount > 1){
                n = n + 30;
                presales.append("RIGHT\r\n");
                presales.append("ST PHETSARATH_OT.TTF 7 11 20 "+String.valueOf(n)+" " + context.getString(R.string.reprint) + ": " + String.valueOf(printcount)  + "\r\n");
            }

            // PRINT closes the label. It is emitted only when a header row exists, so an invoice
            // with no header never sends a printable label.
            presales.append("PRINT" + "\r\n");

        }

        if (!cdua.isClosed()){
            cdua.close();
        }

        // This stays null only if UTF-8 encoding throws. Callers get null in that case and an
        // empty array when there is no header row.
        byte[] printContent = null;
        try {
            printContent = presales.toString().getBytes("UTF-8");

        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, e.getMessage(), e);
        }
        return printContent;
    }

    /**
     * Builds the return receipt as CPCL printer commands encoded in MS874.
     */
    public byte[] buildReceiptBytes(String returnId, String rightLabel) {
        // Returns null only when MS874 encoding is unsupported. With no header row it returns an
        // empty array, because printingText stays empty.
        byte[] bytes = null;
        StringBuilder data = null;
        int y = 0;

        Time time = new Time();
        time.setToNow();
        // The print date is taken once, before any query, so it is the time building started
        // rather than the time the printer receives the job.
        String printDate = formatter.formatNow("dd/MM/yyyy HH:mm:ss");

        // Item rows start at 595, the same y as the separator drawn under the header block at 219.
        // The header rows are fixed at 10 to 555.
        y = 595;
        // Item rows are built before the header because the label height in the first CPCL line
        // depends on the final y.
        data = new StringBuilder("");
        Cursor rscRD = repository.getReturnDetails(returnId);
        if (rscRD.moveToFirst()) {
            while (!rscRD.isAfterLast()) {
                String productName = rscRD.getString(rscRD.getColumnIndex("productname"));
                String uomBarcode = rscRD.getString(rscRD.getColumnIndex("uombarcode"));
                String qty = rscRD.getString(rscRD.getColumnIndex("qty"));
                String uomname = rscRD.getString(rscRD.getColumnIndex("uomname"));
                String amount = rscRD.getString(rscRD.getColumnIndex("amount"));
                amount = formatter.formatDecimalString(amount);
                int itemDamageType = rscRD.getInt(rscRD.getColumnIndex("condition"));

                String damageType = "";
                // Condition 1 prints the good label and 2 the bad label. Any other value prints an
                // empty condition.
                if (itemDamageType == 1) {
                    damageType = context.getString(R.string.condition_good);
                }
                if (itemDamageType == 2) {
                    damageType = context.getString(R.string.condition_bad);
                }

                // Each item takes two rows 30 dots apart: barcode and name, then condition,
                // quantity and unit with the amount right-justified on the same row.
                data.append("LEFT\r\n");
                data.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " (" + uomBarcode + ") " + productName + "\r\n");
                y += 30;
                data.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + damageType + " - " + qty + "/" + uomname + "\r\n");

                data.append("RIGHT\r\n");
                data.append("T 0 2 20 " + String.valueOf(y) + " " + amount + "\r\n");
                // Justification persists in CPCL, so LEFT is restored after every right-justified
                // amount. Otherwise the next item's text would be right-aligned.
                data.append("LEFT\r\n");

                // Between items y moves another 30, so each item uses 60 dots. After the last item
                // it moves only 10, which tightens the gap before the totals.
                if (!rscRD.isLast()) {
                    y += 30;
                } else {
                    y += 10;
                }

                rscRD.moveToNext();
            }
        }
        // The details cursor is closed before the header cursor is opened, so only one is held at
        // a time.
        if (!rscRD.isClosed()) {
            rscRD.close();
        }

        StringBuilder printingText = new StringBuilder("");
        Cursor rscRH = repository.getReturnHeader(returnId);

        if (rscRH.moveToFirst()) {
            // if there's any result, print out receipt
            String companyName = rscRH.getString(rscRH.getColumnIndex("companyname"));
            String disttax = rscRH.getString(rscRH.getColumnIndex("disttax"));
            String distadd1 = rscRH.getString(rscRH.getColumnIndex("dadd1"));
            String distadd2 = rscRH.getString(rscRH.getColumnIndex("dadd2"));
            String distadd3 = rscRH.getString(rscRH.getColumnIndex("dadd3"));
            String disttel = rscRH.getString(rscRH.getColumnIndex("dtel"));
            String distext = rscRH.getString(rscRH.getColumnIndex("dext"));

            String returnDate = rscRH.getString(rscRH.getColumnIndex("returndte"));
            returnDate = formatter.reformatDateFromSettings(returnDate, "yyyy-MM-dd HH:mm:ss", "");

            String invoiceDate = rscRH.getString(rscRH.getColumnIndex("invoicedte"));
            formatter.reformatDateFromSettings(invoiceDate, "yyyy-MM-dd HH:mm:ss", "");
            String agentName = rscRH.getString(rscRH.getColumnIndex("username"));

            String custname = rscRH.getString(rscRH.getColumnIndex("custname"));
            String custtax = rscRH.getString(rscRH.getColumnIndex("custtax"));
            String custcode = rscRH.getString(rscRH.getColumnIndex("custcode"));
            String custadd1 = rscRH.getString(rscRH.getColumnIndex("address1"));
            String custadd2 = rscRH.getString(rscRH.getColumnIndex("address2"));
            String custadd3 = rscRH.getString(rscRH.getColumnIndex("address3"));
            String custtel = rscRH.getString(rscRH.getColumnIndex("tel"));

            String remarks = rscRH.getString(rscRH.getColumnIndex("remarks"));
            String reason = rscRH.getString(rscRH.getColumnIndex("retreason"));

            String subTotal = rscRH.getString(rscRH.getColumnIndex("subtotal"));
            String discount = rscRH.getString(rscRH.getColumnIndex("discount"));
            String custdiscount = rscRH.getString(rscRH.getColumnIndex("custdiscount"));
            String custdiscountrate = rscRH.getString(rscRH.getColumnIndex("cdiscrate"));
            String tax = rscRH.getString(rscRH.getColumnIndex("tax"));
            String taxable = rscRH.getString(rscRH.getColumnIndex("taxable"));
            String nonTaxable = rscRH.getString(rscRH.getColumnIndex("nontaxable"));
            String amtBeforeTax = rscRH.getString(rscRH.getColumnIndex("totalbeforetax"));
            String rounding = rscRH.getString(rscRH.getColumnIndex("rounding"));
            String grandTotal = rscRH.getString(rscRH.getColumnIndex("grandtotal"));

            subTotal = formatter.formatDecimalString(subTotal);
            discount = formatter.formatDecimalString(discount);
            custdiscount = formatter.formatDecimalString(custdiscount);
            custdiscountrate = formatter.formatDecimalString(custdiscountrate);
            tax = formatter.formatDecimalString(tax);
            taxable = formatter.formatDecimalString(taxable);
            nonTaxable = formatter.formatDecimalString(nonTaxable);
            amtBeforeTax = formatter.formatDecimalString(amtBeforeTax);
            grandTotal = formatter.formatDecimalString(grandTotal);

            String custpostcode = rscRH.getString(rscRH.getColumnIndex("custpostcode"));
            String creditTerm = rscRH.getString(rscRH.getColumnIndex("creditterm"));
            String returnNo = rscRH.getString(rscRH.getColumnIndex("returnno"));
            String invoiceNo = rscRH.getString(rscRH.getColumnIndex("invoiceno"));
            String contactNo1 = rscRH.getString(rscRH.getColumnIndex("contact1"));
            String contactNo2 = rscRH.getString(rscRH.getColumnIndex("contact2"));

            UserSession.getInstance().getCurrentSession();
            final List<String> agentNames = new ArrayList<String>();
            final List<String> agentCodes = new ArrayList<String>();

            final String agentList1 = TextUtils.join("/", agentNames) + "  " + TextUtils.join("/", agentCodes);

            String blankString = "";
            String line1 = "";
            String line2 = "";
            String remarksLine1 = "";
            String remarksLine2 = "";
            String reasonLine1 = remarks;
            String reasonLine2 = "";
            String salesTel = "";

            // custname, remarks and reason must be non-null. length() is called on each, so a null
            // column value throws here.
            if (custname.length() > 35) {
                line1 = custname.substring(0, 35);
                line2 = custname.substring(35);
            } else {
                line1 = custname;
            }
            if (remarks.length() > 35) {
                remarksLine1 = remarks.substring(0, 35);
                remarksLine2 = remarks.substring(35);
            } else {
                remarksLine1 = remarks;
            }
            if (reason.length() > 35) {
                reasonLine1 = reason.substring(0, 35);
                reasonLine2 = reason.substring(35);
            } else {
                reasonLine1 = reason;
                reasonLine2 = blankString;
            }

            // salesTel holds contactNo1 only when it is longer than 8 characters. contactNo2 is
            // appended after a '/' only if contactNo1 was taken. A null contact throws on
            // length().
            if (contactNo1 != "" && contactNo1.length() > 8) {
                salesTel = contactNo1;
            }
            if (contactNo2 != "" && salesTel.length() > 0 && contactNo2.length() > 8) {
                salesTel = salesTel + '/' + contactNo2;
            }

            // Label height is the end y plus 400. Example with one item: y ends at 635, so the
            // height is 1035. The print date then lands at 635 + 290 = 925, which leaves about 110
            // dots below it.
            printingText.append("! 0 200 200 " + String.valueOf(y + 400) + " 1\r\n");
            printingText.append("PW 575\r\n");
            printingText.append("TONE 0\r\n");
            printingText.append("SPEED 3\r\n");
            printingText.append("ON-FEED IGNORE\r\n");
            printingText.append("NO-PACE\r\n");
            printingText.append("BAR-SENSE\r\n");

            // COUNTRY CP874 sets the code page the printer uses to read text. The whole job is
            // encoded as MS874 at the end to match, so Thai labels print correctly.
            printingText.append("ENCODING ASCII\r\n");
            printingText.append("COUNTRY CP874\r\n");
            printingText.append("LEFT\r\n");

            printingText.append("ST ANGSANA.FNT 13 11 20 10 " + companyName + "\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 45 " + distadd1 + "," + distadd2 + "\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 75 " + distadd3 + "\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 105 " + context.getString(R.string.disttel) + ": " + disttel + "/" + distext + "\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 135 " + context.getString(R.string.tax_no) + ": " + disttax + "\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 165 " + context.getString(R.string.salestel) + ": " + salesTel + "\r\n");

            printingText.append("RIGHT\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 195 " + rightLabel + "\r\n");
            printingText.append("LEFT\r\n");
            // The title uses the larger 15 13 font size. The other header rows use 13 11.
            printingText.append("ST ANGSANA.FNT 15 13 20 225 " + context.getString(R.string.return_receipt_title) + "\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 255 " + context.getString(R.string.return_number) + ": " + returnNo + "\r\n");

            printingText.append("ST ANGSANA.FNT 13 11 20 285 " + context.getString(R.string.return_date) + ": " + returnDate + "\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 315 (" + custcode + ") " + line1 + "\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 345 " + custadd1 + "," + custadd2 + "\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 375 " + custadd3 + "," + custpostcode + "\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 405 " + custtel + "\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 435 " + context.getString(R.string.credit) + ": " + creditTerm + "\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 465 " + context.getString(R.string.tax_no) + ": " + custtax + "\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 495 " + context.getString(R.string.remarks) + ": " + remarksLine1 + "\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 525 " + context.getString(R.string.return_reason) + ": " + reasonLine1 + "\r\n");
            // Row 555 carries the part of the reason past 35 characters. It is blank when the
            // reason fits on one line.
            printingText.append("ST ANGSANA.FNT 13 11 20 555 " + reasonLine2 + "\r\n");

            printingText.append("L 20 595 575 595 2\r\n");
            printingText.append(data.toString());
            // This 30 accounts for the last item's second row before the closing separator is
            // drawn.
            y += 30;

            printingText.append("L 20 " + String.valueOf(y) + " 575 " + String.valueOf(y) + " 2\r\n");

            // Each totals row below advances y by 30. From the end of the items to the print date
            // row the total is 30 + 20 + 8 × 30 = 290.
            y += 20;
            printingText.append("LEFT\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.gross_total) + ":\r\n");
            printingText.append("RIGHT\r\n");
            printingText.append("T 0 2 20 " + String.valueOf(y) + " " + subTotal + "\r\n");
            y += 30;

            printingText.append("LEFT\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.promotion_discount) + ":\r\n");
            printingText.append("RIGHT\r\n");
            printingText.append("T 0 2 20 " + String.valueOf(y) + " " + discount + "\r\n");
            y += 30;

            printingText.append("LEFT\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.discount) + "(" + custdiscountrate + "%):\r\n");
            printingText.append("RIGHT\r\n");
            printingText.append("T 0 2 20 " + String.valueOf(y) + " " + custdiscount + "\r\n");
            y += 30;

            printingText.append("LEFT\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.taxable) + ":\r\n");
            printingText.append("RIGHT\r\n");
            printingText.append("T 0 2 475 " + String.valueOf(y) + " " + taxable + "\r\n");
            y += 30;

            printingText.append("LEFT\r\n");
            // The app setting replaces the non-taxable row with amount before tax on the same y.
            // The totals layout keeps the same number of rows either way.
            if (com.dravedex.sfa1.Common.AppSettingsChecker.isApp021Enabled(context)) {
                printingText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.amount_before_tax) + ":\r\n");
                printingText.append("RIGHT\r\n");
                printingText.append("T 0 2 475 " + String.valueOf(y) + " " + amtBeforeTax + "\r\n");
            } else {
                printingText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.non_taxable_amount) + ":\r\n");
                printingText.append("RIGHT\r\n");
                printingText.append("T 0 2 475 " + String.valueOf(y) + " " + nonTaxable + "\r\n");
            }
            y += 30;

            printingText.append("LEFT\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.tax) + ":\r\n");
            printingText.append("RIGHT\r\n");
            printingText.append("T 0 2 20 " + String.valueOf(y) + " " + tax + "\r\n");
            y += 30;

            printingText.append("LEFT\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.rounding_adjustment) + ":\r\n");
            printingText.append("RIGHT\r\n");
            printingText.append("T 0 2 20 " + String.valueOf(y) + " " + rounding + "\r\n");
            y += 30;

            printingText.append("LEFT\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.nett_total) + ":\r\n");
            printingText.append("RIGHT\r\n");
            printingText.append("T 0 2 20 " + String.valueOf(y) + " " + grandTotal + "\r\n");
            y += 30;
            printingText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.print_date) + ": "
                    + printDate + "\r\n");
            // PRINT ends the CPCL label. It is only emitted when a header row exists, so nothing
            // is sent for an unknown returnId.
            printingText.append("PRINT\r\n");

        }
        // The header cursor is closed whether or not it returned a row.
        if (!rscRH.isClosed()) {
            rscRH.close();
        }

        try {
            bytes = printingText.toString().getBytes("MS874");
        } catch (UnsupportedEncodingException e) {
            // On failure the exception is only logged and bytes stays null, so callers must handle
            // a null result.
            Log.d(TAG, e.getMessage(), e);
        }
        return bytes;
    }

/**
 * Builds the text of a printer label job for one return: a page header with its height, the
 * address and customer block, the item rows and the totals. All y positions are counted in dots
 * down the page.
 */
    /**
     * returnNo selects the return record for both cursors and the totals. copyLabel is
     * printed right-aligned just above the receipt title. If the header cursor has no row, the
     * result is an empty byte array, even when item rows were built.
     */
    public byte[] buildReturnReceipt(String returnNo, String copyLabel)
    {
        Time today = new Time();
        today.setToNow();

        String printDate = formatter.formatNow("dd/MM/yyyy HH:mm:ss");

        StringBuilder fSales = new StringBuilder("");

        // The line amounts and totals printed below come from this object, not from the cursors.
        // lineAmounts is read by item position, so it has to list the same lines in the same order
        // as getReturnDetails.
        InvoiceTotals invoiceTotals = loadInvoicePrintData("returninv", "returninvdetails", returnNo, "returnno");

        Cursor receiptDetails = repository.getReturnDetails(returnNo);

        // Item rows start below the separator that is drawn at y=595 after the header. Both 595
        // values must change together, and the header block ending at y=555 must stay above it.
        int invDetailsLength = 595;
        int line_no = 0;
        if (receiptDetails.moveToFirst()) {
            while (!receiptDetails.isAfterLast()) {
                String productName = receiptDetails.getString(receiptDetails.getColumnIndex("productname"));
                String uomBarcode = receiptDetails.getString(receiptDetails.getColumnIndex("uombarcode"));
                String productQuantity = receiptDetails.getString(receiptDetails.getColumnIndex("qty"));
                String productUOM = receiptDetails.getString(receiptDetails.getColumnIndex("uomname"));
                String productPrice = receiptDetails.getString(receiptDetails.getColumnIndex("amount"));
                int itemCondition = receiptDetails.getInt(receiptDetails.getColumnIndex("condition"));

                productPrice = formatter.formatDecimalString(productPrice);

                // Any condition value other than 1 or 2 prints an empty label, so that row starts
                // with " - qty/uom".
                String conditionText = "";
                if (itemCondition == 1) {
                    conditionText = context.getString(R.string.condition_good);
                }
                if (itemCondition == 2) {
                    conditionText = context.getString(R.string.condition_bad);
                }

                // Every printed row sits 30 dots below the previous one. For example, the first
                // item's name lands at 625.
                invDetailsLength += 30;
                fSales.append("LEFT\r\n");

                // Names are split into 30-character rows and only the first row carries the
                // barcode. Past 60 characters the third row holds the whole remainder, so a
                // 75-character name prints as 30, 30 and 15.
                if (productName.length() > 60) {
                    String strProductName1 = productName.substring(0, 30);
                    String strProductName2 = productName.substring(30, 60);
                    String strProductName3 = productName.substring(60);

                    fSales.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " (" + uomBarcode + ") " + strProductName1 + "\r\n");

                    invDetailsLength += 30;
                    fSales.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + strProductName2 + "\r\n");

                    invDetailsLength += 30;
                    fSales.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + strProductName3 + "\r\n");
                } else {
                    if (productName.length() > 30) {
                        String strProductName1 = productName.substring(0, 30);
                        String strProductName2 = productName.substring(30);


                        fSales.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " (" + uomBarcode + ") " + strProductName1 + "\r\n");

                        invDetailsLength += 30;
                        fSales.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + strProductName2 + "\r\n");
                    } else {
                        fSales.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " (" + uomBarcode + ") " + productName + "\r\n");
                    }
                }

                invDetailsLength += 30;
                fSales.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + conditionText + " - " + productQuantity + "/" + productUOM + "\r\n");

                fSales.append("RIGHT\r\n");
                // The right-aligned amount shares the y of the condition/quantity row, so it
                // prints on the same line.
                fSales.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(invDetailsLength) + " " + (String) invoiceTotals.lineAmounts.get(line_no) + "\r\n");
                fSales.append("LEFT\r\n");

                // The last item steps only 20. With one short-named item the rows are 625 and 655,
                // and detailsEnd becomes 675.
                if (!receiptDetails.isLast()) {
                    invDetailsLength += 30;
                } else {
                    invDetailsLength += 20;
                }

                line_no += 1;
                receiptDetails.moveToNext();
            }
        }

        if (!receiptDetails.isClosed()) {
            receiptDetails.close();
        }

        // The item rows are built first because the page height on the first command line depends
        // on where they end. They are then spliced into this builder after the header.
        StringBuilder fHeader = new StringBuilder("");

        Cursor retHeader = repository.getReturnHeader(returnNo);
        if (retHeader.moveToFirst()) {
            String strCompanyName = retHeader.getString(retHeader.getColumnIndex("companyname"));
            String strTaxNo = retHeader.getString(retHeader.getColumnIndex("disttax"));
            String strAdd1 = retHeader.getString(retHeader.getColumnIndex("dadd1"));
            String strAdd2 = retHeader.getString(retHeader.getColumnIndex("dadd2"));
            String strAdd3 = retHeader.getString(retHeader.getColumnIndex("dadd3"));
            String strTel = retHeader.getString(retHeader.getColumnIndex("dtel"));
            String strExt = retHeader.getString(retHeader.getColumnIndex("dext"));

            String strReturnDate = retHeader.getString(retHeader.getColumnIndex("returndte"));
            strReturnDate = formatter.reformatDateFromSettings(strReturnDate, "yyyy-MM-dd HH:mm:ss", "");

            String strInvoiceDate = retHeader.getString(retHeader.getColumnIndex("invoicedte"));
            strInvoiceDate = formatter.reformatDateFromSettings(strInvoiceDate, "yyyy-MM-dd HH:mm:ss", "");

            String strContactName = retHeader.getString(retHeader.getColumnIndex("username"));

            String strCustName = retHeader.getString(retHeader.getColumnIndex("custname"));
            String strCustTaxNo = retHeader.getString(retHeader.getColumnIndex("custtax"));
            String strCustCode = retHeader.getString(retHeader.getColumnIndex("custcode"));
            String strCustAdd1 = retHeader.getString(retHeader.getColumnIndex("address1"));
            String strCustAdd2 = retHeader.getString(retHeader.getColumnIndex("address2"));
            String strCustAdd3 = retHeader.getString(retHeader.getColumnIndex("address3"));
            String strCustTel = retHeader.getString(retHeader.getColumnIndex("tel"));

            String strRemarks = retHeader.getString(retHeader.getColumnIndex("remarks"));
            String strReason = retHeader.getString(retHeader.getColumnIndex("retreason"));
            String strSubTotal = retHeader.getString(retHeader.getColumnIndex("subtotal"));
            strSubTotal = formatter.formatDecimalString(strSubTotal);

            String strDisc1 = retHeader.getString(retHeader.getColumnIndex("discount"));
            strDisc1 = formatter.formatDecimalString(strDisc1);
            String strDisc2 = retHeader.getString(retHeader.getColumnIndex("custdiscount"));
            strDisc2 = formatter.formatDecimalString(strDisc2);
            String strDisc2Rate = retHeader.getString(retHeader.getColumnIndex("cdiscrate"));
            strDisc2Rate = formatter.formatDecimalString(strDisc2Rate);

            String strTax = retHeader.getString(retHeader.getColumnIndex("tax"));
            strTax = formatter.formatDecimalString(strTax);
            String strTaxable = retHeader.getString(retHeader.getColumnIndex("taxable"));
            strTaxable = formatter.formatDecimalString(strTaxable);
            String strNonTaxable = retHeader.getString(retHeader.getColumnIndex("nontaxable"));
            strNonTaxable = formatter.formatDecimalString(strNonTaxable);
            String strAmtBeforeTax = retHeader.getString(retHeader.getColumnIndex("totalbeforetax"));
            strAmtBeforeTax = formatter.formatDecimalString(strAmtBeforeTax);
            String strRounding = retHeader.getString(retHeader.getColumnIndex("rounding"));
            String strGrandTotal = retHeader.getString(retHeader.getColumnIndex("grandtotal"));
            strGrandTotal = formatter.formatDecimalString(strGrandTotal);

            String custPostcode = retHeader.getString(retHeader.getColumnIndex("custpostcode"));

            String creditTerm = retHeader.getString(retHeader.getColumnIndex("creditterm"));

            String strRetNo = retHeader.getString(retHeader.getColumnIndex("returnno"));
            String strInvoiceNo = retHeader.getString(retHeader.getColumnIndex("invoiceno"));
            String strTel1 = retHeader.getString(retHeader.getColumnIndex("contact1"));
            String strTel2 = retHeader.getString(retHeader.getColumnIndex("contact2"));

            List<String> au_phones = new ArrayList<String>();
            List<String> au_emails = new ArrayList<String>();

            String veris = TextUtils.join("/", au_phones) + "  " + TextUtils.join("/", au_emails);

            String line_remarks1 = "";
            String line_remarks2 = "";
            int line_length = 35;
            // Name, remarks and reason are each cut to 35 characters. They share line_remarks2,
            // and the else branch clears it, so only the reason's overflow is left for the extra
            // row printed after the reason.
            if (strCustName.length() > line_length) {
                line_remarks1 = strCustName.substring(0, line_length);
                line_remarks2 = strCustName.substring(line_length);
                strCustName = line_remarks1;
            }

            if (strRemarks.length() > line_length) {
                line_remarks1 = strRemarks.substring(0, line_length);
                line_remarks2 = strRemarks.substring(line_length);
                strRemarks = line_remarks1;
            }

            if (strReason.length() > line_length) {
                line_remarks1 = strReason.substring(0, line_length);
                line_remarks2 = strReason.substring(line_length);
                strReason = line_remarks1;
            } else {
                line_remarks2 = "";
            }

            // Short contact numbers are left out; the second one is only added next to a kept first one
            String veriscontacts = strTel1;
            if (strTel1 == "" || strTel1.length() <= 8) {
                veriscontacts = "";
            }

            if (strTel2 != "" && veriscontacts.length() > 0) {
                if (strTel2.length() > 8) {
                    veriscontacts = veriscontacts + "/" + strTel2;
                }
            }

            // Keeps the end of the item rows, because invDetailsLength is reused for the header
            // positions below.
            int detailsEnd = invDetailsLength;
            // The page height is detailsEnd + 400. The totals need up to 320 dots below
            // detailsEnd: the separator at +30, the first total at +50, seven more rows to the
            // print date at +290, and the optional reprint row at +320. Adding rows below the
            // items eats into this margin.
            fHeader.append("! 0 200 200 " + String.valueOf(detailsEnd + 400) + " 1\r\n");
            // The separators run from x=20 to x=575, matching this page width.
            fHeader.append("PW 575\r\n");
            fHeader.append("TONE 0\r\n");
            fHeader.append("SPEED 3\r\n");
            fHeader.append("ON-FEED IGNORE\r\n");
            fHeader.append("NO-PACE\r\n");
            fHeader.append("BAR-SENSE\r\n");
            // This must agree with the getBytes("UTF-8") call at the end. Otherwise non-ASCII
            // names and labels print garbled.
            fHeader.append("ENCODING UTF-8\r\n");

            //Address header
            invDetailsLength = 10;
            fHeader.append("LEFT\r\n");
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + strCompanyName + "\r\n");
            invDetailsLength += 35;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + strAdd1 + "," + strAdd2 + "\r\n");
            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + strAdd3 + "\r\n");
            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.disttel) + ": " + strTel + "/" + strExt + "\r\n");
            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.tax_no) + ": " + strTaxNo + "\r\n");
            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.salestel) + ": " + veriscontacts + "\r\n");

            invDetailsLength += 30;
            fHeader.append("RIGHT\r\n");
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + copyLabel + "\r\n");

            invDetailsLength += 30;
            fHeader.append("LEFT\r\n");
            fHeader.append("ST PHETSARATH_OT.TTF 10 13 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.return_receipt_title) + "\r\n");

            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.return_number) + ": " + strRetNo + "\r\n");
            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.return_date) + ": " + strReturnDate + "\r\n");

            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " (" + strCustCode + ") " + strCustName + "\r\n");
            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + strCustAdd1 + "," + strCustAdd2 + "\r\n");
            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + strCustAdd3 + "," + custPostcode + "\r\n");
            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + strCustTel + "\r\n");
            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.credit) + ": " + creditTerm + "\r\n");
            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.tax_no) + ": " + strCustTaxNo + "\r\n");
            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.remarks) + ": " + strRemarks + "\r\n");
            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.return_reason) + ": " + strReason + "\r\n");
            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + line_remarks2 + "\r\n");

            //Line
            invDetailsLength = 595;
            fHeader.append("L 20 " + String.valueOf(invDetailsLength) + " 575 " + String.valueOf(invDetailsLength) + " 2\r\n");

            //Start line items
            fHeader.append(fSales.toString());

            //End line items
            //List line
            invDetailsLength = detailsEnd + 30;
            fHeader.append("L 20 " + String.valueOf(invDetailsLength) + " 575 " + String.valueOf(invDetailsLength) + " 2\r\n");

            //Totals
            invDetailsLength += 20;
            fHeader.append("LEFT\r\n");
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.gross_total) + ":\r\n");
            fHeader.append("RIGHT\r\n");
            fHeader.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(invDetailsLength) + " " + invoiceTotals.grossTotal + "\r\n");
            fHeader.append("LEFT\r\n");

            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.promotion_discount) + ":\r\n");
            fHeader.append("RIGHT\r\n");
            fHeader.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(invDetailsLength) + " " + strDisc1 + "\r\n");
            fHeader.append("LEFT\r\n");

            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.discount) + "(" + strDisc2Rate + "%):\r\n");
            fHeader.append("RIGHT\r\n");
            fHeader.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(invDetailsLength) + " " + invoiceTotals.customerDiscount + "\r\n");
            fHeader.append("LEFT\r\n");

            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.taxable) + ":\r\n");
            fHeader.append("RIGHT\r\n");
            fHeader.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(invDetailsLength) + " " + invoiceTotals.taxable + "\r\n");
            fHeader.append("LEFT\r\n");

            invDetailsLength += 30;
            // Either the amount before tax or the non-taxable amount takes this row. Both options
            // use one row, so the page height holds either way.
            if (AppSettingsChecker.isApp021Enabled(context)) {
                fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.amount_before_tax) + ":\r\n");
                fHeader.append("RIGHT\r\n");
                fHeader.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(invDetailsLength) + " " + strAmtBeforeTax + "\r\n");
            } else {
                fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.non_taxable_amount) + ":\r\n");
                fHeader.append("RIGHT\r\n");
                fHeader.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(invDetailsLength) + " " + invoiceTotals.nonTaxable + "\r\n");
            }
            fHeader.append("LEFT\r\n");

            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.tax) + ":\r\n");
            fHeader.append("RIGHT\r\n");
            fHeader.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(invDetailsLength) + " " + invoiceTotals.tax + "\r\n");
            fHeader.append("LEFT\r\n");

            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.rounding_adjustment) + ":\r\n");
            fHeader.append("RIGHT\r\n");
            fHeader.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(invDetailsLength) + " " + strRounding + "\r\n");
            fHeader.append("LEFT\r\n");

            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.nett_total) + ":\r\n");
            fHeader.append("RIGHT\r\n");
            fHeader.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(invDetailsLength) + " " + invoiceTotals.grandTotal + "\r\n");

            invDetailsLength += 30;
            fHeader.append("RIGHT\r\n");
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.print_date) + ": " + printDate + "\r\n");

            // The reprint row is added only when the returned count is above 1. It is the +320 row
            // that the page height allows for.
            int iReprintCount = com.dravedex.sfa1.amount.MultiCurrencyHelper.getPrintCount("returninv", "returnno", returnNo, context);
            if (iReprintCount > 1) {
                invDetailsLength += 30;
                fHeader.append("RIGHT\r\n");
                fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.reprint) + ": " + String.valueOf(iReprintCount) + "\r\n");
            }

            fHeader.append("PRINT\r\n");
        }

        // Both cursors are closed before encoding, including when the header query returned no
        // row.
        if (!retHeader.isClosed()) {
            retHeader.close();
        }

        // The result stays null only if the UTF-8 encoding is rejected. Callers get no other
        // signal of that failure than the debug log.
        byte[] data = null;
        try {
            data = fHeader.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Log.d(TAG, ex.getMessage(), ex);
        }

        return data;
    }

/**
 * Builds a return receipt as printer command text: a label header, fixed header lines, one
 * two-line block per returned item, then the totals. Each line ends in CR LF.
 */
    /**
     * The retno value selects both the item rows and the header row. The receipt value is printed
     * right-justified on the header line at 195.
     */
    public byte[] buildReturnReceipt2(String retno, String receipt) {

        Time now = new Time();
        now.setToNow();
        String printDate = formatter.formatNow("dd/MM/yyyy HH:mm:ss");

        // For items
        Cursor c = null;
        // The item commands are collected apart from the header because the header's first line
        // needs the final y of the items.
        StringBuilder sbuffer = new StringBuilder("");
        String _uombarcode, _uomname, _productname, _condition, _qty, _amount;
        // Item rows start at 655, the y of the rule drawn under the header, and y carries on
        // through the totals block. Changing this start means moving that rule and the header
        // positions too.
        int y = 655;

        c = repository.getReturnDetails(retno);
        String stringForPrinter = "";
        // With no item rows, y stays 655 and the closing rule is drawn at 685.
        if (c.moveToFirst()) {
            while (c.isAfterLast() == false) {

                _productname = c.getString(c.getColumnIndex("productname"));
                _uombarcode = c.getString(c.getColumnIndex("uombarcode"));
                _qty = c.getString(c.getColumnIndex("qty"));
                _uomname = c.getString(c.getColumnIndex("uomname"));
                _amount = c.getString(c.getColumnIndex("amount"));

                // Condition 1 prints the good label and 2 the bad label. Any other value prints an
                // empty condition before the quantity.
                int cond = c.getInt(c.getColumnIndex("condition"));
                _condition = cond == 1 ? context.getString(R.string.condition_good) : "";
                if (cond == 2) {
                    _condition = context.getString(R.string.condition_bad);
                }

                // Each item switches to LEFT for the text and RIGHT for the amount, and ends back
                // on LEFT, so the next block starts left-justified.
                sbuffer.append("LEFT\r\n");
                sbuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " (" + _uombarcode + ") " + _productname + "\r\n");

                y += 30;

                sbuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + _condition + " - " + _qty + "/" + _uomname + "\r\n");

                sbuffer.append("RIGHT\r\n");

                sbuffer.append("T 0 2 20 " + String.valueOf(y) + " " + _amount + "\r\n");

                sbuffer.append("LEFT\r\n");

                // The last item advances only 10 instead of 30. With the 30 added before the
                // closing rule, that rule sits 40 below the last item's second line.
                y = (c.isLast() == false) ? y + 30 : y + 10;

                c.moveToNext();

            }
        }

        if (!c.isClosed()) {
            c.close();
        }

        // For header
        c = null;
        StringBuilder receiptHeaderBuilder = new StringBuilder("");
        c = repository.getReturnHeader(retno);

        String _companyname, _disttax, _dadd1, _dadd2, _dadd3, _dtel, _dext;
        String _returndte, _invoicedte, _username, _custname, _custtax,
                _custcode, _address1, _address2, _address3, _tel, _remarks,
                _retreason, _subtotal, _discount, _custdiscount, _tax,
                _taxable, _nontaxable, _totalbeforetax, _rounding, _custdiscrate,
                _grandtotal, _postcode, _creditterm, _returnno, _invoiceno,
                _contact1, _contact2;

        if (c.moveToFirst()) {

            _companyname = c.getString(c.getColumnIndex("companyname"));
            _disttax = c.getString(c.getColumnIndex("disttax"));
            _dadd1 = c.getString(c.getColumnIndex("dadd1"));
            _dadd2 = c.getString(c.getColumnIndex("dadd2"));
            _dadd3 = c.getString(c.getColumnIndex("dadd3"));
            _dtel = c.getString(c.getColumnIndex("dtel"));
            _dext = c.getString(c.getColumnIndex("dext"));
            _returndte = c.getString(c.getColumnIndex("returndte"));
            _returndte = formatter.formatDate(_returndte, "yyyy-MM-dd HH:mm:ss", "");

            _invoicedte = c.getString(c.getColumnIndex("invoicedte"));
            _invoicedte = formatter.formatDate(_invoicedte, "yyyy-MM-dd HH:mm:ss", "");

            _username = c.getString(c.getColumnIndex("username"));
            _custname = c.getString(c.getColumnIndex("custname"));
            _custtax = c.getString(c.getColumnIndex("custtax"));
            _custcode = c.getString(c.getColumnIndex("custcode"));
            _address1 = c.getString(c.getColumnIndex("address1"));
            _address2 = c.getString(c.getColumnIndex("address2"));
            _address3 = c.getString(c.getColumnIndex("address3"));
            _tel = c.getString(c.getColumnIndex("tel"));

            _remarks = c.getString(c.getColumnIndex("remarks"));
            _retreason = c.getString(c.getColumnIndex("retreason"));
            _subtotal = c.getString(c.getColumnIndex("subtotal"));
            _discount = c.getString(c.getColumnIndex("discount"));
            _custdiscount = c.getString(c.getColumnIndex("custdiscount"));
            _custdiscrate = c.getString(c.getColumnIndex("cdiscrate"));
            _tax = c.getString(c.getColumnIndex("tax"));
            _taxable = c.getString(c.getColumnIndex("taxable"));
            _nontaxable = c.getString(c.getColumnIndex("nontaxable"));

            _totalbeforetax = c.getString(c.getColumnIndex("totalbeforetax"));
            _rounding = c.getString(c.getColumnIndex("rounding"));
            _grandtotal = c.getString(c.getColumnIndex("grandtotal"));
            _postcode = c.getString(c.getColumnIndex("custpostcode"));
            _creditterm = c.getString(c.getColumnIndex("creditterm"));

            _returnno = c.getString(c.getColumnIndex("returnno"));
            _invoiceno = c.getString(c.getColumnIndex("invoiceno"));
            _contact1 = c.getString(c.getColumnIndex("contact1"));
            _contact2 = c.getString(c.getColumnIndex("contact2"));

            ArrayList<String> alUomname = new ArrayList<>();
            ArrayList<String> alPromoUomName = new ArrayList<>();

            String shortUOM = TextUtils.join("/", alUomname);
            String fullUOM = TextUtils.join("/", alPromoUomName);

            String names = shortUOM + "  " + fullUOM;

            // Long texts are cut to 35 characters per printed line
            String custNameLine;
            // The customer name, remarks and return reason must not be null here, since length()
            // is called on them.
            if (_custname.length() > 35) {
                custNameLine = _custname.substring(0, 35);
                _custname.substring(35);
            } else {
                custNameLine = _custname;
            }

            String remarksLine;
            if (_remarks.length() > 35) {
                remarksLine = _remarks.substring(0, 35);
                _remarks.substring(35);
            } else {
                remarksLine = _remarks;
            }

            // Only the return reason wraps: the first 35 characters print at 585 and the rest goes
            // on the line at 615. A 50-character reason prints 35 and then 15 characters. The name
            // and remarks print only their first 35 characters.
            String reasonOverflow;
            if (_retreason.length() > 35) {
                String reasonLine = _retreason.substring(0, 35);
                reasonOverflow = _retreason.substring(35);
                _retreason = reasonLine;
            } else {
                reasonOverflow = "";
            }

            // Should not connote if length 8 or below
            String contactTel = "";
            // The first contact must not be null here, since length() is called on it.
            if (_contact1 == "" || _contact1.length() <= 8) {
                _contact1 = "";
            } else {
                contactTel += _contact1;
            }

            if (_contact2 != "" && _contact1.length() > 0 && _contact2.length() > 8) {
                contactTel += "/" + _contact2;
            }

            // The prefix((!)) expected b4 the actual title
            receiptHeaderBuilder.append("! 0 200 200 " + String.valueOf(y + 400) + " 1\r\n");
            // The 575 matches the right end of the rules drawn at x 575.
            receiptHeaderBuilder.append("PW 575\r\n");

            receiptHeaderBuilder.append("TONE 0\r\n");
            receiptHeaderBuilder.append("SPEED 3\r\n");
            receiptHeaderBuilder.append("ON-FEED IGNORE\r\n");
            receiptHeaderBuilder.append("NO-PACE\r\n");
            receiptHeaderBuilder.append("BAR-SENSE\r\n");
            receiptHeaderBuilder.append("ENCODING ASCII\r\n");
            receiptHeaderBuilder.append("COUNTRY CP874\r\n");

            receiptHeaderBuilder.append("LEFT\r\n");

            // Header lines are fixed 30 apart, from 45 to 615, so every header line prints even
            // when its value is empty.
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 10 " + _companyname + "\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 45 " + _dadd1 + "," + _dadd2 + "\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 75 " + _dadd3 + "\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 105 " + context.getString(R.string.disttel) + ": " + _dtel + "/" + _dext + "\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 135 " + context.getString(R.string.tax_no) + ": " + _disttax + "\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 165 " + context.getString(R.string.salestel) + ": " + contactTel + "\r\n");
            receiptHeaderBuilder.append("RIGHT\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 195 " + receipt + "\r\n");
            receiptHeaderBuilder.append("LEFT\r\n");

            receiptHeaderBuilder.append("ST ANGSANA.FNT 15 13 20 225 " + context.getString(R.string.return_receipt_title) + "\r\n");

            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 255 " + context.getString(R.string.return_number) + ": " + _returnno + "\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 285 " + context.getString(R.string.invoice_number) + ": " + _invoiceno + "\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 315 " + context.getString(R.string.invoice_date) + ": " + _invoicedte + "\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 345 " + context.getString(R.string.return_date) + ": " + _returndte + "\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 375 (" + _custcode + ") " + custNameLine + "\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 405 " + _address1 + "," + _address2 + "\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 435 " + _address3 + "," + _postcode + "\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 465 " + _tel + "\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 495 " + context.getString(R.string.credit) + ": " + _creditterm + "\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 525 " + context.getString(R.string.tax_no) + ": " + _custtax + "\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 555 " + context.getString(R.string.remarks) + ": " + remarksLine + "\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 585 " + context.getString(R.string.return_reason) + ": " + _retreason + "\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 615 " + reasonOverflow + "\r\n");

            // Receipt starts here

            receiptHeaderBuilder.append("L 20 655 575 655 2\r\n");

            // The items are spliced in here, after the header and its rule, though they were built
            // earlier.
            String data = sbuffer.toString(); // items
            receiptHeaderBuilder.append(data);

            y += 30;

            receiptHeaderBuilder.append("L 20 " + String.valueOf(y) + " 575 " + String.valueOf(y) + " 2\r\n");

            y += 20;

            receiptHeaderBuilder.append("LEFT\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.gross_total) + ":" + "\r\n");
            receiptHeaderBuilder.append("RIGHT\r\n");
            receiptHeaderBuilder.append("T 0 2 20 " + String.valueOf(y) + " " + _subtotal + "\r\n");


            y += 30;

            receiptHeaderBuilder.append("LEFT\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.promotion_discount) + ":" + "\r\n");
            receiptHeaderBuilder.append("RIGHT\r\n");
            receiptHeaderBuilder.append("T 0 2 20 " + String.valueOf(y) + " " + _discount + "\r\n");

            y += 30;

            receiptHeaderBuilder.append("LEFT\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.discount) + "("+_custdiscrate+"%):"  + "\r\n");
            receiptHeaderBuilder.append("RIGHT\r\n");
            receiptHeaderBuilder.append("T 0 2 20 " + String.valueOf(y) + " " + _custdiscount + "\r\n");

            y += 30;

            receiptHeaderBuilder.append("LEFT\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.taxable) + ":"  + "\r\n");
            receiptHeaderBuilder.append("RIGHT\r\n");
            receiptHeaderBuilder.append("T 0 2 475 " + String.valueOf(y) + " " + _taxable + "\r\n");

            y += 30;

            receiptHeaderBuilder.append("LEFT\r\n");

            // Exactly one of these two lines is printed, so the totals block keeps the same height
            // and the label height computed above stays valid.
            if (AppSettingsChecker.isApp021Enabled(context)) {

                receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.amount_before_tax) + ":"  + "\r\n");
                receiptHeaderBuilder.append("RIGHT\r\n");
                receiptHeaderBuilder.append("T 0 2 475 " + String.valueOf(y) + " " + _totalbeforetax + "\r\n");

            } else {

                receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.non_taxable_amount) + ":" + "\r\n");
                receiptHeaderBuilder.append("RIGHT\r\n");
                receiptHeaderBuilder.append("T 0 2 475 " + String.valueOf(y) + " " + _nontaxable + "\r\n");

            }


            y += 30;

            receiptHeaderBuilder.append("LEFT\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.tax) +":" + "\r\n");
            receiptHeaderBuilder.append("RIGHT\r\n");
            receiptHeaderBuilder.append("T 0 2 20 " + String.valueOf(y) + " " + _tax + "\r\n");

            y += 30;


            receiptHeaderBuilder.append("LEFT\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.rounding_adjustment) + ":"  + "\r\n");
            receiptHeaderBuilder.append("RIGHT\r\n");
            receiptHeaderBuilder.append("T 0 2 20 " + String.valueOf(y) + " " + _rounding + "\r\n");

            y += 30;

            receiptHeaderBuilder.append("LEFT\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.nett_total) + ":"  + "\r\n");
            receiptHeaderBuilder.append("RIGHT\r\n");
            receiptHeaderBuilder.append("T 0 2 20 " + String.valueOf(y) + " " + _grandtotal + "\r\n");

            y += 30;

            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.print_date) + ": " + printDate + "\r\n");
            receiptHeaderBuilder.append("PRINT\r\n");

            stringForPrinter = receiptHeaderBuilder.toString();
        }

        // This check also covers the header cursor when it has no row, so it is closed on both
        // paths.
        if (!c.isClosed()) {
            c.close();
        }

        byte[] bytes = null;
        try {
            // The bytes are encoded as MS874 to match the COUNTRY CP874 setting sent in the
            // header. If the encoding is unsupported, the result is null. If the header cursor has
            // no row, the text is empty and a zero-length array is returned.
            bytes = stringForPrinter.getBytes("MS874");
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, e.getMessage(), e);
        }

        return bytes;
    }

/**
 * Builds the printer command text for a return receipt. The item rows are laid out first, then
 * wrapped with the header, page setup and footer.
 */
    /**
     * Returns the full command stream as UTF-8 bytes. The return number selects the detail rows,
     * header row and totals, and the invoice number is printed as given.
     */
    public byte[] buildReturnReceipt3(String returnno, String invoiceno)
    {
        Time now = new Time();
        now.setToNow();

        String printdte = formatter.formatNow( "dd/MM/yyyy HH:mm:ss");

        StringBuilder builder = new StringBuilder("");

        // The totals are computed from the return tables keyed by return number, and they supply
        // the per-line amounts used in the item loop.
        InvoiceTotals totals = loadInvoicePrintData("returninv", "returninvdetails", returnno, "returnno");

        // This width and the "PW 575" page width must change together, since the dividers are
        // drawn across this width.
        int designwidth = 575;

        int count = 0;
        // This must stay equal to the y of the divider drawn before the item rows, or the first
        // item will overlap it.
        int startitempos = 655; //beginning position to print item detail
        int linepos = 655;
        Cursor cursor = this.repository.getReturnDetails(returnno);

        StringBuilder array = new StringBuilder("");

        if (cursor.moveToFirst()) {
            do {
                String qty = "";
                String uom = "";
                String uombarcode = "";
                String amount = "";
                String productname = "";
                int condition = 0;
                String conditionstr = "";

                productname = cursor.getString(cursor.getColumnIndex("productname"));
                uombarcode = cursor.getString(cursor.getColumnIndex("uombarcode"));
                qty = cursor.getString(cursor.getColumnIndex("qty"));
                uom = cursor.getString(cursor.getColumnIndex("uomname"));
                amount = cursor.getString(cursor.getColumnIndex("amount"));
                condition = cursor.getInt(cursor.getColumnIndex("condition"));

                // Only codes 1 and 2 get a label. Any other value prints an empty condition before
                // the quantity.
                if(condition == 1)
                {
                    conditionstr = this.context.getString(R.string.condition_good);
                }
                if(condition == 2)
                {
                    conditionstr = this.context.getString(R.string.condition_bad);
                }

                // Each item starts 30 below the previous item's end. The first item therefore sits
                // at 685, just under the divider drawn at 655.
                linepos = startitempos + 30;

                array.append("LEFT" + "\r\n");
                // Names over 60 characters are split 30/30/rest, and the third part is not cut
                // further. Names of 31 to 60 characters are split 30/rest. The barcode prefix only
                // goes on the first line, and each extra line adds 30 to the height.
                if(productname.length() > 60)
                {
                    String line1 = productname.substring(0, 30);
                    String line2 = productname.substring(30, 60);
                    String line3 = productname.substring(60);

                    array.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " (" + uombarcode + ") " + line1 + "\r\n");

                    linepos += 30;
                    array.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " " + line2 + "\r\n");

                    linepos += 30;
                    array.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " " + line3 + "\r\n");
                }
                else {
                    if (productname.length() > 30) {

                        String line1 = productname.substring(0, 30);
                        String line2 = productname.substring(30);

                        array.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " (" + uombarcode + ") " + line1 + "\r\n");

                        linepos += 30;
                        array.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " " + line2 + "\r\n");

                    } else {
                        array.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " (" + uombarcode + ") " + productname + "\r\n");
                    }
                }

                linepos += 30;
                array.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " " + conditionstr + " - "  +  qty + "/" + uom + "\r\n");

                array.append("RIGHT" + "\r\n");
                // This takes the line amount by row position, so totals.lineAmounts needs at least
                // one entry per detail row, in the same order as getReturnDetails returns them.
                // The amount is printed right-aligned on the same y as the condition and quantity
                // line.
                array.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(linepos) + " " + totals.lineAmounts.get(count) + "\r\n");

                array.append("LEFT" + "\r\n");

                // The last item gets a 20 gap instead of 30, so the bottom divider placed 30 below
                // sits closer to it.
                if(!cursor.isLast())
                {
                    linepos += 30;
                }
                else {
                    linepos += 20;
                }

                startitempos = linepos; //store the last line position
                count++;
            } while (cursor.moveToNext());
        }

        // The detail cursor is closed before the header query opens a second cursor.
        if(!cursor.isClosed()) {
            cursor.close();
        }

        // The header is built only after the item loop because the page length in its first
        // command depends on how far the item rows reached.
        StringBuilder header = new StringBuilder("");

        Cursor cursor1 = this.repository.getReturnHeader(returnno);

        // If the return header row is missing, nothing is appended at all, the item rows are
        // dropped, and the result is an empty byte array.
        if (cursor1.moveToFirst()) {

            String disttax = "";
            String dadd1 = "";
            String dadd2 = "";
            String dadd3 = "";
            String dtel = "";
            String dext = "";
            String retdate = "";
            String invdate = "";
            String user = "";
            String companyname = "";
            String custname = "";
            String custcode = "";
            String custtax = "";
            String address1 = "";
            String address2 = "";
            String address3 = "";
            String tel = "";
            String remarks = "";
            String retreason = "";
            String subtotal = "";
            String discount = "";
            String custdiscount = "";
            String crate = "";
            String tax = "";
            String taxable = "";
            String nontaxable = "";
            String gtotal = "";
            String roundadj = "";
            String ntotal = "";
            String custpostcode = "";
            String terms = "";
            String retno = "";
            String invno = "";
            String contact1 = "";
            String contact2 = "";

            companyname = cursor1.getString(cursor1.getColumnIndex("companyname"));
            disttax = cursor1.getString(cursor1.getColumnIndex("disttax"));
            dadd1 = cursor1.getString(cursor1.getColumnIndex("dadd1"));
            dadd2 = cursor1.getString(cursor1.getColumnIndex("dadd2"));
            dadd3 = cursor1.getString(cursor1.getColumnIndex("dadd3"));
            dtel = cursor1.getString(cursor1.getColumnIndex("dtel"));
            dext = cursor1.getString(cursor1.getColumnIndex("dext"));
            retdate = cursor1.getString(cursor1.getColumnIndex("returndte"));
            // Stored dates are expected in "yyyy-MM-dd HH:mm:ss" and are reprinted in the format
            // chosen in settings.
            retdate = this.formatter.reformatDateFromSettings(retdate, "yyyy-MM-dd HH:mm:ss", "");
            invdate= cursor1.getString(cursor1.getColumnIndex("invoicedte"));
            invdate = this.formatter.reformatDateFromSettings(invdate, "yyyy-MM-dd HH:mm:ss", "");
            user = cursor1.getString(cursor1.getColumnIndex("username"));
            custname= cursor1.getString(cursor1.getColumnIndex("custname"));
            custtax= cursor1.getString(cursor1.getColumnIndex("custtax"));
            custcode= cursor1.getString(cursor1.getColumnIndex("custcode"));
            address1= cursor1.getString(cursor1.getColumnIndex("address1"));
            address2= cursor1.getString(cursor1.getColumnIndex("address2"));
            address3= cursor1.getString(cursor1.getColumnIndex("address3"));
            tel= cursor1.getString(cursor1.getColumnIndex("tel"));
            remarks= cursor1.getString(cursor1.getColumnIndex("remarks"));
            retreason= cursor1.getString(cursor1.getColumnIndex("retreason"));
            subtotal= cursor1.getString(cursor1.getColumnIndex("subtotal"));
            discount= cursor1.getString(cursor1.getColumnIndex("discount"));
            custdiscount= cursor1.getString(cursor1.getColumnIndex("custdiscount"));
            crate= cursor1.getString(cursor1.getColumnIndex("cdiscrate"));
            tax= cursor1.getString(cursor1.getColumnIndex("tax"));
            taxable= cursor1.getString(cursor1.getColumnIndex("taxable"));
            nontaxable= cursor1.getString(cursor1.getColumnIndex("nontaxable"));
            gtotal= cursor1.getString(cursor1.getColumnIndex("totalbeforetax"));
            roundadj= cursor1.getString(cursor1.getColumnIndex("rounding"));
            ntotal= cursor1.getString(cursor1.getColumnIndex("grandtotal"));
            custpostcode= cursor1.getString(cursor1.getColumnIndex("custpostcode"));
            terms = cursor1.getString(cursor1.getColumnIndex("creditterm"));
            retno = cursor1.getString(cursor1.getColumnIndex("returnno"));
            invno = cursor1.getString(cursor1.getColumnIndex("invoiceno"));
            contact1 = cursor1.getString(cursor1.getColumnIndex("contact1"));
            contact2 = cursor1.getString(cursor1.getColumnIndex("contact2"));

            List<String> numarray = new ArrayList<>();
            List<String> smarray = new ArrayList<>();

            String salestel = "";
            salestel = TextUtils.join("/", numarray);
            salestel += "  " + TextUtils.join("/", smarray);

            String printname = "";

            // The customer name is cut to 35 characters so it fits on one line after the code
            // prefix.
            if(custname.length() > 35) {
                printname = custname.substring(0, 35);
                String second = custname.substring(35);
            }
            else {
                printname = custname;
            }

            if(remarks.length() > 35) {
                String second = remarks.substring(35);
                remarks = remarks.substring(0, 35);
            }

            String seconreason = "";
            // The return reason is split at 35 characters. The rest goes into seconreason for a
            // separate line.
            if(retreason.length() > 35) {
                seconreason = retreason.substring(35);
                retreason = retreason.substring(0, 35);
            }

            if(contact1 != "") {
                // The sales phone shows contact1 only when it is longer than 8 characters.
                // Otherwise the field prints empty.
                if (contact1.length() > 8) {
                    salestel = contact1;
                }
                else {
                    salestel = "";
                }
            }
            else {
                salestel = "";
            }

            if(contact2 != "") {
                // contact2 is added only when contact1 was kept and contact2 is also longer than 8
                // characters.
                if (salestel.length() > 0 && contact2.length() > 8) {
                    salestel += "/" + contact2;
                }
            }

            // The page height is taken from where the item rows ended, plus 400. The footer below
            // needs up to 320 of that when the reprint line is added. For example, if the items
            // end at 900, the reprint line lands at 1220 on a 1300-tall page.
            header.append("! 0 200 200 " + String.valueOf(linepos + 400) + " " + "1" + "\r\n");
            header.append("PW 575" + "\r\n");

            header.append("TONE 0" + "\r\n");
            header.append("SPEED 3" + "\r\n");
            header.append("ON-FEED IGNORE" + "\r\n");
            header.append("NO-PACE" + "\r\n");
            header.append("BAR-SENSE" + "\r\n");
            // The printer is told the text is UTF-8, which must match the encoding used when the
            // command string is turned into bytes.
            header.append("ENCODING UTF-8" + "\r\n");

            header.append("LEFT" + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 9 11 20 10 " + companyname + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 9 11 20 45 " + dadd1 + "," + dadd2 + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 9 11 20 75 " + dadd3 + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 9 11 20 105 " + this.context.getString(R.string.disttel) + ": " + dtel + "/" + dext + "\r\n"); //disttel/distext
            header.append("ST PHETSARATH_OT.TTF 9 11 20 135 " + this.context.getString(R.string.tax_no) + ": " + disttax + "\r\n");//distr tax no
            header.append("ST PHETSARATH_OT.TTF 9 11 20 165 " + this.context.getString(R.string.salestel) + ": " + salestel + "\r\n");

            header.append("RIGHT" + "\r\n");
            // This prints the invoiceno argument, while the invoice number line further down uses
            // the invoiceno column of the header row.
            header.append("ST PHETSARATH_OT.TTF 9 11 20 195 " + invoiceno + "\r\n");

            header.append("LEFT" + "\r\n");

            header.append("ST PHETSARATH_OT.TTF 10 13 20 225 " + this.context.getString(R.string.return_receipt_title) + "\r\n");

            header.append("ST PHETSARATH_OT.TTF 9 11 20 255 " + this.context.getString(R.string.return_number) + ": " + retno + "\r\n");//return no
            header.append("ST PHETSARATH_OT.TTF 9 11 20 285 " + this.context.getString(R.string.invoice_number) + ": " + invno + "\r\n");//invoice no
            header.append("ST PHETSARATH_OT.TTF 9 11 20 315 " + this.context.getString(R.string.invoice_date) + ": " + invdate + "\r\n");//invoice date
            header.append("ST PHETSARATH_OT.TTF 9 11 20 345 " + this.context.getString(R.string.return_date) + ": " + retdate + "\r\n");//return date

            header.append("ST PHETSARATH_OT.TTF 9 11 20 375 " + "(" + custcode + ") " +  printname + "\r\n");//customer name
            header.append("ST PHETSARATH_OT.TTF 9 11 20 405 " + address1 + "," + address2 + "\r\n"); //customer address
            header.append("ST PHETSARATH_OT.TTF 9 11 20 435 " + address3 + "," + custpostcode + "\r\n"); //customer address
            header.append("ST PHETSARATH_OT.TTF 9 11 20 465 " + tel + "\r\n"); //customer tel
            header.append("ST PHETSARATH_OT.TTF 9 11 20 495 " + this.context.getString(R.string.credit) + ": " + terms + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 9 11 20 525 " + this.context.getString(R.string.tax_no) + ": " + custtax + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 9 11 20 555 " + this.context.getString(R.string.remarks) + ": " + remarks + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 9 11 20 585 " + this.context.getString(R.string.return_reason) + ": " + retreason + "\r\n"); //return reason
            header.append("ST PHETSARATH_OT.TTF 9 11 20 555 " + seconreason + "\r\n"); //return reason

            header.append("L 20 655 " + String.valueOf(designwidth) + " " + "655" + " " + "2" + "\r\n");
            header.append(array.toString());

            // With no detail rows, linepos stays at 655, so this divider lands at 685 and the page
            // is 1055 tall.
            linepos += 30;

            header.append("L 20 " + String.valueOf(linepos) + " " + String.valueOf(designwidth) + " " + String.valueOf(linepos) + " " + "2" + "\r\n");

            linepos += 20;

            //Build footer
            header.append("LEFT" + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " " + this.context.getString(R.string.gross_total) + ":" + "\r\n");
            header.append("RIGHT" + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(linepos) + " " + totals.grossTotal + "\r\n");

            linepos += 30; //increase line position

            header.append("LEFT" + "\r\n");
            // The promotion discount, amount before tax and rounding come straight from the header
            // row, while the other totals come from the computed InvoiceTotals.
            header.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " " + this.context.getString(R.string.promotion_discount) + ":" + "\r\n");
            header.append("RIGHT" + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(linepos) + " " + discount + "\r\n");

            linepos += 30; //increase line position

            header.append("LEFT" + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " " + this.context.getString(R.string.discount) + "(" + crate + "%):" + "\r\n");
            header.append("RIGHT" + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(linepos) + " " + totals.customerDiscount + "\r\n");

            linepos += 30; //increase line position

            header.append("LEFT" + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " " + this.context.getString(R.string.taxable) + ":" + "\r\n");
            header.append("RIGHT" + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(linepos) + " " + totals.taxable + "\r\n");

            linepos += 30; //increase line position

            header.append("LEFT" + "\r\n");

            // This setting picks between the header's amount before tax and the computed
            // non-taxable amount. Both take a single row, so the page height budget is unchanged.
            if(AppSettingsChecker.isApp021Enabled(this.context)) {
                header.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " " + this.context.getString(R.string.amount_before_tax) + ":" + "\r\n");
                header.append("RIGHT" + "\r\n");
                header.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(linepos) + " " + gtotal + "\r\n");
            }
            else {
                header.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " " + this.context.getString(R.string.non_taxable_amount) + ":" + "\r\n");
                header.append("RIGHT" + "\r\n");
                header.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(linepos) + " " + totals.nonTaxable + "\r\n");
            }

            linepos += 30; //increase line position

            header.append("LEFT" + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " " + this.context.getString(R.string.tax) + ":" + "\r\n");
            header.append("RIGHT" + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(linepos) + " " + totals.tax + "\r\n");

            linepos += 30; //increase line position

            header.append("LEFT" + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " " + this.context.getString(R.string.rounding_adjustment) + ":" + "\r\n");
            header.append("RIGHT" + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(linepos) + " " + roundadj + "\r\n");

            linepos += 30; //increase line position

            header.append("LEFT" + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " " + this.context.getString(R.string.nett_total) + ":" + "\r\n");
            header.append("RIGHT" + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " " + totals.grandTotal + "\r\n");

            linepos += 30; //increase line position

            header.append("RIGHT" + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " " + this.context.getString(R.string.print_date) + ": " + printdte + "\r\n");

            // The reprint line appears only from the second print onward and takes 30 of the
            // reserved footer space.
            int receiptprintcount = com.dravedex.sfa1.amount.MultiCurrencyHelper.getPrintCount("returninv", "returnno", returnno, this.context);

            if(receiptprintcount > 1) {
                header.append("RIGHT" + "\r\n");

                linepos += 30; //increase line position

                header.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " " + this.context.getString(R.string.reprint) + ": " + String.valueOf(receiptprintcount) + "\r\n");
            }

            header.append("PRINT" + "\r\n");
        }

        if(!cursor1.isClosed()) {
            cursor1.close();
        }

        byte[] array1 = null;
        try {
            // UTF-8 is a charset every Java runtime must support, so a null return from the catch
            // branch is not expected in practice.
            array1 = header.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, e.getMessage(), e);
        }

        return array1;
    }

/**
 * Builds printer label text for one invoice from a text template.
 */
    // Reads the PrintCPL invoice template, fills its placeholders with line items and
    // invoice data, and returns the text encoded in the template's encoding.
    public byte[] buildInvoiceBytes(String invoiceNo, String printType) {

        File extPath = null;
        extPath = context.getExternalFilesDir(null);
        // The template is read from <external files dir>/PrintCPL/PrintCPLInvoice.txt. The method
        // needs that directory to be available.
        String path = new java.io.File(extPath, "PrintCPL")
                .getAbsolutePath();
        File file = new File(path, "PrintCPLInvoice.txt");

        String headerString = "";
        String bodyString = "";
        String footerString = "";
        String encoding = "";
        String bodyType = "";
        String printText = "";

        int heightVal = 0;
        if (file.exists()) {

            BufferedReader br = null;
            try {
                String line;
                br = new BufferedReader(new FileReader(file));
                // Lines before the "<header>" marker go to the header. Lines between "<header>"
                // and "<body>" form the per-item template. Lines after "<body>" form the footer.
                // The marker lines are never copied; each carries a value after ':'.
                int headerstart = 1;
                int bodystart = 0;
                int footerstart = 0;
                while ((line = br.readLine()) != null) {
                    if (line.contains("<header>")) {// item detail template
                        headerstart = 0;
                        bodystart = 1;
                    }
                    if (line.contains("<body>")) {// totals and footer
                        bodystart = 0;
                        footerstart = 1;
                    }

                    // The second space-separated word of the ENCODING line names the charset for
                    // the final bytes. The line itself is still added to whichever section is
                    // active.
                    if (line.contains("ENCODING")) {
                        String[] linesEncoded = line.split(" ");
                        encoding = linesEncoded[1];
                    }
                    if (headerstart == 1) {
                        // A header line "Text;A,B" becomes "TextA" for the customer copy and
                        // "TextB" otherwise. The text after ';' is used as a regular expression,
                        // so it should hold no regex metacharacters.
                        if (line.contains(";")) {
                            String[] linedata = line.split(";");
                            String[] data = linedata[1].split(",");
                            String newdata = "";
                            if (printType.equals(context.getString(R.string.customer_copy))) {
                                newdata = data[0].trim();
                            } else {
                                newdata = data[1].trim();
                            }
                            line= line.replaceAll(";"+linedata[1],newdata);
                        }
                        headerString += line;
                        headerString += "\r\n";

                    }
                    if (bodystart == 1) {
                        if (!line.contains("<header>")) {
                            bodyString += line;
                            bodyString += "\r\n";
                        } else {
                            // The "<header>" marker supplies the starting y value after ':'. For
                            // example, "<header>:100" makes every later height count up from 100.
                            String[] detailHeight = line.split(":");
                            heightVal = formatter.parseIntSafe(detailHeight[1]);
                        }
                    }
                    if (footerstart == 1) {
                        if (!line.contains("<body>")) {
                            footerString += line;
                            footerString += "\r\n";
                        } else {
                            // The value after ':' on the "<body>" marker picks the layout. "F"
                            // (after trimming) selects the first branch below; any other value
                            // selects the second.
                            bodyType = line.split(":")[1];
                        }
                    }
                }
            } catch (IOException e) {
                // keep what was read so far
            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (IOException e) {
                    // ignored
                }
            }
            // Drop the trailing line break
            if (headerString.lastIndexOf("\r\n") > 0) {
                // The "> 0" check means a section holding nothing but one line break keeps that
                // break.
                headerString = headerString.substring(0, headerString.lastIndexOf("\r\n"));
            }
            if (bodyString.lastIndexOf("\r\n") > 0) {
                bodyString = bodyString.substring(0, bodyString.lastIndexOf("\r\n"));
            }
            if (footerString.lastIndexOf("\r\n") > 0) {
                footerString = footerString.substring(0, footerString.lastIndexOf("\r\n"));
            }

            //Get Current Date Time
            Time now = new Time();
            now.setToNow();

            // This pattern matches the input pattern passed to reformatDateFromSettings, so the
            // conversion is parsing what it expects.
            String formatNow = now.format("%Y-%m-%d %H:%M:%S");
            formatNow = this.formatter.reformatDateFromSettings(formatNow,"yyyy-MM-dd HH:mm:ss","");

            //Generate item list
            Cursor details = repository.getInvoiceDetails(invoiceNo);
            String invoicebody = "";
            int i = 0;
            // When the invoice has no detail rows, invoicebody stays empty, but it is still joined
            // between header and footer.
            if (details.moveToFirst()) {
                while (!details.isAfterLast()) {


                    String productcode = details.getString(details.getColumnIndex(
                            "productname"));
                    String productuombarcode = details.getString(details.getColumnIndex(
                            "uombarcode"));
                    String ldu = details.getString(details.getColumnIndex("ldu"));


                    String custdiscount = details.getString(details.getColumnIndex(
                            "custdiscount"));
                    String qty = details.getString(details.getColumnIndex("qty"));
                    String uomname = details.getString(details.getColumnIndex("uomname"));
                    String uprice = details.getString(details.getColumnIndex("uprice"));
                    String discount = details.getString(details.getColumnIndex("discount"));
                    String linetotal = details.getString(details.getColumnIndex("linetotal"));
                    String tax = details.getString(details.getColumnIndex("tax"));
                    String discountpercentage = details.getString(details.getColumnIndex(
                            "discountpercentage"));

                    String focText = "";
                    if("1".equals(details.getString(details.getColumnIndex("foc")))) {
                        focText = context.getResources().getString(R.string.foc);
                    }

                    // Numbered product label; the item template is filled per line
                    String Productname = i+1+" "+productcode;
                    // Each item starts from an untouched copy of the item template, because
                    // bodyString itself is never modified.
                    String bodyDetail = bodyString;

                    //Check bodytype
                    if(bodyType.trim().equals("F")){

                        // Layout F wraps names longer than 70 characters into two rows: the first
                        // 70 characters, then the rest indented by two spaces. The length includes
                        // the "n " index prefix, so "12 " counts as 3 characters.
                        if(Productname.length() > 70){
                            String Productname1 = Productname.substring(0,70);
                            String Productname2 = Productname.substring(70,Productname.length());
                            bodyDetail = bodyDetail.replaceAll("\\bProductNameVal1\\b",Productname1);
                            // heightVal is the running y position shared by all items and the
                            // footer. Each printed row adds 30. Starting at 100, a short name
                            // gives h1=130 and h13=160, and the next item gets h1=190.
                            heightVal = heightVal + 30;
                            bodyDetail = bodyDetail.replaceAll("\\bh1\\b",String.valueOf(heightVal));
                            bodyDetail = bodyDetail.replaceAll("\\bProductNameVal2\\b","  "+Productname2);
                            heightVal = heightVal + 30;
                            bodyDetail = bodyDetail.replaceAll("\\bh1a\\b",String.valueOf(heightVal));

                        }

                        else {
                            bodyDetail = bodyDetail.replaceAll("\\bProductNameVal1\\b",Productname);
                            heightVal = heightVal + 30;
                            bodyDetail = bodyDetail.replaceAll("\\bh1\\b",String.valueOf(heightVal));
                        }

                        heightVal = heightVal + 30;
                        bodyDetail = bodyDetail.replaceAll("\\bh13\\b",String.valueOf(heightVal));
                        bodyDetail =  bodyDetail.replaceAll("\\bProdCodeVal\\b",productuombarcode);
                        bodyDetail = bodyDetail.replaceAll("\\bqtyUOMVal\\b", qty+" "+uomname);
                        bodyDetail = bodyDetail.replaceAll("\\bUnitPriceVal\\b",uprice);
                        bodyDetail = bodyDetail.replaceAll("\\bDiscountVal\\b", formatter.formatDecimalString(discount));
                        bodyDetail = bodyDetail.replaceAll("\\bDiscountPercVal\\b", discountpercentage+"%");
                        bodyDetail = bodyDetail.replaceAll("\\bAmountVal\\b", formatter.formatDecimalString(linetotal));

                        // Lines that still contain ProductNameVal2 or ProductNameVal3 were not
                        // filled for this name length, so they are dropped to avoid blank rows.
                        // Each such placeholder is expected to sit on its own template line.
                        String bodySplit[] = bodyDetail.split("\r\n");
                        for(String detail : bodySplit){
                            if (!detail.contains("ProductNameVal2")&&!detail.contains("ProductNameVal3")) {
                                invoicebody += detail + "\r\n";
                            }
                        }

                    }

                    else {
                        // The second layout wraps at 35 characters. Names over 70 characters take
                        // three rows (35, 35, rest), names of 36 to 70 take two, and names of up
                        // to 35 take one. Only the first row is not indented.
                        if (Productname.length() > 70) {
                            String Productname1 = Productname.substring(0, 35);
                            String Productname2 = Productname.substring(35, 70);
                            String Productname3 = Productname.substring(70, Productname.length());
                            bodyDetail = bodyDetail.replaceAll("\\bProdCodeVal\\b",productuombarcode);
                            bodyDetail = bodyDetail.replaceAll("\\bProductNameVal1\\b", Productname1);
                            heightVal = heightVal + 30;
                            bodyDetail = bodyDetail.replaceAll("\\bh1\\b", String.valueOf(heightVal));
                            bodyDetail = bodyDetail.replaceAll("\\bProductNameVal2\\b", "  " + Productname2);
                            heightVal = heightVal + 30;
                            bodyDetail = bodyDetail.replaceAll("\\bh1a\\b", String.valueOf(heightVal));
                            bodyDetail = bodyDetail.replaceAll("\\bProductNameVal3\\b", "  " + Productname3);
                            heightVal = heightVal + 30;
                            bodyDetail = bodyDetail.replaceAll("\\bh1b\\b", String.valueOf(heightVal));

                        } else {
                            if (Productname.length() <= 35) {
                                bodyDetail = bodyDetail.replaceAll("\\bProdCodeVal\\b",productuombarcode);
                                bodyDetail = bodyDetail.replaceAll("\\bProductNameVal1\\b",Productname);
                                heightVal = heightVal + 30;
                                bodyDetail = bodyDetail.replaceAll("\\bh1\\b", String.valueOf(heightVal));
                            } else {
                                String Productname1 = Productname.substring(0, 35);
                                String Productname2 = Productname.substring(35, Productname.length());
                                bodyDetail = bodyDetail.replaceAll("\\bProdCodeVal\\b",productuombarcode);
                                bodyDetail = bodyDetail.replaceAll("\\bProductNameVal1\\b", Productname1);
                                heightVal = heightVal + 30;
                                bodyDetail = bodyDetail.replaceAll("\\bh1\\b", String.valueOf(heightVal));
                                bodyDetail = bodyDetail.replaceAll("\\bProductNameVal2\\b", "  " + Productname2);
                                heightVal = heightVal + 30;
                                bodyDetail = bodyDetail.replaceAll("\\bh1a\\b", String.valueOf(heightVal));
                            }
                        }

                        heightVal = heightVal + 30;
                        bodyDetail = bodyDetail.replaceAll("\\bh2\\b", String.valueOf(heightVal));
                        // For qty 5, unit BOX, ldu 12, price 100.00 and discount percentage 5,
                        // this yields " <foc> 5/BOX(x12) x 100.00 - <discount>(5)". If the item is
                        // not free of charge, the foc text is empty and two spaces lead.
                        bodyDetail = bodyDetail.replaceAll("\\bQtyUOMDiscVal\\b", " " +focText+" "+ qty + "/" + uomname + "(x" + ldu + ") x " + uprice + " - " + formatter.formatDecimalString(discount) + "(" + discountpercentage + ")");
                        bodyDetail = bodyDetail.replaceAll("\\bAmountVal\\b", formatter.formatDecimalString(linetotal));
                        // Each item in this layout leaves an extra 10 gap. Starting at 100, a
                        // one-row name gives h1=130 and h2=160, the position ends at 170, and the
                        // next item's h1 is 200.
                        heightVal = heightVal + 10;

                        String bodySplit[] = bodyDetail.split("\r\n");
                        for (String detail : bodySplit) {
                            if (!detail.contains("ProductNameVal2") && !detail.contains("ProductNameVal3")) {
                                invoicebody += detail + "\r\n";
                            }
                        }
                    }

                    i++;
                    details.moveToNext();
                }
            }

            // The cursor is closed whether or not any rows were read.
            if (!details.isClosed()) {
                details.close();
            }

            // Drop the trailing line break
            if (invoicebody.lastIndexOf("\r\n") > 0) {
                invoicebody = invoicebody.substring(0, invoicebody.lastIndexOf("\r\n"));
            }

            //Get Invoice Header Detail
            Cursor collectionHdr = repository.getInvoiceHeader(invoiceNo);

            // If there is no header row, every header and footer placeholder is left as literal
            // text. LabelHeight is still filled in later.
            if (collectionHdr.moveToFirst()) {

                String companyname = collectionHdr.getString(collectionHdr.getColumnIndex(
                        "companyname"));
                String disttax = collectionHdr.getString(collectionHdr.getColumnIndex("disttax"));
                String distadd1 = collectionHdr.getString(collectionHdr.getColumnIndex("dadd1"));
                String distadd2 = collectionHdr.getString(collectionHdr.getColumnIndex("dadd2"));
                String distadd3 = collectionHdr.getString(collectionHdr.getColumnIndex("dadd3"));
                String distPhone = collectionHdr.getString(collectionHdr.getColumnIndex("dtel"));
                String distExtPhone = collectionHdr.getString(collectionHdr.getColumnIndex("dext"));

                String invoiceDate = collectionHdr.getString(collectionHdr.getColumnIndex("invoicedte"));
                invoiceDate=this.formatter.reformatDateFromSettings(invoiceDate,"yyyy-MM-dd HH:mm:ss","");


                String username = collectionHdr.getString(collectionHdr.getColumnIndex("username"));
                String custname = collectionHdr.getString(collectionHdr.getColumnIndex("custname"));
                String altname = collectionHdr.getString(collectionHdr.getColumnIndex("altname"));
                String custtax = collectionHdr.getString(collectionHdr.getColumnIndex("custtax"));
                String custcode = collectionHdr.getString(collectionHdr.getColumnIndex("custcode"));
                String add1 = collectionHdr.getString(collectionHdr.getColumnIndex("address1"));
                String add2 = collectionHdr.getString(collectionHdr.getColumnIndex("address2"));
                String add3 = collectionHdr.getString(collectionHdr.getColumnIndex("address3"));
                String phoneNo = collectionHdr.getString(collectionHdr.getColumnIndex("tel"));
                String remarks = collectionHdr.getString(collectionHdr.getColumnIndex("remarks"));
                String subtotal = collectionHdr.getString(collectionHdr.getColumnIndex("subtotal"));
                String discounttotal = collectionHdr.getString(collectionHdr.getColumnIndex(
                        "discount"));
                String custDiscval = collectionHdr.getString(collectionHdr.getColumnIndex(
                        "custdiscount"));
                String custDiscRate = collectionHdr.getString(collectionHdr.getColumnIndex(
                        "cdiscrate"));

                String vat = collectionHdr.getString(collectionHdr.getColumnIndex("tax"));
                String taxableAmount = collectionHdr.getString(collectionHdr.getColumnIndex(
                        "taxable"));
                String nonTaxableAmount = collectionHdr.getString(collectionHdr.getColumnIndex(
                        "nontaxable"));
                String totalBeforeTax = collectionHdr.getString(collectionHdr.getColumnIndex(
                        "totalbeforetax"));
                String grandtotal = collectionHdr.getString(collectionHdr.getColumnIndex(
                        "grandtotal"));
                String zipcode = collectionHdr.getString(collectionHdr.getColumnIndex(
                        "custpostcode"));
                String creditTerm = collectionHdr.getString(collectionHdr.getColumnIndex(
                        "creditterm"));
                // The sales code comes from the current session, not from the invoice row.
                String salesCode = UserSession.getInstance().getSalesCode();
                String mobNumber1 = collectionHdr.getString(collectionHdr.getColumnIndex(
                        "contact1"));
                String mobNumber2 = collectionHdr.getString(collectionHdr.getColumnIndex(
                        "contact2"));
                String custTaxStatus = collectionHdr.getString(collectionHdr.getColumnIndex(
                        "Taxstatus"));
                String parentCustomer = collectionHdr.getString(collectionHdr.getColumnIndex(
                        "parentcompanyname"));
                String promoDisc = collectionHdr.getString(collectionHdr.getColumnIndex(
                        "discountpercentage"));
                String collectionNo = collectionHdr.getString(collectionHdr.getColumnIndex(
                        "collectionno"));

                //show UOM Qty Summary in invoice
                Cursor uomQtySummary = repository.getInvoiceUomSummary(invoiceNo);

                List<String> uomList = new ArrayList<String>();
                List<String> qtyList = new ArrayList<String>();

                if(uomQtySummary.moveToFirst()){
                    while (!uomQtySummary.isAfterLast()) {
                        String uomNameVal = uomQtySummary.getString(uomQtySummary.getColumnIndex("uomname"));
                        String qtyVal = uomQtySummary.getString(uomQtySummary.getColumnIndex("qty"));
                        uomList.add(uomNameVal);
                        qtyList.add(qtyVal);
                        uomQtySummary.moveToNext();
                    }
                }

                if (!uomQtySummary.isClosed()) {
                    uomQtySummary.close();
                }

                // The two lists are built in the same order, so the nth unit pairs with the nth
                // quantity. For example, BOX 3 and PCS 12 give "BOX/PCS  3/12".
                String joinedUomName = TextUtils.join("/", uomList);
                String joinedQtyVal = TextUtils.join("/", qtyList);
                String uomQtySummaryResult = joinedUomName+"  "+joinedQtyVal;

                String productName1 = "";
                String productName2 = "";
                String remark1 = "";
                String remark2 = "";
                String footcustomerName1 = "";
                String footcustomerName2 = "";

                // A first contact of 8 characters or fewer is blanked. The second contact is
                // appended after "/" only when the first was kept and the second is longer than 8
                // characters. For example, "0812345678" and "021234567" give
                // "0812345678/021234567".
                if (mobNumber1 == "" || mobNumber1.length() <= 8) {
                    mobNumber1 = "";
                }
                if (!(mobNumber2 == "") && mobNumber1.length() > 0 && mobNumber2.length() > 8) {
                    mobNumber1 = mobNumber1 + "/" + mobNumber2;
                }


                // In the header, the customer name wraps at 28 characters. The remainder goes to
                // CustNameVal2, which stays empty for short names.
                if (custname.length() > 28) {
                    productName1 = custname.substring(0, 28);
                    productName2 = custname.substring(28, custname.length());
                } else {
                    productName1 = custname;
                }


                // Remarks wrap at 35 characters into RemarkVal1 and RemarkVal2.
                if (remarks.length() > 35) {
                    remark1 = remarks.substring(0, 35);
                    remark2 = remarks.substring(35, remarks.length());
                } else {
                    remark1 = remarks;
                }

                //All Header Details
                headerString = headerString.replaceAll("\\bCompNameVal\\b", companyname);
                headerString = headerString.replaceAll("\\bCompAdd1Val\\b", distadd1);
                headerString = headerString.replaceAll("\\bCompAdd2Val\\b", distadd2);
                headerString = headerString.replaceAll("\\bCompAdd3Val\\b", distadd3);
                headerString = headerString.replaceAll("\\bCompPhoneNoVal\\b", distPhone + " " + distExtPhone);
                headerString = headerString.replaceAll("\\bDistTaxNoVal\\b", disttax);
                headerString = headerString.replaceAll("\\bSalesContactVal\\b", mobNumber1);
                headerString = headerString.replaceAll("\\bPrintTypeVal\\b", printType);
                headerString = headerString.replaceAll("\\bCurrentDateVal\\b", formatNow);
                headerString = headerString.replaceAll("\\bInvoiceDateVal\\b", invoiceDate);
                headerString = headerString.replaceAll("\\bCustCodeVal\\b", custcode);
                headerString = headerString.replaceAll("\\bSaleCodeVal\\b", salesCode);
                headerString = headerString.replaceAll("\\bInvoiceNoVal\\b", invoiceNo);
                // The \b word boundaries stop CustNameVal from matching inside CustNameVal1. For
                // the same reason, h1 does not match inside h1a or h13. This lets the replacements
                // run in any order.
                headerString = headerString.replaceAll("\\bCustNameVal\\b", productName1);
                headerString = headerString.replaceAll("\\bCustNameVal1\\b", productName1);
                headerString = headerString.replaceAll("\\bCustNameVal2\\b", productName2);
                headerString = headerString.replaceAll("\\bCustAdd1Val\\b", add1);
                headerString = headerString.replaceAll("\\bCustAdd2Val\\b", add2);
                headerString = headerString.replaceAll("\\bCustAdd3Val\\b", add3);
                headerString = headerString.replaceAll("\\bCustPostCodeVal\\b",zipcode);
                headerString = headerString.replaceAll("\\bCustTelNoVal\\b", phoneNo);
                headerString = headerString.replaceAll("\\bCreditTermVal\\b", creditTerm);
                headerString = headerString.replaceAll("\\bCustTaxNoVal\\b", custtax);
                headerString = headerString.replaceAll("\\bRemarkVal1\\b", remark1);
                headerString = headerString.replaceAll("\\bRemarkVal2\\b", remark2);

                String typevalue = "";

                // A collection number that is empty or only whitespace selects the "without
                // collection" type text.
                if(collectionNo.trim().length() == 0)
                {
                    typevalue = context.getResources().getString(R.string.invoice_type_without_collection);
                }
                else
                {
                    typevalue = context.getResources().getString(R.string.invoice_type_with_collection);
                }

                headerString = headerString.replaceAll("\\bInvoiceTypeVal\\b", typevalue);

                //Fill in totals and footer

                if(bodyType.trim().equals("F")){
                    // The F footer starts 50 below the last item row. Each footer row after that
                    // adds 30.
                    heightVal = heightVal + 50;
                    footerString = footerString.replaceAll("\\bh2\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bSubTotalVal\\b",subtotal);
                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh3\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bPromoDiscVal\\b",discounttotal);

                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh4\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bCustDiscRate\\b",custDiscRate);
                    footerString = footerString.replaceAll("\\bh4\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bCustDiscValper\\b",custDiscval);

                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh5\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bTotalIncDiscountVal\\b","");//total include discount

                    // When this setting is off, the h6 and TotalBeforeTax placeholders remain
                    // literal in the footer. The later rows do not shift up to fill the gap.
                    if (AppSettingsChecker.isApp021Enabled(context)) {
                        heightVal = heightVal + 30;
                        footerString = footerString.replaceAll("\\bh6\\b", String.valueOf(heightVal));
                        footerString = footerString.replaceAll("\\bTotalBeforeTax\\b", totalBeforeTax);
                    }

                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh7\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bVatVal\\b",vat);

                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh8\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bGrandTotalVal\\b",grandtotal);

                    //Text(Baht) Converter
                    heightVal = heightVal + 30;
                    // The grand total string is parsed to a number and then converted to words for
                    // TextBahtVal.
                    double getAmountGrandTotal = formatter.parseDouble(grandtotal);
                    BigDecimal bigDecimal = new BigDecimal(getAmountGrandTotal);
                    String bahtTextConverter = BahtTextConverter.toBahtText(bigDecimal);

                    footerString = footerString.replaceAll("\\bh9\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bTextBahtVal\\b",String.valueOf(bahtTextConverter));

                    heightVal = heightVal + 50;
                    footerString = footerString.replaceAll("\\bh10\\b",String.valueOf(heightVal));

                    heightVal = heightVal + 30;
                    String salesMan = UserSession.getInstance().getSalesCode()+" "+UserSession.getInstance().getSalesmanName();
                    // The salesman label is the sales code, a space and the name. Beyond 15
                    // characters it wraps into two indented rows at h11 and h11a.
                    if (salesMan.length() > 15) {
                        String SalesMan1 = salesMan.substring(0, 15);
                        String SalesMan2 = salesMan.substring(15, salesMan.length());
                        footerString = footerString.replaceAll("\\bh11\\b", String.valueOf(heightVal));
                        footerString = footerString.replaceAll("\\bSalesManVal1\\b", "  " + SalesMan1);
                        heightVal = heightVal + 30;
                        footerString = footerString.replaceAll("\\bh11a\\b", String.valueOf(heightVal));
                        footerString = footerString.replaceAll("\\bSalesManVal2\\b", "  " + SalesMan2);

                    } else {
                        footerString = footerString.replaceAll("\\bh11\\b", String.valueOf(heightVal));
                        footerString = footerString.replaceAll("\\bSalesManVal1\\b", "  " + salesMan);
                    }

                    // The footer customer name wraps at 30 characters and uses the same h11 and
                    // h11a placeholders as the salesman block. Any of these already replaced above
                    // are not found again here.
                    if (custname.length() > 30) {
                        footcustomerName1 = custname.substring(0, 30);
                        footcustomerName2 = custname.substring(30, custname.length());
                        footerString = footerString.replaceAll("\\bh11\\b", String.valueOf(heightVal));
                        footerString = footerString.replaceAll("\\bFootCustNameVal1\\b", "  " + footcustomerName1);
                        heightVal = heightVal + 30;
                        footerString = footerString.replaceAll("\\bh11a\\b", String.valueOf(heightVal));
                        footerString = footerString.replaceAll("\\bFootCustNameVal2\\b", "  " + footcustomerName2);
                    } else {
                        footerString = footerString.replaceAll("\\bh11\\b", String.valueOf(heightVal));
                        footerString = footerString.replaceAll("\\bFootCustNameVal1\\b", "  " + custname);
                    }

                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh11b\\b", String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bFootCustAltNameVal\\b", "  " + altname);

                    //Print Date Time
                    heightVal = heightVal + 30;

                    // This uses the same "now" as CurrentDateVal, so both dates print the same
                    // moment.
                    String formatPrintDate = now.format("%Y-%m-%d %H:%M:%S");
                    formatPrintDate = this.formatter.reformatDateFromSettings(formatPrintDate,"yyyy-MM-dd HH:mm:ss","");

                    footerString = footerString.replaceAll("\\bh12\\b", String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bPrintDateVal\\b", "  " + formatPrintDate);

                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh14\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bPromoDiscPercVal\\b",promoDisc);
                }

                else{
                    // The second footer layout uses fixed offsets from the last item row. For
                    // example, ending the items at 170 gives h3=200, h4=220 and h5=250.
                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh3\\b",String.valueOf(heightVal));
                    heightVal = heightVal + 20;
                    footerString = footerString.replaceAll("\\bh4\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bSubTotalVal\\b",subtotal);

                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh5\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bPromoDiscVal\\b",discounttotal);

                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh6\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bCustDiscRate\\b",custDiscRate);
                    footerString = footerString.replaceAll("\\bCustDiscValper\\b", custDiscval);

                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh7\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bTaxableVal\\b", taxableAmount);

                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh8\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bNonTaxableVal\\b", nonTaxableAmount);

                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh9\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bVatVal\\b",vat);

                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh10\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bGrandTotalVal\\b",grandtotal);

                    // This layout leaves a 180 gap before h11.
                    heightVal = heightVal + 180;
                    footerString = footerString.replaceAll("\\bh11\\b",String.valueOf(heightVal));

                    heightVal = heightVal + 10;
                    footerString = footerString.replaceAll("\\bh12\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bSaleCodeVal\\b",salesCode);

                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh13\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bUserNameVal\\b",username);

                    heightVal = heightVal + 60;
                    footerString = footerString.replaceAll("\\bh14\\b",String.valueOf(heightVal));

                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh15\\b",String.valueOf(heightVal));

                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh16\\b",String.valueOf(heightVal));

                    heightVal = heightVal + 40;
                    footerString = footerString.replaceAll("\\bh17\\b",String.valueOf(heightVal));

                    heightVal = heightVal + 10;
                    footerString = footerString.replaceAll("\\bh18\\b", String.valueOf(heightVal));

                    heightVal = heightVal + 40;
                    footerString = footerString.replaceAll("\\bh19\\b", String.valueOf(heightVal));

                    heightVal = heightVal + 10;
                    footerString = footerString.replaceAll("\\bh20\\b", String.valueOf(heightVal));

                    heightVal = heightVal + 40;
                    footerString = footerString.replaceAll("\\bh21\\b",String.valueOf(heightVal));

                    heightVal = heightVal + 20;
                    footerString = footerString.replaceAll("\\bh22\\b",String.valueOf(heightVal));

                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh23\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bUOMQtyVal\\b",uomQtySummaryResult);

                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh24\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bCurrentDateVal\\b",formatNow);
                }
            }
            if (!collectionHdr.isClosed()) {
                collectionHdr.close();
            }

            // LabelHeight can only be filled once the body and footer have advanced heightVal to
            // the bottom, so this step must stay last. A final position of 1400 writes 1500, which
            // includes a 100 margin.
            heightVal = heightVal + 100;
            headerString = headerString.replaceAll("\\bLabelHeight\\b",String.valueOf(heightVal));

            // The header, items and footer are joined with CRLF, and the result ends with one
            // trailing CRLF.
            printText = headerString+"\r\n"+invoicebody+"\r\n"+footerString+"\r\n";
        } else {

            // When the template is missing, the user sees a toast and printText stays empty.
            Toast.makeText(context,
                    context.getResources().getString(
                            R.string.error_invoice_cplprint),
                    Toast.LENGTH_SHORT).show();
        }

        // This returns null when the named encoding is not supported, so callers must handle a
        // null result.
        byte[] printBytes = null;
        try {
            printBytes = printText.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, e.getMessage(), e);
        }
        return printBytes;
    }

/**
 * 打印数据（字节流）生成。
 */
    // 按 PrintCPL/PrintCPLInvoice.txt 模板生成发票打印字节
    public byte[] getPrintBytes(String invoiceNo, String PrintType) {
        File PrintDir = context.getExternalFilesDir(null);
        final String PrintCPLDir = new File(PrintDir, "PrintCPL").getAbsolutePath();
        final File PrintCPLDirFile = new File(PrintCPLDir, "PrintCPLInvoice.txt");
        String strReturn = "";
        String Encoding = "";
        if (PrintCPLDirFile.exists()) {
            String Header = "";
            String Body = "";
            String Footer = "";
            String LayoutMode = "";
            String LabelHeightA = "";
            int LabelHeight = 0;
            // The template is split by marker lines. Text before the <header> line is the printer
            // header, text between <header> and <body> is the per-item template held in Body, and
            // text after <body> goes to Footer. Marker lines are never copied; they only carry a
            // value after ":".
            boolean start = true;
            boolean doHeader = false;
            boolean doBody = false;

            // A read error ends parsing but keeps whatever sections were read up to that point.
            try {
                BufferedReader br = new BufferedReader(new FileReader(PrintCPLDirFile));
                String line;
                while ((line = br.readLine()) != null) {
                    // The flags change before the section checks below. That order keeps each
                    // marker line out of both the section before it and the one after it.
                    if (line.contains("<header>")) {
                        doHeader = true;
                        start = false;
                    }

                    if (line.contains("<body>")) {
                        doBody = true;
                        doHeader = false;
                    }

                    // Takes the word after the first space, e.g. "ENCODING UTF-8" gives "UTF-8".
                    // Any line containing ENCODING counts, and that line is still copied into its
                    // section.
                    if (line.contains("ENCODING")) {
                        Encoding = line.split(" ")[1];
                    }

                    if (start == true) {
                        // Only before <header>, a ";a,b" suffix chooses a height per copy: the
                        // first value for the customer copy and the second for any other print
                        // type. Example: "HEIGHT ;1200, 1000" becomes "HEIGHT 1200" or "HEIGHT
                        // 1000". The pair is matched as a regular expression in replaceAll.
                        if (line.contains(";")) {
                            LabelHeightA = line.split(";")[1];
                            String LabelHeight2 = "";
                            if (PrintType.equals(context.getString(R.string.customer_copy)))
                                LabelHeight2 = LabelHeightA.split(",")[0];
                            else
                                LabelHeight2 = LabelHeightA.split(",")[1];
                            String LabelHeight3 = LabelHeight2.trim();
                            line = line.replaceAll(";" + LabelHeightA, LabelHeight3);
                        }

                        Header += line;
                        Header += "\r\n";
                    }

                    // append to the line template
                    if (doHeader == true) {
                        if (!line.contains("<header>")) {
                            Body += line;
                            Body += "\r\n";
                        }
                        else {
                            // The value after ":" on the <header> marker is the starting height,
                            // e.g. "<header>:400" starts every later row position from 400.
                            LabelHeightA = line.split(":")[1];
                            LabelHeight = formatter.parseIntSafe(LabelHeightA);
                        }
                    }

                    // append to the footer template
                    if (doBody == true) {
                        if (!line.contains("<body>")) {
                            Footer = Footer + line;
                            Footer = Footer + "\r\n";
                        }
                        else {
                            // The value after ":" on the <body> marker picks the layout. Only "F"
                            // after trimming selects the first one; anything else selects the
                            // second.
                            LayoutMode = line.split(":")[1];
                        }
                    }
                }
                br.close();
            } catch (IOException e) {
            }

            // The trailing line break of each section is dropped so that the final join puts
            // exactly one "\r\n" between parts. The > 0 test leaves a section alone when its only
            // break is at index 0.
            if (Header.lastIndexOf("\r\n") > 0)
                Header = Header.substring(0, Header.lastIndexOf("\r\n"));
            if (Body.lastIndexOf("\r\n") > 0)
                Body = Body.substring(0, Body.lastIndexOf("\r\n"));
            if (Footer.lastIndexOf("\r\n") > 0)
                Footer = Footer.substring(0, Footer.lastIndexOf("\r\n"));

            Time now = new Time();
            now.setToNow();
            // The current time is first put in a fixed pattern so that reformatDateFromSettings
            // can convert it to the configured display format.
            String atTimetemp = now.format("%Y-%m-%d %H:%M:%S"); //yyyy-MM-dd HH:mm:ss
            String atTime = formatter.reformatDateFromSettings(atTimetemp, "yyyy-MM-dd HH:mm:ss", "");

            InvoiceTotals totals = loadInvoicePrintData("winvoice", "winvoicedetails", invoiceNo, "invoiceno");

            Cursor cursorinvoicedetails = repository.getInvoiceDetails(invoiceNo);

            String strTemp = "";
            int i = 0;
            int idx = 0;
            // With no detail rows strTemp stays empty, and the output still joins header and
            // footer around an empty line.
            if (cursorinvoicedetails.moveToFirst()) {
                while(!cursorinvoicedetails.isAfterLast()) {
                    String productname = cursorinvoicedetails.getString(cursorinvoicedetails.getColumnIndex("productname"));
                    String uombarcode = cursorinvoicedetails.getString(cursorinvoicedetails.getColumnIndex("uombarcode"));
                    String ldu = cursorinvoicedetails.getString(cursorinvoicedetails.getColumnIndex("ldu"));
                    String custdiscount = cursorinvoicedetails.getString(cursorinvoicedetails.getColumnIndex("custdiscount"));
                    String qty = cursorinvoicedetails.getString(cursorinvoicedetails.getColumnIndex("qty"));
                    String uomname = cursorinvoicedetails.getString(cursorinvoicedetails.getColumnIndex("uomname"));
                    String uprice = cursorinvoicedetails.getString(cursorinvoicedetails.getColumnIndex("uprice"));
                    String discount = cursorinvoicedetails.getString(cursorinvoicedetails.getColumnIndex("discount"));
                    String linetotal = cursorinvoicedetails.getString(cursorinvoicedetails.getColumnIndex("linetotal"));
                    String tax = cursorinvoicedetails.getString(cursorinvoicedetails.getColumnIndex("tax"));
                    String discountpercentage = cursorinvoicedetails.getString(cursorinvoicedetails.getColumnIndex("discountpercentage"));
                    double dCustDiscount = formatter.parseDouble(custdiscount);
                    double dDiscount = formatter.parseDouble(discount);
                    double dTax = formatter.parseDouble(tax);
                    double dLineTotal = formatter.parseDouble(linetotal);

                    String foc = "";

                    String focFlag = cursorinvoicedetails.getString(cursorinvoicedetails.getColumnIndex("foc"));
                    // Only the exact string "1" in the foc column marks a line. The label it gives
                    // is printed only by the non-F layout.
                    if ("1".equals(focFlag))
                        foc = context.getResources().getString(R.string.foc);

                    i = i + 1;

                    // Items are numbered from 1 in cursor order, with the barcode in parentheses,
                    // e.g. "3 (barcode)".
                    String productCode = i + " (" + uombarcode + ")";
                    String strMemo = Body;
                    if (LayoutMode.trim().equals("F")) {
                        // F-layout names wrap at 40 characters into at most three lines, and the
                        // third line takes the whole rest, so it can be longer than 40. Example: a
                        // 95-character name prints characters 0–39, 40–79 and 80–94 and advances
                        // the height by 90. Continuation lines get a two-space indent.
                        if (productname.length() > 80) {
                            String p1 = productname.substring(0, 40);
                            String p2 = productname.substring(40, 80);
                            String p3 = productname.substring(80);
                            // Placeholders are matched with \b on both sides, so "h1" does not hit
                            // "h1a", "h1b" or "h14", and "CustNameVal" does not hit
                            // "CustNameVal1". A placeholder renamed so that it becomes a whole
                            // word inside another would be filled twice.
                            strMemo = strMemo.replaceAll("\\bProdCodeVal\\b", productCode);
                            strMemo = strMemo.replaceAll("\\bProductNameVal1\\b", p1);
                            LabelHeight = LabelHeight + 30;
                            strMemo = strMemo.replaceAll("\\bh1\\b", LabelHeight + "");
                            strMemo = strMemo.replaceAll("\\bProductNameVal2\\b", "  " + p2);
                            LabelHeight = LabelHeight + 30;
                            strMemo = strMemo.replaceAll("\\bh1a\\b", LabelHeight + "");
                            strMemo = strMemo.replaceAll("\\bProductNameVal3\\b", "  " + p3);
                            LabelHeight = LabelHeight + 30;
                            strMemo = strMemo.replaceAll("\\bh1b\\b", LabelHeight + "");
                        } else if (productname.length() <= 40) {
                            strMemo = strMemo.replaceAll("\\bProdCodeVal\\b", productCode);
                            strMemo = strMemo.replaceAll("\\bProductNameVal1\\b", productname);
                            LabelHeight = LabelHeight + 30;
                            strMemo = strMemo.replaceAll("\\bh1\\b", LabelHeight + "");
                        } else {
                            String p11 = productname.substring(0, 40);
                            String p22 = productname.substring(40);
                            strMemo = strMemo.replaceAll("\\bProdCodeVal\\b", productCode);
                            strMemo = strMemo.replaceAll("\\bProductNameVal1\\b", p11);
                            LabelHeight = LabelHeight + 30;
                            strMemo = strMemo.replaceAll("\\bh1\\b", LabelHeight + "");
                            strMemo = strMemo.replaceAll("\\bProductNameVal2\\b", "  " + p22);
                            LabelHeight = LabelHeight + 30;
                            strMemo = strMemo.replaceAll("\\bh1a\\b", LabelHeight + "");
                        }
                        LabelHeight = LabelHeight + 30;
                        strMemo = strMemo.replaceAll("\\bh14\\b", LabelHeight + "");
                        LabelHeight = LabelHeight + 30;
                        strMemo = strMemo.replaceAll("\\bh15\\b", LabelHeight + "");
                        strMemo = strMemo.replaceAll("\\bqtyUOMVal\\b", qty + " " + uomname);
                        strMemo = strMemo.replaceAll("\\bUnitPriceVal\\b", uprice);
                        // The discount is printed with two decimals. This layout adds a "%" to the
                        // percentage, while the other shows it bare in parentheses.
                        strMemo = strMemo.replaceAll("\\bDiscountVal\\b", String.format("%.2f", dDiscount));
                        strMemo = strMemo.replaceAll("\\bDiscountPercVal\\b", discountpercentage + "%");
                        // lineAmounts is read by row position. It must hold one entry per detail
                        // row, in the order getInvoiceDetails returns them, or get fails on a
                        // later row.
                        strMemo = strMemo.replaceAll("\\bAmountVal\\b", totals.lineAmounts.get(idx));

                        // **Remove lines that match specific patterns**
                        String[] lines = strMemo.split("\r\n");
                        // The extra 10 is a gap counted once per item. A single-line F-mode item
                        // adds 100 in all (h1, h14, h15 and the gap).
                        LabelHeight = LabelHeight + 10;
                        strMemo = "";
                        for (String line : lines) {
                            // Lines that still hold ProductNameVal2 or ProductNameVal3 belong to a
                            // name too short to fill them, so they are dropped. The height was
                            // only advanced for lines actually filled, so rows and heights stay in
                            // step. Every kept line gets "\r\n", so each item ends with one.
                            if (!line.contains("ProductNameVal2") && !line.contains("ProductNameVal3")) {
                                strMemo = strMemo + line + "\r\n";
                            }
                        }
                    } else {
                        // The other layout wraps names at 35 characters instead; more than 70
                        // characters gives three lines.
                        if (productname.length() > 70) {
                            String p1 = productname.substring(0, 35);
                            String p2 = productname.substring(35, 70);
                            String p3 = productname.substring(70);
                            strMemo = strMemo.replaceAll("\\bProdCodeVal\\b", productCode);
                            strMemo = strMemo.replaceAll("\\bProductNameVal1\\b", p1);
                            LabelHeight = LabelHeight + 30;
                            strMemo = strMemo.replaceAll("\\bh1\\b", LabelHeight + "");
                            strMemo = strMemo.replaceAll("\\bProductNameVal2\\b", "  " + p2);
                            LabelHeight = LabelHeight + 30;
                            strMemo = strMemo.replaceAll("\\bh1a\\b", LabelHeight + "");
                            strMemo = strMemo.replaceAll("\\bProductNameVal3\\b", "  " + p3);
                            LabelHeight = LabelHeight + 30;
                            strMemo = strMemo.replaceAll("\\bh1b\\b", LabelHeight + "");
                        } else if (productname.length() <= 35) {
                            strMemo = strMemo.replaceAll("\\bProdCodeVal\\b", productCode);
                            strMemo = strMemo.replaceAll("\\bProductNameVal1\\b", productname);
                            LabelHeight = LabelHeight + 30;
                            strMemo = strMemo.replaceAll("\\bh1\\b", LabelHeight + "");
                        } else {
                            String p11 = productname.substring(0, 35);
                            String p22 = productname.substring(35);
                            strMemo = strMemo.replaceAll("\\bProdCodeVal\\b", productCode);
                            strMemo = strMemo.replaceAll("\\bProductNameVal1\\b", p11);
                            LabelHeight = LabelHeight + 30;
                            strMemo = strMemo.replaceAll("\\bh1\\b", LabelHeight + "");
                            strMemo = strMemo.replaceAll("\\bProductNameVal2\\b", "  " + p22);
                            LabelHeight = LabelHeight + 30;
                            strMemo = strMemo.replaceAll("\\bh1a\\b", LabelHeight + "");
                        }

                        LabelHeight = LabelHeight + 30;
                        strMemo = strMemo.replaceAll("\\bh2\\b", LabelHeight + "");
                        // Example: qty "2", uom "BOX", ldu "12", price "50.00", discount 5,
                        // percentage "10" and no foc give "  2/BOX(x12) x 50.00 - 5.00(10)". The
                        // two leading spaces stay even when foc is empty.
                        strMemo = strMemo.replaceAll("\\bQtyUOMDiscVal\\b", " "  + foc + " " + qty + "/" + uomname + "(x" + ldu + ") x " + uprice + " - " + String.format("%.2f", dDiscount) + "(" + discountpercentage + ")");
                        // Same positional lookup into lineAmounts as in the F layout; idx only
                        // advances once per row.
                        strMemo = strMemo.replaceAll("\\bAmountVal\\b",  totals.lineAmounts.get(idx));

                        // **Remove lines that match specific patterns**
                        String[] lines = strMemo.split("\r\n");
                        // A single-line item in this layout adds 70 in all (h1, h2 and the gap).
                        LabelHeight = LabelHeight + 10;
                        strMemo = "";
                        for (String line : lines) {
                            if (!line.contains("ProductNameVal2") && !line.contains("ProductNameVal3")) {
                                strMemo = strMemo + line + "\r\n";
                            }
                        }
                    }


                    strTemp = strTemp + strMemo;
                    idx += 1;
                    cursorinvoicedetails.moveToNext();
                }
            }
            if (!cursorinvoicedetails.isClosed())
                cursorinvoicedetails.close();

            if (strTemp.lastIndexOf("\r\n") > 0)
                strTemp = strTemp.substring(0, strTemp.lastIndexOf("\r\n"));

            // header part
            String SalesContact = "";
            // Read data from SQLite database for labels
            Cursor cursor = repository.getInvoiceHeader(invoiceNo);
            // Without a header row no header or footer placeholder is filled, but the LabelHeight
            // placeholder still is.
            if (cursor.moveToFirst()) {
                String companyname = cursor.getString(cursor.getColumnIndex("companyname"));
                String DistTaxNo = cursor.getString(cursor.getColumnIndex("disttax"));
                String CompAdd1Val = cursor.getString(cursor.getColumnIndex("dadd1"));
                String CompAdd2Val = cursor.getString(cursor.getColumnIndex("dadd2"));
                String CompAdd3Val = cursor.getString(cursor.getColumnIndex("dadd3"));
                String strdtel = cursor.getString(cursor.getColumnIndex("dtel"));
                String strdext = cursor.getString(cursor.getColumnIndex("dext"));
                String invoicedte = cursor.getString(cursor.getColumnIndex("invoicedte"));
                String invoicedte2 = formatter.reformatDateFromSettings(invoicedte, "yyyy-MM-dd HH:mm:ss", "");
                String username = cursor.getString(cursor.getColumnIndex("username"));
                String custname = cursor.getString(cursor.getColumnIndex("custname"));
                String altname = cursor.getString(cursor.getColumnIndex("altname"));
                String custtax = cursor.getString(cursor.getColumnIndex("custtax"));
                String custcode = cursor.getString(cursor.getColumnIndex("custcode"));
                String address1 = cursor.getString(cursor.getColumnIndex("address1"));
                String address2 = cursor.getString(cursor.getColumnIndex("address2"));
                String address3 = cursor.getString(cursor.getColumnIndex("address3"));
                String tel = cursor.getString(cursor.getColumnIndex("tel"));
                String remarks = cursor.getString(cursor.getColumnIndex("remarks"));
                String subTotal = cursor.getString(cursor.getColumnIndex("subtotal"));
                String promodiscount = cursor.getString(cursor.getColumnIndex("discount"));
                String custdiscount = cursor.getString(cursor.getColumnIndex("custdiscount"));
                String cdiscrate = cursor.getString(cursor.getColumnIndex("cdiscrate"));
                String strtax = cursor.getString(cursor.getColumnIndex("tax"));
                String strtaxable = cursor.getString(cursor.getColumnIndex("taxable"));
                String strnontaxable = cursor.getString(cursor.getColumnIndex("nontaxable"));
                String TotalbeforeTax = cursor.getString(cursor.getColumnIndex("totalbeforetax"));
                String grandTotal = cursor.getString(cursor.getColumnIndex("grandtotal"));
                String custpostcode = cursor.getString(cursor.getColumnIndex("custpostcode"));
                String creditterm = cursor.getString(cursor.getColumnIndex("creditterm"));
                String SaleCodeVal = UserSession.getInstance().getSalesCode();
                String ContactA1 = cursor.getString(cursor.getColumnIndex("contact1"));
                String ContactA2 = cursor.getString(cursor.getColumnIndex("contact2"));
                String strTaxstatus = cursor.getString(cursor.getColumnIndex("Taxstatus"));
                String strParentCompanyName = cursor.getString(cursor.getColumnIndex("parentcompanyname"));
                String paymentamountbytermsdiscountpercentage = cursor.getString(cursor.getColumnIndex("discountpercentage"));

                Cursor cursoruomsummary = repository.getInvoiceUomSummary(invoiceNo);

                List<String> myStrings = new ArrayList<String>();
                List<String> myStrings2 = new ArrayList<String>();

                if (cursoruomsummary.moveToFirst()) {
                    while(!cursoruomsummary.isAfterLast()) {
                        String uomname = cursoruomsummary.getString(cursoruomsummary.getColumnIndex("uomname"));
                        String qty = cursoruomsummary.getString(cursoruomsummary.getColumnIndex("qty"));

                        myStrings.add(uomname);
                        myStrings2.add(qty);

                        cursoruomsummary.moveToNext();
                    }
                }
                if (!cursoruomsummary.isClosed())
                    cursoruomsummary.close();

                // UOM names and quantities are joined in matching order, e.g. "BOX/PCS  3/12". The
                // result is used only by the non-F footer.
                String joinedUOM = TextUtils.join("/", myStrings);
                String joinedQty = TextUtils.join("/", myStrings2);

                String uomemotemp2 = joinedUOM + "  " + joinedQty;

                // contact1 is printed only when it is longer than 8 characters. contact2 is
                // appended after "/" only when contact1 was kept and contact2 is also longer than
                // 8.
                if (ContactA1 == "")
                    SalesContact = "";
                else if (ContactA1.length() <= 8)
                    SalesContact = "";
                else
                    SalesContact = ContactA1;

                if (ContactA2 != "")
                    if (SalesContact.length() > 0)
                        if (ContactA2.length() > 8)
                            SalesContact += "/" + ContactA2;

                String custnameA = "";
                String custnameB = "";

                // The header customer name splits at 28 characters into two parts, the second
                // holding the whole remainder. CustNameVal and CustNameVal1 both receive the first
                // part.
                if (custname.length() > 28) {
                    custnameA = custname.substring(0,28);
                    custnameB = custname.substring(28);
                }
                else {
                    custnameA = custname;
                    custnameB = "";
                }

                String remarksA = "";
                String remarksB = "";

                // Remarks split the same way at 35 characters.
                if (remarks.length() > 35) {
                    remarksA = remarks.substring(0,35);
                    remarksB = remarks.substring(35);
                }
                else {
                    remarksA = remarks;
                    remarksB = "";
                }

                Header = Header.replaceAll("\\bCompNameVal\\b", companyname);
                Header = Header.replaceAll("\\bCompAdd1Val\\b", CompAdd1Val);
                Header = Header.replaceAll("\\bCompAdd2Val\\b", CompAdd2Val);
                Header = Header.replaceAll("\\bCompAdd3Val\\b", CompAdd3Val);
                Header = Header.replaceAll("\\bCompPhoneNoVal\\b", strdtel + " " + strdext);
                Header = Header.replaceAll("\\bDistTaxNoVal\\b", DistTaxNo);
                Header = Header.replaceAll("\\bSalesContactVal\\b", SalesContact);
                Header = Header.replaceAll("\\bPrintTypeVal\\b", PrintType);
                Header = Header.replaceAll("\\bCurrentDateVal\\b", atTime);
                Header = Header.replaceAll("\\bInvoiceDateVal\\b", invoicedte2);
                Header = Header.replaceAll("\\bCustCodeVal\\b", custcode);
                Header = Header.replaceAll("\\bSaleCodeVal\\b", SaleCodeVal);
                Header = Header.replaceAll("\\bInvoiceNoVal\\b", invoiceNo);
                Header = Header.replaceAll("\\bCustNameVal\\b", custnameA);
                Header = Header.replaceAll("\\bCustNameVal1\\b", custnameA);
                Header = Header.replaceAll("\\bCustNameVal2\\b", custnameB);
                Header = Header.replaceAll("\\bCustAdd1Val\\b", address1);
                Header = Header.replaceAll("\\bCustAdd2Val\\b", address2);
                Header = Header.replaceAll("\\bCustAdd3Val\\b", address3);
                Header = Header.replaceAll("\\bCustPostCodeVal\\b", custpostcode);
                Header = Header.replaceAll("\\bCustTelNoVal\\b", tel);
                Header = Header.replaceAll("\\bCreditTermVal\\b", creditterm);
                Header = Header.replaceAll("\\bCustTaxNoVal\\b", custtax);
                Header = Header.replaceAll("\\bRemarkVal1\\b", remarksA);
                Header = Header.replaceAll("\\bRemarkVal2\\b", remarksB);


                // footer part
                if (LayoutMode.trim().equals("F")) {
                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh20\\b", LabelHeight + "");
                    String ExchageRateVal = "";
                    double dExchangeRate = formatter.parseDouble(totals.thirdCurrencyRate);
                    // The third currency rate follows the second, separated by " , ", only when it
                    // parses above zero.
                    if (dExchangeRate > 0.00) {
                        ExchageRateVal = totals.secondCurrencyRate + " , " + totals.thirdCurrencyRate;
                    }
                    else {
                        ExchageRateVal = totals.secondCurrencyRate;
                    }
                    Footer = Footer.replaceAll("\\bExchangeRateVal\\b", ExchageRateVal);

                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh2\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bSubTotalVal\\b", totals.grossTotal);
                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh3\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bPromoDiscVal\\b", promodiscount);
                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh4\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bCustDiscRate\\b", cdiscrate);
                    Footer = Footer.replaceAll("\\bh4\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bCustDiscValper\\b", totals.customerDiscount);
                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh5\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bTotalIncDiscountVal\\b", "");
                    // The TotalBeforeTax row and its 30-unit step exist only while this setting is
                    // on. Otherwise h6 and TotalBeforeTax stay as written in the template and
                    // later rows sit 30 higher.
                    if (AppSettingsChecker.isApp021Enabled(context)) {
                        LabelHeight = LabelHeight + 30;
                        Footer = Footer.replaceAll("\\bh6\\b", LabelHeight + "");
                        Footer = Footer.replaceAll("\\bTotalBeforeTax\\b", TotalbeforeTax);
                    }
                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh7\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bVatVal\\b", totals.tax);
                    LabelHeight = LabelHeight+ 30;
                    Footer = Footer.replaceAll("\\bh8\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bGrandTotalVal\\b", totals.grandTotal);
                    LabelHeight = LabelHeight + 30;
                    // The amount in words comes from the header's grandtotal column, while
                    // GrandTotalVal prints totals.grandTotal.
                    double dexinvoiceamount = formatter.parseDouble(grandTotal);
                    String BahtText =  BahtTextConverter.toBahtText(new BigDecimal(dexinvoiceamount));
                    Footer = Footer.replaceAll("\\bh9\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bTextBahtVal\\b", String.valueOf(BahtText));

                    // This step is 50 instead of the usual 30 for the h10 row.
                    LabelHeight = LabelHeight + 50;
                    Footer = Footer.replaceAll("\\bh10\\b", LabelHeight + "");

                    LabelHeight = LabelHeight + 30;
                    String SalesMan = UserSession.getInstance().getSalesCode() + " " + UserSession.getInstance().getSalesmanName();
                    // The salesman text is the sales code, a space and the name. Over 15
                    // characters it continues on the h11a row, and both rows are indented by two
                    // spaces.
                    if (SalesMan.length() > 15) {
                        String SalesMan1 = SalesMan.substring(0, 15);
                        String SalesMan2 = SalesMan.substring(15);
                        Footer = Footer.replaceAll("\\bh11\\b", LabelHeight + "");
                        Footer = Footer.replaceAll("\\bSalesManVal1\\b", "  " + SalesMan1);
                        LabelHeight = LabelHeight + 30;
                        Footer = Footer.replaceAll("\\bh11a\\b", LabelHeight + "");
                        Footer = Footer.replaceAll("\\bSalesManVal2\\b", "  " + SalesMan2);
                    } else {
                        Footer = Footer.replaceAll("\\bh11\\b", LabelHeight + "");
                        Footer = Footer.replaceAll("\\bSalesManVal1\\b", "  " + SalesMan);
                    }

                    // h11 has always been filled by the salesman block above, so the customer name
                    // shares that row. h11a is filled here only when the salesman text fitted on
                    // one line. A long salesman and a long customer name each advance the height
                    // by 30.
                    if (custname.length() > 30) {
                        String CustNameVal1 = custname.substring(0, 30);
                        String CustNameVal2 = custname.substring(30);
                        Footer = Footer.replaceAll("\\bh11\\b", LabelHeight + "");
                        Footer = Footer.replaceAll("\\bFootCustNameVal1\\b", "  " + CustNameVal1);
                        LabelHeight = LabelHeight + 30;
                        Footer = Footer.replaceAll("\\bh11a\\b", LabelHeight + "");
                        Footer = Footer.replaceAll("\\bFootCustNameVal2\\b", "  " + CustNameVal2);
                    } else {
                        Footer = Footer.replaceAll("\\bh11\\b", LabelHeight + "");
                        Footer = Footer.replaceAll("\\bFootCustNameVal1\\b", "  " + custname);
                    }

                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh11b\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bFootCustAltNameVal\\b", "  " + altname);

                    LabelHeight = LabelHeight + 30;
                    // Reuses the same now as the header, so PrintDateVal matches CurrentDateVal.
                    String atTime4 = now.format("%Y-%m-%d %H:%M:%S"); //yyyy-MM-dd HH:mm:ss
                    String atTime5 = formatter.reformatDateFromSettings(atTime4, "yyyy-MM-dd HH:mm:ss", "");
                    Footer = Footer.replaceAll("\\bh12\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bPrintDateVal\\b", "  " + atTime5);
                    final int PrintTimes = com.dravedex.sfa1.amount.MultiCurrencyHelper.getPrintCount("winvoice", "invoiceno", invoiceNo, context);
                    // The RePrintVal row and its step appear only when the count exceeds 1.
                    // Otherwise h13 and RePrintVal stay as written in the template.
                    if (PrintTimes > 1) {
                        LabelHeight = LabelHeight + 30;
                        Footer = Footer.replaceAll("\\bh13\\b", LabelHeight + "");
                        Footer = Footer.replaceAll("\\bRePrintVal\\b", String.valueOf(PrintTimes));
                    }
                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh14\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bPromoDiscPercVal\\b", paymentamountbytermsdiscountpercentage);
                }
                else
                {
                    // Each hN gets the running height at its point, so these steps must follow the
                    // template's row order. Inserting a row here shifts every later hN and the
                    // final label height.
                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh3\\b", LabelHeight + "");
                    LabelHeight = LabelHeight + 20 ;
                    Footer = Footer.replaceAll("\\bh4\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bSubTotalVal\\b", totals.grossTotal);
                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh5\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bPromoDiscVal\\b", promodiscount);
                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh6\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bCustDiscRate\\b", cdiscrate);
                    Footer = Footer.replaceAll("\\bCustDiscValper\\b", totals.customerDiscount);
                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh7\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bTaxableVal\\b", totals.taxable);
                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh8\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bNonTaxableVal\\b", totals.nonTaxable);
                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh9\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bVatVal\\b", totals.tax);
                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh10\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bGrandTotalVal\\b", totals.grandTotal);
                    LabelHeight = LabelHeight + 180;
                    Footer = Footer.replaceAll("\\bh11\\b", LabelHeight + "");
                    LabelHeight = LabelHeight + 10;
                    Footer = Footer.replaceAll("\\bh12\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bSaleCodeVal\\b", SaleCodeVal);
                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh13\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bUserNameVal\\b", username);
                    LabelHeight = LabelHeight + 60;
                    Footer = Footer.replaceAll("\\bh14\\b", LabelHeight + "");
                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh15\\b", LabelHeight + "");
                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh16\\b", LabelHeight + "");
                    LabelHeight = LabelHeight + 40;
                    Footer = Footer.replaceAll("\\bh17\\b", LabelHeight + "");
                    LabelHeight = LabelHeight + 10;
                    Footer = Footer.replaceAll("\\bh18\\b", LabelHeight + "");
                    LabelHeight = LabelHeight + 40;
                    Footer = Footer.replaceAll("\\bh19\\b", LabelHeight + "");
                    LabelHeight = LabelHeight + 10;
                    Footer = Footer.replaceAll("\\bh20\\b", LabelHeight + "");
                    LabelHeight = LabelHeight + 40;
                    Footer = Footer.replaceAll("\\bh21\\b", LabelHeight + "");
                    LabelHeight = LabelHeight + 20;
                    Footer = Footer.replaceAll("\\bh22\\b", LabelHeight + "");
                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh23\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bUOMQtyVal\\b", uomemotemp2);
                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh24\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bCurrentDateVal\\b", atTime);
                }
            }
            if (!cursor.isClosed())
                cursor.close();

            // Label Heigth properties
            LabelHeight = LabelHeight + 100;
            // Header is filled last because its LabelHeight placeholder needs the final running
            // height. That height is the start value from the <header> marker, plus every row step
            // taken by items and footer, plus a 100-unit bottom margin. Example: a start of 400
            // and two single-line F-mode items (100 each) reach 600 before the footer steps and
            // margin are added.
            strReturn = Header.replaceAll("\\bLabelHeight\\b", LabelHeight + "") + "\r\n" + strTemp + "\r\n" + Footer + "\r\n";
        }
        else {
            Toast.makeText(context, context.getResources().getString(R.string.error_invoice_cplprint), Toast.LENGTH_SHORT).show();
        }
        // The result is null when the encoding name is not supported; the error is only logged.
        // When the template file is missing, a toast is the only signal.
        byte[] byteData= null;
        try {
            byteData = strReturn.getBytes(Encoding);
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, e.getMessage(), e);
        }
        return byteData;
    }
}
