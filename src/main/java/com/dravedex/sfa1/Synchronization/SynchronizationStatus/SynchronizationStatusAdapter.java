/*
 * Adapter that shows one row per SynchronizationItem in a RecyclerView: onCreateViewHolder
 * inflates the row layout, ViewHolder caches its three child views, and onBindViewHolder fills
 * them. The module name sets the text and picks an icon, which Glide loads for "Collection" and
 * "Invoice" only; any other name leaves the icon blank.
 */
package com.dravedex.sfa1.Synchronization.SynchronizationStatus;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravedex.sfa1.Common.GlideHelper;
import com.dravedex.sfa1.Common.GlideRequest;
import com.dravedex.sfa1.Common.GlideRequests;
import com.dravedex.sales.ImageSizes;
import com.dravedex.sales.R;

import java.util.List;

public final class SynchronizationStatusAdapter extends RecyclerView.Adapter<SynchronizationStatusAdapter.ViewHolder> {
    private final Context context;
    /**
     * The caller's list is kept as given, and getItemCount reads its size on each call.
     */
    private List<? extends SynchronizationItem> synchronizations;

    @Override
    public int getItemCount() {
        return this.synchronizations.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The module name both labels the row and selects the icon.
        String iconType = synchronizations.get(position).moduleName;
        TextView moduleNameView = holder.getModuleName();
        moduleNameView.setText(iconType);
        TextView moduleLastSyncView = holder.getModuleLastSync();
        moduleLastSyncView.setText("Last Synced 05/11/2018 12:15 PM");
        // The icon is cleared first because row views are recycled; without this, a row with no
        // matching module would keep the previous row's icon.
        holder.getModuleIcon().setImageDrawable(null);
        // A null module name skips icon loading, so the icon stays blank.
        if (iconType != null) {
            // Branches on the string's hash, then the equals inside each case confirms the exact
            // name, because different strings can share a hash.
            switch (iconType.hashCode()) {
                case 252152510:
                    if (iconType.equals("Collection")) {
                        GlideRequests glide = GlideHelper.with(holder.getModuleIcon());
                        Drawable inputDrawable = ContextCompat.getDrawable(this.context, R.drawable.ic_money);
                        // A missing drawable resource throws here, which stops the bind, instead
                        // of passing null to Glide.
                        if (inputDrawable == null) {
                            throw new NullPointerException();
                        }

                        GlideRequest<Drawable> request = glide.loadDrawable(inputDrawable);
                        // The drawable is sized to ImageSizes.size[0] by ImageSizes.size[1] and
                        // drawn without any transformation, and the request is then given the
                        // row's icon view.
                        request.override(ImageSizes.size[0], ImageSizes.size[1]);
                        request.dontTransform();
                        request.load(holder.getModuleIcon());
                    }
                    break;
                case -670115059:
                    if (iconType.equals("Invoice")) {
                        GlideRequests glide = GlideHelper.with(holder.getModuleIcon());
                        Drawable inputDrawable = ContextCompat.getDrawable(this.context, R.drawable.ic_invoice);
                        if (inputDrawable == null) {
                            throw new NullPointerException();
                        }

                        GlideRequest<Drawable> request = glide.loadDrawable(inputDrawable);
                        request.override(ImageSizes.size[0], ImageSizes.size[1]);
                        request.dontTransform();
                        request.load(holder.getModuleIcon());
                    }
                    break;
            }
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // attachToRoot is false because the RecyclerView adds the row to the parent itself, while
        // passing the parent still applies its layout params.
        View view = layoutInflater.inflate(R.layout.listitem_synchronization, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * Keeps the context for resolving drawables during binding.
     */
    public SynchronizationStatusAdapter(Context context, List<? extends SynchronizationItem> synchronizations) {
        super();
        this.context = context;
        this.synchronizations = synchronizations;
    }

    /**
     * Looks up the row's views once when it is created, so binding a recycled row does not call
     * findViewById again.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        private final View itemView;
        private final TextView moduleNameView;
        private final TextView moduleLastSyncView;
        private final ImageView moduleIconView;

        public final TextView getModuleName() {
            return moduleNameView;
        }

        public final TextView getModuleLastSync() {
            return moduleLastSyncView;
        }

        public final ImageView getModuleIcon() {
            return moduleIconView;
        }

        public ViewHolder(View view) {
            super(view);
            itemView = view;
            moduleNameView = (TextView)itemView.findViewById(R.id.module_name);
            moduleLastSyncView = (TextView)itemView.findViewById(R.id.module_lastsync);
            moduleIconView = (ImageView)itemView.findViewById(R.id.module_icon);
        }
    }
}
