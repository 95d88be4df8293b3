/*
 * Opens the collection detail screen for a tapped row and passes the row id as the string extra
 * "cno". The clear-top and single-top flags bring an existing detail activity in the task to the
 * front instead of stacking another copy.
 */
package com.dravedex.sales;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class CollectionItemClickListener implements AdapterView.OnItemClickListener
{
    final ActivityInfoDailyCollections parentActivity;

    CollectionItemClickListener(ActivityInfoDailyCollections activity)
    {
        parentActivity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("cno", String.valueOf(id));

        Intent intent = new Intent(parentActivity, ActivityInfoDailyCollectionsDet.class);
        Bundle b = new Bundle();
        // The detail screen receives the id as text, not as a long.
        b.putString("cno", String.valueOf(id)); //Your id
        intent.putExtras(b); //Put your id to your next Intent
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        parentActivity.startActivity(intent);
    }
}
