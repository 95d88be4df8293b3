package com.dravedex.sfa1.CallNotes;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.dravedex.sales.AppSettings;
import com.dravedex.sales.R;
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

import java.time.Instant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Call notes as the visit hub starts them: a note with two picked products is saved and listed. */
@RunWith(RobolectricTestRunner.class)
public class CallNotesTest {

    @After
    public void drop() throws Exception {
        FreshDatabase.drop();
    }

    @Test
    public void noteWithTwoPickedProductsIsSavedAndListed() {
        // The list keeps the notes of the last 90 days by SQLite's clock: the app's clock is set to it.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).openDatabase(RuntimeEnvironment.getApplication());
        db.execSQL("INSERT INTO visitnotes_masterproducts (_id, productid, product_name, active) VALUES "
                + "(1, 100, 'Soap', 1), (2, 200, 'Salt', 1), (3, 300, 'Sugar', 1)");
        db.execSQL("INSERT INTO nature_of_visit (nature_of_visitid, description, active) VALUES (5, 'Routine', 1)");
        // The customer screen keeps the customer id, the visit the visit id; the login the user.
        AppSettings.getInstance().setDistanceLimit(1203);
        AppSettings.getInstance().setWarehouseId(88);
        UserSession.getInstance().setUserId(42);

        Intent hub = new Intent(RuntimeEnvironment.getApplication(), ActivityCallNotesMain2.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ActivityCallNotesMain2 list = Robolectric.buildActivity(ActivityCallNotesMain2.class, hub).setup().get();
        list.findViewById(R.id.fab_add).performClick();
        ActivityCallNotesNew2 form = Robolectric.buildActivity(ActivityCallNotesNew2.class,
                shadowOf(list).getNextStartedActivity()).setup().get();

        // The picker: search "Sa" and submit it (one row), pick it, then clear and pick Soap too.
        form.findViewById(R.id.rlProduct).performClick();
        ShadowLooper.idleMainLooper();
        CallNotesFragment picker = (CallNotesFragment) form.getSupportFragmentManager()
                .findFragmentByTag(CallNotesFragment.class.getSimpleName());
        SearchView search = picker.getSearchView();
        search.setQuery("Sa", true);
        RecyclerView rows = picker.getDialog().findViewById(R.id.recycler_call_notes_product);
        layout(rows);
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).performClick();
        search.setQuery("", false);
        layout(rows);
        assertEquals(3, rows.getChildCount());
        rows.getChildAt(1).performClick();
        picker.getDialog().findViewById(R.id.button_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, form.getProductAdapter().getItemCount());

        ((TextView) form.findViewById(R.id.edit_text_notes)).setText("Shelf moved");
        shadowOf(form).clickMenuItem(R.id.actionbar_save);
        assertEquals(true, form.isFinishing());
        assertEquals("1203|88|42|Shelf moved|5", one(db, "SELECT custid||'|'||visitid||'|'||userid||'|'||notes||'|'||natureofvisitid FROM visitnotes"));
        assertEquals("Salt,Soap", one(db, "SELECT group_concat(product_name) FROM (SELECT product_name FROM visitnotes_products ORDER BY product_name)"));

        ActivityCallNotesMain2 back = Robolectric.buildActivity(ActivityCallNotesMain2.class, hub).setup().get();
        RecyclerView notes = back.findViewById(R.id.recyclerview_call_note);
        layout(notes);
        assertEquals(1, notes.getChildCount());
        assertEquals("Shelf moved", ((TextView) notes.getChildAt(0).findViewById(R.id.value_notes)).getText().toString());
        assertEquals("Routine", ((TextView) notes.getChildAt(0).findViewById(R.id.value_natureofvisit)).getText().toString());
    }

    static void layout(View view) {
        ShadowLooper.idleMainLooper();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
    }

    static String one(SQLiteDatabase db, String sql) {
        android.database.Cursor c = db.rawQuery(sql, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
