/*
 * Asks the server whether a newer build exists and, if so, records its details locally and opens
 * the update screen. checkForUpdate sends a GET with a fixed versioncode parameter, parses the
 * JSON reply and inserts one app_update row when the "nvr" flag is true. onHandleIntent turns that
 * result into an activity launch. The service runs on the IntentService worker thread, so the
 * blocking HTTP call stays off the main thread. ActivityUpdateApp starts it from onCreate.
 */
package com.dravedex.sfa1.Updater;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.dravedex.sales.AmountFormatter;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;
import com.dravedex.sfa1.Synchronization.SyncHttpClient;

import java.net.URL;

import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class VersionCheckerIntentService extends IntentService {
    private static final String TAG = VersionCheckerIntentService.class.getSimpleName();

    public VersionCheckerIntentService() {
        super("VersionCheckerIntentService");
    }

    /**
     * Parses a reply only when it is non-empty and contains the text "date"; anything else is just
     * logged and counts as no update. Any exception, such as a missing JSON key or a malformed
     * URL, resets the result to false, so a failed check never opens the update screen.
     */
    private Boolean checkForUpdate() {
        Log.i(TAG, "Check For Version Update");
        Boolean updateAvailable = false;
        DatabaseHelper settings = new DatabaseHelper(this);
        SyncHttpClient client = new SyncHttpClient(this);
        AmountFormatter amountFormatter = new AmountFormatter(this);

        try {
            String webServiceUrl = settings.getWebServiceUrl();
            String host = new URL(webServiceUrl).getHost();
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                    .encodedAuthority(host + ":" + settings.getHttpsSetting())
                    .appendPath(getString(R.string.ws_api_name))
                    .appendPath("api")
                    .appendPath(getString(R.string.ws_api_version))
                    .appendPath("mobileupdater")
                    .appendQueryParameter("versioncode", String.valueOf(428));
            String content = client.httpGet(builder.build().toString());
            Log.i(TAG, content);

            if (!content.isEmpty() && content.contains("date")) {
                JSONObject data = new JSONObject(content);
                String currentDateTime = data.getString("date");
                updateAvailable = data.getBoolean("nvr");
                if (updateAvailable) {
                    String apkname = data.getString("apn");
                    int newversioncode = data.getInt("cde");
                    String newversionname = data.getString("nme");
                    // "fce" is read as a string and converted with
                    // AmountFormatter.parseFlexibleInt before being stored as forcedupdate. The
                    // other numbers are read directly as JSON ints.
                    int forcedupdate = amountFormatter.parseFlexibleInt(data.getString("fce"));
                    String release_dt = data.getString("rdt");
                    int updatecode = data.getInt("ucd");

                    SQLiteDatabase db = settings.openDatabase(this);
                    ContentValues values = new ContentValues();
                    values.put("apkname", apkname);
                    values.put("newversioncode", newversioncode);
                    values.put("newversionname", newversionname);
                    values.put("forcedupdate", forcedupdate);
                    values.put("updatecode", updatecode);
                    values.put("release_dt", release_dt);
                    values.put("create_dt", currentDateTime);
                    // Each successful check inserts a new row. The server's "date" value is stored
                    // as create_dt.
                    db.insert("app_update", null, values);
                }
            } else {
                Log.i(TAG, content);
            }
        } catch (Exception e) {
            updateAvailable = false;
            Log.e(TAG, e.getMessage(), e);
        }

        return updateAvailable;
    }

    private void onUpdateFound() {
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Boolean newUpdate = checkForUpdate();

        if (newUpdate) {
            onUpdateFound();
            // NEW_TASK is needed because the activity is started from a service context.
            Intent intentUpdateApp = new Intent(this, ActivityUpdateApp.class);
                        // SINGLE_TOP: an update screen already on top (whose onCreate started this check)
            // is kept, not recreated, so it does not start the check again.
            intentUpdateApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intentUpdateApp);
        }
    }
}
