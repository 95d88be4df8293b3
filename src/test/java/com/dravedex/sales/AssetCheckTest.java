/*
 * Drives the asset check under Robolectric from the visit hub's Assets list. The scanner and
 * camera requests are answered by hand, the check is saved, and custasset is read back through
 * Visit.one. The first test checks every stored column and the row the list shows on return. The
 * second saves two checks in one visit and expects them in saving order when sorted by
 * assetnumber. Each test seeds document_type 14 (prefix AS, four digits) before opening any
 * screen.
 */
package com.dravedex.sales;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.dravedex.sfa1.Common.CameraActivity;
import com.dravedex.sfa1.FreshDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The asset check from the visit hub: a scanned code with a photo is saved and listed. */
@RunWith(RobolectricTestRunner.class)
public class AssetCheckTest {

    /**
     * JUnit runs this after every test, passed or failed, so the rows each test inserts go with
     * FreshDatabase.drop before the next test builds its own Visit.
     */
    @After
    public void drop() throws Exception {
        FreshDatabase.drop();
    }

    @Test
    public void aCheckWithItsScannedCodeAndPhotoIsSavedAndListed() throws Exception {
        Visit visit = new Visit();
        // The seeded state id 1 named Working and reason 7 named Routine are what the saved row
        // and the list row are checked against: the row holds state 1 and the reason's name, and
        // the list shows the state's name.
        visit.db.execSQL("INSERT INTO document_type (document_type_id, prefix, num_of_digits) VALUES (14, 'AS', 4)");
        visit.db.execSQL("INSERT INTO assetstate (assetstateid, lname) VALUES (1, 'Working')");
        visit.db.execSQL("INSERT INTO reasons (reasonid, lname, reasontypeid) VALUES (7, 'Routine', 3)");
        Activity list = Visit.click(visit.startHub(), "Assets");
        list.findViewById(R.id.fab_add).performClick();
        // The add button must start the check screen for a result, and this intent is kept so the
        // list can be handed its answer once the check is saved.
        Intent toCheck = shadowOf(list).getNextStartedActivityForResult().intent;
        Activity check = Visit.startedFrom(toCheck);

        // The scanner answers as zxing's does.
        check.findViewById(R.id.button_barcode).performClick();
        // The barcode button must start the zxing SCAN action; the answer's SCAN_RESULT extra has
        // to appear in the code field, which the screen then disables.
        Intent scan = shadowOf(check).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(check).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "AST-0042"));
        EditText code = check.findViewById(R.id.value_barcode);
        assertEquals("AST-0042", code.getText().toString());
        assertFalse(code.isEnabled());

        // The camera screen writes the photo where it was asked to and answers OK.
        check.findViewById(R.id.btnAssetCheckImage).performClick();
        // Only the folder and image names from the camera intent are used, joined under the
        // external files dir the same way, so the bytes land where the screen expects the photo;
        // their content is never checked, only the file name.
        Intent camera = shadowOf(check).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        File photo = new File(new File(check.getExternalFilesDir(null), camera.getStringExtra(CameraActivity.folderNameKey)),
                camera.getStringExtra(CameraActivity.imageNameKey));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The start intent is passed back as the result data, so the extras the screen sent come
        // back to it unchanged.
        shadowOf(check).receiveResult(camera, Activity.RESULT_OK, camera);

        ((EditText) check.findViewById(R.id.value_remarks)).setText("Door sticks");
        // Saving has to set RESULT_OK and write the row. The '|' join compares eight columns at
        // once: customer, visit id, AST-0042, state 1, reason stored as its name Routine rather
        // than id 7, the remarks, user 5 and the photo's file name.
        shadowOf(check).clickMenuItem(R.id.actionbar_save);
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        assertEquals(Shop.CUSTOMER + "|" + AppSettings.getInstance().getVisitId() + "|AST-0042|1|Routine|Door sticks|5|" + photo.getName(),
                visit.one("SELECT customerid||'|'||visitid||'|'||barcode||'|'||assetstateid||'|'||reason||'|'||remarks||'|'||userid||'|'||filename FROM custasset"));

        // The list receives OK for the check it started; after that its first laid-out row must
        // show the scanned code and the state's name.
        shadowOf(list).receiveResult(toCheck, Activity.RESULT_OK, null);
        RecyclerView rows = list.findViewById(R.id.rvAssetChecks);
        Visit.layout(rows);
        assertEquals("AST-0042", ((TextView) rows.getChildAt(0).findViewById(R.id.tvBarcode)).getText().toString());
        assertEquals("Working", ((TextView) rows.getChildAt(0).findViewById(R.id.tvStatus)).getText().toString());
    }

    @Test
    public void theSecondCheckOfAVisitGetsTheNextNumber() throws Exception {
        Visit visit = new Visit();
        UserSession.getInstance().setUserName(null);
        visit.db.execSQL("INSERT INTO document_type (document_type_id, prefix, num_of_digits) VALUES (14, 'AS', 4)");
        Activity list = Visit.click(visit.startHub(), "Assets");
        // Each pass adds a check with a typed code and an empty photo file, then saves it, all
        // within the same visit.
        for (String code : new String[]{"A1", "A2"}) {
            list.findViewById(R.id.fab_add).performClick();
            Activity check = Visit.startedFrom(shadowOf(list).getNextStartedActivityForResult().intent);
            ((EditText) check.findViewById(R.id.value_barcode)).setText(code);
            check.findViewById(R.id.btnAssetCheckImage).performClick();
            Intent camera = shadowOf(check).getNextStartedActivityForResult().intent;
            new File(new File(check.getExternalFilesDir(null), camera.getStringExtra(CameraActivity.folderNameKey)),
                    camera.getStringExtra(CameraActivity.imageNameKey)).createNewFile();
            shadowOf(check).receiveResult(camera, Activity.RESULT_OK, camera);
            shadowOf(check).clickMenuItem(R.id.actionbar_save);
        }
        // Ordering by assetnumber before group_concat yields "A1 A2" only when the check saved
        // first holds the lower number.
        assertEquals("A1 A2", visit.one("SELECT group_concat(barcode, ' ') FROM (SELECT barcode FROM custasset ORDER BY assetnumber)"));
    }
}
