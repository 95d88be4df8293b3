/*
 * Lets the user choose and save a GPS position for one expense on a map. The map loads
 * asynchronously; when it is ready, ExpenseMapReadyListener stores it, and loadCustomerLocation
 * marks the stored coordinates or, when none are stored, sets currentLocationPending to false so
 * the next LocationTracker fix gets marked. Address search goes through the Geocoder on text
 * changes and on submit and fills addressResults, which the AddressResultAdapter shows; picking a
 * result moves the marker there. latitude and longitude hold the latest candidate position,
 * showMarker copies them into markerLatitude and markerLongitude, and SaveLocationClickListener
 * saves those after the user confirms.
 */
package com.dravedex.sfa1.Expenses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dravedex.sales.AmountFormatter;
import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sfa1.Common.LocationTracker;

import java.io.IOException;
import java.util.ArrayList;

public class ExpenseMapFragment extends Fragment
        implements LocationTracker.LocationListener2, SearchView.OnQueryTextListener, AddressResultAdapter.OnAddressSelectedListener {

    private View rootView;
    Context context;
    DatabaseHelper dbHelper;

    String expenseNo;
    boolean isNewExpense;

    AmountFormatter coordinateParser;
    private SQLiteDatabase database;
    private LocationTracker locationTracker;
    private Location targetLocation;
    private FloatingActionButton currentLocationFab;

    private RecyclerView searchResultList;
    private AddressResultAdapter searchResultAdapter;
    private SearchView searchView;

    MapView mapView;
    GoogleMap googleMap;
    Geocoder geocoder;

    private final int maxResults = 5;

    /**
     * When false, the next onLocationChanged marks the current position and sets it back to true,
     * so only one fix is marked each time. It starts true, so fixes are ignored until
     * loadCustomerLocation finds no stored position or the location button is tapped.
     */
    Boolean currentLocationPending = true;
    /**
     * Lets onQueryTextChange show the result list only once after each clearSearchResults.
     */
    boolean searchResultsHidden = true;

    /**
     * latitude and longitude are overwritten by every location fix and search; the marker pair
     * keeps the last marked position, which is what gets saved, and is 0, 0 until a marker is
     * shown.
     */
    double latitude = 0, longitude = 0, markerLatitude = 0, markerLongitude = 0;

    /**
     * Cleared and refilled in place, never replaced, because the adapter holds this same list.
     */
    private ArrayList<AddressResult> addressResults = new ArrayList<>();

    public static ExpenseMapFragment newInstance(String expenseNo, boolean isNewExpenses) {

        ExpenseMapFragment f = new ExpenseMapFragment();
        Bundle b = new Bundle();
        b.putString("ExpenseNO", expenseNo);
        b.putBoolean("IsNewExpenses", isNewExpenses);
        f.setArguments(b);
        return f;
    }

    /**
     * Does nothing until the map is ready. Earlier markers are not removed. The colour is a hue
     * given to defaultMarker, so stored, current and selected positions each get their own colour.
     */
    private void showMarker(String caption, float markerColor) {
        if (googleMap != null) {
            markerLatitude = latitude;
            markerLongitude = longitude;

            LatLng coordinate = new LatLng(latitude, longitude);
            MarkerOptions markeroption = new MarkerOptions();
            markeroption.position(coordinate);
            markeroption.title(caption);
            markeroption.icon(BitmapDescriptorFactory.defaultMarker(markerColor));

            googleMap.addMarker(markeroption).showInfoWindow();
            // The camera is centred and zoomed to 14 at once, then animated to the same target and
            // zoom.
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(coordinate));
            googleMap.moveCamera(CameraUpdateFactory.zoomTo(14));
            CameraUpdate location = CameraUpdateFactory.newLatLngZoom(coordinate, 14);
            googleMap.animateCamera(location);
        }
    }

    public static void hideKeyboard(Activity activity) {
        // Returns early when there is no activity, window or decor view to take a window token
        // from.
        if (activity == null || activity.getWindow() == null || activity.getWindow().getDecorView() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    // Fills the result list with matches in the configured country; returns whether any match was in it.
    private boolean searchAddress(String address) {
        // Asks the Geocoder for up to 10 candidates and keeps those whose country name equals
        // R.string.country. latitude and longitude end at the last kept match, which
        // onQueryTextSubmit then marks. For example, 10 candidates with 2 in the country leave 2
        // results and the second one's position, and return true. On IOException the list stays
        // cleared and false is returned.
        boolean result = false;
        addressResults.clear();

        try {
            ArrayList<Address> addressList = (ArrayList<Address>) geocoder.getFromLocationName(address, 10);

            for (Address item : addressList) {

                if (getString(R.string.country).equals(item.getCountryName())) {
                    latitude = item.getLatitude();
                    longitude = item.getLongitude();
                    addressResults.add(new AddressResult(item.getFeatureName(), item.getLatitude(), item.getLongitude(), item.getLocality()));

                    result = true;
                }

                searchResultAdapter.notifyDataSetChanged();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Takes the focused view's window token; a null view, when nothing has focus, is skipped.
     */
    private void hideSoftInput(View v) {
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Hides and empties the result list and sets searchResultsHidden, so the next text change
     * shows it again.
     */
    private void clearSearchResults() {
        searchResultList.setVisibility(View.GONE);
        searchResultsHidden = true;
        addressResults.clear();
        searchResultAdapter.notifyDataSetChanged();
    }

    /**
     * Called from the map-ready callback, so showMarker can draw. Stored coordinates are parsed by
     * coordinateParser. If either coordinate is 0, it counts as no stored position and the next
     * location fix is marked instead. Any exception is only logged.
     */
    final void loadCustomerLocation() {
        try {
            String customerName = getString(R.string.customer_location);
            Cursor data = dbHelper.getExpenseGps(expenseNo);
            if (data.moveToFirst()) {
                latitude = coordinateParser.parseDouble(data.getString(data.getColumnIndex("gps_lat")));
                longitude = coordinateParser.parseDouble(data.getString(data.getColumnIndex("gps_long")));
            }

            if (!data.isClosed()) {
                data.close();
            }

            if(latitude != 0 && longitude != 0){
                targetLocation = new Location(customerName);

                targetLocation.setLatitude(latitude);
                targetLocation.setLongitude(longitude);

                showMarker(customerName, 30.0F);
            } else {
                currentLocationPending = false;
            }

        } catch (Exception e) {
            Log.d("FragmentExpenseMap", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Marks the current position only when currentLocationPending is false, then sets it back, so
     * the marker is drawn once for each time it is requested.
     */
    private void showCurrentLocation() {
        if (currentLocationPending == false){
            showMarker(getString(R.string.current_location), 60.0F);
            currentLocationPending = true;
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // MapView needs the host's lifecycle calls passed to it; location updates stop here and in
        // onPause.
        mapView.onDestroy();
        locationTracker.stopLocationUpdates();
    }

    @Override
    public void onPause(){
        super.onPause();
        mapView.onPause();
        locationTracker.stopLocationUpdates();
    }

    /**
     * Restarts the location updates that onDestroy() and onPause() stop.
     */
    @Override
    public void onResume(){
        super.onResume();
        mapView.onResume();
        locationTracker.requestLocationUpdates();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The map and search views are set up once per instance: a retained instance reuses its
        // view, and an instance recreated after process death builds it again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_expensemap, container, false);

            searchView = (SearchView) rootView.findViewById(R.id.address_searchview);
            searchView.setOnQueryTextListener(this);
            searchView.setSubmitButtonEnabled(true);
            searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            searchView.setFocusable(true);
            searchView.setFocusableInTouchMode(true);
            searchView.requestFocus();

            // Focus is requested first and the keyboard hidden after, so the search box has focus
            // without the keyboard appearing.
            hideKeyboard(getActivity());

            mapView = (MapView) rootView.findViewById(R.id.mapView);
            geocoder = new Geocoder(context);

            // The map is created and resumed at once so it draws; onResume passes resume again
            // later.
            mapView.onCreate(savedInstanceState);
            mapView.onResume();

            try {
                // A failure here is only printed and setup goes on.
                MapsInitializer.initialize(getActivity().getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // googleMap stays null until this callback runs, so showMarker and showGpsConfirmation
            // do nothing before then.
            mapView.getMapAsync(new ExpenseMapReadyListener(this));

            currentLocationFab = (FloatingActionButton) rootView.findViewById(R.id.fab_show_current_location);
            currentLocationFab.setOnClickListener(
                    (View v) -> {
                        // Makes the next location fix get marked as the current position.
                        currentLocationPending = false;
                    }
            );

            final ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
            // Tapping close clears the results and empties the query; passing false to setQuery
            // keeps that from counting as a submit.
            closeButton.setOnClickListener(
                    (View v) -> {
                        clearSearchResults();
                        searchView.setQuery("", false);
                    }
            );


            ((EditText) searchView.findViewById(R.id.search_src_text)).setOnEditorActionListener(
                    (TextView v, int actionId, KeyEvent event) -> {
                        // The keyboard search key submits the current query and hides the
                        // keyboard; returning true consumes every editor action.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            onQueryTextSubmit(String.valueOf(searchView.getQuery()));
                            hideSoftInput(getActivity().getCurrentFocus());
                        }
                        return true;
                    }
            );

            searchResultList = (RecyclerView) rootView.findViewById(R.id.recycler_search_result);
            searchResultList.setLayoutManager(new LinearLayoutManager(context));

            // The adapter shares addressResults and reports picks back to this fragment.
            searchResultAdapter = new AddressResultAdapter(context, addressResults, this);
            searchResultList.setAdapter(searchResultAdapter);

        }

        return rootView;
    }

    @Override
    public void onAddressSelected(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;

        showMarker(getString(R.string.selected_location), 180.0F);
        clearSearchResults();
    }

    @Override
    public void onLocationChanged(Location location) {
        // The position is always updated, but a marker is drawn only when currentLocationPending
        // is false.
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();

        showCurrentLocation();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.options_expense_details, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            case android.R.id.home:
                getActivity().onBackPressed();
                return true;

            // Saving asks for confirmation first; the write happens in SaveLocationClickListener.
            case R.id.actionbar_save:
                showGpsConfirmation();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The retained instance is attached to each new activity; dialogs and toasts use the live one.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance is kept across configuration changes, which is why onCreateView can reuse
        // rootView.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        context = getContext();
        coordinateParser = new AmountFormatter(context);
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.openDatabase(context);

        if (getArguments() != null) {
            expenseNo = getArguments().getString("ExpenseNO");
            isNewExpense = getArguments().getBoolean("IsNewExpenses");
        }

        // Updates come to onLocationChanged; onResume requests them and onPause and onDestroy stop
        // them.
        locationTracker = new LocationTracker();
        locationTracker.start(context.getApplicationContext());
        locationTracker.setCallback(this);

    }

    /**
     * Does nothing before the map is ready. With the GPS provider off it shows a toast; otherwise
     * it opens a yes/no dialog that cannot be cancelled, and Yes saves the last marked position.
     * Any exception is shown as a toast.
     */
    public void showGpsConfirmation() {

        try {
            if (googleMap != null) {

                LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Toast.makeText(context, "GPS not enabled", Toast.LENGTH_LONG).show();
                } else {

                    new AlertDialog.Builder(context)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.confirm_gps_location)
                            .setCancelable(false)
                            .setPositiveButton(R.string.yes, new SaveLocationClickListener(this))
                            .setNegativeButton(R.string.no, null)
                            .show();
                }
            }

        } catch (Exception e) {

            Toast.makeText(context, String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public boolean onQueryTextChange(String query) {
        if (searchResultsHidden) {
            searchResultList.setVisibility(View.VISIBLE);
            searchResultsHidden = false;
        }

        if (query.length() > 3) {
            searchAddress(query);
        }

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (query.length() > 3) {
            if (!searchAddress(query)) {
                Toast.makeText(context, getString(R.string.no_location_found), Toast.LENGTH_SHORT).show();
            } else {
                showMarker(getString(R.string.selected_location), 180.0F);
            }
        }

        clearSearchResults();
        return true;
    }

}
