package com.dravedex.sfa1;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravedex.sales.Classes.ReturnNumberGenerator;

// Inserts or updates master and transaction records in the local SQLite tables.
public class DatabaseHelper {

    /**
     * Static, so every instance shares it. It is used for preferences, resources and the return
     * number generator in saveReturnInvoice.
     */
    private static Context context;
    /**
     * Must be open before any save method is called, since every method queries it first.
     */
    public SQLiteDatabase database;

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
    public void saveUser(int userid, int companyid, String companyname, String first_name, String lastname, String identno, String dob, String contact1, String contact2, String requestdte, String jobtitle, String department, String dbinstance, String prepby, int vehicleid, int distributorid, String login, String pwd, String lastlogindte, int deviceid , int isManualFocEnabled, Boolean enforce_geofencing, int minimum_geofencing_radius) {

        Cursor c = null;

        String SearchQuery = "SELECT 1 FROM user WHERE userid = '" + userid + "'";

        c = database.rawQuery(SearchQuery, null);

        new AmountFormatter(context);

        ContentValues initialValues = new ContentValues();
        initialValues.put("companyid", companyid);
        initialValues.put("companyname", companyname);
        initialValues.put("dbinstance", dbinstance);
        initialValues.put("salescode", prepby);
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

}
