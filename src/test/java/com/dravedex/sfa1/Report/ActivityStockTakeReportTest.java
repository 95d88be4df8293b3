package com.dravedex.sfa1.Report;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dravedex.sales.R;
import com.dravedex.sfa1.Catalogue;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sfa1.FreshDatabase;
import com.dravedex.sfa1.StockTake.StockLine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The stock-take report shows one customer's counts on their day. */
@RunWith(RobolectricTestRunner.class)
public class ActivityStockTakeReportTest {

    @After
    public void close() throws Exception {
        FreshDatabase.drop();
    }

    static StockLine line(int puomId, int level, int quantity) {
        StockLine line = new StockLine();
        line.productId = puomId;
        line.locationId = level;
        line.quantity = quantity;
        return line;
    }

    /** The rows of the report for a customer, as "name: day1 … day5". */
    public static String report(int customerId) throws Exception {
        ActivityStockTakeReport report = Robolectric.buildActivity(ActivityStockTakeReport.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityStockTakeReport.class)
                        .putExtra("customerid", customerId)).setup().get();
        // The search view's first (empty) text comes through a 300 ms debounce.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = report.findViewById(R.id.recycler_stocktakeproduct);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.append(((TextView) row.findViewById(R.id.txtProductName)).getText()).append(':');
            for (int id : new int[]{R.id.txtDay1, R.id.txtDay2, R.id.txtDay3, R.id.txtDay4, R.id.txtDay5})
                rows.append(' ').append(((TextView) row.findViewById(id)).getText());
            rows.append('\n');
        }
        return rows.toString();
    }

    @Test
    public void showsOnlyTheCustomersCountsOnTheirDay() throws Exception {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        Catalogue.insert(db.database);
        // Customer 501 counts Cola in visit 7; later customer 502 counts Cola and Soda in visit 8.
        db.saveStocktakeLines(Arrays.asList(line(10, 1, 2), line(11, 1, 3)), 7, 501, 5);
        db.saveStocktakeLines(Arrays.asList(line(10, 1, 9), line(21, 2, 4)), 8, 502, 5);

        // Today is the last of the five days: 2 cartons and 3 pieces.
        assertEquals("Cola: 0 0 0 0 2/3\n", report(501));
    }
}
