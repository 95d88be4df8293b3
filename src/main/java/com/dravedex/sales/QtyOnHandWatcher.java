/*
 * Checks a van-sales quantity entry against the stock on hand and saves it to the van shop basket
 * only if it fits. The entry is scaled by the UOM's unit quantity and added to what the van basket
 * already holds for the item. That sum is compared with the van balance for the logged-in
 * salesman's vehicle.
 */
package com.dravedex.sales;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

class QtyOnHandWatcher implements TextWatcher {
    final ProductOrderVanAdapter adapter;
    final int unitQty;
    final int itemId;
    final int uomId;
    final Context context;
    final String productCode;
    final AmountFormatter formatter;

    QtyOnHandWatcher(ProductOrderVanAdapter adapter, int unitQty, int itemId, int uomId, Context context, String productCode, AmountFormatter formatter) {
        this.adapter = adapter;
        this.unitQty = unitQty;
        this.itemId = itemId;
        this.uomId = uomId;
        this.context = context;
        this.productCode = productCode;
        this.formatter = formatter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // An empty field is treated as a quantity of 0 and still goes through the stock check and
        // save.
        int qty = 0;
        if (editable.length() > 0) {
            String text = editable.toString();
            try {
                // Negatives are clamped to 0. Text that can't be parsed as an int returns without
                // checking or saving.
                qty = Integer.parseInt(text);
                if (qty < 0) {
                    qty = 0;
                }
            } catch (NumberFormatException e) {
                return;
            }
        }

        // Example: a UOM of 12 units with an entry of 3 gives 36 base units.
        int baseQty = this.unitQty * qty;
        int vehicleId = this.adapter.dbHelper.getUserVehicleId(UserSession.getInstance().getSalesmanId());
        int qtyOnHand = this.adapter.dbHelper.getVanBalanceQty(vehicleId, this.itemId, 1);
        int orderQty = this.adapter.dbHelper.getVanBasketQty(this.itemId, this.uomId, 1, SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit());
        // Example: 36 base units plus 20 already in the basket against 50 on hand gives 56 > 50,
        // so the entry is rejected; a sum of exactly 50 passes.
        if (baseQty + orderQty > qtyOnHand) {
            new AlertDialog.Builder(this.context)
                .setTitle(R.string.van_sales)
                .setMessage(R.string.err_exceed_qtyonhand)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, null)
                .show();
            // Clearing the field discards the rejected entry, and the return skips the basket
            // write for it.
            editable.clear();
            return;
        }

        // Every amount argument is formatted from 0.00; only the quantity and the product code
        // vary from entry to entry.
        this.adapter.dbHelper.setVanShopBasket(
            SalesOrderState.getInstance().getWarehouseId(),
            SalesOrderState.getInstance().getDistanceLimit(),
            this.uomId,
            qty,
            0,
            this.productCode,
            this.formatter.formatDecimalString("0.00"),
            this.formatter.formatDecimalString("0.00"),
            this.formatter.formatDecimalString("0.00"),
            this.formatter.formatDecimalString("0.00"),
            1);
    }
}
