package com.dravedex.sfa1.Return;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.TextView;

import com.dravedex.sales.AmountFormatter;
import com.dravedex.sales.R;
import com.dravedex.sales.SalesOrderState;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sfa1.amount.MultiCurrencyHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * One product of an ad hoc return: each unit of measure with its quantity, discount (amount or
 * percent) and expiry date. Leaving the screen writes the units to returnbasket for the current
 * visit and customer and hands pid and position back to the product list.
 */
public class ActivityReturnProduct extends AppCompatActivity implements ProductReturnAdapter.RefreshListener {

    int productRowId = 0, productId = 0, position = 0, saleable = 0;
    DatabaseHelper dbHelper;
    SQLiteDatabase db;
    ArrayList<ReturnItem> uomItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_return_product);
        getWindow().setLayout((int) (metrics.widthPixels * 0.9), (int) (metrics.heightPixels * 0.8));

        dbHelper = new DatabaseHelper(this);
        db = dbHelper.openDatabase(this);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            productRowId = b.getInt("pid");
            productId = b.getInt("productid");
            position = b.getInt("position");
            saleable = b.getInt("saleable");
        }

        Cursor info = dbHelper.getProductInfo(productRowId);
        if (info.moveToFirst()) {
            ((TextView) findViewById(R.id.tvProductName)).setText(info.getString(info.getColumnIndex("productname")));
        }
        info.close();

        RecyclerView rv = (RecyclerView) findViewById(R.id.rvProductUOMList);
        rv.setLayoutManager(new LinearLayoutManager(this));
        ProductReturnAdapter adapter = new ProductReturnAdapter(this, uomItems);
        adapter.setListener(this);
        uomItems.addAll(loadUomItems());
        rv.setAdapter(adapter);

        findViewById(R.id.btnExit).setOnClickListener(new ProductBackListener(this));
        onReturnChanged();
    }

    /**
     * The product's units at today's price for the customer's price group, each with what this
     * visit's basket already holds for it.
     */
    private ArrayList<ReturnItem> loadUomItems() {
        ArrayList<ReturnItem> list = new ArrayList<>();
        AmountFormatter fm = new AmountFormatter(this);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        int visitId = SalesOrderState.getInstance().getWarehouseId();
        int customerId = SalesOrderState.getInstance().getDistanceLimit();

        Cursor prices = dbHelper.getProductPrices(SalesOrderState.getInstance().getMaxItems(), productRowId, today);
        while (prices.moveToNext()) {
            ReturnItem item = new ReturnItem();
            item.puomId = prices.getInt(prices.getColumnIndex("puomid"));
            item.visitId = visitId;
            item.productName = prices.getString(prices.getColumnIndex("uomname"));
            item.unitPrice = fm.parseDouble(prices.getString(prices.getColumnIndex("listprice")));
            item.taxable = fm.parseBoolean(prices.getString(prices.getColumnIndex("taxable")));

            Cursor line = db.rawQuery("SELECT qty, discount_amount, discount_percentage, expiredte, tax, taxable, linetotal"
                            + " FROM returnbasket WHERE visitid = ? AND custid = ? AND puomid = ?",
                    new String[]{String.valueOf(visitId), String.valueOf(customerId), String.valueOf(item.puomId)});
            if (line.moveToFirst()) {
                item.quantity = line.getInt(0);
                item.discountAmount = fm.parseDouble(line.getString(1));
                item.discountPercentage = fm.parseDouble(line.getString(2));
                item.expiryDate = line.getString(3);
                item.taxAmount = fm.parseDouble(line.getString(4));
                item.taxableAmount = fm.parseDouble(line.getString(5));
                item.lineTotal = fm.parseDouble(line.getString(6));
            }
            line.close();
            item.subtotal = item.unitPrice * item.quantity;
            list.add(item);
        }
        prices.close();
        return list;
    }

    /**
     * Units with a quantity are written (updated or inserted), units at 0 are taken out of the
     * basket; then the product's basket rows get the new quantity-by-unit text.
     */
    private void saveUomItems() {
        AmountFormatter fm = new AmountFormatter(this);
        String visitId = String.valueOf(SalesOrderState.getInstance().getWarehouseId());
        String customerId = String.valueOf(SalesOrderState.getInstance().getDistanceLimit());

        for (ReturnItem i : uomItems) {
            String[] key = new String[]{visitId, customerId, String.valueOf(i.puomId)};
            if (i.quantity > 0) {
                ContentValues line = new ContentValues();
                line.put("visitid", visitId);
                line.put("custid", customerId);
                line.put("puomid", i.puomId);
                line.put("productid", productId);
                line.put("condition", saleable);
                line.put("qty", i.quantity);
                line.put("uprice", fm.formatDecimalString(String.valueOf(i.unitPrice)));
                line.put("subtotal", fm.formatDecimalString(String.valueOf(i.subtotal)));
                line.put("discount_amount", fm.formatDecimalString(String.valueOf(i.discountAmount)));
                line.put("discount_percentage", fm.formatDecimalString(String.valueOf(i.discountPercentage)));
                line.put("taxable", fm.formatDecimalString(String.valueOf(i.taxableAmount)));
                line.put("tax", fm.formatDecimalString(String.valueOf(i.taxAmount)));
                line.put("linetotal", fm.formatDecimalString(String.valueOf(i.lineTotal)));
                line.put("expiredte", i.expiryDate);
                if (db.update("returnbasket", line, "visitid = ? AND custid = ? AND puomid = ?", key) == 0) {
                    db.insert("returnbasket", null, line);
                }
            } else {
                db.delete("returnbasket", "visitid = ? AND custid = ? AND puomid = ?", key);
            }
        }

        if (!uomItems.isEmpty()) {
            ContentValues quantities = new ContentValues();
            quantities.put("qty_uom", dbHelper.getReturnValues(uomItems.get(0).puomId).getAsString("return"));
            db.update("returnbasket", quantities, "productid = ? AND custid = ? AND visitid = ?",
                    new String[]{String.valueOf(productId), customerId, visitId});
        }
    }

    /**
     * Shows the product's return total (line totals after discount) in every currency in use.
     */
    @Override
    public void onReturnChanged() {
        List<Double> lineTotals = new ArrayList<>();
        for (ReturnItem item : uomItems) {
            lineTotals.add(item.lineTotal);
        }
        ((TextView) findViewById(R.id.tvTotalAmount)).setText(MultiCurrencyHelper.INSTANCE.formatTotals(lineTotals,
                SalesOrderState.getInstance().getDistanceLimit(), this));
    }

    @Override
    public void onBackPressed() {
        saveUomItems();

        Intent returnIntent = new Intent();
        returnIntent.putExtra("pid", productRowId);
        returnIntent.putExtra("position", position);
        setResult(Activity.RESULT_OK, returnIntent);
        super.onBackPressed();
    }
}
