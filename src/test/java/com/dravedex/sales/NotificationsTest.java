/*
 * Checks the notifications list reached from the main menu. It mixes a row inserted straight into
 * the notifications table with one added through AmountFormatter.showNotification. It then lays
 * out the RecyclerView and reads each row's text views to check their order and date formats.
 */
package com.dravedex.sales;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dravedex.sfa1.FreshDatabase;
import com.dravedex.sfa1.Notification.ActivityNotification;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The local notifications, from the main menu: newest first, with their text and a relative time. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @After
    public void close() throws Exception {
        FreshDatabase.drop();
    }

    @Test
    public void aShownNotificationIsListedNewestFirst() {
        Visit visit = new Visit();
        // The formatter is built on the application context, with no screen open yet.
        AmountFormatter formatter = new AmountFormatter(RuntimeEnvironment.getApplication());
        // This row has a fixed past timestamp, so it must sort after the new one and show a full
        // date rather than a relative one.
        visit.db.execSQL("INSERT INTO notifications (title, description, date) VALUES"
                + " ('Sync', 'Old news', '2001-02-03 04:05:06.000')");
        // The first string is the text the first row is expected to show in its description view.
        formatter.showNotification("Inventory report is ready", "Report", 7);
        ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityMainMenu.class)).setup().get();
        ActivityNotification list = SettingsScreensTest.open(menu, R.string.menu_notifications, ActivityNotification.class);

        RecyclerView rows = list.findViewById(R.id.recycler_notification);
        // Visit.layout lays the RecyclerView out, so its rows exist as children and can be read.
        Visit.layout(rows);
        assertEquals(2, rows.getChildCount());
        assertEquals("Inventory report is ready", ((TextView) rows.getChildAt(0).findViewById(R.id.tvDescription)).getText().toString());
        // Only the "Today at " prefix is checked, because the time part depends on when the test
        // runs.
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.tvDate)).getText().toString().startsWith("Today at "));
        // An older row shows the month name, a two-digit day, the year and a 12-hour time with
        // AM/PM.
        assertEquals("February 03 2001, 4:05 AM", ((TextView) rows.getChildAt(1).findViewById(R.id.tvDate)).getText().toString());
    }
}
