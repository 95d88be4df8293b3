/*
 * Keeps local SQLite records of synchronization runs, per-sync status snapshots and sync errors,
 * each written with UPLOADED_LOG = 0, and later sends the pending ones to a web service.
 * updateSyncLog finds a run by SYNC_ID and fills in its status, batch and completion time, while
 * insertErrorLog and logBatchStatusError tie error rows to a run through the same id.
 * uploadSyncLogs reads the pending rows of sync_logs, sync_error_logs and syncstatus_logs and
 * posts them together with a bearer token from the synchronize preferences. It then flags as
 * uploaded only the ids that the server lists in its reply. uploadMobileDatabaseLogs posts a
 * single record about a named file and stores nothing locally.
 */
package com.dravedex.sfa1.Synchronization;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.dravedex.sales.UserSession;
import com.dravedex.sales.AmountFormatter;
import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.SalesOrderState;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncLogManager {
    private final static String logTag = SyncLogManager.class.getSimpleName();

    private Context context;
    /**
     * Supplies the current timestamp, the Android id and the serial number used in the rows and
     * records built below.
     */
    private AmountFormatter deviceInfo;
    /**
     * Shared helper that uploadSyncLogs and uploadMobileDatabaseLogs use for the database, the
     * service URL and the port; the insert and update methods build their own helper instead.
     */
    private DatabaseHelper dbHelper;

    public SyncLogManager(Context context){
        this.context = context;
        this.deviceInfo = new AmountFormatter(context);
        this.dbHelper = new DatabaseHelper(context);
    }

    /**
     * Adds a run row with INTERRUPTED and UPLOADED_LOG at 0 and the start time from deviceInfo.
     * BATCH_ID and SYNC_COMPLETE_DATE stay unset until updateSyncLog supplies them. Returns the
     * value of SQLiteDatabase.insert, which is the new row id, or -1 if the insert failed.
     */
    public long insertSyncLog(int deviceId, int userId, String serverName, String syncStatus, String className) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);

        SQLiteDatabase db = dbHelper.openDatabase(context);
        long lastLogId;

        String syncStartDate = deviceInfo.currentTimestamp();

        ContentValues logValues = new ContentValues();
        logValues.put("DEVICE_ID", deviceId);
        logValues.put("USER_ID", userId);
        logValues.put("DB_NAME_SERVER", serverName);
        logValues.put("SYNC_STATUS", syncStatus);
        logValues.put("INTERRUPTED", 0);
        logValues.put("UPLOADED_LOG", 0);
        logValues.put("CLASS_NAME", className);
        logValues.put("SYNC_START_DATE", syncStartDate);

        lastLogId = db.insert("sync_logs", null, logValues);

        return lastLogId;
    }

    /**
     * Records a snapshot of who is syncing and on what: the user id, name and email from the
     * UserSession singleton, device identifiers from deviceInfo and Build, the database's schema
     * version and the given sync type. Returns the insert result, or -1 on failure.
     */
    public long insertSyncStatusLog(String syncType){
        DatabaseHelper dbHelper = new DatabaseHelper(context);

        SQLiteDatabase db = dbHelper.openDatabase(context);
        long lastLogId;

        String mobileDate = deviceInfo.currentTimestamp();

        ContentValues logValues = new ContentValues();
        logValues.put("USER_ID", UserSession.getInstance().getUserId());
        logValues.put("USER_NAME",UserSession.getInstance().getUserName());
        logValues.put("USER_EMAIL", UserSession.getInstance().getEmail());
        logValues.put("MOBILE_CURRENT_VERSION","1.33.10");
        logValues.put("MOBILE_DEVICE_ID",deviceInfo.getAndroidId());
        logValues.put("MOBILE_MODEL_NUMBER",Build.MODEL);
        logValues.put("MOBILE_SERIAL_NUMBER",deviceInfo.getSerialNumber());
        logValues.put("MOBILE_BUILD_VERSION",Build.VERSION.RELEASE);
        logValues.put("MOBILE_DATE",mobileDate);
        // getVersion reads SQLite's user_version of the open database, not the dbversion column
        // that insertErrorLog reads from the app table.
        logValues.put("DATABASE_VERSION", db.getVersion());
        logValues.put("SYNC_TYPE",syncType);
        logValues.put("UPLOADED_LOG",0);

        lastLogId = db.insert("syncstatus_logs", null, logValues);

        return lastLogId;
    }

    /**
     * Builds one JSON body from every row still flagged UPLOADED_LOG = 0 in the three log tables
     * and posts it only when at least one table had such rows. On a success reply it sets
     * UPLOADED_LOG = 1 for the ids listed in the reply. Rows the server leaves out stay at 0 and
     * are sent again on the next call. Any exception thrown inside is logged and swallowed, so the
     * caller gets no signal of failure.
     */
    public void uploadSyncLogs(int deviceId){
        Log.i(logTag,"Upload sync logs data");
        SQLiteDatabase db = dbHelper.openDatabase(context);

        try {

            JSONObject jsonObjectSyncLogs = new JSONObject();
            JSONArray jsonArrayForSyncLogs = new JSONArray();

            JSONArray jsonArrayForErrorLogs = new JSONArray();

            JSONArray jsonArrayForSyncStatusLogs = new JSONArray();

            // Each cursor is walked with moveToFirst and then moveToNext until isAfterLast. On an
            // empty result moveToFirst returns false and the matching array stays empty.
            Cursor cursorSyncLogs = db.rawQuery(
                    "SELECT " +
                            "SYNC_ID, " +
                            "BATCH_ID, " +
                            "DEVICE_ID, " +
                            "USER_ID, " +
                            "DB_NAME_SERVER, " +
                            "SYNC_STATUS, " +
                            "CLASS_NAME, " +
                            "INTERRUPTED, " +
                            "SYNC_START_DATE, " +
                            "SYNC_COMPLETE_DATE " +
                            "FROM sync_logs " +
                            "WHERE UPLOADED_LOG = 0; ", null);

            if (cursorSyncLogs.moveToFirst()) {

                while (cursorSyncLogs.isAfterLast() == false) {
                    JSONObject jsonObjectInArrayForSyncLogs = new JSONObject();

                    // Columns are read with getString, so numeric ids and dates go into the JSON
                    // as strings; only ind is written as a boolean.
                    jsonObjectInArrayForSyncLogs.put("sid", cursorSyncLogs.getString(cursorSyncLogs.getColumnIndex("SYNC_ID")));
                    jsonObjectInArrayForSyncLogs.put("bid", cursorSyncLogs.getString(cursorSyncLogs.getColumnIndex("BATCH_ID")));
                    jsonObjectInArrayForSyncLogs.put("did", cursorSyncLogs.getString(cursorSyncLogs.getColumnIndex("DEVICE_ID")));
                    jsonObjectInArrayForSyncLogs.put("uid", cursorSyncLogs.getString(cursorSyncLogs.getColumnIndex("USER_ID")));
                    jsonObjectInArrayForSyncLogs.put("sst", cursorSyncLogs.getString(cursorSyncLogs.getColumnIndex("SYNC_STATUS")));
                    jsonObjectInArrayForSyncLogs.put("cls", cursorSyncLogs.getString(cursorSyncLogs.getColumnIndex("CLASS_NAME")));
                    // This is true when the INTERRUPTED column holds a non-zero value.
                    jsonObjectInArrayForSyncLogs.put("ind", cursorSyncLogs.getInt(cursorSyncLogs.getColumnIndex("INTERRUPTED")) != 0);
                    jsonObjectInArrayForSyncLogs.put("ssd", cursorSyncLogs.getString(cursorSyncLogs.getColumnIndex("SYNC_START_DATE")));
                    jsonObjectInArrayForSyncLogs.put("scd", cursorSyncLogs.getString(cursorSyncLogs.getColumnIndex("SYNC_COMPLETE_DATE")));

                    jsonArrayForSyncLogs.put(jsonObjectInArrayForSyncLogs);

                    cursorSyncLogs.moveToNext();
                }

            }

            if (!cursorSyncLogs.isClosed()) {
                cursorSyncLogs.close();
            }

            // Error rows are keyed by eid. Their bsi value carries BATCH_STATUS_ID, which
            // insertErrorLog leaves out of the row when the status is 0.
            Cursor cursorErrorLogs = db.rawQuery(
                    "SELECT " +
                            "ERROR_ID, " +
                            "SYNC_ID, " +
                            "BATCH_STATUS_ID, " +
                            "ERROR_REASON, " +
                            "ERROR_MESSAGE, " +
                            "USER_ID, " +
                            "DEVICE_ID, " +
                            "ERROR_CLASS_NAME, " +
                            "APP_VERSION, " +
                            "APP_VERSION_NAME, " +
                            "APP_DB_VERSION, " +
                            "ERROR_DATE " +
                            "FROM sync_error_logs " +
                            "WHERE UPLOADED_LOG = 0", null);

            if (cursorErrorLogs.moveToFirst()) {

                while (cursorErrorLogs.isAfterLast() == false) {
                    JSONObject jsonObjectInArrayForErrorLogs = new JSONObject();

                    jsonObjectInArrayForErrorLogs.put("eid", cursorErrorLogs.getString(cursorErrorLogs.getColumnIndex("ERROR_ID")));
                    jsonObjectInArrayForErrorLogs.put("sid", cursorErrorLogs.getString(cursorErrorLogs.getColumnIndex("SYNC_ID")));
                    jsonObjectInArrayForErrorLogs.put("uid", cursorErrorLogs.getString(cursorErrorLogs.getColumnIndex("USER_ID")));
                    jsonObjectInArrayForErrorLogs.put("did", cursorErrorLogs.getString(cursorErrorLogs.getColumnIndex("DEVICE_ID")));
                    jsonObjectInArrayForErrorLogs.put("bsi", cursorErrorLogs.getString(cursorErrorLogs.getColumnIndex("BATCH_STATUS_ID")));

                    jsonObjectInArrayForErrorLogs.put("ern", cursorErrorLogs.getString(cursorErrorLogs.getColumnIndex("ERROR_REASON")));
                    jsonObjectInArrayForErrorLogs.put("erm", cursorErrorLogs.getString(cursorErrorLogs.getColumnIndex("ERROR_MESSAGE")));
                    jsonObjectInArrayForErrorLogs.put("ecn", cursorErrorLogs.getString(cursorErrorLogs.getColumnIndex("ERROR_CLASS_NAME")));
                    jsonObjectInArrayForErrorLogs.put("av", cursorErrorLogs.getString(cursorErrorLogs.getColumnIndex("APP_VERSION")));
                    jsonObjectInArrayForErrorLogs.put("avn", cursorErrorLogs.getString(cursorErrorLogs.getColumnIndex("APP_VERSION_NAME")));
                    jsonObjectInArrayForErrorLogs.put("adv", cursorErrorLogs.getString(cursorErrorLogs.getColumnIndex("APP_DB_VERSION")));
                    jsonObjectInArrayForErrorLogs.put("erd", cursorErrorLogs.getString(cursorErrorLogs.getColumnIndex("ERROR_DATE")));

                    jsonArrayForErrorLogs.put(jsonObjectInArrayForErrorLogs);

                    cursorErrorLogs.moveToNext();
                }
            }

            if (!cursorErrorLogs.isClosed()) {
                cursorErrorLogs.close();
            }

            // Status rows use sid for their own SYNC_STATUS_ID. They sit in a separate array from
            // the run rows' sid, so reply handling below keeps the two apart by array name.
            Cursor cursorSyncStatusLogs = db.rawQuery(
                    "SELECT " +
                            "SYNC_STATUS_ID, " +
                            "USER_ID, " +
                            "USER_NAME, " +
                            "USER_EMAIL, " +
                            "MOBILE_CURRENT_VERSION, " +
                            "MOBILE_DEVICE_ID," +
                            "MOBILE_MODEL_NUMBER," +
                            "MOBILE_SERIAL_NUMBER," +
                            "MOBILE_BUILD_VERSION, " +
                            "MOBILE_DATE, " +
                            "DATABASE_VERSION," +
                            "SYNC_TYPE " +
                            "FROM syncstatus_logs " +
                            "WHERE UPLOADED_LOG = 0",null);

            if (cursorSyncStatusLogs.moveToFirst()){
                while (cursorSyncStatusLogs.isAfterLast() == false){
                    JSONObject jsonObjectInArrayForSyncStatusLogs = new JSONObject();

                    jsonObjectInArrayForSyncStatusLogs.put("sid",cursorSyncStatusLogs.getString(cursorSyncStatusLogs.getColumnIndex("SYNC_STATUS_ID")));
                    jsonObjectInArrayForSyncStatusLogs.put("uid",cursorSyncStatusLogs.getString(cursorSyncStatusLogs.getColumnIndex("USER_ID")));
                    jsonObjectInArrayForSyncStatusLogs.put("unm",cursorSyncStatusLogs.getString(cursorSyncStatusLogs.getColumnIndex("USER_NAME")));
                    jsonObjectInArrayForSyncStatusLogs.put("uem",cursorSyncStatusLogs.getString(cursorSyncStatusLogs.getColumnIndex("USER_EMAIL")));
                    jsonObjectInArrayForSyncStatusLogs.put("mcv",cursorSyncStatusLogs.getString(cursorSyncStatusLogs.getColumnIndex("MOBILE_CURRENT_VERSION")));
                    jsonObjectInArrayForSyncStatusLogs.put("mid",cursorSyncStatusLogs.getString(cursorSyncStatusLogs.getColumnIndex("MOBILE_DEVICE_ID")));
                    jsonObjectInArrayForSyncStatusLogs.put("mmn",cursorSyncStatusLogs.getString(cursorSyncStatusLogs.getColumnIndex("MOBILE_MODEL_NUMBER")));
                    jsonObjectInArrayForSyncStatusLogs.put("msn",cursorSyncStatusLogs.getString(cursorSyncStatusLogs.getColumnIndex("MOBILE_SERIAL_NUMBER")));
                    jsonObjectInArrayForSyncStatusLogs.put("mbv",cursorSyncStatusLogs.getString(cursorSyncStatusLogs.getColumnIndex("MOBILE_BUILD_VERSION")));
                    jsonObjectInArrayForSyncStatusLogs.put("mdt",cursorSyncStatusLogs.getString(cursorSyncStatusLogs.getColumnIndex("MOBILE_DATE")));
                    jsonObjectInArrayForSyncStatusLogs.put("dbv",cursorSyncStatusLogs.getString(cursorSyncStatusLogs.getColumnIndex("DATABASE_VERSION")));
                    jsonObjectInArrayForSyncStatusLogs.put("sty",cursorSyncStatusLogs.getString(cursorSyncStatusLogs.getColumnIndex("SYNC_TYPE")));

                    jsonArrayForSyncStatusLogs.put(jsonObjectInArrayForSyncStatusLogs);

                    cursorSyncStatusLogs.moveToNext();
                }
            }

            if (!cursorSyncStatusLogs.isClosed()){
                cursorSyncStatusLogs.close();
            }

            // The body has a did key holding deviceId and three arrays named synclogs, errorlogs
            // and syncstatuslogs. A table with no pending rows still contributes its array, empty.
            jsonObjectSyncLogs.put("did",deviceId);
            jsonObjectSyncLogs.put("synclogs", jsonArrayForSyncLogs);
            jsonObjectSyncLogs.put("errorlogs", jsonArrayForErrorLogs);
            jsonObjectSyncLogs.put("syncstatuslogs",jsonArrayForSyncStatusLogs);

            String jsonStringSyncLogs = jsonObjectSyncLogs.toString();

            String responseText;

            // With nothing pending in any table, no request is made and no row is updated.
            if (jsonArrayForSyncLogs.length() > 0 || jsonArrayForErrorLogs.length() > 0 || jsonArrayForSyncStatusLogs.length() > 0){
                String strWebServiceUrl = dbHelper.getWebServiceUrl();
                // Only the host is kept from the stored service URL. The request always uses https
                // with the port from getHttpsSetting, followed by the path segments ws_api_name,
                // api, ws_api_version and logs.
                String serverName = new URL(strWebServiceUrl).getHost();

                Uri.Builder builder = new Uri.Builder();
                builder.scheme("https");
                builder.encodedAuthority(serverName + ":" + dbHelper.getHttpsSetting());
                builder.appendPath(context.getString(R.string.ws_api_name))
                        .appendPath("api").appendPath(context.getString(R.string.ws_api_version)).appendPath("logs");
                String myUrl = builder.build().toString();

                SharedPreferences syncSettings = context.getSharedPreferences(context.getString(R.string.preference_synchronize), Context.MODE_PRIVATE);
                // The token is read from the synchronize preferences under pref_accesstoken_key
                // and sent as a Bearer value to postWithAuth.
                String strAccessToken = "Bearer " + syncSettings.getString(context.getString(R.string.pref_accesstoken_key), "");

                SyncHttpClient client = new SyncHttpClient(context);
                responseText = client.postWithAuth(myUrl,jsonStringSyncLogs,strAccessToken);

                Log.i(logTag,responseText);

                // The reply is matched as plain text. success is tested first, so a body
                // containing both words takes this branch, and a body containing neither is only
                // logged.
                if (responseText.contains("success")) {

                    ContentValues logValues = new ContentValues();
                    logValues.put("UPLOADED_LOG", 1);

                    // The reply must carry all three arrays. getJSONArray throws on a missing one,
                    // the outer catch logs it, and any rows already updated by earlier loops stay
                    // marked.
                    JSONObject responseJsonObject = new JSONObject(responseText);
                    JSONArray successSyncLogsInResponse = responseJsonObject.getJSONArray("synclogs");

                    for (int i = 0; i < successSyncLogsInResponse.length(); i++){
                        JSONObject jsonObject = successSyncLogsInResponse.getJSONObject(i);
                        // For example, if the reply's synclogs lists sid 7 and 9, exactly rows 7
                        // and 9 of sync_logs move to UPLOADED_LOG = 1.
                        int logId = jsonObject.getInt("sid");

                        // Ids from the reply are applied only if this call sent rows of that kind;
                        // when the sent synclogs array was empty, its ids in the reply are
                        // ignored.
                        if(jsonArrayForSyncLogs.length()>0){
                            db.update("sync_logs", logValues, "SYNC_ID = ?", new String[]{String.valueOf(logId)});
                        }
                    }

                    JSONArray successErrorLogsInResponse = responseJsonObject.getJSONArray("errorlogs");

                    for (int i = 0; i < successErrorLogsInResponse.length(); i++){
                        JSONObject jsonObject = successErrorLogsInResponse.getJSONObject(i);
                        int logId = jsonObject.getInt("eid");

                        if(jsonArrayForErrorLogs.length()>0){
                            db.update("sync_error_logs", logValues, "ERROR_ID = ?", new String[]{String.valueOf(logId)});
                        }
                    }

                    JSONArray successSyncStatusLogsInResponse = responseJsonObject.getJSONArray("syncstatuslogs");

                    for (int i = 0; i < successSyncStatusLogsInResponse.length(); i++){
                        JSONObject jsonObject = successSyncStatusLogsInResponse.getJSONObject(i);
                        int logId = jsonObject.getInt("sid");

                        if (jsonArrayForSyncStatusLogs.length()>0){
                            db.update("syncstatus_logs", logValues, "SYNC_STATUS_ID = ?", new String[]{String.valueOf(logId)});
                        }
                    }

                } else if (responseText.contains("error")) {
                    // The error text is taken from the message key; a reply without that key
                    // throws, and the catch below logs it.
                    JSONObject responseJsonObject = new JSONObject(responseText);
                    String message = responseJsonObject.getString("message");

                    Log.e(logTag, message);
                }
            }
        } catch (Exception e) {
            Log.e(logTag,e.getMessage(),e);
        }
    }

    /**
     * Posts one record about the given file to the mobiledblog endpoint. The record is built from
     * the UserSession and SalesOrderState singletons and deviceInfo, and no local table is read or
     * written. The reply is only logged, and exceptions are logged and swallowed as in
     * uploadSyncLogs.
     */
    public void uploadMobileDatabaseLogs(int deviceId,String fileName) {
        Log.i(logTag, "Upload sync mobile database logs data");

        try {

            JSONObject jsonObjectMobileDatabaseLogs = new JSONObject();
            JSONArray jsonArrayForMobileDatabaseLogs = new JSONArray();

            // For example, a model of Pixel with Android id abc gives the mobile id Pixel-abc.
            String mobileId = Build.MODEL + "-" + deviceInfo.getAndroidId();

            JSONObject jsonObjectInArrayForMobileDatabaseLogs = new JSONObject();

            jsonObjectInArrayForMobileDatabaseLogs.put("eml", UserSession.getInstance().getEmail());
            jsonObjectInArrayForMobileDatabaseLogs.put("uid", UserSession.getInstance().getUserId());
            jsonObjectInArrayForMobileDatabaseLogs.put("mid", mobileId);
            jsonObjectInArrayForMobileDatabaseLogs.put("sts", "Uploaded");
            jsonObjectInArrayForMobileDatabaseLogs.put("fnm",fileName);
            jsonObjectInArrayForMobileDatabaseLogs.put("udt",deviceInfo.currentTimestamp());
            // Inside the record, did holds the salesman code, while the top-level did below holds
            // the deviceId argument.
            jsonObjectInArrayForMobileDatabaseLogs.put("did",SalesOrderState.getInstance().getSalesmanCode());

            jsonArrayForMobileDatabaseLogs.put(jsonObjectInArrayForMobileDatabaseLogs);

            jsonObjectMobileDatabaseLogs.put("did", deviceId);

            jsonObjectMobileDatabaseLogs.put("syncmobiledatabaselogs",jsonArrayForMobileDatabaseLogs);

            String jsonStringMobileDatabaseLogs = jsonObjectMobileDatabaseLogs.toString();

            String responseText;

            // The array holds the one record added above, so this branch always runs.
            if (jsonArrayForMobileDatabaseLogs.length() > 0){
                String strWebServiceUrl = dbHelper.getWebServiceUrl();
                String serverName = new URL(strWebServiceUrl).getHost();

                Uri.Builder builder = new Uri.Builder();
                builder.scheme("https");
                builder.encodedAuthority(serverName + ":" + dbHelper.getHttpsSetting());
                // Same URL scheme, host, port and path prefix as uploadSyncLogs, ending in
                // mobiledblog instead of logs.
                builder.appendPath(context.getString(R.string.ws_api_name))
                        .appendPath("api")
                        .appendPath(context.getString(R.string.ws_api_version)).appendPath("mobiledblog");
                String myUrl = builder.build().toString();

                SharedPreferences syncSettings = context.getSharedPreferences(context.getString(R.string.preference_synchronize), Context.MODE_PRIVATE);
                String strAccessToken = "Bearer " + syncSettings.getString(context.getString(R.string.pref_accesstoken_key), "");

                SyncHttpClient client = new SyncHttpClient(context);
                responseText = client.postWithAuth(myUrl,jsonStringMobileDatabaseLogs,strAccessToken);

                Log.i(logTag,responseText);

                if (responseText.contains("success")) {

                    // Nothing else to do when the upload succeeded

                } else if (responseText.contains("error")) {
                    JSONObject responseJsonObject = new JSONObject(responseText);
                    String message = responseJsonObject.getString("message");

                    Log.e(logTag, message);
                }
            }
        } catch (Exception e) {
            Log.e(logTag,e.getMessage(),e);
        }
    }

    /**
     * Turns a batch status into one error row with a fixed reason and message for -1, 5, 1 and 6.
     * The checks are separate ifs on distinct values, so at most one of them matches, and any
     * other status writes nothing.
     */
    public void logBatchStatusError(long syncId, int batchStatusId,String className) {
        if (batchStatusId == -1){
            insertErrorLog(syncId,batchStatusId,"BO SQL INTERNAL ERROR","BATCH UPDATE INTERNAL EXCEPTION OCCURRED",className);
        }

        if (batchStatusId == 5){
            insertErrorLog(syncId, batchStatusId, "DUPLICATION ERROR", "DUPLICATED ITEMS FOUND ON BO SQL PRODUCTION TABLE",className);
        }

        if (batchStatusId == 1){
            insertErrorLog(syncId, batchStatusId, "WEBSERVICE ERROR", "INTERNAL EXCEPTION MIGHT HAVE OCCURRED ON WS AS IT DIDN'T SET BATCH_ID TO 6",className);
        }

        if (batchStatusId == 6){
            insertErrorLog(syncId, batchStatusId, "STG.BATCH TRIGGER ERROR", "TRIGGER MIGHT NOT RUN PROPERLY AS STATUS STILL REMAINS AS 6",className);
        }
    }

    /**
     * Adds one unsent row to sync_error_logs for the given run. The row is stamped with the
     * current time, the device and user ids that UserSession holds at call time, fixed app version
     * values and the app database version.
     */
    public void insertErrorLog (long syncId, int batchStatusId, String errorReason, String errorMessage,String className){
        DatabaseHelper dbHelper = new DatabaseHelper(context);

        SQLiteDatabase db = dbHelper.openDatabase(context);

        String errorDate = deviceInfo.currentTimestamp();

        // dbversion comes from the first row of the app table; if that table has no row, an empty
        // string is written instead.
        Cursor cursorDbVersion = db.rawQuery("SELECT dbversion FROM app LIMIT 1",null);
        String databaseVersion = "";
        if (cursorDbVersion.moveToFirst()){
            databaseVersion = cursorDbVersion.getString(0);
        }
        if (!cursorDbVersion.isClosed()){
            cursorDbVersion.close();
        }

        ContentValues logValuesError = new ContentValues();
        logValuesError.put("SYNC_ID", syncId);
        logValuesError.put("DEVICE_ID", UserSession.getInstance().getDeviceId());
        logValuesError.put("USER_ID", UserSession.getInstance().getUserId());
        // A status of 0 leaves BATCH_STATUS_ID out of the row, so that column keeps its default.
        if (batchStatusId!=0)
        {
            logValuesError.put("BATCH_STATUS_ID", batchStatusId);
        }
        logValuesError.put("ERROR_REASON",errorReason);
        logValuesError.put("ERROR_MESSAGE",errorMessage);
        logValuesError.put("ERROR_CLASS_NAME",className);
        logValuesError.put("APP_VERSION",428);
        logValuesError.put("APP_VERSION_NAME","1.33.10");
        logValuesError.put("APP_DB_VERSION",databaseVersion);
        logValuesError.put("UPLOADED_LOG", 0);
        logValuesError.put("ERROR_DATE", errorDate);

        db.insert("sync_error_logs", null, logValuesError);
    }

    /**
     * Updates one run row. SYNC_STATUS and INTERRUPTED are always written. BATCH_ID is written
     * only when batchId is non-zero, so a 0 keeps any earlier batch, and SYNC_COMPLETE_DATE is
     * stamped only when isComplete is true. If no row has this SYNC_ID, nothing changes and no
     * error is raised.
     */
    public void updateSyncLog (long syncId, long batchId, String syncStatus, boolean interrupted, boolean isComplete){
        DatabaseHelper dbHelper = new DatabaseHelper(context);

        SQLiteDatabase db = dbHelper.openDatabase(context);

        String sql = "SELECT * FROM sync_logs WHERE SYNC_ID = " + syncId + " LIMIT 1";

        ContentValues contentValues = new ContentValues();

        if (isComplete){
            contentValues.put("SYNC_COMPLETE_DATE",deviceInfo.currentTimestamp());
        }

        contentValues.put("SYNC_STATUS", syncStatus);

        if (batchId!=0){
            contentValues.put("BATCH_ID",batchId);
        }
        // ContentValues stores the boolean as 1 or 0, which uploadSyncLogs turns back into the ind
        // flag.
        contentValues.put("INTERRUPTED", interrupted);

        // This lookup only decides whether the update runs; none of its columns are read.
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            db.update("sync_logs", contentValues, "SYNC_ID = ?", new String[]{String.valueOf(syncId)});
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
    }
}
