/*
 * Drives the main menu screen under Robolectric and checks the Intent each entry sends and the
 * extras that tell shared screens apart. The entry helper pops the next queued start request and
 * compares its class name without launching the screen, so one menu instance can be clicked
 * through all entries in turn. The sync test starts a local web service in a temporary folder and
 * signs in before the menu is built. It drains every queued service start so a doubled sync would
 * show, then runs the single sync Intent by hand. Each test ends by resetting RxJava hooks and
 * dropping the database.
 */
package com.dravedex.sales;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dravedex.sfa1.Customer.ActivityCustomerList;
import com.dravedex.sfa1.FreshDatabase;
import com.dravedex.sfa1.Login.ActivityMain;
import com.dravedex.sfa1.Report.ActivityInventoryReport;
import com.dravedex.sfa1.Report.ActivityReport;
import com.dravedex.sfa1.Synchronization.SynchronizeDataIntentService;
import com.dravedex.sfa1.Synchronization.WebServiceRun;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.plugins.RxJavaPlugins;
import stub.webservice.WebServiceStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main menu, opened as the login screen opens it after a login; each entry starts its screen. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Gives the local web service a fresh directory per test; JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by each test before entry() is called, because entry() clicks on this instance.
     */
    private ActivityMainMenu menu;

    @After
    public void close() throws Exception {
        // RxJavaPlugins.reset puts every RxJava hook back to its default, so hooks from one test
        // cannot reach the next.
        RxJavaPlugins.reset();
        FreshDatabase.drop();
    }

    private ActivityMainMenu menu() {
        // setup() runs the create, start and resume steps, so the menu's views exist and can be
        // clicked.
        return Robolectric.buildActivity(ActivityMainMenu.class, new Intent(app, ActivityMainMenu.class)).setup().get();
    }

    /** Clicks the entry with the given label and returns the Intent it started, checking its screen. */
    private Intent entry(int label, Class<?> screen) {
        // Screens.click also idles the main looper, so the click's start request is queued before
        // it is read.
        Screens.click(menu, menu.getString(label));
        // getNextStartedActivity removes the request from the queue, so the next call sees only
        // the next click's Intent; it returns null if nothing started, and the next line would
        // then fail.
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void eachEntryStartsItsScreen() {
        menu = menu();
        // Route and customer info open the same list screen; only the "activity" extra tells them
        // apart.
        assertEquals("route", entry(R.string.route, ActivityCustomerList.class).getStringExtra("activity"));
        assertEquals("customerinfo", entry(R.string.customers, ActivityCustomerList.class).getStringExtra("activity"));
        entry(R.string.expenses, com.dravedex.sfa1.Expenses.ActivityExpenseMain.class);
        entry(R.string.menu_inventory_report, ActivityInventoryReport.class);
        entry(R.string.menu_web_report, ActivityReport.class);
        // Settings goes through the shared open() helper, which also builds the settings screen,
        // so its request is consumed there.
        SettingsScreensTest.open(menu, R.string.menu_settings, ActivitySettingsMain.class);
        entry(R.string.menu_callnote_report, com.dravedex.sfa1.Report.ActivityCallNoteReport.class);
        entry(R.string.title_products, com.dravedex.sfa1.Product.ActivityProductList.class);
        // Messages and promotions share the announcements screen and differ only in the "type"
        // extra.
        assertEquals("message", entry(R.string.menu_messages, com.dravedex.sfa1.Announcements.ActivityAnnouncements.class).getStringExtra("type"));
        assertEquals("promotion", entry(R.string.menu_promotions, com.dravedex.sfa1.Announcements.ActivityAnnouncements.class).getStringExtra("type"));
        entry(R.string.menu_notifications, com.dravedex.sfa1.Notification.ActivityNotification.class);
        entry(R.string.replenish, com.dravedex.sfa1.Replenishment.ActivityReplenishmentMain.class);

        Screens.click(menu, menu.getString(R.string.menu_exit));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void afterALoginTheManualSyncRunsOnceInFullAndSwitchUserReturnsToTheLogin() throws Exception {
        // The service is stopped in the finally block, so a failing assertion still shuts it down.
        WebServiceStub stub = WebServiceRun.start(folder.newFolder("ws"));
        try {
            WebServiceRun.signIn("anna@example.com", "anna123", "2468");
            menu = menu();
            // Mode 0 is MODE_PRIVATE; this is the same preference file the assertions below read.
            SharedPreferences sync = app.getSharedPreferences(app.getString(R.string.preference_synchronize), 0);
            // Clearing the last-sync date first means a non-empty value afterwards can only come
            // from this run.
            sync.edit().remove(app.getString(R.string.pref_lastsyncdate_key)).apply();

            Screens.click(menu, menu.getString(R.string.menu_sync));
            // A second tap while it runs only says so.
            Screens.click(menu, menu.getString(R.string.menu_sync));
            // The second tap has to put the in-progress text somewhere in the menu's view tree.
            assertNotNull(Screens.find(menu.getWindow().getDecorView(), menu.getString(R.string.sync_error_inprogress)));
            Intent run = null;
            // Drains every started service, not just the first, so a second sync Intent queued by
            // the second tap would trip the "one sync only" check.
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                if (next.getComponent().getClassName().equals(SynchronizeDataIntentService.class.getName())) {
                    assertNull("one sync only", run);
                    run = next;
                }
            }
            // The default passed here is true, so the check passes only if the menu set isLogin to
            // false.
            assertFalse(run.getBooleanExtra("isLogin", true));
            // No singleTask extra means the run covers everything, not one table.
            assertNull(run.getStringExtra("singleTask"));
            // handleIntent runs the service's work on the test thread, so its results can be read
            // right after.
            Robolectric.buildIntentService(SynchronizeDataIntentService.class, run).create().handleIntent();
            // The last-sync date is kept only when the whole run went through.
            assertFalse(sync.getString(app.getString(R.string.pref_lastsyncdate_key), "").isEmpty());
            // The default is true, so this passes only if the run cleared the flag.
            assertFalse(sync.getBoolean(app.getString(R.string.pref_issynchronizing_key), true));

            // Switch user goes back to the login screen with switchuser set, and the menu itself
            // finishes.
            assertTrue(entry(R.string.menu_switch_user, ActivityMain.class).getBooleanExtra("switchuser", false));
            assertTrue(menu.isFinishing());
        } finally {
            stub.stop();
        }
    }
}
