/*
 * Shows customer visit rows from a cursor in listitem_customervisits items. The list calls newView
 * only when it has no recycled view to reuse, and calls bindView for every row it shows, so
 * bindView sets all five text views each time and nothing is kept between rows. Before the views
 * are filled, the numeric visit status is turned into a localized label.
 */
package com.dravedex.sales;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class CustomerVisitsAdapter extends CursorAdapter {

    public CustomerVisitsAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflates against the parent without attaching to it, so the list view can add and
        // recycle the item itself.
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_customervisits, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // With no cursor the method returns at once, and a recycled view keeps the text of the row
        // it showed before.
        if(cursor == null){
            return;
        }

        String startvisitdte = cursor.getString(cursor.getColumnIndex("startdte"));
        String endvisitdte =  cursor.getString(cursor.getColumnIndex("enddte"));
        int visitstatus = cursor.getInt(cursor.getColumnIndex("visitstatus"));
        String customercode = cursor.getString(cursor.getColumnIndex("code"));
        String customername = cursor.getString(cursor.getColumnIndex("name"));

        // Stays empty for any status other than 1 or 3, so the status view is cleared instead of
        // keeping a recycled row's label. For example, status 2 shows blank.
        String strMissCall = "";

        // 1 = missed call, 3 = visited
        if(visitstatus == 1){
            strMissCall = context.getString(R.string.miss_call);
        }

        if(visitstatus == 3){
            strMissCall = context.getString(R.string.visited);
        }

        // Populate Start Visit Date
        TextView tvStartVisitDte = (TextView) view.findViewById(R.id.txtStartVisit);
        tvStartVisitDte.setText(startvisitdte);

        // Populate End Visit Date
        TextView tvEndVisitDte = (TextView) view.findViewById(R.id.txtEndVisit);
        tvEndVisitDte.setText(endvisitdte);

        // Populate Visit Status
        TextView txtVisitStatus = (TextView) view.findViewById(R.id.txtVisitStatus);
        txtVisitStatus.setText(strMissCall);

        // Populate Customer Code
        TextView tvCustomerCode = (TextView) view.findViewById(R.id.txtCustomerCode);
        tvCustomerCode.setText(customercode);

        // Populate Customer Name
        TextView tvCustomerName = (TextView) view.findViewById(R.id.txtCustomerName);
        tvCustomerName.setText(customername);
    }
}
