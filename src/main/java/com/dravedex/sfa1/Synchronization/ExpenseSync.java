/*
 * Moves expense records and their receipt images between the local expenses and expenseimages
 * tables and the sync web service or cloud storage. Uploads collect rows whose batchid is NULL
 * into one JSON post, and on an accepted reply set batchid to 0 on each row the server echoes
 * back. Downloads fetch records changed since the stored sync date and save them locally. Image
 * files live in the app's external otherexpenses folder, and image names from rows or server
 * replies are resolved there and checked with isInsideFolder before use. uploadExpenses records
 * each attempt through SyncLogManager.
 */
package com.dravedex.sfa1.Synchronization;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.dravedex.sales.AmountFormatter;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;
import com.dravedex.sales.UserSession;
import com.dravedex.sales.Classes.CloudStorageClient;
import com.dravedex.sales.Classes.ImageFileUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpenseSync {
    /**
     * Log tag for every message here, also passed to SyncLogManager as the label on the log and
     * error rows that uploadExpenses writes.
     */
    private static final String TAG = "o";

    /**
     * Built once in the constructor and used by downloadImages, uploadExpenses, fetchExpenses and
     * uploadImages; the two cloud methods build their own helper from the Context they are given.
     */
    private DatabaseHelper dbHelper;
    private Context context;

    public ExpenseSync(Context context) {
        this.context = context;
        this.dbHelper = new DatabaseHelper(this.context);
    }

    /* download the images */
    public void downloadImages() {
        ContentValues returnValues;

        // open the database
        SQLiteDatabase sqLiteDatabase = dbHelper.openDatabase(this.context);

        // Rows with any batchid, including the 0 that uploadExpenses writes after a successful
        // post, and with imgdownloadnotfound equal to 0 are the download candidates.
        String query = "SELECT imgname, _id FROM expenseimages WHERE batchid IS NOT NULL AND imgdownloadnotfound = 0";

        Cursor cursor = sqLiteDatabase.rawQuery(query, null);

        // moveToFirst returns false when there are no rows, so the do-while below, which needs a
        // current row, is skipped.
        if (cursor.moveToFirst()) {
            do {
                String imgName = cursor.getString(0);
                int recordId = cursor.getInt(1);

                // get the external app folder
                // to store the image
                File imgFolder = new File(this.context.getExternalFilesDir(null),"otherexpenses");
                if(!imgFolder.exists()){
                    imgFolder.mkdir();
                }
                // Files that already exist are not fetched again, and a stored name such as
                // "../x.jpg" resolves outside the folder and is rejected by isInsideFolder before
                // anything is written.
                File file = new File(imgFolder, imgName);

                // if the file does not exist
                // only then
                if(!file.exists() && isInsideFolder(imgFolder, file)) {
                    // file download
                    SyncHttpClient syncHttpClient = new SyncHttpClient(this.context);

                    // The host comes from this second helper's web service URL, while the port
                    // comes from the field helper's getHttpSetting.
                    DatabaseHelper dbHelper = new DatabaseHelper(this.context);
                    try {
                        String webServiceUrl = dbHelper.getWebServiceUrl();

                        // Only the host survives from the configured URL; scheme, port and path
                        // are replaced by the builder, and a malformed URL throws into the catch
                        // for this row only.
                        java.net.URL url = new java.net.URL(webServiceUrl);
                        String host = url.getHost();

                        Uri.Builder builder = new Uri.Builder();
                        // Image downloads use plain http on the HTTP port setting, with path
                        // /<ws_api_name>/api/<ws_api_version>/images and filename and module query
                        // parameters.
                        builder.scheme("http")
                                .encodedAuthority(host + ":" + this.dbHelper.getHttpSetting())
                                .appendPath(this.context.getString(R.string.ws_api_name))
                                .appendPath("api")
                                .appendPath(this.context.getString(R.string.ws_api_version))
                                .appendPath("images")
                                .appendQueryParameter("filename", imgName)
                                .appendQueryParameter("module", "otherexpenses");

                        String myUrl = builder.toString();
                        // downloadFile writes to the absolute path and reports the outcome in
                        // ContentValues whose "error" and "httpcode" keys are read next.
                        returnValues = syncHttpClient.downloadFile(myUrl, file.getAbsolutePath());
                        if (returnValues.getAsBoolean("error")) {
                            int responseCode = returnValues.getAsInteger("httpcode");
                        }

                    } catch (Exception e) {
                        // An exception for one image is logged and the loop continues with the
                        // next row.
                        Log.e(TAG, e.getMessage(), e);
                    }
                }

                cursor.moveToNext();
            } while (!cursor.isAfterLast());
        }

        // We need to close the cursor, else we get a leak
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    /* upload expenses to server */
    public void uploadExpenses(int deviceId) {

        Log.i(TAG, "Upload expenses data");
        AmountFormatter amountFormatter = new AmountFormatter(this.context);

        // open the database
        SQLiteDatabase sqLiteDatabase = dbHelper.openDatabase(this.context);

        // An exception anywhere below is logged by the final catch and ends this attempt; rows not
        // yet updated keep batchid NULL and are sent again on the next call.
        try {
            // create the json message
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonExpenses = new JSONArray();
            JSONArray jsonExpenseImages = new JSONArray();

            // get all the non-uploaded expenses
            String query = "SELECT _id, expenseno, userid, expense_type_id, title,  gps_lat, gps_long, value, qty, remarks, mobilecreatedte " +
                    " FROM expenses" +
                    " WHERE batchid IS NULL";

            // Every column is read with getString, so value, qty and the ids travel as JSON
            // strings, and a NULL column leaves its key out of the object.
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    JSONObject expense = new JSONObject();
                    // "mid" carries the local _id; the reply's mid values are later used as _id in
                    // the update clauses.
                    expense.put("mid", cursor.getString(cursor.getColumnIndex("_id")));
                    expense.put("uid", cursor.getString(cursor.getColumnIndex("userid")));
                    expense.put("eti", cursor.getString(cursor.getColumnIndex("expense_type_id")));
                    expense.put("ttl", cursor.getString(cursor.getColumnIndex("title")));
                    expense.put("eno", cursor.getString(cursor.getColumnIndex("expenseno")));
                    expense.put("val", cursor.getString(cursor.getColumnIndex("value")));
                    expense.put("qty", cursor.getString(cursor.getColumnIndex("qty")));
                    expense.put("lat", cursor.getString(cursor.getColumnIndex("gps_lat")));
                    expense.put("lng", cursor.getString(cursor.getColumnIndex("gps_long")));
                    expense.put("rmk", cursor.getString(cursor.getColumnIndex("remarks")));
                    expense.put("mdt", cursor.getString(cursor.getColumnIndex("mobilecreatedte")));

                    jsonExpenses.put(expense);

                    cursor.moveToNext();
                } while (!cursor.isAfterLast());
            }

            // We need to close the cursor, else we get a leak
            if (!cursor.isClosed()) {
                cursor.close();
            }

            // get all the non-uploaded expense images
            String queryImages = "SELECT _id, expenseno, userid, imgname, createdt " +
                    " FROM expenseimages" +
                    " WHERE batchid IS NULL";

            // Images are queued independently of expenses, so one post can carry images whose
            // expense went up earlier, or expenses without images.
            Cursor cursorImages = sqLiteDatabase.rawQuery(queryImages, null);
            if (cursorImages.moveToFirst()) {
                do {
                    JSONObject expenseImage = new JSONObject();
                    expenseImage.put("mid", cursorImages.getString(cursorImages.getColumnIndex("_id")));
                    expenseImage.put("eno", cursorImages.getString(cursorImages.getColumnIndex("expenseno")));
                    expenseImage.put("uid", cursorImages.getString(cursorImages.getColumnIndex("userid")));
                    expenseImage.put("imn", cursorImages.getString(cursorImages.getColumnIndex("imgname")));
                    expenseImage.put("mdt", cursorImages.getString(cursorImages.getColumnIndex("createdt")));

                    jsonExpenseImages.put(expenseImage);

                    cursorImages.moveToNext();
                } while (!cursorImages.isAfterLast());
            }

            // We need to close the cursor, else we get a leak
            if (!cursorImages.isClosed()) {
                cursorImages.close();
            }

            // The body has the shape {"did": deviceId, "expenses": [...], "expenseimages": [...]}.
            jsonObject.put("did", deviceId);
            jsonObject.put("expenses", jsonExpenses);
            jsonObject.put("expenseimages", jsonExpenseImages);

            String jsonMessage = jsonObject.toString();

            // With nothing pending in either table no request is made and no sync log entry is
            // written.
            if(jsonExpenses.length() > 0 || jsonExpenseImages.length() > 0) {
                // build the url string
                String webServiceUrl = dbHelper.getWebServiceUrl();

                java.net.URL url = new java.net.URL(webServiceUrl);
                String host = url.getHost();

                Uri.Builder builder = new Uri.Builder();
                // Uploads go over https on the HTTPS port setting to
                // /<ws_api_name>/api/<ws_api_version>/expenses.
                builder.scheme("https")
                        .encodedAuthority(host + ":" + dbHelper.getHttpsSetting())
                        .appendPath(this.context.getString(R.string.ws_api_name))
                        .appendPath("api")
                        .appendPath(this.context.getString(R.string.ws_api_version))
                        .appendPath("expenses");
                String myUrl = builder.build().toString();

                SharedPreferences sharedPreferences = this.context.getSharedPreferences(
                        this.context.getString(R.string.preference_synchronize),
                        Context.MODE_PRIVATE);
                // A missing token yields the header value "Bearer " with nothing after it, and the
                // request is still sent.
                String accessToken = sharedPreferences.getString(this.context.getString(R.string.pref_accesstoken_key), "");
                String authString = "Bearer " + accessToken;

                SyncLogManager syncLogManager = new SyncLogManager(this.context);
                // The START entry is written before the post, so if postWithAuth or later parsing
                // throws, the entry keeps that state; the branches below update it by its returned
                // id.
                long lSyncLogId = syncLogManager.insertSyncLog(
                        deviceId,
                        UserSession.getInstance().getUserId(),
                        UserSession.getInstance().getUserName(),
                        "START",
                        TAG
                        );

                SyncHttpClient syncHttpClient = new SyncHttpClient(this.context);
                String sResponse = syncHttpClient.postWithAuth(myUrl, jsonMessage, authString);

                // parse the json server response
                Log.i(TAG, sResponse);
                // The branch is chosen by a substring test on the raw body before any parsing;
                // "success" is tested first, so a body containing both words takes this path, and
                // one containing neither leaves the log at START.
                if (sResponse.contains("success")) {
                    // on success, update the batch id
                    ContentValues cvExpensesUpdate = new ContentValues();
                    // Writing 0 takes a row out of every "batchid IS NULL" upload query and into
                    // the "batchid IS NOT NULL" image download queries.
                    cvExpensesUpdate.put("batchid", 0);

                    JSONObject jObjTarget = new JSONObject(sResponse);

                    // getInt throws JSONException if either key is missing, which the outer catch
                    // logs.
                    int batchid = jObjTarget.getInt("batchid");
                    int statusid = jObjTarget.getInt("statusid");

                    // 7 = SUCCESS SYNCHRONIZE
                    // 5 = SOME ERRORS OCCURED
                    if (batchid != 0 && (statusid == 7 || statusid == 5)) {
                        // The server's list, not the list just sent, decides which rows are
                        // marked, so a row the server leaves out keeps batchid NULL and is resent
                        // next time.
                        JSONObject jsonObject1 = new JSONObject(sResponse);
                        JSONArray jsonArray1 = jsonObject1.getJSONArray("expenses");

                        int index = 0;
                        int len1 = jsonArray1.length();
                        while (index < len1) {
                            JSONObject jsonObjectdetail = jsonArray1.getJSONObject(index);
                            int mid = jsonObjectdetail.getInt("mid");

                            // The check is per call, not per row: once this upload sent any
                            // expense, every mid in the reply is marked, e.g. reply mids 3 and 4
                            // update local _id 3 and 4.
                            if (jsonExpenses.length() > 0) {
                                // update the current expense record
                                String expenseUpdateClause = "_id = ?";
                                String[] expenseUpdateArgs = {
                                        String.valueOf(mid)
                                };
                                sqLiteDatabase.update("expenses", cvExpensesUpdate, expenseUpdateClause, expenseUpdateArgs);
                            }
                            index++;
                        }

                        JSONObject jsonObject2 = new JSONObject(sResponse);
                        // Image results are read from "images", not the "expenseimages" key used
                        // in the request; a missing array throws after the expense rows were
                        // already marked.
                        JSONArray jsonArray2 = jsonObject2.getJSONArray("images");

                        int index2 = 0;
                        int len2 = jsonArray2.length();
                        while (index2 < len2) {
                            JSONObject jsonObjectdetail = jsonArray2.getJSONObject(index2);
                            int mid = jsonObjectdetail.getInt("mid");

                            if (jsonExpenseImages.length() > 0) {
                                // update the current expense image record
                                String imageUpdateClause = "_id = ?";
                                String[] imageUpdateArgs = {
                                        String.valueOf(mid)
                                };
                                sqLiteDatabase.update("expenseimages", cvExpensesUpdate, imageUpdateClause, imageUpdateArgs);
                            }
                            index2++;
                        }

                        /*
                         * If the actual synchronization was successful,
                         * check if all the expenses have been uploaded.
                         * Then we will update the preferences which
                         * indicate the unupload status
                         */
                        String queryExpenseUnsync = "SELECT * FROM expenses WHERE batchid IS NULL LIMIT 1";
                        // LIMIT 1 because only whether any unsent row remains matters, so getCount
                        // is 0 or 1.
                        Cursor cursorExpenseUnsync = sqLiteDatabase.rawQuery(queryExpenseUnsync, null);

                        String queryExpenseImageUnsync = "SELECT * FROM expenseimages WHERE batchid IS NULL LIMIT 1";
                        Cursor cursorExpenseImageUnSync = sqLiteDatabase.rawQuery(queryExpenseImageUnsync, null);

                        // The unsync preference is cleared only when both tables have nothing left
                        // to send; this method never sets it back to true.
                        if(cursorExpenseUnsync.getCount() == 0 && cursorExpenseImageUnSync.getCount() == 0){
                            SharedPreferences sharedPreferencesSync = this.context.getSharedPreferences(
                                    this.context.getString(R.string.preference_synchronize),
                                    Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferencesSync.edit();
                            editor.putBoolean(this.context.getString(R.string.pref_expense_unsync_key), false).apply();
                        }

                        // close the cursor
                        if(!cursorExpenseUnsync.isClosed()){
                            cursorExpenseUnsync.close();
                        }

                        if(!cursorExpenseImageUnSync.isClosed()){
                            cursorExpenseImageUnSync.close();
                        }

                        // Status 7 closes the log as COMPLETED; with status 5 the rows were still
                        // marked above, but the log closes as ERROR and the status is recorded as
                        // a batch error.
                        if(statusid == 7) {
                            syncLogManager.updateSyncLog(lSyncLogId, batchid, "COMPLETED", false, true);
                        } else {
                            syncLogManager.updateSyncLog(lSyncLogId, batchid, "ERROR", false, true);
                            syncLogManager.logBatchStatusError(lSyncLogId, statusid, TAG);
                        }

                    } else {
                        // Reached when batchid is 0 or the status is neither 7 nor 5; no rows are
                        // marked, so all of them are sent again next time.
                        syncLogManager.updateSyncLog(lSyncLogId, batchid, "ERROR", true, true);
                        syncLogManager.logBatchStatusError(lSyncLogId, statusid, TAG);
                    }
                } else if (sResponse.contains("error")) {
                    // The log is set to ERROR before parsing, so it stays ERROR even if the body
                    // is not JSON or lacks batchid or message.
                    syncLogManager.updateSyncLog(lSyncLogId, 0, "ERROR", true, false);

                    JSONObject jObjError = new JSONObject(sResponse);
                    long lBatchID = jObjError.getLong("batchid");
                    String sExMsg = jObjError.getString("message");
                    syncLogManager.insertErrorLog(lSyncLogId, 0, "WEBSERVICE INTERNAL EXCEPTION OCCURED - BATCHID = " + lBatchID, sExMsg, TAG);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /* cache images */
    public void cacheAndDownloadImages(final Context context){
        final ImageFileUtils imageFileUtils = new ImageFileUtils();

        // get the app setting
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        // Uses its own helper and database opened from the Context argument rather than the
        // fields.
        SQLiteDatabase sqLiteDatabase = dbHelper.openDatabase(context);

        // The app setting string is passed unchanged to every CloudStorageClient.download call
        // below.
        final String appSettings = dbHelper.getAppSetting();

        // check if need to delete img files
        File imagesDir = new File(context.getExternalFilesDir(null).getAbsolutePath(), "otherexpenses");
        final String myImagePath = imagesDir.getAbsolutePath();
        final File myImageDir = new File(myImagePath);
        if(!myImageDir.exists()){
            myImageDir.mkdir();
        }

        // folderSize gives bytes, which the next line divides by 1024 twice to get megabytes.
        final long foldersize = imageFileUtils.folderSize(myImageDir);
        // convert bytes to megabytes
        float megaBytes = foldersize / 1024 / 1024;

        // Past 200 MB, for example 262,144,000 bytes / 1024 / 1024 = 250, deleteOldestFiles is
        // asked for 10 files per call, so a large cache shrinks over several calls.
        if(megaBytes > 200){
            // delete 10 files each time
            imageFileUtils.deleteOldestFiles(myImageDir, 10);
        }

        // get all the images details
        String query = "SELECT imgname, _id FROM expenseimages WHERE batchid IS NOT NULL AND imgdownloadnotfound = 0";
        // Same candidate rows as downloadImages.
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            String expenseImg = context.getExternalFilesDir(null).getAbsolutePath();

            while(!cursor.isAfterLast()){
                String imgName = cursor.getString(0);
                int recordId = cursor.getInt(1);

                // The relative path "otherexpenses/<name>" is both the key given to download and,
                // under the external files dir, the local target.
                String imgPath = "otherexpenses/" + imgName;
                File localFile = new File(expenseImg, imgPath);

                // A directory at the target path also counts as missing; the prefix check keeps
                // names such as "../x" from resolving outside the folder.
                if((!localFile.exists() || localFile.isDirectory()) && isInsideFolder(myImageDir, localFile)){
                    // A new client for each file; the listener receives this object, the open
                    // database and the row id of this image.
                    CloudStorageClient cloudStorageClient = new CloudStorageClient(context);
                    // call the download method on the cloud storage client
                    // and pass the downloaded file listener
                    cloudStorageClient.download(appSettings, imgPath, localFile).setTransferListener(new ExpenseImageNotFoundListener(this, sqLiteDatabase, recordId));
                }

                cursor.moveToNext();
            }
        }

        // We need to close the cursor, else we get a leak
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    /* fetch the expenses data from the server */
    public void fetchExpenses(Boolean firstDownload){
        AmountFormatter amountFormatter = new AmountFormatter(this.context);
        SyncHttpClient syncHttpClient = new SyncHttpClient(this.context);
        // The last server date saved for this user and the "expense" type, sent as the date query
        // parameter.
        String sTargetDte = this.dbHelper.getSyncDate(UserSession.getInstance().getUserId(), "expense");

        // clear the existing expenses and expense images if
        // firstdownload is true
        if(firstDownload){
            // A first download sends an empty date instead of the stored one; both tables are
            // wiped only once the reply has been read.
            sTargetDte = "";
        }

        try {
            Log.i(TAG, "get expenses data");
            // build the url string
            String webServiceUrl = this.dbHelper.getWebServiceUrl();

            java.net.URL url = new java.net.URL(webServiceUrl);
            String host = url.getHost();

            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                    .encodedAuthority(host + ":" + this.dbHelper.getHttpsSetting())
                    .appendPath(context.getString(R.string.ws_api_name))
                    .appendPath("api")
                    .appendPath(context.getString(R.string.ws_api_version))
                    .appendPath("expenses")
                    .appendQueryParameter("date", sTargetDte);

            String myUrl = builder.build().toString();

            // The body must be a JSON object with "date", "expenses" and "expenseimages"; a
            // missing key throws before either table is cleared.
            String sResponse = syncHttpClient.httpGet(myUrl);
            String sDate;
            String sRowDate;
            JSONObject jsonObject = new JSONObject(sResponse);
            sDate = jsonObject.getString("date");
            // Local time stored next to the server date when the sync is recorded at the end.
            sRowDate = amountFormatter.currentTimestamp();

            // parse the expenses json object
            JSONArray jsonArray1 = jsonObject.getJSONArray("expenses");
            JSONArray jsonArray2 = jsonObject.getJSONArray("expenseimages");

            if(firstDownload){
                this.dbHelper.clearTable("expenses");
                this.dbHelper.clearTable("expenseimages");
            }

            // loop through expenses records from server
            Log.i(TAG, "get expense");
            int index1 = 0;
            // An exception on any record aborts the rest and skips saving the sync date, so the
            // next call asks again from the old date.
            while (index1 < jsonArray1.length()) {
                JSONObject jsonObjectdetail = jsonArray1.getJSONObject(index1);

                // getInt and getString throw if a key is missing; "eid" is the server's expense id
                // passed to saveExpense.
                int eid = jsonObjectdetail.getInt("eid");
                int uid = jsonObjectdetail.getInt("uid");
                int eti = jsonObjectdetail.getInt("eti");
                String ttl = jsonObjectdetail.getString("ttl");
                String eno = jsonObjectdetail.getString("eno");
                String lat = jsonObjectdetail.getString("lat");
                String lng = jsonObjectdetail.getString("lng");
                String val = jsonObjectdetail.getString("val");
                String qty = jsonObjectdetail.getString("qty");
                String rmk = jsonObjectdetail.getString("rmk");
                String crdt = jsonObjectdetail.getString("crdt");
                String crby = jsonObjectdetail.getString("crby");
                String updt = jsonObjectdetail.getString("updt");
                String upby = jsonObjectdetail.getString("upby");

                // insert a row into the expenses table
                dbHelper.saveExpense(
                        eid,
                        uid,
                        eti,
                        ttl,
                        eno,
                        lat,
                        lng,
                        val,
                        qty,
                        rmk,
                        crdt,
                        crby,
                        updt,
                        upby
                );

                index1++;
            }

            // loop through expense images record from server
            Log.i(TAG, "get expense images");
            int index2 = 0;
            while (index2 < jsonArray2.length()) {
                JSONObject jsonObjectdetail = jsonArray2.getJSONObject(index2);

                String eno = jsonObjectdetail.getString("eno");
                String imn = jsonObjectdetail.getString("imn");
                String crdt = jsonObjectdetail.getString("crdt");
                String crby = jsonObjectdetail.getString("crby");
                String updt = jsonObjectdetail.getString("updt");
                String upby = jsonObjectdetail.getString("upby");

                // get the external app folder
                // to store the image
                File imgFolder = new File(this.context.getExternalFilesDir(null),"otherexpenses");
                File file = new File(imgFolder, imn);
                // A name that resolves outside the folder, such as "../x.jpg", is skipped without
                // a row, and index2 is advanced before continue so the loop still ends.
                if (!isInsideFolder(imgFolder, file)) {
                    index2++;
                    continue;
                }
                String imgPath = file.getAbsolutePath();

                // insert a row into the expense images table
                dbHelper.saveExpenseImage(
                        eno,
                        imn,
                        imgPath,
                        crdt,
                        crby,
                        updt,
                        upby
                );

                index2++;
            }

            /*
             * If the actual synchronization was successful,
             * update the target date for the given user
             * and record type
             */
            this.dbHelper.saveSynchronization(UserSession.getInstance().getUserId(), "expense", sDate, sRowDate);

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /* upload expense images */
    public void uploadImages(){
        // An exception outside the per-file JSON parsing, such as a failed upload, ends the whole
        // loop; the remaining images wait for the next call.
        try {
            // build the url string
            String webServiceUrl = this.dbHelper.getWebServiceUrl();
            java.net.URL url = new java.net.URL(webServiceUrl);
            String host = url.getHost();

            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                    .encodedAuthority(host + ":" + this.dbHelper.getHttpsSetting())
                    .appendPath(this.context.getString(R.string.ws_api_name))
                    .appendPath("api")
                    .appendPath(this.context.getString(R.string.ws_api_version))
                    .appendPath("images")
                    .appendQueryParameter("module", "otherexpenses");

            String myUrl = builder.build().toString();

            // One client is reused for every file in the loop.
            SyncHttpClient syncHttpClient = new SyncHttpClient(this.context);

            // fetch the auth string for the server call
            SharedPreferences sharedPreferences = this.context.getSharedPreferences(
                    this.context.getString(R.string.preference_synchronize),
                    Context.MODE_PRIVATE);
            String accessToken = sharedPreferences.getString(this.context.getString(R.string.pref_accesstoken_key), "");
            String authString = "Bearer " + accessToken;

            SQLiteDatabase sqLiteDatabase = this.dbHelper.openDatabase(this.context);

            // get all the img files not uploaded yet
            String query = "SELECT _id, imgpath FROM expenseimages WHERE imguploaded = 0";
            // Selects every image with imguploaded 0, whether or not its batchid is set.
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    // upload the file
                    String imgPath = cursor.getString(1);
                    File myFile = new File(imgPath);
                    int recordId = cursor.getInt(0);

                    // Each file is posted with the same Bearer header, and the reply is expected
                    // to be a JSON object with a "status" string.
                    String sFileUploadResponse = syncHttpClient.uploadFile(myUrl, myFile, authString);

                    // parse the response
                    try {
                    // A malformed reply is caught for this file only, so the loop goes on and this
                    // row stays unmarked.
                    JSONObject jsonObject = new JSONObject(sFileUploadResponse);
                    String status = jsonObject.getString("status");
                    // Only an exact "success" marks the row; anything else leaves imguploaded at 0
                    // for a retry on the next call.
                    if(status.equals("success")){
                        // on success, update the status of
                        // the uploaded flag of the image
                        ContentValues cv = new ContentValues();
                        cv.put("imguploaded", 1);

                        // Matching both id and path means a row whose imgpath changed after it was
                        // read is not marked.
                        String whereClause = "_id = ? AND imgpath = ?";
                        String[] whereArgs = {
                                String.valueOf(recordId),
                                imgPath
                        };

                        // update the current expense image record
                        sqLiteDatabase.update("expenseimages", cv, whereClause, whereArgs);
                    }
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }

                    cursor.moveToNext();
                } while (!cursor.isAfterLast());
            }

            // We need to close the cursor, else we get a leak
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch(Exception e){
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /* check that a file lies within the given folder */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            // The trailing separator stops sibling folders matching: for folder /a/img,
            // /a/img2/x.jpg fails; canonical form turns /a/img/../b.jpg into /a/b.jpg, which
            // fails, and the folder itself fails too.
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // If a canonical path can't be computed, the file is treated as outside the folder.
            return false;
        }
    }

    /* upload images to cloud */
    public void uploadImagesToCloud(final Context context){
        // get the app setting
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        // Uses its own helper and database from the Context argument, like cacheAndDownloadImages.
        SQLiteDatabase sqLiteDatabase = dbHelper.openDatabase(context);

        final String appSettings = dbHelper.getAppSetting();

        // get all the img files not uploaded yet
        String query = "SELECT _id, imgpath FROM expenseimages WHERE imguploaded = 0";
        // Same pending-image query as uploadImages.
        final Cursor cursor = sqLiteDatabase.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                // get the image path
                String imgPath = cursor.getString(1);
                File myFile = new File(imgPath);
                int recordId = cursor.getInt(0);

                try {
                    // A new client per file; the listener holds this object, the database, the row
                    // id and the path, and an AmazonClientException or InterruptedException is
                    // logged at debug level before the loop moves on.
                    CloudStorageClient cloudStorageClient = new CloudStorageClient(context);
                    // call the upload method on the cloud storage client
                    // and pass the uploaded file listener
                    cloudStorageClient.upload(myFile, appSettings, "otherexpenses").setTransferListener(new ExpenseImageUploadListener(this, sqLiteDatabase, recordId, imgPath));
                } catch (AmazonClientException ace) {
                    Log.d("ace", ace.toString());
                } catch (InterruptedException ie) {
                    Log.d("ie", ie.toString());
                }

                cursor.moveToNext();
            } while (!cursor.isAfterLast());
        }

        // We need to close the cursor, else we get a leak
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }
}
