/*
 * Runs the call notes flow from the visit hub's list: opens the new-note form, picks two products
 * through the search picker dialog, saves, and reads visitnotes and visitnotes_products back. The
 * list is then paused and resumed by hand and must show the saved note with its nature of visit.
 */
package com.dravedex.sales;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dravedex.sfa1.CallNotes.ActivityCallNotesNew2;
import com.dravedex.sfa1.CallNotes.CallNotesFragment;
import com.dravedex.sfa1.FreshDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Call notes from the visit hub: a note with two picked products is saved and listed. */
@RunWith(RobolectricTestRunner.class)
public class CallNotesTest {

    @After
    public void drop() throws Exception {
        FreshDatabase.drop();
    }

    @Test
    public void noteWithTwoPickedProductsIsSavedAndListed() {
        Visit visit = new Visit();
        // Of the three active products only Salt contains "Sa", which is why the filtered picker
        // must show exactly one row.
        visit.db.execSQL("INSERT INTO visitnotes_masterproducts (_id, productid, product_name, active) VALUES "
                + "(1, 100, 'Soap', 1), (2, 200, 'Salt', 1), (3, 300, 'Sugar', 1)");
        visit.db.execSQL("INSERT INTO nature_of_visit (nature_of_visitid, description, active) VALUES (5, 'Routine', 1)");
        android.app.Activity list = Visit.click(visit.startHub(), "Call notes");
        ActivityCallNotesNew2 form = (ActivityCallNotesNew2) Visit.click(list, "fab_add");

        // The picker: "Sa" submitted leaves Salt, picked; cleared, Soap is picked too.
        form.findViewById(R.id.rlProduct).performClick();
        // Idling the main looper lets the picker fragment's transaction run so findFragmentByTag
        // can find it.
        ShadowLooper.idleMainLooper();
        CallNotesFragment picker = (CallNotesFragment) form.getSupportFragmentManager()
                .findFragmentByTag(CallNotesFragment.class.getSimpleName());
        SearchView search = picker.getSearchView();
        search.setQuery("Sa", true);
        RecyclerView rows = picker.getDialog().findViewById(R.id.recycler_call_notes_product);
        Visit.layout(rows);
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).performClick();
        // Clearing without submitting restores the full list, whose second row is expected to be
        // Soap, so the picks become Salt and Soap.
        search.setQuery("", false);
        Visit.layout(rows);
        rows.getChildAt(1).performClick();
        picker.getDialog().findViewById(R.id.button_confirm).performClick();
        // The confirm button's result reaches the form only after the looper idles; the form's
        // product adapter must then hold both picks.
        ShadowLooper.idleMainLooper();
        assertEquals(2, form.getProductAdapter().getItemCount());

        ((TextView) form.findViewById(R.id.edit_text_notes)).setText("Shelf moved");
        shadowOf(form).clickMenuItem(R.id.actionbar_save);
        assertTrue(form.isFinishing());
        // Nature of visit 5 is the only one seeded, and the stored row has to carry it along with
        // the note text and user 5.
        assertEquals(Shop.CUSTOMER + "|" + AppSettings.getInstance().getVisitId() + "|5|Shelf moved|5",
                visit.one("SELECT custid||'|'||visitid||'|'||userid||'|'||notes||'|'||natureofvisitid FROM visitnotes"));
        // The ordered subquery fixes group_concat's order, so the two products always compare as
        // "Salt,Soap".
        assertEquals("Salt,Soap", visit.one("SELECT group_concat(product_name) FROM"
                + " (SELECT product_name FROM visitnotes_products ORDER BY product_name)"));

        // Back on the list, which reloads on resume.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(list);
        // Pausing first makes the resume a valid lifecycle step; the list is then expected to show
        // the one saved note.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        RecyclerView notes = list.findViewById(R.id.recyclerview_call_note);
        Visit.layout(notes);
        assertEquals(1, notes.getChildCount());
        assertEquals("Shelf moved", ((TextView) notes.getChildAt(0).findViewById(R.id.value_notes)).getText().toString());
        assertEquals("Routine", ((TextView) notes.getChildAt(0).findViewById(R.id.value_natureofvisit)).getText().toString());
    }
}
