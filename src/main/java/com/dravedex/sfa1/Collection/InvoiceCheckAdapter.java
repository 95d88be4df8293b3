/*
 * RecyclerView adapter that lists invoices with a checkbox each. The checked state is stored in
 * each InvoiceItem, so recycled rows show the right state. Taps go to InvoiceCheckListener, which
 * updates the item and reports the amount, id and new state to the InvoiceSelectionListener given
 * at construction. The list is held by reference, so the owner changes it and then notifies the
 * adapter.
 */
package com.dravedex.sfa1.Collection;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dravedex.sales.R;
import com.dravedex.sales.SalesOrderState;
import com.dravedex.sfa1.amount.MultiCurrencyHelper;

import java.util.List;

public class InvoiceCheckAdapter extends RecyclerView.Adapter<InvoiceCheckAdapter.InvoiceCheckViewHolder> {

	private Context context;

	/**
	 * Package-private so InvoiceCheckListener can reach items by position.
	 */
	List<InvoiceItem> items;

	public interface InvoiceSelectionListener {
		/**
		 * Receives the invoice's raw amount string, its id and the checkbox state after the tap.
		 */
		void onInvoiceChecked(String amount, Long id, boolean selected);
	}

	InvoiceSelectionListener listener;

	public InvoiceCheckAdapter(Context context, List<InvoiceItem> items, InvoiceSelectionListener listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(InvoiceCheckViewHolder holder, int position) {

		holder.numberView.setText(items.get(position).number);
		holder.dateView.setText(items.get(position).date);
		// The amount uses the spaced multi-currency format keyed by getDistanceLimit().
		holder.amountView.setText(MultiCurrencyHelper.INSTANCE.buildSpacedMultiCurrencyText(items.get(position).amount, SalesOrderState.getInstance().getDistanceLimit(), context));
		holder.item = items.get(position);

		// Rows are recycled, so the box is restored from the model on every bind to avoid showing
		// another row's tick.
		holder.checkBox.setChecked(items.get(position).checked);
		// The tag carries the bound item so the listener can update it directly.
		holder.checkBox.setTag(items.get(position));
		// A new listener per bind captures this position and holder.
		holder.checkBox.setOnClickListener(new InvoiceCheckListener(this, position, holder));
	}

	@Override
	public InvoiceCheckViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.listitem_invoices2, parent, false);

		return new InvoiceCheckViewHolder(itemView);
	}

	public class InvoiceCheckViewHolder extends RecyclerView.ViewHolder {

		private final View itemView;
		private final TextView dateView;
		private final TextView numberView;
		private final TextView amountView;
		private final CheckBox checkBox;

		InvoiceItem item;

		public InvoiceCheckViewHolder(View itemView) {
			super(itemView);

			this.itemView = itemView;
			numberView = (TextView) this.itemView.findViewById(R.id.txtInvoiceNo);
			dateView = (TextView) this.itemView.findViewById(R.id.txtInvoiceDate);
			amountView = (TextView) this.itemView.findViewById(R.id.txtInvoiceTotal);
			checkBox = (CheckBox) this.itemView.findViewById(R.id.checkbox_invoice);
		}
	}


}
