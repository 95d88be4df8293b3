/*
 * Drives PromotionEngine and the confirm screen's totals directly. It uses the SalesFlow seed plus
 * one hand-written basket line of two Soap pieces at 10.00 with 1.40 tax.
 */
package com.dravedex.sfa1.Sales;

import android.content.Intent;
import android.widget.EditText;

import com.dravedex.sales.AppSettings;
import com.dravedex.sales.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The promotion and discount rules: recorded incentives, their undo, and the confirm discount. */
@RunWith(RobolectricTestRunner.class)
public class PromotionRulesTest extends SalesFlow {

    /**
     * Writes the line as it stands before any promotion: subtotal and line total 20.00, tax 20.00
     * × 7% = 1.40. The warehouse id is set to 1, the visit id the row carries.
     */
    private void soapInBasket() {
        AppSettings.getInstance().setWarehouseId(1);
        db.execSQL("INSERT INTO shopbasket (_id, visitid, custid, puomid, productid, qty, uprice, foc, isManualfoc, taxable, subtotal, discount, cdiscount, tax, linetotal) "
                + "VALUES (1, 1, 3, 1002, 100, 2, '10.00', 0, 0, 1, '20.00', '0.00', '0.00', '1.40', '20.00')");
    }

    @Test
    public void percentageIncentiveIsRecordedByItsTypeAndItsUndoRestoresTheTax() {
        PromotionEngine engine = new PromotionEngine(RuntimeEnvironment.getApplication(), "shopbasket");
        engine.insertIncentive(1, 7, 3, 5.0, 2, 1002, 100, 1);
        assertEquals("5.0", one("SELECT percentage_amount_discount FROM promo_incentive_basket WHERE incentivetypeid = 3"));

        soapInBasket();
        engine.applyPromotions(3);
        engine.evaluatePromotion(1, 1, 1);
        // 10% of 20.00 takes 2.00 off, giving a line total of 18.00.
        assertEquals("2.0|18.0", one("SELECT CAST(discount AS REAL) || '|' || CAST(linetotal AS REAL) FROM shopbasket"));
        engine.removeAppliedIncentives(1);
        // The undo sets the discount back to 0 and the line total to 20.00, and rebuilds the tax
        // as 20.00 × 7% = 1.40.
        assertEquals("0.0|20.0|1.4", one("SELECT CAST(discount AS REAL) || '|' || CAST(linetotal AS REAL) || '|' || ROUND(tax, 2) FROM shopbasket"));
    }

    @Test
    public void manualDiscountOnConfirmIsTakenOnceFromTheTaxableAmount() {
        // A customer discount of 10 makes the taxable amount 20.00 − 2.00 = 18.00 before anything
        // is typed.
        db.execSQL("UPDATE customer SET discount = 10 WHERE customerid = 3");
        soapInBasket();
        ActivitySalesConfirm confirm = start(ActivitySalesConfirm.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivitySalesConfirm.class).putExtra("basket", "shopbasket"));
        assertEquals(18.0, confirm.salesTotals.getTaxableAmount(), 0.001);

        ((EditText) confirm.findViewById(R.id.value_discount)).setText("2.00");
        // A typed discount of 2.00 must not be taken a second time: the taxable amount stays 18.00
        // and not 16.00, and the nett total is 18.00 + 1.26 tax = 19.26.
        assertEquals(18.0, confirm.salesTotals.getTaxableAmount(), 0.001);
        assertEquals(19.26, confirm.salesTotals.getNettTotal(), 0.001);
    }
}
