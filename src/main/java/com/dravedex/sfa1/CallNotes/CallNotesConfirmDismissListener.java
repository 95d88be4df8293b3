/*
 * On a tap, asks CallNotesFragment to save its checked products and then dismisses it. This is the
 * saving counterpart of CallNotesDismissListener.
 */
package com.dravedex.sfa1.CallNotes;

import android.view.View;

final class CallNotesConfirmDismissListener implements View.OnClickListener 
{
    final CallNotesFragment fragment;

    CallNotesConfirmDismissListener(CallNotesFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        this.fragment.saveCheckedProducts();
        this.fragment.dismiss();
    }
}
