/*
 * Shows one product's details and its unit price lines for the current order, lets the user enter
 * order and free quantities for each unit, and writes them into a basket table when the screen is
 * left. onCreate reads the product row id, product id, list position and basket table name from
 * the intent extras. loadData then fills the header through loadProductInfo and the list through
 * setupUomList and loadUomItems. The adapter calls onTotalsChanged as quantities change.
 * onBackPressed runs checkStockLimit, then saveUomItems, and returns the row id and position as
 * the result.
 */
package com.dravedex.sfa1.Sales;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dravedex.sales.AmountFormatter;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;
import com.dravedex.sales.SalesOrderState;
import com.dravedex.sales.UserSession;
import com.dravedex.sfa1.amount.MultiCurrencyHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActivitySalesProduct extends AppCompatActivity implements SalesProductAdapter.TotalsChangedListener {

    /**
     * productRowId is the product table _id used in every product query here; productId feeds only
     * the van balance lookup; position is only echoed back in the result.
     */
    int productRowId = 0, productId = 0, position = 0;
    /**
     * Names the table that is read and written; it is concatenated into the SQL, so it must hold a
     * table name before loadData runs. "vanshopbasket" enables the stock check and the "vansales"
     * module, and "shopbasket" switches the header to warehouse stock.
     */
    String basket = "";
    DatabaseHelper dbHelper;
    SQLiteDatabase db;
    /**
     * The adapter holds this same list instance, and setupUomList refills it in place so the
     * adapter sees the rows. onTotalsChanged, checkStockLimit and saveUomItems all read the
     * quantities the adapter wrote into these items.
     */
    ArrayList<SalesProductItem> uomItems = new ArrayList<>();

    /**
     * Asks dbHelper.buildOrderValues for a summary of one unit under the module derived from the
     * basket. It copies the summary's "order" and "foc" strings onto every basket row of that
     * product for the current customer and visit. An empty summary leaves the rows untouched.
     */
    private void updateUomQuantities(int puomId) {
        String module = (basket.equalsIgnoreCase("vanshopbasket") ? "vansales" : "presales");
        ContentValues details = dbHelper.buildOrderValues(puomId, module);

        if (details.size() != 0) {
            ContentValues cv = new ContentValues();
            cv.put("order_qty_uom", details.getAsString("order"));
            cv.put("foc_qty_uom", details.getAsString("foc"));
            // Rows are matched with custid taken from getDistanceLimit() and visitid from
            // getWarehouseId(), the same pair every basket query in this class uses.
            db.update(basket, cv, "productid = ? AND custid = ? AND visitid = ?",
                    new String[]{details.getAsString("productid"),
                            String.valueOf(SalesOrderState.getInstance().getDistanceLimit()),
                            String.valueOf(SalesOrderState.getInstance().getWarehouseId())});
        }
    }

    /**
     * Fills the header with the product name, code and stock balance, along with an icon and label
     * saying whether the stock is in the warehouse or the vehicle.
     */
    private void loadProductInfo() {
        Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_local_shipping_black_24dp);
        String inventory = getString(R.string.title_vehicle), extraFields = "", extraJoins = "";
        TextView totalAmount = (TextView) findViewById(R.id.tvTotalAmount);
        // The total is reset here and is only rewritten when the adapter calls onTotalsChanged.
        totalAmount.setText("0.00");

        //modify options when basket is shop basket
        if (basket.equals("shopbasket")) {
            icon = ContextCompat.getDrawable(this, R.drawable.ic_store_mall_directory_black_24dp);
            inventory = getString(R.string.title_warehouse);
            extraJoins += "warehouse I ON I.product_id = P.productid ";
            extraFields += "IFNULL(warehouse_qty_uom, 0) AS quantity ";
        } else {
            extraJoins += "van_inventory I ON I.productid = P.productid ";
            extraFields += "IFNULL(bal_qty_uom, 0) AS quantity ";
        }

        // The LEFT JOIN with IFNULL shows 0 when no stock row exists. ORDER BY I._id DESC LIMIT 1
        // keeps only the newest stock row when several match.
        String query = "SELECT P.lname AS name, P.refno AS number, " + extraFields + " " +
                "FROM product P LEFT JOIN " + extraJoins + " " +
                "WHERE P._id = " + productRowId + " " +
                "ORDER BY I._id DESC LIMIT 1";
        Cursor cursor = db.rawQuery(query, null);

        // If no product row matches, the header views keep whatever text the layout gives them.
        if (cursor.moveToFirst()) {
            String productName = cursor.getString(cursor.getColumnIndex("name"));
            String productNumber = cursor.getString(cursor.getColumnIndex("number"));
            String productBalance = cursor.getString(cursor.getColumnIndex("quantity"));

            TextView tvName = (TextView) findViewById(R.id.tvProductName),
                    tvNumber = (TextView) findViewById(R.id.tvProductCode),
                    tvBalance = (TextView) findViewById(R.id.tvProductBalance),
                    tvInventory = (TextView) findViewById(R.id.tvProductInventory);

            tvName.setText(productName);
            tvNumber.setText(productNumber);
            tvBalance.setText(productBalance);
            tvInventory.setText(inventory);
            tvInventory.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }
        if (!cursor.isClosed()) cursor.close();
    }

    /**
     * The adapter is attached before the data loads; clearing and refilling the shared list, then
     * notifying, keeps the adapter's reference valid.
     */
    private void setupUomList() {
        RecyclerView rv = (RecyclerView) findViewById(R.id.rvProductUOMList);
        rv.setLayoutManager(new LinearLayoutManager(this));
        SalesProductAdapter adapter = new SalesProductAdapter(this, uomItems);
        adapter.setListener(this);
        rv.setAdapter(adapter);

        uomItems.clear();
        uomItems.addAll(loadUomItems());
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds one item for each unit of the product that has an active price valid today, and
     * attaches any quantities already saved in the basket for the current customer and visit.
     */
    private ArrayList<SalesProductItem> loadUomItems() {
        ArrayList<SalesProductItem> uomList = new ArrayList<>();

        //get current date
        Calendar cal = Calendar.getInstance();
        // The time is cut to midnight so that the Date comparisons below work on whole days. With
        // a start date equal to today, both values parse to midnight, so today does not count as
        // before the start.
        cal.set(Calendar.HOUR_OF_DAY, 0); //set hours to zero
        cal.set(Calendar.MINUTE, 0); // set minutes to zero
        cal.set(Calendar.SECOND, 0); //set seconds to zero
        cal.set(Calendar.MILLISECOND, 0);
        Date currentDate = cal.getTime();
        // The yyyy-MM-dd form compares as text in date order, which is what the SQL range checks
        // below depend on.
        String currentDateString = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(currentDate);

        //get pricegroup id based on customer
        int pricegroupId = 0;
        // Checks whether the price group from getMaxItems() has any active price for this product
        // that is valid today. If any such row exists, that group is used; otherwise pricegroupId
        // stays 0 and the prices of group 0 are loaded.
        String pricegroupQuery = "SELECT PP._id FROM productprice PP " +
                " JOIN puom PU ON PU.puomid = PP.puomid" +
                " JOIN product P ON P.productid = PU.productid" +
                " WHERE pricegroupid = " + SalesOrderState.getInstance().getMaxItems() + " AND" +
                " P._id=" + productRowId + " AND PP.active = 1 AND PP.effectivedte <= '" + currentDateString + "' " +
                " AND PP.expiredte >= '" + currentDateString + "' AND P.status = 1 ";
        Cursor pgCursor = db.rawQuery(pricegroupQuery, null);

        if (pgCursor.getCount() > 0) {
            pricegroupId = SalesOrderState.getInstance().getMaxItems();
        }
        if (!pgCursor.isClosed()) pgCursor.close();

        //get product uoms
        String uomQuery = "SELECT PU.puomid, U.lname AS uom, PP.effectivedte AS start, PU.ldu, " +
                " PP.expiredte  AS expiry, P.taxable, PP.listprice AS price, P.productid " +
                " FROM puom PU " +
                " JOIN uom U ON U.uomid = PU.uomid" +
                " JOIN product P ON P.productid = PU.productid" +
                " JOIN productprice PP ON PP.puomid = PU.puomid" +
                " WHERE P._id = " + productRowId + " AND PP.active = 1" +
                " AND PP.effectivedte <= '" + currentDateString + "' " +
                " AND PP.expiredte >= '" + currentDateString + "'" +
                " AND P.status = 1 " +
                " AND PP.pricegroupid = " + pricegroupId + " ORDER BY PU.ldu DESC";
        // Units come ordered by ldu descending, so larger pack sizes are listed first.
        Cursor uomCursor = db.rawQuery(uomQuery, null);

        AmountFormatter fm = new AmountFormatter(this);
        while (uomCursor.moveToNext()) {
            int puomId = uomCursor.getInt(uomCursor.getColumnIndex("puomid"));
            int productId = uomCursor.getInt(uomCursor.getColumnIndex("productid"));
            int ldu = uomCursor.getInt(uomCursor.getColumnIndex("ldu"));
            String uom = uomCursor.getString(uomCursor.getColumnIndex("uom"));
            String start = uomCursor.getString(uomCursor.getColumnIndex("start"));
            String expiry = uomCursor.getString(uomCursor.getColumnIndex("expiry"));
            String price = fm.formatDecimalString(uomCursor.getString(uomCursor.getColumnIndex("price")));
            boolean taxable = fm.parseBoolean(uomCursor.getString(uomCursor.getColumnIndex("taxable")));

            //flag prices outside their validity period
            boolean allowFoc = false;
            // The flag is set only when today lies before the start date or after the expiry date.
            // If either date fails to parse, the flag stays false.
            try {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                Date startDate = df.parse(start), expiryDate = df.parse(expiry);

                if (currentDate.before(startDate)) {
                    allowFoc = true;
                }

                if (currentDate.after(expiryDate)) {
                    allowFoc = true;
                }
            } catch (Exception e) {
                // unparseable dates leave the flag unset
            }

            // get saved uom quantity
            String qtyQuery = "SELECT IFNULL(qty,0) AS qty, IFNULL(isManualfoc,0) AS isManualfoc " +
                    "FROM " + basket + " " +
                    "WHERE foc = 0 " +
                    "AND custid = " + SalesOrderState.getInstance().getDistanceLimit() + " " +
                    "AND visitid = " + SalesOrderState.getInstance().getWarehouseId() + " " +
                    "AND puomid = " + puomId;
            // Reads the saved non-automatic lines (foc = 0) for this unit. isManualfoc tells the
            // free-quantity row apart from the ordered-quantity row.
            Cursor qtyCursor = db.rawQuery(qtyQuery, null);

            //loop order quantity
            int actualOrderQty = 0;
            int actualFocQty = 0;

            // If several rows of the same kind exist, the quantity of the last one read wins.
            while (qtyCursor.moveToNext()) {
                if (fm.parseBoolean(qtyCursor.getString(qtyCursor.getColumnIndex("isManualfoc")))) {
                    actualFocQty = qtyCursor.getInt(qtyCursor.getColumnIndex("qty"));
                } else {
                    actualOrderQty = qtyCursor.getInt(qtyCursor.getColumnIndex("qty"));
                }
            }
            qtyCursor.close();

            // add uom to list
            SalesProductItem item = new SalesProductItem();
            item.puomId = puomId;
            item.productId = productId;
            item.uomName = uom;
            item.taxable = taxable;
            item.unitPrice = fm.formatTwoDecimals(Double.valueOf(price));
            item.hasFoc = allowFoc;
            item.orderQty = actualOrderQty;
            item.focQty = actualFocQty;
            item.ldu = ldu;
            uomList.add(item);
        }
        if (!uomCursor.isClosed()) uomCursor.close();
        return uomList;
    }

    /**
     * An empty list means no unit had a valid price in the chosen group. In that case the
     * expired-price message replaces the total.
     */
    private void loadData() {
        loadProductInfo();
        setupUomList();

        if (uomItems.size() == 0) {
            ((TextView) findViewById(R.id.tvPriceExpired)).setText(R.string.expired_price_group);
            findViewById(R.id.tvPriceExpired).setVisibility(View.VISIBLE);
            findViewById(R.id.tvPriceExpired).setVisibility(View.VISIBLE);
            findViewById(R.id.tvTotalAmount).setVisibility(View.GONE);
        }

        //events
        findViewById(R.id.btnExit).setOnClickListener(new ProductBackListener(this));
    }

    private void showStockExceededDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.vehicle_inventory)
                .setMessage(R.string.err_exceed_qtyonhand)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Applies only to the van basket. It converts every order and free quantity to base units
     * through ldu and compares the sum with the van balance for the salesman's vehicle. For
     * example, 2 units with ldu 12, plus 3 with ldu 1, plus 1 free with ldu 1, gives 24 + 3 + 1 =
     * 28; against a balance of 25 this returns false.
     */
    private boolean checkStockLimit() {
        boolean notExceedStock = true;
        if (basket.equals("vanshopbasket")) {
            int balance = dbHelper.getVanBalanceQty(dbHelper.getUserVehicleId(UserSession.getInstance().getSalesmanId()), productId, 1);
            int totalQty = 0;
            for (SalesProductItem i : uomItems) {
                totalQty += (i.orderQty * i.ldu);
                totalQty += (i.focQty * i.ldu);
            }
            if (totalQty > balance) {
                notExceedStock = false;
            }
        }
        return notExceedStock;
    }

    /**
     * For each unit, the order row and the free row are each inserted, updated or deleted
     * according to whether their quantity is above zero. After that, updateUomQuantities refreshes
     * the per-unit totals on the product's rows.
     */
    private void saveUomItems() {
        AmountFormatter fm = new AmountFormatter(this);
        String createdAt = fm.currentTimestamp();

        // One ContentValues object is shared by the order and free parts of an item. The free part
        // overwrites qty, price, amount and flag fields, while visitid, custid, puomid, productid,
        // taxable, discounts and the timestamp carry over.
        for (SalesProductItem i : uomItems) {
            ContentValues details = new ContentValues();
            details.put("visitid", SalesOrderState.getInstance().getWarehouseId());
            details.put("custid", SalesOrderState.getInstance().getDistanceLimit());
            details.put("puomid", i.puomId);
            details.put("productid", i.productId);
            details.put("taxable", i.taxable);
            details.put("discount", 0.00);
            details.put("cdiscount", 0.00);
            details.put("mobilecreatedte", createdAt);

            if (i.orderQty > 0) {
                //check for existing order item
                String uomQuery = "SELECT _id FROM " + basket + " WHERE foc = 0 AND isManualfoc = 0 " +
                        "AND custid = " + SalesOrderState.getInstance().getDistanceLimit() + " " +
                        "AND visitid = " + SalesOrderState.getInstance().getWarehouseId() + " " +
                        "AND puomid = " + i.puomId;

                //get prices
                double unitPrice = i.unitPrice, subtotal = unitPrice * i.orderQty, addedTax = 0.00;
                if (i.taxable) {
                    // Tax is getAmount() treated as a percentage of the subtotal. For example, 12
                    // on a subtotal of 250.00 gives 30.00. The line total stays equal to the
                    // subtotal without the tax.
                    addedTax = (SalesOrderState.getInstance().getAmount() / 100.0) * subtotal;
                }

                details.put("qty", i.orderQty);
                details.put("uprice", fm.formatDecimalString(String.valueOf(unitPrice)));
                details.put("foc", 0);
                details.put("subtotal", fm.formatDecimalString(String.valueOf(subtotal)));
                details.put("tax", fm.formatDecimalString(String.valueOf(addedTax)));
                details.put("linetotal", fm.formatDecimalString(String.valueOf(subtotal)));
                details.put("isManualfoc", 0);

                // The first existing order row for the same customer, visit and unit is
                // overwritten, so repeated saves do not add duplicate lines.
                Cursor cursor = db.rawQuery(uomQuery, null);
                if (cursor.moveToFirst()) {
                    //existing item found --> update
                    String orderQtyId = cursor.getString(0);
                    db.update(basket, details, "_id = ?", new String[]{orderQtyId});
                } else {
                    //insert new line
                    db.insert(basket, null, details);
                }
                cursor.close();
            } else {
                // A zero quantity removes any previously saved order row for this unit, so
                // clearing a field undoes an earlier entry.
                db.delete(basket, "foc = 0 AND isManualfoc = 0 AND custid = ? AND visitid = ? AND puomid = ?",
                        new String[]{String.valueOf(SalesOrderState.getInstance().getDistanceLimit()),
                                String.valueOf(SalesOrderState.getInstance().getWarehouseId()),
                                String.valueOf(i.puomId)});
            }

            if (i.focQty > 0) {
                //check for existing foc item
                String focQuery = "SELECT _id FROM " + basket + " WHERE foc = 0 AND isManualfoc = 1 " +
                        "AND custid = " + SalesOrderState.getInstance().getDistanceLimit() + " " +
                        "AND visitid = " + SalesOrderState.getInstance().getWarehouseId() + " " +
                        "AND puomid = " + i.puomId;

                // The free row keeps the unit price for reference but stores zero subtotal, tax
                // and line total.
                details.put("qty", i.focQty);
                details.put("uprice", i.unitPrice);
                details.put("foc", 0);
                details.put("subtotal", 0.0);
                details.put("tax", 0.0);
                details.put("linetotal", 0.0);
                details.put("isManualfoc", 1);

                Cursor cursor = db.rawQuery(focQuery, null);
                if (cursor.moveToFirst()) {
                    //existing item found --> update
                    String focItemId = cursor.getString(0);
                    db.update(basket, details, "_id = ?", new String[]{focItemId});
                } else {
                    //insert new line
                    db.insert(basket, null, details);
                }
                cursor.close();
            } else {
                db.delete(basket, "foc = 0 AND isManualfoc = 1 AND custid = ? AND visitid = ? AND puomid = ?",
                        new String[]{String.valueOf(SalesOrderState.getInstance().getDistanceLimit()),
                                String.valueOf(SalesOrderState.getInstance().getWarehouseId()),
                                String.valueOf(i.puomId)});
            }

            //update the order and foc quantities per uom
            updateUomQuantities(i.puomId);
        }
    }

    /**
     * Formats every item's line amount, as kept in the list, together with the value from
     * getDistanceLimit().
     */
    @Override
    public void onTotalsChanged() {
        // Called by the adapter through the listener set in setupUomList. The list of line amounts
        // is rebuilt from every item on each call, rather than adjusted by the change.
        List<Double> grandTotals = new ArrayList<>();
        for (SalesProductItem item : uomItems) {
            grandTotals.add(item.lineAmount);
        }
        TextView tvTotals = (TextView) findViewById(R.id.tvTotalAmount);
        String amountAsText = MultiCurrencyHelper.formatTotals(grandTotals, SalesOrderState.getInstance().getDistanceLimit(), this);
        tvTotals.setText(amountAsText);
    }

    /**
     * The screen closes only when the stock check passes. Otherwise the dialog is shown, nothing
     * is saved, and the user stays on the screen.
     */
    @Override
    public void onBackPressed() {
        //check vehicle quantity
        if (checkStockLimit()) {
            saveUomItems();

            //return result
            Intent returnIntent = new Intent();
            Bundle b = new Bundle();
            // The caller receives the product row id and list position so that it can refresh that
            // entry.
            b.putInt("pid", productRowId);
            b.putInt("position", position);
            returnIntent.putExtras(b);
            setResult(Activity.RESULT_OK, returnIntent);
            // setResult must come before super.onBackPressed finishes the activity, or the result
            // would not be delivered.
            super.onBackPressed();
        } else {
            showStockExceededDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The window is sized to 80 percent of the screen in each direction; for example, a width
        // of 1080 pixels gives 864.
        int width = (int) (metrics.widthPixels * 0.8);
        int height = (int) (metrics.heightPixels * 0.8);

        // The title feature has to be requested before setContentView, and setLayout is applied
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sales_product);
        getWindow().setLayout(width, height);

        dbHelper = new DatabaseHelper(this);
        db = dbHelper.openDatabase(this);

        // Without extras, the ids stay 0 and basket stays empty.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            productRowId = b.getInt("pid");
            productId = b.getInt("productid");
            position = b.getInt("position");
            basket = b.getString("basket");
        }
        loadData();
    }
}
