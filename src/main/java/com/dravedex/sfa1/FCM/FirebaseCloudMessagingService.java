/*
 * Reacts to Firebase data messages by running sync work chosen by the payload's module and id
 * keys. A requestmobiledb message stores id as the salesman code and starts DatabaseSyncService
 * with type dbdumprequested. Other modules run only when the synchronization table holds a server
 * sync date for the user model. In that case products are synced, an approved replenishment, van
 * return or stock adjustment is fetched by id, and a notification reports its number and outcome.
 * Pending invoices, returns and van inventory are then uploaded. Both paths first require
 * isRefreshTokenValid() to return false, and onNewToken stores refreshed FCM tokens in shared
 * preferences.
 */
package com.dravedex.sfa1.FCM;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dravedex.sales.AmountFormatter;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;
import com.dravedex.sales.SalesOrderState;
import com.dravedex.sfa1.Synchronization.AuthSynchronizer;
import com.dravedex.sfa1.Synchronization.DatabaseSyncService;
import com.dravedex.sfa1.Synchronization.InvoiceSynchronizer;
import com.dravedex.sfa1.Synchronization.ProductSync;
import com.dravedex.sfa1.Synchronization.ReplenishmentSynchronizer;
import com.dravedex.sfa1.Synchronization.ReturnSynchronizer;
import com.dravedex.sfa1.Synchronization.StockSyncService;

import org.json.JSONObject;

public final class FirebaseCloudMessagingService extends FirebaseMessagingService
{
    /**
     * Tag for the error log written when a notification cannot be built from the fetched JSON.
     */
    private final String logTag = FirebaseCloudMessagingService.class.getSimpleName();

    @Override
    public void
    onMessageReceived(
            RemoteMessage remoteMessage)
    {
        // Messages whose data map is empty are ignored entirely, so a notification-only message
        // triggers no work here.
        if ( !remoteMessage.getData().isEmpty() ) {

            String module = remoteMessage.getData().get(
                "module"
            );
            // For database requests the id is used as a salesman code; for the other modules it is
            // parsed as a numeric document id.
            String id = remoteMessage.getData().get(
                "id"
            );

            // This handle is used only by the setup query in the branch for modules other than
            // requestmobiledb.
            SQLiteDatabase database = (
                new DatabaseHelper(this)
            ).database;

            // A message without a module key does nothing.
            if ( module != null ) {

                // Server asks for a copy of the device database
                if (module.equals("requestmobiledb")) {

                    // The dump is requested only when isRefreshTokenValid() returns false: a
                    // refresh token must be stored and AuthSynchronizer.refreshToken must return
                    // false for it.
                    if (!isRefreshTokenValid()) {

                        com.dravedex.sales.AppSettings sessionData = (
                            SalesOrderState.getInstance()
                        );
                        // The salesman code is stored in the SalesOrderState singleton before
                        // DatabaseSyncService is started.
                        sessionData.setSalesmanCode(id);

                        Intent intent = new Intent(
                            this,
                            DatabaseSyncService.class
                        );
                        intent.putExtra(
                            "type",
                            "dbdumprequested"
                        );

                        startService(intent);
                    }

                } else {

                    // The server sync date of the 'user' model acts as the setup marker: with no
                    // row nothing below runs, but the cursor is still closed.
                    Cursor cursor = database.rawQuery(
                        "SELECT syncdate_server FROM synchronization WHERE syncmodel = 'user'",
                        null
                    );

                    // Check if database is set up
                    if ( cursor.moveToFirst() ) {

                        String syncDate = cursor.getString(
                            cursor.getColumnIndex(
                                "syncdate_server"
                            )
                        );

                        // Work continues only if that date is non-empty and the refresh check
                        // returns false, the same rule as in the database request branch.
                        if ( !TextUtils.isEmpty(syncDate) &&
                             !isRefreshTokenValid() ) {

                            JSONObject jsonObject = null;

                            ProductSync productSync = (
                                new ProductSync(this)
                            );
                            // Products are synced for every module that passes these checks,
                            // before the switch, so even an unknown module name causes a product
                            // sync.
                            productSync.syncProducts(false);

                            String notificationTitle = "";

                            // An unknown module matches no case and leaves jsonObject null and the
                            // title empty. All three flags below are then false, so the product
                            // sync is its only effect.
                            switch (module) {

                                case "replenishment":

                                    ReplenishmentSynchronizer
                                    replenishmentSynchronizer = (
                                        new ReplenishmentSynchronizer(this)
                                    );

                                    int deviceId = (
                                        new DatabaseHelper(this)
                                    ).getDeviceId();

                                    // Integer.valueOf throws NumberFormatException for a null or
                                    // non-numeric id; each case calls it outside the try block
                                    // below.
                                    jsonObject = (
                                        replenishmentSynchronizer.fetchApprovedReplenishment(
                                            Integer.valueOf(id),
                                            deviceId
                                        )
                                    );

                                    notificationTitle = getString(
                                        R.string.replenish
                                    );

                                    break;

                                case "return":

                                    ReturnSynchronizer
                                    returnSync = new ReturnSynchronizer(this);
                                    jsonObject = returnSync.syncApprovedVanReturn(
                                        Integer.valueOf(id)
                                    );

                                    notificationTitle = getString(
                                        R.string.van_return
                                    );

                                    break;

                                case "adjustment":

                                    StockSyncService stockSyncService = (
                                        new StockSyncService(this)
                                    );
                                    jsonObject = (
                                        stockSyncService.fetchStockAdjustment(
                                            Integer.valueOf(id)
                                        )
                                    );

                                    notificationTitle = getString(
                                        R.string.stock_adjustment
                                    );

                                    break;
                            }

                            // These flags mirror the three switch cases, so the block below runs
                            // exactly when one case ran.
                            boolean isReplenishment = module.equals(
                                "replenishment"
                            );
                            boolean isSalesReturn = module.equals(
                                "return"
                            );
                            boolean isStockAdjustment = module.equals(
                                "adjustment"
                            );

                            if (isReplenishment || isSalesReturn || isStockAdjustment) {

                                String message;

                                // For one time approval, show notification
                                if (jsonObject != null) {

                                    // A missing number or status key makes getString throw. The
                                    // exception is logged and only the notification is skipped;
                                    // the uploads below still run.
                                    try {

                                        String number = jsonObject.getString("number");
                                        String status = jsonObject.getString("status");
                                        // Any status other than success is reported as failed; for
                                        // example, number R-12 with status success gives R-12
                                        // followed by the approved string.
                                        boolean isSuccess = status.equals("success");

                                        message = isSuccess ? (
                                            number + " " + getString(R.string.approved)
                                        ) : number + " " + getString(R.string.failed);

                                        AmountFormatter formatter = new AmountFormatter(this);

                                        // The notification id is the current time in whole seconds
                                        // cast to int, so notifications raised in different
                                        // seconds get different ids.
                                        formatter.showNotification(
                                            message,
                                            notificationTitle,
                                            (int) (System.currentTimeMillis() / 1000)
                                        );

                                    } catch (Exception e) {
                                        Log.e(logTag, e.getMessage(), e);
                                    }
                                }

                                // A negative device id skips all uploads.
                                int deviceId = (
                                    new DatabaseHelper(this)
                                ).getDeviceId();

                                if (deviceId >= 0) {

                                    (
                                        new InvoiceSynchronizer(this)
                                    ).uploadInvoices(deviceId);

                                    (
                                        new ReturnSynchronizer(this)
                                    ).uploadReturns(deviceId);

                                    // Van inventory is uploaded after return and adjustment
                                    // messages but not after replenishment; invoices and returns
                                    // are uploaded for all three.
                                    if (!isReplenishment) {

                                        (
                                            new StockSyncService(this)
                                        ).uploadVanInventory(deviceId);
                                    }
                                }
                            }
                        }
                    }

                    // The cursor is closed whether or not the setup row was found.
                    if ( !cursor.isClosed() ) {
                        cursor.close();
                    }
                }
            }
        }
    }

    /**
     * Returns true when no refresh token is stored in the preference_synchronize file. Otherwise
     * it returns what AuthSynchronizer.refreshToken returns for the stored token, and callers
     * proceed only on false.
     */
    private boolean
    isRefreshTokenValid()
    {
        SharedPreferences sharedPreferences = getSharedPreferences(
            getString(R.string.preference_synchronize),
            Context.MODE_PRIVATE
        );

        boolean isInvalid = true;

        String refreshToken = sharedPreferences.getString(
            getString(R.string.pref_refreshtoken_key),
            ""
        );

        AuthSynchronizer authSynchronizer = (
            new AuthSynchronizer(this, false, "")
        );

        if ( !refreshToken.isEmpty() ) {

            isInvalid = authSynchronizer.refreshToken(
                refreshToken
            );
        }

        return isInvalid;
    }

    /**
     * This and the next two overrides only delegate to the superclass.
     */
    @Override
    public void
    onDeletedMessages()
    {
        super.onDeletedMessages();
    }

    @Override
    public void
    onMessageSent(
            String s)
    {
        super.onMessageSent(s);
    }

    @Override
    public void
    onSendError(String s,
                Exception e)
    {
        super.onSendError(s, e);
    }

    /**
     * Saves each new FCM token under pref_fcm_token_default_key in the default shared preferences,
     * a different file from the preference_synchronize file read by isRefreshTokenValid. apply
     * writes it asynchronously.
     */
    @Override
    public void
    onNewToken(String token)
    {
        super.onNewToken(token);

        SharedPreferences sharedPreferences = (
            PreferenceManager.getDefaultSharedPreferences(
                this
            )
        );
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(
            getString(R.string.pref_fcm_token_default_key),
            token
        );

        editor.apply();
    }
}
