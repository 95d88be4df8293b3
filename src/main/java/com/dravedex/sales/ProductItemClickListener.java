/*
 * When a product row is tapped, shows a confirmation dialog for adding it to the basket. The row
 * id goes to an AddToBasketConfirmListener, which acts when the confirm button is pressed. The
 * product name given at construction travels along, because that listener reads it from this
 * object.
 */
package com.dravedex.sales;

import android.view.View;
import android.widget.AdapterView;

class ProductItemClickListener implements AdapterView.OnItemClickListener{
    final ActivityDisplayMessages activity;
    final String productName;

    ProductItemClickListener(ActivityDisplayMessages activity, String productName){
        this.activity = activity;
        this.productName = productName;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        DialogFactory dialogFactory = new DialogFactory(activity.context);
        // The adapter row id, not the list position, is what the confirm step passes to the
        // database.
        AddToBasketConfirmListener yesListener = new AddToBasketConfirmListener(this, id);

        dialogFactory.createDialog(
                activity.getApplicationContext()
                        .getString(R.string.msg_addtobasket),
                activity.getApplicationContext()
                        .getString(R.string.msg_addtobasket_confirm),
                activity.getApplicationContext()
                        .getString(R.string.msg_confirm),
                activity.getApplicationContext().getString(R.string.cancel),
                null, true,
                yesListener, null, null).show();

    }
}
