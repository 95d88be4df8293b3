/*
 * Supplies a ViewPager with one page per ProductImage. Each page is an inflated viewpager_images
 * layout whose image Glide loads from the app's products directory. instantiateItem adds the page
 * to the container and returns its root view as the page key. isViewFromObject compares against
 * that key, and destroyItem removes it.
 */
package com.dravedex.sfa1.Product;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravedex.sales.R;
import com.dravedex.sales.ImageSizes;
import com.dravedex.sfa1.Common.GlideHelper;
import com.dravedex.sfa1.Common.GlideRequest;

import java.io.File;
import java.util.List;

public class ProductImagePagerAdapter extends PagerAdapter {
    Context context;
    LayoutInflater inflater;
    List<ProductImage> images;

    public ProductImagePagerAdapter(Context context, List<ProductImage> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key is the root returned by instantiateItem, so the viewpager_images root must be a
        // LinearLayout or this cast throws.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.viewpager_images, container, false);

        imageView = (ImageView) itemView.findViewById(R.id.ivProductImage);

        File imgArcFile;
        final String productsDirPath = "products";
        String imageFileName = images.get(position).fileName;
        // The image is filesDir/products/<name>.
        imgArcFile = new File(new File(context.getFilesDir(), productsDirPath), imageFileName);

        // A missing file leaves the page's ImageView as the layout defined it.
        if (imgArcFile.exists()) {
            GlideRequest<Drawable> glideRequest = GlideHelper
                    .with(context)
                    .load(imgArcFile);
            // Uses the same square size as the product list cards, without Glide transformations.
            glideRequest.override(ImageSizes.productImageSizes[0], ImageSizes.productImageSizes[0]);
            glideRequest.dontTransform();
            glideRequest.into(imageView);
        }

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
