/*
 * Shows or hides the checkout's details list on each click of the toggle button, keeping the state
 * in the activity's detailsExpanded flag. Collapsing swaps in the add icon tinted black, and
 * expanding swaps in the remove icon.
 */
package com.dravedex.sfa1.Sales;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dravedex.sales.R;

class ToggleDetailsListener implements View.OnClickListener {
    final ActivitySalesCheckout activity;
    final RecyclerView detailsList;
    final AppCompatImageButton toggleButton;

    ToggleDetailsListener(ActivitySalesCheckout activitySalesCheckout, RecyclerView recyclerView, AppCompatImageButton appCompatImageButton) {
        this.activity = activitySalesCheckout;
        this.detailsList = recyclerView;
        this.toggleButton = appCompatImageButton;
    }

    @Override
    public void onClick(View view) {
        // The flag is read before it is flipped at the end, so the branch acts on the current
        // state.
        if (this.activity.detailsExpanded) {
            this.detailsList.setVisibility(View.GONE);
            this.toggleButton.setImageDrawable(ContextCompat.getDrawable(this.activity.getApplicationContext(), R.drawable.ic_add));
            // The icon is wrapped through DrawableCompat so setTint also works on older platform
            // versions, then set back on the button.
            Drawable wrappedDrawable = DrawableCompat.wrap(this.toggleButton.getDrawable());
            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(this.activity.getApplicationContext(), R.color.black));
            this.toggleButton.setImageDrawable(wrappedDrawable);
        } else {
            this.detailsList.setVisibility(View.VISIBLE);
            // No tint is applied on this branch, so the remove icon keeps its own colours.
            this.toggleButton.setImageDrawable(ContextCompat.getDrawable(this.activity.getApplicationContext(), R.drawable.ic_remove));
        }
        // The flag lives on the activity, so other code reading detailsExpanded sees the current
        // visibility.
        this.activity.detailsExpanded = !this.activity.detailsExpanded;
    }
}
