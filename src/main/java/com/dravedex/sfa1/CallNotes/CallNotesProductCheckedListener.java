/*
 * Copies a check box's new state onto the CallNoteProduct at the given position in
 * CallNotesProductAdapter2's filtered list. The position indexes the filtered list, not the full
 * one, so it must match the list the row was bound from.
 */
package com.dravedex.sfa1.CallNotes;

import android.widget.CompoundButton;

final class CallNotesProductCheckedListener implements CompoundButton.OnCheckedChangeListener 
{
    final CallNotesProductAdapter2 adapter;
    final int position;

    CallNotesProductCheckedListener(CallNotesProductAdapter2 adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean selected)
    {
        ((CallNoteProduct)this.adapter.getFilteredProducts().get(this.position)).setSelected(selected);
    }
}
