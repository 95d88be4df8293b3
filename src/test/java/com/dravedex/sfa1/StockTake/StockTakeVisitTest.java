/*
 * Runs a stock take inside a visit without the SalesFlow fixture. It seeds the catalogue and one
 * customer, sets the session, and counts two products unit by unit, with the list screen rebuilt
 * between the two counts. It then saves and checks the stocktake rows, the unsynced flag and the
 * report text, both for this customer and for one with no counts. AsyncTasks run inline, and the
 * database is dropped after the test.
 */
package com.dravedex.sfa1.StockTake;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.dravedex.sales.ActivityVisitMain;
import com.dravedex.sales.AppSettings;
import com.dravedex.sales.R;
import com.dravedex.sales.UserSession;
import com.dravedex.sfa1.Catalogue;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sfa1.FreshDatabase;
import com.dravedex.sfa1.Report.ActivityStockTakeReport;
import com.dravedex.sfa1.Report.ActivityStockTakeReportTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static com.dravedex.sales.Screens.click;
import static com.dravedex.sfa1.Steps.next;
import static com.dravedex.sfa1.Steps.one;
import static com.dravedex.sfa1.Steps.start;
import static com.dravedex.sfa1.Steps.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Stock take in a visit of customer 3 by user 9, and the stock-take report of it. */
@RunWith(RobolectricTestRunner.class)
public class StockTakeVisitTest {

    /**
     * Resets the executor override and drops the database so the next test starts empty.
     */
    @After
    public void drop() throws Exception {
        ShadowPausedAsyncTask.reset();
        FreshDatabase.drop();
    }

    /** Opens the product in the list's row and types a count per unit (carton, piece). */
    private static void count(ActivityStockTakeMain stockTake, int row, String cartons, String pieces) {
        RecyclerView products = stockTake.findViewById(R.id.recyclerviewProduct);
        products.scrollToPosition(row);
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        products.findViewHolderForAdapterPosition(row).itemView.performClick();
        ActivityStockTakeProduct product = next(ActivityStockTakeProduct.class);
        RecyclerView units = product.findViewById(R.id.rvProductUom);
        ((EditText) units.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvProductQuantity)).setText(cartons);
        ((EditText) units.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvProductQuantity)).setText(pieces);
        // Leaves through the back button found by its text; the counts taken so far must survive
        // this, as the later assertions show.
        click(product, product.getString(R.string.stocktake_back));
    }

    @Test
    public void countingTwoProductsSavesTheirLinesForTheVisitAndTheReportShowsThem() throws Exception {
        // Set inside the test because this class has no @Before.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context app = RuntimeEnvironment.getApplication();
        DatabaseHelper db = new DatabaseHelper(app);
        Catalogue.insert(db.database);
        db.database.execSQL("INSERT INTO customer (_id, customerid, code, name, active) VALUES (1, 3, 'C3', 'Corner Shop', 1)");
        // As the customer screen leaves the session for the shop the visit is started in.
        AppSettings.getInstance().setCurrentRowId(1);
        AppSettings.getInstance().setRouteId(1);
        AppSettings.getInstance().setDistanceLimit(3);
        UserSession.getInstance().setUserId(9);

        ActivityVisitMain visit = start(ActivityVisitMain.class, new Intent(app, ActivityVisitMain.class));
        // After the visit starts, getWarehouseId returns the visitid that the stocktake rows must
        // carry.
        String visitId = String.valueOf(AppSettings.getInstance().getWarehouseId());
        click(visit, visit.getString(R.string.cust_stocktake));
        ActivityStockTakeMain stockTake = next(ActivityStockTakeMain.class);
        count(stockTake, 0, "2", "3");
        // The device turns before the save: the screen is made again from its saved state.
        stockTake = Robolectric.buildActivity(ActivityStockTakeMain.class, stockTake.getIntent()).setup(new Bundle()).get();
        // Second product: no cartons typed, 5 pieces.
        count(stockTake, 1, "", "5");
        click(stockTake, stockTake.getString(R.string.stocktake_save));
        yes();

        // In puomid order the first product's units read 2 and 3, and the second's read 0 (the
        // blank carton) and 5. The ORDER BY in the subquery fixes the order GROUP_CONCAT joins
        // them in.
        assertEquals("10:2|11:3|20:0|21:5", one("SELECT GROUP_CONCAT(puomid || ':' || lqty1, '|') FROM (SELECT * FROM stocktake"
                + " WHERE custid = 3 AND visitid = " + visitId + " AND userid = 9 ORDER BY puomid)"));
        // total_qty joins the unit counts with a slash, cartons first: 2 and 3 give "2/3".
        assertEquals("2/3", one("SELECT total_qty FROM stocktake WHERE productid = 100"));
        // Saving must set the stock-take unsynced flag in the synchronize preferences.
        assertTrue(app.getSharedPreferences(app.getString(R.string.preference_synchronize), Context.MODE_PRIVATE)
                .getBoolean(app.getString(R.string.pref_stocktake_unsync_key), false));

        click(visit, visit.getString(R.string.cust_stocktake_report));
        Intent report = org.robolectric.Shadows.shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(ActivityStockTakeReport.class.getName(), report.getComponent().getClassName());
        // The report is built for the customer id the Intent carries. Each line ends with the same
        // slash form, so the second product shows 0/5.
        assertEquals("Cola: 0 0 0 0 2/3\nSoda: 0 0 0 0 0/5\n", ActivityStockTakeReportTest.report(report.getIntExtra("customerid", 0)));
        // Customer 4 has no counts, so its report is empty.
        assertEquals("", ActivityStockTakeReportTest.report(4));
    }
}
