package com.dravedex.sfa1.Sales;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteButtonListener buttonListener;

    DeleteConfirmListener(DeleteButtonListener deleteButtonListener) {
        this.buttonListener = deleteButtonListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The position captured at bind time is reported only if deleteItem says the line was
        // removed.
        if (this.buttonListener.adapter.deleteItem(this.buttonListener.item.lineId)) {
            this.buttonListener.adapter.deleteListener.onItemDeleted(this.buttonListener.position);
        }
    }
}
