/*
 * Handles the OK button of the FOC quantity dialog on the FOC promotion screen. It adds the
 * entered quantity to the FOC already in the shopbasket for this promotion. If the sum stays
 * within the promotion's allowed quantity, it inserts a basket line at today's list price, records
 * the incentive against that line, updates the total and patches the list row. Otherwise it shows
 * an error dialog and writes nothing.
 */
package com.dravedex.sfa1.Sales;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.dravedex.sales.R;
import com.dravedex.sales.SalesOrderState;

class FocQtyConfirmListener implements DialogInterface.OnClickListener {

    final ActivityPreSalesFOCPromo2 promo;
    /**
     * Used as the key for every puom lookup and as the basket line's item; index, not this, is the
     * filteredItems row updated afterwards.
     */
    final int position;
    final EditText qtyInput;
    final int index;

    FocQtyConfirmListener(ActivityPreSalesFOCPromo2 promo, int position, EditText qtyInput, int index){
        this.promo = promo;
        this.position = position;
        this.qtyInput = qtyInput;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        int productId = promo.dbHelper.getProductIdByPuom(position);
        int quantity = promo.helper.parseInt(qtyInput.getText().toString());

        // check if quantity is in range of allowed range
        boolean inRange = promo.dbHelper.getFocQty(promo.promoId, position, "shopbasket") + quantity <= promo.quantity;

        // Example: with 3 FOC units already in the basket for this promotion, 2 entered and an
        // allowed quantity of 5, 3 + 2 <= 5 passes, while entering 3 would fail.
        if(inRange) {

            // get current date string
            android.text.format.Time t = new android.text.format.Time();
            t.setToNow();
            String today = t.format("%Y-%m-%d");

            double unitPrice = promo.dbHelper.getListPrice(position, SalesOrderState.getInstance().getMaxItems(), today);

            // The remaining amount fields are stored as formatted 0.00 and promoId is the last
            // argument; the returned row id links the incentive record below to this line.
            long lastInsertId = promo.dbHelper.insertShopBasketLine(SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit(), position,
                    quantity, String.valueOf(unitPrice), 1, promo.helper.formatDecimalString("0.00"),
                    promo.helper.formatDecimalString("0.00"), promo.helper.formatDecimalString("0.00"), promo.helper.formatDecimalString("0.00"), promo.promoId);

            // record the added foc item
            promo.promoRepository.updateIncentive(promo.promoId, promo.promoIncVid, 1, quantity, promo.uomId, position, productId, lastInsertId);

            // update total foc quantity
            promo.selectedQuantityView.setText(String.valueOf(promo.dbHelper.getFocQuantityForPromotion(promo.promoId, "shopbasket")));

            // reload basket items
            promo.allItems.clear();
            // Only allItems is reloaded here; filteredItems is not rebuilt, and only its one row
            // is patched below.
            promo.allItems.addAll(promo.loadItems());

            // update the foc item and notify the adapter
            ProductFocItem updateItem = promo.filteredItems.get(index);
            // The row shows the quantity just entered, not the running total that
            // selectedQuantityView shows.
            updateItem.focQuantity = quantity;
            promo.filteredItems.set(index, updateItem);
            promo.adapter.notifyItemChanged(index);

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(promo);
            builder.setTitle(R.string.propose_orders)
                    .setMessage(R.string.err_exceed_focqty)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }

    }

}
