/*
 * Runs the checkout screen for a sales basket kept in an SQLite table whose name comes in the
 * "basket" intent extra. "vanshopbasket" turns on the van-sales stock checks and the
 * vanshopbasketdraft table; any other name uses shopbasketdraft. onCreate opens the database and a
 * PromotionEngine, then initViews builds the promotion list, the basket list and the totals panel,
 * each rebuilt from database queries. A line edit or delete from SalesLineAdapter re-applies
 * promotions, reloads the lines and recomputes the totals, while a promotion toggle only reloads
 * lines and totals. Checkout checks van stock, unapplied promotions and the customer's credit
 * limit before it opens ActivitySalesConfirm.
 */
package com.dravedex.sfa1.Sales;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dravedex.sales.UserSession;
import com.dravedex.sales.AmountFormatter;
import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.DialogFactory;
import com.dravedex.sales.SalesOrderState;
import com.dravedex.sales.Classes.ImageFileUtils;
import com.dravedex.sfa1.amount.MultiCurrencyHelper;

import java.util.ArrayList;
import java.util.List;

public class ActivitySalesCheckout extends AppCompatActivity implements PromotionAdapter.PromotionSelectionListener, SalesLineAdapter.OnDeleteListener, SalesLineAdapter.OnChangeListener {

    /**
     * Adapter over basketLines, created once in setupBasketList. Later reloads refill basketLines
     * in place so that this adapter keeps seeing the same list object.
     */
    private SalesLineAdapter basketAdapter;
    boolean firstRun = true;
    private Button previousButton;
    /**
     * Built in onCreate with the basket table name. Its promotion lines are reset and re-applied
     * before each full promotion reload, and reset again when the screen is left.
     */
    private PromotionEngine promotionCalc;
    private PromotionAdapter promotionAdapter;

    private RecyclerView productList;
    private SQLiteDatabase database;
    DatabaseHelper dbHelper;

    /**
     * Set in onCreate from the basket table: vanshopbasketdraft for the van basket,
     * shopbasketdraft otherwise. saveDraft reads and writes it.
     */
    private String draftTable = "";
    private ArrayList<SalesItem> basketLines = new ArrayList<>();
    /**
     * promo_valid rows shown in the promotion section. Its size is the denominator of the
     * promotion counter and decides whether the section is visible.
     */
    private ArrayList<DraftLineItem> promotions = new ArrayList<>();
    /**
     * Set by any line edit or delete. onBackPressed then sets RESULT_OK; otherwise the activity's
     * default result is left as it is.
     */
    boolean promotionsChanged = false;
    boolean detailsExpanded = true;
    /**
     * Unique id of the draft being edited, read from the draft__unique_id extra and passed on to
     * the confirm screen. saveDraft treats a null value as a new draft.
     */
    private String draftId = "";
    /**
     * Basket table name from the "basket" extra. It is spliced directly into the SQL below, and
     * every van check compares it case-insensitively with vanshopbasket.
     */
    String basketTable;
    String salesType = "";

    private void initViews() {
        Button fabButton = (Button) findViewById(R.id.btnConfirmOrder);
        previousButton = (Button) findViewById(R.id.button_previous);

        fabButton.setOnClickListener(new CheckoutSubmitListener(this));
        previousButton.setOnClickListener(new CheckoutBackClickListener(this));

        // Promotions are set up before the basket lines so the lines reflect applied promotions.
        // Totals come last, unless setupBasketList has left the screen for an empty basket.
        setupPromotionList();
        setupBasketList();
        if (!isFinishing()) updateTotals();
    }

    private void showSaveDraftDialog() {

        // The dialog's button handling goes to DraftSaveListener, which receives this activity.
        DraftSaveListener listener = new DraftSaveListener(this);
        DialogFactory dialog = new DialogFactory(this);
        dialog.createDialog(
                getResources().getString(R.string.title_confirm_draft),
                null,
                getResources().getString(R.string.msg_confirm),
                getResources().getString(R.string.cancel),
                "",
                false,
                listener,
                null,
                null).show();
    }

    final void goToConfirm() {

        // The confirm screen gets the same basket table name and draft id that this screen
        // received.
        Intent intent = new Intent(getApplicationContext(), ActivitySalesConfirm.class);

        // Bundle extras
        Bundle extras = new Bundle();
        extras.putString("basket", this.basketTable);
        extras.putString("draft__unique_id", this.draftId);

        intent.putExtras(extras);
        startActivity(intent);
    }

    private void updatePromotionCount() {
        SQLiteDatabase db = dbHelper.openDatabase(this);

        // The numerator counts applied flags as stored in promo_valid, and the denominator is the
        // in-memory list size. The applied value that loadPromotions sets on its items does not
        // enter this count.
        String sql = "SELECT * FROM promo_valid WHERE applied = 1";
        Cursor cursor = db.rawQuery(sql, null);

        int applied = cursor.getCount();
        if (!cursor.isClosed()) cursor.close();

        String display = getString(R.string.promotions) + " : " + applied + " / " + promotions.size();

        TextView textCount = (TextView) findViewById(R.id.textPromotion);
        textCount.setText(display);
    }

    private void updateTotals() {
        // The warehouse id filters the visitid column and the getDistanceLimit value filters
        // custid. The same pair is used in loadBasketLines and buildQtySummary.
        int warehouseId = SalesOrderState.getInstance().getWarehouseId();
        int customerId = SalesOrderState.getInstance().getDistanceLimit();
        Cursor cursor;
        // The van basket and the shop basket use different DatabaseHelper total queries. Both
        // cursors are read for their subtotal, discount and linetotal columns.
        if (basketTable.equalsIgnoreCase("vanshopbasket")) {
            cursor = dbHelper.getVanShopBasketTotals(warehouseId, customerId);
        } else {
            cursor = dbHelper.recalculateBasketTotals(warehouseId, customerId);
        }

        // Per-line totals, rounded to two places with null read as 0, go to MultiCurrencyHelper.
        // Its formatted string is shown as the subtotal, not the linetotal column of the totals
        // cursor.
        String sql = "SELECT ROUND(IFNULL(linetotal,0),2) AS linetotal from  " + basketTable + " WHERE visitid = " + warehouseId + " AND custid=" + customerId;
        List<Double> lineTotal = new ArrayList<>();

        Cursor cur = database.rawQuery(sql, null);

        if (cur.moveToFirst()) {
            while (cur.isAfterLast() == false) {
                double linetotal = cur.getDouble(cur.getColumnIndex("linetotal"));
                lineTotal.add(linetotal);

                cur.moveToNext();
            }
        }


        if (!cur.isClosed()) cur.close();

        AmountFormatter format = new AmountFormatter(this);
        String itotal = MultiCurrencyHelper.formatTotals(lineTotal, SalesOrderState.getInstance().getDistanceLimit(), this);
        // The discount percent is taken against the gross subtotal: gross 200.00 with discount
        // 10.00 gives 5. A zero gross leaves it at 0, so there is no division by zero.
        double percentage=0;
        if (cursor.moveToFirst()) {
            String total = format.formatAmount(String.valueOf(cursor.getDouble(cursor.getColumnIndex("subtotal"))));
            String discount = format.formatAmount(cursor.getString(cursor.getColumnIndex("discount")));
            format.formatAmount(String.valueOf(cursor.getDouble(cursor.getColumnIndex("linetotal"))));
            double grossTotal = format.parseAmount(total);
            if (grossTotal != 0) percentage = (format.parseAmount(discount) / grossTotal) * 100;

            ((TextView) findViewById(R.id.txtGrossTotal)).setText(total);
            ((TextView) findViewById(R.id.txtDiscount)).setText(discount);
            ((TextView) findViewById(R.id.txtSubTotal)).setText(itotal);
            ((TextView) findViewById(R.id.txtDiscountPercent)).setText(String.valueOf(format.roundAmount(Double.valueOf(percentage))));
        }else{
            ((TextView) findViewById(R.id.txtGrossTotal)).setText("0.00");
            ((TextView) findViewById(R.id.txtDiscount)).setText("0.00");
            ((TextView) findViewById(R.id.txtSubTotal)).setText(itotal);
            ((TextView) findViewById(R.id.txtDiscountPercent)).setText("0.00");
        }
        if (!cursor.isClosed()) cursor.close();

        String qtyUom = buildQtySummary();
        ((TextView) findViewById(R.id.txtQtyUOM)).setText(qtyUom);
    }

    private void reloadBasketLines() {
        // Refilled in place because basketAdapter holds this same list object.
        basketLines.clear();
        basketLines.addAll(loadBasketLines());
        // Any exception from the adapter refresh is swallowed; by then the list contents have
        // already been replaced.
        try {
            basketAdapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    private void reloadPromotions() {
        // Promotions are reset and re-applied for the current customer before promo_valid is read
        // again.
        promotionCalc.resetPromotionLines();
        promotionCalc.applyPromotions(SalesOrderState.getInstance().getDistanceLimit());
        // The test uses the list as it stood before this reload. If that list was empty, nothing
        // is reloaded and both promotion views are hidden.
        if (promotions.size() > 0) {
            findViewById(R.id.rlPromotionTitle).setVisibility(View.VISIBLE);
            promotions.clear();
            promotions.addAll(loadPromotions());
            try {
                promotionAdapter.notifyDataSetChanged();
            } catch (Exception e) {

            }
            updatePromotionCount();
        } else {
            findViewById(R.id.rlPromotionTitle).setVisibility(View.GONE);
            findViewById(R.id.rvPromotionList).setVisibility(View.GONE);
        }
    }

    final void checkout() {
        // Only the van basket is checked for stock; any other basket goes straight to the
        // promotion and credit checks.
        if (basketTable.equalsIgnoreCase("vanshopbasket") && !hasSufficientStock()) {
            Toast.makeText(this, getString(R.string.error_insufficient_quantity), Toast.LENGTH_SHORT).show();

            // Scroll to the first line without enough stock
            int position = 0;
            for (SalesItem item : basketLines) {
                if (!item.hasStock) {
                    productList.scrollToPosition(position);
                    break;
                }

                position++;
            }
        } else {
            // When a promotion is still unapplied, the user must answer yes to go on, and no
            // leaves the screen as it is. Both paths then stop on a credit-limit breach, which
            // shows its own toast.
            if (!dbHelper.hasNoUnappliedPromos()) {

                AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(ActivitySalesCheckout.this);
                confirmDialogBuilder.setTitle(R.string.app_name).setMessage(R.string.err_promonotapply).setCancelable(false).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (!exceedsCreditLimit()) {
                                    goToConfirm();
                                }
                            }
                        }).setNegativeButton(R.string.no, null).show();
            } else {
                if (!exceedsCreditLimit()) {
                    goToConfirm();
                }
            }
        }
    }

    private boolean isQtyAvailable(int puomId, int qty) {
        boolean available = true;

        // Sums quantity times ldu over the van basket lines of this puom id, per product, with no
        // visit or customer filter. Example: one line of qty 3 with ldu 12 gives 36, so a balance
        // of 30 is not enough and 36 is.
        String sql = "SELECT SUM(SB.qty*PU.ldu) AS qty "
                + "FROM vanshopbasket SB "
                + "JOIN puom PU ON PU.puomid = SB.puomid "
                + "WHERE SB.puomid = " + puomId + " "
                + "GROUP BY SB.productid";
        Cursor cursor = database.rawQuery(sql, null);
        // Any one product sum above qty makes the result false. No matching rows leave it true.
        while (cursor.moveToNext()) {
            if (qty < cursor.getInt(0)) {
                available = false;
            }
        }
        cursor.close();
        return available;
    }

    final boolean clearBasket() {
        // The toast appears before the delete, whether or not any row is removed.
        Toast.makeText(this, getString(R.string.message_clear_basket), Toast.LENGTH_SHORT).show();
        // Deletes every row of the basket table, not only those of this visit and customer. The
        // result is true only when at least one row was removed.
        int affectedRows = dbHelper.openDatabase(this).delete(basketTable, null, null);

        return affectedRows > 0;
    }

    final boolean exceedsCreditLimit() {
        boolean exceeded = false;
        int customerId = SalesOrderState.getInstance().getDistanceLimit();
        int warehouseId = SalesOrderState.getInstance().getWarehouseId();

        // A customer without a credit limit never counts as exceeding it.
        boolean hasLimit = dbHelper.hasCreditLimit(customerId);
        if (hasLimit) {
            double creditLimit = dbHelper.getCreditRemaining(customerId);
            Cursor cursor = basketTable.equalsIgnoreCase("vanshopbasket")
                    ? dbHelper.getVanShopBasketTotals(warehouseId, customerId)
                    : dbHelper.recalculateBasketTotals(warehouseId, customerId);
            double lineTotal = 0;

            if (cursor.moveToFirst()) {
                lineTotal = cursor.getDouble(cursor.getColumnIndex("linetotal"));
            }
            if (!cursor.isClosed()) cursor.close();

            // Remaining credit 500 against a basket total of 620 leaves -120, so the toast shows
            // 500 and the method returns true. A balance of exactly 0 still passes.
            double balance = creditLimit - lineTotal;
            if (balance < 0) {
                Toast.makeText(this, getString(R.string.err_exceedcreditlimit) + creditLimit, Toast.LENGTH_SHORT).show();
                exceeded = true;
            }
        }
        return exceeded;
    }

    private String buildQtySummary() {
        String qtyUOM2 = "";
        List<String> uomNames = new ArrayList<String>();
        List<String> qty = new ArrayList<String>();
        // Totals basket quantities per unit of measure for the current visit and customer.
        String sql2 = "SELECT SUM(SB.qty) AS qty, U.uomid, U.lname AS uomname"
                + " FROM " + this.basketTable + " SB "
                + " JOIN puom PU ON PU.puomid = SB.puomid "
                + " JOIN uom U ON U.uomid = PU.uomid "
                + " WHERE SB.visitid = " + SalesOrderState.getInstance().getWarehouseId()
                + " AND SB.custid = " + SalesOrderState.getInstance().getDistanceLimit() + " "
                + " GROUP BY U.uomid;";
        Cursor cur2 = dbHelper.openDatabase(this).rawQuery(sql2,null);

        if (cur2.moveToFirst()) {
            while (cur2.isAfterLast()==false) {
                uomNames.add(cur2.getString(cur2.getColumnIndex("uomname")));
                qty.add(cur2.getString(cur2.getColumnIndex("qty")));

                cur2.moveToNext();
            }
        }

        if (!cur2.isClosed()) cur2.close();

        // Names and quantities are joined separately, so two units give a string such as
        // "Box/Piece 3/12". An empty basket gives a single space.
        qtyUOM2 = TextUtils.join("/", uomNames) +" "+ TextUtils.join("/", qty);

        return qtyUOM2;
    }

    private void setupBasketList() {
        basketLines.clear();
        basketLines.addAll(loadBasketLines());

        productList = (RecyclerView) findViewById(R.id.rvProductList);

        // The adapter reports edits and deletes back to this activity's onChanged and onDelete.
        basketAdapter = new SalesLineAdapter(this, basketLines, basketTable);
        basketAdapter.setOnDeleteListener(this);
        basketAdapter.setOnChangeListener(this);
        productList.setAdapter(basketAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        productList.setLayoutManager(linearLayoutManager);

        if (basketLines.size() > 0) {
            basketAdapter.notifyDataSetChanged();
        } else {
            // An empty basket leaves the screen at once through onBackPressed, which also resets
            // the promotion lines. initViews then skips the totals because the activity is
            // finishing.
            onBackPressed();
        }
    }

    private void setupPromotionList() {
        // Reset and apply run before loadPromotions reads promo_valid.
        promotionCalc.resetPromotionLines();
        promotionCalc.applyPromotions(SalesOrderState.getInstance().getDistanceLimit());

        promotions.clear();
        promotions.addAll(loadPromotions());
        // The adapter and the detail toggle are created only when at least one promotion exists.
        // Otherwise promotionAdapter stays null and both promotion views are hidden.
        if (promotions.size() > 0) {
            updatePromotionCount();
            findViewById(R.id.rlPromotionTitle).setVisibility(View.VISIBLE);

            RecyclerView promotionList = (RecyclerView) findViewById(R.id.rvPromotionList);

            promotionAdapter = new PromotionAdapter(this, promotions, basketTable);
            promotionAdapter.setListener(this);
            promotionList.setAdapter(promotionAdapter);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            promotionList.setLayoutManager(layoutManager);
            promotionAdapter.notifyDataSetChanged();

            AppCompatImageButton detailButton = (AppCompatImageButton) findViewById(R.id.btnPromotion);
            // The toggle is wired only here, so it exists only when the promotion section is
            // shown.
            detailButton.setOnClickListener(new ToggleDetailsListener(this, promotionList, detailButton));
        } else {
            findViewById(R.id.rlPromotionTitle).setVisibility(View.GONE);
            findViewById(R.id.rvPromotionList).setVisibility(View.GONE);
        }
    }

    /**
     * Sums qty*ldu per product across the whole van basket and compares each sum with
     * getVanBalanceQty(vehicle, product, 1). One short product makes the result false. An empty
     * basket gives true.
     */
    private boolean hasSufficientStock() {
        boolean result = true;

        String sql = "SELECT SB.productid, SUM(SB.qty*PU.ldu) AS qty "
                + "FROM vanshopbasket SB "
                + "JOIN puom PU ON PU.puomid = SB.puomid "
                + "GROUP BY SB.productid";
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            int productId = cursor.getInt(0);
            int soldQty = cursor.getInt(1);
            // The vehicle is looked up again from the current salesman for each product row.
            int productQty = dbHelper.getVanBalanceQty(dbHelper.getUserVehicleId(UserSession.getInstance().getSalesmanId()), productId, 1);

            if (productQty < soldQty) {
                result = false;
            }
        }
        cursor.close();

        return result;
    }

    @Override
    public void onChanged() {
        // Same order as initViews: promotions first, then lines, then totals.
        promotionsChanged = true;
        reloadPromotions();
        reloadBasketLines();
        updateTotals();
    }

    @Override
    public void onDelete(int pos) {
        // The deleted position is not used. All state is rebuilt from the database, exactly as
        // after an edit.
        promotionsChanged = true;
        reloadPromotions();
        reloadBasketLines();
        updateTotals();
    }

    private ArrayList<DraftLineItem> loadPromotions() {
        ArrayList<DraftLineItem> lines = new ArrayList<>();
        SQLiteDatabase db = dbHelper.openDatabase(this);
        // Each promo_valid row joined to its header becomes one list entry, whatever its applied
        // flag.
        String sql = "SELECT PV._id, title, PV.promotionid, PV.step, PV.multiplier, PV.applied "
                + "FROM promo_valid PV "
                + "JOIN promotionhdr P ON P.promotionid = PV.promotionid";

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            while (cursor.isAfterLast() == false) {
                DraftLineItem item = new DraftLineItem();
                item.promotionId = cursor.getInt(2);
                item.title = cursor.getString(1);
                item.step = cursor.getInt(3);
                item.multiplier = cursor.getInt(4);
                item.applied = cursor.getInt(5);
                item.hasIncentive = false;

                //Check incentive
                String sqlCheck = "SELECT * FROM promoincv WHERE incvtypeid = 1 AND promotionid = " + cursor.getInt(2);
                Cursor cursorIn = db.rawQuery(sqlCheck,null);
                if(cursorIn.getCount()>0){
                    item.hasIncentive = true;
                }

                if(!cursorIn.isClosed()) cursorIn.close();

                if(!item.hasIncentive){
                    promotionCalc.evaluatePromotion(item.promotionId, item.step, item.multiplier);
                    item.applied = 1;
                }

                lines.add(item);
                cursor.moveToNext();
            }
        }

        if(!cursor.isClosed()){
            cursor.close();
        }

        return lines;
    }

    private ArrayList<SalesItem> loadBasketLines() {
        ArrayList<SalesItem> lineItems = new ArrayList<>();
        int warehouseId = SalesOrderState.getInstance().getWarehouseId();
        int customerId = SalesOrderState.getInstance().getDistanceLimit();

        String sql;
        String condition = " ";

        if (basketTable.equalsIgnoreCase("vanshopbasket")) {
            condition = " LEFT JOIN (SELECT MAX(_id), productid, bal_qty, bal_qty_uom FROM van_inventory WHERE saleable = 1) VI ON VI.productid = SB.productid ";
        }

        // Lines are read from the basket table for the current visit and customer, with product
        // and unit names reached through puom.
        sql = "SELECT SB._id, P.lname AS product, PU.uombarcode, U.lname AS uom, "
                + "SB.qty, SB.uprice, SB.foc AS promofoc, SB.isManualfoc AS manualfoc, SB.discount, SB.linetotal, "
                + "SB.puomid, SB.productid, SB.discountpercentage "
                + "FROM " + basketTable + " SB "
                + "JOIN puom PU ON PU.puomid = SB.puomid "
                + "JOIN product P ON P.productid = PU.productid "
                + "JOIN uom U ON U.uomid = PU.uomid "
                + condition
                + "WHERE SB.visitid = " + warehouseId + " "
                + "AND SB.custid = " + customerId + " ";
        Cursor cursor = dbHelper.openDatabase(this).rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            AmountFormatter format = new AmountFormatter(this);
            while (cursor.isAfterLast() == false) {
                SalesItem lineItem = new SalesItem();
                lineItem.id = cursor.getInt(cursor.getColumnIndex("_id"));
                lineItem.productName = cursor.getString(cursor.getColumnIndex("product"));
                lineItem.uomBarcode = cursor.getString(cursor.getColumnIndex("uombarcode"));
                lineItem.uom = cursor.getString(cursor.getColumnIndex("uom"));
                lineItem.qty = cursor.getInt(cursor.getColumnIndex("qty"));
                // Money columns are kept as formatted strings; the two FOC flags go through
                // parseFlag.
                lineItem.discount = format.formatAmount(cursor.getString(cursor.getColumnIndex("discount")));
                lineItem.unitPrice = format.formatAmount(cursor.getString(cursor.getColumnIndex("uprice")));
                lineItem.lineTotal = format.formatAmount(cursor.getString(cursor.getColumnIndex("linetotal")));

                lineItem.isPromoFoc = format.parseFlag(cursor.getString(cursor.getColumnIndex("promofoc")));
                lineItem.isManualFoc = format.parseFlag(cursor.getString(cursor.getColumnIndex("manualfoc")));
                lineItem.discountPercentage = format.formatAmount(cursor.getString(cursor.getColumnIndex("discountpercentage")));

                // Free-of-charge lines, whether promotional or manual, show a unit price of 0.00
                // whatever price is stored.
                if (lineItem.isPromoFoc || lineItem.isManualFoc) {
                    lineItem.unitPrice = "0.00";
                }

                if (basketTable.equalsIgnoreCase("vanshopbasket")) {
                    int puomId = cursor.getInt(cursor.getColumnIndex("puomid"));
                    // MAX(_id) without GROUP BY returns a single row. In SQLite the bare columns
                    // then come from the row with the highest _id, so the balance is the latest
                    // saleable entry for the product.
                    String sqlVan = "SELECT MAX(_id), productid, bal_qty, bal_qty_uom "
                            + "FROM van_inventory "
                            + "WHERE saleable = 1 "
                            + "AND productid = " + cursor.getInt(cursor.getColumnIndex("productid"));
                    Cursor cursorVan = database.rawQuery(sqlVan, null);

                    while (cursorVan.moveToNext()) {
                        lineItem.balanceQty = cursorVan.getInt(cursorVan.getColumnIndex("bal_qty"));
                        lineItem.balanceUom = cursorVan.getString(cursorVan.getColumnIndex("bal_qty_uom"));
                    }
                    cursorVan.close();

                    // hasStock compares that balance with the van basket's total for this line's
                    // puom. For any other basket it keeps its default.
                    lineItem.hasStock = isQtyAvailable(puomId, lineItem.balanceQty);
                }

                lineItems.add(lineItem);

                cursor.moveToNext();
            }
        }

        if(!cursor.isClosed()){
            cursor.close();
        }
        return lineItems;
    }

    @Override
    public void onPromotionChanged() {
        // Unlike onChanged, promotions are not re-applied here. The count, lines and totals are
        // only refreshed from the database.
        updatePromotionCount();
        reloadBasketLines();
        updateTotals();
    }

    @Override
    protected void onActivityResult(int request, int result, Intent intent) {
        // Handles the result of a screen started with PROMO_REQUEST_CODE. OK reloads the basket
        // lines, any other result reloads the promotion list, and the counter is refreshed in both
        // cases.
        if (request == PromotionEngine.PROMO_REQUEST_CODE) {
            if (result == Activity.RESULT_OK) {
                reloadBasketLines();
            } else {
                refreshPromotions();
            }
            updatePromotionCount();
        } else {
            super.onActivityResult(request, result, intent);
        }
    }

    /**
     * Reloads without a reset or re-apply, but loadPromotions still evaluates each promotion that
     * has no type-1 incentive. The swallowed exception covers a promotionAdapter that was never
     * created.
     */
    private void refreshPromotions() {
        promotions.clear();
        promotions.addAll(loadPromotions());
        try {
            promotionAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    final void saveDraft() {
        // The edit time is local time formatted as year-month-day hour:minute:second.
        Time now = new Time();
        now.setToNow();
        String editDate = now.format("%Y-%m-%d %H:%M:%S");

        String uniqueId = draftId;
        String createDate;
        // A null draftId starts a new draft with a fresh id, and its creation date equals the edit
        // date. Otherwise the old create_date is kept (empty if no row has one) and the old rows
        // are deleted, so the draft is rewritten rather than appended to.
        if (uniqueId == null) {
            uniqueId = ImageFileUtils.generateUniqueId();
            createDate = editDate;
        } else {
            // Keep the original creation date, then replace the existing draft lines
            String sqlDate = "SELECT create_date FROM " + draftTable + " WHERE unique_id = ?";
            Cursor cursorDate = database.rawQuery(sqlDate, new String[]{uniqueId});
            createDate = cursorDate.moveToFirst() ? cursorDate.getString(cursorDate.getColumnIndex("create_date")) : "";
            if (!cursorDate.isClosed()) cursorDate.close();
            database.delete(draftTable, "unique_id=?", new String[]{draftId});
        }

        // Copies every row of the basket table into the draft under one unique_id, renaming
        // columns on the way. For example custid becomes customerid, qty becomes quantity,
        // discount becomes promotion_discount and cdiscount becomes customer_discount.
        String sql = "SELECT * FROM " + basketTable;
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            while (cursor.isAfterLast() == false) {
                ContentValues values = new ContentValues();
                values.put("unique_id", uniqueId);
                values.put("create_date", createDate);
                values.put("last_edit_date", editDate);
                values.put("visitid", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("visitid"))));
                values.put("customerid", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("custid"))));
                values.put("puomid", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("puomid"))));
                values.put("productid", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("productid"))));
                values.put("isTaxable", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("taxable"))));
                values.put("quantity", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("qty"))));
                values.put("quantity_uom", cursor.getString(cursor.getColumnIndex("order_qty_uom")));
                values.put("foc_quantity_uom", cursor.getString(cursor.getColumnIndex("foc_qty_uom")));
                values.put("price", cursor.getString(cursor.getColumnIndex("uprice")));
                values.put("isFOC", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("foc"))));
                values.put("promotionid", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("promotionid"))));
                values.put("subtotal", cursor.getString(cursor.getColumnIndex("subtotal")));
                values.put("promotion_discount", cursor.getString(cursor.getColumnIndex("discount")));
                values.put("customer_discount", cursor.getString(cursor.getColumnIndex("cdiscount")));
                values.put("tax_amount", cursor.getString(cursor.getColumnIndex("tax")));
                values.put("linetotal", cursor.getString(cursor.getColumnIndex("linetotal")));
                values.put("isManualFOC", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("isManualfoc"))));
                database.insert(draftTable, null, values);
                cursor.moveToNext();
            }
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    public void onBackPressed() {

        // Promotion lines are reset on every exit through this method, before the result is set.
        promotionCalc.resetPromotionLines();

        if (promotionsChanged) {
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_checkout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.sales_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_sales_checkout);

        // Extras
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            basketTable = extras.getString("basket");
            if (basketTable.equalsIgnoreCase("vanshopbasket")) {
                draftTable = "vanshopbasketdraft";
                salesType = "vansales";
            } else {
                draftTable = "shopbasketdraft";
                salesType = "presales";
            }
            // draftId is null when this extra is absent, which saveDraft treats as a new draft.
            draftId = extras.getString("draft__unique_id");
        }

        // Database
        dbHelper = new DatabaseHelper(this);
        // The helper and database must exist before the PromotionEngine and initViews run, because
        // initViews queries them at once.
        database = dbHelper.openDatabase(this);

        promotionCalc = new PromotionEngine(this, basketTable);

        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_sales_checkout, menu);

        // Icon Tint
        Drawable drawable = DrawableCompat.wrap(menu.findItem(R.id.actionbar_clear_basket).getIcon());
        // The clear-basket icon is wrapped and tinted with the white color resource.
        DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.white));
        menu.findItem(R.id.actionbar_clear_basket).setIcon(drawable);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch ends in the superclass call below.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.actionbar_save_draft:
                showSaveDraftDialog();
                break;
            case R.id.actionbar_clear_basket:
                // Clearing the basket needs confirmation; the confirm button is handled by
                // CheckoutExitListener.
                AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(ActivitySalesCheckout.this);
                confirmDialogBuilder.setTitle(R.string.action_clear_sales_basket)
                        .setIcon(R.drawable.ic_clear_shopping_basket)
                        .setMessage(R.string.warning_clear_basket)
                        .setCancelable(false)
                        .setPositiveButton(R.string.msg_confirm, new CheckoutExitListener(this))
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Totals are recomputed every time the screen resumes, so they match the basket rows as
        // stored at that moment.
        updateTotals();
    }
}
