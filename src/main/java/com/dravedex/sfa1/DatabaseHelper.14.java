package com.dravedex.sfa1;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;
import android.util.Log;
import java.util.HashSet;
import java.util.Iterator;

/**
 * All queries run on the database field, so it must be set and open before any method is called.
 * Methods that return a Cursor hand it to the caller, who must close it. Methods that return a
 * value close their own cursor and fall back to 0, 1 or an empty string when no row matches.
 */
public class DatabaseHelper{

    public SQLiteDatabase database;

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
                data2 = getCollectionPaymentReport(String.valueOf(productID), SalesOrderState.getInstance().getWarehouseId());
            } else if(from.equals("vansales")){
                data2 = getCustomerDetails(String.valueOf(productID), SalesOrderState.getInstance().getWarehouseId());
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

    public String getStocktakeQty(String reportdate, int productID){
        Cursor cursor;

        // reportdate must be in yyyy-MM-dd form to equal the strftime output. The result is an
        // empty string when no stocktake exists for that day.
        String selectQuery="SELECT total_qty from stocktake WHERE strftime('%Y-%m-%d', stocktakedte) = ? "+
                " AND productid = "+productID+" GROUP BY productid";

        cursor = database.rawQuery(selectQuery, new String[]{reportdate});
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
                        int custid = mustSellCursor.getInt(mustSellCursor.getColumnIndex("mustsell_id"));
                        // The HashSet drops ids that several rules match. Its iteration order does
                        // not matter, because the final query sorts by updatedte.
                        ids.add(custid);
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

}
