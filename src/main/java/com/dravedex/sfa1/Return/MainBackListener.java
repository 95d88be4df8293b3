/*
 * Passes the main return screen's back button tap to the activity's onBackPressed.
 */
package com.dravedex.sfa1.Return;

import android.view.View;

class MainBackListener implements View.OnClickListener {

    final ActivityReturnMain activity;

    MainBackListener(ActivityReturnMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
