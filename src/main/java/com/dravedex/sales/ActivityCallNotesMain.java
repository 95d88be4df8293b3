/*
 * Lists the recent visit notes selected by SalesOrderState.getDistanceLimit() and lets the user
 * add or delete notes. onResume swaps in a fresh cursor, so notes added in ActivityCallNotesNew or
 * removed by CallNotesDeleteListener show up when this screen returns, and onDestroy releases the
 * last cursor.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class ActivityCallNotesMain extends AppCompatActivity {

    VisitNotesAdapter callNotesAdapter;

    // Retrieve reference from DatabaseHelper
    DatabaseHelper dbHelper;

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing ActivityCallNotesNew instead of stacking
     * another one.
     */
    public void btnAddCallNotes_click(View v) {
        // Add New Call Notes

        Intent intent = new Intent(this, ActivityCallNotesNew.class);
        // Prevents multiple new Activities starting
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

    }

    /**
     * The delete button sits two levels below the row layout, and the row's create-date text is
     * what identifies the note handed to CallNotesDeleteListener.
     */
    public void btnDelete_click(View view) {
        // Get the row's list item parent (LinearLayout)
        LinearLayout parentRow = (LinearLayout) view.getParent().getParent();
        // Get the create date from the row
        TextView textview = (TextView) parentRow.findViewById(R.id.txtCreateDate);
        String note = textview.getText().toString();

        new AlertDialog.Builder(this)
                .setTitle(R.string.confirm_delete)
                .setMessage(R.string.confirm_delete_warning)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new CallNotesDeleteListener(this, note))
                .setNegativeButton(R.string.no, null)
                .show();
    }

    public void btnExit_click(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callnotesmain);
        // Binds ActionBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.callnotes_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Set Activity Title
        setTitle(R.string.call_notes);

        dbHelper = new DatabaseHelper(this);

        ListView listView = (ListView) findViewById(R.id.lvCallNotesList);
        // retrieve list of ShopVisitNotes
        Cursor callNotesList = dbHelper.getRecentVisitNotes(SalesOrderState.getInstance().getDistanceLimit());
        callNotesAdapter = new VisitNotesAdapter(this, callNotesList);
        listView.setAdapter(callNotesAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (UserSession.getInstance().getSalesmanId()==0) {finish();}
        if (SalesOrderState.getInstance().getDistanceLimit()==0) {finish();}
        // changeCursor closes the previous cursor, so each resume replaces the list without
        // leaking the old query.
        callNotesAdapter.changeCursor(dbHelper.getRecentVisitNotes(SalesOrderState.getInstance().getDistanceLimit()));
        callNotesAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // changeCursor closes the list's current cursor. The helper has no close(): its database
        // is the shared DatabaseHelperClass singleton that other screens keep using.
        if (callNotesAdapter != null) {
            callNotesAdapter.changeCursor(null);
        }
        super.onDestroy();
    }
}
