/*
 * Click handler for ActivityCollectionInvoice2 that shows or hides the credit-note list or, when
 * creditNoteRows is empty, shows or hides the text saying that none are available.
 */
package com.dravedex.sfa1.Collection;

import android.view.View;

class DetailsToggleClickListener implements View.OnClickListener {
    final ActivityCollectionInvoice2 activity;

    DetailsToggleClickListener(ActivityCollectionInvoice2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The text is hidden first, so a list that gained rows after an earlier empty-state click
        // never shows next to it.
        if(!(activity.creditNoteRows.size() == 0)) {
            activity.creditNoteUnavailableText.setVisibility(View.GONE);

            if (activity.creditNoteRecycler.getVisibility() == View.GONE) {
                activity.creditNoteRecycler.setVisibility(View.VISIBLE);
            } else {
                activity.creditNoteRecycler.setVisibility(View.GONE);
            }
        } else {
            // With no rows the list is kept gone, and each click flips only the text.
            activity.creditNoteRecycler.setVisibility(View.GONE);

            if(activity.creditNoteUnavailableText.getVisibility() == View.GONE){
                activity.creditNoteUnavailableText.setVisibility(View.VISIBLE);
            }else{
                activity.creditNoteUnavailableText.setVisibility(View.GONE);
            }
        }
    }
}
