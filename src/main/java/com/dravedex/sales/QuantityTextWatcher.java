/*
 * Writes each edited quantity of a replenish row straight to the database, through the owning
 * ReplenishProductAdapter's dbHelper, keyed by the index given at construction.
 */
package com.dravedex.sales;

import android.text.Editable;
import android.text.TextWatcher;

class QuantityTextWatcher implements TextWatcher {

	final ReplenishProductAdapter owner;
	final int index;

	QuantityTextWatcher(ReplenishProductAdapter ctx, int index) {
		this.owner = ctx;
		this.index = index;
	}

	@Override
	public void afterTextChanged(Editable s) {
		int quantity = 0;
		
		// An empty field saves 0. Text that is not a whole number, such as "1.5", or that is too
		// large for an int, is ignored and nothing is written.
		if (s.length() > 0) {
			String str = s.toString();
			try {
				quantity = Integer.parseInt(str);
			} catch (NumberFormatException e) {				
				return;
			}
		}
		owner.dbHelper.updateReplenishBasketQuantity(this.index, quantity);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
