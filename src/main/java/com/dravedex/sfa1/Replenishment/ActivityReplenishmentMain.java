package com.dravedex.sfa1.Replenishment;

import com.dravedex.sales.ActivityInfoReplenishDet;
import com.dravedex.sales.R;
import com.dravedex.sales.UserSession;
import com.dravedex.sfa1.DatabaseHelper;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists all replenishment requests with their state. The action button opens a new request and a
 * tapped request opens its detail screen.
 */
public class ActivityReplenishmentMain extends AppCompatActivity implements ReplenishmentAdapter.ItemClickListener {
    private DatabaseHelper db;
    private final List<ReplenishmentItem> items = new ArrayList<>();
    ReplenishmentAdapter listAdapter;

    void onActionClicked() {
        startActivity(new Intent(this, ActivityReplenishmentRequest.class));
    }

    @Override
    public void onItemClick(int position) {
        Intent detailReplenish = new Intent(this, ActivityInfoReplenishDet.class);
        Bundle b = new Bundle();
        b.putString("iid", String.valueOf(items.get(position).id));
        detailReplenish.putExtras(b);
        detailReplenish.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(detailReplenish);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replenishment_main);
        db = new DatabaseHelper(this);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.replenishment_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.replenish);

        RecyclerView list = (RecyclerView) findViewById(R.id.rvReplenishment);
        list.setLayoutManager(new LinearLayoutManager(this));
        listAdapter = new ReplenishmentAdapter(this, items);
        listAdapter.setItemClickListener(this);
        list.setAdapter(listAdapter);

        findViewById(R.id.btnNewRequest).setOnClickListener(new MainActionClickListener(this));
        findViewById(R.id.btnExit).setOnClickListener(new MainBackClickListener(this));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        UserSession session = UserSession.getInstance();
        int isLoggedIn = session.getLoginState();

        // Closes the list on resume once the session's login state is 0.
        if (isLoggedIn == 0) {
            finish(); // close the activity
            return;
        }

        // Reloaded on every resume, so a request confirmed meanwhile shows up.
        items.clear();
        try {
            // If loading the list fails, the error is logged and the list is left empty instead of
            // closing the screen.
            Cursor c = db.getReplenishments();
            while (c.moveToNext()) {
                ReplenishmentItem item = new ReplenishmentItem();
                item.id = c.getInt(c.getColumnIndex("_id"));
                item.number = c.getString(c.getColumnIndex("number"));
                item.reference = c.getString(c.getColumnIndex("appnumber"));
                item.remarks = c.getString(c.getColumnIndex("remarks"));
                item.date = c.getString(c.getColumnIndex("replenishdte"));
                item.status = db.getDocumentStatusDescription(c.getString(c.getColumnIndex("docid")));
                items.add(item);
            }
            c.close();
        }
        catch (Exception e) {
            Log.d("Activity_InfoReplenish", String.valueOf(e.getMessage()), e);
        }
        listAdapter.notifyDataSetChanged();
    }
}
