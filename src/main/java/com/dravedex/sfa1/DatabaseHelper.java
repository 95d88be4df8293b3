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
import android.text.format.Time;
import com.dravedex.sales.Classes.ReturnNumberGenerator;
import java.util.HashSet;
import java.util.Set;
import java.util.ArrayList;
import android.content.SharedPreferences;
import com.dravedex.sfa1.amount.ChargeResult;
import com.dravedex.sfa1.amount.MultiCurrencyHelper;
import java.util.List;
import android.widget.Toast;
import java.util.Iterator;
import com.dravedex.sales.AmountFormatter;
import com.dravedex.sales.AppSettings;
import com.dravedex.sales.R;
import com.dravedex.sales.SalesOrderState;
import com.dravedex.sales.UserSession;
import com.dravedex.sfa1.StockTake.StockLine;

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
    private String formatBalQtyByUom(int qty, int productid){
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
    public Cursor getSalesOrderLines(int visitid, int custid) {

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
        String q = "SELECT SUM(RB.qty * IFNULL(PU.grossweight,0)) AS totalweight " +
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

    /**
     * The inner join on productprice drops lines that have no active price in price group 0. The
     * amount is rounded to 2 places, for example listprice 2.50 * quantity 4 = 10.00.
     */
    public Cursor getReplenishDetails(String number) {
        String sql = " SELECT RD._id, RD.number, RD.puomid, RD.approved_quantity, " +
                " RD.quantity, RD.remarks, PU.uombarcode, PU.uomid, " +
                " PRD.lname AS productname, U.lname AS uomname, R.docid," +
                "ROUND(IFNULL(PRP.listprice * RD.quantity,0),2) AS amount " +
                " FROM replenishdetails RD " +
                " JOIN puom PU ON PU.puomid=RD.puomid " +
                " JOIN product PRD ON PRD.productid=PU.productid " +
                " JOIN productprice PRP ON PRP.puomid=RD.puomid AND PRP.active = 1 " +
                " JOIN uom U ON U.uomid=PU.uomid " +
                " JOIN replenish R ON R.number = RD.number " +
                " WHERE RD.number = ?  and PRP.pricegroupid = 0 ORDER BY PRD.lname;";

        return database.rawQuery(sql, new String[]{String.valueOf(number)});
    }

    /**
     * Builds a label from largest to smallest unit. For example, CTN with ldu 24 and PCS with ldu
     * 1 give "CTN (x24) / PCS/", which is trimmed to "CTN (x24) / PCS". Returns "" when the
     * product has no units.
     */
    public String getProductUomLabels(int productid) {

        String sql = " SELECT U.lname, PU.ldu " +
                " FROM product P JOIN puom PU ON PU.productid = P.productid " +
                " JOIN uom U ON U.uomid = PU.uomid " +
                " WHERE P.productid = " + productid +
                " ORDER BY PU.ldu DESC";
        Cursor c = database.rawQuery(sql, null);

        String labels = "";
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                int ldu = c.getInt(1);
                if (ldu > 1) {
                    labels += c.getString(0) + " (x" + ldu + ") / ";
                } else {
                    labels += c.getString(0) + "/";;
                }
                c.moveToNext();
            }
            // Only a bare trailing slash is trimmed. That happens when the last unit has an ldu of
            // 1 or less.
            if (labels.endsWith("/")) {
                labels = labels.substring(0, labels.length() - 1);
            }
        }
        if (!c.isClosed()) {
            c.close();
        }
        return labels;
    }

    /**
     * Reads the newest row by _id from the survey table. Returns 0 when the table is empty.
     */
    public int getLatestSurveyId() {
        String sql = "SELECT survey_id FROM survey ORDER BY _id DESC LIMIT 1";
        Cursor cursor = database.rawQuery(sql, null);

        int surveyId = 0;
        if (cursor.moveToFirst()) {
            surveyId = cursor.getInt(cursor.getColumnIndex("survey_id"));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return surveyId;
    }

    public Cursor getSurveyDetails(int surveyid) {

        String sql = "SELECT survey_id,startdate,enddate,title,description FROM surveys where survey_id = '" + surveyid + "'";

        return database.rawQuery(sql, null);
    }

    /**
     * Tax is recalculated for each non-free line before the totals are summed, so the updates must
     * finish before the second query runs. For example, subtotal 100, discount 10 and a tax rate
     * of 6 give (100 - 10) * 6 / 100 = 5.4. Non-taxable lines are stored with a tax of 0.
     */
    public Cursor getVanShopBasketTotals(int visitid, int custid) {
        double taxRate = getTaxRate();
        String query = "SELECT _id, puomid, qty, uprice, foc, subtotal, discount " +
                " FROM vanshopbasket " +
                " WHERE foc=0 AND isManualfoc = 0 AND visitid = " + String.valueOf(visitid) + " AND custid=" + String.valueOf(custid);

        Log.d("getVanShopBasketSubtotal", query);
        Cursor cursor = database.rawQuery(query, null);

        AmountFormatter amountFormatter = new AmountFormatter(context);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                int vanshopbasketid = cursor.getInt(cursor.getColumnIndex("_id"));
                int puomid = cursor.getInt(cursor.getColumnIndex("puomid"));
                String subtotal = cursor.getString(cursor.getColumnIndex("subtotal"));
                String discount = cursor.getString(cursor.getColumnIndex("discount"));
                int taxable = getPuomTaxable(puomid);
                double taxAmt = toDouble(subtotal) - toDouble(discount);
                taxAmt = taxable == 1 ? ((taxAmt * taxRate) / 100) : 0.00;
                String tax = amountFormatter.formatDecimalString(String.valueOf(taxAmt));
                ContentValues cv = new ContentValues();
                cv.put("tax", tax);
                cv.put("taxable", taxable);
                database.update("vanshopbasket", cv, "_id = ?", new String[]{String.valueOf(vanshopbasketid)});
                cursor.moveToNext();
            }
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        // The totals cover every line of the visit and customer, including free lines, whose
        // stored tax is not recalculated above. The caller owns the returned cursor.
        String sql = "SELECT ROUND(IFNULL(SUM(SB.linetotal),0),2) AS linetotal, " +
                " ROUND(IFNULL(SUM(SB.subtotal),0),2) AS subtotal, " +
                " ROUND(IFNULL(SUM(SB.discount),0),2) AS discount, " +
                " ROUND(IFNULL(SUM(SB.tax),0),2) AS tax " +
                " FROM vanshopbasket SB " +
                " WHERE SB.visitid = " + visitid + " AND SB.custid=" + custid;

        return database.rawQuery(sql, null);
    }

    /**
     * Returns "0" when no replenish row has this _id.
     */
    public String getReplenishNumber(String docid) {
        String sql = "SELECT _id, number FROM replenish WHERE _id = ?";
        Cursor results = database.rawQuery(sql, new String[]{String.valueOf(docid)});
        String number = "0";
        if (results.moveToFirst()) {
            number = results.getString(results.getColumnIndex("number"));
        }
        if(!results.isClosed()) {
            results.close();
        }
        return number;
    }

    public Cursor getStockRotations() {
        return database.rawQuery("SELECT _id, stockrotationid, stockrotationstatus FROM stock_rotation;",
                null);
    }

    /**
     * Returns the surveys matched through survey_assignment, plus every survey that has no
     * assignment at all. UNION also removes duplicate rows.
     */
    public Cursor getAssignedSurveys(int custid) {
        Set<Integer> surveys = new HashSet<>();
        boolean wasEmpty = true;
        String newWhereClause = "";
        Cursor cursor = database.rawQuery(" SELECT keyacc_id, channel1_id, channel2_id, channel3_id, " +
                " area_id, customer_id FROM survey_assignment", null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                // Each assignment row builds its own join condition
                wasEmpty = true;
                newWhereClause = "";
                int keyacc_id = cursor.getInt(cursor.getColumnIndex("keyacc_id"));
                int channel1_id = cursor.getInt(cursor.getColumnIndex("channel1_id"));
                int channel2_id = cursor.getInt(cursor.getColumnIndex("channel2_id"));
                int channel3_id = cursor.getInt(cursor.getColumnIndex("channel3_id"));
                int area_id = cursor.getInt(cursor.getColumnIndex("area_id"));
                int customer_id = cursor.getInt(cursor.getColumnIndex("customer_id"));
                // Each nonzero id on the current assignment row adds one column comparison, joined
                // with AND. The query still scans every assignment row S, so the current row only
                // decides which columns are compared.
                if (keyacc_id != 0) {
                    if (wasEmpty) {
                        newWhereClause = " WHERE C.keyacct = S.keyacc_id ";
                        wasEmpty = false;
                    } else {
                        newWhereClause += " AND C.keyacct = S.keyacc_id ";
                    }
                }
                if (channel1_id != 0) {
                    if (wasEmpty) {
                        newWhereClause = " WHERE C.channel1 = S.channel1_id ";
                        wasEmpty = false;
                    } else {
                        newWhereClause += " AND C.channel1 = S.channel1_id ";
                    }
                }
                if (channel2_id != 0) {
                    if (wasEmpty) {
                        newWhereClause = " WHERE C.channel2 = S.channel2_id";
                        wasEmpty = false;
                    } else {
                        newWhereClause += " AND C.channel2 = S.channel2_id ";
                    }
                }
                if (channel3_id != 0) {
                    if (wasEmpty) {
                        newWhereClause = " WHERE C.channel3 = S.channel3_id ";
                        wasEmpty = false;
                    } else {
                        newWhereClause += " AND C.channel3 = S.channel3_id ";
                    }
                }
                if (area_id != 0) {
                    if (wasEmpty) {
                        newWhereClause = " WHERE C.area = S.area_id ";
                        wasEmpty = false;
                    } else {
                        newWhereClause += " AND C.area = S.area_id ";
                    }
                }
                if (customer_id != 0) {
                    if (wasEmpty) {
                        newWhereClause = " WHERE C.customerid = S.customer_id ";
                        wasEmpty = false;
                    } else {
                        newWhereClause += " AND C.customerid = S.customer_id ";
                    }
                }
                // If all ids on a row are 0, there is no WHERE clause. Every survey_id in
                // survey_assignment is then added, provided the customer exists.
                String sql = "SELECT survey_id FROM survey_assignment S JOIN customer C ON C.customerid = " + custid + newWhereClause;
                Cursor surveysCursor = database.rawQuery(sql, null);
                if (surveysCursor.moveToFirst()) {
                    while (!surveysCursor.isAfterLast()) {
                        surveys.add(surveysCursor.getInt(surveysCursor.getColumnIndex("survey_id")));
                        surveysCursor.moveToNext();
                    }
                }
                if (!surveysCursor.isClosed()) {
                    surveysCursor.close();
                }
                cursor.moveToNext();
            }
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        wasEmpty = true;
        String whereclause = "";
        // The matched ids become an OR list. For example, ids 3 and 7 give " WHERE survey_id = 3
        // OR survey_id = 7".
        for (int id : surveys) {
            if (wasEmpty) {
                whereclause = " WHERE survey_id = " + id;
                wasEmpty = false;
            } else {
                whereclause += " OR survey_id = " + id;
            }
        }
        new AmountFormatter(context).currentTimestamp();
        if (!whereclause.isEmpty()) {
            String sql = " SELECT _id,survey_id, startdate, enddate, title, description " +
                    " FROM surveys " + whereclause +
                    " UNION " +
                    " SELECT _id,survey_id, startdate, enddate, title, description " +
                    " FROM surveys WHERE survey_id NOT IN (SELECT survey_id FROM survey_assignment) " +
                    " ORDER BY startdate DESC, title ASC";
            return database.rawQuery(sql, null);
        } else {
            String sql = " SELECT _id,survey_id, startdate, enddate, title, description " +
                    " FROM surveys ORDER BY startdate DESC, title ASC";
            return database.rawQuery(sql, null);
        }
    }

    /**
     * An aggregate without GROUP BY always returns one row. When the basket is empty, linetotal is
     * 0 and the customer columns are NULL. linetotal is rounded to 3 places, unlike the 2 used
     * elsewhere.
     */
    public Cursor getVanShopBasketSummary(int visitid, int custid) {
        String sql = "SELECT ROUND(IFNULL(SUM(SB.linetotal),0),3) as linetotal, " +
                " C.distributorid, C.name, C.discount AS customer_discount, " +
                " (SB.qty * SUM(IFNULL(PU.grossweight,0))) AS total_weight " +
                " FROM vanshopbasket SB " +
                " JOIN customer C ON C.customerid=SB.custid " +
                " JOIN puom PU ON PU.puomid = SB.puomid " +
                " WHERE SB.visitid="+String.valueOf(visitid)+" AND SB.custid="+String.valueOf(custid);

        Cursor c = database.rawQuery(sql, null);
        return c;
    }

    /**
     * Each line is rounded before summing. GROUP BY yields no row when nothing matches, so "" is
     * returned then.
     */
    public String getReplenishAmount(String number) {
        String sql = "SELECT SUM(ROUND(IFNULL(PRP.listprice * RD.quantity,0),2)) AS amount " +
                " FROM replenishdetails RD " +
                " JOIN productprice PRP ON PRP.puomid=RD.puomid AND PRP.active = 1 " +
                " WHERE RD.number = ?  and PRP.pricegroupid = 0 GROUP BY RD.number";
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(number)});
        String amount = "";
        if (c.moveToFirst()) {
            amount = c.getString(0);
        }
        if (!c.isClosed()) {
            c.close();
        }
        return amount;
    }

    public String getSwitchUserPassword() {
        String sql = "SELECT sval FROM switchuserpassword WHERE skey = 'APP01'";
        String pwd = "";
        Cursor c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            pwd = c.getString(0);
        }
        if (!c.isClosed()) {
            c.close();
        }

        return pwd;
    }

    /**
     * Returns 0 when the user is missing or vehicleid is NULL.
     */
    public int getUserVehicleId(int userid) {
        String query = "SELECT vehicleid FROM user WHERE userid = '" + userid +"'";
        Cursor results = database.rawQuery(query, null);
        int vehid = 0;
        if (results.moveToFirst()) {
            vehid = results.getInt(results.getColumnIndex("vehicleid"));
        }

        if (!results.isClosed()) {
            results.close();
        }
        return vehid;
    }

    /**
     * Counts every line of the visit and customer, free lines included.
     */
    public int getVanShopBasketRowCount(int visitid, int custid) {
        String query = "SELECT COUNT(*) AS rows FROM vanshopbasket SB " +
                " WHERE SB.visitid=" + String.valueOf(visitid) + " AND SB.custid=" + String.valueOf(custid);
        Cursor c = database.rawQuery(query, null);
        int rows = 0;
        if (c.moveToFirst()) {
            rows = c.getInt(c.getColumnIndex("rows"));
        }
        if (!c.isClosed()) {
            c.close();
        }
        return rows;
    }

    /**
     * COUNT(*) counts joined invoice × payment rows. So "> 1" keeps collections with more than one
     * such row, among invoices whose grand total differs from the collection amount.
     */
    public Cursor getCollectionNumbersByDate(String selectedDate) {
        String sql = "SELECT CHDR.collectionno " +
                " FROM collecthdr CHDR " +
                " JOIN customer C ON C.customerid=CHDR.custid " +
                " JOIN collinvoice I ON I.collectionno = CHDR.collectionno " +
                " JOIN winvoice WI ON WI.invoiceno = I.invoiceno " +
                " JOIN collpayment CP ON CHDR.collectionno = CP.collectionno " +
                " WHERE strftime('%Y-%m-%d', collectiondate) = ? "+
                " and WI.grandtotal  <> CHDR.amount " +
                " GROUP BY CHDR.collectionno HAVING COUNT(*) > 1";
        Cursor results = database.rawQuery(sql, new String[]{String.valueOf(selectedDate)});
        return results;
    }

    /**
     * The value is a percentage and is divided by 100 where it is used. Returns 0 when the setting
     * is missing.
     */
    public double getTaxRate() {
        String sql = "SELECT sval FROM appsettings WHERE skey='tax'";
        double taxrate = 0;
        Cursor c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            taxrate = c.getDouble(c.getColumnIndex("sval"));
        }
        if (!c.isClosed()) {
            c.close();
        }
        return taxrate;
    }

    /**
     * The lower bound comes from datetime('now', '-90 days') in UTC, while the upper bound is
     * local time. createdte is compared as text, so it must use the 'YYYY-MM-DD HH:MM:SS' form.
     */
    public Cursor getRecentVisitNotes(int custid) {
        String sql = "SELECT V._id, createdte, custid, followup, callobjectives, notes, nextvisit,IFNULL(NV.description,'') as natureofvisit " +
                " FROM visitnotes V LEFT JOIN nature_of_visit NV ON V.natureofvisitid = NV.nature_of_visitid "
                + "WHERE custid="+String.valueOf(custid)+
                " and createdte BETWEEN datetime('now', '-90 days') AND datetime('now', 'localtime') "+
                " ORDER BY createdte DESC;";

        return database.rawQuery(sql, null);
    }

    /**
     * An invoice counts as unpaid while collectionno is NULL or empty. paytype is an empty column
     * kept so the row shape matches other reports.
     */
    public Cursor getUnpaidInvoicesByDate(String selectedDate) {
        String query = "SELECT I._id, C.refno AS custcode, " +
                " C.name AS custname, I.invoiceno, '' AS paytype, " +
                " I.grandtotal AS amount,I.invoicedte,C.customerid " +
                " FROM winvoice I JOIN customer C ON C.customerid=I.custid " +
                " where strftime('%Y-%m-%d', invoicedte) = ? "+
                " AND (collectionno IS NULL or collectionno = '');";
        Log.d("getReportCollectionNoPayment", query);
        return database.rawQuery(query, new String[]{String.valueOf(selectedDate)});
    }


    public void insertSurveyQuestion(int surveyid, int questionid) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("question_id", questionid);
        contentValues.put("survey_id", surveyid);
        database.insert("survey_question", null, contentValues);
    }

    /**
     * Always returns one row, with a count of 0 and a total of 0 when no invoice matches.
     */
    public Cursor getUnpaidInvoiceSummaryByDate(String selectedDate) {
        String query = "SELECT COUNT(I._id) AS count, IFNULL(SUM(I.grandtotal),0) AS total " +
                " FROM winvoice I JOIN customer C ON C.customerid=I.custid " +
                " where strftime('%Y-%m-%d', invoicedte) = ? "+
                " AND (collectionno IS NULL or collectionno = '');";
        Log.d("getReportCollectionNoPaymentCount", query);
        return database.rawQuery(query, new String[]{String.valueOf(selectedDate)});
    }

    public String getWebServiceUrl() {
        String sql = "SELECT sval FROM appsettings WHERE skey='WebService'";
        String url = "";
        Cursor c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            url = c.getString(c.getColumnIndex("sval"));
        }
        if (!c.isClosed()) {
            c.close();
        }
        return url;
    }

    /**
     * Keeps at most one basket line per puomid. A quantity of 0 deletes that line, or skips the
     * insert when none exists. Only the first matching row is updated or deleted.
     */
    public void updateReplenishBasketQuantity(int puomid, int quantity) {
        String sql = "SELECT _id FROM replenishbasket  WHERE puomid=" + String.valueOf(puomid);
        int prodId = getProductIdByPuom(puomid);

        Cursor c = database.rawQuery(sql, null);
        int rows = c.getCount();
        if (rows == 0) {
            if (quantity != 0) {
                ContentValues cv = new ContentValues();
                cv.put("puomid", puomid);
                cv.put("qty", quantity);
                cv.put("productid", prodId);
                database.insert("replenishbasket", null, cv);
            }
        } else {
            int basketId = 0;
            if (c.moveToFirst()) {
                basketId = c.getInt(c.getColumnIndex("_id"));
            }
            if (quantity == 0) {
                database.delete("replenishbasket", "_id=?", new String[]{String.valueOf(basketId)});
            } else {
                ContentValues cv = new ContentValues();
                cv.put("qty", quantity);
                cv.put("productid", prodId);
                database.update("replenishbasket", cv, "_id=?", new String[]{String.valueOf(basketId)});
            }
        }
        if (!c.isClosed()) {
            c.close();
        }

        // After the change, qty_uom is refreshed on every basket line of the same product, not
        // just this puomid. Nothing happens when getReplenishValues returns no values.
        ContentValues values = getReplenishValues(puomid);
        if (values.size() != 0) {
            ContentValues cv1 = new ContentValues();
            cv1.put("qty_uom", values.getAsString("replenish"));
            database.update("replenishbasket", cv1, "productid = ?", new String[]{values.getAsString("productid")});
        }
    }

    /**
     * A NULL limit counts as 0, so only a limit above 0 returns true. A missing customer also
     * gives false.
     */
    public boolean hasCreditLimit(int custid) {
        boolean hascl = false;
        String sql = "SELECT IFNULL(creditlmt,0.00) as creditlimit FROM customer WHERE customerid = " + custid;
        Cursor cursor = database.rawQuery(sql,null);
        if (cursor.moveToFirst()) {
            hascl = cursor.getDouble(cursor.getColumnIndex("creditlimit")) > 0.00 ? true : false;
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return hascl;
    }

    /**
     * Rows are grouped per invoice, so the amount is the sum of grandtotal over that invoice's
     * joined rows.
     */
    public Cursor getReportCollectionPayment(String selectedDate) {
        String query = "SELECT DISTINCT CHDR._id, C.refno AS custcode, " +
                " C.name AS custname, CHDR.collectionno, " +
                " I.invoiceno, ROUND(IFNULL(SUM(WI.grandtotal),0),2) AS amount " +
                " FROM collecthdr CHDR " +
                " JOIN customer C ON C.customerid=CHDR.custid " +
                " JOIN collinvoice I ON I.collectionno = CHDR.collectionno " +
                " JOIN winvoice WI ON WI.invoiceno = I.invoiceno" +
                " WHERE strftime('%Y-%m-%d', collectiondate) = ? "+
                " GROUP BY I.invoiceno " +
                " ORDER BY I.invoiceno;";
        Log.d("getReportCollectionPayment", query);
        return database.rawQuery(query, new String[]{String.valueOf(selectedDate)});
    }

    /**
     * Only one draft return (doc_status 0) is kept at a time. Draft details are found through
     * their header's invoiceno, so they must be deleted before the headers.
     */
    public void copyInvoiceToReturn(int invoiceId, int invoiceCondition) {
        String query = "SELECT invoiceno FROM returninv WHERE doc_status=0;";
        Cursor c = database.rawQuery(query, null);
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                String invoiceno = c.getString(c.getColumnIndex("invoiceno"));
                database.delete("returninvdetails", "invoiceno=?", new String[]{invoiceno});
                c.moveToNext();
            }
        }
        if (!c.isClosed()) {
            c.close();
        }

        database.delete("returninv", "doc_status=?", new String[]{"0"});
        // Copies the invoice header with the given condition and doc_status 0. Its detail lines
        // follow, matched through the header's invoiceno.
        query = "INSERT INTO returninv (condition, custid, invoiceno, invoicedte, "
                + " cdiscrate, taxrate, subtotal, discount, ";
        query += "custdiscount, ";
        query += "tax, taxable, nontaxable, rounding, grandtotal, collectionno, doc_status) ";
        query += "SELECT " + String.valueOf(invoiceCondition) + " as condition, ";
        query += " custid, invoiceno, invoicedte, ";
        query += " cdiscrate, taxrate, subtotal, discount, ";
        query += "custdiscount, ";

        query += "tax, taxable, nontaxable, rounding, grandtotal, collectionno, 0 as doc_status ";
        query += " FROM winvoice WHERE _id=" + String.valueOf(invoiceId);
        database.execSQL(query);

        query = "INSERT INTO returninvdetails (invoiceno, puomid, qty, foc, isManualFoc, uprice, subtotal, discount, custdiscount, tax, linetotal)  ";
        query += "SELECT WD.invoiceno, WD.puomid, WD.qty, WD.foc, WD.isManualFoc, WD.uprice, WD.subtotal, WD.discount, WD.custdiscount, WD.tax, WD.linetotal ";
        query += " FROM winvoicedetails WD ";
        query += " JOIN winvoice W ON W.invoiceno=WD.invoiceno ";
        query += " WHERE W._id=" + String.valueOf(invoiceId);

        database.execSQL(query);

    }

    /**
     * Also true when promo_valid is empty.
     */
    public boolean hasNoUnappliedPromos() {
        String s = "SELECT COUNT(*) AS rows FROM promo_valid where applied = 0 ";
        Cursor c = database.rawQuery(s, null);
        int rows = 0;

        if (c.moveToFirst()) {
            rows = c.getInt(c.getColumnIndex("rows"));
        }
        if (!c.isClosed()) {
            c.close();
        }
        return rows == 0;

    }

    /**
     * Returns false when the customer is missing. Otherwise the stored text goes through
     * AmountFormatter.parseBoolean.
     */
    public boolean isLocationUpdateAllowed(int customerid) {
        AmountFormatter formatter = new AmountFormatter(context);
        boolean isAllowed = false;
        String sql = "SELECT isuserallowupdatelocation " +
                " FROM customer where customerid = " + customerid + ";";
        Cursor c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            String value = c.getString(c.getColumnIndex("isuserallowupdatelocation"));
            isAllowed = formatter.parseBoolean(value);
        }
        if (!c.isClosed()) {
            c.close();
        }
        return isAllowed;
    }

    /**
     * SUM has no IFNULL here, so total is NULL when no collection falls on that date.
     */
    public Cursor getCollectionPaymentTotal(String selectedDate) {
        String sql = " SELECT SUM(WI.grandtotal) AS total " +
                " FROM collecthdr CHDR " +
                " JOIN customer C on C.customerid = CHDR.custid " +
                " JOIN collinvoice I ON I.collectionno = CHDR.collectionno " +
                " JOIN winvoice WI ON WI.invoiceno = I.invoiceno " +
                " WHERE strftime('%Y-%m-%d', collectiondate) = ? ";
        Log.d("getReportCollectionPaymentCount", sql);
        return database.rawQuery(sql, new String[]{String.valueOf(selectedDate)});
    }

    /**
     * Writes one replenish header (with the rep's remarks) and one detail row per basket line, all
     * sharing the generated number. The basket is then cleared. Returns "" when the basket is empty or when any step
     * throws. Rows inserted before an exception stay in place.
     */
    public String submitReplenish(String remarks) {
        try {
            Cursor c = getReplenishBasketLines();
            String docid = "";
            if (c.moveToFirst()) {
                /** NEW ORDER FOR STOCK REPLENISHMENT */
                //Prepare the dates
                Time today = new Time();
                today.setToNow();
                String datetime = today.format("%Y-%m-%d %H:%M:%S");

                //Get the order number
                ReturnNumberGenerator numberGen = new ReturnNumberGenerator(context, Integer.valueOf(AppSettings.getInstance().getTypeCode5()), UserSession.getInstance().getDocumentPrefix());
                docid = numberGen.nextNumber(AppSettings.getInstance().getUserId());
                numberGen.close();
                String totalweight = getReplenishTotalWeight();

                ContentValues values = new ContentValues();
                values.put("replenishdte", datetime);
                values.put("userid", UserSession.getInstance().getUserId());
                values.put("vehid", getUserVehicleId(UserSession.getInstance().getUserId()));
                values.put("number", docid);
                values.put("totalweight", totalweight);
                values.put("remarks", remarks);
                // Every replenish header gets a docid of 1.
                values.put("docid", 1);
                database.insert("replenish", null, values);

                while (!c.isAfterLast()) {
                    int puomid = c.getInt(c.getColumnIndex("puomid"));
                    int quantity = c.getInt(c.getColumnIndex("qty"));

                    ContentValues values1 = new ContentValues();
                    values1.put("number", docid);
                    values1.put("puomid", puomid);
                    values1.put("quantity", quantity);
                    database.insert("replenishdetails", null, values1);

                    c.moveToNext();
                }

            }
            if (!c.isClosed()) {
                c.close();
            }
            clearTable("replenishbasket");
            return docid;

        } catch (Exception e) {
            return "";
        }
    }
    /**
     * The userid argument is matched against _id. The time is stored in local time in 'YYYY-MM-DD
     * HH:MM:SS' form.
     */
    public void updateLastLogin(int userid) {
        Time today = new Time();
        today.setToNow();
        String datetime = today.format("%Y-%m-%d %H:%M:%S");
        ContentValues values = new ContentValues();
        values.put("lastlogindte", datetime);
        database.update("user", values, "_id=?", new String[]{String.valueOf(userid)});
    }

   public boolean hasEnoughQty(int freepuomid, int freeqty) {
      // Sums each balance divided by the ldu of freepuomid's puom, so the stock is expressed in
      // that unit before being compared with freeqty.
      String query = "SELECT SUM(bal_qty/ldu) AS qty FROM promochecktemp PCT JOIN product P ON P.productid = PCT.productid "
            + "JOIN puom PU ON PU.uomid = " + String.valueOf(freepuomid) + " AND PU.productid = PCT.productid ";

      Cursor cursor = this.database.rawQuery(query, null);
      int qty = 0;
      if (cursor.moveToNext()) {
         qty = cursor.getInt(0);
      }
      if (!cursor.isClosed()) {
         cursor.close();
      }

      return qty >= freeqty ? true : false;
   }

   public Cursor getCollectionPaymentReport2(String dte) {
      // HAVING COUNT(*) = 1 keeps only collections that produce exactly one joined row, meaning
      // one invoice with one payment. The date must be given as yyyy-MM-dd to match the strftime
      // output.
      String query = "SELECT DISTINCT C.refno AS custcode,  C.name AS custname, CHDR.collectionno,  I.invoiceno, SUM(WI.grandtotal) AS amount, CHDR.amount as collamount,CP.iscash,CHDR.collectiondate,WI.invoicedte,C.customerid  "
            + "FROM collecthdr CHDR JOIN customer C ON C.customerid=CHDR.custid  JOIN collinvoice I ON I.collectionno = CHDR.collectionno  JOIN winvoice WI ON WI.invoiceno = I.invoiceno "
            + "JOIN collpayment CP ON CHDR.collectionno = CP.collectionno WHERE strftime('%Y-%m-%d', collectiondate) = ? "
            + "GROUP BY CHDR.collectionno HAVING COUNT(*) = 1 " + " ORDER BY I.invoiceno;";

      Log.d("getReportCollectionPayment", query);
      return this.database.rawQuery(query, new String[] { String.valueOf(dte) });
   }

   public void updateReturnBasketTotals() {
      // Lines with no quantity are removed first, so the loop below only prices lines that hold a
      // quantity.
      String sql = "DELETE FROM returnbasket WHERE qty IS NULL OR qty = 0 OR TRIM(qty) = '';";
      database.execSQL(sql);

      sql = "SELECT * FROM returnbasket";
      Cursor cursor = this.database.rawQuery(sql, null);

      if (cursor.moveToFirst()) {
         while (cursor.isAfterLast() == false) {
            int intId = cursor.getInt((cursor.getColumnIndex("_id")));
            double dblRetPercentage = cursor.getDouble((cursor.getColumnIndex("retpercentage")));
            double dblRetPrice = cursor.getDouble((cursor.getColumnIndex("retprice")));
            double dblPrice = cursor.getDouble((cursor.getColumnIndex("uprice")));
            int intQty = cursor.getInt((cursor.getColumnIndex("qty")));
            int intTaxable = cursor.getInt((cursor.getColumnIndex("taxable")));

            // update basket
            double dblAmount;
            double dblTax;

            // A fixed return price takes precedence over a percentage. With uprice 10 and qty 3:
            // retprice 2 gives 3 * (10 - 2) = 24, and retpercentage 20 gives 3 * 8 = 24.
            if (dblRetPrice > 0)
               dblAmount = intQty * (dblPrice - dblRetPrice);
            else if (dblRetPercentage > 0)
               dblAmount = intQty * ((dblPrice * (100 - dblRetPercentage) / 100));
            else
               dblAmount = intQty * dblPrice;

            // The AppSettings amount is applied as a percentage on taxable lines only. A rate of 6
            // on 24 gives 1.44. Note that linetotal below is set to the amount without this tax.
            dblTax = intTaxable == 1 ? AppSettings.getInstance().getAmount() * dblAmount / 100
                  : 0;

            ContentValues updateValues = new ContentValues();

            updateValues.put("subtotal", dblAmount);
            updateValues.put("tax", dblTax);
            updateValues.put("linetotal", dblAmount);

            this.database.update("returnbasket", updateValues, "_id=?",
                  new String[] { String.valueOf(intId) });

            cursor.moveToNext();
         }

      }
      if (!cursor.isClosed()) {
         cursor.close();
      }
   }

   public void markSurveyDone(int id, int status) {
      ContentValues updateValues = new ContentValues();

      // Writes status as given, so the same call can also clear isDone.
      updateValues.put("isDone", status);
      this.database.update("surveys", updateValues, "survey_id=?",
            new String[] { String.valueOf(id) });
   }

   public Cursor getReportCollectionSummary(String dte) {
      String sql = " SELECT CH._id, C.refno AS custcode, C.name AS custname, CH.collectionno AS invoiceno, CP.iscash AS paytype, CP.amount "
            + "FROM collecthdr CH JOIN customer C ON C.customerid=CH.custid JOIN collpayment CP ON CH.collectionno = CP.collectionno  "
            + "WHERE strftime('%Y-%m-%d', collectiondate) = ?";

      Log.d("getReportCollectionPaymentSum", sql);
      return this.database.rawQuery(sql, new String[] { String.valueOf(dte) });
   }

   public void updateVanInventoryUom() {
      // Recomputes bal_qty_uom for every van_inventory row from its current bal_qty.
      String sql = "SELECT _id, bal_qty, productid FROM van_inventory";
      Cursor cursor = database.rawQuery(sql, null);
      String balqtyuom = "";

      if (cursor.moveToFirst()) {
         while (cursor.isAfterLast() == false) {
            int balqty = cursor.getInt((1));
            int productid = cursor.getInt((2));
            balqtyuom = formatBalQtyByUom(balqty, productid);
            ContentValues updateValues = new ContentValues();

            updateValues.put("bal_qty_uom", balqtyuom);
            database.update("van_inventory", updateValues, "_id = ?",
                  new String[] { cursor.getString(0) });
            cursor.moveToNext();
         }
      }
      if (!cursor.isClosed()) {
         cursor.close();
      }
   }

   public Cursor getCashCollectionSummary(String dte) {
      // Same as the non-cash summary, but only payment rows with iscash = 1 are counted. IFNULL
      // turns "no match" into a total of 0.
      String sql = " SELECT COUNT(CH._id) AS count, IFNULL(SUM(CP.amount),0) AS total  "
            + "FROM collecthdr CH JOIN collpayment CP ON CH.collectionno = CP.collectionno  "
            + "JOIN customer C ON C.customerid=CH.custid WHERE strftime('%Y-%m-%d', collectiondate) = ?"
            + " and CP.iscash = 1;";
      Log.d("getReportCollectionPaymentSumCount", sql);
      return this.database.rawQuery(sql, new String[] { String.valueOf(dte) });
   }

   public void updateWarehouseQtyUom() {
      // Rebuilds warehouse_qty_uom for each row from getWarehouseSummary of its product.
      String sql = "SELECT _id, product_id FROM warehouse";
      Cursor cursor = database.rawQuery(sql, null);
      String warehouse_qty_uom = "";

      if (cursor.moveToFirst()) {
         while (cursor.isAfterLast() == false) {
            int productid = cursor.getInt((1));
            warehouse_qty_uom = getWarehouseSummary(productid);
            ContentValues updateValues = new ContentValues();

            updateValues.put("warehouse_qty_uom", warehouse_qty_uom);
            database.update("warehouse", updateValues, "_id = ?",
                  new String[] { cursor.getString(0) });
            cursor.moveToNext();
         }
      }
      if (!cursor.isClosed()) {
         cursor.close();
      }
   }

   public Cursor getNonCashCollectionSummary(String dte) {
      String sql = " SELECT COUNT(CH._id) AS count, IFNULL(SUM(CP.amount),0) AS total  "
            + "FROM collecthdr CH JOIN collpayment CP ON CH.collectionno = CP.collectionno  "
            + "JOIN customer C ON C.customerid=CH.custid WHERE strftime('%Y-%m-%d', collectiondate) = ?"
            + " and CP.iscash = 0;";
      Log.d("getReportCollectionPaymentSumCount", sql);
      return this.database.rawQuery(sql, new String[] { String.valueOf(dte) });
   }

   public void markMessagesRead() {
      ContentValues updateValues = new ContentValues();

      updateValues.put("has_read", 1);

      Log.d("UpdateMsg", "updateHasSeenBit()");
      // With no where clause, this marks every message as read.
      this.database.update("messages", updateValues, null, null);
   }

   public Cursor getCollectionTotals(String dte) {
      // Totals the header amount rather than the payment amounts. The customer join leaves out
      // collections whose custid has no customer row.
      String sql = " SELECT COUNT(CH._id) AS count, IFNULL(SUM(CH.amount),0) AS total  "
            + "FROM collecthdr CH JOIN customer C ON C.customerid=CH.custid "
            + "WHERE strftime('%Y-%m-%d', collectiondate) = ?";

      Log.d("getReportCollectionPaymentSumCount", sql);
      return this.database.rawQuery(sql, new String[] { String.valueOf(dte) });

   }

   public void updateStocktakeTotals() {

      // use to update stocktake qty in uom by current uom
      String stocktakeQuery = "SELECT custid,visitid,puomid,productid,stocktakedte,userid from stocktake;";

      Cursor cursor = this.database.rawQuery(stocktakeQuery, null);

      if (cursor.moveToFirst()) {
         while (!cursor.isAfterLast()) {
            // get counter
            int s_custid = cursor.getInt(0),
                  s_visitid = cursor.getInt(1),
                  s_puomid = cursor.getInt(2),
                  s_productid = cursor.getInt(3),
                  s_userid = cursor.getInt(5);
            String s_stocktakedte = cursor.getString(4);

            ContentValues counter = getStockSummary(s_puomid, s_custid, s_visitid, s_stocktakedte, 4);
            // An empty result from getStockSummary leaves the stocktake row untouched.
            if (counter.size() != 0) {
               ContentValues updateValues = new ContentValues();

               updateValues.put("total_qty_uom", counter.getAsString("stock"));
               updateValues.put("old_total_qty_uom", counter.getAsString("old"));
               updateValues.put("total_qty", counter.getAsString("stockQtyUOM"));
               // The update is keyed without puomid. Every stocktake row of the product in this
               // visit receives the values computed for whichever matching row is processed last.
               this.database.update(
                     "stocktake",
                     updateValues,
                     "productid = ? AND userid = ? AND custid = ? AND visitid = ?",
                     new String[] { String.valueOf(s_productid), String.valueOf(s_userid),
                           String.valueOf(s_custid), String.valueOf(s_visitid) });
            }
            cursor.moveToNext();
         }
      }
      if (!cursor.isClosed()) {
         cursor.close();
      }
   }

   public Cursor getReturnInvoiceCount(String dte) {
      String sql = "SELECT COUNT(RET._id) AS count, IFNULL(SUM(RET.grandtotal),0) AS total  "
            + "FROM returninv RET JOIN customer C ON C.customerid=RET.custid "
            + "where strftime('%Y-%m-%d', returndte) = ?;";
      Log.d("getReportCollectionRetInvCount", sql);
      return this.database.rawQuery(sql, new String[] { String.valueOf(dte) });
   }

   public void updateVanInventoryReport() {

      AmountFormatter amountFormatter = new AmountFormatter(context);
      // Grouping by productid and saleable gives one pass per pair, matching the key used by the
      // update at the end of the loop.
      Cursor cursor = database
            .rawQuery(
                  " SELECT productid, saleable, opening_balance_qty, closing_balance_qty,  replenishment_qty, warehouse_return_qty, sales_qty, customer_return_qty, adjustment_in_qty, adjustment_out_qty  FROM van_inventory_rpt GROUP BY productid, saleable",
                  null);
      String LDU_uom_query = "";

      if (cursor.moveToFirst()) {
         while (!cursor.isAfterLast()) {
            // get counter
            int p_productid = cursor.getInt(0), p_saleable = cursor.getInt(1);

            int p_closing_balance_qty = cursor.getInt(cursor
                  .getColumnIndex("closing_balance_qty")), p_opening_balance_qty = cursor
                  .getInt(cursor.getColumnIndex("opening_balance_qty")), p_replenishment_qty = cursor
                  .getInt(cursor.getColumnIndex("replenishment_qty")), p_warehouse_return_qty = cursor
                  .getInt(cursor.getColumnIndex("warehouse_return_qty")), p_sales_qty = cursor
                  .getInt(cursor.getColumnIndex("sales_qty")), p_customer_return_qty = cursor
                  .getInt(cursor.getColumnIndex("customer_return_qty")), p_adjustment_in_qty = cursor
                  .getInt(cursor.getColumnIndex("adjustment_in_qty")), p_adjustment_out_qty = cursor
                  .getInt(cursor.getColumnIndex("adjustment_out_qty"));

            // Sorting ldu in descending order is what makes the greedy split above produce whole
            // larger units before smaller ones.
            LDU_uom_query = "SELECT ldu FROM puom WHERE productid = " + p_productid
                  + " ORDER BY ldu DESC";

            // amount
            String amount_query = "SELECT ROUND((closing_balance_qty * listprice),2) as amount from product p join  puom pu on p.productid =  pu.productid join productprice pp on pu.puomid = pp.puomid AND pp.active = 1  join van_inventory_rpt "
                  + "van on van.productid = p.productid where pu.islduom = 1  and p.productid = "
                  + p_productid
                  + " and van.saleable = "
                  + p_saleable;
            Cursor amount_cursor = database.rawQuery(amount_query, null);
            String amount = "0.00";
            if (amount_cursor.moveToFirst()) {
               amount = amount_cursor.getString(amount_cursor.getColumnIndex("amount"));
            }
            if (!amount_cursor.isClosed()) {
               amount_cursor.close();
            }
            // end

            Cursor LDU_cursor = database.rawQuery(LDU_uom_query, null);

            String closing_balance_qty_uom = "", opening_balance_qty_uom = "", replenishment_qty_uom = "", warehouse_return_qty_uom = "", sales_qty_uom = "",
                  customer_return_qty_uom = "", adjustment_in_qty_uom = "", adjustment_out_qty_uom = "";

            if (LDU_cursor.moveToFirst()) {
               while (!LDU_cursor.isAfterLast()) {
                  int LDU = LDU_cursor.getInt(0);

                  // perform UOM calcuation for closing balance rqty
                  int closing_balance_qty_uom2 = (int) (p_closing_balance_qty / LDU);
                  // The p_ quantities are reduced in place, so after this loop they hold only the
                  // remainder, not the totals read from the row.
                  p_closing_balance_qty = p_closing_balance_qty
                        - (closing_balance_qty_uom2 * LDU);
                  closing_balance_qty_uom += closing_balance_qty_uom2 + "/";

                  // perform UOM calcuation for opening balance rqty
                  int opening_balance_qty_uom2 = (int) (p_opening_balance_qty / LDU);
                  p_opening_balance_qty = p_opening_balance_qty - (opening_balance_qty_uom2 * LDU);
                  opening_balance_qty_uom += opening_balance_qty_uom2 + "/";

                  // perform UOM calcuation for replenishment rqty
                  int replenishment_qty_uom2 = (int) (p_replenishment_qty / LDU);
                  p_replenishment_qty = p_replenishment_qty - (replenishment_qty_uom2 * LDU);
                  replenishment_qty_uom += replenishment_qty_uom2 + "/";

                  // perform UOM calcuation for warehouse_return_qty rqty
                  int warehouse_return_qty_uom2 = (int) (p_warehouse_return_qty / LDU);
                  p_warehouse_return_qty = p_warehouse_return_qty - (warehouse_return_qty_uom2 * LDU);
                  warehouse_return_qty_uom += warehouse_return_qty_uom2 + "/";

                  // perform UOM calcuation for sales rqty
                  int sales_qty_uom2 = (int) (p_sales_qty / LDU);
                  p_sales_qty = p_sales_qty - (sales_qty_uom2 * LDU);
                  sales_qty_uom += sales_qty_uom2 + "/";

                  // perform UOM calcuation for customer_return_qty rqty
                  int customer_return_qty_uom2 = (int) (p_customer_return_qty / LDU);
                  p_customer_return_qty = p_customer_return_qty - (customer_return_qty_uom2 * LDU);
                  customer_return_qty_uom += customer_return_qty_uom2 + "/";

                  // perform UOM calcuation for adjustment_in_qty rqty
                  int adjustment_in_qty_uom2 = (int) (p_adjustment_in_qty / LDU);
                  p_adjustment_in_qty = p_adjustment_in_qty - (adjustment_in_qty_uom2 * LDU);
                  adjustment_in_qty_uom += adjustment_in_qty_uom2 + "/";

                  // perform UOM calcuation for adjustment_out_qty rqty
                  int adjustment_out_qty_uom2 = (int) (p_adjustment_out_qty / LDU);
                  p_adjustment_out_qty = p_adjustment_out_qty - (adjustment_out_qty_uom2 * LDU);
                  adjustment_out_qty_uom += adjustment_out_qty_uom2 + "/";

                  LDU_cursor.moveToNext();
               }

               // A breakdown that isZeroQuantity accepts collapses to "0". This check runs before
               // the trailing slash is stripped, so it sees the raw "x/y/" string.
               closing_balance_qty_uom = amountFormatter.isZeroQuantity(closing_balance_qty_uom) ? "0"
                     : closing_balance_qty_uom;
               opening_balance_qty_uom = amountFormatter.isZeroQuantity(opening_balance_qty_uom) ? "0"
                     : opening_balance_qty_uom;
               replenishment_qty_uom = amountFormatter.isZeroQuantity(replenishment_qty_uom) ? "0"
                     : replenishment_qty_uom;
               warehouse_return_qty_uom = amountFormatter.isZeroQuantity(warehouse_return_qty_uom) ? "0"
                     : warehouse_return_qty_uom;
               sales_qty_uom = amountFormatter.isZeroQuantity(sales_qty_uom) ? "0" : sales_qty_uom;
               customer_return_qty_uom = amountFormatter.isZeroQuantity(customer_return_qty_uom) ? "0"
                     : customer_return_qty_uom;
               adjustment_in_qty_uom = amountFormatter.isZeroQuantity(adjustment_in_qty_uom) ? "0"
                     : adjustment_in_qty_uom;
               adjustment_out_qty_uom = amountFormatter.isZeroQuantity(adjustment_out_qty_uom) ? "0"
                     : adjustment_out_qty_uom;

               // Removes the final separator left by the loop, turning "1/0/3/" into "1/0/3". A
               // "0" from the check above has no slash and is kept as is.
               if (closing_balance_qty_uom.endsWith("/"))
                  closing_balance_qty_uom = closing_balance_qty_uom.substring(0,
                        closing_balance_qty_uom.length() - 1);

               if (opening_balance_qty_uom.endsWith("/"))
                  opening_balance_qty_uom = opening_balance_qty_uom.substring(0,
                        opening_balance_qty_uom.length() - 1);

               if (replenishment_qty_uom.endsWith("/"))
                  replenishment_qty_uom = replenishment_qty_uom.substring(0,
                        replenishment_qty_uom.length() - 1);

               if (warehouse_return_qty_uom.endsWith("/"))
                  warehouse_return_qty_uom = warehouse_return_qty_uom.substring(0,
                        warehouse_return_qty_uom.length() - 1);

               if (sales_qty_uom.endsWith("/"))
                  sales_qty_uom = sales_qty_uom.substring(0, sales_qty_uom.length() - 1);

               if (customer_return_qty_uom.endsWith("/"))
                  customer_return_qty_uom = customer_return_qty_uom.substring(0,
                        customer_return_qty_uom.length() - 1);

               if (adjustment_in_qty_uom.endsWith("/"))
                  adjustment_in_qty_uom = adjustment_in_qty_uom.substring(0,
                        adjustment_in_qty_uom.length() - 1);

               if (adjustment_out_qty_uom.endsWith("/"))
                  adjustment_out_qty_uom = adjustment_out_qty_uom.substring(0,
                        adjustment_out_qty_uom.length() - 1);

               // The row is only updated when the product has at least one puom row. Products
               // without one keep their previous report text and closing amount.
               ContentValues updateValues = new ContentValues();

               updateValues.put("closing_balance", closing_balance_qty_uom);
               updateValues.put("opening_balance", opening_balance_qty_uom);
               updateValues.put("replenishment", replenishment_qty_uom);
               updateValues.put("warehouse_return", warehouse_return_qty_uom);
               updateValues.put("sales", sales_qty_uom);
               updateValues.put("customer_return", customer_return_qty_uom);
               updateValues.put("adjustment_in", adjustment_in_qty_uom);
               updateValues.put("adjustment_out", adjustment_out_qty_uom);
               updateValues.put("closing_amount", amount);
               this.database.update(
                     "van_inventory_rpt",
                     updateValues,
                     "productid = ? AND saleable = ?",
                     new String[] { String.valueOf(p_productid), String.valueOf(p_saleable) });
            }
            cursor.moveToNext();
         }
      }
      if (!cursor.isClosed()) {
         cursor.close();
      }

   }

   public Cursor getReturnInvoiceReport(String dte) {
      // Supplies an empty paytype column, as the collection payment summary has one.
      String sql = "SELECT RET._id, C.refno AS custcode,  C.name AS custname, RET.returnno, '' AS paytype, RET.grandtotal AS amount,RET.returndte,C.customerid "
            + "FROM returninv RET JOIN customer C ON C.customerid=RET.custid where strftime('%Y-%m-%d', RET.returndte) = ?;";

      Log.d("getReportCollectionRetInvoice", sql);
      return this.database.rawQuery(sql, new String[] { String.valueOf(dte) });
   }

   public Cursor getDailyCollectionTotals(String dte) {
      String sql = "SELECT COUNT(_id) AS number, IFNULL(SUM(amount),0) AS total  FROM collecthdr "
            + " WHERE strftime('%Y-%m-%d', collectiondate)=?;";

      return this.database.rawQuery(sql, new String[] { String.valueOf(dte) });
   }

   public Cursor getMultiInvoiceCollections(String dte) {
      // This is the counterpart of getCollectionPaymentReport2. It groups by invoice and keeps
      // invoices that appear in more than one joined collection/payment row.
      String sql = "SELECT CHDR.collectionno  "
            + "FROM collecthdr CHDR "
            + "JOIN customer C ON C.customerid=CHDR.custid "
            + "JOIN collinvoice I ON I.collectionno = CHDR.collectionno "
            + "JOIN winvoice WI ON WI.invoiceno = I.invoiceno "
            + "JOIN collpayment CP ON CHDR.collectionno = CP.collectionno "
            + "WHERE strftime('%Y-%m-%d', collectiondate) = ? group by I.invoiceno HAVING COUNT(*) > 1 "
            + "ORDER BY I.invoiceno";
      return this.database.rawQuery(sql, new String[] { String.valueOf(dte) });
   }

   public Cursor getWinvoiceTotals(String dte) {
      // Only invoices with a visitid above 0 are counted.
      String sql = "SELECT COUNT(_id) AS number, IFNULL(SUM(grandtotal),0) AS total  FROM winvoice "
            + " WHERE strftime('%Y-%m-%d', invoicedte)=? "
            + " AND visitid > 0 ";

      return this.database.rawQuery(sql, new String[] { String.valueOf(dte) });
   }

   public Cursor getInvoiceTotals(String dte) {
      String sql = "SELECT COUNT(_id) AS number, IFNULL(SUM(grandtotal),0) AS total  FROM invoice "
            + " WHERE strftime('%Y-%m-%d', invoicedte)=?;";

      return this.database.rawQuery(sql, new String[] { String.valueOf(dte) });
   }

   public int getVanBasketQty(int productid, int puomid, int aFOC, int visitid, int custid) {
      // Totals the product in ldu-based units (qty*ldu). The first branch covers every other puom
      // of the product in this visit's basket. The second branch covers this puom's rows whose
      // isManualFoc differs from aFOC, or which are FOC.
      String query = "SELECT SUM(qty) AS qty, productid  FROM "
            + "(SELECT SUM(qty*ldu) AS qty, P.productid  FROM vanshopbasket VSB  "
            + "JOIN puom PU ON PU.puomid = VSB.puomid  JOIN product P ON P.productid = PU.productid  "
            + "WHERE visitid = " + visitid + " AND custid = " + custid + " AND P.productid = "
            + productid + " AND VSB.puomid <> " + puomid + " GROUP BY P.productid  UNION  "
            + "SELECT (qty*ldu) AS qty, PU.productid  FROM vanshopbasket VSB  "
            + "JOIN puom PU ON PU.puomid = VSB.puomid  WHERE visitid = " + visitid + " "
            + "AND custid = " + custid + " AND VSB.puomid = " + puomid + " "
            + "AND (VSB.isManualFoc <> " + aFOC + " OR VSB.FOC = 1)) GROUP BY productid";

      Cursor cursor = this.database.rawQuery(query, null);
      int qty = 0;
      if (cursor.moveToFirst()) {
         // Only the first grouped row is read. When the basket holds nothing for the product, the
         // result stays 0.
         qty = cursor.getInt(cursor.getColumnIndex("qty"));
      }
      if (!cursor.isClosed()) {
         cursor.close();
      }
      return qty;
   }

   public int addVanInventory(int replenishid, String apprepldte, String repldte, int vehicleid,
         int userid, int productid, int qty, String remarks) {

      int result = 0;

      try {
         AmountFormatter amountFormatter = new AmountFormatter(context);

         // The new balance is the previous saleable balance plus the replenished qty, and it is
         // also formatted per UOM for bal_qty_uom.
         int old_bal_qty = getVanBalanceQty(vehicleid, productid, 1);

         int bal_qty = old_bal_qty + qty;

         ContentValues cv = new ContentValues();

         String balqtyuom = formatBalQtyByUom(bal_qty, productid);

         String query = "SELECT * FROM van_inventory WHERE replenishid = " + replenishid
               + " AND vehicleid = " + vehicleid + " AND userid = " + userid + " AND productid = "
               + productid + " LIMIT 1";

         Cursor cursor = this.database.rawQuery(query, null);
         long id = 0;
         // A row is inserted only if this replenishid, vehicle, user and product has none yet. A
         // repeated call inserts nothing, leaves replenish unchanged and returns 0.
         if (!cursor.moveToFirst()) {
            String createdte = amountFormatter.getCurrentDateTime();
            cv.put("vehinvid", 0);
            cv.put("movementid", 1);// 1=replenishment
            cv.put("vehicleid", vehicleid);
            cv.put("userid", userid);
            cv.put("productid", productid);
            cv.put("saleable", 1);
            cv.put("foc", 0);
            cv.put("qty_in", qty);
            cv.put("qty_out", 0);
            cv.put("old_bal", old_bal_qty);
            cv.put("bal_qty", bal_qty);
            cv.put("replenishid", replenishid);
            cv.put("wh_returnid", 0);
            cv.put("adjustmentid", 0);
            cv.put("returnid", 0);
            cv.put("invoiceid", 0);
            cv.put("cu_returnno", "");
            cv.put("invoiceno", "");
            cv.put("remarks", remarks);
            cv.put("rec_status", 1);
            cv.put("createdte", createdte);
            cv.put("bal_qty_uom", balqtyuom);
            id = this.database.insert("van_inventory", null, cv);
         }
         if (!cursor.isClosed()) {
            cursor.close();
         }

         if (id != 0) {

            // The replenish row whose number equals repldte is marked with docid 4 and gets
            // apprepldte as its appnumber, but only after a new inventory row was written.
            ContentValues appnumber = new ContentValues();
            appnumber.put("docid", 4);
            appnumber.put("appnumber", apprepldte);
            this.database.update("replenish", appnumber, "number = ?", new String[] { repldte });
            // result 1 = successfully update
            result = 1;
         }

      } catch (Exception e) {
         // Any failure is logged and the method returns 0.
         Log.d("DataHelperSFA:setVanInventory", String.valueOf(e.getMessage()));
      }

      return result;
   }

   public int getVisitCustomerCount(String tdte, int userid) {
      // Matches visitdte exactly against tdte, without strftime, so tdte must have the same format
      // as the stored value.
      String query = "SELECT COUNT(custid) as noofcust FROM route "
            + " WHERE visitstatus = 1 AND visitdte = ? AND userid="
            + String.valueOf(userid) + ";";

      Cursor cursor = this.database.rawQuery(query, new String[] { String.valueOf(tdte) });
      int count = 0;
      if (cursor.moveToFirst()) {
         count = cursor.getInt(cursor.getColumnIndex("noofcust"));
      }
      if (!cursor.isClosed()) {
         cursor.close();
      }
      return count;
   }

   public int getBasketQty(String tblname, int visitid, int custid, int puomid, int FOC) {

      String query = "";

      // Only rows that are not manual FOC are read, and only the first match is used. The query is
      // built only for the shopbasket and vanshopbasket tables.
      if (tblname.equals("shopbasket"))
         query = "SELECT IFNULL(qty,0) AS qty  FROM " + tblname + " WHERE visitid="
               + visitid + " AND custid= " + custid + " AND puomid = " + puomid
               + " AND FOC= " + FOC + " AND isManualfoc = 0";
      else if (tblname.equals("vanshopbasket"))
         query = "SELECT IFNULL(qty,0) AS qty  FROM " + tblname + " WHERE visitid = " + visitid
               + " AND custid = " + custid + " AND puomid = " + puomid + " AND FOC = " + FOC
               + " AND isManualfoc = 0;";

      Cursor cursor = this.database.rawQuery(query, null);
      int qty = 0;
      if (cursor.moveToFirst()) {
         qty = cursor.getInt(cursor.getColumnIndex("qty"));
      }
      if (!cursor.isClosed()) {
         cursor.close();
      }

      return qty;
   }

   public int getSoldQty(String dte1, String dte2, int puomid) {

      int k = 0;

      // BETWEEN includes both end dates and compares invoicedte as stored. FOC lines are excluded,
      // so only charged quantity is summed.
      String sql = "SELECT SUM(WID.qty) AS soldqty FROM winvoicedetails WID "
            + "JOIN winvoice WI ON WI.invoiceno = WID.invoiceno WHERE WI.invoicedte BETWEEN ? AND ?"
            + " AND WID.puomid = " + puomid + " AND WID.foc = 0";

      Cursor cursor = this.database.rawQuery(sql,
            new String[] { String.valueOf(dte1), String.valueOf(dte2) });

      k = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("soldqty")) : k;

      if (!cursor.isClosed()) {
         cursor.close();
      }

      return k;
   }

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
    public Cursor getReturnBasket (int productId, int visitid, int custid) {
        String sql = "SELECT RB._id, RB.puomid, RB.qty, RB.condition, U.sname AS uomname, " +
                " RB.uprice, RB.subtotal, RB.tax, RB.taxable, RB.linetotal " +
                " FROM returnbasket RB" +
                "  JOIN puom PU ON PU.puomid=RB.puomid" +
                "  JOIN uom U ON U.uomid=PU.uomid" +
                "  WHERE PU.productid=" + String.valueOf(productId) +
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
                " LEFT JOIN van_inventory IV ON IV.productid=PU.productid " +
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
        return DatabaseHelperClass.getInstance(ctx).getWritableDatabase();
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
            Log.d("DataHelperSFA:setNewCollection", String.valueOf(e.getMessage()));
        } finally {
            database.endTransaction();
        }

        return status;
    }

    // SUM LINE TOTAL - calculates total line amount for taxable/non-taxable group
    // Uses SQL SUM aggregate function - returns total value of sales basket
    // REFERENCE: SELECT, SUM aggregate
    public Double sumLineTotal(int visitid, int custid, int taxable, String basket) {
        Double returnVal = 0.0;

        // SUM over no rows yields NULL; IFNULL turns that into 0, so the aggregate always returns
        // one row. Example: line totals 10.004 and 2.10 give ROUND(12.104, 2) = 12.1.
        String selectQuery = "SELECT ROUND(IFNULL(SUM(SB.linetotal),0),2) AS amt " +
                " FROM " + basket + " SB " +
                " JOIN puom PU ON PU.puomid=SB.puomid " +
                " JOIN product P ON P.productid=PU.productid " +
                " WHERE SB.visitid=" + String.valueOf(visitid) +
                " AND SB.custid=" + String.valueOf(custid) +
                " AND P.taxable = " + taxable;
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            returnVal = cursor.getDouble(cursor.getColumnIndex("amt"));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return returnVal;
    }

    // CONVERT STRING TO DOUBLE - safely handles format exceptions
    // Catches NumberFormatException to return 0 if string is invalid
    // REFERENCE: parseDouble with try/catch NumberFormatException
    public Double toDouble(String value) {
        Double temp = 0.0;
        // Null and unparsable input both return 0.0, so a caller cannot tell a real zero from bad
        // input.
        if (value == null) {
            return temp;
        } else {
            try {
                temp = Double.parseDouble(value);
            } catch (NumberFormatException nfe) {
            }
        }
        return temp;
    }

    // GET CREDIT NOTE AMOUNT - returns total credit note amount collected in visit
    // Joins creditnote table with collcnbasket for visit-specific credit notes
    public String getCreditNoteAmount(int visitid, int custid) {
        Double returnAmt = 0.0;
        // IFNULL makes a visit with no collected credit notes come back as 0 rather than NULL.
        String cnSQL = "SELECT ROUND(IFNULL(SUM(CN.grandtotal),0),2) AS cnamount FROM creditnote CN JOIN collcnbasket CNB ON CNB.creditnoteid = CN._id  WHERE CNB.visitid = " + String.valueOf(visitid) + " AND CNB.custid = " + String.valueOf(custid) + ";";
        Cursor cursor = database.rawQuery(cnSQL, null);
        if (cursor.moveToFirst()) {
            returnAmt = cursor.getDouble(cursor.getColumnIndex("cnamount"));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        AmountFormatter amountFormatter = new AmountFormatter(context);
        // The amount is returned as formatted text, not as a number.
        return amountFormatter.formatDecimalString(String.valueOf(returnAmt));
    }

    // GET STOCK TAKE QUANTITY - retrieves stock count for a specific product
    // Reads lqty1/lqty2/lqty3 by the given level, filters by date range
    // REFERENCE: SELECT with date filter using BETWEEN
    public String getStocktakeQty(int level, int custid, int visitid, int puom, String stocktakedte) {
        String returnVal = "";

        // The level is spliced into the column name, so only 1, 2 and 3 name real columns
        // (lqty1..lqty3). Any other value makes the query fail inside rawQuery.
        String selectQuery = "SELECT lqty" + level + " AS qty" +
                " FROM stocktake " +
                " WHERE custid = " + custid +
                " AND puomid = " + puom +
                " AND visitid = " + visitid +
                " AND stocktakedte between ? and ?";

        // BETWEEN compares text here, so stocktakedte must be a date-only string in the same
        // format as the stored values. Appending 00:00:00 and 23:59:59 turns it into a range
        // covering the whole day.
        Cursor cursor = database.rawQuery(selectQuery,
                new String[]{stocktakedte + " 00:00:00", stocktakedte + " 23:59:59"});
        if (cursor.moveToFirst()) {
            // Stays "" when no row matches. A NULL in the column comes back as null rather than
            // "".
            returnVal = cursor.getString(cursor.getColumnIndex("qty"));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return returnVal;
    }

    // QUERY COLUMN - returns all values of a single column for matching records
    // Dynamically builds SQL with table, where clause, and target column
    // REFERENCE: SELECT single column, ArrayList<String> building with cursor loop
    public ArrayList<String> queryColumn(String table, String whereclauseColumn, String whereclauseTarget, String reqColumn) {
        ArrayList<String> returnColumn = new ArrayList<>();

        // Table and column names are spliced in as text, and only the match value is bound as a
        // parameter. Only the first selected column is read.
        String selectQuery = "select " + reqColumn + " from " + table + " where " + whereclauseColumn + " = ?;";
        Cursor cursor = database.rawQuery(selectQuery, new String[]{whereclauseTarget});

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                returnColumn.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        // Returns an empty list when no row matches.
        return returnColumn;
    }

    // UPDATE GEOFENCE RADIUS - sets geofencing circle radius for a visit
    // Rounds radius to 2 decimal places before storing
    // REFERENCE: UPDATE with float value and where clause on _id
    public void updateGeofenceRadius(float radius, int visitid) {
        AmountFormatter amountFormatter = new AmountFormatter(context);
        // Rounded to 2 decimal places before storing, so the stored radius matches what was shown.
        radius = amountFormatter.roundToScale(radius, 2);

        ContentValues values = new ContentValues();
        values.put("geofencingradius", radius);

        database.update("visits",
                values, "_id = ?",
                new String[]{String.valueOf(visitid)});
    }

    ///// PROMO
    // DELETE PROMOTION HEADER AND ALL RELATED RECORDS
    // Deletes the header and assignments, then condition products and incentive
    // products, and finally incentives and conditions
    // REFERENCE: DELETE with subquery IN clause, cascading deletes
    public void deletePromotion(int promotionid){
        database.execSQL("DELETE FROM promotionhdr where promotionid = " + promotionid);
        database.execSQL("DELETE FROM promoassign WHERE promotionid = " + promotionid);
        // Run these two child deletes before promocond and promoincv are cleared below. Their
        // subqueries join those parent tables to find the rows, so if the parents went first
        // nothing would match and the product rows would stay behind.
        database.execSQL("DELETE FROM promocondprod where " +
                "promocondid IN" +
                " (SELECT promoprod.promocondid" +
                " FROM promocondprod promoprod" +
                " INNER JOIN promocond promo" +
                "  ON promoprod.promocondid = promo.promocondid" +
                "  WHERE promo.promotionid = " + promotionid +
                ")");
        // Same ordering rule as above: promoincv must still hold this promotion's rows while this
        // subquery runs.
        database.execSQL("DELETE FROM promoincvprod where " +
                "promoincvid IN" +
                " (SELECT promoprod.promoincvid" +
                " FROM promoincvprod promoprod" +
                " INNER JOIN promoincv promo" +
                " ON promoprod.promoincvid = promo.promoincvid" +
                " WHERE promo.promotionid = " + promotionid +
                ")");
        // The parent incentive and condition rows are removed last, once no subquery needs them.
        database.execSQL("DELETE FROM promoincv WHERE promotionid = " + promotionid);
        database.execSQL("DELETE FROM promocond WHERE promotionid = " + promotionid);
    }
    ///// END PROMO

    // ADD CUSTOMER CREDIT - adds credit amount to customer's existing balance
    // Reads current credit, adds new amount, then updates table
    // REFERENCE: SELECT current value, UPDATE with addition calculation
    public void addCustomerCredit(int custID, double creditAmt) {
        // A NULL currcredit counts as 0. If no customer row exists, the sum is still computed but
        // the UPDATE below changes nothing.
        String selectSQL = "SELECT IFNULL(currcredit,0.00) as currcredit FROM customer WHERE customerid = " + custID;
        Cursor cursor = database.rawQuery(selectSQL, null);
        double currcredit = 0.00;
        if (cursor.moveToFirst()) {
            currcredit = cursor.getDouble(cursor.getColumnIndex("currcredit"));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }

        // Example: stored 150.00 plus creditAmt 25.50 writes 175.5. The new value is read then
        // written in two separate statements.
        String updateSQL = "UPDATE customer SET currcredit = " + (currcredit + creditAmt) + " WHERE customerid = " + custID;
        database.execSQL(updateSQL);
    }

    //// MUST-SELL PRODUCT
    // SAVE A PRODUCT SETTINGS BY MUST SELL ID - insert or update based on existence
    // REFERENCE: INSERT OR UPDATE pattern using cursor count check
    public void saveMustSellProduct(int mustSell_product_id, int mustsell_id,
                                    int puomid, int qty) {
        String selectSQL = "SELECT 1 FROM mustsellproduct" +
                " WHERE mustsellproduct_id = " + mustSell_product_id;
        Cursor cursor = database.rawQuery(selectSQL, null);//check existing record if any
        ContentValues values = new ContentValues();

        values.put("mustsell_id", mustsell_id);
        values.put("puomid", puomid);
        values.put("qty", qty);

        // Only the row count is checked; the cursor is never moved, and it is closed after the
        // write.
        if (cursor.getCount() > 0) {
            database.update("mustsellproduct", values,
                    "mustsellproduct_id = ?",
                    new String[]{String.valueOf(mustSell_product_id)});
        } else {
            // The key column is only put on the insert path, so an update never rewrites the key.
            values.put("mustsellproduct_id", mustSell_product_id);
            database.insert("mustsellproduct", null, values);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }
    //// END MUST-SELL PRODUCT

    // SAVE SURVEY ASSIGNMENT - saves or updates survey assignment record
    // REFERENCE: INSERT OR UPDATE pattern for survey assignment
    public void saveSurveyAssignment(int assignment_id, int survey_id, int keyacc_id,
                                     int channel1_id, int channel2_id, int channel3_id,
                                     int area_id, int customer_id) {

        ContentValues values = new ContentValues();

        values.put("survey_id", survey_id);
        values.put("keyacc_id", keyacc_id);
        values.put("channel1_id", channel1_id);
        values.put("channel2_id", channel2_id);
        values.put("channel3_id", channel3_id);
        values.put("area_id", area_id);
        values.put("customer_id", customer_id);

        Cursor cursor = database.rawQuery(
                "SELECT 1 FROM survey_assignment WHERE survey_assignment_id  = ?",
                new String[]{String.valueOf(assignment_id)});

        if (cursor.getCount() > 0) {
            database.update("survey_assignment", values,
                    "survey_assignment_id = ?",
                    new String[]{String.valueOf(assignment_id)});
        } else {
            values.put("survey_assignment_id", assignment_id);
            database.insert("survey_assignment", null, values);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    // SAVE PROMOTION ASSIGNMENT - saves or updates promotion assignment by hierarchy levels
    // REFERENCE: INSERT OR UPDATE with 10 parameters for full assignment hierarchy
    public void savePromoAssign(int promoassignid, int promotionid, int keyacc,
                                int channel1, int channel2, int channel3,
                                int areaid, int custid, int geoid, int outlettypeid) {

        String selectSQL = "SELECT 1 FROM promoassign WHERE "
                + "promoassignid = " + promoassignid;

        Cursor cursor = database.rawQuery(selectSQL, null);

        ContentValues values = new ContentValues();

        values.put("promotionid", promotionid);
        values.put("keyacct", keyacc);
        values.put("channel1", channel1);
        values.put("channel2", channel2);
        values.put("channel3", channel3);
        values.put("areaid", areaid);
        values.put("custid", custid);
        values.put("geoid", geoid);
        values.put("outlettypeid", outlettypeid);

        if (cursor.getCount() > 0) {
            database.update("promoassign", values,
                    "promoassignid = ?",
                    new String[]{String.valueOf(promoassignid)});
        } else {
            values.put("promoassignid", promoassignid);
            database.insert("promoassign", null, values);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    // SAVE MESSAGE APPLY - saves or updates message application by hierarchy levels
    // 12 parameters including updatedte
    // REFERENCE: INSERT OR UPDATE pattern with String date parameter
    public void saveMessageApply(int messageapply_id, int message_id, int keyacc_id,
                                 int channel1_id, int channel2_id, int channel3_id,
                                 int area_id, int distributor_id, int customer_id,
                                 int geography_id, int outlettype_id, String updatedte) {
        String selectSQL = "SELECT 1 FROM messagesapply WHERE "
                + "messageapply_id = " + messageapply_id;

        Cursor cursor = database.rawQuery(selectSQL, null);

        ContentValues values = new ContentValues();

        values.put("message_id", message_id);
        values.put("keyacc_id", keyacc_id);
        values.put("channel1_id", channel1_id);
        values.put("channel2_id", channel2_id);
        values.put("channel3_id", channel3_id);
        values.put("area_id", area_id);
        values.put("distributor_id", distributor_id);
        values.put("customer_id", customer_id);
        values.put("geography_id", geography_id);
        values.put("outlettype_id", outlettype_id);
        values.put("updatedte", updatedte);

        if (cursor.getCount() > 0) {
            database.update("messagesapply", values,
                    "messageapply_id = ?",
                    new String[]{String.valueOf(messageapply_id)});
        } else {
            values.put("messageapply_id", messageapply_id);
            database.insert("messagesapply", null, values);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

    }

    // INSERT VAN INVENTORY - records van stock movement with balance calculations
    // Movements 1, 3 and 5 add stock; 2, 4 and 9 remove it
    // Calculates old_bal, qty_in, qty_out, bal_qty automatically
    public void insertVanInventory(int vehinvid, int movementid, int vehicleid,
                                   int userid, int productid, int saleable, int foc,
                                   int qty, int replenishid, int wh_returnid,
                                   String cu_returnno, String invoiceno, int adjustmentid,
                                   int rec_status, String remarks, String batchId) {
        try {

            // The balance is read before the new row is inserted, so old_bal is the stock just
            // before this movement. Example: oldBal 40, movement 2, qty 15 gives newBal 25 and
            // qtyOut 15.
            int oldBal = getVanBalanceQty(vehicleid, productid, saleable);
            int newBal = oldBal;
            int qtyIn = 0, qtyOut = 0;
            switch (movementid) {
                case 1:
                case 3:
                case 5:
                    newBal = newBal + qty;
                    qtyIn = qty;
                    break;
                case 2:
                case 4:
                case 9:
                    newBal = newBal - qty;
                    qtyOut = qty;
                    break;
                // Any movementid outside the six handled cases is logged and returns without
                // writing a row.
                default:
                    Log.d("DataHelperSFA:setVanInventory", "invalid movementid " + String.valueOf(movementid));
                    return;
            }

            AmountFormatter amountFormatter = new AmountFormatter(context);
            String current_time = amountFormatter.currentTimestamp();
            // Like bal_qty, bal_qty_uom reflects the balance after this movement.
            String uombalqty = formatBalQtyByUom(newBal, productid);
            ContentValues initialValues = new ContentValues();
            initialValues.put("vehinvid", vehinvid);
            initialValues.put("movementid", movementid);
            initialValues.put("vehicleid", vehicleid);
            initialValues.put("userid", userid);
            initialValues.put("productid", productid);
            initialValues.put("saleable", saleable);
            initialValues.put("foc", foc);
            initialValues.put("qty_in", qtyIn);
            initialValues.put("qty_out", qtyOut);
            initialValues.put("old_bal", oldBal);
            initialValues.put("bal_qty", newBal);
            initialValues.put("replenishid", replenishid);
            initialValues.put("wh_returnid", wh_returnid);
            initialValues.put("cu_returnno", cu_returnno);
            initialValues.put("invoiceno", invoiceno);
            initialValues.put("adjustmentid", adjustmentid);
            initialValues.put("remarks", remarks);
            initialValues.put("rec_status", rec_status);
            initialValues.put("createdte", current_time);
            initialValues.put("bal_qty_uom", uombalqty);

            // An empty batchId is stored as SQL NULL rather than as an empty string.
            if ("".equals(batchId)) {
                initialValues.putNull("batchid");
            } else {
                initialValues.put("batchid", batchId);
            }
            database.insert("van_inventory", null, initialValues);
        } catch (Exception ex) {
            Log.d("DataHelperSFA:setVanInventory", String.valueOf(ex.getMessage()));
        }
    }

    // SAVE STOCKTAKE - saves or updates stock count record
    // REFERENCE: INSERT OR UPDATE with date parameter
    public void saveStocktake(int _id, int custid, int visitid, int puom, int lqty1,
                              int lqty2, int lqty3, String stocktakedte, int userid) {
        String selectSQL = "SELECT 1 FROM stocktake WHERE "
                + "_id = " + _id;

        Cursor cursor = database.rawQuery(selectSQL, null);

        ContentValues values = new ContentValues();
        values.put("custid", custid);
        values.put("puomid", puom);
        values.put("lqty1", lqty1);
        values.put("lqty2", lqty2);
        values.put("lqty3", lqty3);
        values.put("stocktakedte", stocktakedte);
        values.put("userid", userid);
        values.put("visitid", visitid);
        // batchid is reset to 0 on every save, including updates of an existing row.
        values.put("batchid", 0);

        //Get productid on PUOM
        Cursor prodCur = database.rawQuery("SELECT productid" +
                " FROM puom" +
                " WHERE puomid = " + puom, null);
        int prodID = 0;
        if (prodCur.moveToFirst()) {
            prodID = prodCur.getInt(0);
        }
        if (!prodCur.isClosed()) {
            prodCur.close();
        }
        // prodID stays 0 when the puom is unknown, and that 0 is written as productid.
        values.put("productid", prodID);

        if (cursor.getCount() > 0) {
            database.update("stocktake", values,
                    "_id = ?",
                    new String[]{String.valueOf(_id)});
        } else {
            // Unlike the other save methods, the insert path does not put _id, so the given _id is
            // only used to find a row to update.
            database.insert("stocktake", null, values);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    // INSERT VAN ADJUSTMENT - inserts an adjustment movement unless one already exists
    // If adjustment is negative: movementid=9, qty goes to qty_out
    // If adjustment is positive: movementid=5, qty goes to qty_in
    // REFERENCE: INSERT with conditional logic, REFERENCE: database.insert with ContentValues
    public void insertVanAdjustment(int adjustmentid, int vehicleid, int userid,
                                    int saleable, int productid, int adjustmentqty, String remarks) {
        try {
            AmountFormatter amountFormatter = new AmountFormatter(context);
            int oldBal = getVanBalanceQty(vehicleid, productid, saleable);
            int movementid = 0;
            int qtyIn = 0, qtyOut = 0;
            // Example: balance 20 and adjustment -7 gives newBal 13, movement 9 and qtyOut 7.
            // Adjustment +4 gives 24, movement 5 and qtyIn 4.
            int newBal = oldBal + adjustmentqty;

            if (adjustmentqty < 0) {
                movementid = 9;
                qtyOut = Math.abs(adjustmentqty);
            } else if (adjustmentqty >= 0) {
                movementid = 5;
                qtyIn = Math.abs(adjustmentqty);
            }

            ContentValues initialValue = new ContentValues();
            // If a row already exists for this adjustment, vehicle, user, product and saleable
            // flag, nothing is inserted. Calling this again with the same ids therefore adds no
            // second movement.
            String sqlVanInventory = "SELECT * FROM van_inventory WHERE adjustmentid = " + adjustmentid + " AND vehicleid = " + vehicleid + " AND userid = " + userid + " AND productid = " + productid + " AND saleable = " + saleable + " LIMIT 1";
            Cursor cursor = database.rawQuery(sqlVanInventory, null);
            // The UOM balance text is built from newBal, the balance after the adjustment.
            String uombalqty = formatBalQtyByUom(newBal, productid);
            if (!cursor.moveToFirst()) {
                String current_time = amountFormatter.currentTimestamp();
                initialValue.put("vehinvid", 0);
                initialValue.put("movementid", movementid);
                initialValue.put("vehicleid", vehicleid);
                initialValue.put("userid", userid);
                initialValue.put("productid", productid);
                initialValue.put("saleable", saleable);
                initialValue.put("foc", 0);
                initialValue.put("qty_in", qtyIn);
                initialValue.put("qty_out", qtyOut);
                initialValue.put("old_bal", oldBal);
                initialValue.put("bal_qty", newBal);
                initialValue.put("replenishid", 0);
                initialValue.put("wh_returnid", 0);
                initialValue.put("adjustmentid", adjustmentid);
                initialValue.put("returnid", 0);
                initialValue.put("invoiceid", 0);
                initialValue.put("cu_returnno", "");
                initialValue.put("invoiceno", "");
                initialValue.put("remarks", remarks);
                initialValue.put("rec_status", 1);
                initialValue.put("createdte", current_time);
                initialValue.put("bal_qty_uom", uombalqty);
                database.insert("van_inventory", null, initialValue);
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }

        } catch (Exception ex) {
            Log.d("DataHelperSFA:setVanInventory", String.valueOf(ex.getMessage()));
        }
    }

    // SAVE PUOM - saves or updates a product unit-of-measure record
    // Stores UOM details including packaging dimensions and weight
    // REFERENCE: INSERT OR UPDATE with long parameter list
    public void savePuom(int puomid, int productid, int islduom, int uomid, int lduomid, int ldu, String uombarcode,
                         String packlength, String packwidth, String packheight, String netweight, String grossweight, String weightunit,
                         String variant1, String vproductid1, String variant2, String vproductid2) {

        String selectSQL = "SELECT 1 FROM puom WHERE puomid = ?";
        Cursor cursor = database.rawQuery(selectSQL, new String[]{String.valueOf(puomid)}); // check existing record if any

        ContentValues values = new ContentValues();
        values.put("productid", productid);
        values.put("islduom", islduom);
        values.put("uomid", uomid);
        values.put("lduomid", lduomid);
        values.put("ldu", ldu);
        values.put("uombarcode", uombarcode);
        values.put("packlength", packlength);
        values.put("packwidth", packwidth);
        values.put("packheight", packheight);
        values.put("netweight", netweight);
        values.put("grossweight", grossweight);
        values.put("weightunit", weightunit);

        if (cursor.getCount() > 0) {
            database.update("puom",
                    values, "puomid = ?",
                    new String[]{String.valueOf(puomid)});
        } else {
            values.put("puomid", puomid);
            database.insert("puom", null, values);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    // SAVE RETURN BASKET - saves or updates return product in return basket
    // Then refreshes the UOM quantity text on the product's return rows
    // REFERENCE: INSERT or UPDATE based on existence
    public void saveReturnBasket(int visitid, int custid, int puom, int condition, int qty, String uprice, int taxable) {
        String selectSQL = "SELECT _id FROM returnbasket" +
                "  WHERE custid=" + String.valueOf(custid) +
                " AND visitid=" + String.valueOf(visitid) +
                " AND puomid=" + String.valueOf(puom) +
                " AND condition=" + String.valueOf(condition);

        // The productid is looked up from the puom once and written on both the insert and the
        // update path.
        int prodID = getProductIdByPuom(puom);

        int return_id;

        Cursor cursor = database.rawQuery(selectSQL, null);
        // A new row is only created for a non-zero qty. An existing row is still updated with
        // whatever qty is given, including 0, so the row stays in the basket.
        if (cursor.getCount() == 0) {
            if (qty != 0) {
                ContentValues values = new ContentValues();
                values.put("custid", custid);
                values.put("visitid", visitid);
                values.put("puomid", puom);
                values.put("condition", condition);
                values.put("uprice", uprice);
                values.put("taxable", taxable);
                values.put("qty", qty);
                values.put("productid", prodID);
                database.insert("returnbasket", null, values);
            }
        } else {
            return_id = 0;
            if (cursor.moveToFirst()) {
                return_id = cursor.getInt(cursor.getColumnIndex("_id"));
            }

            // On update only qty, taxable and productid change; the uprice stored at insert is
            // kept.
            ContentValues values = new ContentValues();
            values.put("qty", qty);
            values.put("taxable", taxable);
            values.put("productid", prodID);
            database.update("returnbasket",
                    values, "_id=?",
                    new String[]{String.valueOf(return_id)});
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }

        // Update qty_uom on all return rows of this product for the visit and condition
        ContentValues values = getReturnValues(puom);
        if (values.size() != 0) {

            ContentValues newvalues = new ContentValues();
            newvalues.put("qty_uom", values.getAsString("return"));

            // The update matches on productid, not puomid, so every return row of the product for
            // this visit and condition gets the same qty_uom text.
            database.update("returnbasket",
                    newvalues,
                    "productid = ? AND " +
                            "custid = ? AND " +
                            "visitid = ? AND " +
                            "condition = ?",
                    new String[]{
                            values.getAsString("productid"),
                            String.valueOf(custid),
                            String.valueOf(visitid),
                            String.valueOf(condition)

                    });
        }
    }

    // SAVE RETURN BASKET WITH PRICE - saves or updates return basket with price details
    // Handles both price and percentage types
    public void saveReturnBasketPrice(int visitid, int custid, int puom, int condition, int qty, String uprice, int taxable, String pricetype, String price) {
        String selectSQL = "SELECT _id FROM returnbasket" +
                "  WHERE custid=" + String.valueOf(custid) +
                " AND visitid=" + String.valueOf(visitid) +
                " AND puomid=" + String.valueOf(puom) +
                " AND condition=" + String.valueOf(condition);

        int return_id;

        Cursor cursor = database.rawQuery(selectSQL, null);
        if (cursor.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.put("custid", custid);
            values.put("visitid", visitid);
            values.put("puomid", puom);
            values.put("condition", condition);
            values.put("uprice", uprice);
            values.put("taxable", taxable);
            values.put("qty", qty);

            // The insert path sets only the chosen field and leaves the other column unset.
            if (!pricetype.equals("%")) {
                values.put("retprice", String.valueOf(price));
            } else {
                values.put("retpercentage", String.valueOf(price));
            }

            database.insert("returnbasket", null, values);
        } else {
            return_id = 0;
            if (cursor.moveToFirst()) {
                return_id = cursor.getInt(cursor.getColumnIndex("_id"));
            }

            ContentValues values = new ContentValues();
            values.put("qty", qty);
            // Only one of retprice and retpercentage stays non-zero after an update: "%" writes
            // the percentage and zeroes the price, anything else does the reverse.
            if (!pricetype.equals("%")) {
                values.put("retpercentage", "0.00");
                values.put("retprice", String.valueOf(price));
            } else {
                values.put("retprice", "0.00");
                values.put("retpercentage", String.valueOf(price));
            }
            database.update("returnbasket",
                    values, "_id=?",
                    new String[]{String.valueOf(return_id)});
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    // SAVE VISIT NOTES - saves or updates visit notes for a customer visit
    // REFERENCE: INSERT OR UPDATE with routeid, userid, visitid parameters
    public void saveVisitNotes(int _id, int custid, int routeid, int visitid, int userid,
                               String followup, String callobjectives, String notes,
                               String nextvisit, String createdte, int natureofvisitid) {

        String selectSQL = "SELECT 1 FROM visitnotes WHERE "
                + "_id = " + _id;

        Cursor cursor = database.rawQuery(selectSQL, null);

        ContentValues values = new ContentValues();
        values.put("routeid", routeid);
        values.put("userid", userid);
        values.put("visitid", visitid);
        values.put("custid", custid);
        values.put("followup", followup);
        values.put("callobjectives", callobjectives);
        values.put("notes", notes);
        values.put("nextvisit", nextvisit);
        values.put("createdte", createdte);
        values.put("natureofvisitid", natureofvisitid);
        // batchid is reset to 0 on every save, so an edited note is written with batchid 0 again.
        values.put("batchid", 0);

        if (cursor.getCount() > 0) {

            database.update("visitnotes", values,
                    "_id = ?",
                    new String[]{String.valueOf(_id)});

        } else {
            values.put("_id", _id);
            database.insert("visitnotes", null, values);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    // SAVE PROMOTION CONDITION PRODUCT - saves product rows that qualify a promotion
    // REFERENCE: INSERT OR UPDATE with boolean exclude flag and quantity fields
    public void savePromoCondProd(int promocondprodid, int promocondid, int groupid,
                                  int variantid, int productid, boolean exclude,
                                  int must, int min_quantity) {
        String selectSQL = "SELECT 1 FROM promocondprod" +
                " WHERE promocondprodid = " + promocondprodid;

        Cursor cursor = database.rawQuery(selectSQL, null);

        ContentValues values = new ContentValues();
        values.put("promocondid", promocondid);
        values.put("groupid", groupid);
        values.put("variantid", variantid);
        values.put("productid", productid);
        // The boolean goes in through ContentValues and is stored by SQLite as 1 or 0.
        values.put("exclude", exclude);
        values.put("must", must);
        values.put("min_quantity", min_quantity);

        if (cursor.getCount() > 0) {
            database.update("promocondprod",
                    values, "promocondprodid = ?",
                    new String[]{String.valueOf(promocondprodid)});
        } else {
            values.put("promocondprodid", promocondprodid);
            database.insert("promocondprod", null, values);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    public void saveVanInventory(
			int vehinvid,
			int movementid,
			int vehicleid,
			int userid,
			int productid,
			boolean saleable,
			boolean foc,
			int qty_in,
			int qty_out,
			int old_bal,
			int bal_qty,
			int replenishid,
			int wh_returnid,
			int returnid,
			String cu_returnno,
			int invoiceid,
			String invoiceno,
			int adjustmentid,
			String remarks,
			String rec_status,
			String createdte
			) {
	    // vehinvid is the upsert key for van_inventory, so each vehinvid has at most one row
	    // written through this method.
	    String selectVanInventory = "SELECT 1 FROM van_inventory WHERE vehinvid = '" + vehinvid + "'";
	    Cursor hasVanInventory= database.rawQuery(selectVanInventory, null);
	    ContentValues values = new ContentValues();
    	values.put("movementid", movementid);
	    values.put("vehicleid", vehicleid);
	    values.put("userid", userid);
	    values.put("productid", productid);
	    values.put("saleable",	saleable);
	    values.put("foc", foc);
	    values.put("qty_in", qty_in);
	    values.put("qty_out", qty_out);
	    values.put("old_bal", old_bal);
	    values.put("bal_qty", bal_qty);
	    values.put("replenishid", replenishid);
	    values.put("wh_returnid", wh_returnid);
	    values.put("cu_returnno", cu_returnno);
	    values.put("invoiceno", invoiceno);
	    values.put("returnid", returnid);
	    values.put("invoiceid", invoiceid);
	    values.put("adjustmentid", adjustmentid);
	    values.put("remarks", remarks);
	    values.put("rec_status", rec_status);
	    values.put("createdte", createdte);
	    // batchid is reset to 0 on every save, on the update path as well as the insert path.
	    values.put("batchid", 0);
	    
	    // The cursor is only counted here and is closed after the write.
	    if (hasVanInventory.getCount() > 0) { //existing van inventory
	    	database.update("van_inventory", values, "vehinvid = ?", new String[] { 
	    			    String.valueOf(vehinvid)
	    				}
	    	);
	    } else { //no van inventory found, insert new
	    	values.put("vehinvid", vehinvid);
	    	database.insert("van_inventory", null, values);
	    }   
	    if (!hasVanInventory.isClosed()) {
	    	hasVanInventory.close();
	    }  
    }
    
    /**
     * Upserts one return line per customer, visit, puom and condition. selectedDiscType must be
     * non-null because equals is called on it.
     */
    public void saveReturnBasket(
    			int visitid, 
    			int custid, 
    			int puomid, 
    			int return_condition,
    			String uprice,
    			int taxable,
    			double value, 
    			String selectedDiscType
    			) {

	    int returnbasketid = 0;	    
	    String selectReturnBasket = "SELECT _id FROM returnbasket " +
	    					 " WHERE custid=" + String.valueOf(custid) + 
	    					 " AND visitid=" + String.valueOf(visitid) + 
	    					 " AND puomid=" + String.valueOf(puomid) + 
	    					 " AND condition=" + String.valueOf(return_condition);
	    
	    Cursor hasReturnBasket= database.rawQuery(selectReturnBasket, null);
	    
	    // A new line is created only for a non-zero value, so a zero entry with no existing row
	    // writes nothing.
	    if (hasReturnBasket.getCount() == 0) {	//insert
	    	
			if (value != 0) {
				ContentValues values = new ContentValues();
				values.put("custid", custid);
				values.put("visitid", visitid);
				values.put("puomid", puomid);
			    values.put("condition", return_condition);
			    values.put("uprice", uprice);
			    values.put("taxable", taxable);
			    // Any type other than "%" stores the value as a price. "%" stores it as a
			    // percentage, and only one of the two columns is set.
			    if (!selectedDiscType.equals("%")) {
			    	values.put("retprice", String.valueOf(value));
			    }
			    else {
			    	values.put("retpercentage", String.valueOf(value));
			    }

			    database.insert("returnbasket", null, values);
			}
		}
	    else {
	    	// getCount() was above zero, so moveToFirst succeeds and only the first matching row
	    	// is updated.
	    	if (hasReturnBasket.moveToFirst()) {
				returnbasketid = hasReturnBasket.getInt(hasReturnBasket.getColumnIndex("_id"));
			}
	    	
	    	// An existing line is updated even when value is 0. Only the column for the current
	    	// discount type is written, so the other column keeps its earlier value.
	    	ContentValues values = new ContentValues();	
	    	if (!selectedDiscType.equals("%")) {
		    	values.put("retprice", String.valueOf(value));
		    }
		    else {
		    	values.put("retpercentage", String.valueOf(value));
		    }
	    	database.update("returnbasket", values, "_id=?", new String[] {								                                                                
	            String.valueOf(returnbasketid)
	        });
	    }	    
	    if (!hasReturnBasket.isClosed()) {
	    	hasReturnBasket.close();
	    }  
    }
    
    /*================== Stock Take ====================*/
    public void saveStocktake(
    			int custid, 
    			int visitid, 
    			int puomid, 
    			int lqty, 
    			String stocktakedte, 
    			int qty, 
    			int userid
    			) {

	    int stocktakeid = 0;
	    
	    String selectStocktake = "SELECT _id FROM stocktake " +
	    					 " WHERE custid = " + custid +
	    					 " AND puomid = " + puomid +
	    					 " AND visitid = " + visitid;
	    
	    Cursor hasStocktake= database.rawQuery(selectStocktake, null);
	    // The product id is looked up before the write so both paths store it with the row.
	    int productid = getProductIdByPuom(puomid);
	    // lqty picks the quantity column by number. For example, lqty 2 writes qty to "lqty2" and
	    // its summary to "lqty2_uom".
	    String lqtyColumn = "lqty" + String.valueOf(lqty);
	    
	    if (hasStocktake.getCount() == 0) {	//insert
			ContentValues values = new ContentValues();
			values.put("custid", custid);
			values.put("visitid", visitid);
			values.put("puomid", puomid);
			values.put("productid", productid);
			values.put("stocktakedte", stocktakedte);	
			values.put(lqtyColumn, qty);	
			values.put("userid", userid);
			database.insert("stocktake", null, values);
			
		}
	    else { //update
	    	if (hasStocktake.moveToFirst()) {
				stocktakeid = hasStocktake.getInt(hasStocktake.getColumnIndex("_id"));	
			}	
	    	// The update rewrites every column, including the key columns and userid, along with
	    	// the chosen lqty column.
	    	ContentValues values = new ContentValues();	
	    	values.put("custid", custid);
			values.put("visitid", visitid);
			values.put("puomid", puomid);
			values.put("productid", productid);
			values.put("stocktakedte", stocktakedte);			
	    	values.put(lqtyColumn, qty);
	    	values.put("userid", userid);
	    	database.update("stocktake", values, "_id=?", new String[] {								                                                                
	        	String.valueOf(stocktakeid)
	        });
	    }   
	    if (!hasStocktake.isClosed()) {
	    	hasStocktake.close();
	    	
	    }  
	    
	    // The summary is read after the row is written so it includes this count.
	    ContentValues summaryLqty1 = getStockSummary(puomid,custid,visitid,stocktakedte,lqty);	    
	    if (summaryLqty1.size()!=0) {
	    	ContentValues values = new ContentValues();			
			values.put(lqtyColumn + "_uom", summaryLqty1.getAsString("stock"));
			// This update matches every row of the product in the visit, across all puoms and
			// customers, and not just the row saved above.
			database.update("stocktake", values, "productid = ? AND visitid = ?", new String[] { 
					String.valueOf(productid), 
					String.valueOf(visitid)
				});
	    }
	    
	    // The totals request passes 4 in the lqty slot. Its result fills the total_ and old_total_
	    // columns.
	    ContentValues summaryTotalQty = getStockSummary(puomid,custid,visitid,stocktakedte,4);	    
	    if (summaryTotalQty.size()!=0) {
	    	 ContentValues values = new ContentValues();			
				values.put("total_qty_uom", summaryTotalQty.getAsString("stock"));
				values.put("old_total_qty_uom", summaryTotalQty.getAsString("old"));
				values.put("total_qty", summaryTotalQty.getAsString("stockQtyUOM"));
				// The productid comes from the summary rather than the local lookup. The filter
				// also requires the same user and the same stocktakedte string.
				database.update("stocktake", values, "productid = ? AND userid = ? AND custid = ? AND visitid = ? AND stocktakedte = ?", new String[] { 
			    		summaryTotalQty.getAsString("productid"), 
			    		String.valueOf(userid), 
			    		String.valueOf(custid), 
			    		String.valueOf(visitid), 
			    		stocktakedte});
	    }
	    	    
    }

    // Saves every counted line of the stock-take screen: productId holds the puomid and
    // locationId the count level (1-3), as saveStocktake takes them.
    public void saveStocktakeLines(List<StockLine> lines, int visitid, int custid, int userid) {
        String stocktakedte = new AmountFormatter(context).currentTimestamp();
        for (StockLine line : lines) {
            saveStocktake(custid, visitid, line.productId, line.locationId, stocktakedte, line.quantity, userid);
        }
    }
    /*================  End Stock Take ==================*/
    
    public void saveShopBasket(
    						int visitid,
    						int customerid,
    						int pricelistid,
    						int qty,
    						String lp,
    						int is_focqty,
    						String sub_total,
    						String discount,
    						String tax,
    						String linetotal,
    						int isManualFoc
    						) {

    	int shopBasketId = 0;

    	// foc and isManualFoc are part of the key, so one puom can hold a paid line, a FOC line
    	// and a manual FOC line side by side.
    	String selectShopbasket = "SELECT _id FROM shopbasket " +
    					 " WHERE visitid=" + String.valueOf(visitid) +
    					 " AND custid=" + String.valueOf(customerid) +
    					 " AND puomid=" + String.valueOf(pricelistid) +
    					 " AND foc=" + String.valueOf(is_focqty) + 
    					 " AND isManualFoc = " + isManualFoc;

    	// The timestamp is taken on every call but stored only on insert, so mobilecreatedte keeps
    	// the time the line was first added.
    	String selectedDate = new AmountFormatter(context).currentTimestamp();
    	int productId = getProductIdByPuom(pricelistid);

    	Cursor hasShopbasket = database.rawQuery(selectShopbasket, null);
    	if (hasShopbasket.getCount() == 0) {	//no records, insert
    		// A zero or negative qty with no existing line writes nothing.
    		if (qty > 0) {
    			 ContentValues values = new ContentValues();
    			values.put("visitid", visitid);
    			values.put("custid", customerid);
    			values.put("puomid", pricelistid);
    			values.put("qty", qty);
    			values.put("uprice", lp);
    			values.put("foc", is_focqty);
    			values.put("subtotal", sub_total);
    			values.put("discount", discount);
    			// cdiscount is reset to "0.00" on every insert and update.
    			values.put("cdiscount", "0.00");
    			values.put("tax", tax);
    			// taxable is set only on insert, so an update leaves the stored value as it was.
    			values.put("taxable", 0);
    			values.put("linetotal", linetotal);
    			values.put("isManualFoc", isManualFoc);
    			values.put("productid", productId);
    			values.put("mobilecreatedte", selectedDate);

    			database.insert("shopbasket", null, values);
    		}
		}
    	else {	//records found, update or delete
    		if (hasShopbasket.moveToFirst()) {
				shopBasketId = hasShopbasket.getInt(hasShopbasket.getColumnIndex("_id"));
			}
    		// For an existing line, qty <= 0 deletes it instead of storing a zero quantity.
    		if (qty <= 0) { //delete
    			database.delete("shopbasket", "_id=?", new String[] { 								                                                                
	    		    String.valueOf(shopBasketId)
	    		});
    			
    		} else { //update
    			 ContentValues values = new ContentValues();
    			values.put("qty", qty);
    			values.put("uprice", lp);
    			values.put("foc", is_focqty);
    			values.put("isManualFoc", isManualFoc);
    			values.put("subtotal", sub_total);
				values.put("discount", discount);
				values.put("cdiscount", "0.00");
				values.put("tax", tax);
    			values.put("linetotal", linetotal);
    			values.put("productid", productId);
    			database.update("shopbasket", values, "_id=?", new String[] { 								                                                                
    		        String.valueOf(shopBasketId)
		        });
    		}
    	}
    	if (!hasShopbasket.isClosed()) {
    		hasShopbasket.close();
    	}

    	// The order and FOC summary is rebuilt after the insert, update or delete, so it reflects
    	// this change.
    	ContentValues summaryPresales = buildOrderValues(pricelistid,"presales");
	    if (summaryPresales.size()!=0) {
	    	ContentValues values = new ContentValues();

			values.put("order_qty_uom", summaryPresales.getAsString("order"));
			values.put("foc_qty_uom", summaryPresales.getAsString("foc"));

	    	// Every line of the product for this customer and visit gets the same summary strings,
	    	// whatever its puom or foc flag.
	    	database.update("shopbasket", values, "productid = ? AND custid = ? AND visitid = ?", new String[] {
	    			summaryPresales.getAsString("productid"),
	    			String.valueOf(customerid),
	    			String.valueOf(visitid)
	        });
	    }
    	
    }
    
    
    /**
     * Always inserts and never checks for an existing row, so repeated calls add repeated
     * payments. This table also holds the rows from insertBankCollection.
     */
    public void insertCashChequeCollection(
    										int visitid,
    										int customerid,
    										int iscash,
    										int bankid,
    										String chequeno,
    										String chequedate,
    										String amount,
    										String remarks
    										) {
    	
    	ContentValues values = new ContentValues();
    	values.put("visitid", visitid);
    	values.put("custid", customerid);
    	values.put("iscash", iscash);
    	values.put("bank_id", bankid);
    	values.put("chequeno", chequeno);
    	values.put("chequedate", chequedate);
    	values.put("amount", amount);
    	values.put("remarks", remarks);
    	
    	database.insert("collpaybasket", null, values);
    }
    
    public void saveVisit(
    			int visitid,
    			int routeid,
    			int customerid,
    			int userid,
    			String startdte,
    			String enddte,
    			String reason,
    			String gpslat,
    			String gpslng
    			) {
    	// Whether the visit exists is decided by the exact startdte and enddte strings, not by
    	// visitid.
    	String selectCheckVisit = "SELECT 1 FROM visits WHERE startdte = ? and enddte = ?";
    	Cursor cursorCheckVisit = database.rawQuery(selectCheckVisit, new String[] {
    			String.valueOf(startdte),
    			String.valueOf(enddte)
    	});
    	ContentValues values = new ContentValues(); 
    	values.put("routeid", routeid);
    	values.put("custid", customerid);
    	values.put("userid", userid);
    	values.put("reason", reason);
    	values.put("startdte", startdte);
    	values.put("enddte", enddte);
    	values.put("gpslat", gpslat);
    	values.put("gpslng", gpslng);
    	values.put("batchid", 0);

    	if (cursorCheckVisit.getCount() > 0) { //update
    		database.update("visits", values, "_id = ?", new String[] { 								                                                                
	            String.valueOf(visitid)
	        });
    	} 
    	else {
    		// _id is taken from the caller's visitid and is not generated by SQLite.
    		values.put("_id", visitid);
			database.insert("visits", null, values);
    	}

    	if (!cursorCheckVisit.isClosed()){
    		cursorCheckVisit.close();
    	}
    }
    
    public void saveMissedCall(
    		int customerid,
    		int misscallid,
    		int userid,
    		int routeid,
    		String missdte,
    		String reason,
    		String remarks,
    		String gpslat,
    		String gpslng,
    		String photoname
    		) {
    	
    	// misscallid is both the lookup key and, on insert, the row _id.
    	String selectMissedCall = "SELECT 1 FROM misscall WHERE _id = " + misscallid;
    	Cursor hasMissedCall= database.rawQuery(selectMissedCall, null);
    	
    	ContentValues values = new ContentValues(); 
    	values.put("missdte", missdte);
    	values.put("custid", customerid);
    	values.put("userid", userid);
    	values.put("routeid", routeid);
    	values.put("reason", reason);
    	values.put("remarks", remarks);
    	values.put("photoname", photoname);
    	values.put("gpslat", gpslat);
    	values.put("gpslng", gpslng);
    	values.put("batchid", 0);
    	
    	if (hasMissedCall.getCount() > 0) { //hasMissedCall
    		database.update("misscall", values, "_id = ?", new String[] { 								                                                                
	            String.valueOf(misscallid)
	        });
    	} 
    	else {
    		values.put("_id", misscallid);
    		database.insert("misscall", null, values);	
    	}
    	if (!hasMissedCall.isClosed()) {
    		hasMissedCall.close();
    	}    	
    }
    
    /*=========== Insert Bank Collection ================*/
    public void insertBankCollection(
    		int visitid,
    		int customerid,
    		int isbank,
    		int bank_id,
    		String account_name,
    		String account_no,
    		String account_type,
    		String amount,
    		String effective_date,
    		String email,
    		String reference,
    		int company_bank,
    		String company_account_no
    		) {
    	
    	ContentValues values = new ContentValues();
    	values.put("visitid", visitid);
    	values.put("custid", customerid);
    	values.put("isbank", isbank);
    	values.put("bank_id", bank_id);
    	values.put("account_name", account_name);
    	values.put("account_no", account_no);
    	values.put("account_type", account_type);
    	values.put("amount", amount);
    	values.put("effective_date", effective_date);
    	values.put("email", email);
    	values.put("reference", reference);
    	values.put("company_bank", company_bank);
    	values.put("company_account_no", company_account_no);
    	
    	database.insert("collpaybasket", null, values);
    }
    
    /*=========== Save Promo Condition ================*/
    public void savePromoCondition(
    			int promocondid, 
    			int promotionid, 
    			int condtypeid, 
    			String amount, 
    			int quantity, 
    			int uomid, 
    			String maxamount, 
    			int maxquantity, 
    			int step
    			) {
    	
    	// promocondid is the upsert key, and it is written only on insert.
    	String selectPromoCond = "SELECT 1 FROM promocond WHERE promocondid = " + promocondid;
    	
    	Cursor hasPromoCond = database.rawQuery(selectPromoCond, null);
    	
    	ContentValues values = new ContentValues();
    	values.put("promotionid", promotionid);
    	values.put("condtypeid", condtypeid);
    	values.put("amount", amount);
    	values.put("maxamount", maxamount);
    	values.put("quantity", quantity);
    	values.put("maxquantity", maxquantity);
    	values.put("uomid", uomid);
    	values.put("step", step);
    	
    	if (hasPromoCond.getCount() > 0) { //existing promo condition
    		database.update("promocond", values, "promocondid = ?", new String[] { 								                                                                
	            String.valueOf(promocondid)
	        });
    	}
    	else { //no promo condition found
    		values.put("promocondid", promocondid);
    		database.insert("promocond", null, values);
    	}
    	
    	if (!hasPromoCond.isClosed()) {
    		hasPromoCond.close();
    	}
    }
    
    public void saveCustomerAsset(
    			int customerid,
    			int visitid,
    			int assetid,
    			String barcode,
    			int assetstateid,
    			String remarks,
    			String reason,
    			String createdte,
    			int userid,
    			String filename,
    			String filepath,
    			String gpslat,
    			String gpslng,
    			String assetnumber
    			) {
	    // The key is filename, customer and visit together, so the same file name under another
	    // visit becomes a new row.
	    String selectCustomerAsset = "SELECT 1 FROM custasset WHERE filename = ? " +
  				"AND customerid = " + 
  				customerid + " AND visitid = " + visitid;
	    Cursor hasCustomerAsset = database.rawQuery(selectCustomerAsset, new String[] {
	    		String.valueOf(filename)
	    });
	    ContentValues values = new ContentValues();
	    values.put("assetid", assetid);
	    values.put("assetstateid", assetstateid);
	    values.put("remarks", remarks);
	    values.put("reason", reason);
	    values.put("createdte", createdte);
	    values.put("userid",	userid);
	    values.put("gpslat", gpslat);
	    values.put("gpslng", gpslng);
    	values.put("batchid", 0);
	    

	    // An update changes only the assessment fields. Barcode, file path, asset number and
	    // imguploaded keep their first values.
	    if (hasCustomerAsset.getCount() > 0) { //existing customer asset
	    	database.update("custasset", values, "filename = ? AND customerid = ? AND visitid = ?", new String[] { 
	    				String.valueOf(filename), 
	    				String.valueOf(customerid), 
	    				String.valueOf(visitid)
	    				}
	    	);
	    } else { //no asset found, insert new
	    	values.put("filepath", filepath);
		    values.put("customerid", customerid);
		    values.put("visitid", visitid);
		    values.put("barcode",	barcode);
		    values.put("filename", filename);
		    values.put("assetnumber", assetnumber);
	    	// imguploaded is set to 1 only when the row is first created.
	    	values.put("imguploaded", 1);
		    database.insert("custasset", null, values);
	    }
	    
	    if (!hasCustomerAsset.isClosed()) {
	    	hasCustomerAsset.close();
	    }
    }
    public void saveRouteCustomer(
			int routecustomerid,
			int routeid,
			int customerid,
			String callobjective,
			String nextvisitdte
			) {
	    // routecustomerid is the upsert key. The route, customer, objective and next visit date
	    // are overwritten on update.
	    String selectRouteCustomer = "SELECT 1 FROM routecustomer WHERE routecustomerid = " + 
    			routecustomerid;
	    Cursor hasRouteCustomer = database.rawQuery(selectRouteCustomer, null);
	    ContentValues values = new ContentValues();
	    values.put("routeid", routeid);
	    values.put("nextvisitdte", nextvisitdte);
	    values.put("custid", customerid);
	    values.put("callobjective", callobjective);

	    if (hasRouteCustomer.getCount() > 0) { //existing route customer
	    	database.update("routecustomer", values, "routecustomerid = ?", new String[] { 
	    				String.valueOf(routecustomerid)
	    				}
	    	);
	    } else { //no route customer found, insert new
	    	values.put("routecustomerid", routecustomerid);
	    	database.insert("routecustomer", null, values);
	    }
	    if (!hasRouteCustomer.isClosed()){
	    	hasRouteCustomer.close();
	    }
    }
    public void saveProductPrice(
			int productpriceid,
			int pricegroupid,
			int puomid,
			String effectivedte,
			String expiredte,
			int duration,
			String listprice,
			String extra1,
			String extra2,
			String extra3,
			String extra4,
			Boolean active
			) {
    	String selectProductPrice = "SELECT 1 FROM productprice WHERE productpriceid = ?";
		Cursor hasProductPrice = database.rawQuery(selectProductPrice, 
				new String[] { 
					String.valueOf(productpriceid)
				}
		);
		ContentValues values = new ContentValues();
		values.put("pricegroupid", pricegroupid);
		values.put("puomid", puomid);
		values.put("effectivedte", effectivedte);
		values.put("expiredte", expiredte);
		values.put("duration", duration);
		values.put("listprice", listprice);
		// The Boolean is stored as an integer 1 or 0 by SQLite. A null Boolean stores NULL.
		values.put("active", active);
		if (hasProductPrice.getCount()>0){//update
			database.update("productprice", values, "productpriceid = ?", new String[] { 
					String.valueOf(productpriceid)
				}
			);
		}
		else{//insert
			values.put("productpriceid", productpriceid);
			database.insert("productprice", null, values);
		}		
		if (!hasProductPrice.isClosed()){
			hasProductPrice.close();
		}
	}
    
    public void saveProductGroup(
			int productgroupid,
			int productsegmentid,
			int productbaseid,
			String sname,
			String lname,
			String extra1,
			String extra2,
			String extra3,
			String extra4
			) {
    	// The values are built before the lookup because both paths share them; only the insert
    	// path adds the key.
    	ContentValues values = new ContentValues();
		values.put("productsegmentid", productsegmentid);
		values.put("productbaseid", productbaseid);
		values.put("sname", sname);
		values.put("lname", lname);
		String selectProductGroup = "SELECT 1 FROM pgroup WHERE productgroupid = ?";

		Cursor hasProductGroup = database.rawQuery(
			selectProductGroup, 
			new String[] { String.valueOf(productgroupid) }
		);
		if (hasProductGroup.getCount() > 0) { //update
			database.update("pgroup", values, "productgroupid = ?", new String[] { 
					String.valueOf(productgroupid)
				}
			);	
		} 
		else { //insert
			values.put("productgroupid", productgroupid);
			database.insert("pgroup", null, values);
		}
		if (!hasProductGroup.isClosed()){
			hasProductGroup.close();
		}
    }
    
    public void saveExpense (
    			int expenseid,
    			int userid,
    			int expensetypeid,
    			String title,
    			String expenseno,
    			String gpslat,
    			String gpslong,
    			String value,
    			String qty,
    			String remarks,
    			String createdt,
    			String createby,
    			String updatedte,
    			String updateby
    			) {
    	// expense_id is written on both paths. The row is matched by expenseno, not by expense_id.
    	ContentValues values = new ContentValues();
    	values.put("expense_id", expenseid);
	    values.put("userid", userid);
	    values.put("expense_type_id", expensetypeid);
	    values.put("title", title);
	    values.put("gps_lat", gpslat);
	    values.put("gps_long", gpslong);
	    values.put("value", value);
	    values.put("qty", qty);
	    values.put("remarks", remarks);
	    values.put("createdt", createdt);
	    values.put("createby", createby);
	    values.put("updatedte", updatedte);
	    values.put("updateby", updateby);
	    values.put("batchid", 0);

	    String selectExpenses = "SELECT 1 FROM expenses " +
	    		"WHERE expenseno = ?";
	    Cursor hasExpenses = database.rawQuery(selectExpenses, 
	    		new String[] { 
	    			String.valueOf(expenseno)
	    		}
	    );
	    
	    // expenseno is the only key, so two expenses with the same number under different users
	    // share one row.
	    if (hasExpenses.getCount() > 0) { //update
	    	database.update("expenses", values, "expenseno = ?", new String[] { 
	    			String.valueOf(expenseno)
	    			}
	    	);
	    } 
	    else { //insert
	    	values.put("expenseno", expenseno);
	    	database.insert("expenses", null, values);
	    }
	    
	    if (!hasExpenses.isClosed()) {
	    	hasExpenses.close();
	    }
    }
    
    /**
     * Always inserts. The Long is stored in the creditnoteid column, so calling this twice for the
     * same note gives two basket rows.
     */
    public void insertCreditNoteCollection(
    							int visitid,
    							int custid,
    							Long creditnoteno
    							) {
    	ContentValues values = new ContentValues();
    	values.put("visitid", visitid);
    	values.put("custid", custid);
    	values.put("creditnoteid", creditnoteno);
    	
    	database.insert("collcnbasket", null, values);
    	
    }
    
    /**
     * Always inserts one row per call, with batchid 0. Nothing here removes earlier rows for the
     * same invoice.
     */
    public void insertPromoInvoiceCondition(
    							int promotionid, 
    							int conditionid, 
    							String invoiceno, 
    							int puomid, 
    							int qty, 
    							int userid, 
    							String amount
    							) {
    	
    	ContentValues values = new ContentValues();
    	values.put("invoiceno", invoiceno);
    	values.put("puomid", puomid);
    	values.put("qty", qty);
    	values.put("userid", userid);
    	values.put("amount", amount);
    	values.put("promotionid", promotionid);
    	values.put("batchid", 0);
    	values.put("conditionid", conditionid);
    	database.insert("promoinvcond", null, values);
    	
    }
    
    /**
     * Always inserts one row per call, with batchid 0. Both amount and percentage are stored as
     * given.
     */
    public void insertPromoInvoiceIncentive(
    						int promotionid, 
    						int incentiveid, 
    						String invoiceno, 
    						int puomid, 
    						int qty, 
    						int userid, 
    						String amount, 
    						String percentage
    						) {
    	
    	ContentValues values = new ContentValues();
    	values.put("invoiceno", invoiceno);
    	values.put("puomid", puomid);
    	values.put("qty", qty);
    	values.put("userid", userid);
    	values.put("amount", amount);
    	values.put("promotionid", promotionid);
    	values.put("percentage", percentage);
    	values.put("batchid", 0);
    	values.put("incentiveid" , incentiveid);
    	
    	database.insert("promoinvincv", null, values);
    }
    
    /**
     * Upserts one payment per collection number, payment kind, visit and customer.
     */
    public void saveCollectionPayment(
			int collpaymentid,
			int collectionid,
			String collectionno,
			int visitid,
			int custid,
			boolean iscash,
			boolean isbank,
			int bank_id,
			String chequeno,
			String chequedate,
			String amount,
			String remarks,
			String area,
			String account_name,
			String account_type,
			String account_no,
			String effective_date,
			String email,
			String reference,
			String company_account_no,
			int company_bank,
			String creditnoteno
			) {
    	
    	// The flags are written as 1 or 0 here so they match the 1 or 0 that SQLite stores for the
    	// booleans put on insert.
    	String selectCollection = "SELECT 1 FROM collpayment " +
    			"WHERE collectionno = ? AND iscash = " + 
    			(iscash?1:0)  + " AND isbank = " + (isbank?1:0) + " AND visitid = " + visitid + " AND custid = " + custid;
    	
    	Cursor hasCollection = database.rawQuery(selectCollection, new String[] {
    			String.valueOf(collectionno)
    	});
    	ContentValues values = new ContentValues();
    	// collpaymentid is written on update too, so an existing row takes the id from the latest
    	// call.
    	values.put("collpaymentid", collpaymentid);
    	values.put("bank_id", bank_id);
    	values.put("chequeno", chequeno);
    	values.put("chequedate", chequedate);
    	values.put("creditnoteno", creditnoteno);
    	values.put("amount", amount);
    	values.put("remarks", remarks);
    	values.put("account_name", account_name);
    	values.put("account_no", account_no);
    	values.put("account_type", account_type);
    	values.put("effective_date", effective_date);
    	values.put("email", email);
    	values.put("reference", reference);
    	values.put("company_bank", company_bank);
    	values.put("company_account_no", company_account_no);
    	values.put("batchid", 0);
    	// creditnoteno must be non-null. An empty string gives iscreditnote 0, and any non-empty
    	// string, such as "CN1", gives 1.
    	values.put("iscreditnote", (creditnoteno.length() > 0)?1:0);
    	
    	if (hasCollection.getCount() > 0) { //existing payment
    		// The update must use the same five-part key as the SELECT above, or the existence
    		// check and the update could match different rows.
    		database.update("collpayment", values, "collectionno = ? AND iscash = ? AND isbank = ? AND visitid = ? AND custid = ?", new String[] { 
    			    String.valueOf(collectionno),
    			    String.valueOf(iscash?1:0),
    			    String.valueOf(isbank?1:0),
    			    String.valueOf(visitid),
    			    String.valueOf(custid)
    			}
    		);
    	} 
    	else { //no record, insert new
    		values.put("collectionno", collectionno);
    		values.put("visitid", visitid);
    		values.put("custid", custid);
    		values.put("iscash", iscash);
    		values.put("isbank", isbank);
	    	database.insert("collpayment", null, values);
    	}
    	
    	if (!hasCollection.isClosed()){
    		hasCollection.close();
    	}
    }

    public void saveCustomerImage(int customerImageId, int customerId,
                                  String image, int defaultImage, String createdt, String createby, String updatedate, String updateby, String thumbnailpath) {
        ContentValues initialValues = new ContentValues();
        Cursor c = null;

        initialValues.put("createdt", createdt);
        initialValues.put("createby", createby);
        initialValues.put("updatedte", updatedate);
        initialValues.put("updateby", updateby);
        initialValues.put("batchid", 0);

        // Existence is matched on the image name, not on customerImageId. An update changes only
        // the audit columns and resets batchid to 0.
        c = database.rawQuery("SELECT 1 FROM customerimages WHERE  imgname = ? ",
                new String[]{image});

        if (c.getCount() > 0) {
            database.update("customerimages", initialValues,
                    "imgname = ?", new String[]{image});
        } else {
            // Customer, owner, path and flag columns are written only on first insert, so a later
            // save never moves an image to another customer.
            initialValues.put("custid", customerId);
            initialValues.put("userid", createby);
            initialValues.put("defaultImg", defaultImage);
            initialValues.put("imgname", image);
            initialValues.put("imgpath", thumbnailpath);
            initialValues.put("imguploaded", 1);
            database.insert("customerimages", null, initialValues);
        }

        // Each method closes its cursor only on normal return. An exception from update or insert
        // skips this.
        if (!c.isClosed()) {
            c.close();
        }
    }

    public void saveProductImage(int productImageId, int productId,
                                 String productImage, Boolean defaultImage, String createdt, String createby, String updatedt, String updateby) {

        Cursor c = database.rawQuery("SELECT 1 FROM productimages WHERE productimageid = ?",
                new String[]{String.valueOf(productImageId)});


        ContentValues initialValues = new ContentValues();

        initialValues.put("productid", productId);
        initialValues.put("productimage", productImage);
        // A Boolean is bound as 1 or 0 in SQLite.
        initialValues.put("defaultimage", defaultImage);
        initialValues.put("createdt", createdt);
        initialValues.put("createby", createby);
        initialValues.put("updatedt", updatedt);
        initialValues.put("updateby", updateby);

        // The key column is added only in the insert branch, so an update never rewrites the key.
        // The other save methods follow the same check-then-update-or-insert pattern.
        if (c.getCount() > 0) { // exists

            database.update("productimages", initialValues, "productimageid = ?", new String[]{String.valueOf(productImageId)});
        } else {
            initialValues.put("productimageid", productImageId);
            database.insert("productimages", null, initialValues);
        }

        if (!c.isClosed()) {
            c.close();
        }

    }

    public void saveContact(int contactId, int customerId, String name, Boolean primary, String tel, String ext, String mobile, String fax, String email, String dob, String remarks, String createdt, String createby, String updatedte, String updateby) {

        // contactId is an int, so concatenating it cannot change the statement's structure.
        String SearchQuery = "SELECT 1 FROM contact WHERE contactid = " + contactId;

        Cursor c = database.rawQuery(SearchQuery, null);

        ContentValues initialValues = new ContentValues();

        initialValues.put("name", name);
        initialValues.put("custid", customerId);
        initialValues.put("primaryctc", primary);
        initialValues.put("tel", tel);
        initialValues.put("ext", ext);
        initialValues.put("mobile", mobile);
        initialValues.put("fax", fax);
        initialValues.put("email", email);
        initialValues.put("dob", dob);
        initialValues.put("remarks", remarks);

        if (c.getCount() > 0) { // exists
            database.update("contact", initialValues, "contactid = ?", new String[]{String.valueOf(contactId)});
        } else {

            initialValues.put("contactid", contactId);
            database.insert("contact", null, initialValues);
        }

        if (!c.isClosed()) {
            c.close();
        }
    }

    /**
     * Expense types are keyed by expense_type_id. active is stored in the column named Active.
     */
    public void saveExpenseType(int expensetypeid, int typeid, String lname, String sname, int active ) {

        String SearchQuery = "SELECT 1 FROM expense_type WHERE expense_type_id = " + expensetypeid ;

        Cursor c = database.rawQuery(SearchQuery, null);

        ContentValues initialValues = new ContentValues();

        initialValues.put("lname", lname);
        initialValues.put("sname", sname);
        initialValues.put("type_id", typeid);
        initialValues.put("Active", active);

        if (c.getCount() > 0) { // exists
            database.update("expense_type", initialValues, "expense_type_id = ?", new String[]{String.valueOf(expensetypeid)});
        } else {

            initialValues.put("expense_type_id", expensetypeid);
            database.insert("expense_type", null, initialValues);
        }

        if (!c.isClosed()) {
            c.close();
        }
    }

    /**
     * A collection invoice is identified by collection number, invoice number, visit and customer
     * together. On a match, only collinvoiceid and batchid are rewritten.
     */
    public void saveCollectionInvoice(int collinvoiceid, int custid, String collectionno, String invoiceno, int batchid, int visitid) {

        // Only the two string keys are bound; visitid and custid are ints joined into the text.
        String SearchQuery = "SELECT 1 FROM collinvoice WHERE collectionno = ? AND invoiceno = ? AND visitid = " + visitid + " AND custid = " + custid;

        Cursor c = database.rawQuery(SearchQuery, new String[]{String.valueOf(collectionno), String.valueOf(invoiceno)});

        ContentValues initialValues = new ContentValues();

        initialValues.put("collinvoiceid", collinvoiceid);
        // batchid is reset to 0 on both insert and update.
        initialValues.put("batchid", 0);

        if (c.getCount() > 0) { // exists
            database.update("collinvoice", initialValues, "collectionno = ? AND invoiceno = ? AND visitid = ? AND custid = ?", new String[]{String.valueOf(collectionno), String.valueOf(invoiceno), String.valueOf(visitid), String.valueOf(custid)});
        } else {

            initialValues.put("collectionno", collectionno);
            initialValues.put("visitid", visitid);
            initialValues.put("custid", custid);
            initialValues.put("invoiceno", invoiceno);
            database.insert("collinvoice", null, initialValues);
        }

        if (!c.isClosed()) {
            c.close();
        }
    }

    /**
     * Districts are keyed by districtid. An existing district gets state and names replaced.
     */
    public void saveDistrict(int districtId, int stateId, String sname, String lname, String ename) {

        String SearchQuery = "SELECT 1 FROM district WHERE districtid = " + districtId;

        Cursor c = database.rawQuery(SearchQuery, null);

        ContentValues initialValues = new ContentValues();

        initialValues.put("stateid", stateId);
        initialValues.put("lname", sname);
        initialValues.put("sname", lname);
        initialValues.put("ename", ename);

        if (c.getCount() > 0) { // exists
            database.update("district", initialValues, "districtid = ?", new String[]{String.valueOf(districtId)});
        } else {
            initialValues.put("districtid", districtId);
            database.insert("district", null, initialValues);
        }

        if (!c.isClosed()) {
            c.close();
        }

    }

    /**
     * Reasons are keyed by reasonid. An existing reason gets type and names replaced.
     */
    public void saveReason(int reasonId, int reasontypeId, String rtname, String sname, String lname, String ename) {

        String SearchQuery = "SELECT 1 FROM reasons WHERE reasonid = " + reasonId;

        Cursor c = database.rawQuery(SearchQuery, null);

        ContentValues initialValues = new ContentValues();

        initialValues.put("lname", sname);
        initialValues.put("sname", lname);
        initialValues.put("rtname", rtname);
        initialValues.put("reasontypeid", reasontypeId);

        if (c.getCount() > 0) { // exists
            database.update("reasons", initialValues, "reasonid = ?", new String[]{String.valueOf(reasonId)});
        } else {
            initialValues.put("reasonid", reasonId);
            database.insert("reasons", null, initialValues);
        }

        if (!c.isClosed()) {
            c.close();
        }

    }

    /**
     * Alternate addresses are keyed by altaddid alone, and custid is rewritten on update.
     */
    public void saveAltAddress(int custid, int altaddid, String address1, String address2, String address3, String poscode, int state, int type) {

        String SearchQuery = "SELECT 1 FROM altaddress WHERE altaddid = " + altaddid;

        Cursor c = database.rawQuery(SearchQuery, null);

        ContentValues initialValues = new ContentValues();

        initialValues.put("custid", custid);
        initialValues.put("address1", address1);
        initialValues.put("address2", address2);
        initialValues.put("address3", address3);
        initialValues.put("poscode", poscode);
        initialValues.put("state", state);
        initialValues.put("type", type);

        if (c.getCount() > 0) { // exists
            database.update("altaddress", initialValues, "altaddid = ?", new String[]{String.valueOf(altaddid)});
        } else {
            initialValues.put("altaddid", altaddid);
            database.insert("altaddress", null, initialValues);
        }

        if (!c.isClosed()) {
            c.close();
        }

    }

    public void saveAsset(int assetid, int typeid, String barcode, String description, String brand, String model, int distributorid, String remarks, String updatedte) {

        // The quoted int is compared to the assetid column using SQLite type affinity.
        String select = "SELECT 1 FROM assets WHERE assetid = '" + assetid + "'";

        Cursor c = database.rawQuery(select, null);

        ContentValues initialValues = new ContentValues();

        initialValues.put("typeid", typeid);
        initialValues.put("distributorid", distributorid);
        initialValues.put("barcode", barcode);
        initialValues.put("description", description);
        initialValues.put("brand", brand);
        initialValues.put("model", model);
        initialValues.put("remarks", remarks);
        initialValues.put("updatedte", updatedte);

        if (c.getCount() > 0) {

            database.update("assets", initialValues, "assetid = ?", new String[]{String.valueOf(assetid)});

        } else {

            initialValues.put("assetid", assetid);
            database.insert("assets", null, initialValues);

        }

        if (!c.isClosed()) c.close();

    }

    /**
     * value is stored as passed, as text.
     */
    public void saveExpense(int userid, int expensetype, String expense_no, String value , String remarks, String title , String mobilecreatedte) {

        // Expenses are keyed by expense number rather than a numeric id.
        String SearchQuery = "SELECT 1 FROM expenses WHERE expenseno = ?" ;

        Cursor c = database.rawQuery(SearchQuery, new String[]{String.valueOf(expense_no)});

        ContentValues initialValues = new ContentValues();

        initialValues.put("userid", userid);
        initialValues.put("expense_type_id", expensetype);
        initialValues.put("value", value);
        initialValues.put("remarks", remarks);
        initialValues.put("title", title);
        initialValues.put("mobilecreatedte", mobilecreatedte);

        if (c.getCount() > 0) { // exists
            database.update("expenses", initialValues, "expenseno = ?", new String[]{String.valueOf(expense_no)});
        } else {
            initialValues.put("expenseno", expense_no);
            database.insert("expenses", null, initialValues);
        }

        if (!c.isClosed()) {
            c.close();
        }

    }

    /**
     * The key column channelid is added only for new rows. pchannelid and the name columns are
     * rewritten on every save.
     */
    public void saveChannel(int channelid, int pchannelid, String lname, String sname, String createdt, String createby, String updatedte, String updateby) {

        String SearchQuery = "SELECT 1 FROM channel WHERE channelid = " + channelid;

        Cursor c = database.rawQuery(SearchQuery, null);

        ContentValues initialValues = new ContentValues();

        initialValues.put("pchannelid", pchannelid);
        initialValues.put("sname", lname);
        initialValues.put("lname", sname);

        if (c.getCount() > 0) { // exists
            database.update("channel", initialValues, "channelid = ?", new String[]{String.valueOf(channelid)});
        } else {

            initialValues.put("channelid", channelid);

            database.insert("channel", null, initialValues);


        }

        if (!c.isClosed()) {
            c.close();
        }

    }

    public void saveCustomerAsset(int customerid, int visitid,
                                  String barcode, String assetstateid, String remarks, String description,
                                  String date, String imagepath, String filename, int userid, String latitude , String longitude, ReturnNumberGenerator returnNumberGenerator, String assetno) {

        // An asset line is matched on asset number, visit and customer. The same asset in another
        // visit becomes a new row.
        String select = "SELECT _id FROM custasset where assetnumber = ?"
                + " AND visitid = " + visitid
                + " AND customerid = " + customerid;

        Cursor c = database.rawQuery(select, new String[]{String.valueOf(assetno)});

        ContentValues initialValues = new ContentValues();

        initialValues.put("customerid", customerid);
        initialValues.put("visitid", visitid);
        initialValues.put("assetid", 0);
        initialValues.put("assetstateid", assetstateid);
        initialValues.put("assetnumber", assetno);
        initialValues.put("barcode", barcode);
        initialValues.put("remarks", remarks);
        initialValues.put("reason", description);
        initialValues.put("createdte", date);
        initialValues.put("filepath", imagepath);
        initialValues.put("filename", filename);
        initialValues.put("userid", userid);
        initialValues.put("gpslat", latitude);
        initialValues.put("gpslng", longitude);

        long newId = 0;
        int count = 0;
        // insert returns -1 when it fails, so the counter moves only when a row was actually
        // added.
        if (c.getCount() == 0) {
            newId =  database.insert("custasset", null, initialValues);
            if(newId > 0) {
                // increase the counter
                returnNumberGenerator.increment();
            }
        } else {
            // If the row cannot be read, newId stays 0 and the update below matches no row. The
            // counter then stays unchanged.
            if (c.moveToFirst()) {
                newId = c.getInt(c.getColumnIndex("_id"));
            }
            count =  database.update("custasset", initialValues, "_id=?", new String[]{String.valueOf(newId)});
            // Re-saving an existing asset line also advances the counter whenever the update
            // touches a row. Each save counts, not only new rows.
            if(count > 0) {
                // increase the counter
                returnNumberGenerator.increment();
            }
        }

        if (!c.isClosed()) {
            c.close();
        }
    }

    public void saveCustomer(int customerid,
                             int distid, String refno, String code, String name, String altname,
                             String address1, String address2, String address3, String poscode, int stateid,
                             String statename, int areaid, String areaname, String districtid,
                             String districtname, String subdistrictid, String subdistrictname,
                             String provinceid, String provincename, int keyacct, String keyacctname,
                             int channel1, int channel2, int channel3, String contact, int pricegroup,
                             String pricegroupname, String gpslat, String gpslng, int paytype,
                             String creditterm, String creditlmt,
                             String currcredit, Boolean block, Boolean taxstatus,
                             String taxexemptno, String taxno,
                             String assigncode, String parentcustomerid, String classificationid, String classificationname,
                             String remarks, String createdt, String createby, String updatedte,
                             String updateby, Boolean active, Boolean isuserallowupdatelocation , Boolean allowmanualdiscount) {

        String SearchQuery = "SELECT 1 FROM customer WHERE customerid = " + customerid;

        Cursor c = database.rawQuery(SearchQuery, null);

        ContentValues initialValues = new ContentValues();


        initialValues.put("distributorid", distid);
        initialValues.put("refno", refno);
        initialValues.put("code", code);
        initialValues.put("name", name);
        initialValues.put("altname", altname);
        initialValues.put("address1", address1);
        initialValues.put("address2", address2);
        initialValues.put("address3", address3);
        initialValues.put("poscode", poscode);
        initialValues.put("state", stateid);
        initialValues.put("statename", statename);
        initialValues.put("area", areaid);
        initialValues.put("areaname", areaname);
        initialValues.put("districtid", districtid);
        initialValues.put("districtname", districtname);
        initialValues.put("subdistrictid", subdistrictid);
        initialValues.put("subdistrictname", subdistrictname);
        initialValues.put("provinceid", provinceid);
        initialValues.put("provincename", provincename);
        initialValues.put("keyacct", keyacct);
        initialValues.put("keyacctname", keyacctname);
        initialValues.put("channel1", channel1);
        initialValues.put("channel2", channel2);
        initialValues.put("channel3", channel3);

        initialValues.put("pricegroup", pricegroup);
        initialValues.put("pricegroupname", pricegroupname);
        initialValues.put("gpslat", gpslat);
        initialValues.put("gpslng", gpslng);
        initialValues.put("paytype", paytype);
        initialValues.put("creditterm", creditterm);
        initialValues.put("creditlmt", creditlmt);
        // An empty currcredit is stored as "0.00". A null value would throw here before anything
        // is written.
        initialValues.put("currcredit", currcredit.isEmpty() ? "0.00" : currcredit);
        initialValues.put("taxstatus", taxstatus);
        initialValues.put("taxexemptno", taxexemptno);
        initialValues.put("taxno", taxno);
        // opendte is reset to an empty string on every save, including updates.
        initialValues.put("opendte", "");
        initialValues.put("block", block);
        initialValues.put("remarks", remarks);
        // The discount column receives assigncode.
        initialValues.put("discount", assigncode);
        initialValues.put("parent_customerid", parentcustomerid);
        initialValues.put("classificationid", classificationid);
        initialValues.put("classificationname", classificationname);
        initialValues.put("remarks", remarks);
        initialValues.put("createdt", createdt);
        initialValues.put("createby", createby);
        initialValues.put("updatedt", updatedte);
        initialValues.put("updateby", updateby);
        initialValues.put("active", active);
        // Customer rows saved here always get batchid 1, while image, collection-invoice and
        // replenish rows get 0.
        initialValues.put("batchid", 1);
        initialValues.put("isuserallowupdatelocation", isuserallowupdatelocation);
        initialValues.put("allowmanualdiscount", allowmanualdiscount);

        if (c.getCount() > 0) {
            database.update("customer", initialValues, "customerid = ?", new String[]{String.valueOf(customerid)});
        } else {

            initialValues.put("customerid", customerid);
            database.insert("customer", null, initialValues);
        }

        if (!c.isClosed()) {
            c.close();
        }
    }

    // SAVE USERS
    public void saveUser(int userid, int companyid, String companyname, String first_name, String lastname, String identno, String dob, String contact1, String contact2, String requestdte, String jobtitle, String department, String dbinstance, String salesCode, int vehicleid, int distributorid, String login, String pwd, String lastlogindte, int deviceid , int isManualFocEnabled, Boolean enforce_geofencing, int minimum_geofencing_radius) {

        Cursor c = null;

        String SearchQuery = "SELECT 1 FROM user WHERE userid = '" + userid + "'";

        c = database.rawQuery(SearchQuery, null);

        new AmountFormatter(context);

        ContentValues initialValues = new ContentValues();
        initialValues.put("companyid", companyid);
        initialValues.put("companyname", companyname);
        initialValues.put("dbinstance", dbinstance);
        initialValues.put("salescode", salesCode);
        initialValues.put("name", first_name);
        initialValues.put("lastname", lastname);
        initialValues.put("department", department);
        initialValues.put("requestdte", requestdte);
        initialValues.put("identno", identno);
        initialValues.put("dob", dob);
        initialValues.put("jobtitle", jobtitle);
        initialValues.put("vehicleid", vehicleid);
        initialValues.put("distributorid", distributorid);
        initialValues.put("contact1", contact1);
        initialValues.put("contact2", contact2);
        initialValues.put("deviceid", deviceid);
        initialValues.put("ismanualfocallowed", isManualFocEnabled);
        initialValues.put("enforcegeofencing", enforce_geofencing);
        initialValues.put("maximumgeofencingradius", minimum_geofencing_radius);


        if (c.getCount() > 0) { // exists


            database.update("user", initialValues, "userid = ?", new String[]{String.valueOf(userid)});
        } else {
            // Login, password and last-login date are written only for a new user. Updating an
            // existing user keeps the stored credentials.
            initialValues.put("userid", userid);
            initialValues.put("login", login);
            initialValues.put("pwd", pwd);
            initialValues.put("lastlogindte", lastlogindte);
            database.insert("user", null, initialValues);
        }

        if (!c.isClosed()) { // CLOSING CURSOR
            c.close();
        }

    }

    /**
     * Questions are keyed by question_id. An update rewrites title, type, distributor and the
     * required flag.
     */
    public void saveQuestion(int questionid, String title, int questiontypeid, int  distributorid, int IsRequired) {

        ContentValues initialValues = new ContentValues();

        initialValues.put("title", title);
        initialValues.put("question_type_id", questiontypeid);
        initialValues.put("distributorid", distributorid);
        initialValues.put("IsRequired", IsRequired);


        Cursor c = null;


        c = database.rawQuery("SELECT 1 FROM question WHERE question_id = ?",
                new String[]{String.valueOf(questionid)});


        if (c.getCount() > 0) { // exists
            database.update("question", initialValues, "question_id = ?", new String[]{String.valueOf(questionid)});
        } else {
            initialValues.put("question_id", questionid);
            database.insert("question", null, initialValues);
        }

        if (!c.isClosed()) { // CLOSING CURSOR
            c.close();
        }


    }

    /**
     * A replenish line is identified by document number plus puomid. An existing line gets its
     * ids, quantities and remarks rewritten and batchid reset to 0.
     */
    public void saveReplenishDetail(int replenishdetailid, String number, int puomid, int quantity, int approved_quantity, String remarks) {

        String SearchQuery = "SELECT 1 FROM replenishdetails WHERE number = ? AND puomid = " + puomid;

        Cursor c = database.rawQuery(SearchQuery, new String[]{String.valueOf(number)});

        ContentValues initialValues = new ContentValues();

        initialValues.put("replenishdetailid", replenishdetailid);
        initialValues.put("quantity", quantity);
        initialValues.put("approved_quantity", approved_quantity);
        initialValues.put("remarks", remarks);
        initialValues.put("batchid", 0);

        if (c.getCount() > 0) {
            database.update("replenishdetails", initialValues, "number = ? AND puomid = ?", new String[]{String.valueOf(number), String.valueOf(puomid)});
        } else {
            initialValues.put("number", number);
            initialValues.put("puomid", puomid);
            database.insert("replenishdetails", null, initialValues);
        }

        if (!c.isClosed()) {
            c.close();
        }

    }

    public void closeVisit(int visitid, String createdate, int cid, int visitStatus, String reason) {

        ContentValues initialValues = new ContentValues();


        initialValues.put("enddte", createdate);

        // The reason is only written when non-empty, so a blank reason keeps any earlier one. A
        // null reason would throw before either update runs.
        if (!reason.isEmpty()) {
            initialValues.put("reason", reason);
        }
        // The visit is closed by its row _id, and the route row is addressed by cid, not by the
        // visit id.
        database.update("visits", initialValues, "_id=?", new String[]{String.valueOf(visitid)});

        ContentValues initvalues = new ContentValues();
        // The status is stored as text even though it is passed as an int.
        initvalues.put("visitstatus", String.valueOf(visitStatus));
        database.update("route", initvalues, "_id=?", new String[]{String.valueOf(cid)});

    }

    public void saveReturnInvoice(int branchid, String newReturnNumber, int visitId, int customerId, String selectedDate, int reasoncode, double taxrate, int userId, String ret_reason, String remarks, String query) {

        // The caller supplies the whole totals query, and only its first row is used. If it
        // returns no row, nothing is saved, the number is not advanced, and the basket is kept.
        Cursor  c = database.rawQuery(query, null);

        if (c.moveToFirst()) {

            String subtotal = c.getString(c.getColumnIndex("subtotal"));
            String tax = c.getString(c.getColumnIndex("tax"));
            String grandtotal = c.getString(c.getColumnIndex("grandtotal"));

            // The flag argument picks the taxable (1) or non-taxable (0) part of the same visit
            // and customer basket. Both parts are stored next to the totals from the caller's
            // query.
            String taxable = getReturnSubtotal(visitId, customerId, 1);
            String nontaxable = getReturnSubtotal(visitId, customerId, 0);

            ContentValues initialValues = new ContentValues();

            initialValues.put("returnno", newReturnNumber);
            initialValues.put("returndte", selectedDate);
            initialValues.put("condition", reasoncode);
            initialValues.put("custid", customerId);
            initialValues.put("userid", userId);
            initialValues.put("visitid", visitId);
            initialValues.put("taxrate", taxrate);
            initialValues.put("subtotal", subtotal);
            initialValues.put("tax", tax);
            initialValues.put("taxable", taxable);
            initialValues.put("nontaxable", nontaxable);
            initialValues.put("grandtotal", grandtotal);
            initialValues.put("remarks", remarks);
            initialValues.put("retreason", ret_reason);
            initialValues.put("doc_status", 1);
            database.insert("returninv", null, initialValues);

            String returninvdetail = "SELECT puomid, qty, uprice,retprice, subtotal, tax, linetotal, expiredte " +
                    " FROM returnbasket " +
                    " WHERE visitid=" + String.valueOf(visitId) + " AND " +
                    "custid=" + String.valueOf(customerId) + ";";


            // The lines are read from returnbasket here, before clearTable empties it at the end.
            // Moving the clear earlier would save a header with no detail lines.
            Cursor detailCursor = database.rawQuery(returninvdetail, null);

            if (detailCursor.moveToFirst()) {
                while (detailCursor.isAfterLast() == false) {

                    int puomid = detailCursor.getInt(detailCursor.getColumnIndex("puomid"));
                    int qty = detailCursor.getInt(detailCursor.getColumnIndex("qty"));

                    double retprice = detailCursor.getDouble(detailCursor.getColumnIndex("retprice"));

                    // use the return price when set, otherwise the unit price
                    String selectedPrice = detailCursor.getColumnIndex("uprice")+"";
                    if (retprice > 0){
                        selectedPrice = detailCursor.getColumnIndex("retprice")+"";
                    }

                    // The column index is turned into a string and parsed back, so the stored unit
                    // price comes from retprice when it is above zero and from uprice otherwise.
                    // For example, uprice 5.00 and retprice 4.50 store 4.50, while retprice 0
                    // stores 5.00.
                    String uprice = detailCursor.getString(Integer.valueOf(selectedPrice));
                    String subtotal1 = detailCursor.getString(detailCursor.getColumnIndex("subtotal"));
                    String tax1 = detailCursor.getString(detailCursor.getColumnIndex("tax"));
                    String linetotal = detailCursor.getString(detailCursor.getColumnIndex("linetotal"));
                    String expiredte = detailCursor.getString(detailCursor.getColumnIndex("expiredte"));

                    ContentValues initialValues1 = new ContentValues();

                    initialValues1.put("returnno", newReturnNumber);
                    initialValues1.put("expiredte", expiredte);
                    initialValues1.put("puomid", puomid);
                    initialValues1.put("qty", qty);
                    initialValues1.put("foc", 0);
                    initialValues1.put("uprice", uprice);
                    initialValues1.put("subtotal", subtotal1);
                    initialValues1.put("tax", tax1);
                    initialValues1.put("linetotal", linetotal);

                    database.insert("returninvdetails", null, initialValues1);

                    detailCursor.moveToNext();
                }
            }

            if (!detailCursor.isClosed()) {
                detailCursor.close();
            }

            // Multiplies each line's qty by the unit's ldu and sums per product, so van inventory
            // gets one movement per product. For example, 2 units with ldu 12 plus 6 units with
            // ldu 1 give 30 for that product.
            String returninvdetail1 = " SELECT SUM(qty*ldu) AS quantity, productid FROM returninvdetails RID " +
                    " JOIN puom P ON RID.puomid = P.puomid " +
                    " WHERE returnno = ? " +
                    " GROUP BY productid";


            Cursor productCursor = database.rawQuery(returninvdetail1, new String[]{String.valueOf(newReturnNumber)});

            if (productCursor.moveToFirst()) {
                while (productCursor.isAfterLast() == false) {

                    int quantity = productCursor.getInt(0);

                    // Runs once per grouped product with that product's summed base quantity. The
                    // return number and reason code tie each movement to this return.
                    insertVanInventory(0,
                            3,
                            branchid,
                            userId,
                            productCursor.getInt(1),
                            reasoncode,
                            0,
                            quantity,
                            0,
                            0,
                            newReturnNumber,
                            "",
                            0,
                            1,
                            remarks,
                            "");

                    productCursor.moveToNext();
                }

                // set unsynchronized van inventory in shared preferences
                SharedPreferences syncSettings = context.getSharedPreferences(context.getString(R.string.preference_synchronize) ,Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = syncSettings.edit();

                editor.putBoolean(context.getString(R.string.pref_van_inventory_unsync_key) , true);
                editor.apply();
            }

            if (!productCursor.isClosed()) {
                productCursor.close();
            }

            // advance the return number
            ReturnNumberGenerator returnNumberGenerator = new ReturnNumberGenerator(context, SalesOrderState.getInstance().getTypeCode20(), UserSession.getInstance().getUserId());
            returnNumberGenerator.setBranchName(SalesOrderState.getInstance().getBranchName());
            returnNumberGenerator.increment();

            // Clears the whole returnbasket table, not only this visit's rows.
            clearTable("returnbasket");

        }

        if (!c.isClosed()) {
            c.close();
        }


    }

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
            Log.d("DataHelperSFA:setNewReturnsInv", String.valueOf(ex.getMessage()));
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
            Log.d("DataHelperSFA:setNewVanInvoice", String.valueOf(ex.getMessage()));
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

    public void saveProduct(int productid,String sname,String lname,String refno,String refno2,int productbaseid, String productbasename,
                      int producttype, String producttypename, int productsegmentid,String productsegmentname,
                      int productgroupid, String productgroupname,int productbrandid,String productbrandname,
                      int productvariantid, String productvariantname,int packtypeid, String packtypename,int packsizeid,
                      String packsize,Boolean taxable, Boolean status,Boolean allowpromo,String createdt,String createby,
                      String updatedt,String updateby){

        // productid is an int, so the concatenation can only produce a numeric literal.
        String qry="Select 1 from product where productid = " + productid;

        Cursor icursor=database.rawQuery(qry, null);

        ContentValues initialValues = new ContentValues();
        initialValues.put("sname", sname);
        initialValues.put("lname", lname);
        initialValues.put("refno",refno);
        initialValues.put("refno2",refno2);
        initialValues.put("productbaseid",productbaseid);
        initialValues.put("productbasename",productbasename);
        initialValues.put("productsegmentid",productsegmentid);
        initialValues.put("productsegmentname",productsegmentname);
        initialValues.put("productgroupid",productgroupid);
        initialValues.put("productgroupname",productgroupname);
        initialValues.put("productbrandid",productbrandid);
        initialValues.put("productbrandname",productbrandname);
        initialValues.put("productvariantid",productvariantid);
        initialValues.put("productvariantname",productvariantname);
        initialValues.put("packtypeid",packtypeid);
        initialValues.put("packtypename",packtypename);
        initialValues.put("packsizeid",packsizeid);
        initialValues.put("packsize",packsize);
        initialValues.put("producttype",producttype);
        initialValues.put("producttypename",producttypename);
        initialValues.put("taxable",taxable);
        initialValues.put("allowpromo",allowpromo);
        initialValues.put("status",status);
        initialValues.put("createdt",createdt);
        initialValues.put("createby",createby);
        initialValues.put("updatedt",updatedt);
        initialValues.put("updateby",updateby);

        // An existing product keeps its productid, and all other listed columns are overwritten,
        // including the create fields.
        if(icursor.getCount()>0){
            database.update("product",initialValues,"productid = ?", new String[]{String.valueOf(productid)});
        }
        else {
            initialValues.put("productid",productid);
            database.insert("product", null, initialValues);
        }

        if (!icursor.isClosed())
            icursor.close();
    }

    public void saveMasterProduct(int productid,String productname,String createdte,String createby,String updatedte,String updateby,Boolean active){
        String qry="SELECT 1 FROM visitnotes_masterproducts WHERE productid = '" + productid +"'";
        Cursor cursor = database.rawQuery(qry, null);

        ContentValues initialValues = new ContentValues();
        initialValues.put("product_name",productname);
        initialValues.put("createdte",createdte);
        initialValues.put("createby",createby);
        initialValues.put("updatedte",updatedte);
        initialValues.put("updateby",updateby);
        initialValues.put("active",active);

        // An existing master product keeps its id, and only name, audit fields and active flag
        // change.
        if(cursor.getCount()>0){
            database.update("visitnotes_masterproducts",initialValues, "productid = ?",new String[]{String.valueOf(productid)});
        }
        else {
            initialValues.put("productid",productid);

            database.insert("visitnotes_masterproducts", null, initialValues);
        }
        if (!cursor.isClosed())
            cursor.close();
    }

    public void saveProductBase(int productbaseid,String sname,String lname,String refno,String refno2,String createdt,String createby){
        // The key is bound as a parameter, so the existence check uses the same text form as the
        // update's where-argument.
        String qry="SELECT 1 FROM pbase WHERE productbaseid = ?";
        Cursor cursor = database.rawQuery(qry, new String[]{String.valueOf(productbaseid)});

        ContentValues initialValues = new ContentValues();
        initialValues.put("productbaseid",productbaseid);
        initialValues.put("sname",sname);
        initialValues.put("lname",lname);
        if(cursor.getCount()>0){
            database.update("pbase",initialValues,"productbaseid = ?", new String[]{String.valueOf(productbaseid)});
        }
        else{
            initialValues.put("productbaseid",productbaseid);
            database.insert("pbase", null, initialValues);
        }
        if (!cursor.isClosed())
            cursor.close();

    }

    public void savePriceGroup(int pricegroupid,String sname,String lname,String refno,String refno2,String createdt,String createby,Boolean active){

        ContentValues initialValues = new ContentValues();
        initialValues.put("sname",sname);
        initialValues.put("lname",lname);
        initialValues.put("active",active);

        String qry="SELECT 1 FROM pricegroup WHERE pricegroupid = ?";
        Cursor ecursor=database.rawQuery(qry, new String[]{String.valueOf(pricegroupid)});
        // Only names and the active flag change on an existing price group, and refno, refno2 and
        // the create fields are not stored.
        if (ecursor.getCount() > 0) {
            database.update("pricegroup", initialValues, "pricegroupid = ?", new String[]{String.valueOf(pricegroupid)});
        }
        else{
            initialValues.put("pricegroupid",pricegroupid);
            database.insert("pricegroup", null, initialValues);
        }

        if (!ecursor.isClosed())
            ecursor.close();
    }

    public void saveDistributor(int distributorid,String lname,String code,String address1,
                                String address2,String address3,String tel,String ext,
                                String mobile,String fax,String email,String taxno,String supportpage,
                                int rounding_adjustment, String rate, String symbol, String round,
                                String thirdCurrencyRate, String thirdCurrencySymbol, String thirdCurrencyRounding, String printTemplateType){
        String qry="SELECT 1 FROM distributor WHERE distributorid = '" + distributorid +"'";
        Cursor cursor = database.rawQuery(qry, null);

        ContentValues initialValues = new ContentValues();
        initialValues.put("code", code);
        initialValues.put("lname", lname);
        initialValues.put("taxno", taxno);
        initialValues.put("address1", address1);
        initialValues.put("address2", address2);
        initialValues.put("address3", address3);
        initialValues.put("tel", tel);
        initialValues.put("ext", ext);
        initialValues.put("mobile", mobile);
        initialValues.put("fax", fax);
        initialValues.put("email", email);
        initialValues.put("rounding_adjustment",rounding_adjustment);
        initialValues.put("second_currency_rate",rate);
        initialValues.put("second_currency_symbol",symbol);
        initialValues.put("second_currency_rounding",round);
        initialValues.put("third_currency_rate",thirdCurrencyRate);
        initialValues.put("third_currency_symbol",thirdCurrencySymbol);
        initialValues.put("third_currency_rounding",thirdCurrencyRounding);
        initialValues.put("print_template_type",printTemplateType);
        // An existing distributor keeps its id, and all contact, rounding, currency and print
        // template columns are replaced.
        if(cursor.getCount()>0){
            database.update("distributor",initialValues, "distributorid = ?",new String[]{String.valueOf(distributorid)});
        }
        else{
            initialValues.put("distributorid",distributorid);

            database.insert("distributor", null, initialValues);
        }


        if (!cursor.isClosed())
            cursor.close();


    }

    public void saveAppSetting(int settingid,String key,String val,String description,boolean issystem,String updatedte){

        String qry="SELECT 1 FROM appsettings WHERE settingid = " + settingid ;
        Cursor cursor = database.rawQuery(qry, null);
        // Setting APP003 is also mirrored onto the row whose skey is "tax", before the normal
        // upsert by settingid. That mirror is only an update, so if no "tax" row exists nothing is
        // written there. The mirror copies description, value, system flag and date but not the
        // key.
        if(key.equals("APP003"))
        {
            ContentValues tax_initialValues = new ContentValues();
            tax_initialValues.put("description", description);
            tax_initialValues.put("sval", val);
            tax_initialValues.put("issystem", issystem);
            tax_initialValues.put("updatedte", updatedte);
            database.update("appsettings", tax_initialValues," skey = ?", new String[]{"tax"});
        }
        ContentValues initialValues = new ContentValues();
        initialValues.put("description", description);
        initialValues.put("skey", key);
        initialValues.put("sval", val);
        initialValues.put("issystem", issystem);
        initialValues.put("updatedte", updatedte);
        // When settingid is known, the key, value and other fields are replaced. Otherwise a new
        // row is inserted with the given id.
        if(cursor.getCount()>0) {
            database.update("appsettings", initialValues,"settingid = ?", new String[]{String.valueOf(settingid)});
        }
        else{
            initialValues.put("settingid", settingid);
            database.insert("appsettings", null, initialValues);
        }
        if (!cursor.isClosed())
            cursor.close();

    }

    /**
     * Removes one proposed order row by its _id. A missing row is not an error.
     */
    public void deleteProposeOrder(long rowid){
        String qry="DELETE FROM proposeorder WHERE _id = " + rowid;
        database.execSQL(qry);
    }

    /**
     * The credit note becomes a non-cash payment line in collpaybasket, and its grand total is
     * used as the amount. If no credit note has this _id, nothing is inserted.
     */
    public void addCreditNoteToCollection(long rowid,int visitid,int custid){
        String qry="SELECT creditnoteno, grandtotal FROM creditnote WHERE _id = " + rowid;
        Cursor cursor=database.rawQuery(qry, null);
        if(cursor.moveToFirst()){

            ContentValues initialValues = new ContentValues();
            initialValues.put("visitid",visitid);
            initialValues.put("custid", custid);
            initialValues.put("iscash", 0);
            initialValues.put("iscreditnote", 1);
            // Both values are read as text, so the amount is stored exactly as the credit note
            // holds it.
            initialValues.put("creditnoteno",cursor.getString(cursor.getColumnIndex("creditnoteno")));
            initialValues.put("amount",cursor.getString(cursor.getColumnIndex("grandtotal")));
            database.insert("collpaybasket", null, initialValues);

        }

        if (!cursor.isClosed())
            cursor.close();
    }

    //raise the basket line of the proposed product to the proposed qty, or add it when missing
    public void updateProposeOrderLines(long rowid, String tbl){
        int vpuomid=0;
        int vproposeqty = 0;

        //get puomid and propose qty from propose order table based on rowid given
        String qry="SELECT puomid, proposeqty FROM proposeorder WHERE _id = " + rowid;
        Cursor MyCursorView=database.rawQuery(qry, null);

        // If no proposeorder row has this _id, vpuomid and vproposeqty stay 0, and the lookup
        // below searches for puomid 0.
        if(MyCursorView.moveToFirst()){
            vpuomid = MyCursorView.getInt(MyCursorView.getColumnIndex("puomid"));
            vproposeqty = MyCursorView.getInt(MyCursorView.getColumnIndex("proposeqty"));
        }
        if (!MyCursorView.isClosed())
            MyCursorView.close();

        //check whether product is inside the basket table
        String qry1 = "SELECT _id, qty, uprice FROM "+ tbl +" WHERE puomid = " + vpuomid + " AND foc = 0";
        // Only non-FOC lines count here, and only the first match is used. FOC lines for the same
        // puomid are never touched.
        MyCursorView = database.rawQuery(qry1, null);
        if(MyCursorView.moveToFirst()){
            int rowid_shop = MyCursorView.getInt(MyCursorView.getColumnIndex("_id"));
            int itemqty = MyCursorView.getInt(MyCursorView.getColumnIndex("qty"));
            double vprice = MyCursorView.getDouble(MyCursorView.getColumnIndex("uprice"));

            // The basket line is only ever raised to the proposed quantity, never lowered. A line
            // already at or above it is left unchanged.
            if(itemqty < vproposeqty){
                //qty is less than proposed qty

                //compute subtotal
                double subtotal = vprice * vproposeqty;
                // Tax is the percentage from getAmount() applied to the new subtotal. For example,
                // price 2.50 × qty 4 gives 10.00, and 6 percent gives tax 0.60 and a line total of
                // 10.60.
                double vtax = (SalesOrderState.getInstance().getAmount() * subtotal) / 100.0;
                double ltotal = subtotal+vtax;

                //update basket line
                qry="UPDATE "+ tbl + " SET qty = " + vproposeqty + ", "
                        + "subtotal = " + String.format(Locale.US, "%.2f", subtotal) + ", tax = "
                        + String.format(Locale.US, "%.2f", vtax) + ", linetotal = "
                        + String.format(Locale.US, "%.2f", ltotal) + " WHERE _id = " + rowid_shop + " AND foc = 0";
                database.execSQL(qry);
            }
        } else {
            //get product price to insert into the basket table
            qry= "Select PP.listprice as productprice, P.taxable FROM " +
                    "puom PUOM " +
                    "JOIN product P ON P.productid = PUOM.productid " +
                    "JOIN productprice PP ON PP.puomid = PUOM.puomid " +
                    "WHERE PUOM.puomid = "+vpuomid;

            // Both joins are inner joins, so a line is added only when the puom has a product and
            // a price row. Otherwise the proposal adds nothing.
            Cursor priceCursor=database.rawQuery(qry, null);
            if(priceCursor.moveToFirst()){
                double vuprice_notax;
                double vtax = 0;
                double vsubtotal;
                double vlinetotal;
                int vtaxable = priceCursor.getInt(priceCursor.getColumnIndex("taxable"));
                double vprice = priceCursor.getDouble(priceCursor.getColumnIndex("productprice"));

                vuprice_notax = vprice;

                vsubtotal = vproposeqty * vuprice_notax;
                // Tax applies only when the product's taxable flag is exactly 1. For example, 5 ×
                // 3.00 gives 15.00, and 6 percent gives tax 0.90 and a line total of 15.90.
                // Untaxed, the line total is 15.00.
                if(vtaxable==1){
                    vtax = (SalesOrderState.getInstance().getAmount() * vsubtotal)/100.0;
                }
                vlinetotal = vsubtotal+vtax;

                // Values are inserted as raw doubles, without the two-decimal formatting used on
                // the update path.
                qry="INSERT INTO "+tbl +" (visitid, custid, puomid, " +
                        "taxable, qty, uprice, foc, " +
                        "subtotal, discount, cdiscount, tax, linetotal)"+
                        " VALUES (" + SalesOrderState.getInstance().getWarehouseId() + ", " + SalesOrderState.getInstance().getDistanceLimit() + ", "
                        + vpuomid + ", "+vtaxable + ", "+ vproposeqty + ", " + vprice + ", 0, "+
                        vsubtotal + ", 0, 0, "+ vtax + ", " + vlinetotal + ")";
                database.execSQL(qry);
            }
            if (!priceCursor.isClosed())
                priceCursor.close();
        }

        if (!MyCursorView.isClosed())
            MyCursorView.close();
    }

    //delete stocktake
    public void deleteStocktake(String stocktakedte, int visitid, int custid, int userid){
        // The date is matched as a prefix. Passing only the day removes every stocktake of that
        // day for this visit, customer and user. Any % or _ inside stocktakedte also acts as a
        // LIKE wildcard.
        String qry = "DELETE FROM stocktake WHERE stocktakedte LIKE ? " +
                "AND visitid = "+visitid+ " " +
                "AND custid = "+custid+" AND userid = "+userid;

        database.execSQL(qry, new Object[]{stocktakedte + "%"});
    }

    //missed call
    public void saveMissedCall(String missdte, int rownid, int custid, int userid,
                               String remarks,String reason, String lat, String lng){
        String routeid = getRouteId(rownid);
        ContentValues initialValues = new ContentValues();
        initialValues.put("missdte", missdte);
        initialValues.put("routeid", routeid);
        initialValues.put("custid", custid);
        initialValues.put("userid", userid);
        initialValues.put("remarks", remarks);
        initialValues.put("reason", reason);
        initialValues.put("gpslat", lat);
        initialValues.put("gpslng", lng);
        database.insert("misscall", null, initialValues);

        //update route table
        ContentValues vupdtRoute = new ContentValues();
        // After the missed call is stored, the same route row whose id fed getRouteId is marked
        // with visitstatus 1.
        vupdtRoute.put("visitstatus",1);
        database.update("route", vupdtRoute , " _id=?", new String[] {String.valueOf(rownid)});
    }

    //save to invoice and invoicedetails
    public void saveNewSalesOrder(String invno, int visitid, String invdte, int customerid, String altdid, String cdiscrate,
                                  double taxrate, int userid, String subtotal, String discount, String custdiscount, String tax,
                                  String taxable, String nontaxable, String taxmodeid, String deliverytypeid,
                                  String paymentmodeid, String rounding, String grandtotal, String remarks, String deldte,
                                  String creditterm, String totalweight, String totalbeforetax, String discpc, String rate, String round, String RateMyr, String RoundMyr){

        Cursor MyCursorView;
        int vouomid,vqty,vfoc,vismanualfoc;
        String vuprice,vsubtotal,vdiscount,vcustdiscount,vtax,vdiscpc,vlinetotal;
        String mobdate;

        // Any exception is only logged and never reaches the caller. Rows inserted before the
        // failure stay in the database, because the steps here are not wrapped in a transaction.
        try
        {
            AmountFormatter utils = new AmountFormatter(context);

            //get mobile date and time
            mobdate=utils.currentTimestamp();

            //get sales order lines and insert into invoice table
            MyCursorView=getSalesOrderLines(visitid, customerid);

            // The invoice header, its details and the return number are written only when the
            // basket has at least one line. With an empty basket the promo rows below are still
            // saved under invno, and the basket and promo_valid are still cleared.
            if(MyCursorView.moveToFirst()){
                ContentValues initialValues = new ContentValues();
                initialValues.put("invoiceno", invno);
                initialValues.put("visitid", visitid);
                initialValues.put("invoicedte", invdte);
                initialValues.put("custid", customerid);
                initialValues.put("altaddid", altdid);
                initialValues.put("cdiscrate", cdiscrate);
                initialValues.put("taxrate", taxrate);
                initialValues.put("userid", userid);
                initialValues.put("subtotal", subtotal);
                initialValues.put("discount", discount);
                initialValues.put("custdiscount", custdiscount);
                initialValues.put("tax", tax);
                initialValues.put("taxable", taxable);
                initialValues.put("nontaxable", nontaxable);
                initialValues.put("totalbeforetax", totalbeforetax);
                initialValues.put("taxmodeid", taxmodeid);
                initialValues.put("deliverytypeid", deliverytypeid);
                initialValues.put("paymentmodeid", paymentmodeid);
                initialValues.put("rounding", rounding);
                initialValues.put("grandtotal", grandtotal);
                initialValues.put("remarks", remarks);
                initialValues.put("deliverydte", deldte);
                initialValues.put("creditterm", creditterm);
                initialValues.put("totalweight", totalweight);
                initialValues.put("documentstatusid", 1);
                initialValues.put("mobilecreatedte", mobdate);
                initialValues.put("discountpercentage", discpc);
                initialValues.put("second_currency_rate",rate);
                initialValues.put("second_currency_rounding",round);

                initialValues.put("third_currency_rate",RateMyr);
                initialValues.put("third_currency_rounding",RoundMyr);

                database.insert("invoice", null, initialValues);

                while(!MyCursorView.isAfterLast()){
                    vouomid = MyCursorView.getInt(MyCursorView.getColumnIndex("puomid"));
                    vqty = MyCursorView.getInt(MyCursorView.getColumnIndex("qty"));
                    vfoc = MyCursorView.getInt(MyCursorView.getColumnIndex("foc"));
                    vismanualfoc = MyCursorView.getInt(MyCursorView.getColumnIndex("isManualfoc"));
                    vuprice = MyCursorView.getString(MyCursorView.getColumnIndex("uprice"));
                    vsubtotal = MyCursorView.getString(MyCursorView.getColumnIndex("subtotal"));
                    vdiscount = MyCursorView.getString(MyCursorView.getColumnIndex("discount"));
                    vcustdiscount = MyCursorView.getString(MyCursorView.getColumnIndex("cdiscount"));
                    vtax = MyCursorView.getString(MyCursorView.getColumnIndex("tax"));
                    // mobdate is reused here for each line's own creation time. The header was
                    // already inserted above with the device time, so the header insert must stay
                    // before this loop.
                    mobdate = MyCursorView.getString(MyCursorView.getColumnIndex("mobilecreatedte"));
                    vdiscpc = MyCursorView.getString(MyCursorView.getColumnIndex("discountpercentage"));

                    // The line total is rounded before it is split into currencies, so the stored
                    // linetotal and the currency roundings start from the same value.
                    vlinetotal=utils.formatDecimalString(String.valueOf(MyCursorView.getDouble(MyCursorView.getColumnIndex("linetotal"))));
                    // Currency calc
                    List<ChargeResult> results = MultiCurrencyHelper.INSTANCE.buildCurrencyList(utils.parseDouble(vlinetotal),customerid,context);

                    // buildCurrencyList must return at least three entries, because indexes 1 and
                    // 2 are read. A shorter list throws, which lands in the outer catch after the
                    // header and earlier lines are already stored.
                    double secondRounding = results.get(1).getRounding();
                    double thirdCurrencyRounding = results.get(2).getRounding();

                    ContentValues dinitialValues = new ContentValues();
                    dinitialValues.put("invoiceno", invno);
                    dinitialValues.put("puomid", vouomid);
                    dinitialValues.put("qty", vqty);
                    dinitialValues.put("foc", vfoc);
                    dinitialValues.put("isManualFoc", vismanualfoc);
                    dinitialValues.put("uprice", vuprice);
                    dinitialValues.put("subtotal", vsubtotal);
                    dinitialValues.put("discount", vdiscount);
                    dinitialValues.put("custdiscount", vcustdiscount);
                    dinitialValues.put("tax", vtax);
                    dinitialValues.put("linetotal", vlinetotal);
                    dinitialValues.put("mobilecreatedte",mobdate);
                    dinitialValues.put("discountpercentage",vdiscpc);
                    dinitialValues.put("second_currency_rounding",secondRounding);
                    dinitialValues.put("third_currency_rounding",thirdCurrencyRounding);
                    database.insert("invoicedetails", null, dinitialValues);

                    MyCursorView.moveToNext();
                }

                //generate return number
                ReturnNumberGenerator mGenerator = new ReturnNumberGenerator(context,SalesOrderState.getInstance().getTypeCode2(),UserSession.getInstance().getUserId());
                mGenerator.setUserName(SalesOrderState.getInstance().getDisplayName());
                mGenerator.generate();
            }

            if (!MyCursorView.isClosed())
                MyCursorView.close();

            //save promo incentives of the invoice
            MyCursorView=getPromoIncentiveBasket();
            if(MyCursorView.moveToFirst()){
                while(!MyCursorView.isAfterLast()){
                    ContentValues initialValues = new ContentValues();
                    initialValues.put("promotionid", MyCursorView.getInt(MyCursorView.getColumnIndex("promotionid")));
                    initialValues.put("incentiveid", MyCursorView.getInt(MyCursorView.getColumnIndex("incentiveid")));
                    initialValues.put("incentivetypeid", MyCursorView.getInt(MyCursorView.getColumnIndex("incentivetypeid")));
                    initialValues.put("invoiceno", invno);
                    initialValues.put("userid", userid);
                    initialValues.put("amount", MyCursorView.getDouble(MyCursorView.getColumnIndex("amount_discount")));
                    initialValues.put("percentage", MyCursorView.getDouble(MyCursorView.getColumnIndex("percentage_amount_discount")));
                    initialValues.put("puomid", MyCursorView.getInt(MyCursorView.getColumnIndex("puomid")));
                    initialValues.put("qty", MyCursorView.getInt(MyCursorView.getColumnIndex("quantity")));
                    database.insert("promosoincv", null, initialValues);
                    MyCursorView.moveToNext();
                }
            }
            if (!MyCursorView.isClosed())
                MyCursorView.close();

            //save promo conditions of the invoice
            MyCursorView = getPromoConditionBasket();
            if(MyCursorView.moveToFirst()){
                while(!MyCursorView.isAfterLast()){

                    ContentValues initialValues = new ContentValues();
                    initialValues.put("promotionid", MyCursorView.getInt(MyCursorView.getColumnIndex("promotionid")));
                    initialValues.put("conditionid", MyCursorView.getInt(MyCursorView.getColumnIndex("conditionid")));
                    initialValues.put("conditiontypeid", MyCursorView.getInt(MyCursorView.getColumnIndex("conditiontypeid")));
                    initialValues.put("invoiceno", invno);
                    initialValues.put("userid", userid);
                    initialValues.put("amount", MyCursorView.getDouble(MyCursorView.getColumnIndex("amount")));
                    initialValues.put("puomid", MyCursorView.getInt(MyCursorView.getColumnIndex("puomid")));
                    initialValues.put("qty", MyCursorView.getInt(MyCursorView.getColumnIndex("quantity")));

                    database.insert("promosocond", null, initialValues);
                    MyCursorView.moveToNext();
                }
            }
            if (!MyCursorView.isClosed())
                MyCursorView.close();

            // Clearing must come after all basket cursors have been read. Only this customer's
            // shopbasket rows go, but every promo_valid row is removed.
            database.delete("shopbasket", "custid=?", new String[] {String.valueOf(customerid)});
            database.delete("promo_valid", null, null);
        }
        catch(Exception ex)
        {
            Log.d("DataHelperSFA:setNewSalesOrder",String.valueOf(ex.getMessage()));
        }

    }

    public void saveWebInvoice(String invoiceno,int visitid,String invoicedte,int custid,String cdiscrate,String taxrate,
                               int userid,String subtotal,String discount,String custdiscount,String tax,String taxable,String nontaxable,
                               String totalweight,String taxmodeid,String invoicedeldte,String deliverytypeid,String rounding,String grandtotal,
                               String remarks,String collectionno,String totalbeforetax,String mobilecreatedte, String rate, String round,String thirdCurrencyRate,String thirdCurrencyRounding,int printQtyMobile){
        // A web invoice is keyed by its invoice number, and the number is added only when the
        // invoice is new.
        String qry="SELECT 1 FROM winvoice WHERE invoiceno = ?";
        Cursor cursor = database.rawQuery(qry, new String[]{String.valueOf(invoiceno)});

        ContentValues initialValues = new ContentValues();
        initialValues.put("visitid", visitid);
        initialValues.put("invoicedte", invoicedte);
        initialValues.put("custid", custid);
        initialValues.put("cdiscrate", cdiscrate);
        initialValues.put("taxrate", taxrate);
        initialValues.put("userid", userid);
        initialValues.put("subtotal", subtotal);
        initialValues.put("discount", discount);
        initialValues.put("custdiscount", custdiscount);
        initialValues.put("tax", tax);
        initialValues.put("taxable", taxable);
        initialValues.put("nontaxable", nontaxable);
        initialValues.put("totalweight", totalweight);
        initialValues.put("taxmodeid", taxmodeid);
        initialValues.put("deliverydte", invoicedeldte);
        initialValues.put("deliverytypeid", deliverytypeid);
        initialValues.put("rounding", rounding);
        initialValues.put("grandtotal", grandtotal);
        initialValues.put("remarks", remarks);
        initialValues.put("collectionno", collectionno);
        initialValues.put("totalbeforetax", totalbeforetax);
        initialValues.put("mobilecreatedte", mobilecreatedte);
        // batchid is set to 0 on every save, including updates of an existing web invoice.
        initialValues.put("batchid", 0);
        initialValues.put("second_currency_rate",rate);
        initialValues.put("second_currency_rounding",round);
        initialValues.put("third_currency_rate",thirdCurrencyRate);
        initialValues.put("third_currency_rounding",thirdCurrencyRounding);
        initialValues.put("print_quantity_mobile",printQtyMobile);
        if(cursor.getCount()>0){
            database.update("winvoice",initialValues,"invoiceno = ?", new String[]{String.valueOf(invoiceno)});
        }
        else{
            initialValues.put("invoiceno",invoiceno);
            database.insert("winvoice", null, initialValues);
        }

        if (!cursor.isClosed())
            cursor.close();
    }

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
        values.put("totalweight", totalweight);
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
        values.put("updatedte", updateDate);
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
            Log.e("CustomerLimit", String.valueOf(nfe.getMessage()));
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

        double discountAmount = toDouble(subtotal) * cdiscrate / 100.00;

        String cdiscount_formatted = String.format(Locale.US, "%.3f", discountAmount);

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

    /**
     * Keyed by promoincvprodid; the id joins the values only on the insert path.
     */
    public void setPromoIncvProd(int promoincvprodid, int promoincvid, int groupid, int variantid, int productid){
        String query = "SELECT 1 FROM promoincvprod WHERE promoincvprodid = " + promoincvprodid;
        Cursor cursor = database.rawQuery(query, null);

        ContentValues values = new ContentValues();
        values.put("promoincvid",promoincvid);
        values.put("groupid",groupid);
        values.put("variantid",variantid);
        values.put("productid",productid);

        if(cursor.getCount() > 0){
            database.update("promoincvprod", values, "promoincvprodid = ?", new String[]{String.valueOf(promoincvprodid)});
        } else {
            values.put("promoincvprodid", promoincvprodid);
            database.insert("promoincvprod", null, values);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }

    }

    /**
     * Keyed by mustsellapply_id alone; every other column, including updatedte, is overwritten on
     * each call.
     */
    public void setMustSellApply(int mustsellApplyId, int mustsellId, int keyaccId, int channel1Id, int channel2Id, int channel3Id, int areaId, int distributorId, int customerId, int geographyId, int outletTypeId, String updatedte){
        String query = "SELECT 1 FROM mustsellapply WHERE mustsellapply_id = " + mustsellApplyId;
        Cursor cursor = database.rawQuery(query, null);

        ContentValues values = new ContentValues();
        values.put("mustsell_id",mustsellId);
        values.put("keyacc_id",keyaccId);
        values.put("channel1_id",channel1Id);
        values.put("channel2_id",channel2Id);
        values.put("channel3_id",channel3Id);
        values.put("area_id",areaId);
        values.put("distributor_id",distributorId);
        values.put("customer_id",customerId);
        values.put("geography_id",geographyId);
        values.put("outlettype_id",outletTypeId);
        values.put("updatedte",updatedte);

        if(cursor.getCount() > 0){
            database.update("mustsellapply", values, "mustsellapply_id = ?", new String[]{String.valueOf(mustsellApplyId)});
        } else {
            values.put("mustsellapply_id", mustsellApplyId);
            database.insert("mustsellapply", null, values);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }

    }

    /**
     * Records a warehouse-return movement out of the van. It only ever inserts: if a row already
     * exists for the same return, vehicle, user, product and saleable flag, nothing is written, so
     * a repeat call with a different qty_out leaves the stored quantity as it was. Any exception
     * is logged and dropped, so the caller cannot tell whether a row was written.
     */
    public void setVanInventory(int wh_returnid, int vehicleid, int userid, int saleable, int product_id, int qty_out, String remarks) {

        try {
            AmountFormatter amountFormatter = new AmountFormatter(context);
            int old_bal = getVanBalanceQty(vehicleid, product_id, saleable);
            // Balance after the movement, e.g. old_bal 10 and qty_out 3 give bal_qty 7. A qty_out
            // above the old balance yields a negative balance; nothing here clamps it.
            int bal_qty = old_bal - qty_out;
            ContentValues values = new ContentValues();
            String query = "SELECT * FROM van_inventory WHERE wh_returnid = " + wh_returnid + " AND vehicleid = " + vehicleid + " AND userid = " + userid + " AND productid = " + product_id + " AND saleable = " + saleable + " LIMIT 1";
            Cursor cursor = database.rawQuery(query, null);
            // Worked out before the existence check, so it runs even when no row ends up being
            // inserted.
            String bal_qty_uom = formatBalQtyByUom(bal_qty, product_id);
            // Only one record per warehouse return, vehicle, user, product and saleable flag
            if (!cursor.moveToFirst()) {
                String createddte = amountFormatter.currentTimestamp();
                values.put("vehinvid", 0);
                // Every row from this method has movementid 2, and every source id except
                // wh_returnid is 0.
                values.put("movementid", 2);
                values.put("vehicleid", vehicleid);
                values.put("userid", userid);
                values.put("productid", product_id);
                values.put("saleable", saleable);
                values.put("foc", 0);
                values.put("qty_in", 0);
                values.put("qty_out", qty_out);
                values.put("old_bal", old_bal);
                values.put("bal_qty", bal_qty);
                values.put("replenishid", 0);
                values.put("wh_returnid", wh_returnid);
                values.put("adjustmentid", 0);
                values.put("returnid", 0);
                values.put("invoiceid", 0);
                values.put("cu_returnno", "");
                values.put("invoiceno", "");
                values.put("remarks", remarks);
                values.put("rec_status", 1);
                values.put("createdte", createddte);
                values.put("bal_qty_uom",bal_qty_uom);
                database.insert("van_inventory", null, values);
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.d("DataHelperSFA:setVanInventory", String.valueOf(e.getMessage()));
        }
    }

    /**
     * One basket line per visit, customer, unit (puomid), free-goods flag and manual free-goods
     * flag. A qty of 0 means remove: it deletes an existing line and never inserts a new one.
     */
    public void setVanShopBasket(int visitid, int custid, int puomid, int qty, int foc, String uprice, String subtotal, String discount, String tax, String linetotal, int isManualfoc){
        String query = "SELECT _id FROM vanshopbasket  WHERE visitid=" + String.valueOf(visitid) + " AND custid=" + String.valueOf(custid) + " AND puomid=" + String.valueOf(puomid) + " AND foc=" + String.valueOf(foc) + " and isManualfoc = " + String.valueOf(isManualfoc);

        int id = 0;

        int productId = getProductIdByPuom(puomid);
        String mobileCreateDte = new AmountFormatter(context).currentTimestamp();

        Cursor c = database.rawQuery(query,null);
        int i = c.getCount();
        if(i==0) {
            if (qty != 0){
                ContentValues values = new ContentValues();
                values.put("visitid", visitid);
                values.put("custid", custid);
                values.put("puomid", puomid);
                values.put("qty", qty);
                values.put("uprice",uprice);
                values.put("foc", foc);
                values.put("subtotal", subtotal);
                values.put("discount",discount);
                values.put("cdiscount","0.00");
                values.put("tax",tax);
                values.put("taxable",0);
                values.put("linetotal",linetotal);
                values.put("isManualfoc", isManualfoc);
                values.put("productid",productId);
                // The mobile creation time is set only on insert, so later updates keep the
                // original value.
                values.put("mobilecreatedte",mobileCreateDte);
                database.insert("vanshopbasket", null, values);
            }
        } else {
            // The count above is non-zero on this path, so the first row exists and id gets set.
            // If several rows match, only the first is updated or deleted.
            if (c.moveToFirst()) {
                id = c.getInt(c.getColumnIndex("_id"));
            }
            Log.v("setVanShopBasket-update", String.valueOf(foc));
            if (qty == 0) {
                database.delete("vanshopbasket", "_id=?", new String[]{String.valueOf(id)});
            } else {
                ContentValues values = new ContentValues();
                values.put("qty", Integer.valueOf(qty));
                values.put("uprice", uprice);
                values.put("foc", foc);
                values.put("subtotal", subtotal);
                values.put("discount", discount);
                values.put("cdiscount", "0.00");
                values.put("tax", tax);
                values.put("taxable", 0);
                values.put("linetotal", linetotal);
                values.put("isManualfoc", isManualfoc);
                values.put("productid", productId);
                database.update("vanshopbasket", values, "_id=?", new String[]{String.valueOf(id)});
            }
        }
        if (!c.isClosed()) {
            c.close();
        }

        // Runs after any insert, update or delete so the per-product summary columns reflect what
        // is now in the basket. The update targets every line of the product for this visit and
        // customer, not just this unit, because several units can share one product. An empty
        // result from buildOrderValues skips the refresh.
        ContentValues values = buildOrderValues(puomid,"vansales");
        if (values.size() != 0) {
            ContentValues vanShopBaskets = new ContentValues();
            vanShopBaskets.put("order_qty_uom",values.getAsString("order"));
            vanShopBaskets.put("foc_qty_uom",values.getAsString("foc"));
            database.update("vanshopbasket" , vanShopBaskets, "productid = ? AND custid = ? AND visitid = ?",
                    new String[]{values.getAsString("productid"), String.valueOf(custid), String.valueOf(visitid)});
        }
    }

    /**
     * A route row is identified by routeid, custid and visitdte together; only userid and weekno
     * change on update.
     */
    public void setRoute(int routeid,int userid, int weekno, int custid, String visitdte){
        String query = "SELECT _id FROM route WHERE routeid = " + routeid + " AND custid = " + custid + " AND visitdte = ?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(visitdte)});
        ContentValues values = new ContentValues();
        values.put("userid", Integer.valueOf(userid));
        values.put("weekno", Integer.valueOf(weekno));

        if (cursor.moveToFirst()) {
            database.update("route", values, "routeid = ? AND custid =? AND visitdte=?", new String[]{String.valueOf(routeid), String.valueOf(custid), String.valueOf(visitdte)});
        } else {
            values.put("routeid",Integer.valueOf(routeid));
            values.put("custid",Integer.valueOf(custid));
            values.put("visitdte",visitdte);
            database.insert("route", null, values);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    public void setProductVariant(int productvariantid, int productgroupid, int productsegmentid, int productbaseid, String sname, String lname, String usecostorcatchw, String rec_planorgen, String createddte, String updateddte){
        ContentValues values = new ContentValues();
        values.put("productgroupid", productgroupid);
        values.put("productsegmentid", productsegmentid);
        values.put("productbaseid", productbaseid);
        values.put("sname", sname);
        values.put("lname", lname);
        Cursor cursor = database.rawQuery("SELECT 1 FROM pvariant WHERE productvariantid = ?", new String[]{String.valueOf(productvariantid)});
        if (cursor.getCount() > 0) {
            database.update("pvariant", values, "productvariantid = ?", new String[]{String.valueOf(productvariantid)});
        } else {
            values.put("productvariantid", Integer.valueOf(productvariantid));
            database.insert("pvariant", null, values);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Plain insert with no existence check, so calling it twice adds two payment lines.
     */
    public void insertCollPayBasket(int visitid,int custid, int iscash, String amount){
        ContentValues values = new ContentValues();
        values.put("visitid",visitid);
        values.put("custid", custid);
        values.put("iscash", iscash);
        values.put("amount",amount);
        database.insert("collpaybasket", null, values);
    }

    /**
     * Keyed by promoincvid; amount and percentage are stored as the strings passed in.
     */
    public void setPromoIncv(int promoincvid, int promotionid, int incvtypeid, String amount, int quantity, int uomid, String percentage, int on_unit_price, int step){
        String query = "SELECT 1 FROM promoincv WHERE promoincvid = " + promoincvid;
        Cursor cursor = database.rawQuery(query, null);
        ContentValues values = new ContentValues();
        values.put("promotionid",promotionid);
        values.put("incvtypeid",incvtypeid);
        values.put("amount", amount);
        values.put("quantity",quantity);
        values.put("percentage", percentage);
        values.put("uomid",uomid);
        values.put("on_unit_price",on_unit_price);
        values.put("step",step);
        if(cursor.getCount() > 0){
            database.update("promoincv", values, "promoincvid = ?", new String[]{String.valueOf(promoincvid)});
        } else{
            values.put("promoincvid", promoincvid);
            database.insert("promoincv",null, values);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    public void setWarehouse(int warehouse_id, int product_id, int warehouse_qty, String lname, String sname) {
        // Composite key of warehouse and product, so one product can have a separate row in each
        // warehouse.
        String query = "SELECT 1 FROM warehouse WHERE warehouse_id = '" + warehouse_id + "' AND product_id = '" +  product_id + "'";
        Cursor cursorWarehouse = database.rawQuery(query,null);
        ContentValues values = new ContentValues();

        values.put("sname", sname);
        values.put("lname", lname);
        values.put("warehouse_qty", warehouse_qty);
        if (cursorWarehouse.getCount() > 0) {
            database.update("warehouse", values, "warehouse_id = ? AND product_id = ?", new String[]{String.valueOf(warehouse_id),String.valueOf(product_id)});
        } else {
            values.put("warehouse_id", warehouse_id);
            values.put("product_id", product_id);
            database.insert("warehouse",null, values);
        }
        if (!cursorWarehouse.isClosed()) {
            cursorWarehouse.close();
        }
    }

    /**
     * Plain insert with no existence check; the same invoice can be added to the basket more than
     * once.
     */
    public void insertCollInvBasket(int visitid,int custid, Long invid){
        ContentValues values = new ContentValues();
        values.put("visitid",visitid);
        values.put("custid", custid);
        values.put("invid", invid);
        database.insert("collinvbasket", null, values);
    }

    /**
     * Plain insert; batchid always starts at 0 for rows written here.
     */
    public void insertPromoSoCond(int promotionid, int conditionid, String invoiceno, int puomid, int qty, int userid, String amount){
        ContentValues values = new ContentValues();
        values.put("invoiceno",invoiceno);
        values.put("puomid",puomid);
        values.put("qty",qty);
        values.put("userid",userid);
        values.put("amount",amount);
        values.put("promotionid",promotionid);
        values.put("batchid",0);
        values.put("conditionid",conditionid);
        database.insert("promosocond", null, values);
    }

    /**
     * Plain insert; batchid always starts at 0 for rows written here.
     */
    public void insertPromoSoIncv(int promotionid, int incentiveid, String invoiceno, int puomid, int qty, int userid, String amount, String percentage){
        ContentValues values = new ContentValues();
        values.put("invoiceno",invoiceno);
        values.put("puomid",puomid);
        values.put("qty",qty);
        values.put("userid",userid);
        values.put("amount",amount);
        values.put("promotionid",promotionid);
        values.put("percentage",percentage);
        values.put("batchid",0);
        values.put("incentiveid",incentiveid);
        database.insert("promosoincv", null, values);
    }

    /**
     * Plain insert with no existence check, so each call adds a new answer row.
     */
    public void insertSurveyValueDetail(int surveyid, int questionid , String value, String mobilecreatedte, int userid){
        ContentValues values = new ContentValues();
        values.put("survey_id",surveyid);
        values.put("question_id",questionid);
        values.put("value",value);
        values.put("mobilecreatedte",mobilecreatedte);
        values.put("userid",userid);
        database.insert("survey_value_detail", null, values);
    }

    /**
     * Removes at most one shopbasket line, located by unit barcode and unit name rather than by
     * puomid, then refreshes the product's summary columns on the lines that remain.
     */
    public void removeShopBasketItem(int visitid,int custid, String uombarcode, String uomlname, int foc, int isManualfoc){
        int pid = 0;
        int id = 0;
        // The manual free-goods filter takes the place of the free-goods filter
        String filterFoc = "";
        // With foc 0 no free-goods condition is added, so the first matching line is taken whether
        // or not it is a free-goods line.
        if(foc==1) {
            filterFoc = " AND V.foc = " + String.valueOf(foc);
        }
        String filter = filterFoc;
        if(isManualfoc==1) {
            filter = " AND V.isManualfoc = " + String.valueOf(isManualfoc);
        }
        String query = "select V._id from shopbasket V  join puom P ON P.puomid=V.puomid  join uom U ON U.uomid=P.uomid  where V.visitid=" + String.valueOf(visitid) + " and V.custid=" + String.valueOf(custid) + filter + " and P.uombarcode=? and U.lname=?;";

        Cursor cursor1 = database.rawQuery(query, new String[]{String.valueOf(uombarcode), String.valueOf(uomlname)});
        if (cursor1.moveToFirst()) {
            id = cursor1.getInt(cursor1.getColumnIndex("_id"));
            // The puomid has to be read before the delete, since the row no longer exists
            // afterwards.
            pid = getPuomId(id,"shopbasket");
            database.delete("shopbasket", "_id=?", new String[] {String.valueOf(id)});
        }
        if (!cursor1.isClosed()) {
            cursor1.close();
        }

        // When nothing matched, pid is still 0 and buildOrderValues is called with it anyway.
        ContentValues values = buildOrderValues(pid,"presales");
        if (values.size() != 0) {
            ContentValues shopBaskets = new ContentValues();
            shopBaskets.put("order_qty_uom",values.getAsString("order"));
            shopBaskets.put("foc_qty_uom",values.getAsString("foc"));
            database.update("shopbasket" , shopBaskets, "productid = ? AND custid = ? AND visitid = ?",
                    new String[]{values.getAsString("productid"), String.valueOf(custid), String.valueOf(visitid)});
        }
    }

    /**
     * Keyed by stateid; countryid is updated along with the names.
     */
    public void setState(int stateId, int countryId, String lname, String sname, String createddte) {
        String query = "SELECT 1 FROM state WHERE stateid = " + stateId;
        Cursor cursorState = database.rawQuery(query, null);

        ContentValues values = new ContentValues();
        values.put("countryid", countryId);
        values.put("lname", lname);
        values.put("sname", sname);

        if (cursorState.getCount() > 0) {
            database.update("state", values, "stateid = ?", new String[]{String.valueOf(stateId)});
        } else {
            values.put("stateid", stateId);
            database.insert("state", null, values);
        }

        if (!cursorState.isClosed()) {
            cursorState.close();
        }
    }

    public void setProductSegment(int productsegmentid, int productbaseid, String sname, String lname, String usecostorcatchw, String rec_planorgen, String createddte, String updateddte){
        Cursor cursor = database.rawQuery("SELECT 1 FROM psegment WHERE productsegmentid = ?", new String[]{String.valueOf(productsegmentid)});
        ContentValues values = new ContentValues();
        values.put("productbaseid",productbaseid);
        values.put("sname", sname);
        values.put("lname",lname);
        if (cursor.getCount() > 0) {
            database.update("psegment", values, "productsegmentid = ?", new String[]{String.valueOf(productsegmentid)});
        } else {
            values.put("productsegmentid", Integer.valueOf(productsegmentid));
            database.insert("psegment", null, values);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * A detail row is matched on invoice number, unit, both free-goods flags, quantity and mobile
     * creation time. A call with a changed qty or timestamp therefore inserts a new row instead of
     * updating the earlier one.
     */
    public void setInvoiceDetails(int sodetailid, String invoiceno,int puomid,int qty,boolean foc, boolean isManualFoc,String uprice, String subtotal, String discount, String custdiscount,String tax, String linetotal, String mobilecreatedte, String second_currency_rounding, String third_currency_rounding){
        // The booleans are turned into 1 and 0 here and in the update arguments so they compare
        // against the stored integer flags.
        String query = "SELECT 1 FROM invoicedetails WHERE invoiceno = ? AND puomid = " + puomid + " AND FOC = " + (foc?1:0) + " AND isManualfoc = " + (isManualFoc?1:0) + " AND qty = " + qty + " AND mobilecreatedte = ?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(invoiceno), String.valueOf(mobilecreatedte)});

        ContentValues values = new ContentValues();
        values.put("sodetailid",sodetailid);
        values.put("uprice",uprice);
        values.put("subtotal",subtotal);
        values.put("discount",discount);
        values.put("custdiscount",custdiscount);
        values.put("tax",tax);
        values.put("linetotal",linetotal);
        values.put("second_currency_rounding",second_currency_rounding);
        values.put("third_currency_rounding",third_currency_rounding);
        values.put("batchid",0);

        if(cursor.getCount() > 0){
            database.update("invoicedetails", values, "invoiceno = ? AND puomid = ? AND FOC = ? AND isManualfoc = ? AND qty = ? AND mobilecreatedte = ?", new String[]{String.valueOf(invoiceno), String.valueOf(puomid), String.valueOf(foc ? 1 : 0), String.valueOf(isManualFoc ? 1 : 0),String.valueOf(qty),String.valueOf(mobilecreatedte)});
        } else{
            values.put("invoiceno", invoiceno);
            values.put("puomid",puomid);
            values.put("foc",foc);
            values.put("isManualFoc",isManualFoc);
            values.put("mobilecreatedte",mobilecreatedte);
            values.put("qty",qty);
            values.put("second_currency_rounding",second_currency_rounding);
            values.put("third_currency_rounding",third_currency_rounding);
            database.insert("invoicedetails",null, values);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Keyed by mustsell_id; start and end dates are replaced on every call.
     */
    public void setMustSell(int mustsellid, String name, int distributor_id, String startdte, String enddte, String updatedte){
        String query = "SELECT 1 FROM mustsell WHERE mustsell_id = " + mustsellid;
        Cursor cursor = database.rawQuery(query, null);

        ContentValues values = new ContentValues();
        values.put("distributor_id",distributor_id);
        values.put("name",name);
        values.put("startdte",startdte);
        values.put("enddte",enddte);
        values.put("updatedte",updatedte);

        if(cursor.getCount() > 0){
            database.update("mustsell",values,"mustsell_id = ?", new String[]{String.valueOf(mustsellid)});
        } else{
            values.put("mustsell_id", mustsellid);
            database.insert("mustsell",null,values);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    public void setPaymentMode(int paymentmodeid, String paymentmode, Boolean active) {
        String query = "SELECT 1 FROM payment_mode WHERE paymentmodeid = " + paymentmodeid;
        Cursor cursor = database.rawQuery(query, null);

        ContentValues values = new ContentValues();
        values.put("paymentmode", paymentmode);
        values.put("active", active);
        if (cursor.getCount() > 0) {
            database.update("payment_mode", values, "paymentmodeid = ?", new String[]{String.valueOf(paymentmodeid)});
        } else {
            values.put("paymentmodeid", paymentmodeid);
            database.insert("payment_mode", null, values);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    public void setAssetType(int typeid, String lname, String createddte) {
        String query = "SELECT 1 FROM assettype WHERE typeid = " + typeid;
        Cursor cursor = database.rawQuery(query, null);

        ContentValues values = new ContentValues();
        values.put("lname", lname);

        if (cursor.getCount() > 0) {
            database.update("assettype", values, "typeid = ?", new String[]{String.valueOf(typeid)});
        } else {
            values.put("typeid", typeid);
            database.insert("assettype", null, values);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    public void setBank(int bankid, String lname, String sname, String createddte) {
        String query = "SELECT 1 FROM bank WHERE bankid = " + bankid;
        Cursor cursor = database.rawQuery(query, null);

        ContentValues values = new ContentValues();
        values.put("lname", lname);
        values.put("sname", sname);

        if (cursor.getCount() > 0) {
            database.update("bank", values, "bankid = ?", new String[]{String.valueOf(bankid)});
        } else {
            values.put("bankid", bankid);
            database.insert("bank", null, values);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    public void setProductBrand(int productbrandid, String sname, String lname, String rec_planorgen, String usecostorcatchw, String createddte, String updateddte){
        ContentValues values = new ContentValues();
        values.put("sname",sname);
        values.put("lname",lname);
        Cursor cursor = database.rawQuery("SELECT 1 FROM pbrand WHERE productbrandid = ?", new String[]{String.valueOf(productbrandid)});
        if(cursor.getCount() > 0){
            database.update("pbrand", values, "productbrandid = ?", new String[]{String.valueOf(productbrandid)});
        } else {
            values.put("productbrandid", productbrandid);
            database.insert("pbrand", null, values);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

    }

    /**
     * Keyed by settingid; skey is a normal column and is overwritten on update.
     */
    public void setSwitchUserPassword(int settingid, String skey, String sval, String description, boolean issystem, String updatedte) {
        String query = "SELECT 1 FROM switchuserpassword WHERE settingid = " + settingid;
        Cursor cursor = database.rawQuery(query, null);

        ContentValues values = new ContentValues();
        values.put("description", description);
        values.put("skey", skey);
        values.put("sval", sval);
        values.put("issystem",issystem);
        values.put("updatedte", updatedte);

        if (cursor.getCount() > 0) {
            database.update("switchuserpassword", values, "settingid = ?", new String[]{String.valueOf(settingid)});
        } else {
            values.put("settingid", settingid);
            database.insert("switchuserpassword", null, values);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * A null where clause deletes every row; the table and its schema remain.
     */
    public void clearTable(String table) {
        this.database.delete(table, null, null);
    }

    /**
     * Save a cheque image record. Updates the record if the cheque number and image name
     * already exist, otherwise inserts a new one.
     *
     * @param saveType Cheque number
     * @param userId   User ID
     * @param imgName  Image name
     * @param imgPath  Image path
     * @param createDt Created date
     * @param createBy Created by
     * @param updateDt Updated date
     * @param updateBy Updated by
     */
    public void saveChequeImage(String saveType, int userId, String imgName, String imgPath, String createDt,
                                String createBy, String updateDt, String updateBy) {
        ContentValues values = new ContentValues();
        values.put("userid", userId);
        values.put("createdt", createDt);
        values.put("createby", createBy);
        values.put("updatedt", updateDt);
        values.put("updateby", updateBy);
        // batchid is reset to 0 on both the update and the insert path.
        values.put("batchid", 0);

        // The existence check is keyed on cheque number and image name. An update refreshes only
        // the user, audit fields and batchid.
        Cursor cursor = database.rawQuery("SELECT 1 FROM chequeimages WHERE chequeno = ? AND imgname = ? ",
                new String[]{saveType, imgName});
        if (cursor.getCount() > 0) {
            database.update("chequeimages", values, "chequeno = ? AND imgname = ?",
                    new String[]{saveType, imgName});
        } else {
            // These columns are set only on insert, so an existing row keeps its original path and
            // upload flag.
            values.put("imgpath", imgPath);
            values.put("imguploaded", 1);
            values.put("chequeno", saveType);
            values.put("imgname", imgName);
            database.insert("chequeimages", null, values);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Update the image file path in the respective table.
     * At most six images are allowed per record.
     */
    public void saveLimitedImage(String tableName, String imgTitle, String imgPath, String imgName, String columnName, String cName) {
        // tableName and columnName are joined into the SQL text and must be real table and column
        // names; only cName and imgName are bound.
        String query = "SELECT _id FROM " + tableName + " where " + columnName + " = ?;";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(cName)});
        // The cap counts every row for cName, whatever its image name. With 5 rows a sixth is
        // inserted; with 6 a toast is shown and nothing is saved.
        if (cursor.getCount() < 6) {
            String imageQuery = "SELECT _id FROM " + tableName + " WHERE " + columnName + " = ? AND imgname = ?";
            // An image already stored under the same cName and imgName is left as is: its path is
            // not updated and no message is shown.
            if (database.rawQuery(imageQuery, new String[]{String.valueOf(cName), String.valueOf(imgName)}).getCount() == 0) {
                ContentValues values = new ContentValues();
                values.put("imgtitle", imgTitle);
                // The user id comes from the current session, not from a parameter.
                values.put("userid", UserSession.getInstance().getUserId());
                values.put("imgpath", imgPath);
                values.put("imgname", imgName);
                values.put(columnName, cName);
                database.insert(tableName, null, values);
            }
        } else {
            Toast.makeText(context, R.string.err_exceedNumImage, Toast.LENGTH_LONG).show();
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Update the image file path in the respective table
     */
    public void saveSurveyImage(String saveType, String imgName, String imgPath, String createDt, String createBy, String updateDt, String updateBy) {
        ContentValues values = new ContentValues();
        values.put("createdt", createDt);
        values.put("createby", createBy);
        values.put("updatedte", updateDt);
        values.put("updateby", updateBy);
        values.put("batchid", 0);

        // Follows the same pattern as the cheque images: path, number, name and upload flag are
        // written only for a new row.
        Cursor cursor = database.rawQuery("SELECT 1 FROM surveyimages WHERE surveyno = ? AND imgname = ? ",
                new String[]{saveType, imgName});
        if (cursor.getCount() > 0) {
            database.update("surveyimages", values, "surveyno = ? AND imgname = ?",
                    new String[]{saveType, imgName});
        } else {
            values.put("imgpath", imgPath);
            values.put("surveyno", saveType);
            values.put("imgname", imgName);
            values.put("imguploaded", 1);
            database.insert("surveyimages", null, values);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Return the return number from returninv table when given _id of returninv
     *
     * @param id The _id from returninv table
     * @return String of return number
     */
    public String getReturnNo(String id) {
        // Returns "0" when no return matches the id.
        String returnNo = "0";
        String query = "SELECT _id, returnno FROM returninv WHERE _id=?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            returnNo = cursor.getString(cursor.getColumnIndex("returnno"));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return returnNo;
    }

    /**
     * This function will get the quantity of a puom valid for free of charge deduction
     *
     * @param promoId    Promotion ID
     * @param puomId     PUOM ID
     * @param tableToUse The table to use
     * @return Quantity in integer.
     */
    public int getFocQty(int promoId, int puomId, String tableToUse) {
        int recordQty = 0;
        // Sums FOC quantities of the promotion on every other puom. GROUP BY gives no row when
        // nothing matches, which leaves 0. With FOC rows (puom 5, qty 2) and (puom 7, qty 3),
        // calling with puom 5 returns 3.
        String query = " SELECT SUM(qty) AS qty "
                + "FROM " + tableToUse + " "
                + "WHERE promotionid = " + promoId + " "
                + "AND puomid <> " + puomId + " "
                + "AND foc = 1 "
                + " GROUP BY promotionid";
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            recordQty = cursor.getInt(0);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }

        return recordQty;
    }

    /**
     * Add new item to the basket with the specific visit ID and customer ID.
     * Nothing is inserted when the quantity is zero.
     *
     * @param visitId     Visit ID
     * @param custId      Customer ID
     * @param puomId      Prod UOM ID
     * @param qty         Qty
     * @param foc         FOC
     * @param uprice      Unit Price
     * @param subtotal    Sub-Total
     * @param discount    Discount
     * @param tax         Tax
     * @param linetotal   Line Total
     * @param promotionId Promotion ID
     * @return Row ID, or 0 when nothing was inserted
     */
    public long addBasketLine(int visitId, int custId, int puomId, int qty, int foc, String uprice,
                              String subtotal, String discount, String tax, String linetotal, int promotionId) {
        long rowId = 0;

        String query = "SELECT _id FROM vanshopbasket  WHERE visitid = " + visitId + " AND custid = " + custId + " AND puomid = " + puomId + " AND foc=" + foc + " AND isManualfoc = 0";
        // The product id and timestamp are looked up before the quantity check, so both run even
        // when nothing is inserted.
        int productId = getProductIdByPuom(puomId);
        String mCreateDateTime = new AmountFormatter(context).currentTimestamp();

        // Only zero is skipped; negative quantities are still inserted.
        if (qty != 0) {
            ContentValues values = new ContentValues();
            values.put("visitid", visitId);
            values.put("custid", custId);
            values.put("puomid", puomId);
            values.put("qty", qty);
            values.put("uprice", uprice);
            values.put("foc", foc);
            values.put("subtotal", subtotal);
            values.put("discount", discount);
            // A new line always starts with cdiscount "0.00", taxable 0 and isManualfoc "0".
            values.put("cdiscount", "0.00");
            values.put("tax", tax);
            values.put("taxable", 0);
            values.put("linetotal", linetotal);
            values.put("isManualfoc", "0");
            values.put("promotionid", promotionId);
            values.put("productid", productId);
            values.put("mobilecreatedte", mCreateDateTime);

            // insert returns -1 on failure. The result is therefore 0 when qty is 0, -1 on a
            // failed insert, and the new row id otherwise.
            rowId = database.insert("vanshopbasket", null, values);
        }

        return rowId;
    }

    /**
     * Get the list of collected invoices for a specific customer (dealer) and the invoices may be partially collected upfront.
     *
     * @param visitId Visit ID
     * @param custId  Customer ID
     * @return Rawcursor raw cursor object of invoice records.
     */
    public Cursor getCollectedInvoices(int visitId, int custId) {

        // Returns one row per collinvbasket line, so an invoice entered twice appears twice. The
        // caller closes the cursor.
        String query = "SELECT WI._id, WI.userid, WI.invoiceno, WI.invoicedte, WI.subtotal, WI.discount, WI.tax, WI.rounding, WI.grandtotal, WI.remarks "
                + " FROM collinvbasket CIB "
                + " JOIN winvoice WI ON WI._id = CIB.invid "
                + "WHERE CIB.visitid=" + String.valueOf(visitId) + " AND CIB.custid=" + String.valueOf(custId) + ";";
        return database.rawQuery(query, null);
    }

    /**
     * Get the list of products for a specific driver.
     *
     * @param ldriverId Driver ID
     * @param pGroup    Product Group
     * @return Cursor return product records from database.
     */
    public Cursor getProductList(int ldriverId, String pGroup) {
        String query;
        String filterGroup = "";
        String[] args = null;
        // Any value other than the "show all" label filters by group name through a bound
        // argument. Otherwise args stays null and the query has no placeholder.
        if (!context.getString(R.string.show_all).equals(pGroup)) {
            filterGroup = " AND P3.lname=? ";
            args = new String[]{String.valueOf(pGroup)};
        }
        // Driver 0 lists every product through its islduom=1 unit, without checking inventory, and
        // reports vehicleid as a literal 0.
        if (ldriverId == 0) {
            query = "SELECT P._id, PU.puomid, PU.uombarcode, U.lname, P.productid, P.lname as productname, " +
                    " P.productbaseid,P.productsegmentid,P.productgroupid,P.productbrandid, " +
                    " P.productvariantid,P.packtypeid,P.packsizeid, P.producttype, " +
                    " P1.lname AS base, P2.lname AS segment, P3.lname AS pgroup, " +
                    " P4.lname AS brand, P5.lname AS variant, P6.lname AS packtype, P7.lname AS packsize,  " +
                    String.valueOf(ldriverId) + " AS vehicleid " +
                    " FROM product P " +
                    " JOIN uom U ON U.uomid=PU.uomid " +
                    " JOIN puom PU ON P.productid=PU.productid " +
                    " JOIN pbase P1 ON P1.productbaseid = P.productbaseid " +
                    " JOIN psegment P2 ON P2.productsegmentid=P.productsegmentid " +
                    " JOIN pgroup P3 ON P3.productgroupid=P.productgroupid " +
                    " JOIN pbrand P4 ON P4.productbrandid=P.productbrandid " +
                    " JOIN pvariant P5 ON P5.productvariantid=P.productvariantid " +
                    " JOIN ppacktype P6 ON P6.packtypeid=P.packtypeid " +
                    " JOIN ppacksize P7 ON P7.packsizeid=P.packsizeid " +
                    " WHERE PU.islduom=1 " + filterGroup + " ORDER BY P.lname;";
        } else {  /* products in the vehicle's inventory with a saleable balance */
            // Lists products loaded on this vehicle whose latest saleable inventory row (highest
            // _id) has bal_qty above 0. For example, rows _id 10 with bal_qty 4 and _id 12 with
            // bal_qty 0 exclude the product, because only row 12 counts. GROUP BY keeps one row
            // per product.
            query = "SELECT P._id, PU.puomid, PU.uombarcode, U.lname, P.productid, P.lname as productname, " +
                    " P.productbaseid,P.productsegmentid,P.productgroupid,P.productbrandid, " +
                    " P.productvariantid,P.packtypeid,P.packsizeid, P.producttype, " +
                    " P1.lname AS base, P2.lname AS segment, P3.lname AS pgroup, " +
                    " P4.lname AS brand, P5.lname AS variant, P6.lname AS packtype, P7.lname AS packsize, " +
                    " IV.vehicleid AS vehicleid " +
                    " FROM product P " +
                    " JOIN uom U ON U.uomid=PU.uomid " +
                    " JOIN puom PU ON P.productid=PU.productid " +
                    " JOIN pbase P1 ON P1.productbaseid = P.productbaseid " +
                    " JOIN psegment P2 ON P2.productsegmentid=P.productsegmentid " +
                    " JOIN pgroup P3 ON P3.productgroupid=P.productgroupid " +
                    " JOIN pbrand P4 ON P4.productbrandid=P.productbrandid " +
                    " JOIN pvariant P5 ON P5.productvariantid=P.productvariantid " +
                    " JOIN ppacktype P6 ON P6.packtypeid=P.packtypeid " +
                    " JOIN ppacksize P7 ON P7.packsizeid=P.packsizeid " +
                    " JOIN van_inventory IV ON IV.productid=PU.productid " +
                    " WHERE IV.vehicleid=" + String.valueOf(ldriverId) + " " + filterGroup + " AND (SELECT bal_qty" +
                    " FROM van_inventory IV1 " +
                    " WHERE IV1._id = (SELECT MAX(_id) FROM van_inventory IV2" +
                    " WHERE IV2.saleable=1" +
                    " AND IV2.productid=PU.productid" +
                    " AND IV2.vehicleid=" + String.valueOf(ldriverId) + ")) > 0 " +
                    " GROUP BY P.productid ORDER BY P.lname;";
        }
        return database.rawQuery(query, args);
    }

    /**
     * This will get the customer list by certain condition.
     *
     * @param frmScreen 2: route customers up to the visit date, 3: all customers, otherwise: route customers of the visit date.
     * @param visitDate Route visit date
     * @param ldriverId Driver ID
     * @return Customer list record in cursor.
     */
    public Cursor getRouteCustomers(int frmScreen, String visitDate, int ldriverId) {
        // Default screen: customers routed on exactly visitDate, one row per customer. In SQLite
        // the bare columns come from the route row holding MAX(R._id), so the highest route id per
        // customer wins.
        String strSQL = "SELECT MAX(R._id) AS _id, R.userid, R.routeid, R.weekno, R.visitdte, R.custid, R.visitstatus, " +
                " C.name, C.altname, C.code, C.address1, C.address2, C.address3, C.gpslat, C.gpslng, " +
                " C.taxno, C1.sname AS C1sname, C2.sname AS C2sname, C3.lname AS C3sname, " +
                " CTC.name AS picname, CTC.tel " +
                " FROM route R " +
                " JOIN customer C ON R.custid=C.customerid " +
                " JOIN channel C1 ON C1.channelid=C.channel1 " +
                " JOIN channel C2 ON C2.channelid=C.channel2 " +
                " JOIN channel C3 ON C3.channelid=C.channel3 " +
                " LEFT JOIN contact CTC ON CTC.custid=C.customerid AND CTC.primaryctc=1 " +
                " WHERE R.userid=" + String.valueOf(ldriverId) + " AND R.visitdte=? GROUP BY R.custid ORDER BY C.name;";

        // Get all customers
        if (frmScreen == 3) {
            // frmScreen 3 ignores the route table. visitDate still fills the single placeholder
            // and is echoed back as visitdte, routeid, weekno and visitstatus are 0, and _id is
            // the customer row _id, not a route id.
            strSQL = "SELECT C._id, " + String.valueOf(ldriverId) + " AS userid , 0 AS routeid, "
                    + "0 AS weekno, ? as visitdte, C.customerid AS custid, "
                    + " 0 AS visitstatus, C.name, C.altname, C.code, C.address1, C.address2, C.address3, C.gpslat, C.gpslng, "
                    + " C.taxno, C1.sname AS C1sname, C2.sname AS C2sname, C3.lname AS C3sname, "
                    + " CTC.name AS picname, CTC.tel "
                    + " FROM customer C "
                    + " JOIN channel C1 ON C1.channelid=C.channel1 "
                    + " JOIN channel C2 ON C2.channelid=C.channel2 "
                    + " JOIN channel C3 ON C3.channelid=C.channel3 "
                    + " LEFT JOIN contact CTC ON CTC.custid=C.customerid AND CTC.primaryctc=1 ORDER BY C.name; ";
        }

        // Latest route entry per customer up to the visit date, not yet visited
        if (frmScreen == 2) {
            // frmScreen 2: the subquery takes the latest route row per customer across all users
            // and dates, and a customer is listed only if that latest row belongs to this driver,
            // falls on or before visitDate and is still unvisited (status null or 1). visitdte is
            // compared as text, so stored dates must sort correctly as strings.
            strSQL = "SELECT R._id, R.userid, R.routeid, R.weekno, R.visitdte, R.custid, R.visitstatus, " +
                    " C.name, C.altname, C.code, C.address1, C.address2, C.address3, C.gpslat, C.gpslng, " +
                    " C.taxno, C1.sname AS C1sname, C2.sname AS C2sname, C3.lname AS C3sname, " +
                    " CTC.name AS picname, CTC.tel " +
                    " FROM route R " +
                    " JOIN customer C ON R.custid=C.customerid " +
                    " JOIN channel C1 ON C1.channelid=C.channel1 " +
                    " JOIN channel C2 ON C2.channelid=C.channel2 " +
                    " JOIN channel C3 ON C3.channelid=C.channel3 " +
                    " LEFT JOIN contact CTC ON CTC.custid=C.customerid AND CTC.primaryctc=1 " +
                    " WHERE R.userid=" + String.valueOf(ldriverId) + " AND R.visitdte <= ? AND R._id IN (SELECT MAX(R._id) " +
                    " FROM route R " +
                    " JOIN customer C ON R.custid=C.customerid " +
                    " GROUP BY C.customerid) " +
                    " AND (R.visitstatus IS NULL OR R.visitstatus=1) ORDER BY C.name;";
        }

        // Each query variant has exactly one placeholder, so one bound argument serves all three.
        return database.rawQuery(strSQL, new String[]{String.valueOf(visitDate)});
    }

    /**
     * Get promotion condition details through promotionId
     *
     * @param promoId Promotion ID
     * @return A Cursor containing promotion records.
     */
    public Cursor getPromoConditions(long promoId) {
        // With the LEFT JOINs, a condition linked to several products, variants or groups returns
        // one row each. A condition with no links returns nulls in those columns. IFNULL turns
        // missing amounts and quantities into 0.
        String select = "SELECT"
                + " PC.promocondid,"
                + " PC.condtypeid,"
                + " IFNULL(PC.amount,0) AS amount,"
                + " IFNULL(PC.maxamount,0) AS maxamount,"
                + " IFNULL(PC.quantity,0) AS quantity,"
                + " IFNULL(PC.maxquantity,0) AS maxquantity,"
                + " U.lname as uomname,"
                + " P.lname AS productname,"
                + " PV.lname AS variantname,"
                + " PG.lname AS groupname,"
                + " PCP.exclude,"
                + " P.refno"
                + " FROM promocond PC"
                + " LEFT JOIN promocondprod PCP ON PCP.promocondid = PC.promocondid"
                + " LEFT JOIN product P ON P.productid = PCP.productid"
                + " LEFT JOIN pvariant PV ON PV.productvariantid = PCP.variantid"
                + " LEFT JOIN pgroup PG ON PG.productgroupid = PCP.groupid"
                + " LEFT JOIN uom U ON U.uomid = PC.uomid"
                + " WHERE PC.promotionid = " + promoId;

        return database.rawQuery(select, null);
    }

    /**
     * Get daily visit details of a driver together with both planned route and unplanned visit.
     *
     * @param visitdte Visit date
     * @param driverId Driver ID
     * @return Cursor return visit details record.
     */
    public Cursor getDailyVisitDetails(String visitdte, int driverId) {
        // Combines actual visits, with status forced to 3, and planned route entries still at
        // status 1 for the same date. UNION drops rows that are identical in every column. Only
        // the date part is compared, so visitdte must be in 'YYYY-MM-DD' form, and it is bound
        // twice.
        String strSQL = "SELECT V._id AS _id, V.startdte AS startdte, V.enddte AS enddte, V.custid AS custid, 3 AS visitstatus,"
                + " C.code AS code, C.name AS name"
                + " FROM visits V"
                + " JOIN customer C ON C.customerid=V.custid"
                + " WHERE strftime('%Y-%m-%d', V.startdte) = ?"
                + " AND V.userid=" + String.valueOf(driverId)
                + " UNION "
                + "SELECT R._id AS _id, R.visitdte AS startdte, '' AS enddte, R.custid AS custid, R.visitstatus AS visitstatus,"
                + " C.code AS code, C.name AS name"
                + " FROM route R"
                + " JOIN customer C ON C.customerid=R.custid"
                + " WHERE R.visitstatus=1 AND R.userid=" + String.valueOf(driverId) + " AND strftime('%Y-%m-%d', R.visitdte) = ?;";

        Log.d("getDailyReportCustomerVisitDetails", strSQL);
        return database.rawQuery(strSQL, new String[]{String.valueOf(visitdte), String.valueOf(visitdte)});
    }

    /**
     * Get the invoice details of a particular collection number
     *
     * @param id           Not used
     * @param collectionNo Collection No
     * @return Return Invoice details in cursor
     */
    public Cursor getCollectionInvoices(String id, String collectionNo) {
        // Returns one row per invoice and payment pair, so a collection with several payment rows
        // repeats each invoice. The id parameter is not read.
        String strSQL = "SELECT C.refno AS custcode, C.name AS custname, CHDR.collectionno, I.invoiceno, WI.grandtotal AS amount, CHDR.amount as collamount,CP.iscash,CHDR.collectiondate,WI.invoicedte,C.customerid"
                + " FROM collecthdr CHDR"
                + " JOIN customer C ON C.customerid=CHDR.custid"
                + " JOIN collinvoice I ON I.collectionno = CHDR.collectionno"
                + " JOIN winvoice WI ON WI.invoiceno = I.invoiceno"
                + " JOIN collpayment CP ON CHDR.collectionno = CP.collectionno"
                + " WHERE CP.collectionno = ?";

        Log.d("getReportCollectionMultipleInv", strSQL);
        return database.rawQuery(strSQL, new String[]{String.valueOf(collectionNo)});
    }

    /**
     * Return the return amount
     *
     * @param visitId Visit ID
     * @param custId  Customer ID
     * @param taxable 1: Taxable, 0: Non Taxable.
     * @return String return total subtotal in return.
     */
    public String getReturnSubtotal(int visitId, int custId, int taxable) {
        String subTotal = "0.00";
        // The aggregate always returns one row, so the result comes from String.valueOf(double). A
        // total of 12.5 comes back as "12.5" and an empty basket as "0.0"; the "0.00" default is
        // only a fallback.
        String query = "SELECT ROUND(IFNULL(SUM(subtotal), 0),2) as subtotal "
                + " FROM returnbasket "
                + " WHERE taxable=" + String.valueOf(taxable)
                + " AND visitid=" + String.valueOf(visitId) + " AND custid=" + String.valueOf(custId) + ";";
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            subTotal = String.valueOf(cursor.getDouble(cursor.getColumnIndex("subtotal")));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return subTotal;
    }

    /**
     * Add new survey value record.
     *
     * @param surveyHdrId   Survey Header ID (Survey ID)
     * @param visitid       Visit ID
     * @param puserId       User ID (Driver ID)
     * @param custid        Customer ID
     * @param mCreateDteStr Created date by mobile device.
     */
    public void addSurveyValue(int surveyHdrId, int visitid, int puserId, int custid, String mCreateDteStr) {
        ContentValues values = new ContentValues();
        values.put("survey_id", surveyHdrId);
        values.put("visitid", visitid);
        values.put("userid", puserId);
        values.put("custid", custid);
        values.put("mobilecreatedte", mCreateDteStr);

        database.insert("survey_value", null, values);
    }

    /**
     * Delete the matching row from vanshopbasket and update the order and FOC UOM quantities
     * of the remaining rows of the same product.
     *
     * @param mVisitId     Visit ID
     * @param mCustId      Customer ID
     * @param returnValue  UOM barcode
     * @param mUom         UOM
     * @param mFoc         FOC
     * @param mIsManualFoc isManual Foc?
     */
    public void updateBasketUom(int mVisitId, int mCustId, String returnValue, String mUom, int mFoc, int mIsManualFoc) {
        int PuomId = 0;

        String mAddCondition = "";
        // foc=1 limits the match to FOC rows. When neither flag is set, any row with this barcode
        // and UOM matches.
        if (mFoc == 1) {
            mAddCondition = " AND V.foc = " + mFoc;
        }

        // The manual FOC condition replaces the FOC condition
        if (mIsManualFoc == 1) {
            mAddCondition = " AND V.isManualfoc = " + mIsManualFoc;
        }

        String strSQL = "select V._id from vanshopbasket V "
                + " join puom P ON P.puomid=V.puomid "
                + " join uom U ON U.uomid=P.uomid "
                + " where V.visitid=" + String.valueOf(mVisitId) + " and V.custid=" + String.valueOf(mCustId)
                + mAddCondition
                + " and P.uombarcode=? and U.lname=?;";

        Cursor cursor = database.rawQuery(strSQL, new String[]{String.valueOf(returnValue), String.valueOf(mUom)});
        // Only the first matching row is deleted, even when several match.
        if (cursor.moveToFirst()) {
            int mTableId = cursor.getInt(cursor.getColumnIndex("_id"));

            // The puom is read before the delete, because the row cannot be read afterwards.
            PuomId = getPuomId(mTableId, "vanshopbasket");

            database.delete("vanshopbasket", "_id=?",
                    new String[]{String.valueOf(mTableId)});
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }

        // The computed values are applied only when the map is non-empty. Their "order" and "foc"
        // entries are written to every remaining basket row of the same product for this customer
        // and visit.
        ContentValues values = buildOrderValues(PuomId, "vansales");
        if (values.size() != 0) {
            ContentValues values2 = new ContentValues();
            values2.put("order_qty_uom", values.getAsString("order"));
            values2.put("foc_qty_uom", values.getAsString("foc"));

            database.update("vanshopbasket", values2, "productid = ? AND custid = ? AND visitid = ?",
                    new String[]{values.getAsString("productid"), String.valueOf(mCustId), String.valueOf(mVisitId)});
        }
    }

    /**
     * To save New Township
     * @param subdistrictid subdistrict id
     * @param districtid districtid
     * @param name township name
     * @param altname other language
     */
    public void saveSubdistrict(int subdistrictid, int districtid, String name, String altname, String ename) {
        // Upsert keyed on subdistrictid.
        String query = "SELECT 1 FROM subdistrict WHERE subdistrictid = " + subdistrictid;
        Cursor cursor = database.rawQuery(query, null);
        ContentValues values = new ContentValues();
        values.put("districtid", districtid);
        values.put("lname", name);
        values.put("sname", altname);
        values.put("ename", ename);

        if (cursor.getCount() > 0) {
            database.update("subdistrict", values, "subdistrictid = ?",
                    new String[]{String.valueOf(subdistrictid)});
        } else {
            // The key is set only on insert, so an update never changes it.
            values.put("subdistrictid", subdistrictid);
            database.insert("subdistrict", null, values);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * To save New document status
     * @param docstatusid - doc status id
     * @param docstatus - status
     * @param ename - english name
     */
    public void saveDocumentStatus(int docstatusid, String docstatus, String ename) {
        String query = "SELECT 1 FROM documentstatus WHERE documentstatusid = " + docstatusid;
        Cursor cursor = database.rawQuery(query, null);
        ContentValues values = new ContentValues();
        values.put("description", docstatus);
        // batchid is reset to 0 whether the row is updated or inserted.
        values.put("batchid", 0);

        if (cursor.getCount() > 0) {
            database.update("documentstatus", values, "documentstatusid = ?",
                    new String[]{String.valueOf(docstatusid)});
        } else {
            values.put("documentstatusid", docstatusid);
            database.insert("documentstatus", null, values);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * To save New Country
     * @param stateid country id
     * @param state country name
     * @param aname other language
     */
    public void saveCountry(int stateid, String state, String aname, String ename) {
        String query = "SELECT 1 FROM country WHERE countryid = " + stateid;
        Cursor cursor = database.rawQuery(query, null);
        ContentValues values = new ContentValues();
        values.put("lname", state);
        values.put("sname", aname);

        if (cursor.getCount() > 0) {
            database.update("country", values, "countryid = ?",
                    new String[]{String.valueOf(stateid)});
        } else {
            // The key is set only on insert; aname is stored as sname.
            values.put("countryid", stateid);
            database.insert("country", null, values);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * To save New Packsize
     * @param packSizeId pack size id
     * @param sname short name
     * @param lname long name
     */
    public void savePackSize(int packSizeId, String sname, String lname, String remark, String packsize, String altname, String size) {
        ContentValues values = new ContentValues();
        values.put("sname", sname);
        values.put("lname", lname);
        // Upsert by packsizeid. Only sname and lname are stored.
        Cursor cursor = database.rawQuery("SELECT 1 FROM ppacksize WHERE packsizeid = ?", new String[]{String.valueOf(packSizeId)});
        if (cursor.getCount() > 0) {
            database.update("ppacksize", values, "packsizeid = ?", new String[]{String.valueOf(packSizeId)});
        } else {
            values.put("packsizeid", packSizeId);
            database.insert("ppacksize", null, values);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * delete customer asset for sync
     * @param assetNumber customer asset no
     */
    public void deleteCustAsset(String assetNumber) {
        database.delete("custasset", "assetnumber=?", new String[]{assetNumber});
    }

    /**
     * Check if the geofencing config is on/off
     *
     * @return boolean return true if geofencing config turned on.
     */
    public boolean isGeofencingEnforced() {
        boolean isGeofencingOn = false;
        AmountFormatter amountFormatter = new AmountFormatter(context);
        // Only the first user row is read. With no user row the result is false.
        String query = "SELECT enforcegeofencing FROM user;";
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            isGeofencingOn = amountFormatter.parseBoolean(cursor.getString(cursor.getColumnIndex("enforcegeofencing")));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }

        return isGeofencingOn;
    }

    /**
     * Check if the customer item is under customer block list.
     *
     * @param customerId Customer ID
     * @return boolean return true if customer is blocked.
     */
    public boolean isCustomerBlocked(int customerId) {
        boolean isBlocked = false;
        String query = "SELECT block FROM customer WHERE customerid = " + customerId;
        Cursor cursor = database.rawQuery(query, null);
        // Returns true only when block equals 1. An unknown customer gives false.
        if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("block")) == 1) {
            isBlocked = true;
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }

        return isBlocked;
    }

    /**
     * To get invoice number from invoice id
     * @param id id
     * @return invoice no
     */
    public String getInvoiceNo(String id) {
        // Returns "0" when no invoice matches the id.
        String invoiceNo = "0";
        String query = "SELECT _id, invoiceno FROM winvoice WHERE _id=?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            invoiceNo = cursor.getString(cursor.getColumnIndex("invoiceno"));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return invoiceNo;
    }

    /**
     * Returns the first matching row's quantity, not a sum; 0 when nothing matches.
     */
    public int getReturnQty(int visitId, int custId, int puomId) {
        int qty = 0;
        String query = "SELECT IFNULL(qty,0) as qty "
                + "FROM returnbasket "
                + " WHERE custid=" + String.valueOf(custId) + " AND visitid=" + String.valueOf(visitId)
                + " AND puomid=" + String.valueOf(puomId);
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            qty = cursor.getInt(cursor.getColumnIndex("qty"));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return qty;
    }

    /**
     * Returns 0 when no row matches. The table named must have _id and puomid columns.
     */
    public int getPuomId(int mSelectedId, String mTableName) {
        int PuomId = 0;

        String strSQL = "SELECT puomid FROM " + mTableName + " WHERE _id = " + mSelectedId;
        Cursor cursor = database.rawQuery(strSQL, null);
        if (cursor.moveToFirst()) {
            PuomId = cursor.getInt(0);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }

        return PuomId;
    }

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

    public String getNonCreditPaymentText(int visitId, int custId) {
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

    /**
     * Builds the order and FOC summary of the basket for the product of a puom
     * @param puomid product UOM whose product is looked up
     * @param from "presales" or "vansales", selects the basket to read
     * @return values with order, foc and productid
     */
    public ContentValues buildOrderValues(int puomid, String from){
        ContentValues values = new ContentValues();
        String order = "";
        String foc = "";
        String packageType = "";
        int productID = 0;
        String query = "";
        Cursor data2 = null;
        query = "SELECT productid FROM puom WHERE puomid = "+puomid;
        Cursor data1 = database.rawQuery(query, null);
        if(data1.moveToFirst()){
            productID = data1.getInt(0);
            // Any value other than "presales" or "vansales" leaves data2 null. The result then
            // gets empty order and foc strings but still has the productid.
            if(from.equals("presales")) {
                data2 = getShopBasketUoms(String.valueOf(productID), SalesOrderState.getInstance().getWarehouseId());
            } else if(from.equals("vansales")){
                data2 = getVanBasketUoms(String.valueOf(productID), SalesOrderState.getInstance().getWarehouseId());
            }
            if(data2!=null){
                if(data2.moveToFirst()){
                    while (!data2.isAfterLast()) {
                        int gotFOC = data2.getInt(4);
                        int manualFOC = data2.getInt(5);
                        // A line counts as an order only when neither FOC flag is set, and as FOC
                        // only when manualFOC is 1. Lines with gotFOC 1 and manualFOC 0 appear in
                        // neither string. The columns are read by position: 2 is the quantity
                        // text, 3 the package type, 4 and 5 the flags.
                        if(gotFOC==0 && manualFOC==0){
                            packageType = data2.getString(3);
                            order += packageType + " " + data2.getString(2) + "/";
                        }
                        if(manualFOC==1){
                            packageType = data2.getString(3);
                            foc += packageType + " " + data2.getString(2) + "/";
                        }
                        data2.moveToNext();
                    }
                }
                if(!data2.isClosed()) { //close cursor
                    data2.close();
                }
                // Entries are joined with "/". For example, "CTN 2/PCS 5/" becomes "CTN 2/PCS 5".
                if(order.endsWith("/")){
                    order = order.substring(0, order.length()-1); //remove last /
                }
                if(foc.endsWith("/")){
                    foc = foc.substring(0, foc.length()-1); //remove last /
                }
            }
            // These keys are only set when the puom exists. An unknown puomid returns empty values
            // with no keys at all.
            values.put("order", order);
            values.put("foc", foc);
            values.put("productid", productID);
        }
        if(!data1.isClosed()) { //close cursor
            data1.close();
        }

        return values;
    }

    /**
     * Method to get all collection payment basket items
     * @param visitid visit of the payments
     * @param customerID customer of the payments
     * @return cursor after running the query
     */
    public Cursor getCollectPaymentBasket(int visitid, int customerID){
        Cursor cursor;

        // The left joins keep payments that have no bank or credit note, with null names in those
        // columns.
        String selectQuery = "SELECT PB._id, PB.amount, PB.iscash,PB.isbank,B.lname AS bankname, PB.bank_id, PB.chequedate, PB.chequeno, PB.remarks, " +
                " CN.creditnoteno, CN.creditnotedt, PB.iscreditnote," +
                "PB.account_no,PB.effective_date,PB.email " +
                " FROM collpaybasket PB " +
                " LEFT JOIN bank B ON B.bankid=PB.bank_id " +
                " LEFT JOIN creditnote CN ON CN.creditnoteno = PB.creditnoteno" +
                " WHERE PB.visitid=" + String.valueOf(visitid) +
                " AND PB.custid=" + String.valueOf(customerID) +
                " ORDER BY PB.iscash DESC, PB.iscreditnote ASC"; //cash first, then credit notes last

        cursor = database.rawQuery(selectQuery, null);
        return cursor;
    }

    /**
     * Method to get customers by area
     * @param area refer to table area
     * @return get customer list filtered by area
     */
    public Cursor getCustomersByArea(String area){
        Cursor cursor;

        boolean filterByArea = !"".equals(area);
        // Inner joins mean only customers with a contact, area, key account and all three channels
        // are listed. An empty area lists every such customer. Otherwise the filter is on the
        // area's lname, not its id.
        String selectQuery = "SELECT C._id, C.customerid, C.name, C.altname, C.code, C.address1, C.address2, C.address3, CTC.tel, C.gpslng, " +
                " C.poscode, C.area, A.lname AS areaname, C.keyacct, K.lname AS keyacctname, C.pricegroup, " +
                " C1.lname AS C1lname, C2.lname AS C2lname, C3.lname AS C3lname, " +
                " C1.sname AS C1sname, C2.sname AS C2sname, C3.lname AS C3sname, " +
                " C.paytype, C.creditterm, C.creditlmt, C.currcredit, C.taxstatus, C.taxexemptno, C.taxno, " +
                " C.opendte, C.block, C.remarks " +
                " FROM customer C " +
                " JOIN contact CTC ON CTC.custid = C.customerid " +
                " JOIN area A ON A.areaid = C.area " +
                " JOIN keyacct K ON K.keyacctid = C.keyacct " +
                " JOIN channel C1 ON C1.channelid=C.channel1 " +
                " JOIN channel C2 ON C2.channelid=C.channel2 " +
                " JOIN channel C3 ON C3.channelid=C.channel3 " +
                (filterByArea?" WHERE A.lname=?":"");

        Log.d("getCustomersByArea", selectQuery);
        cursor = database.rawQuery(selectQuery, filterByArea ? new String[]{String.valueOf(area)} : null);
        return cursor;
    }

    public Cursor getVanInventoryReport(String where, String orderby){
        Cursor cursor;

        // where is pasted between the JOIN and GROUP BY, so it must be empty or start with a space
        // and WHERE. orderby goes last and must carry its own ORDER BY. GROUP BY gives one row per
        // product across all report dates unless where restricts it.
        String selectQuery = "SELECT VIR._id, VIR.productid, P.lname AS productname, "+
                " P.refno, VIR.saleable, P.refno, VIR.reportdte, P.producttype, "+
                " IFNULL(opening_balance,0) AS prev_bal_qty, "+
                " IFNULL(replenishment,0) AS rep_qty, "+
                " IFNULL(warehouse_return,0) AS wh_out_qty, "+
                " IFNULL(sales,0) AS sale_qty, "+
                " IFNULL(customer_return,0) AS ret_qty, "+
                " IFNULL(adjustment_in,0) AS s_in_qty, "+
                " IFNULL(adjustment_out,0) AS s_out_qty, "+
                " IFNULL(closing_balance, 0) AS bal_qty, "+
                " IFNULL(closing_amount, 0) AS closing_amt "+
                " FROM van_inventory_rpt VIR "+
                " JOIN product P ON P.productid = VIR.productid "+
                where +
                " GROUP BY VIR.productid "+orderby;

        cursor = database.rawQuery(selectQuery, null);
        return cursor;
    }

    public String getPromotionTitle(long promotionid){
        Cursor cursor;

        String selectQuery="SELECT title FROM promotionhdr WHERE _id = "+promotionid;
        cursor = database.rawQuery(selectQuery, null);
        String title="";

        if(cursor.moveToFirst()){
            // Stays empty when no promotion has this _id.
            title = cursor.getString(cursor.getColumnIndex("title"));
        }
        if(!cursor.isClosed()){cursor.close();}

        return title;
    }

    public String getStocktakeQty(String reportdate, int productID, int custid){
        Cursor cursor;

        // reportdate must be in yyyy-MM-dd form to equal the strftime output. The result is an
        // empty string when the customer has no stocktake for that day.
        String selectQuery="SELECT total_qty from stocktake WHERE strftime('%Y-%m-%d', stocktakedte) = ? "+
                " AND productid = "+productID+" AND custid = ? GROUP BY productid";

        cursor = database.rawQuery(selectQuery, new String[]{reportdate, String.valueOf(custid)});
        String total_qty="";

        if(cursor.moveToFirst()){
            total_qty = cursor.getString(cursor.getColumnIndex("total_qty"));
        }
        if(!cursor.isClosed()){
            cursor.close();
        }

        return total_qty;
    }

    public Cursor getStockRotationBySurvey(String surveyNo){
        Cursor cursor;
        String selectRotationQuery = "SELECT RT._id, RT.stockrotationid, RT.stockrotationstatus"+
                " FROM stock_rotation RT"+
                " JOIN survey S ON RT.stockrotationid = S.stock_rotation_id"+
                " where S.surveyno = ?;";

        cursor = database.rawQuery(selectRotationQuery, new String[]{surveyNo});
        return cursor;
    }

    public int getPuomLdu(int productid, int uomid){
        Cursor cursor;

        // Defaults to 1 when no puom row exists, so multiplying a quantity by it leaves the
        // quantity unchanged.
        int ldu = 1;
        String query="SELECT ldu FROM puom WHERE productid = "+productid+ " AND uomid = "+uomid;
        cursor = database.rawQuery(query, null);
        if(cursor.moveToFirst()){
            ldu = cursor.getInt(0);
        }
        if(!cursor.isClosed()){cursor.close();}

        return ldu;
    }

    /**
     * Total FOC quantity of a product in the van shop basket, in lowest units
     * @param productId product to sum
     * @param visitId visit of the basket
     * @param customerId customer of the basket
     * @return FOC quantity, 0 if none
     */
    public int getVanFocQty(int productId, int visitId, int customerId){
        Cursor cursor;

        int qty=0;
        // The quantity is converted to lowest units. For example, 2 lines of ldu 24 plus 3 lines
        // of ldu 1 gives 2*24 + 3*1 = 51. GROUP BY yields no row when nothing matches, so qty
        // stays 0.
        String selectQuery = " SELECT SUM(qty*PU.ldu) AS qty FROM vanshopbasket VSB "+
                " JOIN puom PU ON PU.puomid = VSB.puomid "+
                " WHERE VSB.visitid = "+visitId+" AND VSB.custid = "+customerId+
                " AND VSB.productid = "+productId+" AND FOC = 1"+
                " GROUP BY VSB.productid ";

        cursor = database.rawQuery(selectQuery, null);
        if(cursor.moveToFirst()){
            qty = cursor.getInt(cursor.getColumnIndex("qty"));
        }
        if(!cursor.isClosed()){cursor.close();}

        return qty;
    }

    public Cursor getCustomerGps(int customerID){
        Cursor cursor = null;

        String selectQuery = "SELECT  gpslat, gpslng FROM customer WHERE customerid = "+customerID;
        cursor = database.rawQuery(selectQuery, null);

        return cursor;
    }

    public Cursor getSalesHistory(long histid){
        Cursor cursor;

        int productuomid=0;
        int customerid=0;

        String selectQuery="SELECT productuomid, customerid "+
                " FROM saleshist WHERE _id = "+histid;
        cursor = database.rawQuery(selectQuery, null);
        if(cursor.moveToFirst()){
            productuomid = cursor.getInt(cursor.getColumnIndex("productuomid"));
            customerid = cursor.getInt(cursor.getColumnIndex("customerid"));
        }
        if(!cursor.isClosed()){cursor.close();}

        // If histid has no row, both ids stay 0 and the query runs with 0 for each. The history
        // returned is for the same product UOM and customer as that row, newest first.
        String query2="SELECT _id, transdate, transref, saleqty, focqty, amount "+
                " FROM saleshist "+
                " WHERE productuomid="+String.valueOf(productuomid)+
                " AND customerid="+String.valueOf(customerid)+
                " ORDER BY transdate desc, transref desc;";
        cursor = database.rawQuery(query2, null);

        return cursor;
    }

    public Cursor getCollectionSummary(String reportdate){
        Cursor cursor;

        // COUNT(custid) counts collection headers, so a customer with two collections on the day
        // counts twice.
        String query1="SELECT COUNT(custid) as ttlcustomer, ROUND(IFNULL(SUM(amount),0),2) as collected "+
                " FROM collecthdr WHERE strftime('%Y-%m-%d', collectiondate)=?;";
        cursor = database.rawQuery(query1, new String[]{reportdate});

        return cursor;
    }

    /**
     * Get the name of the newest available version, or an empty string if there is none
     */
    public String getLatestVersionName(){
        Cursor cursor;

        String selectQuery2="SELECT newversionname FROM app_update"+
                " ORDER BY newversioncode DESC LIMIT 1";
        cursor = database.rawQuery(selectQuery2, null);
        String version_name = "";
        if(cursor.moveToFirst()){
            version_name = cursor.getString(0);
        }
        if(!cursor.isClosed()){cursor.close();}

        return version_name;
    }

    public void saveQuestionType(int question_type_id, String description){
        String query="SELECT 1 FROM question_type WHERE question_type_id  = ?";
        Cursor mCount = database.rawQuery(query, new String[] {String.valueOf(question_type_id)});
        ContentValues values = new ContentValues();
        values.put("description", description);
        // Upsert: update the description when the id exists, otherwise insert it. The id is only
        // added to values for the insert, because the update keys on it in the where clause.
        if (mCount.getCount() > 0) {
            database.update("question_type", values, "question_type_id = ?", new String[] {String.valueOf(question_type_id)}); //update
        } else {
            values.put("question_type_id", question_type_id);
            database.insert("question_type",null, values); //insert
        }

        if(!mCount.isClosed()){mCount.close();}
    }

    public double getStockClosingAmount(String search){
        Cursor cursor;

        // The ternary binds only to the last string, so without a search term the filter is just "
        // WHERE VIR.saleable = 1 ". A non-empty search matches refno or lname anywhere in the
        // text. For example, "abc" binds "%abc%" twice. search must not be null.
        String query =" SELECT ROUND(IFNULL(SUM(VIR.closing_amount),0),2) AS totalamt "+
                " FROM van_inventory_rpt VIR "+
                " JOIN product P ON P.productid = VIR.productid "+
                ((search.length()) > 0 ? " WHERE (P.refno LIKE ? OR P.lname LIKE ?) AND saleable = 1 " : "" + " WHERE VIR.saleable = 1 ")+
                " ;";
        String[] args = (search.length()) > 0 ? new String[]{"%"+search+"%", "%"+search+"%"} : null;
        double totalamt = 0;
        cursor = database.rawQuery(query, args);
        if(cursor.moveToFirst()){
            totalamt = cursor.getDouble(cursor.getColumnIndex("totalamt"));
        }
        if(!cursor.isClosed()){cursor.close();}

        return totalamt;
    }

    public int getRouteCustomerId(int routeid){
        Cursor cursor;

        String sql="SELECT C._id FROM customer C JOIN route R ON R.custid=C.customerid WHERE R._id = "+routeid;
        cursor = database.rawQuery(sql, null);
        int rowid=0;
        if(cursor.moveToFirst()){
            // Returns the customer's row _id, not customerid, in the form getCustomerDetail takes.
            // It is 0 when the route or customer is missing.
            rowid = cursor.getInt(cursor.getColumnIndex("_id"));
        }
        if(!cursor.isClosed()){cursor.close();}

        return rowid;
    }

    public int getVanShopQty(int visitid, int customerID, int productID){
        Cursor cursor;

        int qty=0;
        // Sums every basket line of the product, FOC and non-FOC alike, in lowest units.
        String query2 = "SELECT SUM(VSB.qty*PU.ldu) AS qty "+
                " FROM vanshopbasket VSB "+
                " JOIN puom PU ON PU.puomid = VSB.puomid "+
                " WHERE VSB.visitid="+String.valueOf(visitid)+" AND VSB.custid="+String.valueOf(customerID)+
                " AND VSB.productid = "+productID+
                " GROUP BY VSB.productid";

        cursor = database.rawQuery(query2, null);
        if(cursor.moveToFirst()){
            qty = cursor.getInt(cursor.getColumnIndex("qty"));
        }
        if(!cursor.isClosed()){cursor.close();}

        return qty;
    }

    public Cursor getPromoConditionBasket() {
        Cursor cursor;
        SQLiteDatabase db;
        db = database;

        String selectQuery = "SELECT PCB.promotionid, PCB.conditionid, PCB.conditiontypeid, PCB.quantity, PCB.amount, PCB.puomid"+
                " FROM promo_condition_basket PCB"+
                " JOIN promo_valid PV ON PCB.promotionid = PV.promotionid AND PV.applied = 1";

        cursor = db.rawQuery(selectQuery, null);
        return cursor;
    }

    /**
     * Must-sell lists that apply to a customer, plus those that apply to all customers
     * @return cursor of must-sell lists, or null when no apply rule matches the customer
     */
    public Cursor getMustSellProducts(int visitid,int customerID){
        Cursor cursor = null;
        Cursor customerCursor = null, mustSellCursor = null;

        HashSet<Integer> ids = new HashSet<Integer>();
        String query=" SELECT keyacc_id, channel1_id, channel2_id, channel3_id, "+
            " area_id, customer_id, geography_id, outlettype_id FROM mustsellapply";
        customerCursor = database.rawQuery(query, null);
        // This stays true through the whole rule loop, so every rule's filter starts with WHERE.
        // It is reused further down to place the WHERE before the first collected id.
        Boolean first = true;
        if(customerCursor.moveToFirst()){
            while (!customerCursor.isAfterLast()) {
                String custSql = "";
                Boolean firstCondition = first;
                int keyaccid = customerCursor.getInt(customerCursor.getColumnIndex("keyacc_id"));
                int chanid1 = customerCursor.getInt(customerCursor.getColumnIndex("channel1_id"));
                int chanid2 = customerCursor.getInt(customerCursor.getColumnIndex("channel2_id"));
                int chanid3 = customerCursor.getInt(customerCursor.getColumnIndex("channel3_id"));
                int areaid = customerCursor.getInt(customerCursor.getColumnIndex("area_id"));
                int customerid = customerCursor.getInt(customerCursor.getColumnIndex("customer_id"));

                // A zero field in an apply rule acts as a wildcard and adds no condition. For
                // example, keyacc_id 5 with every other field 0 gives only " WHERE C.keyacct =
                // MS.keyacc_id ". A rule with all fields 0 gives no filter, so every apply row
                // joined to the customer matches.
                if (keyaccid != 0) {
                    if (firstCondition) {
                        custSql += " WHERE C.keyacct = MS.keyacc_id ";
                        firstCondition = false;
                    } else {
                        custSql += " AND C.keyacct = MS.keyacc_id ";
                    }
                }
                if (chanid1 != 0) {
                    if (firstCondition) {
                        custSql += " WHERE C.channel1 = MS.channel1_id ";
                        firstCondition = false;
                    } else {
                        custSql += " AND C.channel1 = MS.channel1_id ";
                    }
                }
                if (chanid2 != 0) {
                    if (firstCondition) {
                        custSql += " WHERE C.channel2 = MS.channel2_id";
                        firstCondition = false;
                    } else {
                        custSql += " AND C.channel2 = MS.channel2_id ";
                    }
                }
                if (chanid3 != 0) {
                    if (firstCondition) {
                        custSql += " WHERE C.channel3 = MS.channel3_id ";
                        firstCondition = false;
                    } else {
                        custSql += " AND C.channel3 = MS.channel3_id ";
                    }
                }
                if (areaid != 0) { //if not zero, then search
                    if (firstCondition) {
                        custSql += " WHERE C.area = MS.area_id ";
                        firstCondition = false;
                    } else {
                        custSql += " AND C.area = MS.area_id ";
                    }
                }
                if (customerid != 0) { //if not zero, then search
                    if (firstCondition) {
                        firstCondition = false;
                        custSql += " WHERE C.customerid = MS.customer_id ";
                    } else {
                        custSql += " AND C.customerid = MS.customer_id ";
                    }
                }

                // The customer id sits in the ON clause, so C is only ever that one customer. If
                // that customer does not exist, the join gives no rows.
                String mustSellQuery = "SELECT mustsell_id FROM mustsellapply MS JOIN customer C ON C.customerid = " + customerID + custSql;
                mustSellCursor = database.rawQuery(mustSellQuery, null);
                if (mustSellCursor.moveToFirst()) {
                    while (!mustSellCursor.isAfterLast()) {
                        int mustSellId = mustSellCursor.getInt(mustSellCursor.getColumnIndex("mustsell_id"));
                        // The HashSet drops ids that several rules match. Its iteration order does
                        // not matter, because the final query sorts by updatedte.
                        ids.add(mustSellId);
                        mustSellCursor.moveToNext();
                    }
                }
                if (!mustSellCursor.isClosed()) {
                    mustSellCursor.close();
                }
                customerCursor.moveToNext();
            }
        }
        if(!customerCursor.isClosed()){customerCursor.close();}

        Iterator iterator = ids.iterator();
        String where = "";
        while(iterator.hasNext()) {
            if (first) {
                where = " WHERE mustsell_id = " + iterator.next();
                first = false;
            } else {
                where += " OR mustsell_id = " + iterator.next();
            }

        }
        // When no rule matched, the method returns null and not an empty cursor. Lists with no
        // apply rules are not returned either, so callers must check for null.
        if(!where.isEmpty()) {
            String query2 = " SELECT _id, mustsell_id, name, startdte, enddte, updatedte " +
                " FROM mustsell " + where +
                " UNION " +
                " SELECT _id, mustsell_id, name, startdte, enddte, updatedte " +
                " FROM mustsell " +
                " WHERE mustsell_id NOT IN (SELECT mustsell_id FROM mustsellapply) "+ // lists without apply rules are available to all customers
                " ORDER BY updatedte DESC";

            cursor = database.rawQuery(query2, null);
        }

        return cursor;
    }

    public Cursor getCollectionsByDate(String reportdate){
        Cursor cursor;

        String selectQuery2 = "SELECT CHDR._id, CHDR.collectionno, CHDR.collectiondate, CHDR.custid, "+
                " CHDR.amount, C.name as custname, C.code as custcode "+
                " FROM collecthdr CHDR "+
                " JOIN customer C ON C.customerid=CHDR.custid "+
                " WHERE strftime('%Y-%m-%d', CHDR.collectiondate)=?;";
        cursor = database.rawQuery(selectQuery2, new String[]{reportdate});

        return cursor;
    }

    public void saveStockRotationStatus(int stockrotationid, String stockrotationsstatus){
        Cursor cursor;
        String query="SELECT 1 FROM stock_rotation WHERE stockrotationid = "+stockrotationid;
        cursor = database.rawQuery(query, null);

        ContentValues values = new ContentValues();
        values.put("stockrotationstatus",stockrotationsstatus);
        // Same upsert pattern as saveQuestionType, keyed on stockrotationid.
        if(cursor.getCount()>0) {
            database.update("stock_rotation", values, "stockrotationid = ?", new String[]{String.valueOf(stockrotationid)}); //update
        } else {
            values.put("stockrotationid",stockrotationid);
            database.insert("stock_rotation",null, values); //insert
        }
        if(!cursor.isClosed()){cursor.close();}
    }

    public void addVisitNoteProducts(long visitNoteId) {
        Cursor cursor;

        Time now = new Time();
        // Taken once, so every product row of this note gets the same createdte. Time formats in
        // the device's local time zone.
        now.setToNow();
        ContentValues visitNoteProductValues = new ContentValues();
        String visitDate = now.format("%Y-%m-%d %H:%M:%S");
        String query = "SELECT product_name from visitnotes_masterproducts where ischecked = 1;";
        cursor = database.rawQuery(query,null);
        if(cursor.moveToFirst()){
            while(!cursor.isAfterLast()){
                String productName = cursor.getString(0);
                // One ContentValues is reused. Each pass overwrites all three keys, so no value
                // carries over from the previous product.
                visitNoteProductValues.put("visitnoteid",visitNoteId);
                visitNoteProductValues.put("product_name",productName);
                visitNoteProductValues.put("createdte",visitDate);
                // Insert Values
                database.insert("visitnotes_products", null, visitNoteProductValues);
                cursor.moveToNext();
            }
        }
        if(!cursor.isClosed()) {
            cursor.close();
        }
    }

    public Cursor getInvoiceUomSummary(String invoiceno){
        Cursor cursor;

        // Quantities are summed per UOM without ldu conversion. For example, 2 cartons and 3
        // pieces come back as two separate rows, not as lowest units.
        String selectQuery2="SELECT SUM(WI.qty) AS qty, U.uomid, U.lname AS uomname "+
                " FROM winvoicedetails WI "+
                " JOIN puom PU ON PU.puomid = WI.puomid "+
                " JOIN uom U ON U.uomid = PU.uomid "+
                " WHERE invoiceno=? "+
                " GROUP BY U.uomid;";
        cursor = database.rawQuery(selectQuery2, new String[]{invoiceno});

        return cursor;
    }

    public int getPuomId(int productID, int uomID){
        Cursor cursor;

        String query2="SELECT _id, puomid FROM puom "+
                " WHERE productid="+String.valueOf(productID)+
                " AND uomid="+String.valueOf(uomID);

        cursor = database.rawQuery(query2, null);
        int puomid=0;
        if(cursor.moveToFirst()){
            // Stays 0 when the product has no row for that UOM.
            puomid = cursor.getInt(cursor.getColumnIndex("puomid"));
        }
        if(!cursor.isClosed()){cursor.close();}

        return puomid;
    }

    /**
     * Method to get all exist promotion incentive basket items
     * @return cursor after running the query
     */
    public Cursor getPromoIncentiveBasket() {
        Cursor cursor;
        SQLiteDatabase db;
        db = database;

        String selectQuery = "SELECT PIB.promotionid, PIB.incentiveid, PIB.incentivetypeid, PIB.puomid, "+
                "PIB.quantity, PIB.amount_discount, PIB.percentage_amount_discount"+
                " FROM promo_incentive_basket PIB"+
                " JOIN promo_valid PV ON PV.promotionid = PIB.promotionid AND PV.applied = 1"+
                " WHERE PIB.applied = 1";

        cursor = db.rawQuery(selectQuery, null);
        return cursor;
    }

    /**
     * Method to get customer details
     * @param id row id (_id) of the customer
     * @return cursor with the customer's details
     */
    public Cursor getCustomerDetail(int id){
        Cursor cursor;

        // Inner joins drop a customer that lacks a contact, area, key account or any of the three
        // channels. Several contacts give several rows. Image columns are null when the customer
        // has no default image.
        String selectQuery = "SELECT C._id, C.customerid, C.name, C.altname, C.code, C.address1, C.address2, C.address3, C.gpslat, C.gpslng, " +
                " C.poscode, C.area, A.lname AS areaname, C.keyacct, K.lname AS keyacctname, C.pricegroup, " +
                " C1.lname AS C1lname, C2.lname AS C2lname, C3.lname AS C3lname, CT.tel AS telno, " +
                " C.paytype, C.creditterm, C.creditlmt, C.currcredit, C.taxstatus, C.taxexemptno, C.taxno, " +
                " C.opendte, C.block, C.remarks,CImg.imgname,CImg.imgpath " +
                " FROM customer C " +
                " JOIN area A ON A.areaid = C.area " +
                " JOIN keyacct K ON K.keyacctid = C.keyacct " +
                " JOIN channel C1 ON C1.channelid=C.channel1 " +
                " JOIN channel C2 ON C2.channelid=C.channel2 " +
                " JOIN channel C3 ON C3.channelid=C.channel3 " +
                " JOIN contact CT ON CT.custid = C.customerid" +
                " LEFT JOIN customerimages CImg ON (CImg.custid=C.customerid AND CImg.defaultImg =1) " +
                " WHERE C._id = "+ id;

        cursor = database.rawQuery(selectQuery, null);
        return cursor;
    }

    public Cursor getOrderSummary(String reportdate){
        Cursor cursor;

        // Like the collection summary, this counts invoices, not distinct customers. IFNULL makes
        // the total 0.00 on a day with no invoices.
        String selectorderQuery="SELECT COUNT(custid) as ttlcustomer, ROUND(IFNULL(SUM(grandtotal),0),2) as orders "+
                " FROM invoice WHERE strftime('%Y-%m-%d', invoicedte)=?;";
        cursor = database.rawQuery(selectorderQuery, new String[]{reportdate});

        return cursor;
    }

    public void deleteVisitNotes(int customer_id,String createdDate){
        // createdDate must equal the stored createdte text exactly for any row to be deleted.
        database.delete("visitnotes", "custid=? AND createdte=?", new String[]{String.valueOf(customer_id),createdDate});
    }

    //Deletes the return basket rows of every puom with the given barcode
    public void deleteReturnByBarcode(String code){
        Cursor cursor;

        String sql="SELECT puomid FROM puom where uombarcode = ?";
        cursor = database.rawQuery(sql, new String[]{String.valueOf(code)});
        // One barcode can belong to several product UOMs. The return lines of each one are
        // deleted.
        if(cursor.moveToFirst()){
            while(!cursor.isAfterLast()){
                String deleteItem = "Delete from returnbasket WHERE puomid = "+cursor.getInt(cursor.getColumnIndex("puomid"));
                database.execSQL(deleteItem);
                cursor.moveToNext();
            }
        }
        if(!cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Method to display all areas which are in customer list
     * @return areas which are in customer list
     */
    public Cursor getAreasWithCustomers(){
        Cursor cursor;

        String sql=" SELECT _id, areaid, sname, lname FROM area "+
                " WHERE areaid IN (SELECT DISTINCT area FROM customer) "+
                " ORDER BY lname;";
        cursor = database.rawQuery(sql, null);

        return cursor;
    }

    /**
     * Get the shop basket line of a product UOM in a visit
     * @param puomId product UOM of the line
     * @return shop basket rows of that product UOM and visit
     */
    public Cursor getShopBasket(int puomId, int visitId) {
        Cursor row;
        SQLiteDatabase db;
        db = database;

        //Prepare the SQL string.
        String selectItemQuery = "SELECT _id, puomid, foc, isManualfoc, qty, uprice, " +
                "subtotal, discount, tax, linetotal " +
                " FROM shopbasket " +
                " WHERE puomid=" + String.valueOf(puomId)+
                " AND visitid=" + String.valueOf(visitId) +
                ";";

        //Query the database and store the result in the Cursor
        row = db.rawQuery(selectItemQuery, null);

        return row;
    }

    public Cursor getInvoicesByDate(String reportdate){
        Cursor cursor;

        String selectQuery2 = "SELECT W._id, W.invoiceno, W.invoicedte, W.custid, "+
                " W.subtotal, W.discount, W.tax, W.rounding, "+
                " W.grandtotal, W.remarks, W.deliverydte, "+
                " C.name as custname, C.code as custcode, D.description AS status "+
                " FROM invoice W "+
                " JOIN customer C ON C.customerid=W.custid "+
                " LEFT JOIN documentstatus D ON D.documentstatusid = W.documentstatusid "+
                " WHERE strftime('%Y-%m-%d', invoicedte)=?;";
        cursor = database.rawQuery(selectQuery2, new String[]{reportdate});

        return cursor;
    }

    public String getCustomerName(int customerId) {
        String name = "";
        String sql = "SELECT name FROM customer C WHERE customerid=".concat(String.valueOf(customerId));
        Cursor cursor = this.database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            name = cursor.getString(cursor.getColumnIndex("name"));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return name;
    }

    public void deleteVisitNote(int customerId, String noteId) {
        this.database.delete("visitnotes", "custid=? AND _id=?", new String[]{String.valueOf(customerId), noteId});
    }

    public void setBtPrinter(String printer) {
        ContentValues values = new ContentValues();
        values.put("sval", printer);
        // update never inserts. If no BTPrinter row exists, nothing is saved.
        this.database.update("appsettings", values, "skey=?", new String[]{"BTPrinter"});
    }

    public int getCustomerIdByRowId(int rowId) {
        int customerId = 0;
        // Maps a row _id to the customer's customerid. Returns 0 when no row matches.
        String sql = "SELECT customerid FROM customer WHERE _id=".concat(String.valueOf(rowId));
        Cursor cursor = this.database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            customerId = cursor.getInt(cursor.getColumnIndex("customerid"));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return customerId;
    }

    public Cursor getAssetStates() {
        String sql = "SELECT _id, assetstateid, lname FROM assetstate;";
        return this.database.rawQuery(sql, null);
    }

    public Cursor getVanInventoryUoms(int productId, int saleable) {
        // Returns one row per UOM of the product, largest unit (highest ldu) first. Each row
        // carries the balance of the newest van_inventory row (highest _id) for the given saleable
        // flag. Because the WHERE tests IV.productid, a product with no such inventory row returns
        // no rows at all.
        String sql = "SELECT IV._id, U.sname AS uomname, IV.bal_qty, PU.ldu  FROM puom PU  LEFT JOIN van_inventory IV ON IV.productid=PU.productid  AND IV._id = (SELECT MAX(_id) FROM van_inventory IV2  WHERE IV2.productid=PU.productid AND IV2.saleable = " + saleable + ")  JOIN uom U ON U.uomid = PU.uomid  WHERE IV.productid = ".concat(String.valueOf(productId)) + " ORDER BY PU.ldu DESC";
        return this.database.rawQuery(sql, null);
    }

    public Cursor getReturnSummaryByDate(String date) {
        // date must be YYYY-MM-DD to equal the strftime output. COUNT(custid) counts return
        // documents, so one customer with two returns counts as 2. IFNULL yields 0 on a day with
        // no returns.
        String sql = "SELECT COUNT(custid) as ttlcustomer, ROUND(IFNULL(SUM(grandtotal),0),2) as returned  FROM returninv WHERE strftime('%Y-%m-%d', returndte)=?;";
        return this.database.rawQuery(sql, new String[]{String.valueOf(date)});
    }

    public void deleteCollectionBasketItem(String rowId) {
        this.database.delete("collpaybasket", "_id=?", new String[]{rowId});
    }

    public double getCreditRemaining(int customerId) {
        double remaining = 0.0;
        // A missing limit or balance counts as 0. For example, limit 1000 and balance 250 give
        // 750, while no limit and balance 250 gives -250. Returns 0.0 when the customer does not
        // exist.
        String sql = "SELECT (IFNULL(creditlmt,0.00) - IFNULL(currcredit,0.00)) as remains FROM customer WHERE customerid = ".concat(String.valueOf(customerId));
        Cursor cursor = this.database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            remaining = cursor.getDouble(cursor.getColumnIndex("remains"));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return remaining;
    }

    public Cursor getVanShopBasket(int puomId, int visitId) {
        String sql = "SELECT _id, puomid, foc, isManualfoc, qty, uprice, subtotal, discount, tax, linetotal  FROM vanshopbasket  WHERE puomid=".concat(String.valueOf(puomId)) + " AND visitid=" + String.valueOf(visitId) + ";";
        return this.database.rawQuery(sql, null);
    }

    public Cursor getReturnsByDate(String date) {
        String sql = "SELECT W._id, W.returnno, W.returndte, W.custid,  W.invoiceno, W.grandtotal as retamount, W.retreason, W.remarks,  C.name as custname, C.code as custcode  FROM returninv W  JOIN customer C ON C.customerid=W.custid  WHERE strftime('%Y-%m-%d', W.returndte)=?;";
        return this.database.rawQuery(sql, new String[]{String.valueOf(date)});
    }

    public String getBtPrinter() {
        String printer = "";
        Cursor cursor = this.database.rawQuery("SELECT sval FROM appsettings WHERE skey='BTPrinter'", null);
        if (cursor.moveToFirst()) {
            printer = cursor.getString(cursor.getColumnIndex("sval"));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return printer;
    }

    public void setHttpSetting(String httpsetting) {
        ContentValues values = new ContentValues();
        values.put("sval", httpsetting);
        // As with the printer, the HTTP row must already exist.
        this.database.update("appsettings", values, "skey=?", new String[]{"HTTP"});
    }

    public int getPromoBalanceQty(int productId, int puomId) {
        // Stays 0 when the product has no promochecktemp row.
        int balQty = 0;
        String sql = "SELECT bal_qty FROM promochecktemp WHERE productid = ".concat(String.valueOf(productId));
        Cursor cursor = this.database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            balQty = cursor.getInt(cursor.getColumnIndex("bal_qty"));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        // Converts the balance from base units into this UOM. For example, bal_qty 25 with ldu 12
        // gives 2, because integer division drops the remainder.
        String ldusql = "SELECT ldu FROM puom WHERE puomid = ".concat(String.valueOf(puomId));
        Cursor lducursor = this.database.rawQuery(ldusql, null);
        if (lducursor.moveToFirst()) {
            int ldu = lducursor.getInt(0);
            // An ldu of 0 counts as 1 so the int division cannot throw. If the puom row is
            // missing, the balance is returned unconverted.
            if (ldu == 0) {
                ldu = 1;
            }
            balQty /= ldu;
        }
        if (!lducursor.isClosed()) {
            lducursor.close();
        }
        return balQty;
    }

    public Cursor getBanks() {
        String sql = "SELECT _id, bankid, lname FROM bank ORDER BY lname;";
        return this.database.rawQuery(sql, null);
    }

    public Cursor getVisitDates(int userId) {
        // Dates come from visits and from route rows whose visitstatus is neither 0 nor 1. Each is
        // reduced to YYYY-MM-DD, returned once and newest first.
        String sql = "SELECT DISTINCT A.seldate FROM (SELECT DISTINCT strftime('%Y-%m-%d', startdte) AS seldate FROM visits WHERE userid=" + String.valueOf(userId) + " UNION SELECT DISTINCT strftime('%Y-%m-%d', visitdte) AS seldate FROM route WHERE userid=" + String.valueOf(userId) + " AND visitstatus <> 0 AND visitstatus <> 1) A ORDER BY A.seldate DESC;";
        return this.database.rawQuery(sql, null);
    }

    public Cursor getVanSalesSummaryByDate(String date) {
        // Same rules as the return summary. visitid > 0 limits the count to invoices made during a
        // visit.
        String sql = "SELECT COUNT(custid) as ttlcustomer, ROUND(IFNULL(SUM(grandtotal),0),2) as vansales  FROM winvoice WHERE strftime('%Y-%m-%d', invoicedte)=?  AND visitid > 0 ";
        return this.database.rawQuery(sql, new String[]{String.valueOf(date)});
    }

    public void setHttpsSetting(String httpssetting) {
        ContentValues values = new ContentValues();
        values.put("sval", httpssetting);
        // The HTTPS row must already exist for this to have any effect.
        this.database.update("appsettings", values, "skey=?", new String[]{"HTTPS"});
    }

    public Cursor getDistributorInfo(int userId) {
        String sql = "SELECT D.lname AS companyname, D.address1 AS dadd1, D.address2 AS dadd2,  D.address3 AS dadd3, D.taxno AS disttax, U.name AS username  FROM distributor D  JOIN user U ON U.distributorid = D.distributorid  WHERE U.userid=".concat(String.valueOf(userId)) + ";";
        return this.database.rawQuery(sql, null);
    }

    public Cursor getReplenishQty(int productId, int puomId) {
        // Quantities are listed largest unit first. Only productId filters the rows.
        String sql = " SELECT  R.qty, U.sname  FROM replenishbasket R  JOIN puom PU ON R.puomid = PU.puomid  JOIN product P ON P.productid = PU.productid  JOIN uom U ON U.uomid = PU.uomid  WHERE P.productid = ".concat(String.valueOf(productId)) + " ORDER BY PU.ldu DESC";
        return this.database.rawQuery(sql, null);
    }

    public Cursor getVanInvoicesByDate(String date) {
        // status is a fixed -1 on every row.
        String sql = "SELECT W._id, W.invoiceno, W.invoicedte, W.custid,  W.subtotal, W.discount, W.tax, W.rounding,  W.grandtotal, W.remarks, W.collectionno, -1 AS status,  C.name as custname, C.code as custcode  FROM winvoice W  JOIN customer C ON C.customerid=W.custid  WHERE strftime('%Y-%m-%d', invoicedte)=?  AND W.visitid > 0 ";
        return this.database.rawQuery(sql, new String[]{String.valueOf(date)});
    }

    public String getBaseCurrencySymbol() {
        String basecurrencysymbol = "";
        String sql = "SELECT sval FROM appsettings WHERE skey = 'BASE_CURRENCY_SYMBOL'";
        Cursor cursor = this.database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            basecurrencysymbol = cursor.getString(0);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return basecurrencysymbol;
    }

    public void setWebServiceUrl(String url) {
        ContentValues values = new ContentValues();
        values.put("sval", url);
        // The WebService row must already exist for this to have any effect.
        this.database.update("appsettings", values, "skey=?", new String[]{"WebService"});
    }

    public Cursor getMessagesForCustomer(int customerId) {
        Set<Integer> setMessageId = new HashSet<>();
        // Each messagesapply row targets customers with up to six criteria. A criterion of 0 means
        // that field is not filtered on. geography_id and outlettype_id are read here but never
        // used in the filter.
        Cursor ma_cursor = this.database.rawQuery(" SELECT keyacc_id, channel1_id, channel2_id, channel3_id,  area_id, customer_id, geography_id, outlettype_id FROM messagesapply", null);
        if (ma_cursor.moveToFirst()) {
            while (!ma_cursor.isAfterLast()) {
                // Each messagesapply row builds its own filter from the criteria it sets
                Boolean isFirst = true;
                int maKeyAcct = ma_cursor.getInt(ma_cursor.getColumnIndex("keyacc_id"));
                int maChannel1 = ma_cursor.getInt(ma_cursor.getColumnIndex("channel1_id"));
                int maChannel2 = ma_cursor.getInt(ma_cursor.getColumnIndex("channel2_id"));
                int maChannel3 = ma_cursor.getInt(ma_cursor.getColumnIndex("channel3_id"));
                int maArea = ma_cursor.getInt(ma_cursor.getColumnIndex("area_id"));
                int maCustomer = ma_cursor.getInt(ma_cursor.getColumnIndex("customer_id"));
                // Only the first set criterion adds WHERE and later ones add AND. A row with every
                // criterion at 0 leaves this empty.
                String messquery = "";
                if (maKeyAcct != 0) {
                    if (isFirst.booleanValue()) {
                        isFirst = false;
                        messquery = " WHERE C.keyacct = MA.keyacc_id ";
                    } else {
                        messquery = messquery + " AND C.keyacct = MA.keyacc_id ";
                    }
                }
                if (maChannel1 != 0) {
                    if (isFirst.booleanValue()) {
                        isFirst = false;
                        messquery = " WHERE C.channel1 = MA.channel1_id ";
                    } else {
                        messquery = messquery + " AND C.channel1 = MA.channel1_id ";
                    }
                }
                if (maChannel2 != 0) {
                    if (isFirst.booleanValue()) {
                        isFirst = false;
                        messquery = " WHERE C.channel2 = MA.channel2_id";
                    } else {
                        messquery = messquery + " AND C.channel2 = MA.channel2_id ";
                    }
                }
                if (maChannel3 != 0) {
                    if (isFirst.booleanValue()) {
                        isFirst = false;
                        messquery = " WHERE C.channel3 = MA.channel3_id ";
                    } else {
                        messquery = messquery + " AND C.channel3 = MA.channel3_id ";
                    }
                }
                if (maArea != 0) {
                    if (isFirst.booleanValue()) {
                        isFirst = false;
                        messquery = " WHERE C.area = MA.area_id ";
                    } else {
                        messquery = messquery + " AND C.area = MA.area_id ";
                    }
                }
                if (maCustomer != 0) {
                    if (isFirst.booleanValue()) {
                        isFirst = false;
                        messquery = " WHERE C.customerid = MA.customer_id ";
                    } else {
                        messquery = messquery + " AND C.customerid = MA.customer_id ";
                    }
                }
                // The filter built from one row is run against every messagesapply row, not just
                // that one. Any rule whose columns match this customer's on those fields adds its
                // message_id. With an empty filter, every message_id in messagesapply is
                // collected.
                String query = "SELECT message_id FROM messagesapply MA JOIN customer C ON C.customerid = " + customerId + messquery;
                Cursor messages_cursor = this.database.rawQuery(query, null);
                if (messages_cursor.moveToFirst()) {
                    while (!messages_cursor.isAfterLast()) {
                        // The set removes duplicates when several rules point at the same message.
                        setMessageId.add(messages_cursor.getInt(messages_cursor.getColumnIndex("message_id")));
                        messages_cursor.moveToNext();
                    }
                }
                if (!messages_cursor.isClosed()) {
                    messages_cursor.close();
                }
                ma_cursor.moveToNext();
            }
        }
        if (!ma_cursor.isClosed()) {
            ma_cursor.close();
        }
        // The collected ids become one OR chain, e.g. ids {4, 9} give " WHERE message_id = 4 OR
        // message_id = 9".
        Boolean isFirst2 = true;
        String query2 = "";
        for (Integer messageId : setMessageId) {
            if (isFirst2.booleanValue()) {
                isFirst2 = false;
                query2 = " WHERE message_id = " + messageId;
            } else {
                query2 = query2 + " OR message_id = " + messageId;
            }
        }
        AmountFormatter fts = new AmountFormatter(context);
        String dte_query = fts.currentTimestamp();
        // enddte is compared to the timestamp as text, so both must use the same sortable format.
        // With no matching ids, this returns every message that has not ended. Otherwise it
        // returns the targeted messages plus the unended ones that have no messagesapply rule.
        // UNION drops rows that appear in both parts.
        String query3 = query2.isEmpty() ? "SELECT M._id as _id, M.title as title, M.content as content, M.startdte as startdte, M.enddte as enddte, M.updatedte as updatedte FROM messages M WHERE enddte >= '" + dte_query + "' ORDER BY M.updatedte DESC" : " SELECT M._id as _id, M.title as title, M.content as content, M.startdte as startdte, M.enddte as enddte, M.updatedte as updatedte FROM messages M  JOIN customer C ON C.customerid = " + customerId + query2 + " UNION  SELECT M._id as _id, M.title as title, M.content as content, M.startdte as startdte, M.enddte as enddte, M.updatedte as updatedte FROM messages M WHERE M.message_id NOT IN (SELECT message_id FROM messagesapply)  AND enddte >= '" + dte_query + "'  ORDER BY M.updatedte DESC";
        return this.database.rawQuery(query3, null);
    }

    public Cursor getCollectionPayments(int customerId, int userId) {
        // Joining collinvoice repeats a payment once per invoice in its collection. UNION
        // collapses those identical rows. Non-cash payments take their bank name from bank, so one
        // whose bank_id has no bank row is left out. Cash payments have no bank and get an empty
        // name. Payments with iscash other than 0 or 1 appear in neither part. The ORDER BY sorts
        // the combined result.
        String sql = "SELECT CHDR._id as _id, CHDR.collectiondate as collectiondate, CHDR.collectionno as collectionno, CPAY.iscash as iscash,  CPAY.bank_id as bank_id, CPAY.chequeno as chequeno, CPAY.chequedate as chequedate, CPAY.amount as amount, CPAY.remarks as remarks,  CPAY.account_no As banktfracc, CPAY.effective_date As effdt,CPAY.isbank as isbank,  B.lname AS bankname  FROM collecthdr CHDR  JOIN collinvoice CINV ON CINV.collectionno=CHDR.collectionno  JOIN collpayment CPAY ON CPAY.collectionno=CHDR.collectionno  JOIN bank B ON B.bankid=CPAY.bank_id  WHERE CHDR.custid=".concat(String.valueOf(customerId)) + " AND CHDR.userid=" + String.valueOf(userId) + " AND CPAY.iscash = 0 UNION SELECT CHDR._id, CHDR.collectiondate, CHDR.collectionno, CPAY.iscash,  CPAY.bank_id, CPAY.chequeno, CPAY.chequedate, CPAY.amount, CPAY.remarks,  CPAY.account_no As banktfracc, CPAY.effective_date As effdt,CPAY.isbank,  '' AS bankname  FROM collecthdr CHDR  JOIN collinvoice CINV ON CINV.collectionno=CHDR.collectionno  JOIN collpayment CPAY ON CPAY.collectionno=CHDR.collectionno  WHERE CHDR.custid=" + String.valueOf(customerId) + " AND CHDR.userid=" + String.valueOf(userId) + " AND CPAY.iscash = 1 ORDER BY CHDR.collectionno;";
        return this.database.rawQuery(sql, null);
    }

    public String getCompanyId() {
        String companyId = "";
        // Uses the most recently inserted user row. getDeviceId reads deviceid from the same row.
        Cursor cursor = this.database.rawQuery("SELECT companyid FROM user ORDER BY _id DESC LIMIT 1", null);
        if (cursor.moveToFirst()) {
            companyId = cursor.getString(0);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return companyId;
    }

    public String getDocumentStatusDescription(String documentStatusId) {
        String description = "";
        String sql = "SELECT description FROM documentstatus WHERE documentstatusid=?";
        Cursor cursor = this.database.rawQuery(sql, new String[]{String.valueOf(documentStatusId)});
        if (cursor.moveToFirst()) {
            description = cursor.getString(cursor.getColumnIndex("description"));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return description;
    }

    public int getUnreadMessageCount() {
        int messcount = 0;
        try {
            // COUNT always yields one row. Any failure is logged and 0 is returned.
            Cursor cursor = this.database.rawQuery("SELECT count(*) as counter FROM messages where has_read == 0;", null);
            if (cursor.moveToNext()) {
                messcount = cursor.getInt(cursor.getColumnIndex("counter"));
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.d("exxx", String.valueOf(e.getMessage()));
        }
        return messcount;
    }

    public Cursor getMustSellProducts(int messageId) {
        // messageId is matched against mustsell_id.
        String query = "SELECT MSP.qty AS quantity, P.lname AS productname, U.lname AS uomname, MSP.puomid FROM  mustsellproduct MSP JOIN puom PUOM ON PUOM.puomid = MSP.puomid JOIN product P ON P.productid = PUOM.productid JOIN uom U ON U.uomid = PUOM.uomid WHERE MSP.mustsell_id = " + messageId + " ORDER BY P.lname ASC";
        return this.database.rawQuery(query, null);
    }

    public Cursor getVanInvoicesForCustomer(int customerId, int userId) {
        // visitid > 0 keeps only invoices made during a visit. Sorted newest date first, then by
        // invoice number.
        String sql = "SELECT _id, invoicedte, invoiceno,   subtotal, custdiscount AS discount, tax, rounding, grandtotal,  remarks  FROM winvoice  WHERE custid=".concat(String.valueOf(customerId)) + " AND userid=" + String.valueOf(userId) + " AND visitid > 0  ORDER BY invoicedte DESC, invoiceno ASC;";
        return this.database.rawQuery(sql, null);
    }

    public Cursor getExpenseTypesByNo(String expenseno) {
        String query = "SELECT ET._id, ET.expense_type_id, ET.lname FROM expense_type ET JOIN expenses E ON ET.expense_type_id = E.expense_type_id where E.expenseno = ? ORDER BY ET.lname;";
        return this.database.rawQuery(query, new String[]{String.valueOf(expenseno)});
    }

    public Cursor getAltAddresses() {
        String dstlimit = String.valueOf(SalesOrderState.getInstance().getDistanceLimit());
        String query = "SELECT _id,altaddid,address1,address2, address3 FROM altaddress  where custid = '" + dstlimit + "';";
        return this.database.rawQuery(query, null);
    }

    public Cursor getProductInfo(int productId) {
        // The argument is matched against the row _id, not the productid column.
        String sql = "SELECT P.lname As productname, P.taxable, P.productid  FROM product P WHERE P._id=".concat(String.valueOf(productId));
        return this.database.rawQuery(sql, null);
    }

    public Cursor getInvoiceHistory(int customerId, int userId) {
        String sql = "SELECT _id, invoicedte, invoiceno, deliverydte,  subtotal, custdiscount AS discount, tax, rounding, grandtotal,  remarks  FROM invoice  WHERE custid=".concat(String.valueOf(customerId)) + " AND userid=" + String.valueOf(userId) + " ORDER BY invoicedte DESC, invoiceno ASC;";
        return this.database.rawQuery(sql, null);
    }

    public Cursor getExpenseByNo(String expenseno) {
        String query = "SELECT E._id,E.expenseno,E.title,ET.lname, E.value,E.remarks FROM expenses E JOIN expense_type ET ON ET.expense_type_id = E.expense_type_id where E.expenseno = ? and userid = ?;";
        // Only expenses belonging to the current session user are returned.
        return this.database.rawQuery(query, new String[]{String.valueOf(expenseno), String.valueOf(UserSession.getInstance().getUserId())});
    }

    public int getDeviceId() {
        int deviceId = 0;
        Cursor cursor = this.database.rawQuery("SELECT deviceid FROM user ORDER BY _id DESC LIMIT 1", null);
        if (cursor.moveToFirst()) {
            deviceId = cursor.getInt(0);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return deviceId;
    }

    public Cursor getProductDetails(int productId) {
        // Every lookup is an inner join, so a product missing any one of them returns no row. Most
        // columns share the name lname, so read them by position.
        String sql = "SELECT P.lname, PB.lname, PS.lname, PG.lname, PV.lname, PBR.lname, PPS.lname, PPT.lname, P.taxable FROM product P  JOIN pbase PB ON PB.productbaseid = P.productbaseid  JOIN psegment PS ON PS.productsegmentid = P.productsegmentid  JOIN pgroup PG ON PG.productgroupid = P.productgroupid  JOIN pvariant PV ON PV.productvariantid = P.productvariantid  JOIN pbrand PBR ON PBR.productbrandid = P.productbrandid  JOIN ppacksize PPS ON PPS.packsizeid = P.packsizeid  JOIN ppacktype PPT ON PPT.packtypeid = P.packtypeid   WHERE P.productid = "+productId;
        return this.database.rawQuery(sql, null);
    }

    public Cursor getReturnHistory(int customerId, int userId) {
        String sql = "SELECT _id, returndte, returnno, invoiceno, grandtotal, retreason, remarks  FROM returninv  WHERE custid=".concat(String.valueOf(customerId)) + " AND userid=" + String.valueOf(userId) + " ORDER BY returndte DESC, returnno ASC;";
        return this.database.rawQuery(sql, null);
    }

    public Cursor getExpenseGps(String expenseno) {
        String query = "SELECT _id,gps_lat,gps_long  FROM expenses where expenseno = ?";
        return this.database.rawQuery(query, new String[]{String.valueOf(expenseno)});
    }

    public int getProductIdByPuom(int puomId) {
        int productId = 0;
        String sql = "SELECT productid FROM puom WHERE puomid=".concat(String.valueOf(puomId));
        Cursor cursor = this.database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            productId = cursor.getInt(cursor.getColumnIndex("productid"));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return productId;
    }

    public Cursor getExpenseTypeList() {
        String sql = "SELECT ET._id, ET.expense_type_id, ET.lname FROM expense_type ET ORDER BY ET.lname;";
        return this.database.rawQuery(sql, null);
    }

    public Cursor getStocktakeDates(int customerId, int userId) {
        String sql = "SELECT DISTINCT strftime('%Y-%m-%d', stocktakedte) AS stocktakedte FROM stocktake  WHERE custid=".concat(String.valueOf(customerId)) + " AND userid=" + String.valueOf(userId) + " ORDER BY stocktakedte DESC;";
        return this.database.rawQuery(sql, null);
    }

    public String getInvoiceNoById(String invoiceId) {
        // Defaults to "0" rather than "" when no invoice has this _id.
        String invoiceNo = "0";
        String sql = "SELECT _id, invoiceno FROM invoice WHERE _id=?";
        Cursor cursor = this.database.rawQuery(sql, new String[]{String.valueOf(invoiceId)});
        if (cursor.moveToFirst()) {
            invoiceNo = cursor.getString(cursor.getColumnIndex("invoiceno"));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return invoiceNo;
    }

    public int getHttpSetting() {
        int httpsetting = 0;
        // A NULL value reads as 0, as does a missing row. getInt turns non-numeric text into 0.
        Cursor cursor = this.database.rawQuery("SELECT IFNULL(sval,0) FROM appsettings WHERE skey='HTTP'", null);
        if (cursor.moveToFirst()) {
            httpsetting = cursor.getInt(0);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return httpsetting;
    }

    public Cursor getPromoPuomsForProduct(int uomId) {
        // Lists every product in promochecktemp that has a puom in the given UOM.
        String sql = "SELECT PU._id, PU.puomid, P.productid, PU.uombarcode AS barcode, PCT.bal_qty AS vaninvbalqty,  P.lname AS productname, U.lname AS uomname, U.uomid  FROM promochecktemp PCT  JOIN product P ON PCT.productid = P.productid  JOIN puom PU ON PU.productid = P.productid AND PU.uomid = " + uomId + " JOIN uom U ON U.uomid=PU.uomid ORDER BY P.lname";
        return this.database.rawQuery(sql, null);
    }

    // RETURN BASKET ITEMS
    public Cursor getReturnBasketLines(int visitid, int custid) {
        String query =  "select r._id,PU.puomid,r.qty,r.uprice,r.retprice,r.subtotal,r.tax,r.linetotal,r.expiredte, P.lname As productname,PU.uombarcode as productcode, U.lname AS productuom " +
                "from returnbasket  r  JOIN puom PU ON PU.puomid=r.puomid " +
                "JOIN uom U ON U.uomid = PU.uomid " +
                "JOIN product P on P.productid = PU.productid " +
                "where r.visitid ="+ String.valueOf(visitid) +" and r.custid =" + String.valueOf(custid) +" order by P.lname" ;

        return database.rawQuery(query, null);

    }

    // Credit Note
    public Cursor getCollectionCreditNotes(String collectionNo) {
        String query = "SELECT creditnoteno, amount " +
                "FROM collpayment " +
                " WHERE collectionno=? and iscreditnote = 1;";

        return database.rawQuery(query, new String[]{String.valueOf(collectionNo)});
    }

    public int getHttpsSetting() {
        // IFNULL makes a NULL sval read as 0, and a missing HTTPS row also leaves 0, so callers
        // only ever see the stored value or 0.
        Cursor cursor = database.rawQuery("SELECT IFNULL(sval,0) FROM appsettings WHERE skey='HTTPS'", null);

        boolean webService = cursor.moveToFirst();
        int isHttps = 0;
        if(webService) {
            isHttps = cursor.getInt(0);
        }

        if(!cursor.isClosed()) {
            cursor.close();
        }

        return isHttps;
    }

    // CHECK IF PRODUCT TAXABLE OR NOT
    public int getPuomTaxable(int puomid) {
        String query = " SELECT P.taxable "+
                " FROM puom PU " +
                " JOIN product P ON P.productid=PU.productid " +
                " WHERE PU.puomid="+String.valueOf(puomid);

        Cursor cur = database.rawQuery(query, null);

        // Stays 0 when no puom row matches, so an unknown puomid reads as not taxable.
        int isTaxable = 0;

        if(cur.moveToFirst()) {
            isTaxable = cur.getInt(cur.getColumnIndex("taxable"));
        }

        if(!cur.isClosed()) {
            cur.close();
        }

        return isTaxable;
    }

    // RETURN BASKET LINEARRAY
    public Cursor getReturnBasketUomTotals(int visitid, int custid) {
        // GROUP BY gives one row per unit of measure. An empty basket returns no rows, not a zero
        // row.
        String query =  "SELECT SUM(RB.qty) AS qty, U.uomid, U.lname AS uomname " +
                " FROM returnbasket RB " +
                " JOIN puom PU ON PU.puomid = RB.puomid " +
                " JOIN uom U ON U.uomid = PU.uomid " +
                " WHERE RB.visitid="+String.valueOf(visitid)+" AND RB.custid="+String.valueOf(custid)+" " +
                "GROUP BY U.uomid;";

        return database.rawQuery(query, null);
    }

    // COLLECTION HEADER
    public Cursor getCollectionHeader(String collectionno) {
        String query = "SELECT C._id, C.collectiondate, C.collectionno, C.amount, " +
                " CS.name as custname, CS.address1, CS.address2, CS.address3, CS.taxno AS custtax, CS.poscode, CS.refno, " +
                " DS.lname AS distname, DS.address1 AS dadd1, DS.address2 AS dadd2, DS.address3 AS dadd3, DS.taxno as disttax, " +
                " DS.tel AS dtel, DS.ext AS dext, DS.mobile AS dmobile, DS.fax AS dfax, DS.email AS demail, " +
                " CTC.mobile, US.name AS username " +
                " FROM collecthdr C " +
                " JOIN customer CS On CS.customerid=C.custid " +
                " JOIN distributor DS ON DS.distributorid = CS.distributorid " +
                " JOIN contact CTC ON CTC.custid=CS.customerid AND primaryctc=1 " +
                " JOIN user US ON US.userid = C.userid " +
                " WHERE C.collectionno=?;";

        return database.rawQuery(query, new String[]{String.valueOf(collectionno)});
    }

    public Cursor getLastLoggedInUser() {
        String query =  "SELECT _id, userid, companyid, companyname, dbinstance, login, " +
                "name, identno, dob, jobtitle, lastlogindte, deviceid, vehicleid,ismanualfocallowed FROM user " +
                "ORDER BY lastlogindte DESC LIMIT 1;";

        return database.rawQuery(query, null);
    }

    // GET PROMOTION DETAILS
    public Cursor getPromotion(int promotionid) {
        String query = "SELECT title, description " +
                " FROM promotionhdr " +
                " WHERE promotionid=" + promotionid;

        return database.rawQuery(query, null);
    }

    // GET RETURN QTY TOTAL LINETOTAL
    public Cursor getReturnBasketTotals(int visitid, int custid) {
        // Each SUM is wrapped in IFNULL because SUM over no rows is NULL. An empty basket
        // therefore gives one row of zeros.
        String query = "SELECT ROUND(IFNULL(SUM(subtotal),0),2) AS subtotal, " +
                " ROUND(IFNULL(SUM(tax),0),2) AS tax, " +
                " ROUND(IFNULL(SUM(linetotal),0),2) as linetotal, " +
                " ROUND(ROUND(IFNULL(SUM(linetotal),0),2) + ROUND(IFNULL(SUM(tax),0),2),2) as grandtotal " +
                " FROM returnbasket " +
                " WHERE visitid="+String.valueOf(visitid)+" AND custid="+String.valueOf(custid)+";";
        return database.rawQuery(query, null);
    }

    public Cursor getCollectionInvoices(String collectionno) {
        String query = "SELECT CI._id, WI.invoiceno, WI.grandtotal AS amount FROM collinvoice CI " +
                " JOIN winvoice WI ON WI.invoiceno=CI.invoiceno " +
                " WHERE CI.collectionno=?;";

        return database.rawQuery(query, new String[]{String.valueOf(collectionno)});
    }

    public int getGeofencingRadius() {
        int radius = 0;

        // Reads the first row returned from user. Only that row's radius is used.
        Cursor cursor = database.rawQuery("SELECT maximumgeofencingradius FROM user;", null);

        if(cursor.moveToFirst()) {
            radius = cursor.getInt(cursor.getColumnIndex("maximumgeofencingradius"));
        }

        if(!cursor.isClosed()) {
            cursor.close();
        }

        // A missing user row or a radius below 1 falls back to the APP020 app setting. If that is
        // also absent, 0 is returned.
        if(radius < 1) {
            cursor = database.rawQuery("SELECT sval FROM appsettings " +
                    " WHERE skey ='APP020';", null);

            if (cursor.moveToFirst()) {
                radius = cursor.getInt(cursor.getColumnIndex("sval"));
            }

            if(!cursor.isClosed()) {
                cursor.close();
            }
        }
        return radius;
    }

    // GET PROMOTIONS BY CUSTOMER
    public Cursor getCustomerPromotions(int custid) {
        // LOOP assign promotion area/custo
        AmountFormatter formatter = new AmountFormatter(context);
        String currentTimestamp = formatter.currentTimestamp();
        // Collects promotion ids from every assignment row; the set keeps an id that several rows
        // match from being listed twice.
        HashSet<Integer> promoId = new HashSet<>();

        String query = "" +
                " SELECT keyacct, channel1, channel2, channel3, " +
                " areaid, custid, geoid, outlettypeid " +
                " FROM promoassign";

        Cursor cursor = database.rawQuery(query, null);
        if(cursor.moveToFirst() ) {
            while ( !cursor.isAfterLast() ) {
                int keyacctno = cursor.getInt(cursor.getColumnIndex("keyacct"));
                int channel1 = cursor.getInt(cursor.getColumnIndex("channel1"));
                int channel2 = cursor.getInt(cursor.getColumnIndex("channel2"));
                int channel3 = cursor.getInt(cursor.getColumnIndex("channel3"));
                int area = cursor.getInt(cursor.getColumnIndex("areaid"));
                int pcust = cursor.getInt(cursor.getColumnIndex("custid"));

                // each assignment row builds its own condition
                Boolean isInitCustPromo = true;
                String wherePromoAssign = "";
                if(keyacctno != 0) {
                    // CUSTOMER KEYACCT
                    if (isInitCustPromo) {
                        wherePromoAssign = " WHERE C.keyacct = PA.keyacct ";
                        isInitCustPromo = false;
                    } else {
                        wherePromoAssign += " AND C.keyacct = PA.keyacct ";
                    }
                }
                if (channel1 != 0) {
                    // CUSTOMER CHANNEL
                    if (isInitCustPromo) {
                        wherePromoAssign = " WHERE C.channel1 = PA.channel1 ";
                        isInitCustPromo = false;
                    } else {
                        wherePromoAssign += " AND C.channel1 = PA.channel1 ";
                    }
                }
                if (channel2 != 0) {
                    // CUSTOMER CHANNEL
                    if (isInitCustPromo) {
                        wherePromoAssign = " WHERE C.channel2 = PA.channel2 ";
                        isInitCustPromo = false;
                    } else {
                        wherePromoAssign += " AND C.channel2 = PA.channel2 ";
                    }
                }
                if (channel3 != 0) {
                    // CUSTOMER CHANNEL
                    if (isInitCustPromo) {
                        wherePromoAssign = " WHERE C.channel3 = PA.channel3 ";
                        isInitCustPromo = false;
                    } else {
                        wherePromoAssign += " AND C.channel3 = PA.channel3 ";
                    }
                }
                if (area != 0) {
                    // CUSTOMER AREA
                    if (isInitCustPromo) {
                        wherePromoAssign = " WHERE C.area = PA.areaid ";
                        isInitCustPromo = false;
                    } else {
                        wherePromoAssign += " AND C.area = PA.areaid ";
                    }
                }
                if (pcust != 0) {
                    // CUSTOMER SPECIFIC
                    if (isInitCustPromo) {
                        isInitCustPromo = false;
                        wherePromoAssign = " WHERE C.customerid = PA.custid ";
                    } else {
                        wherePromoAssign += " AND C.customerid = PA.custid ";
                    }
                }

                // When every assignment column is zero, wherePromoAssign is empty and the date and
                // active tests that follow attach to the JOIN's ON clause instead of a WHERE.
                query = "SELECT PA.promotionid" +
                    " FROM promoassign PA" +
                    " JOIN promotionhdr PH ON PA.promotionid = PH.promotionid" +
                    " JOIN customer C ON C.customerid = " + custid + wherePromoAssign +
                    " AND startdte <= '" + currentTimestamp + "'" +
                    " AND enddte >= '" + currentTimestamp + "'" +
                    " AND PH.active = 1";

                Cursor promoassign = database.rawQuery(query, null);

                if (promoassign.moveToFirst()) {
                    while (!promoassign.isAfterLast()) {
                        int _id = promoassign.getInt(promoassign.getColumnIndex("promotionid"));
                        promoId.add(_id);
                        promoassign.moveToNext();
                    }
                }
                if (!promoassign.isClosed()) {
                    promoassign.close();
                }
                cursor.moveToNext();
            }
        }
        if(!cursor.isClosed()) {
            cursor.close();
        }

        boolean initForLoop = true;
        String queryWhere = "";

        // Joins the matched ids with OR into one WHERE clause. For ids 3 and 7 it gives " WHERE
        // promotionid = 3 OR promotionid = 7".
        for(int promotionId : promoId) {
            if(initForLoop) {
                initForLoop = false;
                queryWhere = " WHERE promotionid = " + promotionId;
            } else {
                queryWhere += " OR promotionid = " + promotionId;
            }
        }

        // Returns the matched promotions plus every active, current promotion that has no
        // assignment row at all. UNION drops duplicate rows, and the ORDER BY sorts the combined
        // result.
        if(!queryWhere.isEmpty()) {
            query = " SELECT _id, title, description, startdte, enddte, porder " +
                " FROM promotionhdr " + queryWhere +
                " UNION " +
                " SELECT _id, title, description, startdte, enddte, porder " +
                " FROM promotionhdr WHERE promotionid NOT IN (SELECT promotionid FROM promoassign) " +
                " AND startdte <= '" + currentTimestamp + "' AND enddte >= '" + currentTimestamp + "' AND active = 1" +
                " ORDER BY startdte DESC, porder ASC";
        } else {
            // When no assignment matched, every active promotion within its date window is
            // returned, whether it is assigned or not.
            query = " SELECT _id, title, description, startdte, enddte, porder " +
                " FROM promotionhdr WHERE startdte <= '" + currentTimestamp + "'" +
                " AND enddte >= '" + currentTimestamp + "' AND active = 1 ORDER BY startdte DESC, porder ASC";
        }

        return database.rawQuery(query, null);
    }

    // GET RETURN INVOICE TOTAL
    public Cursor getReturnBasketTotalsNoTax(int visitid, int custid) {
        // Same shape as getReturnBasketTotals, except that grandtotal here is the rounded line
        // total alone, with no tax added.
        String query = "SELECT ROUND(IFNULL(SUM(subtotal),0),2) AS subtotal, " +
                " ROUND(IFNULL(SUM(tax),0),2) AS tax, " +
                " ROUND(IFNULL(SUM(linetotal),0),2) as linetotal, " +
                " ROUND(IFNULL(SUM(linetotal),0),2) as grandtotal " +
                " FROM returnbasket " +
                " WHERE visitid="+String.valueOf(visitid)+" AND custid="+String.valueOf(custid)+";";
        return database.rawQuery(query, null);
    }

    // COLLECTION PAYMENTS
    public Cursor getCollectionPayments(String collectionno) {
        String query = "SELECT CP.iscash,CP.iscreditnote, B.lname AS bankname, CP.chequeno, CP.chequedate, CP.amount " +
                " FROM collpayment CP " +
                " LEFT JOIN bank B ON B.bankid=CP.bank_id " +
                " WHERE CP.collectionno=?;";

        return database.rawQuery(query, new String[]{String.valueOf(collectionno)});
    }

    public Cursor getMessages() {
        AmountFormatter formatter = new AmountFormatter(context);
        String currentTimestamp = formatter.currentTimestamp();
        // Only the end date is checked, so messages whose startdte is still in the future are
        // included. Newest updates come first.
        String cursor = "SELECT _id, title, content, startdte, enddte, updatedte FROM messages" +
                " WHERE enddte >= '" + currentTimestamp +"'" +
                " ORDER BY updatedte DESC";
        return database.rawQuery(cursor, null);
    }


    public Cursor getSurveyQuestions(int surveyId) {

        String query ="SELECT Q.question_id,Q.title,Q.question_type_id,Q.IsRequired from surveys S LEFT JOIN survey_question SQ ON S.survey_id = SQ.survey_id" +
                " JOIN question Q ON Q.question_id = SQ.question_id where S.survey_id = " + "'" + surveyId + "'";

        return database.rawQuery(query, null);
    }

    public Cursor getReturnInvoiceDetails(int winvoiceid, int doc_status) {
        // Matches return lines through the return header to the invoice whose _id is winvoiceid,
        // limited to one doc_status.
        String query = "SELECT RID._id, RID.puomid,RID.expiredte, RID.qty, RID.uprice, RID.foc, RID.subtotal, RID.discount, RID.custdiscount, RID.tax, RID.linetotal, " +
                " P.lname AS productname, PU.uombarcode AS productcode, U.lname AS productuom " +
                " FROM returninvdetails RID " +
                " JOIN returninv RI ON RI.invoiceno=RID.invoiceno " +
                " JOIN puom PU ON PU.puomid=RID.puomid " +
                " JOIN uom U ON U.uomid=PU.uomid " +
                " JOIN product P ON P.productid=PU.productid " +
                " JOIN winvoice W ON W.invoiceno=RI.invoiceno " +
                " WHERE RI.doc_status="+String.valueOf(doc_status)+" AND W._id=" + String.valueOf(winvoiceid) +
                " ORDER BY P.lname;";

        return database.rawQuery(query, null);
    }


    // COLLECTION INFO
    public Cursor getCollectionInfo(String collectionno) {
        String query = "SELECT C._id, C.collectiondate, C.collectionno, C.amount, " +
                " CS.name as custname, CS.address1, CS.address2, CS.address3, CS.taxno AS custtax, CS.poscode, CS.refno, " +
                " DS.lname AS distname, DS.address1 AS dadd1, DS.address2 AS dadd2, DS.address3 AS dadd3, DS.taxno as disttax, " +
                " DS.tel AS dtel, DS.ext AS dext, DS.mobile AS dmobile, DS.fax AS dfax, DS.email AS demail, " +
                " CTC.mobile, US.name AS username " +
                " FROM collecthdr C " +
                " JOIN customer CS On CS.customerid=C.custid " +
                " JOIN distributor DS ON DS.distributorid = CS.distributorid " +
                " JOIN contact CTC ON CTC.custid=CS.customerid AND primaryctc=1 " +
                " JOIN user US ON US.userid = C.userid " +
                " WHERE C.collectionno=?";

        return database.rawQuery(query, new String[]{String.valueOf(collectionno)});
    }

    public Cursor getPostcodes() {
        String query =" SELECT DISTINCT poscode FROM customer " +
                " ORDER BY poscode;";

        return database.rawQuery(query, null);
    }

    // GET REASONS BY TYPE
    public Cursor getReasons(int reasonTypeId) {
        String query = "SELECT reasonid, lname " +
                " FROM reasons " +
                " WHERE reasontypeid=" + String.valueOf(reasonTypeId);
        return database.rawQuery(query, null);
    }

    // USED TO GET RETURN INVOICE LINEARRAY
    public Cursor getReturnInvoiceUomTotals(int winvoiceid, int doc_status) {
        // Totals return quantity per unit of measure for one invoice and doc_status. There is one
        // row per uomid and none when nothing matches.
        String query = "SELECT SUM(RID.qty) AS qty, U.uomid, U.lname AS uomname " +
                " FROM returninvdetails RID " +
                " JOIN returninv RI ON RI.invoiceno=RID.invoiceno " +
                " JOIN winvoice WI ON WI.invoiceno=RI.invoiceno " +
                " JOIN puom PU ON PU.puomid = RID.puomid " +
                " JOIN uom U ON U.uomid = PU.uomid " +
                " WHERE RI.doc_status=" + String.valueOf(doc_status)+" AND WI._id=" + String.valueOf(winvoiceid) +
                " GROUP BY U.uomid;";

        return database.rawQuery(query, null);
    }

    // INVOICE INFO
    public Cursor getInvoiceHeader2(String invoiceno) {
        String query = "SELECT INV.invoiceno, INV.invoicedte, INV.custid, INV.userid, INV.subtotal AS subtotal, INV.deliverydte, INV.cdiscrate, " +
                " INV.discount, IFNULL(INV.custdiscount,0.00) AS custdiscount, INV.tax, INV.taxable, INV.nontaxable,INV.totalbeforetax, INV.rounding, INV.grandtotal, INV.remarks, "  +
                " DS.lname as companyname, US.name AS username, CS.name as custname, CS.code as custcode, " +
                " CS.address1, CS.address2, CS.address3, CTC.tel, CS.taxno AS custtax, DS.taxno as disttax, "  +
                " DS.address1 AS dadd1, DS.address2 AS dadd2, DS.address3 AS dadd3, US.contact1, US.contact2, " +
                " DS.tel AS dtel, DS.ext AS dext, DS.mobile AS dmobile, DS.fax AS dfax, DS.email AS demail, " +
                " CS.poscode AS custpostcode, INV.creditterm," +
                "IFNULL(INV.discountpercentage, 0.00) as discountpercentage,  " +
                " IFNULL(INV.second_currency_rate, 0.00) as second_currency_rate," +
                " IFNULL(INV.second_currency_rounding, 0.00) as second_currency_rounding, " +
                " IFNULL(INV.third_currency_rate, 0.00) as third_currency_rate," +
                " IFNULL(INV.third_currency_rounding, 0.00) as third_currency_rounding " +
                " FROM invoice INV " +
                " JOIN user US ON US.userid = INV.userid " +
                " JOIN customer CS ON CS.customerid=INV.custid " +
                " JOIN distributor DS ON DS.distributorid = CS.distributorid " +
                " JOIN contact CTC ON CTC.custid=CS.customerid AND CTC.primaryctc=1 "  +
                " WHERE INV.invoiceno=?";

        return database.rawQuery(query, new String[]{String.valueOf(invoiceno)});
    }

    public Cursor getProductGroups() {
        // Lists only groups that have at least one product.
        String query = "SELECT _id, lname FROM pgroup WHERE productgroupid IN (SELECT productgroupid FROM product) ORDER BY lname";

        return database.rawQuery(query, null);
    }

    // REPLENISH ITEM QTY INFO
    public Cursor getReplenishQuantities(int puomid) {
        String query = "SELECT PU.puomid, PU.uomid, U.sname as uomname, IFNULL(SB.qty,0) AS qty " +
                " FROM puom PU " +
                " JOIN uom U ON U.uomid=PU.uomid " +
                " LEFT JOIN replenishbasket SB ON SB.puomid=PU.puomid " +
                " WHERE SB.puomid=" + String.valueOf(puomid) +
                " ORDER BY PU.islduom ASC, U.sname ASC;";

        return database.rawQuery(query, null);
    }

    // RETURN INVOICE TOTALS
    public Cursor getReturnInvoiceSummary(int winvoiceid, int doc_status) {
        // Nullable header amounts come back as 0, and the grand total is exposed under the name
        // linetotal.
        String query = "SELECT IFNULL(RI.subtotal,0) AS subtotal, " +
                " IFNULL(RI.discount,0) AS discount, " +
                " IFNULL(RI.custdiscount,0) AS cdiscount, " +
                " IFNULL(RI.tax,0) AS tax, " +
                " IFNULL(RI.taxable,0) AS taxable, " +
                " IFNULL(RI.nontaxable,0) AS nontaxable, " +
                " IFNULL(RI.grandtotal,0) as linetotal " +
                " FROM returninv RI " +
                " JOIN winvoice WI ON WI.invoiceno=RI.invoiceno " +
                " WHERE RI.doc_status="+String.valueOf(doc_status)+" AND WI._id=" + String.valueOf(winvoiceid);
        return database.rawQuery(query, null);
    }

    // INVOICE ITEM DETAILS
    public Cursor getInvoiceDetails2(String invoiceno) {
        // puomid is exposed as _id, the column name Android's CursorAdapter requires. DISTINCT
        // drops fully identical rows, and rows come back in invoicedetails insertion order.
        String query = "SELECT distinct IVD.puomid as _id, IVD.qty, IVD.foc, IVD.uprice, IVD.subtotal, " +
                " IVD.discount, IFNULL(IVD.custdiscount, 0.0) as custdiscount, IVD.tax, " +
                " IVD.subtotal - IVD.discount AS linetotal, PU.ldu, " +
                " PU.uombarcode, PU.uomid, PRD.lname AS productname, U.lname AS uomname," +
                "IVD.mobilecreatedte," +
                "IFNULL(IVD.discountpercentage, 0.00) as discountpercentage, " +
                " IFNULL(IVD.second_currency_rounding,0.00) as second_currency_rounding," +
                " IFNULL(IVD.third_currency_rounding,0.00) as third_currency_rounding" +
                " FROM invoicedetails IVD " +
                " JOIN puom PU ON PU.puomid=IVD.puomid " +
                " JOIN product PRD ON PRD.productid=PU.productid " +
                " JOIN uom U ON U.uomid=PU.uomid " +
                " WHERE invoiceno=? order by IVD._id;";

        return database.rawQuery(query, new String[]{String.valueOf(invoiceno)});
    }
}
