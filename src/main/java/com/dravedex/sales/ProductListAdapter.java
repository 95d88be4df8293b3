/*
 * Binds product rows and shows stock under each one. When the row's vehicleid is 0, stock is
 * listed per warehouse. Otherwise the van's stock is read twice, once for saleable units and once
 * for non-saleable units. Both modes write into the same two text views below the product's name,
 * variant, pack type and pack size.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ProductListAdapter extends CursorAdapter
{
    /**
     * Reassigned on every bind with a helper built from the row view's context; only bindView uses
     * it.
     */
    private DatabaseHelper db;

    public ProductListAdapter(Context context, Cursor cursor)
    {
        super(context, cursor);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        if(cursor == null)
            return;

        db = new DatabaseHelper(view.getContext());

        String productId = cursor.getString(cursor.getColumnIndex("productid"));
        String productName = cursor.getString(cursor.getColumnIndex("productname"));
        String productVariant =  cursor.getString(cursor.getColumnIndex("variant"));
        String productPackType = cursor.getString(cursor.getColumnIndex("packtype"));
        String productPackSize = cursor.getString(cursor.getColumnIndex("packsize"));
        Cursor vpCursor;
        Cursor wpCursor;
        List<String>vpStrList;
        List<String>wpStrList;
        int vanId = cursor.getInt(cursor.getColumnIndex("vehicleid"));
        String saleableYesStr = "";
        String saleableNoStr = "";
        String whStockList = "";
        String whStockTitle = "";

        // grab all warehouse stock
        if (vanId == 0)
        {
            // The warehouse branch shows the warehouse title in the first stock view and the whole
            // stock list in the second.
            wpCursor = db.getWarehouseStock(productId);
            wpStrList = new ArrayList<>();
            whStockTitle = context.getString(R.string.warehouse);
            if (wpCursor.moveToFirst())
            {
                // whId holds the previous row's warehouse id, so grouping only works when rows for
                // the same warehouse come one after another. Because it starts at 0, a first row
                // whose wh_id is 0 gets no name line.
                int whId = 0;

                while (!wpCursor.isAfterLast())
                {
                    int currWhId = wpCursor.getInt(wpCursor.getColumnIndex("wh_id"));

                    // A change of warehouse adds the name line before the quantity. Rows (1, A, 5
                    // CTN), (1, A, 2 PCS), (2, B, 3 CTN) give "A\n5 CTN\n2 PCS\nB\n3 CTN\n".
                    if (currWhId != whId)
                    {
                        wpStrList.add(wpCursor.getString(wpCursor.getColumnIndex("warehousename")) + "\n");
                        wpStrList.add(wpCursor.getString(wpCursor.getColumnIndex("qty")) + " " +
                                wpCursor.getString(wpCursor.getColumnIndex("" +
                                        "uomname")) + "\n");
                    }
                    else
                    {
                        wpStrList.add(wpCursor.getString(wpCursor.getColumnIndex("qty")) + " " +
                                wpCursor.getString(wpCursor.getColumnIndex("" +
                                        "uomname")) + "\n");
                    }

                    wpCursor.moveToNext();
                    // The current id is saved after moving the cursor, so the next row is compared
                    // with this one.
                    whId = currWhId;
                }

                // Lines already end in a newline, so they are joined with no separator.
                whStockList = TextUtils.join("", wpStrList);
            }

            if( !wpCursor.isClosed() ) {
                wpCursor.close();
            }
        }
        // grab van stock
        else {
            /** Begin populate Van Stock UOM Orders **/
            vpCursor = db.getVanProducts(vanId, productId, 1);
            // The third argument 1 selects the saleable units. The same query with 0 is run below
            // for the non-saleable list.
            vpStrList = new ArrayList<String>();

            if(vpCursor.getCount() > 0)
            {
                vpCursor.moveToFirst();

                while(!vpCursor.isAfterLast())
                {
                    vpStrList.add(vpCursor.getString(vpCursor.getColumnIndex("qty")) + " " +
                            vpCursor.getString(vpCursor.getColumnIndex("uomname")));
                    vpCursor.moveToNext();
                }
            }

            if( !vpCursor.isClosed() ) {
                vpCursor.close();
            }

            // With no rows, the text is just the title followed by ":\n" and nothing after it.
            saleableYesStr = context.getString(R.string.saleable_yes) + ":\n" + TextUtils.join("\n", vpStrList);

            /** Begin populate Van Stock UOM FOC **/
            vpCursor = db.getVanProducts(vanId, productId, 0);
            // A fresh list is needed because the saleable lines were already joined into their own
            // string.
            vpStrList = new ArrayList<String>();

            if(vpCursor.getCount() > 0)
            {
                vpCursor.moveToFirst();

                while(!vpCursor.isAfterLast())
                {
                    vpStrList.add(vpCursor.getString(vpCursor.getColumnIndex("qty")) + " " +
                            vpCursor.getString(vpCursor.getColumnIndex("uomname")));

                    vpCursor.moveToNext();
                }
            }

            if( !vpCursor.isClosed() ) {
                vpCursor.close();
            }

            // Non-saleable units go in the view named for FOC, and saleable units go in the one
            // named for orders.
            saleableNoStr = context.getString(R.string.saleable_no) + ":\n" + TextUtils.join("\n",
                    vpStrList);
        }

        TextView tvVCustomerName = (TextView) view.findViewById(R.id.txtProductName);
        tvVCustomerName.setText(productName);
        TextView tvOrderCode = (TextView) view.findViewById(R.id.txtProductVariant);
        tvOrderCode.setText(productVariant);
        TextView tvOrderDate = (TextView) view.findViewById(R.id.txtProductPackType);
        tvOrderDate.setText(productPackType);
        TextView tvOrderStatus = (TextView) view.findViewById(R.id.txtProductPackSize);
        tvOrderStatus.setText(productPackSize);

        // The vehicleid test is repeated so each mode fills the same two views with its own
        // strings.
        if (vanId == 0)
        {
            TextView tvUOMOrders = (TextView) view.findViewById(R.id.txtProductUOMOrders);
            tvUOMOrders.setText(whStockTitle);
            TextView tvUOMFOC = (TextView) view.findViewById(R.id.txtProductUOMFOC);
            tvUOMFOC.setText(whStockList);
        }
        else
        {
            TextView tvUOMOrders = (TextView) view.findViewById(R.id.txtProductUOMOrders);
            tvUOMOrders.setText(saleableYesStr);
            TextView tvUOMFOC = (TextView) view.findViewById(R.id.txtProductUOMFOC);
            tvUOMFOC.setText(saleableNoStr);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        return inflater.inflate(R.layout.listitem_productlist, parent,
                false);
    }
}
