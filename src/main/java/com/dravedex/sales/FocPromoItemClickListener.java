/*
 * When a promotion list row is tapped, an AlertDialog with an inline EditText prompts for a
 * numeric FOC quantity. OK passes the row id and the input box to FocAddClickListener, and Exit
 * goes to NoOpClickListener.
 */
package com.dravedex.sales;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

class FocPromoItemClickListener implements AdapterView.OnItemClickListener {

	final ActivityVanSalesFOCPromo activity;

	FocPromoItemClickListener(ActivityVanSalesFOCPromo ctx) {
		this.activity = ctx;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		final EditText edittext = new EditText(activity);
		// TYPE_CLASS_NUMBER with no flags brings up a digit keypad, which limits entry to whole
		// numbers.
		edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The adapter row id, not the list position, identifies the item that is passed on.
		String itemId = String.valueOf(id);

		new AlertDialog.Builder(this.activity)
				.setTitle(activity.getString(R.string.foc))
				.setMessage(activity.getString(R.string.enter_amount_quantity))
				.setView(edittext)
				.setPositiveButton(activity.getString(R.string.ok),
						new FocAddClickListener(this, itemId, edittext))
				.setNegativeButton(activity.getString(R.string.exit),
						new NoOpClickListener(this)).show();
	}

}
