/*
 * Shows a product's stock in two tables, warehouse stock and van inventory, each split into units
 * of measure. onCreateView opens the database and reads the ProductID argument. Once the view
 * exists, onActivityCreated fills the warehouse table and then the van table. Both load methods
 * query the local SQLite database with productId and build TableRows and TextViews in code. They
 * call helpers that turn a base quantity into text such as "2 box/3 piece" by dividing it across
 * each UOM's LDU.
 */
package com.dravedex.sfa1.Product;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;

public class ProductInventoryFragment extends Fragment {
    Context context;
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    int productId;

    /**
     * Turns the quantity in column 2 of the first row into one segment per UOM row. It takes whole
     * units greedily in cursor order and carries the remainder down. For example, 27 with rows box
     * (LDU 12) then piece (LDU 1) gives 2 box with 3 left over, then 3 piece, so the result is "2
     * box/3 piece". An empty cursor returns an empty string.
     */
    private String buildQuantityText(int puomId, int isSaleable) {
        Cursor cursor = dbHelper.getVanInventoryUoms(puomId, isSaleable);
        String quantityText = "";
        if (cursor.moveToFirst()) {
            int remainingQuantity = cursor.getInt(2);
            while (!cursor.isAfterLast()) {
                String uomText = cursor.getString(1);
                int quantityLDU = cursor.getInt(3);

                int quantityUOM = 0;
                // Once nothing remains, later UOMs are not divided and show 0, so a zero or
                // negative balance gives 0 for every UOM.
                if (remainingQuantity > 0) {
                    quantityUOM = remainingQuantity / quantityLDU;
                    remainingQuantity = remainingQuantity - (quantityUOM * quantityLDU);
                }
                quantityText += quantityUOM + " " + uomText + "/";
                cursor.moveToNext();
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        // Drops the separator after the last segment.
        if (quantityText.endsWith("/")) {
            String nQuantityText = quantityText.substring(0, quantityText.length() - 1);
            return nQuantityText;
        } else {
            return quantityText;
        }
    }

    /**
     * Rows are grouped by the warehouse id in column 3, and each warehouse's rows must be
     * adjacent, because a change of id starts a new line. Column 0 is the warehouse name, 1 its
     * quantity, 2 the UOM text and 4 the LDU. For example, W1 with 25 over box (12) and piece (1),
     * then W2 with 5, gives "W1 - 2 box/1 piece", a line break, then "W2 - 0 box/5 piece".
     */
    private String buildWarehouseText(int productId) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        Cursor cursor = dbHelper.getWarehouseStock(String.valueOf(productId));
        String warehouseText = "";

        if (cursor.moveToFirst()) {
            int remainingQuantity = 0;
            String quantityText = "";
            int prevWarehouseId = 0;
            while (!cursor.isAfterLast()) {
                int warehouseId = cursor.getInt(3);
                if (warehouseId != prevWarehouseId) {
                    // For each later warehouse, the previous one's text is closed first: its
                    // trailing slash is cut and a newline is added before the new name.
                    if (cursor.getPosition() == 0) {
                        warehouseText = cursor.getString(0) + " - ";
                    } else {
                        quantityText = quantityText.substring(0, quantityText.length() - 1);
                        warehouseText += quantityText + "\n";
                        warehouseText += cursor.getString(0) + " - ";
                    }
                    remainingQuantity = cursor.getInt(1);
                    quantityText = "";
                }

                String uomText = cursor.getString(2);
                int quantityLDU = cursor.getInt(4);

                int quantityUOM = 0;
                // Division runs for every row, including when nothing remains, in which case that
                // UOM shows 0.
                quantityUOM = remainingQuantity / quantityLDU;
                remainingQuantity = remainingQuantity - (quantityUOM * quantityLDU);

                quantityText += quantityUOM + " " + uomText + "/";

                cursor.moveToNext();

                // The last row closes the final warehouse's text, since no id change follows it.
                if (cursor.isAfterLast()) {
                    quantityText = quantityText.substring(0, quantityText.length() - 1);
                    warehouseText += quantityText;
                }

                prevWarehouseId = warehouseId;
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return warehouseText;
    }

    private void loadVanInventory() {
        // Returns one row per saleable flag for the product. Column 3 is the flag, and column 4 is
        // the product id handed to buildQuantityText.
        String vanInventorySQL =
                "SELECT MAX(Vi._id), U.lname, VI.bal_qty, VI.saleable, VI.productid " +
                " FROM van_inventory VI " +
                " JOIN puom PUOM ON PUOM.productid = VI.productid " +
                " JOIN uom U ON U.uomid = PUOM.uomid " +
                " WHERE PUOM.productid = " + productId +
                " GROUP BY PUOM.productid, VI.saleable " +
                " ORDER BY PUOM.ldu DESC, VI.saleable ASC";

        Cursor cursor = database.rawQuery(vanInventorySQL, null);

        TableLayout tl = (TableLayout) getView().findViewById(R.id.tlProductInventoryVan);
        TableRow.LayoutParams lp = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The header row is added only when the query returns rows.
        if (cursor.moveToFirst()) {
            TextView textView1 = new TextView(context);
            TextView textView2 = new TextView(context);
            textView1.setText(getString(R.string.title_quantity));
            textView2.setText(getString(R.string.title_saleable));
            textView1.setTextColor(ContextCompat.getColor(context, R.color.primaryDarkGrey));
            textView2.setTextColor(ContextCompat.getColor(context, R.color.primaryDarkGrey));
            TableRow tableRow1 = new TableRow(context);
            tableRow1.addView(textView1);
            tableRow1.addView(textView2);
            tableRow1.setPadding(5,5,5,5);
            tl.addView(tableRow1);
        }

        // For an empty cursor isAfterLast is already true, so no rows are added.
        while (!cursor.isAfterLast()) {
            TableRow tableRow = new TableRow(context);
            tableRow.setLayoutParams(lp);

            TextView textView1 = new TextView(context);
            textView1.setTextColor(ContextCompat.getColor(context, R.color.primaryDarkGrey));
            textView1.setText(buildQuantityText(cursor.getInt(4), cursor.getInt(3)));

            TextView textView2 = new TextView(context);
            textView2.setTextColor(ContextCompat.getColor(context, R.color.primaryDarkGrey));
            // A flag of 1 reads yes, and any other value reads no.
            String isSaleable = cursor.getInt(3) == 1 ? getString(R.string.yes) : getString(R.string.no);
            textView2.setText(isSaleable);

            tableRow.addView(textView1);
            tableRow.addView(textView2);
            tableRow.setPadding(5,5,5,5);

            tl.addView(tableRow);

            cursor.moveToNext();
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    private void loadWarehouseInventory() {
        // Only whether rows exist and the first row's product_id are used. buildWarehouseText runs
        // its own query for all the warehouse lines.
        String warehouseInventorySQL =
                "SELECT W.sname, W.lname, W.product_id " +
                " FROM puom PUOM " +
                " JOIN warehouse W ON PUOM.productid = W.product_id " +
                " JOIN uom U ON U.uomid = PUOM.uomid " +
                " WHERE PUOM.productid = " + productId +
                " GROUP BY W.product_id, W.warehouse_id " +
                " ORDER BY W.sname ASC";

        Cursor cursor = database.rawQuery(warehouseInventorySQL, null);

        TableLayout tl = (TableLayout) getView().findViewById(R.id.tlProductInventoryWarehouse);
        TableRow.LayoutParams lp = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TableRow tableRow = new TableRow(context);
        tableRow.setLayoutParams(lp);

        TextView textView1 = new TextView(context);
        textView1.setTextColor(ContextCompat.getColor(context, R.color.primaryDarkGrey));
        textView1.setText(getString(R.string.title_warehouse));

        tableRow.addView(textView1);

        // Every warehouse goes into one TextView in a single table row.
        if (cursor.moveToFirst()) {
            TableRow textViewRow = new TableRow(context);
            textViewRow.setPadding(5,5,5,5);

            int productIndex = cursor.getColumnIndex("product_id");
            int productId = cursor.getInt(productIndex);

            String warehouseText = buildWarehouseText(productId);

            TextView textView = new TextView(context);
            textView.setText(warehouseText);
            textView.setTextColor(ContextCompat.getColor(context, R.color.primaryDarkGrey));

            textViewRow.addView(textView);

            tl.addView(textViewRow);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();

        dbHelper = new DatabaseHelper(context);
        database = dbHelper.openDatabase(context);

        // Without arguments productId is 0, and both queries run with that id.
        Bundle bundle = getArguments();
        if (bundle != null) {
            productId = bundle.getInt("ProductID");
        } else {
            productId = 0;
        }

        View view = inflater.inflate(R.layout.fragment_productinventory, container, false);
        return view;
    }

    /**
     * Runs after onCreateView, so getView() in both load methods returns the inflated layout.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Warehouse Inventory
        loadWarehouseInventory();

        // Van Inventory
        loadVanInventory();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
