/*
 * Walks the expenses flow from the main menu: the Expenses entry starts the list, and its add
 * button starts the details screen with a new expense number. On the pager's map tab a simulated
 * GPS fix is saved after a confirm dialog, and the expense row must then hold the latitude. On the
 * details tab a title, an amount and a camera photo are entered, and the save is confirmed; the
 * screen must finish with the image name stored. After a pause and resume the list must show one
 * row ending in 120.50, joined to the "Fuel" type, which the test never picks.
 */
package com.dravedex.sfa1.Expenses;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.dravedex.sales.ActivityMainMenu;
import com.dravedex.sales.R;
import com.dravedex.sales.Screens;
import com.dravedex.sales.UserSession;
import com.dravedex.sfa1.Common.CameraActivity;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sfa1.FreshDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Expenses from the main menu: a new expense with an amount, a photo and a saved location is listed. */
@RunWith(RobolectricTestRunner.class)
public class ExpensesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void close() throws Exception {
        FreshDatabase.drop();
    }

    private String one(SQLiteDatabase db, String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Confirms the latest android.app.AlertDialog and runs the work its button posts.
     */
    private static void yes() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anExpenseWithAPhotoAndALocationIsListed() throws Exception {
        // Two active expense types and user 5 with a sales code; the session user must be set
        // before the menu starts.
        SQLiteDatabase db = new DatabaseHelper(app).database;
        db.execSQL("INSERT INTO expense_type (expense_type_id, lname, active) VALUES (1, 'Fuel', 1), (2, 'Meals', 1)");
        db.execSQL("INSERT INTO user (userid, salescode) VALUES (5, 'S01')");
        UserSession.getInstance().setUserId(5);

        ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
        Screens.click(menu, menu.getString(R.string.expenses));
        // The list's controller is kept so the list can be paused and resumed later, making it
        // reload.
        ActivityController<ActivityExpenseMain> listController =
                Robolectric.buildActivity(ActivityExpenseMain.class, shadowOf(menu).getNextStartedActivity()).setup();
        ActivityExpenseMain list = listController.get();
        Screens.click(list, list.getString(R.string.add_expense));
        Intent open = shadowOf(list).getNextStartedActivity();
        // The details screen is opened with the expense number and a new-expense flag from the
        // list's intent.
        String expenseNo = open.getStringExtra("ExpenseNO");
        assertTrue(open.getBooleanExtra("IsNewExpenses", false));
        ActivityExpenseDetailsMain2 details = Robolectric.buildActivity(ActivityExpenseDetailsMain2.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The map tab: the device's position, saved after confirming.
        ((ViewPager) details.findViewById(R.id.vpagerExpenseDetails)).setCurrentItem(1);
        // Advances the main looper six seconds so work the map tab posts with a delay has run
        // before the location button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        details.findViewById(R.id.fab_show_current_location).performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(13.75);
        fix.setLongitude(100.5);
        fix.setTime(System.currentTimeMillis());
        // With both time and elapsed realtime set, the fix counts as complete for LocationManager.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE));
        // The provider is enabled before the fix is simulated, so the fix is delivered.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        location.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(details).clickMenuItem(R.id.actionbar_save);
        yes();
        // Saving on the map tab writes the latitude, read back as "13.75".
        assertEquals("13.75", one(db, "SELECT gps_lat FROM expenses WHERE expenseno = '" + expenseNo + "'"));

        // The details tab: type, title, amount, and a photo from the camera.
        ((ViewPager) details.findViewById(R.id.vpagerExpenseDetails)).setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) details.findViewById(R.id.tvExpenseTitle)).setText("Trip north");
        ((EditText) details.findViewById(R.id.tvAmountName)).setText("120.50");
        details.findViewById(R.id.fab_camera).performClick();
        // The camera is started for a result; its extras name the folder and file.
        Intent camera = shadowOf(details).getNextStartedActivityForResult().intent;
        File photo = new File(new File(app.getExternalFilesDir(null), camera.getStringExtra(CameraActivity.folderNameKey)),
                camera.getStringExtra(CameraActivity.imageNameKey));
        // A small file is written at the path built from the camera's extras, under the external
        // files directory, before RESULT_OK is delivered, so the screen finds an image there.
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(details).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The second save shows a support-library dialog, which
        // ShadowAlertDialog.getLatestAlertDialog does not return, so it is fetched through
        // ShadowDialog.
        shadowOf(details).clickMenuItem(R.id.actionbar_save);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the confirmed save, the details screen must finish, and its image row must hold
        // the photo's file name.
        assertTrue(details.isFinishing());
        assertEquals(photo.getName(), one(db, "SELECT imgname FROM expenseimages WHERE expenseno = '" + expenseNo + "'"));

        // The list reloads on resume and picks up the new expense.
        listController.pause().resume();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerviewExpense);
        // measure(0, 0) passes UNSPECIFIED specs; the RecyclerView creates row views only after
        // measure and layout.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        assertEquals(1, rows.getAdapter().getItemCount());
        String shown = ((TextView) rows.getChildAt(0).findViewById(R.id.tvExpenseAmount)).getText().toString();
        // endsWith allows any text before the amount on the row.
        assertTrue(shown, shown.endsWith("120.50"));
        assertEquals("Fuel", one(db, "SELECT ET.lname FROM expenses E JOIN expense_type ET ON ET.expense_type_id = E.expense_type_id"));
    }
}
