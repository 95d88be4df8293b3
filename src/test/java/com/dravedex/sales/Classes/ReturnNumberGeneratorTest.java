package com.dravedex.sales.Classes;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sfa1.FreshDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/**
 * Document numbers (returns, invoices, collections, ...) from the type's prefix and digits and the
 * salesman's running number of the year, as synced into document_type and doc_running_no.
 */
@RunWith(RobolectricTestRunner.class)
public class ReturnNumberGeneratorTest {

    private Application app;
    private String yy;

    @Before
    public void open() {
        app = RuntimeEnvironment.getApplication();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        yy = String.format("%02d", year % 100);
        SQLiteDatabase db = new DatabaseHelper(app).database;
        db.execSQL("INSERT INTO document_type (document_type_id, prefix, num_of_digits) VALUES (20, 'RT', 5), (4, 'CL', 3)");
        db.execSQL("INSERT INTO doc_running_no (document_type_id, salescode, runningno, year) VALUES "
                + "(20, 'S01', 42, " + year + "), (20, 'S01', 90, " + (year - 1) + "), (20, 'S02', 7, " + year + ")");
        db.execSQL("INSERT INTO user (userid, salescode) VALUES (5, 'S01')");
    }

    @After
    public void close() throws Exception {
        FreshDatabase.drop();
    }

    @Test
    public void documentNumberIsPrefixSalesCodeYearAndNextRunningNumber() {
        assertEquals("RTS01" + yy + "00043", new ReturnNumberGenerator(app, "20", "S01").formatDocumentNo("RT"));
        // By user id: that user's sales code. A type with no number yet this year starts at 1.
        assertEquals("RTS01" + yy + "00043", new ReturnNumberGenerator(app, 20, 5).formatDocumentNo("RT"));
        assertEquals("CLS01" + yy + "001", new ReturnNumberGenerator(app, 4, "S01").formatDocumentNo("CL"));
    }

    @Test
    public void savingTheRunningNumberMovesOnlyThatSalesmansNumber() {
        new ReturnNumberGenerator(app, "20", "S01").saveRunningNo();
        assertEquals("RTS01" + yy + "00044", new ReturnNumberGenerator(app, "20", "S01").formatDocumentNo("RT"));
        assertEquals("RTS02" + yy + "00008", new ReturnNumberGenerator(app, "20", "S02").formatDocumentNo("RT"));
        // A first number of the year is stored as a new row.
        new ReturnNumberGenerator(app, 4, "S01").saveRunningNo();
        assertEquals("CLS01" + yy + "002", new ReturnNumberGenerator(app, 4, "S01").formatDocumentNo("CL"));
    }
}
