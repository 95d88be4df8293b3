/*
 * Synchronizes survey data between the local SQLite database and the web service, in both
 * directions. A download fetches one JSON response holding eight arrays (surveys, images,
 * questions, assignments and more), stores each row through the DatabaseHelper save methods and
 * then records the server's sync date for the next incremental request. An upload collects rows
 * whose batchid IS NULL from four tables into one JSON packet, posts it with a bearer token and
 * sets batchid to 0 on each acknowledged row. Image files travel on their own, either over HTTP
 * through SyncHttpClient or through CloudStorageClient with transfer listeners that receive this
 * instance, the database and the row. The columns batchid, imgdownloadnotfound and imguploaded are
 * the shared state that decides which rows each method picks up.
 */
package com.dravedex.sfa1.Synchronization;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.dravedex.sales.UserSession;
import com.dravedex.sales.AmountFormatter;
import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.Classes.CloudStorageClient;
import com.dravedex.sales.Classes.ImageFileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps one Context and one DatabaseHelper for its whole life; downloadSurveyImages and
 * uploadPendingImages instead take a Context argument and build their own helper from it.
 */
public class SurveySync {

    /**
     * Used both as the logcat tag and as the source label passed to SyncLogManager for sync and
     * error log rows.
     */
    private static final String TAG = "J";
    private Context context;
    /**
     * Shared by the instance methods; each of them calls openDatabase itself rather than holding a
     * database field.
     */
    private DatabaseHelper dbHelper;

    public SurveySync(Context context) {
        this.context = context;
        dbHelper = new DatabaseHelper(this.context);
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved before the prefix test.
     * The separator added to the base stops a sibling such as ".../survey2/a.jpg" from matching a
     * base ".../survey". Example: a base of /x/survey and a target of /x/survey/../a.jpg
     * canonicalize to /x/survey/ and /x/a.jpg, so the result is false. The base folder itself also
     * returns false, and an IOException counts as outside.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Walks the image rows that carry a batchid and are not flagged as missing, and fetches each
     * file that is not yet on disk into the external "survey" folder over HTTP. A 404 flags the
     * row so that later runs skip it. Any other failure leaves the row unchanged, so the file is
     * tried again on the next call.
     */
    public void downloadSurveyImagesFromServer() {
        SQLiteDatabase database = dbHelper.openDatabase(context);
        //survey images
        Cursor cursor = database.rawQuery("SELECT imgname, _id FROM surveyimages WHERE batchid IS NOT NULL AND imgdownloadnotfound = 0", null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String file = cursor.getString(0);
                int surveyimagesid = cursor.getInt(1);
                // Created only when absent; mkdir makes only the last folder level.
                File pictureDir = new File(context.getExternalFilesDir(null), "survey");
                if (!pictureDir.exists()) {
                    pictureDir.mkdir();
                }
                //download only missing files
                if (isInsideFolder(pictureDir, new File(pictureDir, file)) && !new File(pictureDir, file).exists()) {
                    SyncHttpClient s = new SyncHttpClient(context);
                    DatabaseHelper helper = new DatabaseHelper(context);
                    try {
                        String url = helper.getWebServiceUrl();
                        String domain = new URL(url).getHost();
                        //URL Builder
                        Uri.Builder builder = new Uri.Builder();
                        builder.scheme("http")
                                .encodedAuthority(domain + ":" + dbHelper.getHttpSetting())
                                .appendPath(context.getString(R.string.ws_api_name))
                                .appendPath("api")
                                .appendPath(context.getString(R.string.ws_api_version))
                                .appendPath("images")
                                .appendQueryParameter("filename", file)
                                .appendQueryParameter("module", "survey");
                        // The returned ContentValues carries the "error" and "httpcode" keys that
                        // the check below reads.
                        ContentValues result = s.downloadFile(builder.toString(), new File(pictureDir, file).getAbsolutePath());
                        //mark image as not found on the server
                        if (result.getAsBoolean("error") && result.getAsInteger("httpcode").intValue() == 404) {
                            ContentValues values = new ContentValues();
                            values.put("imgdownloadnotfound", 1);
                            database.update("surveyimages", values, "_id = ?", new String[]{String.valueOf(surveyimagesid)});
                        }
                    } catch (Exception e) {
                        // A failure is logged for this row and the loop goes on to the next one.
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
                cursor.moveToNext();
            }
        }
        //close cursor
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * With sync_reset true, an empty date is sent and all eight tables are cleared before saving;
     * otherwise the last stored date makes the request incremental. sync_reset is unboxed at the
     * if before the try block, so a null argument throws out of the method.
     */
    public void downloadSurveyData(Boolean sync_reset) {
        AmountFormatter af = new AmountFormatter(this.context);
        SyncHttpClient s = new SyncHttpClient(this.context);
        // The stored sync date is keyed by the current user id and the module name "survey"; the
        // same pair is written by saveSynchronization at the end.
        String sync_datetime = dbHelper.getSyncDate(UserSession.getInstance().getUserId(), "survey");
        if (sync_reset) {
            sync_datetime = "";
        }
        try {
            Log.i(TAG, "get survey data");

            String url_domain = "";
            String url = dbHelper.getWebServiceUrl();
            URL urlObject = new URL(url);

            String domain = urlObject.getHost();
            // Uses the HTTPS port setting, while downloadSurveyImagesFromServer builds its image
            // URL with the HTTP setting.
            int httpspost = dbHelper.getHttpsSetting();
            url_domain = domain + ":" + httpspost;
            //URL Builder
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                    .encodedAuthority(url_domain)
                    .appendPath(this.context.getString(R.string.ws_api_name))
                    .appendPath("api")
                    .appendPath(this.context.getString(R.string.ws_api_version))
                    .appendPath("surveys")
                    .appendQueryParameter("date",sync_datetime);

            // All eight arrays are read from the response before any table is cleared. A missing
            // key or a malformed body therefore throws a JSONException while the local data is
            // still intact.
            String data = s.httpGet(builder.build().toString());
            JSONObject jObjResponse = new JSONObject(data);
            //get datetime
            String dateTimeResponse = jObjResponse.getString("date");
            String dateTime = af.currentTimestamp();
            //arrays
            JSONArray surveys = jObjResponse.getJSONArray("surveys");
            JSONArray surveyimages = jObjResponse.getJSONArray("surveyimages");
            JSONArray surveynew = jObjResponse.getJSONArray("surveynew");
            JSONArray surveyquestion = jObjResponse.getJSONArray("surveyquestions");
            JSONArray questions = jObjResponse.getJSONArray("questions");
            JSONArray questiontypes = jObjResponse.getJSONArray("questiontypes");
            JSONArray questionitems = jObjResponse.getJSONArray("questionitems");
            JSONArray surveyassignments = jObjResponse.getJSONArray("surveyassignments");

            // The clearing runs only after every array has parsed, and only for a reset.
            if (sync_reset) {
                dbHelper.clearTable("survey");
                dbHelper.clearTable("surveyimages");
                dbHelper.clearTable("surveys");
                dbHelper.clearTable("survey_question");
                dbHelper.clearTable("question");
                dbHelper.clearTable("question_type");
                dbHelper.clearTable("question_item");
                dbHelper.clearTable("survey_assignment");
            }

            Log.i(TAG, "get surveys");
            // A missing field in any row throws, which aborts the remaining loops and skips
            // saveSynchronization. Rows saved up to that point stay, and the next run asks again
            // from the old date.
            for (int i = 0; i < surveys.length(); i++) {
                JSONObject arrobj = surveys.getJSONObject(i);
                Integer sid = arrobj.getInt("sid");
                Integer uid = arrobj.getInt("uid");
                Integer did = arrobj.getInt("did");
                String dnm = arrobj.getString("dnm");
                String prc = arrobj.getString("prc");
                String prm = arrobj.getString("prm");
                Integer sri = arrobj.getInt("sri");
                String rmk = arrobj.getString("rmk");
                String ttl = arrobj.getString("ttl");
                String sno = arrobj.getString("sno");
                String crdt = arrobj.getString("crdt");
                String crby = arrobj.getString("crby");
                String updt = arrobj.getString("updt");
                String upby = arrobj.getString("upby");

                dbHelper.saveSurvey(sid, sno, uid, did, dnm, prc, prm, sri, rmk, ttl, crdt, crby, updt, upby);
            }
            Log.i(TAG, "get survey images");
            for(int i=0; i < surveyimages.length(); i++) {
                JSONObject arrobj = surveyimages.getJSONObject(i);
                String sno = arrobj.getString("sno");
                String imn = arrobj.getString("imn");
                String crdt = arrobj.getString("crdt");
                String crby = arrobj.getString("crby");
                String updt = arrobj.getString("updt");
                String upby = arrobj.getString("upby");
                // The stored path is built from the local survey folder and imgname. Rows whose
                // name resolves outside that folder are never saved, so the image download methods
                // never see them.
                File pictureFile = new File(this.context.getExternalFilesDir(null), "survey");
                File imageFile = new File(pictureFile, imn);
                if (!isInsideFolder(pictureFile, imageFile)) {
                    continue;
                }
                String imp = imageFile.getAbsolutePath();

                dbHelper.saveSurveyImage(sno, imn, imp, crdt, crby, updt, upby);
            }
            Log.i(TAG, "get survey new");
            for(int i=0; i < surveynew.length(); i++){
                JSONObject arrobj = surveynew.getJSONObject(i);

                Integer sid = arrobj.getInt("sid");
                String sdt = arrobj.getString("sdt");
                String edt = arrobj.getString("edt");
                String ttl = arrobj.getString("ttl");
                String des = arrobj.getString("des");
                Integer surveydid = arrobj.getInt("did");

                dbHelper.saveSurveyRecord(sid, sdt, edt, ttl, surveydid, des);
            }
            Log.i(TAG, "get survey question");
            for(int i=0; i < surveyquestion.length(); i++) {
                JSONObject arrobj = surveyquestion.getJSONObject(i);
                Integer sid = arrobj.getInt("sid");
                Integer qid = arrobj.getInt("qid");

                dbHelper.insertSurveyQuestion(sid, qid);
            }
            Log.i(TAG, "get question");
            for(int i=0; i < questions.length(); i++) {
                JSONObject arrobj = questions.getJSONObject(i);
                Integer qid = arrobj.getInt("qid");
                String ttl = arrobj.getString("ttl");
                Integer qtyp = arrobj.getInt("qtyp");
                Integer did = arrobj.getInt("did");
                // req, like the assignment ids below, is read as a string and converted by
                // parseFlexibleInt instead of getInt, so its conversion rules are those of
                // AmountFormatter.
                Integer qreq = af.parseFlexibleInt(arrobj.getString("req"));

                dbHelper.saveQuestion(qid, ttl, qtyp, did, qreq);
            }
            Log.i(TAG, "get question_type");
            for(int i=0; i < questiontypes.length(); i++) {
                JSONObject arrobj = questiontypes.getJSONObject(i);
                Integer qtyp = arrobj.getInt("qtyp");
                String des = arrobj.getString("des");

                dbHelper.saveQuestionType(qtyp, des);
            }
            Log.i(TAG, "get question_item");
            for(int i=0; i < questionitems.length(); i++) {
                JSONObject arrobj = questionitems.getJSONObject(i);

                Integer qlid = arrobj.getInt("qlid");
                Integer qid = arrobj.getInt("qid");
                String itm = arrobj.getString("itm");

                dbHelper.saveQuestionItem(qlid, qid, itm);
            }
            Log.i(TAG, "get question_assignments");
            for(int i=0; i < surveyassignments.length(); i++) {
                JSONObject arrobj = surveyassignments.getJSONObject(i);
                Integer said = arrobj.getInt("said");
                Integer sid = arrobj.getInt("sid");
                Integer kid = af.parseFlexibleInt(arrobj.getString("kid"));
                Integer cid1 = af.parseFlexibleInt(arrobj.getString("cid1"));
                Integer cid2 = af.parseFlexibleInt(arrobj.getString("cid2"));
                Integer cid3 = af.parseFlexibleInt(arrobj.getString("cid3"));
                Integer arid = af.parseFlexibleInt(arrobj.getString("arid"));
                Integer cid = af.parseFlexibleInt(arrobj.getString("cid"));

                dbHelper.saveSurveyAssignment(said, sid, kid, cid1, cid2, cid3, arid, cid);
            }

            // Reached only when every loop has finished, so a partial save never moves the sync
            // date forward.
            dbHelper.saveSynchronization(UserSession.getInstance().getUserId(), "survey", dateTimeResponse, dateTime);

        }
        catch (Exception e ) {
            // Every failure ends here and is only logged; the caller gets no signal.
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Gathers every unsent row (batchid IS NULL) from survey, surveyimages, survey_value and
     * survey_value_detail into one packet tagged with deviceId. It posts only when at least one
     * array is non-empty. Acknowledged rows get batchid 0, which removes them from later uploads
     * and makes image rows eligible for the image download methods. A sync log row is opened
     * before the post and closed according to the response.
     */
    public void uploadSurveyData(int deviceId) {

        Log.i(TAG, "Upload survey data");

        AmountFormatter af = new AmountFormatter(this.context);
        SQLiteDatabase database = dbHelper.openDatabase(this.context);

        try {
            //build json object
            JSONObject jDatapacket = new JSONObject();
            //arrays
            JSONArray surveys = new JSONArray();
            JSONArray surveyimages = new JSONArray();
            JSONArray surveyvalue = new JSONArray();
            JSONArray surveyvaluedetail = new JSONArray();
            //surveys
            Cursor cursor = database.rawQuery("SELECT _id, surveyno,surveyname, userid, distributor_id, price, promotion, " +
                    "survey_distributor_id, distributor_name,  stock_rotation_id, remarks, title, mobilecreatedte" +
                    " FROM survey  WHERE batchid IS NULL", null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    JSONObject jsonobj = new JSONObject();
                    // mid is the local _id; the server echoes it back in its acknowledgement
                    // arrays, and that is how rows are matched when they are marked below.
                    jsonobj.put("mid", cursor.getString(cursor.getColumnIndex("_id")));
                    jsonobj.put("sno", cursor.getString(cursor.getColumnIndex("surveyno")));
                    jsonobj.put("uid", cursor.getString(cursor.getColumnIndex("userid")));
                    jsonobj.put("did", cursor.getString(cursor.getColumnIndex("distributor_id")));
                    jsonobj.put("dnm", cursor.getString(cursor.getColumnIndex("distributor_name")));
                    jsonobj.put("prc", cursor.getString(cursor.getColumnIndex("price")));
                    jsonobj.put("prm", cursor.getString(cursor.getColumnIndex("promotion")));
                    jsonobj.put("sri", cursor.getString(cursor.getColumnIndex("stock_rotation_id")));
                    jsonobj.put("rmk", cursor.getString(cursor.getColumnIndex("remarks")));
                    jsonobj.put("ttl", cursor.getString(cursor.getColumnIndex("surveyname")));
                    // dte and mdt both carry mobilecreatedte.
                    jsonobj.put("dte", cursor.getString(cursor.getColumnIndex("mobilecreatedte")));
                    jsonobj.put("mdt", cursor.getString(cursor.getColumnIndex("mobilecreatedte")));

                    surveys.put(jsonobj);
                    cursor.moveToNext();
                }
            }
            //close cursor
            if (!cursor.isClosed()) {
                cursor.close();
            }

            //surveyimages
            cursor = database.rawQuery("SELECT _id, surveyno, userid, imgname, createdt  FROM surveyimages WHERE batchid IS NULL", null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    JSONObject jsonobj = new JSONObject();
                    jsonobj.put("mid", cursor.getString(cursor.getColumnIndex("_id")));
                    jsonobj.put("uid", cursor.getString(cursor.getColumnIndex("userid")));
                    jsonobj.put("sno", cursor.getString(cursor.getColumnIndex("surveyno")));
                    jsonobj.put("imn", cursor.getString(cursor.getColumnIndex("imgname")));

                    surveyimages.put(jsonobj);
                    cursor.moveToNext();
                }
            }
            //close cursor
            if (!cursor.isClosed()) {
                cursor.close();
            }

            //surveyvalue
            cursor = database.rawQuery("SELECT _id, survey_id, visitid, userid, custid,mobilecreatedte  FROM survey_value WHERE batchid IS NULL", null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    JSONObject jsonobj = new JSONObject();
                    jsonobj.put("mid", cursor.getString(cursor.getColumnIndex("_id")));
                    jsonobj.put("sid", cursor.getString(cursor.getColumnIndex("survey_id")));
                    jsonobj.put("vid", cursor.getString(cursor.getColumnIndex("visitid")));
                    jsonobj.put("uid", cursor.getString(cursor.getColumnIndex("userid")));
                    jsonobj.put("cid", cursor.getString(cursor.getColumnIndex("custid")));
                    jsonobj.put("mdt", cursor.getString(cursor.getColumnIndex("mobilecreatedte")));

                    surveyvalue.put(jsonobj);
                    cursor.moveToNext();
                }
            }
            //close cursor
            if (!cursor.isClosed()) {
                cursor.close();
            }

            //surveyvaluedetail
            cursor = database.rawQuery("SELECT _id, survey_id, question_id, value,mobilecreatedte,userid  FROM survey_value_detail WHERE batchid IS NULL", null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    JSONObject jsonobj = new JSONObject();
                    jsonobj.put("mid", cursor.getString(cursor.getColumnIndex("_id")));
                    jsonobj.put("sid", cursor.getString(cursor.getColumnIndex("survey_id")));
                    jsonobj.put("qid", cursor.getString(cursor.getColumnIndex("question_id")));
                    jsonobj.put("val", cursor.getString(cursor.getColumnIndex("value")));
                    jsonobj.put("mdt", cursor.getString(cursor.getColumnIndex("mobilecreatedte")));

                    jsonobj.put("uid", cursor.getString(cursor.getColumnIndex("userid")));


                    surveyvaluedetail.put(jsonobj);
                    cursor.moveToNext();
                }
            }
            //close cursor
            if (!cursor.isClosed()) {
                cursor.close();
            }

            // The response uses other keys for some arrays: "images" for surveyimages and
            // "surveyvalues" for surveyvalue, as read further down.
            jDatapacket.put("did", deviceId);
            jDatapacket.put("surveys", surveys);
            jDatapacket.put("surveyimages", surveyimages);
            jDatapacket.put("surveyvalue", surveyvalue);
            jDatapacket.put("surveyvaluedetails", surveyvaluedetail);
            //datapacket
            String data = jDatapacket.toString();

            // When all four arrays are empty, nothing is posted and no sync log row is created.
            if (surveys.length() > 0 || surveyimages.length() > 0 || surveyvalue.length() > 0  || surveyvaluedetail.length() > 0) {
                String url_domain = "";
                String url = dbHelper.getWebServiceUrl();
                URL urlObject = new URL(url);

                String domain = urlObject.getHost();
                int https_port = dbHelper.getHttpsSetting();
                url_domain = domain + ":" + https_port;
                //URL Builder
                Uri.Builder builder = new Uri.Builder();
                builder.scheme("https")
                        .encodedAuthority(url_domain)
                        .appendPath(this.context.getString(R.string.ws_api_name))
                        .appendPath("api")
                        .appendPath(this.context.getString(R.string.ws_api_version))
                        .appendPath("surveys");

                String myUrl = builder.build().toString();
                //access token
                String idtoken = "Bearer " + context.getSharedPreferences(context.getString(R.string.preference_synchronize), Context.MODE_PRIVATE).
                        getString(context.getString(R.string.pref_accesstoken_key), "");
                SyncLogManager log = new SyncLogManager(this.context);
                // Inserted with status START before the post; its id is used for every later
                // update and error entry of this upload.
                long logid = log.insertSyncLog(deviceId, UserSession.getInstance().getUserId(), UserSession.getInstance().getUserName(), "START", TAG);
                SyncHttpClient s = new SyncHttpClient(this.context);
                String dataReturned =  s.postWithAuth(myUrl,data,idtoken);
                Log.i(TAG, dataReturned);
                // This is a substring test on the raw body: "success" anywhere takes this branch,
                // and it is checked before "error", so a body containing both words is treated as
                // success.
                if (dataReturned.contains("success")) {
                    ContentValues values = new ContentValues();
                    // Any non-null batchid keeps a row out of the batchid IS NULL queries; 0 is
                    // the value written for acknowledged rows.
                    values.put("batchid", 0);
                    JSONObject jresult = new JSONObject(dataReturned);
                    int existingBatchid = jresult.getInt("batchid");
                    int statusid = jresult.getInt("statusid");
                    // Rows are marked only when the batch id is non-zero and statusid is 7 or 5.
                    // Both statuses mark the rows, but 7 logs COMPLETED while 5 logs ERROR plus a
                    // batch status error. Any other combination marks nothing, so all rows are
                    // sent again next time.
                    if(existingBatchid != 0 && (statusid == 7 || statusid == 5)){
                        //surveys
                        JSONArray jArraySurveys = new JSONObject(dataReturned).getJSONArray("surveys");
                        for (int ii = 0; ii < jArraySurveys.length(); ii++) {
                            JSONObject ack = jArraySurveys.getJSONObject(ii);
                            int mid = ack.getInt("mid");
                            // The guard skips the update when no rows of this kind were sent in
                            // this packet.
                            if(surveys.length()>0)  {
                                database.update("survey", values, "_id = ?", new String[]{String.valueOf(mid)});
                            }
                        }
                        //surveys images
                        JSONArray jArraySurveyImages = new JSONObject(dataReturned).getJSONArray("images");
                        for (int ii = 0; ii < jArraySurveyImages.length(); ii++) {
                            JSONObject ack = jArraySurveyImages.getJSONObject(ii);
                            int mid = ack.getInt("mid");
                            if(surveyimages.length()>0)   {
                                database.update("surveyimages", values, "_id = ?", new String[]{String.valueOf(mid)});
                            }
                        }
                        //surveys values
                        JSONArray jArraySurveyValues = new JSONObject(dataReturned).getJSONArray("surveyvalues");
                        for (int ii = 0; ii < jArraySurveyValues.length(); ii++) {
                            JSONObject ack = jArraySurveyValues.getJSONObject(ii);
                            int mid = ack.getInt("mid");
                            if(surveyvalue.length()>0)   {
                                database.update("survey_value", values, "_id = ?", new String[]{String.valueOf(mid)});
                            }
                        }
                        //surveysvalueDetails
                        JSONArray jArraySurveyValueDetails = new JSONObject(dataReturned).getJSONArray("surveyvaluedetails");
                        for (int ii = 0; ii < jArraySurveyValueDetails.length(); ii++) {
                            JSONObject ack = jArraySurveyValueDetails.getJSONObject(ii);
                            int mid = ack.getInt("mid");
                            if(surveyvaluedetail.length()>0)   {
                                database.update("survey_value_detail", values, "_id = ?", new String[]{String.valueOf(mid)});
                            }
                        }

                        //check database for other record
                        Cursor dataexists = database.rawQuery("SELECT * FROM survey WHERE batchid IS NULL LIMIT 1", null);
                        Cursor dataexists1 = database.rawQuery("SELECT * FROM surveyimages WHERE batchid IS NULL LIMIT 1", null);
                        Cursor dataexists2 = database.rawQuery("SELECT * FROM survey_value WHERE batchid IS NULL LIMIT 1", null);
                        Cursor dataexists3 = database.rawQuery("SELECT * FROM survey_value_detail WHERE batchid IS NULL LIMIT 1", null);
                        if(dataexists.getCount()==0 && dataexists1.getCount() == 0 && dataexists2.getCount()==0 && dataexists3.getCount()==0){
                            SharedPreferences sharedPrefs = context.getSharedPreferences(context.getString(R.string.preference_synchronize), Context.MODE_PRIVATE);
                            sharedPrefs.edit().putBoolean(context.getString(R.string.pref_survey_unsync_key), false).apply();
                        }
                        //close cursor
                        if(!dataexists.isClosed()){dataexists.close(); }
                        if(!dataexists1.isClosed()){dataexists1.close(); }
                        if(!dataexists2.isClosed()){dataexists2.close(); }
                        if(!dataexists3.isClosed()){dataexists3.close(); }
                        if(statusid == 7) {
                            log.updateSyncLog(logid, existingBatchid, "COMPLETED", false, true);
                        } else {
                            log.updateSyncLog(logid, existingBatchid, "ERROR", false, true);
                            log.logBatchStatusError(logid, statusid, TAG);
                        }
                    } else {
                        log.updateSyncLog(logid, existingBatchid, "ERROR", true, true);
                        log.logBatchStatusError(logid, statusid, TAG);
                    }
                } else if (dataReturned.contains("error")) {
                    // The log is set to ERROR first; then the body's batchid and message are
                    // parsed. If those keys are missing, the exception goes to the outer catch,
                    // with the log already marked ERROR.
                    log.updateSyncLog(logid, 0L, "ERROR", true, false);
                     JSONObject jresult = new JSONObject(dataReturned);
                     long wsbatchid = jresult.getLong("batchid");
                     String wsmessage = jresult.getString("message");
                     log.insertErrorLog(logid,0,"WEBSERVICE INTERNAL EXCEPTION OCCURED - BATCHID = " + wsbatchid, wsmessage, TAG);
                }

            }
        }
        catch(Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Cloud storage variant of the image download. It first trims the folder, then starts one
     * download for each image row that is acknowledged, not flagged as missing, and has no file on
     * disk. Each download uses the client id from getAppSetting and the key "survey/<imgname>".
     * Handling of each transfer outcome is left to ImageDownloadFailureListener, which gets this
     * instance, the database and the row id.
     */
    public void downloadSurveyImages(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase database = dbHelper.openDatabase(context);
        String clientid = dbHelper.getAppSetting();
        ImageFileUtils  ch = new ImageFileUtils();
        File pictureFile = new File(context.getExternalFilesDir(null).getAbsolutePath(), "survey");
        String pictureFilePath = pictureFile.getAbsolutePath();
        File dir = new File(pictureFilePath);
        if(!dir.exists()){ dir.mkdir();}
        long size = ImageFileUtils.folderSize(dir);
        // Integer division gives whole megabytes. Example: 210,000,000 bytes / 1024 / 1024 = 200,
        // which is not above 200, so no cleanup happens until the folder reaches 201 whole MB.
        size = size / 1024 / 1024;
        //if storage folder is more than 200 mb then clean it up
        if(size > 200){
            // Called with a count of 10 each time the size limit is exceeded.
            ImageFileUtils.deleteOldestFiles(dir, 10);
        }
        String path, file;
        //survey images
        Cursor cursor = database.rawQuery("SELECT imgname, _id FROM surveyimages WHERE batchid IS NOT NULL AND imgdownloadnotfound = 0", null);
        if(cursor.moveToFirst()) {
            path = context.getExternalFilesDir(null).getAbsolutePath();
            String key, filepath;
            File object;
            int surveyimagesid;
            while (!cursor.isAfterLast()) {
                file = cursor.getString(0);
                surveyimagesid = cursor.getInt(1);
                // The same string serves as the remote object key and as the path relative to
                // external storage, so the local file lands at <external>/survey/<imgname>, the
                // folder that the isInsideFolder check uses.
                key = "survey/" + file;

                object = new File(path, key);
                //download missing file from storage
                if(isInsideFolder(pictureFile, object) && (!object.exists() || object.isDirectory())) {
                    CloudStorageClient c = new CloudStorageClient(context);
                    c.download(clientid, key, object).setTransferListener(new ImageDownloadFailureListener(this, database, surveyimagesid));
                }

                cursor.moveToNext();
            }
        }
        //close cursor
        if(!cursor.isClosed()){ cursor.close(); }
    }

    /**
     * Posts each image row with imguploaded = 0 to the images endpoint with module=survey and the
     * bearer token. A "success" status sets imguploaded to 1; anything else leaves the row for the
     * next call. Per-row exceptions are logged and the loop continues; the outer catch covers URL
     * and setup failures.
     */
    public void uploadSurveyImages() {

        try {
            String url = dbHelper.getWebServiceUrl();
            URL urlObject = new URL(url);
            String domain = urlObject.getHost();
            int https_port = dbHelper.getHttpsSetting();
            String url_domain = domain + ":" + https_port;
            //URL Builder
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                    .encodedAuthority(url_domain)
                    .appendPath(context.getString(R.string.ws_api_name))
                    .appendPath("api")
                    .appendPath(context.getString(R.string.ws_api_version))
                    .appendPath("images")
                    .appendQueryParameter("module", "survey");

            SyncHttpClient s = new SyncHttpClient(this.context);
            //access token
            String idtoken = "Bearer " + context.getSharedPreferences(context.getString(R.string.preference_synchronize), Context.MODE_PRIVATE).
                    getString(context.getString(R.string.pref_accesstoken_key), "");
            SQLiteDatabase db = dbHelper.openDatabase(context);
            //SurveyImages
            Cursor cursor = db.rawQuery("SELECT _id, imgpath FROM surveyimages WHERE imguploaded = 0", null);
            if(cursor.moveToFirst()) {
                int iid;
                File imagefile;
                while (!cursor.isAfterLast()) {
                    // imgpath is used as stored in the row; its value is the absolute path
                    // computed during download.
                    String imagefilepath = cursor.getString(1);
                    imagefile = new File(imagefilepath);
                    iid = cursor.getInt(0);
                    try {
                        String data = s.uploadFile(builder.build().toString(), imagefile, idtoken);
                        JSONObject jObjResponse = new JSONObject(data);
                        String status = jObjResponse.getString("status");
                        if (status.equals("success")) {
                            ContentValues values = new ContentValues();
                            values.put("imguploaded", 1);
                            // Matching on both id and path means the flag is set only if the row
                            // still points to the file that was just sent.
                            db.update("surveyimages", values, "_id = ? AND imgpath = ?", new String[]{String.valueOf(iid), imagefilepath});
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                    cursor.moveToNext();
                }
            }
            //close cursor
            if(!cursor.isClosed()){cursor.close(); }
        }
        catch(Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Cloud storage variant of the image upload: it starts one upload per row with imguploaded = 0
     * under the client id and the "survey" folder. Nothing here changes imguploaded; the row id
     * and path are handed to ImageUploadCompleteListener together with the database.
     */
    public void uploadPendingImages(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.openDatabase(context);
        String clientid = dbHelper.getAppSetting();
        //SurveyImages
        Cursor cursor = db.rawQuery("SELECT _id, imgpath FROM surveyimages WHERE imguploaded = 0", null);
        if(cursor.moveToFirst()) {
            int iid;
            File imageFile;
            while (!cursor.isAfterLast()) {
                String imagefilepath = cursor.getString(1);
                imageFile = new File(imagefilepath);
                iid = cursor.getInt(0);

                try {
                    //upload image
                    CloudStorageClient c = new CloudStorageClient(context);
                    c.upload(imageFile, clientid, "survey").setTransferListener(new ImageUploadCompleteListener(this, db, iid, imagefilepath));

                } catch (AmazonClientException ase) {
                    String message = ase.toString();
                    Log.d("ace", message);
                } catch (InterruptedException e) {
                    String message = e.toString();
                    Log.d("ie", message);
                }
                cursor.moveToNext();
            }
        }
        //close cursor
        if(!cursor.isClosed()){cursor.close(); }
    }
}
