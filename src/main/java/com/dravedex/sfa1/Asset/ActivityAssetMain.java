/*
 * Lists the asset checks stored in the local database for one customer and lets the user start a
 * new check. onCreate opens the database, wires the add and exit buttons, builds the RecyclerView
 * over the shared assetChecks list and then loads the customer name. The add button launches
 * ActivityAssetCheck for a result, and a RESULT_OK reply reloads the list and shows a save toast.
 * refreshList empties and refills the same list object the adapter holds, so the adapter never has
 * to be replaced.
 */
package com.dravedex.sfa1.Asset;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dravedex.sales.AppSettings;
import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityAssetMain extends AppCompatActivity
{
    /**
     * Request code 10100 tags the ActivityAssetCheck launch, so onActivityResult can tell its
     * reply apart from other results.
     */
    private final int requestCode;
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    /**
     * This list is created in the constructor and handed to AssetListAdapter; it must be changed
     * in place and never reassigned, or the adapter would keep showing the old list.
     */
    private List<AssetCheckItem> assetChecks;
    private AssetListAdapter adapter;

    public ActivityAssetMain()
    {
        super();
        requestCode = 10100;
        assetChecks = new ArrayList<AssetCheckItem>();
    }

    /**
     * Joins custasset with assetstate and returns one AssetCheckItem per row, ordered by asset
     * number descending, with the state's lname used as the status.
     */
    private ArrayList<AssetCheckItem> loadAssets()
    {
        ArrayList<AssetCheckItem> outletAssets = new ArrayList<AssetCheckItem>();
        
        String query = "SELECT assetnumber AS number, "+
        "barcode, remarks, reason, createdte, filename, S.lname AS status " +
        " FROM custasset A JOIN assetstate S ON S.assetstateid = A.assetstateid " +
        " WHERE  customerid = "+AppSettings.getInstance().getDistanceLimit()+" order by assetnumber desc";
        
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        Cursor cursor = dbHelper.openDatabase(this).rawQuery(query, null);
        
        while (cursor.moveToNext())
        {
            AssetCheckItem asset = new AssetCheckItem();

            asset.filename = cursor.getString(cursor.getColumnIndex("filename"));
            asset.number = cursor.getString(cursor.getColumnIndex("number"));
            asset.barcode = cursor.getString(cursor.getColumnIndex("barcode"));
            asset.reason = cursor.getString(cursor.getColumnIndex("reason"));
            asset.status = cursor.getString(cursor.getColumnIndex("status"));
            asset.remarks = cursor.getString(cursor.getColumnIndex("remarks"));
            
            // createdte is read as "yyyy-MM-dd HH:mm:ss" and shown without seconds, so a time of
            // 14:05:30 appears as 14:05.
            String datetimestring = cursor.getString(cursor.getColumnIndex("createdte"));
            SimpleDateFormat serverdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat screendate = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            String dateTime = "";

            // If the value is null or does not match the pattern, the exception is caught here and
            // the row's date stays an empty string, so one bad row does not stop the load.
            try
            {
                Date date = serverdate.parse(datetimestring);
                dateTime = screendate.format(date);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            asset.date = dateTime;
            
            outletAssets.add(asset);
        }

        cursor.close();

        return outletAssets;
    }

    /**
     * Looks up the customer through dbHelper.getCustomerDetail using AppSettings' route id and
     * shows "name (code)". When no row comes back, the text view keeps its layout text. This needs
     * the dbHelper field, so it runs after onCreate has set it.
     */
    private void loadCustomerName()
    {
        TextView customer = (TextView) findViewById(R.id.tvCustNameCode);
        Cursor cursor = dbHelper.getCustomerDetail(AppSettings.getInstance().getRouteId());

        if (cursor.moveToFirst())
        {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String code = cursor.getString(cursor.getColumnIndex("code"));
            customer.setText(name + " (" + code + ")");
        }

        if (!cursor.isClosed())
        {
            cursor.close();
        }
    }

    private void setupRecyclerView()
    {
        RecyclerView assetChecksRecycleView = (RecyclerView) this.findViewById(R.id.rvAssetChecks);
        assetChecksRecycleView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AssetListAdapter(this, assetChecks);
        assetChecksRecycleView.setAdapter(adapter);
        this.refreshList();
    }

    private void setupListeners()
    {
        FloatingActionButton fabAdd = (FloatingActionButton) this.findViewById(R.id.fab_add);
        fabAdd.setOnClickListener(new AssetAddClickListener(this));

        setupRecyclerView();

        Button btnExit = (Button) this.findViewById(R.id.btnExit);
        btnExit.setOnClickListener(new AssetExitClickListener(this));
    }

    /**
     * Both coordinates are sent as empty strings, so ActivityAssetCheck hands an empty latitude
     * and longitude to its fragment.
     */
    final void openAssetCheck()
    {
        Intent intent = new Intent(this, ActivityAssetCheck.class);
        intent.putExtra("latitude", "");
        intent.putExtra("longitude", "");
        this.startActivityForResult(intent, this.requestCode);
    }

    /**
     * Rebuilds the shared list from the database and sets the llNoData view to visible when no
     * rows come back, or to gone otherwise.
     */
    private void refreshList()
    {
        assetChecks.clear();
        assetChecks.addAll(loadAssets());

        if (assetChecks.size() == 0)
        {
            View empty = findViewById(R.id.llNoData);
            empty.setVisibility(View.VISIBLE);
        }
        else
        {
            adapter.notifyDataSetChanged();
            View empty = findViewById(R.id.llNoData);
            empty.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results that carry other request codes pass straight to the superclass.
        if (requestCode == this.requestCode)
        {
            // A cancelled check leaves the list untouched.
            if (resultCode == RESULT_OK)
            {
                this.refreshList();
                Toast.makeText(this, this.getString(R.string.save_successful), Toast.LENGTH_SHORT).show();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_main);

        dbHelper = new DatabaseHelper(this);
        database = dbHelper.openDatabase(this);

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.assetcheck_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close);
        this.setTitle(R.string.assets);

        setupListeners();
        loadCustomerName();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The home item, shown as the close icon set in onCreate, triggers back navigation; the
        // method still returns the result of super.onOptionsItemSelected.
        if (item.getItemId() == android.R.id.home)
        {
            this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
