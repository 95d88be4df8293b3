/*
 * Moves route activity between the local SQLite database and the sales web service. uploadRoutes
 * gathers finished visits, missed calls, visit notes and their products that have no batchid yet,
 * posts them as one JSON body with a bearer token, and on a success reply writes the server's
 * batchid onto each row the server lists back. It then clears unsync flags in shared preferences
 * and records the outcome through SyncLogManager. downloadRoutes fetches route data since the
 * stored sync date, optionally empties the route tables first, saves each array through
 * DatabaseHelper and then stores the new sync date. Both methods share one DatabaseHelper built in
 * the constructor, and both catch every Exception and only log it, so callers get no failure
 * signal.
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

public class RouteSynchronizer {

    private static final String TAG = "E";
    private Context context;
    private DatabaseHelper dbHelper;

    /**
     * The helper is created once here and reused by both methods for queries, settings such as the
     * web service URL, and the saves done during download.
     */
    public RouteSynchronizer(Context mContext) {
        this.context = mContext;
        dbHelper = new DatabaseHelper(context);
    }

    // upload route data
    public void uploadRoutes(int deviceId) {
        // The same db handle serves all four selects, the batchid updates after a successful post
        // and the leftover checks, so every step sees the rows as they stood after the previous
        // one.
        Log.i(TAG, "Upload routes data");
        new AmountFormatter(context);
        SQLiteDatabase db = dbHelper.openDatabase(context); // open database
        try {
            JSONObject jsonData = new JSONObject(); // jsonData
            JSONArray arVisit = new JSONArray();
            JSONArray arMissedCall = new JSONArray();
            JSONArray arVisitNote = new JSONArray();
            JSONArray arVisitNoteProduct = new JSONArray();

            // get finished visits that are not yet synchronised
            Cursor curVisit = db.rawQuery("SELECT v._id, v.startdte, v.enddte, r.routeid, v.custid, v.userid, " +
                    " r.weekno, IFNULL(r.visitstatus,0) as visitstatus, IFNULL(v.gpslat,0.00) as gpslat, IFNULL(v.gpslng,0.00) as gpslng, " +
                    " IFNULL(v.reason,'') as reason,IFNULL(v.geofencingradius,0) as geofencingradius " +
                    " FROM visits v " +
                    " JOIN route r ON r._id=v.routeid " +
                    " WHERE v.batchid IS NULL AND enddte IS NOT NULL", null);
            // Only visits with an enddte and no batchid are picked, so a visit still in progress
            // waits for a later upload. The join swaps the local route _id for the server's
            // routeid and weekno, and the IFNULL defaults send 0 or an empty string where a column
            // is null.
            if (curVisit.moveToFirst()) {
                while (!curVisit.isAfterLast()) {
                    JSONObject jsonVisit = new JSONObject();
                    // Every column is read with getString, so numeric values go out as JSON
                    // strings. "mid" carries the local _id, which the server echoes back to say
                    // which rows it accepted.
                    jsonVisit.put("mid", curVisit.getString(curVisit.getColumnIndex("_id")));
                    jsonVisit.put("sdt", curVisit.getString(curVisit.getColumnIndex("startdte")));
                    jsonVisit.put("edt", curVisit.getString(curVisit.getColumnIndex("enddte")));
                    jsonVisit.put("rid", curVisit.getString(curVisit.getColumnIndex("routeid")));
                    jsonVisit.put("cid", curVisit.getString(curVisit.getColumnIndex("custid")));
                    jsonVisit.put("uid", curVisit.getString(curVisit.getColumnIndex("userid")));
                    jsonVisit.put("wno", curVisit.getString(curVisit.getColumnIndex("weekno")));
                    jsonVisit.put("vst", curVisit.getString(curVisit.getColumnIndex("visitstatus")));
                    jsonVisit.put("lat", curVisit.getString(curVisit.getColumnIndex("gpslat")));
                    jsonVisit.put("lng", curVisit.getString(curVisit.getColumnIndex("gpslng")));
                    jsonVisit.put("rsn", curVisit.getString(curVisit.getColumnIndex("reason")));
                    jsonVisit.put("gfr", curVisit.getString(curVisit.getColumnIndex("geofencingradius")));
                    arVisit.put(jsonVisit);
                    curVisit.moveToNext();
                }
            }
            // Each cursor is closed before the next query runs, so at most one select cursor is
            // open at a time.
            if (!curVisit.isClosed()) {
                curVisit.close();
            }

            // get miss call
            Cursor curMissedCall = db.rawQuery("SELECT _id, missdte, remarks, reason, routeid, custid, userid, photoname, " +
                    " gpslat, gpslng " +
                    " FROM misscall " +
                    " WHERE batchid IS NULL", null);
            // Missed calls have no end-date filter, only batchid IS NULL, and no IFNULL. A null
            // column comes back from getString as null, and org.json's put with a null value
            // leaves that key out of the object.
            if (curMissedCall.moveToFirst()) {
                while (!curMissedCall.isAfterLast()) {
                    JSONObject jsonMissedCall = new JSONObject();
                    jsonMissedCall.put("mid", curMissedCall.getString(curMissedCall.getColumnIndex("_id")));
                    jsonMissedCall.put("rid", curMissedCall.getString(curMissedCall.getColumnIndex("routeid")));
                    jsonMissedCall.put("uid", curMissedCall.getString(curMissedCall.getColumnIndex("userid")));
                    jsonMissedCall.put("dte", curMissedCall.getString(curMissedCall.getColumnIndex("missdte")));
                    jsonMissedCall.put("cid", curMissedCall.getString(curMissedCall.getColumnIndex("custid")));
                    jsonMissedCall.put("rsn", curMissedCall.getString(curMissedCall.getColumnIndex("reason")));
                    jsonMissedCall.put("rmk", curMissedCall.getString(curMissedCall.getColumnIndex("remarks")));
                    jsonMissedCall.put("mci", curMissedCall.getString(curMissedCall.getColumnIndex("photoname")));
                    jsonMissedCall.put("lat", curMissedCall.getString(curMissedCall.getColumnIndex("gpslat")));
                    jsonMissedCall.put("lng", curMissedCall.getString(curMissedCall.getColumnIndex("gpslng")));
                    arMissedCall.put(jsonMissedCall);
                    curMissedCall.moveToNext();
                }
            }
            if (!curMissedCall.isClosed()) {
                curMissedCall.close();
            }

            // get visit note
            Cursor curVisitNote = db.rawQuery("SELECT V._id, V.createdte, R.routeid, R.weekno, VS.startdte, VS.enddte, " +
                    " V.custid, V.userid, V.followup, V.callobjectives, V.notes, V.nextvisit,V.visitid,V.natureofvisitid " +
                    " FROM visitnotes V " +
                    " JOIN route R ON R._id=V.routeid " +
                    " JOIN visits VS ON VS._id=V.visitid " +
                    " WHERE V.batchid IS NULL", null);
            // Both joins are inner joins, so a note whose route or visit row is absent is not
            // sent. The start and end dates come from the linked visit, not from the note itself.
            if (curVisitNote.moveToFirst()) {
                while (!curVisitNote.isAfterLast()) {
                    JSONObject jsonVisitNote = new JSONObject();
                    jsonVisitNote.put("mid", curVisitNote.getString(curVisitNote.getColumnIndex("_id")));
                    jsonVisitNote.put("cdt", curVisitNote.getString(curVisitNote.getColumnIndex("createdte")));
                    jsonVisitNote.put("rid", curVisitNote.getString(curVisitNote.getColumnIndex("routeid")));
                    jsonVisitNote.put("wno", curVisitNote.getString(curVisitNote.getColumnIndex("weekno")));
                    jsonVisitNote.put("sdt", curVisitNote.getString(curVisitNote.getColumnIndex("startdte")));
                    jsonVisitNote.put("edt", curVisitNote.getString(curVisitNote.getColumnIndex("enddte")));
                    jsonVisitNote.put("cid", curVisitNote.getString(curVisitNote.getColumnIndex("custid")));
                    jsonVisitNote.put("uid", curVisitNote.getString(curVisitNote.getColumnIndex("userid")));
                    jsonVisitNote.put("fup", curVisitNote.getString(curVisitNote.getColumnIndex("followup")));
                    jsonVisitNote.put("cob", curVisitNote.getString(curVisitNote.getColumnIndex("callobjectives")));
                    jsonVisitNote.put("not", curVisitNote.getString(curVisitNote.getColumnIndex("notes")));
                    jsonVisitNote.put("nvs", curVisitNote.getString(curVisitNote.getColumnIndex("nextvisit")));
                    jsonVisitNote.put("vid", curVisitNote.getString(curVisitNote.getColumnIndex("visitid")));
                    jsonVisitNote.put("nid", curVisitNote.getString(curVisitNote.getColumnIndex("natureofvisitid")));
                    arVisitNote.put(jsonVisitNote);
                    curVisitNote.moveToNext();
                }
            }
            if (!curVisitNote.isClosed()) {
                curVisitNote.close();
            }

            // get visit note product
            Cursor curVisitNoteProduct = db.rawQuery("SELECT VP._id, VP.visitnoteid, VP.product_name, VP.createdte " +
                    " FROM visitnotes_products VP " +
                    " JOIN visitnotes V ON V._id=VP.visitnoteid " +
                    " WHERE VP.batchid IS NULL", null);
            // A product row is sent only if its visitnotes parent exists. It does not need that
            // parent to be unsent as well.
            if (curVisitNoteProduct.moveToFirst()) {
                while (!curVisitNoteProduct.isAfterLast()) {
                    JSONObject jsonVisitNoteProduct = new JSONObject();
                    jsonVisitNoteProduct.put("mid", curVisitNoteProduct.getString(curVisitNoteProduct.getColumnIndex("_id")));
                    jsonVisitNoteProduct.put("vnid", curVisitNoteProduct.getString(curVisitNoteProduct.getColumnIndex("visitnoteid")));
                    jsonVisitNoteProduct.put("pnm", curVisitNoteProduct.getString(curVisitNoteProduct.getColumnIndex("product_name")));
                    jsonVisitNoteProduct.put("cdt", curVisitNoteProduct.getString(curVisitNoteProduct.getColumnIndex("createdte")));
                    arVisitNoteProduct.put(jsonVisitNoteProduct);
                    curVisitNoteProduct.moveToNext();
                }
            }
            if (!curVisitNoteProduct.isClosed()) {
                curVisitNoteProduct.close();
            }

            // did - device id
            // visits - array
            // misscalls - array
            // visitnotes - array
            // visitnotesproducts - array
            jsonData.put("did", deviceId);
            // The four arrays go out under fixed keys next to "did", and each array may be empty.
            jsonData.put("visits", arVisit);
            jsonData.put("misscalls", arMissedCall);
            jsonData.put("visitnotes", arVisitNote);
            jsonData.put("visitnotesproducts", arVisitNoteProduct);
            // The body is built on every call, but it is posted only when at least one of the four
            // arrays has an entry. Otherwise the method ends with no network call and no log row.
            String postData = jsonData.toString();

            // data to sync
            if (arVisit.length() > 0 || arMissedCall.length() > 0 || arVisitNote.length() > 0 || arVisitNoteProduct.length() > 0) {
                // url
                String webserviceurl = dbHelper.getWebServiceUrl();
                String strurl = new URL(webserviceurl).getHost();
                Uri.Builder builder = new Uri.Builder();
                builder.scheme("https")
                        .encodedAuthority(strurl + ":" + dbHelper.getHttpsSetting())
                        .appendPath(context.getString(R.string.ws_api_name))
                        .appendPath("api")
                        .appendPath(context.getString(R.string.ws_api_version))
                        .appendPath("routes");
                String postURL = builder.build().toString();
                // get authorization header
                String authorization_value = "Bearer " + context.getSharedPreferences(context.getString(R.string.preference_synchronize), Context.MODE_PRIVATE).getString(context.getString(R.string.pref_accesstoken_key), "");
                // batch log
                SyncLogManager LogManager = new SyncLogManager(context);
                // A START row is written before the post. Its logId is what the COMPLETED or ERROR
                // updates below refer to, so a call that throws after this point leaves the row at
                // START.
                long logId = LogManager.insertSyncLog(deviceId, UserSession.getInstance().getUserId(), UserSession.getInstance().getUserName(), "START", TAG);
                // post to server
                SyncHttpClient client = new SyncHttpClient(context);
                // The raw reply is checked by substring, not by parsing. A reply that holds
                // "success" anywhere takes the first branch even if it also holds "error", and a
                // reply with neither word changes nothing.
                String str = client.postWithAuth(postURL, postData, authorization_value);
                // write server response
                Log.i(TAG, str);
                // check for success or error
                if (str.contains("success")) {
                    int batchid = 0, statusid;
                    ContentValues syncData = new ContentValues();
                    // The reply is parsed again for each field read. A missing "batchid" or
                    // "statusid" throws, which jumps to the outer catch with the log still at
                    // START.
                    batchid = new JSONObject(str).getInt("batchid");
                    // The server's batch id marks the rows, which takes them out of the "batchid
                    // IS NULL" selections, so they are not sent again.
                    syncData.put("batchid", batchid);
                    statusid = new JSONObject(str).getInt("statusid");
                    // Rows are marked only when batchid is non-zero and statusid is 7 or -1. Both
                    // values mark rows, but further down 7 logs COMPLETED and -1 logs ERROR. Any
                    // other status marks nothing, so every row is sent again next time.
                    if (batchid != 0 && (statusid == 7 || statusid == -1)) {
                        // visit
                        JSONArray arVisitId = new JSONObject(str).getJSONArray("visitid");
                        // The server lists accepted rows as objects with a "mid". For example, if
                        // visits 5 and 6 were sent and the reply holds only {"mid":5}, visit 6
                        // keeps a null batchid and goes out again on the next upload. The length
                        // guard skips the update when no visits were sent in this call.
                        for (int i = 0; i < arVisitId.length(); i++) {
                            JSONObject jVisitId = arVisitId.getJSONObject(i);
                            int mID_visit = jVisitId.getInt("mid");
                            if (arVisit.length() > 0) {
                                // data to sync - visit
                                db.update("visits", syncData, "_id = ?", new String[]{String.valueOf(mID_visit)});
                            }
                        }
                        // miss call
                        JSONArray arMissedCallId = new JSONObject(str).getJSONArray("miscallid");
                        // The reply key is "miscallid", spelled this way, and each "mid" it lists
                        // is matched against the misscall _id.
                        for (int i = 0; i < arMissedCallId.length(); i++) {
                            JSONObject jMissedCallId = arMissedCallId.getJSONObject(i);
                            int mID_MissedCall = jMissedCallId.getInt("mid");
                            if (arMissedCall.length() > 0) {
                                // data to sync - miss call
                                db.update("misscall", syncData, "_id = ?", new String[]{String.valueOf(mID_MissedCall)});
                            }
                        }
                        // visit note
                        JSONArray arVisitNoteId = new JSONObject(str).getJSONArray("visitnoteid");
                        // A note id updated here drops out of later selects. Its product rows are
                        // tracked by their own batchid, so they are marked independently.
                        for (int i = 0; i < arVisitNoteId.length(); i++) {
                            JSONObject jVisitNoteId = arVisitNoteId.getJSONObject(i);
                            int mID_VisitNote = jVisitNoteId.getInt("mid");
                            if (arVisitNote.length() > 0) {
                                // data to sync - visit note
                                db.update("visitnotes", syncData, "_id = ?", new String[]{String.valueOf(mID_VisitNote)});
                            }
                        }
                        // visit note product
                        JSONArray arVisitNoteProductId = new JSONObject(str).getJSONArray("visitnoteproductid");
                        // Product ids come from "visitnoteproductid". Like the other three loops,
                        // a missing array key throws and leaves the remaining tables unmarked.
                        for (int i = 0; i < arVisitNoteProductId.length(); i++) {
                            JSONObject jVisitNoteProductId = arVisitNoteProductId.getJSONObject(i);
                            int mID_VisitNoteProduct = jVisitNoteProductId.getInt("mid");
                            if (arVisitNoteProduct.length() > 0) {
                                // data to sync - visit note product
                                db.update("visitnotes_products", syncData, "_id = ?", new String[]{String.valueOf(mID_VisitNoteProduct)});
                            }
                        }

                        // check if all data has been synchronised
                        // default the unsync data status to false when all data has been synchronised
                        Cursor curOfflineVisit = db.rawQuery("SELECT * FROM visits WHERE batchid IS NULL LIMIT 1", null);
                        // Each check reads at most one row through LIMIT 1, because only whether
                        // any row remains matters. The routes unsync flag is cleared only when
                        // neither visits nor misscall has an unbatched row. That includes
                        // unfinished visits, which the upload never sends.
                        Cursor curOfflineMissedCall = db.rawQuery("SELECT * FROM misscall WHERE batchid IS NULL LIMIT 1", null);
                        if (curOfflineVisit.getCount() == 0 && curOfflineMissedCall.getCount() == 0) {
                            context.getSharedPreferences(context.getString(R.string.preference_synchronize), Context.MODE_PRIVATE).edit().putBoolean(context.getString(R.string.pref_routes_unsync_key), false).apply();
                        }
                        if (!curOfflineVisit.isClosed()) {
                            curOfflineVisit.close();
                        }
                        if (!curOfflineMissedCall.isClosed()) {
                            curOfflineMissedCall.close();
                        }

                        // Visit notes drive a separate flag, pref_callnotes_unsync_key. Product
                        // rows are not checked for either flag.
                        Cursor curOfflineVisitNote = db.rawQuery("SELECT * FROM visitnotes WHERE batchid IS NULL LIMIT 1", null);
                        if (curOfflineVisitNote.getCount() == 0) {
                            context.getSharedPreferences(context.getString(R.string.preference_synchronize), Context.MODE_PRIVATE).edit().putBoolean(context.getString(R.string.pref_callnotes_unsync_key), false).apply();
                        }
                        if (!curOfflineVisitNote.isClosed()) {
                            curOfflineVisitNote.close();
                        }

                        // update batch log status
                        if (statusid == 7) {
                            // batch insert successful
                            LogManager.updateSyncLog(logId, batchid, "COMPLETED", false, true);
                        } else {
                            // error in batch log status
                            LogManager.updateSyncLog(logId, batchid, "ERROR", false, true);
                            // This runs after the ERROR update for status -1. Rows already carry
                            // the batchid at this point, so they will not be resent.
                            LogManager.logBatchStatusError(logId, statusid, TAG);
                        }
                    } else {
                        // error in batch log status
                        LogManager.updateSyncLog(logId, batchid, "ERROR", true, true);
                        // statusid is always assigned by this point, because reaching this branch
                        // needs the getInt on "statusid" to have succeeded.
                        LogManager.logBatchStatusError(logId, statusid, TAG);
                    }
                } else if (str.contains("error")) {
                    // update batch log status
                    LogManager.updateSyncLog(logId, 0L, "ERROR", true, false);
                    // insert error log
                    JSONObject jerror = new JSONObject(str);
                    // An error reply must still be JSON with "batchid" and "message". If it is
                    // not, the throw lands in the outer catch after the log row was already set to
                    // ERROR, so no error detail is stored.
                    long batchid = jerror.getLong("batchid");
                    String errormessage = jerror.getString("message");
                    LogManager.insertErrorLog(logId, 0, "WEBSERVICE INTERNAL EXCEPTION OCCURED - BATCHID = " + batchid, errormessage, TAG);
                }
            } // data to sync
        } // try
        catch (Exception ex) {
            // Local rows marked before a failure keep their batchid, and the rest stay null, so
            // the next upload sends only the rows that were not marked.
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    // download routes data
    public void downloadRoutes(Boolean cleardata) {
        // This instance supplies both the local timestamp and the parseBoolean used for the
        // product "act" field.
        AmountFormatter amountFormatter = new AmountFormatter(context);
        SyncHttpClient httpclient = new SyncHttpClient(context);
        // The last sync date is stored per user id and the "route" key. The server's date from
        // each successful run becomes the next request's "date" parameter.
        String syncdate = dbHelper.getSyncDate(UserSession.getInstance().getUserId(), "route");
        if(cleardata){
            // With cleardata the request goes out with an empty date parameter, and the five route
            // tables are emptied before the new rows are written.
            syncdate = "";
        }
        // strdate holds the server's "date" field and strcdate the local time of this run. Both
        // are saved together only at the very end.
        String strdate = "",strcdate="";
        try {
            Log.i(TAG, "get routes data");
            // url
            String webserviceurl = dbHelper.getWebServiceUrl();
            String strurl = new URL(webserviceurl).getHost();
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                    .encodedAuthority(strurl + ":" + dbHelper.getHttpsSetting())
                    .appendPath(context.getString(R.string.ws_api_name))
                    .appendPath("api")
                    .appendPath(context.getString(R.string.ws_api_version))
                    .appendPath("routes")
                    .appendQueryParameter("date", syncdate);
            // The whole reply is parsed, and all six arrays are fetched before anything is
            // written. A missing key throws before any table is cleared or saved.
            String httpQuery = httpclient.httpGet(builder.build().toString());
            JSONObject jsonReader = new JSONObject(httpQuery);
            strdate = jsonReader.getString("date");
            strcdate = amountFormatter.currentTimestamp();
            // route
            JSONArray jRoutes = jsonReader.getJSONArray("routes");
            // route visit
            JSONArray jvisits = jsonReader.getJSONArray("visits");
            // missed call
            JSONArray jmisscalls = jsonReader.getJSONArray("misscalls");
            // visit note
            JSONArray jvisitnotes = jsonReader.getJSONArray("visitnotes");
            // route customer
            JSONArray jroutecustomer = jsonReader.getJSONArray("routescustomer");
            // Master Products
            JSONArray jMasterProducts = jsonReader.getJSONArray("visitnotemasterproducts");

            // Clearing happens only after the reply parsed cleanly, so a failed fetch leaves the
            // old data in place. visitnotes_products and the master product table are not cleared
            // here.
            if(cleardata){
                dbHelper.clearTable("misscall");
                dbHelper.clearTable("visits");
                dbHelper.clearTable("visitnotes");
                dbHelper.clearTable("routecustomer");
                dbHelper.clearTable("route");
            }

            // route
            Log.i(TAG, "get routes");
            // Each getInt or getString throws on a missing or non-numeric field. That stops all
            // remaining loops and skips saveSynchronization, while rows saved before the failure
            // stay in the database.
            for (int i = 0; i < jRoutes.length(); i++) {
                JSONObject jroute = jRoutes.getJSONObject(i);
                int custID = jroute.getInt("cid"); // cid - customer id
                int userID = jroute.getInt("uid"); // uid - user id
                int routeID = jroute.getInt("rid"); // rid - route id
                String startDate = jroute.getString("sdt"); // sdt - start date time
                int weekNo = jroute.getInt("wno"); // wno - week number
                // add route to local database
                dbHelper.setRoute(routeID,userID,weekNo,custID,startDate);
            }

            // route visit
            Log.i(TAG, "get route visits");
            // Visits are saved with the server's "vid" as their id. Reason and coordinates are
            // passed to saveVisit as the strings received.
            for (int i = 0; i < jvisits.length(); i++) {
                JSONObject jvisit = jvisits.getJSONObject(i);
                int visitID = jvisit.getInt("vid");
                String startDate = jvisit.getString("sdt");
                String endDate = jvisit.getString("edt");
                int routeID = jvisit.getInt("rid");
                int custID=jvisit.getInt("cid");
                String reason=jvisit.getString("rsn");
                int userID=jvisit.getInt("uid");
                String GPSLat = jvisit.getString("lat");
                String GPSLng = jvisit.getString("lng");
                // add route visit to local database
                dbHelper.saveVisit(visitID,routeID,custID,userID,startDate,endDate,reason,GPSLat,GPSLng);
            }

            // route missed call
            Log.i(TAG, "get route miss calls");
            // "mci" is read as an int here, and "img" as a separate string passed on to
            // saveMissedCall.
            for (int i = 0; i < jmisscalls.length(); i++) {
                JSONObject jmisscall = jmisscalls.getJSONObject(i);
                int custID = jmisscall.getInt("cid"); // cid - customer id
                int photoID = jmisscall.getInt("mci"); // mci - missed call image
                String startDate = jmisscall.getString("dte"); // dte - date
                int routeID = jmisscall.getInt("rid"); // rid - route id
                int userID = jmisscall.getInt("uid"); // uid - user id
                String strReason = jmisscall.getString("rsn"); // rsn - reason
                String strRemark = jmisscall.getString("rmk"); // rmk - remarks
                String GPSLat = jmisscall.getString("lat"); // lat - gps latitude
                String GPSLng = jmisscall.getString("lng"); // lng - gps longitude
                String customerImg = jmisscall.getString("img"); // img - customer img
                // add missed call to local database
                dbHelper.saveMissedCall(custID,photoID,userID,routeID,startDate,strReason,strRemark,GPSLat,GPSLng,customerImg);
            }

            // route visit note
            Log.i(TAG, "get route visit notes");
            // Notes are read by the keys the download uses, "vnid", "obj" and "dte". These differ
            // from the keys uploadRoutes sends.
            for (int i = 0; i < jvisitnotes.length(); i++) {
                JSONObject jvisitnote = jvisitnotes.getJSONObject(i);
                int visitNoteID = jvisitnote.getInt("vnid");
                int cid = jvisitnote.getInt("cid");
                int rid = jvisitnote.getInt("rid");
                int vid = jvisitnote.getInt("vid");
                int uid = jvisitnote.getInt("uid");
                String fup = jvisitnote.getString("fup");
                String obj = jvisitnote.getString("obj");
                String not = jvisitnote.getString("not");
                String nvs = jvisitnote.getString("nvs");
                String visitdate = jvisitnote.getString("dte");
                int natureOfVisitID = jvisitnote.getInt("nid");
                // add visit note to local database
                dbHelper.saveVisitNotes(visitNoteID, cid, rid, vid, uid, fup, obj, not, nvs,visitdate,natureOfVisitID);
            }

            // route customer
            Log.i(TAG, "get route customers");
            // Each route customer row keeps its server "rcid" together with its route, customer,
            // objective and visit date.
            for (int i = 0; i < jroutecustomer.length(); i++) {
                JSONObject jroutecust = jroutecustomer.getJSONObject(i);
                int rcID = jroutecust.getInt("rcid");
                int routeID = jroutecust.getInt("rid");
                int custID = jroutecust.getInt("cid");
                String strObj = jroutecust.getString("obj");
                String strVisitdate = jroutecust.getString("vdt");
                // add route customer to local database
                dbHelper.saveRouteCustomer(rcID,routeID,custID,strObj,strVisitdate);
            }

            // Master Products
            Log.i(TAG, "get visit notes master product");
            // Master products arrive with both their create and update audit fields, and are saved
            // one by one through saveMasterProduct.
            for(int i=0 ; i<jMasterProducts.length();i++){
                JSONObject jMasterProduct = jMasterProducts.getJSONObject(i);
                int pID = jMasterProduct.getInt("pid");
                String pName = jMasterProduct.getString("pnm");
                String cDate = jMasterProduct.getString("cdt");
                String cBy = jMasterProduct.getString("cby");
                String uDate = jMasterProduct.getString("udt");
                String uBy = jMasterProduct.getString("uby");
                // "act" is read as a string and converted by AmountFormatter.parseBoolean rather
                // than by JSONObject.getBoolean.
                Boolean active = amountFormatter.parseBoolean(jMasterProduct.getString("act"));

                dbHelper.saveMasterProduct(pID,pName,cDate,cBy,uDate,uBy,active);
            }
            // This is reached only when every loop finished, so the stored date moves forward only
            // after a complete download. After a partial failure the next call asks from the same
            // date again.
            dbHelper.saveSynchronization(UserSession.getInstance().getUserId(), "route", strdate, strcdate);
        } catch (Exception ex) {
            // Network, JSON and database errors all end here. The method returns normally, and the
            // sync date stays unchanged.
            Log.e(TAG, ex.getMessage(), ex);
        }
    }
}
