/*
 * When a bank image is tapped on ActivityCollectionPayChq, stores the cheque number currently
 * typed into the activity's chequeNo. It then opens ActivityImgEnlarge with the tapped position,
 * that number under "NO" and 3 under "Activity".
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

class PayChequeItemClickListener implements AdapterView.OnItemClickListener {
    final ActivityCollectionPayChq activity;

    PayChequeItemClickListener(ActivityCollectionPayChq activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        BankImageItem bankImage = (BankImageItem) parent.
                getItemAtPosition(position);
        // The box is read at tap time, so an empty box sends an empty string rather than null.
        activity.chequeNo = ((EditText) activity.
                findViewById(R.id.txtEChequeNo)).getText().toString();

        // In the extras, the image is identified only by its list position, not by the item
        // object.
        Intent i = new Intent(activity, ActivityImgEnlarge.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("NO", activity.chequeNo);
        bundle.putInt("Activity", 3);
        i.putExtras(bundle);
        activity.startActivity(i);
    }
}
