/*
 * Saving a two-piece basket as a draft at checkout must move it out of shopbasket into
 * shopbasketdraft. Tapping the first draft card in the sales hub must then put it back into the
 * basket and open the product list with the draft's unique id as an extra.
 */
package com.dravedex.sfa1.Sales;

import android.support.v7.widget.RecyclerView;

import com.dravedex.sales.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A basket saved as a draft at checkout, then opened again from the sales hub's draft list. */
@RunWith(RobolectricTestRunner.class)
public class DraftTest extends SalesFlow {

    @Test
    public void draftSavedAtCheckoutIsReopenedIntoTheBasket() {
        hub(R.string.cust_pre_sales).findViewById(R.id.fabOpenProductList).performClick();
        ActivitySalesProductList list = next(ActivitySalesProductList.class);
        order(list, 0, "2");
        list.findViewById(R.id.btnConfirmOrder).performClick();
        ActivitySalesCheckout checkout = next(ActivitySalesCheckout.class);
        shadowOf(checkout).clickMenuItem(R.id.actionbar_save_draft);
        yes();

        // The draft row keeps customer 3 and the quantity 2 typed for the first product, and its
        // unique id is compared with the Intent extra at the end.
        String draft = one("SELECT unique_id FROM shopbasketdraft WHERE customerid = 3 AND quantity = 2");
        assertEquals("0", one("SELECT COUNT(*) FROM shopbasket"));
        ActivitySalesProductMain hub = next(ActivitySalesProductMain.class);
        RecyclerView drafts = hub.findViewById(R.id.recycler_sales_draft);
        drafts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_sales_draft).performClick();

        // 1002 is Soap's piece unit from the SalesFlow seed, so the reopened basket holds the same
        // line the draft was saved from.
        assertEquals("2|1002", one("SELECT qty || '|' || puomid FROM shopbasket WHERE custid = 3"));
        assertEquals(draft, next(ActivitySalesProductList.class).getIntent().getStringExtra("draft__unique_id"));
    }
}
