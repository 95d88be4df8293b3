/*
 * Shows one collection per list item in listitem_dailycollections. Each item gets the collection
 * number, the date, two customer columns and an amount. The amount is read as text, parsed by
 * AmountFormatter.parseDouble and then formatted by ReturnReceiptPrinter.formatCollectionAmounts
 * together with the collection number, so the shown amount comes from that helper rather than
 * straight from the column.
 */
package com.dravedex.sales;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.dravedex.sfa1.print.ReturnReceiptPrinter;

public class DailyCollectionsAdapter extends CursorAdapter {

    public DailyCollectionsAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without attaching to the parent; the list adds and recycles the item.
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_dailycollections, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // No cursor means the recycled view is left exactly as it was.
        if(cursor == null){
            return;
        }

        String collection_no = cursor.getString(cursor.getColumnIndex("collectionno"));
        String collection_date = cursor.getString(cursor.getColumnIndex("collectiondate"));
        String customer_code =  cursor.getString(cursor.getColumnIndex("custname"));
        String customer_name =  cursor.getString(cursor.getColumnIndex("custcode"));
        String amount =  cursor.getString(cursor.getColumnIndex("amount"));

        // Populate collection_no
        TextView tvCollectionNo = (TextView) view.findViewById(R.id.txtCollectionNo);
        tvCollectionNo.setText(collection_no);

        // Populate collection_date
        TextView tvCollectionDate = (TextView) view.findViewById(R.id.txtCollectionDate);
        tvCollectionDate.setText(collection_date);

        // Populate customer_code
        TextView tvCustomerCode = (TextView) view.findViewById(R.id.txtCustomerCode);
        tvCustomerCode.setText(customer_code);

        // Populate customer_name
        TextView tvCustomerName = (TextView) view.findViewById(R.id.txtCustomerName);
        tvCustomerName.setText(customer_name);

        // Fomat collection amounts
        ReturnReceiptPrinter returnReceiptPrinter = new ReturnReceiptPrinter(context);
        AmountFormatter amountFormatter = new AmountFormatter(context);
        TextView tvAmount = (TextView) view.findViewById(R.id.txtCollectionAmount);
        // The amount string becomes a double before formatting, and the collection number is
        // passed with it to the same call.
        tvAmount.setText(returnReceiptPrinter.formatCollectionAmounts(amountFormatter.parseDouble(amount),collection_no));
    }
}
