/*
 * Seeds one product with a single piece unit and a price, then records three van movements for it
 * through the database helper. The report is opened the way the main menu opens it. Its generate
 * click starts a report service whose handler the test runs directly, and idling the looper
 * delivers the result to the screen. The list groups reuse the Order class, holding the product
 * name as the customer name, the value as the status and the quantity as an item's reference. The
 * quantity filter spinner is then switched to check which choices keep the product.
 */
package com.dravedex.sfa1.Report;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravedex.sales.ActivityMainMenu;
import com.dravedex.sales.R;
import com.dravedex.sales.Screens;
import com.dravedex.sales.UserSession;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sfa1.FreshDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The van inventory report, opened from the main menu, totals what the van holds after its movements. */
@RunWith(RobolectricTestRunner.class)
public class ActivityInventoryReportTest {

    @After
    public void close() throws Exception {
        FreshDatabase.drop();
    }

    @Test
    public void reportTotalsTheVanAfterASaleAndAReturn() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.database;
        db.execSQL("INSERT INTO product (productid, refno, lname, productgroupid, productvariantid) VALUES (10, 'P10', 'Soda', 1, 1)");
        db.execSQL("INSERT INTO uom (uomid, lname) VALUES (1, 'PCS')");
        db.execSQL("INSERT INTO puom (puomid, productid, uomid, ldu, islduom) VALUES (100, 10, 1, 1, 1)");
        db.execSQL("INSERT INTO productprice (puomid, pricegroupid, listprice, active) VALUES (100, 1, 2.5, 1)");
        // The session user id is set to 5, the same value passed as the fourth argument of each
        // movement below.
        UserSession.getInstance().setUserId(5);
        // A replenishment of 24, a van sale of 5 and a customer return of 2, as those screens record them.
        helper.insertVanInventory(0, 1, 3, 5, 10, 1, 0, 24, 1, 0, "", "", 0, 0, "", "");
        helper.insertVanInventory(0, 4, 3, 5, 10, 1, 0, 5, 0, 0, "", "INV1", 0, 0, "", "");
        helper.insertVanInventory(0, 3, 3, 5, 10, 1, 0, 2, 0, 0, "RET1", "", 0, 0, "", "");

        ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
        Screens.click(menu, menu.getString(R.string.menu_inventory_report));
        Intent opened = shadowOf(menu).getNextStartedActivity();
        ActivityInventoryReport report = Robolectric.buildActivity(ActivityInventoryReport.class, opened).setup().get();

        Screens.click(report, report.getString(R.string.generate_report));
        // The click only starts the service; building it and calling onHandleIntent runs the
        // report on the test thread.
        Intent generate = shadowOf(report).getNextStartedService();
        Robolectric.buildIntentService(InventoryReportGeneratorService.class, generate).get().onHandleIntent(generate);
        // Idling delivers the service's result to the screen.
        ShadowLooper.idleMainLooper();

        // The good stock, the condition filter's first choice, is shown once the report is ready, the filter bar still closed.
        ExpandableListView list = (ExpandableListView) report.findViewById(R.id.lvInventoryReport);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        com.dravedex.sales.Classes.Order soda = (com.dravedex.sales.Classes.Order) list.getExpandableListAdapter().getGroup(0);
        assertEquals("Soda", soda.getCustomerName());
        // 52.5 is 21 × 2.5, the stock times its list price.
        assertEquals("52.5", soda.getStatus());
        // The quantity is shown with slashes and spaces around it, which are stripped before
        // comparing.
        assertEquals("21", soda.getItems().get(0).getReference().replace("/", "").trim());
        assertTrue(((TextView) report.findViewById(R.id.txtTotalSummary)).getText().toString().contains("52.5"));

        // "All" quantities keeps the product in stock; "Quantity 0" drops it.
        Spinner quantity = (Spinner) report.findViewById(R.id.spNonZero);
        // Position 2 is the "All" choice and position 1 the "Quantity 0" choice; each change
        // applies once the looper idles.
        quantity.setSelection(2);
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        quantity.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
    }
}
