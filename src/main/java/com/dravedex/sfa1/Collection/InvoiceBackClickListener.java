/*
 * Forwards a click on its view to onBackPressed of the ActivityCollectionInvoice2 it holds, so the
 * button behaves like the system back key.
 */
package com.dravedex.sfa1.Collection;

import android.view.View;

class InvoiceBackClickListener implements View.OnClickListener {
    final ActivityCollectionInvoice2 activity;

    InvoiceBackClickListener(ActivityCollectionInvoice2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // onBackPressed code
        activity.onBackPressed();
    }
}
