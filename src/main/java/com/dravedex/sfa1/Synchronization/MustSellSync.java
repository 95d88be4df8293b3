/*
 * Downloads must-sell data from the web service and writes it into the local database inside one
 * transaction. syncMustSells reads the current user's last must-sell sync date, or on a resync
 * clears the three must-sell tables and sends an empty date instead. It then fetches one JSON
 * object and stores its mustsells, mustsellproducts and mustsellapplies arrays row by row. The
 * server's returned date is saved as the new sync point only after every row is stored. Any
 * exception inside the try leaves the transaction unmarked, so endTransaction rolls it back and
 * false is returned.
 */
package com.dravedex.sfa1.Synchronization;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.dravedex.sales.AppSession;
import com.dravedex.sales.AmountFormatter;
import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class MustSellSync {
    private DatabaseHelper dbHelper;
    private Context context;
    private static final String logTag = "w";

    /**
     * Each instance builds its own DatabaseHelper; the context is also used for string resources,
     * the formatter and the HTTP client.
     */
    public MustSellSync(Context context) {
        super();
        this.context = context;
        this.dbHelper = new DatabaseHelper(context);
    }

    public Boolean syncMustSells(Boolean reSync) {
        Boolean retSuccess = false;

        AmountFormatter af = new AmountFormatter(context);
        SyncHttpClient sm = new SyncHttpClient(context);
        // The transaction begins before the resync clear, so the cleared tables and the new rows
        // are kept only if setTransactionSuccessful is reached; the finally block ends it whether
        // the try succeeds or throws.
        dbHelper.openDatabase(context).beginTransaction();

        String SyncAtDate = dbHelper.getSyncDate(AppSession.getInstance().getUserId(), "mustsell");
        if (reSync) {
            dbHelper.clearTable("mustsell");
            dbHelper.clearTable("mustsellproduct");
            dbHelper.clearTable("mustsellapply");

            // The date query parameter is then sent empty instead of carrying the stored sync
            // date.
            SyncAtDate = "";
        }

        try {

            Log.i(logTag,"get must sell data");

            String APIUrl = dbHelper.getWebServiceUrl();
            // Only the host of the stored URL is kept: a stored URL with scheme http and port 8080
            // still becomes an https request on the port from getHttpsSetting.
            String serverIP = new URL(APIUrl).getHost();

            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                    .encodedAuthority(serverIP + ":" + dbHelper.getHttpsSetting())
                    .appendPath(context.getString(R.string.ws_api_name))
                    .appendPath("api")
                    .appendPath(context.getString(R.string.ws_api_version))
                    .appendPath("mustsells")
                    .appendQueryParameter("date", SyncAtDate);
            String url = builder.build().toString();

            String resp = sm.httpGet(url);

            JSONObject item = new JSONObject(resp);
            // The server's date, not the device clock, becomes the next sync point; isSyncedAt
            // only records the local time of this run.
            String SyncedToDate = item.getString("date");
            String isSyncedAt = af.currentTimestamp();
            // getJSONArray throws if any of the three arrays is missing, which aborts the sync
            // before any row from this response is written.
            JSONArray msJSONArray = item.getJSONArray("mustsells");
            JSONArray pmsJSONArray = item.getJSONArray("mustsellproducts");
            JSONArray maJSONArray = item.getJSONArray("mustsellapplies");

            Log.i(logTag,"get must sells");

            //Parsing Json into Sqlite
            for (int i = 0; i < msJSONArray.length(); i++) {
                item = msJSONArray.getJSONObject(i);

                int msi = item.getInt("msi");
                String mnm = item.getString("mnm");
                int did = item.getInt("did");
                String sdt = item.getString("sdt");
                String edt = item.getString("edt");
                String udt = item.getString("udt");

                dbHelper.setMustSell(msi, mnm, did, sdt, edt, udt);
            }

            Log.i(logTag,"get must sell products");

            //Parsing Json into Sqlite
            for (int i = 0; i < pmsJSONArray.length(); i++) {
                item = pmsJSONArray.getJSONObject(i);

                int mpi = item.getInt("mpi");
                int msi = item.getInt("msi");
                int pid = item.getInt("pid");
                // qty is read as a string and converted with parseFlexibleInt rather than getInt,
                // as are most of the apply fields below.
                int qty = af.parseFlexibleInt(item.getString("qty"));


                dbHelper.saveMustSellProduct(mpi, msi, pid, qty);
            }

            Log.i(logTag,"get must sell applies");

            //Parsing Json into Sqlite
            for (int i = 0; i < maJSONArray.length(); i++) {
                item = maJSONArray.getJSONObject(i);

                int mai = item.getInt("mai");
                int msi = item.getInt("msi");
                int kai = af.parseFlexibleInt(item.getString("kai"));
                int ci1 = af.parseFlexibleInt(item.getString("ci1"));
                int ci2 = af.parseFlexibleInt(item.getString("ci2"));
                int ci3 = af.parseFlexibleInt(item.getString("ci3"));
                int aid = af.parseFlexibleInt(item.getString("aid"));
                int did = af.parseFlexibleInt(item.getString("did"));
                int cid = af.parseFlexibleInt(item.getString("cid"));
                int gid = af.parseFlexibleInt(item.getString("gid"));
                int oti = af.parseFlexibleInt(item.getString("oti"));
                String udt = item.getString("udt");

                dbHelper.setMustSellApply(mai, msi, kai, ci1, ci2, ci3, aid, did, cid, gid, oti, udt);
            }

            // Saved last, so a failure anywhere above leaves the stored date as it was and the
            // next run asks from the old date again.
            dbHelper.saveSynchronization(AppSession.getInstance().getUserId(), "mustsell", SyncedToDate, isSyncedAt);

            retSuccess = true;
            dbHelper.openDatabase(context).setTransactionSuccessful();

        } catch (Exception ex) {
            // URL, request and JSON exceptions all end here with a false result and an unmarked
            // transaction.
            Log.e(logTag, ex.getMessage(), ex);
            retSuccess = false;
        } finally {
            dbHelper.openDatabase(context).endTransaction();
        }
        return retSuccess;
    }
}
