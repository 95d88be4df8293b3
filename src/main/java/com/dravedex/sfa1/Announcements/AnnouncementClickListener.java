/*
 * Click listener for one announcement row. It passes the id of the item currently in the holder to
 * the adapter's listener, reading holder.item at click time so it stays correct after rows are
 * recycled.
 */
package com.dravedex.sfa1.Announcements;

import android.view.View;

class AnnouncementClickListener implements View.OnClickListener {
    private final AnnouncementAdapter adapter;
    private final AnnouncementAdapter.AnnouncementViewHolder holder;

    AnnouncementClickListener(AnnouncementAdapter adapter, AnnouncementAdapter.AnnouncementViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        adapter.listener.onAnnouncementClick(holder.item.id);
    }
}
