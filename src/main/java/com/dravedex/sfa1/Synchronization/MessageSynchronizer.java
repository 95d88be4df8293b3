/*
 * Downloads messages and their apply rows changed since the stored message sync date, and writes
 * them locally inside one SQLite transaction. downloadMessages opens the transaction and
 * optionally clears both tables. It then fetches from the messages endpoint, saves each row and
 * records the new sync date. Only then does it mark the transaction successful and return true.
 * Any exception leaves the transaction unmarked, so endTransaction in finally discards the work
 * and false is returned.
 */
package com.dravedex.sfa1.Synchronization;

import android.content.Context;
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

public class MessageSynchronizer {

    private static final String TAG = "v";

    private Context context;
    private DatabaseHelper dbHelper;

    public MessageSynchronizer(Context contextParam){
        context = contextParam;
        dbHelper = new DatabaseHelper(context);
    }

    public Boolean downloadMessages(Boolean clearData){

        Boolean result = false;
        AmountFormatter amtFormat = new AmountFormatter(context);
        SyncHttpClient httpClient = new SyncHttpClient(context);


        SQLiteDatabase sqlDB = dbHelper.openDatabase(context);
        // Started before clearTable, so a failed download can roll back the clear along with the
        // inserts, as long as the helper writes through this same database.
        sqlDB.beginTransaction();

        // SYNC FLAGS
        String syncDate = dbHelper.getSyncDate(UserSession.getInstance().getUserId(),"message");

        // clearData must be non-null, because it is unboxed here. true empties both tables and
        // sends an empty date.
        if(clearData){
            dbHelper.clearTable("messages");
            dbHelper.clearTable("messagesapply");
            syncDate = "";
        }


        // LOCAL VARIABLES
        JSONArray messagesArray;
        JSONArray messagesapplyArray;

        try {

            Log.i(TAG, "get message data");

            // WEB SERVICE URL
            String wsUrl = dbHelper.getWebServiceUrl();
            String wsBaseUrl = new URL(wsUrl).getHost();
            Uri.Builder uriBuilder = new Uri.Builder();
            uriBuilder.scheme("https")
                    .encodedAuthority(wsBaseUrl + ":" + dbHelper.getHttpsSetting())
                    .appendPath(context.getString(R.string.ws_api_name))
                    .appendPath("api")
                    .appendPath(context.getString(R.string.ws_api_version))
                    .appendPath("messages")
                    .appendQueryParameter("date", syncDate);
            String HttpPath = uriBuilder.build().toString();

            String result1 = httpClient.httpGet(HttpPath);
            JSONObject jsonResult = new JSONObject(result1);

            // The new date is saved only after both arrays have been stored, and the save is
            // inside the transaction.
            syncDate = jsonResult.getString("date");

            String systemDate = amtFormat.currentTimestamp();

            messagesArray = jsonResult.getJSONArray("messages");
            messagesapplyArray = jsonResult.getJSONArray("messageapplies");


            // SAVE MESSAGES
            Log.i(TAG, "get messages");
            for (int i = 0; i < messagesArray.length(); i++) {
                JSONObject messageObj = messagesArray.getJSONObject(i);

                int messageId = messageObj.getInt("mid");
                String title = messageObj.getString("ttl");
                String content = messageObj.getString("ctn");
                int departmentId = messageObj.getInt("did");
                String startDate = messageObj.getString("sdt");
                String endDate = messageObj.getString("edt");
                String updateDate = messageObj.getString("udt");

                dbHelper.saveMessage(messageId, title, content, departmentId, startDate, endDate, updateDate);
            }

            // SAVE MESSAGES APPLIES
            Log.i(TAG, "get message applies");
            for (int i = 0; i < messagesapplyArray.length(); i++) {
                JSONObject messageApplyObj = messagesapplyArray.getJSONObject(i);

                // mai and msi go through getInt, which throws if they are missing or not numeric,
                // and everything is then rolled back. The filter fields are read as strings and
                // converted by parseFlexibleInt instead.
                int messageApplyId = messageApplyObj.getInt("mai");
                int messageId = messageApplyObj.getInt("msi");
                int keyAccountId = amtFormat.parseFlexibleInt(messageApplyObj.getString("kai"));
                int categoryId1 = amtFormat.parseFlexibleInt(messageApplyObj.getString("ci1"));
                int categoryId2 = amtFormat.parseFlexibleInt(messageApplyObj.getString("ci2"));
                int categoryId3 = amtFormat.parseFlexibleInt(messageApplyObj.getString("ci3"));
                int areaId = amtFormat.parseFlexibleInt(messageApplyObj.getString("aid"));
                int departmentId = amtFormat.parseFlexibleInt(messageApplyObj.getString("did"));
                int customerId = amtFormat.parseFlexibleInt(messageApplyObj.getString("cid"));
                int customerGroupId = amtFormat.parseFlexibleInt(messageApplyObj.getString("gid"));
                int outletTypeId = amtFormat.parseFlexibleInt(messageApplyObj.getString("oti"));
                String updateDate = messageApplyObj.getString("udt");

                dbHelper.saveMessageApply(messageApplyId, messageId, keyAccountId, categoryId1, categoryId2, categoryId3, areaId, departmentId, customerId, customerGroupId, outletTypeId, updateDate);
            }

            // SYNC LOG ENTRY
            dbHelper.saveSynchronization(UserSession.getInstance().getUserId(),"message",syncDate, systemDate);

            // setTransactionSuccessful and endTransaction act on whatever openDatabase returns at
            // that point. They pair with beginTransaction only if that is the same object as
            // sqlDB.
            dbHelper.openDatabase(context).setTransactionSuccessful();

            result = true;

        } catch (Exception ex){
            String errmsg = ex.getMessage();
            Log.e(TAG, errmsg, ex);
            result = false;

        } finally {
            // Runs on success and failure alike. Without the successful mark, endTransaction
            // discards everything written since beginTransaction.
            dbHelper.openDatabase(context).endTransaction();
        }

        // True only when the whole download was saved and marked successful. Every exception
        // inside the try gives false.
        return result;

    }
}
