/*
 * Forwards a tap on the add button to ActivityAssetMain.openAssetCheck, which launches a new asset
 * check and waits for its result.
 */
package com.dravedex.sfa1.Asset;

import android.view.View;

class AssetAddClickListener implements View.OnClickListener 
{
    final ActivityAssetMain activity;

    AssetAddClickListener(ActivityAssetMain assetDetailActivity)
    {
        activity = assetDetailActivity;
    }

    @Override
    public void onClick(View view)
    {
        activity.openAssetCheck();
    }
}
