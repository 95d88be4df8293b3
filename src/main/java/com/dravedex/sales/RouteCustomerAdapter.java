/*
 * Binds route customer rows into listitem_routecustomer items. Each item shows the name, code,
 * phone number, three address lines and tax number from the matching columns. The shop type is not
 * a single column: it is built from three category short-name columns joined with dashes. All
 * views are set on every bind because item views are recycled between rows.
 */
package com.dravedex.sales;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class RouteCustomerAdapter extends CursorAdapter {

    public RouteCustomerAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without attaching to the parent; the list handles adding and recycling.
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_routecustomer, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // No cursor leaves the recycled view showing its earlier customer.
        if(cursor == null){
            return;
        }

        // Get Column Names
        String name = cursor.getString(cursor.getColumnIndex("name"));
        // For example, C1sname A, C2sname B and C3sname C give "A-B-C". A null column is joined as
        // the text "null", as in "A-null-C".
        String shopType =  cursor.getString(cursor.getColumnIndex("C1sname"))+"-"+cursor.getString(cursor.getColumnIndex("C2sname"))+"-"+cursor.getString(cursor.getColumnIndex("C3sname"));
        String shopID =  cursor.getString(cursor.getColumnIndex("code"));
        String shopContact = cursor.getString(cursor.getColumnIndex("tel"));
        String shopAdd1 = cursor.getString(cursor.getColumnIndex("address1"));
        String shopAdd2 = cursor.getString(cursor.getColumnIndex("address2"));
        String shopAdd3 = cursor.getString(cursor.getColumnIndex("address3"));
        String taxno = cursor.getString(cursor.getColumnIndex("taxno"));

        // Populate Name
        TextView tvName = (TextView) view.findViewById(R.id.shopName);
        tvName.setText(name);

        // Populate Shop ID
        TextView tvID = (TextView) view.findViewById(R.id.shopID);
        tvID.setText(shopID);

        // Populate Shop Type
        TextView tvType = (TextView) view.findViewById(R.id.shopType);
        tvType.setText(shopType);

        // Populate Shop Contact
        TextView tvContact = (TextView) view.findViewById(R.id.shopContact);
        tvContact.setText(shopContact);

        // Populate Shop Address1
        TextView tvAdd1 = (TextView) view.findViewById(R.id.shopAdd1);
        // Each address line has its own view, so an empty column shows as a blank line rather than
        // shifting the others up.
        tvAdd1.setText(shopAdd1);

        // Populate Shop Address2
        TextView tvAdd2 = (TextView) view.findViewById(R.id.shopAdd2);
        tvAdd2.setText(shopAdd2);

        // Populate Shop Address3
        TextView tvAdd3 = (TextView) view.findViewById(R.id.shopAdd3);
        tvAdd3.setText(shopAdd3);

        // Populate Tax No
        TextView txttaxno = (TextView) view.findViewById(R.id.taxno);
        txttaxno.setText(taxno);

    }
}
