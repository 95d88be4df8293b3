/*
 * IntentService that, on its worker thread, rebuilds and then updates the van inventory report for
 * the intent's "date" extra, then broadcasts PUBLISH_PROGRESS with status 10200.
 * AppSettings.debugMode is true while the work runs and false again before the broadcast goes out.
 */
package com.dravedex.sfa1.Report;

import android.app.IntentService;
import android.content.Intent;

import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.AppSettings;

// Background service that generates the inventory report for the given date.
public class InventoryReportGeneratorService extends IntentService {

    /**
     * The name only labels the service's worker thread.
     */
    public InventoryReportGeneratorService() { super("InventoryReportGeneratorService"); }

    private void generateReport(String date) {
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        // The rebuild for the date runs before the update, in that order.
        dbHelper.rebuildVanInventoryReport(date);
        dbHelper.updateVanInventoryReport();

        AppSettings.debugMode = false;
        Intent resultIntent = new Intent();
        resultIntent.setAction("com.dravedex.sfa1.Report.PUBLISH_PROGRESS");
        resultIntent.putExtra("status", 10200);
        sendBroadcast(resultIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppSettings.debugMode = true;
        generateReport(intent.getStringExtra("date"));
    }
}
