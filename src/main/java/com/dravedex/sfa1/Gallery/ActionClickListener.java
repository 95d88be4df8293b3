/*
 * Click listener that opens the camera for its owning GalleryFragment through the fragment's
 * static startCameraFrom helper.
 */
package com.dravedex.sfa1.Gallery;

import android.view.View;

final class ActionClickListener
    implements View.OnClickListener
{
    final GalleryFragment
    owner;

    ActionClickListener(
        GalleryFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public final void
    onClick(
        View view)
    {
        GalleryFragment.startCameraFrom(owner);
    }
}
