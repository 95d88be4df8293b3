/*
 * Forwards a tap on the attached view to ActivityCallNotesNew2.openProductPicker; the listener
 * holds nothing but that activity.
 */
package com.dravedex.sfa1.CallNotes;

import android.view.View;

final class CallNotesSubmitListener implements View.OnClickListener 
{
    final ActivityCallNotesNew2 activity;

    CallNotesSubmitListener(ActivityCallNotesNew2 activitycallnotesnew)
    {
        this.activity = activitycallnotesnew;
    }

    @Override
    public final void onClick(View view)
    {
        this.activity.openProductPicker();
    }
}
