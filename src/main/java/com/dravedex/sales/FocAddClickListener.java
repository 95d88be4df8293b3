/*
 * Handles the add button of a free-of-charge quantity dialog opened from a promotion item. It
 * resolves the promotion line and its product, reads the FOC quantity already in "vanshopbasket"
 * and the promotion stock balance, then decides whether to add. An accepted add writes a basket
 * line priced from today's list price with zero amounts, then updates the promotion incentive with
 * the new line id. It refreshes the order-quantity text and the FOC list. A refused add shows one
 * of two blocking alerts.
 */
package com.dravedex.sales;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.format.Time;
import android.widget.EditText;
import android.widget.TextView;

class FocAddClickListener implements DialogInterface.OnClickListener {
    final FocPromoItemClickListener owner;
    final String focCode;
    final EditText qtyField;

    FocAddClickListener(FocPromoItemClickListener owner, String focCode, EditText qtyField) {
        this.owner = owner;
        this.focCode = focCode;
        this.qtyField = qtyField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // These writes store the resolved ids on the shared activity, so later callers reading
        // promoLineId and pendingQty see the values from the last add attempt, even a refused one.
        owner.activity.promoLineId = owner.activity.dbHelper.getPuomIdById(focCode);
        owner.activity.pendingQty = owner.activity.dbHelper.getProductIdByPuom(owner.activity.promoLineId);
        int currentFocQty = owner.activity.dbHelper.getFocQty(owner.activity.promoId, owner.activity.promoLineId, "vanshopbasket");
        int qtyOrdered = owner.activity.formatter.parseIntSafe(qtyField.getText().toString());
        int qtyOnHand = owner.activity.dbHelper.getPromoBalanceQty(owner.activity.pendingQty, owner.activity.uomId);

        // All three limits must hold. With requiredQty 5, 3 already given, 3 ordered and 10 on
        // hand, the total reaches 6, which is above 5, so the add is refused.
        if (qtyOrdered <= owner.activity.requiredQty && qtyOrdered <= qtyOnHand &&
                currentFocQty + qtyOrdered <= owner.activity.requiredQty) {

            Time now = new Time();
            now.setToNow();
            // The price lookup is keyed by the device's local date in year-month-day form.
            String localTime = now.format("%Y-%m-%d");

            double listPrice = owner.activity.dbHelper.getListPrice(owner.activity.promoLineId,
                    SalesOrderState.getInstance().getMaxItems(), localTime);

            // The quantity 1 and the four zero amounts are fixed for FOC lines. The returned row
            // id ties the incentive update below to this basket line.
            long lineId = owner.activity.dbHelper.addBasketLine(
                    SalesOrderState.getInstance().getWarehouseId(),
                    SalesOrderState.getInstance().getDistanceLimit(),
                    owner.activity.promoLineId, qtyOrdered, 1, String.valueOf(listPrice),
                    owner.activity.formatter.formatDecimalString("0.00"),
                    owner.activity.formatter.formatDecimalString("0.00"),
                    owner.activity.formatter.formatDecimalString("0.00"),
                    owner.activity.formatter.formatDecimalString("0.00"),
                    owner.activity.promoId);

            owner.activity.basket.updateIncentive(owner.activity.promoId, owner.activity.promoIncVid,
                    1, qtyOrdered, owner.activity.uomId, owner.activity.promoLineId,
                    owner.activity.pendingQty, lineId);

            // The text field shows the promotion's total FOC quantity across the basket, not just
            // the amount added now.
            int updatedQty = owner.activity.dbHelper.getFocQuantityForPromotion(owner.activity.promoId, "vanshopbasket");

            TextView txtOrder = (TextView) owner.activity.findViewById(R.id.txtOrderQty);
            txtOrder.setText(String.valueOf(updatedQty));

            // changeCursor swaps in a fresh cursor and closes the old one, so the list shows the
            // new line.
            owner.activity.focAdapter.changeCursor(owner.activity.dbHelper.getPromoPuomsForProduct(owner.activity.uomId));
            owner.activity.focAdapter.notifyDataSetChanged();

            return;
        }

        // A refused add above stock on hand gets the stock message. Any other refusal gets
        // the FOC limit message.
        if (qtyOrdered > qtyOnHand) {
            new AlertDialog.Builder(owner.activity)
                    .setTitle(R.string.van_sales)
                    .setMessage(R.string.err_exceed_qtyonhand)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            return;
        }

        new AlertDialog.Builder(owner.activity)
                .setTitle(R.string.van_sales)
                .setMessage(R.string.err_exceed_focqty)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

}
