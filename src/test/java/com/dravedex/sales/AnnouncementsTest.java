/*
 * Robolectric tests of the announcement screens reached from the visit hub's menu. Each test
 * creates a Visit, seeds rows through its database, starts the hub, and clicks a menu item. It
 * then reaches each following screen through Visit.started and lays out each RecyclerView with
 * Visit.layout before reading rows. The promotion test goes from the list to a details screen and
 * checks conditions, their products and incentives. The messages test checks that showing the list
 * sets has_read.
 */
package com.dravedex.sales;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dravedex.sfa1.FreshDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Messages and promotions from the visit hub's menu. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementsTest {

    @After
    public void drop() throws Exception {
        // Runs after each test so seeded promotions and messages do not show up in the next one.
        FreshDatabase.drop();
    }

    @Test
    public void aPromotionOfTheShopShowsItsConditionsAndIncentives() {
        Visit visit = new Visit();
        // The date range runs from 2000 to 2999, so the promotion counts as current whenever the
        // test runs.
        visit.db.execSQL("INSERT INTO promotionhdr (_id, promotionid, title, description, startdte, enddte, active)"
                + " VALUES (4, 70, 'Soap week', 'Buy 2 get 1', '2000-01-01', '2999-12-31', 1)");
        // The assignment targets Shop.CUSTOMER alone; every other key is 0, so only the customer
        // id ties the promotion to the shop.
        visit.db.execSQL("INSERT INTO promoassign (promotionid, keyacct, channel1, channel2, channel3, areaid, custid)"
                + " VALUES (70, 0, 0, 0, 0, 0, " + Shop.CUSTOMER + ")");
        visit.db.execSQL("INSERT INTO product (productid, lname, refno) VALUES (100, 'Soap', 'S1')");
        visit.db.execSQL("INSERT INTO uom (uomid, lname) VALUES (1, 'Carton')");
        // Condition 80 is by product: step 1, quantity 2 in uom 1 ("Carton"), no amount. Condition
        // 81 is step 2 with amount '500'. The checks below read row 0 as the by-product one.
        visit.db.execSQL("INSERT INTO promocond (promocondid, promotionid, condtypeid, step, quantity, uomid, amount)"
                + " VALUES (80, 70, 2, 1, 2, 1, NULL), (81, 70, 1, 2, 0, NULL, '500')");
        visit.db.execSQL("INSERT INTO promocondprod (promocondid, productid, exclude) VALUES (80, 100, 0)");
        visit.db.execSQL("INSERT INTO promoincv (promoincvid, promotionid, incvtypeid, step, quantity, uomid) VALUES (90, 70, 1, 1, 1, 1)");
        visit.db.execSQL("INSERT INTO promoincvprod (promoincvid, productid) VALUES (90, 100)");
        visit.startHub();
        shadowOf(visit.hub).clickMenuItem(R.id.actionbar_viewpromotion);
        Activity list = Visit.started(visit.hub);
        RecyclerView rows = list.findViewById(R.id.recycler_announcements);
        Visit.layout(rows);
        assertEquals("Soap week", text(rows.getChildAt(0), R.id.text_announcement_title));
        rows.getChildAt(0).performClick();
        Activity details = Visit.started(list);

        assertEquals("Buy 2 get 1", text(details.getWindow().getDecorView(), R.id.value_promotion_description));
        RecyclerView conditions = details.findViewById(R.id.recycler_promotion_condition);
        Visit.layout(conditions);
        View byProduct = conditions.getChildAt(0);
        // Joining with '|' lets one assertion check type, unit and quantity together, e.g. "By
        // product|Carton|2".
        assertEquals("By product|Carton|2", text(byProduct, R.id.value_condition_type) + "|"
                + text(byProduct, R.id.value_condition_uom) + "|" + text(byProduct, R.id.value_condition_quantity));
        // A by-product condition hides the amount field.
        assertEquals(View.GONE, byProduct.findViewById(R.id.value_condition_amount).getVisibility());
        RecyclerView products = byProduct.findViewById(R.id.recycler_promotion_condition_product);
        Visit.layout(products);
        // exclude = 0 in promocondprod shows as a check mark in the included column.
        assertEquals("Soap|P|S1|\u2713", text(products.getChildAt(0), R.id.product_name) + "|"
                + text(products.getChildAt(0), R.id.product_category) + "|"
                + text(products.getChildAt(0), R.id.product_reference_number) + "|"
                + text(products.getChildAt(0), R.id.product_included));
        RecyclerView incentives = details.findViewById(R.id.recycler_promotion_incentive);
        Visit.layout(incentives);
        assertEquals("Free products|1", text(incentives.getChildAt(0), R.id.value_incentive_type) + "|"
                + text(incentives.getChildAt(0), R.id.value_incentive_quantity));

        // The by-product row reused for the by-amount condition shows its amount again.
        conditions.getAdapter().bindViewHolder(conditions.getChildViewHolder(byProduct), 1);
        // Rebinding the same holder at position 1 must make both the value and its title visible
        // again; a bind that restored only one would leave the other hidden from the by-product
        // bind.
        assertEquals(View.VISIBLE, byProduct.findViewById(R.id.value_condition_amount).getVisibility());
        assertEquals(View.VISIBLE, byProduct.findViewById(R.id.title_condition_amount).getVisibility());
        assertEquals("500", text(byProduct, R.id.value_condition_amount));
    }

    @Test
    public void openingTheMessagesMarksThemRead() {
        Visit visit = new Visit();
        // The message starts unread (has_read 0) and runs through 2999, so it is listed.
        visit.db.execSQL("INSERT INTO messages (message_id, title, content, startdte, enddte, updatedte, has_read)"
                + " VALUES (1, 'Price list', 'New prices from Monday', '2000-01-01', '2999-12-31', '2000-01-01', 0)");
        visit.startHub();
        shadowOf(visit.hub).clickMenuItem(R.id.actionbar_viewmessage);
        Activity list = Visit.started(visit.hub);
        RecyclerView rows = list.findViewById(R.id.recycler_announcements);
        Visit.layout(rows);
        assertEquals("New prices from Monday", text(rows.getChildAt(0), R.id.text_announcement_content));
        // Showing the list alone updates the row to read; the test opens no single message.
        assertEquals("1", visit.one("SELECT has_read FROM messages"));
    }

    /**
     * Throws if the id is missing or is not a TextView, which fails the test at the lookup.
     */
    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }
}
