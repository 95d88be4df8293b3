/*
 * Lets the user pick unpaid credit notes to apply against an invoice collection. The invoice and
 * already-collected amounts arrive as "invamt" and "curramt" string extras. The list comes from
 * getUnpaidCreditNotes, and clicks go to a CreditNoteSelectListener that is given this activity.
 * updateLabels recomputes the balance shown. btnSave_click refuses a negative balance, then adds
 * each id in selectedIds to the collection.
 */
package com.dravedex.sfa1.Collection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravedex.sales.UserSession;
import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.SalesOrderState;

import java.util.ArrayList;

public class ActivityCollectionPayCreditNote extends Activity {
    private Context context;
	DatabaseHelper dbHelper;
	private CreditNoteCursorAdapter creditNoteAdapter;
	private Cursor creditNoteCursor;

    /**
     * balance is recomputed only in updateLabels, so btnSave_click sees the value from the last
     * call.
     */
    double invoiceAmount = 0.00;
    double currentAmount = 0.00;
    double creditNoteAmount = 0.00;
    double balance = 0.00;

    /**
     * Ids that btnSave_click adds one by one; an id stored twice is added twice.
     */
    ArrayList<Long> selectedIds;

	private AdapterView.OnItemClickListener createItemClickListener(){
        return new CreditNoteSelectListener(ActivityCollectionPayCreditNote.this);
	}

    public void updateLabels(){
        TextView tvCreditNoteTitle = (TextView) findViewById(R.id.tvCreditNoteTitle);
        TextView tvInvoiceAmount = (TextView) findViewById(R.id.tvInvoiceAmount);
        TextView tvSelectedCNAmount = (TextView) findViewById(R.id.tvSelectedCNAmount);
        TextView tvCollectionBalance = (TextView) findViewById(R.id.tvCollectionBalance);

        // Invoice minus collected minus chosen credit notes; for 1000, 300 and 250 the balance is
        // 450.0, printed unformatted by String.valueOf.
        balance = invoiceAmount - currentAmount - creditNoteAmount;

        String sCreditNoteTitle = getResources().getString(R.string.credit_note);
        String sCollectionBalance = getResources().getString(R.string.balance) + "; " + String.valueOf(balance);
        String sSelectedCNAmount = getResources().getString(R.string.creditnote_amount) + ": " + String.valueOf(creditNoteAmount);
        String sInvoiceAmount = getResources().getString(R.string.invoice_amount) + ": " + String.valueOf(invoiceAmount);

        tvCreditNoteTitle.setText(sCreditNoteTitle);
        tvInvoiceAmount.setText(sInvoiceAmount);
        tvSelectedCNAmount.setText(sSelectedCNAmount);
        tvCollectionBalance.setText(sCollectionBalance);
    }

    public void btnCancel_click (View view){
        onBackPressed();
    }

    public void btnSave_click (View view){
        if (balance < 0.00) {
            Toast.makeText(this,"Balance Amount cannot be lesser than 0",Toast.LENGTH_SHORT).show();
            return;
        }

        int iCount = 0;
        // Each selected credit note is linked to the current warehouse and distance-limit
        // collection in list order.
        while (iCount < selectedIds.size()) {
            long cnID = selectedIds.get(iCount);
            dbHelper.addCreditNoteToCollection(cnID,SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit());
            ++iCount;
        }

        finish();
    }

	@Override
	public void onBackPressed() {
		// finish() then super, which finishes as well.
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    setContentView(R.layout.activity_collectionpaycreditnote);

        Intent intent = getIntent();
        if (intent != null){
            String sLabel = "";
            // Both extras must be present numeric strings; missing extras or bad text make
            // onCreate throw.
            sLabel = intent.getExtras().getString("invamt");
            invoiceAmount = Double.parseDouble(sLabel);

            sLabel = intent.getExtras().getString("curramt");
            currentAmount = Double.parseDouble(sLabel);
        }

        dbHelper = new DatabaseHelper(this);
        selectedIds = new ArrayList<Long>();
        context = this;

        // Labels are drawn before the list loads, showing a zero credit-note amount at first.
        updateLabels();

		ListView lvCreditNote = (ListView) findViewById(R.id.lvCreditNoteList);

		creditNoteCursor = dbHelper.getUnpaidCreditNotes(SalesOrderState.getInstance().getDistanceLimit());
		creditNoteAdapter = new CreditNoteCursorAdapter(this, creditNoteCursor);
		lvCreditNote.setAdapter(creditNoteAdapter);
        lvCreditNote.setOnItemClickListener(createItemClickListener());
	}

	@Override
	protected void onDestroy() {
		// The adapter's cursor belongs to this activity and is closed here, not by the adapter.
		if (creditNoteCursor != null) {
			creditNoteCursor.close();
		}
		super.onDestroy();
	}

    @Override public void onResume() {
        super.onResume();

		if (UserSession.getInstance().getLoginStatus() == 0) {
			finish();
		}

		if (SalesOrderState.getInstance().getDistanceLimit() == 0){
			finish();
		}

    }
}
