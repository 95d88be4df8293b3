/*
 * Opens ActivityInfoDailyReturnsDet for the tapped return and passes the row id as a string extra
 * named iid. CLEAR_TOP with SINGLE_TOP makes an existing detail activity in the task receive the
 * intent instead of another one being stacked.
 */
package com.dravedex.sales;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class DailyReturnsItemClickListener implements AdapterView.OnItemClickListener {

    final ActivityInfoDailyReturns returnsActivity;
    DailyReturnsItemClickListener(ActivityInfoDailyReturns returnsActivity){
        this.returnsActivity = returnsActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Log.d("iid", String.valueOf(id));

        Intent detailDailyReturns = new Intent(this.returnsActivity,
                ActivityInfoDailyReturnsDet.class);

        Bundle b = new Bundle();
        // The id is sent as text, so the receiving screen has to read it as a string.
        b.putString("iid", String.valueOf(id));
        detailDailyReturns.putExtras(b); //Put your id to your next Intent

        detailDailyReturns.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        this.returnsActivity.startActivity(detailDailyReturns);
    }
}
