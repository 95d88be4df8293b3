/*
 * Routes a tap on the attached view to AssetCheckFragment.startBarcodeScan; the listener holds no
 * state other than the fragment reference.
 */
package com.dravedex.sfa1.Asset;

import android.view.View;

final class AssetDetailSaveListener implements View.OnClickListener 
{
    final AssetCheckFragment fragment;

    AssetDetailSaveListener(AssetCheckFragment detailFragment)
    {
        this.fragment = detailFragment;
    }

    @Override
    public final void onClick(View view)
    {
        fragment.startBarcodeScan();
    }
}
