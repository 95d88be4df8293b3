/*
 * Downloads promotion data from the web service and stores it in the local database as one
 * transaction, then records the server's sync date so the next call only asks for changes. The
 * response holds six arrays: headers, assignments, conditions, condition products, incentives and
 * incentive products. They are written in that order, and each child row carries the pid, pci or
 * pii key of a row written earlier. A login sync first empties all six tables and requests
 * everything. Any failure rolls back every write, including those table clears.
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

public class PromotionSynchronizer {
    /**
     * Tag used for every log line this class writes.
     */
    private static final String logTag = "z";
    private Context context;
    /**
     * Helper used for every read and write, including the transaction that wraps a whole sync.
     */
    private DatabaseHelper database;

    /**
     * Each synchronizer builds its own DatabaseHelper from the given context.
     */
    public PromotionSynchronizer(Context context) {
        this.context = context;
        this.database = new DatabaseHelper(context);
    }

    /**
     * Returns true only when every array was stored and the sync date was saved; otherwise it
     * returns false and the transaction is rolled back.
     */
    public Boolean synchronize(final Boolean isLogin) {
        Boolean result = false;
        AmountFormatter amountFormatter = new AmountFormatter(context);
        SyncHttpClient httpClient = new SyncHttpClient(context);

        // The transaction is opened before the login clears below, so a failed login sync leaves
        // the old promotion rows in place instead of empty tables.
        database.openDatabase(context).beginTransaction();

        // The stored date for this user and the "promotion" key becomes the date query parameter,
        // so the server can send only what changed since then.
        String lastSyncDate = database.getSyncDate(UserSession.getInstance().getUserId(), "promotion");

        // a login sync replaces all promotion data
        if (isLogin) {
            // These clears happen inside the open transaction and are undone together with
            // everything else if the download or any insert throws.
            database.clearTable("promotionhdr");
            database.clearTable("promoassign");
            database.clearTable("promocond");
            database.clearTable("promocondprod");
            database.clearTable("promoincv");
            database.clearTable("promoincvprod");
            // After the clears the stored date no longer matches the tables, so the request is
            // sent with an empty date parameter.
            lastSyncDate = "";
        }

        try {
            Log.i(logTag, "get promotion data");
            // Only the host is taken from the stored web service URL; the scheme is always https
            // and the port comes from getHttpsSetting. With port 443 the request goes to
            // host:443/<api name>/api/<version>/promotions?date=<lastSyncDate>.
            String apiURL = database.getWebServiceUrl();
            URL url = new URL(apiURL);
            String host = url.getHost();
            Uri.Builder builder = new Uri.Builder();
            builder = builder.scheme("https")
                    .encodedAuthority(host + ":" + database.getHttpsSetting())
                    .appendPath(context.getString(R.string.ws_api_name))
                    .appendPath("api")
                    .appendPath(context.getString(R.string.ws_api_version))
                    .appendPath("promotions")
                    .appendQueryParameter("date", lastSyncDate);

            // The response body must be a JSON object; a parse error lands in the catch and rolls
            // back.
            String promotions = httpClient.httpGet(builder.build().toString());

            JSONObject promotionsJSON = new JSONObject(promotions);
            // The date stored for the next call comes from the server's response, not the device
            // clock, so the next request is measured against the server's clock.
            final String syncDate = promotionsJSON.getString("date");
            // The device time is stored next to the server date, as a record of when this sync
            // ran.
            String syncTimestamp = amountFormatter.currentTimestamp();

            // All six arrays are read before any row is written, so a response missing any key
            // throws here, before the deletions or inserts.
            JSONArray promoHeaderJSON = promotionsJSON.getJSONArray("promoheaders");
            JSONArray promoAssignJSON = promotionsJSON.getJSONArray("promoassignments");
            JSONArray promoCondJSON = promotionsJSON.getJSONArray("promoconditions");
            JSONArray promoCondProdJSON = promotionsJSON.getJSONArray("promoconditionproducts");
            JSONArray promoIncvJSON = promotionsJSON.getJSONArray("promoincentives");
            JSONArray promoIncvProdJSON = promotionsJSON.getJSONArray("promoincentiveproducts");

            // On an update sync, each promotion named in the headers array is deleted by its pid
            // before the fresh rows are inserted, so a changed promotion replaces its old rows. A
            // login sync skips this because the tables were already emptied.
            if (!isLogin) {
                Log.i(logTag, "delete updated promotion");
                for (int ph = 0; ph < promoHeaderJSON.length(); ph++) {
                    JSONObject promoHeader = promoHeaderJSON.getJSONObject(ph);
                    int ptid = promoHeader.getInt("pid");
                    database.deletePromotion(ptid);
                }
            }

            Log.i(logTag, "get promotion headers");
            // Headers are saved first because every later array links back to them through pid,
            // directly or through pci and pii.
            for (int ph = 0; ph < promoHeaderJSON.length(); ph++) {
                JSONObject promoHeader = promoHeaderJSON.getJSONObject(ph);
                // getInt throws if the key is missing or not numeric. Fields read through
                // parseFlexibleInt go through getString first, so the key must still exist, but
                // the number format is left to AmountFormatter.
                int pid = promoHeader.getInt("pid");
                String ttl = promoHeader.getString("ttl");
                String dsc = promoHeader.getString("dsc");
                String sdt = promoHeader.getString("sdt");
                String edt = promoHeader.getString("edt");
                int por = promoHeader.getInt("por");
                int did = promoHeader.getInt("did");
                int isPercentage = amountFormatter.parseFlexibleInt(promoHeader.getString("isp"));
                int isAbsolute = amountFormatter.parseFlexibleInt(promoHeader.getString("atv"));
                database.savePromotionHdr(pid, ttl, dsc, sdt, edt, por, did, isPercentage, isAbsolute);
            }

            Log.i(logTag, "get promotion assignments");
            // Assignment rows link a promotion (pid) to the other ids read here, each parsed
            // leniently.
            for (int ph = 0; ph < promoAssignJSON.length(); ph++) {
                JSONObject promoAssign = promoAssignJSON.getJSONObject(ph);
                int pai = promoAssign.getInt("pai");
                int pid = promoAssign.getInt("pid");
                int kai = amountFormatter.parseFlexibleInt(promoAssign.getString("kai"));
                int ci1 = amountFormatter.parseFlexibleInt(promoAssign.getString("ci1"));
                int ci2 = amountFormatter.parseFlexibleInt(promoAssign.getString("ci2"));
                int ci3 = amountFormatter.parseFlexibleInt(promoAssign.getString("ci3"));
                int aid = amountFormatter.parseFlexibleInt(promoAssign.getString("aid"));
                int cid = amountFormatter.parseFlexibleInt(promoAssign.getString("cid"));
                int gid = amountFormatter.parseFlexibleInt(promoAssign.getString("gid"));
                int oti = amountFormatter.parseFlexibleInt(promoAssign.getString("oti"));
                database.savePromoAssign(pai, pid, kai, ci1, ci2, ci3, aid, cid, gid, oti);
            }

            Log.i(logTag, "get promotion conditions");
            // Condition rows hang off a header through pid, and their pci is the key that
            // condition products refer to below.
            for (int ph = 0; ph < promoCondJSON.length(); ph++) {
                JSONObject promoCond = promoCondJSON.getJSONObject(ph);
                int pci = promoCond.getInt("pci");
                int pid = promoCond.getInt("pid");
                int cti = promoCond.getInt("cti");
                String amt = promoCond.getString("amt");
                int qty = promoCond.getInt("qty");
                int uid = promoCond.getInt("uid");
                String mam = promoCond.getString("mam");
                int mqt = amountFormatter.parseFlexibleInt(promoCond.getString("mqt"));
                int stp = amountFormatter.parseFlexibleInt(promoCond.getString("stp"));
                database.savePromoCondition(pci, pid, cti, amt, qty, uid, mam, mqt, stp);
            }

            Log.i(logTag, "get promotion condition products");
            // Each condition product points to its condition through pci. exc goes through
            // parseBoolean rather than getBoolean, so its string form decides the value.
            for (int ph = 0; ph < promoCondProdJSON.length(); ph++) {
                JSONObject promoCondProd = promoCondProdJSON.getJSONObject(ph);
                int pcp = promoCondProd.getInt("pcp");
                int pci = promoCondProd.getInt("pci");
                int gid = amountFormatter.parseFlexibleInt(promoCondProd.getString("gid"));
                int vid = amountFormatter.parseFlexibleInt(promoCondProd.getString("vid"));
                int pid = amountFormatter.parseFlexibleInt(promoCondProd.getString("pid"));
                boolean exc = amountFormatter.parseBoolean(promoCondProd.getString("exc"));
                int mst = amountFormatter.parseFlexibleInt(promoCondProd.getString("mst"));
                int mqt = amountFormatter.parseFlexibleInt(promoCondProd.getString("mqt"));
                database.savePromoCondProd(pcp, pci, gid, vid, pid, exc, mst, mqt);
            }

            Log.i(logTag, "get promotion incentives");
            // Incentive rows hang off a header through pid, and their pii is the key that
            // incentive products use below.
            for (int ph = 0; ph < promoIncvJSON.length(); ph++) {
                JSONObject promoIncv = promoIncvJSON.getJSONObject(ph);
                int pii = promoIncv.getInt("pii");
                int pid = promoIncv.getInt("pid");
                int iti = promoIncv.getInt("iti");
                String amt = promoIncv.getString("amt");
                int qty = amountFormatter.parseFlexibleInt(promoIncv.getString("qty"));
                int uid = amountFormatter.parseFlexibleInt(promoIncv.getString("uid"));
                String pct = promoIncv.getString("pct");
                int oup = amountFormatter.parseFlexibleInt(promoIncv.getString("oup"));
                int stp = amountFormatter.parseFlexibleInt(promoIncv.getString("stp"));
                database.setPromoIncv(pii, pid, iti, amt, qty, uid, pct, oup, stp);
            }

            Log.i(logTag, "get promotion incentive products");
            // Incentive products are written last because they refer to the incentives through
            // pii.
            for (int ph = 0; ph < promoIncvProdJSON.length(); ph++) {
                JSONObject promoIncvProd = promoIncvProdJSON.getJSONObject(ph);
                int pip = promoIncvProd.getInt("pip");
                int pii = promoIncvProd.getInt("pii");
                int gid = amountFormatter.parseFlexibleInt(promoIncvProd.getString("gid"));
                int vid = amountFormatter.parseFlexibleInt(promoIncvProd.getString("vid"));
                int pid = amountFormatter.parseFlexibleInt(promoIncvProd.getString("pid"));
                database.setPromoIncvProd(pip, pii, gid, vid, pid);
            }

            // The sync date is saved only after every insert has succeeded, inside the same
            // transaction. If a later step fails, the old date stays and the same range is
            // requested again.
            database.saveSynchronization(UserSession.getInstance().getUserId(), "promotion", syncDate, syncTimestamp);

            result = true;

            // Marking the transaction successful is the last step in the try, so endTransaction
            // commits only when everything above has completed.
            database.openDatabase(context).setTransactionSuccessful();
        } catch (Exception e) {
            // Any exception, whether from the network, JSON parsing or a database write, ends up
            // here: the method logs it and returns false.
            result = false;
            Log.e(logTag, e.getMessage(), e);
        } finally {
            // endTransaction runs on every path inside the try, and it commits or rolls back
            // depending on whether setTransactionSuccessful was reached.
            database.openDatabase(context).endTransaction();
        }

        return result;
    }
}
