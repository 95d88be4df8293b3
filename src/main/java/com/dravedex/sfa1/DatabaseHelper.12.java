package com.dravedex.sfa1;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

/**
 * Database access helper for the SQLite database.
 */
public class DatabaseHelper {

    /**
     * Static, so every instance shares it. It must be set before calling the methods that build
     * toasts, read string resources or create an AmountFormatter.
     */
    private static Context context;
    public SQLiteDatabase database;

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
                    " JOIN van_inventory IV ON IV.puomid=PU.puomid " +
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

}
