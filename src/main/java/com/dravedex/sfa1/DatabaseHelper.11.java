package com.dravedex.sfa1;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Upsert helpers for the local SQLite tables, plus a few plain inserts. The database field must be
 * open before any method is called. Each set method looks the row up by its key. If found, it
 * updates only the non-key columns; otherwise it adds the key columns and inserts. Key columns are
 * therefore never rewritten by an update.
 */
public class DatabaseHelper {

    private static Context context = null;

    public SQLiteDatabase database;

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
            String bal_qty_uom = getBalanceUom(bal_qty, product_id);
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
            Log.d("DataHelperSFA:setVanInventory", e.getMessage());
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
}
