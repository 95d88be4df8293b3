/*
 * Keeps the doc_running_no table in step with a web service in both directions.
 * uploadDocRunningNumbers reads every local row and posts them as one JSON body with a bearer
 * token. A reply containing "success" flags the rows IsUploaded; a reply containing "error" is
 * written to the sync log. downloadDocRunningNumbers requests changes since the stored sync date,
 * saves each returned record through DatabaseHelper, then stores the server's date so the next
 * call fetches only newer changes. Both methods build the same https URL from the configured host
 * and port, and both catch and log every exception.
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

public class DocRunningNumberSync {

    private static final String TAG = "l";
    private Context context;
    /**
     * Built once from the context. It opens the database and supplies the service URL, port
     * setting and sync dates.
     */
    private DatabaseHelper databaseHelper;

    public DocRunningNumberSync(Context currentContext){
        this.context = currentContext;
        databaseHelper = new DatabaseHelper(context);
    }

    public void uploadDocRunningNumbers(int deviceId) {

        Log.i(TAG,"Upload document running number data");
        new AmountFormatter(context);

        SQLiteDatabase database = databaseHelper.openDatabase(context);
        String queryStatement = "";

        try {

            // The body has the shape {"runningnumbers":[{"mid","dti","scd","rno","dyr"},...]},
            // with every column read as a string.
            JSONObject jsonObjectRoot = new JSONObject();
            JSONArray jsonArrayRoot = new JSONArray();

            //Get all running number records
            queryStatement = "SELECT _id, document_type_id, salescode, runningno, year "
                    + " FROM doc_running_no";

            Cursor cursor1 = database.rawQuery(queryStatement, null);
            // moveToFirst returns false on an empty table, which leaves the array empty.
            if (cursor1.moveToFirst()) {
                while (!cursor1.isAfterLast()) {
                    JSONObject json = new JSONObject();
                    json.put("mid", cursor1.getString(cursor1.getColumnIndex("_id")));
                    json.put("dti", cursor1.getString(cursor1.getColumnIndex("document_type_id")));
                    json.put("scd", cursor1.getString(cursor1.getColumnIndex("salescode")));
                    json.put("rno", cursor1.getString(cursor1.getColumnIndex("runningno")));
                    json.put("dyr", cursor1.getString(cursor1.getColumnIndex("year")));
                    jsonArrayRoot.put(json);
                    cursor1.moveToNext();
                }
            }
            if (!cursor1.isClosed()) {
                cursor1.close();
            }

            jsonObjectRoot.put("runningnumbers", jsonArrayRoot);
            String body = jsonObjectRoot.toString();

            // An empty array means no network call and no sync log entry.
            if (jsonArrayRoot.length() > 0) {

                // SEND REQUEST
                String webServiceUrl = databaseHelper.getWebServiceUrl();
                URL url = new URL(webServiceUrl);
                String userWebServiceHostName = url.getHost();

                String httpsSetting = String.valueOf(databaseHelper.getHttpsSetting());
                // The https setting becomes the port. For example, host "a.b" with setting 8443
                // gives authority "a.b:8443"; the scheme is always https.
                String authority = userWebServiceHostName + ":" + httpsSetting;

                Uri.Builder builder = new Uri.Builder();
                builder.scheme("https")
                        .encodedAuthority(authority)
                        .appendPath(context.getString(R.string.ws_api_name))
                        .appendPath("api")
                        .appendPath(context.getString(R.string.ws_api_version))
                        .appendPath("docrunningnum");

                String urlString = builder.build().toString();
                String userAccessToken = context.getSharedPreferences(context.getString(R.string.preference_synchronize), Context.MODE_PRIVATE).getString(context.getString(R.string.pref_accesstoken_key), "");
                String headerAuthorization = "Bearer " + userAccessToken;

                SyncLogManager syncLogManager = new SyncLogManager(context);
                // The START log row is written before posting. Its id is kept so that an error
                // reply can update that same row.
                long lastLogId = syncLogManager.insertSyncLog(deviceId, UserSession.getInstance().getUserId(),UserSession.getInstance().getUserCode(),"START", TAG);

                SyncHttpClient httpClient = new SyncHttpClient(context);
                String response = httpClient.postWithAuth(urlString, body,headerAuthorization);

                Log.i(TAG,response);

                // Plain substring tests run in order. A reply containing "success" wins even if it
                // also contains "error", and a reply containing neither changes nothing and leaves
                // the START row as it is.
                if(response.contains("success")) {

                    ContentValues values = new ContentValues();
                    values.put("IsUploaded", true);

                    // A null where clause marks every row in doc_running_no, not only the rows
                    // read above.
                    database.update("doc_running_no", values, null, null);

                } else if(response.contains("error")){

                    syncLogManager.updateSyncLog(lastLogId, 0L, "ERROR", true, false);

                    // The error reply must be JSON with a "message" field. If parsing fails, the
                    // catch below only logs it, and the log row has already been set to ERROR.
                    JSONObject jObject = new JSONObject(response);
                    String errorMessage = jObject.getString("message");

                    syncLogManager.insertErrorLog(lastLogId, 0, "WEBSERVICE INTERNAL EXCEPTION OCCURED - DOC RUNNING NUMBER", errorMessage, TAG);
                }
            }
        }catch (Exception e){
            // Network, JSON and database failures all end here with a log entry and nothing
            // rethrown, so the caller gets no signal of failure.
            Log.e(TAG,e.getMessage(),e);
        }
    }

    /**
     * isForceSync must not be null, because it is unboxed outside the try block. When true, an
     * empty date is sent and the table is rebuilt from the reply.
     */
    public void downloadDocRunningNumbers(Boolean isForceSync){

        AmountFormatter amountFormatter = new AmountFormatter(context);

        SyncHttpClient httpClient = new SyncHttpClient(context);

        // check last sync date from database
        String lastSyncDate = databaseHelper.getSyncDate(UserSession.getInstance().getUserId(),"docrunningnumber");

        if(isForceSync){
            // The table is cleared only once the reply has been read and parsed.
            lastSyncDate = "";
        }

        try {

            Log.i(TAG,"get doc running number data");

            String webServiceUrl = databaseHelper.getWebServiceUrl();
            URL url = new URL(webServiceUrl);
            String userWebServiceHostName = url.getHost();

            String httpsSetting = String.valueOf(databaseHelper.getHttpsSetting());
            String authority = userWebServiceHostName + ":" + httpsSetting;

            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                    .encodedAuthority(authority)
                    .appendPath(context.getString(R.string.ws_api_name))
                    .appendPath("api")
                    .appendPath(context.getString(R.string.ws_api_version))
                    .appendPath("docrunningnum")
                    .appendQueryParameter("date", lastSyncDate);

            String urlString = builder.build().toString();

            String jsonString = httpClient.httpGet(urlString);

            // The reply must hold "date" and "userdocumentnumbers". A missing key throws before
            // anything is cleared or saved.
            JSONObject jsonObjectRoot = new JSONObject(jsonString);
            String currentDate = jsonObjectRoot.getString("date");
            String currentTimestamp = amountFormatter.currentTimestamp();
            JSONArray jsonArrayRoot = jsonObjectRoot.getJSONArray("userdocumentnumbers");

            if(isForceSync){
                // Without force, existing rows stay, and the returned records are handed to
                // saveDocRunningNo alongside them.
                databaseHelper.clearTable("doc_running_no");
            }

            Log.i(TAG,"get user document numbers");

            for (int i = 0; i < jsonArrayRoot.length(); i++) {
                JSONObject jsonObjectBody = jsonArrayRoot.getJSONObject(i);

                String prefix = jsonObjectBody.getString("pfx");
                String salesCode = jsonObjectBody.getString("scd");
                String documentRunningNo = jsonObjectBody.getString("rno");
                // dti and dyr arrive as strings and are converted to ints by parseFlexibleInt. The
                // other fields stay strings.
                int documentTypeId = amountFormatter.parseFlexibleInt(jsonObjectBody.getString("dti"));
                String userDocumentType = jsonObjectBody.getString("udt");
                int year = amountFormatter.parseFlexibleInt(jsonObjectBody.getString("dyr"));

                // A failure on any record stops the loop, keeping the records already saved, and
                // skips the sync-date update below. The next call then asks again from the old
                // date.
                databaseHelper.saveDocRunningNo(prefix, salesCode, documentRunningNo, documentTypeId, userDocumentType, year);

            }

            //update synchronization table
            databaseHelper.saveSynchronization(UserSession.getInstance().getUserId(),"docrunningnumber", currentDate, currentTimestamp);

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
