package com.dravedex.sales;

import android.content.Intent;

import com.dravedex.sfa1.Customer.ActivityCustomerList;
import com.dravedex.sfa1.FreshDatabase;
import com.dravedex.sfa1.Report.ActivityInventoryReport;
import com.dravedex.sfa1.Report.ActivityReport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main menu, opened as the login screen opens it after a login; each entry starts its screen. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    private final ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class,
            new Intent(RuntimeEnvironment.getApplication(), ActivityMainMenu.class)).setup().get();

    @After
    public void close() throws Exception {
        FreshDatabase.drop();
    }

    /** Clicks the entry with the given label and returns the Intent it started, checking its screen. */
    private Intent entry(int label, Class<?> screen) {
        Screens.click(menu, menu.getString(label));
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void eachEntryStartsItsScreen() {
        assertEquals("route", entry(R.string.route, ActivityCustomerList.class).getStringExtra("activity"));
        assertEquals("customerinfo", entry(R.string.customers, ActivityCustomerList.class).getStringExtra("activity"));
        entry(R.string.expenses, com.dravedex.sfa1.Expenses.ActivityExpenseMain.class);
        entry(R.string.menu_inventory_report, ActivityInventoryReport.class);
        entry(R.string.menu_web_report, ActivityReport.class);
        SettingsScreensTest.open(menu, R.string.menu_settings, ActivitySettingsMain.class);
        entry(R.string.menu_callnote_report, com.dravedex.sfa1.Report.ActivityCallNoteReport.class);
        entry(R.string.title_products, com.dravedex.sfa1.Product.ActivityProductList.class);

        Screens.click(menu, menu.getString(R.string.menu_sync));
        assertEquals("com.dravedex.sfa1.Synchronization.SynchronizeDataIntentService",
                shadowOf(menu).getNextStartedService().getComponent().getClassName());
        Screens.click(menu, menu.getString(R.string.menu_exit));
        assertTrue(menu.isFinishing());
        assertTrue(entry(R.string.menu_switch_user, com.dravedex.sfa1.Login.ActivityMain.class).getBooleanExtra("switchuser", false));
    }
}
