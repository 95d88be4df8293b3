/*
 * Moves collection data between the local SQLite database and the web service, together with the
 * cheque and bank image files tied to it. fetchCollections pulls headers, invoices, payments,
 * credit notes and image records changed since the stored sync date, and uploadCollections posts
 * every row whose batchid is null and then stamps the server's batchid onto the rows the reply
 * echoes back. The batchid column splits rows into two groups: local ones still waiting for
 * upload, and uploaded ones whose images the download and retry methods fetch into the app's
 * external checks folder. Separately, imguploaded = 0 marks image files the upload methods still
 * have to send. Image paths built from image names go through isInsideDir before they are saved or
 * written, and most network and parse failures are logged rather than thrown to the caller.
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

public class CollectionImageSync {
    /**
     * Tag for the Log calls and the source label handed to SyncLogManager; the catch blocks in the
     * two cloud-storage upload methods use their own tags instead.
     */
    private static final String logTag = "e";

    /**
     * Context used by the methods without a Context parameter for resources, preferences, the
     * external files folder and HTTP clients; the methods that take a Context use that argument
     * and build their own DatabaseHelper instead.
     */
    private Context context;
    /**
     * Built once in the constructor; it supplies the web service URL, port settings, sync dates
     * and the database handle for the methods without a Context parameter.
     */
    private DatabaseHelper dbHelper;

    /**
     * Only stores the context and creates the helper; no database or network work happens until a
     * method is called.
     */
    public CollectionImageSync(Context context){
        this.context = context;
        this.dbHelper = new DatabaseHelper(this.context);
    }

    /**
     * Compares canonical paths, which resolve ".." segments and symbolic links, so a stored name
     * cannot place a file outside dir. Example: with dir /x/checks and a name of ../a.jpg, the
     * canonical file is /x/a.jpg, which does not start with /x/checks/, so the result is false.
     * dir itself also gives false, and an IOException gives false, so the caller skips that entry.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            // The trailing separator stops a sibling folder such as /x/checks2 from passing the
            // prefix test for /x/checks.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Retries image downloads for cheque rows that already have a batchid and were not flagged as
     * missing on the server. Each row whose file is absent from the checks folder is fetched
     * synchronously over plain http from the images endpoint. A 404 reply flags the row so it is
     * skipped from then on, and any other failure leaves it for the next retry.
     */
    public void retryChequeImageDownloads(){
        SQLiteDatabase db = dbHelper.openDatabase(context);
        Cursor checks_cursor = db.rawQuery("SELECT imgname, _id FROM chequeimages" +
                " WHERE batchid IS NOT NULL" +
                " AND imgdownloadnotfound = 0", null);

        // moveToFirst is false on an empty result, so nothing is requested and the cursor is just
        // closed.
        if(checks_cursor.moveToFirst()) {
            while (!checks_cursor.isAfterLast()) {
                String imgName = checks_cursor.getString(0);
                int id = checks_cursor.getInt(1);

                // Rebuilt and rechecked for every row; mkdir creates only the last folder level
                // and its boolean result is ignored.
                File checks_dir = new File(context.getExternalFilesDir(null), "checks");
                if(!checks_dir.exists())
                    checks_dir.mkdir();

                String checks_file_path = new File(checks_dir, imgName).getAbsolutePath();
                File img_file = new File(checks_file_path);
                // Both conditions must hold: a name that resolves outside the folder is skipped,
                // and a file already on disk is not fetched again, so repeated calls only fill in
                // gaps.
                if(isInsideDir(checks_dir, img_file) && !img_file.exists()) {
                    SyncHttpClient myClient = new SyncHttpClient(context);
                    // This local helper shadows the field: the host below comes from it, while the
                    // port and the database handle come from this.dbHelper.
                    DatabaseHelper dbHelper = new DatabaseHelper(context);
                    try {
                        String serverURL = dbHelper.getWebServiceUrl();
                        // Only the host of the configured URL is kept; its scheme, port and path
                        // are replaced by what the builder sets below.
                        String host = new URL(serverURL).getHost();

                        Uri.Builder builder = new Uri.Builder();
                        // Builds an http request to the host and the port from getHttpSetting,
                        // with path segments ws_api_name, api, ws_api_version and images, and the
                        // image name and module=checks as query parameters. appendPath and
                        // appendQueryParameter encode their values, while encodedAuthority inserts
                        // host and port unchanged.
                        builder.scheme("http")
                                .encodedAuthority(host + ":" + this.dbHelper.getHttpSetting())
                                .appendPath(context.getString(R.string.ws_api_name))
                                .appendPath("api")
                                .appendPath(context.getString(R.string.ws_api_version))
                                .appendPath("images")
                                .appendQueryParameter("filename", imgName)
                                .appendQueryParameter("module", "checks");

                        // downloadFile blocks until it finishes and reports through the returned
                        // ContentValues, read here by its error and httpcode keys. If a key is
                        // absent, unboxing the null value throws, and the catch below logs it for
                        // this row only.
                        ContentValues updateRet = myClient.downloadFile(builder.toString(), checks_file_path);
                        if(updateRet.getAsBoolean("error")){
                            // Only a 404 sets imgdownloadnotfound = 1. Every download query in
                            // this class excludes such rows, so that image is not requested again.
                            // Any other error code leaves the flag at 0, and the next retry tries
                            // it again.
                            if(updateRet.getAsInteger("httpcode")==404){
                                ContentValues cv = new ContentValues();
                                cv.put("imgdownloadnotfound",1);
                                db.update("chequeimages",cv,"_id = ?", new String[]{String.valueOf(id)});
                            }
                        }
                    } catch (Exception ex) {
                        // Because the catch sits inside the loop, a bad URL, an I/O failure or a
                        // missing result key only skips this row, and the loop goes on with the
                        // next one.
                        Log.e(logTag, ex.getMessage(), ex);
                    }
                }
                // Advancing sits outside the if so that skipped rows move the cursor too; without
                // it the while loop would never reach isAfterLast.
                checks_cursor.moveToNext();
            }
        }
        if(!checks_cursor.isClosed())
            checks_cursor.close();
    }

    /**
     * Same retry pass as retryChequeImageDownloads, but over bankimages: rows with a batchid and
     * imgdownloadnotfound = 0 whose file is missing are fetched synchronously, and a 404 flags the
     * bankimages row. The files go into the same checks folder, and the request still sends
     * module=checks.
     */
    public void retryBankImageDownloads(){
        SQLiteDatabase db = dbHelper.openDatabase(context);
        Cursor checks_cursor = db.rawQuery("SELECT imgname, _id FROM bankimages" +
                " WHERE batchid IS NOT NULL " +
                " AND imgdownloadnotfound = 0", null);

        if(checks_cursor.moveToFirst()) {
            while (!checks_cursor.isAfterLast()) {
                String imgName = checks_cursor.getString(0);
                int id = checks_cursor.getInt(1);

                // Bank images use the checks folder too, so a bank image and a cheque image with
                // the same name map to one file, and the existence test below treats either one as
                // already downloaded.
                File checks_dir = new File(context.getExternalFilesDir(null), "checks");
                if(!checks_dir.exists())
                    checks_dir.mkdir();

                String checks_file_path = new File(checks_dir, imgName).getAbsolutePath();
                File img_file = new File(checks_file_path);
                if(isInsideDir(checks_dir, img_file) && !img_file.exists()) {
                    SyncHttpClient myClient = new SyncHttpClient(context);
                    DatabaseHelper dbHelper = new DatabaseHelper(context);
                    try {
                        String serverURL = dbHelper.getWebServiceUrl();
                        String host = new URL(serverURL).getHost();

                        Uri.Builder builder = new Uri.Builder();
                        builder.scheme("http")
                                .encodedAuthority(host + ":" + this.dbHelper.getHttpSetting())
                                .appendPath(context.getString(R.string.ws_api_name))
                                .appendPath("api")
                                .appendPath(context.getString(R.string.ws_api_version))
                                .appendPath("images")
                                .appendQueryParameter("filename", imgName)
                                .appendQueryParameter("module", "checks");

                        ContentValues updateRet = myClient.downloadFile(builder.toString(), checks_file_path);
                        // As in the cheque retry, only a 404 flags the row; other errors leave it
                        // to be tried again.
                        if(updateRet.getAsBoolean("error")){
                            if(updateRet.getAsInteger("httpcode")==404){
                                ContentValues cv = new ContentValues();
                                cv.put("imgdownloadnotfound",1);
                                db.update("bankimages",cv,"_id = ?", new String[]{String.valueOf(id)});
                            }
                        }
                    } catch (Exception ex) {
                        Log.e(logTag, ex.getMessage(), ex);
                    }
                }
                checks_cursor.moveToNext();
            }
        }
        if(!checks_cursor.isClosed())
            checks_cursor.close();
    }

    /**
     * Downloads collection data changed since the stored sync date and saves it locally; with
     * clearData true it sends an empty date and empties the six tables before saving. All six
     * arrays are read from the reply before any table is cleared, so a reply missing one of them
     * throws and leaves local data untouched. The server's date is stored as the new sync point
     * only after every array has been saved.
     */
    public void fetchCollections(Boolean clearData){
        AmountFormatter amountHelper = new AmountFormatter(this.context);
        SyncHttpClient myClient = new SyncHttpClient(this.context);
        // The sync date is kept per user under the collection key and is sent as the date query
        // parameter.
        String syncDate = dbHelper.getSyncDate(UserSession.getInstance().getUserId(),"collection");
        if(clearData){
            // Reset synchronization date to have all data downloaded
            syncDate = "";
        }

        try {
            Log.i(logTag, "get collection data");
            String serverURL = dbHelper.getWebServiceUrl();
            String host = new URL(serverURL).getHost();

            Uri.Builder builder = new Uri.Builder();
            // Uses https with the port from getHttpsSetting, unlike the retry downloads; an empty
            // date, as with clearData, still adds the date parameter with an empty value.
            builder.scheme("https")
                    .encodedAuthority(host + ":" + dbHelper.getHttpsSetting())
                    .appendPath(context.getString(R.string.ws_api_name))
                    .appendPath("api")
                    .appendPath(context.getString(R.string.ws_api_version))
                    .appendPath("collections")
                    .appendQueryParameter("date", syncDate);

            // httpGet blocks until the reply arrives; a body that is not a JSON object makes the
            // constructor throw, and the catch at the end logs it before any table changes.
            String result = myClient.httpGet(builder.build().toString());
            JSONObject jsonRet = new JSONObject(result);

            // dateStamp comes from the server and becomes the next sync date, while
            // createTimestamp is the device's current time recorded alongside it.
            String dateStamp = jsonRet.getString("date");
            String createTimestamp = amountHelper.currentTimestamp();

            JSONArray collectionHeaders = jsonRet.getJSONArray("collectionheaders");
            JSONArray collectionInvoices = jsonRet.getJSONArray("collectioninvoices");
            JSONArray collectionPayments = jsonRet.getJSONArray("collectionpayments");
            JSONArray creditNotes = jsonRet.getJSONArray("creditnotes");
            JSONArray chequeImages = jsonRet.getJSONArray("chequeimages");
            JSONArray bankImages = jsonRet.getJSONArray("bankimages");

            // Clearing happens only after the reply parsed and all six arrays were found, so a
            // failed request does not empty the tables; a failure in the save loops below still
            // leaves them partly filled.
            if(clearData){
                // Clear table data
                dbHelper.clearTable("collecthdr");
                dbHelper.clearTable("collinvoice");
                dbHelper.clearTable("collpayment");
                dbHelper.clearTable("creditnote");
                dbHelper.clearTable("chequeimages");
                dbHelper.clearTable("bankimages");
            }


            Log.i(logTag, "get collection headers");
            // Each header's fields are passed to saveCollection in that method's argument order.
            // getString on a JSON number yields its text, while getInt throws if a value cannot be
            // read as a number, which stops the rest of the sync.
            for(int c_hdr = 0; c_hdr < collectionHeaders.length(); c_hdr++){
                JSONObject c_hdrItem = collectionHeaders.getJSONObject(c_hdr);
                String col_no = c_hdrItem.getString("cno");
                String col_dt = c_hdrItem.getString("cdt");
                String col_amt = c_hdrItem.getString("amt");
                int col_vid = c_hdrItem.getInt("vid");
                int col_cid = c_hdrItem.getInt("cid");
                int col_uid = c_hdrItem.getInt("uid");
                String col_sec_rate = c_hdrItem.getString("scrt");
                String col_third_rate = c_hdrItem.getString("tcrt");
                int print_quantity_mobile = c_hdrItem.getInt("pqm");
                dbHelper.saveCollection(col_no,col_dt,col_amt,col_vid,col_cid,col_uid,col_sec_rate,col_third_rate,print_quantity_mobile);
            }

            Log.i(logTag, "get collection invoices");
            // Invoice rows are saved in array order, after every header from this reply has been
            // saved.
            for(int c_inv = 0; c_inv < collectionInvoices.length(); c_inv++){
                JSONObject c_invItem = collectionInvoices.getJSONObject(c_inv);
                int cii = c_invItem.getInt("cii");
                int cni = c_invItem.getInt("cni");
                int cid = c_invItem.getInt("cid"); //cid
                String col_no = c_invItem.getString("cno");
                String ino = c_invItem.getString("ino");
                int invid = c_invItem.getInt("ini"); //invoiceid
                int vid = c_invItem.getInt("vid");
                dbHelper.saveCollectionInvoice(cii, cid,col_no,ino,invid,vid);
            }

            Log.i(logTag, "get collection payments");
            // ics and ibk are read as text and converted by parseBoolean, and bid and cbi likewise
            // by parseFlexibleInt; every other field stays a string. With org.json, getString on a
            // JSON null gives the text null rather than throwing.
            for(int c_inv = 0; c_inv < collectionPayments.length(); c_inv++){
                JSONObject cpItem = collectionPayments.getJSONObject(c_inv);
                int cpid = cpItem.getInt("cpi"); //cpi
                int cni = cpItem.getInt("cni");
                String col_no = cpItem.getString("cno"); //cno
                int vid = cpItem.getInt("vid");
                int cid = cpItem.getInt("cid"); //cid
                Boolean ics = amountHelper.parseBoolean(cpItem.getString("ics")); //ics
                Boolean ibk = amountHelper.parseBoolean(cpItem.getString("ibk")); //ibk
                int bid = amountHelper.parseFlexibleInt(cpItem.getString("bid")); //bid
                String cqn = cpItem.getString("cqn"); //cqn
                String cqd = cpItem.getString("cqd"); //cqd
                String amt = cpItem.getString("amt"); //amt
                String rmk = cpItem.getString("rmk"); //rmk
                String ptp = cpItem.getString("ptp"); //ptp
                String anm = cpItem.getString("anm"); //anm
                String atp = cpItem.getString("atp"); //atp
                String ano = cpItem.getString("ano"); //ano
                String edt = cpItem.getString("edt"); //edt
                String cne = cpItem.getString("cne"); //cne
                String rfe = cpItem.getString("rfe"); //rfe
                String can = cpItem.getString("can"); //can
                int cbi = amountHelper.parseFlexibleInt(cpItem.getString("cbi")); //cbi
                String crn = cpItem.getString("crn"); //crn
                dbHelper.saveCollectionPayment(cpid,cni,
                        col_no,vid,cid,
                        ics,ibk,
                        bid,cqn,cqd,amt,rmk,ptp,
                        anm,atp,ano,
                        edt,cne,rfe,
                        can,cbi,crn);
            }

            Log.i(logTag, "get credit notes");
            // Each credit note object must carry all six keys; a missing key throws JSONException
            // and stops the sync before the sync date is stored.
            for(int c_crn = 0; c_crn < creditNotes.length(); c_crn++) {
                JSONObject cnItem = creditNotes.getJSONObject(c_crn);
                int crni = cnItem.getInt("cni");
                String crno = cnItem.getString("cno");
                String crdt = cnItem.getString("cdt");
                int crcid = cnItem.getInt("cid");
                String crgtl = cnItem.getString("gtl");
                String crudt = cnItem.getString("udt");
                dbHelper.saveCreditNote(crni, crno, crdt, crcid, crgtl, crudt);
            }


            Log.i(logTag, "get collection cheque images");
            // Only the record is saved here; the file itself is fetched later by the download and
            // retry methods. The stored path is the absolute path inside the checks folder, and an
            // entry whose name resolves outside that folder is dropped without a log line. The row
            // is saved under the signed-in user's id, not the crby value from the reply.
            for(int c_ci = 0; c_ci < chequeImages.length(); c_ci++) {
                JSONObject ciItem = chequeImages.getJSONObject(c_ci);
                String chqno = ciItem.getString("cno"); // cno
                String imgname = ciItem.getString("imn"); // imn
                String imgcrdt = ciItem.getString("crdt"); // crdt
                String imgcrby = ciItem.getString("crby"); // crby
                String imgupt = ciItem.getString("updt"); // updt
                String imgupby = ciItem.getString("upby"); // upby

                // The folder is not created here; isInsideDir only needs canonical paths, which
                // work for a folder that does not exist yet.
                File checks_dir = new File(context.getExternalFilesDir(null), "checks");
                String checks_file_path = new File(checks_dir, imgname).getAbsolutePath();

                if(isInsideDir(checks_dir, new File(checks_file_path)))
                    dbHelper.saveChequeImage(chqno,UserSession.getInstance().getUserId(),imgname,checks_file_path,imgcrdt,imgcrby,imgupt,imgupby);
            }

            Log.i(logTag, "get collection bank images");
            for(int c_bi = 0; c_bi < bankImages.length(); c_bi++) {
                JSONObject ciItem = bankImages.getJSONObject(c_bi);
                // Bank image records carry their number under bno and are stored in the same
                // checks folder as cheque images.
                String chqno = ciItem.getString("bno"); // bno
                String imgname = ciItem.getString("imn"); // imn
                String imgcrdt = ciItem.getString("crdt"); // crdt
                String imgcrby = ciItem.getString("crby"); // crby
                String imgupt = ciItem.getString("updt"); // updt
                String imgupby = ciItem.getString("upby"); // upby

                File checks_dir = new File(context.getExternalFilesDir(null), "checks");
                String checks_file_path = new File(checks_dir, imgname).getAbsolutePath();

                if(isInsideDir(checks_dir, new File(checks_file_path)))
                    dbHelper.saveBankImage(chqno,UserSession.getInstance().getUserId(),imgname,checks_file_path,imgcrdt,imgcrby,imgupt,imgupby);
            }

            // Store dateStamp
            dbHelper.saveSynchronization(UserSession.getInstance().getUserId(), "collection", dateStamp, createTimestamp);

        } catch (Exception e) {
            // No transaction wraps the saves, so a failure part-way keeps the rows saved so far,
            // and with clearData the tables stay cleared. The sync date is not advanced, so the
            // next call requests the same range again.
            Log.e(logTag, e.getMessage(), e);
        }
    }

    /**
     * Gathers every row with a null batchid from collecthdr, collpayment, collinvoice,
     * chequeimages and bankimages into one JSON body with the device id, and posts it only when at
     * least one array is non-empty. A success reply with a nonzero batchid and status 7 or 5 gets
     * the batchid written onto the rows the server echoes by mid. After that, the unsynced flag in
     * preferences is cleared once no unbatched row remains in any of the five tables. Each post is
     * recorded through SyncLogManager as a START row, which is updated for a success or error
     * reply.
     */
    public void uploadCollections(int deviceId){
        Log.i(logTag, "Upload collections data");
        AmountFormatter amountHelper = new AmountFormatter(this.context);
        SQLiteDatabase db = dbHelper.openDatabase(context);

        try {
            JSONObject objJson = new JSONObject();
            JSONArray objHeaders = new JSONArray();
            JSONArray objPayments = new JSONArray();
            JSONArray objInvoices = new JSONArray();
            JSONArray objCheques = new JSONArray();
            JSONArray objBanks = new JSONArray();

            // IFNULL keeps these three keys in the payload when the columns are empty. org.json's
            // put removes a key whose value is null, so any other null column, such as a missing
            // amount, is simply absent from its item.
            String queryString = "SELECT _id, collectionno, visitid, custid, " +
                    " userid, collectiondate, amount," +
                    "IFNULL(second_currency_rate,0.000) as second_currency_rate," +
                    "IFNULL(third_currency_rate,0.000) as third_currency_rate, " +
                    "IFNULL(print_quantity_mobile,0) as print_quantity_mobile " +
                    "FROM collecthdr WHERE batchid IS NULL";
            Cursor header_cursor = db.rawQuery(queryString, null);
            if (header_cursor.moveToFirst()) {
                while (!header_cursor.isAfterLast()) {
                    JSONObject objHeaderItem = new JSONObject();
                    // mid carries the local _id; the reply lists mids back, and those values
                    // decide which rows get the batchid.
                    objHeaderItem.put("mid", header_cursor.getString(header_cursor.getColumnIndex("_id")));
                    objHeaderItem.put("cno", header_cursor.getString(header_cursor.getColumnIndex("collectionno")));
                    objHeaderItem.put("cdt", header_cursor.getString(header_cursor.getColumnIndex("collectiondate")));
                    objHeaderItem.put("vid", header_cursor.getString(header_cursor.getColumnIndex("visitid")));
                    objHeaderItem.put("cid", header_cursor.getString(header_cursor.getColumnIndex("custid")));
                    objHeaderItem.put("uid", header_cursor.getString(header_cursor.getColumnIndex("userid")));
                    objHeaderItem.put("amt", header_cursor.getString(header_cursor.getColumnIndex("amount")));
                    objHeaderItem.put("scrt", header_cursor.getString(header_cursor.getColumnIndex("second_currency_rate")));
                    objHeaderItem.put("tcrt", header_cursor.getString(header_cursor.getColumnIndex("third_currency_rate")));
                    objHeaderItem.put("pqm", header_cursor.getString(header_cursor.getColumnIndex("print_quantity_mobile")));

                    objHeaders.put(objHeaderItem);
                    header_cursor.moveToNext();
                }
            }
            if(!header_cursor.isClosed())
                header_cursor.close();

            // Payment rows are read the same way. The key names are set for each direction, and
            // several differ from the ones fetchCollections reads: acn and eml are sent here,
            // while anm and cne are read there.
            String query2String = "SELECT _id, collpaymentid, collectionno, visitid, custid, " +
                    " iscash, isbank, bank_id, chequeno, " +
                    " chequedate, iscreditnote, creditnoteno, amount, " +
                    " remarks, account_name, account_no, account_type," +
                    " effective_date, email, reference," +
                    " company_bank, company_account_no" +
                    " FROM collpayment WHERE batchid IS NULL";
            Cursor payment_cursor = db.rawQuery(query2String, null);
            if (payment_cursor.moveToFirst()) {
                while (!payment_cursor.isAfterLast()) {
                    JSONObject objPaymentItem = new JSONObject();
                    objPaymentItem.put("mid", payment_cursor.getString(payment_cursor.getColumnIndex("_id")));
                    objPaymentItem.put("cno", payment_cursor.getString(payment_cursor.getColumnIndex("collectionno")));
                    objPaymentItem.put("vid", payment_cursor.getString(payment_cursor.getColumnIndex("visitid")));
                    objPaymentItem.put("cid", payment_cursor.getString(payment_cursor.getColumnIndex("custid")));

                    objPaymentItem.put("ics", payment_cursor.getString(payment_cursor.getColumnIndex("iscash")));
                    objPaymentItem.put("bid", payment_cursor.getString(payment_cursor.getColumnIndex("bank_id")));
                    objPaymentItem.put("cqn", payment_cursor.getString(payment_cursor.getColumnIndex("chequeno")));
                    objPaymentItem.put("cqd", payment_cursor.getString(payment_cursor.getColumnIndex("chequedate")));
                    objPaymentItem.put("amt", payment_cursor.getString(payment_cursor.getColumnIndex("amount")));
                    objPaymentItem.put("rmk", payment_cursor.getString(payment_cursor.getColumnIndex("remarks")));

                    // Add credit note
                    objPaymentItem.put("icr", payment_cursor.getString(payment_cursor.getColumnIndex("iscreditnote")));
                    objPaymentItem.put("crn", payment_cursor.getString(payment_cursor.getColumnIndex("creditnoteno")));

                    objPaymentItem.put("ibk", payment_cursor.getString(payment_cursor.getColumnIndex("isbank")));
                    objPaymentItem.put("acn", payment_cursor.getString(payment_cursor.getColumnIndex("account_name")));
                    objPaymentItem.put("ano", payment_cursor.getString(payment_cursor.getColumnIndex("account_no")));
                    objPaymentItem.put("atp", payment_cursor.getString(payment_cursor.getColumnIndex("account_type")));
                    objPaymentItem.put("edt", payment_cursor.getString(payment_cursor.getColumnIndex("effective_date")));
                    objPaymentItem.put("eml", payment_cursor.getString(payment_cursor.getColumnIndex("email")));
                    objPaymentItem.put("rfe", payment_cursor.getString(payment_cursor.getColumnIndex("reference")));
                    objPaymentItem.put("cbi", payment_cursor.getString(payment_cursor.getColumnIndex("company_bank")));
                    objPaymentItem.put("can", payment_cursor.getString(payment_cursor.getColumnIndex("company_account_no")));

                    objPayments.put(objPaymentItem);
                    payment_cursor.moveToNext();
                }
            }
            if(!payment_cursor.isClosed())
                payment_cursor.close();

            // Invoices go up with collection number, visit, customer and invoice number, keyed by
            // mid like the other tables.
            String query3String = "SELECT _id, collinvoiceid, collectionno, visitid, custid, " +
                    " invoiceno FROM collinvoice WHERE batchid IS NULL";
            Cursor invoice_cursor = db.rawQuery(query3String, null);
            if (invoice_cursor.moveToFirst()) {
                while (!invoice_cursor.isAfterLast()) {
                    JSONObject objInvoiceItem = new JSONObject();
                    objInvoiceItem.put("mid", invoice_cursor.getString(invoice_cursor.getColumnIndex("_id")));
                    objInvoiceItem.put("cno", invoice_cursor.getString(invoice_cursor.getColumnIndex("collectionno")));
                    objInvoiceItem.put("vid", invoice_cursor.getString(invoice_cursor.getColumnIndex("visitid")));
                    objInvoiceItem.put("cid", invoice_cursor.getString(invoice_cursor.getColumnIndex("custid")));
                    objInvoiceItem.put("ino", invoice_cursor.getString(invoice_cursor.getColumnIndex("invoiceno")));
                    objInvoices.put(objInvoiceItem);
                    invoice_cursor.moveToNext();
                }
            }
            if(!invoice_cursor.isClosed())
                invoice_cursor.close();

            // Image rows send only the image name, owner and creation date, not the file. The
            // files travel through the image upload methods, which track progress with imguploaded
            // rather than batchid.
            String query4String = "SELECT _id, chequeno, userid, imgname, createdt " +
                    " FROM chequeimages WHERE batchid IS NULL";
            Cursor cheque_cursor = db.rawQuery(query4String, null);
            if (cheque_cursor.moveToFirst()) {
                while (!cheque_cursor.isAfterLast()) {
                    JSONObject objChequesItem = new JSONObject();
                    objChequesItem.put("mid", cheque_cursor.getString(cheque_cursor.getColumnIndex("_id")));
                    objChequesItem.put("uid", cheque_cursor.getString(cheque_cursor.getColumnIndex("userid")));
                    objChequesItem.put("cno", cheque_cursor.getString(cheque_cursor.getColumnIndex("chequeno")));
                    objChequesItem.put("imn", cheque_cursor.getString(cheque_cursor.getColumnIndex("imgname")));
                    objChequesItem.put("mdt", cheque_cursor.getString(cheque_cursor.getColumnIndex("createdt")));
                    objCheques.put(objChequesItem);
                    cheque_cursor.moveToNext();
                }
            }
            if(!cheque_cursor.isClosed())
                cheque_cursor.close();

            String query5String = "SELECT _id, accountno, userid, imgname, createdt " +
                    " FROM bankimages WHERE batchid IS NULL";
            Cursor bank_cursor = db.rawQuery(query5String, null);
            if (bank_cursor.moveToFirst()) {
                while (!bank_cursor.isAfterLast()) {
                    JSONObject objBanksItem = new JSONObject();
                    objBanksItem.put("mid", bank_cursor.getString(bank_cursor.getColumnIndex("_id")));
                    objBanksItem.put("uid", bank_cursor.getString(bank_cursor.getColumnIndex("userid")));
                    // The account number goes out under bno, the same key fetchCollections reads
                    // for bank image records.
                    objBanksItem.put("bno", bank_cursor.getString(bank_cursor.getColumnIndex("accountno")));
                    objBanksItem.put("imn", bank_cursor.getString(bank_cursor.getColumnIndex("imgname")));
                    objBanksItem.put("mdt", bank_cursor.getString(bank_cursor.getColumnIndex("createdt")));
                    objBanks.put(objBanksItem);
                    bank_cursor.moveToNext();
                }
            }
            if(!bank_cursor.isClosed())
                bank_cursor.close();

            // All five arrays are added even when empty, so the body keeps the same shape on every
            // post.
            objJson.put("did", deviceId);
            objJson.put("collectionheaders", objHeaders);
            objJson.put("collectionpayments", objPayments);
            objJson.put("collectioninvoices", objInvoices);
            objJson.put("chequeimages", objCheques);
            objJson.put("bankimages", objBanks);

            // Serialised before the emptiness test. When all five arrays are empty, no request is
            // made, no sync log row is written and the preference flag is left as it is.
            String sessData = objJson.toString();
            // prevent blank upload if nothing needs to be uploaded
            if(objHeaders.length()>0 || objPayments.length()>0 || objInvoices.length()>0 || objCheques.length()>0 || objBanks.length()>0 ) {
                String serverURL = dbHelper.getWebServiceUrl();
                String host = new URL(serverURL).getHost();

                Uri.Builder builder = new Uri.Builder();
                builder.scheme("https")
                        .encodedAuthority(host + ":" + dbHelper.getHttpsSetting())
                        .appendPath(context.getString(R.string.ws_api_name))
                        .appendPath("api")
                        .appendPath(context.getString(R.string.ws_api_version))
                        .appendPath("collections");
                // Same collections endpoint as fetchCollections, but without the date parameter
                // and sent as a POST.
                String fileUrl = builder.build().toString();

                // Get accesstoken
                String accessToken = "Bearer " + context.getSharedPreferences(context.getString(R.string.preference_synchronize), Context.MODE_PRIVATE).getString(context.getString(R.string.pref_accesstoken_key), "");

                // Insert log
                SyncLogManager syncLog = new SyncLogManager(context);
                // The START row is written before the post so later updates can find it by
                // syncLogId; if the post or parsing throws, the catch at the end logs the
                // exception and this row is not updated.
                long syncLogId = syncLog.insertSyncLog(deviceId, UserSession.getInstance().getUserId(), UserSession.getInstance().getUserName(), "START", logTag);

                SyncHttpClient myClient = new SyncHttpClient(this.context);
                // postWithAuth sends the JSON body with the Bearer token read from the synchronize
                // preferences and blocks until the reply arrives.
                String result = myClient.postWithAuth(fileUrl, sessData, accessToken);
                Log.i(logTag, result);

                // The raw body is scanned for the substrings success and error before it is
                // parsed. When both appear, the success branch wins. A reply containing neither
                // leaves the log row at START and changes no rows.
                if(result.contains("success")){
                    JSONObject jsonRet = new JSONObject(result);
                    int batchid = jsonRet.getInt("batchid");
                    int statusid = jsonRet.getInt("statusid");
                    // Rows are stamped only when batchid is nonzero and statusid is 7 or 5.
                    // Example: batchid 42 with statusid 5 stamps the echoed rows but logs ERROR
                    // with a batch status error, while batchid 42 with statusid 3 stamps nothing
                    // and logs ERROR.
                    if( batchid != 0 && (statusid == 7 || statusid == 5) ) {
                        ContentValues cv = new ContentValues();
                        // One ContentValues holding only batchid is reused for every update below.
                        cv.put("batchid", batchid);

                        // update headers
                        JSONArray objHeaderItems = new JSONObject(result).getJSONArray("headers");
                        for(int c_hdr = 0; c_hdr < objHeaderItems.length(); c_hdr++){
                            JSONObject objHeaderItem = objHeaderItems.getJSONObject(c_hdr);
                            int mid = objHeaderItem.getInt("mid");
                            // Skips stamping when no header was sent in this request, so ids
                            // echoed for a table that sent nothing are ignored.
                            if(objHeaders.length() > 0)
                                db.update("collecthdr", cv,"_id = ?", new String[]{String.valueOf(mid)});
                        }

                        // update payments
                        JSONArray objPaymentItems = new JSONObject(result).getJSONArray("payments");
                        for(int c_pmt = 0; c_pmt < objPaymentItems.length(); c_pmt++){
                            JSONObject objPaymentItem = objPaymentItems.getJSONObject(c_pmt);
                            int mid = objPaymentItem.getInt("mid");
                            if(objPayments.length() > 0)
                                db.update("collpayment", cv,"_id = ?", new String[]{String.valueOf(mid)});
                        }

                        // update invoices
                        JSONArray objInvoiceItems = new JSONObject(result).getJSONArray("invoices");
                        for(int c_iv = 0; c_iv < objInvoiceItems.length(); c_iv++){
                            JSONObject objInvoiceItem = objInvoiceItems.getJSONObject(c_iv);
                            int mid = objInvoiceItem.getInt("mid");
                            if(objInvoices.length() > 0)
                                db.update("collinvoice", cv,"_id = ?", new String[]{String.valueOf(mid)});
                        }

                        // update cheque images
                        JSONArray objChequeItems = new JSONObject(result).getJSONArray("cheques");
                        for(int c_ch = 0; c_ch < objChequeItems.length(); c_ch++){
                            JSONObject objChequeItem = objChequeItems.getJSONObject(c_ch);
                            int mid = objChequeItem.getInt("mid");
                            if(objCheques.length() > 0)
                                db.update("chequeimages", cv,"_id = ?", new String[]{String.valueOf(mid)});

                        }

                        // update bank images
                        JSONArray objBankItems = new JSONObject(result).getJSONArray("banks");
                        for(int c_bn = 0; c_bn < objBankItems.length(); c_bn++){
                            JSONObject objBankItem = objBankItems.getJSONObject(c_bn);
                            int mid = objBankItem.getInt("mid");
                            if(objBanks.length() > 0)
                                db.update("bankimages", cv,"_id = ?", new String[]{String.valueOf(mid)});

                        }
                        // Check for pending items before finishing
                        Cursor pending_payments_cursor = db.rawQuery("SELECT * FROM collpayment WHERE batchid IS NULL LIMIT 1", null);
                        Cursor pending_invoices_cursor = db.rawQuery("SELECT * FROM collinvoice WHERE batchid IS NULL LIMIT 1", null);
                        Cursor pending_cheques_cursor = db.rawQuery("SELECT * FROM chequeimages WHERE batchid IS NULL LIMIT 1", null);
                        Cursor pending_banks_cursor = db.rawQuery("SELECT * FROM bankimages WHERE batchid IS NULL LIMIT 1", null);
                        Cursor pending_headers_cursor = db.rawQuery("SELECT * FROM collecthdr WHERE batchid IS NULL LIMIT 1", null);

                        if(pending_payments_cursor.getCount() == 0 && pending_invoices_cursor.getCount() == 0 && pending_cheques_cursor.getCount() == 0 && pending_banks_cursor.getCount() == 0 && pending_headers_cursor.getCount() == 0){
                            // no pending data was found, set flag to false
                            SharedPreferences sharedPref = this.context.getSharedPreferences(this.context.getString(R.string.preference_synchronize), Context.MODE_PRIVATE);
                            // apply writes the flag asynchronously; this class only clears the
                            // flag and never sets it.
                            sharedPref.edit().putBoolean(this.context.getString(R.string.pref_collections_unsync_key), false).apply();
                        }
                        if(!pending_payments_cursor.isClosed())
                            pending_payments_cursor.close();
                        if(!pending_invoices_cursor.isClosed())
                            pending_invoices_cursor.close();
                        if(!pending_cheques_cursor.isClosed())
                            pending_cheques_cursor.close();
                        if(!pending_banks_cursor.isClosed())
                            pending_banks_cursor.close();
                        if(!pending_headers_cursor.isClosed())
                            pending_headers_cursor.close();
                        // End of checks for pending items

                        if(statusid == 7)
                            syncLog.updateSyncLog(syncLogId, batchid, "COMPLETED", false, true);
                        else {
                            syncLog.updateSyncLog(syncLogId, batchid, "ERROR", false, true);
                            syncLog.logBatchStatusError(syncLogId, statusid, logTag);
                        }
                    }
                    else{
                        // batchid is zero or status is neither 7 nor 5
                        syncLog.updateSyncLog(syncLogId, batchid, "ERROR", true, true);
                        syncLog.logBatchStatusError(syncLogId, statusid, logTag);
                    }
                }
                else if(result.contains("error")){
                    // The log is set to ERROR before parsing, so a body that contains error but is
                    // not JSON, or lacks batchid or message, throws with the log already updated
                    // and no error-log entry added.
                    syncLog.updateSyncLog(syncLogId, 0L, "ERROR", true, false);
                    JSONObject jsonRet = new JSONObject(result);
                    long batchid = jsonRet.getLong("batchid");
                    String message = jsonRet.getString("message");
                    syncLog.insertErrorLog(syncLogId, 0, "WEBSERVICE INTERNAL EXCEPTION OCCURED - BATCHID = " + batchid, message, logTag);
                }
            }
        } catch (Exception e) {
            // Catches failures from the reads, the post and the reply handling alike; rows already
            // stamped before a failure keep their batchid.
            Log.e(logTag, e.getMessage(), e);
        }
    }

    /**
     * Starts background downloads of cheque images for uploaded rows whose file is not yet in the
     * checks folder, after trimming that folder when it holds more than 200 MB. It uses the
     * Context argument and a new DatabaseHelper rather than the fields. Each download is handed to
     * CloudStorageClient with the app setting, the key checks/<name> and the local file, and is
     * given a ChequeImageDownloadListener built from this object, the database handle and the row
     * id.
     */
    public void downloadChequeImages(Context context){
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.openDatabase(context);
        // Read once and passed to every download call in the loop.
        String appSetting = dbHelper.getAppSetting();
        ImageFileUtils imageUtils = new ImageFileUtils();

        String checks_path_name = new File(context.getExternalFilesDir(null), "checks").getAbsolutePath();
        // check if maximum size exceeded then delete 10 oldest images first
        File checks_size_dir = new File(checks_path_name);
        if(!checks_size_dir.exists()){
            checks_size_dir.mkdir();
        }
        long cache_size = 0;
        // folderSize returns bytes, converted to megabytes below.
        cache_size = ImageFileUtils.folderSize(checks_size_dir);
        long max_cache_size = 200; //MB
        // Integer division to whole megabytes, so trimming starts only from 201 MB: 200.9 MB gives
        // 200, which is not above the limit, while 210 MB deletes the 10 oldest files. Only one
        // batch of 10 is removed per call, so the folder can stay above the limit until later
        // calls.
        long cache_size_in_mb = cache_size / 1024 / 1024;
        if(cache_size_in_mb > max_cache_size){
            ImageFileUtils.deleteOldestFiles(checks_size_dir,10);
        }

        Cursor checks_cursor = db.rawQuery("SELECT imgname, _id FROM chequeimages" +
                " WHERE batchid IS NOT NULL" +
                " AND imgdownloadnotfound = 0", null);
        if(checks_cursor.moveToFirst()){
            // Read once for the loop as the base for each relative checks/<name> path.
            String files_dir = context.getExternalFilesDir(null).getAbsolutePath();
            while(!checks_cursor.isAfterLast()){
                String imgName = checks_cursor.getString(0);
                int id = checks_cursor.getInt(1);

                // The same string serves as the remote key and as the path under the files folder,
                // so the remote layout mirrors the local one.
                String fileName = "checks/"+imgName;
                File fileObject = new File(files_dir, fileName);
                // A target that is missing, or that exists as a directory, is downloaded, while an
                // existing regular file is left alone. Downloads start asynchronously, so the loop
                // does not wait, and the cursor is closed while transfers may still be running.
                if(isInsideDir(checks_size_dir, fileObject) && (!fileObject.exists() || fileObject.isDirectory())) {
                    CloudStorageClient cloudStorageClient = new CloudStorageClient(context);

                    // download the image and listen for the result
                    cloudStorageClient.download(
                            appSetting,
                            fileName,
                            fileObject
                    ).setTransferListener(new ChequeImageDownloadListener(this, db, id));
                }
                // move to next item in cursor
                checks_cursor.moveToNext();
            }
        }
        if(!checks_cursor.isClosed())
            checks_cursor.close();
    }

    /**
     * Same as downloadChequeImages, but for bankimages rows and with BankImageDownloadListener. It
     * runs the same 200 MB trim on the shared checks folder, so calling both methods in a row can
     * delete up to 20 files.
     */
    public void downloadBankImages(Context context){
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.openDatabase(context);
        String appSetting = dbHelper.getAppSetting();
        ImageFileUtils imageUtils = new ImageFileUtils();

        String checks_path_name = new File(context.getExternalFilesDir(null), "checks").getAbsolutePath();
        // check if maximum size exceeded then delete 10 oldest images first
        File checks_size_dir = new File(checks_path_name);
        if(!checks_size_dir.exists()){
            checks_size_dir.mkdir();
        }
        long cache_size = 0;
        cache_size = ImageFileUtils.folderSize(checks_size_dir);
        long max_cache_size = 200; //MB
        long cache_size_in_mb = cache_size / 1024 / 1024;
        if(cache_size_in_mb > max_cache_size){
            ImageFileUtils.deleteOldestFiles(checks_size_dir,10);
        }

        Cursor checks_cursor = db.rawQuery("SELECT imgname, _id FROM bankimages" +
                " WHERE batchid IS NOT NULL" +
                " AND imgdownloadnotfound = 0", null);
        if(checks_cursor.moveToFirst()){
            String files_dir = context.getExternalFilesDir(null).getAbsolutePath();
            while(!checks_cursor.isAfterLast()){
                String imgName = checks_cursor.getString(0);
                int id = checks_cursor.getInt(1);

                String fileName = "checks/"+imgName;
                File fileObject = new File(files_dir, fileName);

                if(isInsideDir(checks_size_dir, fileObject) && (!fileObject.exists() || fileObject.isDirectory())) {
                    // Initialize cloud storage client
                    CloudStorageClient cloudStorageClient = new CloudStorageClient(context);

                    // download the image and listen for the result
                    cloudStorageClient.download(
                            appSetting,
                            fileName,
                            fileObject
                    ).setTransferListener(new BankImageDownloadListener(this, db, id));
                }
                // move to next item in cursor
                checks_cursor.moveToNext();
            }
        }
        if(!checks_cursor.isClosed())
            checks_cursor.close();
    }

    /**
     * Starts an upload through CloudStorageClient for each bankimages row with imguploaded = 0,
     * sending the file at the stored imgpath to the checks folder with the app setting. Nothing in
     * this loop changes imguploaded; a BankImageUploadListener receives this object, the database,
     * the row id and the path. Only the two caught exception types are logged at debug level and
     * let the loop continue; other exceptions propagate to the caller.
     */
    public void uploadBankImagesToS3(Context context){
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.openDatabase(context);
        String appSetting = dbHelper.getAppSetting();

        Cursor checks_cursor = db.rawQuery("SELECT _id, imgpath FROM bankimages" +
                " WHERE imguploaded = 0", null);
        if(checks_cursor.moveToFirst()){
            while(!checks_cursor.isAfterLast()){
                String imgPath = checks_cursor.getString(1);
                File imgFile = new File(imgPath);
                int id = checks_cursor.getInt(0);

                try {
                    CloudStorageClient cloudStorageClient = new CloudStorageClient(context);

                    // upload the image and listen for the result
                    cloudStorageClient.upload(
                            imgFile,
                            appSetting,
                            "checks"
                    ).setTransferListener(new BankImageUploadListener(this, db, id, imgPath));

                } catch (AmazonClientException ace) {
                    Log.d("ace",ace.toString());
                } catch (InterruptedException ie) {
                    Log.d("ie",ie.toString());
                }

                // move to next item in cursor
                checks_cursor.moveToNext();
            }
        }
        if(!checks_cursor.isClosed())
            checks_cursor.close();
    }

    /**
     * Cheque counterpart of uploadBankImagesToS3, reading chequeimages rows with imguploaded = 0
     * and attaching a ChequeImageUploadListener to each upload.
     */
    public void uploadChequeImagesToS3(Context context){
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.openDatabase(context);
        String appSetting = dbHelper.getAppSetting();

        Cursor checks_cursor = db.rawQuery("SELECT _id, imgpath FROM chequeimages" +
                " WHERE imguploaded = 0", null);
        if(checks_cursor.moveToFirst()){
            while(!checks_cursor.isAfterLast()){
                String imgPath = checks_cursor.getString(1);
                File imgFile = new File(imgPath);
                int id = checks_cursor.getInt(0);

                try {
                    CloudStorageClient cloudStorageClient = new CloudStorageClient(context);

                    // upload the image and listen for the result
                    cloudStorageClient.upload(
                            imgFile,
                            appSetting,
                            "checks"
                    ).setTransferListener(new ChequeImageUploadListener(this, db, id, imgPath));

                } catch (AmazonClientException ace) {
                    Log.d("ace",ace.toString());
                } catch (InterruptedException ie) {
                    Log.d("ie",ie.toString());
                }

                // move to next item in cursor
                checks_cursor.moveToNext();
            }
        }
        if(!checks_cursor.isClosed())
            checks_cursor.close();
    }

    /**
     * Uploads cheque image files to the web service one at a time and marks each accepted row
     * imguploaded = 1. It works on the same imguploaded = 0 rows as the cloud-storage upload, but
     * sets the flag itself once the reply status is success. The first exception, such as a reply
     * that is not JSON or has no status, ends the loop, and the rows not yet reached stay at 0 for
     * the next call.
     */
    public void uploadChequeImages(){
        try {
            String serverURL = dbHelper.getWebServiceUrl();
            String host = new URL(serverURL).getHost();

            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                    .encodedAuthority(host + ":" + dbHelper.getHttpsSetting())
                    .appendPath(context.getString(R.string.ws_api_name))
                    .appendPath("api")
                    .appendPath(context.getString(R.string.ws_api_version))
                    .appendPath("images")
                    .appendQueryParameter("module","checks");

            SyncHttpClient myClient = new SyncHttpClient(this.context);

            // Get accesstoken
            String accessToken = "Bearer " + context.getSharedPreferences(context.getString(R.string.preference_synchronize), Context.MODE_PRIVATE).getString(context.getString(R.string.pref_accesstoken_key), "");

            SQLiteDatabase db = dbHelper.openDatabase(context);
            Cursor checks_cursor = db.rawQuery("SELECT _id, imgpath FROM chequeimages WHERE imguploaded = 0", null);
            try {
            if (checks_cursor.moveToFirst()) {
                while (!checks_cursor.isAfterLast()) {
                    String filePath= checks_cursor.getString(1);
                    File file = new File(filePath);
                    int id = checks_cursor.getInt(0);
                    // uploadFile blocks for each file; the URL is rebuilt on each pass but is
                    // identical every time.
                    String result = myClient.uploadFile(builder.build().toString(), file, accessToken);
                    JSONObject resultObj = new JSONObject(result);
                    if(resultObj.getString("status").equals("success")){
                        ContentValues cv = new ContentValues();
                        cv.put("imguploaded",1);
                        // Matching on both id and path means a row whose imgpath changed during
                        // the upload is not marked and will be sent again.
                        db.update("chequeimages",cv,"_id = ? AND imgpath = ?", new String[]{String.valueOf(id), filePath});
                    }

                    checks_cursor.moveToNext();
                }
            }
            } finally {
            if(!checks_cursor.isClosed())
                checks_cursor.close();
            }
        } catch (Exception e) {
            Log.e(logTag, e.getMessage(), e);
        }

    }

    /**
     * Same as uploadChequeImages for bankimages rows, still posting to the images endpoint with
     * module=checks.
     */
    public void uploadBankImages(){
        try {
            String serverURL = dbHelper.getWebServiceUrl();
            String host = new URL(serverURL).getHost();

            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                    .encodedAuthority(host + ":" + dbHelper.getHttpsSetting())
                    .appendPath(context.getString(R.string.ws_api_name))
                    .appendPath("api")
                    .appendPath(context.getString(R.string.ws_api_version))
                    .appendPath("images")
                    .appendQueryParameter("module","checks");

            SyncHttpClient myClient = new SyncHttpClient(this.context);

            // Get accesstoken
            String accessToken = "Bearer " + context.getSharedPreferences(context.getString(R.string.preference_synchronize), Context.MODE_PRIVATE).getString(context.getString(R.string.pref_accesstoken_key), "");

            SQLiteDatabase db = dbHelper.openDatabase(context);
            Cursor checks_cursor = db.rawQuery("SELECT _id, imgpath FROM bankimages WHERE imguploaded = 0", null);
            try {
            if (checks_cursor.moveToFirst()) {
                while (!checks_cursor.isAfterLast()) {
                    String filePath= checks_cursor.getString(1);
                    File file = new File(filePath);
                    int id = checks_cursor.getInt(0);
                    String result = myClient.uploadFile(builder.build().toString(), file, accessToken);
                    JSONObject resultObj = new JSONObject(result);
                    if(resultObj.getString("status").equals("success")){
                        ContentValues cv = new ContentValues();
                        cv.put("imguploaded",1);
                        db.update("bankimages",cv,"_id = ? AND imgpath = ?", new String[]{String.valueOf(id), filePath});
                    }

                    checks_cursor.moveToNext();
                }
            }
            } finally {
            if(!checks_cursor.isClosed())
                checks_cursor.close();
            }
        } catch (Exception e) {
            Log.e(logTag, e.getMessage(), e);
        }

    }

}
