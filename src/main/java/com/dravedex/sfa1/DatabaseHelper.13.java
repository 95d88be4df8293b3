package com.dravedex.sfa1;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;
import android.util.Log;

public class DatabaseHelper {

    private static Context context;
    public SQLiteDatabase database;

    public long getPromotionId(long promotionLineId)
    {
        String sql="SELECT promotionid FROM promotionhdr WHERE _id = " + promotionLineId;
        long promotionId = 0;
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            promotionId = cursor.getLong(cursor.getColumnIndex("promotionid"));
        }
        if (!cursor.isClosed()) { // close cursor to avoid CursorWindout error
            cursor.close();
        }
        return promotionId;
    }

    public Cursor getShopBasketUoms(String productId, int visitId) {
        String sql="SELECT PU.puomid, PU.uomid, U.sname as uomname, IFNULL(SB.qty,0) AS qty, SB.foc, SB.isManualfoc " +
                " FROM puom PU " +
                " JOIN uom U ON U.uomid=PU.uomid " +
                " LEFT JOIN shopbasket SB ON SB.puomid=PU.puomid " +
                " WHERE PU.productid=? AND SB.visitid=?" +
                " ORDER BY PU.ldu DESC;";
        return database.rawQuery(sql, new String[]{productId, String.valueOf(visitId)});
    }

    public Cursor getCollectionPaymentReport(String transType, String documentNo) {
        String sql="SELECT DISTINCT C.refno AS custcode, "
                + " C.name AS custname, CHDR.collectionno, "
                + " I.invoiceno, WI.grandtotal AS amount, CP.amount as collamount,CP.iscash,CHDR.collectiondate,WI.invoicedte,C.customerid "
                + " FROM collecthdr CHDR"
                + " JOIN customer C ON C.customerid=CHDR.custid "
                + " JOIN collinvoice I ON I.collectionno = CHDR.collectionno "
                + " JOIN winvoice WI ON WI.invoiceno = I.invoiceno"
                + " JOIN collpayment CP ON CHDR.collectionno = CP.collectionno"
                + " WHERE CP.collectionno = ?";

        Log.d("getReportCollectionPayment", sql);
        return database.rawQuery(sql, new String[]{documentNo});
    }

    public String getAppSetting() {
        String sql="SELECT sval FROM appsettings WHERE skey = 'APP008'";
        String appsetting = "";
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            appsetting = cursor.getString(cursor.getColumnIndex("sval"));
        }
        if (!cursor.isClosed()) { // close cursor to avoid CursorWindout error
            cursor.close();
        }
        return appsetting;
    }

    public String getCollectedPaymentText(int visitId, int custId) {
        Double collectedAmount = 0.0;
        String sql="SELECT ROUND(IFNULL(SUM(PB.amount),0),2) AS payamount"
                + " FROM collpaybasket PB "
                + " WHERE PB.visitid="+String.valueOf(visitId)+" AND PB.custid="+String.valueOf(custId)+";";
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            collectedAmount = cursor.getDouble(cursor.getColumnIndex("payamount"));
        }
        if (!cursor.isClosed()) { // close cursor to avoid CursorWindout error
            cursor.close();
        }

        AmountFormatter amountFormatter = new AmountFormatter(context);
        return amountFormatter.formatDecimalString(String.valueOf(collectedAmount));
    }

    // Responsible to save or update question items
    public void saveQuestionItem(int questionnairId, int questionId, String itemJSON) {
        ContentValues cv = new ContentValues();
        cv.put("question_id", questionId);
        cv.put("item", itemJSON);
        String sql = "SELECT 1 FROM question_item WHERE question_list_id  = ?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(questionnairId)});

        // if exist in SQLite
        if (cursor.getCount() > 0) {
            database.update("question_item", cv, "question_list_id = ?", new String[]{String.valueOf(questionnairId)});
        } else { // if not exist in SQLite
            cv.put("question_list_id", questionnairId);
            database.insert("question_item", null, cv);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    // Records the returned quantities of a return document as van inventory movements
    public void queueReturnInventoryUpdates(int visitId, int custId, String returnNo, String invoiceNo, String refNo) {

        String sql = "SELECT productid, SUM(qty*ldu) AS qty, PU.ldu " +
                "FROM returninvdetails RID " +
                "JOIN puom PU ON PU.puomid = RID.puomid " +
                " WHERE returnno=? " +
                "AND invoiceno=? " +
                " GROUP BY productid";

        Cursor cursor = database.rawQuery(sql, new String[]{returnNo, invoiceNo});
        int qty = 0;
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                qty = cursor.getInt(cursor.getColumnIndex("qty"));

                insertVanInventory(0,
                        3,                                          // movement id
                        visitId,
                        custId,
                        cursor.getInt(cursor.getColumnIndex("productid")), // productid
                        1,                                          // saleable
                        0,
                        qty,
                        0,
                        0,
                        returnNo,
                        invoiceNo,
                        0,
                        1,
                        refNo,
                        "");

                cursor.moveToNext();
            }
            SharedPreferences sharedPref = context.getSharedPreferences(
                    context.getString(R.string.preference_synchronize), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(context.getString(R.string.pref_van_inventory_unsync_key), true);
            editor.apply();
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    public void updateCustomerGps(int custId, String gpsLat, String gpsLng) {
        // Get timestamp
        final Time time = new Time();
        time.setToNow();
        String updatedt = time.format("%Y-%m-%d %H:%M:%S");

        ContentValues cv = new ContentValues();
        cv.put("gpslat", gpsLat);
        cv.put("gpslng", gpsLng);
        cv.put("updateby", UserSession.getInstance().getUserId());
        cv.put("updatedt", updatedt);
        cv.putNull("batchid");
        database.update("customer", cv, "_id=?", new String[]{String.valueOf(custId)});
    }

    public void saveKeyAccount(int keyacctid, String lname, String sname, String ignoredValue) {
        String sql = "SELECT 1 FROM keyacct WHERE keyacctid = " + keyacctid;
        Cursor cursor = database.rawQuery(sql, null);
        ContentValues cv = new ContentValues();
        cv.put("lname", lname);
        cv.put("sname", sname);

        // if exist in SQLite
        if (cursor.getCount() > 0) {
            database.update("keyacct", cv, "keyacctid = ?", new String[]{String.valueOf(keyacctid)});
        } else { // if not exist in SQLite
            cv.put("keyacctid", keyacctid);
            database.insert("keyacct", null, cv);
        }
        if (!cursor.isClosed()) { // close cursor to avoid CursorWindout error
            cursor.close();
        }
    }

    public void savePackType(int packtypeid, String sname, String lname, String ignoredValue1, String ignoredValue2, String ignoredValue3, String ignoredValue4) {
        ContentValues cv = new ContentValues();
        cv.put("sname", sname);
        cv.put("lname", lname);
        Cursor cursor = database.rawQuery("SELECT 1 FROM ppacktype WHERE packtypeid = ?", new String[]{String.valueOf(packtypeid)});
        if (cursor.getCount() > 0) {
            database.update("ppacktype", cv, "packtypeid = ?", new String[]{String.valueOf(packtypeid)});
        } else {
            cv.put("packtypeid", packtypeid);
            database.insert("ppacktype", null, cv);
        }
        if (!cursor.isClosed()) { // close cursor to avoid CursorWindout error
            cursor.close();
        }
    }

    // new van inventory report
    public void rebuildVanInventoryReport(String dateFrom) {
        clearTable("van_inventory_rpt");

        // Getting date range here (date from - date to)
        String dateTo  = dateFrom + " 23:59:59";
        String dateStart = dateFrom + " 00:00:00";

        // Add date range param, this will be parsed to every query
        String dateRangeParams = " createdte <= ? "
                + " AND createdte >= ? ";
        Object[] dateRangeArgs = new Object[]{dateTo, dateStart};

        // Create only one instance of product and get old_bal (first transaction)
        String insertRecords = "INSERT INTO van_inventory_rpt (productid, saleable, opening_balance_qty, transactiondte, reportdte)" +
                " SELECT productid, saleable, old_bal, createdte, " +
                "?" +
                " FROM van_inventory" +
                " WHERE " + dateRangeParams +
                "GROUP BY productid, saleable" +
                " HAVING MIN(_id)";

        database.execSQL(insertRecords, new Object[]{dateFrom, dateTo, dateStart});

        String updateClosingBalance = "UPDATE van_inventory_rpt SET closing_balance_qty = (" +
                "SELECT bal_qty FROM (" +
                "SELECT bal_qty, productid, saleable" +
                " FROM van_inventory" +
                " WHERE " + dateRangeParams +
                "GROUP BY productid, saleable" +
                " HAVING MAX(_id)) A" +
                " WHERE A.productid = van_inventory_rpt.productid" +
                " AND A.saleable = van_inventory_rpt.saleable" +
                ")";
        database.execSQL(updateClosingBalance, dateRangeArgs);

        String updateReplenishment = "UPDATE van_inventory_rpt SET replenishment_qty = (" +
                "SELECT qty_in FROM (" +
                "SELECT SUM(IFNULL(qty_in,0)) AS qty_in, productid, saleable" +
                " FROM van_inventory" +
                " WHERE " + dateRangeParams +
                "AND movementid = 1" +
                " GROUP BY productid, saleable" +
                ") A" +
                " WHERE A.productid = van_inventory_rpt.productid" +
                " AND A.saleable = van_inventory_rpt.saleable" +
                ")";
        database.execSQL(updateReplenishment, dateRangeArgs);

        String updateWarehouseReturn = "UPDATE van_inventory_rpt SET warehouse_return_qty = (" +
                "SELECT wh_out_qty FROM (" +
                "SELECT SUM(IFNULL(qty_out,0)) AS wh_out_qty, productid, saleable" +
                " FROM van_inventory" +
                " WHERE " + dateRangeParams +
                "AND movementid = 2" +
                " GROUP BY productid, saleable" +
                ") A" +
                " WHERE A.productid = van_inventory_rpt.productid" +
                " AND A.saleable = van_inventory_rpt.saleable" +
                ")";
        database.execSQL(updateWarehouseReturn, dateRangeArgs);

        String updateCustomerReturn = "UPDATE van_inventory_rpt SET customer_return_qty = (" +
                "SELECT ret_qty FROM (" +
                "SELECT SUM(IFNULL(qty_in,0)) AS ret_qty, productid, saleable" +
                " FROM van_inventory" +
                " WHERE " + dateRangeParams +
                "AND movementid = 3" +
                " GROUP BY productid, saleable" +
                ") A" +
                " WHERE A.productid = van_inventory_rpt.productid" +
                " AND A.saleable = van_inventory_rpt.saleable" +
                ")";
        database.execSQL(updateCustomerReturn, dateRangeArgs);

        String updateSales = "UPDATE van_inventory_rpt SET sales_qty = (" +
                "SELECT sale_qty FROM (" +
                "SELECT SUM(IFNULL(qty_out,0)) AS sale_qty, productid, saleable" +
                " FROM van_inventory" +
                " WHERE " + dateRangeParams +
                "AND movementid = 4" +
                " GROUP BY productid, saleable" +
                ") A" +
                " WHERE A.productid = van_inventory_rpt.productid" +
                " AND A.saleable = van_inventory_rpt.saleable" +
                ")";
        database.execSQL(updateSales, dateRangeArgs);

        String updateStockIn = "UPDATE van_inventory_rpt SET adjustment_in_qty = (" +
                "SELECT stock_in_qty FROM (" +
                "SELECT SUM(IFNULL(qty_in,0)) AS stock_in_qty, productid, saleable" +
                " FROM van_inventory" +
                " WHERE " + dateRangeParams +
                "AND movementid = 5" +
                " GROUP BY productid, saleable" +
                ") A" +
                " WHERE A.productid = van_inventory_rpt.productid" +
                " AND A.saleable = van_inventory_rpt.saleable" +
                ")";
        database.execSQL(updateStockIn, dateRangeArgs);

        String updateStockOut = "UPDATE van_inventory_rpt SET adjustment_out_qty = (" +
                "SELECT stock_out_qty FROM (" +
                "SELECT SUM(IFNULL(qty_out,0)) AS stock_out_qty, productid, saleable" +
                " FROM van_inventory" +
                " WHERE " + dateRangeParams +
                "AND movementid = 9" +
                " GROUP BY productid, saleable" +
                ") A" +
                " WHERE A.productid = van_inventory_rpt.productid" +
                " AND A.saleable = van_inventory_rpt.saleable" +
                ")";
        database.execSQL(updateStockOut, dateRangeArgs);

        // Add products that are not yet in van_inventory_rpt, using their latest balance
        String sql = "SELECT MAX(_id), productid, saleable"
                + ", movementid"
                + ", IFNULL(qty_in, 0) AS qty_in"
                + ", IFNULL(qty_out, 0) AS qty_out"
                + ", old_bal, bal_qty, createdte"
                + " FROM van_inventory"
                + " GROUP BY productid, saleable ";

        Cursor cursor = database.rawQuery(sql, null);
        int closingQty = 0;
        int openingQty = 0;
        String transactionDate = "";

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                int productId = cursor.getInt(cursor.getColumnIndex("productid"));
                int saleable = cursor.getInt(cursor.getColumnIndex("saleable"));

                openingQty = cursor.getInt(cursor.getColumnIndex("bal_qty"));
                closingQty = cursor.getInt(cursor.getColumnIndex("bal_qty"));
                transactionDate = cursor.getString(cursor.getColumnIndex("createdte"));

                String sqlInv = "SELECT * FROM van_inventory_rpt WHERE productid = " + productId + " AND saleable = " + saleable;
                Cursor cursorInv = database.rawQuery(sqlInv, null);
                if (cursorInv.getCount() == 0) {
                    ContentValues cv = new ContentValues();
                    cv.put("productid", productId);
                    cv.put("saleable", saleable);
                    cv.put("reportdte", dateFrom);
                    cv.put("transactiondte", transactionDate);
                    cv.put("closing_balance_qty", closingQty);
                    cv.put("opening_balance_qty", openingQty);
                    cv.put("replenishment_qty", 0);
                    cv.put("warehouse_return_qty", 0);
                    cv.put("sales_qty", 0);
                    cv.put("customer_return_qty", 0);
                    cv.put("adjustment_in_qty", 0);
                    cv.put("adjustment_out_qty", 0);

                    database.insert("van_inventory_rpt", null, cv);
                }
                if (!cursorInv.isClosed()) {
                    cursorInv.close();
                }

                cursor.moveToNext();
            }
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }

        // Update groupid and variantid in van_inventory_rpt
        String updateProductCat = "UPDATE van_inventory_rpt"
                + " SET groupid = "
                + "(SELECT P.productgroupid"
                + " FROM product P WHERE P.productid = van_inventory_rpt.productid),"
                + "variantid = "
                + "(SELECT P.productvariantid"
                + " FROM product P WHERE P.productid = van_inventory_rpt.productid)";
        database.execSQL(updateProductCat);
    }

    public boolean isCreditExceeded(int customerId) {
        boolean exceededLimit = false;
        String sql = "SELECT IFNULL(currcredit,0.00) as currcredit, IFNULL(creditlmt,0.00) as creditlmt FROM customer WHERE customerid = " + customerId;
        Cursor cursor = database.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            double currentBalance = cursor.getDouble(cursor.getColumnIndex("currcredit"));
            double creditLimit = cursor.getDouble(cursor.getColumnIndex("creditlmt"));
            if ((creditLimit != 0.0) && (currentBalance > creditLimit)) {
                exceededLimit = true;
            }
        }
        if (!cursor.isClosed()) { // close cursor to avoid CursorWindout error
            cursor.close();
        }
        return exceededLimit;
    }

    public Cursor getInvoiceSummaryByUom(String invoiceNo) {
        String sql="SELECT SUM(WI.qty) AS qty, U.uomid, U.lname AS uomname "
                + " FROM invoicedetails WI "
                + " JOIN puom PU ON PU.puomid = WI.puomid "
                + " JOIN uom U ON U.uomid = PU.uomid "
                + " WHERE invoiceno=? "
                + " GROUP BY U.uomid;";
        return database.rawQuery(sql, new String[]{invoiceNo});
    }

    public int getCreditTerm(int customerId) {
        int creditTerm = 0;
        String sql="SELECT creditterm FROM customer WHERE customerid = " + customerId;
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            creditTerm = cursor.getInt(cursor.getColumnIndex("creditterm"));
        }
        if (!cursor.isClosed()) { // close cursor to avoid CursorWindout error
            cursor.close();
        }
        return creditTerm;
    }

    public int getFocQuantityForPromotion(int promotionId, String transTable)
    {
        int quantity = 0;
        String sql = " SELECT SUM(qty) AS qty FROM " + transTable + " WHERE promotionid = "
                + promotionId + " AND foc = 1 "
                + " GROUP BY promotionid";

        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            quantity = cursor.getInt(0);
        }
        if (!cursor.isClosed()) { // close cursor to avoid CursorWindout error
            cursor.close();
        }
        return quantity;
    }

    public Cursor getReturnBasket2 (int visitId, int custId, int puomId) {
        String sql= "SELECT IFNULL(retprice,0) as returnprice, IFNULL(retpercentage,0) as returnpercentage " +
                " FROM returnbasket " +
                " WHERE custid="+String.valueOf(custId)+" AND visitid="+String.valueOf(visitId)+
                " AND puomid="+String.valueOf(puomId);
        return database.rawQuery(sql, null);
    }

    public Cursor getPromotionIncentives(long promotionId) {
        String sql = "SELECT PI.incvtypeid, IFNULL(PI.amount,0) AS amount, IFNULL(PI.quantity,0) AS quantity, " +
                "IFNULL(PI.percentage,0) AS percentage, U.lname as uomname, P.lname AS productname, " +
                "PV.lname AS variantname, PG.lname AS groupname " +
                "FROM promoincv PI" +
                " LEFT JOIN promoincvprod PIP ON PIP.promoincvid = PI.promoincvid" +
                " LEFT JOIN product P ON P.productid = PIP.productid" +
                " LEFT JOIN pvariant PV ON PV.productvariantid = PIP.variantid" +
                " LEFT JOIN pgroup PG ON PG.productgroupid = PIP.groupid" +
                " LEFT JOIN uom U ON U.uomid = PI.uomid" +
                " WHERE PI.promotionid = "+promotionId;
        return database.rawQuery(sql, null);
    }

    public Cursor getVanBasketUoms(String productId, int visitId) {
        String sql="SELECT PU.puomid, PU.uomid, U.sname as uomname, IFNULL(SB.qty,0) AS qty, SB.foc, SB.isManualfoc " +
                " FROM puom PU " +
                " JOIN uom U ON U.uomid=PU.uomid " +
                " LEFT JOIN vanshopbasket SB ON SB.puomid=PU.puomid " +
                " WHERE PU.productid=? AND SB.visitid=?" +
                " ORDER BY PU.ldu DESC;";
        return database.rawQuery(sql, new String[]{productId, String.valueOf(visitId)});
    }

    public Cursor getCustomerDetails (String filterCriteria, String orderCriteria) {
        String sql="SELECT C._id, 0 AS routeid, 0 AS weekno, C.customerid AS custid, " +
                " 0 AS visitstatus, C.name, C.altname, C.code, C.address1, C.address2, C.address3, C.gpslat, C.gpslng, " +
                " C.taxno, C1.sname AS C1sname, C2.sname AS C2sname, C3.lname AS C3sname, " +
                " CTC.name AS picname, CTC.tel " +
                " FROM customer C " +
                " JOIN area A ON A.areaid = C.area " +
                " JOIN state S ON S.stateid = C.state " +
                " JOIN channel C1 ON C1.channelid=C.channel1 " +
                " JOIN channel C2 ON C2.channelid=C.channel2 " +
                " JOIN channel C3 ON C3.channelid=C.channel3 " +
                " LEFT JOIN contact CTC ON CTC.custid=C.customerid AND CTC.primaryctc=1 "+
                filterCriteria+
                " ORDER BY C.name; ";
        return database.rawQuery(sql, null);
    }

    public String getLatestApkName() {
        String sql="SELECT apkname FROM app_update ORDER BY newversioncode DESC LIMIT 1";
        String apkname = "";
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst())
        {
            apkname = cursor.getString(0);
        }
        if (!cursor.isClosed()) { // close cursor to avoid CursorWindout error
            cursor.close();
        }
        return apkname;
    }

    public String getCollectedCashPaymentText(int visitId, int custId) {
        Double collectedAmount = 0.0;
        String sql="SELECT ROUND(IFNULL(SUM(PB.amount),0),2) AS payamount"
                + " FROM collpaybasket PB"
                + " WHERE PB.iscreditnote = 0 AND PB.visitid = "+String.valueOf(visitId)+" AND PB.custid = "+String.valueOf(custId)+";";
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            collectedAmount = cursor.getDouble(cursor.getColumnIndex("payamount"));
        }
        if (!cursor.isClosed()) { // close cursor to avoid CursorWindout error
            cursor.close();
        }

        AmountFormatter amountFormatter = new AmountFormatter(context);
        return amountFormatter.formatDecimalString(String.valueOf(collectedAmount));
    }

    public String getCollectionNo (String id) {
        String collectionNo="";
        String sql = "SELECT _id, collectionno FROM collecthdr WHERE _id=?";
        Cursor cursor=database.rawQuery(sql, new String[]{id});
        if (cursor.moveToFirst()) {
            collectionNo = cursor.getString(cursor.getColumnIndex("collectionno"));
        } else {
            collectionNo = "0";
        }
        if (!cursor.isClosed()) { // close cursor to avoid CursorWindout error
            cursor.close();
        }
        return collectionNo;
    }

    public void updateVisitGps (int visitId, String strLat, String strLng)
    {
        ContentValues cv = new ContentValues();
        cv.put("gpslat", strLat);
        cv.put("gpslng", strLng);
        database.update("visits", cv, "_id=?", new String[]{String.valueOf(visitId)});
    }

    public void saveSynchronization(int userId, String model, String dtServer, String dtLocal){
        String sql = "SELECT 1 FROM synchronization WHERE syncmodel = ? AND userid = ?";
        Cursor cursor = database.rawQuery(sql, new String[]{model, String.valueOf(userId)});

        // If exist in SQLite
        if (cursor.getCount() > 0) {
            ContentValues cv = new ContentValues();
            cv.put("syncdate_server", dtServer);
            cv.put("syncdate_mobile", dtLocal);
            database.update("synchronization", cv, "syncmodel=? AND userid=?", new String[]{model, String.valueOf(userId)});
        } else { // if not exist in SQLite
            ContentValues cv = new ContentValues();
            cv.put("userid", userId);
            cv.put("syncmodel", model);
            cv.put("syncdate_server", dtServer);
            cv.put("syncdate_mobile", dtLocal);
            database.insert("synchronization", null, cv);
        }
        if (!cursor.isClosed()) { // close cursor to avoid CursorWindout error
            cursor.close();
        }
    }

    public void saveUom(int uomid, String sname, String lname, String ignoredValue1, String ignoredValue2, String ignoredValue3, String ignoredValue4) {
        ContentValues cv = new ContentValues();
        cv.put("sname", sname);
        cv.put("lname", lname);
        Cursor cursor = database.rawQuery("SELECT 1 FROM uom WHERE uomid = ?", new String[]{String.valueOf(uomid)});
        if (cursor.getCount() > 0) {
            database.update("uom", cv, "uomid = ?", new String[]{String.valueOf(uomid)});
        } else {
            cv.put("uomid", uomid);
            database.insert("uom", null, cv);
        }
        if (!cursor.isClosed()) { // close cursor to avoid CursorWindout error
            cursor.close();
        }
    }

    public Cursor getSurveyBySurveyNo (String id) {
        String sql="SELECT S._id,S.surveyno,S.price,S.surveyname "
                + " FROM survey S where S.surveyno = ?;";
        return database.rawQuery(sql, new String[]{id});
    }

    public double getCustomerDiscountRate(int custId)
    {
        String sql = "select discount from customer where customerid="+String.valueOf(custId)+";";
        Log.d("getCustomerDiscountRate", sql);

        String discRate = "";
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            discRate = cursor.getString(cursor.getColumnIndex("discount"));
        }

        if (!cursor.isClosed()) { // close cursor to avoid CursorWindout error
            cursor.close();
        }

        return toDouble(discRate);
    }

    public int getLatestUpdateCode() {
        String sql="SELECT updatecode FROM app_update ORDER BY newversioncode DESC LIMIT 1";
        Cursor cursor = database.rawQuery(sql, null);
        int value = 0;
        if (cursor.moveToFirst())
        {
            value = cursor.getInt(0);
        }
        if (!cursor.isClosed()) { // close cursor to avoid CursorWindout error
            cursor.close();
        }
        return value;
    }

    public int getVanBalanceQty(int vehicleId, int productId, int saleable) {
        String sql = "SELECT bal_qty FROM van_inventory"
                + " WHERE productid = " + String.valueOf(productId)
                + " AND vehicleid = " + String.valueOf(vehicleId)
                + " AND saleable = " + String.valueOf(saleable)
                + " ORDER BY _id DESC LIMIT 1;";
        Cursor cursor = database.rawQuery(sql, null);
        int balQty = 0;

        if (cursor.moveToFirst()) {
            balQty = cursor.getInt(cursor.getColumnIndex("bal_qty"));
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        return balQty;
    }
}
