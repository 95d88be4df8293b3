package com.dravedex.sfa1.amount;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.dravedex.sales.AmountFormatter;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sfa1.FreshDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Amounts in the distributor's currencies as the sales, return and collection screens and the
 * receipts show them, and the reprint count the receipts print.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiCurrencyHelperTest {

    private Application app;
    private SQLiteDatabase db;

    @Before
    public void open() {
        app = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(app).database;
        db.execSQL("UPDATE appsettings SET sval = 'THB' WHERE skey = 'BASE_CURRENCY_SYMBOL'");
        db.execSQL("INSERT INTO appsettings (skey, sval) SELECT 'BASE_CURRENCY_SYMBOL', 'THB' "
                + "WHERE NOT EXISTS (SELECT 1 FROM appsettings WHERE skey = 'BASE_CURRENCY_SYMBOL')");
        db.execSQL("INSERT INTO distributor (distributorid, rounding_adjustment, second_currency_rate, "
                + "second_currency_symbol, second_currency_rounding, third_currency_rate, third_currency_symbol, "
                + "third_currency_rounding) VALUES (3, 0, '25', 'LAK', '0', '0', 'USD', '0')");
        db.execSQL("INSERT INTO customer (customerid, distributorid, name) VALUES (9, 3, 'Shop')");
    }

    @After
    public void close() throws Exception {
        FreshDatabase.drop();
    }

    @Test
    public void currencyLineShowsTheCurrenciesInUse() {
        // The customer's distributor converts at 25 into LAK; its third currency has no rate.
        assertEquals("THB 100.00 (LAK 2500.0) ",
                MultiCurrencyHelper.INSTANCE.buildInlineCurrencyText("100.00", 9, app));
        // Receipt lines may hide the base currency (the distributor's print template type).
        assertEquals(" (LAK 2500.00) (USD 3.00) ", MultiCurrencyHelper.INSTANCE.formatCurrencyLine(
                "100.00", "2500.00", "3.00", "THB", "LAK", "USD", 25.0, 0.03, "Hide Base Currency"));
    }

    @Test
    public void convertedAmountsRoundToTheCurrencyStep() {
        AmountFormatter f = new AmountFormatter(app);
        // A step below 10 is in hundredths and rounds to the nearest: 12.34 by 5 gives 12.35.
        List<ChargeResult> near = MultiCurrencyHelper.INSTANCE.buildConvertedValues(12.34, 0, 1, 5, "LAK", f, false);
        assertEquals(12.35, near.get(0).getAmount(), 1e-9);
        assertEquals(0.01, near.get(0).getRounding(), 1e-9);
        // A step of 10 or more is in whole units and rounds up: 123.40 by 50 gives 150.
        List<ChargeResult> up = MultiCurrencyHelper.INSTANCE.buildConvertedValues(123.40, 0, 1, 50, "LAK", f, false);
        assertEquals(150.0, up.get(0).getAmount(), 1e-9);
        assertEquals(26.60, up.get(0).getRounding(), 1e-9);
    }

    @Test
    public void printCountCountsEachPrintOfOneDocument() {
        db.execSQL("INSERT INTO invoice (invoiceno, custid) VALUES ('SO1', 9), ('SO2', 9)");
        assertEquals(1, MultiCurrencyHelper.getPrintCount("invoice", "invoiceno", "SO1", app));
        assertEquals(2, MultiCurrencyHelper.getPrintCount("invoice", "invoiceno", "SO1", app));
        assertEquals(1, MultiCurrencyHelper.getPrintCount("invoice", "invoiceno", "SO2", app));
        assertEquals(0, MultiCurrencyHelper.getPrintCount("invoice", "invoiceno", "none", app));
    }
}
