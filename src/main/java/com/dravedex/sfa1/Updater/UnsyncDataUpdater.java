/*
 * Calls the server's mobileupdater/updateunsyncdatabit endpoint with an HTTPS PUT for the most
 * recently stored local user. ActivityUpdateApp runs it through UnsyncUpdateObserver on an io
 * thread before starting the APK download, because the request blocks on the network.
 */
package com.dravedex.sfa1.Updater;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.dravedex.sales.AmountFormatter;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;
import com.dravedex.sfa1.Synchronization.SyncHttpClient;

import java.net.URL;

public class UnsyncDataUpdater {
    private static final String TAG = "e";

    private Context context;
    private DatabaseHelper settings;

    public UnsyncDataUpdater(Context context) {
        this.context = context;
        settings = new DatabaseHelper(this.context);
    }

    /**
     * Returns true only when the response text contains "success". An exception while building the
     * URL or sending the request is logged and yields false.
     */
    public boolean updateUnsyncDataBit() {

        Log.i(TAG, "Update UnSyncDataBit");

        boolean hasError = false;
        new AmountFormatter(context);
        Cursor c;
        int UserID = 0;
        SQLiteDatabase db = settings.openDatabase(context);

        // Takes the user row with the highest _id as the current user. If the table is empty,
        // UserID stays 0 and is still sent as id=0.
        c = db.rawQuery("SELECT userid FROM user ORDER BY _id DESC LIMIT 1", null);

        if (c.moveToFirst()) {
            UserID = c.getInt(0);
        }

        if (!c.isClosed()) {
            c.close();
        }

        try {
            // Reuses only the host of the stored URL; the scheme and port are forced to https and
            // the stored HTTPS setting, as in the other updater requests.
            String webServiceUrl = settings.getWebServiceUrl();
            String host = new URL(webServiceUrl).getHost();
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                    .encodedAuthority(host + ":" + settings.getHttpsSetting())
                    .appendPath(context.getString(R.string.ws_api_name))
                    .appendPath("api")
                    .appendPath(context.getString(R.string.ws_api_version))
                    .appendPath("mobileupdater")
                    .appendPath("updateunsyncdatabit")
                    .appendQueryParameter("id",String.valueOf(UserID));
            String url = builder.build().toString();

            SyncHttpClient client = new SyncHttpClient(context);
            String content = client.httpPut(url, "", null);
            hasError = content.contains("success");
            return hasError;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        }
    }
}
