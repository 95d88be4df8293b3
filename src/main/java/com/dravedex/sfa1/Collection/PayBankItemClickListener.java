/*
 * When a bank image is tapped on ActivityCollectionPayBank, stores the account number currently
 * typed into the activity's accountNo. It then opens ActivityImgEnlarge with the tapped position,
 * that number under "NO" and 4 under "Activity".
 */
package com.dravedex.sfa1.Collection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.dravedex.sales.Classes.ActivityImgEnlarge;
import com.dravedex.sales.Classes.BankImageItem;
import com.dravedex.sales.R;

class PayBankItemClickListener implements AdapterView.OnItemClickListener {
    final ActivityCollectionPayBank activity;

    PayBankItemClickListener(ActivityCollectionPayBank activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        BankImageItem bankImage = (BankImageItem) parent.
                getItemAtPosition(position);
        // The box is read at tap time, so an empty box sends an empty string rather than null.
        activity.accountNo = ((EditText) activity.
                findViewById(R.id.txtAcountNo)).getText().toString();

        // In the extras, the image is identified only by its list position, not by the item
        // object.
        Intent i = new Intent(activity, ActivityImgEnlarge.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("NO", activity.accountNo);
        bundle.putInt("Activity", 4);
        i.putExtras(bundle);
        activity.startActivity(i);
    } // end-onItemClick
}
