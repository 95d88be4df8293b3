/*
 * Handles long presses on a bound image. For saved images it passes the bound position to the
 * adapter's selectionListener, and it always returns true, consuming the event.
 */
package com.dravedex.sfa1.Gallery;

import android.view.View;

class ItemLongClickListener
    implements View.OnLongClickListener
{
    final ImageAdapter owner;
    final int position;

    ItemLongClickListener(
        ImageAdapter owner,
        int position)
    {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public boolean
    onLongClick(
        View view)
    {
        if ( owner.images.get(position).saved ) {

            ImageAdapter
            imageAdapter = owner;
            imageAdapter.selectionListener.onItemLongPressed(position);
        }

        return true;
    }
}
