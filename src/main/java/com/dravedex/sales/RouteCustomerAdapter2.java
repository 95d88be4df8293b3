/*
 * Binds route customer rows: shop name with a visit status icon, code, a type built from three
 * category short names, phone, three address lines and tax number. newView inflates a
 * listitem_routecustomer row, and bindView fills it from the cursor's current record. Every view
 * is rewritten on each bind, so recycled rows carry nothing over.
 */
package com.dravedex.sales;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class RouteCustomerAdapter2 extends CursorAdapter {
    public RouteCustomerAdapter2(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if(cursor == null) {
            return;
        }

        // Extract properties from cursor
        String shopName = cursor.getString(cursor.getColumnIndex("name"));
        // The type joins C1sname, C2sname and C3sname with hyphens, so A, B and C give "A-B-C". A
        // null column appears as the text "null" through string concatenation.
        String shopType = cursor.getString(cursor.getColumnIndex("C1sname")) + '-' + cursor.getString(cursor.getColumnIndex("C2sname")) + '-' + cursor.getString(cursor.getColumnIndex("C3sname"));
        String shopID = cursor.getString(cursor.getColumnIndex("code"));
        String shopContact = cursor.getString(cursor.getColumnIndex("tel"));
        String shopAdd1 = cursor.getString(cursor.getColumnIndex("address1"));
        String shopAdd2 = cursor.getString(cursor.getColumnIndex("address2"));
        String shopAdd3 = cursor.getString(cursor.getColumnIndex("address3"));
        String taxno = cursor.getString(cursor.getColumnIndex("taxno"));
        int visitstatus = cursor.getInt(cursor.getColumnIndex("visitstatus"));

        // set image status
        int image = R.drawable.waiting;
        if (visitstatus == 1) {
            image = R.drawable.misscall;
        }
        else if (visitstatus == 3) {
            image = R.drawable.successvisit;
        }

        // Populate fields with extracted properties
        TextView txtshopName = (TextView) view.findViewById(R.id.shopName);
        txtshopName.setText(shopName);
        // The icon is placed on the right side of the name, and the zeros leave the other sides
        // empty. It is set on every bind, so a recycled row swaps its icon.
        txtshopName.setCompoundDrawablesWithIntrinsicBounds(0,0,image,0);

        TextView txtshopID = (TextView) view.findViewById(R.id.shopID);
        txtshopID.setText(shopID);

        TextView txtshopType = (TextView) view.findViewById(R.id.shopType);
        txtshopType.setText(shopType);

        TextView txtshopContact = (TextView) view.findViewById(R.id.shopContact);
        txtshopContact.setText(shopContact);

        TextView txtshopAdd1 = (TextView) view.findViewById(R.id.shopAdd1);
        txtshopAdd1.setText(shopAdd1);

        TextView txtshopAdd2 = (TextView) view.findViewById(R.id.shopAdd2);
        txtshopAdd2.setText(shopAdd2);

        TextView txtshopAdd3 = (TextView) view.findViewById(R.id.shopAdd3);
        txtshopAdd3.setText(shopAdd3);

        TextView txttaxno = (TextView) view.findViewById(R.id.taxno);
        txttaxno.setText(taxno);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflating with attachToRoot false lets the list attach the row itself.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_routecustomer, parent, false);
    }
}
