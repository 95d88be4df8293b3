/*
 * Recomputes and saves an order line each time a product-order row's quantity field changes. It
 * parses the quantity, multiplies it by the row's list price, takes tax from the database rate,
 * and writes the formatted amounts to the shop basket. ProductOrderAdapter attaches one instance
 * per bound row.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.text.Editable;
import android.text.TextWatcher;

class OrderQtyWatcher implements TextWatcher {
    final ProductOrderAdapter adapter;
    final String listPrice;
    final AmountFormatter formatter;
    final DatabaseHelper dbHelper;
    final int puomId;

    OrderQtyWatcher(ProductOrderAdapter adapter, String listPrice, AmountFormatter formatter, DatabaseHelper dbHelper, int puomId) {
        this.adapter = adapter;
        this.listPrice = listPrice;
        this.formatter = formatter;
        this.dbHelper = dbHelper;
        this.puomId = puomId;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // An empty field saves a quantity of 0, so clearing the field zeroes the stored line
        // rather than leaving it as it was.
        int qty = 0;
        if (editable.length() > 0) {
            String text = editable.toString();
            try {
                // Negatives are clamped to 0. Text that can't be parsed as an int returns without
                // saving.
                qty = Integer.parseInt(text);
                if (qty < 0) {
                    qty = 0;
                }
            } catch (NumberFormatException e) {
                return;
            }
        }

        double price;
        try {
            // An unparseable list price falls back to 0, so the line still saves, with zero
            // totals.
            price = Double.parseDouble(this.listPrice);
        } catch (NumberFormatException e) {
            price = 0.0d;
        }

        String priceStr = this.formatter.formatDecimalString(String.valueOf(price));
        // Discount is fixed at 0 here, so the net total always equals the line total.
        double discountAmount = 0.0d;
        String discountStr = this.formatter.formatDecimalString(String.valueOf(discountAmount));

        // Example: a price of 12.5 and a quantity of 4 give a line total of 50.0.
        double lineTotal = price * qty;
        String lineTotalStr = this.formatter.formatDecimalString(String.valueOf(lineTotal));

        double netTotal = lineTotal - discountAmount;
        double taxRate = this.dbHelper.getTaxRate();
        // The rate is a percentage. At a rate of 6, 6/100 × 50.0 gives 3.0 of tax.
        double taxAmount = (taxRate / 100) * netTotal;
        String taxStr = this.formatter.formatDecimalString(String.valueOf(taxAmount));

        String netTotalStr = this.formatter.formatDecimalString(String.valueOf(netTotal));

        // Tax is stored in its own column; the net total saved beside it does not include it.
        this.dbHelper.saveShopBasket(
                SalesOrderState.getInstance().getWarehouseId(),
                SalesOrderState.getInstance().getDistanceLimit(),
                this.puomId,
                qty,
                priceStr,
                0,
                lineTotalStr,
                discountStr,
                taxStr,
                netTotalStr,
                0);
    }
}
