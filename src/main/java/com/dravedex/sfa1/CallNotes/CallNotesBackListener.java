/*
 * Sends a tap on the attached view to the held ActivityCallNotesMain2's onBackPressed, so the tap
 * acts like the system back key.
 */
package com.dravedex.sfa1.CallNotes;

import android.view.View;

final class CallNotesBackListener implements View.OnClickListener 
{
    final ActivityCallNotesMain2 activity;

    CallNotesBackListener(ActivityCallNotesMain2 main2)
    {
        this.activity = main2;
    }

    @Override
    public final void onClick(View view)
    {
        this.activity.onBackPressed();
    }
}
