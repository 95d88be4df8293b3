package com.dravedex.sfa1.Collection;

import android.view.View;

/**
 * Toggles the details panel.
 */
class DetailsToggleClickListener implements View.OnClickListener {
    final ActivityCollectionInvoice2 activity;

    DetailsToggleClickListener(ActivityCollectionInvoice2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // With detail items, the details view toggles and the empty placeholder stays hidden. With
        // none, the details view stays hidden and the placeholder toggles. At most one of them is
        // visible.
        if(!(activity.detailItems.size() == 0)) {
            activity.emptyDetailsView.setVisibility(View.GONE);

            if (activity.detailsView.getVisibility() == View.GONE) {
                activity.detailsView.setVisibility(View.VISIBLE);
            } else {
                activity.detailsView.setVisibility(View.GONE);
            }
        } else {
            activity.detailsView.setVisibility(View.GONE);

            if(activity.emptyDetailsView.getVisibility() == View.GONE){
                activity.emptyDetailsView.setVisibility(View.VISIBLE);
            }else{
                activity.emptyDetailsView.setVisibility(View.GONE);
            }
        }
    }
}
