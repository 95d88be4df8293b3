/*
 * Binds AnnouncementItem objects to rows that show a title, a body and a "start - end" date line.
 * It reads the list it was given directly, so changes the owner makes appear after a notify call.
 * When showDetails is true, each bound row gets an AnnouncementClickListener, which reports the
 * row's id to the listener.
 */
package com.dravedex.sfa1.Announcements;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravedex.sales.R;

import java.util.List;

public class AnnouncementAdapter extends RecyclerView.Adapter<AnnouncementAdapter.AnnouncementViewHolder> {
    private List<AnnouncementItem> announcements;
    Context context;
    AnnouncementSelectListener listener;
    /**
     * When false, no click listener is ever attached to a row.
     */
    private boolean showDetails;

    public AnnouncementAdapter(Context context, List<AnnouncementItem> announcements,
                               AnnouncementSelectListener listener, boolean showDetails) {
        this.context = context;
        this.announcements = announcements;
        this.listener = listener;
        this.showDetails = showDetails;
    }

    /**
     * ActivityAnnouncements implements this to open the details screen for the tapped id.
     */
    public interface AnnouncementSelectListener {
        void onAnnouncementClick(Long id);
    }

    @Override
    public int getItemCount() {
        return announcements.size();
    }

    @Override
    public void onBindViewHolder(AnnouncementViewHolder holder, int position) {
        holder.titleText.setText(announcements.get(position).title);
        holder.contentText.setText(announcements.get(position).content);
        // String concatenation prints a null date as the text "null" on either side of " - ".
        String date = announcements.get(position).startDate + " - " +
                announcements.get(position).endDate;
        holder.dateText.setText(date);
        // The holder keeps the item it is currently showing, so a click reports the item bound now
        // rather than the one bound when the row was created.
        holder.item = announcements.get(position);
        if (showDetails) {
            // A new listener is created on every bind; it reads holder.item only when the click
            // happens.
            holder.itemView.setOnClickListener(new AnnouncementClickListener(this, holder));
        }
    }

    @Override
    public AnnouncementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_announcements, parent, false);

        return new AnnouncementViewHolder(view);
    }

    /**
     * Finds the row's text views once when the row is created, so binding only sets text.
     */
    public class AnnouncementViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView dateText;
        TextView contentText;
        RelativeLayout layout;
        AnnouncementItem item;

        /**
         * Refers to the same view as the inherited itemView field.
         */
        View itemView;

        public AnnouncementViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            titleText = this.itemView.findViewById(R.id.text_announcement_title);
            dateText = this.itemView.findViewById(R.id.text_announcement_date);
            contentText = this.itemView.findViewById(R.id.text_announcement_content);
            layout = this.itemView.findViewById(R.id.relative_layout_announcement);
        }
    }
}
