/*
 * Downloads sales history records changed since the stored "report" sync date for the session user
 * and saves each through saveSalesHist. It then records the server's returned date and the app's
 * timestamp as the new sync point. If a reset is requested, it sends an empty date and clears
 * saleshist before saving.
 */
package com.dravedex.sfa1.Synchronization;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.dravedex.sales.AmountFormatter;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;
import com.dravedex.sales.UserSession;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportSynchronizer {
    private static final String logTag           = "C";

    private Context context;
    // DatabaseHelper
    private DatabaseHelper dbHelper;

    public ReportSynchronizer(Context context){
        super();
        this.context   = context;
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * A null resetDownload throws when it is unboxed, before the request is made.
     */
    public void downloadReports(Boolean resetDownload) {
        AmountFormatter amountFormatter = new AmountFormatter(context);
        UserSession _userSession        = UserSession.getInstance();
        SyncHttpClient httpClient        = new SyncHttpClient(context);
        String lastSyncDate            = dbHelper.getSyncDate(_userSession.getUserId(), "report");

        if(resetDownload){
            // saleshist is cleared only after the reply has been read, so a failed request leaves
            // it as it was.
            lastSyncDate  = "";
        }
        try {
            Log.i(logTag, "get report data");
            String baseUrl  = dbHelper.getWebServiceUrl();
            String host     = new URL(baseUrl).getHost();

            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                    .encodedAuthority(host+":"+dbHelper.getHttpsSetting())
                    .appendPath(context.getString(R.string.ws_api_name))
                    .appendPath("api")
                    .appendPath(context.getString(R.string.ws_api_version))
                    .appendPath("reports")
                    .appendQueryParameter("date", lastSyncDate);

            String uri = builder.build().toString();

            String responseString  = httpClient.httpGet(uri);
            JSONObject response    = new JSONObject(responseString);
            // The server's date, not the device clock, is used as the next request's date.
            String lastSyncDateSrv = response.getString("date");
            String lastSyncDateApp = amountFormatter.currentTimestamp();

            JSONArray histSales    = response.getJSONArray("saleshistories");

            // Empty current sales history data if update all, once the reply has been read
            if(resetDownload){
                dbHelper.clearTable("saleshist");
            }

            // Lines
            Log.i(logTag, "get sales histories");
            for (int i = 0; i < histSales.length(); i++) {
                JSONObject hsObject  = histSales.getJSONObject(i);

                int hdId             = hsObject.getInt("hdi");
                String cuId          = hsObject.getString("cid");
                int puomId           = hsObject.getInt("pid");
                int userId           = hsObject.getInt("uid");
                String txnDate       = hsObject.getString("tdt");
                String txnRef        = hsObject.getString("trf");
                // Both quantities arrive as strings and are converted with the formatter's toInt.
                // The net value is kept as a string.
                int lQty             = amountFormatter.toInt(hsObject.getString("qty"));
                int fQty             = amountFormatter.toInt(hsObject.getString("fqt"));
                String netValue      = hsObject.getString("val");

                // Update to Local DB
                dbHelper.saveSalesHist(hdId, cuId, puomId, userId, txnDate, txnRef, lQty, fQty, netValue);
            }

            // Update the last sync date for report module
            dbHelper.saveSynchronization(_userSession.getUserId(), "report", lastSyncDateSrv, lastSyncDateApp);

        } catch (Exception e){
            // A failure skips saveSynchronization, so the next call requests the same range again.
            Log.e(logTag, e.getMessage(), e);
        }
    }

}
