/*
 * RecyclerView adapter that shows notification items as cards. onCreateViewHolder inflates the
 * card layout, and the view holder looks up its title, description and date text views once per
 * card. onBindViewHolder then copies the three string fields of the item at the given position
 * into those views. The list is kept as the reference given to the constructor, not copied, so the
 * count and contents follow that list.
 */
package com.dravedex.sfa1.Notification;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravedex.sales.R;

import java.util.List;

public final class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
    private final Context context;
    private List<? extends NotificationItem> notifications;

    public static final class NotificationViewHolder extends RecyclerView.ViewHolder {
        private final View itemView;
        private final TextView titleView;
        private final TextView descriptionView;
        private final TextView dateView;

        public NotificationViewHolder(View view) {
            super(view);

            this.itemView = view;
            this.titleView = itemView.findViewById(R.id.tvTitle);
            this.descriptionView = itemView.findViewById(R.id.tvDescription);
            this.dateView = itemView.findViewById(R.id.tvDate);
        }

        public final TextView getDateView() {
            return dateView;
        }

        public final TextView getDescriptionView() {
            return descriptionView;
        }

        public final TextView getTitleView() {
            return titleView;
        }
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, since its size is read on every call.
        return this.notifications.size();
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        TextView title = holder.getTitleView();
        // A null title, description or date shows as empty text, because setText accepts null.
        title.setText(this.notifications.get(position).title);

        TextView description = holder.getDescriptionView();
        description.setText(this.notifications.get(position).description);

        TextView date = holder.getDateView();
        date.setText(this.notifications.get(position).date);
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_notification, parent, false);
        return new NotificationViewHolder(view);
    }

    public NotificationAdapter(Context context, List<? extends NotificationItem> notifications) {
        this.context = context;
        this.notifications = notifications;
    }
}
