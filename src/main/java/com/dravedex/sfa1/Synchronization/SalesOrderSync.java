/*
 * Moves sales orders between the local SQLite tables invoice, invoicedetails, promosocond and
 * promosoincv and the web service, in both directions. Upload gathers every row whose batchid is
 * NULL, posts all four sets as one JSON body, and then writes the server's batch id onto the rows
 * the response lists, so those rows drop out of the next upload. Upload progress is also recorded
 * through SyncLogManager. Download fetches orders changed since the stored "salesorder" sync date,
 * or everything on a full sync, saves them through DatabaseHelper and then stores the new sync
 * date. Both methods catch every exception and only log it, so a caller never sees a failure.
 */
package com.dravedex.sfa1.Synchronization;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.dravedex.sales.AmountFormatter;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;
import com.dravedex.sales.UserSession;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalesOrderSync {
    private Context context;
    /**
     * Passed as the Logcat tag and also as the source tag of every SyncLogManager entry that this
     * class writes.
     */
    private static final String logTag = "F";
    /**
     * Created once in the constructor and shared by both methods for database access, the service
     * URL, the HTTPS port and the stored sync dates.
     */
    private DatabaseHelper dbHelper;

    public SalesOrderSync(Context c) {
        context = c;
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * deviceId is sent as "did" and stored in the sync log. The method returns nothing; its result
     * shows only in the batchid columns, the sync log and the unsynced-orders preference.
     */
    public void uploadSalesOrders(int deviceId) {
        // These strings go into the sync log: START is inserted before the post, and is later
        // updated to COMPLETED or ERROR depending on the server's reply.
        final String TRANSACTION_STATUS_ERROR = "ERROR";
        final String TRANSACTION_STATUS_START = "START";
        final String TRANSACTION_STATUS_COMPLETE = "COMPLETED";

        Log.i(logTag, "Upload sales order data");
        AmountFormatter af = new AmountFormatter(context);
        SQLiteDatabase db = dbHelper.openDatabase(context);

        try {
            JSONObject data = new JSONObject();
            JSONArray salesOrder = new JSONArray();
            JSONArray salesOrderDetails = new JSONArray();
            JSONArray salesOrderPromoConditions = new JSONArray();
            JSONArray salesOrderPromoIncentives = new JSONArray();
            String s;

                // Only headers with a NULL batchid are selected, which means they were never
                // accepted by the server. IFNULL turns a missing print quantity into 0. Android's
                // JSONObject.put drops a key whose value is null, so other null columns are left
                // out of the object, while "pqm" is always present.
                s = "SELECT _id, invoiceno, visitid, invoicedte, custid, altaddid, cdiscrate, taxrate, " +
                        "userid, subtotal, discount, custdiscount, tax, taxable, nontaxable, taxmodeid, documentstatusid, " +
                        "deliverytypeid, paymentmodeid, totalweight, rounding, grandtotal, remarks, deliverydte, " +
                        "creditterm,totalbeforetax,mobilecreatedte,second_currency_rate,second_currency_rounding,third_currency_rate," +
                        "third_currency_rounding,IFNULL(print_quantity_mobile,0) as print_quantity_mobile " +
                        " FROM invoice WHERE batchid IS NULL; ";
            Cursor cSalesOrders = db.rawQuery(s, null);

            // moveToFirst returns false on an empty result, so the loop is skipped and the array
            // stays empty.
            if (cSalesOrders.moveToFirst()) {
                while (!cSalesOrders.isAfterLast()) {
                    JSONObject o = new JSONObject();

                    // Every column is read with getString whatever its stored type, so numbers
                    // travel as JSON strings. "mid" carries the local _id, which the server echoes
                    // back so the right rows can be stamped.
                    o.put("mid", cSalesOrders.getString(cSalesOrders.getColumnIndex("_id")));
                    o.put("ino", cSalesOrders.getString(cSalesOrders.getColumnIndex("invoiceno")));
                    o.put("vid", cSalesOrders.getString(cSalesOrders.getColumnIndex("visitid")));
                    o.put("idt", cSalesOrders.getString(cSalesOrders.getColumnIndex("invoicedte")));
                    o.put("cid", cSalesOrders.getString(cSalesOrders.getColumnIndex("custid")));
                    o.put("adid", cSalesOrders.getString(cSalesOrders.getColumnIndex("altaddid")));
                    o.put("dcr", cSalesOrders.getString(cSalesOrders.getColumnIndex("cdiscrate")));
                    o.put("txr", cSalesOrders.getString(cSalesOrders.getColumnIndex("taxrate")));
                    o.put("uid", cSalesOrders.getString(cSalesOrders.getColumnIndex("userid")));
                    o.put("sub", cSalesOrders.getString(cSalesOrders.getColumnIndex("subtotal")));
                    o.put("dsc", cSalesOrders.getString(cSalesOrders.getColumnIndex("discount")));
                    o.put("cds", cSalesOrders.getString(cSalesOrders.getColumnIndex("custdiscount")));
                    o.put("tax", cSalesOrders.getString(cSalesOrders.getColumnIndex("tax")));
                    o.put("itx", cSalesOrders.getString(cSalesOrders.getColumnIndex("taxable")));
                    o.put("ntx", cSalesOrders.getString(cSalesOrders.getColumnIndex("nontaxable")));
                    o.put("tmi", cSalesOrders.getString(cSalesOrders.getColumnIndex("taxmodeid")));
                    o.put("dsd", cSalesOrders.getString(cSalesOrders.getColumnIndex("documentstatusid")));
                    o.put("dti", cSalesOrders.getString(cSalesOrders.getColumnIndex("deliverytypeid")));
                    o.put("pmi", cSalesOrders.getString(cSalesOrders.getColumnIndex("paymentmodeid")));
                    o.put("ttw", cSalesOrders.getString(cSalesOrders.getColumnIndex("totalweight")));
                    o.put("rdg", cSalesOrders.getString(cSalesOrders.getColumnIndex("rounding")));
                    o.put("gtl", cSalesOrders.getString(cSalesOrders.getColumnIndex("grandtotal")));
                    o.put("rmk", cSalesOrders.getString(cSalesOrders.getColumnIndex("remarks")));
                    o.put("ddt", cSalesOrders.getString(cSalesOrders.getColumnIndex("deliverydte")));
                    o.put("crt", cSalesOrders.getString(cSalesOrders.getColumnIndex("creditterm")));
                    o.put("tbt", cSalesOrders.getString(cSalesOrders.getColumnIndex("totalbeforetax")));
                    o.put("mdt", cSalesOrders.getString(cSalesOrders.getColumnIndex("mobilecreatedte")));
                    o.put("scrt", cSalesOrders.getString(cSalesOrders.getColumnIndex("second_currency_rate")));
                    o.put("scr", cSalesOrders.getString(cSalesOrders.getColumnIndex("second_currency_rounding")));
                    o.put("tcrt", cSalesOrders.getString(cSalesOrders.getColumnIndex("third_currency_rate")));
                    o.put("tcr", cSalesOrders.getString(cSalesOrders.getColumnIndex("third_currency_rounding")));
                    o.put("pqm", cSalesOrders.getString(cSalesOrders.getColumnIndex("print_quantity_mobile")));

                    salesOrder.put(o);

                    cSalesOrders.moveToNext();
                }
            }

            // Each cursor is closed before the next query is run, so only one result set is open
            // at a time.
            if (!cSalesOrders.isClosed())
                cSalesOrders.close();

            // Detail lines are filtered on their own batchid and not joined to the headers, so a
            // line can be sent in a different batch from its header.
            s = "SELECT _id, invoiceno, puomid, qty, "
                    + " foc, isManualfoc, uprice, subtotal, discount, custdiscount, tax, linetotal,mobilecreatedte,second_currency_rounding,third_currency_rounding"
                    + " FROM invoicedetails WHERE batchid IS NULL";
            Cursor cSalesOrderDetails = db.rawQuery(s, null);

            if (cSalesOrderDetails.moveToFirst()) {
                while (!cSalesOrderDetails.isAfterLast()) {
                    JSONObject o = new JSONObject();
                    o.put("mid", cSalesOrderDetails.getString(cSalesOrderDetails.getColumnIndex("_id")));
                    o.put("ino", cSalesOrderDetails.getString(cSalesOrderDetails.getColumnIndex("invoiceno")));
                    o.put("pid", cSalesOrderDetails.getString(cSalesOrderDetails.getColumnIndex("puomid")));
                    o.put("qty", cSalesOrderDetails.getString(cSalesOrderDetails.getColumnIndex("qty")));
                    o.put("foc", cSalesOrderDetails.getString(cSalesOrderDetails.getColumnIndex("foc")));
                    o.put("mfc", cSalesOrderDetails.getString(cSalesOrderDetails.getColumnIndex("isManualfoc")));
                    o.put("upc", cSalesOrderDetails.getString(cSalesOrderDetails.getColumnIndex("uprice")));
                    o.put("sub", cSalesOrderDetails.getString(cSalesOrderDetails.getColumnIndex("subtotal")));
                    o.put("dsc", cSalesOrderDetails.getString(cSalesOrderDetails.getColumnIndex("discount")));
                    o.put("cds", cSalesOrderDetails.getString(cSalesOrderDetails.getColumnIndex("custdiscount")));
                    o.put("tax", cSalesOrderDetails.getString(cSalesOrderDetails.getColumnIndex("tax")));
                    o.put("ltl", cSalesOrderDetails.getString(cSalesOrderDetails.getColumnIndex("linetotal")));
                    o.put("mdt", cSalesOrderDetails.getString(cSalesOrderDetails.getColumnIndex("mobilecreatedte")));
                    o.put("scr", cSalesOrderDetails.getString(cSalesOrderDetails.getColumnIndex("second_currency_rounding")));
                    o.put("tcr", cSalesOrderDetails.getString(cSalesOrderDetails.getColumnIndex("third_currency_rounding")));

                    salesOrderDetails.put(o);

                    cSalesOrderDetails.moveToNext();
                }
            }

            if (!cSalesOrderDetails.isClosed())
                cSalesOrderDetails.close();

            // Promotion conditions are selected by the same NULL batchid rule, and "mid" again
            // holds the local _id.
            s = "SELECT _id, promotionid, conditionid, conditiontypeid, "
                    + " invoiceno, userid, amount, qty, puomid"
                    + " FROM promosocond WHERE batchid IS NULL";
            Cursor cSalesOrderPromoConditions = db.rawQuery(s, null);

            if (cSalesOrderPromoConditions.moveToFirst()) {
                while (!cSalesOrderPromoConditions.isAfterLast()) {
                    JSONObject o = new JSONObject();
                    o.put("mid", cSalesOrderPromoConditions.getString(cSalesOrderPromoConditions.getColumnIndex("_id")));
                    o.put("pri", cSalesOrderPromoConditions.getString(cSalesOrderPromoConditions.getColumnIndex("promotionid")));
                    o.put("cid", cSalesOrderPromoConditions.getString(cSalesOrderPromoConditions.getColumnIndex("conditionid")));
                    o.put("cti", cSalesOrderPromoConditions.getString(cSalesOrderPromoConditions.getColumnIndex("conditiontypeid")));
                    o.put("ino", cSalesOrderPromoConditions.getString(cSalesOrderPromoConditions.getColumnIndex("invoiceno")));
                    o.put("uid", cSalesOrderPromoConditions.getString(cSalesOrderPromoConditions.getColumnIndex("userid")));
                    o.put("amt", cSalesOrderPromoConditions.getString(cSalesOrderPromoConditions.getColumnIndex("amount")));
                    o.put("qty", cSalesOrderPromoConditions.getString(cSalesOrderPromoConditions.getColumnIndex("qty")));
                    o.put("pid", cSalesOrderPromoConditions.getString(cSalesOrderPromoConditions.getColumnIndex("puomid")));

                    salesOrderPromoConditions.put(o);

                    cSalesOrderPromoConditions.moveToNext();
                }
            }

            if (!cSalesOrderPromoConditions.isClosed())
                cSalesOrderPromoConditions.close();

            // Promotion incentives use the same pattern; "pct" is the only field here that
            // conditions do not have.
            s = "SELECT _id, promotionid, incentiveid, incentivetypeid, "
                    + " invoiceno, userid, amount, percentage, puomid, qty"
                    + " FROM promosoincv WHERE batchid IS NULL";
            Cursor cSalesOrderPromoIncentives = db.rawQuery(s, null);

            if (cSalesOrderPromoIncentives.moveToFirst()) {
                while (!cSalesOrderPromoIncentives.isAfterLast()) {
                    JSONObject o = new JSONObject();
                    o.put("mid", cSalesOrderPromoIncentives.getString(cSalesOrderPromoIncentives.getColumnIndex("_id")));
                    o.put("pri", cSalesOrderPromoIncentives.getString(cSalesOrderPromoIncentives.getColumnIndex("promotionid")));
                    o.put("iid", cSalesOrderPromoIncentives.getString(cSalesOrderPromoIncentives.getColumnIndex("incentiveid")));
                    o.put("iti", cSalesOrderPromoIncentives.getString(cSalesOrderPromoIncentives.getColumnIndex("incentivetypeid")));
                    o.put("ino", cSalesOrderPromoIncentives.getString(cSalesOrderPromoIncentives.getColumnIndex("invoiceno")));
                    o.put("uid", cSalesOrderPromoIncentives.getString(cSalesOrderPromoIncentives.getColumnIndex("userid")));
                    o.put("amt", cSalesOrderPromoIncentives.getString(cSalesOrderPromoIncentives.getColumnIndex("amount")));
                    o.put("pct", cSalesOrderPromoIncentives.getString(cSalesOrderPromoIncentives.getColumnIndex("percentage")));
                    o.put("pid", cSalesOrderPromoIncentives.getString(cSalesOrderPromoIncentives.getColumnIndex("puomid")));
                    o.put("qty", cSalesOrderPromoIncentives.getString(cSalesOrderPromoIncentives.getColumnIndex("qty")));

                    salesOrderPromoIncentives.put(o);

                    cSalesOrderPromoIncentives.moveToNext();
                }
            }

            if (!cSalesOrderPromoIncentives.isClosed())
                cSalesOrderPromoIncentives.close();

            // request body of the upload
            data.put("did", deviceId);
            data.put("salesorders", salesOrder);
            data.put("salesorderdetails", salesOrderDetails);
            data.put("promoconditions", salesOrderPromoConditions);
            data.put("promoincentives", salesOrderPromoIncentives);

            // The body is serialized once and sent as-is, shaped like
            // {"did":12,"salesorders":[...],"salesorderdetails":[...],"promoconditions":[...],"promoincentives":[...]}.
            String jjj = data.toString();


            // These words are matched as substrings of the raw response text before the response
            // is parsed as JSON.
            String upload_success = "success";
            String upload_error = "error";

            // When all four arrays are empty, no request is made and no sync log entry is written.
            if (salesOrder.length() > 0 || salesOrderDetails.length() > 0 || salesOrderPromoConditions.length() > 0 || salesOrderPromoIncentives.length() > 0) {

                // Only the host is taken from the configured service URL. The scheme is always
                // https, and the port comes from getHttpsSetting.
                String scarper = dbHelper.getWebServiceUrl();
                String host_address = new URL(scarper).getHost();

                String urlString = "";
                Uri.Builder builder = new Uri.Builder();
                builder.scheme("https")
                        .encodedAuthority(host_address + ":" + dbHelper.getHttpsSetting())
                        .appendPath(context.getString(R.string.ws_api_name))
                        .appendPath("api")
                        .appendPath(context.getString(R.string.ws_api_version))
                        .appendPath("salesorders");
                // The path segments are the api name, "api", the api version and "salesorders", in
                // that order.
                urlString = builder.build().toString();

                //access token
                SharedPreferences sh = context.getSharedPreferences(context.getString(R.string.preference_synchronize), Context.MODE_PRIVATE);
                // The access token is read from the synchronize preferences and sent with a
                // "Bearer " prefix.
                String accessToken = "Bearer " + sh.getString(context.getString(R.string.pref_accesstoken_key), "");

                SyncLogManager log = new SyncLogManager(context);
                // The START entry is written before the post. If an exception is thrown later, the
                // catch only logs it, so this entry stays at START.
                long logId = log.insertSyncLog(deviceId, UserSession.getInstance().getUserId(), UserSession.getInstance().getUserName(), TRANSACTION_STATUS_START, logTag);

                SyncHttpClient c = new SyncHttpClient(context);
                String response = c.postRequest(urlString, jjj, accessToken);
                Log.i(logTag, response);

                // Success is tested first, so a response that contains both "success" and "error"
                // takes this branch.
                if (response.contains(upload_success)) {
                    JSONObject jsonResponse = new JSONObject(response);
                    int batchID = jsonResponse.getInt("batchid");
                    int statusID = jsonResponse.getInt("statusid");

                    // A batch id of 0, or a status other than 7 or 5, marks the log entry as ERROR
                    // and stamps nothing. The rows keep a NULL batchid and are sent again on the
                    // next upload.
                    if (batchID == 0 || (statusID != 7 && statusID != 5)) {
                        log.updateSyncLog(logId, batchID, TRANSACTION_STATUS_ERROR, true, true);
                        log.logBatchStatusError(logId, statusID, logTag);
                    } else {
                        int mid = 0;

                        //sales order header
                        ContentValues soHeaderCV = new ContentValues();
                        soHeaderCV.put("batchid", batchID);
                        // The "mid" values come back from the server. For example, with batchid
                        // 120 and salesorders [{"mid":3},{"mid":4}], invoice rows 3 and 4 get
                        // batchid 120. Updates run only when headers were actually sent in this
                        // call.
                        JSONArray ja = new JSONObject(response).getJSONArray("salesorders");
                        for (int i = 0; i < ja.length(); i++) {
                            mid = ja.getJSONObject(i).getInt("mid");
                            if (salesOrder.length() > 0) {
                                db.update("invoice", soHeaderCV, "_id = ?", new String[]{String.valueOf(mid)});
                            }
                        }

                        //sales order details
                        ContentValues soDetailsCV = new ContentValues();
                        soDetailsCV.put("batchid", batchID);
                        // Detail lines are stamped in the same way, from the "salesorderdetails"
                        // array of the response.
                        JSONArray ja1 = new JSONObject(response).getJSONArray("salesorderdetails");
                        for (int i = 0; i < ja1.length(); i++) {
                            mid = ja1.getJSONObject(i).getInt("mid");
                            if (salesOrderDetails.length() > 0) {
                                db.update("invoicedetails", soDetailsCV, "_id = ?", new String[]{String.valueOf(mid)});
                            }
                        }

                        //sales order promo conditions
                        ContentValues socDetailsCV = new ContentValues();
                        socDetailsCV.put("batchid", batchID);
                        // The response uses the key "conditions" where the request used
                        // "promoconditions". getJSONArray throws if the key is absent; the method
                        // then ends in the catch, with the tables above already stamped and the
                        // log entry still at START.
                        JSONArray ja2 = new JSONObject(response).getJSONArray("conditions");
                        for (int i = 0; i < ja2.length(); i++) {
                            mid = ja2.getJSONObject(i).getInt("mid");
                            if (salesOrderPromoConditions.length() > 0) {
                                db.update("promosocond", socDetailsCV, "_id = ?", new String[]{String.valueOf(mid)});
                            }
                        }

                        //sales order promo incentives
                        ContentValues socIncentivesCV = new ContentValues();
                        socIncentivesCV.put("batchid", batchID);
                        // The response key is "incentives", not "promoincentives" as in the
                        // request; a missing key behaves as described for conditions.
                        JSONArray ja3 = new JSONObject(response).getJSONArray("incentives");
                        for (int i = 0; i < ja3.length(); i++) {
                            mid = ja3.getJSONObject(i).getInt("mid");
                            if (salesOrderPromoIncentives.length() > 0) {
                                db.update("promosoincv", socIncentivesCV, "_id = ?", new String[]{String.valueOf(mid)});
                            }
                        }

                        // check if any data is not submitted yet and update the shared preference accordingly
                        Cursor cSOHeaderCheck = db.rawQuery("SELECT * FROM invoice WHERE batchid IS NULL LIMIT 1", null);
                        Cursor cSODetailsCheck = db.rawQuery("SELECT * FROM invoicedetails WHERE batchid IS NULL LIMIT 1", null);
                        Cursor cSOPromoCondCheck = db.rawQuery("SELECT * FROM promosocond WHERE batchid IS NULL LIMIT 1", null);
                        Cursor cSOPromoIncCheck = db.rawQuery("SELECT * FROM promosoincv WHERE batchid IS NULL LIMIT 1", null);

                        if (cSOHeaderCheck.getCount() == 0 && cSODetailsCheck.getCount() == 0
                                && cSOPromoCondCheck.getCount() == 0 && cSOPromoIncCheck.getCount() == 0) {
                            context.getSharedPreferences(context.getString(R.string.preference_synchronize), Context.MODE_PRIVATE)
                                    .edit().putBoolean(context.getString(R.string.pref_salesorders_unsync_key), false).apply();
                        }

                        //close cursor
                        if (!cSOHeaderCheck.isClosed())
                            cSOHeaderCheck.close();
                        if (!cSODetailsCheck.isClosed())
                            cSODetailsCheck.close();
                        if (!cSOPromoCondCheck.isClosed())
                            cSOPromoCondCheck.close();
                        if (!cSOPromoIncCheck.isClosed())
                            cSOPromoIncCheck.close();

                        // check if batch was complete.
                        if (statusID == 7) {//complete process
                            log.updateSyncLog(logId, batchID, TRANSACTION_STATUS_COMPLETE, false, true);
                        } else {//data complete with error
                            log.updateSyncLog(logId, batchID, TRANSACTION_STATUS_ERROR, false, true);
                            log.logBatchStatusError(logId, statusID, logTag);
                        }
                    }
                } else if (response.contains(upload_error)) {
                    // The log is set to ERROR with batch 0 before the response is parsed, so the
                    // entry reads ERROR even if parsing then fails. A response that contains
                    // neither word leaves the entry at START.
                    log.updateSyncLog(logId, 0L, TRANSACTION_STATUS_ERROR, true, false);
                    JSONObject jsonResponse = new JSONObject(response);
                    long bid = jsonResponse.getLong("batchid");
                    String err_msg = jsonResponse.getString("message");
                    // The server's batch id is kept only inside this error message text, not in
                    // the log entry's batch field.
                    log.insertErrorLog(logId, 0, "WEBSERVICE INTERNAL EXCEPTION OCCURED - BATCHID = " + bid, err_msg, logTag);
                }
            }
        } catch (Exception e) {
            // Network, JSON and database exceptions all end here, and the caller sees a normal
            // return.
            Log.e(logTag, e.getMessage(), e);
        }
    }

    /**
     * The last "salesorder" sync date for the current user sets how far back the server should
     * look. A full sync sends an empty date and clears the four local tables before inserting.
     */
    public void downloadSalesOrders(Boolean fullSync) {
        AmountFormatter af = new AmountFormatter(context);
        SyncHttpClient c = new SyncHttpClient(context);
        String syncDate = dbHelper.getSyncDate(UserSession.getInstance().getUserId(), "salesorder");

        // clear previous sales orders and promos
        if (fullSync) {
            syncDate = "";
        }

        try {
            Log.i(logTag, "get sales order data");

            String scarper = dbHelper.getWebServiceUrl();
            String host_address = new URL(scarper).getHost();

            String urlString = "";
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                    .encodedAuthority(host_address + ":" + dbHelper.getHttpsSetting())
                    .appendPath(context.getString(R.string.ws_api_name))
                    .appendPath("api")
                    .appendPath(context.getString(R.string.ws_api_version))
                    .appendPath("salesorders")
                    .appendQueryParameter("date", syncDate);
            urlString = builder.build().toString();

            // The server's "date" is stored later as the next sync date. mobile_date records the
            // device's own time for the same sync.
            String response = c.getRequest(urlString);
            JSONObject jObjDownload = new JSONObject(response);

            String server_date = jObjDownload.getString("date");
            String mobile_date = af.getCurrentDateTime();

            // All four arrays are read before any table is cleared, so a response that lacks any
            // of them throws before local orders are wiped.
            JSONArray salesOrders = jObjDownload.getJSONArray("so");
            JSONArray salesOrderDetails = jObjDownload.getJSONArray("sodetails");
            JSONArray salesOrderPromoConditions = jObjDownload.getJSONArray("sopromoconditions");
            JSONArray salesOrderPromoIncentives = jObjDownload.getJSONArray("sopromoincentives");

            // Tables are cleared only on a full sync; on an incremental sync, rows are handed
            // straight to the DatabaseHelper save methods.
            if (fullSync) {
                dbHelper.clearTable("invoice");
                dbHelper.clearTable("invoicedetails");
                dbHelper.clearTable("promosocond");
                dbHelper.clearTable("promosoincv");
            }

            Log.i(logTag, "get sales orders");
            for (int i = 0; i < salesOrders.length(); i++) {
                JSONObject jsonObject = salesOrders.getJSONObject(i);

                // getInt and getBoolean throw when a key is missing or its value cannot be
                // coerced. One bad record stops the rest of the download and skips
                // saveSynchronization.
                String ino = jsonObject.getString("sno");
                int vid = jsonObject.getInt("vid");
                String idt = jsonObject.getString("sdt");
                int cid = jsonObject.getInt("cid");
                String adid = jsonObject.getString("adid");
                String dcr = jsonObject.getString("dcr");
                String dsd = jsonObject.getString("dsd");
                String tmi = jsonObject.getString("tmi");
                String dti = jsonObject.getString("dti");
                String pmi = jsonObject.getString("pmi");
                String ttw = jsonObject.getString("ttw");
                String txr = jsonObject.getString("txr");
                int uid = jsonObject.getInt("uid");
                String sub = jsonObject.getString("sub");
                String dsc = jsonObject.getString("dsc");
                String cds = jsonObject.getString("cds");
                String tax = jsonObject.getString("tax");
                String itx = jsonObject.getString("itx");
                String ntx = jsonObject.getString("ntx");
                String rdg = jsonObject.getString("rdg");
                String gtl = jsonObject.getString("gtl");
                String rmk = jsonObject.getString("rmk");
                String ddt = jsonObject.getString("ddt");
                int ctm = jsonObject.getInt("ctm");

                // "ino" is a separate field from "sno". "sno" is passed as the first argument, and
                // "ino" is passed later as ino1.
                String ino1 = jsonObject.getString("ino");
                String tbt = jsonObject.getString("tbt");
                String mdt = jsonObject.getString("mdt");

                String scrt = jsonObject.getString("scrt");
                String scr = jsonObject.getString("scr");
                String tcrt = jsonObject.getString("tcrt");
                String tcr = jsonObject.getString("tcr");
                int pqm = jsonObject.getInt("pqm");

                dbHelper.saveInvoice(ino, vid, idt, cid, adid, dcr, txr, uid,
                        sub, dsc, cds, tax, itx, ntx, tmi, dsd,
                        dti, pmi, ttw, rdg, gtl, rmk, ddt, ctm,
                        ino1, tbt, mdt, scrt, scr, tcrt, tcr, pqm);
            }

            Log.i(logTag, "get sales order details");
            for (int i = 0; i < salesOrderDetails.length(); i++) {
                JSONObject jsonObject = salesOrderDetails.getJSONObject(i);
                // Each line is tied to its order by "sno". "soi" is passed as the first argument.
                int sodi = jsonObject.getInt("soi");
                String sno = jsonObject.getString("sno");
                int pid = jsonObject.getInt("pid");
                int qty = jsonObject.getInt("qty");
                boolean foc = jsonObject.getBoolean("foc");
                boolean mfc = jsonObject.getBoolean("mfc");
                String upc = jsonObject.getString("upc");
                String sub = jsonObject.getString("sub");
                String dsc = jsonObject.getString("dsc");
                String cds = jsonObject.getString("cds");
                String tax = jsonObject.getString("tax");
                String ltl = jsonObject.getString("ltl");

                String mdt = jsonObject.getString("mdt");
                String scr = jsonObject.getString("scr");
                String tcr = jsonObject.getString("tcr");

                dbHelper.setInvoiceDetails(sodi, sno, pid, qty, foc, mfc, upc, sub, dsc, cds, tax, ltl, mdt, scr, tcr);
            }

            Log.i(logTag, "get sales order promo conditions");
            // Only these seven fields are read for each condition; the condition type id that
            // upload sends is not taken from the download.
            for(int i=0; i<salesOrderPromoConditions.length(); i++) {
                JSONObject jsonObject = salesOrderPromoConditions.getJSONObject(i);
                int pri = jsonObject.getInt("pri");
                int cid = jsonObject.getInt("cid");
                String ino = jsonObject.getString("sno");
                int pid = jsonObject.getInt("pid");
                int qty = jsonObject.getInt("qty");
                int uid = jsonObject.getInt("uid");
                String amt = jsonObject.getString("amt");

                dbHelper.insertPromoSoCond(pri, cid, ino, pid, qty, uid, amt);
            }

            Log.i(logTag, "get sales promo incentives");
            // Incentives read the same fields as conditions, plus "pct", with "iid" in place of
            // "cid".
            for(int i=0; i<salesOrderPromoIncentives.length(); i++) {
                JSONObject jsonObject = salesOrderPromoIncentives.getJSONObject(i);
                int pri = jsonObject.getInt("pri");
                int iid = jsonObject.getInt("iid");
                String ino = jsonObject.getString("sno");
                int pid = jsonObject.getInt("pid");
                int qty = jsonObject.getInt("qty");
                int uid = jsonObject.getInt("uid");
                String amt = jsonObject.getString("amt");
                String pct = jsonObject.getString("pct");

                dbHelper.insertPromoSoIncv(pri, iid, ino, pid, qty, uid, amt, pct);
            }

            // The sync date is saved only after all four loops finish. If any record throws, the
            // old date stays, and the next incremental download asks again from that date.
            dbHelper.saveSynchronization(UserSession.getInstance().getUserId(), "salesorder", server_date, mobile_date);
        } catch (Exception e){
            Log.e(logTag, e.getMessage(), e);
        }
    }
}
