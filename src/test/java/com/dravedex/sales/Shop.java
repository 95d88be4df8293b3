package com.dravedex.sales;

import android.database.sqlite.SQLiteDatabase;

/** Test helper: one active shop with the master rows the customer screens join (area, key account, channels, contact). */
final class Shop {
    static final int ROW = 1, CUSTOMER = 501;

    /** Shop "Shop A" (C001) at the given coordinates ("" for none). */
    static void insert(SQLiteDatabase db, String lat, String lng) {
        db.execSQL("INSERT INTO area (areaid, lname) VALUES (7, 'North')");
        db.execSQL("INSERT INTO keyacct (keyacctid, lname) VALUES (1, 'Retail')");
        db.execSQL("INSERT INTO channel (channelid, lname) VALUES (1, 'Trade'), (2, 'Shop'), (3, 'Grocery')");
        db.execSQL("INSERT INTO customer (_id, customerid, code, name, altname, address1, address2, address3, area, keyacct,"
                + " channel1, channel2, channel3, pricegroup, gpslat, gpslng, creditlmt, currcredit, creditterm, active, isuserallowupdatelocation)"
                + " VALUES (?, ?, 'C001', 'Shop A', '', 'Main St', '', '', 7, 1, 1, 2, 3, 4, ?, ?, '0', '0', 30, 1, 1)",
                new Object[]{ROW, CUSTOMER, lat, lng});
        db.execSQL("INSERT INTO contact (custid, primaryctc, tel) VALUES (?, 1, '021234')", new Object[]{CUSTOMER});
    }
}
