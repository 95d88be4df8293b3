/*
 * Brings van replenishment data into step between the local SQLite tables and the web service, in
 * both directions. fetchApprovedReplenishment drives the approval path in a fixed order:
 * saveApprovedReplenishment writes the approved lines, then verifyApprovedQuantities books the
 * stock into van inventory, then syncVanInventory posts it, each step running only if the one
 * before returned true. uploadReplenishments and syncVanInventory follow one pattern: collect rows
 * whose batchid is null, post them with a bearer token from shared preferences, write the server's
 * batchid back onto those rows, clear an unsynced flag once none are left, and record progress
 * through SyncLogManager. downloadReplenishments pulls headers and lines changed since the stored
 * sync date. All database work goes through the single DatabaseHelper made in the constructor.
 */
package com.dravedex.sfa1.Synchronization;

import android.content.ContentValues;
import android.content.Context;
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

public class ReplenishmentSynchronizer {
    /**
     * The same tag is also passed to SyncLogManager as the source label on every sync log, batch
     * status error and error log entry this class writes.
     */
    private static final String logTag           = "B";

    private Context context;
    // DatabaseHelper
    private DatabaseHelper dbHelper;

    public ReplenishmentSynchronizer(Context context){
        super();
        this.context   = context;
        // One helper is kept for the object's lifetime; each method gets its database by calling
        // openDatabase with the same context.
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Reads the first approval object, totals the approved quantity per product for the request's
     * active lines, and adds one van inventory entry per product through addVanInventory. It
     * returns true only when the sum of addVanInventory's return values equals the number of
     * product rows. For example, three products each returning 1 gives 3 == 3 and true, while a
     * product returning 0 gives 2 != 3 and false. A request with no active lines gives 0 == 0 and
     * true. An empty approval array throws at getJSONObject(0) and yields false.
     */
    private boolean verifyApprovedQuantities(JSONArray aproves){
        int oTotalCount = 0;
        int oCount      = 0;
        Cursor c        = null;
        try {
            AmountFormatter amountFormatter = new AmountFormatter(context);
            JSONObject aprove               = aproves.getJSONObject(0);
            int replenishId         = aprove.getInt("rai");
            String appNumber        = aprove.getString("rno");
            String reqNumber        = aprove.getString("rrn");
            int vehicleId           = aprove.getInt("vid");
            int userId              = aprove.getInt("uid");
            // The same remark text, holding both numbers and the formatter's current date, is
            // passed with every inventory entry for this approval.
            String appRemarks       = "APPROVED REPLENISHMENT: REQUEST_NO = "+reqNumber+" APPROVE_NO = "+appNumber+" "+ amountFormatter.currentDate();

            // IFNULL makes a line with no approved quantity count as zero, and each line is
            // multiplied by its puom row's ldu before the per-product sum. For example, approved 2
            // with ldu 12 plus approved 1 with ldu 1 for one product gives 25. Inactive lines are
            // left out.
            final String MY_QUERY   = "SELECT productid, SUM(IFNULL(approved_quantity,0) * ldu) " +
                                      "FROM   replenishdetails R " +
                                      "JOIN   puom PU ON PU.puomid = R.puomid " +
                                      "WHERE  number = ? "+
                                      "AND    R.active = 1 " +
                                      "GROUP BY productid";

            SQLiteDatabase db       = dbHelper.openDatabase(context);
            c                       = db.rawQuery(MY_QUERY, new String[]{reqNumber});

            // The row count is the number of distinct products, and it is taken before the loop so
            // the final comparison can check that each one was booked.
            oTotalCount             = c.getCount();
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    int productId     = c.getInt(0);
                    int qtyOut        = c.getInt(1);

                    // The closing comparison matches only if addVanInventory returns one for each
                    // product it books.
                    oCount += dbHelper.addVanInventory(replenishId, appNumber, reqNumber, vehicleId, userId, productId, qtyOut, appRemarks);

                    c.moveToNext();
                }
            }
            if (!c.isClosed()) {
                c.close();
            }
        } catch (Exception e){
            // Any failure closes the cursor and returns false, so fetchApprovedReplenishment
            // reports "error" and never reaches syncVanInventory.
            Log.e(logTag, e.getMessage(), e);
            if (c != null && !c.isClosed()) {
                c.close();
            }
            return false;
        }
        return (oCount == oTotalCount) ? true : false;
    }

    /**
     * Stamps the request header with the approval number and docid 4, then writes each approved
     * line, either updating the existing line for that request and puomid or inserting a new one.
     * It returns true only when the count of changed or inserted rows equals the number of
     * approved details; the header update is not counted. An exception is logged and then falls
     * through to that comparison, so a failure part way through a list of n details leaves the
     * count below n and returns false.
     */
    private boolean saveApprovedReplenishment(JSONArray aproves, JSONArray approveDetails){
        AmountFormatter amountFormatter = new AmountFormatter(context);
        int oCount                      = 0;
        try {
            JSONObject aprove        = aproves.getJSONObject(0);
            String appNumber         = aprove.getString("rno");
            String reqNumber         = aprove.getString("rrn");

            ContentValues values    = new ContentValues();
            values.put("appnumber", appNumber);
            values.put("docid", 4);
            // The header is matched on the request number, and the number of rows changed is not
            // checked.
            dbHelper.openDatabase(context).update("replenish", values, "number = ?", new String[]{reqNumber});

            for (int i = 0; i < approveDetails.length(); i++) {
                JSONObject approveDetail = approveDetails.getJSONObject(i);
                int productId            = approveDetail.getInt("pui");
                // The quantity arrives as a string and is converted with the formatter's toInt.
                int approvedQty          = amountFormatter.toInt(approveDetail.getString("qty"));

                // The detail's pui value is compared with the puomid column, and the request
                // number is bound as a parameter.
                final String MY_QUERY   =   "SELECT * " +
                        "FROM   replenishdetails " +
                        "WHERE  puomid = " + productId + " "+
                        "AND    number = ? ";

                SQLiteDatabase db       = dbHelper.openDatabase(context);
                Cursor c                = db.rawQuery(MY_QUERY, new String[]{reqNumber});

                ContentValues detailsValues = new ContentValues();
                // An update adds the number of rows it changed, so two lines that share a number
                // and puomid add 2 for one detail, and the count no longer equals the detail
                // count.
                if (c.moveToFirst()) {// If product already exist, update
                    detailsValues.put("approved_quantity", approvedQty);                      // approved_qty
                    detailsValues.put("active", 1);                                           // set to active
                    oCount += dbHelper.openDatabase(context).update("replenishdetails", detailsValues, "number = ? AND puomid = ?", new String[]{reqNumber, String.valueOf(productId)});
                } else {
                    detailsValues.put("approved_quantity", approvedQty);                  // approved_qty
                    detailsValues.put("quantity", 0);                                     // qty = 0
                    detailsValues.put("batchid", 0);                                      // batchid = 0
                    detailsValues.put("puomid", productId);                               // puomid
                    detailsValues.put("number", reqNumber);                               // number
                    detailsValues.put("active", 1);                                       // set to active

                    // insert returns -1 on failure, so only rows that were actually stored are
                    // counted.
                    if(dbHelper.openDatabase(context).insert("replenishdetails", null, detailsValues) != -1){
                        oCount++;
                    }
                }
                if (!c.isClosed()) {
                    c.close();
                }
            }
        } catch (Exception e){
            Log.e(logTag, e.getMessage(), e);
        }

        if(oCount != approveDetails.length()){
            return false;
        }
        return true;
    }


    /**
     * Posts every van_inventory row that has no batchid yet, together with the device id and the
     * approval id. It returns true whenever the response text contains "success" and parses,
     * including a batch status that is logged as an error. It returns false on an "error"
     * response, on any other response, or on an exception.
     */
    private boolean syncVanInventory(int replenishId, int deviceId){
        // This picks up every van_inventory row with a null batchid, not only the rows booked for
        // this approval.
        Log.i(logTag, "Update Van Inventory and Replenishment status");

        AmountFormatter amountFormatter   = new AmountFormatter(context);
        SQLiteDatabase db                 = dbHelper.openDatabase(context);

        try {
            JSONObject body             = new JSONObject();

            JSONArray vanInventories    = new JSONArray();

            Cursor c = db.rawQuery("SELECT _id, movementid, vehicleid, userid, productid, " +
                                   " saleable, foc, qty_in, qty_out, old_bal, bal_qty, replenishid, wh_returnid, " +
                                   " returnid, cu_returnno, invoiceid, invoiceno, adjustmentid, remarks, createdte " +
                                   " FROM van_inventory WHERE batchid IS NULL", null);

            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    JSONObject movementDetails = new JSONObject();
                    // Each column is read as a string under a short key. "mid" carries the local
                    // _id, and it is read back later to stamp the batchid onto the same rows.
                    movementDetails.put("mid", c.getString(c.getColumnIndex("_id")));
                    movementDetails.put("mvi", c.getString(c.getColumnIndex("movementid")));
                    movementDetails.put("vid", c.getString(c.getColumnIndex("vehicleid")));
                    movementDetails.put("uid", c.getString(c.getColumnIndex("userid")));
                    movementDetails.put("pid", c.getString(c.getColumnIndex("productid")));
                    movementDetails.put("sab", c.getString(c.getColumnIndex("saleable")));
                    movementDetails.put("foc", c.getString(c.getColumnIndex("foc")));
                    movementDetails.put("qti", c.getString(c.getColumnIndex("qty_in")));
                    movementDetails.put("qto", c.getString(c.getColumnIndex("qty_out")));
                    movementDetails.put("oqt", c.getString(c.getColumnIndex("old_bal")));
                    movementDetails.put("bqt", c.getString(c.getColumnIndex("bal_qty")));
                    movementDetails.put("rpi", c.getString(c.getColumnIndex("replenishid")));
                    movementDetails.put("wri", c.getString(c.getColumnIndex("wh_returnid")));
                    movementDetails.put("cri", c.getString(c.getColumnIndex("returnid")));
                    movementDetails.put("crn", c.getString(c.getColumnIndex("cu_returnno")));
                    movementDetails.put("ini", c.getString(c.getColumnIndex("invoiceid")));
                    movementDetails.put("ino", c.getString(c.getColumnIndex("invoiceno")));
                    movementDetails.put("aid", c.getString(c.getColumnIndex("adjustmentid")));
                    movementDetails.put("rmk", c.getString(c.getColumnIndex("remarks")));
                    movementDetails.put("mdt", c.getString(c.getColumnIndex("createdte")));

                    vanInventories.put(movementDetails);
                    c.moveToNext();
                }
            }
            if (!c.isClosed()) {
                c.close();
            }

            body.put("did", deviceId);
            body.put("replenishapproveid", String.valueOf(replenishId));
            body.put("vaninventories", vanInventories);

            String jsonBody = body.toString();

            // http request
            String baseUrl  = dbHelper.getWebServiceUrl();
            // Only the host is taken from the stored URL. The scheme is always https and the port
            // comes from getHttpsSetting.
            String host     = new URL(baseUrl).getHost();

            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                    .encodedAuthority(host+":"+dbHelper.getHttpsSetting())
                    .appendPath(context.getString(R.string.ws_api_name))
                    .appendPath("api")
                    .appendPath(context.getString(R.string.ws_api_version))
                    .appendPath("replenishments")
                    .appendPath("inventoryreplenishment");

            String uri          = builder.build().toString();
            // If no token is stored, the preference default is an empty string, and the header
            // becomes "Bearer " with nothing after it.
            String accessToken  = "Bearer " + context.getSharedPreferences(context.getString(R.string.preference_synchronize), Context.MODE_PRIVATE)
                    .getString(context.getString(R.string.pref_accesstoken_key), "");

            // Insert Sync log with the device id as objectid
            SyncLogManager syncLogManager   = new SyncLogManager(context);
            // The sync log row is opened with status START before the request is made, and its id
            // is used by every later update and error entry.
            long newsynclogid               = syncLogManager.insertSyncLog(deviceId, UserSession.getInstance().getUserId(), UserSession.getInstance().getDeviceCode(), "START", logTag);

            SyncHttpClient httpClient       = new SyncHttpClient(context);
            String postResponseString       = httpClient.postWithAuth(uri, jsonBody, accessToken);
            Log.i(logTag, postResponseString);

            // This is a plain substring test on the raw text and runs before the "error" test, so
            // a reply that contains both words takes this branch.
            if (postResponseString.contains("success")) {
                JSONObject jsonResponse = new JSONObject(postResponseString);

                int batchId         = jsonResponse.getInt("batchid");
                int batchStatusId   = jsonResponse.getInt("statusid");

                // Rows are stamped only for a non-zero batchid with status 7 or 5. In any other
                // case they keep a null batchid and are sent again on the next call.
                if (batchId != 0 && (batchStatusId == 7 || batchStatusId == 5)){
                    ContentValues batchValue = new ContentValues();
                    batchValue.put("batchid", batchId); // batchid from server

                    // The loop walks the array that was sent, not a list returned by the server,
                    // and uses each entry's mid as the _id to update.
                    for (int i = 0; i < vanInventories.length(); i++) {
                        JSONObject vanInvJson   = vanInventories.getJSONObject(i);
                        int vanInvId            = vanInvJson.getInt("mid");
                        if(vanInventories.length() > 0) {
                            db.update("van_inventory", batchValue, "_id = ?", new String[]{String.valueOf(vanInvId)});
                        }
                    }

                    // LIMIT 1 turns this into an existence check. The unsynced flag is cleared
                    // only when no row is left with a null batchid.
                    Cursor cU = db.rawQuery("SELECT * FROM van_inventory WHERE batchid IS NULL LIMIT 1", null);
                    if (cU.getCount() == 0) { // after all is updated (not null)
                        context.getSharedPreferences(context.getString(R.string.preference_synchronize), Context.MODE_PRIVATE)
                                .edit()
                                .putBoolean(context.getString(R.string.pref_van_inventory_unsync_key), false).apply();
                    }
                    if (!cU.isClosed()) {
                        cU.close();
                    }
                    
                    // Status 7 closes the log as COMPLETED. Status 5 closes it as ERROR and adds a
                    // batch status error entry. Both return true.
                    if(batchStatusId == 7 ){ // SUCCESS
                        // Batch Status Log
                        syncLogManager.updateSyncLog(newsynclogid, batchId, "COMPLETED", false, true);
                    } else { // ERROR
                        // Batch Status Log
                        syncLogManager.updateSyncLog(newsynclogid, batchId, "ERROR", false, true);
                        syncLogManager.logBatchStatusError(newsynclogid, batchStatusId, logTag);
                    }
                    return true;

                } else { //SUCCESS but SERVER ERROR as Batch not Completed

                    // Batch Status Log
                    syncLogManager.updateSyncLog(newsynclogid, batchId, "ERROR", true, true);
                    // Both calls record the batch as an error, yet true is returned; the rows stay
                    // unstamped and are picked up by the next call.
                    syncLogManager.logBatchStatusError(newsynclogid, batchStatusId, logTag);
                    return true;
                }

            } else if (postResponseString.contains("error")) {

                // The log is set to ERROR before the reply is parsed, so it is already marked even
                // if reading batchid or message throws.
                syncLogManager.updateSyncLog(newsynclogid, 0L, "ERROR", true, false);

                JSONObject jsonResponse = new JSONObject(postResponseString);
                long failedBatchId      = jsonResponse.getLong("batchid");
                String errorMessage     = jsonResponse.getString("message");

                // Error Log
                String exMessage = "WEBSERVICE INTERNAL EXCEPTION OCCURED - BATCHID = "+failedBatchId;
                // The server's message is stored next to a text that names the failed batch id.
                syncLogManager.insertErrorLog(newsynclogid, 0, exMessage, errorMessage, logTag);
            }

        } catch(Exception e){
            Log.e(logTag, e.getMessage(), e);
        }

        // Reached after an "error" reply, after a reply with neither word, or after any exception.
        return false;
    }

    /**
     * Gets the approval for replenishId, then runs save, verify and sync in turn. It returns an
     * object whose "number" is the approval number. "status" is added only when the save
     * succeeded: "success" if verify and sync both returned true, otherwise "error". If the save
     * failed, "status" is absent. Any exception, including a failed request or a missing array,
     * returns null.
     */
    public JSONObject fetchApprovedReplenishment(int replenishId, int deviceId) {
        SyncHttpClient httpClient  = new SyncHttpClient(context);
        JSONObject postData        = null;

        try {
            Log.i(logTag, "get approved replenishment data");
            String baseUrl  = dbHelper.getWebServiceUrl();
            String host     = new URL(baseUrl).getHost();

            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                    .encodedAuthority(host+":"+dbHelper.getHttpsSetting())
                    .appendPath(context.getString(R.string.ws_api_name))
                    .appendPath("api")
                    .appendPath(context.getString(R.string.ws_api_version))
                    .appendPath("replenishments")
                    .appendPath("approved")
                    .appendQueryParameter("id", String.valueOf(replenishId));

            String uri = builder.build().toString();

            String responseString = httpClient.httpGet(uri);
            JSONObject response   = new JSONObject(responseString);

            Log.i(logTag, "get replenishment approve");
            JSONArray repApproves   = response.getJSONArray("repapprove");

            Log.i(logTag, "get replenishment approve details");
            JSONArray repApproveDetails = response.getJSONArray("repapprovedetails");

            // Save into DB
            postData                = new JSONObject();
            // The approval number comes from the first element; an empty "repapprove" array throws
            // here and the method returns null.
            postData.put("number", repApproves.getJSONObject(0).getString("rno"));

            // Each later step runs only after the one before returned true, so van inventory is
            // never posted for an approval whose quantities were not booked.
            if(saveApprovedReplenishment(repApproves, repApproveDetails)){
                // Update Van Inventory
                String status = "error";
                if(verifyApprovedQuantities(repApproves)) {
                    if(syncVanInventory(replenishId, deviceId)){
                        status = "success";
                    }
                }
                postData.put("status", status);
            }

        } catch (Exception e){
            Log.e(logTag, e.getMessage(), e);
            return null;
        }

        return postData;
    }

    /**
     * Collects every header and detail row with a null batchid and posts them only if at least one
     * was found. On an accepted batch it stamps the server's batchid onto the rows the reply
     * lists, sets docid 11 on the headers, and clears the unsynced flag once neither table has
     * null-batchid rows. Errors are logged and recorded in the sync log, and nothing is returned
     * to the caller.
     */
    public void uploadReplenishments(int deviceId) {
        Log.i(logTag, "Upload replenishments data");

        AmountFormatter amountFormatter   = new AmountFormatter(context);
        SQLiteDatabase db                 = dbHelper.openDatabase(context);

        try {
            JSONObject body             = new JSONObject();

            JSONArray replenishments    = new JSONArray();
            JSONArray replenishDetails  = new JSONArray();

            // Only rows with a null batchid are sent, so a header written with batchid 0 by
            // another path is never uploaded.
            Cursor c = db.rawQuery("SELECT _id, replenishdte, userid, vehid, docid, remarks, number " +
                    " FROM replenish WHERE batchid IS NULL", null);

            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    JSONObject replenishHeader = new JSONObject();
                    replenishHeader.put("mid", c.getString(c.getColumnIndex("_id")));
                    replenishHeader.put("rdt", c.getString(c.getColumnIndex("replenishdte")));
                    replenishHeader.put("uid", c.getString(c.getColumnIndex("userid")));
                    replenishHeader.put("vid", c.getString(c.getColumnIndex("vehid")));
                    replenishHeader.put("doc", c.getString(c.getColumnIndex("docid")));
                    replenishHeader.put("rmk", c.getString(c.getColumnIndex("remarks")));
                    replenishHeader.put("rno", c.getString(c.getColumnIndex("number")));

                    replenishments.put(replenishHeader);
                    c.moveToNext();
                }
            }
            if (!c.isClosed()) {
                c.close();
            }

            Cursor cD = db.rawQuery("SELECT _id, number, puomid, quantity, remarks " +
                    " FROM replenishdetails WHERE batchid IS NULL", null);

            if (cD.moveToFirst()) {
                while (!cD.isAfterLast()) {
                    JSONObject replenishD = new JSONObject();
                    replenishD.put("mid", cD.getString(cD.getColumnIndex("_id")));
                    replenishD.put("rno", cD.getString(cD.getColumnIndex("number")));
                    replenishD.put("pid", cD.getString(cD.getColumnIndex("puomid")));
                    replenishD.put("qty", cD.getString(cD.getColumnIndex("quantity")));
                    replenishD.put("rmk", cD.getString(cD.getColumnIndex("remarks")));

                    replenishDetails.put(replenishD);
                    cD.moveToNext();
                }
            }
            if (!cD.isClosed()) {
                cD.close();
            }

            body.put("did", deviceId);
            body.put("replenishments", replenishments);
            body.put("replenishmentdetails", replenishDetails);

            String jsonBody     = body.toString();

            // Request
            if(replenishments.length() > 0 || replenishDetails.length() > 0) {

                // http request
                String baseUrl  = dbHelper.getWebServiceUrl();
                String host     = new URL(baseUrl).getHost();

                Uri.Builder builder = new Uri.Builder();
                // The POST goes to the collection path …/<version>/replenishments, with no
                // trailing segment.
                builder.scheme("https")
                        .encodedAuthority(host+":"+dbHelper.getHttpsSetting())
                        .appendPath(context.getString(R.string.ws_api_name))
                        .appendPath("api")
                        .appendPath(context.getString(R.string.ws_api_version))
                        .appendPath("replenishments");

                String uri          = builder.build().toString();
                String accessToken  = "Bearer " + context.getSharedPreferences(context.getString(R.string.preference_synchronize), Context.MODE_PRIVATE)
                        .getString(context.getString(R.string.pref_accesstoken_key), "");

                // Insert Sync log with the device id as objectid
                SyncLogManager syncLogManager   = new SyncLogManager(context);
                // The sync log is opened before the request, and its id ties the COMPLETED or
                // ERROR update and any error entries to this upload.
                long newsynclogid               = syncLogManager.insertSyncLog(deviceId, UserSession.getInstance().getUserId(), UserSession.getInstance().getDeviceCode(), "START", logTag);

                SyncHttpClient httpClient       = new SyncHttpClient(context);
                String postResponseString       = httpClient.postWithAuth(uri, jsonBody, accessToken);
                Log.i(logTag, postResponseString);

                if (postResponseString.contains("success")) {
                    JSONObject jsonResponse = new JSONObject(postResponseString);

                    int batchId         = jsonResponse.getInt("batchid");
                    int batchStatusId   = jsonResponse.getInt("statusid");

                    // For status 7 or 5 with a non-zero batchid, rows are stamped; otherwise they
                    // keep a null batchid and are sent again next time.
                    if (batchId != 0 && (batchStatusId == 7 || batchStatusId == 5)){
                        // Unlike syncVanInventory, the ids to stamp come from the server's
                        // "replenishments" and "details" arrays in the reply, each read by its
                        // mid, not from what was sent.
                        JSONObject body2            = new JSONObject(postResponseString);
                        JSONArray sHeaders          = body2.getJSONArray("replenishments");
                        for (int i = 0; i < sHeaders.length(); i++) {
                            JSONObject sHeader  = sHeaders.getJSONObject(i);
                            ContentValues replenishValues = new ContentValues();
                            replenishValues.put("batchid", batchId); // batchid from server
                            replenishValues.put("docid", 11);

                            int replenishId = sHeader.getInt("mid");
                            if(replenishments.length() > 0) {
                                db.update("replenish", replenishValues, "_id = ?", new String[]{String.valueOf(replenishId)});
                            }
                        }

                        JSONObject body3        = new JSONObject(postResponseString);
                        JSONArray dHeaders      = body3.getJSONArray("details");
                        for (int i = 0; i < dHeaders.length(); i++) {
                            JSONObject sHeader = dHeaders.getJSONObject(i);

                            ContentValues replenishDetailsValues = new ContentValues();
                            replenishDetailsValues.put("batchid", batchId); // batchid from server

                            int replenishDId = sHeader.getInt("mid");
                            if(replenishDetails.length() > 0) {
                                db.update("replenishdetails", replenishDetailsValues, "_id = ?", new String[]{String.valueOf(replenishDId)});
                            }
                        }

                        // Both tables must have no null-batchid rows before the flag is cleared;
                        // rows the server left out of its reply keep it set.
                        Cursor cU = db.rawQuery("SELECT * FROM replenish WHERE batchid IS NULL LIMIT 1", null);
                        Cursor cUD = db.rawQuery("SELECT * FROM replenishdetails WHERE batchid IS NULL LIMIT 1", null);
                        if (cU.getCount() == 0 && cUD.getCount() == 0) { // after all is updated (not null)
                            context.getSharedPreferences(context.getString(R.string.preference_synchronize), Context.MODE_PRIVATE)
                                    .edit()
                                    .putBoolean(context.getString(R.string.pref_replenishments_unsync_key), false).apply();
                        }
                        if (!cU.isClosed()) {
                            cU.close();
                        }
                        if (!cUD.isClosed()) {
                            cUD.close();
                        }

                        // Status 7 closes the log as COMPLETED; status 5 closes it as ERROR and
                        // adds a batch status error entry.
                        if(batchStatusId == 7 ){ // SUCCESS
                            // Batch Status Log
                            syncLogManager.updateSyncLog(newsynclogid, batchId, "COMPLETED", false, true);
                        } else { // ERROR
                            // Batch Status Log
                            syncLogManager.updateSyncLog(newsynclogid, batchId, "ERROR", false, true);
                            syncLogManager.logBatchStatusError(newsynclogid, batchStatusId, logTag);
                        }
                    } else { //SUCCESS but SERVER ERROR as Batch not Completed

                        // Batch Status Log
                        syncLogManager.updateSyncLog(newsynclogid, batchId, "ERROR", true, true);
                        syncLogManager.logBatchStatusError(newsynclogid, batchStatusId, logTag);
                    }
                } else if (postResponseString.contains("error")) {

                    // The log is set to ERROR before the reply is parsed, so it stays marked even
                    // if batchid or message is missing.
                    syncLogManager.updateSyncLog(newsynclogid, 0L, "ERROR", true, false);

                    JSONObject jsonResponse = new JSONObject(postResponseString);
                    long failedBatchId      = jsonResponse.getLong("batchid");
                    String errorMessage     = jsonResponse.getString("message");

                    // Error Log
                    String exMessage = "WEBSERVICE INTERNAL EXCEPTION OCCURED - BATCHID = "+failedBatchId;
                    syncLogManager.insertErrorLog(newsynclogid, 0, exMessage, errorMessage, logTag);
                }
            }

        } catch(Exception e){
            Log.e(logTag, e.getMessage(), e);
        }
    }

    /**
     * Gets headers and lines changed since the stored "replenishment" sync date for the session
     * user and saves each one through the helper. It then stores the server's returned date and
     * the app's current timestamp as the new sync point. If resetDownload is true, an empty date
     * is sent and both tables are cleared before saving. A null resetDownload throws when it is
     * unboxed, before the try block.
     */
    public void downloadReplenishments(Boolean resetDownload) {
        AmountFormatter amountFormatter = new AmountFormatter(context);
        UserSession _userSession        = UserSession.getInstance();
        SyncHttpClient httpClient       = new SyncHttpClient(context);
        String lastSyncDate             = dbHelper.getSyncDate(_userSession.getUserId(), "replenishment");

        if(resetDownload){
            // The reset sends an empty date. Both tables are cleared only after the reply has
            // been read, so a failed request leaves them as they were.
            lastSyncDate  = "";
        }

        try {
            Log.i(logTag, "get replenishment data");
            String baseUrl  = dbHelper.getWebServiceUrl();
            String host     = new URL(baseUrl).getHost();

            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                    .encodedAuthority(host+":"+dbHelper.getHttpsSetting())
                    .appendPath(context.getString(R.string.ws_api_name))
                    .appendPath("api")
                    .appendPath(context.getString(R.string.ws_api_version))
                    .appendPath("replenishments")
                    .appendQueryParameter("date", lastSyncDate);

            String uri = builder.build().toString();

            String responseString  = httpClient.httpGet(uri);
            JSONObject response    = new JSONObject(responseString);
            // The server's date, not the device clock, becomes the next request's date parameter;
            // the app timestamp is stored alongside it.
            String lastSyncDateSrv = response.getString("date");
            String lastSyncDateApp = amountFormatter.currentTimestamp();

            JSONArray replenishments       = response.getJSONArray("replenishments");
            JSONArray replenishmentDetails = response.getJSONArray("replenishmentdetails");

            // Empty current replenishment data if update all, once the reply has been read
            if(resetDownload){
                dbHelper.clearTable("replenish");
                dbHelper.clearTable("replenishdetails");
            }

            // Headers
            Log.i(logTag, "get replenishments");
            for (int i = 0; i < replenishments.length(); i++) {
                JSONObject repObject  = replenishments.getJSONObject(i);

                String reqNumber      = repObject.getString("rno");
                String reqDate        = repObject.getString("rdt");
                int vehId             = repObject.getInt("vid");
                int userId            = repObject.getInt("uid");
                // The "did" value arrives as a string and is converted with toInt.
                int endTripDate       = amountFormatter.toInt(repObject.getString("did"));
                String remarks        = repObject.getString("rmk");
                String appNumber      = repObject.getString("ano");

                // Update to Local DB
                dbHelper.saveReplenish(reqNumber, reqDate, vehId, userId, endTripDate, remarks, appNumber);
            }

            // Lines
            Log.i(logTag, "get replenishment details");
            for (int i = 0; i < replenishmentDetails.length(); i++) {
                JSONObject repDetailsObject = replenishmentDetails.getJSONObject(i);

                int repDId           = repDetailsObject.getInt("rdi");
                String reqNo         = repDetailsObject.getString("rno");
                int puomId           = repDetailsObject.getInt("pid");
                int qty              = amountFormatter.toInt(repDetailsObject.getString("qty"));
                int appQty           = amountFormatter.toInt(repDetailsObject.getString("aqt"));
                String remarks       = repDetailsObject.getString("rmk");

                // Update to Local DB
                dbHelper.saveReplenishDetail(repDId, reqNo, puomId, qty, appQty, remarks);
            }

            // Update the last sync date for replenishment module
            dbHelper.saveSynchronization(_userSession.getUserId(), "replenishment", lastSyncDateSrv, lastSyncDateApp);

        } catch (Exception e){
            // An exception skips saveSynchronization, so the stored date is not moved forward and
            // the next call asks for the same range again.
            Log.e(logTag, e.getMessage(), e);
        }
    }
}
