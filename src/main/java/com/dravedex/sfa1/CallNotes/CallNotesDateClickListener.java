/*
 * Forwards a tap on the attached view to ActivityCallNotesNew2.showDatePicker; the listener holds
 * only the activity reference.
 */
package com.dravedex.sfa1.CallNotes;

import android.view.View;

final class CallNotesDateClickListener implements View.OnClickListener 
{
    final ActivityCallNotesNew2 activity;

    CallNotesDateClickListener(ActivityCallNotesNew2 activitycallnotesnew)
    {
        this.activity = activitycallnotesnew;
    }

    @Override
    public final void onClick(View view)
    {
        this.activity.showDatePicker();
    }
}
