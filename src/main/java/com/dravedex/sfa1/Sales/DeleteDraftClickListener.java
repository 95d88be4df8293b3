/*
 * Confirms a draft deletion: it asks the fragment to delete the draft it last recorded, then shows
 * a short toast saying the draft was deleted.
 */
package com.dravedex.sfa1.Sales;

import android.content.DialogInterface;
import android.widget.Toast;

import com.dravedex.sales.R;

class DeleteDraftClickListener implements DialogInterface.OnClickListener {

    final SalesDraftFragment fragment;

    DeleteDraftClickListener(SalesDraftFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // deleteDraft uses the id and position that onDraftAction stored before the dialog opened.
        fragment.deleteDraft();
        Toast toast = Toast.makeText(fragment.context, fragment.getString(R.string.draft_deleted), Toast.LENGTH_SHORT);
        toast.show();
    }

}
