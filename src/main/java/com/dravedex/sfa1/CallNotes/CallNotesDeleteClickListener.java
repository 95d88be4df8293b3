/*
 * Asks for confirmation before a call note is deleted. A tap shows a dialog that cannot be
 * cancelled; its yes button hands this listener to CallNotesDeleteConfirmListener, which deletes
 * the note through the adapter callback, and its no button just closes the dialog.
 */
package com.dravedex.sfa1.CallNotes;

import android.app.AlertDialog;
import android.view.View;

import com.dravedex.sales.R;

final class CallNotesDeleteClickListener implements View.OnClickListener 
{
    final CallNotesAdapter adapter;
    final CallNotesAdapter.CallNoteViewHolder holder;
    final int position;

    CallNotesDeleteClickListener(CallNotesAdapter adapter, CallNotesAdapter.CallNoteViewHolder holder, int position)
    {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public final void onClick(View view)
    {
        new AlertDialog.Builder(this.adapter.getContext())
                .setTitle(R.string.confirm_delete_warning)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new CallNotesDeleteConfirmListener(this))
                .setNegativeButton(R.string.no, null)
                .show();
    }
}
