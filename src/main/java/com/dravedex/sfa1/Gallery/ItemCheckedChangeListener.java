/*
 * Copies each checkbox change into the checked flag of the adapter's GalleryImage at the position
 * captured when the row was bound.
 */
package com.dravedex.sfa1.Gallery;

import android.widget.CompoundButton;

class ItemCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
{
    final ImageAdapter owner;
    final int position;

    ItemCheckedChangeListener(
        ImageAdapter owner,
        int position)
    {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void
    onCheckedChanged(
        CompoundButton buttonView,
        boolean isChecked)
    {
        owner.images.get(position).checked = isChecked;
    }
}
