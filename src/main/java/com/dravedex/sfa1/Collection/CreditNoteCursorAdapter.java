package com.dravedex.sfa1.Collection;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.dravedex.sales.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * CursorAdapter for credit notes. The cursor must provide the grandtotal, creditnoteno and
 * creditnotedt columns.
 */
public class CreditNoteCursorAdapter extends CursorAdapter {
    public CreditNoteCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    public void bindView(View view, Context context, Cursor cursor) {
        // A null cursor leaves the row as it was inflated or last bound.
        if (cursor == null) {
            return;
        }

        String creditNoteNo = "";
        String creditNoteDt = "";
        String grandTotal = "";
        String formattedDt = "";

        grandTotal = cursor.getString(cursor.getColumnIndex("grandtotal"));
        creditNoteNo = cursor.getString(cursor.getColumnIndex("creditnoteno"));
        creditNoteDt = cursor.getString(cursor.getColumnIndex("creditnotedt"));

        String currentDateTimeString = creditNoteDt;
        // Despite its name, outputFormat is the parse pattern here and inputFormat is the display
        // pattern. Day and month swap places and the time is dropped. The stored AM/PM marker is
        // English, so the parse pattern uses Locale.US.
        SimpleDateFormat outputFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
        try {
            Date date = outputFormat.parse(currentDateTimeString);
            formattedDt = inputFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            formattedDt = creditNoteDt;
        }

        TextView txtAmount = (TextView) view.findViewById(R.id.tvCreditNoteAmount);
        txtAmount.setText(grandTotal);

        TextView txtInvoiceNo = (TextView) view.findViewById(R.id.tvCreditNoteNumber);
        txtInvoiceNo.setText(creditNoteNo);

        TextView txtDate = (TextView) view.findViewById(R.id.tvCreditNoteDate);
        txtDate.setText(formattedDt);
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_creditnotes, parent, false);

    }
}
