/*
 * Starts the return flow picked from a two-item list: item 0 opens ActivityReturnMain with
 * saleable 1, and item 1 opens ActivityReturnProductMain with saleable 0.
 */
package com.dravedex.sales;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.dravedex.sfa1.Return.ActivityReturnMain;
import com.dravedex.sfa1.Return.ActivityReturnProductMain;

class VisitMainReturnChoiceListener implements DialogInterface.OnClickListener {
    private final ActivityVisitMain activity;

    VisitMainReturnChoiceListener(ActivityVisitMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent;
        Bundle extras;
        // which is the index of the chosen list item
        switch (which) {
            case 0: {
                extras = new Bundle();
                extras.putInt("saleable", 1);
                intent = new Intent(activity.getApplicationContext(), ActivityReturnMain.class);
                break;
            }
            case 1: {
                extras = new Bundle();
                extras.putInt("saleable", 0);
                intent = new Intent(activity.getApplicationContext(), ActivityReturnProductMain.class);
                break;
            }

            // Any other index returns early, leaving the dialog open and the basket untouched.
            default:
                return;
        }

        intent.putExtras(extras);
        activity.startActivity(intent);
        // startActivity only queues the launch, so the basket is already empty by the time the
        // return screen is created.
        activity.dataAccess.clearTable("returnbasket");
        dialog.dismiss();
    }
}
