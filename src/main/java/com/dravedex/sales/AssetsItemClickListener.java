/*
 * Opens ActivityImgEnlarge when an entry in the owning ActivityAssetsUpdate's list is tapped. The
 * intent extras carry the tapped position, the activity's current assetNo and a fixed Activity
 * code of 6.
 */
package com.dravedex.sales;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dravedex.sales.Classes.ActivityImgEnlarge;
import com.dravedex.sales.Classes.BankImageItem;

class AssetsItemClickListener implements AdapterView.OnItemClickListener {

	final ActivityAssetsUpdate activity;

	AssetsItemClickListener(ActivityAssetsUpdate ctx) {
		this.activity = ctx;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {

		BankImageItem item = (BankImageItem) parent
				.getItemAtPosition(position);

		Intent intent = new Intent(activity, ActivityImgEnlarge.class);
		Bundle bundle = new Bundle();		
		// Position is the zero-based index of the tapped row in the adapter, not the item itself.
		bundle.putInt("position", position);
		bundle.putString("NO", activity.assetNo);
		bundle.putInt("Activity", 6);
		intent.putExtras(bundle);
		activity.startActivity(intent);

	}

}
