/*
 * Opens a numeric-input dialog when a product in the FOC promotion list is tapped. The clicked
 * row's id goes to AddFocClickListener, which does the checking and saving on OK.
 */
package com.dravedex.sales;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

/**
 * Asks for a FOC quantity for the clicked product.
 */
class FocItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Host activity; both dialog listeners reach its database helper, basket and views through
     * this field.
     */
    final ActivityPreSalesFOCPromo promo;

    FocItemClickListener(final ActivityPreSalesFOCPromo activity) {
        promo = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        //Display dialog box
        final EditText qtyView = new EditText(promo);
        // TYPE_CLASS_NUMBER without the signed flag limits the keyboard to digits, so a minus sign
        // can't be typed.
        qtyView.setInputType(InputType.TYPE_CLASS_NUMBER);

        // The adapter row id, as a string, is what AddFocClickListener turns into a product-UOM
        // id.
        final String itemId = String.valueOf(id);

        new AlertDialog.Builder(promo)
            .setTitle(promo.getString(R.string.foc))
            .setMessage(promo.getString(R.string.enter_amount))
            .setView(qtyView)
            .setPositiveButton(promo.getString(R.string.ok), new AddFocClickListener(this, itemId, qtyView))
            .setNegativeButton(promo.getString(R.string.exit), new CancelDialogListener(this))
            .show();
    }
}
