/*
 * Shows one customer's shop on a Google map and uses a distance check to control access to the
 * visit screen. onCreate resolves the selected session row to a customer row and a customer id and
 * publishes both to AppSettings. It also requests the map asynchronously and starts the
 * LocationTracker. onMapReady and onResume both call loadCustomerInfo, which fills the shop names
 * and adds a marker once the map exists. The tracker feeds currentLocation, which
 * isWithinCustomerRange compares with the session customer's stored GPS before startIfInRange
 * opens the visit.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dravedex.sfa1.Common.LocationTracker;
import com.dravedex.sfa1.Customer.ActivityCustomerDetails;
import com.dravedex.sfa1.Customer.ActivityCustomerGallery2;

public class ActivityCustomerMain extends AppCompatActivity implements LocationTracker.LocationListener2, OnMapReadyCallback {
    public static final String TAG = "ActivityCustomerMain";
    private final int retryCount = 5;
    int customerRowId;
    int customerId;
    DatabaseHelper db;
    /**
     * Latest fix from the tracker. It is null until the first callback, and then the range check
     * and the miss-call button use 0,0.
     */
    Location currentLocation;
    Location customerLocation;
    /**
     * Set to false by loadCustomerInfo when the customer's stored coordinates are blank.
     */
    Boolean useCurrentLocation = true;
    boolean loaded = false;
    ImageButton saveLocationButton;
    /**
     * Metres between the stored customer position and currentLocation. Each isWithinCustomerRange
     * call rewrites it, and startIfInRange reads it for the intent extra.
     */
    float distanceToCustomer;
    String shopName;
    private LocationTracker locationHelper;
    /**
     * Null until onMapReady stores it; showCustomerOnMap and btnSaveLocation_click do nothing
     * while it is null.
     */
    private GoogleMap map;
    private AmountFormatter numberParser;

    public ActivityCustomerMain() {
    }

    /**
     * Adds a marker at l with desc as its title and opens its info window, then centres the camera
     * there at zoom 14. The two moveCamera calls jump at once, and animateCamera eases to the same
     * target and zoom. hue is the marker colour in degrees, as
     * BitmapDescriptorFactory.defaultMarker takes it. Without a map the call is skipped, so
     * callers may run before onMapReady.
     */
    final void showCustomerOnMap(Location l, String desc, float hue) {
        if (this.map != null) {
            Log.d(TAG, l.toString());
            double lat = l.getLatitude();
            double lng = l.getLongitude();
            LatLng customerLatLng = new LatLng(lat, lng);
            MarkerOptions customerMarker = new MarkerOptions();
            customerMarker.position(customerLatLng);
            customerMarker.title(desc);
            customerMarker.icon(BitmapDescriptorFactory.defaultMarker(hue));
            this.map.addMarker(customerMarker).showInfoWindow();
            this.map.moveCamera(CameraUpdateFactory.newLatLng(customerLatLng));
            this.map.moveCamera(CameraUpdateFactory.zoomTo(14.0f));
            CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(customerLatLng, 14.0f);
            this.map.animateCamera(zoom);
        }
    }

    /**
     * Reads the session customer id, not the customerRowId field.
     * Also stores the computed distance in distanceToCustomer as a side effect.
     */
    private boolean isWithinCustomerRange() {
        // Coordinates are parsed through numberParser, not parseCoordinate. When the customer has
        // no row, both stay 0 and the distance is measured from 0,0.
        Cursor c = db.getCustomerGps(AppSettings.getInstance().getCustomerId());

        double lat2 = 0;
        double lng2 = 0;


        if (c.moveToFirst()) {
            lat2 = numberParser.parseDouble(c.getString(c.getColumnIndex("gpslat")));
            lng2 = numberParser.parseDouble(c.getString(c.getColumnIndex("gpslng")));
        }

        if (!c.isClosed()) c.close();

        double lat1 = 0;
        double lng1 = 0;

        // Without a fix the current position is also 0,0. With both positions missing the distance
        // is 0 and the check passes.
        if (currentLocation != null) {
            lat1 = currentLocation.getLatitude();
            lng1 = currentLocation.getLongitude();
        }

        Location custLoc = new Location("");
        custLoc.setLatitude(lat2);
        custLoc.setLongitude(lng2);

        Location myLoc = new Location("");
        myLoc.setLatitude(lat1);
        myLoc.setLongitude(lng1);

        // distanceTo returns metres; for example, two points 0.001 degrees of latitude apart are
        // about 111 m apart.
        distanceToCustomer = custLoc.distanceTo(myLoc);

        // The radius is compared directly with the distance in metres. With a radius of 100, a
        // distance of 150 returns false and a distance of 100 returns true, because only a
        // distance strictly greater than the radius fails.
        int maxRadius = db.getGeofencingRadius();

        // 0 means do not check radius
        if (maxRadius == 0)
            return true;

        // check if within distance
        return (distanceToCustomer > maxRadius) ? false : true;
    }

    /**
     * Reads the customer row for customerRowId and passes its pricegroup column to setMaxItems. It
     * shows name and altname, hiding the second label when altname is empty. It then either warns
     * that no location is stored or places a hue-30 marker at the parsed coordinates. Any
     * exception, for instance a null altname reaching length(), is only logged, and finally closes
     * the cursor.
     */
    private void loadCustomerInfo() {

        Cursor cursCust = null;
        try {
            TextView textShopName1 = (TextView) findViewById(R.id.textShopName1);
            TextView textShopName2 = (TextView) findViewById(R.id.textShopName2);

            cursCust = db.getCustomerDetail(customerRowId);
            if (cursCust.moveToFirst()) {
                AppSettings.getInstance().setMaxItems(cursCust.getInt(cursCust.getColumnIndex("pricegroup")));
                String shopName2 = cursCust.getString(cursCust.getColumnIndex("altname"));
                shopName = cursCust.getString(cursCust.getColumnIndex("name"));

                textShopName1.setText(shopName);
                if (shopName2.length() > 0)
                    textShopName2.setText(shopName2);
                else
                    textShopName2.setVisibility(View.GONE);

                String gpsLat = cursCust.getString(cursCust.getColumnIndex("gpslat"));
                String gpsLng = cursCust.getString(cursCust.getColumnIndex("gpslng"));
                // Blank or whitespace-only coordinates count as missing. Anything else goes
                // through parseCoordinate, so unparsable text becomes 0.0 instead of failing.
                if (gpsLat.trim().equals("") || gpsLng.trim().equals("")) {
                    Toast.makeText(this, "No customer location found! Showing current location", Toast.LENGTH_LONG).show();
                    useCurrentLocation = false;
                } else {
                    customerLocation = new Location(shopName);
                    customerLocation.setLatitude(parseCoordinate(gpsLat));
                    customerLocation.setLongitude(parseCoordinate(gpsLng));

                    showCustomerOnMap(customerLocation, shopName, 30.0f);
                }

            }
        } catch (Exception e) {
            Log.d("ActivityCustomerMain", String.valueOf(e.getMessage()));
        } finally {
            if (cursCust != null && !cursCust.isClosed()) cursCust.close();
        }
    }

    /**
     * Requests the map only while map is null, and onMapReady stores the result. onCreate and
     * onResume both call this before the callback arrives, so getMapAsync can be requested twice.
     */
    private void initMap() {
        if (map == null) {
            MapFragment g = (MapFragment) getFragmentManager().findFragmentById(R.id.CustomerLocationMap);
            g.getMapAsync(this);
        }
    }

    /**
     * The enabled state is set once, from onCreate, using isLocationUpdateAllowed for the session
     * customer id.
     */
    private void updateSaveButton() {
        if (db.isLocationUpdateAllowed(AppSettings.getInstance().getCustomerId()))
            saveLocationButton.setEnabled(true);
        else
            saveLocationButton.setEnabled(false);
    }

    /**
     * Called by the location helper when a location has been acquired.
     */
    @Override
    public void onLocationChanged(Location l) {
        // Only stores the fix and redraws nothing; the range check and the miss-call button read
        // the value later.
        this.currentLocation = l;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        if (this.map != null) {
            // A loadCustomerInfo call made from onResume before this point cannot place the
            // marker, so the load runs again here.
            loadCustomerInfo();
        }
    }

    /**
     * Returns 0.0 when the text is not a number; for example, "12,5" gives 0.0. A null argument
     * throws NullPointerException, which this method does not catch.
     */
    public Double parseCoordinate(String coordinate) {
        Double decCoord = 0.0;
        try {
            decCoord = Double.parseDouble(coordinate);//convert the string to Double
        } catch (NumberFormatException ex) {
        }
        return decCoord;
    }

    /**
     * Both detail buttons pass the session customer id as the CustomerID extra, not the customerId
     * field.
     */
    public void btnCamera_click(View v) {
        Intent i = new Intent(ActivityCustomerMain.this, ActivityCustomerGallery2.class);
        Bundle b = new Bundle();
        b.putInt("CustomerID", AppSettings.getInstance().getCustomerId());
        i.putExtras(b);
        startActivity(i);
    }

    public void btnCustInfo_click(View v) {
        Intent i = new Intent(ActivityCustomerMain.this, ActivityCustomerDetails.class);
        Bundle b = new Bundle();
        b.putInt("CustomerID", AppSettings.getInstance().getCustomerId());
        i.putExtras(b);
        startActivity(i);
    }

    /**
     * Nothing happens before the map is ready. The save itself runs in CustomerSaveClickListener
     * after the user confirms.
     */
    public void btnSaveLocation_click(View v) {
        try {
            if (this.map != null) {

                // check if gps is enabled
                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // Only the GPS provider is checked, so a network-only position still stops the
                // save here.
                boolean gpsStatus = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!gpsStatus) {
                    Toast.makeText(this, "GPS not enabled", Toast.LENGTH_LONG).show();
                    return;
                }

                // Back and outside touches cannot dismiss the dialog. Yes hands off to
                // CustomerSaveClickListener, and No does nothing.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.confirm_gps_location)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes, new CustomerSaveClickListener(this))
                        .setNegativeButton(R.string.no, null)
                        .show();
            }
        } catch (Exception e) {
            // Any exception, e.g. a missing location service, is shown to the user as a toast.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    // button press 'Miss call' from bottom bar
    public void buttonMC_click(View v) {

        // Current coordinates go as strings, with 0.0 for each when no fix has arrived yet.
        Intent i = new Intent(this, ActivityMissCallMain.class);
        if (this.currentLocation == null) {
            i.putExtra("lat", String.valueOf(0.0));
            i.putExtra("lng", String.valueOf(0.0));
        } else {
            i.putExtra("lat", String.valueOf(this.currentLocation.getLatitude()));
            i.putExtra("lng", String.valueOf(this.currentLocation.getLongitude()));
        }
        // CLEAR_TOP with SINGLE_TOP reuses an existing miss-call screen in the back stack and
        // removes the activities above it, and this screen then finishes itself.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(i);
        this.finish();

    }

    public void buttonSV_click(View v) {

        Intent intent = new Intent(ActivityCustomerMain.this, ActivityVisitMain.class);

        // Opening the visit screen always goes through the range check.
        startIfInRange(intent);

    }

    /**
     * Inside the radius, or when the radius is 0, the intent starts at once. Outside the radius
     * with geofencing enforced, an OK-only dialog stops it. Outside without enforcement, the user
     * may confirm, and the intent then carries the distance as geofencedistance.
     */
    public void startIfInRange(final Intent intent) {

        if (isWithinCustomerRange()) {

            startActivity(intent);

        } else {

            AlertDialog.Builder builder;

            // show error if geo-fencing enabled
            if (db.isGeofencingEnforced()) {
                builder = new AlertDialog.Builder(ActivityCustomerMain.this)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.error_exceed_distance_to_customer)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, null);
            } else {

                // The distance goes with the intent; the visit screen records it on the visit it
                // creates.
                intent.putExtra("geofencedistance", distanceToCustomer);

                builder = new AlertDialog.Builder(ActivityCustomerMain.this)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.gps_warning)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes, (dialog, which) -> {

                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                // Launch errors appear as a toast and do not escape the dialog
                                // callback.
                                Toast.makeText(getBaseContext(), String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
                            }

                        })
                        .setNegativeButton(R.string.cancel, null);

            }

            // show dialog with proper config
            builder.show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_customermain);

        Toolbar toolbar = (Toolbar) findViewById(R.id.route_toolbar);
        this.setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle(R.string.route);

        db = new DatabaseHelper(this);
        numberParser = new AmountFormatter(this);

        initMap();

        // Open mode 3 (the list's "show all") means the selected row is already the customer's
        // row. The mode stays, as the visit and the list read it again. In any other mode, the
        // selected row is a route entry resolved to its customer.
        if (AppSettings.getInstance().getSalesmanId() == 3) {
            customerRowId = AppSettings.getInstance().getLastOrderId();
        } else {
            customerRowId = db.getRouteCustomerId(AppSettings.getInstance().getLastOrderId());
        }

        customerId = db.getCustomerIdByRowId(customerRowId);
        // The session ids set here are the ones the range check and the button handlers read: the
        // row id, and through setDistanceLimit the customer id.
        AppSettings.getInstance().setRouteId(customerRowId);
        AppSettings.getInstance().setDistanceLimit(customerId);

        // set the 'save location' button
        saveLocationButton = (ImageButton) findViewById(R.id.btnSaveLocation);
        updateSaveButton();

        ImageButton btnToggleLocation = (ImageButton) this.findViewById(R.id.btnToggleLocation);

        this.locationHelper = new LocationTracker();
        // The tracker runs on the application context; onPause stops its updates and onResume
        // requests them again.
        this.locationHelper.start(getApplicationContext());
        this.locationHelper.setCallback(this);

        btnToggleLocation.setOnClickListener(new LocationToggleClickListener(this));
    }

    @Override
    protected void onPause() {
        this.locationHelper.stopLocationUpdates();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("onResume", "onResume");
        // finish only schedules the close, so the map, location and customer loading below still
        // run during this call.
        if (UserSession.getInstance().getUserId() == 0)
            finish();
        initMap();
        this.locationHelper.requestLocationUpdates();
        // Reloads the labels and the marker on each resume. While the map is still null, only the
        // labels and the missing-location toast take effect.
        loadCustomerInfo();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // no instance state is saved
    }
}
