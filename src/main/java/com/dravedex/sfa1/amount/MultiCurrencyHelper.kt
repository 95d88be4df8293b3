/*
 * Converts a base-currency amount into a distributor's second and third currencies and formats the
 * results as text for display and printing. Most entry points open the database into the shared
 * sqlDatabase field, map a customer (or, in buildCurrencyLines, a user) to a distributor, and read
 * that distributor's rates, symbols and rounding settings. Each amount then goes to
 * buildConvertedValues, which applies a currency rounding step, or to buildSecondCurrencyValues,
 * which does not. The resulting ChargeResult entries carry amount, rounding, symbol and rate, and
 * a rate of zero or less marks a currency as unused, so the formatters leave it out. Other methods
 * sum or format the rows of a caller-supplied query whose cursor has a linetotal column, and
 * getPrintCount counts prints.
 */
package com.dravedex.sfa1.amount

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.dravedex.sales.AmountFormatter
import com.dravedex.sfa1.DatabaseHelper

import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.floor

object MultiCurrencyHelper {
    /**
     * Reassigned with a freshly opened database by every builder that takes a Context, before it
     * queries; reading it before any such call throws UninitializedPropertyAccessException.
     */
    lateinit var sqlDatabase: SQLiteDatabase

    /**
     * Sums the converted line totals of the query's rows, each rounded by buildConvertedValues.
     * exchangeRate1 goes in as the rounding adjustment and exchangeRate2 as the conversion rate,
     * so a non-positive exchangeRate2 makes every row contribute 0. The query must return a
     * linetotal column.
     */
    fun sumConvertedTotal(sql: String, exchangeRate1: Double, exchangeRate2: Double, theoritical_rounding: Double, currency_symbol: String, utility: AmountFormatter, sqldb: SQLiteDatabase):Double {
        val c = sqldb.rawQuery(sql, null)
        var total = 0.0
        if (c.moveToFirst()) {
            while (!c.isAfterLast) {
                val line_total = (c.getDouble(c.getColumnIndex("linetotal")))
                val charge = buildConvertedValues(line_total,
                        exchangeRate1,
                        exchangeRate2,
                        theoritical_rounding,
                        currency_symbol,
                        utility,
                        false)

                // buildConvertedValues always returns exactly one entry, so index 0 is present.
                total += charge[0].amount

                c.moveToNext()
            }
        }
        if (!c.isClosed) {
            c.close()
        }
        return total
    }

    /**
     * Sums, per row, the line total converted at exchangeRate1 and cut to two decimals, plus the
     * stored rounding read from columnNameRounding. No rounding step is applied here, and the sum
     * itself is not re-rounded.
     */
    fun sumRoundedTotal(sql: String, exchangeRate1: Double, columnNameRounding: String, utility: AmountFormatter, sqldb: SQLiteDatabase):Double {
        val c = sqldb.rawQuery(sql, null)

        var total = 0.0

        if (c.moveToFirst()) {
            while (!c.isAfterLast) {
                val line_total = c.getDouble(c.getColumnIndex("linetotal"))
                val rounding = c.getDouble(c.getColumnIndex(columnNameRounding))
                total += utility.formatTwoDecimals (line_total*exchangeRate1) + rounding

                c.moveToNext()
            }
        }
        if (!c.isClosed) {
            c.close()
        }
        return total
    }

    /**
     * Returns the customer's distributorid, or 0 when no customer row matches; moveToNext on a
     * fresh cursor lands on the first row.
     */
    fun getDistributorId(customerId: Int, sqldb: SQLiteDatabase):Int{
        var dist = 0
        var SQL = "SELECT distributorid FROM customer WHERE customerid = ${customerId}"
        var cd = sqldb.rawQuery(SQL, null)

        if (cd.moveToNext()) {
            dist = cd.getInt(cd.getColumnIndex("distributorid"))
        }
        if (!cd.isClosed) {
            cd.close()
        }
        return dist
    }

    /**
     * Builds a multi-line label: the base symbol with the amount text exactly as passed, then one
     * line for each second or third currency whose rate is positive. Those values are rounded by
     * buildConvertedValues using the distributor's rounding settings. With no distributor row, all
     * rates stay 0 and only the base line is returned.
     */
    fun buildMultiCurrencyText(amount: String, customerId: Int, context: Context) :String {
        val formatter = AmountFormatter(context)

        val doubleAmount = formatter.parseDouble(amount)

        sqlDatabase = DatabaseHelper(context).openDatabase(context)
        val dataHelper = DatabaseHelper(context)
        var rounding = 0.00
        var theoritical_rounding = 0.00
        var theoritical_rounding3 = 0.00

        var exchangeRate2 = 0.00
        var currencySymbol2 = ""
        var exchangeRate3 = 0.00
        var currencySymbol3 = ""

        val charge3 = ArrayList<ChargeResult>()


        val SQL = "SELECT * FROM distributor WHERE distributorid = ${getDistributorId(customerId, sqlDatabase)}"
        val c = sqlDatabase.rawQuery(SQL, null)
        // Only the first matching distributor row is read; with none, every default above stays
        // and both converted entries get rate 0.
        if (c.moveToNext()) {
            rounding = c.getDouble(c.getColumnIndex("rounding_adjustment"));
            exchangeRate2 = c.getDouble(c.getColumnIndex("second_currency_rate"));
            currencySymbol2 = c.getString(c.getColumnIndex("second_currency_symbol"));
            theoritical_rounding = c.getDouble(c.getColumnIndex("second_currency_rounding"))

            exchangeRate3 = c.getDouble(c.getColumnIndex("third_currency_rate"));
            currencySymbol3 = c.getString(c.getColumnIndex("third_currency_symbol"));
            theoritical_rounding3 = c.getDouble(c.getColumnIndex("third_currency_rounding"))
        }

        if (!c.isClosed) {
            c.close()
        }
        // Each call returns one entry; the distributor's rounding_adjustment serves as the step
        // whenever the currency's own rounding is not positive.
        val charge = buildConvertedValues(doubleAmount, rounding, exchangeRate2, theoritical_rounding, currencySymbol2, formatter, false)
        val charge2 = buildConvertedValues(doubleAmount, rounding, exchangeRate3, theoritical_rounding3, currencySymbol3, formatter, false)

        // Combine charge and charge2 into charge3
        charge3.addAll(charge)
        charge3.addAll(charge2)
        val string = StringBuilder()

        string.append("${dataHelper.getBaseCurrencySymbol()} ${amount}")

        // Entries with rate 0 stand for unconfigured currencies and are skipped; amount is a
        // Double, so it prints in Double's own form, e.g. 12.5 rather than 12.50.
        charge3.forEach {
            if (it.rate > 0) {
                string
                        .append("\n")
                        .append(it.symbol)
                        .append("    ")
                        .append(it.amount)
                        .append("")
            }
        }
        return string.toString()

    }

    /**
     * Joins already formatted amounts into one line, adding a bracketed part for each currency
     * whose rate is positive. With both rates positive the result looks like "A 10.00 (B 2.40) (C
     * 3.20) ", with a trailing space after each bracket.
     */
    fun formatCurrencyLine(firstCurrencyAmount: String,
                           secondCurrencyAmount: String,
                           thirdCurrencyAmount: String,
                           firstCurrencySymbol: String,
                           secondCurrencySymbol: String,
                           thirdCurrencySymbol: String,
                           exchangeRate2: Double,
                           exchangeRate3: Double): String{
        var currencyText = "$firstCurrencySymbol $firstCurrencyAmount"
        if (exchangeRate2 > 0.00) {
            currencyText += " ($secondCurrencySymbol $secondCurrencyAmount) "
        }
        if (exchangeRate3 > 0.00 ) {
            currencyText += "($thirdCurrencySymbol $thirdCurrencyAmount) "
        }
        return currencyText
    }
    /**
     * Same layout as the overload above, except for one case. When printTemplateType, trimmed and
     * compared case-insensitively, equals Hide Base Currency, the base part is dropped and the
     * text starts with the second-currency bracket, e.g. " (B 2.40) ".
     */
    fun formatCurrencyLine(firstCurrencyAmount: String,
                           secondCurrencyAmount: String,
                           thirdCurrencyAmount: String,
                           firstCurrencySymbol: String,
                           secondCurrencySymbol: String,
                           thirdCurrencySymbol: String,
                           exchangeRate2: Double,
                           exchangeRate3: Double,
                           printTemplateType: String): String{
        var currencyText =
            if(printTemplateType.trim().lowercase(Locale.getDefault()) != "Hide Base Currency".lowercase(Locale.getDefault())) {
                "$firstCurrencySymbol $firstCurrencyAmount"
            } else {""};
        if (exchangeRate2 > 0.00) {
            currencyText += " ($secondCurrencySymbol $secondCurrencyAmount) "
        }
        if (exchangeRate3 > 0.00 ) {
            currencyText += "($thirdCurrencySymbol $thirdCurrencyAmount) "
        }
        return currencyText
    }
    /**
     * Totals a list of base amounts in all three currencies and formats them as one line. Each
     * item goes through buildCurrencyList, which opens the database and reads the distributor
     * again for every item. The converted totals are sums of per-item rounded values, so they can
     * differ from converting the overall sum. DecimalFormat 0.00 uses the default locale's decimal
     * separator.
     */
    @JvmStatic
    fun formatTotals(listAmount: List<Double>,
                     customerId: Int, context: Context): String{
        var t1 = 0.00
        var t2 = 0.00
        var t3 = 0.00
        var charge: List<ChargeResult> = ArrayList()
        for (t in listAmount) {
            // iterate over the list
            charge = buildCurrencyList(t,customerId, context)
            // buildCurrencyList always returns three entries in base, second, third order, so
            // indices 0 to 2 exist; index 0 carries the unconverted amount.
            t1 = t1 + (charge[0].amount)
            t2 = t2 + (charge[1].amount)
            t3 = t3 + (charge[2].amount)

        }
        val df = DecimalFormat("0.00")
        val text1 = df.format(t1)
        val text2 = df.format(t2)
        val text3 = df.format(t3)

       // An empty listAmount takes symbols and rates from a lookup of zero, giving zero totals.
       // Otherwise symbols and rates come from the last item's lookup.
       if (listAmount.isEmpty()) charge = buildCurrencyList(0.00, customerId, context)
       return formatCurrencyLine(text1,
                                       text2,
                                       text3,
                                       charge[0].symbol,
                                       charge[1].symbol,
                                       charge[2].symbol,
                                       charge[1].rate,
                                       charge[2].rate)

    }
    /**
     * Returns exactly three entries: the base amount itself, then the second and third currency
     * values from buildConvertedValues. A currency without a positive rate still fills its slot,
     * with amount 0 and rate 0, which keeps the positional reads in formatTotals valid.
     */
    fun buildCurrencyList(amount: Double,
                          customerId: Int,
                          context: Context) : List<ChargeResult> {
        val formatter = AmountFormatter(context)

        sqlDatabase = DatabaseHelper(context).openDatabase(context)
        val dataHelper = DatabaseHelper(context)
        var rounding = 0.00
        var theoritical_rounding = 0.00
        var theoritical_rounding3 = 0.00

        var exchangeRate2 = 0.00
        var currencySymbol2 = ""
        var exchangeRate3 = 0.00
        var currencySymbol3 = ""

        val baseCharges = ArrayList<ChargeResult>()
        val charge3 = ArrayList<ChargeResult>()


        val SQL = "SELECT * FROM distributor WHERE distributorid = ${getDistributorId(customerId, sqlDatabase)}"
        val c = sqlDatabase.rawQuery(SQL, null)
        if (c.moveToNext()) {
            rounding = c.getDouble(c.getColumnIndex("rounding_adjustment"));
            exchangeRate2 = c.getDouble(c.getColumnIndex("second_currency_rate"));
            currencySymbol2 = c.getString(c.getColumnIndex("second_currency_symbol"));
            theoritical_rounding = c.getDouble(c.getColumnIndex("second_currency_rounding"))

            exchangeRate3 = c.getDouble(c.getColumnIndex("third_currency_rate"));
            currencySymbol3 = c.getString(c.getColumnIndex("third_currency_symbol"));
            theoritical_rounding3 = c.getDouble(c.getColumnIndex("third_currency_rounding"))
        }

        if (!c.isClosed) {
            c.close()
        }

        // The base currency entry carries the distributor's rounding adjustment as its rate
        val baseCharge = ChargeResult()
        baseCharge.amount = amount
        baseCharge.rounding = 0.00
        baseCharge.rate = rounding
        baseCharge.symbol = dataHelper.getBaseCurrencySymbol()
        baseCharges.add(baseCharge)
        val charge = buildConvertedValues(amount, rounding, exchangeRate2, theoritical_rounding, currencySymbol2, formatter, false)
        val charge2 = buildConvertedValues(amount, rounding, exchangeRate3, theoritical_rounding3, currencySymbol3, formatter, false)

        // Combine the base, second and third currency values into charge3
        charge3.addAll(baseCharges)
        charge3.addAll(charge)
        charge3.addAll(charge2)
        return charge3

    }
    /**
     * Returns two strings. The first is the base symbol with the amount text. The second is "
     * (symbol value) " for the second currency, converted without a rounding step, or a single
     * space when that currency's rate is not positive.
     */
    fun buildCurrencyLines(amount: String,

                          customerId: Int,
                          context: Context, user_id: Int) : List<String> {
        val formatter = AmountFormatter(context)

        val doubleAmount = formatter.parseDouble(amount)

        val dataHelper = DatabaseHelper(context)
        sqlDatabase = DatabaseHelper(context).openDatabase(context)

        var exchangeRate2 = 0.00
        var currencySymbol2 = ""
        var exchangeRate3 = 0.00
        var currencySymbol3 = ""

        val charge3 = ArrayList<ChargeResult>()


        // Without a customer, the distributor is taken from the user
        val distributorid = if (customerId == 0 && user_id > 0){
            getDistributorIdForUser(user_id, sqlDatabase)
        }
        else
        {
            getDistributorId(customerId, sqlDatabase)
        }
        val SQL = "SELECT * FROM distributor WHERE distributorid = ${distributorid}"
        val c = sqlDatabase.rawQuery(SQL, null)
        if (c.moveToNext()) {
            exchangeRate2 = c.getDouble(c.getColumnIndex("second_currency_rate"));
            currencySymbol2 = c.getString(c.getColumnIndex("second_currency_symbol"));

            exchangeRate3 = c.getDouble(c.getColumnIndex("third_currency_rate"));
            currencySymbol3 = c.getString(c.getColumnIndex("third_currency_symbol"));
        }

        if (!c.isClosed) {
            c.close()
        }
        val charge = buildSecondCurrencyValues(doubleAmount, exchangeRate2, currencySymbol2, formatter)
        val charge2 = buildSecondCurrencyValues(doubleAmount, exchangeRate3, currencySymbol3, formatter)

        // Combine charge and charge2 into charge3
        charge3.addAll(charge)
        charge3.addAll(charge2)

        val print: MutableList<String> = ArrayList<String>()

        // add single elements to the list
        print.add( dataHelper.getBaseCurrencySymbol() + " " + amount )
        // buildSecondCurrencyValues returns nothing for a non-positive rate, so charge3[0] is the
        // second-currency entry only under this check; without it, index 0 could be the third
        // currency or missing.
        if (exchangeRate2 > 0){
            print.add(" (${charge3[0].symbol} ${charge3[0].amount}) " )
        }
        else {
            print.add(" " )
        }

        return print

    }
    /**
     * Converts subtotal at exchange_rate and snaps it to a rounding step, returning exactly one
     * entry in either branch. With is_rounding_zero set, subtotal is used without conversion. The
     * entry's rounding field holds the difference the step added or removed.
     */
    fun buildConvertedValues(subtotal: Double,
                             roundingAdjustment: Double,
                             exchange_rate: Double,
                             theoritical_rounding: Double,
                             currency_symbol: String,
                             utility: AmountFormatter,
                             is_rounding_zero:Boolean): List<ChargeResult> {


        val chargeResults: MutableList<ChargeResult> = ArrayList()


        if (exchange_rate > 0.00) {
            val charge = ChargeResult();


            // Converting to foreign currency
            var foreignCur_subtotal = subtotal;
            if(!is_rounding_zero) foreignCur_subtotal = utility.formatTwoDecimals(subtotal * exchange_rate);

            // The currency's own rounding step takes precedence over the rounding adjustment
            var rounding_step = roundingAdjustment
            // A positive currency rounding overrides the rounding adjustment passed in as
            // roundingAdjustment. Only when it is zero or negative does roundingAdjustment become the step.
            if (theoritical_rounding > 0.00) rounding_step = theoritical_rounding

            // rounds to the nearest step (given in hundredths) if the step is below 10, otherwise rounds up
            val final_currency_value: Double

            // A zero step leaves the converted value unrounded.
            if (rounding_step == 0.00) {
                final_currency_value = foreignCur_subtotal
            }
            else if (rounding_step < 10) {
                final_currency_value = (floor((foreignCur_subtotal * 100 + rounding_step / 2) / rounding_step) * rounding_step / 100) + foreignCur_subtotal - foreignCur_subtotal;
            }
            else { //round up
                var roundAmount = foreignCur_subtotal / rounding_step;
                final_currency_value = ceil(roundAmount) * rounding_step;
            }
            // Taken from the unrounded doubles and only afterwards cut to two decimals below.
            val rounding = final_currency_value - foreignCur_subtotal

            charge.amount = utility.formatTwoDecimals(final_currency_value)
            charge.rounding = utility.formatTwoDecimals(rounding)
            charge.symbol = currency_symbol
            charge.rate = exchange_rate
            chargeResults.add(charge)


        }
        else{
            // A non-positive rate still yields one entry with amount, rounding and rate 0, so
            // callers can index it; the formatters treat rate 0 as absent.
            val charge = ChargeResult();
            charge.amount = 0.00
            charge.rounding = 0.00
            charge.symbol = currency_symbol
            charge.rate = 0.00
            chargeResults.add(charge)
        }

        return chargeResults
    }
    /**
     * Converts without any rounding step. Unlike buildConvertedValues, it returns an empty list
     * when the rate is not positive, so callers must check the rate before indexing.
     */
    fun buildSecondCurrencyValues(subtotal: Double,
                                         exchange_rate: Double,
                                         currency_symbol: String,
                                         utility: AmountFormatter): List<ChargeResult> {


        val chargeResults: MutableList<ChargeResult> = ArrayList()


        if (exchange_rate > 0.00) {
            val charge = ChargeResult();


            var foreignCur_subtotal = subtotal*exchange_rate;


            charge.amount = utility.formatTwoDecimals(foreignCur_subtotal)
            charge.rounding = 0.00
            charge.symbol = currency_symbol
            charge.rate = exchange_rate
            chargeResults.add(charge)


        }


        return chargeResults
    }

    /**
     * Builds one print line per query row. exchangeRate1 converts into the second currency and
     * exchangeRate2 into the third. Each converted line total is cut to two decimals, then gets
     * the row's stored second_currency_rounding or third_currency_rounding added, and is formatted
     * again. The query must return linetotal and both rounding columns, and the base part is
     * dropped for the Hide Base Currency template.
     */
    fun buildPrintLines(sql: String, first_currency_symbol: String, second_currency_symbol: String, third_currency_symbol: String, exchangeRate1: Double, exchangeRate2: Double, utility: AmountFormatter,  sqldb: SQLiteDatabase, printTemplateType: String): List<String> {
        val c = sqldb.rawQuery(sql, null)

        val print: MutableList<String> = ArrayList<String>()

        if (c.moveToFirst()) {

            while (!c.isAfterLast) {
                val line_total = (c.getDouble(c.getColumnIndex("linetotal")))
                var second_rounding = c.getDouble(c.getColumnIndex("second_currency_rounding"));
                var third_rounding = c.getDouble(c.getColumnIndex("third_currency_rounding"));


                // Example: linetotal 10.00 at rate 0.24 with a stored rounding of 0.01 gives 2.40
                // + 0.01 = 2.41.
                val foreignCur_subtotal = utility.formatTwoDecimals(line_total * exchangeRate1) + second_rounding;
                var foreignCur_subtotal2 = utility.formatTwoDecimals(line_total * exchangeRate2) + third_rounding;


                var currencyText =
                    if(printTemplateType.trim().lowercase(Locale.getDefault()) != "Hide Base Currency".lowercase(Locale.getDefault())) {
                        "$first_currency_symbol ${utility.formatTwoDecimals(line_total)} "
                    } else {""};

                if (exchangeRate1 > 0.00) {
                    currencyText += "($second_currency_symbol ${utility.formatTwoDecimals(foreignCur_subtotal)}) "
                }

                if (exchangeRate2 > 0.00) {
                    currencyText += "($third_currency_symbol ${utility.formatTwoDecimals(foreignCur_subtotal2)}) "
                }
                print.add(currencyText)

                c.moveToNext()
            }



        }
        if (!c.isClosed) {
            c.close()
        }
        return print
    }

    /**
     * Counts one more print of the document whose keyColumn is keyValue in table's
     * print_quantity_mobile column and returns the new count: 1 for the first print, more for a
     * reprint. 0 when no row matches.
     */
    @JvmStatic
    fun getPrintCount(table: String, keyColumn: String, keyValue: String, context: Context): Int {
        val db = DatabaseHelper(context).openDatabase(context)
        // The update runs before the read so that the returned count includes this print; IFNULL
        // makes a never-printed row count up from 0.
        db.execSQL("UPDATE $table SET print_quantity_mobile = IFNULL(print_quantity_mobile, 0) + 1 WHERE $keyColumn = ?", arrayOf(keyValue))
        db.rawQuery("SELECT print_quantity_mobile FROM $table WHERE $keyColumn = ?", arrayOf(keyValue)).use { c ->
            return if (c.moveToFirst()) c.getInt(0) else 0
        }
    }

    /**
     * Same lookup as getDistributorId but against the user table; returns 0 when the user has no
     * row.
     */
    fun getDistributorIdForUser(userId: Int, sqldb: SQLiteDatabase):Int{
        var dist = 0
        var SQL = "SELECT distributorid FROM user WHERE userId = ${userId}"
        var cd = sqldb.rawQuery(SQL, null)

        if (cd.moveToNext()) {
            dist = cd.getInt(cd.getColumnIndex("distributorid"))
        }
        if (!cd.isClosed) {
            cd.close()
        }
        return dist
    }
    /**
     * Same multi-line layout as buildMultiCurrencyText, with three spaces after each symbol.
     * Converted values get no rounding step, and no rounding setting is read.
     */
    fun buildSpacedMultiCurrencyText(amount: String, customerId: Int, context: Context) :String {
        val formatter = AmountFormatter(context)

        val doubleAmount = formatter.parseDouble(amount)

        val dataHelper = DatabaseHelper(context)
        sqlDatabase = DatabaseHelper(context).openDatabase(context)

        var exchangeRate2 = 0.00
        var currencySymbol2 = ""
        var exchangeRate3 = 0.00
        var currencySymbol3 = ""

        val charge3 = ArrayList<ChargeResult>()



        val SQL = "SELECT * FROM distributor WHERE distributorid = ${getDistributorId(customerId, sqlDatabase)}"
        val c = sqlDatabase.rawQuery(SQL, null)
        if (c.moveToNext()) {
            exchangeRate2 = c.getDouble(c.getColumnIndex("second_currency_rate"));
            currencySymbol2 = c.getString(c.getColumnIndex("second_currency_symbol"));

            exchangeRate3 = c.getDouble(c.getColumnIndex("third_currency_rate"));
            currencySymbol3 = c.getString(c.getColumnIndex("third_currency_symbol"));
        }

        if (!c.isClosed) {
            c.close()
        }
        val charge = buildSecondCurrencyValues(doubleAmount, exchangeRate2, currencySymbol2, formatter)
        val charge2 = buildSecondCurrencyValues(doubleAmount, exchangeRate3, currencySymbol3, formatter)

        // Combine charge and charge2 into charge3
        charge3.addAll(charge)
        charge3.addAll(charge2)
        val string = StringBuilder()

        string.append("${dataHelper.getBaseCurrencySymbol()} ${amount}")

        // Only currencies with a positive rate produced an entry, so every entry here passes the
        // rate check.
        charge3.forEach {
            if (it.rate > 0) {
                string
                    .append("\n")
                    .append(it.symbol)
                    .append("   ")
                    .append(it.amount)
                    .append("")
            }
        }
        return string.toString()

    }

    /**
     * Builds a single line like "A 10 (B 2.4) (C 3.2) ", converting without rounding; the base
     * part shows the amount text exactly as passed.
     */
    fun buildInlineCurrencyText(amount: String, customerId: Int, context: Context) :String {
        val formatter = AmountFormatter(context)

        val doubleAmount = formatter.parseDouble(amount)

        val dataHelper = DatabaseHelper(context)
        sqlDatabase = DatabaseHelper(context).openDatabase(context)
        var exchangeRate2 = 0.00
        var currencySymbol2 = ""
        var exchangeRate3 = 0.00
        var currencySymbol3 = ""

        val charge3 = ArrayList<ChargeResult>()



        val SQL = "SELECT * FROM distributor WHERE distributorid = ${getDistributorId(customerId, sqlDatabase)}"
        val c = sqlDatabase.rawQuery(SQL, null)
        if (c.moveToNext()) {
            exchangeRate2 = c.getDouble(c.getColumnIndex("second_currency_rate"));
            currencySymbol2 = c.getString(c.getColumnIndex("second_currency_symbol"));

            exchangeRate3 = c.getDouble(c.getColumnIndex("third_currency_rate"));
            currencySymbol3 = c.getString(c.getColumnIndex("third_currency_symbol"));
        }

        if (!c.isClosed) {
            c.close()
        }
        val charge = buildSecondCurrencyValues(doubleAmount, exchangeRate2, currencySymbol2, formatter)
        val charge2 = buildSecondCurrencyValues(doubleAmount, exchangeRate3, currencySymbol3, formatter)

        // Combine charge and charge2 into charge3
        charge3.addAll(charge)
        charge3.addAll(charge2)
        var currencyTexts = StringBuilder()
        currencyTexts.append("${dataHelper.getBaseCurrencySymbol()} ${amount}")
        if (exchangeRate2 > 0.00) {
            currencyTexts
                    .append(" (")
                    .append(charge3[0].symbol)
                    .append(" ")
                    .append(charge3[0].amount)
                    .append(") ")
        }
        // The third entry is read from charge2 directly because, when the second rate is not
        // positive, charge3[0] would already be the third currency.
        if (exchangeRate3 > 0.00) {
            currencyTexts
                    .append("(")
                    .append(charge2[0].symbol)
                    .append(" ")
                    .append(charge2[0].amount)
                    .append(") ")
        }
        return currencyTexts.toString()

    }

}
