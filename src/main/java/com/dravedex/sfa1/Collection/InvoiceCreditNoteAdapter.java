/*
 * Read-only RecyclerView adapter that shows a number and an amount per row, for invoices and
 * credit notes alike. ActivityCollectionPayment2 owns the list, refills it in place and notifies
 * this adapter; nothing in a row can be tapped.
 */
package com.dravedex.sfa1.Collection;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravedex.sales.R;
import com.dravedex.sales.SalesOrderState;
import com.dravedex.sfa1.amount.MultiCurrencyHelper;

import java.util.List;

public class InvoiceCreditNoteAdapter extends RecyclerView.Adapter<InvoiceCreditNoteAdapter.InvoiceCreditNoteViewHolder> {

	private Context context;

	/**
	 * The caller's list instance, not a copy, so changes made there show after a notify.
	 */
	private List<InvoiceSummary> invoices;

	public InvoiceCreditNoteAdapter(Context context, List<InvoiceSummary> invoices) {
		this.context = context;
		this.invoices = invoices;
	}

	@Override
	public int getItemCount() {
		return invoices.size();
	}

	@Override
	public void onBindViewHolder(InvoiceCreditNoteAdapter.InvoiceCreditNoteViewHolder holder, int position) {

		holder.numberView.setText(invoices.get(position).number);
		// Uses the inline currency format, the same one as the totals on
		// ActivityCollectionPayment2.
		holder.amountView.setText(MultiCurrencyHelper.INSTANCE.buildInlineCurrencyText(invoices.get(position).amount, SalesOrderState.getInstance().getDistanceLimit(), context));

	}

	@Override
	public InvoiceCreditNoteAdapter.InvoiceCreditNoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.listitem_invoice_creditnote, parent, false);

		return new InvoiceCreditNoteAdapter.InvoiceCreditNoteViewHolder(itemView);
	}

	public class InvoiceCreditNoteViewHolder extends RecyclerView.ViewHolder {

		private final View itemView;
		private final TextView numberView;
		private final TextView amountView;

		public InvoiceCreditNoteViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			numberView = (TextView) this.itemView.findViewById(R.id.text_number);
			amountView = (TextView) this.itemView.findViewById(R.id.text_amount);
		}
	}


}
