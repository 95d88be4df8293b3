/*
 * Passes the product screen's back button tap to the activity's onBackPressed, like the system
 * back key.
 */
package com.dravedex.sfa1.Return;

import android.view.View;

class ProductBackListener implements View.OnClickListener {

    final ActivityReturnProduct activity;

    ProductBackListener(ActivityReturnProduct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
