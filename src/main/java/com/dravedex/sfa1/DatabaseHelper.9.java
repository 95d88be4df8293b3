package com.dravedex.sfa1;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dravedex.sales.Classes.ReturnNumberGenerator;
import com.dravedex.sfa1.amount.ChargeResult;
import com.dravedex.sfa1.amount.SequenceCounter;
import java.util.List;

/**
 * Every save method here follows the same upsert rule: a "SELECT 1" on the key decides between
 * update and insert. The key column is added to the values only on the insert path, so an update
 * never rewrites the key. All methods work on the public database field, which must be open before
 * any call.
 */
public class DatabaseHelper{
    private static Context context;
    public SQLiteDatabase database;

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
                        + "subtotal = " + String.format("%.2f", subtotal) + ", tax = "
                        + String.format("%.2f", vtax) + ", linetotal = "
                        + String.format("%.2f", ltotal) + " WHERE _id = " + rowid_shop + " AND foc = 0";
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
            Utility utils = new Utility(context);

            //get mobile date and time
            mobdate=utils.getCurrentDateTimedb();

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
                    vlinetotal=utils.roundDecimal(String.valueOf(MyCursorView.getDouble(MyCursorView.getColumnIndex("linetotal"))));
                    // Currency calc
                    List<ChargeResult> results = SequenceCounter.INSTANCE.buildCurrencyList(utils.parseDouble(vlinetotal),customerid,context);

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
            Log.d("DataHelperSFA:setNewSalesOrder",ex.getMessage());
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

}
