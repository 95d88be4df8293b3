/*
 * Downloads application settings and switch-user password entries from the service's settings
 * endpoint and writes each entry through DatabaseHelper. downloadSettings is incremental, based on
 * the stored "setting" sync date, runs inside a database transaction, and returns whether it
 * completed. downloadSwitchUserPassword calls a fixed path with no date and no transaction, and
 * reports nothing. Both build an https URL from the host of the configured service URL plus the
 * port from getHttpsSetting.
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

public class SettingsSync {
    private Context context;
    /**
     * Used as the Logcat tag for every message from this class.
     */
    private static final String logTag = "G";
    private DatabaseHelper dbHelper;

    public SettingsSync(Context c) {
        context = c;
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Returns true only when every setting and the new sync date were saved and the transaction
     * was marked successful; it returns false after any exception.
     */
    public Boolean downloadSettings(Boolean fullSync) {
        Boolean success = false;
        AmountFormatter af = new AmountFormatter(context);
        SyncHttpClient c = new SyncHttpClient(context);
        SQLiteDatabase db = dbHelper.openDatabase(context);
        // The transaction begins before the try, and the finally block ends it on both the success
        // and the failure path.
        db.beginTransaction();
        String syncDate = dbHelper.getSyncDate(UserSession.getInstance().getUserId(), "setting");

        // A full sync sends an empty date; unlike the sales order download, nothing is cleared
        // first.
        syncDate = fullSync ? "" : syncDate;

        try {
            Log.i(logTag, "get settings data");

            String scarper = dbHelper.getWebServiceUrl();
            String host_address = new URL(scarper).getHost();

            String urlString = "";
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                    .encodedAuthority(host_address + ":" + dbHelper.getHttpsSetting())
                    .appendPath(context.getString(R.string.ws_api_name))
                    .appendPath("api")
                    .appendPath(context.getString(R.string.ws_api_version))
                    .appendPath("settings")
                    .appendQueryParameter("date", syncDate);
            urlString = builder.build().toString();

            String response = c.getRequest(urlString);
            JSONObject jObjDownload = new JSONObject(response);

            String server_date = jObjDownload.getString("date");
            String mobile_date = af.getCurrentDateTime();

            JSONArray jArrAppSettings = jObjDownload.getJSONArray("appsettings");

            Log.i(logTag, "get application settings");
            for (int i = 0; i < jArrAppSettings.length(); i++) {
                JSONObject json = jArrAppSettings.getJSONObject(i);
                int id = json.getInt("sid");
                String cde = json.getString("cde");
                String val = json.getString("val");
                String dsc = json.getString("dsc");
                // "sys" is read as a string and converted with AmountFormatter.parseBoolean rather
                // than JSONObject.getBoolean.
                boolean sys = af.parseBoolean(json.getString("sys"));
                String udt = json.getString("udt");

                dbHelper.saveAppSetting(id, cde, val, dsc, sys, udt);
            }

            // The sync date is saved before the transaction is marked successful. If anything
            // above throws, setTransactionSuccessful is skipped, and endTransaction in the finally
            // block rolls the transaction back.
            dbHelper.saveSynchronization(UserSession.getInstance().getUserId(), "setting", server_date, mobile_date);
            success = true;
            dbHelper.openDatabase(context).setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(logTag, e.getMessage(), e);
            success = false;
        } finally {
            dbHelper.openDatabase(context).endTransaction();
        }
        return success;
    }

    /**
     * Fetches the switch-user password entries with no sync date. Each call therefore asks for the
     * whole list, and no sync date is recorded afterwards.
     */
    public void downloadSwitchUserPassword() {
        AmountFormatter af = new AmountFormatter(context);
        SyncHttpClient c = new SyncHttpClient(context);

        try {
            Log.i(logTag, "get switch user password");

            String scarper = dbHelper.getWebServiceUrl();
            String host_address = new URL(scarper).getHost();

            String urlString = "";
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                    .encodedAuthority(host_address + ":" + dbHelper.getHttpsSetting())
                    .appendPath(context.getString(R.string.ws_api_name))
                    .appendPath("api")
                    .appendPath(context.getString(R.string.ws_api_version))
                    .appendPath("settings")
                    .appendPath("getmobileswitchuserpassword");
            urlString = builder.build().toString();

            String response = c.getRequest(urlString);
            JSONObject jsonObject = new JSONObject(response);
            JSONArray appSettings = jsonObject.getJSONArray("appsettings");

            Log.i(logTag, "get switch user password");
            for (int i = 0; i < appSettings.length(); i++) {
                // Records have the same shape as the application settings, but they are saved
                // through setSwitchUserPassword.
                JSONObject json = appSettings.getJSONObject(i);
                int id = json.getInt("sid");
                String code = json.getString("cde");
                String val = json.getString("val");
                String description = json.getString("dsc");
                boolean isSystem = af.parseBoolean(json.getString("sys"));
                String lastUpdate = json.getString("udt");

                dbHelper.setSwitchUserPassword(id,
                        code,
                        val,
                        description,
                        isSystem,
                        lastUpdate);
            }
        } catch (Exception e){
            // Failures are only logged, and the caller cannot tell whether any entry was saved.
            Log.e(logTag, e.getMessage(), e);
        }
    }
}
