/*
 * Forwards a tap on the attached view to ActivityCallNotesMain2.openNewCallNote, which starts the
 * new call note flow.
 */
package com.dravedex.sfa1.CallNotes;

import android.view.View;

final class CallNotesSaveListener implements View.OnClickListener 
{
    final ActivityCallNotesMain2 activity;

    CallNotesSaveListener(ActivityCallNotesMain2 main2)
    {
        this.activity = main2;
    }

    @Override
    public final void onClick(View view)
    {
        this.activity.openNewCallNote();
    }
}
