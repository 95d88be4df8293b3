package com.dravedex.sfa1.Return;

import android.view.View;

/**
 * Hands the refresh button tap to the activity's refresh.
 */
class MainRefreshListener implements View.OnClickListener {

    final ActivityReturnMain activity;

    MainRefreshListener(ActivityReturnMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.refresh();
    }
}
