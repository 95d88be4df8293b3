/*
 * RecyclerView adapter that lists credit notes with a checkbox each. The checked state lives in
 * each CreditNoteItem, so recycled rows show the right state. Taps go to CreditNoteCheckListener,
 * which updates the item and passes the amount, id and new state to the
 * CreditNoteSelectionListener given at construction. The list is held by reference, so the owner
 * changes it and notifies the adapter.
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

public class CreditNoteAdapter extends RecyclerView.Adapter<CreditNoteAdapter.CreditNoteViewHolder> {

	private Context context;

	/**
	 * Package-private so CreditNoteCheckListener can update items by position.
	 */
	List<CreditNoteItem> items;

	public interface CreditNoteSelectionListener {
		/**
		 * Receives the item's raw amount string, its id and the checkbox state after the tap.
		 */
		void onItemChecked(String amount, Long id, boolean selected);
	}

	CreditNoteSelectionListener listener;

	public CreditNoteAdapter(Context context, List<CreditNoteItem> items, CreditNoteSelectionListener listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(CreditNoteViewHolder holder, int position) {

		holder.numberView.setText(items.get(position).number);
		holder.dateView.setText(items.get(position).date);
		// The amount uses the spaced multi-currency format keyed by getDistanceLimit().
		holder.amountView.setText(MultiCurrencyHelper.INSTANCE.buildSpacedMultiCurrencyText(items.get(position).amount, SalesOrderState.getInstance().getDistanceLimit(), context));
		holder.item = items.get(position);

		// Rows are recycled, so the box is set from the model on every bind; otherwise a reused
		// row would keep the previous row's tick.
		holder.checkBox.setChecked(items.get(position).checked);
		// The tag carries the bound item so the click listener can update it directly.
		holder.checkBox.setTag(items.get(position));
		// A fresh listener per bind captures the current position and holder.
		holder.checkBox.setOnClickListener(new CreditNoteCheckListener(this, position, holder));
	}

	@Override
	public CreditNoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.listitem_creditnotes2, parent, false);

		return new CreditNoteViewHolder(itemView);
	}

	public class CreditNoteViewHolder extends RecyclerView.ViewHolder {

		private final View itemView;
		private final TextView dateView;
		private final TextView numberView;
		private final TextView amountView;
		private final CheckBox checkBox;

		CreditNoteItem item;

		public CreditNoteViewHolder(View itemView) {
			super(itemView);

			this.itemView = itemView;
			numberView = (TextView) this.itemView.findViewById(R.id.tvCreditNoteNumber);
			dateView = (TextView) this.itemView.findViewById(R.id.tvCreditNoteDate);
			amountView = (TextView) this.itemView.findViewById(R.id.tvCreditNoteAmount);
			checkBox = (CheckBox) this.itemView.findViewById(R.id.checkbox_credit_note);
		}
	}


}
