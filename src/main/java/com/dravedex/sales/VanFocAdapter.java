/*
 * Lists FOC products for van sales. Each row shows the product's code, name and UOM, the FOC
 * quantity already in the van shop basket, and the promotion stock balance for that product and
 * UOM. Both numbers are queried on every bind; the basket lookup uses the current warehouse and
 * distance limit.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class VanFocAdapter extends CursorAdapter {

    public VanFocAdapter(Context context, Cursor cursor) {
        super(context,cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_productfoc, parent, false);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // A new helper is made for each bind and used only within this call.
        DatabaseHelper dbHelper = new DatabaseHelper(view.getContext());

        String productCode = cursor.getString(cursor.getColumnIndex("barcode"));
        String productName = cursor.getString(cursor.getColumnIndex("productname"));
        int puomId = cursor.getInt(cursor.getColumnIndex("puomid"));

        // The product and UOM ids are used for the balance lookup, while the product-UOM id above
        // is used for the basket lookup.
        int productId = cursor.getInt(cursor.getColumnIndex("productid"));
        String uomName = cursor.getString(cursor.getColumnIndex("uomname"));
        int uomId = cursor.getInt(cursor.getColumnIndex("uomid"));

        // The basket quantity is read from the vanshopbasket table rather than shopbasket, which
        // keeps van FOC separate from pre-sales FOC.
        int focQty = dbHelper.getBasketQty("vanshopbasket", SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit(), puomId,1);
        int inventoryBal = dbHelper.getPromoBalanceQty(productId, uomId);

        TextView codeView = (TextView) view.findViewById(R.id.txtProductCode);
        codeView.setText(productCode);

        TextView nameView = (TextView) view.findViewById(R.id.txtProductName);
        nameView.setText(productName);

        TextView uomView = (TextView) view.findViewById(R.id.txtProductUOM);
        uomView.setText(uomName);

        TextView qtyView = (TextView) view.findViewById(R.id.txtOrderFOC);
        // Both counts go through String.valueOf, because setText with an int would be treated as a
        // resource id.
        qtyView.setText(String.valueOf(focQty));

        TextView inventoryBalView = (TextView) view.findViewById(R.id.txtVanInventoryBal);
        inventoryBalView.setText(String.valueOf(inventoryBal));
    }

}
