/*
 * Shared fixture for the sales tests. Before each test it makes AsyncTasks run inline, seeds the
 * catalogue, customer, user, document types and one promotion, and sets the session as the
 * customer screen would; after each test it resets the executor and drops the database. The static
 * helpers move between screens by taking the Intent the last click recorded, building that
 * activity and draining the main looper. Steps therefore have to follow the order in which the app
 * starts screens. one() reads the first column of the first row as text.
 */
package com.dravedex.sfa1.Sales;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dravedex.sales.ActivityVisitMain;
import com.dravedex.sales.AppSettings;
import com.dravedex.sales.R;
import com.dravedex.sales.UserSession;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sfa1.FreshDatabase;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: a visit of customer 3 by user 9 (sales code S09, vehicle 5), products Soap
 * (100, taxable, 10.00 a piece) and Salt (200, 5.00 a piece), a 10% promotion on two pieces of
 * either, and the steps the screens are driven through.
 */
public abstract class SalesFlow {

    SQLiteDatabase db;

    @Before
    public void seed() {
        // Runs AsyncTask work on the calling thread, so its database writes finish before the next
        // assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db = new DatabaseHelper(RuntimeEnvironment.getApplication()).database;
        // Tax rate 7, used to work out the expected totals in the subclasses.
        db.execSQL("UPDATE appsettings SET sval = '7' WHERE skey = 'tax'");
        db.execSQL("INSERT INTO uom (uomid, sname, lname) VALUES (2, 'PCS', 'Pieces')");
        db.execSQL("INSERT INTO pgroup (productgroupid, sname, lname) VALUES (5, 'G', 'Grocery')");
        db.execSQL("INSERT INTO pvariant (productvariantid, productgroupid, sname, lname) VALUES (6, 5, 'V', 'Basic')");
        // Soap is taxable and Salt is not. Both are active and in group 5, which VanSaleTest moves
        // Salt out of.
        db.execSQL("INSERT INTO product (productid, refno, lname, taxable, status, productgroupid, productvariantid) VALUES "
                + "(100, 'S1', 'Soap', 1, 1, 5, 6), (200, 'T1', 'Salt', 0, 1, 5, 6)");
        // One piece unit per product, each marked as the lowest unit. The gross weights 0.5 and
        // 1.0 give the invoice weight checked in PreSalesOrderTest.
        db.execSQL("INSERT INTO puom (puomid, productid, uomid, ldu, islduom, uombarcode, grossweight) VALUES "
                + "(1002, 100, 2, 1, 1, 'S-PCS', 0.5), (2001, 200, 2, 1, 1, 'T-PCS', 1.0)");
        db.execSQL("INSERT INTO productprice (puomid, pricegroupid, active, effectivedte, expiredte, listprice) VALUES "
                + "(1002, 0, 1, '2000-01-01', '2099-12-31', '10.00'), (2001, 0, 1, '2000-01-01', '2099-12-31', '5.00')");
        db.execSQL("INSERT INTO customer (_id, customerid, code, name, discount, allowmanualdiscount, active) VALUES (1, 3, 'C3', 'Corner Shop', 0, 1, 1)");
        db.execSQL("INSERT INTO user (userid, salescode, vehicleid) VALUES (9, 'S09', 5)");
        // Prefixes with four-digit counters: the van invoice number starts with IV and the
        // pre-sales order number with SO.
        db.execSQL("INSERT INTO document_type (document_type_id, prefix, num_of_digits) VALUES (1, 'IV', 4), (2, 'SO', 4), (4, 'CL', 4)");
        db.execSQL("INSERT INTO promotionhdr (promotionid, title, description, startdte, enddte, step_promo, active) "
                + "VALUES (1, 'Ten off', 'Two pieces, 10% off', '2000-01-01', '2099-12-31', 0, 1)");
        // The condition asks for a quantity of 2 in unit 2 (pieces), and the incentive row below
        // gives incentive type 3 with 10 percent.
        db.execSQL("INSERT INTO promocond (promocondid, promotionid, condtypeid, quantity, uomid, step) VALUES (1, 1, 2, 2, 2, 1)");
        // exclude 0 on both rows puts Soap and Salt under the condition.
        db.execSQL("INSERT INTO promocondprod (promocondid, productid, exclude) VALUES (1, 100, 0), (1, 200, 0)");
        db.execSQL("INSERT INTO promoincv (promoincvid, promotionid, incvtypeid, percentage, step) VALUES (1, 1, 3, '10', 1)");
        // As the customer screen leaves the session for the shop the visit is started in.
        AppSettings.getInstance().setCurrentRowId(1);
        AppSettings.getInstance().setRouteId(1);
        // Takes the customer id 3, just as FreeGoodsPromotionTest passes its customer id 1001 to
        // the same setter.
        AppSettings.getInstance().setDistanceLimit(3);
        AppSettings.getInstance().setMaxItems(0);
        // User 9 owns salesman code S09, which the invoice numbers in the tests carry.
        UserSession.getInstance().setUserId(9);
    }

    @After
    public void drop() throws Exception {
        // Undoes the inline executor, then deletes the database so the next test seeds from
        // scratch.
        ShadowPausedAsyncTask.reset();
        FreshDatabase.drop();
    }

    /**
     * setup() runs the activity through create, start and resume. The looper is then drained,
     * delayed tasks included, so views and data posted after resume exist before the caller
     * touches them.
     */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        return activity;
    }

    /** The screen the last step started, built from its Intent. */
    static <T extends Activity> T next(Class<T> screen) {
        // Takes the oldest started Intent not yet read. Checking its class makes a click that
        // opened a different screen fail here rather than later.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /** Starts the visit and taps its pre-sales or van sales button: the sales hub it opens. */
    static ActivitySalesProductMain hub(int button) {
        // Opened with a plain Intent; the visit takes its shop from the session set in seed().
        ActivityVisitMain visit = start(ActivityVisitMain.class, new Intent(RuntimeEnvironment.getApplication(), ActivityVisitMain.class));
        // The button is found by its visible text. labelled returns null when nothing matches, and
        // the click then throws.
        labelled(visit.getWindow().getDecorView(), visit.getString(button)).performClick();
        return next(ActivitySalesProductMain.class);
    }

    /**
     * Depth-first search of the view tree for the first TextView, buttons included, whose text
     * equals the label exactly. Returns null when none does.
     */
    private static View labelled(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = labelled(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the product row, types the order quantity of its first unit and backs out. */
    static ActivitySalesProduct order(ActivitySalesProductList list, int row, String quantity) {
        RecyclerView products = list.findViewById(R.id.recyclerviewProduct);
        // Scrolling and draining lay the row out, since findViewHolderForAdapterPosition returns
        // null for a row that is not bound.
        products.scrollToPosition(row);
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        products.findViewHolderForAdapterPosition(row).itemView.performClick();
        return quantity(next(ActivitySalesProduct.class), quantity);
    }

    /** Types the order quantity of the product's first unit and backs out. */
    static ActivitySalesProduct quantity(ActivitySalesProduct product, String quantity) {
        RecyclerView units = product.findViewById(R.id.rvProductUOMList);
        ((EditText) units.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvProductQuantity)).setText(quantity);
        // The tests find the basket line only after this back press. In VanSaleTest a quantity
        // above stock keeps the screen open instead.
        product.onBackPressed();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        return product;
    }

    /** From the product list through the checkout to the confirm screen. */
    static ActivitySalesConfirm checkoutAndConfirm(ActivitySalesProductList list) {
        list.findViewById(R.id.btnConfirmOrder).performClick();
        next(ActivitySalesCheckout.class).findViewById(R.id.btnConfirmOrder).performClick();
        return next(ActivitySalesConfirm.class);
    }

    static void answer(int button) {
        // The first drain lets a dialog shown from a posted task appear. The second lets the
        // button's handler and any follow-up work finish.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    static void yes() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    String one(String sql) {
        Cursor c = db.rawQuery(sql, null);
        try {
            // Returns null when the query yields no rows. Numbers come back as text, so counts are
            // compared as strings such as "2".
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
