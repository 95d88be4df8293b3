/*
 * Reloads the product list screen through the activity's refresh when its refresh button is
 * tapped.
 */
package com.dravedex.sfa1.Return;

import android.view.View;

class ProductMainRefreshListener implements View.OnClickListener {

    final ActivityReturnProductMain activity;

    ProductMainRefreshListener(ActivityReturnProductMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.refresh();
    }
}
