/*
 * Binds each payment row of a cursor to a listitem_payment view and picks one of four
 * presentations from its flags. isbank of 1 or more means bank transfer. Otherwise iscash 1 means
 * cash, iscash and iscreditnote both 0 mean cheque, and any other combination means credit note.
 * All types share the same title and value fields, so each bind rewrites titles, values and
 * visibility to undo whatever a recycled view showed before. The delete button carries the row's
 * _id in its tag.
 */
package com.dravedex.sfa1.Collection;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravedex.sales.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PaymentCursorAdapter extends CursorAdapter {
    public PaymentCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    /**
     * Reads every column up front, converts the credit-note date, then fills the view through
     * exactly one of two mutually exclusive branches on isbank.
     */
    public void bindView(View view, Context context, Cursor cursor) {
        if (cursor == null) {
            return;
        }

        // Variables (payment)
        int rowId = 0;
        // These defaults are overwritten straight away by the cursor reads; a null column value
        // arrives as null, not as the empty string.
        String amount = "";
        int isCash = 0;
        int isCreditNote = 0;
        String bankName = "";
        String chequeNo = "";
        String chequeDt = "";
        String remarks = "";
        String creditNoteNo = "";
        String creditNoteDt = "";
        // Looked up once, because it serves both as the pay-type label and as the marker for the
        // credit-note branch.
        String creditNote = context.getString(R.string.credit_note);
        int isBank = 0;
        String accountNo = "";
        String effectiveDt = "";
        String email = "";

        // Variables (control)
        String payType = "";    // Cash, cheque, creditNote, bank

        // getColumnIndex returns -1 for a missing column, so the query must supply every name read
        // here.
        rowId = cursor.getInt(cursor.getColumnIndex("_id"));
        amount = cursor.getString(cursor.getColumnIndex("amount"));
        isCash = cursor.getInt(cursor.getColumnIndex("iscash"));
        isCreditNote = cursor.getInt(cursor.getColumnIndex("iscreditnote"));
        bankName = cursor.getString(cursor.getColumnIndex("bankname"));
        chequeDt = cursor.getString(cursor.getColumnIndex("chequedate"));
        chequeNo = cursor.getString(cursor.getColumnIndex("chequeno"));
        remarks = cursor.getString(cursor.getColumnIndex("remarks"));
        creditNoteNo = cursor.getString(cursor.getColumnIndex("creditnoteno"));
        creditNoteDt = cursor.getString(cursor.getColumnIndex("creditnotedt"));
        isBank = cursor.getInt(cursor.getColumnIndex("isbank"));
        accountNo = cursor.getString(cursor.getColumnIndex("account_no"));
        effectiveDt = cursor.getString(cursor.getColumnIndex("effective_date"));
        email = cursor.getString(cursor.getColumnIndex("email"));

        // Date convertion
        String currentDateTimeString = creditNoteDt;
        // The parse pattern puts the month first, uses a 12-hour clock and has an English AM/PM
        // marker, hence Locale.US.
        SimpleDateFormat outputFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
        // The display pattern puts the day first and keeps only the date, formatted in the
        // device's default locale.
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
        try {
            // Any row whose creditnotedt is null or not in the parse pattern, such as a cash row,
            // throws here and is handled in the catch.
            Date date = outputFormat.parse(currentDateTimeString);
            creditNoteDt = inputFormat.format(date);
        } catch (Exception e) {
            // The converted date is displayed only on credit-note rows.
            e.printStackTrace();
            // Falls back to the stored text instead of an empty date.
            creditNoteDt = currentDateTimeString;
        }

        // Link
        LinearLayout bankinfo = (LinearLayout) view.findViewById(R.id.BankInfo);

        // The int id is boxed into an Integer tag, so whoever reads the tag must cast it back to
        // Integer.
        Button btnPayDelete = (Button) view.findViewById(R.id.btnDelete);
        btnPayDelete.setTag(rowId);

        // Cash / cheque / credit note
        if (isBank == 0) {
            // Cash: no bank details apply, so the block holding them is hidden.
            if (isCash == 1) {
                payType = context.getString(R.string.cash);
                // Blanked so that no bank, date or number text from the cursor reaches the shared
                // fields below.
                bankName = "";
                chequeDt = "";
                chequeNo = "";

                // The number field is cleared here because the shared code after the branch does
                // not write it.
                TextView txtChequeNo = (TextView) view.findViewById(R.id.txtChequeNo);
                txtChequeNo.setText(chequeNo);
                bankinfo.setVisibility(View.GONE);
            } else if (isCash == 0 && isCreditNote == 0){
                payType = context.getString(R.string.cheque);

                // A view recycled from a credit-note or bank row gets the cheque titles back.
                ((TextView) view.findViewById(R.id.title_bank)).setText(R.string.bank);
                ((TextView) view.findViewById(R.id.title_chequedate)).setText(R.string.cheque_date);
                // Made visible again because a credit-note row hides this title when it uses the
                // same view.
                TextView title3 = (TextView) view.findViewById(R.id.title_chequeno);
                title3.setText(R.string.cheque_no);
                title3.setVisibility(View.VISIBLE);

                // Only the cheque branch puts a real cheque number in this field.
                TextView txtChequeNo = (TextView) view.findViewById(R.id.txtChequeNo);
                txtChequeNo.setText(chequeNo);
                bankinfo.setVisibility(View.VISIBLE);
            } else {
                // Every combination not matched above, for example iscash 0 with iscreditnote 1,
                // lands here.
                payType = creditNote;

                // The credit-note number and date are shown in the bank-name and cheque-date
                // slots, under relabelled titles.
                TextView title1 = (TextView) view.findViewById(R.id.title_bank);
                title1.setText(context.getString(R.string.number));
                bankName = creditNoteNo;

                TextView title2 = (TextView) view.findViewById(R.id.title_chequedate);
                title2.setText(context.getString(R.string.date));
                chequeDt = creditNoteDt;

                // INVISIBLE hides the title but keeps its space in the layout, unlike GONE.
                TextView title3 = (TextView) view.findViewById(R.id.title_chequeno);
                title3.setVisibility(View.INVISIBLE);

                TextView txtChequeNo = (TextView) view.findViewById(R.id.txtChequeNo);
                // Cleared so that a cheque or bank number left by a recycled view does not show
                // under the hidden title.
                txtChequeNo.setText("");
                bankinfo.setVisibility(View.VISIBLE);
            }

            // Display the details of cash/cheque/credit note
            TextView txtBankName = (TextView) view.findViewById(R.id.txtBankName);
            // Shared by the cash, cheque and credit-note cases: bankName and chequeDt hold
            // whatever their branch assigned.
            txtBankName.setText(bankName);

            TextView txtChequeDt = (TextView) view.findViewById(R.id.txtChequeDate);
            txtChequeDt.setText(chequeDt);

            TextView txtRemarks = (TextView) view.findViewById(R.id.txtRemarks);
            txtRemarks.setText(remarks);

            TextView txtAmount = (TextView) view.findViewById(R.id.txtAmount);
            txtAmount.setText(amount);

            TextView txtPayType = (TextView) view.findViewById(R.id.txtPayType);
            txtPayType.setText(payType);
        }
        // Bank
        if (isBank >= 1) {
            // A negative isbank matches neither branch, and the recycled view keeps its previous
            // text.
            payType = context.getString(R.string.bankTfr);

            // A view recycled from a credit-note row gets the bank title back.
            ((TextView) view.findViewById(R.id.title_bank)).setText(R.string.bank);

            TextView txtBankName = (TextView) view.findViewById(R.id.txtBankName);
            txtBankName.setText(bankName);

            // The bank transfer shows its effective date in the cheque-date slot.
            TextView title2 = (TextView) view.findViewById(R.id.title_chequedate);
            title2.setText(R.string.effective_date);
            chequeDt = effectiveDt;
            TextView txtChequeDt = (TextView) view.findViewById(R.id.txtChequeDate);
            txtChequeDt.setText(chequeDt);

            // The account number goes into the cheque-number slot under an account title that is
            // made visible.
            TextView title3 = (TextView) view.findViewById(R.id.title_chequeno);
            title3.setText(R.string.account_no);
            title3.setVisibility(View.VISIBLE);
            chequeNo = accountNo;
            TextView txtChequeNo = (TextView) view.findViewById(R.id.txtChequeNo);
            txtChequeNo.setText(chequeNo);

            // Bank rows show the email column in the remarks field instead of remarks.
            TextView txtRemarks = (TextView) view.findViewById(R.id.txtRemarks);
            txtRemarks.setText(email);

            TextView txtAmount = (TextView) view.findViewById(R.id.txtAmount);
            txtAmount.setText(amount);

            TextView txtPayType = (TextView) view.findViewById(R.id.txtPayType);
            txtPayType.setText(payType);

            // Set after all fields are filled, for bank rows that follow a cash row whose block
            // was hidden.
            bankinfo.setVisibility(View.VISIBLE);
        }
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list itself adds the returned row to its parent.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_payment, parent, false);
    }
}
