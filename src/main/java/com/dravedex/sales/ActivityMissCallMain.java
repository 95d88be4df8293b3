package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.Time;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * Records a missed call on the customer opened from the route list: the rep picks a reason and may
 * add remarks; the position comes as the "lat" and "lng" string extras. Saving stores the missed
 * call, marks its route row as missed (visit status 1) and flags the routes for upload.
 */
public class ActivityMissCallMain extends AppCompatActivity {
    /** Reason type of the missed-call reasons in the reasons table. */
    private static final int MISS_CALL_REASONS = 2;

    private DatabaseHelper db;
    private Spinner reasonSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_misscallmain);
        setSupportActionBar((Toolbar) findViewById(R.id.misscall_toolbar));
        setTitle(R.string.miss_call);

        db = new DatabaseHelper(this);
        ArrayList<String> reasons = new ArrayList<>();
        Cursor cursor = db.getReasons(MISS_CALL_REASONS);
        while (cursor.moveToNext()) {
            reasons.add(cursor.getString(cursor.getColumnIndex("lname")));
        }
        cursor.close();
        reasonSpinner = (Spinner) findViewById(R.id.sprMissCallReason);
        reasonSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, reasons));
    }

    public void btnSave_click(View v) {
        Time now = new Time();
        now.setToNow();
        Object reason = reasonSpinner.getSelectedItem();
        // The list hands over a route row, except in "show all" (route type 3), where the row is
        // the customer's own and there is no route row to mark.
        int routeRowId = AppSettings.getInstance().getRouteType() == 3 ? 0 : AppSettings.getInstance().getLastOrderId();

        db.saveMissedCall(now.format("%Y-%m-%d %H:%M:%S"), routeRowId,
                AppSettings.getInstance().getCustomerId(), UserSession.getInstance().getUserId(),
                ((EditText) findViewById(R.id.txtRemarks)).getText().toString(),
                reason == null ? "" : reason.toString(),
                getIntent().getStringExtra("lat"), getIntent().getStringExtra("lng"));

        getSharedPreferences(getString(R.string.preference_synchronize), Context.MODE_PRIVATE).edit()
                .putBoolean(getString(R.string.pref_routes_unsync_key), true).apply();
        finish();
    }
}
