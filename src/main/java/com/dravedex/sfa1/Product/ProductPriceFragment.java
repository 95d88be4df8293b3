/*
 * Shows a product's active prices as a table with one row per price group and unit of measure.
 * onCreate gets the context and opens the database. onCreateView then reads ProductID from the
 * arguments and calls loadPriceTable, which inflates a header row and one tablerow_productprice
 * row per query result.
 */
package com.dravedex.sfa1.Product;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;

public class ProductPriceFragment extends Fragment {
    private Context context;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    private int productId;

    /**
     * Uses context and database, which are only assigned in onCreate(). They stay null until that has
     * run. The header row is added even when no prices follow.
     */
    private void loadPriceTable(View view) {
        TableLayout tl = (TableLayout) view.findViewById(R.id.tlProductPrice);

        // Header and data rows share the tablerow_productprice layout, so their columns line up.
        // Inflating with a null parent means the root's layout attributes from XML are not
        // applied.
        TableRow columnTitleRow = (TableRow) LayoutInflater.from(context).inflate(R.layout.tablerow_productprice, null);

        TextView cName = (TextView) columnTitleRow.findViewById(R.id.tvColumnName);
        cName.setText(getString(R.string.title_name));

        TextView cUOM = (TextView) columnTitleRow.findViewById(R.id.tvColumnUOM);
        cUOM.setText(getString(R.string.title_unitofmeasure));

        TextView cBarcode = (TextView) columnTitleRow.findViewById(R.id.tvColumnBarcode);
        cBarcode.setText(getString(R.string.title_barcode));

        TextView cLDU = (TextView) columnTitleRow.findViewById(R.id.tvColumnLDU);
        cLDU.setText(getString(R.string.title_ldu));

        TextView cExpiry = (TextView) columnTitleRow.findViewById(R.id.tvColumnExpiry);
        cExpiry.setText(getString(R.string.title_expiry));

        TextView cPrice = (TextView) columnTitleRow.findViewById(R.id.tvColumnPrice);
        cPrice.setText(getString(R.string.title_price));

        tl.addView(columnTitleRow);

        // A product id of 0, the value when no arguments were given, skips the query and leaves
        // only the header.
        if (productId != 0) {
            // The six selected columns map in order to name, UOM, barcode, LDU, expiry and price.
            // Only rows with PP.active = 1 are returned, ordered by price group.
            String priceRowSQL =
                    "SELECT PG.lname, U.lname, PUOM.uombarcode, PUOM.ldu, PP.expiredte, PP.listprice  " +
                    " FROM product P " +
                    " JOIN pricegroup PG ON PG.pricegroupid = PP.pricegroupid " +
                    " JOIN puom PUOM ON PUOM.productid = P.productid " +
                    " JOIN uom U ON U.uomid = PUOM.uomid " +
                    " JOIN productprice PP ON PP.puomid = PUOM.puomid " +
                    " WHERE P.productid = " + productId + " AND PP.active = 1 " +
                    " ORDER BY PP.pricegroupid ASC";

            Cursor cursor = database.rawQuery(priceRowSQL, null);

            if (cursor.moveToFirst()) {
                while(!cursor.isAfterLast()) {
                    TableRow priceRow = (TableRow) LayoutInflater.from(context).inflate(R.layout.tablerow_productprice, null);

                    TextView pName = (TextView) priceRow.findViewById(R.id.tvColumnName);
                    pName.setText(cursor.getString(0));

                    TextView pUOM = (TextView) priceRow.findViewById(R.id.tvColumnUOM);
                    pUOM.setText(cursor.getString(1));

                    TextView pBarcode = (TextView) priceRow.findViewById(R.id.tvColumnBarcode);
                    pBarcode.setText(cursor.getString(2));

                    TextView pLDU = (TextView) priceRow.findViewById(R.id.tvColumnLDU);
                    // LDU and price are read with getString, so they show the stored values as
                    // SQLite converts them to text.
                    pLDU.setText(cursor.getString(3));

                    TextView pExpiry = (TextView) priceRow.findViewById(R.id.tvColumnExpiry);
                    pExpiry.setText(cursor.getString(4));

                    TextView pPrice = (TextView) priceRow.findViewById(R.id.tvColumnPrice);
                    pPrice.setText(cursor.getString(5));

                    tl.addView(priceRow);

                    // Rows are added in query order, so the table follows the price group order.
                    cursor.moveToNext();
                }
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Runs after onCreate in the fragment lifecycle, so context and database are set when
     * loadPriceTable uses them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_productprice, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            productId = bundle.getInt("ProductID");
        } else {
            productId = 0;
        }

        // Load Price Table
        loadPriceTable(view);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getContext is available here because the fragment is attached before onCreate.
        context = getContext();

        dbHelper = new DatabaseHelper(context);
        database = dbHelper.openDatabase(context);

    }
}
