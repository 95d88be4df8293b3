/*
 * Handles the OK button of the FOC quantity dialog. It turns the clicked row's id into a
 * product-UOM id and a product id, then checks the entered quantity plus what the basket already
 * holds against the promotion's FOC limit. If the total fits, it writes a shop-basket line and a
 * promotion line that points back to it. Every piece of state it uses comes from the hosting
 * promotion activity, reached through the item click listener: its database helper, formatter,
 * basket, views and adapter. After saving, it refreshes the FOC total shown in txtOrderQty and
 * swaps the list's cursor for a fresh query.
 */
package com.dravedex.sales;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.format.Time;
import android.widget.EditText;
import android.widget.TextView;

class AddFocClickListener implements DialogInterface.OnClickListener {
    final FocItemClickListener itemClickListener;
    final String itemId;
    final EditText qtyInput;

    AddFocClickListener(FocItemClickListener listener, String itemId, EditText qtyInput) {
        this.itemClickListener = listener;
        this.itemId = itemId;
        this.qtyInput = qtyInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int puomId = this.itemClickListener.promo.dbHelper.getPuomIdById(this.itemId);
        int productId = this.itemClickListener.promo.dbHelper.getProductIdByPuom(puomId);
        // The formatter's parseIntSafe turns the dialog text into the quantity that is checked and
        // saved below.
        int qty = this.itemClickListener.promo.formatter.parseIntSafe(this.qtyInput.getText().toString());

        int existingFoc = this.itemClickListener.promo.dbHelper.getFocQty(this.itemClickListener.promo.promoId, puomId, "shopbasket");
        // Only a strictly greater sum is rejected. With a limit of 10 and 6 already in the basket,
        // entering 5 gives 11 and shows the error, while entering 4 gives exactly 10 and is
        // accepted.
        if (qty + existingFoc > this.itemClickListener.promo.focLimit) {
            new AlertDialog.Builder(this.itemClickListener.promo)
                .setTitle(R.string.propose_orders)
                .setMessage(R.string.err_exceed_focqty)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, null)
                .show();
            // Returning here leaves both the basket and the promotion untouched, and the
            // non-cancelable alert must be acknowledged with OK.
            return;
        }

        Time now = new Time();
        now.setToNow();
        // The price lookup is keyed by today's date, formatted as a four-digit year, month and day
        // joined by hyphens.
        String today = now.format("%Y-%m-%d");
        double listPrice = this.itemClickListener.promo.dbHelper.getListPrice(puomId, SalesOrderState.getInstance().getMaxItems(), today);

        // The id of the new basket row is kept so the promotion line saved next can refer to this
        // exact basket line.
        long shopBasketId = this.itemClickListener.promo.dbHelper.insertShopBasketLine(
                SalesOrderState.getInstance().getWarehouseId(),
                SalesOrderState.getInstance().getDistanceLimit(),
                puomId,
                qty,
                String.valueOf(listPrice),
                1,
                this.itemClickListener.promo.formatter.formatDecimalString("0.00"),
                this.itemClickListener.promo.formatter.formatDecimalString("0.00"),
                this.itemClickListener.promo.formatter.formatDecimalString("0.00"),
                this.itemClickListener.promo.formatter.formatDecimalString("0.00"),
                this.itemClickListener.promo.promoId);

        this.itemClickListener.promo.basket.savePromoLine(
            this.itemClickListener.promo.promoId,
            this.itemClickListener.promo.routeId,
            1,
            qty,
            this.itemClickListener.promo.customerId,
            puomId,
            productId,
            shopBasketId);

        TextView orderQtyView = (TextView) this.itemClickListener.promo.findViewById(R.id.txtOrderQty);
        // The total is read back from the database rather than summed locally, so the field shows
        // what is actually stored.
        orderQtyView.setText(String.valueOf(this.itemClickListener.promo.dbHelper.getFocQuantityForPromotion(this.itemClickListener.promo.promoId, "shopbasket")));

        // CursorAdapter.changeCursor closes the old cursor when it swaps in the new one.
        this.itemClickListener.promo.adapter.changeCursor(
            this.itemClickListener.promo.dbHelper.saveMustSellProduct(
                this.itemClickListener.promo.customerId,
                this.itemClickListener.promo.groupId,
                this.itemClickListener.promo.typeId,
                this.itemClickListener.promo.statusId));
        this.itemClickListener.promo.adapter.notifyDataSetChanged();
    }
}
