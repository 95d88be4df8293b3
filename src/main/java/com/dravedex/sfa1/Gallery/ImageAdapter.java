/*
 * RecyclerView adapter that shows gallery images from a list it holds by reference. Each bind
 * loads the file through Glide, or clears the view when the file is missing. The checkbox is shown
 * only in selection mode and only for unsaved images. Each bind also attaches per-position
 * listeners: a long press on a saved image notifies selectionListener, and a checkbox change
 * writes the checked flag back into the list. Changes to the list need notifyDataSetChanged before
 * rows reflect them.
 */
package com.dravedex.sfa1.Gallery;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravedex.sfa1.Common.GlideHelper;
import com.dravedex.sfa1.Common.GlideRequest;
import com.dravedex.sales.ImageSizes;
import com.dravedex.sales.R;

import java.io.File;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    /**
     * Toggled only through setSelectionMode; decides whether unsaved items show their checkbox.
     */
    private boolean selectionMode = false;
    private boolean selectionEnabled = false;
    private Context context;
    /**
     * Package-private so the per-item listeners can read and update entries by position.
     */
    List<GalleryImage> images;
    /**
     * Must be set before a saved image is long-pressed, since ItemLongClickListener calls it
     * directly.
     */
    SelectionListener selectionListener;

    public ImageAdapter(
            Context context,
            List<GalleryImage> images) {

        this.context = context;
        this.images = images;
    }


    @Override
    public int
    getItemCount() {

        return images.size();
    }

    public void
    setSelectionListener(
        SelectionListener selectionListener)
    {
        this.selectionListener = selectionListener;
    }

    @Override
    public void
    onBindViewHolder(
            final  ImageViewHolder holder,
            final int position) {

        File photo = new File(
            images.get(position).path
        );

        if ( photo.exists() ) {

            GlideRequest<Drawable> glideRequest = GlideHelper.with(
                context
            ).load(
                photo
            );

            glideRequest.override(
                ImageSizes.size[0],
                ImageSizes.size[1]
            );
            glideRequest.dontTransform();
            glideRequest.into(
                holder.image
            );
        } else {

            // Clearing is needed because a recycled holder could otherwise still show the previous
            // item's image.
            GlideHelper.with(
                context
            ).clear(
                holder.image
            );
        }

        // INVISIBLE rather than GONE keeps the checkbox's space, so rows keep the same layout in
        // and out of selection mode.
        if ( selectionMode ) {

            if ( !images.get(position).saved ) {

                holder.checkBox.setVisibility(View.VISIBLE);
            } else {

                holder.checkBox.setVisibility(View.INVISIBLE);
            }

        } else {

            holder.checkBox.setVisibility(View.INVISIBLE);
        }

        // The old listener is removed first so that setting the stored state on a recycled holder
        // does not fire the previous position's listener and overwrite that item's checked flag.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(
            images.get(position).checked
        );
        holder.title.setText(
            images.get(position).title
        );
        holder.image.setScaleType(
            ImageView.ScaleType.CENTER_CROP
        );
        // Both listeners capture the position at bind time, so they stay correct only while the
        // list is rebound after each change.
        holder.image.setOnLongClickListener(
            new ItemLongClickListener(
                this,
                position
            )
        );
        // Keeps the checked state of the item at this position
        holder.checkBox.setOnCheckedChangeListener(
            new ItemCheckedChangeListener(
                this,
                position
            )
        );
    }

    public void
    setSelectionMode(boolean selectionMode) {

        this.selectionMode = selectionMode;
        // Rebinds every row so checkbox visibility follows the new mode.
        notifyDataSetChanged();
    }

    @Override
    public ImageViewHolder
    onCreateViewHolder(
        ViewGroup parent,
        int viewType) {

        View itemView = LayoutInflater.from(
            parent.getContext()
        ).inflate(
            R.layout.cardview_gallery,
            parent,
            false
        );

        return new ImageViewHolder(
            itemView
        );
    }


    @Override
    public void
    onAttachedToRecyclerView(
            RecyclerView recyclerView) {

        super.onAttachedToRecyclerView(
            recyclerView
        );
    }


    /**
     * Caches the title, image and checkbox views of one cardview_gallery item.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener{

        private TextView title;
        private ImageView image;
        private CheckBox checkBox;

        public ImageViewHolder(View itemView) {

            super(
                itemView
            );

            title = itemView.findViewById(
                R.id.title
            );

            image = itemView.findViewById(
                R.id.img
            );

            checkBox = itemView.findViewById(
                R.id.chkSelectDelete
            );
        }

        @Override
        public void onClick(
                View v) {

            checkBox.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean onLongClick(
                View v) {

            checkBox.setVisibility(View.VISIBLE);
            return false;
        }
    }

    /**
     * Receives the position of a saved image that was long-pressed.
     */
    public interface SelectionListener {
        void onItemLongPressed(int position);
    }
}
