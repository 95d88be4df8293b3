/*
 * Opens promotion details for a tapped message row and passes the row id as "pid".
 */
package com.dravedex.sales;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

class DisplayMessagesItemClickListener implements AdapterView.OnItemClickListener {
    private final ActivityDisplayMessages activity;

    DisplayMessagesItemClickListener(ActivityDisplayMessages activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity.context, ActivityPromotionDetails.class);
        // With CLEAR_TOP and SINGLE_TOP, an ActivityPromotionDetails already in the task is
        // brought forward with the screens above it closed, and it receives the new intent instead
        // of a second copy being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle extras = new Bundle();
        extras.putLong("pid", id);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }
}
