/*
 * Keeps returns in step between the local returninv and returninvdetails tables and the web
 * service. syncReturns pulls returns changed since the stored sync date, or all of them in refresh
 * mode, and saves the sync record last. uploadReturns posts rows whose batchid is NULL and sets
 * batchid to 0 on the rows the server lists back. syncApprovedVanReturn fetches an approved van
 * return, runs checkVanStock, reports that result through updateApprovalStatus, and only then
 * applies inventory through approveVanReturn. Failures inside the request steps are logged and
 * turned into false, null or an unchanged table rather than thrown.
 */
package com.dravedex.sfa1.Synchronization;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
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

/**
 * The DatabaseHelper made here is shared by every method, both for local reads and writes and for
 * the web service host and port.
 */
public class ReturnSynchronizer {
    /**
     * Also passed as the source tag to the SyncLogManager calls in uploadReturns.
     */
    private static final String logTag = "D";
    private Context context;
    private DatabaseHelper dbHelper;

    public ReturnSynchronizer(Context context) {
        this.context = context;
        this.dbHelper = new DatabaseHelper(context);
    }

    /**
     * Compares each requested line with the van's balance for the same product and sellable flag.
     * It returns {"status":"success"} or {"status":"error","error":[...]}. For example, pid 5 with
     * qty 10 and rse true, with 8 on the van, adds {productid:5, onvanqty:8, sellable:true} and
     * makes the status error. A balance of exactly 10 passes, because only a strictly smaller
     * balance fails. If parsing throws part way, the object comes back with no status at all. The
     * caller treats that emptiness as "no update".
     */
    private JSONObject checkVanStock(int vanid, JSONArray jsonvant) {
        JSONObject checkvanstock = new JSONObject();
        int err = 0;
        AmountFormatter nf = new AmountFormatter(context);

        try {
            JSONArray errdetails = new JSONArray();

            for (int x = 0; x < jsonvant.length(); x++) {
                JSONObject jsonvd = jsonvant.getJSONObject(x);
                int pid = jsonvd.getInt("pid");
                int qty = nf.parseFlexibleInt(jsonvd.getString("qty"));
                boolean rse = nf.parseBoolean(jsonvd.getString("rse"));

                // The boolean flag becomes the 0/1 value the balance lookup takes.
                int issellable = rse ? 1 : 0;
                int qtyonvan = dbHelper.getVanBalanceQty(vanid, pid, issellable);

                if (qtyonvan < qty) {
                    JSONObject errorinfo = new JSONObject();
                    errorinfo.put("productid", pid);
                    errorinfo.put("onvanqty", qtyonvan);
                    errorinfo.put("sellable", rse);
                    errdetails.put(errorinfo);
                    err++;
                }
            }

            if (err > 0) {
                checkvanstock.put("status", "error");
                checkvanstock.put("error", errdetails);
            } else {
                checkvanstock.put("status", "success");
            }
        } catch (Exception e) {
            Log.e(logTag, e.getMessage(), e);
        }

        return checkvanstock;
    }

    /**
     * Takes the return id, number, van and user from the first header only. It writes one
     * inventory entry per detail line, with a remark such as "VAN RETURN APPROVED: ID = 42 NUMBER
     * = VR7" for id 42 and number VR7. The loop stops at the first exception, and lines already
     * passed to setVanInventory are not undone here. The caller invokes it only after the stock
     * check and the server update both succeed.
     */
    private void approveVanReturn(JSONArray jsart, JSONArray jsrtd) {
        AmountFormatter nf = new AmountFormatter(context);
        try {
            Log.i(logTag, "get van return approve");
            JSONObject jso = jsart.getJSONObject(0);
            int raid = jso.getInt("rai");
            String rno = jso.getString("rno");
            int vid = jso.getInt("vid");
            int uid = jso.getInt("uid");
            Log.i(logTag, "get van return approve details");
            for (int x = 0; x < jsrtd.length(); x++) {
                JSONObject jsai = jsrtd.getJSONObject(x);
                int pid = jsai.getInt("pid");
                int qty = nf.parseFlexibleInt(jsai.getString("qty"));
                boolean rse = nf.parseBoolean(jsai.getString("rse"));
                int sellable = rse ? 1 : 0;
                String remarks = "VAN RETURN APPROVED: ID = " + raid + " NUMBER = " + rno;
                dbHelper.setVanInventory(raid, vid, uid, sellable, pid, qty, remarks);
            }
        } catch (Exception e) {
            Log.e(logTag, e.getMessage(), e);
        }
    }

    /**
     * PUTs the stock-check JSON to returns/approved with the return id as the query parameter. It
     * returns true only when the reply parses to that same id: for rmid 42, a reply of "42" gives
     * true and any other number gives false. A failure in building the URL, sending the request or
     * parsing the reply is logged and yields false.
     */
    private boolean updateApprovalStatus(int rmid, String ststr) {
        Log.i(logTag, "Update Stock Adjustment Status");
        boolean flag = false;
        AmountFormatter nf = new AmountFormatter(context);
        try {
            String ws = dbHelper.getWebServiceUrl();
            URL url = new URL(ws);
            String host = url.getHost();

            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                    .encodedAuthority(host + ":" + dbHelper.getHttpsSetting())
                    .appendPath(context.getString(R.string.ws_api_name))
                    .appendPath("api")
                    .appendPath(context.getString(R.string.ws_api_version))
                    .appendPath("returns").appendPath("approved")
                    .appendQueryParameter("id", String.valueOf(rmid));
            String saurl = builder.build().toString();

            SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.preference_synchronize), Context.MODE_PRIVATE);
            String accesstoken = "Bearer " + preferences.getString(context.getString(R.string.pref_accesstoken_key), "");

            SyncHttpClient httpc = new SyncHttpClient(context);
            String status = httpc.httpPut(saurl, ststr, accesstoken);
            int rsp = nf.parseFlexibleInt(status);

            // the server echoes the return id back when the status was accepted
            if (rmid == rsp) {
                flag = true;
            }
        } catch (Exception e) {
            Log.e(logTag, e.getMessage(), e);
        }
        return flag;
    }

    /**
     * Fetches one approved van return by id and returns {"number": ..., "status": "success" or
     * "error"}, or null when anything throws. The order is fixed: check the van stock, send that
     * check to the server, then change local inventory only after the server echoed the id and the
     * check found no shortfall. The check result is sent even when its status is error.
     */
    public JSONObject syncApprovedVanReturn(int retid) {
        String host, rmno;
        SyncHttpClient httpc = new SyncHttpClient(context);
        JSONObject jstore = null, statusinv;

        try {
            Log.i(logTag, "get approved van return data");
            String ws = dbHelper.getWebServiceUrl();

            URL url = new URL(ws);
            host = url.getHost();

            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                    .encodedAuthority(host + ":" + dbHelper.getHttpsSetting())
                    .appendPath(context.getString(R.string.ws_api_name))
                    .appendPath("api")
                    .appendPath(context.getString(R.string.ws_api_version))
                    .appendPath("returns").appendPath("approved")
                    .appendQueryParameter("id", String.valueOf(retid));


            String vartstr = builder.build().toString();

            // This GET carries no bearer token, unlike the PUT and POST calls in this class.
            String rmstr = httpc.httpGet(vartstr);
            jstore = new JSONObject(rmstr);

            Log.i(logTag, "get van return");
            JSONArray jsart = jstore.getJSONArray("vanreturnapprove");
            Log.i(logTag, "get van return details");
            JSONArray jsrtd = jstore.getJSONArray("vanreturnapprovedetails");
            boolean updatestats;

            int vid = 0;
            // vid stays 0 when the header array is empty. The later read of the first header then
            // throws, and the method returns null.
            if (jsart.length() > 0) {
                JSONObject jso = jsart.getJSONObject(0);
                vid = jso.getInt("vid");
            }

            JSONObject checkvanstock = new JSONObject();
            // A non-positive van id in a present header skips the check. checkvanstock stays
            // empty, so no update is sent and the status becomes error.
            if (vid > 0) {
                checkvanstock = checkVanStock(vid, jsrtd);
            }

            JSONObject jsonObjP = new JSONObject();
            if (checkvanstock.length() > 0) {
                updatestats = updateApprovalStatus(retid, checkvanstock.toString());
            } else {
                updatestats = false;
            }

            rmno = jsart.getJSONObject(0).getString("rno");
            jsonObjP.put("number", rmno);
            // Both the server's echo and a non-error check are required. A shortfall leaves local
            // inventory unchanged even if the server accepted the update.
            if (updatestats && (!checkvanstock.getString("status").equals("error"))) {
                approveVanReturn(jsart, jsrtd);
                jsonObjP.put("status", "success");
            } else {
                jsonObjP.put("status", "error");
            }
            statusinv = jsonObjP;
        } catch (Exception e) {
            Log.e(logTag, e.getMessage(), e);
            statusinv = null;
        }
        return statusinv;
    }

    /**
     * Downloads returns and their lines into returninv and returninvdetails. refreshmode must be
     * non-null: it is unboxed before the try block, so null throws NullPointerException to the
     * caller.
     */
    public void syncReturns(Boolean refreshmode) {
        String host;
        String rno;
        AmountFormatter nf = new AmountFormatter(context);
        SyncHttpClient httpc = new SyncHttpClient(context);
        String lastsync = dbHelper.getSyncDate(UserSession.getInstance().getUserId(), "return");
        // A refresh empties both local return tables and sends an empty date instead of the last
        // sync time. The tables are cleared only after the reply has been read, so a failed
        // request leaves them as they were.
        if (refreshmode) {
            lastsync = "";
        }

        try {
            Log.i(logTag, "get return data");
            String ws = dbHelper.getWebServiceUrl();
            URL url = new URL(ws);
            host = url.getHost();

            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                    .encodedAuthority(host + ":" + dbHelper.getHttpsSetting())
                    .appendPath(context.getString(R.string.ws_api_name))
                    .appendPath("api")
                    .appendPath(context.getString(R.string.ws_api_version))
                    .appendPath("returns")
                    .appendQueryParameter("date", lastsync);
            // With an empty lastsync, the query parameter is sent as "date=" with no value.
            String ivtstr = builder.build().toString();

            String inststr = httpc.httpGet(ivtstr);

            JSONObject jstore = new JSONObject(inststr);
            // svrdate comes from the reply and appdate from the device clock. Both are saved
            // together in the sync record at the end.
            String svrdate = jstore.getString("date");
            String appdate = nf.currentTimestamp();
            JSONArray jsart = jstore.getJSONArray("returns");
            JSONArray jsrtd = jstore.getJSONArray("returndetails");

            if (refreshmode) {
                dbHelper.clearTable("returninv");
                dbHelper.clearTable("returninvdetails");
            }

            Log.i(logTag, "get returns");

            // Headers are saved before details. A missing key in any header throws and ends the
            // run, leaving earlier headers saved and the sync record not written.
            for (int x = 0; x < jsart.length(); x++) {
                JSONObject jso = jsart.getJSONObject(x);
                rno = jso.getString("rno");
                String rdt = jso.getString("rdt");
                boolean cnd = nf.parseBoolean(jso.getString("cnd"));
                int cid = jso.getInt("cid");
                int uid = jso.getInt("uid");
                String ino = jso.getString("ino");
                String idt = jso.getString("idt");
                int vid = nf.parseFlexibleInt(jso.getString("vid"));
                String dsc = jso.getString("dsc");
                String cdr = jso.getString("cdr");
                String cds = jso.getString("cds");
                String tax = jso.getString("tax");
                String txr = jso.getString("txr");
                String txp = jso.getString("itx");
                String ntxp = jso.getString("ntx");
                String sub = jso.getString("sub");
                String rdg = jso.getString("rdg");
                String gtl = jso.getString("gtl");
                String rmk = jso.getString("rmk");
                String rea = jso.getString("rea");
                String cno = jso.getString("cno");
                String tbt = jso.getString("tbt");
                String scrt = jso.getString("scrt");
                String scr = jso.getString("scr");
                String tcrt = jso.getString("tcrt");
                String tcr = jso.getString("tcr");
                int pqm = jso.getInt("pqm");

                dbHelper.saveReturnInvoiceHeader(rno, rdt, cnd, cid, uid, ino, idt, vid, dsc, cdr, cds, tax,
                        txr, txp, ntxp, sub, rdg, gtl, rmk, rea, cno, tbt, scrt, scr, tcrt, tcr, pqm);
            }

            Log.i(logTag, "get return details");
            for (int y = 0; y < jsrtd.length(); y++) {
                JSONObject jsrd = jsrtd.getJSONObject(y);
                int rid = jsrd.getInt("rdi");
                String rdrno = jsrd.getString("rno");
                String inv = jsrd.getString("ino");
                int pid = jsrd.getInt("pid");
                int qty = nf.parseFlexibleInt(jsrd.getString("qty"));
                boolean foc = nf.parseBoolean(jsrd.getString("foc"));
                boolean mfc = nf.parseBoolean(jsrd.getString("mfc"));
                String upr = jsrd.getString("upr");
                String sbt = jsrd.getString("sub");
                String dis = jsrd.getString("dsc");
                String cds = jsrd.getString("cds");
                String tax = jsrd.getString("tax");
                String ltl = jsrd.getString("ltl");
                boolean cndi = nf.parseBoolean(jsrd.getString("cnd"));
                String edt = jsrd.getString("edt");
                String scr = jsrd.getString("scr");
                String tcr = jsrd.getString("tcr");

                dbHelper.saveReturnInvoiceDetail(rid, rdrno, inv, pid, qty, foc, mfc, upr, sbt, dis, cds, tax, ltl, cndi, edt, scr, tcr);
            }

            // Written last, so the sync record changes only after every header and detail in the
            // reply has been saved.
            dbHelper.saveSynchronization(UserSession.getInstance().getUserId(), "return", svrdate, appdate);
        } catch (Exception e) {
            Log.e(logTag, e.getMessage(), e);
        }
    }

    /**
     * Uploads every local return header and detail whose batchid is still NULL, with deviceId
     * sent as "did", then marks the rows the server acknowledges. Nothing is posted when both sets
     * are empty.
     */
    public void uploadReturns(int deviceId) {
        int mid;
        Log.i(logTag, "Upload returns data");
        AmountFormatter nf = new AmountFormatter(context);
        SQLiteDatabase db = dbHelper.openDatabase(context);
        try {
            JSONObject jsonObjP = new JSONObject();
            JSONArray jsonArrR = new JSONArray();
            JSONArray jsonArrD = new JSONArray();

            // IFNULL turns a null print_quantity_mobile into 0, because JSONObject.put with a null
            // value drops the key and pqm would then be missing from the payload.
            String query = "SELECT _id, returnno, returndte, condition, custid, userid, " +
                    " invoiceno, visitid, invoicedte, cdiscrate, taxrate, subtotal, discount, custdiscount, " +
                    " tax, taxable, nontaxable, rounding, grandtotal, remarks, retreason, collectionno, " +
                    "doc_status," +
                    "totalbeforetax," +
                    "second_currency_rate," +
                    "second_currency_rounding," +
                    "third_currency_rate," +
                    "third_currency_rounding," +
                    "IFNULL(print_quantity_mobile,0) as print_quantity_mobile" +
                    " FROM returninv WHERE batchid IS NULL";

            Cursor c = db.rawQuery(query, null);

            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    JSONObject jsonObjH;
                    jsonObjH = new JSONObject();
                    // Values are read with getString, so numeric columns are sent as JSON strings.
                    jsonObjH.put("mid", c.getString(c.getColumnIndex("_id")));
                    jsonObjH.put("rno", c.getString(c.getColumnIndex("returnno")));
                    jsonObjH.put("vid", c.getString(c.getColumnIndex("visitid")));
                    jsonObjH.put("rdt", c.getString(c.getColumnIndex("returndte")));
                    jsonObjH.put("cid", c.getString(c.getColumnIndex("custid")));
                    jsonObjH.put("cnd", c.getString(c.getColumnIndex("condition")));
                    jsonObjH.put("uid", c.getString(c.getColumnIndex("userid")));
                    jsonObjH.put("ino", c.getString(c.getColumnIndex("invoiceno")));
                    jsonObjH.put("idt", c.getString(c.getColumnIndex("invoicedte")));
                    jsonObjH.put("cdr", c.getString(c.getColumnIndex("cdiscrate")));
                    jsonObjH.put("txr", c.getString(c.getColumnIndex("taxrate")));
                    jsonObjH.put("sub", c.getString(c.getColumnIndex("subtotal")));
                    jsonObjH.put("dsc", c.getString(c.getColumnIndex("discount")));
                    jsonObjH.put("cds", c.getString(c.getColumnIndex("custdiscount")));
                    jsonObjH.put("tax", c.getString(c.getColumnIndex("tax")));
                    jsonObjH.put("itx", c.getString(c.getColumnIndex("taxable")));
                    jsonObjH.put("ntx", c.getString(c.getColumnIndex("nontaxable")));
                    jsonObjH.put("rdg", c.getString(c.getColumnIndex("rounding")));
                    jsonObjH.put("amt", c.getString(c.getColumnIndex("grandtotal")));
                    jsonObjH.put("rsn", c.getString(c.getColumnIndex("retreason")));
                    jsonObjH.put("rmk", c.getString(c.getColumnIndex("remarks")));
                    jsonObjH.put("cno", c.getString(c.getColumnIndex("collectionno")));
                    jsonObjH.put("tbt", c.getString(c.getColumnIndex("totalbeforetax")));
                    jsonObjH.put("scrt", c.getString(c.getColumnIndex("second_currency_rate")));
                    jsonObjH.put("scr", c.getString(c.getColumnIndex("second_currency_rounding")));
                    jsonObjH.put("tcrt", c.getString(c.getColumnIndex("third_currency_rate")));
                    jsonObjH.put("tcr", c.getString(c.getColumnIndex("third_currency_rounding")));
                    jsonObjH.put("pqm", c.getString(c.getColumnIndex("print_quantity_mobile")));
                    jsonArrR.put(jsonObjH);
                    c.moveToNext();
                }
            }
            if (!c.isClosed()) {
                c.close();
            }

            // The inner join supplies condition and userid from the header, so a detail whose
            // returnno has no header row is not selected. The header's own batchid is not
            // filtered, so unsent details are included even when their header was already
            // uploaded.
            query = "SELECT RID._id, RID.returnno, RID.expiredte, RID.invoiceno, RID.puomid, RID.qty, " +
                    " RID.foc, RID.isManualfoc, RID.uprice, RID.subtotal, RID.discount, " +
                    " RID.custdiscount, RID.tax, RID.linetotal, RI.condition, RI.userid," +
                    "RID.second_currency_rounding," +
                    "RID.third_currency_rounding  " +
                    " FROM returninvdetails RID " +
                    " JOIN returninv RI ON RI.returnno = RID.returnno " +
                    " WHERE RID.batchid IS NULL ";

            c = db.rawQuery(query, null);

            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    JSONObject jsonObjD = new JSONObject();
                    jsonObjD.put("mid", c.getString(c.getColumnIndex("_id")));
                    jsonObjD.put("rno", c.getString(c.getColumnIndex("returnno")));
                    jsonObjD.put("ino", c.getString(c.getColumnIndex("invoiceno")));
                    // The pid sent here is the puomid column.
                    jsonObjD.put("pid", c.getString(c.getColumnIndex("puomid")));
                    jsonObjD.put("qty", c.getString(c.getColumnIndex("qty")));
                    jsonObjD.put("foc", c.getString(c.getColumnIndex("foc")));
                    jsonObjD.put("mfc", c.getString(c.getColumnIndex("isManualfoc")));
                    jsonObjD.put("upc", c.getString(c.getColumnIndex("uprice")));
                    jsonObjD.put("sub", c.getString(c.getColumnIndex("subtotal")));
                    jsonObjD.put("dsc", c.getString(c.getColumnIndex("discount")));
                    jsonObjD.put("cds", c.getString(c.getColumnIndex("custdiscount")));
                    jsonObjD.put("cnd", c.getString(c.getColumnIndex("condition")));
                    jsonObjD.put("uid", c.getString(c.getColumnIndex("userid")));
                    jsonObjD.put("tax", c.getString(c.getColumnIndex("tax")));
                    jsonObjD.put("amt", c.getString(c.getColumnIndex("linetotal")));
                    jsonObjD.put("exp", c.getString(c.getColumnIndex("expiredte")));
                    jsonObjD.put("scr", c.getString(c.getColumnIndex("second_currency_rounding")));
                    jsonObjD.put("tcr", c.getString(c.getColumnIndex("third_currency_rounding")));
                    jsonArrD.put(jsonObjD);
                    c.moveToNext();
                }
            }

            if (!c.isClosed()) {
                c.close();
            }

            // The payload is {"did": deviceId, "returns": [...], "returndetails": [...]}, and both
            // arrays are present even when one is empty.
            jsonObjP.put("did", deviceId);
            jsonObjP.put("returns", jsonArrR);
            jsonObjP.put("returndetails", jsonArrD);
            String jsonpost = jsonObjP.toString();

            if (jsonArrR.length() > 0 || jsonArrD.length() > 0) {
                String jsonresponse = "";
                String ws = dbHelper.getWebServiceUrl();
                URL wslink = new URL(ws);
                String host = wslink.getHost();

                Uri.Builder builder = new Uri.Builder();
                builder.scheme("https")
                        .encodedAuthority(host + ":" + dbHelper.getHttpsSetting())
                        .appendPath(context.getString(R.string.ws_api_name))
                        .appendPath("api")
                        .appendPath(context.getString(R.string.ws_api_version))
                        .appendPath("returns");
                String soturl = builder.build().toString();

                SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.preference_synchronize), Context.MODE_PRIVATE);
                String accesstoken = "Bearer " + preferences.getString(context.getString(R.string.pref_accesstoken_key), "");

                SyncLogManager sync = new SyncLogManager(context);
                // A START log row is created before the POST, and its id is reused by every later
                // log update for this upload.
                long syncid = sync.insertSyncLog(deviceId, UserSession.getInstance().getUserId(), UserSession.getInstance().getUserName(), "START", logTag);
                SyncHttpClient httpc = new SyncHttpClient(context);
                jsonresponse = httpc.postWithAuth(soturl, jsonpost, accesstoken);
                Log.i(logTag, jsonresponse);

                // "success" is tested first, so a reply containing both words takes this branch. A
                // reply with neither word is only written to the Android log, and the START row is
                // left as it is.
                if (jsonresponse.contains("success")) {
                    // a batchid of 0 marks the rows as uploaded
                    ContentValues recordValues = new ContentValues();
                    recordValues.put("batchid", 0);

                    JSONObject jsonRoot = new JSONObject(jsonresponse);
                    int batchid = jsonRoot.getInt("batchid");
                    int statusid = jsonRoot.getInt("statusid");

                    // A batch is accepted only when batchid is non-zero and statusid is 5 or 7.
                    // For example, batchid 15 with statusid 7 marks the listed rows and logs
                    // COMPLETED. Statusid 5 marks them too but logs ERROR. Batchid 0, or statusid
                    // 3, marks nothing.
                    if (batchid == 0 || (statusid != 7 && statusid != 5)) {
                        sync.updateSyncLog(syncid, batchid, "ERROR", true, true);
                        sync.logBatchStatusError(syncid, statusid, logTag);
                    } else {
                        JSONArray jsonArrB = (new JSONObject(jsonresponse)).getJSONArray("returns");

                        for (int y = 0; y < jsonArrB.length(); y++) {
                            // Only ids the server lists back are marked. Rows it leaves out keep a
                            // NULL batchid and are sent again on the next upload.
                            mid = jsonArrB.getJSONObject(y).getInt("mid");

                            // If no headers were sent, header ids in the reply are ignored.
                            if (jsonArrR.length() > 0) {
                                db.update("returninv", recordValues, "_id = ?", new String[]{String.valueOf(mid)});
                            }
                        }

                        jsonArrB = (new JSONObject(jsonresponse)).getJSONArray("details");

                        for (int y = 0; y < jsonArrB.length(); y++) {
                            mid = jsonArrB.getJSONObject(y).getInt("mid");

                            if (jsonArrD.length() > 0) {
                                db.update("returninvdetails", recordValues, "_id = ?", new String[]{String.valueOf(mid)});
                            }
                        }

                        // LIMIT 1 is enough to test whether any unsent row remains. The
                        // unsynced-returns preference is cleared only when neither table has one.
                        Cursor r = db.rawQuery("SELECT * FROM returninv WHERE batchid IS NULL LIMIT 1", null);
                        Cursor rd = db.rawQuery("SELECT * FROM returninvdetails WHERE batchid IS NULL LIMIT 1", null);

                        if (r.getCount() == 0 && rd.getCount() == 0) {
                            SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.preference_synchronize), Context.MODE_PRIVATE).edit();
                            editor.putBoolean(context.getString(R.string.pref_returns_unsync_key), false);
                            editor.apply();
                        }

                        if (!r.isClosed()) {
                            r.close();
                        }

                        if (!rd.isClosed()) {
                            rd.close();
                        }

                        if (statusid == 7) {
                            sync.updateSyncLog(syncid, batchid, "COMPLETED", false, true);
                        } else {
                            sync.updateSyncLog(syncid, batchid, "ERROR", false, true);
                            sync.logBatchStatusError(syncid, statusid, logTag);
                        }
                    }
                } else if (jsonresponse.contains("error")) {
                    // The error reply must carry batchid and message. If either is missing, the
                    // parse throws after the log row has already been set to ERROR.
                    sync.updateSyncLog(syncid, 0L, "ERROR", true, false);

                    JSONObject jsonObj = new JSONObject(jsonresponse);
                    long responseBatchId = jsonObj.getLong("batchid");
                    String responseMessage = jsonObj.getString("message");

                    sync.insertErrorLog(syncid, 0, "WEBSERVICE INTERNAL EXCEPTION OCCURED - BATCHID = " + responseBatchId, responseMessage, logTag);
                }
            }
        } catch (Exception e) {
            Log.e(logTag, e.getMessage(), e);
        }
    }
}
