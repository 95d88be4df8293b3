/*
 * Lists invoices in listitem_dailyinvoice items. It reads from header and detail tables whose
 * names its creator supplies, so one adapter can serve different invoice tables. For each row it
 * calls ReturnReceiptPrinter.loadInvoicePrintData keyed on the invoiceno column and shows the
 * grand total from that result. A document status panel appears only when the row's status column
 * is not "-1".
 */
package com.dravedex.sales;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.dravedex.sfa1.amount.InvoiceTotals;
import com.dravedex.sfa1.print.ReturnReceiptPrinter;

public class DailyInvoiceAdapter extends CursorAdapter {

    /**
     * Table names handed to loadInvoicePrintData on every bind. They start empty and are set once
     * in the constructor.
     */
    private String headerTable = "";
    private String detailTable = "";

    /**
     * Package-private, so only classes in this package can create the adapter with their own table
     * pair.
     */
    DailyInvoiceAdapter(Context context, Cursor cursor, String headerTable, String detailTable){
        super(context, cursor);
        this.headerTable = headerTable;
        this.detailTable = detailTable;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_dailyinvoice, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Without a cursor the recycled view keeps its previous content.
        if(cursor == null){
            return;
        }

        String invoiceno = cursor.getString(cursor.getColumnIndex("invoiceno"));
        String invoicedate = cursor.getString(cursor.getColumnIndex("invoicedte"));
        String custname =  cursor.getString(cursor.getColumnIndex("custname"));
        String custCode =  cursor.getString(cursor.getColumnIndex("custcode"));
        String grandTotal =  cursor.getString(cursor.getColumnIndex("grandtotal"));
        String remarks =  cursor.getString(cursor.getColumnIndex("remarks"));
        String docStatus = "";

        // Document Status on Print
        if(!cursor.getString(cursor.getColumnIndex("status")).equals("-1")) {
            docStatus = cursor.getString(cursor.getColumnIndex("status"));
        }

        ReturnReceiptPrinter returnReceiptPrinter = new ReturnReceiptPrinter(context);
        // The totals lookup runs again every time a row is bound, including when the row is
        // scrolled back into view.
        InvoiceTotals invoiceTotals = returnReceiptPrinter.loadInvoicePrintData(
                this.headerTable,this.detailTable,invoiceno,"invoiceno");

        // Populate invoice no
        TextView tvInvoiceNo = (TextView) view.findViewById(R.id.txtInvoiceNo);
        tvInvoiceNo.setText(invoiceno);

        // populate invoicedate
        TextView tvInvoiceDate = (TextView) view.findViewById(R.id.txtInvoiceDate);
        tvInvoiceDate.setText(invoicedate);

        // Populate custname
        TextView tvCustName = (TextView) view.findViewById(R.id.txtCustomerCode);
        tvCustName.setText(custname);

        // Populate custCode
        TextView tvCustCode = (TextView) view.findViewById(R.id.txtCustomerName);
        tvCustCode.setText(custCode);

        // Populate grandTotal
        TextView tvGrandTotal = (TextView) view.findViewById(R.id.txtInvoiceTotal);
        tvGrandTotal.setText(invoiceTotals.grandTotal);

        //populate remarks
        TextView tvRemarks = (TextView) view.findViewById(R.id.txtRemarks);
        tvRemarks.setText(remarks);

        // Visibility is set in both branches because item views are recycled. A row with status
        // "-1" must hide a panel that an earlier row may have made visible.
        if(docStatus.length() > 0){
            // Populate Document Status
            view.findViewById(R.id.llDocumentStatus).setVisibility(View.VISIBLE);
            TextView tvDocStatus = (TextView) view.findViewById(R.id.txtDocumentStatus);
            tvDocStatus.setText(docStatus);
        }else{
            View v = view.findViewById(R.id.llDocumentStatus);
            v.setVisibility(View.GONE);
        }
    }
}
