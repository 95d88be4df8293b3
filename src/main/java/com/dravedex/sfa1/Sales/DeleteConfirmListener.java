package com.dravedex.sfa1.Sales;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteButtonListener buttonListener;

    DeleteConfirmListener(DeleteButtonListener deleteButtonListener) {
        this.buttonListener = deleteButtonListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The position captured at bind time is reported only if deleteLine says the line was
        // removed.
        if (this.buttonListener.adapter.deleteLine(this.buttonListener.item.id)) {
            this.buttonListener.adapter.deleteListener.onDelete(this.buttonListener.position);
        }
    }
}
