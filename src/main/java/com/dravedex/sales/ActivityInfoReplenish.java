package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Lists all replenishment requests and opens the detail screen for a request when its row is
 * tapped.
 */
public class ActivityInfoReplenish extends AppCompatActivity {
    private DatabaseHelper db;
    ReplenishListAdapter listAdapter;

    private AdapterView.OnItemClickListener createItemClickListener() {
        return new ReplenishItemClickListener(this);
    }

    public void btnExit_click(View v) {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inforeplenish);
        db = new DatabaseHelper(this);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.replenishment_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().d(true);
        setTitle(R.string.replenish);

        try {
            // If loading the list fails, the error is logged and the list is left empty instead of
            // closing the screen.
            ListView lv = (ListView) findViewById(R.id.listviewReplenish);
            listAdapter = new ReplenishListAdapter(this, db.getReplenishments());
            lv.setAdapter(listAdapter);
            lv.setOnItemClickListener(createItemClickListener());
        }
        catch (Exception e) {
            Log.d("Activity_InfoReplenish", e.getMessage().toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        UserSession session = UserSession.getInstance();
        int isLoggedIn = session.getLoginState();

        // Closes the list on resume once the session's login state is 0.
        if (isLoggedIn == 0) {
            finish(); // close the activity
        }
    }
}
