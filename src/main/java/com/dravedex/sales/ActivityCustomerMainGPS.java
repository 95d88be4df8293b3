/*
 * Shows the device's live position in an embedded Google Maps web page and lets the user save it
 * as the stored GPS of the customer whose row id is in AppSettings.getRouteId. onResume picks the
 * best enabled provider for fine accuracy and subscribes GpsLocationListener. Each fix from the
 * listener updates lastLocation and reloads the map page. btnOK_click writes lastLocation to the
 * database, and the updates are removed only in onDestroy.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

public class ActivityCustomerMainGPS extends Activity {


	private DatabaseHelper 	db;
	LocationManager 	locationManager;
	LocationListener 	locationListener;
	/**
	 * Most recent fix. It is null until the first update, and while null btnOK_click reports no
	 * data.
	 */
	Location 			lastLocation;

	/**
	 * Each fix replaces lastLocation and redraws the map. Provider and status changes are only
	 * reported as short toasts.
	 */
	private class GpsLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location loc) {

			if (loc!=null) {
				lastLocation = loc;
				showMapLocation(String.valueOf(lastLocation.getLatitude()),String.valueOf(lastLocation.getLongitude()));

			}

        }

        @Override
        public void onProviderDisabled(String provider) {
            Toast.makeText(getBaseContext(), "Provider: " + provider + " disabled", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onProviderEnabled(String provider) {
            Toast.makeText(getBaseContext(), "Provider: " + provider + " enabled", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

            String state = "";
            // Status codes other than these three leave state empty, so the toast shows only the
            // provider name.
            if (status == LocationProvider.AVAILABLE) state      	  = "available";
            if (status == LocationProvider.TEMPORARILY_UNAVAILABLE)  state = "temporarily unavailable";
            if (status == LocationProvider.OUT_OF_SERVICE) 		  state = "out of service";
            Toast.makeText(getBaseContext(), provider + " " + state, Toast.LENGTH_SHORT).show();

        }
	}

	private void loadShopName() {
		TextView textShopName1 = (TextView) findViewById(R.id.textShopName1);
		
		// The row id comes from the session, where ActivityCustomerMain stores it through
		// setRouteId.
		Cursor cursCust = db.getCustomerDetail(AppSettings.getInstance().getRouteId());
		if (cursCust.moveToFirst()) {
			String   shopName1 	    = cursCust.getString(cursCust.getColumnIndex("name"));			
			textShopName1.setText(shopName1);
		}
		if (!cursCust.isClosed()) cursCust.close();
	}

	/**
	 * Builds a maps URL in which z=18 sets the zoom, ll the centre and q the marker query, with
	 * centre and query set to the same point. For example, 1.5 and 103.8 give
	 * ?z=18&ll=1.5,103.8&q=1.5,103.8. The listener calls this on every fix, so the page reloads
	 * each time.
	 */
	public void showMapLocation(String Lat, String Lng) {

        Log.v("UpdateWebView",Lat + ":" + Lng);

        WebView browser     = (WebView) findViewById(R.id.webviewLocationMap);
		
	    String  url   	 	= "https://maps.google.com/?z=18" +  "&ll=" + Lat + "," + Lng + "&q=" + Lat + "," + Lng;
	    			
		TextView gpsLoc  	= (TextView) findViewById(R.id.txtLocation);		
		gpsLoc.setText("GPS:"+Lat + "," + Lng);

		WebSettings webSettings = browser.getSettings();
			webSettings.setBuiltInZoomControls(true);
		browser.getSettings().setJavaScriptEnabled(true);
	    
		// set a webview client inside the activity rather than an external browser
		browser.setWebViewClient(new WebViewClient());
		browser.loadUrl(url);
    }

    public void btnExit_click(View v) {

        this.finish();

    }	
	
	public void btnOK_click(View v) {

        String message = "";
		try {
		
			if (lastLocation!=null) 
			{
				
				String lat = String.valueOf(lastLocation.getLatitude());
				String lng = String.valueOf(lastLocation.getLongitude());			
	
				Toast.makeText(this, "Lat:"+lat+", Long:"+lng, Toast.LENGTH_LONG).show();
				
				// Coordinates are stored as the decimal strings from String.valueOf, keyed by the
				// session row id.
				db.updateCustomerGps(AppSettings.getInstance().getRouteId(), lat, lng);

                message = getString(R.string.save_successful);

			} else {

                message = getString(R.string.err_no_data);

            }

		} catch (Exception e) {

			message = e.getMessage();

            Log.v("btnSaveGPS_click",String.valueOf(e.getMessage()));

		}

        // The dialog appears in every case, with the success text, the no-data text or the
        // exception message.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, null)
                .show();

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customermaingps);
		
		ActionBar actionbar = getActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
		
		db = new DatabaseHelper(this);
		
		try {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			locationListener = new GpsLocationListener();
			loadShopName();
		} catch(Exception e) {

            Log.d("ActivityCustomerMainGPS:onCreate()",String.valueOf(e.getMessage()));

			// A failure during setup closes the screen at once.
			this.finish();
		}
	}
	
	@Override
	public void onDestroy() {		
		super.onDestroy();
		// Pairs with requestLocationUpdates in onResume, so updates keep running while the screen
		// is paused.
		locationManager.removeUpdates(locationListener);
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
        Log.v("onResume","onResume");
        
        if (UserSession.getInstance().getUserId() == 0) this.finish();

		// get the best location provider (GPS/WIFI)
		Criteria criteria = new Criteria();

		// Fine accuracy and high horizontal accuracy favour a precise provider. Cost is allowed,
		// and altitude, bearing and speed are not required.
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setSpeedRequired(false);
		criteria.setCostAllowed(true);
		criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
		criteria.setVerticalAccuracy(Criteria.ACCURACY_MEDIUM);
		criteria.setBearingAccuracy(Criteria.ACCURACY_LOW);
		criteria.setSpeedAccuracy(Criteria.ACCURACY_LOW);

		// With true, getBestProvider considers only enabled providers and may return null. In that
		// case no updates are requested and the map stays empty.
		String best = locationManager.getBestProvider(criteria, true);

		// A minimum time and distance of 0 ask for every update the provider produces.
		if (best != null) locationManager.requestLocationUpdates(best, 0, 0, locationListener);

	}
	
}
