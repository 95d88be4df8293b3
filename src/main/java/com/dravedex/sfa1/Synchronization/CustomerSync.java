/*
 * Moves customer data between the device's SQLite database and the sales web service in both
 * directions. syncCustomers pulls customers, channels, contacts, alternate addresses, assets,
 * stock takes and customer image records in one transaction, then stores the server's date for the
 * next incremental pull. uploadCustomerData posts rows whose batchid is NULL and, once the server
 * accepts a batch, sets batchid to 0 so those rows are not sent again. The image methods use the
 * imgdownloadnotfound and imguploaded columns to pick the files that still need transfer, either
 * over HTTP directly or through CloudStorageClient with transfer listeners, and isInsideFolder
 * keeps downloads inside their folders.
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
import com.dravedex.sales.AmountFormatter;
import com.dravedex.sales.Classes.CloudStorageClient;
import com.dravedex.sales.Classes.ImageFileUtils;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;
import com.dravedex.sales.UserSession;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one Context and one DatabaseHelper built from it, and most methods use these fields. The
 * download-missing and queue methods instead take a Context argument and build a fresh
 * DatabaseHelper from it.
 */
public class CustomerSync {

    /**
     * Serves as the logcat tag and is also passed to SyncLogManager as the source name of upload
     * log entries.
     */
    private static final String TAG = "j";

    /**
     * Supplies resource strings, the preferences file, the external files folder and the Context
     * for each SyncHttpClient.
     */
    private Context context;
    /**
     * Created once in the constructor and shared by the instance methods that do not take their
     * own Context.
     */
    private DatabaseHelper dbHelper;

    public CustomerSync(Context globalContext){
        this.context = globalContext;
        this.dbHelper = new DatabaseHelper(this.context);
    }

    /**
     * Resolves both paths with getCanonicalPath, which removes ".." segments and follows symbolic
     * links, then compares string prefixes. The separator appended to the folder path blocks
     * sibling folders: with folder /x/assets, the file /x/assets2/a.jpg lacks the prefix
     * /x/assets/ and gives false. A name such as ../a.jpg canonicalises to /x/a.jpg and is refused
     * too. The folder itself gives false, so an empty name, for which new File(folder, "") is the
     * folder, is rejected. An IOException while resolving returns false, and the caller then skips
     * that file.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns true only when the whole response was parsed and every row was passed to its save
     * method without an exception. Any exception, including one key missing from a single row, is
     * logged and gives false. In that case the sync date is not advanced, so the next call sends
     * the same date again.
     */
    public Boolean syncCustomers(final Boolean truncate)
    {
        Boolean syncSuccess = Boolean.valueOf(false);
        AmountFormatter af_obj = new AmountFormatter(context);


        SyncHttpClient client = new SyncHttpClient(context);
        // The finally block of the try below ends this transaction. setTransactionSuccessful is
        // reached only after the sync date is saved, so on any failure the writes made inside the
        // transaction on this connection are rolled back.
        SQLiteDatabase db = dbHelper.openDatabase(context);
        db.beginTransaction();
        //get sync date
        UserSession session = UserSession.getInstance();
        String column = "customer";
        // Reads the last server date stored for this user under the key "customer". It is sent as
        // the date query parameter, and it is replaced only at the end of a successful run by the
        // response's own "date" field.
        String dateSync = dbHelper.getSyncDate(session.getUserId(), column);

        //clear customer related tables if "truncate" value is true
        if(truncate){
            // Each of the seven tables cleared here matches one of the seven arrays read from the
            // response below, so a truncating run refills them from the server's reply.
            dbHelper.clearTable("customer");
            dbHelper.clearTable("channel");
            dbHelper.clearTable("contact");
            dbHelper.clearTable("altaddress");
            dbHelper.clearTable("custasset");
            dbHelper.clearTable("stocktake");
            dbHelper.clearTable("customerimages");

            //get data again from scratch
            dateSync = "";

        }

        try {

            Log.i(TAG,"get customer data");

            String wsurl = dbHelper.getWebServiceUrl();
            String wshost = new URL(wsurl).getHost();
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                    .encodedAuthority(wshost + ":" + dbHelper.getHttpsSetting())
                    .appendPath(context.getString(R.string.ws_api_name))
                    .appendPath("api")
                    .appendPath(context.getString(R.string.ws_api_version))
                    .appendPath("customers")
                    .appendQueryParameter("date", dateSync);
            String getUrl = builder.build().toString();
            // httpGet blocks until the reply arrives. The body is parsed as a single JSON object,
            // so a body that is not JSON throws and the sync returns false.
            String apiResponse = client.httpGet(getUrl);

            JSONObject jsonResponse = new JSONObject(apiResponse);
            // dateRBP is the server's date and becomes the date parameter of the next request.
            // todayDateTime is the device time of this run and is stored beside it.
            String dateRBP = jsonResponse.getString("date");
            String todayDateTime = af_obj.currentTimestamp();
            // getJSONArray throws when a key is absent. All seven arrays must therefore be
            // present, even if empty, because they are read before any row is saved.
            JSONArray customerArray = jsonResponse.getJSONArray("customers");
            JSONArray channelArray = jsonResponse.getJSONArray("channels");
            JSONArray contactArray = jsonResponse.getJSONArray("contacts");
            JSONArray altaddressArray = jsonResponse.getJSONArray("altaddress");
            JSONArray assetArray = jsonResponse.getJSONArray("assets");
            JSONArray stocktakeArray = jsonResponse.getJSONArray("stocktake");
            JSONArray customerimagesArray = jsonResponse.getJSONArray("customerimages");

            Log.i(TAG,"get customers");

            // Each element must hold every key read below, since getInt and getString throw on a
            // missing key. getString turns a JSON null into the text "null" rather than a Java
            // null.
            for(int i=0; i < customerArray.length(); i++)
            {
                final Boolean active;
                final Boolean autoUnlock;
                final Boolean defaultCustomer;

                JSONObject customerObj = customerArray.getJSONObject(i);

                final int cid = customerObj.getInt("cid");
                final int dtid = customerObj.getInt("dtid");
                final String rno = customerObj.getString("rno");
                final String cod = customerObj.getString("cod");
                final String nm = customerObj.getString("nm");
                final String altnm = customerObj.getString("altnm");
                final String ad1 = customerObj.getString("ad1");
                final String ad2 = customerObj.getString("ad2");
                final String ad3 = customerObj.getString("ad3");
                final String pcd = customerObj.getString("pcd");
                final int sid = customerObj.getInt("sid");
                final String snm = customerObj.getString("snm");
                final int aid = customerObj.getInt("aid");
                final String anm = customerObj.getString("anm");
                final String did = customerObj.getString("did");
                final String dnm = customerObj.getString("dnm");
                final String sdid = customerObj.getString("sdid");
                final String sdnm = customerObj.getString("sdnm");
                final String pvid = customerObj.getString("pvid");
                final String pvnm = customerObj.getString("pvnm");
                final int kid = customerObj.getInt("kid");
                final String knm = customerObj.getString("knm");
                final int ch1id = customerObj.getInt("ch1id");
                final int ch2id = customerObj.getInt("ch2id");
                final int ch3id = customerObj.getInt("ch3id");
                final String crno = customerObj.getString("crno");
                final int pgid = customerObj.getInt("pgid");
                final String pgnm = customerObj.getString("pgnm");
                final String glat = customerObj.getString("glat");
                final String glng = customerObj.getString("glng");
                final int ptid = customerObj.getInt("ptid");
                final String ctm = customerObj.getString("ctm");
                final String clm = customerObj.getString("clm");
                final String ccr = customerObj.getString("ccr");
                // getBoolean accepts JSON booleans or the strings true and false in any case, so a
                // value such as 1 throws and fails the whole sync.
                final Boolean blk = customerObj.getBoolean("blk");
                final Boolean tax = customerObj.getBoolean("tax");
                final String tex = customerObj.getString("tex");
                final String tno = customerObj.getString("tno");
                final String dcr = customerObj.getString("dcr");
                final String prid = customerObj.getString("prid");
                final String ccid = customerObj.getString("ccid");
                final String ccnm = customerObj.getString("ccnm");
                final String rmk = customerObj.getString("rmk");
                final String crdt = customerObj.getString("crdt");
                final String crby = customerObj.getString("crby");
                final String updt = customerObj.getString("updt");
                final String upby = customerObj.getString("upby");
                // act and aul are read as strings and converted by AmountFormatter.parseBoolean,
                // unlike blk and tax, which go through getBoolean.
                active = af_obj.parseBoolean(customerObj.getString("act"));
                autoUnlock = af_obj.parseBoolean(customerObj.getString("aul"));
                // defaultCustomer does not come from the response. Every customer gets whatever
                // parseBoolean returns for "0".
                defaultCustomer = af_obj.parseBoolean("0");

               // The arguments are positional and many share the same type. A swap of two String
               // values would still compile but would store them under the wrong fields, so the
               // order must follow saveCustomer's parameter list exactly.
               dbHelper.saveCustomer(cid,dtid,rno,cod,nm,altnm,ad1,ad2,
                                    ad3,pcd,sid,snm,aid,anm,did,dnm,sdid,sdnm,pvid,pvnm,
                                    kid,knm,ch1id,ch2id,ch3id,crno,pgid,pgnm,glat,glng,
                                    ptid,ctm,clm,ccr,blk,tax,tex,tno,dcr,prid,ccid,ccnm,rmk,
                                    crdt,crby,updt,upby,active,autoUnlock,defaultCustomer);

            }


            //get customer channels
            Log.i(TAG,"get customer channels");

            // Channels, contacts, addresses, assets, stock takes and images are saved after all
            // customers, in this fixed order. Each array element is saved once through its own
            // DatabaseHelper method.
            for(int c=0; c < channelArray.length(); c++)
            {
                JSONObject channelObj = channelArray.getJSONObject(c);

                final int chid = channelObj.getInt("chid");
                final int prid = channelObj.getInt("prid");
                final String snm = channelObj.getString("snm");
                final String lnm = channelObj.getString("lnm");
                final String crdt = channelObj.getString("crdt");
                final String crby = channelObj.getString("crby");
                final String updt = channelObj.getString("updt");
                final String upby = channelObj.getString("upby");

                dbHelper.saveChannel(chid,prid,snm,lnm,crdt,crby,updt,upby);

            }

            //get customer contacts
            Log.i(TAG,"get customer contacts");

            for(int s=0; s < contactArray.length(); s++)
            {
                JSONObject contactObj = contactArray.getJSONObject(s);

                final int cid = contactObj.getInt("cid");
                final int ctid = contactObj.getInt("ctid");
                final String cnm = contactObj.getString("cnm");
                final Boolean pri = contactObj.getBoolean("pri");
                final String tel = contactObj.getString("tel");
                final String ext = contactObj.getString("ext");
                final String mbl = contactObj.getString("mbl");
                final String fax = contactObj.getString("fax");
                final String eml = contactObj.getString("eml");
                final String bdt = contactObj.getString("bdt");
                final String rmk = contactObj.getString("rmk");
                final String crdt = contactObj.getString("crdt");
                final String crby = contactObj.getString("crby");
                final String updt = contactObj.getString("updt");
                final String upby = contactObj.getString("upby");

                dbHelper.saveContact(ctid,cid,cnm,pri,tel,ext,mbl,fax,eml,bdt,rmk,crdt,crby,updt,upby);
            }


            //get customer alternative addresses
            Log.i(TAG,"get customer alternate addresses");

            for(int d=0; d < altaddressArray.length(); d++)
            {
                JSONObject altaddressObj = altaddressArray.getJSONObject(d);

                final int cid = altaddressObj.getInt("cid");
                final int aid = altaddressObj.getInt("aid");
                final String ad1 = altaddressObj.getString("ad1");
                final String ad2 = altaddressObj.getString("ad2");
                final String ad3 = altaddressObj.getString("ad3");
                final String pos = altaddressObj.getString("pos");
                final int sta = altaddressObj.getInt("sta");
                final int typ = altaddressObj.getInt("typ");

                dbHelper.saveAltAddress(cid,aid,ad1,ad2,ad3,pos,sta,typ);
            }


            //get customer assets
            Log.i(TAG,"get customer assets");

            for(int a=0; a < assetArray.length(); a++)
            {
                JSONObject assetObj = assetArray.getJSONObject(a);

                final int cid = assetObj.getInt("cid");
                final int vid = assetObj.getInt("vid");
                final int aid = assetObj.getInt("aid");
                final String bcd = assetObj.getString("bcd");
                final int asid = assetObj.getInt("asid");
                final String rmk = assetObj.getString("rmk");
                final String rsn = assetObj.getString("rsn");
                final String cdt = assetObj.getString("cdt");
                final int uid = assetObj.getInt("uid");
                final String img = assetObj.getString("img");
                final String lat = assetObj.getString("lat");
                final String lng = assetObj.getString("lng");
                final String num = assetObj.getString("num");
                // Builds the expected local path external-files/assets/img and passes it to
                // saveCustomerAsset. No file is checked or fetched here. The asset download
                // methods write into this same assets folder, so the path points to where a
                // downloaded file will sit.
                File extDir = this.context.getExternalFilesDir(null);
                File assetImgDir = new File(extDir, "assets");
                File imageFile = new File(assetImgDir,img);
                String path = imageFile.getAbsolutePath();

                dbHelper.saveCustomerAsset(cid,vid,aid,bcd,asid,rmk,rsn,cdt,uid,img,
                                            path,lat,lng,num);
            }


            //get customer stock take
            Log.i(TAG,"get customer stock take");

            for(int st=0; st < stocktakeArray.length(); st++)
            {
                JSONObject stocktakeObj = stocktakeArray.getJSONObject(st);

                final int sid = stocktakeObj.getInt("sid");
                final int cid = stocktakeObj.getInt("cid");
                final int vid = stocktakeObj.getInt("vid");
                final int pid = stocktakeObj.getInt("pid");
                final int lq1 = stocktakeObj.getInt("lq1");
                final int lq2 = stocktakeObj.getInt("lq2");
                final int lq3 = stocktakeObj.getInt("lq3");
                final String dte = stocktakeObj.getString("dte");
                final int uid = stocktakeObj.getInt("uid");

                dbHelper.saveStocktake(sid,cid,vid,pid,lq1,lq2,lq3,dte,uid);
            }
            // Called once, after every stock take row from this response has been saved, so the
            // totals it works on include the whole set. It also runs before the sync date is
            // saved, so a failure here still leaves the date unchanged.
            dbHelper.updateStocktakeTotals();


            //get customer image
            Log.i(TAG,"get customer image");

            for(int me=0; me < customerimagesArray.length(); me++)
            {
                JSONObject memoObj = customerimagesArray.getJSONObject(me);

                final int cii = memoObj.getInt("cii");
                final int cid = memoObj.getInt("cid");
                // def is read as a string and converted with AmountFormatter.parseFlexibleInt,
                // while cii and cid are read directly with getInt.
                final int def = af_obj.parseFlexibleInt(memoObj.getString("def"));
                final String cim = memoObj.getString("cim");
                final String cdt = memoObj.getString("cdt");
                final String cby = memoObj.getString("cby");
                final String udt = memoObj.getString("udt");
                final String uby = memoObj.getString("uby");
                // Follows the same pattern as assets, but uses the customers folder that
                // downloadCustomerImages and downloadMissingCustomerImages fill.
                File extDir = this.context.getExternalFilesDir(null);
                File memoImgDir = new File(extDir, "customers");
                File imageFile = new File(memoImgDir,cim);
                String path = imageFile.getAbsolutePath();

                dbHelper.saveCustomerImage(cii,cid,cim,def,cdt,cby,udt,uby,path);
            }





            // Saved only after every loop has finished. A failure anywhere earlier keeps the
            // previous date, so the next call repeats the same request.
            dbHelper.saveSynchronization(UserSession.getInstance().getUserId(), column, dateRBP, todayDateTime);
            syncSuccess = true;
            // Marks the transaction for commit. The catch path never reaches this line, so
            // endTransaction in finally rolls the transaction back there.
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
            syncSuccess = false;
        }
        finally {
            db.endTransaction();
        }
        return syncSuccess;
    }


    /**
     * Downloads each asset image that the database lists but the assets folder lacks, one blocking
     * request at a time. The query skips rows with a NULL batchid and rows whose
     * imgdownloadnotfound is not 0. An error on one file is logged and the loop moves on to the
     * next row.
     */
    public void downloadAssetImages(){

        ContentValues cv;
        SQLiteDatabase db = dbHelper.openDatabase(this.context);
        Cursor cursor = db.rawQuery("SELECT filename, _id " +
                "FROM custasset WHERE batchid IS NOT NULL " +
                "AND imgdownloadnotfound = 0", null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String imgfileName = cursor.getString(0);
                int asset_id = cursor.getInt(1);

                File extDir = this.context.getExternalFilesDir(null);
                File assetImgDir = new File(extDir, "assets");
                // mkdir creates only the last folder level. It runs on every row but does nothing
                // once the folder exists.
                if (assetImgDir.exists() == false) {
                    assetImgDir.mkdir();
                }
                File imageFile = new File(assetImgDir,imgfileName);
                // A file already on disk is never downloaded again. A name that resolves outside
                // the assets folder is skipped without a database update, so it is selected again
                // on every later pass.
                if(imageFile.exists() == false && isInsideFolder(assetImgDir, imageFile))
                {
                    SyncHttpClient client = new SyncHttpClient(this.context);
                    // This local helper hides the field inside the loop body. The web service URL
                    // is read through it, while the port below comes from the field through
                    // this.dbHelper.
                    DatabaseHelper dbHelper = new DatabaseHelper(this.context);

                    try
                    {
                        String wsurl = dbHelper.getWebServiceUrl();
                        String wshost = new URL(wsurl).getHost();
                        Uri.Builder builder = new Uri.Builder();
                        // Uses plain http with the port from getHttpSetting, whereas the data
                        // endpoints use https and getHttpsSetting. The file name and the module go
                        // in the query string.
                        builder.scheme("http")
                                .encodedAuthority(wshost + ":" + this.dbHelper.getHttpSetting())
                                .appendPath(this.context.getString(R.string.ws_api_name))
                                .appendPath("api")
                                .appendPath(this.context.getString(R.string.ws_api_version))
                                .appendPath("images")
                                .appendQueryParameter("filename", imgfileName)
                                .appendQueryParameter("module", "assets");
                        String getUrl = builder.toString();

                        // downloadFile writes to the given absolute path and returns a
                        // ContentValues. Only its "error" and "httpcode" entries are read here.
                        cv = client.downloadFile(getUrl, imageFile.getAbsolutePath());

                        // update database if image cannot be found
                        if(cv.getAsBoolean("error"))
                        {
                            int httpcode = cv.getAsInteger("httpcode");
                            // Only 404 or NO_ANSWER sets imgdownloadnotfound, which drops the row
                            // from later download passes. Any other failure leaves the flag at 0,
                            // so the file is tried again next time.
                            if(httpcode == 404 || httpcode == SyncHttpClient.NO_ANSWER)
                            {
                                cv = new ContentValues();
                                cv.put("imgdownloadnotfound", 1);
                                String wClause = "_id = ?";
                                db.update("custasset", cv, wClause,
                                        new String[]{String.valueOf(asset_id)});
                            }
                        }

                    }
                    catch(Exception e)
                    {
                        // Catching per row means one bad name or network failure does not stop the
                        // remaining rows of the cursor.
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
                cursor.moveToNext();
            }
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }




    }


    /**
     * Sends every pending customer-side change in one POST and records the attempt through
     * SyncLogManager. A row is pending while its batchid is NULL. After an accepted batch, the
     * rows that were sent or that the server confirmed get batchid 0, so a second call sends only
     * rows that became pending since. deviceId goes into the payload as "did" and into the log
     * entry.
     */
    public void uploadCustomerData(final int deviceId)
    {

        Log.i(TAG,"Upload customers data");

        //initialize variable
        AmountFormatter af_obj = new AmountFormatter(this.context);

        SQLiteDatabase db = dbHelper.openDatabase(this.context);
        SyncLogManager syncLogManager = null;
        // The value -1 means no log entry exists yet. The catch checks it, so an exception thrown
        // before insertSyncLog is only written to logcat.
        long syncLogID = -1;
        try {
            JSONObject finalobj = new JSONObject();
            JSONArray assettransarr = new JSONArray();
            JSONArray custgpsobj = new JSONArray();
            JSONArray stocktakearr = new JSONArray();
            JSONArray customerimagearr = new JSONArray();

            // Only assets that have both a user and a customer are sent. A row missing either
            // keeps batchid NULL, is never sent, and stops the later pending-assets check from
            // clearing its preference flag.
            Cursor cursorCustAsset = db.rawQuery("SELECT _id, customerid, visitid, assetid, " +
                    "barcode, assetstateid,assetnumber,  " +
                    "remarks, reason, createdte, userid, filename, " +
                    "gpslat, gpslng  " +
                    "FROM custasset " +
                    "WHERE batchid IS NULL and userid IS NOT NULL and customerid IS NOT NULL", null);
            if (cursorCustAsset.moveToFirst()) {
                while (!cursorCustAsset.isAfterLast()) {

                    JSONObject assetObj = new JSONObject();
                    // Columns are looked up by name and every value is sent as a string. A NULL
                    // column makes getString return null, and JSONObject.put with null omits the
                    // key instead of sending JSON null. The "mid" key carrying _id is the same key
                    // read back from the response's "custassets" entries to mark rows. createdte
                    // is sent twice, as "dte" and as "mdt".
                    assetObj.put("mid", cursorCustAsset.getString(cursorCustAsset.getColumnIndex("_id")));
                    assetObj.put("abd", cursorCustAsset.getString(cursorCustAsset.getColumnIndex("barcode")));
                    assetObj.put("asi", cursorCustAsset.getString(cursorCustAsset.getColumnIndex("assetstateid")));
                    assetObj.put("cid", cursorCustAsset.getString(cursorCustAsset.getColumnIndex("customerid")));
                    assetObj.put("vid", cursorCustAsset.getString(cursorCustAsset.getColumnIndex("visitid")));
                    assetObj.put("dte", cursorCustAsset.getString(cursorCustAsset.getColumnIndex("createdte")));
                    assetObj.put("rmk", cursorCustAsset.getString(cursorCustAsset.getColumnIndex("remarks")));
                    assetObj.put("rsn", cursorCustAsset.getString(cursorCustAsset.getColumnIndex("reason")));
                    assetObj.put("aim", cursorCustAsset.getString(cursorCustAsset.getColumnIndex("filename")));
                    assetObj.put("uid", cursorCustAsset.getString(cursorCustAsset.getColumnIndex("userid")));
                    assetObj.put("lat", cursorCustAsset.getString(cursorCustAsset.getColumnIndex("gpslat")));
                    assetObj.put("lng", cursorCustAsset.getString(cursorCustAsset.getColumnIndex("gpslng")));
                    assetObj.put("mdt", cursorCustAsset.getString(cursorCustAsset.getColumnIndex("createdte")));
                    assetObj.put("num", cursorCustAsset.getString(cursorCustAsset.getColumnIndex("assetnumber")));

                    assettransarr.put(assetObj);

                    cursorCustAsset.moveToNext();
                }
            }
            if (!cursorCustAsset.isClosed()) {
                cursorCustAsset.close();
            }


            // Adds one entry per pending customer, holding only its coordinates and its last
            // updater and update time. Other customer fields are not uploaded here.
            Cursor cursorCustomer = db.rawQuery("SELECT customerid, gpslat, gpslng, updateby, updatedt  " +
                    "FROM customer WHERE batchid IS NULL", null);
            if (cursorCustomer.moveToFirst()) {
                while (!cursorCustomer.isAfterLast()) {

                    JSONObject GPSObj = new JSONObject();
                    GPSObj.put("cid", cursorCustomer.getString(cursorCustomer.getColumnIndex("customerid")));
                    GPSObj.put("lat", cursorCustomer.getString(cursorCustomer.getColumnIndex("gpslat")));
                    GPSObj.put("lng", cursorCustomer.getString(cursorCustomer.getColumnIndex("gpslng")));
                    GPSObj.put("uid", cursorCustomer.getString(cursorCustomer.getColumnIndex("updateby")));
                    GPSObj.put("mdt", cursorCustomer.getString(cursorCustomer.getColumnIndex("updatedt")));

                    custgpsobj.put(GPSObj);

                    cursorCustomer.moveToNext();
                }
            }
            if (!cursorCustomer.isClosed()) {
                cursorCustomer.close();
            }

            // IFNULL turns missing quantities and a missing visit id into 0, so these keys always
            // appear in the JSON. Without it, a NULL would make getString return null, and put
            // would then drop the key.
            Cursor cursorstocktake = db.rawQuery("SELECT _id, custid, puomid, IFNULL(lqty1,0) AS lqty1, IFNULL(lqty2,0) AS lqty2, " +
                            " IFNULL(lqty3,0) AS lqty3, " +
                            " stocktakedte, userid, IFNULL(visitid, 0) AS visitid " +
                            " FROM stocktake WHERE batchid IS NULL",
                    null);
            if (cursorstocktake.moveToFirst()) {
                while (!cursorstocktake.isAfterLast()) {

                    JSONObject stocktakeObj = new JSONObject();
                    stocktakeObj.put("mid", cursorstocktake.getString(cursorstocktake.getColumnIndex("_id")));
                    stocktakeObj.put("cid", cursorstocktake.getString(cursorstocktake.getColumnIndex("custid")));
                    stocktakeObj.put("pid", cursorstocktake.getString(cursorstocktake.getColumnIndex("puomid")));
                    stocktakeObj.put("vid", cursorstocktake.getString(cursorstocktake.getColumnIndex("visitid")));
                    stocktakeObj.put("lq1", cursorstocktake.getString(cursorstocktake.getColumnIndex("lqty1")));
                    stocktakeObj.put("lq2", cursorstocktake.getString(cursorstocktake.getColumnIndex("lqty2")));
                    stocktakeObj.put("lq3", cursorstocktake.getString(cursorstocktake.getColumnIndex("lqty3")));
                    stocktakeObj.put("dte", cursorstocktake.getString(cursorstocktake.getColumnIndex("stocktakedte")));
                    stocktakeObj.put("uid", cursorstocktake.getString(cursorstocktake.getColumnIndex("userid")));
                    stocktakeObj.put("mdt", cursorstocktake.getString(cursorstocktake.getColumnIndex("stocktakedte")));


                    stocktakearr.put(stocktakeObj);

                    cursorstocktake.moveToNext();
                }
            }
            if (!cursorstocktake.isClosed()) {
                cursorstocktake.close();
            }

            // Only the image name, title and default flag go in this payload. The files themselves
            // are sent by uploadCustomerImages or queueCustomerImageUploads.
            Cursor cursorcustomerimage = db.rawQuery("SELECT _id, custid, userid,imgname,imgtitle, defaultImg  " +
                    "FROM customerimages WHERE batchid IS NULL", null);


            if (cursorcustomerimage.moveToFirst()) {
                while (!cursorcustomerimage.isAfterLast()) {

                    JSONObject customerimageObj = new JSONObject();
                    customerimageObj.put("mid", cursorcustomerimage.getString(cursorcustomerimage.getColumnIndex("_id")));
                    customerimageObj.put("cid", cursorcustomerimage.getString(cursorcustomerimage.getColumnIndex("custid")));
                    customerimageObj.put("uid", cursorcustomerimage.getString(cursorcustomerimage.getColumnIndex("userid")));
                    customerimageObj.put("inm", cursorcustomerimage.getString(cursorcustomerimage.getColumnIndex("imgname")));
                    customerimageObj.put("iti", cursorcustomerimage.getString(cursorcustomerimage.getColumnIndex("imgtitle")));
                    customerimageObj.put("def", cursorcustomerimage.getString(cursorcustomerimage.getColumnIndex("defaultImg")));

                    customerimagearr.put(customerimageObj);

                    cursorcustomerimage.moveToNext();
                }
            }
            if (!cursorcustomerimage.isClosed()) {
                cursorcustomerimage.close();
            }

            // The payload always carries all five keys, with an empty array for each table that
            // had nothing pending.
            finalobj.put("did", deviceId);
            finalobj.put("customerassets", assettransarr);
            finalobj.put("customergps", custgpsobj);
            finalobj.put("stocktakes", stocktakearr);
            finalobj.put("customerimg", customerimagearr);

            String postData = finalobj.toString();

            // Example: with 0 assets, 2 customers, 0 stock takes and 0 images, the condition is
            // true and the request carries the two GPS entries. With all four counts at 0, the
            // method returns without a request and without a log entry.
            if (assettransarr.length() > 0 || custgpsobj.length() > 0 || stocktakearr.length() > 0 || customerimagearr.length() > 0)
            {
                String wsurl = dbHelper.getWebServiceUrl();
                String wshost = new URL(wsurl).getHost();
                Uri.Builder builder = new Uri.Builder();
                builder.scheme("https")
                        .encodedAuthority(wshost + ":" + dbHelper.getHttpsSetting())
                        .appendPath(this.context.getString(R.string.ws_api_name))
                        .appendPath("api")
                        .appendPath(this.context.getString(R.string.ws_api_version))
                        .appendPath("customers");
                String postUrl = builder.build().toString();

                // The token is read from the same preferences file whose unsynced flags are
                // cleared further down.
                SharedPreferences pref = this.context.getSharedPreferences(this.context.getString(R.string.preference_synchronize), Context.MODE_PRIVATE);
                String accesstoken = "Bearer " + pref.getString(this.context.getString(R.string.pref_accesstoken_key),""); //if no authtoken was found, set the default value to empty string

                syncLogManager = new SyncLogManager(this.context);
                // The log entry is written as START before the request. If an exception happens
                // later, it is caught below and the entry is set to ERROR.
                syncLogID = syncLogManager.insertSyncLog(deviceId, UserSession.getInstance().getUserId(),
                        UserSession.getInstance().getUserName(), "START", TAG);

                SyncHttpClient client = new SyncHttpClient(this.context);
                // postWithAuth blocks until the server answers. The whole body is logged and then
                // matched by substring before any JSON parsing.
                String apiResponse = client.postWithAuth(postUrl,postData,accesstoken);
                Log.i(TAG,apiResponse);

                // This is a plain substring test. A body containing both "success" and "error"
                // takes this branch. A body containing neither marks nothing and leaves the log
                // entry at START.
                if(apiResponse.contains("success"))
                {
                    int batchid = 0;
                    int statusid = 0;
                    ContentValues cv = new ContentValues();
                    // Every marking update below reuses this one ContentValues, so rows get
                    // batchid 0, not the batch id the server returned.
                    cv.put("batchid", 0);

                    // getInt throws when batchid or statusid is missing. Control then goes to the
                    // catch, which sets the log entry to ERROR.
                    JSONObject jsonResponse = new JSONObject(apiResponse);
                    batchid = jsonResponse.getInt("batchid");
                    statusid = jsonResponse.getInt("statusid");

                    // Rows are marked only when the batch id is nonzero and the status is 7 or 5.
                    // Example: batchid 12 with status 5 still marks the rows but logs ERROR below.
                    // A batchid of 0, or any other status, marks nothing, so every row is sent
                    // again on the next call.
                    if(batchid != 0 && (statusid == 7 || statusid == 5)) {

                        //mark uploaded records with batch id 0
                        if(customerimagearr.length() > 0) {
                            // Customer images and customer rows are marked by the ids that were
                            // sent. Rows that became pending after they were read stay pending.
                            for (int m = 0; m < customerimagearr.length(); m++) {
                                db.update("customerimages", cv, "_id = ? AND batchid IS NULL",
                                        new String[]{customerimagearr.getJSONObject(m).getString("mid")});
                            }
                        }

                        if(custgpsobj.length() > 0) {
                            for (int m = 0; m < custgpsobj.length(); m++) {
                                // Customers are matched on customerid rather than _id. optString
                                // gives an empty string when "cid" was left out of the entry
                                // because customerid was NULL, and that matches no row.
                                db.update("customer", cv, "customerid = ? AND batchid IS NULL",
                                        new String[]{custgpsobj.getJSONObject(m).optString("cid")});
                            }
                        }

                        //mark the assets accepted by the server
                        JSONArray arrtrans = new JSONObject(apiResponse).getJSONArray("custassets");
                        // Assets are marked from the ids the server lists in "custassets", not
                        // from what was sent, so an asset the server does not list stays pending.
                        // A missing "custassets" key throws into the catch after images and
                        // customers have already been marked.
                        for (int j = 0; j < arrtrans.length(); j++) {
                            int mid = 0;
                            JSONObject assettransObj = arrtrans.getJSONObject(j);
                            mid = assettransObj.getInt("mid");

                            //update assets to local DB
                            if (assettransarr.length() > 0) {
                                // The length check skips the update when no assets were part of
                                // this request.
                                db.update("custasset", cv, "_id = ?", new String[]{String.valueOf(mid)});
                            }
                        }

                        //mark the stock takes accepted by the server
                        JSONArray arrstocktake = new JSONObject(apiResponse).getJSONArray("stocktakeid");
                        // Stock takes follow the same rule, using the ids in the server's
                        // "stocktakeid" list.
                        for (int k = 0; k < arrstocktake.length(); k++) {
                            int mid = 0;
                            JSONObject stocktakeObj = arrstocktake.getJSONObject(k);
                            mid = stocktakeObj.getInt("mid");

                            if (stocktakearr.length() > 0) {
                                db.update("stocktake", cv, "_id = ?", new String[]{String.valueOf(mid)});
                            }
                        }

                        //check if still have unsync stocktake
                        Cursor cursor2 = db.rawQuery("SELECT * FROM stocktake WHERE batchid IS NULL LIMIT 1", null);
                        // Each of these four checks clears its preference flag only when no
                        // pending row at all remains in its table, including rows added after this
                        // upload began. None of them ever sets a flag back to true.
                        if(cursor2.getCount() == 0) {
                            SharedPreferences.Editor editor = this.context.getSharedPreferences(
                                    this.context.getString(R.string.preference_synchronize), Context.MODE_PRIVATE).edit();
                            editor.putBoolean(this.context.getString(R.string.pref_stocktake_unsync_key), false);
                            editor.apply();
                        }
                        if (!cursor2.isClosed()) {
                            cursor2.close();
                        }

                        //check if still have unsync assets
                        cursor2 = db.rawQuery("SELECT * FROM custasset WHERE batchid IS NULL LIMIT 1", null);
                        if(cursor2.getCount() == 0) {
                            SharedPreferences.Editor editor = this.context.getSharedPreferences(
                                    this.context.getString(R.string.preference_synchronize), Context.MODE_PRIVATE).edit();
                            editor.putBoolean(this.context.getString(R.string.pref_assets_unsync_key), false);
                            editor.apply();
                        }
                        if (!cursor2.isClosed()) {
                            cursor2.close();
                        }

                        //check if still have unsync customer
                        cursor2 = db.rawQuery("SELECT * FROM customer WHERE batchid IS NULL LIMIT 1", null);
                        if(cursor2.getCount() == 0) {
                            SharedPreferences.Editor editor = this.context.getSharedPreferences(
                                    this.context.getString(R.string.preference_synchronize), Context.MODE_PRIVATE).edit();
                            editor.putBoolean(this.context.getString(R.string.pref_customer_unsync_key), false);
                            editor.apply();
                        }
                        if (!cursor2.isClosed()) {
                            cursor2.close();
                        }

                        //check if still have unsync images
                        cursor2 = db.rawQuery("SELECT * FROM customerimages WHERE batchid IS NULL LIMIT 1", null);
                        if(cursor2.getCount() == 0) {
                            SharedPreferences.Editor editor = this.context.getSharedPreferences(
                                    this.context.getString(R.string.preference_synchronize), Context.MODE_PRIVATE).edit();
                            editor.putBoolean(this.context.getString(R.string.pref_callnotes_unsync_key), false);
                            editor.apply();
                        }
                        if (!cursor2.isClosed()) {
                            cursor2.close();
                        }

                        // Status 7 records COMPLETED. Status 5 records ERROR and logs the status,
                        // even though the rows were marked in both cases.
                        if(statusid == 7){
                            syncLogManager.updateSyncLog(syncLogID,batchid,"COMPLETED",false,true);
                        } else {
                            syncLogManager.updateSyncLog(syncLogID,batchid,"ERROR",false,true);
                            syncLogManager.logBatchStatusError(syncLogID,statusid,TAG);
                        }

                    } else {
                        // No rows were marked on this path, so every row read above is sent again
                        // on the next call.
                        syncLogManager.updateSyncLog(syncLogID,batchid,"ERROR",true,true);
                        syncLogManager.logBatchStatusError(syncLogID,statusid,TAG);
                    }

                }
                else if(apiResponse.contains("error"))
                {
                    // The entry is set to ERROR before the body is parsed. If batchid or message
                    // is missing, the resulting exception still leaves it as ERROR, because the
                    // catch sets ERROR again.
                    syncLogManager.updateSyncLog(syncLogID,0,"ERROR",true,false);
                    JSONObject jsonResponse = new JSONObject(apiResponse );
                    long errBatchID = jsonResponse.getLong("batchid");
                    String errMessage = jsonResponse.getString("message");
                    syncLogManager.insertErrorLog(syncLogID, 0, "WEBSERVICE INTERNAL EXCEPTION OCCURED - " +
                                "BATCHID = " + errBatchID,
                                errMessage, TAG);
                }

            }

        } catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
            if (syncLogID != -1) {
                syncLogManager.updateSyncLog(syncLogID,0,"ERROR",true,false);
            }
        }

    }


    /**
     * Queues background CloudStorageClient downloads for asset images that custasset lists but the
     * device lacks. It uses the Context passed in and its own DatabaseHelper rather than the
     * instance fields. First it trims the assets folder when it exceeds 200 MB, then it walks the
     * same rows as downloadAssetImages. Each transfer gets a CustomerAssetNotFoundListener holding
     * this object, db and the row id, so results arrive after this method has returned.
     */
    public void downloadMissingAssetImages(Context context)
    {

        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.openDatabase(context);

        //initialize variable
        String wsurl = dbHelper.getAppSetting();

        // The value from getAppSetting is passed unchanged as the first argument of every
        // downloadFile call below.
        ImageFileUtils imgFileUtils_obj = new ImageFileUtils();
        File extDir = context.getExternalFilesDir(null);
        File downloadDir = new File(extDir, "assets");
        String assetFilesPath = downloadDir.getAbsolutePath();
        File assetFolder = new File(assetFilesPath);
        // free space when the folder grows beyond 200 MB
        float f = (imgFileUtils_obj.folderSize(assetFolder) / 1024) / 1024;
        // The trim runs at most once per call and before any download is queued, so it never
        // removes files queued by this call.
        if (f > 200) imgFileUtils_obj.deleteOldestFiles(assetFolder, 10);


        String strFileName = "";
        int asset_id = 0;


        Cursor cursor = db.rawQuery("SELECT filename, _id " +
                "FROM custasset WHERE batchid IS NOT NULL " +
                "AND imgdownloadnotfound = 0", null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                strFileName  = cursor.getString(0);
                asset_id  = cursor.getInt(1);

                File fileStorageDir = context.getExternalFilesDir(null);
                String filePath = fileStorageDir.getAbsolutePath();

                // Joining "assets/" with the stored name can point outside the folder, and the
                // isInsideFolder test below refuses such paths.
                File imageFile = new File(filePath, "assets/" + strFileName);

                // An existing file is never replaced. A directory already at the path is queued
                // only when its name has characters other than spaces.
                if(isInsideFolder(new File(filePath, "assets"), imageFile)
                        && (imageFile.exists() == false || (imageFile.isDirectory() && strFileName.trim().length() > 0)))
                {

                    CloudStorageClient cloudStorageClient = new CloudStorageClient(context);
                    // The storage key is "assets/" plus the file name, the same layout as the
                    // local folder.
                    cloudStorageClient.downloadFile(wsurl,
                            "assets/" + strFileName,
                            imageFile).setTransferListener(new CustomerAssetNotFoundListener(this, db, asset_id));

                }

                cursor.moveToNext();
            }
        }
        // Closing the cursor does not affect queued transfers, which hold only the name, the
        // target file and the row id.
        if (!cursor.isClosed()) cursor.close();




    }


    /**
     * Downloads customer images missing from the customers folder, one blocking request at a time,
     * with the same selection and path rules as downloadAssetImages. Only an HTTP 404 sets
     * imgdownloadnotfound here. SyncHttpClient.NO_ANSWER and other codes leave it at 0, so the
     * image is retried on every later call.
     */
    public void downloadCustomerImages(){

        ContentValues cv;
        SQLiteDatabase db = dbHelper.openDatabase(this.context);
        Cursor cursor = db.rawQuery("SELECT imgname, _id " +
                "FROM customerimages WHERE batchid IS NOT NULL " +
                "AND imgdownloadnotfound = 0", null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String imgfileName = cursor.getString(0);
                int memo_id = cursor.getInt(1);

                File extDir = this.context.getExternalFilesDir(null);
                File assetImgDir = new File(extDir, "customers");
                if (assetImgDir.exists() == false) {
                    assetImgDir.mkdir();
                }
                File imageFile = new File(assetImgDir,imgfileName);
                if(imageFile.exists() == false && isInsideFolder(assetImgDir, imageFile))
                {
                    SyncHttpClient client = new SyncHttpClient(this.context);
                    DatabaseHelper dbHelper = new DatabaseHelper(this.context);

                    try
                    {
                        String wsurl = dbHelper.getWebServiceUrl();
                        String wshost = new URL(wsurl).getHost();
                        Uri.Builder builder = new Uri.Builder();
                        builder.scheme("http")
                                .encodedAuthority(wshost + ":" + this.dbHelper.getHttpSetting())
                                .appendPath(this.context.getString(R.string.ws_api_name))
                                .appendPath("api")
                                .appendPath(this.context.getString(R.string.ws_api_version))
                                .appendPath("images")
                                .appendQueryParameter("filename", imgfileName)
                                .appendQueryParameter("module", "customers");
                        String getUrl = builder.toString();

                        cv = client.downloadFile(getUrl, imageFile.getAbsolutePath());

                        // update database if image cannot be found
                        if(cv.getAsBoolean("error"))
                        {
                            int httpcode = cv.getAsInteger("httpcode");
                            // Example: a 404 for row 15 sets imgdownloadnotfound = 1 on _id 15, so
                            // the SELECT above no longer returns that row. A 500 changes nothing.
                            if(httpcode == 404)
                            {
                                cv = new ContentValues();
                                cv.put("imgdownloadnotfound", 1);
                                String wClause = "_id = ?";
                                db.update("customerimages", cv, wClause,
                                        new String[]{String.valueOf(memo_id)});
                            }
                        }

                    }
                    catch(Exception e)
                    {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
                cursor.moveToNext();
            }
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }

    }


    /**
     * Works like downloadMissingAssetImages for customer images. It creates the customers folder
     * before measuring its size, and it queues a download when the file is missing or the path is
     * a directory, with no test on the name.
     */
    public void downloadMissingCustomerImages(Context context)
    {

        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.openDatabase(context);

        //initialize variable
        String wsurl = dbHelper.getAppSetting();

        ImageFileUtils imgFileUtils_obj = new ImageFileUtils();
        File extDir = context.getExternalFilesDir(null);
        File downloadDir = new File(extDir, "customers");
        String assetFilesPath = downloadDir.getAbsolutePath();
        File customerFolder = new File(assetFilesPath);

        if (customerFolder.exists() == false) {
            customerFolder.mkdir();
        }
        // free space when the folder grows beyond 200 MB
        float f = (imgFileUtils_obj.folderSize(customerFolder) / 1024) / 1024;
        if (f > 200) imgFileUtils_obj.deleteOldestFiles(customerFolder, 10);

        String strFileName = "";
        int memo_id = 0;


        Cursor cursor = db.rawQuery("SELECT imgname, _id " +
                "FROM customerimages WHERE batchid IS NOT NULL " +
                "AND imgdownloadnotfound = 0", null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                strFileName  = cursor.getString(0);
                memo_id  = cursor.getInt(1);

                File fileStorageDir = context.getExternalFilesDir(null);
                String filePath = fileStorageDir.getAbsolutePath();

                File imageFile = new File(filePath, "customers/" + strFileName);

                // An empty name resolves to the customers folder itself, which isInsideFolder
                // refuses, so the directory case applies only to names that are real subfolders.
                if(isInsideFolder(new File(filePath, "customers"), imageFile)
                        && (imageFile.exists() == false || (imageFile.isDirectory())))
                {

                    // Each row gets its own CloudStorageClient and a CustomerImageNotFoundListener
                    // holding that row's id.
                    CloudStorageClient cloudStorageClient = new CloudStorageClient(context);
                    cloudStorageClient.downloadFile(wsurl,
                            "customers/" + strFileName,
                            imageFile).setTransferListener(new CustomerImageNotFoundListener(this, db, memo_id));

                }

                cursor.moveToNext();
            }
        }
        if (!cursor.isClosed()) cursor.close();




    }


    /**
     * Uploads every asset image whose row has imguploaded = 0 over https, one blocking request at
     * a time. It sets imguploaded to 1 when the JSON reply has status "success". Any exception,
     * such as a reply that is not JSON or has no "status", ends the whole loop. Rows already
     * marked keep their flag, and the rest are tried on the next call.
     */
    public void uploadAssetImages()
    {
        Cursor cursor = null;
        try
        {
            String wsurl = dbHelper.getWebServiceUrl();
            String wshost = new URL(wsurl).getHost();
            Uri.Builder builder = new Uri.Builder();
            // The URL is the same for every file. Only the module query parameter sets it apart
            // from the customer image upload.
            builder.scheme("https")
                    .encodedAuthority(wshost + ":" + dbHelper.getHttpsSetting())
                    .appendPath(this.context.getString(R.string.ws_api_name))
                    .appendPath("api")
                    .appendPath(this.context.getString(R.string.ws_api_version))
                    .appendPath("images")
                    .appendQueryParameter("module", "assets");

            SyncHttpClient client = new SyncHttpClient(this.context);
            SharedPreferences pref = this.context.getSharedPreferences(this.context.getString(R.string.preference_synchronize),
                    Context.MODE_PRIVATE);
            String accesstoken = "Bearer " + pref.getString(this.context.getString(R.string.pref_accesstoken_key),"");
            SQLiteDatabase db = dbHelper.openDatabase(this.context);
            cursor = db.rawQuery("SELECT _id, filepath FROM custasset WHERE imguploaded = 0", null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String filepath = cursor.getString(1);
                    File file = new File(filepath);
                    final int id = cursor.getInt(0);

                    String response = client.uploadFile(builder.build().toString(), file, accesstoken);
                    JSONObject jsonResponse = new JSONObject(response);
                    String status = jsonResponse.getString("status");

                    if(status.equals("success"))
                    {
                        ContentValues cv = new ContentValues();
                        cv.put("imguploaded", 1);
                        // Matching on filepath as well as _id sets the flag only if the row still
                        // holds the path that was uploaded. If the path changed meanwhile, the row
                        // stays at 0 and the new file is sent next time.
                        String wClause = "_id = ? AND filepath = ?";
                        db.update("custasset", cv, wClause,
                                new String[] { String.valueOf(id), filepath });
                    }

                    cursor.moveToNext();
                }
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }

        }
        catch(Exception e)
        {
            // The cursor is also closed here because an exception skips the close that follows the
            // loop.
            Log.e(TAG, e.getMessage(), e);
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Hands every asset file whose row has imguploaded = 0 to CloudStorageClient under the
     * "assets" folder and returns without waiting for the transfers. Each
     * CustomerAssetUploadListener receives this object, db, the row id and the path, the same id
     * and path that uploadAssetImages uses in its update condition.
     */
    public void queueAssetImageUploads(Context context)
    {

        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.openDatabase(context);

        //initialize variable
        String wsurl = dbHelper.getAppSetting();

        Cursor cursor = db.rawQuery("SELECT _id, filepath FROM custasset WHERE imguploaded = 0", null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String filepath = cursor.getString(1);
                File file = new File(filepath);
                final int id = cursor.getInt(0);
                try {
                    CloudStorageClient cloudStorageClient = new CloudStorageClient(context);
                    cloudStorageClient.uploadFile(file, wsurl, "assets").setTransferListener(new CustomerAssetUploadListener(this, db, id, filepath));

                } catch (AmazonClientException ace){
                    // Either caught exception skips only this file, and the loop continues with
                    // the next row.
                    Log.d("ace",ace.toString());
                } catch (InterruptedException ie ){
                    Log.d("ie",ie.toString());
                }

                cursor.moveToNext();
            }
        }
        if (!cursor.isClosed()) cursor.close();


    }


    /**
     * Follows the same flow as uploadAssetImages for the customerimages table, reading the imgpath
     * column and sending with module "customers".
     */
    public void uploadCustomerImages()
    {
        Cursor cursor = null;
        try
        {
            String wsurl = dbHelper.getWebServiceUrl();
            String wshost = new URL(wsurl).getHost();
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                    .encodedAuthority(wshost + ":" + dbHelper.getHttpsSetting())
                    .appendPath(this.context.getString(R.string.ws_api_name))
                    .appendPath("api")
                    .appendPath(this.context.getString(R.string.ws_api_version))
                    .appendPath("images")
                    .appendQueryParameter("module", "customers");

            SyncHttpClient client = new SyncHttpClient(this.context);
            SharedPreferences pref = this.context.getSharedPreferences(this.context.getString(R.string.preference_synchronize),
                    Context.MODE_PRIVATE);
            String accesstoken = "Bearer " + pref.getString(this.context.getString(R.string.pref_accesstoken_key),"");
            SQLiteDatabase db = dbHelper.openDatabase(this.context);
            cursor = db.rawQuery("SELECT _id, imgpath FROM customerimages WHERE imguploaded = 0", null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String filepath = cursor.getString(1);
                    File file = new File(filepath);
                    final int id = cursor.getInt(0);

                    String response = client.uploadFile(builder.build().toString(), file, accesstoken);
                    JSONObject jsonResponse = new JSONObject(response);
                    String status = jsonResponse.getString("status");

                    if(status.equals("success"))
                    {
                        ContentValues cv = new ContentValues();
                        cv.put("imguploaded", 1);
                        // imgpath in the condition plays the part filepath plays for assets: the
                        // flag is set only if the stored path still matches the uploaded one.
                        String wClause = "_id = ? AND imgpath = ?";
                        db.update("customerimages", cv, wClause,
                                new String[] { String.valueOf(id), filepath });
                    }

                    cursor.moveToNext();
                }
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }

        }
        catch(Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Works like queueAssetImageUploads for customer images, uploading under "customers" with a
     * CustomerImageUploadListener per row.
     */
    public void queueCustomerImageUploads(Context context)
    {

        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.openDatabase(context);

        //initialize variable
        String wsurl = dbHelper.getAppSetting();

        Cursor cursor = db.rawQuery("SELECT _id, imgpath FROM customerimages WHERE imguploaded = 0", null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String filepath = cursor.getString(1);
                File file = new File(filepath);
                final int id = cursor.getInt(0);
                try {
                    CloudStorageClient cloudStorageClient = new CloudStorageClient(context);
                    cloudStorageClient.uploadFile(file, wsurl, "customers").setTransferListener(new CustomerImageUploadListener(this, db, id, filepath));

                } catch (AmazonClientException ace){
                    Log.d("ace",ace.toString());
                } catch (InterruptedException ie ){
                    Log.d("ie",ie.toString());
                }

                cursor.moveToNext();
            }
        }
        if (!cursor.isClosed()) cursor.close();


    }


}
