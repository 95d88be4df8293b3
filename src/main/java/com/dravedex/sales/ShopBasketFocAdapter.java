package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Lists FOC products for the shop basket. Each row shows the product's code, name and UOM, plus
 * the FOC quantity already in the basket for that product-UOM. The quantity comes from the
 * shopbasket table on each bind, for the current warehouse and distance limit. The van inventory
 * balance field in the shared layout is hidden.
 */
public class ShopBasketFocAdapter extends CursorAdapter {

    /**
     * This field is reassigned on every bind, so it refers to the helper made for the most
     * recently bound row.
     */
    private DatabaseHelper dbHelper;

    public ShopBasketFocAdapter(Context context, Cursor cursor) {
        super(context,cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_productfoc, parent, false);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        dbHelper = new DatabaseHelper(view.getContext());

        String productCode = cursor.getString(cursor.getColumnIndex("barcode"));
        String productName = cursor.getString(cursor.getColumnIndex("productname"));
        String uomName = cursor.getString(cursor.getColumnIndex("uomname"));
        int puomId = cursor.getInt(cursor.getColumnIndex("puomid"));

        TextView inventoryBalView = (TextView) view.findViewById(R.id.txtVanInventoryBal);
        // INVISIBLE hides the balance but keeps its space in the row layout, unlike GONE.
        inventoryBalView.setVisibility(View.INVISIBLE);

        // The quantity is read from the database rather than the cursor, so the row reflects
        // basket changes made after the cursor was queried.
        int focQty = dbHelper.getBasketQty("shopbasket", SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit(), puomId, 1);

        TextView codeView = (TextView) view.findViewById(R.id.txtProductCode);
        codeView.setText(productCode);

        TextView nameView = (TextView) view.findViewById(R.id.txtProductName);
        nameView.setText(productName);

        TextView uomView = (TextView) view.findViewById(R.id.txtProductUOM);
        uomView.setText(uomName);

        TextView qtyView = (TextView) view.findViewById(R.id.txtOrderFOC);
        // String.valueOf is needed because setText with an int would be taken as a resource id.
        qtyView.setText(String.valueOf(focQty));
    }
}
