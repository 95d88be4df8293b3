package com.dravedex.sfa1;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dravedex.sales.Classes.ReturnNumberGenerator;
import com.dravedex.sfa1.amount.ChargeResult;
import com.dravedex.sfa1.amount.MultiCurrencyHelper;
import java.util.List;

/**
 * Local store for the sales app's documents and reference data, written through the public
 * database handle. Most save methods are upserts: a SELECT 1 probe on the row's key decides
 * between update and insert, and the key columns are put into the values only on the insert path,
 * so an update never rewrites the key.
 */
public class DatabaseHelper {

    /**
     * Static, so every instance shares the context last assigned; it is used for number
     * generators, formatting and shared preferences.
     */
    private static Context context;

    public SQLiteDatabase database;

    /**
     * Finalises a pending return for an invoice. The steps run without a transaction, so rows
     * written before an exception stay as they are; the exception is only logged and never reaches
     * the caller.
     */
    public void saveReturnInvoice(int returnId, String returnNo, int visitId, int custId, String returnDte, int userId, String invoiceNo, String returnReason, String remarks)
    {
        try
        {
            ContentValues values = new ContentValues();
            values.put("returnno", returnNo);
            values.put("returndte", returnDte);
            values.put("visitid", visitId);
            values.put("custid", custId);
            values.put("userid", userId);
            values.put("invoiceno", invoiceNo);
            values.put("retreason", returnReason);
            values.put("remarks", remarks);
            values.put("doc_status", 1);

            // Mark the pending return of this invoice as submitted
            database.update("returninv", values, "invoiceno=? AND doc_status=?", new String[] {invoiceNo, "0"});

            // Detail rows are matched on invoice number alone, so every return line of that
            // invoice gets this return number, whatever its status.
            ContentValues values2 = new ContentValues();
            values2.put("returnno", returnNo);
            database.update("returninvdetails", values2, "invoiceno=?", new String[] {invoiceNo});

            // Runs after the header and detail updates, so the queued inventory work sees the
            // return number already on the detail rows.
            queueReturnInventoryUpdates(returnId, userId, returnNo, invoiceNo, remarks);

            // The return number sequence advances only after all the writes above have finished
            // without an exception, so a failed save leaves the number free to be used again.
            ReturnNumberGenerator returnNumberGenerator = new ReturnNumberGenerator(DatabaseHelper.this.context,
                    AppSettings.getInstance().getTypeCode20(), UserSession.getInstance().getUserId());
            returnNumberGenerator.setReference(AppSettings.getInstance().getBranchName());
            returnNumberGenerator.update();
        }
        catch (Exception ex)
        {
            Log.d("DataHelperSFA:setNewReturnsInv", ex.getMessage());
        }
    }

    /**
     * Upsert keyed on salehistid; an existing row keeps its id and gets every other column
     * overwritten.
     */
    public void saveSalesHist (int salehistid
            , String customerid
            , int productuomid
            , int userid
            , String transdate
            , String transref
            , int saleqty
            , int focqty
            , String amount) {

        String checkSql = "SELECT 1 FROM saleshist WHERE salehistid = '" + salehistid + "'";
        Cursor checkCursor = database.rawQuery(checkSql, null);

        String table = "saleshist";
        ContentValues values = new ContentValues();

        values.put("customerid", customerid);
        values.put("productuomid", productuomid);
        values.put("userid", userid);
        values.put("transdate", transdate);
        values.put("transref", transref);
        values.put("saleqty", saleqty);
        values.put("focqty", focqty);
        values.put("amount", amount);

        if (checkCursor.getCount() > 0) {
            database.update(table, values, "salehistid = ?", new String[]{String.valueOf(salehistid)});
        }
        else {
            values.put("salehistid", salehistid);
            database.insert(table, null, values);
        }
        if (!checkCursor.isClosed()) checkCursor.close();
    }

    /**
     * Upsert keyed on surveyNo. survey_id is in the values on both paths, so an update can change
     * it. batchid is set to 0 on every save, update included.
     */
    public void saveSurvey(int surveyId, String surveyNo, int userId, int surveyTypeId, String distributorName, String price, String promotion, int stockRotationId, String remarks, String surveyName, String mobileCreatedDte, String createBy, String updatedDte, String updateBy)
    {
        ContentValues values = new ContentValues();
        values.put("survey_id", surveyId);
        values.put("userid", userId);
        values.put("distributor_name", distributorName);
        values.put("price", price);
        values.put("promotion", promotion);
        values.put("stock_rotation_id", stockRotationId);
        values.put("remarks", remarks);
        values.put("surveyname", surveyName);
        values.put("mobilecreatedte", mobileCreatedDte);
        // The creation date column takes the same value as the mobile creation date.
        values.put("createdt", mobileCreatedDte);
        values.put("createby", createBy);
        values.put("updatedte", updatedDte);
        values.put("updateby", updateBy);
        values.put("batchid", 0);

        Cursor checkCursor = database.rawQuery("SELECT 1 FROM survey WHERE surveyno = ?",
                new String[]{String.valueOf(surveyNo)});

        if (checkCursor.getCount() > 0)
        {
            database.update("survey", values, "surveyno = ?", new String[]{String.valueOf(surveyNo)});
        }
        else
        {
            values.put("surveyno", surveyNo);
            database.insert("survey", null, values);
        }

        if (!checkCursor.isClosed()) checkCursor.close();
    }


    /**
     * A detail line is identified by invoice number, product UOM, FOC flag, manual FOC flag,
     * quantity and mobile creation date together. Because quantity is part of that key, the same
     * line saved with a different quantity becomes a new row instead of an update.
     */
    public void saveInvoiceDetail(int invoicedetailid, String invoiceno, int puomid, int qty, boolean foc, boolean isManualfoc, String uprice, String subtotal, String discount, String custdiscount, String tax, String linetotal, String mobilecreatedte, String secondCurrencyRounding, String thirdCurrencyRounding)
    {
        // Flags are compared as 1/0, the form in which the boolean values are stored on insert.
        String checkSql = "SELECT 1 FROM winvoicedetails WHERE invoiceno = ? AND puomid = " + puomid + " AND FOC = " + (foc ? 1 : 0) + " AND isManualfoc = " + (isManualfoc ? 1 : 0) + " AND qty = " + qty + " AND mobilecreatedte = ?";
        Cursor checkCursor = database.rawQuery(checkSql, new String[]{String.valueOf(invoiceno), String.valueOf(mobilecreatedte)});

        ContentValues values = new ContentValues();
        values.put("invoicedetailid", invoicedetailid);
        values.put("uprice", uprice);
        values.put("subtotal", subtotal);
        values.put("discount", discount);
        values.put("custdiscount", custdiscount);
        values.put("tax", tax);
        values.put("linetotal", linetotal);
        values.put("batchid", 0);
        values.put("second_currency_rounding", secondCurrencyRounding);
        values.put("third_currency_rounding", thirdCurrencyRounding);

        if (checkCursor.getCount() > 0)
        {
            database.update("winvoicedetails", values, "invoiceno = ? AND puomid = ? AND FOC = ? AND isManualfoc = ? AND qty = ? AND mobilecreatedte = ?", new String[]{String.valueOf(invoiceno), String.valueOf(puomid), String.valueOf(foc ? 1 : 0), String.valueOf(isManualfoc ? 1 : 0), String.valueOf(qty), String.valueOf(mobilecreatedte)});
        }
        else
        {
            values.put("invoiceno", invoiceno);
            values.put("puomid", puomid);
            values.put("foc", foc);
            values.put("isManualFoc", isManualfoc);
            values.put("mobilecreatedte", mobilecreatedte);
            values.put("qty", qty);
            values.put("second_currency_rounding", secondCurrencyRounding);
            values.put("third_currency_rounding", thirdCurrencyRounding);

            database.insert("winvoicedetails", null, values);
        }

        if (!checkCursor.isClosed()) checkCursor.close();
    }

    /**
     * Turns the customer's van basket into an invoice: header, detail lines, inventory rows,
     * promotion records, then clears the basket. The header, detail and inventory writes happen
     * only when the basket has at least one line. Promotion records are still written when it is
     * empty. Any exception is logged and swallowed, and writes already made remain.
     */
    public void saveVanInvoice(
            int vaninvoiceid,
            String invoiceno,
            int visitid,
            String invoicedte,
            int custid,
            String cdiscrate,
            String taxrate,
            int userid,
            String subtotal,
            String discount,
            String custdiscount,
            String tax,
            String taxable,
            String nontaxable,
            String taxmodeid,
            String deliverytypeid,
            String deliverydte,
            String rounding,
            String grandtotal,
            String remarks,
            String totalweight,
            String totalbeforetax,
            String discountpercentage,
            String secondCurrencyRate,
            String secondCurrencyRounding,
            String thirdCurrencyRate,
            String thirdCurrencyRounding
    )
    {
        try
        {
            AmountFormatter amountFormatter = new AmountFormatter(DatabaseHelper.this.context);
            // Every header gets the current device time as its mobile creation date. The detail
            // lines keep the creation date stored on each basket line.
            String mobilecreatedte = amountFormatter.getCurrentDateTime();

            Cursor c = getVanBasketLines(visitid, custid);

            if (c.moveToFirst()) {

                // Van Invoice
                ContentValues values = new ContentValues();

                values.put("invoiceno", invoiceno);
                values.put("visitid", visitid);
                values.put("invoicedte", invoicedte);
                values.put("custid", custid);
                values.put("cdiscrate", cdiscrate);
                values.put("taxrate", taxrate);
                values.put("userid", userid);
                values.put("subtotal", subtotal);
                values.put("discount", discount);
                values.put("custdiscount", custdiscount);
                values.put("tax", tax);
                values.put("taxable", taxable);
                values.put("nontaxable", nontaxable);
                values.put("totalbeforetax", totalbeforetax);
                values.put("rounding", rounding);
                values.put("grandtotal", grandtotal);
                values.put("remarks", remarks);
                values.put("totalweight", totalweight);
                values.put("taxmodeid", taxmodeid);
                values.put("deliverytypeid", deliverytypeid);
                values.put("deliverydte", deliverydte);
                values.put("mobilecreatedte", mobilecreatedte);
                values.put("discountpercentage", discountpercentage);
                values.put("second_currency_rate", secondCurrencyRate);
                values.put("second_currency_rounding", secondCurrencyRounding);
                values.put("third_currency_rate", thirdCurrencyRate);
                values.put("third_currency_rounding", thirdCurrencyRounding);

                database.insert("winvoice", null, values);

                while (!c.isAfterLast()) {

                    int puomid = c.getInt(c.getColumnIndex("puomid"));
                    int qty = c.getInt(c.getColumnIndex("qty"));
                    int foc = c.getInt(c.getColumnIndex("foc"));
                    int isManualfoc = c.getInt(c.getColumnIndex("isManualfoc"));

                    String uprice = c.getString(c.getColumnIndex("uprice"));

                    String subTotal = c.getString(c.getColumnIndex("subtotal"));

                    String lineDiscount = c.getString(c.getColumnIndex("discount"));

                    String customerDiscount = c.getString(c.getColumnIndex("cdiscount"));

                    String lineTax = c.getString(c.getColumnIndex("tax"));

                    // Line total is read as a double and passed through the formatter, so the
                    // stored value follows the app's amount format rather than the raw basket
                    // value.
                    String lineTotal = amountFormatter.formatAmount(String.valueOf(c.getDouble(c.getColumnIndex("linetotal"))));

                    String createdDate = c.getString(c.getColumnIndex("mobilecreatedte"));

                    String linePercentageDiscount = amountFormatter.formatAmount(String.valueOf(c.getDouble(c.getColumnIndex("discountpercentage"))));

                    // Entries 1 and 2 of the list are read as the second and third currency
                    // amounts. A list with fewer than three entries throws here, after the header
                    // and any earlier lines have already been inserted.
                    List<ChargeResult> results = MultiCurrencyHelper.INSTANCE.buildCurrencyList(amountFormatter.parseAmount(lineTotal).doubleValue(), custid, DatabaseHelper.this.context);
                    double secondLineAmount = results.get(1).getAmount();
                    double thirdLineAmount = results.get(2).getAmount();

                    // Van Invoice details
                    ContentValues values1 = new ContentValues();

                    values1.put("invoiceno", invoiceno);
                    values1.put("puomid", puomid);
                    values1.put("qty", qty);
                    values1.put("foc", foc);
                    values1.put("isManualFoc", isManualfoc);
                    values1.put("uprice", uprice);
                    values1.put("subtotal", subTotal);
                    values1.put("discount", lineDiscount);
                    values1.put("custdiscount", customerDiscount);
                    values1.put("tax", lineTax);
                    values1.put("linetotal", lineTotal);
                    values1.put("mobilecreatedte", createdDate);
                    values1.put("discountpercentage", linePercentageDiscount);
                    // These columns store the line total converted to the second and third
                    // currencies.
                    values1.put("second_currency_rounding", secondLineAmount);
                    values1.put("third_currency_rounding", thirdLineAmount);

                    database.insert("winvoicedetails", null, values1);

                    c.moveToNext();
                }

                // Generate Inventory Transactions for the invoice items
                String inventorySql = " SELECT SUM(qty*ldu) AS quantity, foc, productid" +
                        " FROM winvoicedetails WID " +
                        " JOIN puom P ON WID.puomid = P.puomid " +
                        " WHERE invoiceno = ? " +
                        " GROUP BY productid, foc";

                Cursor cInv = database.rawQuery(inventorySql, new String[]{String.valueOf(invoiceno)});

                if (cInv.moveToFirst()) {
                    while (!cInv.isAfterLast()) {

                        // Reads columns by position, so the order in the SELECT (quantity, foc,
                        // productid) must be kept.
                        insertVanInventory(
                                0,
                                4,
                                vaninvoiceid,
                                userid,
                                cInv.getInt(2),
                                1,
                                cInv.getInt(1),
                                cInv.getInt(0),
                                0,
                                0,
                                "",
                                invoiceno,
                                0,
                                1,
                                remarks,
                                "");

                        cInv.moveToNext();
                    }

                    // Raised only when at least one inventory row was written, to mark van
                    // inventory as needing synchronisation.
                    SharedPreferences.Editor editor = context.
                            getSharedPreferences(context.getString(R.string.preference_synchronize), 0).edit();

                    editor.putBoolean(context.getString(R.string.pref_van_inventory_unsync_key), true);
                    editor.apply();
                }

                if (!cInv.isClosed()) cInv.close();

                // The invoice number sequence advances only when an invoice was actually written
                // from a non-empty basket.
                ReturnNumberGenerator tradeInvoiceNumberGenerator = new ReturnNumberGenerator(DatabaseHelper.this.context,
                        AppSettings.getInstance().getTypeCode1(), UserSession.getInstance().getUserId());
                tradeInvoiceNumberGenerator.setReference(AppSettings.getInstance().getServerUrl());
                tradeInvoiceNumberGenerator.update();
            }

            if (!c.isClosed()) c.close();

            // Incentive
            Cursor promoIncentiveBasketCursor = getPromoIncentiveBasket();
            // Promotion incentives in the basket are copied under this invoice number, even when
            // no invoice header was written.
            if (promoIncentiveBasketCursor.moveToFirst())
            {
                while (!promoIncentiveBasketCursor.isAfterLast())
                {
                    ContentValues values = new ContentValues();

                    values.put("promotionid", promoIncentiveBasketCursor.getInt(promoIncentiveBasketCursor.getColumnIndex("promotionid")));
                    values.put("incentiveid", promoIncentiveBasketCursor.getInt(promoIncentiveBasketCursor.getColumnIndex("incentiveid")));
                    values.put("incentivetypeid", promoIncentiveBasketCursor.getInt(promoIncentiveBasketCursor.getColumnIndex("incentivetypeid")));
                    values.put("invoiceno", invoiceno);
                    values.put("userid", userid);
                    values.put("amount", promoIncentiveBasketCursor.getDouble(promoIncentiveBasketCursor.getColumnIndex("amount_discount")));
                    values.put("percentage", promoIncentiveBasketCursor.getDouble(promoIncentiveBasketCursor.getColumnIndex("percentage_amount_discount")));
                    values.put("puomid", promoIncentiveBasketCursor.getInt(promoIncentiveBasketCursor.getColumnIndex("puomid")));
                    values.put("qty", promoIncentiveBasketCursor.getInt(promoIncentiveBasketCursor.getColumnIndex("quantity")));

                    database.insert("promoinvincv", null, values);

                    promoIncentiveBasketCursor.moveToNext();
                }
            }

            if (!promoIncentiveBasketCursor.isClosed()) promoIncentiveBasketCursor.close();


            // Condition
            Cursor promoConditionBasketCursor = getPromoConditionBasket();
            // Promotion conditions are copied the same way as the incentives above.
            if (promoConditionBasketCursor.moveToFirst())
            {
                while (!promoConditionBasketCursor.isAfterLast())
                {
                    ContentValues values = new ContentValues();

                    values.put("promotionid", promoConditionBasketCursor.getInt(promoConditionBasketCursor.getColumnIndex("promotionid")));
                    values.put("conditionid", promoConditionBasketCursor.getInt(promoConditionBasketCursor.getColumnIndex("conditionid")));
                    values.put("conditiontypeid", promoConditionBasketCursor.getInt(promoConditionBasketCursor.getColumnIndex("conditiontypeid")));
                    values.put("invoiceno", invoiceno);
                    values.put("userid", userid);
                    values.put("amount", promoConditionBasketCursor.getDouble(promoConditionBasketCursor.getColumnIndex("amount")));
                    values.put("puomid", promoConditionBasketCursor.getInt(promoConditionBasketCursor.getColumnIndex("puomid")));
                    values.put("qty", promoConditionBasketCursor.getInt(promoConditionBasketCursor.getColumnIndex("quantity")));


                    database.insert("promoinvcond", null, values);

                    promoConditionBasketCursor.moveToNext();
                }

            }

            if (!promoConditionBasketCursor.isClosed()) promoConditionBasketCursor.close();

            // Empty the van shopping basket of the customer
            database.delete("vanshopbasket", "custid=?", new String[] {String.valueOf(custid)});

            // Empty promo valid
            database.delete("promo_valid", null, null);
        }
        catch (Exception ex)
        {
            Log.d("DataHelperSFA:setNewVanInvoice", ex.getMessage());
        }
    }

    /**
     * Upsert keyed on document_type_id; an existing type gets its prefix, digit count, remarks and
     * update date replaced.
     */
    public void saveDocumentType(int documentTypeId
            , String prefix
            , int numOfDigits
            , String remarks
            , String updatedte
            , String active)
    {

        String checkSql = "SELECT 1 FROM document_type WHERE document_type_id = '" + documentTypeId + "'";
        Cursor checkCursor = database.rawQuery(checkSql, null);

        String table = "document_type";

        ContentValues values = new ContentValues();
        values.put("prefix", prefix);
        values.put("num_of_digits", numOfDigits);
        values.put("remarks", remarks);
        values.put("updatedte", updatedte);

        if (checkCursor.getCount() > 0) {
            database.update(table, values, "document_type_id = ?", new String[]{String.valueOf(documentTypeId)});
        }
        else {
            values.put("document_type_id", documentTypeId);
            database.insert(table, null, values);
        }

        if (!checkCursor.isClosed()) checkCursor.close();

    }

    /**
     * Upsert keyed on deliverytypeid. A null active value is stored as NULL.
     */
    public void saveDeliveryType(int deliverytypeid
            , String deliverytype
            , Boolean active)
    {

        String checkSql = "SELECT 1 FROM delivery_type WHERE deliverytypeid = " + deliverytypeid;
        Cursor checkCursor = database.rawQuery(checkSql, null);

        String table = "delivery_type";

        ContentValues values = new ContentValues();
        values.put("deliverytype", deliverytype);
        values.put("active", active);

        if (checkCursor.getCount() > 0) {
            database.update(table, values, "deliverytypeid = ?", new String[]{String.valueOf(deliverytypeid)});
        }
        else {
            values.put("deliverytypeid", deliverytypeid);
            database.insert(table, null, values);
        }

        if (!checkCursor.isClosed()) checkCursor.close();
    }

    /**
     * Upsert keyed on assetstateid. An update changes only lname.
     */
    public void saveAssetState(int assetstateid
            , String lname
            , String sname)
    {
        String checkSql = "SELECT 1 FROM assetstate WHERE assetstateid = " + assetstateid;
        Cursor checkCursor = database.rawQuery(checkSql, null);

        String table = "assetstate";

        ContentValues values = new ContentValues();
        values.put("lname", lname);

        if (checkCursor.getCount() > 0) {
            database.update(table, values, "assetstateid = ?", new String[]{String.valueOf(assetstateid)});
        }
        else {
            values.put("assetstateid", assetstateid);
            database.insert(table, null, values);
        }

        if (!checkCursor.isClosed()) checkCursor.close();

    }

    /**
     * A return line is identified by return number, product UOM, FOC flag and manual FOC flag.
     * Quantity is not part of that key, unlike invoice detail lines, so saving the same line again
     * updates its quantity in place. Invoice number and expiry date are overwritten on update as
     * well.
     */
    public void saveReturnInvoiceDetail(int returndetailid, String returnno, String invoiceno, int puomid, int qty, boolean foc, boolean isManualfoc, String uprice, String subtotal, String discount, String custdiscount, String tax, String linetotal, boolean unsaleable, String expiredte, String secondCurrencyRounding, String thirdCurrencyRounding)
    {
        String checkSql = "SELECT 1 FROM returninvdetails WHERE returnno = ? AND puomid = " + puomid + " AND foc = " + (foc ? 1 : 0) + " AND isManualfoc = " + (isManualfoc ? 1 : 0) ;
        Cursor checkCursor = database.rawQuery(checkSql, new String[]{String.valueOf(returnno)});

        ContentValues values = new ContentValues();
        values.put("returndetailid", returndetailid);
        values.put("expiredte", expiredte);
        values.put("invoiceno", invoiceno);
        values.put("qty", qty);
        values.put("uprice", uprice);
        values.put("subtotal", subtotal);
        values.put("discount", discount);
        values.put("custdiscount", custdiscount);
        values.put("tax", tax);
        values.put("linetotal", linetotal);
        values.put("batchid", 0);
        values.put("second_currency_rounding", secondCurrencyRounding);
        values.put("third_currency_rounding", thirdCurrencyRounding);

        if (checkCursor.getCount() > 0)
        {
            database.update("returninvdetails", values, "returnno = ? AND puomid = ? AND foc = ? AND isManualfoc = ?", new String[]{String.valueOf(returnno), String.valueOf(puomid), String.valueOf(foc ? 1 : 0), String.valueOf(isManualfoc ? 1 : 0)});
        }
        else
        {
            values.put("returnno", returnno);
            values.put("puomid", puomid);
            values.put("foc", foc);
            values.put("isManualFoc", isManualfoc);
            values.put("second_currency_rounding", secondCurrencyRounding);
            values.put("third_currency_rounding", thirdCurrencyRounding);

            database.insert("returninvdetails", null, values);
        }

        if (!checkCursor.isClosed()) checkCursor.close();
    }

    /**
     * Upsert keyed on creditnoteid; all other stored columns are replaced on update.
     */
    public void saveCreditNote(int creditnoteid
            ,String creditnoteno
            , String creditnotedt
            , int custid
            , String grandtotal
            , String updatedate) {

        String checkSql = "SELECT 1 FROM creditnote WHERE creditnoteid = " + creditnoteid;
        Cursor checkCursor = database.rawQuery(checkSql, null);

        String table = "creditnote";
        ContentValues values = new ContentValues();
        values.put("creditnoteno", creditnoteno);
        values.put("creditnotedt", creditnotedt);
        values.put("custid", custid);
        values.put("grandtotal", grandtotal);
        values.put("updatedt", updatedate);


        if (checkCursor.getCount() > 0) {
            database.update(table, values, "creditnoteid = ?", new String[]{String.valueOf(creditnoteid)});
        }
        else {
            values.put("creditnoteid", creditnoteid);
            database.insert(table, null, values);
        }

        if (!checkCursor.isClosed()) checkCursor.close();
    }

    /**
     * Upsert keyed on message_id; all other stored columns are replaced on update.
     */
    public void saveMessage(int messageid
            , String title
            , String content
            , int distributorid
            , String startdate
            , String enddate
            , String updatedate) {

        String checkSql = "SELECT 1 FROM messages WHERE message_id = " + messageid;
        Cursor checkCursor = database.rawQuery(checkSql, null);

        String table = "messages";
        ContentValues values = new ContentValues();
        values.put("distributor_id", distributorid);
        values.put("title", title);
        values.put("content", content);
        values.put("startdte", startdate);
        values.put("enddte", enddate);
        values.put("updatedte", updatedate);


        if (checkCursor.getCount() > 0) {
            database.update(table, values, "message_id = ?", new String[]{String.valueOf(messageid)});
        }
        else {
            values.put("message_id", messageid);
            database.insert(table, null, values);
        }

        if (!checkCursor.isClosed()) checkCursor.close();

    }

    /**
     * Upsert keyed on nature_of_visitid; description, date and active are replaced on update.
     */
    public void saveNatureOfVisit(int natureofvisitid
            , String description
            , String date
            , Boolean active) {

        String checkSql = "SELECT 1 FROM nature_of_visit WHERE nature_of_visitid = " + natureofvisitid;
        Cursor checkCursor = database.rawQuery(checkSql, null);

        String table = "nature_of_visit";
        ContentValues values = new ContentValues();
        values.put("description", description);
        values.put("date", date);
        values.put("active", active);


        if (checkCursor.getCount() > 0) {
            database.update(table, values, "nature_of_visitid = ?", new String[]{String.valueOf(natureofvisitid)});
        }
        else {
            values.put("nature_of_visitid", natureofvisitid);
            database.insert(table, null, values);
        }

        if (!checkCursor.isClosed()) checkCursor.close();

    }

    /**
     * Upsert keyed on areaid; only lname and sname are written.
     */
    public void saveArea(int areaid
            , String lname
            , String sname
            , String regionid) {

        String checkSql = "SELECT 1 FROM area WHERE areaid = " + areaid;
        Cursor checkCursor = database.rawQuery(checkSql, null);

        String table = "area";
        ContentValues values = new ContentValues();
        values.put("lname", lname);
        values.put("sname", sname);

        if (checkCursor.getCount() > 0) {
            database.update(table, values, "areaid = ?", new String[]{String.valueOf(areaid)});
        }
        else {
            values.put("areaid", areaid);
            database.insert(table, null, values);
        }
        if (!checkCursor.isClosed()) checkCursor.close();

    }

    /**
     * Partial upsert on the survey table keyed on surveyNo. Only these five columns are touched,
     * so on update every other survey column keeps its stored value, and on insert those columns
     * get the table defaults.
     */
    public void saveSurveyByNo(int userId, String surveyNo, String price, String surveyName, int stockRotationId)
    {
        String checkSql = "SELECT 1 FROM survey WHERE surveyno = ?;";
        Cursor checkCursor = database.rawQuery(checkSql, new String[]{String.valueOf(surveyNo)});

        ContentValues values = new ContentValues();
        values.put("userid", userId);
        values.put("surveyno", surveyNo);
        values.put("surveyname", surveyName);
        values.put("stock_rotation_id", stockRotationId);
        values.put("price", price);

        if (checkCursor.getCount() > 0)
        {
            database.update("survey", values, "surveyno = ?", new String[]{String.valueOf(surveyNo)});
        }
        else
        {
            values.put("surveyno", surveyNo);
            database.insert("survey", null, values);
        }

        if (!checkCursor.isClosed()) checkCursor.close();
    }

    /**
     * Writes to the surveys table, separate from the survey table used above; upsert keyed on
     * survey_id.
     */
    public void saveSurveyRecord(int surveyId, String startDate
            , String endDate
            , String title
            , int distributorId
            , String description) {
        ContentValues values = new ContentValues();
        values.put("startdate", startDate);
        values.put("enddate", endDate);
        values.put("title", title);
        values.put("description", description);
        values.put("distributorid", distributorId);

        Cursor checkCursor = database.rawQuery("SELECT 1 FROM surveys WHERE survey_id = ?",
                new String[]{String.valueOf(surveyId)});
        if (checkCursor.getCount() > 0) {
            database.update("surveys", values, "survey_id = ?", new String[]{String.valueOf(surveyId)});
        } else {
            values.put("survey_id", surveyId);
            database.insert("surveys", null, values);
        }

        if (!checkCursor.isClosed()) checkCursor.close();
    }


    /**
     * Upsert keyed on promotionid; title, description, dates, order, step flag and active are
     * replaced on update.
     */
    public void savePromotionHdr(int promotionId, String title, String description, String startDate, String endDate, int porder, int color, int stepPromo, int active) {
        String checkSql = "SELECT 1 FROM promotionhdr WHERE promotionid = " + promotionId;
        Cursor checkCursor = database.rawQuery(checkSql, null);

        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("description", description);
        values.put("startdte", startDate);
        values.put("enddte", endDate);
        values.put("porder", porder);
        values.put("step_promo", stepPromo);
        values.put("active", active);

        if (checkCursor.getCount() > 0) {
            database.update("promotionhdr", values, "promotionid = ?", new String[]{String.valueOf(promotionId)});
        }
        else {
            values.put("promotionid", promotionId);
            database.insert("promotionhdr", null, values);
        }

        if (!checkCursor.isClosed()) checkCursor.close();
    }

}
