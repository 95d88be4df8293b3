package com.dravedex.sfa1;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;
import android.util.Log;

import com.dravedex.sales.Classes.ReturnNumberGenerator;
import java.util.ArrayList;

/**
 * Query and save helpers over the app's SQLite tables. Cursors returned from methods here stay
 * open and are left for the caller to close.
 */
public class DatabaseHelper {

    private static Context context;

    /**
     * Every query goes through this field, so it must hold an open database first. openDatabase
     * returns one without storing it here.
     */
    public SQLiteDatabase database;

    public int getRunningNo(String docTypeId, String salesCode, String year) {
        String sql = "SELECT DOC.runningno " +
            "FROM doc_running_no DOC  JOIN document_type DT ON DOC.document_type_id = DT.document_type_id  " +
            "WHERE DOC.document_type_id = ?" +
            " AND DOC.salescode = ?" +
            " AND DOC.year = ?";

        Cursor c = database.rawQuery(sql, new String[]{
                String.valueOf(docTypeId), String.valueOf(salesCode), String.valueOf(year)});
        // Stays 0 when no row exists for this type, sales code and year. A null argument is bound
        // as the text "null" and so also gives 0.
        int runningNo = 0;
        if (c.moveToFirst()) {
            runningNo = c.getInt(c.getColumnIndex("runningno"));
        }

        if(!c.isClosed()) {
            c.close();
        }

        return runningNo;
    }

    public long insertVisitNote(
        int routeId,
        int visitId,
        int custId,
        int userId,
        String fup,
        String callobjectives,
        String notes,
        String nextVisit,
        int nov
    ) {

        long statusId = 0;

        Time now = new Time();
        now.setToNow();
        // Local time with zero-padded fields, so values sort as text in time order.
        String createdte = now.format("%Y-%m-%d %H:%M:%S");

        ContentValues values = new ContentValues();
        values.put("routeid", routeId);
        values.put("visitid", visitId);
        values.put("custid", custId);
        values.put("userid", userId);
        values.put("followup", fup);
        values.put("callobjectives", callobjectives);
        values.put("notes", notes);
        values.put("nextvisit", nextVisit);
        values.put("createdte", createdte);
        values.put("natureofvisitid", nov);

        // Returns the new row id, or -1 when the insert fails.
        statusId = database.insert("visitnotes", null, values);

        return statusId;
    }

    public long saveRoute(int routeId, int userId, int weekNo, String visitDate, int custId, int visitStatus) {
        long statusId = 0; // Primary key of the route

        // A non-zero routeId only updates visitstatus, and the other arguments are ignored. It
        // returns routeId even when no row matched.
        if (routeId != 0) {
            // Update
            ContentValues values = new ContentValues();
            values.put("visitstatus", visitStatus);
            database.update("route", values, "_id=?", new String[]{String.valueOf(routeId)});
            statusId = routeId;
        } else {
            // Insert
            ContentValues values = new ContentValues();
            values.put("routeid", routeId);
            values.put("userid", userId);
            values.put("weekno", weekNo);
            values.put("visitdte", visitDate);
            values.put("custid", custId);
            values.put("visitstatus", visitStatus);
            // Returns the new row id, or -1 when the insert fails.
            statusId = database.insert("route", null, values);
        }
        return statusId;
    }

    /**
     * Returns empty values when puomid has no puom row. Otherwise it returns the formatted
     * lowest-unit total, the per-UOM text, the last other visit's total and the product id.
     */
    public ContentValues getStockSummary(int puomid, int custid, int visitid, String stdate, int lqty) {

        String sql = "SELECT productid" +
                " FROM puom" +
                " WHERE puomid = " + puomid;
        int productid = 0;

        ContentValues values = new ContentValues();

        Cursor c1 = database.rawQuery(sql, null);

        boolean found = c1.moveToFirst();
        if (found) {
            productid = c1.getInt(0);

        }
        if (!c1.isClosed()) {
            c1.close();
        }

        // Unknown product UOM: nothing to summarise
        if (!found) {
            return values;
        }

        sql = "";

        if (lqty == 4) {
            // Sum of all three stock-take quantities
            sql = " SELECT SUM(IFNULL(lqty1,COALESCE(lqty1,0)) +" +
                    "  IFNULL(lqty2,COALESCE(lqty2,0)) +" +
                    "  IFNULL(lqty3,COALESCE(lqty3,0))) as total, U.uomid, U.sname AS uomname,PU.ldu " +
                    " FROM stocktake ST" +
                    "  JOIN puom PU ON PU.puomid = ST.puomid" +
                    "  JOIN uom U ON U.uomid = PU.uomid" +
                    " JOIN product P ON P.productid = PU.productid " +
                    " WHERE PU.productid = " + productid +
                    " AND ST.custid = " + custid +
                    " AND ST.visitid = " + visitid +
                    " AND ST.stocktakedte = ? " +
                    " GROUP BY PU.uomid ORDER BY PU.ldu DESC";
        } else {
            // For any lqty other than 4, the value is pasted into the column name, so only 1, 2
            // and 3 name a real column.
            sql = "SELECT IFNULL(lqty" + lqty + ",0) AS total, U.uomid, U.sname AS uomname,PU.ldu " +
                    " FROM stocktake ST" +
                    "  JOIN puom PU ON PU.puomid = ST.puomid" +
                    "  JOIN uom U ON U.uomid = PU.uomid" +
                    " JOIN product P ON P.productid = PU.productid " +
                    " WHERE PU.productid = " + productid +
                    " AND ST.custid = " + custid +
                    " AND ST.visitid = " + visitid +
                    " AND ST.stocktakedte = ? " +
                    " GROUP BY PU.uomid ORDER BY PU.ldu DESC";
        }

        Cursor c2 = database.rawQuery(sql, new String[]{String.valueOf(stdate)});
        String stock = "";
        String oldstock = "";
        int ldustock = 0;
        if (c2.moveToFirst()) {
            while (!c2.isAfterLast()) {
                int total = c2.getInt(0);
                // Rows come largest ldu first. For example, totals 2 and 3 build "2 X/3 Y/"; the
                // trailing slash is removed below.
                stock = stock + String.valueOf(total) + " " + c2.getString(2) + "/";
                // Converts each UOM total to lowest units and adds them up. For example, 2 of a
                // UOM with ldu 12 plus 3 with ldu 1 gives 27.
                ldustock = ldustock + (total) * c2.getInt(3);
                c2.moveToNext();
            }
        }

        if(!c2.isClosed()) {
            c2.close();
        }

        if (stock.endsWith("/")) {
            stock = stock.substring(0, stock.length() - 1);
        }

        // Latest stock take of this product from another visit
        sql = "SELECT total_qty_uom FROM stocktake  WHERE productid = " + productid + " AND custid = " + custid + " AND visitid <> " + visitid + " ORDER BY stocktakedte DESC LIMIT 1";
        Cursor c3 = database.rawQuery(sql,null);
        if (c3.moveToFirst())
        {
            oldstock = c3.getString(0);
        }

        if(!c3.isClosed()) {
            c3.close();
        }

        String formatted = formatQtyByUom(ldustock,productid);

        values.put("stockQtyUOM", formatted);
        values.put("stock", stock);
        values.put("old", oldstock);
        values.put("productid", productid);

        return values;
    }

    /**
     * Returns return basket items to display in basket
     */
    public Cursor getReturnBasket (int puomid, int visitid, int custid) {
        String sql = "SELECT RB._id, RB.puomid, RB.qty, RB.condition, U.sname AS uomname, " +
                " RB.uprice, RB.subtotal, RB.tax, RB.taxable, RB.linetotal " +
                " FROM returnbasket RB" +
                "  JOIN puom PU ON PU.puomid=RB.puomid" +
                "  JOIN uom U ON U.uomid=PU.uomid" +
                "  WHERE PU.productid=" + String.valueOf(puomid) +
                " AND RB.visitid=" + String.valueOf(visitid) +
                " AND RB.custid=" + String.valueOf(custid) +
                " ORDER BY PU.ldu DESC";

        Cursor c = database.rawQuery(sql, null);

        return c;
    }

    public Cursor getProductPrices(int pricegp, int productId, String inputDate) {

        int pg = pricegp;
        String query = "";

        String checkPrice = "SELECT PP._id " +
                "FROM productprice PP " +
                " JOIN puom PU ON PU.puomid=PP.puomid " +
                " JOIN product P ON P.productid=PU.productid " +
                " WHERE pricegroupid=" + String.valueOf(pg) +
                " AND P._id=" + String.valueOf(productId) +
                " AND PP.effectivedte <= ? " +
                " AND PP.expiredte >= ?" +
                " AND PP.active = 1;";
        String dateArg = String.valueOf(inputDate);
        Cursor cPrice = database.rawQuery(checkPrice, new String[]{dateArg, dateArg});

        // When the price group has no active price on this date, prices from group 0 are used
        // instead.
        if (cPrice.getCount() == 0) {
            pg = 0; // set to default 0
        }
        if(!cPrice.isClosed()) {
            cPrice.close();
        }

        query = "SELECT PU._id, PU.puomid, PU.uombarcode, PU.ldu, " +
                " U.lname AS uomname, P.lname As productname, " +
                " P.taxable, PP.listprice, P.productid " +
                " FROM puom PU " +
                " JOIN uom U ON U.uomid=PU.uomid " +
                " JOIN product P ON P.productid=PU.productid " +
                " JOIN productprice PP ON PP.puomid=PU.puomid AND active = 1 " +
                " WHERE P._id=" + String.valueOf(productId) +
                " AND pricegroupid=" + String.valueOf(pg) +
                " AND effectivedte <= ? " +
                " AND expiredte >= ? " +
                " AND duration= (SELECT MIN(duration) FROM productprice " +
                " WHERE active = 1 AND effectivedte <= ?  AND expiredte >= ? " +
                " AND puomid=PU.puomid AND pricegroupid=" + String.valueOf(pg) + ") " +
                " ORDER BY PU.ldu DESC;";

        Cursor cPrices = database.rawQuery(query, new String[]{dateArg, dateArg, dateArg, dateArg});

        return cPrices;
    }

    public Cursor getVanProducts(int vehicleId, String productids, int saleable) {

        String sql = "SELECT PU._id, PU.uombarcode, P.lname AS productname, PU.puomid, PU.uomid, U.sname as uomname, U.lname AS uomlongname, " +
                " IV.bal_qty AS qty " +
                " FROM puom PU " +
                " JOIN uom U ON U.uomid=PU.uomid " +
                " JOIN product P ON P.productid=PU.productid " +
                " LEFT JOIN van_inventory IV ON IV.puomid=PU.puomid " +
                " AND IV._id = (SELECT MAX(_id) FROM van_inventory IV2 " +
                " WHERE IV2.productid=PU.productid AND IV2.vehicleid="+String.valueOf(vehicleId)+" AND saleable="+ String.valueOf(saleable) +") " +
                " WHERE PU.productid=?"
                +" AND IV.vehicleid="+String.valueOf(vehicleId)
                +" ORDER BY PU.islduom ASC, U.sname ASC, P.lname;";

        Cursor cProducts = database.rawQuery(sql, new String[]{String.valueOf(productids)});

        return cProducts;
    }

    /*
    * Get Product barcode, product name, UOM, under selected product group/variant
    * */
    public Cursor getProductUoms(int unitmeasure, ArrayList<Integer> productgroup, ArrayList<Integer> productvariants, ArrayList<Integer> products) {

        String productColumn = "";
        String _id = "PU._id";

        // At least one list must be non-empty. Otherwise the WHERE holds an empty () and the query
        // fails.
        if (!productgroup.isEmpty()) {
            for (int pg : productgroup) {
                if (productColumn.length() == 0) {
                    productColumn += " P.productgroupid = " + pg;
                } else {
                    productColumn += " OR P.productgroupid = " + pg;
                }
            }
        }

        if (!productvariants.isEmpty()) {
            for (int pv : productvariants) {
                if (productColumn.length() == 0) {
                    productColumn += " P.productvariantid = " + pv;
                } else {
                    productColumn += " OR P.productvariantid = " + pv;
                }
            }
        }

        if (!products.isEmpty()) {
            for (int pp : products) {
                if (productColumn.length() == 0) {
                    productColumn += " P.productid = " + pp;
                } else {
                    productColumn += " OR P.productid = " + pp;
                }
            }
        }

        String query = "SELECT " + _id + ", PU.puomid, PU.uombarcode AS barcode, " +
                " P.lname AS productname, U.lname AS uomname " +
                " FROM puom PU " +
                " JOIN product P ON P.productid = PU.productid " +
                " JOIN uom U ON U.uomid = PU.uomid " +
                " WHERE PU.uomid = " + unitmeasure + " AND (" + productColumn + ") " +
                " ORDER BY P.lname;";

        Cursor c = database.rawQuery(query, null);

        return c;
    }
    /*
    * End: Get Product barcode, product name, UOM, under selected product group/variant
    * */

    /*
    * Get today route customer list
    * */
    public Cursor searchRouteCustomers(String searchText, int searchType, String targetDate, int userId)
    {

        String queryWhere = "", query = "";

        String cleanedSearchText = searchText;

        // The search text is bound once for each LIKE condition
        String likeText = String.valueOf(cleanedSearchText);
        // There are six entries, one for each ? in the LIKE conditions below. Keep the count in
        // step if a condition is added or removed.
        String[] searchArgs = {likeText, likeText, likeText, likeText, likeText, likeText};

        // Query works on route customers
        query = "SELECT R._id, R.userid, R.routeid, R.weekno, R.visitdte, R.custid, R.visitstatus, " +
                " C.name, C.altname, C.code, C.address1, C.address2, C.address3, C.gpslat, C.gpslng, " +
                " C.taxno, C1.sname AS C1sname, C2.sname AS C2sname, C3.lname AS C3sname, " +
                " CTC.name AS picname, CTC.tel " +
                " FROM route R " +
                " JOIN customer C ON R.custid=C.customerid " +
                " JOIN channel C1 ON C1.channelid=C.channel1 " +
                " JOIN channel C2 ON C2.channelid=C.channel2 " +
                " JOIN channel C3 ON C3.channelid=C.channel3 " +
                " LEFT JOIN contact CTC ON CTC.custid=C.customerid AND CTC.primaryctc=1 ";

        queryWhere = " WHERE (C.name LIKE '%' || ? || '%' OR C.code LIKE '%' || ? || '%' " +
                " OR C.address1 LIKE '%' || ? || '%'" +
                " OR C.address2 LIKE '%' || ? || '%'" +
                " OR C.address3 LIKE '%' || ? || '%'" +
                " OR CTC.tel LIKE '%' || ? || '%') ";

        // The default query covers today's route. It is built first and replaced below when
        // searchType is 2 or 3, so any other searchType value gets this one.
        query += queryWhere + " AND R.userid=" + String.valueOf(userId) + " AND R.visitdte=? ";

        // All customers
        if (searchType == 3) {
            // The ? in the select list is the fifth column and takes the target date, so in this
            // query the date is bound before the six search values. The column count matches the
            // route query.
            query = "SELECT C._id, " + String.valueOf(userId) + " AS userid , 0 AS routeid, 0 AS weekno, ?, C.customerid AS custid, " +
                    " 0 AS visitstatus, C.name, C.altname, C.code, C.address1, C.address2, C.address3, C.gpslat, C.gpslng, " +
                    " C.taxno, C1.sname AS C1sname, C2.sname AS C2sname, C3.lname AS C3sname, " +
                    " CTC.name AS picname, CTC.tel " +
                    " FROM customer C " +
                    " JOIN channel C1 ON C1.channelid=C.channel1 " +
                    " JOIN channel C2 ON C2.channelid=C.channel2 " +
                    " JOIN channel C3 ON C3.channelid=C.channel3 " +
                    " LEFT JOIN contact CTC ON CTC.custid=C.customerid AND CTC.primaryctc=1 "
                    + queryWhere;

        }

        // Uncompleted route customers from earlier dates
        if (searchType == 2) {
            // The column names match the default route query but taxno comes earlier, so reading
            // these rows by name gives the same fields and reading them by position does not.
            query = "SELECT R._id, R.userid, R.routeid, R.weekno, R.visitdte, R.custid, R.visitstatus, " +
                    " C.taxno, C.name, C.altname, C.code, C.address1, C.address2, C.address3, C.gpslat, C.gpslng, " +
                    " C1.sname AS C1sname, C2.sname AS C2sname, C3.lname AS C3sname, " +
                    " CTC.name AS picname, CTC.tel " +
                    " FROM route R " +
                    " JOIN customer C ON R.custid=C.customerid " +
                    " JOIN channel C1 ON C1.channelid=C.channel1 " +
                    " JOIN channel C2 ON C2.channelid=C.channel2 " +
                    " JOIN channel C3 ON C3.channelid=C.channel3 " +
                    " LEFT JOIN contact CTC ON CTC.custid=C.customerid AND CTC.primaryctc=1 ";

            query += queryWhere + " AND R.userid=" + String.valueOf(userId)
                    + " AND R.visitdte < ?"
                    + " AND (R.visitstatus IS NULL OR R.visitstatus=1) ";

        }

        Log.v("sql",query);

        // The date comes before the search text only in the all-customers query
        ArrayList<String> queryArgs = new ArrayList<>();
        if (searchType == 3) {
            queryArgs.add(String.valueOf(targetDate));
        }
        for (String arg : searchArgs) {
            queryArgs.add(arg);
        }
        if (searchType != 3) {
            queryArgs.add(String.valueOf(targetDate));
        }

        Cursor cCustomers = database.rawQuery(query, queryArgs.toArray(new String[0]));

        return cCustomers;
    }
    /* end: Get today route customer list */

    /*
    * Get customer list
    * */
    public Cursor searchCustomers(String targetDate, String searchText) {

        String queryWhere = "", query = "";

        String cleanedSearchText = searchText;

        // The search text is bound once for each LIKE condition
        String likeText = String.valueOf(cleanedSearchText);
        // A non-empty targetDate is matched against the area's long name, not a date. An empty one
        // drops that filter and its bound argument.
        boolean byArea = !"".equals(targetDate);

        queryWhere = " WHERE (C.name LIKE '%' || ? || '%' OR C.code LIKE '%' || ? || '%' " +
                " OR C.address1 LIKE '%' || ? || '%'" +
                " OR C.address2 LIKE '%' || ? || '%'" +
                " OR C.address3 LIKE '%' || ? || '%'" +
                " OR CTC.tel LIKE '%' || ? || '%')";

        query = "SELECT C._id, C.customerid, C.name, C.altname, C.code,"
                + " C.address1, C.address2, C.address3, CTC.tel, C.gpslng, "
                + " C.poscode, C.area, A.lname AS areaname, C.keyacct, K.lname AS keyacctname, C.pricegroup, "
                + " C1.lname AS C1lname, C2.lname AS C2lname, C3.lname AS C3lname, "
                + " C1.sname AS C1sname, C2.sname AS C2sname, C3.lname AS C3sname, "
                + " C.paytype, C.creditterm, C.creditlmt, C.currcredit, C.taxstatus, C.taxexemptno, C.taxno, "
                + " C.opendte, C.block, C.remarks "
                + " FROM customer C "
                + " JOIN contact CTC ON CTC.custid = C.customerid "
                + " JOIN area A ON A.areaid = C.area "
                + " JOIN keyacct K ON K.keyacctid = C.keyacct "
                + " JOIN channel C1 ON C1.channelid=C.channel1 "
                + " JOIN channel C2 ON C2.channelid=C.channel2 "
                + " JOIN channel C3 ON C3.channelid=C.channel3 "
                + (byArea ? queryWhere + " AND A.lname=?" : queryWhere);

        ArrayList<String> args = new ArrayList<>();
        for (int k = 0; k < 6; k++) {
            args.add(likeText);
        }
        if (byArea) {
            args.add(String.valueOf(targetDate));
        }

        Cursor cCustomers = database.rawQuery(query, args.toArray(new String[0]));

        return cCustomers;
    }
    /* end: Get customer list */

    public Cursor loadPromoStock(ArrayList<Integer> productgroup, ArrayList<Integer> productvariant, ArrayList<Integer> product) {

        // Get the vehicle ID
        int vehicleId = UserSession.getInstance().getVehicleId();

        // Start creating the WHERE condition from the created selection
        String whereText = "";

        for (int pg : productgroup) {
            if (whereText.length() == 0) {
                whereText = " AND ( P.productgroupid = " + pg;
            } else {
                whereText += " OR P.productgroupid = " + pg;
            }
        }

        for (int pv : productvariant) {
            if (whereText.length() == 0) {
                whereText += " AND ( P.productvariantid = " + pv;
            } else {
                whereText += " OR P.productvariantid = " + pv;
            }
        }

        for (int pp : product) {
            if (whereText.length() == 0) {
                whereText += " AND ( P.productid = " + pp;
            } else {
                whereText += " OR P.productid = " + pp;
            }
        }

        // At least one of the three lists must be non-empty. Otherwise this closes a bracket that
        // was never opened and the query fails.
        whereText += " ) ";

        // Van stock less the quantities already in the van shop basket
        String sql = "SELECT MAX(Vi._id) AS vi_id, VI.productid, VI.saleable, " +
                " (VI.bal_qty - (IFNULL(VSB.qty,0)*IFNULL(PU.ldu,0))) as bal_qty " +
                " FROM VAN_INVENTORY VI " +
                " LEFT JOIN vanshopbasket VSB ON VSB.productid = VI.productid " +
                " LEFT JOIN puom PU ON PU.puomid = VSB.puomid " +
                " JOIN product P ON P.productid = VI.productid " +
                " WHERE VI.saleable = 1 AND VI.vehicleid =  " + vehicleId + whereText +
                " GROUP BY VI.productid";

        Cursor cDocument = database.rawQuery(sql, null);

        // Create a temp table to store promoted products stock
        database.execSQL("DROP TABLE IF EXISTS promochecktemp");

        // Create / open temporary table to store the product selection
        database.execSQL("CREATE TABLE IF NOT EXISTS promochecktemp (vi_id INTEGER, productid INTEGER, bal_qty INTEGER)");

        // Save all promoted products stock
        if (cDocument.moveToFirst()) {

            while (!cDocument.isAfterLast()) {

                // Only products with stock left after the basket are kept.
                if (cDocument.getInt(cDocument.getColumnIndex("bal_qty")) > 0) {

                    // Prepare values to add into the bucket
                    String values = "( vi_id, productid, bal_qty) " +
                            "VALUES(" + cDocument.getString(cDocument.getColumnIndex("vi_id")) +

                            "," + cDocument.getString(cDocument.getColumnIndex("productid")) +
                            "," + cDocument.getString(cDocument.getColumnIndex("bal_qty")) +
                            ")";

                    // Add the product
                    database.execSQL("INSERT INTO promochecktemp " + values);
                }

                //Move to next product row
                cDocument.moveToNext();
            }

            if(!cDocument.isClosed()) {
                cDocument.close();
            }
        }

        Cursor cDocumentTemp = database.rawQuery("SELECT * FROM promochecktemp PCT", null);

        return cDocumentTemp;

    }

    public SQLiteDatabase openDatabase(Context ctx) {
        return DatabaseOpenHelper.getInstance(ctx).getWritableDatabase();
    }

    public Boolean isApp016Enabled() {

        String app016 = "";

        Cursor c = database.rawQuery("SELECT sval FROM appsettings WHERE skey = 'APP016'", null);

        if (c.moveToFirst()) {
            app016 = c.getString(c.getColumnIndex("sval"));
        }
        if(!c.isClosed()) {
            c.close();
        }
        // True only when the setting exists and is "1" apart from surrounding spaces.
        return (app016.trim().equals("1"));
    }

    public Boolean saveCollection(
            String CollectionNo,
            String CollectionDate,
            String Amount,
            int VisitID,
            int CustID,
            int UserID,
            Double secondcurr,
            Double thirdcurr
    ) {
        Boolean status = false; // return status

        // The winvoice updates, header insert, copies and basket clearing commit together or not
        // at all. When the row check fails or anything throws, endTransaction rolls all of it back
        // and false is returned.
        database.beginTransaction();
        try {
            // DATA MOVEMENT
            // a) collinvbasket -> collinvoice
            // b) collpaybasket -> collpayment


            // TARGET COLLECTION - Copy to collinvoice table
            String queryCollInvoice = "INSERT INTO collinvoice " +
                    " (collectionno, visitid, custid, invoiceno) " +
                    " SELECT ?, CIB.visitid, CIB.custid, WI.invoiceno " +
                    " FROM collinvbasket CIB " +
                    " JOIN winvoice WI ON WI._id=CIB.invid " +
                    " WHERE CIB.visitid="+String.valueOf(VisitID)+" AND CIB.custid="+String.valueOf(CustID)+";";

            // NON-TARGETED COLLECTION - Copy to collpayment table
            String queryCollPayment = "INSERT INTO collpayment " +
                    " (collectionno, visitid, custid, iscash, isbank,bank_id,company_bank,company_account_no, " +
                    " chequeno, chequedate, iscreditnote, creditnoteno, amount, remarks, account_name,account_no,account_type,effective_date,email,reference) " +
                    " SELECT ?, visitid, custid, iscash,isbank,bank_id,company_bank, " +
                    " company_account_no, chequeno, chequedate, iscreditnote, creditnoteno, amount, remarks, account_name,account_no,account_type,effective_date,email,reference " +
                    " FROM collpaybasket " +
                    " WHERE visitid="+String.valueOf(VisitID)+" AND custid="+String.valueOf(CustID)+";";

            String sql = "SELECT invid FROM collinvbasket " +
                    " WHERE visitid="+String.valueOf(VisitID)+" AND custid="+String.valueOf(CustID)+";";
            String cInvId = "";
            Cursor c2 = database.rawQuery(sql, null);
            int rowcount1 = 0;
            int rowcount2 = 0;
            if (c2.moveToFirst()) {
                // This stays 0 when the basket is empty, which blocks the save.
                rowcount1 = c2.getCount();
                while (!c2.isAfterLast()) {
                    cInvId = c2.getString(c2.getColumnIndex("invid"));

                    // After get inv id, update the collectionno in winvoice table
                    ContentValues values = new ContentValues();
                    values.put("collectionno", CollectionNo);

                    long isUpdated = database.update("winvoice", values, "_id=?", new String[]{cInvId});
                    if (isUpdated > 0) {
                        rowcount2 += 1;
                    }
                    c2.moveToNext();
                }
            }

            // Only save the collection when there are invoices and all of them were updated
            if (rowcount1 > 0 && rowcount1 == rowcount2) {

                ContentValues values = new ContentValues();
                values.put("collectionno", CollectionNo);
                values.put("collectiondate", CollectionDate);
                values.put("amount", Amount);
                values.put("visitid", VisitID);
                values.put("custid", CustID);
                values.put("userid", UserID);
                //multi currency
                values.put("second_currency_rate", secondcurr);
                values.put("third_currency_rate", thirdcurr);


                // Insert collection header
                database.insert("collecthdr", null, values);

                // a) Insert collinvoice
                database.execSQL(queryCollInvoice, new Object[]{String.valueOf(CollectionNo)});

                // b) Insert collpayment
                database.execSQL(queryCollPayment, new Object[]{String.valueOf(CollectionNo)});

                // Increase the running no
                ReturnNumberGenerator RetNoGen = new ReturnNumberGenerator(context , AppSettings.getInstance().getCollectionDocTypeId() , UserSession.getInstance().getSalesCode() );
                RetNoGen.setCompanyName( AppSettings.getInstance().getCompanyName() );
                RetNoGen.incrementRunningNo();

                // Reset the temporary tables
                clearTable("collinvbasket");
                clearTable("collpaybasket");
                clearTable("collcnbasket");

                // Close the Transaction with successful flag
                database.setTransactionSuccessful();

                // Set the return status
                status = true;

            }

            if(!c2.isClosed()) {
                c2.close();
            }

        } catch (Exception e) {
            Log.d("DataHelperSFA:setNewCollection", e.getMessage());
        } finally {
            database.endTransaction();
        }

        return status;
    }
}
