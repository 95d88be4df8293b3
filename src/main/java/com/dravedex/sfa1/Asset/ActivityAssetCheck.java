/*
 * Hosts one asset-check fragment under a toolbar whose up arrow and a previous button both go to
 * onBackPressed. onCreate reads latitude and longitude from the intent extras and passes them to
 * AssetCheckFragment.Companion.newInstance. The fragment is added only on a fresh start, so after
 * a restore the fragment the system recreated is kept. onResume closes the screen when the session
 * has no salesman id or the distance limit setting is zero.
 */
package com.dravedex.sfa1.Asset;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Button;

import com.dravedex.sales.AppSettings;
import com.dravedex.sales.R;
import com.dravedex.sales.UserSession;

public class ActivityAssetCheck extends AppCompatActivity
{
    private Button previousButton;
    /**
     * These start as empty strings, so the fragment gets non-null values when the intent has no
     * extras bundle; a bundle that lacks these keys still overwrites them with null.
     */
    private String latitude = "";
    private String longitude = "";

    private void showDetailFragment()
    {
        AssetCheckFragment fragment = AssetCheckFragment.Companion.newInstance(this.latitude, this.longitude);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, fragment);
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_check);

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.assetcheck_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        this.setTitle(R.string.title_asset_check);

        this.previousButton = (Button) this.findViewById(R.id.button_previous);
        this.previousButton.setOnClickListener(new AssetCheckBackListener(this));

        // The extras are read before showDetailFragment runs, because newInstance takes the
        // coordinates at the moment the fragment is created.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null)
        {
            latitude = bundle.getString("latitude");
            longitude = bundle.getString("longitude");
        }

        if (savedInstanceState == null)
        {
            this.showDetailFragment();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // android.R.id.home is the toolbar up arrow enabled above.
        if (item.getItemId() != android.R.id.home)
        {
            return super.onOptionsItemSelected(item);
        }

        this.onBackPressed();
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // This check runs on every resume, not only at creation, so coming back to this screen
        // after the session has ended closes it.
        if (UserSession.getInstance().getSalesmanId() == 0)
        {
            this.finish();
        }
        
        if (AppSettings.getInstance().getDistanceLimit() == 0)
        {
            this.finish();
        }
    }
}
