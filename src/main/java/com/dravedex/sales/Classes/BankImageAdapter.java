/*
 * Grid adapter for BankImageItem rows: each cell shows the item's position label and its picture,
 * decoded small, and reuses a cell the grid passes back.
 */
package com.dravedex.sales.Classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravedex.sales.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Binds stored pictures to an image grid: a thumbnail and its position label per cell.
 */
public class BankImageAdapter extends ArrayAdapter<BankImageItem> {

    /**
     * The layout must contain views with the ids text and image, which getView fills.
     */
    private final int layoutResourceId;

    public BankImageAdapter(Context context, int layoutResourceId, ArrayList<BankImageItem> items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reusing convertView avoids inflating a cell on every scroll; attachToRoot is false
        // because the grid adds the view itself.
        View cell = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        // The picture is halved by powers of two until a further halving would take a side below
        // 100: a 1600 x 1200 photo stops at sample 8, which gives 200 x 150.
        BankImageItem item = getItem(position);
        ((TextView) cell.findViewById(R.id.text)).setText(item.title);
        ((ImageView) cell.findViewById(R.id.image)).setImageBitmap(
                ImageFileUtils.decodeScaledBitmap(new File(item.imagePath), 100, 100));
        return cell;
    }
}
