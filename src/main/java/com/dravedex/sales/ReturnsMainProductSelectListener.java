/*
 * Highlights the tapped product row in cyan and stores its id in the returns activity's
 * selectedItemId, where the activity reads the current choice.
 */
package com.dravedex.sales;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class ReturnsMainProductSelectListener implements AdapterView.OnItemClickListener
{
    final ActivityReturnsMain parentActivity;

    ReturnsMainProductSelectListener(ActivityReturnsMain activity)
    {
        parentActivity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every row now attached to the list is reset to transparent first, so at most one visible
        // row stays cyan.
        for(int i = 0; i < parent.getChildCount(); i++) {
            parent.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
        }

        view.setBackgroundColor(Color.CYAN);

        Log.v("id", String.valueOf(id));
        parentActivity.selectedItemId = id;
    }
}
