/*
 * Tests DatabaseHelper against the database the app's own open helper creates at start. Setup adds
 * Soap (taxable, carton of 12 and piece) and Salt (not taxable, piece only) with their units. The
 * tests then check the schema and settings created at start and the closing of open visits; tax on
 * taxable basket lines after discount; van inventory running balances and their unit text; and a
 * return invoice written from the return basket.
 */
package com.dravedex.sfa1;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravedex.sales.SmartSalesApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's database as its own open helper creates it at start (through the real Application),
 * and the helper rules the sales, van-stock and return jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private Application app;
    private DatabaseHelper dh;
    private SQLiteDatabase db;

    @Before
    public void open() {
        app = RuntimeEnvironment.getApplication();
        dh = new DatabaseHelper(app);
        // Tests write and query through this handle directly, alongside the helper's methods.
        db = dh.database;
        // Soap (taxable) comes in CTN of 12 and PCS; Salt (not taxable) in PCS.
        db.execSQL("INSERT INTO uom (uomid, sname, lname) VALUES (1, 'CTN', 'Carton'), (2, 'PCS', 'Pieces')");
        db.execSQL("INSERT INTO product (productid, lname, taxable) VALUES (100, 'Soap', 1), (200, 'Salt', 0)");
        db.execSQL("INSERT INTO puom (puomid, productid, uomid, ldu, islduom, uombarcode) VALUES "
                + "(1001, 100, 1, 12, 0, 'S-CTN'), (1002, 100, 2, 1, 1, 'S-PCS'), (2001, 200, 2, 1, 1, 'T-PCS')");
    }

    /** The open helper is one per process; drop it so the next test's app starts on a new file. */
    @After
    public void close() throws Exception {
        // The helper is held in a private static field, so it is reached by reflection; it is
        // closed and then nulled so the next getInstance builds a new one.
        Field instance = DatabaseHelperClass.class.getDeclaredField("instance");
        instance.setAccessible(true);
        ((DatabaseHelperClass) instance.get(null)).close();
        instance.set(null, null);
    }

    private String one(String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        try {
            // Returns the first column of the first row, or null when the query returns no rows;
            // the cursor is closed either way.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void startCreatesTheSchemaAndClosesOpenVisits() {
        // Robolectric builds the app's real Application, so its startup has run before the test
        // body.
        assertTrue(app instanceof SmartSalesApplication);
        assertEquals(231, db.getVersion());
        assertTrue(db.getPath().endsWith("sfa2.db"));
        // Start-up seeds these five settings keys.
        assertEquals("5", one("SELECT COUNT(*) FROM appsettings WHERE skey IN ('WebService','HTTP','HTTPS','BTPrinter','tax')"));
        // The propose-orders query must run against the created schema; only its success matters,
        // so the cursor is closed at once.
        dh.getProposeOrders().close();

        db.execSQL("INSERT INTO visits (_id, startdte, custid) VALUES (7, '2024-01-01 08:00:00', 3)");
        db.execSQL("INSERT INTO visits (_id, startdte, custid, batchid) VALUES (8, '2024-01-01 09:00:00', 3, 'B1')");
        // Running onCreate again must give visit 7, which has no batchid, an end date, and must
        // leave visit 8, which has batch B1, open.
        app.onCreate();
        assertNotNull(one("SELECT enddte FROM visits WHERE _id = 7"));
        assertEquals(null, one("SELECT enddte FROM visits WHERE _id = 8"));
    }

    @Test
    public void basketTotalsTaxTaxableLinesAfterDiscount() {
        db.execSQL("UPDATE appsettings SET sval = '7' WHERE skey = 'tax'");
        // Visit 1 has Soap 10 at 10.00 less 10.00 discount (90.00) and Salt 5 at 10.00 (50.00);
        // visit 2's row must not be counted.
        db.execSQL("INSERT INTO shopbasket (visitid, custid, puomid, qty, uprice, foc, isManualfoc, subtotal, discount, linetotal) VALUES "
                + "(1, 3, 1001, 10, '10.00', 0, 0, '100.00', '10.00', '90.00'), "
                + "(1, 3, 2001, 5, '10.00', 0, 0, '50.00', '0.00', '50.00'), "
                + "(2, 3, 1001, 1, '10.00', 0, 0, '10.00', '0.00', '10.00')");
        // Totals for visit 1 and customer 3: subtotal 150, discount 10, tax 7% of Soap's 90 = 6.3,
        // linetotal 90 + 50 = 140, so linetotal is net of discount and excludes tax.
        Cursor c = dh.recalculateBasketTotals(1, 3);
        assertTrue(c.moveToFirst());
        assertEquals(150.0, c.getDouble(c.getColumnIndex("subtotal")), 0.001);
        assertEquals(10.0, c.getDouble(c.getColumnIndex("discount")), 0.001);
        assertEquals(6.3, c.getDouble(c.getColumnIndex("tax")), 0.001);
        assertEquals(140.0, c.getDouble(c.getColumnIndex("linetotal")), 0.001);
        c.close();
        // The Salt line's tax is written back as "0.00".
        assertEquals("0.00", one("SELECT tax FROM shopbasket WHERE puomid = 2001"));
    }

    @Test
    public void vanInventoryMovementsKeepTheRunningBalance() {
        // The sixth argument matches the saleable flag the balance queries take: 1 for the load,
        // sale and unknown movement, 0 for the bad return.
        dh.insertVanInventory(0, 1, 5, 9, 100, 1, 0, 30, 0, 0, "", "", 0, 1, "load", "");
        dh.insertVanInventory(0, 2, 5, 9, 100, 1, 0, 12, 0, 0, "", "INV1", 0, 1, "sale", "");
        dh.insertVanInventory(0, 7, 5, 9, 100, 1, 0, 4, 0, 0, "", "", 0, 1, "unknown movement", "");
        dh.insertVanInventory(0, 3, 5, 9, 100, 0, 0, 2, 0, 0, "R1", "", 0, 1, "bad return", "");

        // Movement 7 leaves no row, so only 3 of the 4 calls are recorded.
        assertEquals("3", one("SELECT COUNT(*) FROM van_inventory"));
        // The sale row keeps the running balance, 30 − 12 = 18, and shows it as 1 CTN/6 PCS
        // because 18 = 1×12 + 6.
        assertEquals("30|12|0|18|1 CTN/6 PCS", one("SELECT old_bal || '|' || qty_out || '|' || qty_in || '|' || bal_qty || '|' || bal_qty_uom "
                + "FROM van_inventory WHERE movementid = 2"));
        assertEquals(18, dh.getVanBalanceQty(5, 100, 1));
        // The bad return is counted in its own non-saleable balance of 2.
        assertEquals(2, dh.getVanBalanceQty(5, 100, 0));

        Cursor c = dh.getVanProducts(5, "100", 1);
        // Two rows, as Soap has two puom rows; the first carries the balance 18.
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals(18, c.getInt(c.getColumnIndex("qty")));
        c.close();
    }

    @Test
    public void uomTextSplitsTheBalanceFromTheLargestUnit() {
        // Rows are inserted directly; updateVanInventoryUom rewrites each row's unit text from
        // bal_qty.
        db.execSQL("INSERT INTO van_inventory (productid, vehicleid, saleable, bal_qty) VALUES (100, 5, 1, 25), (100, 5, 1, 0), (200, 5, 1, 4)");
        dh.updateVanInventoryUom();
        Cursor c = db.rawQuery("SELECT bal_qty_uom FROM van_inventory ORDER BY _id", null);
        StringBuilder texts = new StringBuilder();
        while (c.moveToNext()) {
            texts.append(c.getString(0)).append(';');
        }
        c.close();
        // 25 = 2×12 + 1 gives "2 CTN/1 PCS"; 0 still shows both units; Salt has only a piece unit,
        // so its 4 shows as "4 PCS".
        assertEquals("2 CTN/1 PCS;0 CTN/0 PCS;4 PCS;", texts.toString());
    }

    @Test
    public void returnInvoiceIsWrittenFromTheBasket() {
        // Soap: 2 cartons, taxable, 200.00 plus 14.00 tax. Salt: 6 pieces, not taxable, 30.00.
        db.execSQL("INSERT INTO returnbasket (visitid, custid, puomid, productid, taxable, qty, uprice, retprice, subtotal, tax, linetotal, expiredte) VALUES "
                + "(1, 3, 1001, 100, '1', 2, '120.00', '100.00', '200.00', '14.00', '214.00', '2025-01-31'), "
                + "(1, 3, 2001, 200, '0', 6, '5.00', '0', '30.00', '0.00', '30.00', '2025-02-28')");
        // The header totals come from this query, passed to saveReturnInvoice.
        String totals = "SELECT SUM(subtotal) AS subtotal, SUM(tax) AS tax, SUM(linetotal) AS grandtotal FROM returnbasket WHERE visitid = 1 AND custid = 3";

        dh.saveReturnInvoice(5, "RET0001", 1, 3, "2024-05-02", 1, 7.0, 9, "damaged", "none", totals);

        // The header sums the basket (230, 14, 244) and splits the subtotal by the taxable flag:
        // 200.0 taxable, 30.0 non-taxable.
        assertEquals("230|14|244|200.0|30.0|1", one("SELECT subtotal || '|' || tax || '|' || grandtotal || '|' || taxable || '|' || nontaxable || '|' || doc_status "
                + "FROM returninv WHERE returnno = 'RET0001'"));
        // Soap's detail price is its retprice 100.00, not the basket's 120.00; Salt, whose
        // retprice is 0, keeps 5.00.
        assertEquals("1001:2:100.00;2001:6:5.00;", one("SELECT GROUP_CONCAT(puomid || ':' || qty || ':' || uprice, ';') || ';' "
                + "FROM (SELECT * FROM returninvdetails WHERE returnno = 'RET0001' ORDER BY puomid)"));
        // The return goes into vehicle 5's saleable stock in pieces: 2 cartons × 12 = 24 Soap, and
        // 6 Salt.
        assertEquals(24, dh.getVanBalanceQty(5, 100, 1));
        assertEquals(6, dh.getVanBalanceQty(5, 200, 1));
        // The return basket is emptied after the invoice is written.
        assertEquals("0", one("SELECT COUNT(*) FROM returnbasket"));
    }
}
