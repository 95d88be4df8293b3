/*
 * Drives one survey through the visit hub and checks three things. Saving with the required
 * question blank is refused and writes nothing. Saving after both questions are answered writes a
 * header row and one detail row per question. Reopening the survey shows those answers read-only,
 * with save hidden. The database is dropped after the test so later tests start on an empty file.
 */
package com.dravedex.sales;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import com.dravedex.sfa1.FreshDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The survey from the visit hub: a required question is refused blank, saved answered, then read-only. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    @After
    public void drop() throws Exception {
        FreshDatabase.drop();
    }

    @Test
    public void requiredQuestionIsRefusedBlankAndSavedAnswered() {
        // Constructing Visit inserts the shop and sets the session (user 5, current row, route)
        // that the hub reads, so it must come before startHub.
        Visit visit = new Visit();
        visit.db.execSQL("INSERT INTO surveys (survey_id, title, description) VALUES (9, 'Shelf check', 'Monthly')");
        // Only customer_id names the shop here; the key account, channel and area ids are left at
        // 0, and the test relies on this row putting survey 9 on the hub's list for this customer.
        visit.db.execSQL("INSERT INTO survey_assignment (survey_id, keyacc_id, channel1_id, channel2_id, channel3_id, area_id, customer_id)"
                + " VALUES (9, 0, 0, 0, 0, 0, " + Shop.CUSTOMER + ")");
        visit.db.execSQL("INSERT INTO survey_question (survey_id, question_id) VALUES (9, 31), (9, 32)");
        // Question 31 is required and question 32 optional; the test expects 31 to render with a
        // "Yes" radio button and 32 as the text field at grid child 3.
        visit.db.execSQL("INSERT INTO question (question_id, title, question_type_id, IsRequired) VALUES"
                + " (31, 'Shelf clean?', 4, 1), (32, 'Comments', 1, 0)");
        // Visit.click finds the "Survey" label, clicks it and builds the activity from the intent
        // the hub started.
        AppCompatActivity survey = (AppCompatActivity) Visit.click(visit.startHub(), "Survey");

        ViewGroup grid = open(survey);
        // Nothing is answered yet, so saving must show save_failure and leave survey_value empty;
        // COUNT(*) comes back as the string "0".
        shadowOf(survey).clickMenuItem(R.id.actionbar_save);
        assertEquals(survey.getString(R.string.save_failure), ShadowToast.getTextOfLatestToast());
        assertEquals("0", visit.one("SELECT COUNT(*) FROM survey_value"));

        ((RadioButton) AppStart.find(grid, "Yes")).setChecked(true);
        ((EditText) grid.getChildAt(3)).setText("Clean and full");
        // The Yes radio and the grid's fourth child (index 3, question 32's field) were filled
        // just above, so this save must succeed.
        shadowOf(survey).clickMenuItem(R.id.actionbar_save);
        assertEquals(survey.getString(R.string.save_successful), ShadowToast.getTextOfLatestToast());
        // The header holds customer, visit and user, e.g. "501|<visit id>|5", where the visit id
        // is whatever AppSettings holds now.
        assertEquals(Shop.CUSTOMER + "|" + AppSettings.getInstance().getVisitId() + "|5",
                visit.one("SELECT custid||'|'||visitid||'|'||userid FROM survey_value WHERE survey_id = 9"));
        // The checked Yes is stored as value 1; ordering inside the subquery fixes the order
        // group_concat joins rows in, giving "31=1,32=Clean and full".
        assertEquals("31=1,32=Clean and full", visit.one("SELECT group_concat(question_id||'='||value) FROM"
                + " (SELECT question_id, value FROM survey_value_detail WHERE survey_id = 9 ORDER BY question_id)"));

        // Back on the list the survey is marked answered; it opens read-only with the answers.
        grid = open(survey);
        // Reopened, the answers must come back from the database with the radio disabled, the text
        // restored and the save action hidden.
        RadioButton yes = (RadioButton) AppStart.find(grid, "Yes");
        assertTrue(yes.isChecked());
        assertFalse(yes.isEnabled());
        assertEquals("Clean and full", ((EditText) grid.getChildAt(3)).getText().toString());
        assertFalse(shadowOf(survey).getOptionsMenu().findItem(R.id.actionbar_save).isVisible());
    }

    /** Opens the first survey of the list; returns the form's question grid. */
    private static ViewGroup open(AppCompatActivity survey) {
        // Picks the first row of the survey list, so it assumes survey 9 is listed first.
        RecyclerView list = survey.findViewById(R.id.recyclerviewSurveyList);
        // A RecyclerView creates row views only after measure and layout, so without this
        // getChildAt(0) would be null.
        Visit.layout(list);
        list.getChildAt(0).performClick();
        // Runs the work the click posted so the form's grid exists before it is looked up.
        ShadowLooper.idleMainLooper();
        return survey.findViewById(R.id.grid_layout_survey);
    }
}
