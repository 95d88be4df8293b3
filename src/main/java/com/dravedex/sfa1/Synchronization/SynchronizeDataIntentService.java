/*
 * Runs one data synchronisation per incoming intent on the IntentService worker thread and reports
 * each stage as an ACTION_PUBLISH_PROGRESS broadcast carrying a status code. onHandleIntent first
 * checks the network, then authenticates through loginFromExtras with a stored refresh token or
 * username and password extras, and registers the device. After that it runs the upload steps, the
 * download steps, or both in that order, as the "singleTask" extra selects. The download steps run
 * inside one SQLite transaction, so a step that throws undoes every downloaded change. The helpers
 * share the fields prefs, progressIntent, aborted, isLogin and progressStep, which onHandleIntent
 * sets before calling any of them.
 */
package com.dravedex.sfa1.Synchronization;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dravedex.sales.AmountFormatter;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sfa1.Login.ActivityMain;
import com.dravedex.sfa1.Product.ProductImageDownloadService;
import com.dravedex.sales.R;
import com.dravedex.sales.UserSession;

import java.net.URL;

import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asychronous task requests in
 * a service on a separate handler thread.
 */
public class SynchronizeDataIntentService extends IntentService {
    private static final String LOG_TAG = SynchronizeDataIntentService.class.getSimpleName();

    /**
     * The next value to publish. Each step sends the current value and then increments it. A full
     * sync that is not a login sends the start value, then 13 upload steps, then 20 download
     * steps.
     */
    private int progressStep = 0;
    /**
     * Read from the extras. When true, the sync tables are cleared before authenticating, image
     * upload is skipped, a "Switch User" log is uploaded, and, on success, the unsync flags are
     * cleared and ActivityMain is opened.
     */
    private Boolean isLogin = false;
    /**
     * Set when there is no network, when authentication reports failure or needs credentials, or
     * when any step throws. While true, no further steps run and the completion broadcast is not
     * sent.
     */
    private Boolean aborted = false;
    private String refreshToken;
    private SharedPreferences prefs;
    private String singleTask = "";

    // Broadcast to activity for progress display
    private Intent progressIntent;

    // Login credentials
    private String username, password;

    public SynchronizeDataIntentService() {
        super("SynchronizeDataIntentService");
    }

    /**
     * Sets all thirteen unsync flags in the synchronize preferences to false and writes them
     * asynchronously with apply. Only a successful login sync calls this.
     */
    private void clearUnsyncFlags() {
        SharedPreferences sharedPref = this.getSharedPreferences(getString(R.string.preference_synchronize), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(getString(R.string.pref_assets_unsync_key), false);
        editor.putBoolean(getString(R.string.pref_stocktake_unsync_key), false);
        editor.putBoolean(getString(R.string.pref_salesorders_unsync_key), false);
        editor.putBoolean(getString(R.string.pref_invoices_unsync_key), false);
        editor.putBoolean(getString(R.string.pref_returns_unsync_key), false);
        editor.putBoolean(getString(R.string.pref_collections_unsync_key), false);
        editor.putBoolean(getString(R.string.pref_callnotes_unsync_key), false);
        editor.putBoolean(getString(R.string.pref_replenishments_unsync_key), false);
        editor.putBoolean(getString(R.string.pref_survey_unsync_key), false);
        editor.putBoolean(getString(R.string.pref_expense_unsync_key), false);
        editor.putBoolean(getString(R.string.pref_customer_unsync_key), false);
        editor.putBoolean(getString(R.string.pref_van_inventory_unsync_key), false);
        editor.putBoolean(getString(R.string.pref_routes_unsync_key), false);
        editor.apply();
    }

    /**
     * Stores progress as a string under the same key onHandleIntent resets to "10", then
     * broadcasts a new intent carrying only status and progress. These broadcasts never carry an
     * "error" extra. prefs must already be set by onHandleIntent.
     */
    private void publishProgress(int progress, int status) {
        // Remember current progress and broadcast it
        prefs.edit().putString(getString(R.string.pref_progressbar_current_key), String.valueOf(progress)).apply();
        Intent intent = new Intent();
        intent.setAction("com.dravedex.sfa1.Synchronization.ACTION_PUBLISH_PROGRESS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("status", status);
        intent.putExtra("progress", progress);
        sendBroadcast(intent);
    }

    /**
     * With null extras nothing happens here and aborted keeps the false value set by
     * onHandleIntent. Both auth calls return true to mean abort, and that result goes straight
     * into aborted.
     */
    private void loginFromExtras(Bundle extras) {
        if (extras != null) {
            isLogin = extras.getBoolean("isLogin");
            singleTask = extras.getString("singleTask");

            // Clears the synchronization and van_inventory_rpt tables before authenticating, so
            // they are cleared even if the login then fails.
            if(isLogin) {
                DatabaseHelper db = new DatabaseHelper(this);
                db.clearTable("synchronization");
                db.clearTable("van_inventory_rpt");
            }

            refreshToken = prefs.getString(getString(R.string.pref_refreshtoken_key),"");;

            AuthSynchronizer authSync = new AuthSynchronizer(this, isLogin, singleTask);

            // A stored refresh token is used only outside a login. A login always authenticates
            // with the username and password extras.
            if(refreshToken.length() != 0 && ! isLogin) {
                aborted = authSync.refreshToken(refreshToken);
            } else {
                username = extras.getString("username");
                password = extras.getString("password");

                // When either credential is missing, status 10115 asks the receiver to show the
                // login dialog, passing isLogin and singleTask through, and the sync stops.
                if(username != null && password != null) {
                    aborted = authSync.login(username, password);
                } else {
                    // Ask for login
                    progressIntent.putExtra("isLogin", isLogin);
                    progressIntent.putExtra("singleTask", singleTask);
                    progressIntent.putExtra("status", 10115);
                    sendBroadcast(progressIntent);
                    aborted = true;
                }
            }
        }
    }

    /**
     * Uploads local data in a fixed order, then records a "Sync Data" status log and uploads the
     * sync logs. Each step publishes status 10113 at the current progressStep. Uploads are not in
     * a transaction, and an exception leaves earlier uploads done while skipping the later ones.
     */
    private void runUploadSteps(int deviceId) {
        // Sync Routes
        publishProgress(progressStep++, 10113);
        // This second broadcast re-sends progressIntent with the extras it still carries from the
        // start signal: status 10110 and the start progress.
        sendBroadcast(progressIntent);
        RouteSynchronizer routeSync = new RouteSynchronizer(this);
        routeSync.uploadRoutes(deviceId);

        // Sync Replenishments
        publishProgress(progressStep++, 10113);
        sendBroadcast(progressIntent);
        ReplenishmentSynchronizer replSync = new ReplenishmentSynchronizer(this);
        replSync.uploadReplenishments(deviceId);

        // Sync Invoices
        publishProgress(progressStep++, 10113);
        sendBroadcast(progressIntent);
        InvoiceSynchronizer invSync = new InvoiceSynchronizer(this);
        invSync.uploadInvoices(deviceId);

        // Sync SO Documents
        publishProgress(progressStep++, 10113);
        sendBroadcast(progressIntent);
        SalesOrderSync soSync = new SalesOrderSync(this);
        soSync.uploadSalesOrders(deviceId);

        // Sync Collections
        publishProgress(progressStep++, 10113);
        sendBroadcast(progressIntent);
        CollectionImageSync collSync = new CollectionImageSync(this);
        collSync.uploadCollections(deviceId);

        // Sync Returns
        publishProgress(progressStep++, 10113);
        sendBroadcast(progressIntent);
        ReturnSynchronizer returnSync = new ReturnSynchronizer(this);
        returnSync.uploadReturns(deviceId);

        // Sync Expense Claims
        publishProgress(progressStep++, 10113);
        sendBroadcast(progressIntent);
        ExpenseSync expenseSync = new ExpenseSync(this);
        expenseSync.uploadExpenses(deviceId);

        // Sync Survery Data
        publishProgress(progressStep++, 10113);
        sendBroadcast(progressIntent);
        SurveySync surveySync = new SurveySync(this);
        surveySync.uploadSurveyData(deviceId);

        // Sync Customer Data
        publishProgress(progressStep++, 10113);
        sendBroadcast(progressIntent);
        CustomerSync customerSync = new CustomerSync(this);
        customerSync.uploadCustomerData(deviceId);

        // Sync Van Inventory
        publishProgress(progressStep++, 10113);
        sendBroadcast(progressIntent);
        StockSyncService stockSync = new StockSyncService(this);
        stockSync.uploadVanInventory(deviceId);

        // Sync Doc Running Numbers
        publishProgress(progressStep++, 10113);
        sendBroadcast(progressIntent);
        DocRunningNumberSync docRunSync = new DocRunningNumberSync(this);
        docRunSync.uploadDocRunningNumbers(deviceId);

        // A login skips image upload, so it publishes 12 upload steps instead of 13.
        if(!isLogin) {
            // Upload Images to Server
            publishProgress(progressStep++, 10113);
            sendBroadcast(progressIntent);
            uploadImages();
        }

        // Sync Status Log
        publishProgress(progressStep++, 10113);
        sendBroadcast(progressIntent);
        SyncLogManager syncLogManager = new SyncLogManager(this);
        syncLogManager.insertSyncStatusLog("Sync Data");
        syncLogManager.uploadSyncLogs(deviceId);
    }

    /**
     * The isLogin parameter shadows the field, and onHandleIntent passes the field's value. Every
     * download step publishes status 10112, except the "Switch User" log step, which publishes
     * 10113.
     */
    private void runDownloadSteps(Boolean isLogin, int deviceId) {
        DatabaseHelper db = new DatabaseHelper(this);
        SQLiteDatabase dbConnection = db.openDatabase(this);
        dbConnection.beginTransaction();
        try {
            // User Settings
            publishProgress(progressStep++, 10112);
            // This step downloads user data with the username and password fields, which hold
            // values only when loginFromExtras used credentials.
            StockSyncService userSync = new StockSyncService(this);
            // The session's device id is set before user data is downloaded, and registerGcmToken
            // reads it back after the commit.
            UserSession.getInstance().setDeviceId(deviceId);
            userSync.downloadUserData(isLogin, username, password, deviceId);

            // Doc Running Number Settings
            publishProgress(progressStep++, 10112);
            DocRunningNumberSync docRunSync = new DocRunningNumberSync(this);
            docRunSync.downloadDocRunningNumbers(isLogin);

            // Sync Products
            publishProgress(progressStep++, 10112);
            ProductSync productSync = new ProductSync(this);
            productSync.syncProducts(isLogin);
            // These two updates run right after the product download, inside the same transaction.
            db.updateVanInventoryUom();
            db.updateWarehouseQtyUom();

            // Sync Customers
            publishProgress(progressStep++, 10112);
            CustomerSync customerSync = new CustomerSync(this);
            customerSync.syncCustomers(isLogin);

            // Sync Routes
            publishProgress(progressStep++, 10112);
            RouteSynchronizer routeSync = new RouteSynchronizer(this);
            routeSync.downloadRoutes(isLogin);

            // Sync SO Documents
            publishProgress(progressStep++, 10112);
            SalesOrderSync soSync = new SalesOrderSync(this);
            soSync.downloadSalesOrders(isLogin);

            // Sync Invoices
            publishProgress(progressStep++, 10112);
            InvoiceSynchronizer invSync = new InvoiceSynchronizer(this);
            invSync.downloadInvoices(isLogin);

            // Sync Collections
            publishProgress(progressStep++, 10112);
            CollectionImageSync collSync = new CollectionImageSync(this);
            collSync.fetchCollections(isLogin);

            // Sync Promotions
            publishProgress(progressStep++, 10112);
            PromotionSynchronizer promoSync = new PromotionSynchronizer(this);
            promoSync.synchronize(isLogin);

            // Sync Messages & Notification
            publishProgress(progressStep++, 10112);
            MessageSynchronizer msgSync = new MessageSynchronizer(this);
            msgSync.downloadMessages(isLogin);

            // Sync Must Sell Items
            publishProgress(progressStep++, 10112);
            MustSellSync mustSellSync = new MustSellSync(this);
            mustSellSync.syncMustSells(isLogin);

            // Sync References
            publishProgress(progressStep++, 10112);
            ReferenceSync refSync = new ReferenceSync(this);
            refSync.syncReferences(isLogin);

            // Sync Returns
            publishProgress(progressStep++, 10112);
            ReturnSynchronizer returnSync = new ReturnSynchronizer(this);
            returnSync.syncReturns(isLogin);

            // Sync Replenishments
            publishProgress(progressStep++, 10112);
            ReplenishmentSynchronizer replSync = new ReplenishmentSynchronizer(this);
            replSync.downloadReplenishments(isLogin);

            // Sync app settings
            publishProgress(progressStep++, 10112);
            SettingsSync settingsSync = new SettingsSync(this);
            settingsSync.downloadSettings(isLogin);

            // Sync reports
            publishProgress(progressStep++, 10112);
            ReportSynchronizer reportSync = new ReportSynchronizer(this);
            reportSync.downloadReports(isLogin);

            // Sync expenses
            publishProgress(progressStep++, 10112);
            ExpenseSync expenseSync = new ExpenseSync(this);
            expenseSync.fetchExpenses(isLogin);

            // Sync survey data
            publishProgress(progressStep++, 10112);
            SurveySync surveySync = new SurveySync(this);
            surveySync.downloadSurveyData(isLogin);

            // Sync print invoice data
            publishProgress(progressStep++, 10112);
            PrintInvoiceDownloader printInvoiceDownloader = new PrintInvoiceDownloader(this);
            printInvoiceDownloader.downloadPrintInvoice(isLogin);

            // Sync Images from Server
            publishProgress(progressStep++, 10112);
            // Image downloads run inside the transaction, but the product images they hand to a
            // separate service are not covered by it.
            downloadImages();

            // A login sync uploads a "Switch User" status log instead of the "Sync Data" log that
            // runUploadSteps writes.
            if(isLogin) {
                publishProgress(progressStep++, 10113);
                SyncLogManager syncLogManager = new SyncLogManager(this);
                syncLogManager.insertSyncStatusLog("Switch User");
                syncLogManager.uploadSyncLogs(deviceId);
            }

            // Commit to Database
            // Reached only when no earlier step threw.
            dbConnection.setTransactionSuccessful();
        } finally {
            // A step that threw rolls the whole download back and leaves no transaction open.
            // registerGcmToken below runs after the commit and catches its own errors.
            dbConnection.endTransaction();
        }

        // Sync GCM Device Token
        registerGcmToken();
    }

    /**
     * Returns the AuthSynchronizer result, where true means failure. With no refresh token stored,
     * it returns true, so registerGcmToken skips posting.
     */
    private boolean refreshAccessToken() {
        SharedPreferences sharedPref = this.getSharedPreferences(getString(R.string.preference_synchronize), Context.MODE_PRIVATE);
        String refreshToken = sharedPref.getString(getString(R.string.pref_refreshtoken_key), "");

        AuthSynchronizer authSynchronizer = new AuthSynchronizer(SynchronizeDataIntentService.this, false, "");

        if (refreshToken.length() != 0) {
            return authSynchronizer.refreshToken(refreshToken);
        }

        return true;
    }

    /**
     * Posts the FCM token from the default preferences, together with the user id and the device
     * id stored in UserSession by runDownloadSteps, as JSON fields uid, did and iid. It sends them
     * with the stored access token as a Bearer header. Every exception is only logged, so a
     * failure here never aborts the sync or changes aborted.
     */
    private void registerGcmToken() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String fcmToken = sharedPreferences.getString(getString(R.string.pref_fcm_token_default_key), "");

        DatabaseHelper db = new DatabaseHelper(this);
        int userId = UserSession.getInstance().getUserId();
        int deviceId = UserSession.getInstance().getDeviceId();

        try {
            if(!refreshAccessToken()) {
                String wsUrl = db.getWebServiceUrl();
                // Only the host is kept from the stored web service URL. The scheme is forced to
                // https and the port comes from getHttpsSetting.
                URL serverUrl = new URL(wsUrl);
                String hostName = serverUrl.getHost();

                Uri.Builder builder = new Uri.Builder();
                builder.scheme("https")
                        .encodedAuthority(hostName + ":" + db.getHttpsSetting())
                        .appendPath(getString(R.string.ws_api_name))
                        .appendPath("api")
                        .appendPath(getString(R.string.ws_api_version))
                        .appendPath("GCMTokens");

                String urlStr = builder.build().toString();

                JSONObject jsonParam = new JSONObject();
                jsonParam.put("uid", userId);
                jsonParam.put("did", deviceId);
                jsonParam.put("iid", fcmToken);

                String params = jsonParam.toString();

                SharedPreferences mPrefs = this.getSharedPreferences(getString(R.string.preference_synchronize), Context.MODE_PRIVATE);
                String accessToken = "Bearer " + mPrefs.getString(getString(R.string.pref_accesstoken_key), "");

                SyncHttpClient syncHttpClient = new SyncHttpClient(this);
                String serverResponse = syncHttpClient.postWithAuth(urlStr, params, accessToken);

                Log.i(LOG_TAG, serverResponse);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
    }

    /**
     * Uploads pending images through the per-type synchronizers: asset, cheque, bank, survey,
     * expense, then customer images. isApp016Enabled chooses between the variants that take the
     * application context and those that don't. The logged figures are device-wide TrafficStats
     * totals, divided by 1000 with integer division: 2,500 ms logs "2s" and 1,999 bytes logs
     * "1KB".
     */
    private void uploadImages() {
        long t = System.currentTimeMillis();
        long startRx = TrafficStats.getTotalRxBytes();
        long startTx = TrafficStats.getTotalTxBytes();

        // Sync Customer Data
        CustomerSync customerSync = new CustomerSync(this);

        // Sync Collections
        CollectionImageSync collSync = new CollectionImageSync(this);

        // Sync Survey Data
        SurveySync surveySync = new SurveySync(this);

        // Sync Expense Claims
        ExpenseSync expenseSync = new ExpenseSync(this);

        DatabaseHelper databaseHelper = new DatabaseHelper(this);

        if(databaseHelper.isApp016Enabled()) {
            customerSync.queueAssetImageUploads(getApplicationContext());

            collSync.uploadChequeImagesToS3(getApplicationContext());
            collSync.uploadBankImagesToS3(getApplicationContext());

            surveySync.uploadPendingImages(getApplicationContext());

            expenseSync.uploadImagesToCloud(getApplicationContext());

            customerSync.queueCustomerImageUploads(getApplicationContext());
        } else {
            customerSync.uploadAssetImages();
            collSync.uploadChequeImages();
            collSync.uploadBankImages();
            surveySync.uploadSurveyImages();
            expenseSync.uploadImages();

            // Sync Customer Images
            customerSync.uploadCustomerImages();
        }

        long finalT = System.currentTimeMillis();
        long finalRx = TrafficStats.getTotalRxBytes();
        long finalTx = TrafficStats.getTotalTxBytes();
        Log.i(LOG_TAG,"Upload Images Time: " + ((finalT-t)/1000) +"s");
        Log.i(LOG_TAG,"Upload Images Data \n UP: " +
                (finalTx-startTx)/1000 +"KB \n DOWN: " +
                (finalRx-startRx)/1000 +"KB");
    }

    /**
     * Downloads images in the same type order as uploadImages, choosing the variant set with the
     * same isApp016Enabled check. It is called as the last step inside the download transaction.
     */
    private void downloadImages() {
        long t = System.currentTimeMillis();
        long startRx = TrafficStats.getTotalRxBytes();
        long startTx = TrafficStats.getTotalTxBytes();

        // Sync Customer Data
        CustomerSync customerSync = new CustomerSync(this);

        // Sync Collections
        CollectionImageSync collSync = new CollectionImageSync(this);

        // Sync Survey Data
        SurveySync surveySync = new SurveySync(this);

        // Sync Expense Claims
        ExpenseSync expenseSync = new ExpenseSync(this);

        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        if(databaseHelper.isApp016Enabled()) {
            customerSync.downloadMissingAssetImages(getApplicationContext());
            collSync.downloadChequeImages(getApplicationContext());
            collSync.downloadBankImages(getApplicationContext());
            surveySync.downloadSurveyImages(getApplicationContext());
            expenseSync.cacheAndDownloadImages(getApplicationContext());
            customerSync.downloadMissingCustomerImages(getApplicationContext());
        } else {
            customerSync.downloadAssetImages();
            collSync.retryChequeImageDownloads();
            collSync.retryBankImageDownloads();
            surveySync.downloadSurveyImagesFromServer();
            expenseSync.downloadImages();
            customerSync.downloadCustomerImages();
        }

        // Sync product images
        Intent productImageIntent = new Intent(this, ProductImageDownloadService.class);
        startService(productImageIntent);

        long finalT = System.currentTimeMillis();
        long finalRx = TrafficStats.getTotalRxBytes();
        long finalTx = TrafficStats.getTotalTxBytes();
        Log.i(LOG_TAG,"Download Images Time: " + ((finalT-t)/1000) +"s");
        Log.i(LOG_TAG,"Download Images Data \n UP: " +
                (finalTx-startTx)/1000 +"KB \n DOWN: " +
                (finalRx-startRx)/1000 +"KB");
    }

    /**
     * Handles one sync request from start to exit. It resets aborted and isLogin and sets the
     * stored progress preference to "10". Every path, including no network, auth abort and
     * exceptions, ends by clearing the synchronizing flag and broadcasting status 10118.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String lastSyncDate;
        prefs = this.getSharedPreferences(getString(R.string.preference_synchronize), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        aborted = false;
        isLogin = false;

        AmountFormatter amountFormatter = new AmountFormatter(this);
        // One intent is reused for all non-step broadcasts, so its extras build up: later
        // broadcasts still carry the status 10110 progress value and any error set earlier, unless
        // overwritten.
        progressIntent = new Intent();
        progressIntent.setAction("com.dravedex.sfa1.Synchronization.ACTION_PUBLISH_PROGRESS");
        progressIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // Reset Progress Bar to Min
        editor.putString(getString(R.string.pref_progressbar_current_key), String.valueOf(10)).apply();

        if(!amountFormatter.isNetworkAvailable()) {
            // Alert restriction warning
            progressIntent.putExtra("status", 10116);
            // The error text is shown by the receiver's retry handling. Marking the run aborted
            // skips the completion broadcast, but the exit still runs.
            progressIntent.putExtra("error", getString(R.string.err_require_internet_access));
            sendBroadcast(progressIntent);

            // Abort sync
            aborted = true;
        } else {
            // Signal sync start
            progressIntent.putExtra("status", 10110);
            // This progress extra stays on progressIntent for every later reuse of it.
            progressIntent.putExtra("progress", progressStep++);
            sendBroadcast(progressIntent);

            // Register the starting time
            long t2 = System.currentTimeMillis();
            long startRx2 = TrafficStats.getTotalRxBytes();
            long startTx2 = TrafficStats.getTotalTxBytes();

            // Exceptions from authentication, device registration or any step are caught below, so
            // the exit code after this block always runs.
            try {
                // Skip if sync was aborted
                if(!aborted) {
                    // Authenticate with refresh token or credentials
                    Bundle extras = intent.getExtras();
                    loginFromExtras(extras);

                    // No Login, No Access
                    if(!aborted) {
                        // Register device
                        StockSyncService stockSync = new StockSyncService(this);
                        int deviceId = stockSync.registerDevice();

                        // Single Task Sync
                        singleTask = extras.getString("singleTask", "");
                        // The "singleTask" extra is read again with a default of "". A missing
                        // value therefore runs a full sync, while any value other than "upload" or
                        // "download" runs no steps and still counts as success.
                        if(!singleTask.isEmpty()) {

                            switch (singleTask) {
                                case "upload":
                                    runUploadSteps(deviceId);
                                    break;

                                case "download":
                                    runDownloadSteps(isLogin, deviceId);
                                    break;
                            }
                        }
                        // Full Sync
                        else {
                            // A full sync uploads local changes before downloading server data.
                            runUploadSteps(deviceId);
                            runDownloadSteps(isLogin, deviceId);
                        }
                    }
                }
            } catch (Exception e) {
                // Reports the failure as status 10114 on the shared intent, so the receiver shows
                // the retry snackbar.
                progressIntent.putExtra("status", 10114);
                sendBroadcast(progressIntent);

                Log.d(LOG_TAG, e.getMessage(), e);
                aborted = true;
            } finally {
                // Runs after success or failure. Only a run that was never aborted broadcasts
                // completion and records the last sync date.
                if (!aborted) {
                    // Signal sync complete
                    progressIntent.putExtra("status", 10111);
                    sendBroadcast(progressIntent);

                    if(isLogin) {
                        clearUnsyncFlags();
                    }

                    // Store the current Time as 'Last Sync Date'
                    AmountFormatter formatter = new AmountFormatter(this);
                    lastSyncDate = formatter.currentTimestamp();
                    // Only staged in the editor here; the apply after this block writes it.
                    editor.putString(getString(R.string.pref_lastsyncdate_key), lastSyncDate);

                    Log.i(LOG_TAG, "Sync Process Completed Successfully");
                }
            }


            // Calculate Total Time Taken for Sync
            long finalT2 = System.currentTimeMillis();
            // Time and traffic are measured from the start signal through the end of the sync.
            long finalRx2 = TrafficStats.getTotalRxBytes();
            long finalTx2 = TrafficStats.getTotalTxBytes();
            Log.i(LOG_TAG,"Sync Data Time: " + ((finalT2-t2)/1000) +"s");
            Log.i(LOG_TAG,"Network Data \n UP: " +
                    (finalTx2-startTx2)/1000 +"KB \n DOWN: " +
                    (finalRx2-startRx2)/1000 +"KB");
        }

        // Exit Sync Process
        editor.putBoolean(getString(R.string.pref_issynchronizing_key), false);
        // Writes the synchronizing flag as false on every path, and on success the staged last
        // sync date too.
        editor.apply();
        // The receiver resets and hides its progress bar on this status.
        progressIntent.putExtra("status", 10118);
        sendBroadcast(progressIntent);

        // Back to main menu on Login
        if(!aborted && isLogin) {
            // Runs only after a successful login sync. A Service must add FLAG_ACTIVITY_NEW_TASK
            // to start an activity, and CLEAR_TOP brings ActivityMain to the top of the stack. The
            // sync log tables are cleared after the "Switch User" log was uploaded during the
            // download steps.
            Intent newIntent = new Intent(this, ActivityMain.class);
            newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(newIntent);

            DatabaseHelper db = new DatabaseHelper(this);
            db.clearTable("sync_logs");
            db.clearTable("sync_error_logs");
        }
    }
}
