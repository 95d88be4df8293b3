/*
 * Login screen of the sales app. onCreate seeds defaults: the web service URL, the ports and the
 * sort preferences. It also posts an ongoing notification with an exit action, requests
 * permissions and schedules a job. onResume does one of three things: it shows sync progress
 * stored in the private "synchronize" preferences, runs the switch-user path (an unsynced-data
 * check, then the login dialog), or loads the last user from the local database into the
 * UserSession and AppSettings singletons. Login checks the credentials against the local database,
 * fills the session and opens the main menu. A synchronizing flag in those preferences blocks
 * sync, login and settings while set, and onCreate clears it once per process.
 */
package com.dravedex.sfa1.Login;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.dravedex.sales.ActivityMainMenu;
import com.dravedex.sales.ActivitySettingsMain;
import com.dravedex.sales.ActivitySettingsWebService;
import com.dravedex.sales.AmountFormatter;
import com.dravedex.sales.AppSettings;
import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.UserSession;
import com.dravedex.sfa1.Synchronization.SynchronizeDataIntentService;
import com.dravedex.sfa1.Synchronization.SyncProgressReceiver;
import com.dravedex.sfa1.Updater.VersionCheckerIntentService;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Entry activity whose state lives mostly in the UserSession and AppSettings singletons and in
 * shared preferences, not in its own fields.
 */
public class ActivityMain extends AppCompatActivity {
    DatabaseHelper databaseHelper;
    private SyncProgressReceiver progressReceiver;
    /**
     * Filled from the "switchuser" extra in onCreate. onResume uses it once and resets it to
     * false. While it is true, restoreLastUser does not open the login dialog itself.
     */
    private Boolean switchUser = false;
    /**
     * Kept so showLoginDialog can refuse to open a second dialog while one is showing, and so the
     * password editor action can dismiss it.
     */
    private AlertDialog loginDialog = null;
    /**
     * Besides its name, this object supplies the email check, the network check and the Play
     * Services check used here.
     */
    private AmountFormatter validator;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Holds the synchronizing flag, the current progress value and the logged-in flag. It is
     * assigned in onCreate, so every method that reads it must run after onCreate.
     */
    private SharedPreferences syncPreferences;
    /**
     * Static, so it survives activity recreation but starts false again in a new process.
     */
    private static boolean staleSyncFlagCleared = false;

    /**
     * Builds two PendingIntents to this activity, both with request code 0. They stay distinct
     * because the second one adds an action and a category; extras alone would not tell them
     * apart.
     */
    private void showExitNotification() {
        Intent exitIntent = new Intent(this, ActivityMain.class);
        exitIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        exitIntent.putExtra("EXIT", true);
        // FLAG_CANCEL_CURRENT drops any earlier exit PendingIntent, so the Exit action always
        // delivers EXIT=true with CLEAR_TOP.
        PendingIntent pendingExitIntent = PendingIntent.getActivity(this, 0, exitIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent intent = new Intent(this, ActivityMain.class);
        intent.putExtra("EXIT", false);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Tapping the notification body reopens the activity the way the launcher would. EXIT is
        // false there, so onCreate does not shut down.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentIntent(pendingIntent)
                .setGroup("NOTIFICATION_GROUP_KEY_APP")
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .addAction(R.drawable.ic_launcher, getString(R.string.exit), pendingExitIntent)
                .build();
        // With setOngoing this keeps the notification from being swiped away. Only the cancelAll
        // calls in btnExit_click and in the EXIT path remove it.
        notification.flags = Notification.FLAG_NO_CLEAR;
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // A fixed id means each onCreate replaces the notification instead of adding another one.
        notificationManager.notify(1000, notification);
    }

    /**
     * Starts an upload-only sync if no sync is flagged. It sets the flag first so that login,
     * settings and a second sync request see it; otherwise it only shows a toast.
     */
    final void startUploadSync() {
        if (!Boolean.valueOf(syncPreferences.getBoolean(getString(R.string.pref_issynchronizing_key), false))) {
            // Set synchronizing
            SharedPreferences.Editor editor = syncPreferences.edit();
            editor.putBoolean(getString(R.string.pref_issynchronizing_key), true);
            // commit writes synchronously, unlike apply in startDownloadSync, so the flag is on
            // disk before the service is started.
            editor.commit();

            // Upload data
            Intent syncService = new Intent(this, SynchronizeDataIntentService.class);
            syncService.putExtra("isLogin", false);
            syncService.putExtra("singleTask", "upload");
            this.startService(syncService);
        } else {
            Toast.makeText(this, this.getString(R.string.sync_error_inprogress), Toast.LENGTH_SHORT).show();
        }
    }

    private void hideKeyboard(View v) {
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Runs in this order: hide the keyboard, require the permissions, clear the password field,
     * look up the credentials locally, then fill the session and open the main menu. The activity
     * is not finished, so Back returns here.
     */
    private void performLogin(View view, String username, String password) {
        hideKeyboard(view);
        // Login stops here until all five permissions checked by hasPermissions are granted. The
        // request itself asks for seven.
        if (!hasPermissions()) {
            requestAppPermissions();
            Toast.makeText(this, getString(R.string.error_permission_denied), Toast.LENGTH_SHORT).show();
            return;
        }

        // Clear password field
        ((EditText) this.findViewById(R.id.password1)).setText("");

        // Validate login
        Cursor cursor = databaseHelper.getUserLogin(username, password);
        // A count of zero means no matching user. The cursor is closed before the error dialog is
        // shown.
        if (cursor.getCount() == 0) {
            cursor.close();
            AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(ActivityMain.this);
            confirmBuilder.setTitle(getString(R.string.app_name));
            confirmBuilder.setMessage(getString(R.string.err_login));
            confirmBuilder.setCancelable(false);
            confirmBuilder.setPositiveButton(R.string.ok, null);
            confirmBuilder.show();
        } else {
            // Only the first matching row is used.
            cursor.moveToFirst();
            // The row id (_id) is passed to updateLastLogin, while the userid column becomes the
            // session user id, as it also does in restoreLastUser.
            int uid = cursor.getInt(cursor.getColumnIndex("_id"));
            int sfaid = cursor.getInt(cursor.getColumnIndex("userid"));
            String fullname = cursor.getString(cursor.getColumnIndex("name"));
            String dbInstance = cursor.getString(cursor.getColumnIndex("dbinstance"));
            String jobtitle = cursor.getString(cursor.getColumnIndex("jobtitle"));
            int deviceId = cursor.getInt(cursor.getColumnIndex("deviceid"));
            int vehicleId = cursor.getInt(cursor.getColumnIndex("vehicleid"));
            String salesCode = cursor.getString(cursor.getColumnIndex("salescode"));
            String login = cursor.getString(cursor.getColumnIndex("login"));
            String companyname = cursor.getString(cursor.getColumnIndex("companyname"));
            int isManualFOCAllowed = cursor.getInt(cursor.getColumnIndex("ismanualfocallowed"));

            // The tax rate is read before the session is filled and stored in AppSettings
            // together with it.
            double taxRate = databaseHelper.getTaxRate();

            //Set user session
            databaseHelper.updateLastLogin(uid);
            UserSession.getInstance().setCompanyName(companyname);
            UserSession.getInstance().setManualFocAllowed(isManualFOCAllowed);
            UserSession.getInstance().setUserId(sfaid);
            UserSession.getInstance().setFullName(fullname);
            UserSession.getInstance().setDbInstance(dbInstance);
            UserSession.getInstance().setUsername(username);
            UserSession.getInstance().setJobTitle(jobtitle);
            UserSession.getInstance().setDeviceId(deviceId);
            AppSettings.getInstance().setTodayTotalAmount(taxRate);
            UserSession.getInstance().setVehicleId(vehicleId);
            UserSession.getInstance().setSalesCode(salesCode);
            UserSession.getInstance().setLogin(login);
            // The periodic sync (SyncSchedulerService) runs only once a user has logged in.
            syncPreferences.edit().putBoolean(getString(R.string.pref_isuserloggedin_key), true).apply();

            if (!cursor.isClosed()) {
                cursor.close();
            }
            Intent mainIntent = new Intent(this, ActivityMainMenu.class);
            this.startActivity(mainIntent);
        }
    }

    /**
     * Validates the form fields and, if they pass, opens the switch-user check with the entered
     * values. The credentials are not looked up in the database here.
     */
    private void validateAndLogin(EditText emailView, EditText passwordView) {
        // Hide keyboard
        View focusView = this.getCurrentFocus();

        if (focusView != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }

        emailView.setError(null);
        passwordView.setError(null);

        // Store values at the time of the login attempt.
        String email = emailView.getText().toString();
        String password = passwordView.getText().toString();

        boolean cancel = false;
        // Reused from the keyboard step to hold the field that should take focus after a
        // validation error.
        focusView = null;

        // Check for a valid email address, then for a password.
        if (email.length() == 0 || !validator.isValidEmail(email)) {
            emailView.setError(getString(R.string.error_login_email_invalid));
            focusView = emailView;
            cancel = true;
        } else if (password.length() == 0) {
            passwordView.setError(getString(R.string.error_login_password_blank));
            focusView = passwordView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with the error.
            focusView.requestFocus();
        } else if (validator.isNetworkAvailable()) {
            showSwitchUserDialog(email, password);
        } else {
            Toast.makeText(this, getString(R.string.error_require_internet_access_for_login), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts a download-only sync and passes the credentials to the service as extras, with
     * isLogin set to true. It reads the same preference file as syncPreferences. If a sync is
     * already flagged, it returns silently, with no toast, unlike startUploadSync.
     */
    void startDownloadSync(String username, String password) {
        SharedPreferences sharedPref = this.getSharedPreferences(this.getString(R.string.preference_synchronize), Context.MODE_PRIVATE);
        if (!Boolean.valueOf(sharedPref.getBoolean(getString(R.string.pref_issynchronizing_key), false))) {
            //Set synchronizing
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(this.getString(R.string.pref_issynchronizing_key), true);
            // apply updates the in-memory preferences at once, so readers in the same process see
            // the flag before the disk write finishes.
            editor.apply();

            Bundle extras = new Bundle();
            extras.putBoolean("isLogin", true);
            extras.putString("singleTask", "download");
            extras.putString("username", username);
            extras.putString("password", password);

            // Download data
            Intent syncService = new Intent(this, SynchronizeDataIntentService.class);
            syncService.putExtras(extras);
            this.startService(syncService);
        }
    }

    /**
     * The argument does not control whether the dialog can be cancelled, because the builder
     * always sets cancelable to false. It only decides whether the email field is prefilled and
     * locked.
     */
    void showLoginDialog(boolean cancellable) {
        // Guards against stacking dialogs, for example when onResume and a Cancel click both try
        // to open one.
        if (loginDialog != null && loginDialog.isShowing()) return;
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(this);
        View loginDialogView = inflater.inflate(R.layout.login_dialog, null);
        final EditText emailView = (EditText) loginDialogView.findViewById(R.id.etLogin);
        final EditText passwordView = (EditText) loginDialogView.findViewById(R.id.etPassword);
        ((Button) loginDialogView.findViewById(R.id.btnConfigWS)).setVisibility(View.VISIBLE);

        String username = UserSession.getInstance().getLoginName();
        // With cancellable false and a known login name, the user can only enter the password for
        // that account.
        if (username.length() > 0 && !cancellable) {
            emailView.setText(username);
            emailView.setEnabled(false);
        }

        //Set confirmation dialog box
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(loginDialogView);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.login), null);
        builder.setNegativeButton(getString(R.string.cancel), null);
        loginDialog = builder.create();
        // Button listeners are attached in the show listener because getButton returns the buttons
        // only after the dialog is shown. Attaching them there also replaces the default
        // auto-dismiss with the explicit dismiss calls below.
        loginDialog.setOnShowListener(dialog -> {
            final AlertDialog positive = (AlertDialog) dialog;
            positive.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
                positive.dismiss();
                hideKeyboard(v);
                validateAndLogin(emailView, passwordView);
            });

            positive.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> {
                positive.dismiss();
                hideKeyboard(v);
                // If no user is stored and switchUser is false, restoreLastUser opens a new login
                // dialog (cancellable true). Cancelling on an empty database therefore brings the
                // dialog straight back.
                restoreLastUser();
            });
        });

        passwordView.setOnEditorActionListener((textView, id, keyEvent) -> {
            // Reacts either to the custom action id R.id.login or to IME_NULL (the Enter key).
            // Unlike the button path, it validates before dismissing the dialog.
            if (id == R.id.login || id == EditorInfo.IME_NULL) {
                validateAndLogin(emailView, passwordView);
                hideKeyboard(getCurrentFocus());
                loginDialog.dismiss();
                return true;
            }
            return false;
        });
        loginDialog.show();
    }

    /**
     * Opens a second dialog with its own password field. Its OK button hands both dialogs' values
     * and the dialog itself to SwitchUserCheckCallback. Cancel only dismisses.
     */
    private void showSwitchUserDialog(String username, String password) {
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(this);
        View checkSwitchUserDialogView = inflater.inflate(R.layout.dialog_fragment_check_switch_user, null);
        final EditText passwordView = (EditText) checkSwitchUserDialogView.findViewById(R.id.etPassword);

        //Set confirmation dialog box
        AlertDialog.Builder chckSwCfrmBuilder = new AlertDialog.Builder(this);
        chckSwCfrmBuilder.setView(checkSwitchUserDialogView);
        chckSwCfrmBuilder.setCancelable(false);
        chckSwCfrmBuilder.setPositiveButton(getString(R.string.ok), null);
        chckSwCfrmBuilder.setNegativeButton(getString(R.string.cancel), null);
        final AlertDialog chckSwCfrmDialog = chckSwCfrmBuilder.create();

        // Captured because inside the anonymous listener "this" refers to the listener, not to the
        // activity.
        final ActivityMain activity = this;
        chckSwCfrmDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                final AlertDialog positive = (AlertDialog) dialog;
                // Observable.just("") emits a single item and completes.
                // subscribeOn(Schedulers.io()) makes the callback receive it on an io thread
                // instead of the main thread.
                positive.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> Observable.just("")
                        .subscribeOn(Schedulers.io())
                        .subscribe(new SwitchUserCheckCallback(activity, activity, passwordView, username, password, positive)));

                positive.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> positive.dismiss());
            }
        });
        chckSwCfrmDialog.show();
    }

    /**
     * Called on every resume, and the version check service is started only when a network
     * connection is available.
     */
    private void startVersionCheck() {
        if (validator.isNetworkAvailable()) {
            Intent versionCheck = new Intent(this, VersionCheckerIntentService.class);
            this.startService(versionCheck);
        }
    }

    /**
     * Loads the most recently logged-in user into the screen labels, the UserSession and
     * AppSettings. It sets fewer session fields than performLogin: no device id, sales code or
     * login, and it uses the login column as the username.
     */
    final void restoreLastUser() {
        Cursor cursor = databaseHelper.getLastLoggedInUser();

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            int uid = cursor.getInt(cursor.getColumnIndex("userid"));
            String fullname = cursor.getString(cursor.getColumnIndex("name"));
            String dbInstance = cursor.getString(cursor.getColumnIndex("dbinstance"));
            String jobtitle = cursor.getString(cursor.getColumnIndex("jobtitle"));
            String login = cursor.getString(cursor.getColumnIndex("login"));
            String lastSignedIn = cursor.getString(cursor.getColumnIndex("lastlogindte"));
            int vehicleId = cursor.getInt(cursor.getColumnIndex("vehicleid"));
            String companyname = cursor.getString(cursor.getColumnIndex("companyname"));
            int isManualFOCAllowed = cursor.getInt(cursor.getColumnIndex("ismanualfocallowed"));

            ((TextView) this.findViewById(R.id.textLoginUser)).setText(fullname);
            ((TextView) this.findViewById(R.id.textLogin)).setText(login);
            ((TextView) this.findViewById(R.id.txtLastLoginDate)).setText(lastSignedIn);

            UserSession.getInstance().setUserId(uid);
            UserSession.getInstance().setManualFocAllowed(isManualFOCAllowed);
            UserSession.getInstance().setCompanyName(companyname);
            UserSession.getInstance().setFullName(fullname);
            UserSession.getInstance().setDbInstance(dbInstance);
            UserSession.getInstance().setUsername(login);
            UserSession.getInstance().setJobTitle(jobtitle);
            UserSession.getInstance().setVehicleId(vehicleId);

            // getPrefixes returns its values in the order of these keys. results[i] belongs to
            // settings[i], so results[2] is the value for "20" and goes to setSetting20Value. Both
            // arrays must stay aligned when keys are added.
            String[] settings = {"1", "2", "20", "4", "5", "21", "22", "14"};
            String[] results;
            results = databaseHelper.getPrefixes(settings);
            AppSettings.getInstance().setSetting1Value(results[0]);
            AppSettings.getInstance().setSetting2Value(results[1]);
            AppSettings.getInstance().setSetting20Value(results[2]);
            AppSettings.getInstance().setSetting4Value(results[3]);
            AppSettings.getInstance().setSetting5Value(results[4]);
            AppSettings.getInstance().setSetting21Value(results[5]);
            AppSettings.getInstance().setSetting22Value(results[6]);
            AppSettings.getInstance().setSetting14Value(results[7]);
        } else if (!switchUser) {
            showLoginDialog(true);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Returns true and shows a styled snackbar when a sync is flagged. Callers return early on
     * true, so settings and login are blocked during sync.
     */
    private boolean warnIfSyncing() {
        if (syncPreferences.getBoolean(getString(R.string.pref_issynchronizing_key), false)) {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.sync_error_inprogress), Snackbar.LENGTH_SHORT);
            snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.white));
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.primaryColor));
            // snackbar_text is the id of the message TextView inside the design library's Snackbar
            // layout. It is used to recolour the message.
            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(ContextCompat.getColor(this, R.color.white));
            snackbar.setAction("Dismiss", new SnackbarDismissListener(this, snackbar));
            snackbar.show();
            return true;
        }

        return false;
    }

    /**
     * Checks six groups of tables for rows with a null batchid and returns true if any group has
     * one. LIMIT 1 keeps each count at 0 or 1. The group indexes are: 0 custasset, 1
     * van_inventory, 2 invoice tables, 3 winvoice tables, 4 return invoice tables, 5 collection
     * tables.
     */
    private Boolean hasUnsyncedData() {
        Boolean hasUnsyncData = false;

        List<Boolean> unsyncedCountIndicatorArray = new ArrayList<Boolean>();

        SQLiteDatabase db = databaseHelper.openDatabase(this);

        //Get customer asset data
        Cursor customerCursor = db.rawQuery("SELECT * FROM custasset WHERE batchid IS NULL LIMIT 1", null);
        if (customerCursor.getCount() == 0) {
            unsyncedCountIndicatorArray.add(false);
        } else {
            unsyncedCountIndicatorArray.add(true);
        }
        if (!customerCursor.isClosed()) {
            customerCursor.close();
        }

        //Get van inventory data
        Cursor vanInventoryCursor = db.rawQuery("SELECT * FROM van_inventory WHERE batchid IS NULL LIMIT 1", null);
        if (vanInventoryCursor.getCount() == 0) {
            unsyncedCountIndicatorArray.add(false);
        } else {
            unsyncedCountIndicatorArray.add(true);
        }
        if (!vanInventoryCursor.isClosed()) {
            vanInventoryCursor.close();
        }

        //Get invoice data
        Cursor invoiceCursor = db.rawQuery("SELECT * FROM invoice WHERE batchid IS NULL LIMIT 1", null);
        Cursor invoiceDetailCursor = db.rawQuery("SELECT * FROM invoicedetails WHERE batchid IS NULL LIMIT 1", null);
        Cursor invoiceFocCursor = db.rawQuery("SELECT * FROM promosocond WHERE batchid IS NULL LIMIT 1", null);
        Cursor invoicePromoCursor = db.rawQuery("SELECT * FROM promosoincv WHERE batchid IS NULL LIMIT 1", null);

        // A group counts as unsynced if any of its four tables has a pending row.
        if(invoiceCursor.getCount() == 0 && invoiceDetailCursor.getCount() == 0
                && invoiceFocCursor.getCount() == 0 && invoicePromoCursor.getCount() == 0) { unsyncedCountIndicatorArray.add(false); } else {
            unsyncedCountIndicatorArray.add(true); }

        //Close the cursor
        if (!invoiceCursor.isClosed()) {invoiceCursor.close();}
        if (!invoiceDetailCursor.isClosed()) {invoiceDetailCursor.close();}
        if (!invoiceFocCursor.isClosed()) {invoiceFocCursor.close();}
        if (!invoicePromoCursor.isClosed()) {invoicePromoCursor.close();}

        //Get winvoice data
        Cursor winvoiceCursor = db.rawQuery("SELECT * FROM winvoice WHERE batchid IS NULL LIMIT 1", null);
        Cursor winvoiceDetailCursor = db.rawQuery("SELECT * FROM winvoicedetails WHERE batchid IS NULL LIMIT 1", null);
        Cursor winvoiceFocCursor = db.rawQuery("SELECT * FROM promoinvcond WHERE batchid IS NULL LIMIT 1", null);
        Cursor winvoicePromoCursor = db.rawQuery("SELECT * FROM promoinvincv WHERE batchid IS NULL LIMIT 1", null);

        if(winvoiceCursor.getCount() == 0 && winvoiceDetailCursor.getCount() == 0
                && winvoiceFocCursor.getCount() == 0 && winvoicePromoCursor.getCount() == 0) { unsyncedCountIndicatorArray.add(false); } else {
            unsyncedCountIndicatorArray.add(true); }

        //Close the cursor
        if (!winvoiceCursor.isClosed()) {winvoiceCursor.close();}
        if (!winvoiceDetailCursor.isClosed()) {winvoiceDetailCursor.close();}
        if (!winvoiceFocCursor.isClosed()) {winvoiceFocCursor.close();}
        if (!winvoicePromoCursor.isClosed()) {winvoicePromoCursor.close();}

        //Get return invoice data
        Cursor returninvCursor = db.rawQuery("SELECT * FROM returninv WHERE batchid IS NULL LIMIT 1", null);
        Cursor returninvDetailCursor = db.rawQuery("SELECT * FROM returninvdetails WHERE batchid IS NULL LIMIT 1", null);

        if(returninvCursor.getCount() == 0 && returninvDetailCursor.getCount() == 0) {
            unsyncedCountIndicatorArray.add(false); }
        else { unsyncedCountIndicatorArray.add(true); }

        //Close the cursor
        if (!returninvCursor.isClosed()) {returninvCursor.close();}
        if (!returninvDetailCursor.isClosed()) {returninvDetailCursor.close();}

        //Get Collection data
        Cursor collPaymentCursor = db.rawQuery("SELECT * FROM collpayment WHERE batchid IS NULL LIMIT 1", null);
        Cursor collInvoiceCursor = db.rawQuery("SELECT * FROM collinvoice WHERE batchid IS NULL LIMIT 1", null);
        Cursor chequeImageCursor = db.rawQuery("SELECT * FROM chequeimages WHERE batchid IS NULL LIMIT 1", null);
        Cursor bankImageCursor = db.rawQuery("SELECT * FROM bankimages WHERE batchid IS NULL LIMIT 1", null);
        Cursor collHdrCursor = db.rawQuery("SELECT * FROM collecthdr WHERE batchid IS NULL LIMIT 1", null);

        if(collPaymentCursor.getCount() == 0 && collInvoiceCursor.getCount() == 0 && chequeImageCursor.getCount() == 0
                && bankImageCursor.getCount() == 0 && collHdrCursor.getCount() == 0) {
            unsyncedCountIndicatorArray.add(false); }
        else { unsyncedCountIndicatorArray.add(true); }

        //Close the cursor
        if (!collPaymentCursor.isClosed()) {collPaymentCursor.close();}
        if (!collInvoiceCursor.isClosed()) {collInvoiceCursor.close();}
        if (!chequeImageCursor.isClosed()) {chequeImageCursor.close();}
        if (!bankImageCursor.isClosed()) {bankImageCursor.close();}
        if (!collHdrCursor.isClosed()) {collHdrCursor.close();}

        //Start the validation
        int catchIndex = 0;
        // Worked example: if only van_inventory has a pending row, the list is [false, true,
        // false, false, false, false]. One toast "Unsync Data Index : 1" appears and the method
        // returns true.
        for (Boolean value : unsyncedCountIndicatorArray) {
            if (value == true) {
                Toast.makeText(this.getApplicationContext(), "Unsync Data Index : " + catchIndex, Toast.LENGTH_SHORT).show();
                hasUnsyncData = true;
            }
            catchIndex += 1;
        }

        return hasUnsyncData;
    }

    /**
     * Checks all five permissions without stopping early. Any single denial makes the result
     * false.
     */
    private boolean hasPermissions() {
        boolean permissionGranted = true;
        if (PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            permissionGranted = false;
        }
        if (PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)) {
            permissionGranted = false;
        }
        if (PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionGranted = false;
        }
        if (PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_BOOT_COMPLETED)) {
            permissionGranted = false;
        }
        if (PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            permissionGranted = false;
        }
        return permissionGranted;
    }

    /**
     * Below Android M this does nothing, since permissions there are granted at install time.
     * Request code 800 must match the check in onRequestPermissionsResult.
     */
    private void requestAppPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.RECEIVE_BOOT_COMPLETED,
                    Manifest.permission.READ_PHONE_STATE
            };
            requestPermissions(permissions, 800);
        }
    }

    /**
     * A stored port of 0 counts as unset and is replaced with the default from string resources.
     * Non-zero ports are left alone.
     */
    private void setDefaultPorts() {
        int httpPort = databaseHelper.getHttpSetting();
        int httpsPort = databaseHelper.getHttpsSetting();
        if (httpPort == 0) {
            String defaultHttp = getResources().getString(R.string.http_port);
            databaseHelper.setHttpSetting(defaultHttp);
        }
        if (httpsPort == 0) {
            String defaultHttps = getResources().getString(R.string.https_port);
            databaseHelper.setHttpsSetting(defaultHttps);
        }
    }

    /**
     * An empty stored URL is replaced with the resource default. Any non-empty value the user
     * configured is kept.
     */
    private void setDefaultWsUrl() {
        String wsUrl = databaseHelper.getWebServiceUrl();
        if (wsUrl.length() == 0) {
            wsUrl = getResources().getString(R.string.ws_url);
            databaseHelper.setWebServiceUrl(wsUrl);
        }
    }

    /**
     * Shown instead of the login dialog when switching user while data is unsynced. It cannot be
     * cancelled, so the user must choose Sync (RetryClickListener) or Cancel
     * (SyncChoiceClickListener).
     */
    private void showUnsyncWarning() {
        String caption = getString(R.string.warning);
        Spannable sb = new SpannableString(caption);
        // The span covers the whole caption, from 0 to its length, so the entire title is red.
        sb.setSpan(new ForegroundColorSpan(Color.RED),
                0, caption.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(sb);
        builder.setMessage(getString(R.string.unsync_data_warning));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.sync), new RetryClickListener(this));
        builder.setNegativeButton(getString(R.string.cancel), new SyncChoiceClickListener(this, this));
        builder.create().show();
    }

    public void btnConfigWS_click(View v) {
        // Opening the web service settings is blocked while a sync is flagged.
        if (warnIfSyncing()) return;

        Intent i = new Intent(this, ActivitySettingsWebService.class);
        this.startActivity(i);
    }

    public void btnExit_click(View v) {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
        finish();
    }

    public void buttonLogin_click(View view) {
        if (warnIfSyncing()) return;

        // The username comes from the textLogin label filled by restoreLastUser, not from an
        // editable field.
        performLogin(view, ((TextView) findViewById(R.id.textLogin)).getText().toString(),
                ((EditText) findViewById(R.id.password1)).getText().toString());
    }

    public void buttonStartService_click(View view) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 105 is handled. If the GPS provider is now enabled, the main menu
        // opens; otherwise only a toast is shown.
        if (requestCode == 105) {
            boolean isGPSEnables = ((LocationManager) this.getSystemService(Context.LOCATION_SERVICE))
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (!isGPSEnables) {
                Toast.makeText(this.getApplicationContext(), R.string.gps_disabled, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this.getApplicationContext(), R.string.gps_enabled, Toast.LENGTH_SHORT).show();

                //Load main menu after GPS enabled
                Intent svc = new Intent(this, ActivityMainMenu.class);
                this.startActivity(svc);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The database helper, validator and preferences are created before anything below uses
        // them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        databaseHelper = new DatabaseHelper(this);
        validator = new AmountFormatter(this);
        // Same file as startDownloadSync reads, so both paths see one synchronizing flag.
        syncPreferences = this.getSharedPreferences(this.getString(R.string.preference_synchronize), Context.MODE_PRIVATE);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        // Display app version
        String appVersion = this.getString(R.string.appversion) + " 1.33.10";
        ((TextView) this.findViewById(R.id.textAppversion)).setText(appVersion);
        // Exit if read from status bar
        if (getIntent().getBooleanExtra("EXIT", false)) {
            Objects.requireNonNull((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
            this.finish();
            System.exit(0);
        }
        // Catch switchUser variable
        Bundle extras = this.getIntent().getExtras();

        if (extras != null) {
            // getBoolean returns false when the extra is missing.
            switchUser = extras.getBoolean("switchuser");
        }
        // Use the toolbar as action bar
        this.setSupportActionBar((Toolbar) this.findViewById(R.id.mainpage_toolbar));

        // Set action bar title
        setTitle(R.string.app_name);

        //Start get instance Id
        if (validator.checkPlayServices(this)) {
            storeFcmToken();
        }

        // Show notification bar
        this.showExitNotification();

        // Set in-app default settings
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(this.getString(R.string.pref_sortby_customer_key),
                        this.getString(R.string.pref_customername_key)).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(this.getString(R.string.pref_sortby_product_key),
                        this.getString(R.string.pref_productname_key)).apply();

        // The flag persists across process restarts. Clearing it here stops a flag left behind by
        // a killed process from blocking sync and login. It is cleared only once per process, so a
        // recreated activity keeps the flag of a sync that is still running.
        if (!staleSyncFlagCleared) {
            staleSyncFlagCleared = true;
            syncPreferences.edit().putBoolean(getString(R.string.pref_issynchronizing_key), false).apply();
        }

        // Show notification on crash
        if (getIntent().getBooleanExtra("crash", false)) {
            Toast.makeText(this, "Application restarted after crash", Toast.LENGTH_SHORT).show();
        }

        // Set master settings
        this.setDefaultWsUrl();
        this.setDefaultPorts();

        // Requested on every creation. The outcome arrives in onRequestPermissionsResult with code
        // 800.
        requestAppPermissions();
        // The job is scheduled on every creation of this activity.
        com.dravedex.sfa1.Synchronization.Service.JobScheduleHelper.scheduleJob(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.options_settings, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the settings item is handled here; every other item goes to the superclass.
        if (id == R.id.actionbar_settings) {
            Intent settingsIntent = new Intent(ActivityMain.this, ActivitySettingsMain.class);
            ActivityMain.this.startActivity(settingsIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the receiver created in onResume, so registering and unregistering stay
        // paired across the lifecycle.
        this.unregisterReceiver(progressReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any denied result produces one toast. Nothing is requested again here, and other request
        // codes go to the superclass.
        if (requestCode == 800) {
            boolean isPermissionDenied = false;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    isPermissionDenied = true;
                }
            }
            if (isPermissionDenied) {
                Toast.makeText(this, getString(R.string.error_permission_denied), Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Refreshes the screen from the shared sync state, then registers the progress receiver.
     */
    @Override
    public void onResume() {
        // Start version checker
        startVersionCheck();
        // Refresh progressbar when returning activity
        ProgressBar progressBar = (ProgressBar) this.findViewById(R.id.synchronizeProgressBar);

        // During a sync the saved progress is restored onto the bar; no user is restored and no
        // dialog is shown in that case.
        if (syncPreferences.getBoolean(this.getString(R.string.pref_issynchronizing_key), false)) {
            // Progress is stored as a string and parsed here. A missing value falls back to "0".
            int currentProgress = Integer.valueOf(syncPreferences.getString(this
                    .getString(R.string.pref_progressbar_current_key), "0"));
            progressBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.progressbar_custom));
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(30);
            progressBar.setProgress(currentProgress);
        } else {
            if (switchUser) {
                switchUser = false;
                if (warnIfSyncing()) return;

                // Pending unsynced data leads to the warning dialog; otherwise a fresh login
                // dialog opens.
                if (hasUnsyncedData()) {
                    showUnsyncWarning();
                } else {
                    showLoginDialog(true);
                }
            } else {
                progressBar.setVisibility(View.GONE);
                restoreLastUser();
            }
        }

        IntentFilter filter = new IntentFilter("com.dravedex.sfa1.Synchronization.ACTION_PUBLISH_PROGRESS");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // A new receiver is created on every resume, bound to this screen's progress bar and
        // layout, and listens for the publish-progress action with the default category.
        progressReceiver = new SyncProgressReceiver(progressBar, coordinatorLayout);
        this.registerReceiver(progressReceiver, filter);

        super.onResume();
    }

    public void storeFcmToken() {
        // The Activity-scoped listener is tied to this activity's lifecycle. The token is saved in
        // the default preferences once it arrives.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, instanceIdResult -> {
            String token = instanceIdResult.getToken();
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString(this.getString(R.string.pref_fcm_token_default_key), token).apply();
            // Log without exposing the token
            Log.e("FirebaseToken", "Token stored");
        });
    }
}
