/*
 * Binds message rows (title, content, update date) into list items. The title and the date are
 * underlined, and the stored date text is turned into a day/month/year display.
 */
package com.dravedex.sales;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MessagesListAdapter extends CursorAdapter
{
    public MessagesListAdapter(Context context, Cursor cursor)
    {
        super(context, cursor);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        if(cursor == null)
            return;

        String msgTitle = cursor.getString(cursor.getColumnIndex("title"));
        String msgContent = cursor.getString(cursor.getColumnIndex("content"));
        String msgDate = cursor.getString(cursor.getColumnIndex("updatedte"));
        // The date stays empty unless parsing succeeds. A stored date that cannot be parsed leaves
        // the date view blank and the rest of the row is still shown.
        String formattedMsgDate = "";
        // Stored dates are month/day/year with 12-hour time and an AM/PM marker; display keeps
        // only day/month/year. Stored dates are parsed with English markers; display uses the default locale.
        SimpleDateFormat sdfDatabase = new SimpleDateFormat( "MM/dd/yyyy hh:mm:ss a", Locale.US );
        SimpleDateFormat sdfDisplay = new SimpleDateFormat("dd/MM/yyyy");

        try
        {
            Date date = sdfDatabase.parse( msgDate);
            formattedMsgDate = sdfDisplay.format( date );
            // The parsed date goes to standard output as well as to the view.
            System.out.println( date );
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }

        // underline msg title and date
        SpannableString msgDateSpan = new SpannableString(formattedMsgDate);
        // The span covers the whole string. With an empty date it covers zero characters, so
        // nothing is underlined.
        msgDateSpan.setSpan(new UnderlineSpan(), 0, formattedMsgDate.length(), 0);
        SpannableString msgTitleSpan = new SpannableString(msgTitle);
        msgTitleSpan.setSpan(new UnderlineSpan(), 0, msgTitle.length(), 0);

        TextView tvMsgTitle = (TextView) view.findViewById(R.id.tvMessageTitle);
        tvMsgTitle.setText(msgTitleSpan);
        TextView tvMsgContent = (TextView) view.findViewById(R.id.tvMessageContent);
        tvMsgContent.setText(msgContent);
        TextView tvMsgDate = (TextView) view.findViewById(R.id.tvMessageDate);
        tvMsgDate.setText(msgDateSpan);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        return inflater.inflate(R.layout.listitem_messageslist, parent,
                false);
    }
}
