/*
 * Moves invoice data between four local SQLite tables (winvoice, winvoicedetails, promoinvcond,
 * promoinvincv) and the web service, in both directions. uploadInvoices reads every row whose
 * batchid is NULL and posts them all as one JSON body. It then stamps the batch number the server
 * returns onto the row ids the server echoes back, which takes those rows out of the next upload's
 * queries. downloadInvoices asks for changes since the stored invoice sync date, writes each
 * returned row through DatabaseHelper and only then stores the new date, so the next call
 * continues from there. Both methods build the same https endpoint from the stored service host,
 * and both log and swallow every exception.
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

public class InvoiceSynchronizer {

    /**
     * Used for every Log call in both methods, and also passed to logBatchStatusError and
     * insertErrorLog. Changing it relabels all the log rows this class writes.
     */
    private static final String TAG = "u";

    private Context context;
    /**
     * Built from the same context as the synchronizer. Every query, update, table clear and saved
     * sync date in both methods goes through it.
     */
    private DatabaseHelper dbHelper;

    public InvoiceSynchronizer(Context contextParam){
        context = contextParam;
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Sends every pending row in the four tables, whatever visit it belongs to. deviceId only
     * travels as the top-level "did" value. Every exception is logged and swallowed, so callers
     * cannot tell whether the upload happened.
     */
    public void uploadInvoices(int deviceId){
        Log.i(TAG,"Upload invoice data");

        AmountFormatter amtFormat = new AmountFormatter(context);
        // Used for the four reads below and for the batchid updates after the POST. This method
        // opens no transaction, so each update commits on its own.
        SQLiteDatabase sqlDB = dbHelper.openDatabase(context);
        Cursor cursor;

        JSONArray invoiceArray;
        JSONArray invoiceDetailArray;
        JSONArray invpromoconditionsArray;
        JSONArray invpromoincentievsArray;
        String urlParameters;

        try{
            JSONObject syncItems = new JSONObject();
            invoiceArray = new JSONArray();
            invoiceDetailArray = new JSONArray();
            invpromoconditionsArray = new JSONArray();
            invpromoincentievsArray = new JSONArray();

            // A NULL batchid marks a row as still pending, and a row leaves this set once the
            // server confirms it. IFNULL makes print_quantity_mobile come back as 0 instead of
            // NULL, so the pqm key is always present in the object.
            cursor = sqlDB.rawQuery("SELECT _id, invoiceno, visitid, invoicedte, custid, cdiscrate, taxrate," +
                    " userid, subtotal, discount, custdiscount, tax, taxable, nontaxable," +
                    " totalweight, taxmodeid, deliverydte, deliverytypeid," +
                    " rounding, grandtotal, remarks, collectionno,totalbeforetax,mobilecreatedte,second_currency_rate," +
                    " second_currency_rounding,third_currency_rate,third_currency_rounding,IFNULL(print_quantity_mobile,0) as print_quantity_mobile " +
                    " FROM winvoice" +
                    " WHERE batchid IS NULL; ", null);

            // On an empty result moveToFirst returns false and invoiceArray stays empty.
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    JSONObject invoiceObject = new JSONObject();
                    // Columns are read with getString, so numbers travel as JSON strings. A NULL
                    // column yields null, and JSONObject.put with a null value leaves that key
                    // out. mid carries the local _id, which the server has to echo back for the
                    // row to be marked as sent.
                    invoiceObject.put("mid",cursor.getString(cursor.getColumnIndex("_id")));
                    invoiceObject.put("ino",cursor.getString(cursor.getColumnIndex("invoiceno")));
                    invoiceObject.put("vid",cursor.getString(cursor.getColumnIndex("visitid")));
                    invoiceObject.put("idt",cursor.getString(cursor.getColumnIndex("invoicedte")));
                    invoiceObject.put("cid",cursor.getString(cursor.getColumnIndex("custid")));
                    invoiceObject.put("dcr",cursor.getString(cursor.getColumnIndex("cdiscrate")));
                    invoiceObject.put("txr",cursor.getString(cursor.getColumnIndex("taxrate")));
                    invoiceObject.put("uid",cursor.getString(cursor.getColumnIndex("userid")));
                    invoiceObject.put("sub",cursor.getString(cursor.getColumnIndex("subtotal")));
                    invoiceObject.put("dsc",cursor.getString(cursor.getColumnIndex("discount")));
                    invoiceObject.put("cds",cursor.getString(cursor.getColumnIndex("custdiscount")));
                    invoiceObject.put("tax",cursor.getString(cursor.getColumnIndex("tax")));
                    invoiceObject.put("itx",cursor.getString(cursor.getColumnIndex("taxable")));
                    invoiceObject.put("ntx",cursor.getString(cursor.getColumnIndex("nontaxable")));
                    invoiceObject.put("ttw",cursor.getString(cursor.getColumnIndex("totalweight")));
                    invoiceObject.put("tmi",cursor.getString(cursor.getColumnIndex("taxmodeid")));
                    invoiceObject.put("ddt",cursor.getString(cursor.getColumnIndex("deliverydte")));
                    invoiceObject.put("dti",cursor.getString(cursor.getColumnIndex("deliverytypeid")));
                    invoiceObject.put("rdg",cursor.getString(cursor.getColumnIndex("rounding")));
                    invoiceObject.put("gtl",cursor.getString(cursor.getColumnIndex("grandtotal")));
                    invoiceObject.put("rmk",cursor.getString(cursor.getColumnIndex("remarks")));
                    invoiceObject.put("cno",cursor.getString(cursor.getColumnIndex("collectionno")));
                    invoiceObject.put("tbt",cursor.getString(cursor.getColumnIndex("totalbeforetax")));
                    invoiceObject.put("mdt",cursor.getString(cursor.getColumnIndex("mobilecreatedte")));
                    invoiceObject.put("scrt",cursor.getString(cursor.getColumnIndex("second_currency_rate")));
                    invoiceObject.put("scr",cursor.getString(cursor.getColumnIndex("second_currency_rounding")));
                    invoiceObject.put("tcrt",cursor.getString(cursor.getColumnIndex("third_currency_rate")));
                    invoiceObject.put("tcr",cursor.getString(cursor.getColumnIndex("third_currency_rounding")));
                    invoiceObject.put("pqm",cursor.getString(cursor.getColumnIndex("print_quantity_mobile")));

                    invoiceArray.put(invoiceObject);
                    cursor.moveToNext();
                }
            }
            // Each cursor is closed before the variable is reused for the next query.
            if(cursor!=null){
                if(!cursor.isClosed()) {
                    cursor.close();
                }
            }

            // Details are chosen by their own batchid rather than by joining to the pending
            // invoices. A detail row is therefore sent whenever it is itself unbatched, whatever
            // state its invoice is in.
            cursor = sqlDB.rawQuery("SELECT _id, invoiceno, puomid, qty," +
                    " foc, isManualfoc, uprice, subtotal, discount, custdiscount, tax, linetotal,mobilecreatedte," +
                    "second_currency_rounding,third_currency_rounding " +
                    " FROM winvoicedetails" +
                    " WHERE batchid IS NULL",
                    null);

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    JSONObject invoiceDetailObject = new JSONObject();
                    invoiceDetailObject.put("mid",cursor.getString(cursor.getColumnIndex("_id")));
                    invoiceDetailObject.put("ino",cursor.getString(cursor.getColumnIndex("invoiceno")));
                    invoiceDetailObject.put("pid",cursor.getString(cursor.getColumnIndex("puomid")));
                    invoiceDetailObject.put("qty",cursor.getString(cursor.getColumnIndex("qty")));
                    invoiceDetailObject.put("foc",cursor.getString(cursor.getColumnIndex("foc")));
                    // isManualfoc is the only column read with getInt here, so it goes out as a
                    // JSON number while the other fields are strings.
                    invoiceDetailObject.put("mfc",cursor.getInt(cursor.getColumnIndex("isManualfoc")));
                    invoiceDetailObject.put("upc",cursor.getString(cursor.getColumnIndex("uprice")));
                    invoiceDetailObject.put("sub",cursor.getString(cursor.getColumnIndex("subtotal")));
                    invoiceDetailObject.put("dsc",cursor.getString(cursor.getColumnIndex("discount")));
                    invoiceDetailObject.put("cds",cursor.getString(cursor.getColumnIndex("custdiscount")));
                    invoiceDetailObject.put("tax",cursor.getString(cursor.getColumnIndex("tax")));
                    invoiceDetailObject.put("ltl",cursor.getString(cursor.getColumnIndex("linetotal")));
                    invoiceDetailObject.put("mdt",cursor.getString(cursor.getColumnIndex("mobilecreatedte")));
                    invoiceDetailObject.put("scr",cursor.getString(cursor.getColumnIndex("second_currency_rounding")));
                    invoiceDetailObject.put("tcr",cursor.getString(cursor.getColumnIndex("third_currency_rounding")));

                    invoiceDetailArray.put(invoiceDetailObject);
                    cursor.moveToNext();
                }
            }
            if(cursor!=null){
                if(!cursor.isClosed()) {
                    cursor.close();
                }
            }

            // Same pattern as the two reads above. The promotion condition and incentive tables
            // are each filtered only by their own batchid.
            cursor = sqlDB.rawQuery("SELECT _id, promotionid, conditionid, conditiontypeid," +
                            " invoiceno, userid, amount, qty, puomid" +
                            " FROM promoinvcond" +
                            " WHERE batchid IS NULL",
                    null);

            // PROMOTION INVOICE CONDITIONS
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    JSONObject invoicePromoConditionObject = new JSONObject();
                    invoicePromoConditionObject.put("mid",cursor.getString(cursor.getColumnIndex("_id")));
                    invoicePromoConditionObject.put("ino",cursor.getString(cursor.getColumnIndex("invoiceno")));
                    invoicePromoConditionObject.put("pri",cursor.getString(cursor.getColumnIndex("promotionid")));
                    invoicePromoConditionObject.put("cid",cursor.getString(cursor.getColumnIndex("conditionid")));
                    invoicePromoConditionObject.put("cti",cursor.getString(cursor.getColumnIndex("conditiontypeid")));
                    invoicePromoConditionObject.put("uid",cursor.getString(cursor.getColumnIndex("userid")));
                    invoicePromoConditionObject.put("amt",cursor.getString(cursor.getColumnIndex("amount")));
                    invoicePromoConditionObject.put("pid",cursor.getString(cursor.getColumnIndex("puomid")));
                    invoicePromoConditionObject.put("qty",cursor.getString(cursor.getColumnIndex("qty")));

                    invpromoconditionsArray.put(invoicePromoConditionObject);
                    cursor.moveToNext();
                }
            }
            if(cursor!=null){
                if(!cursor.isClosed()) {
                    cursor.close();
                }
            }

            cursor = sqlDB.rawQuery("SELECT _id, promotionid, incentiveid, incentivetypeid," +
                            " invoiceno, userid, amount, percentage, puomid, qty" +
                            " FROM promoinvincv" +
                            " WHERE batchid IS NULL",
                    null);

            // PROMOTION INVOICE INCENTIVES
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    JSONObject invoicePromoIncentivesObject = new JSONObject();
                    invoicePromoIncentivesObject.put("mid",cursor.getString(cursor.getColumnIndex("_id")));
                    invoicePromoIncentivesObject.put("pri",cursor.getString(cursor.getColumnIndex("promotionid")));
                    invoicePromoIncentivesObject.put("iid",cursor.getString(cursor.getColumnIndex("incentiveid")));
                    invoicePromoIncentivesObject.put("iti",cursor.getString(cursor.getColumnIndex("incentivetypeid")));
                    invoicePromoIncentivesObject.put("ino",cursor.getString(cursor.getColumnIndex("invoiceno")));
                    invoicePromoIncentivesObject.put("uid",cursor.getString(cursor.getColumnIndex("userid")));
                    invoicePromoIncentivesObject.put("amt",cursor.getString(cursor.getColumnIndex("amount")));
                    invoicePromoIncentivesObject.put("pct",cursor.getString(cursor.getColumnIndex("percentage")));
                    invoicePromoIncentivesObject.put("pid",cursor.getString(cursor.getColumnIndex("puomid")));
                    invoicePromoIncentivesObject.put("qty",cursor.getString(cursor.getColumnIndex("qty")));

                    invpromoincentievsArray.put(invoicePromoIncentivesObject);
                    cursor.moveToNext();
                }
            }
            if(cursor!=null){
                if(!cursor.isClosed()) {
                    cursor.close();
                }
            }


            // The body always has five keys: did, plus one array per table. An array is included
            // even when it is empty.
            syncItems.put("did",deviceId);
            syncItems.put("invoices", invoiceArray);
            syncItems.put("invoicedetails", invoiceDetailArray);
            syncItems.put("promoconditions",invpromoconditionsArray );
            syncItems.put("promoincentives", invpromoincentievsArray);

            urlParameters = syncItems.toString();

            // The POST happens only when at least one table has a pending row. With all four
            // empty, nothing is sent, no sync log row is written and the unsync preference is left
            // as it is.
            if(invoiceArray.length() > 0 || invoiceDetailArray.length() > 0 || invpromoconditionsArray.length() > 0 || invpromoincentievsArray.length() > 0){

                // WEB SERVICE URL
                String wsUrl = dbHelper.getWebServiceUrl();
                // Only the host is kept from the stored URL, so its scheme, port and path are
                // dropped. The scheme is forced to https and the port comes from getHttpsSetting.
                // For example, a stored host srv with setting 8443 gives authority srv:8443 and
                // the path segments api name, api, version, invoices. A malformed stored URL
                // throws here and lands in the catch before anything is sent.
                String wsBaseUrl = new URL(wsUrl).getHost();
                Uri.Builder uriBuilder = new Uri.Builder();
                uriBuilder.scheme("https")
                        .encodedAuthority(wsBaseUrl + ":" + dbHelper.getHttpsSetting())
                        .appendPath(context.getString(R.string.ws_api_name))
                        .appendPath("api")
                        .appendPath(context.getString(R.string.ws_api_version))
                        .appendPath("invoices");
                String HttpPath = uriBuilder.build().toString();

                // The token is read from the synchronize preferences under the access token key.
                // The request is sent whatever value comes back.
                String token = "Bearer " + context
                        .getSharedPreferences(context.getString(R.string.preference_synchronize),
                                Context.MODE_PRIVATE)
                        .getString(context.getString(R.string.pref_accesstoken_key), "");

                SyncLogManager syncLogManager = new SyncLogManager(context);
                // The user written to the sync log comes from the current session, not from the
                // userid columns of the rows being sent.
                int userId = UserSession.getInstance().getUserId();
                String userName = UserSession.getInstance().getUserName();
                // The log tag doubles as the job type recorded in the sync log.
                // The START entry is written before the POST. If the request or the parsing
                // throws, the catch below does not touch this entry, and it stays at START.
                long logId = syncLogManager.insertSyncLog(deviceId, userId, userName, "START", TAG);

                SyncHttpClient httpClient = new SyncHttpClient(context);
                String result = httpClient.postWithAuth(HttpPath, urlParameters, token);
                Log.i(TAG,result);

                // The reply is classified by substring on the raw text before any parsing. A body
                // containing "success" takes this branch even if it also contains "error". A body
                // containing neither changes no rows and leaves the log entry at START.
                if(result.contains("success")){
                    JSONObject jsonResult = new JSONObject(result);
                    // getInt throws if batchid or statusid is missing. The catch then leaves every
                    // row pending and the log entry at START.
                    int batchid = jsonResult.getInt("batchid");
                    int statusid = jsonResult.getInt("statusid");

                    // Rows are stamped only when batchid is nonzero and statusid is 7 or 5. For
                    // example, batchid 42 with status 5 gives every echoed row batchid 42, but the
                    // log is finished as ERROR. Those rows are therefore not sent again even
                    // though the run is recorded as an error.
                    if(batchid!=0 && (statusid==7 || statusid==5)) {

                        ContentValues updArgs = new ContentValues();
                        // The same ContentValues, holding only batchid, is reused for every update
                        // in all four tables.
                        updArgs.put("batchid", batchid);

                        // The ids come from the server's echo, not from the local arrays. A row
                        // the server leaves out keeps its NULL batchid and is sent again next
                        // time. The reply is parsed again for each of the four arrays, and a
                        // missing key throws. That skips the remaining tables, the preference
                        // check and the log update, while updates already done stay committed.
                        JSONArray invoiceArr = new JSONObject(result).getJSONArray("invoices");
                        for (int i = 0; i < invoiceArr.length(); i++) {
                            JSONObject invoiceObj = invoiceArr.getJSONObject(i);
                            int invoiceId = invoiceObj.getInt("mid");

                            // This guard tests the whole local array, not the echoed id. When
                            // nothing was sent for a table, any ids the server echoes for it are
                            // ignored.
                            if (invoiceArray.length() > 0) {
                                sqlDB.update("winvoice", updArgs, "_id = ?", new String[]{String.valueOf(invoiceId)});
                            }
                        }

                        // Echoed detail ids are read from the key details, while the request sent
                        // the detail rows under invoicedetails.
                        JSONArray detailArr = new JSONObject(result).getJSONArray("details");
                        for (int i = 0; i < detailArr.length(); i++) {
                            JSONObject detailObj = detailArr.getJSONObject(i);
                            int detailId = detailObj.getInt("mid");

                            if (invoiceDetailArray.length() > 0) {
                                sqlDB.update("winvoicedetails", updArgs, "_id = ?", new String[]{String.valueOf(detailId)});
                            }
                        }


                        // The same applies here: echoed condition ids are read from conditions,
                        // while the request used promoconditions.
                        JSONArray conditionsArr = new JSONObject(result).getJSONArray("conditions");
                        for (int i = 0; i < conditionsArr.length(); i++) {
                            JSONObject conditiondObj = conditionsArr.getJSONObject(i);
                            int conditionsid = conditiondObj.getInt("mid");

                            if (invpromoconditionsArray.length() > 0) {
                                sqlDB.update("promoinvcond", updArgs, "_id = ?", new String[]{String.valueOf(conditionsid)});
                            }
                        }



                        // Echoed incentive ids are read from incentives, while the request used
                        // promoincentives.
                        JSONArray incentivesArr = new JSONObject(result).getJSONArray("incentives");
                        for (int i = 0; i < incentivesArr.length(); i++) {
                            JSONObject incentivedObj = incentivesArr.getJSONObject(i);
                            int incentivesid = incentivedObj.getInt("mid");

                            if (invpromoincentievsArray.length() > 0) {
                                sqlDB.update("promoinvincv", updArgs, "_id = ?", new String[]{String.valueOf(incentivesid)});
                            }
                        }

                        // LIMIT 1 is enough because only whether a pending row exists matters.
                        // Rows inserted after the first reads also count, since these queries run
                        // after the updates.
                        Cursor pendingInvoiceCursor = sqlDB.rawQuery("SELECT * FROM winvoice WHERE batchid IS NULL LIMIT 1", null);
                        Cursor pendingInvoiceDetCursor = sqlDB.rawQuery("SELECT * FROM winvoicedetails WHERE batchid IS NULL LIMIT 1", null);
                        Cursor pendingInvoicePromocCursor = sqlDB.rawQuery("SELECT * FROM promoinvcond WHERE batchid IS NULL LIMIT 1", null);
                        Cursor pendingInvoicePromoicCursor = sqlDB.rawQuery("SELECT * FROM promoinvincv WHERE batchid IS NULL LIMIT 1", null);

                        // UPDATE SYNC STATUS IF NO PENDING INVOICES
                        if(pendingInvoiceCursor.getCount() == 0 && pendingInvoiceDetCursor.getCount() == 0 && pendingInvoicePromocCursor.getCount() == 0 && pendingInvoicePromoicCursor.getCount() == 0){
                            // The unsync flag is cleared only when all four tables have no pending
                            // row. Otherwise it is left untouched, not set to true. apply writes
                            // the preference asynchronously.
                            SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.preference_synchronize),
                                    Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean(context.getString(R.string.pref_invoices_unsync_key), false);
                            editor.apply();
                        }

                        if(pendingInvoiceCursor!=null){
                            if(!pendingInvoiceCursor.isClosed()) {
                                pendingInvoiceCursor.close();
                            }
                        }
                        if(pendingInvoiceDetCursor!=null){
                            if(!pendingInvoiceDetCursor.isClosed()) {
                                pendingInvoiceDetCursor.close();
                            }
                        }
                        if(pendingInvoicePromocCursor!=null){
                            if(!pendingInvoicePromocCursor.isClosed()) {
                                pendingInvoicePromocCursor.close();
                            }
                        }
                        if(pendingInvoicePromoicCursor!=null){
                            if(!pendingInvoicePromoicCursor.isClosed()) {
                                pendingInvoicePromoicCursor.close();
                            }
                        }

                        // The log status depends on statusid alone, because the rows are already
                        // stamped on both paths. 7 ends as COMPLETED, while 5 also records a batch
                        // status error.
                        if(statusid == 7){
                            syncLogManager.updateSyncLog(logId, batchid, "COMPLETED", false, true);
                        }else{
                            syncLogManager.updateSyncLog(logId,batchid,"ERROR",false, true);
                            syncLogManager.logBatchStatusError(logId,statusid,TAG);
                        }

                    }else{
                        // Reached for batchid 0, or for any status other than 7 and 5. No row is
                        // stamped, so every row is sent again on the next upload. The first
                        // boolean passed here is true, unlike on the stamped path.
                        syncLogManager.updateSyncLog(logId,batchid,"ERROR",true, true);
                        syncLogManager.logBatchStatusError(logId,statusid,TAG);
                    }



                }else if(result.contains("error")){
                    // The log entry is set to ERROR before the body is parsed. If batchid or
                    // message is missing, the ERROR status stays but insertErrorLog is skipped by
                    // the exception. No rows are stamped on this path.
                    syncLogManager.updateSyncLog(logId, 0, "ERROR", true, false);

                    JSONObject jsonResult = new JSONObject(result);
                    long error_batchid = jsonResult.getLong("batchid");
                    String error_message = jsonResult.getString("message");
                    // For example, an error reply with batchid 17 gets a title ending in BATCHID =
                    // 17, and the server's message becomes the error text.
                    String error_title = "WEBSERVICE INTERNAL EXCEPTION OCCURED - BATCHID = " + String.valueOf(error_batchid);

                    syncLogManager.insertErrorLog(logId, 0, error_title, error_message, TAG);

                }
            }

        } catch (Exception ex){
            // Any failure above ends here, including a bad stored URL, a failed request or a
            // missing JSON key. Rows already stamped keep their batchid, because no transaction
            // wraps the updates.
            String errmsg = ex.getMessage();
            Log.e(TAG, errmsg, ex);
        }
    }

    /**
     * Pulls the invoices changed since the stored invoice sync date and saves them locally.
     * clearData must be non-null, because it is unboxed before the try. When true, it sends an
     * empty date and empties the four tables, but only after the reply has been parsed. No
     * transaction is opened here. A failure partway keeps the rows already saved while the sync
     * date stays at its old value, so the next call asks from that old date again.
     */
    public void downloadInvoices(Boolean clearData){

        AmountFormatter amtFormat = new AmountFormatter(context);
        SyncHttpClient httpClient = new SyncHttpClient(context);


        // SYNC FLAGS
        String syncDate = dbHelper.getSyncDate(UserSession.getInstance().getUserId(),"invoice");

        if(clearData){
            syncDate = "";
        }

        // LOCAL VARIABLES
        JSONArray invoiceArray;
        JSONArray invoiceDetailArray;
        JSONArray invoicepromoconditionsArray;
        JSONArray invoicepromoincentivesArray;

        try {

            Log.i(TAG, "get invoice data");

            // WEB SERVICE URL
            String wsUrl = dbHelper.getWebServiceUrl();
            String wsBaseUrl = new URL(wsUrl).getHost();
            Uri.Builder uriBuilder = new Uri.Builder();
            uriBuilder.scheme("https")
                    .encodedAuthority(wsBaseUrl + ":" + dbHelper.getHttpsSetting())
                    .appendPath(context.getString(R.string.ws_api_name))
                    .appendPath("api")
                    .appendPath(context.getString(R.string.ws_api_version))
                    .appendPath("invoices")
                    .appendQueryParameter("date", syncDate);
            String HttpPath = uriBuilder.build().toString();


            // The reply has to carry date and all four arrays. A missing key throws before any
            // table is cleared or any row is saved.
            String result = httpClient.httpGet(HttpPath);
            JSONObject jsonResult = new JSONObject(result);

            syncDate = jsonResult.getString("date");

            // Taken before the inserts and recorded next to the server date when the sync
            // completes.
            String systemDate = amtFormat.currentTimestamp();

            invoiceArray = jsonResult.getJSONArray("invoices");
            invoiceDetailArray = jsonResult.getJSONArray("invoicedetails");
            invoicepromoconditionsArray = jsonResult.getJSONArray("invpromoconditions");
            invoicepromoincentivesArray = jsonResult.getJSONArray("invpromoincentives");

            // Clearing waits until the reply has been parsed, so a failed request or malformed
            // reply leaves the old local rows in place.
            if(clearData){
                dbHelper.clearTable("winvoice");
                dbHelper.clearTable("winvoicedetails");
                dbHelper.clearTable("promoinvcond");
                dbHelper.clearTable("promoinvincv");
            }

            Log.i(TAG, "get invoices");
            for (int i = 0; i < invoiceArray.length(); i++) {
                JSONObject invoiceObj = invoiceArray.getJSONObject(i);
                // Every field is required: getString and getInt throw on a missing key. That
                // aborts the rest of the download, including the sync date update.
                String invoiceNo = invoiceObj.getString("ino");
                String invoicedte = invoiceObj.getString("idt");
                int custId = invoiceObj.getInt("cid");
                int visitId = invoiceObj.getInt("vid");
                int userId = invoiceObj.getInt("uid");
                String subtotal = invoiceObj.getString("sub");
                String discount = invoiceObj.getString("dsc");
                String custdiscount = invoiceObj.getString("cds");
                String cdiscrate = invoiceObj.getString("dcr");
                String taxrate = invoiceObj.getString("txr");
                String tax = invoiceObj.getString("tax");
                String taxable = invoiceObj.getString("itx");
                String nontaxable = invoiceObj.getString("ntx");
                String totalweight = invoiceObj.getString("ttw");
                String taxMode = invoiceObj.getString("tmi");
                String deliveryDte = invoiceObj.getString("ddt");
                String deliveryType = invoiceObj.getString("dti");
                String rounding = invoiceObj.getString("rdg");
                String grandtotal = invoiceObj.getString("gtl");
                String remarks = invoiceObj.getString("rmk");
                String collectionno = invoiceObj.getString("cno");
                String totalbeforetax = invoiceObj.getString("tbt");
                String mobilecreatedte = invoiceObj.getString("mdt");
                String secondCurrencyRate = invoiceObj.getString("scrt");
                String secondCurrencyRounding = invoiceObj.getString("scr");
                String thirdCurrencyRate = invoiceObj.getString("tcrt");
                String thirdCurrencyRounding = invoiceObj.getString("tcr");
                int printQuantityMobile= invoiceObj.getInt("pqm");


                // No server id is read for invoices. Details and promotion rows are tied to their
                // invoice here only through invoiceNo.
                dbHelper.saveWebInvoice(invoiceNo, visitId, invoicedte, custId, cdiscrate, taxrate, userId, subtotal,
                        discount, custdiscount, tax, taxable, nontaxable, totalweight, taxMode, deliveryDte, deliveryType,
                        rounding, grandtotal, remarks, collectionno,totalbeforetax,mobilecreatedte,secondCurrencyRate,secondCurrencyRounding,thirdCurrencyRate,thirdCurrencyRounding,printQuantityMobile);
            }

            Log.i(TAG, "get invoice details");
            for (int j = 0; j < invoiceDetailArray.length(); j++) {
                JSONObject invoiceDetailObj = invoiceDetailArray.getJSONObject(j);
                // Unlike invoices, details carry a server id under idi, which is passed to
                // saveInvoiceDetail. foc and mfc are read with getBoolean, so they must be JSON
                // booleans or true/false strings. The upload, by contrast, sends foc as a string
                // and mfc as a number.
                int invdetailID = invoiceDetailObj.getInt("idi");
                String invoiceNo = invoiceDetailObj.getString("ino");
                int pUomId = invoiceDetailObj.getInt("pid");
                int qty = invoiceDetailObj.getInt("qty");
                boolean foc = invoiceDetailObj.getBoolean("foc");
                boolean isManualFoc = invoiceDetailObj.getBoolean("mfc");
                String uprice = invoiceDetailObj.getString("upc");
                String subtotal = invoiceDetailObj.getString("sub");
                String discount = invoiceDetailObj.getString("dsc");
                String custdiscount = invoiceDetailObj.getString("cds");
                String tax = invoiceDetailObj.getString("tax");
                String linetotal = invoiceDetailObj.getString("ltl");
                String mobilecreatedte = invoiceDetailObj.getString("mdt");

                String secondCurrencyRounding=invoiceDetailObj.getString("scr");
                String thirdCurrencyRounding=invoiceDetailObj.getString("tcr");

                dbHelper.saveInvoiceDetail(invdetailID,invoiceNo,pUomId,qty,foc,isManualFoc,uprice,subtotal,discount,custdiscount,tax,linetotal,mobilecreatedte,secondCurrencyRounding,thirdCurrencyRounding);
            }

            Log.i(TAG, "get invoice promo conditions");
            for (int k = 0; k < invoicepromoconditionsArray.length(); k++) {
                JSONObject visitPromoConditionObj = invoicepromoconditionsArray.getJSONObject(k);

                // The reply's pid is passed in the product position of
                // insertPromoInvoiceCondition. Only the keys read here reach the table.
                int promotionId = visitPromoConditionObj.getInt("pri");
                int conditionId = visitPromoConditionObj.getInt("cid");
                String invoiceNo = visitPromoConditionObj.getString("ino");
                int productId = visitPromoConditionObj.getInt("pid");
                int qty = visitPromoConditionObj.getInt("qty");
                int userId = visitPromoConditionObj.getInt("uid");
                String amount = visitPromoConditionObj.getString("amt");

                dbHelper.insertPromoInvoiceCondition(promotionId, conditionId, invoiceNo, productId, qty, userId, amount);
            }

            Log.i(TAG, "get invoice promo incentives");
            for (int l = 0; l < invoicepromoincentivesArray.length(); l++) {
                JSONObject visitPromoIncentiveObj = invoicepromoincentivesArray.getJSONObject(l);

                // Same handling as for conditions, plus pct, which is kept as a string like amt.
                int promotionId = visitPromoIncentiveObj.getInt("pri");
                int incentiveId = visitPromoIncentiveObj.getInt("iid");
                String invoiceNo = visitPromoIncentiveObj.getString("ino");
                int productId = visitPromoIncentiveObj.getInt("pid");
                int qty = visitPromoIncentiveObj.getInt("qty");
                int userId = visitPromoIncentiveObj.getInt("uid");
                String amount = visitPromoIncentiveObj.getString("amt");

                String percentage = visitPromoIncentiveObj.getString("pct");

                dbHelper.insertPromoInvoiceIncentive(promotionId, incentiveId, invoiceNo, productId, qty, userId, amount, percentage);

            }


            // SYNC LOG ENTRY
            dbHelper.saveSynchronization(UserSession.getInstance().getUserId(),"invoice",syncDate, systemDate);

        } catch (Exception ex){
            String errmsg = ex.getMessage();
            Log.e(TAG, errmsg, ex);
        }

    }
}
