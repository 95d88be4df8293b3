/*
 * Application entry point. It turns on analytics, starts crash reporting, closes visits left open
 * by an earlier run, and installs a process-wide handler for uncaught exceptions. All of this runs
 * in onCreate before any activity starts.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.support.multidex.MultiDexApplication;

import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class SmartSalesApplication extends MultiDexApplication
{
    private void initCrashlytics()
    {
        CrashlyticsCore.Builder coreBuilder = new CrashlyticsCore.Builder();
        // The core is built explicitly with reporting enabled, then wrapped as the only kit passed
        // to Fabric.
        coreBuilder.disabled(false);
        CrashlyticsCore crashlyticsCore = coreBuilder.build();
        Kit[] kits = new Kit[1];
        Crashlytics.Builder builder = new Crashlytics.Builder();
        builder.core(crashlyticsCore);
        kits[0] = builder.build();
        Fabric.with(this, kits);
    }

    private void initAnalytics()
    {
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
    }

    // Closes visits left without an end date and not yet batched,
    // using the current time as their end date.
    private void clearStaleVisits()
    {
        Time time = new Time();
        time.setToNow();
        // The timestamp is local time in the same year-month-day 24-hour form stored in the visits
        // table.
        String currentDate = time.format("%Y-%m-%d %H:%M:%S");

        String query = "UPDATE visits SET enddte = '" + currentDate + "'" +
                " WHERE batchid IS NULL AND enddte IS NULL";

        DatabaseHelper dbClass = new DatabaseHelper(this);
        // The update runs on the main thread during startup.
        SQLiteDatabase db = dbClass.openDatabase(this);

        db.execSQL(query);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        initAnalytics();
        initCrashlytics();
        clearStaleVisits();

        // The uncaught exception handler is installed last, after analytics, crash reporting and
        // the visit update have been set up.
        Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler());
    }
}
