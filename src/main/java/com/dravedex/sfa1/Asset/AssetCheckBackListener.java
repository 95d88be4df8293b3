/*
 * Sends a tap on the previous button of ActivityAssetCheck to its onBackPressed, the same path
 * that the toolbar up arrow takes.
 */
package com.dravedex.sfa1.Asset;

import android.view.View;

class AssetCheckBackListener implements View.OnClickListener 
{
    final ActivityAssetCheck activity;

    AssetCheckBackListener(ActivityAssetCheck assetDetailActivity)
    {
        activity = assetDetailActivity;
    }

    @Override
    public void onClick(View view)
    {
        activity.onBackPressed();
    }
    
}
