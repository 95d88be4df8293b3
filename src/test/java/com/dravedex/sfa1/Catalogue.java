package com.dravedex.sfa1;

import android.database.sqlite.SQLiteDatabase;

/**
 * Test helper: two active products in one group and variant, each sold by the carton of 12
 * (puomid 10 / 20) and by the piece (11 / 21), the carton weighing 6 kg and the piece 0.5 kg.
 */
public final class Catalogue {
    public static final int COLA = 100, SODA = 200, COLA_ROW = 1, SODA_ROW = 2;

    public static void insert(SQLiteDatabase db) {
        db.execSQL("INSERT INTO pgroup (productgroupid, sname, lname) VALUES (1, 'DR', 'Drinks')");
        db.execSQL("INSERT INTO pvariant (productvariantid, productgroupid, sname, lname) VALUES (1, 1, 'CN', 'Cans')");
        db.execSQL("INSERT INTO uom (uomid, sname, lname) VALUES (1, 'CTN', 'Carton'), (2, 'PCS', 'Piece')");
        db.execSQL("INSERT INTO product (_id, productid, refno, lname, productgroupid, productvariantid, status, taxable)"
                + " VALUES (1, 100, 'P100', 'Cola', 1, 1, 1, 1), (2, 200, 'P200', 'Soda', 1, 1, 1, 1)");
        db.execSQL("INSERT INTO puom (puomid, productid, uomid, islduom, ldu, uombarcode, grossweight) VALUES"
                + " (10, 100, 1, 0, 12, 'C100', '6'), (11, 100, 2, 1, 1, 'U100', '0.5'),"
                + " (20, 200, 1, 0, 12, 'C200', '6'), (21, 200, 2, 1, 1, 'U200', '0.5')");
    }
}
