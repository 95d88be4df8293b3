/*
 * Main menu screen: each button handler starts one screen, and extras choose the mode of screens
 * that are shared between buttons (the customer list as route or customer info, announcements as
 * messages or promotions). The sync button reads and sets an is-synchronizing flag in the
 * synchronize preferences before starting the sync service, so a second tap while the flag is set
 * only shows a snackbar. Between onResume and onPause a receiver shows the sync's published
 * progress on this screen's progress bar and coordinator layout. Switch user goes back to the
 * login screen and closes this one.
 */
package com.dravedex.sales;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.dravedex.sfa1.Announcements.ActivityAnnouncements;
import com.dravedex.sfa1.Customer.ActivityCustomerList;
import com.dravedex.sfa1.Login.ActivityMain;
import com.dravedex.sfa1.Synchronization.SyncProgressReceiver;
import com.dravedex.sfa1.Synchronization.SynchronizeDataIntentService;

/**
 * The main menu the login screen opens after a login: one entry per top-level screen, settings and
 * exit.
 */
public class ActivityMainMenu extends AppCompatActivity {

    /**
     * The synchronize preferences file, whose is-synchronizing flag btnSync_click both reads and
     * sets.
     */
    private SharedPreferences syncPreferences;
    /**
     * Replaced on every resume; onPause must unregister this same instance, so the field always
     * holds the receiver registered last.
     */
    private SyncProgressReceiver progressReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainmenu);
        // The same private preferences file the missed-call screen writes its routes-unsynced flag
        // to.
        syncPreferences = getSharedPreferences(getString(R.string.preference_synchronize), Context.MODE_PRIVATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sync's progress shows on this screen while it is in the foreground.
        IntentFilter filter = new IntentFilter("com.dravedex.sfa1.Synchronization.ACTION_PUBLISH_PROGRESS");
        // An intent matches a filter only if each of its categories is in the filter, so
        // broadcasts carrying the default category need it added here.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The receiver gets the views themselves so it can update them, and a new one is built for
        // each resume.
        progressReceiver = new SyncProgressReceiver((ProgressBar) findViewById(R.id.synchronizeProgressBar),
                (CoordinatorLayout) findViewById(R.id.coordinatorLayout));
        registerReceiver(progressReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; without it the next resume would register a
        // second receiver next to the old one.
        unregisterReceiver(progressReceiver);
    }

    /** Manual sync: uploads, then downloads; a sync already running is only reported. */
    public void btnSync_click(View v) {
        // A missing flag counts as not synchronizing.
        if (syncPreferences.getBoolean(getString(R.string.pref_issynchronizing_key), false)) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinatorLayout), R.string.sync_error_inprogress, Snackbar.LENGTH_SHORT);
            snackbar.setAction("Dismiss", new SnackbarDismissListener(this, snackbar));
            snackbar.show();
            return;
        }
        // The flag is set before the service starts, so a quick second tap already finds it;
        // apply() updates the in-memory value at once and writes to disk in the background.
        syncPreferences.edit().putBoolean(getString(R.string.pref_issynchronizing_key), true).apply();
        Intent sync = new Intent(this, SynchronizeDataIntentService.class);
        sync.putExtra("isLogin", false);
        startService(sync);
    }

    /** The login screen in its switch-user mode (its login dialog and full download). */
    public void btnSwitchUser_click(View v) {
        Intent login = new Intent(this, ActivityMain.class);
        // With CLEAR_TOP, if the login screen is already in the task, the screens above it are
        // closed and it receives this intent instead of a new copy starting.
        login.putExtra("switchuser", true);
        login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(login);
        // Finishing also removes this menu, so Back from the login screen does not return to it.
        finish();
    }

    public void btnInventoryReport_click(View v) {
        startActivity(new Intent(this, com.dravedex.sfa1.Report.ActivityInventoryReport.class));
    }

    public void btnCallNoteReport_click(View v) {
        startActivity(new Intent(this, com.dravedex.sfa1.Report.ActivityCallNoteReport.class));
    }

    public void btnWebReport_click(View v) {
        startActivity(new Intent(this, com.dravedex.sfa1.Report.ActivityReport.class));
    }

    public void btnDailyReport_click(View v) {
        startActivity(new Intent(this, ActivityInfoDailyReport.class));
    }

    public void btnCollectionSummary_click(View v) {
        startActivity(new Intent(this, ActivityInfoCollectionSummReport.class));
    }

    public void btnRoute_click(View v) {
        // Route and customers open the same list screen; only the "activity" extra tells it which
        // mode to show.
        startActivity(new Intent(this, ActivityCustomerList.class).putExtra("activity", "route"));
    }

    public void btnCustomers_click(View v) {
        startActivity(new Intent(this, ActivityCustomerList.class).putExtra("activity", "customerinfo"));
    }

    public void btnProducts_click(View v) {
        startActivity(new Intent(this, com.dravedex.sfa1.Product.ActivityProductList.class));
    }

    public void btnExpenses_click(View v) {
        startActivity(new Intent(this, com.dravedex.sfa1.Expenses.ActivityExpenseMain.class));
    }

    public void btnReplenishment_click(View v) {
        startActivity(new Intent(this, com.dravedex.sfa1.Replenishment.ActivityReplenishmentMain.class));
    }

    public void btnMessages_click(View v) {
        // Messages and promotions share one announcements screen, told apart by the "type" extra;
        // "location" marks the menu as the caller.
        startActivity(new Intent(this, ActivityAnnouncements.class).putExtra("location", "mainmenu").putExtra("type", "message"));
    }

    public void btnPromotions_click(View v) {
        startActivity(new Intent(this, ActivityAnnouncements.class).putExtra("location", "mainmenu").putExtra("type", "promotion"));
    }

    public void btnNotifications_click(View v) {
        startActivity(new Intent(this, com.dravedex.sfa1.Notification.ActivityNotification.class));
    }

    public void btnSettings_click(View v) {
        startActivity(new Intent(this, ActivitySettingsMain.class));
    }

    public void btnExit_click(View v) {
        // Exit only finishes this screen; it does not stop a running service or close other
        // screens in the task.
        finish();
    }
}
