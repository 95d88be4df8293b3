package com.dravedex.sfa1.Sales;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.dravedex.sales.ActivityVanSalesFOCPromo;
import com.dravedex.sales.AppSettings;
import com.dravedex.sales.R;
import com.dravedex.sales.Screens;
import com.dravedex.sfa1.Synchronization.WebServiceRule;
import com.dravedex.sfa1.Synchronization.WebServiceRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static com.dravedex.sfa1.Steps.one;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The downloaded free-goods promotions at checkout, for anna at Corner Mart: "Cola 10 + 1" adds
 * its free can, "Cola 12 + 1 of choice" opens the picker of the sale's kind.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeGoodsPromotionTest {
    @Rule
    public WebServiceRule service = new WebServiceRule();

    /** Logged in, the shop opened as the customer screen leaves the session, 12 cans of Cola in the basket: the checkout. */
    private ActivitySalesCheckout twelveCans(int sale) throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        service.start();
        WebServiceRun.logIn("anna@example.com", "anna123", "2468");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        int row = Integer.parseInt(one("SELECT _id FROM customer WHERE customerid = 1001"));
        AppSettings.getInstance().setCurrentRowId(row);
        AppSettings.getInstance().setRouteId(row);
        AppSettings.getInstance().setDistanceLimit(1001);
        AppSettings.getInstance().setMaxItems(1);
        SalesFlow.hub(sale).findViewById(R.id.fabOpenProductList).performClick();
        ActivitySalesProductList list = SalesFlow.next(ActivitySalesProductList.class);
        // Cola, the first product; its units list cartons first, then cans.
        ((RecyclerView) list.findViewById(R.id.recyclerviewProduct)).findViewHolderForAdapterPosition(0).itemView.performClick();
        ActivitySalesProduct cola = SalesFlow.next(ActivitySalesProduct.class);
        RecyclerView units = cola.findViewById(R.id.rvProductUOMList);
        units.scrollToPosition(1);
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        ((EditText) units.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvProductQuantity)).setText("12");
        cola.onBackPressed();
        list.findViewById(R.id.btnConfirmOrder).performClick();
        return SalesFlow.next(ActivitySalesCheckout.class);
    }

    /** Ticks the promotion with a choice of free goods: the screen it starts. */
    private static String picker(ActivitySalesCheckout checkout) {
        Screens.click(checkout, "Cola 12 + 1 of choice");
        return shadowOf(checkout).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aVanSaleOfTwelveCansOpensTheFreeGoodsPicker() throws Exception {
        ActivitySalesCheckout checkout = twelveCans(R.string.cust_van_sales);
        assertEquals(ActivityVanSalesFOCPromo.class.getName(), picker(checkout));
    }

    @Test
    public void aPreSaleOfTwelveCansAddsTheFreeCanAndOffersTheChoice() throws Exception {
        ActivitySalesCheckout checkout = twelveCans(R.string.cust_pre_sales);
        Screens.click(checkout, "Cola 10 + 1");
        assertEquals("1011|12|0,1011|1|1", one("SELECT GROUP_CONCAT(puomid || '|' || qty || '|' || foc) FROM shopbasket"));
        assertEquals(ActivityPreSalesFOCPromo2.class.getName(), picker(checkout));
    }
}
