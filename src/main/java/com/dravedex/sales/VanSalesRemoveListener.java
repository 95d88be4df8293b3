/*
 * Applies a basket change for one product and unit on the van-sales checkout after the user
 * confirms a dialog, then refreshes the screen. If the basket is left empty, it returns to the
 * van-sales product list and closes checkout. Otherwise it reloads the basket lines into the cart
 * list. Exceptions are only logged.
 */
package com.dravedex.sales;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

class VanSalesRemoveListener implements DialogInterface.OnClickListener {
    final ActivityVanSalesCheckout checkout;
    final String productCode;
    final String uomCode;
    final int quantity;
    final int clearFlag;

    VanSalesRemoveListener(ActivityVanSalesCheckout checkout, String productCode,
                           String uomCode, int quantity, int clearFlag) {
        this.checkout = checkout;
        this.productCode = productCode;
        this.uomCode = uomCode;
        this.quantity = quantity;
        this.clearFlag = clearFlag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            checkout.dbHelper.updateBasketUom(SalesOrderState.getInstance().getWarehouseId(),
                    SalesOrderState.getInstance().getDistanceLimit(), productCode, uomCode,
                    quantity, clearFlag);

            // The basket and promotions are reloaded only when clearFlag is 0. Totals are
            // recomputed in every case.
            if (clearFlag == 0) {
                checkout.refreshBasket();
                checkout.loadPromotions();
            }

            checkout.updateTotals();

            // The row count is read after the update, so removing the last line moves to the
            // product screen.
            if (checkout.dbHelper.getVanShopBasketRowCount(SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit()) == 0) {
                Intent intent = new Intent(checkout, com.dravedex.sfa1.Sales.ActivitySalesProductMain.class);
                // The "sales_type" extra set to "vansales" tells the product screen which sales
                // mode to open.
                intent.putExtra("sales_type", "vansales");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                checkout.startActivity(intent);
                // finish() takes checkout off the back stack, so Back from the product screen does
                // not return to an empty basket.
                checkout.finish();
            } else {
                // changeCursor closes the previous cursor as it swaps in the reloaded basket
                // lines.
                checkout.cartAdapter.changeCursor(checkout.dbHelper.getVanBasketLines(SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit()));
                checkout.cartAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.d(checkout.tag, String.valueOf(e.getMessage()), e);
        }
    }

}
