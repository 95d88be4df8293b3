/*
 * Validates and prices a van-sales order quantity as it is typed. The entry is scaled to base
 * units and, together with what the van basket already holds, compared against the van balance for
 * the logged-in salesman's vehicle. An entry that fits is priced, taxed and written to the van
 * shop basket; one that does not shows an error and clears the field. The database helper comes
 * from the owning ProductOrderVanAdapter.
 */
package com.dravedex.sales;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

class VanQtyWatcher implements TextWatcher {
    final ProductOrderVanAdapter adapter;
    final int unitQty;
    final String priceText;
    final int itemId;
    final int uomId;
    final Context context;
    final AmountFormatter formatter;

    VanQtyWatcher(ProductOrderVanAdapter adapter, int unitQty, String price, int itemId, int uomId, Context context, AmountFormatter formatter) {
        this.adapter = adapter;
        this.unitQty = unitQty;
        this.priceText = price;
        this.itemId = itemId;
        this.uomId = uomId;
        this.context = context;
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
        // An empty field counts as a quantity of 0 and still goes through the stock check and
        // save.
        int qty = 0;
        if (editable.length() > 0) {
            String text = editable.toString();
            try {
                // Negatives are clamped to 0. Text that can't be parsed as an int returns before
                // any check or write.
                qty = Integer.parseInt(text);
                if (qty < 0) {
                    qty = 0;
                }
            } catch (NumberFormatException e) {
                return;
            }
        }

        // Example: a UOM of 6 units with an entry of 5 gives 30 base units.
        int baseQty = this.unitQty * qty;

        double price;
        try {
            // An unparseable price falls back to 0, so the line is still stock-checked and saved,
            // with zero amounts.
            price = Double.parseDouble(this.priceText);
        } catch (NumberFormatException e) {
            price = 0.0d;
        }

        // The vehicle is looked up from the salesman in UserSession, so the stock check follows
        // whoever is logged in.
        int vehicleId = this.adapter.dbHelper.getUserVehicleId(UserSession.getInstance().getSalesmanId());
        int qtyOnHand = this.adapter.dbHelper.getVanBalanceQty(vehicleId, this.itemId, 1);
        int orderQty = this.adapter.dbHelper.getVanBasketQty(this.itemId, this.uomId, 0, SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit());
        
        // Example: 30 base units plus 25 in the basket against 50 on hand gives 55 > 50, so the
        // entry is rejected; a sum of exactly 50 passes.
        if (baseQty + orderQty > qtyOnHand) {
            new AlertDialog.Builder(this.context)
                .setTitle(R.string.van_sales)
                .setMessage(R.string.err_exceed_qtyonhand)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, null)
                .show();
            // Clearing the field removes the rejected entry, and the return skips pricing and the
            // basket write.
            editable.clear();
            return;
        }

        String priceStr = this.formatter.formatDecimalString(String.valueOf(price));
        // Discount is fixed at 0, so the net total always equals the line total.
        double discountAmount = 0.0d;
        String discountStr = this.formatter.formatDecimalString(String.valueOf(discountAmount));
        // The line total uses the entered count, not baseQty. For example, a price of 2.5 and an
        // entry of 4 give 10.0.
        double lineTotal = price * qty;
        String lineTotalStr = this.formatter.formatDecimalString(String.valueOf(lineTotal));
        double netTotal = lineTotal - discountAmount;
        double taxRate = this.adapter.dbHelper.getTaxRate();
        // The rate is a percentage. At a rate of 6, 6/100 × 10.0 gives 0.6 of tax, stored apart
        // from the net total.
        double taxAmount = (taxRate / 100) * netTotal;
        String taxStr = this.formatter.formatDecimalString(String.valueOf(taxAmount));
        String netTotalStr = this.formatter.formatDecimalString(String.valueOf(netTotal));

        // The stored quantity is the entered count; the base-unit figure is used only for the
        // stock check above.
        this.adapter.dbHelper.setVanShopBasket(
            SalesOrderState.getInstance().getWarehouseId(),
            SalesOrderState.getInstance().getDistanceLimit(),
            this.uomId,
            qty,
            0,
            priceStr,
            lineTotalStr,
            discountStr,
            taxStr,
            netTotalStr,
            0);
    }
}
