/*
 * Syncs the user's van stock and account data between a local SQLite database and an HTTPS web
 * service. Each network method builds its own URL from the host of the stored web service URL, the
 * configured HTTPS port and the API name and version resources. The PUT and POST calls send a
 * Bearer token from the synchronize preferences, while the GET calls send none. downloadUserData
 * pulls users, distributors, warehouses, assets, document types and, at login, van inventory into
 * local tables inside one transaction. uploadVanInventory pushes unbatched van movements and
 * stamps the batch id the server returns. fetchStockAdjustment pulls an approved adjustment,
 * checks it against local van balances, reports the result back by PUT and applies it locally only
 * when the server echoes the id.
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

import com.dravedex.sales.AmountFormatter;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;
import com.dravedex.sales.UserSession;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class StockSyncService  {

    /**
     * Created once per service in the constructor. Every local read and write, the stored web
     * service URL and the HTTPS port used in each request all come through this helper.
     */
    private DatabaseHelper dbHelper;
    private Context context;

    /**
     * Also passed to SyncLogManager as the source name on the sync and error log entries that
     * uploadVanInventory writes.
     */
    private static final String TAG = "W";

    public StockSyncService(Context context)
    {
        this.context = context;
        this.dbHelper = new DatabaseHelper(this.context);
    }

    //compare van stock vs app van stock
    private JSONObject compareAdjustedStock(int vanid, JSONArray adjustedStock)
    {
        // Returns {status: success} when each detail's server quantity oqt equals the local van
        // balance for the same product and sellable flag. Otherwise it returns {status: error,
        // error: [...]} with one entry per mismatch. If anything throws, the object comes back
        // with no keys at all, and fetchStockAdjustment treats that as a failure.
        JSONObject result = new JSONObject();
        JSONArray jsonArrayErrors = new JSONArray();
        String error = "";

        AmountFormatter amountFormatter = new AmountFormatter(context);

        try {
            boolean mismatched = false;

            // An empty details array finds no mismatches, so the result is status success.
            for (int i = 0; i < adjustedStock.length(); i++) {
                JSONObject jsonStockDetail = adjustedStock.getJSONObject(i);

                int pid = jsonStockDetail.getInt("pid");
                int oqt = amountFormatter.parseFlexibleInt(jsonStockDetail.getString("oqt"));
                boolean rse = amountFormatter.parseBoolean(jsonStockDetail.getString("rse"));

                // getVanBalanceQty takes the sellable flag as an int, so the parsed boolean is
                // mapped to 1 or 0 and sellable and non-sellable stock of a product are compared
                // separately.
                int iSellable = (rse) ? 1 : 0;
                int iVanQty = dbHelper.getVanBalanceQty(vanid, pid, iSellable);

                // Example: oqt "10" while the local balance is 8 adds {productid, onvanqty: 8,
                // sellable}. The reported quantity is the local one, not the server's.
                if (iVanQty != oqt) {
                    JSONObject jsonVanError = new JSONObject();
                    jsonVanError.put("productid", pid);
                    jsonVanError.put("onvanqty", iVanQty);
                    jsonVanError.put("sellable", rse);

                    jsonArrayErrors.put(jsonVanError);
                    mismatched = true;
                }
            }

            if (mismatched)
            {
                result.put("status", "error");
                result.put("error", jsonArrayErrors);
            } else {
                result.put("status", "success");
            }
         } catch (Exception ex) {
            // Reached when a detail lacks pid, oqt or rse, or when parsing fails. Because status
            // is only put after the loop, a failure here leaves result empty.
            error = ex.getMessage();
            //save error log
            Log.e(TAG, error, ex);
        }

        return result;
    }

    /**
     * Writes one van adjustment row per detail, all tagged with the id, user and van of the first
     * master entry only. The rows are written in one transaction: if a detail fails to parse, none
     * are kept and the failure is thrown on to the caller.
     */
    private void saveStockAdjustment(JSONArray jsonStockAdjustmentMaster, JSONArray jsonAdjustedStock)
    {
        int aid = 0;
        int uid = 0;
        int vid = 0;
        String sno = "";

        AmountFormatter amountFormatter = new AmountFormatter(context);
        // beginTransaction is paired with the endTransaction in the finally block, so the
        // transaction is always closed, whether the inserts succeed or throw.
        SQLiteDatabase db = dbHelper.openDatabase(context);
        db.beginTransaction();

        try {
            Log.i(TAG, "get stock adjustment");

            // An empty master array makes getJSONObject(0) throw. That exception is wrapped and
            // rethrown below, so no rows are written.
            JSONObject jsonStockAdjustment = jsonStockAdjustmentMaster.getJSONObject(0);

            aid = jsonStockAdjustment.getInt("sai");
            uid = jsonStockAdjustment.getInt("uid");
            vid = jsonStockAdjustment.getInt("vid");
            sno = jsonStockAdjustment.getString("sno");

            Log.i(TAG, "get stock adjustment details");

            for (int i = 0; i < jsonAdjustedStock.length(); i++)
            {
                JSONObject jsonStockDetail = jsonAdjustedStock.getJSONObject(i);

                int pid = jsonStockDetail.getInt("pid");
                int vqt = amountFormatter.parseFlexibleInt(jsonStockDetail.getString("vqt"));
                boolean rse = amountFormatter.parseBoolean(jsonStockDetail.getString("rse"));

                boolean sab = rse;

                // Example: adjustment id 12 with number "SA-5" gives the remark "STOCK ADJUSTMENT
                // APPROVED: ID = 12 NUMBER = SA-5" on every inserted row.
                String rmk = "STOCK ADJUSTMENT APPROVED: ID = "  + aid + " NUMBER = " + sno;

                dbHelper.insertVanAdjustment(aid, vid, uid, (sab) ? 1 : 0, pid, vqt, rmk);
            }

            // Reached only after every detail has been inserted. Without this call, endTransaction
            // rolls back.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            String error = ex.getMessage();
            //save error log
            Log.e(TAG, error, ex);
            // Rethrown as unchecked so it leaves this method. In fetchStockAdjustment the throw
            // lands in that method's catch, which returns null.
            throw new RuntimeException(ex);
        } finally {
            db.endTransaction();
        }
    }

    private boolean confirmStockApproval(int aid, String stockAdjustmentStatus)
    {
        // Stays false when the request throws or the response does not echo the id.
        boolean postMsg = false;

        Log.i(TAG, "Update Stock Adjustment Status");

        AmountFormatter amountFormatter = new AmountFormatter(context);

        try {
            //url builder
            String wsurl = dbHelper.getWebServiceUrl();
            URL destUrl = new URL(wsurl);
            // getHost keeps only the host name, dropping the stored URL's scheme, port and path.
            // The scheme is forced to https and the port comes from getHttpsSetting.
            String authority = destUrl.getHost();

            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                    .encodedAuthority(authority + ":" + dbHelper.getHttpsSetting())
                    .appendPath(context.getString(R.string.ws_api_name))
                    .appendPath("api")
                    .appendPath(context.getString(R.string.ws_api_version))
                    .appendPath("users")
                    .appendPath("approved")
                    .appendQueryParameter("id", String.valueOf(aid));

            String myUrl = builder.build().toString();

            SyncHttpClient client = new SyncHttpClient(context);

            SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.preference_synchronize), Context.MODE_PRIVATE);
            // With no stored token the default "" is used, and the header becomes the bare string
            // "Bearer ".
            String strAccessToken = sharedPref.getString(context.getString(R.string.pref_accesstoken_key), "");

            //auth details
            String myAuthDetails = "Bearer " + strAccessToken;

            // The PUT body is the compare result from compareAdjustedStock, so the server receives
            // both clean confirmations and mismatch reports.
            String response = client.httpPut(myUrl, stockAdjustmentStatus, myAuthDetails);
            //approved stock adjustment id will be returned by API
            int resAid = amountFormatter.parseFlexibleInt(response);

            // Example: aid 42 with response "42" gives true. Any other integer, such as 0, gives
            // false.
            if (aid == resAid)
            {
                postMsg = true;
            }
            else
            {
                postMsg = false;
            }

        } catch (Exception ex) {
            String error = ex.getMessage();
            //save error log
            Log.e(TAG, error, ex);
        }

        return postMsg;
    }

    public int registerDevice()
    {
        Log.i(TAG, "Get device ID");

        // Stays 0 when the request or parsing throws, so a return of 0 means no device id was
        // obtained.
        int did = 0;

        //processing info
        //get Android device Id
        AmountFormatter amountFormatter = new AmountFormatter(context);

        // The Android id plus the Build fields below make up the device description sent to the
        // server.
        String devid = amountFormatter.getAndroidId();
        String model = Build.MODEL;
        String serial = Build.SERIAL;
        String brand = Build.BRAND;
        String device = Build.DEVICE;
        String manufacturer = Build.MANUFACTURER;
        String product = Build.PRODUCT;

        try
        {
            String wsurl = dbHelper.getWebServiceUrl();
            URL destUrl = new URL(wsurl);
            String authority = destUrl.getHost();

            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                    .encodedAuthority(authority + ":" + dbHelper.getHttpsSetting())
                    .appendPath(context.getString(R.string.ws_api_name))
                    .appendPath("api")
                    .appendPath(context.getString(R.string.ws_api_version))
                    .appendPath("users")
                    .appendPath("device");

            String myUrl = builder.build().toString();

            JSONObject jsonPostUserDevice = new JSONObject();
            jsonPostUserDevice.put("did", devid);
            jsonPostUserDevice.put("mdl", model);
            jsonPostUserDevice.put("srl", serial);
            jsonPostUserDevice.put("brd", brand);
            jsonPostUserDevice.put("dvc", device);
            jsonPostUserDevice.put("mfg", manufacturer);
            jsonPostUserDevice.put("prd", product);

            String strPostUserDevice = jsonPostUserDevice.toString();

            //get access toke from share preferences
            SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.preference_synchronize), Context.MODE_PRIVATE);
            String strAccessToken = sharedPref.getString(context.getString(R.string.pref_accesstoken_key), "");

            String myAuthDetails = "Bearer " + strAccessToken;

            SyncHttpClient postClient = new SyncHttpClient(context);
            String strResult = postClient.postWithAuth(myUrl, strPostUserDevice, myAuthDetails);

            Log.i(TAG, strResult);

            // The response body is read as the new device id, which callers can pass on to
            // downloadUserData and uploadVanInventory.
            did = amountFormatter.parseFlexibleInt(strResult);

        } catch (Exception ex) {
            String error = ex.getMessage();
            //save error log
            Log.e(TAG, error, ex);
        }

        return did;
    }

    public Boolean downloadUserData(Boolean isLogin, String login, String password, int deviceId)
    {
        // Set to true only after every array has been saved and the sync date recorded.
        Boolean postMsg = false;

        AmountFormatter amountFormatter = new AmountFormatter(context);

        SyncHttpClient client = new SyncHttpClient(this.context);

        // The transaction starts before the login-time table clears. The clears and all the saves
        // below run between this call and the endTransaction in finally.
        dbHelper.openDatabase(context).beginTransaction();

        // The last sync date is read with the session's current user id, before the user loop
        // below may replace that id.
        String strUTCDate = dbHelper.getSyncDate(UserSession.getInstance().getUserId(), "user");

        String strResult = "";

        if(isLogin)
        {
            // At login, six local tables are emptied and the sync date is blanked, so the request
            // carries an empty date parameter.
            dbHelper.clearTable("user");
            dbHelper.clearTable("distributor");
            dbHelper.clearTable("van_inventory");
            dbHelper.clearTable("document_type");
            dbHelper.clearTable("warehouse");
            dbHelper.clearTable("assets");

            strUTCDate = "";
        }

        try
        {
            Log.i(TAG, "get user data");

            //url builder
            String wsurl = dbHelper.getWebServiceUrl();
            URL destUrl = new URL(wsurl);
            String authority = destUrl.getHost();

            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                    .encodedAuthority(authority + ":" + dbHelper.getHttpsSetting())
                    .appendPath(context.getString(R.string.ws_api_name))
                    .appendPath("api")
                    .appendPath(context.getString(R.string.ws_api_version))
                    .appendPath("users")
                    .appendQueryParameter("date", strUTCDate);

            String myUrl = builder.build().toString();

            // Plain GET without an authorization header. The response must be a JSON object.
            strResult = client.httpGet(myUrl);

            JSONObject jsonUserData = new JSONObject(strResult);
            // This server date and the local timestamp below are both stored by
            // saveSynchronization only after every save succeeds.
            String strServerUTCDate = jsonUserData.getString("date");

            String strCurrentUTCDate = amountFormatter.currentTimestamp();

            // All six arrays are required. A missing key throws, so the method returns false and
            // the transaction is not marked successful. That also holds for uservaninventories on
            // non-login syncs, where the array is never used.
            JSONArray jsonUserDetails = jsonUserData.getJSONArray("userdetails");
            JSONArray jsonUserDistributors = jsonUserData.getJSONArray("userdistributors");
            JSONArray jsonUserVanInventories = jsonUserData.getJSONArray("uservaninventories");
            JSONArray jsonUserWarehouses = jsonUserData.getJSONArray("userwarehouses");
            JSONArray jsonUserAssets = jsonUserData.getJSONArray("userassets");
            //get document types
            JSONArray jsonUserDocumentTypes = jsonUserData.getJSONArray("userdocumenttypes");

            Log.i(TAG, "get user details");

            //save users data
            for (int i = 0; i < jsonUserDetails.length(); i++)
            {
                JSONObject jsonUserDetail = jsonUserDetails.getJSONObject(i);

                int uid = jsonUserDetail.getInt("uid");
                int cid = jsonUserDetail.getInt("cid");
                String cnm = jsonUserDetail.getString("cnm");
                String fnm = jsonUserDetail.getString("fnm");
                String lnm = jsonUserDetail.getString("lnm");
                String ino = jsonUserDetail.getString("ino");
                String bdt = jsonUserDetail.getString("bdt");
                String ct1 = jsonUserDetail.getString("ct1");
                String ct2 = jsonUserDetail.getString("ct2");
                String rdt = jsonUserDetail.getString("rdt");
                String jtl = jsonUserDetail.getString("jtl");
                String deptmnt = jsonUserDetail.getString("dep");
                String dbinfo = jsonUserDetail.getString("dbi");
                String scode = jsonUserDetail.getString("scd");
                int vid = amountFormatter.parseFlexibleInt(jsonUserDetail.getString("vid"));
                int canid = jsonUserDetail.getInt("did");
                int gfid = amountFormatter.parseFlexibleInt(jsonUserDetail.getString("mfc"));
                Boolean egf = amountFormatter.parseBoolean(jsonUserDetail.getString("egf"));
                int ugid = amountFormatter.parseFlexibleInt(jsonUserDetail.getString("mgr"));

                // The session is overwritten for each user record, so when several are returned
                // the last one's values remain.
                UserSession.getInstance().setGfid(gfid);
                UserSession.getInstance().setUserId(uid);
                UserSession.getInstance().setFirstName(fnm);
                UserSession.getInstance().setDeviceId(deviceId);
                UserSession.getInstance().setCompanyName(cnm);

                String strCurrentUTCDate2 = amountFormatter.currentTimestamp();

                // The login and password given to this method are stored with each user row, along
                // with deviceId and a fresh timestamp.
                dbHelper.saveUser(uid, cid, cnm, fnm, lnm, ino, bdt, ct1, ct2, rdt, jtl, deptmnt, dbinfo, scode, vid, canid, login, password, strCurrentUTCDate2, deviceId, gfid, egf, ugid);
            }

            Log.i(TAG, "get user distributor details");

            //save distributor details
            for (int i = 0; i < jsonUserDistributors.length(); i++)
            {
                JSONObject jsonUserDistributor = jsonUserDistributors.getJSONObject(i);

                int did = jsonUserDistributor.getInt("did");
                String lnm = jsonUserDistributor.getString("lnm");
                String snm = jsonUserDistributor.getString("snm");
                String ad1 = jsonUserDistributor.getString("ad1");
                String ad2 = jsonUserDistributor.getString("ad2");
                String ad3 = jsonUserDistributor.getString("ad3");
                String tel = jsonUserDistributor.getString("tel");
                String sxt = jsonUserDistributor.getString("ext");
                String mbl = jsonUserDistributor.getString("mbl");
                String fax = jsonUserDistributor.getString("fax");
                String eml = jsonUserDistributor.getString("eml");
                String tno = jsonUserDistributor.getString("tno");
                String udt = jsonUserDistributor.getString("udt");
                int prcjrd = jsonUserDistributor.getInt("rdj");
                String prcjrt = jsonUserDistributor.getString("scrt");
                String prcjrs = jsonUserDistributor.getString("scs");
                String prcjrr = jsonUserDistributor.getString("scr");
                String prcjjrt = jsonUserDistributor.getString("tcrt");
                String prcjjrs = jsonUserDistributor.getString("tcs");
                String prcjjrr = jsonUserDistributor.getString("tcr");
                String prcmpt = jsonUserDistributor.getString("mpt");

                dbHelper.saveDistributor(did, lnm, snm, ad1, ad2, ad3, tel, sxt, mbl, fax, eml, tno, udt, prcjrd, prcjrt, prcjrs, prcjrr, prcjjrt, prcjjrs, prcjjrr, prcmpt);
            }

            Log.i(TAG, "get user van inventories");

            //save van inventories, only on login
            if(isLogin) {
                for (int i = 0; i < jsonUserVanInventories.length(); i++)
                {
                    JSONObject jsonUserVanInventory = jsonUserVanInventories.getJSONObject(i);

                    int vii = jsonUserVanInventory.getInt("vii");
                    int imid = jsonUserVanInventory.getInt("imi");
                    int vid = jsonUserVanInventory.getInt("vid");
                    int uid = jsonUserVanInventory.getInt("uid");
                    int pid = jsonUserVanInventory.getInt("pid");
                    boolean sab = amountFormatter.parseBoolean(jsonUserVanInventory.getString("sab"));
                    boolean foc = amountFormatter.parseBoolean(jsonUserVanInventory.getString("foc"));
                    int qin = amountFormatter.parseFlexibleInt(jsonUserVanInventory.getString("qin"));
                    int qot = amountFormatter.parseFlexibleInt(jsonUserVanInventory.getString("qot"));
                    int obl = amountFormatter.parseFlexibleInt(jsonUserVanInventory.getString("obl"));
                    int nbl = amountFormatter.parseFlexibleInt(jsonUserVanInventory.getString("nbl"));
                    int rai = amountFormatter.parseFlexibleInt(jsonUserVanInventory.getString("rai"));
                    int rtai = amountFormatter.parseFlexibleInt(jsonUserVanInventory.getString("rtai"));
                    int rid = amountFormatter.parseFlexibleInt(jsonUserVanInventory.getString("rid"));
                    int iid = amountFormatter.parseFlexibleInt(jsonUserVanInventory.getString("iid"));
                    String rno = jsonUserVanInventory.getString("rno");
                    String ino = jsonUserVanInventory.getString("ino");
                    int sai = amountFormatter.parseFlexibleInt(jsonUserVanInventory.getString("sai"));
                    String rmk = jsonUserVanInventory.getString("rmk");
                    String rst = jsonUserVanInventory.getString("rst");
                    String mdt = jsonUserVanInventory.getString("mdt");

                    // Runs only when isLogin is true, after van_inventory was cleared above.
                    dbHelper.saveVanInventory(vii, imid, vid, uid, pid, sab, foc, qin, qot, obl, nbl, rai, rtai, rid, rno, iid, ino, sai, rmk, rst, mdt);
                }
            }
            else
            {
                Log.i(TAG, "Skipped Van Inventory Download");
            }

            Log.i(TAG, "get user warehouses");

            //save user warehouses
            for (int i = 0; i < jsonUserWarehouses.length(); i++)
            {
                JSONObject jsonUserWarehouse = jsonUserWarehouses.getJSONObject(i);

                int wid = jsonUserWarehouse.getInt("wid");
                int pid = jsonUserWarehouse.getInt("pid");
                int qty = jsonUserWarehouse.getInt("qty");
                String lname = jsonUserWarehouse.getString("lnm");
                String sname = jsonUserWarehouse.getString("snm");

                dbHelper.setWarehouse(wid, pid, qty, lname, sname);
            }

            Log.i(TAG, "get user assets");

            //save user assets
            for (int i = 0; i < jsonUserAssets.length(); i++)
            {
                JSONObject jsonUserAsset = jsonUserAssets.getJSONObject(i);

                int aid = jsonUserAsset.getInt("aid");
                int ati = jsonUserAsset.getInt("ati");
                String bcd = jsonUserAsset.getString("bcd");
                String dsc = jsonUserAsset.getString("dsc");
                String brd = jsonUserAsset.getString("brd");
                String mdl = jsonUserAsset.getString("mdl");
                int did = jsonUserAsset.getInt("did");
                String rmk = jsonUserAsset.getString("rmk");
                String udt = jsonUserAsset.getString("udt");

                dbHelper.saveAsset(aid, ati, bcd, dsc, brd, mdl, did, rmk, udt);
            }

            Log.i(TAG, "get user document types");

            //save document types
            for (int i = 0; i < jsonUserDocumentTypes.length(); i++)
            {
                JSONObject jsonUserDocumentType = jsonUserDocumentTypes.getJSONObject(i);

                int dti = jsonUserDocumentType.getInt("dti");
                String pfx = jsonUserDocumentType.getString("pfx");
                int nod = amountFormatter.parseFlexibleInt(jsonUserDocumentType.getString("nod"));
                String rmk = jsonUserDocumentType.getString("rmk");
                String udt = jsonUserDocumentType.getString("udt");
                String uby = jsonUserDocumentType.getString("uby");

                dbHelper.saveDocumentType(dti, pfx, nod, rmk, udt, uby);
            }

            // Uses the session user id just set in the user loop. After a first login, the sync
            // date is therefore saved under the downloaded uid rather than the id used to read it.
            dbHelper.saveSynchronization(UserSession.getInstance().getUserId(), "user", strServerUTCDate, strCurrentUTCDate);

            //set postMsg to true
            postMsg = true;

            // Without this call, the endTransaction in finally rolls back everything written since
            // beginTransaction.
            dbHelper.openDatabase(context).setTransactionSuccessful();
        }
        catch (Exception exAll)
        {
            String error = exAll.getMessage();

            //save error log
            Log.e(TAG, error, exAll);
            //set postMsg to false
            postMsg = false;
        }
        finally
        {
            dbHelper.openDatabase(context).endTransaction();
        }

        return postMsg;
    }

    public JSONObject fetchStockAdjustment(int aid)
    {
        SyncHttpClient client = new SyncHttpClient(this.context);

        try
        {
            Log.i(TAG, "get stock adjusment data");

            //url builder
            String wsurl = dbHelper.getWebServiceUrl();
            URL destUrl = new URL(wsurl);
            String authority = destUrl.getHost();

            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                    .encodedAuthority(authority + ":" + dbHelper.getHttpsSetting())
                    .appendPath(context.getString(R.string.ws_api_name))
                    .appendPath("api")
                    .appendPath(context.getString(R.string.ws_api_version))
                    .appendPath("users")
                    .appendPath("approved")
                    .appendQueryParameter("id", String.valueOf(aid));

            String myUrl = builder.build().toString();

            // GET without an authorization header. The response must hold both stockadjustment and
            // stockadjustmentdetails arrays, or the catch returns null.
            String strResult = client.httpGet(myUrl);

            JSONObject jsonStockAdjustment = new JSONObject(strResult);

            Log.i(TAG, "get stock adjustment");

            JSONArray jsonStockAdjustmentMaster = jsonStockAdjustment.getJSONArray("stockadjustment");

            Log.i(TAG, "get stock adjustment details");

            //get stock adjusted details
            JSONArray jsonAdjustedStock = jsonStockAdjustment.getJSONArray("stockadjustmentdetails");

            // The van id comes from the first master entry only and stays 0 when the master array
            // is empty.
            int iVanId = 0;
            if(jsonStockAdjustmentMaster.length() > 0)
            {
                iVanId = jsonStockAdjustmentMaster.getJSONObject(0).getInt("vid");
            }

            JSONObject vanErrors = new JSONObject();

            // With no van id, the comparison is skipped and vanErrors stays an empty object.
            if(iVanId > 0) {
                //compare with van stock list
                vanErrors = compareAdjustedStock(iVanId, jsonAdjustedStock);
            }
            boolean bSuccess = false;

            // The PUT is sent only when compareAdjustedStock returned a status. An empty vanErrors
            // leaves bSuccess false and sends nothing to the server.
            if(vanErrors.length() > 0) {
                bSuccess = confirmStockApproval(aid, vanErrors.toString());
            }

            JSONObject result = new JSONObject();
            // With an empty master array, this getJSONObject(0) throws, so the method returns null
            // instead of a result.
            result.put("number", jsonStockAdjustmentMaster.getJSONObject(0).getString("sno"));

            // Because of short-circuit evaluation, getString("status") is read only when the
            // server confirmed. An empty vanErrors never reaches it. Local stock is changed only
            // when the server echoed the id and no mismatch was found.
            if(bSuccess && !vanErrors.getString("status").equals("error"))
            {
                // If saving throws, the catch below returns null even though the server has
                // already been told the adjustment was accepted.
                saveStockAdjustment(jsonStockAdjustmentMaster, jsonAdjustedStock);
                result.put("status", "success");
            }
            else
            {
                result.put("status", "error");
            }

            // The result is {number: sno, status: success|error}. On any exception, the method
            // returns null.
            return result;

         } catch (Exception ex) {
            String error = ex.getMessage();
            //save error log
            Log.e(TAG, error, ex);

            return null;
        }
    }

    public void uploadVanInventory(int deviceId)
    {
        Log.i(TAG, "Upload users van inventory data");

        AmountFormatter amountFormatter = new AmountFormatter(this.context);
        SQLiteDatabase db = dbHelper.openDatabase(context);

        try {

            JSONObject jsonVanInventories = new JSONObject();
            JSONArray vaninventories = new JSONArray();

            // Only rows whose batchid is still NULL are selected, meaning rows not yet confirmed
            // by an earlier upload.
            String sqlGetVanInventories = "SELECT _id, movementid, vehicleid, userid, productid,  saleable, foc, qty_in, qty_out, old_bal, bal_qty, replenishid, wh_returnid,  returnid, cu_returnno, invoiceid, invoiceno, adjustmentid, remarks, createdte  FROM van_inventory WHERE batchid IS NULL";

            Cursor c = db.rawQuery(sqlGetVanInventories, null);

            if (c.moveToFirst())
            {
                while ( !c.isAfterLast() )
                {
                    JSONObject vaninventory = new JSONObject();

                    // Every column is read as a string. A NULL column gives a null value, and
                    // JSONObject.put drops the key, so unset ids are left out of that row's JSON.
                    vaninventory.put("mid", c.getString(c.getColumnIndex("_id")));
                    vaninventory.put("mvi", c.getString(c.getColumnIndex("movementid")));
                    vaninventory.put("vid", c.getString(c.getColumnIndex("vehicleid")));
                    vaninventory.put("uid", c.getString(c.getColumnIndex("userid")));
                    vaninventory.put("pid", c.getString(c.getColumnIndex("productid")));
                    vaninventory.put("sab", c.getString(c.getColumnIndex("saleable")));
                    vaninventory.put("foc", c.getString(c.getColumnIndex("foc")));
                    vaninventory.put("qti", c.getString(c.getColumnIndex("qty_in")));
                    vaninventory.put("qto", c.getString(c.getColumnIndex("qty_out")));
                    vaninventory.put("oqt", c.getString(c.getColumnIndex("old_bal")));
                    vaninventory.put("bqt", c.getString(c.getColumnIndex("bal_qty")));
                    vaninventory.put("rpi", c.getString(c.getColumnIndex("replenishid")));
                    vaninventory.put("wri", c.getString(c.getColumnIndex("wh_returnid")));
                    vaninventory.put("cri", c.getString(c.getColumnIndex("returnid")));
                    vaninventory.put("crn", c.getString(c.getColumnIndex("cu_returnno")));
                    vaninventory.put("ini", c.getString(c.getColumnIndex("invoiceid")));
                    vaninventory.put("ino", c.getString(c.getColumnIndex("invoiceno")));
                    vaninventory.put("aid", c.getString(c.getColumnIndex("adjustmentid")));
                    vaninventory.put("rmk", c.getString(c.getColumnIndex("remarks")));
                    vaninventory.put("mdt", c.getString(c.getColumnIndex("createdte")));

                    vaninventories.put(vaninventory);

                    c.moveToNext();
                }
            }

            if( !c.isClosed() )
            {
                c.close();
            }

            // The body is {did: deviceId, vaninventories: [...]}. mid carries the local _id, and
            // the server's reply uses it to say which rows it took.
            jsonVanInventories.put("did", deviceId);
            jsonVanInventories.put("vaninventories", vaninventories);

            String strJsonVanInventories = jsonVanInventories.toString();

            // When there are no pending rows, nothing is sent and no sync log is written.
            if(vaninventories.length() > 0)
            {
                //url builder
                String wsurl = dbHelper.getWebServiceUrl();
                URL destUrl = new URL(wsurl);
                String authority = destUrl.getHost();

                Uri.Builder builder = new Uri.Builder();
                builder.scheme("https")
                        .encodedAuthority(authority + ":" + dbHelper.getHttpsSetting())
                        .appendPath(context.getString(R.string.ws_api_name))
                        .appendPath("api")
                        .appendPath(context.getString(R.string.ws_api_version))
                        .appendPath("users");

                String myUrl = builder.build().toString();

                SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.preference_synchronize), Context.MODE_PRIVATE);
                String strAccessToken = sharedPref.getString(context.getString(R.string.pref_accesstoken_key), "");

                //auth details
                String myAuthDetails = "Bearer " + strAccessToken;

                SyncLogManager syncLogManager = new SyncLogManager(context);
                // The START entry is written before the POST. Its id is later updated with the
                // outcome, and if the response contains neither "success" nor "error" it stays
                // START.
                long lSyncId = syncLogManager.insertSyncLog(deviceId, UserSession.getInstance().getUserId(), UserSession.getInstance().getSessionId(), "START", TAG);

                SyncHttpClient postClient = new SyncHttpClient(context);
                String strResult = postClient.postWithAuth(myUrl, strJsonVanInventories, myAuthDetails);

                Log.i(TAG, strResult);

                //check for post response
                if (strResult.contains("success"))
                {
                    JSONObject jsonResults = new JSONObject(strResult);

                    long lBatchId = jsonResults.getInt("batchid");
                    long lStatus = jsonResults.getInt("statusid");

                    // Only statuses 7 and 5 with a nonzero batch id stamp rows. Any other status
                    // or a zero batch id goes to the else branch and stamps nothing.
                    if (lBatchId != 0 && (lStatus == 7 || lStatus == 5))
                    {
                        ContentValues values = new ContentValues();
                        // The same batchid is written to every row the server returned. With
                        // status 5 the rows are still stamped, so they are not selected for upload
                        // again.
                        values.put("batchid", (int) lBatchId);

                        JSONObject jsonVanInventoryResult = new JSONObject(strResult);
                        JSONArray jsonSuccessVanInventories = jsonVanInventoryResult.getJSONArray("vaninventories");

                        for (int i = 0; i < jsonSuccessVanInventories.length(); i++)
                        {
                            JSONObject jsonSuccessVanInventory = jsonSuccessVanInventories.getJSONObject(i);

                            // mid is the local _id sent earlier. Rows the server does not list
                            // keep a NULL batchid and are picked up by the next call.
                            int mid = jsonSuccessVanInventory.getInt("mid");

                            if (vaninventories.length() > 0)
                            {
                                db.update("van_inventory", values, "_id = ?", new String[]{String.valueOf(mid)});
                            }
                        }

                        //check whether van inventory records are all updated successfully
                        Cursor csync = db.rawQuery("SELECT * FROM van_inventory WHERE batchid IS NULL LIMIT 1", null);

                        // The unsync flag is cleared only when no row with a NULL batchid remains,
                        // including rows added since the upload started.
                        if (csync.getCount() == 0) {
                            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.preference_synchronize), Context.MODE_PRIVATE);
                            sharedPreferences.edit().putBoolean(context.getString(R.string.pref_van_inventory_unsync_key), false).apply();
                        }

                        if(!csync.isClosed())
                        {
                            csync.close();
                        }

                        //check for success or errors
                        switch ( (int) lStatus) {
                            case 5:
                                syncLogManager.updateSyncLog(lSyncId, Integer.parseInt(String.valueOf(lBatchId)), "ERROR", false, true);
                                //write error to std audit log
                                syncLogManager.logBatchStatusError(lSyncId, Integer.parseInt(String.valueOf(lStatus)), TAG);
                                break;
                            case 7:
                                syncLogManager.updateSyncLog(lSyncId, Integer.parseInt(String.valueOf(lBatchId)), "COMPLETED", false, true);
                                break;
                        }
                    }
                    else
                    {
                        // This branch covers a zero batch id or a status other than 5 or 7, and
                        // the sync log is marked ERROR.
                        syncLogManager.updateSyncLog(lSyncId, Integer.parseInt(String.valueOf(lBatchId)), "ERROR", true, true);
                        //write error to std audit log
                        syncLogManager.logBatchStatusError(lSyncId, Integer.parseInt(String.valueOf(lStatus)), TAG);
                    }

                }
                else if(strResult.contains("error"))
                {
                    // The sync log is marked ERROR before the body is parsed. If the body lacks
                    // batchid or message, the catch below only logs, and no error log entry is
                    // written.
                    syncLogManager.updateSyncLog(lSyncId, 0, "ERROR", true, false);

                    JSONObject jsonResultsError = new JSONObject(strResult);
                    long lBatchId = jsonResultsError.getLong("batchid");
                    String errorMsg = jsonResultsError.getString("message");

                    syncLogManager.insertErrorLog(lSyncId, 0, "WEBSERVICE INTERNAL EXCEPTION OCCURED - BATCHID = " + lBatchId, errorMsg, TAG);
                }
            }

        } catch (Exception exAll) {
            String error = exAll.getMessage();
            //save error log
            Log.e(TAG, error, exAll);
        }
    }
}
