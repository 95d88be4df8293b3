package com.dravedex.sfa1.print;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import com.dravedex.sales.AmountFormatter;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sfa1.Sales.TaxCalculator;
import com.dravedex.sfa1.amount.ChargeResult;
import com.dravedex.sfa1.amount.InvoiceTotals;

/**
 * Builds the printable amounts of a receipt in the base currency and, where a rate is set, in a
 * second and third currency. It reads everything from the database opened in the constructor.
 */
public class ReturnReceiptPrinter {
    private static final String TAG = "a";
    Context context;
    DatabaseHelper dbHelper;
    SQLiteDatabase db;
    private AmountFormatter amountFormatter;

    public ReturnReceiptPrinter(Context context) {
        this.context = context;
        amountFormatter = new AmountFormatter(this.context);
        dbHelper = new DatabaseHelper(this.context);
        // The database is opened once here and used by every later query of this instance.
        db = dbHelper.openDatabase(this.context);
    }

    /**
     * Loads header totals and item lines for one document. headerTable and detailTable name the
     * header and line tables, and keyColumn is the column matched against keyValue in both.
     */
    public InvoiceTotals loadInvoicePrintData(String headerTable, String detailTable, String keyValue, String keyColumn) {
        InvoiceTotals printData = new InvoiceTotals();
        String baseCurrencySymbol = dbHelper.getBaseCurrencySymbol();
        double taxRate = dbHelper.getTaxRate();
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
                amountFormatter, db, printTemplateType);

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
                            amountFormatter, db);
            double second_currency_taxable =
                    com.dravedex.sfa1.amount.MultiCurrencyHelper.INSTANCE.sumRoundedTotal(
                            selectTaxableLine_Second,
                            second_currency_rate, "second_currency_rounding",
                            amountFormatter, db);
            second_currency_nontaxable =
                    com.dravedex.sfa1.amount.MultiCurrencyHelper.INSTANCE.sumRoundedTotal(
                            selectNonTaxableLine_Second,
                            second_currency_rate, "second_currency_rounding",
                            amountFormatter, db);
            // The customer discount is converted as one amount at the same rate, and the charge of
            // the first result is used as the converted discount.
            second_currency_custdiscount =
                    ((ChargeResult) com.dravedex.sfa1.amount.MultiCurrencyHelper.INSTANCE.buildSecondCurrencyValues(
                            custdiscount,
                            second_currency_rate, "", amountFormatter).get(0)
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
            second_currency_grandtotal = amountFormatter.formatTwoDecimals(second_currency_grandtotal) + second_currency_rounding;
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
                            amountFormatter, db);
            double third_currency_taxable =
                    com.dravedex.sfa1.amount.MultiCurrencyHelper.INSTANCE.sumRoundedTotal(
                            selectTaxableLine_Third,
                            third_currency_rate, "third_currency_rounding",
                            amountFormatter, db);
            third_currency_nontaxable =
                    com.dravedex.sfa1.amount.MultiCurrencyHelper.INSTANCE.sumRoundedTotal(
                            selectNonTaxableLine_Third,
                            third_currency_rate, "third_currency_rounding",
                            amountFormatter, db);
            third_currency_custdiscount =
                    ((ChargeResult) com.dravedex.sfa1.amount.MultiCurrencyHelper.INSTANCE.buildSecondCurrencyValues(
                            custdiscount,
                            third_currency_rate, "", amountFormatter).get(0)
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
            third_currency_grandtotal = amountFormatter.formatTwoDecimals(third_currency_grandtotal) + third_currency_rounding;
        }
        // Base amounts are printed as stored on the header row. Only the second and third currency
        // amounts come from the sums above.
        printData.grossTotal = com.dravedex.sfa1.amount.MultiCurrencyHelper.INSTANCE.formatCurrencyLine(
                amountFormatter.formatDecimalString(String.valueOf(subtotal)),
                amountFormatter.formatDecimalString(String.valueOf(second_currency_subtotal)),
                amountFormatter.formatDecimalString(String.valueOf(third_currency_subtotal)),
                baseCurrencySymbol, secondCCode, thirdCCode,
                second_currency_rate, third_currency_rate, printTemplateType);
        printData.taxable = com.dravedex.sfa1.amount.MultiCurrencyHelper.INSTANCE.formatCurrencyLine(
                amountFormatter.formatDecimalString(String.valueOf(taxable)),
                amountFormatter.formatDecimalString(String.valueOf(second_currency_taxableTotal)),
                amountFormatter.formatDecimalString(String.valueOf(third_currency_taxableTotal)),
                baseCurrencySymbol, secondCCode, thirdCCode,
                second_currency_rate, third_currency_rate, printTemplateType);
        printData.nonTaxable = com.dravedex.sfa1.amount.MultiCurrencyHelper.INSTANCE.formatCurrencyLine(
                amountFormatter.formatDecimalString(String.valueOf(nontaxable)),
                amountFormatter.formatDecimalString(String.valueOf(second_currency_nontaxable)),
                amountFormatter.formatDecimalString(String.valueOf(third_currency_nontaxable)),
                baseCurrencySymbol, secondCCode, thirdCCode,
                second_currency_rate, third_currency_rate, printTemplateType);
        printData.tax = com.dravedex.sfa1.amount.MultiCurrencyHelper.INSTANCE.formatCurrencyLine(
                amountFormatter.formatDecimalString(String.valueOf(tax)),
                amountFormatter.formatDecimalString(String.valueOf(second_currency_tax)),
                amountFormatter.formatDecimalString(String.valueOf(third_currency_tax)),
                baseCurrencySymbol, secondCCode, thirdCCode,
                second_currency_rate, third_currency_rate, printTemplateType);
        printData.grandTotal = com.dravedex.sfa1.amount.MultiCurrencyHelper.INSTANCE.formatCurrencyLine(
                amountFormatter.formatDecimalString(String.valueOf(grandtotal)),
                amountFormatter.formatDecimalString(String.valueOf(second_currency_grandtotal)),
                amountFormatter.formatDecimalString(String.valueOf(third_currency_grandtotal)),
                baseCurrencySymbol, secondCCode, thirdCCode,
                second_currency_rate, third_currency_rate, printTemplateType);
        printData.customerDiscount = com.dravedex.sfa1.amount.MultiCurrencyHelper.INSTANCE.formatCurrencyLine(
                amountFormatter.formatDecimalString(String.valueOf(custdiscount)),
                amountFormatter.formatDecimalString(String.valueOf(second_currency_custdiscount)),
                amountFormatter.formatDecimalString(String.valueOf(third_currency_custdiscount)),
                baseCurrencySymbol, secondCCode, thirdCCode,
                second_currency_rate, third_currency_rate, printTemplateType);
        // A currency that is not in use is reported as the string "0.0".
        printData.exchangeRate = String.valueOf(second_currency_rate);
        printData.exchangeRateValue = String.valueOf(third_currency_rate);

        return printData;
    }

    /**
     * Formats one payment amount in every currency, using the rates and symbols stored on the
     * collection header for collectionNo.
     */
    public String formatCollectionAmounts(double basePayment, String collectionNo) {
        String baseCurrencySymbol = dbHelper.getBaseCurrencySymbol();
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
        double second_currency_amount = amountFormatter.formatTwoDecimals(basePayment * second_currency_rate);
        double third_currency_amount = amountFormatter.formatTwoDecimals(basePayment * third_currency_rate);
        return com.dravedex.sfa1.amount.MultiCurrencyHelper.INSTANCE.formatCurrencyLine(
                String.valueOf(amountFormatter.formatTwoDecimals(basePayment)),
                String.valueOf(amountFormatter.formatTwoDecimals(second_currency_amount)),
                String.valueOf(amountFormatter.formatTwoDecimals(third_currency_amount)),
                baseCurrencySymbol, secondCCode, thirdCCode,
                second_currency_rate, third_currency_rate, printTemplateType);
    }
}
