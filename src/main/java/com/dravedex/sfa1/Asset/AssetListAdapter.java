/*
 * Binds AssetCheckItem entries to cardview_asset cards in a RecyclerView, filling six text fields
 * and an optional thumbnail. The adapter holds the caller's list by reference, so the owner
 * updates that list and calls notifyDataSetChanged to refresh it. On each bind it first clears any
 * Glide load and image left on the recycled holder, then loads the stored picture at thumbnail
 * size when one exists.
 */
package com.dravedex.sfa1.Asset;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravedex.sfa1.Common.GlideHelper;
import com.dravedex.sfa1.Common.GlideRequest;
import com.dravedex.sales.ImageSizes;
import com.dravedex.sales.R;

import java.io.File;
import java.util.List;

public class AssetListAdapter extends RecyclerView.Adapter<AssetListAdapter.AssetViewHolder>
{
    Context context;
    /**
     * This is the same list instance the caller passes in; getItemCount and onBindViewHolder read
     * it live and never copy it.
     */
    List<AssetCheckItem> items;

    public AssetListAdapter(Context context, List<AssetCheckItem> assetchecks)
    {
        super();
        this.context = context;
        this.items = assetchecks;
    }

    @Override
    public int getItemCount()
    {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(AssetViewHolder holder, int position)
    {
        AssetCheckItem assetcheck = this.items.get(position);

        String remarks = assetcheck.remarks;
        String status = assetcheck.status;
        String reason = assetcheck.reason;
    
        String number = assetcheck.number;
        String barcode = assetcheck.barcode;
        String date = assetcheck.date;
        
        holder.numberView.setText(number);
        holder.barcodeView.setText(barcode);
        holder.statusView.setText(status);
        holder.remarksView.setText(remarks);
        holder.reasonView.setText(reason);
        holder.dateView.setText(date);

        // A thumbnail loads only for a non-empty filename whose file exists in the "assets" folder
        // under the app's external files directory. Otherwise the image view is left empty.
        String filenamestring = assetcheck.filename;

        // A recycled holder may still have a load running or an image from an earlier row.
        // Clearing both first stops a row without a file from showing another asset's picture.
        GlideHelper.with(context).clear(holder.imageView);
        holder.imageView.setImageDrawable(null);

        if (filenamestring != null)
        {
            if (filenamestring.length() > 0)
            {
                File imagefolder = new File(context.getExternalFilesDir(null), "assets");
                File file = new File(imagefolder, assetcheck.filename);

                if (file.exists())
                {
                    GlideRequest<Drawable> glide = GlideHelper.with(context)
                            .load(file);
                    // Only the first entry of ImageSizes.thumbnailSizes is used, for both width
                    // and height, which gives a square decode target; dontTransform removes
                    // Glide's default transformations of the scaled image.
                    int[] sizes = ImageSizes.thumbnailSizes;
                    glide.override(sizes[0], sizes[0]);
                    glide.dontTransform();
                    glide.into(holder.imageView);
                }
            }
        }
    }

    @Override
    public AssetViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_asset, parent, false);
        return new AssetViewHolder(view, viewType);
    }

    /**
     * Caches the seven child views of one card, looked up once per inflated view, so binding makes
     * no further findViewById calls.
     */
    public class AssetViewHolder extends RecyclerView.ViewHolder
    {
        TextView numberView;
        TextView barcodeView;
        TextView remarksView;
        TextView reasonView;
        TextView statusView;
        ImageView imageView;
        TextView dateView;

        public AssetViewHolder(View itemView, int ViewType)
        { 
            super(itemView);
            numberView = (TextView) itemView.findViewById(R.id.tvNumber);
            barcodeView = (TextView) itemView.findViewById(R.id.tvBarcode);
            remarksView = (TextView) itemView.findViewById(R.id.tvRemarks);
            reasonView = (TextView) itemView.findViewById(R.id.tvReason);
            statusView = (TextView) itemView.findViewById(R.id.tvStatus);
            imageView = (ImageView) itemView.findViewById(R.id.ivAssetCheckImage);
            dateView = (TextView) itemView.findViewById(R.id.tvDate);

        }
    }
}
