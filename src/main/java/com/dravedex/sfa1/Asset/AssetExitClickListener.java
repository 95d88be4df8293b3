/*
 * Sends a tap on the exit button of ActivityAssetMain to its onBackPressed, which leaves the list
 * screen the same way the toolbar close icon does.
 */
package com.dravedex.sfa1.Asset;

import android.view.View;

class AssetExitClickListener implements View.OnClickListener 
{
    final ActivityAssetMain activity;

    AssetExitClickListener(ActivityAssetMain assetDetailActivity)
    {
        activity = assetDetailActivity;
    }

    @Override
    public void onClick(View view)
    {
        activity.onBackPressed();
    }
    
}
