/*
 * Builds the customer screen for a seeded shop, registers a camera app that answers image capture,
 * and opens the customer photos screen. takePhoto drives CameraActivity for real, writes a JPEG
 * where the gallery asked, and forwards the results by hand. After each save the gallery is
 * reopened and customerimages is read column by column. The test checks that a save adds only the
 * new photo and that a long-pressed photo becomes the only default.
 */
package com.dravedex.sales;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.dravedex.sfa1.Common.CameraActivity;
import com.dravedex.sfa1.Customer.ActivityCustomerGallery2;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sfa1.FreshDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A photo taken for a customer from the customer screen is saved to the customer and listed. */
@RunWith(RobolectricTestRunner.class)
public class CustomerGalleryTest {

    @After
    public void close() throws Exception {
        FreshDatabase.drop();
    }

    /**
     * Set at the start of the test; takePhoto needs it for the external files dir.
     */
    private Application app;

    /** Takes a photo from the gallery screen through the camera screen, as a capture app would answer. */
    private File takePhoto(ActivityCustomerGallery2 gallery) throws Exception {
        // Moving the clock two seconds gives each photo of the test a different name from the one
        // before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // photo names carry the second
        gallery.findViewById(R.id.fab_camera).performClick();
        // The camera screen hands a file to the capture app, which writes the picture into it.
        Intent toCamera = shadowOf(gallery).getNextStartedActivityForResult().intent;
        // CameraActivity is built from the gallery's own intent and in turn starts the capture
        // activity registered in the test.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        // The picture is written into customers under the external files dir with the name the
        // gallery asked for.
        File photo = new File(new File(app.getExternalFilesDir(null), "customers"), toCamera.getStringExtra(CameraActivity.imageNameKey));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.isFinishing());
        // The activities are built separately, so the camera screen's result code and data are
        // handed to the gallery by hand.
        shadowOf(gallery).receiveResult(toCamera, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return photo;
    }

    /**
     * Presses the positive button of the latest support AlertDialog and idles, so the dialog's
     * posted work is done.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the photos screen from the customer screen by its label and idles so the screen's
     * posted loading runs.
     */
    private ActivityCustomerGallery2 open(Activity shop) {
        ActivityCustomerGallery2 gallery = SettingsScreensTest.open(shop, R.string.cust_photos, ActivityCustomerGallery2.class);
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    private static RecyclerView listed(ActivityCustomerGallery2 gallery) {
        RecyclerView list = gallery.findViewById(R.id.recycler_imagegallery);
        // Measuring and laying out in a 480 by 1600 box makes the RecyclerView create its rows,
        // which findViewHolderForAdapterPosition needs.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private String column(SQLiteDatabase db, String column) {
        // Joins the column's values in _id order, each followed by ';', e.g. two rows give "a;b;"
        // and none gives "".
        StringBuilder values = new StringBuilder();
        try (Cursor c = db.rawQuery("SELECT " + column + " FROM customerimages WHERE custid = ? ORDER BY _id",
                new String[]{String.valueOf(Shop.CUSTOMER)})) {
            while (c.moveToNext()) {
                values.append(c.getString(0)).append(';');
            }
        }
        return values.toString();
    }

    /** Saving keeps one row per photo (earlier ones are not inserted again); the chosen default is the only one. */
    @Test
    public void photosTakenAreSavedOnceListedAndOneIsTheDefault() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new DatabaseHelper(app).database;
        Shop.insert(db, "13.75", "100.5");
        UserSession.getInstance().setUserId(5);
        AppSettings.getInstance().setSalesmanId(3);
        AppSettings.getInstance().setCurrentRowId(Shop.ROW);
        // A camera app on the device.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("cam.app", "cam.app.Capture"));
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("cam.app", "cam.app.Capture"), capturing);
        Activity shop = Robolectric.buildActivity(ActivityCustomerMain.class).setup().get();

        ActivityCustomerGallery2 gallery = open(shop);
        File first = takePhoto(gallery);
        shadowOf(gallery).clickMenuItem(R.id.actionbar_save_image);
        confirm();
        // After the first save the customer has exactly one row, holding the first photo's path.
        assertEquals(first.getAbsolutePath() + ";", column(db, "imgpath"));

        gallery = open(shop);
        // Reopening lists the saved photo; the second save must then add only the second path, not
        // the first again.
        assertEquals(1, listed(gallery).getAdapter().getItemCount());
        File second = takePhoto(gallery);
        shadowOf(gallery).clickMenuItem(R.id.actionbar_save_image);
        confirm();
        assertEquals(first.getAbsolutePath() + ";" + second.getAbsolutePath() + ";", column(db, "imgpath"));

        gallery = open(shop);
        // Long-pressing position 1 and confirming must make the second photo the default and clear
        // it on the first, giving "0;1;".
        listed(gallery).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img).performLongClick();
        confirm();
        assertEquals("0;1;", column(db, "defaultImg"));
    }
}
