package com.dravedex.sfa1.Sales;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.format.Time;
import android.widget.EditText;

import com.dravedex.sales.AppSettings;
import com.dravedex.sales.R;

/**
 * Confirms the FOC quantity dialog. If all limits hold, it adds the line to both baskets;
 * otherwise it shows an alert.
 */
class FocQuantityConfirmListener implements DialogInterface.OnClickListener {
    final EditText input;
    final int row, position;
    final ActivityVanSalesFOCPromo2 activity;

    FocQuantityConfirmListener(ActivityVanSalesFOCPromo2 activity,
                                          int position, EditText input, int row) {
        this.activity = activity;
        this.position = position;
        this.input = input;
        this.row = row;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        int storedQty = activity.db.getProductIdByPuom(position);

        int quantity = activity.numberUtil.parseQuantity(input.getText().toString());
        // Quantity of this product already recorded in the FOC basket for this order.
        int processCount = activity.db.getFocQty(activity.orderId, position, "vanshopbasket");
        int availQty = activity.db.getPromoBalanceQty(storedQty, activity.unitId);
        // All three checks must pass: the quantity fits the FOC allowance, fits the stock, and
        // keeps the running total within the allowance. Example: with allowance 10, 6 already
        // taken and 5 entered, the total is 11, so it fails. On
        // failure, a quantity above stock gets the stock message; anything else gets the FOC message.
        if (quantity <= activity.focQuantity &&
                quantity <= availQty && processCount + quantity <= activity.focQuantity) {

            Time now = new Time();
            now.setToNow();
            // Today's date in year-month-day form, used for the price lookup.
            String date = now.format("%Y-%m-%d");

            // Load product price and update the basket
            double unitPrice = activity.db.getListPrice(position,
                    AppSettings.getInstance().getMaxItems(), date);
            // The returned basket line id is needed by the FOC line below, so this insert must
            // happen first.
            long cartId = activity.db.addBasketLine(
                    AppSettings.getInstance().getWarehouseId(), AppSettings.getInstance().getDistanceLimit(), position,
                    quantity, 1, String.valueOf(unitPrice),
                    activity.numberUtil.parseAmount("0.00"), activity.numberUtil.parseAmount("0.00"),
                    activity.numberUtil.parseAmount("0.00"), activity.numberUtil.parseAmount("0.00"), activity.orderId);

            // Add or update the FOC line
            activity.focBasket.addLine(activity.orderId, activity.promoId,
                    1, quantity, activity.unitId, position, storedQty, cartId);
            // The counter shows the total of the FOC "vanshopbasket" that the check above reads.
            activity.basketCountText.setText(String.valueOf(activity.db.getFocQuantityForPromotion(activity.orderId, "vanshopbasket")));

            // Repopulate product list view to reflect data change
            activity.products.clear();
            // Product data is reloaded first, so the row update below reflects the new basket.
            activity.products.addAll(activity.loadProducts());

            // Update product list
            VanProductItem productItem = activity.productItems.get(row);
            // row indexes productItems and must still be the row the dialog was opened for.
            productItem.focQuantity = quantity;
            activity.productItems.set(row, productItem);
            activity.adapter.c(row);
        }
        else if (quantity > availQty) {
            // Alert qty on hand has been exceeded
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.van_sales)
                    .setMessage(R.string.err_exceed_qtyonhand)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
        else {
            // Alert FOC qty has been exceeded
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.van_sales)
                    .setMessage(R.string.err_exceed_focqty)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }
}
