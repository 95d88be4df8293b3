/*
 * Forwards a click on its view to onBackPressed of the ActivityCollectionConfirm2 it holds, so the
 * button behaves like the system back key.
 */
package com.dravedex.sfa1.Collection;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final ActivityCollectionConfirm2 activity;

    BackClickListener(ActivityCollectionConfirm2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // onBackPressed code
        activity.onBackPressed();
    }
}
