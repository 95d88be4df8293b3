/*
 * Confirms an add-to-basket choice started by ProductItemClickListener. It reads the item id and
 * the product name from that listener and runs two database calls with them. It then reloads the
 * activity's proposal list and shows a short message.
 */
package com.dravedex.sales;

import android.content.DialogInterface;
import android.widget.Toast;

class AddToBasketConfirmListener implements DialogInterface.OnClickListener{
    final ProductItemClickListener parent;
    final long itemId;

    AddToBasketConfirmListener(ProductItemClickListener parent, long itemId){
        this.parent = parent;
        this.itemId = itemId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //copy to propose order lines
        parent.activity.dbHelper.updateProposeOrderLines(itemId, parent.productName);
        //delete propose order
        parent.activity.dbHelper.deleteProposeOrder(itemId);

        // The adapter gets a fresh cursor only after both database calls, so the deleted proposal
        // no longer appears in the list.
        parent.activity.proposeOrderAdapter.changeCursor(parent.activity.dbHelper.getProposeOrders());
        parent.activity.proposeOrderAdapter.notifyDataSetChanged();
        Toast.makeText(parent.activity.context,
                parent.activity.getApplicationContext().getString(R.string.msg_proposeorderadded),
                Toast.LENGTH_SHORT).show();}
}
