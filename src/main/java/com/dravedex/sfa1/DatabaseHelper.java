package com.dravedex.sfa1;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Runs the app's queries on the writable database taken from the DatabaseHelperClass singleton. A
 * Cursor returned from a public method stays open and must be closed by the caller.
 */
public class DatabaseHelper {

    /**
     * The field is static, so the last constructed helper sets the Context that every instance
     * uses for AmountFormatter.
     */
    private static Context context;
    public SQLiteDatabase database;

    public DatabaseHelper(Context ctx) {
        context = ctx;
        DatabaseHelperClass dbHelper = DatabaseHelperClass.getInstance(ctx);
        database = dbHelper.getWritableDatabase();
    }


    /**
     * Builds one line per warehouse, splitting that warehouse's stock into whole units from the
     * largest ldu down. For example, qty 25 with ldu 12 and 1 gives "2 <uom>/1 <uom>". Lines are
     * joined by "\n", and an empty cursor returns "".
     */
    private String getWarehouseSummary(int productid)
    {
        String summary = "";

        Cursor cur = getWarehouseStock(String.valueOf(productid));

        // This relies on getWarehouseStock ordering rows by warehouse_id and then ldu descending.
        // Otherwise one warehouse would be split across several lines and the greedy split would
        // not use the largest unit first.
        if(cur.moveToFirst())
        {
            int lastwh = 0;
            String tmpuoms = "";
            int qty = 0;

            while(!cur.isAfterLast()) {

                int warehouseid = cur.getInt(3);

                String warehousename = "";
                String uoms;

                if(warehouseid != lastwh)
                {
                    if(cur.getPosition() == 0) { // first warehouse
                        warehousename = cur.getString(0);
                        summary = warehousename + " - ";
                    }
                    else // next warehouse: close the previous line
                    {
                        // Drops the trailing "/" of the previous warehouse before its line is
                        // closed and the next warehouse name starts.
                        tmpuoms = tmpuoms.substring(0, tmpuoms.length() - 1);
                        uoms = summary + tmpuoms + "\n";
                        warehousename = cur.getString(0);
                        summary = uoms + warehousename + " - ";
                    }

                    // Every row of a warehouse carries the same warehouse_qty from the join, so
                    // the remaining stock is reset only on that warehouse's first row and then
                    // reduced row by row.
                    qty = cur.getInt(1);
                    tmpuoms = "";
                }

                uoms = cur.getString(2);
                int ldu = cur.getInt(4);

                // ldu must be non-zero, because integer division by 0 throws ArithmeticException.
                // The remainder carries to the next, smaller unit.
                int uomqty = qty / ldu;
                qty = qty - (uomqty * ldu);

                tmpuoms += uomqty + " " + uoms + "/";

                cur.moveToNext();

                // The cursor has already moved, so this detects the last row and closes the final
                // line, which no later warehouse change would close.
                if(cur.isAfterLast()) {
                    tmpuoms = tmpuoms.substring(0, tmpuoms.length() - 1);
                    summary += tmpuoms;
                }

                lastwh = warehouseid;
            }

            if (!cur.isClosed())
                cur.close();
        }

        return summary;
    }

    /**
     * Greedy split of qty into counts per UOM, largest ldu first, without names. For example, 25
     * with ldu 12 and 1 gives "2/1". A product with no UOM rows gives "".
     */
    private String formatQtyByUom(int qty, int productid){
        String q = "SELECT ldu, sname FROM PUOM PU JOIN UOM U ON U.uomid = PU.uomid WHERE PU.productid = " + productid + " ORDER BY PU.ldu DESC";

        int uomqty;
        String formattedQty = "";
        Cursor cur = database.rawQuery(q, null);

        if(cur.moveToFirst()){
            while(!cur.isAfterLast()){
                String uomname = cur.getString(1);
                int ldu = cur.getInt(0);
                uomqty = 0;

                // A qty of zero or less is not divided, so every UOM shows 0.
                if (qty > 0)
                {
                    uomqty = qty / ldu;
                    qty = qty - (uomqty * ldu);
                }

                formattedQty += uomqty + "/";

                cur.moveToNext();
            }
        }

        if (!cur.isClosed())
            cur.close();

        if (formattedQty.endsWith("/"))
            formattedQty = formattedQty.substring(0, formattedQty.length() - 1);

        return formattedQty;
    }

    /**
     * Same split as formatQtyByUom, with the UOM short name after each count, e.g. "2 <sname>/1
     * <sname>".
     */
    private String formatQtyWithUomNames(int qty, int productid){
        String q = "SELECT ldu, sname FROM PUOM PU JOIN UOM U ON U.uomid = PU.uomid WHERE PU.productid = " + productid + " ORDER BY PU.ldu DESC";

        int uomqty;
        String formattedQty = "";
        Cursor cur = database.rawQuery(q, null);

        if(cur.moveToFirst()){
            while(!cur.isAfterLast()){
                String uomname = cur.getString(1);
                int ldu = cur.getInt(0);
                uomqty = 0;

                if (qty > 0)
                {
                    uomqty = qty / ldu;
                    qty = qty - (uomqty * ldu);
                }

                formattedQty += uomqty + " " + uomname + "/";

                cur.moveToNext();
            }
        }

        if (!cur.isClosed())
            cur.close();

        if (formattedQty.endsWith("/"))
            formattedQty = formattedQty.substring(0, formattedQty.length() - 1);

        return formattedQty;
    }


    // Get replenish values
    public ContentValues getReplenishValues(int puomid) {

        String query = "SELECT productid FROM puom WHERE puomid = " + puomid;
        Cursor cur = database.rawQuery(query, null);

        ContentValues values = new ContentValues();

        if (cur.moveToFirst()) {
            int productid = cur.getInt(0);

            Cursor cur1 = getReplenishQty(productid, UserSession.getInstance().getUserId());
            String replenishqty = "";

            if (cur1.moveToFirst()) {
                while (!cur1.isAfterLast()) {

                    replenishqty += cur1.getString( 0) + " " + cur1.getString(1) + "/";

                    cur1.moveToNext();
                } // end while
            }

            if (!cur1.isClosed())
                cur1.close();

            // remove last /
            if (replenishqty.endsWith("/"))
                replenishqty = replenishqty.substring(0, replenishqty.length() - 1);

            // save output
            values.put("replenish", replenishqty);
            values.put("productid", productid);

        } // end if

        if (!cur.isClosed())
            cur.close();

        return values;
    }


    // Get active promotions
    public Cursor getActivePromotions() {

        // Dates are compared as "yyyy-MM-dd" text. Zero-padded, year-first strings sort in date
        // order, so string comparison gives the date range. Both ends are inclusive.
        String curDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().getTime());

        String query = " SELECT _id, title, description, startdte, enddte, porder " +
                " FROM promotionhdr" +
                " WHERE startdte <= '" + curDate + "'" +
                " AND enddte >= '" + curDate + "'" +
                " AND active = 1 ORDER BY startdte DESC";

        return database.rawQuery(query, null);
    }

    // get route dates for visits
    public Cursor getRouteDates(int interval, int userid) { // interval is number of days, userid so we get only the routes for the current user

        // range runs from the current date up to interval + 1 days ahead
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar c = Calendar.getInstance();
        String currDate = df.format(c.getTime()); // set current date
        c.add(Calendar.DATE, interval + 1); // set last date
        String lastDate = df.format(c.getTime());

        // create query string
        String tmp = "SELECT DISTINCT visitdte AS RouteDate " +
                "FROM route " +
                "WHERE userid=" + String.valueOf(userid) + " " +
                "AND visitdte BETWEEN '" + currDate + "' AND '" + lastDate + "' " +
                "ORDER BY visitdte ASC;";

        return database.rawQuery(tmp, null);
    }


    // get return invoice lines
    public Cursor getReturnDetails(String retnno) {

        String query = "SELECT distinct IVD.puomid as _id, IVD.qty, RI.condition, IVD.linetotal as amount, " +
                " PU.uombarcode, PU.uomid, PRD.lname AS productname, U.lname AS uomname " +
                " FROM returninvdetails IVD " +
                " JOIN returninv RI ON RI.returnno=IVD.returnno " +
                " JOIN puom PU ON PU.puomid=IVD.puomid " +
                " JOIN product PRD ON PRD.productid=PU.productid " +
                " JOIN uom U ON U.uomid=PU.uomid " +
                " WHERE IVD.returnno=?;";

        return database.rawQuery(query, new String[] { retnno });
    }


    // Get return values
    public ContentValues getReturnValues(int puomid) {

        String query = "SELECT productid FROM puom WHERE puomid = " + puomid;
        Cursor cur = database.rawQuery(query, null);

        ContentValues values = new ContentValues();

        if (cur.moveToFirst()) {
            int productid = cur.getInt(0);

            Cursor cur1 = getReturnBasket(productid, AppSettings.getInstance().getWarehouseId(), AppSettings.getInstance().getDistanceLimit());
            String replenishqty = "";

            if (cur1.moveToFirst()) {
                while (!cur1.isAfterLast()) {

                    // Columns are looked up by name, so getReturnBasket must return "qty" and
                    // "uomname".
                    String qty = cur1.getString(cur1.getColumnIndex("qty"));
                    String uomname = cur1.getString(cur1.getColumnIndex("uomname"));

                    replenishqty += qty + " " + uomname + "/";

                    cur1.moveToNext();
                } // end while
            }

            if (!cur1.isClosed())
                cur1.close();

            // remove last /
            if (replenishqty.endsWith("/"))
                replenishqty = replenishqty.substring(0, replenishqty.length() - 1);

            // save output
            values.put("return", replenishqty);
            values.put("productid", productid);

        } // end if

        if (!cur.isClosed())
            cur.close();

        return values;
    }



    // get propose orders collection
    public Cursor getProposeOrders(){

        String query = "SELECT PO._id, PO.proposeqty, P.lname as productname, U.lname as uomname " +
                        "FROM proposeorder PO " +
                       "JOIN product P ON PO.productid = P.productid " +
                        "JOIN uom U ON U.uomid = PO.uomid " +
                        "WHERE PO.proposeqty > 0 " +
                        "Order By P.lname";
        return database.rawQuery(query, null);
    }


    // get shop basket lines
    public Cursor getShopBasketLines(int visitid, int custid) {

        // linetotal is computed as subtotal minus discount and does not include tax.
        String query = "SELECT SB._id, SB.puomid, SB.qty, SB.uprice, SB.foc, SB.subtotal, SB.discount, SB.cdiscount, SB.tax, " +
                " SB.subtotal - SB.discount AS linetotal, IFNULL(SB.isManualfoc,0) AS isManualfoc, " +
                " P.lname AS productname, PU.uombarcode AS productcode, U.lname AS productuom,SB.mobilecreatedte,SB.discountpercentage " +
                " FROM shopbasket SB " +
                " JOIN puom PU ON PU.puomid=SB.puomid " +
                " JOIN uom U ON U.uomid=PU.uomid " +
                " JOIN product P ON P.productid=PU.productid " +
                " WHERE SB.visitid=" + String.valueOf(visitid) + " AND SB.custid=" + String.valueOf(custid);

        return database.rawQuery(query, null);
    }

    // get return invoice header
    public Cursor getReturnHeader(String retnno) {

        String query = "SELECT INV.returnno, IFNULL(INV.invoiceno,'') as invoiceno, INV.returndte, INV.invoicedte, INV.custid, INV.userid, INV.subtotal AS subtotal," +
                " INV.retreason, INV.remarks, INV.cdiscrate, " +
                " INV.discount, IFNULL(INV.custdiscount,0.00) AS custdiscount, INV.tax, INV.taxable, INV.nontaxable,INV.totalbeforetax,IFNULL(INV.rounding,0.00) as rounding, INV.grandtotal, INV.condition, " +
                " DS.lname as companyname, US.name AS username, CS.name as custname, CS.code as custcode, " +
                " CS.address1, CS.address2, CS.address3, CTC.tel, CS.taxno AS custtax, DS.taxno as disttax, " +
                " DS.address1 AS dadd1, DS.address2 AS dadd2, DS.address3 AS dadd3, US.contact1, US.contact2, " +
                " DS.tel AS dtel, DS.ext AS dext, DS.mobile AS dmobile, DS.fax AS dfax, DS.email AS demail, " +
                " CS.poscode AS custpostcode, CS.creditterm " +
                "  FROM returninv INV " +
                " JOIN user US ON US.userid = INV.userid " +
                " JOIN customer CS ON CS.customerid=INV.custid " +
                " JOIN distributor DS ON DS.distributorid = CS.distributorid " +
                " JOIN contact CTC ON CTC.custid=CS.customerid AND CTC.primaryctc=1 " +
                " WHERE INV.returnno=?";

        return database.rawQuery(query, new String[] { retnno });
    }


    // get replenishment docs
    public Cursor getReplenishments() {

        // Documents are grouped by docid first, so replenishdte descending only orders the rows
        // within each docid.
        String query = "SELECT _id, replenishdte, userid, vehid, docid, remarks, number, appnumber FROM replenish ORDER BY docid ASC, strftime('%Y-%m-%d', replenishdte) desc;";

        return database.rawQuery(query, null);
    }


    // get shop basket by uom
    public Cursor getBasketQtyByUom(int visitid, int custid) {
        // Quantities of different products are added together per UOM, whatever their ldu.
        String query = "SELECT SUM(SB.qty) AS qty, U.uomid, U.lname AS uomname " +
                " FROM shopbasket SB " +
                " JOIN puom PU ON PU.puomid = SB.puomid " +
                " JOIN uom U ON U.uomid = PU.uomid " +
                " WHERE SB.visitid=" + String.valueOf(visitid) + " AND SB.custid=" + String.valueOf(custid) + " GROUP BY U.uomid;";
        return database.rawQuery(query, null);
    }


    // get invoice header
    public Cursor getInvoiceHeader(String invoiceno) {

        String query = "SELECT INV.invoiceno, INV.invoicedte, INV.custid, INV.userid, INV.subtotal AS subtotal, INV.cdiscrate, " +
                " INV.discount, IFNULL(INV.custdiscount,0.00) AS custdiscount, INV.tax, INV.taxable, INV.nontaxable,INV.totalbeforetax, INV.rounding, INV.grandtotal, INV.remarks, " +
                " DS.lname as companyname, US.name AS username, CS.name as custname, CS.code as custcode, " +
                " CS.address1, CS.address2, CS.address3, CTC.tel, CS.taxno AS custtax,CS.taxstatus as Taxstatus, DS.taxno as disttax, " +
                " DS.address1 AS dadd1, DS.address2 AS dadd2, DS.address3 AS dadd3, US.contact1, US.contact2, " +
                " DS.tel AS dtel, DS.ext AS dext, DS.mobile AS dmobile, DS.fax AS dfax, DS.email AS demail,CS.altname , " +
                " CS.poscode AS custpostcode, CS.creditterm,US.companyname As parentcompanyname,IFNULL(INV.discountpercentage, 0.00) as discountpercentage, IFNULL(INV.collectionno,'') as collectionno " +
                " FROM winvoice INV " +
                " JOIN user US ON US.userid = INV.userid " +
                " JOIN customer CS ON CS.customerid=INV.custid " +
                " JOIN distributor DS ON DS.distributorid = CS.distributorid " +
                " JOIN contact CTC ON CTC.custid=CS.customerid AND CTC.primaryctc=1 " +
                " WHERE INV.invoiceno=?";

        return database.rawQuery(query, new String[] { invoiceno });
    }


    // get route id
    public String getRouteId(int routerowid) {
        String tmp = "SELECT routeid FROM route WHERE _id=" + String.valueOf(routerowid) + ";";
        Cursor cur = database.rawQuery(tmp, null);

        // Returns "0" when no route row has this _id.
        String routeid = "0";

        if (cur.moveToFirst())
            routeid = cur.getString(cur.getColumnIndex("routeid"));

        if (!cur.isClosed())
            cur.close();

        return routeid;
    }


    // get replenish basket lines
    public Cursor getReplenishBasketLines() {
        final String q = "SELECT RB._id, RB.puomid, RB.qty, " +
                " P.lname AS productname, PU.uombarcode AS productcode, U.lname AS productuom " +
                " FROM replenishbasket RB " +
                " JOIN puom PU ON PU.puomid=RB.puomid " +
                " JOIN uom U ON U.uomid=PU.uomid " +
                " JOIN product P ON P.productid=PU.productid ORDER BY P.lname";
        return database.rawQuery(q, null);
    }


    // get sales history
    public Cursor getSalesHistory(int custid) {

        // latest transaction per product uom
        String q = "SELECT SH._id, SH.salehistid, SH.customerid, SH.productuomid, SH.userid, " +
                " SH.transdate, SH.transref, SH.saleqty, SH.focqty, SH.amount, " +
                " PU.uombarcode AS barcode, P.lname AS prodname " +
                " FROM saleshist SH " +
                " JOIN puom PU ON PU.puomid=SH.productuomid " +
                " JOIN product P ON P.productid=PU.productid " +
                " WHERE SH.customerid = " + custid +
                " GROUP BY SH.productuomid HAVING MAX(SH.transdate) " +
                " ORDER BY P.lname asc, SH.transdate desc;";

        Log.d("getSalesHistory", q);

        return database.rawQuery(q, null);
    }


    // recalculate basket tax and return subtotal, discount, tax and line totals
    public Cursor recalculateBasketTotals(int visitid, int custid) {

        // Only rows that are not free goods get their tax recomputed. The SQL test isManualfoc = 0
        // also skips rows where isManualfoc is NULL, because NULL = 0 is not true.
        double tax_rate = getTaxRate();

        // skip free products
        String q = "SELECT _id, puomid, qty, uprice, foc, subtotal, discount FROM shopbasket " +
                " WHERE foc=0 AND isManualfoc = 0 AND visitid = " + String.valueOf(visitid) + " AND custid=" + String.valueOf(custid ) ;

        AmountFormatter formatter = new AmountFormatter(context);
        Cursor cur = database.rawQuery(q, null);

        if (cur.moveToFirst()) {
            while (!cur.isAfterLast()) {

                int _id = cur.getInt(cur.getColumnIndex("_id"));
                int puomid = cur.getInt(cur.getColumnIndex("puomid"));
                String sub_total = cur.getString(cur.getColumnIndex("subtotal"));
                String discountamount = cur.getString(cur.getColumnIndex("discount"));

                // check if product is taxable
                int taxable = getPuomTaxable(puomid);

                // Tax is charged on the amount after discount. For example, subtotal 100, discount
                // 10 and rate 6 give 90 * 6 / 100 = 5.4. A non-taxable product stores 0.
                double afterDiscount = toDouble(sub_total) - toDouble(discountamount);
                double taxAmount = 0.0;

                if (taxable == 1) {
                    taxAmount = afterDiscount * tax_rate / 100.0;
                }

                // update record
                String tax = formatter.formatDecimalString(String.valueOf(taxAmount));

                ContentValues cv = new ContentValues();
                cv.put("tax", tax);
                cv.put("taxable",  String.valueOf(taxable) );

                // The updates must finish before the totals query so that the sums below see the
                // new tax values.
                database.update("shopbasket", cv, "_id=?", new String[] { String.valueOf(_id) });

                cur.moveToNext();
            }
        }

        if (!cur.isClosed())
            cur.close();

        // get totals
        String tmp2 = "SELECT ROUND(IFNULL(SUM(SB.subtotal),0),2) AS subtotal, " +
                " ROUND(IFNULL(SUM(SB.discount),0),2) AS discount, " +
                " ROUND(IFNULL(SUM(SB.tax),0),2) AS tax, " +
                " ROUND(IFNULL(SUM(SB.linetotal),0),2) as linetotal " +
                " FROM shopbasket SB " +
                " WHERE SB.visitid = " + visitid + " AND SB.custid = " + custid;
        return database.rawQuery(tmp2, null);
    }


    // get invoice lines
    public Cursor getInvoiceDetails(String invoiceno) {

        String q = "SELECT distinct IVD.puomid as _id, IVD.qty, IVD.foc, IVD.uprice, IVD.subtotal, " +
                " IVD.discount, IFNULL(IVD.custdiscount, 0.0) as custdiscount, IVD.tax, " +
                " IVD.subtotal - IVD.discount AS linetotal, PU.ldu, " +
                " PU.uombarcode, PU.uomid, PRD.lname AS productname, U.lname AS uomname,IVD.mobilecreatedte,IFNULL(IVD.discountpercentage, 0.00) as discountpercentage " +
                " FROM winvoicedetails IVD " +
                " JOIN puom PU ON PU.puomid=IVD.puomid " +
                " JOIN product PRD ON PRD.productid=PU.productid " +
                " JOIN uom U ON U.uomid=PU.uomid " +
                " WHERE invoiceno=? order by IVD._id;";

        return database.rawQuery(q, new String[] { invoiceno });
    }

    // count the number of items in the replenish basket
    public int countReplenishBasketRows() {
        int n = 0;
        // COUNT(*) always returns one row, so an empty basket gives 0.
        String q = "SELECT COUNT(*) AS rows FROM replenishbasket RB ";
        Cursor cur = database.rawQuery(q, null);
         if (cur.moveToFirst())
            n = cur.getInt(cur.getColumnIndex("rows"));
        if (!cur.isClosed())
            cur.close();

        return n;
    }


    // get the puom id from the table id
    public int getPuomIdById(String puomStr) {
        // Returns 0 when no puom row has this _id. The parameter is the table row id, not the
        // puomid.
        int puomid = 0;
        String tmpq = "SELECT puomid FROM puom WHERE _id=?";
        Cursor rcs = database.rawQuery(tmpq, new String[] { puomStr });
        if (rcs.moveToFirst())
            puomid = rcs.getInt(0);
        if (!rcs.isClosed())
            rcs.close();

        return puomid;
    }


    // get invoices to return
    public Cursor getUnreturnedInvoices(int custid) {

        // IS NOT NULL in the subquery matters. A single NULL inside NOT IN makes every comparison
        // unknown, and no invoice would be returned. Only returns with doc_status=1 exclude an
        // invoice.
        String query = "SELECT _id, userid, invoiceno, invoicedte, subtotal, discount, tax, rounding, grandtotal, remarks " +
                " FROM winvoice " +
                " WHERE custid=" + String.valueOf(custid) +
                " AND invoiceno NOT IN (SELECT invoiceno FROM returninv WHERE doc_status=1 AND invoiceno IS NOT NULL);";

        return database.rawQuery(query, null);
    }


    // get shop basket totals
    public Cursor getBasketTotals(int visitid, int custid) {
        // An aggregate without GROUP BY returns exactly one row, even for an empty basket, with
        // linetotal 0. It is rounded to 3 decimals, not 2.
        String query = "SELECT ROUND(IFNULL(SUM(SB.linetotal),0),3) as linetotal, " +
                " C.distributorid, C.name, IFNULL(C.discount,0) AS customer_discount, (SB.qty * SUM(IFNULL(PU.grossweight,0))) AS total_weight " +
                " FROM shopbasket SB " +
                " JOIN customer C ON C.customerid=SB.custid " +
                " JOIN puom PU ON PU.puomid = SB.puomid " +
                " WHERE SB.visitid=" + String.valueOf(visitid) + " AND SB.custid=" + String.valueOf(custid);
        return database.rawQuery(query, null);
    }

    // count number of items
    public int countShopBasketRows(int visitid, int custid) {
        int n = 0;
        String q = "SELECT COUNT(*) AS rows FROM shopbasket SB " +
                " WHERE SB.visitid=" + String.valueOf(visitid) + " AND SB.custid=" + String.valueOf(custid);
        Cursor cur = database.rawQuery(q, null);
        if (cur.moveToFirst())
            n = cur.getInt(cur.getColumnIndex("rows"));
        if (!cur.isClosed())
            cur.close();

        return n;
    }


    // get invoices to collect
    public Cursor getUncollectedInvoices(int custid) {

        // An invoice counts as uncollected when collectionno is either NULL or the empty string.
        String query = "SELECT _id, userid, invoiceno, invoicedte, subtotal, discount, tax, rounding, grandtotal, remarks " +
                " FROM winvoice " +
                " WHERE (collectionno IS NULL or collectionno = '') " +
                " AND custid=" + String.valueOf(custid);

        return database.rawQuery(query, null);
    }


    // get warehouse breakdown
    public Cursor getWarehouseStock(String productid) {

        // The result is read by position (0 name, 1 qty, 2 uom, 3 warehouse id, 4 ldu), so keep
        // the column order. The ORDER BY is what getWarehouseSummary depends on.
        String sqlQuery = "SELECT W.sname AS warehousename, W.warehouse_qty AS qty, U.sname AS uomname, W.warehouse_id AS wh_id, PU.ldu " +
                "FROM warehouse W " +
                "JOIN puom PU ON PU.productid = W.product_id " +
                "JOIN uom U on U.uomid = PU.uomid " +
                "WHERE W.product_id = ?" +
                " ORDER BY W.warehouse_id ASC, " +
                "PU.ldu DESC ";

        return database.rawQuery(sqlQuery, new String[] { productid });
    }

    public String getReplenishTotalWeight() {
        String w = "0.00";
        String q = "SELECT (RB.qty * SUM(IFNULL(PU.grossweight,0))) AS totalweight " +
                " FROM replenishbasket RB " +
                " JOIN puom PU ON PU.puomid=RB.puomid ";
        Cursor cur = database.rawQuery(q, null);
        if (cur.moveToFirst())
            w = cur.getString(0);

        if (!cur.isClosed())
            cur.close();

        return w;
    }

    // get report dates
    public Cursor getReportDates() {

        // UNION removes duplicates, so a day that has both collections and invoices is listed
        // once. The ORDER BY applies to the combined result.
        final String sqlquery = "select distinct strftime('%Y-%m-%d', collectiondate) as reportdte from collecthdr " +
                "union select distinct strftime('%Y-%m-%d', invoicedte) as reportdte from winvoice order by reportdte desc;";

        return database.rawQuery(sqlquery, null);
    }


    // get list of uoms by id for product
    public Cursor getProductUoms(int prodrowid) {

        // Filters on the product row id (P._id), not productid.
        String query = "SELECT PU._id, PU.uombarcode, P.lname AS productname, PU.puomid, PU.uomid, U.sname as uomname, " +
                " U.lname AS uomlongname " +
                " FROM puom PU " +
                " JOIN uom U ON U.uomid=PU.uomid " +
                " JOIN product P ON P.productid=PU.productid " +
                " WHERE P._id = " + prodrowid + " ORDER BY PU.islduom ASC, U.sname ASC, P.lname;";

        return database.rawQuery(query, null);
    }


    public Cursor getVanBasketLines(int visitid, int custid) {
        String q = "SELECT SB._id, SB.puomid, SB.qty, SB.uprice, IFNULL(SB.foc,0) AS foc, SB.subtotal, SB.discount, SB.cdiscount, SB.tax, " +
                " SB.subtotal - SB.discount AS linetotal, IFNULL(SB.isManualfoc,0) AS isManualfoc, " +
                " P.lname AS productname, PU.uombarcode AS productcode, U.lname AS productuom,SB.mobilecreatedte,SB.discountpercentage " +
                " FROM vanshopbasket SB " +
                " JOIN puom PU ON PU.puomid=SB.puomid " +
                " JOIN uom U ON U.uomid=PU.uomid " +
                " JOIN product P ON P.productid=PU.productid " +
                " WHERE SB.visitid=" + String.valueOf(visitid) + " AND SB.custid=" + String.valueOf(custid) +
                        " ";

        return database.rawQuery(q, null);
    }


    // get replenish doc header
    public Cursor getReplenishByNumber(String docno) {

        // GROUP BY number collapses rows that share a document number into one.
        String query = "SELECT _id, replenishdte, userid, vehid, docid, remarks, number, totalweight " +
                " FROM replenish " +
                "  WHERE number=?" +
                "  GROUP BY number";

        return database.rawQuery(query, new String[] { docno });
    }


    // get list of states where customers are in
    public Cursor getStates() {

        // Lists only states that at least one customer refers to.
        String query = " SELECT stateid, sname, lname FROM state " +
                " WHERE stateid IN (SELECT DISTINCT state FROM customer) " +
                " ORDER BY lname;";

        return database.rawQuery(query, null);
    }


    // get van basket by uom
    public Cursor getVanBasketQtyByUom(int visitid, int custid) {
        String sql;
        sql = "SELECT SUM(SB.qty) AS qty, U.uomid, U.lname AS uomname " +
                " FROM vanshopbasket SB " +
                " JOIN puom PU ON PU.puomid = SB.puomid " +
                " JOIN uom U ON U.uomid = PU.uomid " +
                " WHERE SB.visitid=" + String.valueOf(visitid) + " AND SB.custid=" + String.valueOf(custid) + " GROUP BY U.uomid;";

        return database.rawQuery(sql, null);
    }


}
