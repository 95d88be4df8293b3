/*
 * Handles a tap on an invoice checkbox: it stores the new state in the tagged item and in the item
 * at the captured position, then reports the amount, the holder's item id and the state to the
 * adapter's listener.
 */
package com.dravedex.sfa1.Collection;

import android.view.View;
import android.widget.CheckBox;

class InvoiceCheckListener implements View.OnClickListener {
	final InvoiceCheckAdapter adapter;
	final int position;
	final InvoiceCheckAdapter.InvoiceCheckViewHolder holder;

	InvoiceCheckListener(InvoiceCheckAdapter adapter, int position, InvoiceCheckAdapter.InvoiceCheckViewHolder holder) {
		this.adapter = adapter;
		this.position = position;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		CheckBox checkBox = (CheckBox) v;
		InvoiceItem contact = (InvoiceItem) checkBox.getTag();
		contact.checked = checkBox.isChecked();
		adapter.items.get(position).checked = checkBox.isChecked();
		// The id comes from holder.item, which onBindViewHolder sets to the same item as the
		// checkbox tag.
		adapter.listener.onInvoiceChecked(adapter.items.get(position).amount, holder.item.id, adapter.items.get(position).checked);
	}
}
