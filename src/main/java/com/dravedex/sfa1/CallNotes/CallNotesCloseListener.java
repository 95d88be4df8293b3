/*
 * Routes a tap on the attached view to ActivityCallNotesNew2.onBackPressed, closing that screen
 * the same way the system back key does.
 */
package com.dravedex.sfa1.CallNotes;

import android.view.View;

final class CallNotesCloseListener implements View.OnClickListener 
{
    final ActivityCallNotesNew2 activity;

    CallNotesCloseListener(ActivityCallNotesNew2 activitycallnotesnew)
    {
        this.activity = activitycallnotesnew;
    }

    @Override
    public final void onClick(View view)
    {
        this.activity.onBackPressed();
    }
}
