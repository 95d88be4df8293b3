package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

/**
 * Creates one visit note with follow-up, objectives, notes and an ad hoc visit date. The date
 * picker is dialog id 10, which onCreateDialog builds and CallNotesDateSetListener answers. Saving
 * can happen through the button, which disables the form, or through the action-bar item. That
 * item reads the button's enabled state to decide whether it still needs to insert, so one screen
 * writes at most one note unless both paths run before either disables the form.
 */
public class ActivityCallNotesNew extends AppCompatActivity {

    private DatabaseHelper dbHelper;

    /**
     * Receives the date picked in the dialog built for id 10 in onCreateDialog.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener =
            new CallNotesDateSetListener(this);

    /**
     * The Activity creates dialog 10 through onCreateDialog on first use and reuses it afterwards.
     */
    public void btnChooseDate_click(View view) {
        showDialog(10);
    }

    public void btnExit_click(View v) {
        finish();
    }

    /**
     * Inserts the note with the order id, warehouse, distance limit and salesman from the session,
     * then marks the call-notes data as unsynced both in memory and in preferences.
     */
    public void btnSave_click(View v) {
        // Save the Call Note data
        TextView txtFollowUp = (TextView) findViewById(R.id.txtFollowUp);
        TextView txtCallObjectives = (TextView) findViewById(R.id.txtCallObjectives);
        TextView txtNotes = (TextView) findViewById(R.id.txtNotes);
        EditText adhocVisitDays = (EditText) findViewById(R.id.txtAdhocVisitDate);

        dbHelper.insertVisitNote(SalesOrderState.getInstance().getLastOrderId (),
                SalesOrderState.getInstance().getWarehouseId(),
                SalesOrderState.getInstance().getDistanceLimit(),
                UserSession.getInstance().getSalesmanId(),
                txtFollowUp.getText().toString(),
                txtCallObjectives.getText().toString(),
                txtNotes.getText().toString(),
                adhocVisitDays.getText().toString(), 0);
        // Toggle Sync Enabled to True
        SalesOrderState.getInstance().syncEnabled = true;
        // Toggle Unsync CallNotes marker in SharedPreferences to True
        SharedPreferences cnpref = getSharedPreferences(getString(R.string.preference_synchronize), Context.MODE_PRIVATE);
        cnpref.edit().putBoolean(getString(R.string.pref_callnotes_unsync_key), true).apply();
        // Saved Successfully
        Toast.makeText(this, getString(R.string.save_successful), Toast.LENGTH_LONG).show();

        // Disabling btnSave is the marker that onOptionsItemSelected checks, so saving from the
        // action bar afterwards only closes the screen instead of inserting a second note.
        txtFollowUp.setEnabled(false);
        txtCallObjectives.setEnabled(false);
        txtNotes.setEnabled(false);
        Button btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callnotesnew);
        // Binds ActionBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.callnotes_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Set Activity Title
        setTitle(R.string.call_notes);

        dbHelper = new DatabaseHelper(this);
    }

    /**
     * Only id 10 gives a dialog, a calendar-style date picker that opens on today's date; any
     * other id gets null.
     */
    @Override
    protected Dialog onCreateDialog(int id
    ) {
        // Use the current date as the default date in the picker
        final Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        switch (id) {
            case 10:
                // launch datepicker dialog
                DatePickerDialog dpDialog = new DatePickerDialog(this, dateSetListener,
                        year, month, day);
                dpDialog.getDatePicker().setCalendarViewShown(true);
                dpDialog.getDatePicker().setSpinnersShown(false);
                return dpDialog;
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu to use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options_callnotes_new, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionbar_save:
                // Save Call Notes and Exit Screen
                Button btnSave = (Button) findViewById(R.id.btnSave);
                // A disabled button means btnSave_click has already inserted this note.
                if (!btnSave.isEnabled()) {
                    // Already saved with the button, so only close the screen.
                    this.finish();
                    return true;
                }
                TextView txtFollowUp = (TextView) findViewById(R.id.txtFollowUp);
                TextView txtCallObjectives = (TextView) findViewById(R.id.txtCallObjectives);
                TextView txtNotes = (TextView) findViewById(R.id.txtNotes);
                EditText adhocVisitDays = (EditText) findViewById(R.id.txtAdhocVisitDate);

                // The same insert and sync marking as btnSave_click, followed by closing the
                // screen.
                dbHelper.insertVisitNote(SalesOrderState.getInstance().getLastOrderId(),
                        SalesOrderState.getInstance().getWarehouseId(),
                        SalesOrderState.getInstance().getDistanceLimit(),
                        UserSession.getInstance().getSalesmanId(),
                        txtFollowUp.getText().toString(),
                        txtCallObjectives.getText().toString(),
                        txtNotes.getText().toString(),
                        adhocVisitDays.getText().toString(),
                        0);
                // Toggle Sync Enabled to True
                SalesOrderState.getInstance().syncEnabled = true;
                // Toggle Unsync CallNotes marker in SharedPreferences to True
                SharedPreferences cnpref = getSharedPreferences(getString(R.string.preference_synchronize), Context.MODE_PRIVATE);
                cnpref.edit().putBoolean(getString(R.string.pref_callnotes_unsync_key), true).apply();
                // Saved Successfully
                Toast.makeText(this, getString(R.string.save_successful), Toast.LENGTH_LONG).show();

                this.finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A salesman id or distance limit of 0 means the session state is gone, so the screen closes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (UserSession.getInstance().getSalesmanId()==0) {finish();}
        if (SalesOrderState.getInstance().getDistanceLimit()==0) {finish();}
    }
}
