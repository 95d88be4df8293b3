package com.dravedex.sfa1;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.ArrayList;

/**
 * Each save method is an upsert. It probes for the key with SELECT 1, then updates the row or
 * inserts it with the key column added. database must be open before any call.
 */
public class DatabaseHelper {

    private static Context context;

    public SQLiteDatabase database;

    /**
     * Upserts one invoice keyed by invoiceNo. The update branch never touches invoiceno, because
     * that column is only added before an insert. batchid is reset to 0 on every save.
     */
    public void saveInvoice(String invoiceNo,  int visitId, String invoiceDate,  int custId, String altAddId, String cdiscRate,
                            String taxRate, int userId, String subtotal, String discount, String custDiscount, String tax,
                            String taxable, String nontaxable, String taxModeId, String documentstatusId, String deliveryTypeId,
                            String paymentmodeId, String totalweight, String rounding, String grandtotal, String remarks,
                            String delivery_dte, int creditterm, String web_invoiceno
            ,String totalbeforetax, String mobilecreatedte, String second_currency_rate, String second_currency_rounding
            , String third_currency_rate, String third_currency_rounding, int print_quantity_mobile)
    {
        String query = "SELECT 1 FROM invoice WHERE invoiceno = ?";
        Cursor cursor = database.rawQuery(query, new String[]{invoiceNo});

        ContentValues values = new ContentValues();
        values.put("visitid", visitId);
        values.put("invoicedte", invoiceDate);
        values.put("custid", custId);
        values.put("altaddid", altAddId);
        values.put("cdiscrate", cdiscRate);
        values.put("taxrate", taxRate);
        values.put("creditterm", creditterm);
        values.put("userid", userId);
        values.put("subtotal", subtotal);
        values.put("discount", discount);
        values.put("custdiscount", custDiscount);
        values.put("documentstatusid", documentstatusId);
        values.put("taxmodeid", taxModeId);
        values.put("deliverytypeid", deliveryTypeId);
        values.put("paymentmodeid", paymentmodeId);
        values.put("totalweight", taxModeId);
        values.put("tax", tax);
        values.put("taxable", taxable);
        values.put("nontaxable", nontaxable);
        values.put("rounding", rounding);
        values.put("grandtotal", grandtotal);
        values.put("remarks", remarks);
        values.put("deliverydte", delivery_dte);
        values.put("web_invoiceno", web_invoiceno);
        values.put("totalbeforetax", totalbeforetax);
        values.put("mobilecreatedte", mobilecreatedte);
        values.put("batchid", 0);
        values.put("second_currency_rate", second_currency_rate);
        values.put("second_currency_rounding", second_currency_rounding);
        values.put("third_currency_rate", third_currency_rate);
        values.put("third_currency_rounding", third_currency_rounding);
        values.put("print_quantity_mobile", print_quantity_mobile);

        // A count above zero means the number exists. The update then applies to every row
        // carrying that invoiceno.
        if(cursor.getCount()>0) {

            database.update("invoice", values, "invoiceno = ?", new String[] { String.valueOf(invoiceNo)});
        } else {
            values.put("invoiceno", invoiceNo);
            database.insert("invoice", null, values);
        }

        if(!cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Upserts keyed by expenseno; only the user and GPS columns change on update.
     */
    public void saveExpense(String expenseno, int userid, String gps_lat, String gps_long)
    {
        String query = "SELECT 1 FROM expenses WHERE expenseno = ?";
        Cursor cursor = database.rawQuery(query, new String[]{expenseno});

        ContentValues values = new ContentValues();
        values.put("userid", userid);
        values.put("gps_lat", gps_lat);
        values.put("gps_long", gps_long);

        if(cursor.getCount()>0) {

            database.update("expenses", values, "expenseno = ?", new String[] { String.valueOf(expenseno)});
        } else {
            values.put("expenseno", expenseno);
            database.insert("expenses", null, values);
        }

        if(!cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Upserts keyed by the pair accountno and imgname. imgpath and imguploaded are only set on
     * insert, so a later save keeps the stored path and upload flag.
     */
    public void saveBankImage(String accountno,int userid, String imgname, String imgpath, String createDate, String createby, String updateDate, String updateby){

        ContentValues values = new ContentValues();
        values.put("userid", userid);
        values.put("createdt", createDate);
        values.put("createby", createby);
        values.put("updatedt", updateDate);
        values.put("updateby", updateby);
        values.put("batchid", 0);

        String query = "SELECT 1 FROM bankimages WHERE accountno = ? AND imgname = ? ";
        Cursor cursor = database.rawQuery(query, new String[]{accountno, imgname});
        if (cursor.getCount() > 0) {
            database.update("bankimages", values, "accountno = ? AND imgname = ?", new String[]{accountno, imgname});
        } else {

            values.put("imgpath", imgpath);
            values.put("accountno", accountno);
            values.put("imgname", imgname);
            values.put("imguploaded", 1);

            database.insert("bankimages", null, values);


        }
        if (!cursor.isClosed()) {
            cursor.close();
        }

    }

    /**
     * Upserts keyed by number. custid is accepted but never stored.
     */
    public void saveReplenish(String number, String replenish_dte, int vehid,
                              int userid, int docid, String custid,
                              String appnumber) {
        String query = "SELECT 1 FROM replenish WHERE number = ?";
        Cursor cursor = database.rawQuery(query, new String[]{number});

        ContentValues values = new ContentValues();

        values.put("replenishdte", replenish_dte);
        values.put("vehid", vehid);
        values.put("userid", userid);
        values.put("docid", docid);
        values.put("appnumber", appnumber);
        values.put("batchid", 0);

        if(cursor.getCount()>0) {
            database.update("replenish", values, "number = ?", new String[] { String.valueOf(number)});
        } else {
            values.put("number", number);

            database.insert("replenish", null, values);
        }

        if(!cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Upserts keyed by collectionno, with batchid reset to 0 on every save.
     */
    public void saveCollection(String collectionno, String collectiondate, String amount, int visitid,
                               int custid, int userid, String second_currency_rate, String third_currency_rate,
                               int print_quantity_mobile) {
        String query = "SELECT 1 FROM collecthdr WHERE collectionno = ?";
        Cursor cursor = database.rawQuery(query, new String[]{collectionno});

        ContentValues values = new ContentValues();

        values.put("collectiondate", collectiondate);
        values.put("amount", amount);
        values.put("visitid", visitid);
        values.put("custid", custid);
        values.put("userid", userid);
        values.put("batchid", 0);
        values.put("second_currency_rate", second_currency_rate);
        values.put("third_currency_rate", third_currency_rate);
        values.put("print_quantity_mobile", print_quantity_mobile);

        if(cursor.getCount()>0) {
            database.update("collecthdr", values, "collectionno = ?", new String[] { String.valueOf(collectionno)});
        } else {
            values.put("collectionno", collectionno);
            database.insert("collecthdr", null, values);
        }

        if(!cursor.isClosed()) {
            cursor.close();
        }
    }


    /**
     * Keyed by document type, salescode and year together. A null salescode is bound as the text
     * "null" by String.valueOf. IsUploaded is cleared on every save, so each new running number is
     * sent again.
     */
    public void saveDocRunningNo(String lastupdatedte, String salescode, String runningno,
                                 int document_type_id, String updatedte,  int year) {

        String query = "SELECT 1 FROM doc_running_no WHERE document_type_id = ? AND salescode = ? AND year = ?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(document_type_id), String.valueOf(salescode), String.valueOf(year)});

        ContentValues values = new ContentValues();

        values.put("runningno", runningno);
        values.put("updatedte", updatedte);
        values.put("year", year);
        values.put("IsUploaded", false);

        if(cursor.getCount()>0) {
            database.update("doc_running_no", values, "document_type_id = ? AND salescode = ? AND year = ?", new String[] { String.valueOf(document_type_id), String.valueOf(salescode), String.valueOf(year)});
        } else {
            values.put("document_type_id", document_type_id);
            values.put("salescode", salescode);

            database.insert("doc_running_no", null, values);
        }

        if(!cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * tableName and columnName are joined into the SQL text, so they must be fixed identifiers.
     * The table needs an _id column. If several rows match, only the first one's _id is updated.
     * columnValue is also written, so an insert carries its own key.
     */
    public void upsertFileRecord(String tableName, String tableId, String filePath, String fileName, String columnName, String columnValue) {

        String query = "SELECT _id FROM " + tableName + " where "+columnName+" = ?;";
        Cursor cursor = database.rawQuery(query, new String[]{columnValue});

        ContentValues values = new ContentValues();

        values.put("filepath", filePath);
        values.put("filename", fileName);
        values.put(columnName, columnValue);

        if (cursor.getCount() == 0) {
            database.insert(tableName, null,
                    values);

        } else {
            // 0 is only a fallback; with a non-zero count, moveToFirst finds a row.
            int id = 0;
            if (cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndex("_id"));
            }

            database.update(tableName, values, "_id=?",
                    new String[]{String.valueOf(id)});
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
    }


    /**
     * Same pair-keyed upsert as saveBankImage. imgpath and the upload flag are written only when
     * the row is first inserted.
     */
    public void saveExpenseImage(String expenseno, String imgname, String imgpath, String createdte, String createby, String updatedte, String updateby){

        ContentValues values = new ContentValues();
        values.put("createdt", createdte);
        values.put("createby", createby);
        values.put("updatedte", updatedte);
        values.put("updateby", updateby);
        values.put("batchid", 0);

        String query = "SELECT 1 FROM expenseimages WHERE expenseno = ? AND imgname = ? ";
        Cursor cursor = database.rawQuery(query, new String[]{expenseno, imgname});
        if (cursor.getCount() > 0) {
            database.update("expenseimages", values, "expenseno = ? AND imgname = ?", new String[]{expenseno, imgname});
        } else {

            values.put("imgpath", imgpath);
            values.put("expenseno", expenseno);
            values.put("imgname", imgname);
            values.put("imguploaded", 1);

            database.insert("expenseimages", null, values);


        }
        if (!cursor.isClosed()) {
            cursor.close();
        }

    }


    /**
     * Upserts keyed by returnno, which is only written on insert. The boolean condition is stored
     * as 0 or 1.
     */
    public void saveReturnInvoiceHeader(String returnno, String returndte, boolean condition,
                                        int custid, int userid, String invoiceno,
                                        String invoicedte, int visitid, String discount,
                                        String cdiscrate, String custdiscount, String tax,
                                        String taxrate, String taxable, String nontaxable,
                                        String subtotal, String rounding, String grandtotal,
                                        String remarks, String retreason, String collectionno,
                                        String totalbeforetax , String second_currency_rate,
                                        String second_currency_rounding , String third_currency_rate,
                                        String third_currency_rounding, int print_quantity_mobile){
        String query = "SELECT 1 FROM returninv WHERE returnno = ?";
        Cursor cursor = database.rawQuery(query, new String[]{returnno});

        ContentValues values = new ContentValues();
        values.put("returndte", returndte);
        values.put("condition", condition);
        values.put("custid", custid);
        values.put("userid", userid);
        values.put("invoiceno", invoiceno);
        values.put("visitid", visitid);
        values.put("invoicedte", invoicedte);
        values.put("cdiscrate", cdiscrate);
        values.put("taxrate", taxrate);
        values.put("subtotal", subtotal);
        values.put("subtotal", subtotal);
        values.put("discount", discount);
        values.put("custdiscount", custdiscount);
        values.put("tax", tax);
        values.put("taxable", taxable);
        values.put("nontaxable", nontaxable);
        values.put("rounding", rounding);
        values.put("grandtotal", grandtotal);
        values.put("remarks", remarks);
        values.put("retreason", retreason);
        values.put("collectionno", collectionno);
        values.put("totalbeforetax", totalbeforetax);
        values.put("batchid", 0);
        values.put("second_currency_rate", second_currency_rate);
        values.put("second_currency_rounding", second_currency_rounding);
        values.put("third_currency_rate", third_currency_rate);
        values.put("third_currency_rounding", third_currency_rounding);
        values.put("print_quantity_mobile", print_quantity_mobile);

        if(cursor.getCount() > 0) {
            database.update("returninv", values, "returnno = ?", new String[] { String.valueOf(returnno)});
        } else {
            values.put("returnno", returnno);
            database.insert("returninv", null, values);
        }

        if(!cursor.isClosed()) {
            cursor.close();
        }
    }
    /**
     * Writes the expiry date to every row of table_name whose puomid belongs to a puom with this
     * barcode. The table must have puomid and expiredte columns. A barcode with no puom changes
     * nothing.
     */
    public void updateExpiryDate(String uom_barcode, StringBuilder batch_expired_date, String table_name) {

        String query = "SELECT puomid FROM puom where uombarcode = ?";

        Cursor cursor = database.rawQuery(query, new String[]{uom_barcode});

        if (cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                int puom_id = cursor.getInt(cursor.getColumnIndex("puomid"));

                query = "UPDATE "+table_name+" SET expiredte = ? WHERE puomid = " + puom_id;
                database.execSQL(query, new Object[]{String.valueOf(batch_expired_date)});
                cursor.moveToNext();
            }
        }

        if(!cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * An amount that does not parse counts as 0, so the check then reduces to current credit
     * against limit. A null amount makes Double.parseDouble throw NullPointerException, which this
     * catch does not handle. A limit of 0 or NULL means no limit. Example: credit 800, limit 1000,
     * amount 250 gives 1050 > 1000, so true. Amount 200 gives exactly 1000, which is allowed. An
     * unknown customer returns false.
     */
    public boolean exceedsCreditLimit(int customerid, String pamount_his) {
        double amount = 0;
        try {
            amount = Double.parseDouble(pamount_his);
        } catch (NumberFormatException nfe) {
            Log.e("CustomerLimit", nfe.getMessage());
            amount = 0;
        }

        String query = "SELECT IFNULL(currcredit,0.00) as currcredit, IFNULL(creditlmt,0.00) as creditlmt FROM customer WHERE customerid = "
                + customerid;
        Cursor cursor = database.rawQuery(query, null);

        boolean exceed = false;
        double current_credit = 0;
        double credit_limit = 0;
        if (cursor.moveToFirst()) {

            current_credit = cursor.getDouble(cursor.getColumnIndex("currcredit"));
            credit_limit = cursor.getDouble(cursor.getColumnIndex("creditlmt"));
            if (credit_limit != 0) {
                if ((current_credit + amount) > credit_limit) {
                    exceed = true;
                }
            }
        }

        if(!cursor.isClosed()) {
            cursor.close();
        }
        return exceed;
    }

    /**
     * Runs one query per id; an id with no document_type row leaves null at its index.
     */
    public String[] getPrefixes(String[] document_type_ids){
        String[] prefixes =  new String[document_type_ids.length];
        Cursor cursor=null;
        for(int i = 0; i < document_type_ids.length; i++) {
            String query = "SELECT prefix from document_type WHERE document_type_id = ?;";

            cursor = database.rawQuery(query, new String[]{document_type_ids[i]});

            if (cursor.moveToFirst()) {
                prefixes[i] =  cursor.getString(cursor.getColumnIndex("prefix"));
            }
        }

        if(!cursor.isClosed()) {
            cursor.close();
        }
        return  prefixes;
    }

    /**
     * Aggregates always give one row: 0 and 0 when no return falls on that date. The caller must
     * close the cursor.
     */
    public Cursor getDailyReturnSummary(String mReturnDate) {

        String query = "SELECT COUNT(_id) AS number, IFNULL(SUM(grandtotal),0) AS total  FROM returninv  WHERE strftime('%Y-%m-%d', returndte)= ?;";
        return database.rawQuery(query, new String[]{mReturnDate});
    }

    /**
     * Looks up a price valid on effectivedte; both range ends are inclusive. The dates are
     * compared as text, so the argument must use the same format as the stored dates. If the price
     * group has no active price, the default group 0 is tried. That fallback does not filter on
     * active. The result is 0 when neither group has a price, and the first row wins if several
     * match.
     */
    public double getListPrice(int puomid, int pricegroupid, String effectivedte) {
        String query = "SELECT listprice FROM productprice WHERE puomid = " + puomid + " AND pricegroupid = " + pricegroupid + " AND effectivedte <= ? AND expiredte >= ? AND active = 1 ";

        Cursor cursor = database.rawQuery(query, new String[]{effectivedte, effectivedte});
        double dListPrice;
        if (cursor.moveToFirst()) {
            dListPrice = cursor.getDouble(0);
        } else {
            // fall back to the default price group
            query = "SELECT listprice FROM productprice WHERE puomid = " + puomid
                    + " AND pricegroupid = 0 AND effectivedte <= ?"
                    + "  AND expiredte >= ?";
            Cursor defaultCursor = database.rawQuery(query, new String[]{effectivedte, effectivedte});
            if (defaultCursor.moveToFirst()) {
                dListPrice = defaultCursor.getDouble(0);
            } else {
                dListPrice = 0;
            }
            if(!defaultCursor.isClosed()) {
                defaultCursor.close();
            }
        }
        if(!cursor.isClosed()) {
            cursor.close();
        }
        return dListPrice;
    }

    /**
     * Returns 0 when no credit note has that _id.
     */
    public double getCreditNoteAmount(long CreditNoteId) {

        double return_amount = 0;
        String query = "SELECT grandtotal FROM creditnote WHERE _id = " + CreditNoteId;
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            return_amount = cursor.getDouble(cursor.getColumnIndex("grandtotal"));
        }
        if(!cursor.isClosed()) {
            cursor.close();
        }
        return return_amount;
    }

    /**
     * Reads the flag for the user in the current UserSession; it is 0 when that user has no row.
     */
    public int getManualFocAllowed() {
        int ismanualfocallowed = 0;
        String query = "SELECT ismanualfocallowed FROM user WHERE userid = " + UserSession.getInstance().getUserId();
        Cursor cursorManualFocIsAllowed = database.rawQuery(query, null);
        if (cursorManualFocIsAllowed.moveToFirst()) {
            ismanualfocallowed = cursorManualFocIsAllowed.getInt(cursorManualFocIsAllowed.getColumnIndex("ismanualfocallowed"));
        }

        if(!cursorManualFocIsAllowed.isClosed()) {
            cursorManualFocIsAllowed.close();
        }
        return ismanualfocallowed;
    }


    /**
     * Counts visit rows with a non-null custid, so a customer visited twice counts twice.
     * visitdate must be in YYYY-MM-DD form to equal the strftime output.
     */
    public int getDailyCustomerVisitCount(String visitdate, int userid) {
        String query = "SELECT COUNT(custid) as noofcust FROM visits  WHERE strftime('%Y-%m-%d', startdte) = ? AND userid=" + String.valueOf(userid) + ";";
        Log.d("getDailyReportCustomerVisit", query);
        Cursor cursor = database.rawQuery(query, new String[]{visitdate});
        int counter = 0;

        if (cursor.moveToFirst()) {
            counter = cursor.getInt(cursor.getColumnIndex("noofcust"));
        }

        if(!cursor.isClosed()) {
            cursor.close();
        }
        return counter;
    }

    /**
     * Nothing is inserted when qty is 0 or less, and the method then returns 0. Otherwise it
     * returns the insert result. The customer discount is subtotal times rate over 100: subtotal
     * 100.00 at rate 5 gives "5.000". String.format uses the default locale, so the decimal
     * separator can be a comma.
     */
    public long  insertShopBasketLine(int visitid, int custid, int puomid, int qty, String uprice, int foc, String subtotal,
                                      String discount, String tax, String total,
                                      int promotionid) {

        long rowId = 0;
        String query = "SELECT _id FROM shopbasket "
                + " WHERE visitid=" + visitid
                + " AND custid=" + custid
                + " AND puomid=" + puomid
                + " AND foc=" + foc + " AND isManualFoc = 0";

        double cdiscrate = getCustomerDiscountRate(custid);

        double discountAmount = parseAmount(subtotal) * cdiscrate / 100.00;

        String cdiscount_formatted = String.format("%.3f", discountAmount);

        AmountFormatter amountFormatter = new AmountFormatter(context);
        String mobilecreatedte = amountFormatter.currentTimestamp();

        int productId = getProductIdByPuom(puomid);

        if(qty>0) {

            ContentValues values = new ContentValues();
            values.put("visitid", visitid);
            values.put("custid", custid);
            values.put("puomid", puomid);
            values.put("qty", qty);
            values.put("uprice", uprice);
            values.put("foc", foc);
            values.put("subtotal", subtotal);
            values.put("discount", discount);
            values.put("cdiscount", cdiscount_formatted);
            values.put("tax", tax);
            values.put("taxable", 0);
            values.put("linetotal", total);
            values.put("isManualFoc", "0");
            values.put("promotionid", promotionid);
            values.put("productid", productId);
            values.put("mobilecreatedte", mobilecreatedte);

            rowId = database.insert("shopbasket", null, values);
        }


        return rowId;
    }

    /**
     * Returns 0 without inserting unless both userid and custid are positive.
     * SQLiteDatabase.insert returns -1 on failure, so 0 and -1 mean different outcomes.
     */
    public long insertVisit(String startdte, int routeid, int custid, int userid) {
        long rowId = 0;
        ContentValues values = new ContentValues();
        if (userid > 0 && custid > 0) {
            values.put("startdte", startdte);
            values.put("routeid", routeid);
            values.put("custid", custid);
            values.put("userid", userid);

            rowId = database.insert("visits", null, values);

        }


        return rowId;
    }
    /**
     * The caller owns and must close the cursor. Credit notes already in collpaybasket or
     * collpayment are left out. Under SQL NOT IN rules, a NULL creditnoteno in either subquery
     * makes the condition unknown, so no note is returned.
     */
    public Cursor getUnpaidCreditNotes(int customerId) {

        String query = "SELECT _id, grandtotal, creditnoteno, creditnotedt FROM creditnote WHERE custid = "
                + customerId
                + " AND creditnoteno NOT IN (SELECT creditnoteno FROM collpaybasket)"
                + " AND creditnoteno NOT IN (SELECT creditnoteno FROM collpayment)";
        return database.rawQuery(query, null);
    }

    /**
     * Missing quantities count as 0 in totalqty. Rows are ordered by product name, then by
     * islduom, so each product's units stay together.
     */
    public Cursor getStocktakeLines(int custid, String documentdate, int userid) {
        String query = "SELECT ST._id, ST.custid, ST.puomid, ST.lqty1, ST.lqty2, ST.lqty3, ST.batchid, "
                + " PU.productid, PU.uomid, PU.islduom, PU.uombarcode, "
                + " P.lname AS productname, U.lname AS uomname, "
                + " (IFNULL(ST.lqty1,0) + IFNULL(ST.lqty2,0) + IFNULL(ST.lqty3,0)) as totalqty "
                + " FROM stocktake ST "
                + " JOIN puom PU ON PU.puomid=ST.puomid "
                + " JOIN uom U ON U.uomid=PU.uomid "
                + " JOIN product P ON P.productid=PU.productid "
                + " WHERE ST.custid="
                + String.valueOf(custid)
                + " AND strftime('%Y-%m-%d', ST.stocktakedte) = ? "
                + " AND ST.userid=" + String.valueOf(userid) + " "
                + "ORDER BY P.lname ASC, PU.islduom ASC;";

        return database.rawQuery(query, new String[]{documentdate});
    }
    //validate user when they try to login the app
    public Cursor getUserLogin(String userLogin, String password) {

        String query = "SELECT _id, userid, companyid, companyname, dbinstance, login, name, identno, "
                + "dob, jobtitle, lastlogindte, deviceid, salescode, vehicleid, distributorid,ismanualfocallowed "
                + "FROM user "
                + " WHERE login=?"
                + "  AND pwd=?";

        return database.rawQuery(query, new String[]{String.valueOf(userLogin), String.valueOf(password)});
    }

    /**
     * BETWEEN includes both end dates. Rows are grouped so each product appears once.
     */
    public Cursor getStocktakeProducts(String datefrom, String dateto, int custid){
        String query = "SELECT ST.productid,P.lname,P.refno,ST.total_qty FROM stocktake ST " +
                "JOIN product P on ST.productid = P.productid "+
                "WHERE stocktakedte BETWEEN ? AND ? " +
                "AND custid = "+ custid + " GROUP by ST.productid order by ST.productid";

        return  database.rawQuery(query, new String[]{datefrom, dateto});
    }

    /**
     * The sum is rounded to 2 places in SQL before formatting, and it is 0 when the visit has no
     * collected invoices.
     */
    public String getCollectedAmountSummary(int visitID, int customerid) {

        Double collectedAmount = 0.00;

        String query = "SELECT ROUND(IFNULL(SUM(WI.grandtotal),0),2) AS colamount"
                + " FROM collinvbasket CIB"
                + " JOIN winvoice WI ON WI._id = CIB.invid "
                + " WHERE CIB.visitid="
                + String.valueOf(visitID)
                + " AND CIB.custid=" + String.valueOf(customerid) + ";";
        Cursor cursor = database.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            collectedAmount = cursor.getDouble(cursor.getColumnIndex("colamount"));
        }

        if(!cursor.isClosed()) {
            cursor.close();
        }
        AmountFormatter amountFormatter = new AmountFormatter(context);
        return amountFormatter.formatDecimalString(String.valueOf(collectedAmount));

    }

    /**
     * Questions of type 2 yield one count per distinct answer value; all other types yield the
     * stored value. UNION drops duplicate rows and no order is given, so only the first row
     * returned is used. The result is "" when nothing matches.
     */
    public String getSurveyValue(int surveyId, int questionId, int customerId) {
        String value = "";
        String query = "SELECT SD.value as value from survey_value S " +
                "JOIN survey_value_detail SD ON S.survey_id = SD.survey_id  AND S.mobilecreatedte = SD.mobilecreatedte " +
                "JOIN question Q ON Q.question_id = SD.question_id " +
                "where S.survey_id = " + String.valueOf(surveyId) + " and SD.question_id = " + String.valueOf(questionId) +
                " and S.custid = " + String.valueOf(customerId) + " AND question_type_id != 2 " +
                "union " +
                "SELECT count(*) as value from survey_value S " +
                "JOIN survey_value_detail SD ON S.survey_id = SD.survey_id AND S.mobilecreatedte = SD.mobilecreatedte " +
                "JOIN question Q ON Q.question_id = SD.question_id " +
                "where S.survey_id = " + String.valueOf(surveyId) + " and SD.question_id = " + String.valueOf(questionId)
                + " and S.custid = " + String.valueOf(customerId) + " AND question_type_id = 2  group by SD.value";

        Cursor cursor = database.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            value = cursor.getString(cursor.getColumnIndex("value"));
        }


        if(!cursor.isClosed()) {
            cursor.close();
        }

        return value;
    }

    /**
     * Returns "" when this model has never been synced for the user.
     */
    public String getSyncDate(int useridSync, String syncmodel) {
        String query = "SELECT syncdate_server FROM synchronization WHERE syncmodel = ? AND userid = ?";

        String datasync = "";

        Cursor cursor = database.rawQuery(query,
                new String[]{syncmodel, String.valueOf(useridSync)});

        if (cursor.moveToFirst()) {
            datasync = cursor.getString(0);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        return datasync;
    }


    /**
     * table_name, column_name and column are joined into the SQL text. Every matching row's first
     * column is returned; the list is empty when nothing matches.
     */
    public ArrayList<String> getColumnValues(String table_name, String column_name, String his_column_value, String column) {

        ArrayList<String> ids = new ArrayList<String>();

        String query = "select "+column+" from "+table_name+" where "+column_name+" = ?;";
        Cursor cursor = database.rawQuery(query, new String[]{his_column_value});

        if (cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                String puom_id = cursor.getString(0);
                ids.add(puom_id);

                cursor.moveToNext();
            }
        }

        if(!cursor.isClosed()) {
            cursor.close();
        }

        return ids;
    }

}
