package com.dravedex.sfa1.Product;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;

/**
 * Shows the product's name, base, segment, group, variant, brand, pack size, pack type and whether
 * it is taxable, for the product passed in the "ProductID" argument.
 */
public class ProductDetailsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_productdetails, container, false);
        int productId = getArguments() != null ? getArguments().getInt("ProductID") : 0;
        int[] labels = {R.string.title_name, R.string.title_productbase, R.string.title_segment, R.string.title_group,
                R.string.title_variant, R.string.title_brand, R.string.title_packsize, R.string.title_packtype};
        StringBuilder text = new StringBuilder();
        DatabaseHelper dbHelper = new DatabaseHelper(getContext());
        dbHelper.openDatabase(getContext());
        Cursor cursor = dbHelper.getProductDetails(productId);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < labels.length; i++) {
                text.append(getString(labels[i])).append(": ").append(cursor.getString(i)).append('\n');
            }
            text.append(getString(R.string.title_taxable)).append(": ")
                    .append(getString(cursor.getInt(8) == 1 ? R.string.yes : R.string.no));
        }
        cursor.close();
        ((TextView) view.findViewById(R.id.tvProductDetails)).setText(text);
        return view;
    }
}
