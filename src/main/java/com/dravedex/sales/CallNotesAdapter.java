/*
 * Fills call-notes list rows from a cursor. The CursorAdapter base calls newView to inflate a
 * listitem_callnoteslist row and bindView to fill it, including rows recycled from earlier
 * positions. Each bind underlines five section headings taken from string resources, then copies
 * the follow-up, call objectives, notes, next-visit date and created date columns into their text
 * views. The cursor must provide columns named followup, callobjectives, notes, nextvisit and
 * createdte.
 */
package com.dravedex.sales;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * class to control list items of call notes screen
 */
public class CallNotesAdapter extends CursorAdapter {

    /**
     * Hands the cursor to the base adapter, which moves it to each row's position before calling
     * bindView.
     */
    public CallNotesAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    public void bindView(View view, Context context, Cursor cursor) {
        if (cursor == null) {
            return;
        }

        // Headings are fetched and underlined on every bind. No view holder is kept, so each view
        // is found again with findViewById.
        String titleFollowUp = context.getResources().getString(R.string.follow_up);
        String titleCallObjectives = context.getResources().getString(R.string.call_objectives);
        String titleNotes = context.getResources().getString(R.string.notes);
        String titleFollowUpIcon = context.getResources().getString(R.string.follow_up);
        String titleNextVisitDate = context.getResources().getString(R.string.next_visit_date);
        String titleCallNotesDate = context.getResources().getString(R.string.create_date_title);

        SpannableString spanString1 = new SpannableString(titleNextVisitDate);
        // The underline covers the whole heading, from index 0 to its length.
        spanString1.setSpan(new UnderlineSpan(), 0, titleNextVisitDate.length(), 0);

        SpannableString spanString2 = new SpannableString(titleCallNotesDate);
        spanString2.setSpan(new UnderlineSpan(), 0, titleCallNotesDate.length(), 0);

        SpannableString spanString3 = new SpannableString(titleFollowUp);
        spanString3.setSpan(new UnderlineSpan(), 0, titleFollowUp.length(), 0);

        SpannableString spanString4 = new SpannableString(titleCallObjectives);
        spanString4.setSpan(new UnderlineSpan(), 0, titleCallObjectives.length(), 0);

        SpannableString spanString5 = new SpannableString(titleNotes);
        spanString5.setSpan(new UnderlineSpan(), 0, titleNotes.length(), 0);

        TextView txtTitleNextVisitDate = (TextView) view.findViewById(R.id.tvCallNotesDateTitle);
        // TextUtils.concat keeps the underline span on the heading and leaves the appended colon
        // plain.
        txtTitleNextVisitDate.setText(TextUtils.concat(spanString1, ":"));

        TextView txtTitleCreatedDate = (TextView) view.findViewById(R.id.tvCallNotesCreatedDateTitle);
        txtTitleCreatedDate.setText(TextUtils.concat(spanString2, ":"));

        TextView txtTitleFollowUp = (TextView) view.findViewById(R.id.tvFollowUpTitle);
        txtTitleFollowUp.setText(spanString3);

        TextView txtTitleCallObjectives = (TextView) view.findViewById(R.id.tvCallObjectivesTitle);
        txtTitleCallObjectives.setText(spanString4);

        TextView txtTitleNotes = (TextView) view.findViewById(R.id.tvNotesTitle);
        txtTitleNotes.setText(spanString5);

        String followUp = cursor.getString(cursor.getColumnIndex("followup"));
        String callObjectives = cursor.getString(cursor.getColumnIndex("callobjectives"));
        String notes = cursor.getString(cursor.getColumnIndex("notes"));
        String nextVisitDate = cursor.getString(cursor.getColumnIndex("nextvisit"));
        String createdDate = cursor.getString(cursor.getColumnIndex("createdte"));
        // Keeps at most the first ten characters, so a "yyyy-MM-dd HH:mm:ss" value shows only its
        // date part, while shorter values are kept whole; createdte must not be null here.
        String formattedCreatedDate = createdDate.substring(0, Math.min(createdDate.length(), 10));

        TextView txtFollowUpContent = (TextView) view.findViewById(R.id.tvFollowUpContent);
        txtFollowUpContent.setText(followUp);

        TextView txtCallObjectives = (TextView) view.findViewById(R.id.tvCallObjectivesContent);
        txtCallObjectives.setText(callObjectives);

        TextView txtNotes = (TextView) view.findViewById(R.id.tvNotesContent);
        txtNotes.setText(notes);

        TextView txtNextVisitDate = (TextView) view.findViewById(R.id.tvNextVisitDate);
        txtNextVisitDate.setText(nextVisitDate);

        TextView txtCreatedDate = (TextView) view.findViewById(R.id.tvCreatedDate);
        txtCreatedDate.setText(formattedCreatedDate);
    }

    /**
     * attachToRoot is false because the list attaches the row itself; the parent only supplies
     * layout parameters.
     */
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.listitem_callnoteslist, parent, false);
        return v;
    }
}
