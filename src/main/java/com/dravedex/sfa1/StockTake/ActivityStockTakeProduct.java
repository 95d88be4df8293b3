package com.dravedex.sfa1.StockTake;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dravedex.sales.AppSettings;
import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Counts one product on one shelf, a quantity per unit. Its lines live in
 * ActivityStockTakeMain.stockTakeItems, starting from what this visit already saved today, and are
 * saved from there. Leaving returns "pid" and "position" so that the list refreshes the row.
 */
public class ActivityStockTakeProduct extends AppCompatActivity {
    private int pid, position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stocktakeproduct);

        Bundle extras = getIntent().getExtras();
        pid = extras.getInt("pid");
        position = extras.getInt("position");
        int location = extras.getInt("location");

        Toolbar toolbar = (Toolbar) findViewById(R.id.stocktake_toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.stock_take);

        DatabaseHelper db = new DatabaseHelper(this);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
        int customerId = AppSettings.getInstance().getDistanceLimit();
        int visitId = AppSettings.getInstance().getWarehouseId();

        List<StockLine> lines = new ArrayList<>();
        Cursor cursor = db.getProductUoms(pid);
        while (cursor.moveToNext()) {
            int puomId = cursor.getInt(cursor.getColumnIndex("puomid"));
            ((TextView) findViewById(R.id.tvProductName)).setText(cursor.getString(cursor.getColumnIndex("productname")));
            StockLine line = null;
            for (StockLine counted : ActivityStockTakeMain.stockTakeItems) {
                if (counted.productId == puomId && counted.locationId == location) line = counted;
            }
            if (line == null) {
                line = new StockLine();
                line.productId = puomId;
                line.locationId = location;
                line.uom = cursor.getString(cursor.getColumnIndex("uomname"));
                String saved = db.getStocktakeQty(location, customerId, visitId, puomId, today);
                line.quantity = saved == null || saved.isEmpty() ? 0 : Integer.parseInt(saved);
                ActivityStockTakeMain.stockTakeItems.add(line);
            }
            lines.add(line);
        }
        cursor.close();

        RecyclerView recycler = (RecyclerView) findViewById(R.id.rvProductUom);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(new StockProductAdapter(this, lines));

        findViewById(R.id.btnBack).setOnClickListener(new BackButtonListener(this));
    }

    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        result.putExtra("pid", pid);
        result.putExtra("position", position);
        setResult(RESULT_OK, result);
        super.onBackPressed();
    }
}
