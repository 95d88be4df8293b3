/*
 * Lists collection records from a cursor, one inflated row per record, showing number, date, type,
 * amount and remarks. Each row also shows payment details that depend on how the collection was
 * paid. The list calls newView to create a row and bindView to fill it from the cursor's current
 * position. Rows can be reused for other records, so bindView writes every field it controls on
 * each call.
 */
package com.dravedex.sales;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CollectionReportAdapter extends CursorAdapter {

    public CollectionReportAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    public void bindView(View view, Context context, Cursor cursor) {
        if(cursor == null) {
            return;
        }

        // Each column is looked up by name on every bind, so the cursor must carry all of these
        // columns. That includes the bank and cheque columns even for cash records.
        String coldate = cursor.getString(cursor.getColumnIndex("collectiondate"));
        String colNo = cursor.getString(cursor.getColumnIndex("collectionno"));
        int cash = cursor.getInt(cursor.getColumnIndex("iscash"));
        String cheqNo = cursor.getString(cursor.getColumnIndex("chequeno"));
        String cheqDt = cursor.getString(cursor.getColumnIndex("chequedate"));
        String bankName = cursor.getString(cursor.getColumnIndex("bankname"));
        String colAmount = cursor.getString(cursor.getColumnIndex("amount"));
        String remarks = cursor.getString(cursor.getColumnIndex("remarks"));

        int isBank = cursor.getInt(cursor.getColumnIndex("isbank"));
        String bankTrnAcc = cursor.getString(cursor.getColumnIndex("banktfracc"));
        String effDt = cursor.getString(cursor.getColumnIndex("effdt"));

        // These empty defaults are only left in place for cash records, where the date and number
        // label views are not written at all.
        String sChequeType = "";
        String sChequeDateLbl = "";
        String sChequeNoLbl = "";

        LinearLayout llayout = (LinearLayout) view.findViewById(R.id.BankInfo);

        // A cash value of 1 wins over isbank. The row shows the cash label and hides the BankInfo
        // block. It also blanks the bank name, date and number, so a reused row keeps no text from
        // an earlier cheque or bank record.
        if (cash == 1) {
            sChequeType = context.getString(R.string.cash);
            ((TextView) view.findViewById(R.id.txtBankName)).setText("");
            ((TextView) view.findViewById(R.id.txtChequeDate)).setText("");
            ((TextView) view.findViewById(R.id.txtChequeNo)).setText("");

            llayout.setVisibility(View.GONE);
        }
        else {
            // Non-cash records split on isbank. A value of 1 is a bank transfer, showing the
            // effective date and transfer account under date and account labels. Any other value
            // is treated as a cheque, showing the cheque date and number under cheque labels.
            if (isBank == 1) {
                sChequeType = context.getString(R.string.bank);
                sChequeDateLbl = context.getString(R.string.effective_date);
                sChequeNoLbl = context.getString(R.string.account_no);

                ((TextView) view.findViewById(R.id.txtBankName)).setText(bankName);
                ((TextView) view.findViewById(R.id.txtChequeDate)).setText(effDt);
                ((TextView) view.findViewById(R.id.txtChequeNo)).setText(bankTrnAcc);
            } else {
                sChequeType = context.getString(R.string.cheque);
                sChequeDateLbl = context.getString(R.string.cheque_date);
                sChequeNoLbl = context.getString(R.string.cheque_no);

                ((TextView) view.findViewById(R.id.txtBankName)).setText(bankName);
                ((TextView) view.findViewById(R.id.txtChequeDate)).setText(cheqDt);
                ((TextView) view.findViewById(R.id.txtChequeNo)).setText(cheqNo);
            }

            // The block is made visible again here because a reused row may have been hidden by an
            // earlier cash record. The two label views then get the captions chosen above.
            llayout.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.txtBankDate)).setText(sChequeDateLbl);
            ((TextView) view.findViewById(R.id.txtBankNo)).setText(sChequeNoLbl);
        }

        ((TextView) view.findViewById(R.id.txtCollectionNo)).setText(colNo);
        ((TextView) view.findViewById(R.id.txtCollectionDate)).setText(coldate);
        ((TextView) view.findViewById(R.id.txtCollectionType)).setText(sChequeType);
        ((TextView) view.findViewById(R.id.txtCollectionAmt)).setText(colAmount);
        ((TextView) view.findViewById(R.id.txtCollectionRemarks)).setText(remarks);
    }

    /**
     * Inflating with attachToRoot false lets the list add the row itself while the parent's layout
     * params still apply.
     */
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.list_rpt_collection, parent, false);
    }
}
