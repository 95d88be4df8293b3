/*
 * Fills visit-note rows from a cursor, showing the creation date, follow-up, call objectives,
 * notes and next visit date as stored text.
 */
package com.dravedex.sales;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class VisitNotesAdapter extends CursorAdapter {

    public VisitNotesAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // All five columns must be present, because getColumnIndex returns -1 for a missing name
        // and the read then fails; dates are shown without formatting.
        if (cursor == null) return;

        String createdTe = cursor.getString(cursor.getColumnIndex("createdte"));
        String followup = cursor.getString(cursor.getColumnIndex("followup"));
        String callobjectives = cursor.getString(cursor.getColumnIndex("callobjectives"));
        String notes = cursor.getString(cursor.getColumnIndex("notes"));
        String nextvisit = cursor.getString(cursor.getColumnIndex("nextvisit"));

        ((TextView) (view.findViewById(R.id.txtCreateDate))).setText(createdTe);
        ((TextView) (view.findViewById(R.id.txtFollowUp))).setText(followup);
        ((TextView) (view.findViewById(R.id.txtCallObjectives))).setText(callobjectives);
        ((TextView) (view.findViewById(R.id.txtNotes))).setText(notes);
        ((TextView) (view.findViewById(R.id.txtNextVisitDate))).setText(nextvisit);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        // Rows are inflated from listitem_visitnotes without being attached, and bindView fills
        // them for each cursor position, including recycled views.
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_visitnotes, parent, false);
    }
}
