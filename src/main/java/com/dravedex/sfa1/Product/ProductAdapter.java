/*
 * Binds a list of ProductItem rows to product cards in a RecyclerView. onCreateViewHolder inflates
 * a card, and ProductViewHolder looks up its views once. onBindViewHolder then fills the names,
 * the quantities and a locally stored image for each position. saleableFilter and stockTakeMode
 * are fixed at construction and relabel the order and FOC titles. Taps on the card or its image go
 * through the holder's onClick to the ProductClickListener set by setClickListener, which is
 * dropped when the adapter is detached.
 */
package com.dravedex.sfa1.Product;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravedex.sales.R;
import com.dravedex.sales.ImageSizes;
import com.dravedex.sfa1.Common.GlideHelper;
import com.dravedex.sfa1.Common.GlideRequest;

import java.io.File;
import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {
    private List<ProductItem> items;
    private Context context;
    private ProductClickListener clickListener;
    private String TAG = ProductAdapter.class.getSimpleName();
    /**
     * A value of -1 leaves the order title alone, while 0 and 1 set it to the saleable no or yes
     * string on every bind.
     */
    private int saleableFilter;
    /**
     * A value of -1 turns off stock-take labelling. Any other value titles the order column as
     * stock take, and 4 also shows the FOC title with the previous label.
     */
    private int stockTakeMode;

    public ProductAdapter(Context context, List<ProductItem> items, int saleableFilter, int stockTakeMode) {
        this.items = items;
        this.context = context;
        this.saleableFilter = saleableFilter;
        this.stockTakeMode = stockTakeMode;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Receives the adapter position together with the tapped item's puomId and productId.
     */
    public interface ProductClickListener {
        void onProductClick(int position, int puomId, int productId);
    }

    public void setClickListener(ProductClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        // Each text field is set on every bind, overwriting whatever a reused holder showed.
        holder.nameView.setText(items.get(position).name);
        holder.refNoView.setText(items.get(position).refNo);
        holder.groupView.setText(items.get(position).group);
        holder.variantView.setText(items.get(position).variant);
        // Clears the image first because holders are reused. A product without an image file would
        // otherwise keep the previous card's image. A load still pending for the previous product is
        // cancelled so it cannot fill the card later.
        GlideHelper.with(holder.imageView).clear(holder.imageView);
        holder.imageView.setImageDrawable(null);

        // Stock Quantity
        if (items.get(position).stockQuantity != null && items.get(position).stockQuantity.length() > 0) {
            // Visibility is only ever set to VISIBLE here. The else branch blanks the text and
            // leaves visibility as the layout or an earlier bind set it.
            holder.stockQtyView.setVisibility(View.VISIBLE);
            holder.stockQtyView.setText(items.get(position).stockQuantity);
            holder.stockQtyView.setTextColor(ContextCompat.getColor(context, R.color.primaryBlue));
        } else {
            holder.stockQtyView.setText("");
        }

        // In-hand (Van) Quantity
        if (items.get(position).inHandQuantity != null && items.get(position).inHandQuantity.length() > 0) {
            holder.inHandQtyView.setVisibility(View.VISIBLE);
            holder.inHandQtyView.setText(items.get(position).inHandQuantity);
            holder.inHandQtyView.setTextColor(ContextCompat.getColor(context, R.color.primaryGreen));
        } else {
            holder.inHandQtyView.setText("");
        }

        // Ordered Quantity
        holder.orderBasketLayout.setVisibility(View.GONE);
        if (items.get(position).orderQuantity != null && items.get(position).orderQuantity.length() > 0) {
            // Either an order or a FOC quantity shows the basket layout. It is hidden above
            // otherwise.
            holder.orderBasketLayout.setVisibility(View.VISIBLE);
            holder.orderTitleView.setVisibility(View.VISIBLE);
            holder.orderQtyView.setText(items.get(position).orderQuantity);
        } else {
            holder.orderTitleView.setVisibility(View.GONE);
            holder.orderQtyView.setText("");
        }

        // FOC Quantity
        if (items.get(position).focQuantity != null && items.get(position).focQuantity.length() > 0) {
            holder.orderBasketLayout.setVisibility(View.VISIBLE);
            holder.focTitleView.setVisibility(View.VISIBLE);
            holder.focQtyView.setText(items.get(position).focQuantity);
        } else {
            holder.focTitleView.setVisibility(View.GONE);
            holder.focQtyView.setText("");
        }

        // Runs after the quantity branches, so it replaces the order title text. Any value other
        // than -1, 0 or 1 leaves the title untouched.
        if (saleableFilter != -1) {
            if (saleableFilter == 0) {
                holder.orderTitleView.setText(context.getString(R.string.saleable_no));
            }
            if (saleableFilter == 1) {
                holder.orderTitleView.setText(context.getString(R.string.saleable_yes));
            }
        }

        // Applied last, so it wins over saleableFilter. For example, with saleableFilter 1 and
        // stockTakeMode 4, the order title reads stock take, and the FOC title is forced visible
        // with the previous label even when focQuantity is empty.
        if (stockTakeMode != -1) {
            holder.orderTitleView.setText(context.getString(R.string.stock_take));
            if (stockTakeMode == 4) {
                holder.focTitleView.setVisibility(View.VISIBLE);
                holder.focTitleView.setText(context.getString(R.string.title_previous));
            }
        }

        // The image is looked for at filesDir/products/<imageFileName>. A null name or a missing
        // file leaves the image cleared as above.
        File imgArcFile, productsDir;
        final String productsDirName = "products";
        final String productsDirPath = context.getFilesDir().getAbsolutePath();
        String imgArcFileName = items.get(position).imageFileName;

        productsDir = new File(productsDirPath, productsDirName);
        if (imgArcFileName != null) {
            imgArcFile = new File(productsDir, imgArcFileName);
            if (imgArcFile.exists()) {
                GlideRequest<Drawable> glideRequest = GlideHelper
                        .with(holder.imageView)
                        .load(imgArcFile);
                // Loads at a square of ImageSizes.productImageSizes[0] and skips Glide's
                // transformations, so the decoded size is fixed rather than following the view's
                // own size.
                glideRequest.override(ImageSizes.productImageSizes[0], ImageSizes.productImageSizes[0]);
                glideRequest.dontTransform();
                glideRequest.into(holder.imageView);
            }
        }
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_product, parent, false);
        // viewType is passed on, but the holder constructor does not use it.
        ProductViewHolder viewHolder = new ProductViewHolder(view, viewType);
        return viewHolder;
    }

    /**
     * Caches the card's views so binding avoids repeated findViewById, and handles taps on both
     * the image and the whole card.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView, refNoView, groupView, variantView, stockQtyView, inHandQtyView;
        ImageView imageView;
        LinearLayout orderBasketLayout;
        TextView orderQtyView, focQtyView, orderTitleView, focTitleView;

        public ProductViewHolder(View itemView, int viewType) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.tvProductName);
            refNoView = (TextView) itemView.findViewById(R.id.tvProductRefNo);
            groupView = (TextView) itemView.findViewById(R.id.tvProductGroup);
            variantView = (TextView) itemView.findViewById(R.id.tvProductVariant);
            stockQtyView = (TextView) itemView.findViewById(R.id.tvProductStockQuantity);
            inHandQtyView = (TextView) itemView.findViewById(R.id.tvProductInHandQuantity);
            imageView = (ImageView) itemView.findViewById(R.id.ivProductImage);

            orderBasketLayout = (LinearLayout) itemView.findViewById(R.id.llOrderBasket);
            orderQtyView = (TextView) itemView.findViewById(R.id.tvOrderQuantity);
            focQtyView = (TextView) itemView.findViewById(R.id.tvFOCQuantity);
            orderTitleView = (TextView) itemView.findViewById(R.id.tvOrderTitle);
            focTitleView = (TextView) itemView.findViewById(R.id.tvFOCTitle);

            imageView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION comes back while the holder's item is removed or a layout is pending,
            // and in that case the tap is dropped.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION || clickListener == null) {
                return;
            }
            int puomId = items.get(position).puomId;
            int productId = items.get(position).productId;
            // clickListener is null until setClickListener is called, and again after onDetachedFromRecyclerView clears
            // it.
            clickListener.onProductClick(position, puomId, productId);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Dropping the listener when the adapter leaves its RecyclerView releases the reference to
        // the host that registered it.
        clickListener = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }
}
