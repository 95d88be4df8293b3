/*
 * Binds promotion rows from a cursor into listitem_promotionslist views, showing an underlined
 * title, the description and an underlined date range. Start and end dates are read as yyyy-MM-dd
 * text and shown as dd/MM/yyyy, joined by a tilde.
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

public class PromotionsListAdapter extends CursorAdapter {

	public PromotionsListAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		if (cursor == null) {
            return;
        }
		
		String title = cursor.getString(cursor.getColumnIndex("title"));
        String desc = cursor.getString(cursor.getColumnIndex("description"));        
        String startdte = cursor.getString(cursor.getColumnIndex("startdte"));        
        String enddte = cursor.getString(cursor.getColumnIndex("enddte"));
        
        // Parsing is strict about order only: yyyy-MM-dd text is rearranged into day/month/year,
        // and both day and month keep two digits.
        SimpleDateFormat sdfsrc = new SimpleDateFormat("yyyy-MM-dd");                      
        SimpleDateFormat sdfdest = new SimpleDateFormat("dd/MM/yyyy");
        
        String startdate = "";
        String enddate = "";
          
        try {
			// If either date fails to parse or is null, the exception is only printed. A failed
			// end date leaves just the end blank, while a failed start date leaves both blank,
			// because parsing stops at the first failure.
			startdate = sdfdest.format(sdfsrc.parse(startdte));
			enddate = sdfdest.format(sdfsrc.parse(enddte));
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        String datestr = startdate + " ~ " + enddate;
        
        SpannableString spandate = new SpannableString(datestr);
        // The underline covers the whole string, including the " ~ " separator.
        spandate.setSpan(new UnderlineSpan(), 0, datestr.length(), 0);
        
        //Span title
        SpannableString spantitle = new SpannableString(title);
        // The title column must be non-null here, because its length sets the span's end.
        spantitle.setSpan(new UnderlineSpan(), 0, title.length(), 0);
                
		TextView tvtitle = (TextView) view.findViewById(R.id.tvPromotionTitle);
		tvtitle.setText(spantitle);
		TextView tvdesc = (TextView) view.findViewById(R.id.tvPromotionDescription);
		tvdesc.setText(desc);
		TextView tvdate = (TextView) view.findViewById(R.id.tvPromotionDate);
		tvdate.setText(spandate);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_promotionslist, parent, false);
	}

}
