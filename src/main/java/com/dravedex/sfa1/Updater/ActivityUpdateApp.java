/*
 * Runs the app-update screen. It starts a background version check, then shows the installed and
 * latest versions. From here the user can either upload pending local data or enter a four-digit
 * update code to download and install the new package. Progress for both paths arrives as
 * broadcasts, handled by receivers that onResume registers and onPause unregisters, so those two
 * callbacks must stay paired. synch_click sets the "is synchronizing" flag in shared preferences,
 * and warnIfSyncInProgress reads it to block a second upload. updateNow_click relies on onResume
 * having bound downloadProgressBar, and on the settings helper created in onCreate for the stored
 * update code.
 */
package com.dravedex.sfa1.Updater;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;
import com.dravedex.sfa1.Synchronization.DatabaseSyncService;
import com.dravedex.sfa1.Synchronization.SynchronizeDataIntentService;
import com.dravedex.sfa1.Synchronization.SyncProgressReceiver;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ActivityUpdateApp extends AppCompatActivity {

    /**
     * Created in onCreate. It supplies the stored update code, the latest version name and the
     * local database that hasUnsyncedData queries.
     */
    private DatabaseHelper settings;
    /**
     * Both receivers are rebuilt in each onResume. The fields hold them so that onPause
     * unregisters the same instances that were registered.
     */
    private SyncProgressReceiver syncReceiver;
    private DownloadProgressReceiver progressReceiver;
    /**
     * Bound in onResume and made visible by updateNow_click. DownloadProgressReceiver also writes
     * percentages into it.
     */
    private ProgressBar downloadProgressBar;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Package-visible so UnsyncUpdateObserver can call it. It runs on the io scheduler thread,
     * which keeps the blocking network call in UnsyncDataUpdater off the main thread.
     */
    final void runUnsyncDataUpdate(){
        new UnsyncDataUpdater(ActivityUpdateApp.this).updateUnsyncDataBit();
    }

    private void syncUnsyncedDataInBackground() {

        try {
            // Observable.just emits one item and then completes, so the observer's onNext runs the
            // update once on an io thread and onComplete disposes it. The try only covers
            // exceptions thrown while subscribing, not failures inside the update itself.
            Observable.just("")
                    .subscribeOn(Schedulers.io())
                    .subscribe(new UnsyncUpdateObserver(this));
        }

        catch (Exception e)
        {
            Log.e("ActivityUpdateApp", String.valueOf(e.getMessage()));
        }
    }



    /**
     * Returns true when the shared "is synchronizing" flag is set, after showing a styled snackbar
     * with a Dismiss action, so the caller skips starting another upload. A missing flag counts as
     * false.
     */
    private boolean warnIfSyncInProgress() {
        SharedPreferences preferences = getSharedPreferences(getString(R.string.preference_synchronize), MODE_PRIVATE);
        boolean isSynchronizing = preferences.getBoolean(
                getString(R.string.pref_issynchronizing_key),
                false);

        if (isSynchronizing) {
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, getString(R.string.sync_error_inprogress), Snackbar.LENGTH_SHORT);
            snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.white));
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.primaryColor));
            // Looks up the snackbar's own message view by the support library's snackbar_text id
            // and recolors it, so white text stays readable on the primary-color background.
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(ContextCompat.getColor(this, R.color.white));

            snackbar.setAction("Dismiss", new SnackbarDismissListener(this, snackbar));
            snackbar.show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks five groups of tables for any row whose batchid is NULL and records one Boolean per
     * group in boolUnSync, in this order: van_inventory, the invoice group, the winvoice group,
     * the returninv group and the collection group. Each query has LIMIT 1, so getCount is only 0
     * or 1 and simply tests whether such a row exists.
     */
    private Boolean hasUnsyncedData() {
        Boolean hasUnsyncedData = false;
        final List<Boolean> boolUnSync = new ArrayList<Boolean>();
        SQLiteDatabase db = settings.openDatabase(this);
        Cursor cursor;

        cursor = db.rawQuery(
                "SELECT * FROM van_inventory WHERE batchid IS NULL LIMIT 1", null);

        if(!(cursor.getCount() == 0))
        {
            hasUnsyncedData = true;
            boolUnSync.add(hasUnsyncedData);
        }
        else
        {
            hasUnsyncedData = false;
            boolUnSync.add(hasUnsyncedData);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        cursor = db.rawQuery(
                "SELECT * FROM invoice WHERE batchid IS NULL LIMIT 1", null);
        Cursor cursor_idtl = db.rawQuery(
                "SELECT * FROM invoicedetails WHERE batchid IS NULL LIMIT 1", null);
        Cursor cursor_pc = db.rawQuery(
                "SELECT * FROM promosocond WHERE batchid IS NULL LIMIT 1", null);
        Cursor cursor_pi = db.rawQuery(
                "SELECT * FROM promosoincv WHERE batchid IS NULL LIMIT 1", null);

        // A group counts as pending if any one of its tables has a row; every table in the group
        // must be empty for it to record false.
        if (cursor.getCount() == 0 && cursor_idtl.getCount() == 0
                && cursor_pc.getCount() == 0 && cursor_pi.getCount() == 0) {
            hasUnsyncedData = false;
            boolUnSync.add(hasUnsyncedData);
        } else {
            hasUnsyncedData = true;
            boolUnSync.add(hasUnsyncedData);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
        if (!cursor_idtl.isClosed()) {
            cursor_idtl.close();
        }
        if (!cursor_pc.isClosed()) {
            cursor_pc.close();
        }
        if (!cursor_pi.isClosed()) {
            cursor_pi.close();
        }

        Cursor cursor_wav = db.rawQuery(
                "SELECT * FROM winvoice WHERE batchid IS NULL LIMIT 1", null);
        Cursor cursor_wavdtl = db.rawQuery(
                "SELECT * FROM winvoicedetails WHERE batchid IS NULL LIMIT 1", null);
        Cursor cursor_wic = db.rawQuery(
                "SELECT * FROM promoinvcond WHERE batchid IS NULL LIMIT 1", null);
        Cursor cursor_wii = db.rawQuery(
                "SELECT * FROM promoinvincv WHERE batchid IS NULL LIMIT 1", null);

        if (cursor_wav.getCount() == 0 && cursor_wavdtl.getCount() == 0
                && cursor_wic.getCount() == 0 && cursor_wii.getCount() == 0) {
            hasUnsyncedData = false;
            boolUnSync.add(hasUnsyncedData);
        } else {
            hasUnsyncedData = true;
            boolUnSync.add(hasUnsyncedData);
        }

        if (!cursor_wav.isClosed()) {
            cursor_wav.close();
        }
        if (!cursor_wavdtl.isClosed()) {
            cursor_wavdtl.close();
        }
        if (!cursor_wic.isClosed()) {
            cursor_wic.close();
        }
        if (!cursor_wii.isClosed()) {
            cursor_wii.close();
        }

        Cursor cursor_return = db.rawQuery(
                "SELECT * FROM returninv WHERE batchid IS NULL LIMIT 1", null);
        Cursor cursor_returndtl = db.rawQuery(
                "SELECT * FROM returninvdetails WHERE batchid IS NULL LIMIT 1", null);

        if (cursor_return.getCount() == 0
                && cursor_returndtl.getCount() == 0) {
            hasUnsyncedData = false;
            boolUnSync.add(hasUnsyncedData);
        } else {
            hasUnsyncedData = true;
            boolUnSync.add(hasUnsyncedData);
        }

        if (!cursor_return.isClosed()) {
            cursor_return.close();
        }
        if (!cursor_returndtl.isClosed()) {
            cursor_returndtl.close();
        }

        Cursor cursor_pay = db.rawQuery(
                "SELECT * FROM collpayment WHERE batchid IS NULL LIMIT 1", null);
        Cursor cursor_collinvoice = db.rawQuery(
                "SELECT * FROM collinvoice WHERE batchid IS NULL LIMIT 1", null);
        Cursor cursor_cheqimages = db.rawQuery(
                "SELECT * FROM chequeimages WHERE batchid IS NULL LIMIT 1",
                null);
        Cursor cursor_bankimages = db.rawQuery(
                "SELECT * FROM bankimages WHERE batchid IS NULL LIMIT 1", null);
        Cursor cursor_colldrh = db
                .rawQuery(
                        "SELECT * FROM collecthdr WHERE batchid IS NULL LIMIT 1",
                        null);

        if (cursor_pay.getCount() == 0 && cursor_collinvoice.getCount() == 0
                && cursor_cheqimages.getCount() == 0
                && cursor_bankimages.getCount() == 0
                && cursor_colldrh.getCount() == 0) {
            hasUnsyncedData = false;
            boolUnSync.add(hasUnsyncedData);
        } else {
            hasUnsyncedData = true;
            boolUnSync.add(hasUnsyncedData);
        }

        if (!cursor_pay.isClosed()) {
            cursor_pay.close();
        }
        if (!cursor_collinvoice.isClosed()) {
            cursor_collinvoice.close();
        }
        if (!cursor_cheqimages.isClosed()) {
            cursor_cheqimages.close();
        }
        if (!cursor_bankimages.isClosed()) {
            cursor_bankimages.close();
        }
        if (!cursor_colldrh.isClosed()) {
            cursor_colldrh.close();
        }

        //UnSync Data Check Point

        int i=0;
        // After the group checks, hasUnsyncedData holds only the last (collection) group's result,
        // so this loop is what makes the method return true when any group is pending. Example: if
        // only the invoice group is pending, the list is [false, true, false, false, false]. The
        // variable is false after the collection check, then entry 1 sets it to true and shows
        // "Unsync Data Index : 1".
        for (final Boolean entry : boolUnSync) {
            if(entry)
            {
                Toast.makeText(getApplicationContext(), "Unsync Data Index : "+i, Toast.LENGTH_SHORT).show();

                hasUnsyncedData = true;
            }
            i++;
        }

        return hasUnsyncedData;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_updateapp);
        // Each new instance of this screen queries the server here. VersionCheckerIntentService
        // may in turn start this activity.
        startService(new Intent(this, VersionCheckerIntentService.class));

        Toolbar toolbar = (Toolbar) findViewById(R.id.update_toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.title_appupdater));

        settings = new DatabaseHelper(this);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        TextView current_version = (TextView) findViewById(R.id.tvCurrentVersion);
        TextView new_version = (TextView) findViewById(R.id.tvNewVersion);

        // The installed version shown is a fixed string in code, not read from the package. The
        // new version name comes from the database helper.
        String current = getString(R.string.current_app_version)
                + " : 1.33.10";
        String newer = getString(R.string.new_app_version)
                + " : " + settings.getLatestVersionName();
        current_version.setText(current);
        new_version.setText(newer);


        EditText verifyCodeEditText = (EditText) findViewById(R.id.etVerifyCode);
        // Lets the keyboard's action key submit the code the same way the Update Now button does.
        verifyCodeEditText.setOnEditorActionListener(new UpdateCodeEditorListener(this, verifyCodeEditText));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both receivers were registered in onResume. Unregistering them here keeps each register
        // matched by exactly one unregister across pause/resume cycles.
        unregisterReceiver(progressReceiver);
        unregisterReceiver(syncReceiver);
    }

    @Override
    protected void onResume() {

        downloadProgressBar = (ProgressBar) findViewById(R.id.pbDownload);
        downloadProgressBar.setProgress(0);
        TextView textView = (TextView) findViewById(R.id.tvPercentage);
        LinearLayout updateLayout = (LinearLayout) findViewById(R.id.llUpdateView);
        LinearLayout syncLayout = (LinearLayout) findViewById(R.id.llSyncView);
        // New receivers are built on every resume around the current views. The download filter's
        // action and CATEGORY_DEFAULT match what AppDownloadIntentService puts on its progress
        // intent.
        progressReceiver = new DownloadProgressReceiver(this, downloadProgressBar, textView);
        syncReceiver = new SyncProgressReceiver(downloadProgressBar, coordinatorLayout, updateLayout, syncLayout);
        IntentFilter intentFilter = new IntentFilter("com.dravedex.sfa1.Updater.ACTION_DOWNLOAD_PROGRESS");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        this.registerReceiver(progressReceiver, intentFilter);
        IntentFilter intentSyncFilter = new IntentFilter("com.dravedex.sfa1.Synchronization.ACTION_PUBLISH_PROGRESS");
        intentSyncFilter.addCategory(Intent.CATEGORY_DEFAULT);
        this.registerReceiver(syncReceiver, intentSyncFilter);

        // Shows the update view only when no pending data exists; otherwise both layouts are left
        // as they are. This runs every database check, and its toasts, on each resume.
        if (!hasUnsyncedData()) {
            updateLayout.setVisibility(View.VISIBLE);
            syncLayout.setVisibility(View.INVISIBLE);
        }
        super.onResume();
    }

    /**
     * Sets the shared flag before starting SynchronizeDataIntentService, so a second tap during
     * the upload sees the sync as running and only gets the snackbar.
     */
    public void synch_click(View view) {
        if (!warnIfSyncInProgress()) {
            SharedPreferences preferences = getSharedPreferences(getString(R.string.preference_synchronize), MODE_PRIVATE);
            SharedPreferences.Editor editorSync = preferences.edit();
            editorSync.putBoolean(getString(R.string.pref_issynchronizing_key), true);
            editorSync.apply();
            Intent intent = new Intent(this, SynchronizeDataIntentService.class);
            intent.putExtra("isLogin", false);
            intent.putExtra("singleTask", "upload");
            startService(intent);
        }
    }

    /**
     * Accepts the input only when it is exactly four characters, then compares its integer value
     * with the stored update code. For example, "0042" parses to 42 and matches a stored 42, which
     * updatecode_click displays as "0042". On a failed check, the message is set as the field's
     * error and no download starts.
     */
    public void updateNow_click(View view) {
        EditText et = (EditText) findViewById(R.id.etVerifyCode);
        String VerificationCodeInput = et.getText().toString();
        String msg = null;

        if (!VerificationCodeInput.isEmpty() && VerificationCodeInput.length() == 4) {
            int codeEntered = Integer.parseInt(VerificationCodeInput);
            int actualCode = settings.getLatestUpdateCode();

            if (codeEntered == actualCode) {

                    // Hides the keyboard using the passed view's window token. When called from
                    // UpdateCodeEditorListener, that view is the field's root view.
                    if (this.getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    downloadProgressBar.setVisibility(View.VISIBLE);
                    // When pending data exists, DatabaseSyncService is started with type
                    // "unsynceddataupdate" and the server-side update runs in the background. The
                    // APK download starts right after, without waiting for either of them.
                    if (hasUnsyncedData()) {
                        Intent intent = new Intent(this, DatabaseSyncService.class);
                        intent.putExtra("type", "unsynceddataupdate");
                        startService(intent);
                        syncUnsyncedDataInBackground();
                    }
                    startService(new Intent(this, AppDownloadIntentService.class));
                    // Returning here skips setError below, which only runs after a failed check.
                    return;
            } else {
                msg = "Invalid Update Code. Please Try Again";
            }
        } else {
            msg = "Please Enter 4 Digit Update Code ";
        }

        et.setError(msg);
    }

    /**
     * Shows the stored update code zero-padded to four digits, the same width updateNow_click
     * requires, so 7 appears as "0007".
     */
    public void updatecode_click(View view) {
        String code = String.format("%04d", settings.getLatestUpdateCode());
        Toast.makeText(this, getString(R.string.update_code) + " : " + code, Toast.LENGTH_LONG)
                .show();
    }


}
