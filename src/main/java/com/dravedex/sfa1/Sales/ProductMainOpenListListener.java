/*
 * Opens the product list screen and passes the activity's sales type as the "sales_type" extra.
 */
package com.dravedex.sfa1.Sales;

import android.content.Intent;
import android.view.View;

class ProductMainOpenListListener implements View.OnClickListener {
    final ActivitySalesProductMain activity;

    ProductMainOpenListListener(ActivitySalesProductMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Start Product list activity to load products
        Intent productIntent = new Intent(activity, ActivitySalesProductList.class);
        // CLEAR_TOP with SINGLE_TOP reuses a product list already on the back stack and closes the
        // screens above it, instead of stacking a new copy.
        productIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        productIntent.putExtra("sales_type", activity.salesType);
        activity.startActivity(productIntent);
    }
}
