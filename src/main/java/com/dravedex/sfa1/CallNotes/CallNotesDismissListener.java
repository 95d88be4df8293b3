/*
 * Closes the held CallNotesFragment when the attached view is tapped, acting as the cancel path
 * beside CallNotesConfirmDismissListener.
 */
package com.dravedex.sfa1.CallNotes;

import android.view.View;

final class CallNotesDismissListener implements View.OnClickListener 
{
    final CallNotesFragment fragment;

    CallNotesDismissListener(CallNotesFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        // Dismisses without saving the checked products.
        this.fragment.dismiss();
    }
}
