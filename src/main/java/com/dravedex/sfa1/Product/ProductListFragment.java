/*
 * Shows a searchable, filtered list of products for one of several screens: presales, vansales,
 * return, stocktake, replenishment, or a plain product list. The "activity" string in the
 * "PRODUCT_LIST" argument bundle picks the screen. onCreate opens the database and reads the
 * van-mode preference. onCreateView reads the arguments, then initViews binds the RecyclerView to
 * the shared products list and starts LoadProductsTask. That task runs one screen-specific SQL
 * query in the background and fills the list. Tapping a row opens that screen's detail activity
 * for a result, and a RESULT_OK reply makes reloadProduct re-query that one product in place.
 */
package com.dravedex.sfa1.Product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dravedex.sales.R;
import com.dravedex.sfa1.Sales.ActivitySalesProduct;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.SalesOrderState;
import com.dravedex.sfa1.Replenishment.ActivityReplenishmentProduct;
import com.dravedex.sfa1.Return.ActivityReturnProduct;
import com.dravedex.sfa1.StockTake.ActivityStockTakeProduct;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself as the adapter's click listener, so row taps arrive in onProductClick and are
 * routed by activityName.
 */
public class ProductListFragment extends android.support.v4.app.Fragment implements ProductAdapter.ProductClickListener {

    /**
     * The adapter is built with this list in initViews and only learns of changes through notify
     * calls. The load methods append to it and reloadProduct sets single entries in place.
     * Assigning a new list after initViews would leave the adapter showing the old one.
     */
    private List<ProductItem> products;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ProductAdapter adapter;
    private Context context;
    private View rootView;
    private SQLiteDatabase database;
    /**
     * An AsyncTask instance can be executed only once. A new task is created on each onCreateView
     * and cancelled in onDestroyView.
     */
    private LoadProductsTask loadTask;
    private ProgressBar loadingProgress;
    /**
     * Tags the startActivityForResult calls, so onActivityResult refreshes a row only for replies
     * carrying this code.
     */
    private final int requestCode = 7004;
    /**
     * Wrapped in % wildcards by searchArgs and matched against both the product name and refno.
     */
    private String searchText = "";
    /**
     * sortDescending adds DESC only when the sort preference produced an ORDER BY. stockTakeOrder
     * and cartOnly are read only for presales and vansales. They turn the stock take or basket
     * join into an inner join, so the list narrows to products that have such a row.
     */
    private Boolean sortDescending = false, stockTakeOrder = false, cartOnly = false;
    /**
     * saleable is set only for the return screen; it filters the van_inventory balance and is
     * passed to the adapter and the return activity. location is set only for stocktake, where 4
     * and 0 pick special queries and other values pick an lqty column. customerId and visitId feed
     * the stocktake queries.
     */
    private int saleable = -1, location = -1, customerId = -1, visitId;
    /**
     * Read from preferences in onCreate. When true, the van_inventory join becomes an inner join
     * with bal_qty > 0, hiding products without a positive saleable van balance on the screens
     * that honour it.
     */
    Boolean vanMode;
    /**
     * date starts as today's yyyy-MM-dd day taken at view creation. The stocktake screen replaces it
     * with the argument value, and the day-range queries expect a bare yyyy-MM-dd day because they
     * append " 00:00:00" and " 23:59:59".
     */
    private String activityName, date = "";

    /**
     * Packs pid, productid and position into the extras so the detail activity can send them back
     * and reloadProduct can refresh the right row. Screen-specific extras are added on top. The
     * switch needs a non-null activityName, because a switch on a null String throws
     * NullPointerException. A name matching no case opens nothing.
     */
    private void openProductActivity(int position, int pid, int productid) {
        Bundle extras = new Bundle();

        switch (activityName) {
            case "presales"  : {
                Intent mIntent = new Intent(context, ActivitySalesProduct.class);
                extras.putInt("pid", pid);
                extras.putInt("productid", productid);
                extras.putInt("position", position);
                // Presales and vansales open the same activity class; this basket extra
                // ("shopbasket" here, "vanshopbasket" for vansales) is what separates them.
                extras.putString("basket", "shopbasket");
                mIntent.putExtras(extras);
                startActivityForResult(mIntent, requestCode);
                break;
            }
            case "stocktake" : {
                // Locations 4 and 0 list stock take totals rather than one location's counts, so
                // tapping a row there opens nothing.
                if (location != 4 && location != 0) {
                    Intent mIntent = new Intent(context, ActivityStockTakeProduct.class);
                    extras.putInt("pid", pid);
                    extras.putInt("productid", productid);
                    extras.putInt("position", position);
                    extras.putInt("location", location);
                    mIntent.putExtras(extras);
                    startActivityForResult(mIntent, requestCode);
                }
                break;
            }
            case "return" : {
                Intent mIntent = new Intent(context, ActivityReturnProduct.class);
                extras.putInt("pid", pid);
                extras.putInt("productid", productid);
                extras.putInt("position", position);
                // Forwards the saleable value this list was filtered with, so the return detail
                // works on the same stock state.
                extras.putInt("saleable", saleable);
                mIntent.putExtras(extras);
                startActivityForResult(mIntent, requestCode);
                break;
            }
            case "replenishment" : {
                Intent mIntent = new Intent(context, ActivityReplenishmentProduct.class);
                extras.putInt("pid", pid);
                extras.putInt("productid", productid);
                extras.putInt("position", position);
                mIntent.putExtras(extras);
                startActivityForResult(mIntent, requestCode);
                break;
            }
            case "productlist" : {
                Intent mIntent = new Intent(context, ActivityProductDetails.class);
                // The product list screen uses plain startActivity with a "ProductID" extra, so no
                // result comes back and no row is reloaded.
                mIntent.putExtra("ProductID", productid);
                startActivity(mIntent);
                break;
            }
            case "vansales" : {
                Intent mIntent = new Intent(context, ActivitySalesProduct.class);
                extras.putInt("pid", pid);
                extras.putInt("productid", productid);
                extras.putInt("position", position);
                extras.putString("basket", "vanshopbasket");
                mIntent.putExtras(extras);
                startActivityForResult(mIntent, requestCode);
                break;
            }
        }
    }

    /**
     * Set up the product list views and start loading the products
     */
    private void initViews(View v) {

        // The list and adapter are recreated every time the view is created, so a recreated view
        // starts empty and reloads from the database.
        products = new ArrayList<>();
        loadingProgress = v.findViewById(R.id.loadingProgress);
        recyclerView = v.findViewById(R.id.recyclerviewProduct);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        // Add and remove animations run for 1000 ms each.
        itemAnimator.setAddDuration(1000);
        itemAnimator.setRemoveDuration(1000);
        recyclerView.setItemAnimator(itemAnimator);
        // saleable and location are handed to the adapter here. onCreateView must therefore read
        // the arguments before calling initViews, which it does.
        adapter = new ProductAdapter(context, products, saleable, location);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        // Must run after the progress bar, RecyclerView and adapter are assigned, because
        // onPreExecute and onPostExecute touch all three.
        loadTask.execute();
    }

    /**
     * Bind arguments for the name / code search placeholders
     */
    private String[] searchArgs() {
        // For search text "cola" this yields "%cola%", bound to both ? placeholders (P.lname LIKE
        // ? OR P.refno LIKE ?). Every list query therefore needs exactly two placeholders, in that
        // order.
        String pattern = "%" + searchText + "%";
        return new String[] { pattern, pattern };
    }

    /**
     * Returns {order_qty_uom, foc_qty_uom} for one product from the named basket table. Both are
     * "" when the product has no basket row. The table name is placed in the SQL text, so callers
     * pass only "shopbasket" or "vanshopbasket".
     */
    private String[] queryBasketUom(int productid, String basketTable) {
        String order_qty_uom="", foc_qty_uom="";
        String query = " SELECT order_qty_uom, foc_qty_uom FROM " + basketTable + " WHERE productid = " + productid + " GROUP BY productid LIMIT 1";
        Cursor result = database.rawQuery(query, null);
        if (result.moveToFirst()) {
            order_qty_uom = result.getString(0);
            foc_qty_uom = result.getString(1);
        }
        if (!result.isClosed()) result.close();
        return new String[] { order_qty_uom, foc_qty_uom };
    }

    /**
     * Location 4 reads total_qty_uom; any other non-zero location reads the lqty<location>_uom
     * column. Rows are limited to the visitid from SalesOrderState's warehouse id and to the whole
     * day held in date, from 00:00:00 to 23:59:59. The latest stocktakedte wins through ORDER BY
     * ... DESC LIMIT 1.
     */
    private String queryStockTakeQty(int productid, int location) {
        String stockTakeQty = "";
        String query;
        if (location == 0) query="";
        else if(location == 4) {
            query = " SELECT total_qty_uom AS total FROM stocktake " +
                    " WHERE productid = " + productid + " AND visitid = " + SalesOrderState.getInstance().getWarehouseId() +
                    " AND stocktakedte between '" + date + " 00:00:00' " +
                    " and '" + date + " 23:59:59'" +
                    " GROUP BY productid ORDER BY stocktakedte DESC LIMIT 1";
        }
        else
            query = " SELECT lqty" + location + "_uom AS total FROM stocktake " +
                    " WHERE productid = " + productid + " AND visitid = " + SalesOrderState.getInstance().getWarehouseId() +
                    " AND stocktakedte between '" + date + " 00:00:00' " +
                    " and '" + date + " 23:59:59'" +
                    " GROUP BY productid ORDER BY stocktakedte DESC LIMIT 1";
        Cursor result = database.rawQuery(query, null);
        // Returns "" when no stock take matches that day and visit.
        if (result.moveToFirst()) stockTakeQty = result.getString(0);
        if (!result.isClosed()) result.close();
        return stockTakeQty;
    }

    /**
     * Returns the replenishment basket quantity for one product, or "" when it is not in the
     * basket.
     */
    private String queryReplenishQty(int productid) {
        String replenishQty = "";
        String query = " SELECT qty_uom FROM replenishbasket  WHERE productid = " + productid + " GROUP BY productid LIMIT 1";
        Cursor result = database.rawQuery(query, null);
        if (result.moveToFirst()) replenishQty = result.getString(0);
        if (!result.isClosed()) result.close();
        return replenishQty;
    }

    /**
     * Re-reads one product by its _id and rebuilds the ProductItem through per-product helper
     * queries rather than the list's large join, then replaces it at position. If no row matches,
     * or activityName is none of the handled screens, item stays null and the list entry is kept;
     * notifyItemChanged still runs. position must be a valid index, since List.set throws
     * otherwise.
     */
    private void reloadProduct(int pid, int position) {
        String SQL_QUERY = "SELECT P._id, P.productid, P.lname, P.refno, PG.lname, PV.lname, PI.productimage" +
                " FROM product P " +
                " JOIN puom PUOM ON PUOM.productid = P.productid " +
                " JOIN pvariant PV ON PV.productvariantid = P.productvariantid " +
                " JOIN pgroup PG ON PG.productgroupid = P.productgroupid " +
                " LEFT JOIN productimages PI ON (PI.productid = P.productid AND PI.defaultimage = 1)" +
                " WHERE P._id = " + pid;
        Cursor res = database.rawQuery(SQL_QUERY, null);
        ProductItem item = null;
        if (res.moveToFirst()) {
            int productid = res.getInt(1);
            String productName = res.getString(2);
            String refNo = context.getString(R.string.title_refno) + ": " + res.getString(3);
            String pgroup = context.getString(R.string.title_group) + ": " + res.getString(4);
            String pvariant = context.getString(R.string.title_variant) + ": " + res.getString(5);
            String imgPath = res.getString(6);
            String orderUOM = "", stkTakeQty = "";
            String[] orderFocUom;
            String warehouse_qty = "", van_qty = "";
            // Presales fills warehouse_qty and vansales fills van_qty. Every other screen copies
            // warehouse_qty into van_qty. Presales thus passes the warehouse quantity in the same
            // constructor slot that vansales uses for its van balance, as loadPresalesProducts
            // does.
            if (activityName.equals("presales"))
                warehouse_qty = queryWarehouseQty(productid);
            if (activityName.equals("vansales"))
                van_qty = queryVanBalance(productid);
            else
                van_qty = warehouse_qty;
            if (activityName.equals("vansales") || activityName.equals("presales")) {
                // Always asks for location 4, the day's total column, whatever the location field
                // holds.
                stkTakeQty = queryStockTakeQty(productid, 4);
                if (activityName.equals("presales")) orderFocUom = queryBasketUom(productid, "shopbasket");
                else if (activityName.equals("vansales")) orderFocUom = queryBasketUom(productid, "vanshopbasket");
                else orderFocUom = new String[] { "", "" };
                item = new ProductItem(pid, productid, productName, refNo, pgroup, pvariant, imgPath, stkTakeQty, van_qty, orderFocUom[0], orderFocUom[1]);
            }
            // Here warehouse_qty carries the return basket quantity. It goes into the
            // order-quantity slot, matching loadReturnProducts' argument order (null, pack
            // quantity, order quantity, null).
            if (activityName.equals("return")) {
                van_qty = queryVanBalance(productid);
                warehouse_qty = queryReturnQty(productid);
                item = new ProductItem(pid, productid, productName, refNo, pgroup, pvariant, imgPath, null, van_qty, warehouse_qty, null);
            }
            // Reads the count for this screen's location from the same day and visit range that
            // queryStockTakeQty applies.
            if (activityName.equals("stocktake")) {
                stkTakeQty = queryStockTakeQty(productid, location);
                item = new ProductItem(pid, productid, productName, refNo, pgroup, pvariant, imgPath, stkTakeQty);
            }
            // Argument order matches loadReplenishmentProducts: warehouse quantity, van balance,
            // replenishment basket quantity, empty FOC.
            if (activityName.equals("replenishment")) {
                orderUOM = queryReplenishQty(productid);
                warehouse_qty = queryWarehouseQty(productid);
                van_qty = queryVanBalance(productid);
                item = new ProductItem(pid, productid, productName, refNo, pgroup, pvariant, imgPath, warehouse_qty, van_qty, orderUOM, "");
            }
        }
        if (!res.isClosed()) res.close();
        if (item != null) products.set(position, item);
        adapter.notifyItemChanged(position);
    }

    /**
     * Returns the return basket quantity for one product, or "" when none is recorded.
     */
    private String queryReturnQty(int productid) {
        String van_qty = "";
        String query = " SELECT qty_uom FROM returnbasket " +
                " WHERE productid = " + productid +
                " GROUP BY productid LIMIT 1";
        Cursor result = database.rawQuery(query, null);
        if (result.moveToFirst()) {
            van_qty = result.getString(0);
        }
        if (!result.isClosed()) result.close();
        return van_qty;
    }

    /**
     * Takes the newest saleable van_inventory row (highest _id) for the product. When found, the
     * balance gets a trailing "\n"; otherwise the result is "".
     */
    private String queryVanBalance(int productid) {
        String van_qty="";
        String query = " SELECT bal_qty_uom FROM van_inventory " +
                " WHERE productid = " + productid +
                " AND saleable = 1 " +
                " ORDER BY _id DESC LIMIT 1";
        Cursor result = database.rawQuery(query, null);
        if (result.moveToFirst()) {
            van_qty = result.getString(0) + "\n";
        }
        if (!result.isClosed()) result.close();
        return van_qty;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the running load means onCancelled runs instead of onPostExecute, so the task
        // does not update views that no longer exist.
        if (loadTask != null) loadTask.cancel(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Builds the SQL tail that follows "AND P.status = 1" in every list query. Each of the four
     * preference filters is skipped when empty or equal to the "all" string. Example: group "3",
     * sort by name, descending gives " AND p.productgroupid = 3 GROUP BY P.productid  ORDER BY
     * P.lname  DESC LIMIT 100". The lowercase p alias matches P because SQLite identifiers are
     * case-insensitive.
     */
    private String buildFilterClause() {
        StringBuilder filters = new StringBuilder();
        String sortByPref = app.settings.PreferenceHelper.getPreference(
                context, getString(R.string.pref_sortby_product_key));
        String productGroup = app.settings.PreferenceHelper.getPreference(
                context, getString(R.string.pref_productgroup_key));
        String productVariant = app.settings.PreferenceHelper.getPreference(
                context, getString(R.string.pref_productvariant_key));
        String productBase = app.settings.PreferenceHelper.getPreference(
                context, getString(R.string.pref_productbase_key));
        String productSegment = app.settings.PreferenceHelper.getPreference(
                context, getString(R.string.pref_productsegment_key));

        // Preference values are appended unquoted, so they are expected to be plain numeric ids.
        if (productGroup.length() > 0 && !productGroup.equals(getString(R.string.all))) {
            filters.append(" AND p.productgroupid = ").append(productGroup);
        }

        if (productVariant.length() > 0 && !productVariant.equals(getString(R.string.all))) {
            filters.append(" AND p.productvariantid = ").append(productVariant);
        }

        if (productBase.length() > 0 && !productBase.equals(getString(R.string.all))) {
            filters.append(" AND p.productbaseid = ").append(productBase);
        }
        if (productSegment.length() > 0 && !productSegment.equals(getString(R.string.all))) {
            filters.append(" AND p.productsegmentid = ").append(productSegment);
        }

        // The join on puom yields one row per matching puom row. Grouping on productid collapses
        // those back to one row per product.
        filters.append(" GROUP BY P.productid ");
        if (sortByPref.length() > 0) {
            if(sortByPref.equals(getString(R.string.pref_productname_key))) {
                filters.append(" ORDER BY P.lname ");
            } else if (sortByPref.equals(getString(R.string.pref_productcode_key))) {
                filters.append(" ORDER BY P.refno ");
            }
        }
        // Appends DESC only after an ORDER BY. This keeps it from attaching to the GROUP BY when
        // no sort preference is set.
        if (sortDescending && filters.indexOf(" ORDER BY ") >= 0) {
            filters.append(" DESC");
        }
        // Caps every list at 100 rows, counted after filtering and sorting.
        filters.append(" LIMIT 100");
        return filters.toString();
    }

    /**
     * With LIMIT 1 the cursor has at most one row. The loop's newline join therefore returns just
     * that row's value (the lowest warehouse_id), or "" when there is none.
     */
    private String queryWarehouseQty(int productid) {
        String warehouse_qty = "";
        String query = " SELECT warehouse_qty_uom FROM warehouse " +
                " WHERE product_id = " + productid +
                " ORDER BY warehouse_id LIMIT 1";
        Cursor result = database.rawQuery(query, null);
        if (result.moveToFirst()) {
            while (!result.isAfterLast()) {
                if (!result.isLast())
                    warehouse_qty = warehouse_qty + result.getString(0) + "\n";
                else
                    warehouse_qty = warehouse_qty + result.getString(0);
                result.moveToNext();
            }
        }
        if (!result.isClosed()) result.close();
        return warehouse_qty;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_productlist, container, false);
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        date = df.format(c.getTime());
        // customerId starts from SalesOrderState's getDistanceLimit value. Only the stocktake
        // screen with location 0 replaces it from the arguments.
        customerId = SalesOrderState.getInstance().getDistanceLimit();

        Bundle args = getArguments();
        if (args != null){
            // Without the nested "PRODUCT_LIST" bundle, activityName stays null.
            Bundle data = args.getBundle("PRODUCT_LIST");
            if(data != null) {
                activityName = data.getString("activity");
                searchText = data.getString("search");
                sortDescending = data.getBoolean("sortorder");

                // The equals calls need the "activity" key to be present, or they throw on null.
                if (activityName.equals("return"))
                    saleable = data.getInt("saleable");

                if (activityName.equals("stocktake")) {
                    location = data.getInt("location");
                    date = data.getString("date");
                    visitId = data.getInt("visitid");
                    // Location 0 lists all stock takes of one customer, so only that case takes
                    // the customer id from the arguments.
                    if (location == 0)
                        customerId = data.getInt("customerid");
                }

                if (activityName.equals("presales") || activityName.equals("vansales")) {
                    stockTakeOrder = data.getBoolean("stktakeorder");
                    cartOnly = data.getBoolean("cart");
                }
            }
        }

        // Created before initViews because initViews executes it.
        loadTask = new LoadProductsTask();
        initViews(rootView);
        return rootView;
    }

    /**
     * Load Products based on filter
     */
    private void loadProducts() {
        // Used for the product list screen and any unrecognised activity name. Rows carry only
        // descriptive fields, with no quantities.
        String SQL_QUERY = "SELECT P._id, P.productid, P.lname, P.refno, PG.lname, PV.lname, PI.productimage, IFNULL(VI.bal_qty,0) AS bal_qty" +
                " FROM product P " +
                " JOIN puom PUOM ON PUOM.productid = P.productid " +
                " JOIN pvariant PV ON PV.productvariantid = P.productvariantid " +
                " JOIN pgroup PG ON PG.productgroupid = P.productgroupid " +
                " LEFT JOIN productimages PI ON (PI.productid = P.productid AND PI.defaultimage = 1) ";

        // The van_inventory subquery groups by productid with MAX(_id). SQLite takes bare columns
        // such as bal_qty from the row holding that maximum, so VI is the latest saleable balance
        // per product. The left join keeps products without van rows, and IFNULL turns their
        // balance into 0.
        if(vanMode)
            SQL_QUERY +=
                "JOIN (SELECT MAX(_id) AS _id, productid, bal_qty FROM van_inventory WHERE saleable = 1 GROUP BY productid) VI ON VI.productid = P.productid AND bal_qty > 0 ";
        else
            SQL_QUERY +=
                "LEFT JOIN (SELECT MAX(_id) AS _id, productid, bal_qty FROM van_inventory WHERE saleable = 1 GROUP BY productid) VI ON VI.productid = P.productid ";

        SQL_QUERY += "WHERE (P.lname LIKE ?" +
                " OR P.refno LIKE ?) " +
                " AND P.status = 1 " + buildFilterClause();

        // searchArgs supplies the two values for the name and refno placeholders.
        Cursor result = this.database.rawQuery(SQL_QUERY, searchArgs());
        // Columns are read by position in SELECT order, so reordering the SELECT list shifts every
        // getString index below.
        if (result.moveToFirst()) {
            while (!result.isAfterLast()) {
                int pid = result.getInt(0);
                int productid = result.getInt(1);
                String productName = result.getString(2);
                // Labels are prefixed with localized titles, e.g. "<refno title>: " followed by
                // the refno.
                String refNo = context.getString(R.string.title_refno) + ": " + result.getString(3);
                String pgroup = context.getString(R.string.title_group) + ": " + result.getString(4);
                String pvariant = context.getString(R.string.title_variant) + ": " + result.getString(5);
                String imgPath = result.getString(6);

                products.add(new ProductItem(pid, productid, productName, refNo, pgroup, pvariant, imgPath));
                result.moveToNext();
            }
        }
        if (!result.isClosed()) result.close();
    }

    /**
     * Load PreSales Products based on filter
     */
    private void loadPresalesProducts() {
        // The three query variants differ only in which join is inner. With stockTakeOrder, only
        // products with a stock take under SalesOrderState's warehouse id appear. With cartOnly,
        // only products in shopbasket appear. Otherwise all products appear. stockTakeOrder is
        // tested first, so it wins when both flags are set.
        String SQL_QUERY;
        String JOIN_VANSQL = "JOIN (SELECT MAX(_id) AS _id, productid, bal_qty FROM van_inventory WHERE saleable = 1 GROUP BY productid) VI ON VI.productid = P.productid AND bal_qty > 0 ";

        // When vanMode is off, the left join keeps products with no saleable van row.
        if (!vanMode)
            JOIN_VANSQL = "LEFT JOIN (SELECT MAX(_id) AS _id, productid, bal_qty FROM van_inventory WHERE saleable = 1 GROUP BY productid) VI ON VI.productid = P.productid ";

        if (stockTakeOrder)
            SQL_QUERY = "SELECT P._id, P.productid, P.lname, P.refno, PG.lname, PV.lname, PI.productimage, IFNULL(VI.bal_qty,0) AS bal_qty, ST.total_qty_uom, WH.warehouse_qty_uom, SB.order_qty_uom, SB.foc_qty_uom" +
                    " FROM product P " +
                    " JOIN puom PUOM ON PUOM.productid = P.productid " +
                    " JOIN pvariant PV ON PV.productvariantid = P.productvariantid " +
                    " JOIN pgroup PG ON PG.productgroupid = P.productgroupid " +
                    " LEFT JOIN productimages PI ON (PI.productid = P.productid AND PI.defaultimage = 1) " + JOIN_VANSQL +
                    " LEFT JOIN (SELECT MAX(_id) AS _id, product_id, warehouse_qty_uom FROM warehouse GROUP BY product_id) WH ON WH.product_id = P.productid" +
                    " JOIN (SELECT MAX(_id) AS _id, productid, total_qty_uom FROM stocktake WHERE visitid = " + SalesOrderState.getInstance().getWarehouseId() + " GROUP BY productid) ST ON ST.productid = P.productid" +
                    " LEFT JOIN (SELECT MAX(_id) AS _id, productid, order_qty_uom, foc_qty_uom FROM shopbasket GROUP BY productid) SB ON SB.productid = P.productid" +
                    " WHERE (P.lname LIKE ? OR P.refno LIKE ?) " +
                    " AND P.status = 1 " + buildFilterClause();
        else if(cartOnly)
            SQL_QUERY = "SELECT P._id, P.productid, P.lname, P.refno, PG.lname, PV.lname, PI.productimage, IFNULL(VI.bal_qty,0) AS bal_qty, ST.total_qty_uom, WH.warehouse_qty_uom, SB.order_qty_uom, SB.foc_qty_uom" +
                    " FROM product P " +
                    " JOIN puom PUOM ON PUOM.productid = P.productid " +
                    " JOIN pvariant PV ON PV.productvariantid = P.productvariantid " +
                    " JOIN pgroup PG ON PG.productgroupid = P.productgroupid " +
                    " LEFT JOIN productimages PI ON (PI.productid = P.productid AND PI.defaultimage = 1) " + JOIN_VANSQL +
                    " LEFT JOIN (SELECT MAX(_id) AS _id, product_id, warehouse_qty_uom FROM warehouse GROUP BY product_id) WH ON WH.product_id = P.productid" +
                    " LEFT JOIN (SELECT MAX(_id) AS _id, productid, total_qty_uom FROM stocktake WHERE visitid = " + SalesOrderState.getInstance().getWarehouseId() + " GROUP BY productid) ST ON ST.productid = P.productid" +
                    " JOIN (SELECT MAX(_id) AS _id, productid, order_qty_uom, foc_qty_uom FROM shopbasket GROUP BY productid) SB ON SB.productid = P.productid" +
                    " WHERE (P.lname LIKE ? OR P.refno LIKE ?) " +
                    " AND P.status = 1 " + buildFilterClause();
        else
            SQL_QUERY = "SELECT P._id, P.productid, P.lname, P.refno, PG.lname, PV.lname, PI.productimage, IFNULL(VI.bal_qty,0) AS bal_qty, ST.total_qty_uom, WH.warehouse_qty_uom, SB.order_qty_uom, SB.foc_qty_uom" +
                    " FROM product P " +
                    " JOIN puom PUOM ON PUOM.productid = P.productid " +
                    " JOIN pvariant PV ON PV.productvariantid = P.productvariantid " +
                    " JOIN pgroup PG ON PG.productgroupid = P.productgroupid " +
                    " LEFT JOIN productimages PI ON (PI.productid = P.productid AND PI.defaultimage = 1) " + JOIN_VANSQL +
                    " LEFT JOIN (SELECT MAX(_id) AS _id, product_id, warehouse_qty_uom FROM warehouse GROUP BY product_id) WH ON WH.product_id = P.productid" +
                    " LEFT JOIN (SELECT MAX(_id) AS _id, productid, total_qty_uom FROM stocktake WHERE visitid = " + SalesOrderState.getInstance().getWarehouseId() +
                    " GROUP BY productid) ST ON ST.productid = P.productid LEFT JOIN (SELECT MAX(_id) AS _id, productid, order_qty_uom, foc_qty_uom FROM shopbasket GROUP BY productid) SB ON SB.productid = P.productid " +
                    " WHERE (P.lname LIKE ? OR P.refno LIKE ?) " +
                    " AND P.status = 1 " + buildFilterClause();

        // Index 7 (bal_qty) is skipped. Indexes 8 to 11 hold stock take total, warehouse quantity,
        // and basket order and FOC units, which fill the same constructor slots as vansales.
        Cursor result = this.database.rawQuery(SQL_QUERY, searchArgs());
        if (result.moveToFirst()) {
            while (!result.isAfterLast()) {
                int pid = result.getInt(0);
                int productid = result.getInt(1);
                String productName = result.getString(2);
                String refNo = context.getString(R.string.title_refno) + ": " + result.getString(3);
                String pgroup = context.getString(R.string.title_group) + ": " + result.getString(4);
                String pvariant = context.getString(R.string.title_variant) + ": " + result.getString(5);
                String imgPath = result.getString(6);
                String stkTakeQty = result.getString(8);
                String warehouse_qty = result.getString(9);
                String order_qty_uom = result.getString(10);
                String foc_qty_uom = result.getString(11);
                products.add(new ProductItem(pid, productid, productName, refNo, pgroup, pvariant,
                        imgPath, stkTakeQty, warehouse_qty, order_qty_uom, foc_qty_uom));
                result.moveToNext();
            }
        }
        if (!result.isClosed()) result.close();
    }

    /**
     * Load Replenishment Products based on filter
     */
    private void loadReplenishmentProducts() {
        // Joins the latest warehouse quantity, latest saleable van balance and replenishment
        // basket row per product. The warehouse and basket joins are left joins, so products
        // missing from them still appear.
        String SQL_QUERY = "SELECT P._id, P.productid, P.lname, P.refno, PG.lname, PV.lname, PI.productimage, IFNULL(VI.bal_qty,0) AS bal_qty, RB.qty_uom, VI.bal_qty_uom, WH.warehouse_qty_uom"
                + " FROM product P "
                + " JOIN puom PUOM ON PUOM.productid = P.productid "
                + " JOIN pvariant PV ON PV.productvariantid = P.productvariantid "
                + " JOIN pgroup PG ON PG.productgroupid = P.productgroupid "
                + " LEFT JOIN productimages PI ON (PI.productid = P.productid AND PI.defaultimage = 1)"
                + " LEFT JOIN (SELECT MAX(_id) AS _id, product_id, warehouse_qty_uom FROM warehouse GROUP BY product_id) WH ON WH.product_id = P.productid ";

        // vanMode switches the van join to inner with bal_qty > 0. The subquery here also exposes
        // bal_qty_uom for display.
        if(vanMode)
            SQL_QUERY += "JOIN (SELECT MAX(_id) AS _id, productid, bal_qty, bal_qty_uom FROM van_inventory WHERE saleable = 1 GROUP BY productid) VI ON VI.productid = P.productid AND bal_qty > 0 ";
        else
            SQL_QUERY += "LEFT JOIN (SELECT MAX(_id) AS _id, productid, bal_qty, bal_qty_uom FROM van_inventory WHERE saleable = 1 GROUP BY productid) VI ON VI.productid = P.productid ";

        SQL_QUERY += "LEFT JOIN (SELECT MAX(_id) AS _id, productid, qty_uom FROM replenishbasket GROUP BY productid) RB ON RB.productid = P.productid"
                + " WHERE (P.lname LIKE ? OR P.refno LIKE ?) "
                + " AND P.status = 1 " + buildFilterClause();

        Cursor result = this.database.rawQuery(SQL_QUERY, searchArgs());

        if (result.moveToFirst()) {
            while (!result.isAfterLast()) {
                int pid = result.getInt(0);
                int productid = result.getInt(1);
                String productName = result.getString(2);
                String refNo = context.getString(R.string.title_refno) + ": " + result.getString(3);
                String pgroup = context.getString(R.string.title_group) + ": " + result.getString(4);
                String pvariant = context.getString(R.string.title_variant) + ": " + result.getString(5);
                String imgPath = result.getString(6);
                String orderQty = result.getString(8);
                // bal_qty_uom and warehouse_qty_uom are looked up by name, unlike the index reads
                // above, so they survive reordering of those columns.
                String packQty = result.getString(result.getColumnIndex("bal_qty_uom"));
                String warehouse_qty = result.getString(result.getColumnIndex("warehouse_qty_uom"));

                // Argument order: warehouse quantity, van balance in units, replenishment basket
                // quantity, empty FOC.
                products.add(new ProductItem(pid, productid, productName, refNo, pgroup, pvariant,
                        imgPath, warehouse_qty, packQty, orderQty, ""));
                result.moveToNext();
            }
        }
        if (!result.isClosed()) result.close();
    }

    /**
     * Load Return Products based on filter
     */
    private void loadReturnProducts() {
        // Filters van_inventory on the saleable field instead of the fixed 1 used elsewhere, so
        // the balance shown belongs to the stock state chosen for the return.
        String JOIN_VANSQL = "LEFT JOIN (SELECT MAX(_id) AS _id, productid, bal_qty, bal_qty_uom FROM van_inventory WHERE saleable = " + saleable + " GROUP BY productid) VI ON VI.productid = P.productid ";

        String SQL_QUERY = "SELECT P._id, P.productid, P.lname, P.refno, PG.lname, PV.lname, PI.productimage, IFNULL(VI.bal_qty,0) AS bal_qty, RB.qty_uom, VI.bal_qty_uom"
                + " FROM product P "
                + " JOIN puom PUOM ON PUOM.productid = P.productid "
                + " JOIN pvariant PV ON PV.productvariantid = P.productvariantid "
                + " JOIN pgroup PG ON PG.productgroupid = P.productgroupid "
                + " LEFT JOIN productimages PI ON (PI.productid = P.productid AND PI.defaultimage = 1) ";

        if(vanMode)
            SQL_QUERY += "JOIN (SELECT MAX(_id) AS _id, productid, bal_qty, bal_qty_uom FROM van_inventory WHERE saleable = " + saleable + " GROUP BY productid) VI ON VI.productid = P.productid AND bal_qty > 0 ";
        else
            SQL_QUERY += JOIN_VANSQL;

        SQL_QUERY += "LEFT JOIN (SELECT MAX(_id) AS _id, productid, qty_uom FROM returnbasket GROUP BY productid) RB ON RB.productid = P.productid"
                + " WHERE (P.lname LIKE ? OR P.refno LIKE ?) "
                + " AND P.status = 1 " + buildFilterClause();

        Cursor result = this.database.rawQuery(SQL_QUERY, searchArgs());

        if (result.moveToFirst()) {
            while (!result.isAfterLast()) {
                int pid = result.getInt(0);
                int productid = result.getInt(1);
                String productName = result.getString(2);
                String refNo = context.getString(R.string.title_refno) + ": " + result.getString(3);
                String pgroup = context.getString(R.string.title_group) + ": " + result.getString(4);
                String pvariant = context.getString(R.string.title_variant) + ": " + result.getString(5);
                String imgPath = result.getString(6);
                String orderQty = result.getString(8);
                // Index 9 is VI.bal_qty_uom, and index 8 is the return basket quantity.
                String packQty = result.getString(9);

                products.add(new ProductItem(pid, productid, productName, refNo, pgroup, pvariant,
                        imgPath, null, packQty, orderQty, null));
                result.moveToNext();
            }
        }
        if (!result.isClosed()) result.close();
    }

    /**
     * Load StockTake Products based on filter
     */
    private void loadStockTakeProducts() {
        // The default query left-joins this customer's stock takes for the visit and day and shows
        // one location's column. Locations 4 and 0 replace it with inner joins, so only products
        // that were counted appear.
        String JOIN_VANSQL = "JOIN (SELECT MAX(_id) AS _id, productid, bal_qty FROM van_inventory WHERE saleable = 1 GROUP BY productid) VI ON VI.productid = P.productid AND bal_qty > 0 ";

        if (!vanMode)
            JOIN_VANSQL = "LEFT JOIN (SELECT MAX(_id) AS _id, productid, bal_qty FROM van_inventory WHERE saleable = 1 GROUP BY productid) VI ON VI.productid = P.productid ";

        // For example, location 2 gives "lqty2_uom AS qty", which reads the lqty2_uom column
        // exposed by the stocktake subquery. For locations 4 and 0 the query built with this
        // column is replaced before it runs.
        String selectedQty = "lqty" + location + "_uom AS qty ";

        String SQL_QUERY = "SELECT P._id, P.productid, P.lname, P.refno, PG.lname, PV.lname, PI.productimage, IFNULL(VI.bal_qty,0) AS bal_qty, " + selectedQty
                + " FROM product P "
                + " JOIN puom PUOM ON PUOM.productid = P.productid "
                + " JOIN pvariant PV ON PV.productvariantid = P.productvariantid "
                + " JOIN pgroup PG ON PG.productgroupid = P.productgroupid "
                + " LEFT JOIN productimages PI ON (PI.productid = P.productid AND PI.defaultimage = 1) " + JOIN_VANSQL
                + " LEFT JOIN (SELECT MAX(_id) AS _id, productid, total_qty_uom, lqty1_uom, lqty2_uom, lqty3_uom FROM stocktake WHERE custid = " + customerId + " AND visitid = " + visitId + " AND stocktakedte between '" + date + " 00:00:00'"
                + " and '" + date + " 23:59:59'" + " GROUP BY productid) ST ON ST.productid = P.productid"
                + " WHERE (P.lname LIKE ? OR P.refno LIKE ?) "
                + " AND P.status = 1 " + buildFilterClause();

        // location 4: day's totals of this visit, location 0: all stock takes of the customer
        if (location == 4) {
            SQL_QUERY = "SELECT P._id, P.productid, P.lname, P.refno, PG.lname, PV.lname, PI.productimage, IFNULL(VI.bal_qty,0) AS bal_qty, ST.total_qty_uom AS qty, ST.old_total_qty_uom AS old_qty "
            + " FROM product P "
            + " JOIN puom PUOM ON PUOM.productid = P.productid "
            + " JOIN pvariant PV ON PV.productvariantid = P.productvariantid "
            + " JOIN pgroup PG ON PG.productgroupid = P.productgroupid "
            + " LEFT JOIN productimages PI ON (PI.productid = P.productid AND PI.defaultimage = 1) " + JOIN_VANSQL
            + " JOIN (SELECT MAX(_id) AS _id, productid, total_qty_uom, old_total_qty_uom FROM stocktake WHERE stocktakedte between '" + date + " 00:00:00'"
            + " and '" + date + " 23:59:59' AND custid = " + customerId + " AND visitid = " + visitId + " GROUP BY productid) ST ON ST.productid = P.productid"
            + " WHERE (P.lname LIKE ? OR P.refno LIKE ?) "
            + " AND P.status = 1 " + buildFilterClause();
        }
        else if (location == 0) {
            SQL_QUERY = "SELECT P._id, P.productid, P.lname, P.refno, PG.lname, PV.lname, PI.productimage, IFNULL(VI.bal_qty,0) AS bal_qty, ST.total_qty_uom AS qty, ST.old_total_qty_uom AS old_qty "
            + " FROM product P "
            + " JOIN puom PUOM ON PUOM.productid = P.productid "
            + " JOIN pvariant PV ON PV.productvariantid = P.productvariantid "
            + " JOIN pgroup PG ON PG.productgroupid = P.productgroupid "
            + " LEFT JOIN productimages PI ON (PI.productid = P.productid AND PI.defaultimage = 1) " + JOIN_VANSQL
            + " JOIN (SELECT MAX(_id) AS _id, productid, total_qty_uom, old_total_qty_uom FROM stocktake WHERE custid = " + customerId + " GROUP BY productid) ST ON ST.productid = P.productid"
            + " WHERE (P.lname LIKE ? OR P.refno LIKE ?) "
            + " AND P.status = 1 " + buildFilterClause();
        }

        Cursor result = this.database.rawQuery(SQL_QUERY, searchArgs());

        if (result.moveToFirst()) {
            while (!result.isAfterLast()) {
                int pid = result.getInt(0);
                int productid = result.getInt(1);
                String productName = result.getString(2);
                String refNo = context.getString(R.string.title_refno) + ": " + result.getString(3);
                String pgroup = context.getString(R.string.title_group) + ": " + result.getString(4);
                String pvariant = context.getString(R.string.title_variant) + ": " + result.getString(5);
                String imgPath = result.getString(6);
                // Every query shape aliases its quantity as qty, so it is read by name. old_qty is
                // read only for location 4; other locations pass "".
                String stockQty = result.getString(result.getColumnIndex("qty"));
                String old_stockQty = (location == 4) ? result.getString(result.getColumnIndex("old_qty")) : "";

                products.add(new ProductItem(pid, productid, productName, refNo, pgroup, pvariant, imgPath, stockQty, old_stockQty));
                result.moveToNext();
            }
        }
        if (!result.isClosed()) result.close();
    }

    /**
     * Load VanSales Products based on filter
     */
    private void loadVanSalesProducts() {
        // The van join here is always inner, regardless of vanMode, so only products with a
        // saleable van_inventory row are listed. Without stockTakeOrder, the stock take and basket
        // joins are left joins, and cartOnly makes the basket join inner. With stockTakeOrder, the
        // stock take join is inner and cartOnly is not consulted.
        String SQL_QUERY;
        String JOIN_VANSQL = "JOIN (SELECT MAX(_id) AS _id, productid, bal_qty, bal_qty_uom FROM van_inventory WHERE saleable = 1 GROUP BY productid) VI ON VI.productid = P.productid ";

        if(!stockTakeOrder) {
            SQL_QUERY = "SELECT P._id, P.productid, P.lname, P.refno, PG.lname, PV.lname, PI.productimage, IFNULL(VI.bal_qty,0) AS bal_qty, VI.bal_qty_uom, ST.total_qty_uom, VSB.order_qty_uom, VSB.foc_qty_uom"
                + " FROM product P "
                + " JOIN puom PUOM ON PUOM.productid = P.productid "
                + " JOIN pvariant PV ON PV.productvariantid = P.productvariantid "
                + " JOIN pgroup PG ON PG.productgroupid = P.productgroupid "
                + " LEFT JOIN productimages PI ON (PI.productid = P.productid AND PI.defaultimage = 1) " + JOIN_VANSQL
                + " LEFT JOIN (SELECT MAX(_id) AS _id, productid, total_qty_uom FROM stocktake WHERE visitid = " + SalesOrderState.getInstance().getWarehouseId() + " GROUP BY productid) ST ON ST.productid = P.productid"
                + " LEFT JOIN (SELECT MAX(_id) AS _id, productid, order_qty_uom, foc_qty_uom FROM vanshopbasket GROUP BY productid) VSB ON VSB.productid = P.productid"
                + " WHERE (P.lname LIKE ? OR P.refno LIKE ?) "
                + " AND P.status = 1 " + buildFilterClause();

            if(cartOnly) {
                SQL_QUERY = "SELECT P._id, P.productid, P.lname, P.refno, PG.lname, PV.lname, PI.productimage, IFNULL(VI.bal_qty,0) AS bal_qty, VI.bal_qty_uom, ST.total_qty_uom, VSB.order_qty_uom, VSB.foc_qty_uom"
                        + " FROM product P "
                        + " JOIN puom PUOM ON PUOM.productid = P.productid "
                        + " JOIN pvariant PV ON PV.productvariantid = P.productvariantid "
                        + " JOIN pgroup PG ON PG.productgroupid = P.productgroupid "
                        + " LEFT JOIN productimages PI ON (PI.productid = P.productid AND PI.defaultimage = 1) " + JOIN_VANSQL
                        + " LEFT JOIN (SELECT MAX(_id) AS _id, productid, total_qty_uom FROM stocktake WHERE visitid = " + SalesOrderState.getInstance().getWarehouseId() + " GROUP BY productid) ST ON ST.productid = P.productid"
                        + " JOIN (SELECT MAX(_id) AS _id, productid, order_qty_uom, foc_qty_uom FROM vanshopbasket GROUP BY productid) VSB ON VSB.productid = P.productid"
                        + " WHERE (P.lname LIKE ? OR P.refno LIKE ?) "
                        + " AND P.status = 1 " + buildFilterClause();
            }
        }

        else {
            SQL_QUERY = "SELECT P._id, P.productid, P.lname, P.refno, PG.lname, PV.lname, PI.productimage, IFNULL(VI.bal_qty,0) AS bal_qty, VI.bal_qty_uom, ST.total_qty_uom, VSB.order_qty_uom, VSB.foc_qty_uom"
                    + " FROM product P "
                    + " JOIN puom PUOM ON PUOM.productid = P.productid "
                    + " JOIN pvariant PV ON PV.productvariantid = P.productvariantid "
                    + " JOIN pgroup PG ON PG.productgroupid = P.productgroupid "
                    + " LEFT JOIN productimages PI ON (PI.productid = P.productid AND PI.defaultimage = 1) " + JOIN_VANSQL
                    + " JOIN (SELECT MAX(_id) AS _id, productid, total_qty_uom FROM stocktake WHERE visitid = " + SalesOrderState.getInstance().getWarehouseId() + " GROUP BY productid) ST ON ST.productid = P.productid"
                    + " LEFT JOIN (SELECT MAX(_id) AS _id, productid, order_qty_uom, foc_qty_uom FROM vanshopbasket GROUP BY productid) VSB ON VSB.productid = P.productid"
                    + " WHERE (P.lname LIKE ? OR P.refno LIKE ?) "
                    + " AND P.status = 1 " + buildFilterClause();
        }

        Cursor result = this.database.rawQuery(SQL_QUERY, searchArgs());

        if (result.moveToFirst()) {
            while (!result.isAfterLast()) {
                int pid = result.getInt(0);
                int productid = result.getInt(1);
                String productName = result.getString(2);
                String refNo = context.getString(R.string.title_refno) + ": " + result.getString(3);
                String pgroup = context.getString(R.string.title_group) + ": " + result.getString(4);
                String pvariant = context.getString(R.string.title_variant) + ": " + result.getString(5);
                String imgPath = result.getString(6);
                String balQtyUom = result.getString(8);
                String stkTakeQty = result.getString(9);
                String order_qty_uom = result.getString(10);
                String foc_qty_uom = result.getString(11);

                // Drops products whose latest saleable van balance is not positive. LIMIT 100
                // applies in SQL before this check, so the list can hold fewer than 100 rows even
                // when more products match.
                if (result.getInt(7) > 0) {
                    products.add(new ProductItem(pid, productid, productName, refNo, pgroup, pvariant,
                            imgPath, stkTakeQty, balQtyUom, order_qty_uom, foc_qty_uom));
                }
                result.moveToNext();
            }
        }
        if (!result.isClosed()) result.close();
    }

    @Override
    public void onProductClick(int position, int pid, int productid) {
        // Routes every row tap by activityName.
        openProductActivity(position, pid, productid);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Replies to other request codes skip the reload and go straight to super.
        if (requestCode == this.requestCode) {
            // Missing extras read as 0.
            if (resultCode == Activity.RESULT_OK && data != null) {
                int pid = data.getIntExtra("pid", 0);
                int position = data.getIntExtra("position", 0);

                // Relies on the detail activity echoing the pid and position extras it was started
                // with.
                reloadProduct(pid, position);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The database and vanMode are set up here, before super.onCreate, and are ready before
        // onCreateView builds any query.
        context = getContext();
        DatabaseHelper db = new DatabaseHelper(context);
        database = db.openDatabase(context);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Read once per fragment creation, so a later preference change applies only when the
        // fragment is created again.
        this.vanMode = sharedPreferences.getBoolean(getString(R.string.pref_productvan_key), false);

        super.onCreate(savedInstanceState);
    }

    /**
     * Class to load Products asynchronously
     */
    private class LoadProductsTask extends AsyncTask<String, Integer, Long> {
        @Override
        protected Long doInBackground(String... params) {

            // default is written first, but a Java switch still tries every case label and uses
            // default only when none matches, e.g. "productlist".
            switch (activityName) {
                default :
                    loadProducts();
                    break;
                case "stocktake" :
                    loadStockTakeProducts();
                    break;
                case "return" :
                    loadReturnProducts();
                    break;
                case "replenishment" :
                    loadReplenishmentProducts();
                    break;
                case "presales"  :
                    loadPresalesProducts();
                    break;
                case "vansales"  :
                    loadVanSalesProducts();
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Long result) {
            loadingProgress.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // An empty result hides the list and shows the llNoData view instead.
            if (products.size() > 0) {
                adapter.notifyDataSetChanged();
                rootView.findViewById(R.id.llNoData).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.llNoData).setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            // Shows the progress bar and hides the list while the query runs.
            loadingProgress.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            super.onPreExecute();
        }
    }
}
