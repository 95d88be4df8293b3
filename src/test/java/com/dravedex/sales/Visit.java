package com.dravedex.sales;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.View;

import com.dravedex.sfa1.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Instant;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: a visit to the Shop (user 5) on the visit hub, and the screens its buttons start. */
final class Visit {
    final SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).database;
    ActivityVisitMain hub;

    Visit() {
        // Screens date their rows with the app's clock and filter them by SQLite's: one clock.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        Shop.insert(db, "", "");
        UserSession.getInstance().setUserId(5);
        // As the customer screen leaves the session for a shop opened from the "all customers" list.
        AppSettings.getInstance().setSalesmanId(3);
        AppSettings.getInstance().setCurrentRowId(Shop.ROW);
        AppSettings.getInstance().setRouteId(Shop.ROW);
        AppSettings.getInstance().setDistanceLimit(Shop.CUSTOMER);
    }

    Activity startHub() {
        hub = Robolectric.buildActivity(ActivityVisitMain.class).setup().get();
        return hub;
    }

    /** Clicks the view with this label or id name on the screen and sets up the screen it starts. */
    static Activity click(Activity on, String label) {
        AppStart.find(on.getWindow().getDecorView(), label).performClick();
        return started(on);
    }

    static Activity started(Activity from) {
        ShadowLooper.idleMainLooper();
        return startedFrom(shadowOf(from).getNextStartedActivity());
    }

    static Activity startedFrom(Intent next) {
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    String one(String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Lays a list out so that its rows are child views. */
    static void layout(View view) {
        ShadowLooper.idleMainLooper();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
    }
}
