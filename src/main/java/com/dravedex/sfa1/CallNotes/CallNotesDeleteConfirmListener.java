/*
 * Runs when the yes button of the delete dialog is pressed, and reads the adapter, holder and
 * position kept by CallNotesDeleteClickListener.
 */
package com.dravedex.sfa1.CallNotes;

import android.content.DialogInterface;

final class CallNotesDeleteConfirmListener implements DialogInterface.OnClickListener
{
    final CallNotesDeleteClickListener clickListener;

    CallNotesDeleteConfirmListener(CallNotesDeleteClickListener deleteclicklistener)
    {
        this.clickListener = deleteclicklistener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        CallNotesAdapter.CallNoteCallback callback = this.clickListener.adapter.getCallback();
        CallNote callNote = this.clickListener.holder.getCallNote();

        // The callback receives the note's id, read from the holder's note at click time, and the
        // position saved when the click listener was built.
        callback.onDeleteClick(callNote.getCallNoteId(), this.clickListener.position);
    }
}
