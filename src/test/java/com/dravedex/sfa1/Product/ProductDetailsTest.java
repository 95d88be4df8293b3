/*
 * Tests the product details screen and the product list's search on catalogue rows that a shared
 * helper inserts into the open database. Each test builds its activity directly, lets queued work
 * run by idling the main looper, and reads results from the rendered views. After each test the
 * paused AsyncTask state is reset and the database helper is dropped, so the next test's app opens
 * a new database file.
 */
package com.dravedex.sfa1.Product;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import com.dravedex.sfa1.Catalogue;
import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sfa1.FreshDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A product's details, opened as the catalogue opens them, show its van stock and its prices per unit. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsTest {

    @After
    public void close() throws Exception {
        // Undoes the executor override made by the search test, so the next test's tasks are
        // queued as Robolectric normally queues them.
        ShadowPausedAsyncTask.reset();
        FreshDatabase.drop();
    }

    /**
     * Flattens a view tree into its texts in layout order, each TextView's text followed by a bar.
     * A TextView, subclasses included, stops the descent, and a view that is neither gives an
     * empty string. A row holding TextViews "Retail" and "Carton" gives "Retail|Carton|".
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    @Test
    public void detailsShowVanStockAndPricesPerUnit() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.database;
        Catalogue.insert(db);
        db.execSQL("INSERT INTO pricegroup (pricegroupid, lname, active) VALUES (1, 'Retail', 1)");
        // Two active prices in the one price group, which the price tab lists per unit.
        db.execSQL("INSERT INTO productprice (pricegroupid, puomid, listprice, active) VALUES (1, 10, '120.00', 1), (1, 11, '10.00', 1)");
        // One van inventory row of 30 for the cola product; with 12 pieces per carton, as the
        // Carton price row shows, 30 reads as 2 CTN/6 PCS (2 × 12 + 6).
        helper.insertVanInventory(0, 1, 3, 5, Catalogue.COLA, 1, 0, 30, 1, 0, "", "", 0, 0, "", "");

        ActivityProductDetails details = Robolectric.buildActivity(ActivityProductDetails.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityProductDetails.class).putExtra("ProductID", Catalogue.COLA)).setup().get();
        // Idling runs the work the screen posted during setup before the inventory table is read.
        shadowOf(Looper.getMainLooper()).idle();
        String van = texts(details.findViewById(R.id.tlProductInventoryVan));
        assertTrue(van, van.contains("2 CTN/6 PCS"));

        ((ViewPager) details.findViewById(R.id.vpagerProductDetails)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        String prices = texts(details.findViewById(R.id.tlProductPrice));
        // The bars pin neighbouring cells, so each unit's name, code and count must appear side by
        // side in that order.
        assertTrue(prices, prices.contains("Retail|Carton|C100|12|") && prices.contains("120.00") && prices.contains("Piece|U100|1|"));
    }

    /** The catalogue (main menu > Products) after a search with no match: clearing the search, or closing it, lists all again. */
    @Test
    public void clearingOrClosingTheSearchListsAllProducts() {
        Catalogue.insert(new DatabaseHelper(RuntimeEnvironment.getApplication()).database);
        // Runs the list's AsyncTasks inline, so each search has filtered by the time the looper is
        // idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityProductList list = Robolectric.buildActivity(ActivityProductList.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityProductList.class)).setup().get();
        Toolbar toolbar = list.findViewById(R.id.product_toolbar);
        // The search opens in place: no toolbar arrow that would close it and keep the filter.
        assertFalse(toolbar.getMenu().findItem(R.id.actionbar_search).expandActionView());
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.actionbar_search).getActionView();
        // A submitted query with no match shows the no-data view.
        search.setQuery("zzz", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.findViewById(R.id.llNoData).getVisibility());
        // An empty query, even unsubmitted, must list both catalogue products again.
        search.setQuery("", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.recyclerviewProduct)).getAdapter().getItemCount());

        search.setQuery("zzz", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.recyclerviewProduct)).getAdapter().getItemCount());
        // The search box's X.
        search.findViewById(search.getResources().getIdentifier("search_close_btn", "id", "android")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.recyclerviewProduct)).getAdapter().getItemCount());
    }
}
