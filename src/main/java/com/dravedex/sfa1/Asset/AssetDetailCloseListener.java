/*
 * Routes a tap on the attached view to AssetCheckFragment.launchCamera and keeps only a reference
 * to that fragment for the call.
 */
package com.dravedex.sfa1.Asset;

import android.view.View;

final class AssetDetailCloseListener implements View.OnClickListener 
{
    final AssetCheckFragment fragment;

    AssetDetailCloseListener(AssetCheckFragment detailfragment)
    {
        this.fragment = detailfragment;
    }

    @Override
    public final void onClick(View view)
    {
        fragment.launchCamera();
    }
}
