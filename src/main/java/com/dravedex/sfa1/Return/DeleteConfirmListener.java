/*
 * After the user confirms, removes the item by id through the adapter. It tells the adapter's
 * listener which position went only when the removal reports success.
 */
package com.dravedex.sfa1.Return;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final DeleteClickListener owner;

    DeleteConfirmListener(DeleteClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(owner.adapter.removeReturnItem(owner.item.id)) {
            owner.adapter.listener.onItemRemoved(owner.position);
        }
    }
}
