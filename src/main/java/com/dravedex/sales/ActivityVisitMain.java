/*
 * Runs one customer visit. onCreate clears the shop baskets, starts location tracking, and loads
 * the blocked and over-credit flags; startVisit then records a visit row (and, for list types 2
 * and 3, a new route row), and showShopInfo fills the header. The button handlers open each visit
 * feature, gating order entry on the customer flags and gating van sales and returns on an
 * assigned vehicle. Each location fix is written to the visit row while tracking is active between
 * onResume and onPause. Shared state lives in the AppSettings and UserSession singletons: the new
 * visit id is stored through setWarehouseId and the start time through setToken. Both the back key
 * and the end-visit button go through endVisit, whose dialogs clear the baskets only on
 * confirmation.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.Time;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dravedex.sfa1.CallNotes.ActivityCallNotesMain2;
import com.dravedex.sfa1.Collection.ActivityCollectionInvoice2;
import com.dravedex.sfa1.Report.ActivityStockTakeReport;
import com.dravedex.sfa1.Common.LocationTracker;
import com.dravedex.sfa1.Synchronization.SynchronizeDataIntentService;
import com.dravedex.sfa1.Announcements.ActivityAnnouncements;
import com.dravedex.sfa1.Asset.ActivityAssetMain;
import com.dravedex.sfa1.Sales.ActivitySalesProductMain;
import com.dravedex.sfa1.Survey.ActivitySurvey;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Receives location fixes from LocationTracker through the LocationListener2 callback.
 */
public class ActivityVisitMain extends AppCompatActivity implements LocationTracker.LocationListener2 {
	
    private final String logTag = ActivityVisitMain.class.getSimpleName();
    
    private AmountFormatter visitManager;
    DatabaseHelper dataAccess;
    LocationTracker locationProvider;
    
	Location currentLocation;
	
	/**
	 * Both flags are read once in onCreate for the customer id returned by getDistanceLimit and
	 * stay fixed for the life of the screen.
	 */
	boolean customerBlocked = false;
	boolean customerOverCredit = false;
	
	/**
	 * Stays 0 until startVisit inserts the visit row. Location fixes are written against this id.
	 */
	int visitId = 0;
	
    /**
     * Baskets are cleared only when the user confirms the dialog, so cancelling keeps them.
     */
    private void endVisit() {
    	
    	// Becomes true only when getReasons(5) returns at least one row. The names come from the
    	// "lname" column, in cursor order.
    	boolean noActivityReasonLoaded = false;
    	
    	Cursor reasons = dataAccess.getReasons(5);
    	ArrayList<String> reasonNames = new ArrayList<String>();
    	
    	if(reasons.moveToFirst()) {
    		noActivityReasonLoaded = true;
    		while(!reasons.isAfterLast()) {
    			reasonNames.add(reasons.getString(reasons.getColumnIndex("lname")));
    			reasons.moveToNext();
    		}
    	}
    	
    	if(!reasons.isClosed()) {
    		reasons.close();
    	}
    	
    	// syncEnabled is set to false by startVisit and set to true by ReturnsConfirmClickListener
    	// after a return is saved. A visit with a saved return, or with no reasons loaded, gets a
    	// plain yes/cancel confirmation. Otherwise the user must pick a reason.
    	if(AppSettings.getInstance().syncEnabled || !noActivityReasonLoaded) {
    		new AlertDialog.Builder(this)
				.setTitle(R.string.end_visit_title)
				.setMessage(R.string.end_visit_warning)
				.setCancelable(false)
				.setPositiveButton(R.string.yes, clearBasketsThen(new VisitMainEndListener(this)))
				.setNegativeButton(R.string.cancel, null)
				.show();
    	}
    	else {
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		
    		// The spinner is handed to VisitMainSaveListener so it can read the chosen reason
    		// after the dialog is confirmed.
    		final View reasonsView = View.inflate(this, R.layout.dialog_dropdownlist, null);
    		final Spinner sprNoActivityReason = (Spinner) reasonsView.findViewById(R.id.sprNoActivityReason);
        	String[] strReasons = reasonNames.toArray(new String[reasonNames.size()]);
        	
        	ArrayAdapter<String> reasonAdapter = new ArrayAdapter<String>(this, 
        			android.R.layout.simple_spinner_dropdown_item, strReasons);
        	sprNoActivityReason.setAdapter(reasonAdapter);
        	
        	builder.setView(reasonsView);
        	
        	builder.setTitle(getString(R.string.end_visit));
        	builder.setMessage(getString(R.string.err_title_reasonnoactivity));
        	builder.setCancelable(true);
			
			builder.setPositiveButton(R.string.msg_confirm, 
					clearBasketsThen(new VisitMainSaveListener(this, sprNoActivityReason)));
			builder.setNegativeButton(R.string.cancel, null);
			
			final AlertDialog confirmDialog = builder.create();
			// Unlike the plain confirmation, which cannot be cancelled, this dialog closes on back
			// or on an outside tap without clearing anything.
			confirmDialog.setCanceledOnTouchOutside(true);
			confirmDialog.show();
    	}
    }
    
    /**
     * Wraps a dialog listener so the baskets are emptied before it runs, so the wrapped listener
     * always sees empty baskets. Cancel buttons pass null, so cancelling leaves the baskets
     * untouched.
     */
    private DialogInterface.OnClickListener clearBasketsThen(final DialogInterface.OnClickListener next) {
    	return new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			clearBaskets();
    			next.onClick(dialog, which);
    		}
    	};
    }
    
    private void startVisit() {
    	try {
    		Time today = new Time();
    		today.setToNow();
    		
			// The date alone is used for the route row, and the full timestamp is used for the
			// visit row and shown as the start time.
			String currentDate = today.format("%Y-%m-%d");
			String currentDateTime = today.format("%Y-%m-%d %H:%M:%S");
			
			int currentWeek = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
			// The value from getSalesmanId is used as the list type, and the value from
			// getDistanceLimit is used as the customer id.
			int listType = AppSettings.getInstance().getSalesmanId();
			int customerId = AppSettings.getInstance().getDistanceLimit();
			
			Log.d("ListType", String.valueOf(listType));
			
			String[] prefKeys = new String[] {"1", 
											  "2",
											  "20", 
											  "4",
											  "5", 
											  "21",
											  "22",
											  "14"};
			
			// Values are assigned by index, so getPrefixes must return at least eight values in
			// the same order as prefKeys. For example, prefValues[0] belongs to key "1" and goes
			// to setServerUrl.
			String[] prefValues = dataAccess.getPrefixes(prefKeys);
			
			AppSettings.getInstance().setServerUrl(prefValues[0]);
			AppSettings.getInstance().setDisplayName(prefValues[1]);
			AppSettings.getInstance().setBranchName(prefValues[2]);
			AppSettings.getInstance().setCompanyName(prefValues[3]);
			AppSettings.getInstance().setUserId(prefValues[4]);
			AppSettings.getInstance().setAccountCode(prefValues[5]);
			AppSettings.getInstance().setWarehouseCode(prefValues[6]);
			AppSettings.getInstance().setSessionKey(prefValues[7]);
			
			// For list types 2 and 3, a new route row is saved, its id is stored through
			// setLastOrderId, and setCustomerId is reset to 0. Other types reuse whatever id
			// getLastOrderId already holds.
			if(listType == 3 || listType == 2) {
				long routeId = dataAccess.saveRoute(0, UserSession.getInstance().getUserId(), currentWeek, 
						currentDate, customerId, 0);
				
				AppSettings.getInstance().setLastOrderId((int)routeId);
				AppSettings.getInstance().setCustomerId(0);
				
				Log.d("Route _ID", String.valueOf(routeId));
			}
    	
	    	int routeId = AppSettings.getInstance().getLastOrderId();
	    	// The row id returned by insertVisit is narrowed to int and becomes the id of this
	    	// visit.
	    	visitId = (int) dataAccess.insertVisit(currentDateTime, routeId, customerId, UserSession.getInstance().getUserId());
	    	
	    	SharedPreferences sharedPrefs = getSharedPreferences(getString(R.string.preference_synchronize), Context.MODE_PRIVATE);
	    	// Sets the routes-unsynced flag in the synchronize preferences once a visit exists.
	    	sharedPrefs.edit().putBoolean(getString(R.string.pref_routes_unsync_key), true).apply();
	    	
	    	// The visit id is stored through setWarehouseId. ReturnsConfirmClickListener later
	    	// reads it back as the visitid filter for returnbasket.
	    	AppSettings.getInstance().setWarehouseId(visitId);
	    	// A visit started outside the geofence records how far from the customer it began.
	    	if (getIntent().hasExtra("geofencedistance")) {
	    		dataAccess.updateGeofenceRadius(getIntent().getFloatExtra("geofencedistance", 0f), visitId);
	    	}
	    	// The start time stored through setToken is what showShopInfo displays.
	    	AppSettings.getInstance().setToken(currentDateTime);
	    	AppSettings.getInstance().syncEnabled = false;
	    	
    	}
    	catch(Exception ex) {
    		// The error is rethrown so that onCreate's catch finishes the activity instead of
    		// leaving a visit without an id.
    		Log.d(logTag, String.valueOf(ex.getMessage()), ex);
    		throw new RuntimeException(ex);
    	}
    }
    
    /**
     * Empties all ten basket tables. onCreate clears only shopbasket and vanshopbasket.
     */
    private void clearBaskets() {
		dataAccess.clearTable("collinvbasket");
		dataAccess.clearTable("collpaybasket");
		dataAccess.clearTable("promo_valid");
		dataAccess.clearTable("promo_valid_products");
		dataAccess.clearTable("promo_incentive_basket");
		dataAccess.clearTable("promo_condition_basket");
		dataAccess.clearTable("replenishbasket");
		dataAccess.clearTable("returnbasket");
		dataAccess.clearTable("shopbasket");
		dataAccess.clearTable("vanshopbasket");
	}
    
    private void showShopInfo() {
    	TextView txtShopTitle1 = (TextView) findViewById(R.id.textShopName1);
    	TextView txtShopTitle2 = (TextView) findViewById(R.id.textShopName2);
    	
    	TextView txtStartVisitTime = (TextView) findViewById(R.id.textStartVisitTime);
    	txtStartVisitTime.setText(AppSettings.getInstance().getToken());
    	
    	// The customer is looked up by the value from getRouteId. The first line shows the name
    	// with the code, for example "Store A (C001)".
    	Cursor customerInfo = dataAccess.getCustomerDetail(AppSettings.getInstance().getRouteId());
		
    	if(customerInfo.moveToFirst()) {
			String shopName = customerInfo.getString(customerInfo.getColumnIndex("name"));
			String shopCode = customerInfo.getString(customerInfo.getColumnIndex("code"));
			
			shopName += " (" + shopCode + ")";
				
			txtShopTitle1.setText(shopName);
			
			String strAltName = customerInfo.getString(customerInfo.getColumnIndex("altname"));
			// An empty alternate name hides the second title line instead of leaving a blank line.
			if (strAltName.length() > 0) {
				txtShopTitle2.setText(strAltName);
			}
			else {
				txtShopTitle2.setVisibility(View.GONE);
			}
		}
    	if(!customerInfo.isClosed())
    		customerInfo.close();
    }
    
    final void startUpload() {
    	// Asks SynchronizeDataIntentService for an upload only, marked as not part of login.
    	Intent dataSync = new Intent(getApplicationContext(), SynchronizeDataIntentService.class);
    	dataSync.putExtra("isLogin", false);
    	dataSync.putExtra("singleTask", "upload");
		startService(dataSync);
	}
    
    @Override
	public void onLocationChanged(Location location) {
		// Every fix overwrites the GPS stored on the visit row, so the row keeps the last known
		// position.
		this.currentLocation = location;
		dataAccess.updateVisitGps(visitId, String.valueOf(currentLocation.getLatitude()), String.valueOf(currentLocation.getLongitude()));
	}

    @Override
    protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.activity_visitmain);
		
		dataAccess = new DatabaseHelper(this);
		
		// Shop and van-shop baskets left from an earlier visit are emptied when a new visit opens.
		dataAccess.clearTable("shopbasket");
		dataAccess.clearTable("vanshopbasket");
		
		visitManager = new AmountFormatter(this);
		locationProvider = new LocationTracker();
		// Tracking is started before the callback is attached. onResume then requests the updates.
		locationProvider.start(getApplicationContext());
		locationProvider.setCallback(this);
		
		final Toolbar toolbar = (Toolbar) findViewById(R.id.visitmain_toolbar);
		setSupportActionBar(toolbar);
		
		// The flags are loaded before startVisit, using the customer id from getDistanceLimit.
		customerBlocked = dataAccess.isCustomerBlocked(AppSettings.getInstance().getDistanceLimit());
		customerOverCredit = dataAccess.isCreditExceeded(AppSettings.getInstance().getDistanceLimit());
		
		// If startVisit or showShopInfo throws, the screen is logged and closed instead of showing
		// a half-built visit.
		try {
			startVisit();
			showShopInfo();
		}
		catch (Exception ex) {
			Log.d(logTag, String.valueOf(ex.getMessage()));
			finish();
		}
	}

    public void btnAssets_click(View v) {
	    Intent i = new Intent(this, ActivityAssetMain.class);
	    // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target screen instead of
	    // stacking a second copy.
	    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    startActivity(i);
    }

    public void btnCallNotes_click(View v) {
	    Intent i = new Intent(this, ActivityCallNotesMain2.class);
	    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    startActivity(i);
    }
    
    public void btnCollection_click(View v) {
    	Intent i = new Intent(this, ActivityCollectionInvoice2.class);
	    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    startActivity(i);
    }
    
    public void btnEndVisit_click(View v) {
    	endVisit();
    }
    
    public void btnInfo_click(View v) {
    	Intent i = new Intent(this, ActivityTransactionMain.class);
	    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    startActivity(i);
    }

    public void btnProOrders_click(View v) {
    	// Blocked status is checked first, so a customer who is both blocked and over credit sees
    	// only the blocked message.
    	if(customerBlocked) {
    		Toast.makeText(this, getResources().getString(R.string.msg_customerblocked), Toast.LENGTH_SHORT).show();
    	}
    	else if(customerOverCredit) {
    		Toast.makeText(this, getResources().getString(R.string.msg_customerovercredit), Toast.LENGTH_SHORT).show();
    	}
    	else {
    		Intent intent = new Intent(this, ActivitySalesProductMain.class);
    		intent.putExtra("sales_type", "presales");
    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
    				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		startActivity(intent);
    	}
    }

    public void btnReturns_click(View v) {
    	// Returns require a vehicle id greater than 0 for the current user.
    	int vehicleId = dataAccess.getUserVehicleId(UserSession.getInstance().getUserId());
    	
    	if(vehicleId <= 0) {
    		Toast.makeText(this, getResources().getString(R.string.msg_novehicleassigned), Toast.LENGTH_SHORT).show();
    	}
    	else {
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);    		
        	
        	String[] strConditions = new String[] {getResources().getString(R.string.condition_good),
        			getResources().getString(R.string.condition_bad)};
        	
        	builder.setCancelable(true);
        	builder.setTitle(R.string.message_returncondition);
        	// No condition is preselected (index -1). The choice is handled by
        	// VisitMainReturnChoiceListener.
        	builder.setSingleChoiceItems(strConditions, -1, new VisitMainReturnChoiceListener(this));
        	
        	builder.setNegativeButton(R.string.cancel, new VisitMainDismissListener(this));
        	
        	final AlertDialog confirmDialog = builder.create();
			confirmDialog.setCanceledOnTouchOutside(true);
			confirmDialog.show();
    	}
    }

    public void btnSalesHistory_click(View v) {
    	Intent i = new Intent(this, ActivityCustomerSales.class);
    	Bundle b = new Bundle();
    	
    	// The shop id is passed as a string taken from getRouteId, the same value showShopInfo
    	// uses for the customer lookup.
    	b.putString("shopid", String.valueOf(AppSettings.getInstance().getRouteId()));
    	
    	i.putExtras(b);
	    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    startActivity(i);
    }
    
    public void btnStockTakeReport_click(View v) {
    	Intent i = new Intent(this, ActivityStockTakeReport.class);
    	Bundle b = new Bundle();
    	
    	// The customer id is passed as an int taken from getDistanceLimit.
    	b.putInt("customerid", AppSettings.getInstance().getDistanceLimit());
    	
    	i.putExtras(b);
	    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    startActivity(i);
    }
    
    public void btnStockTake_click(View v) {
    	Intent i = new Intent(this, com.dravedex.sfa1.StockTake.ActivityStockTakeMain.class);
	    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    startActivity(i);
    }
    
    public void btnSurvey_click(View v) {
    	Intent i = new Intent(this, ActivitySurvey.class);
	    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    startActivity(i);
    }

    public void btnVanSales_click(View v) {
    	// Van sales is gated on blocked status and an assigned vehicle, but not on the over-credit
    	// flag.
    	if(customerBlocked) {
    		Toast.makeText(this, getResources().getString(R.string.msg_customerblocked), Toast.LENGTH_SHORT).show();
    	}
    	else {
    		int vehicleId = dataAccess.getUserVehicleId(UserSession.getInstance().getUserId());
    		
    		if(vehicleId <= 0) {
    			Toast.makeText(this, getResources().getString(R.string.msg_novehicleassigned), Toast.LENGTH_SHORT).show();
    		}
    		else {
    			Intent intent = new Intent(getBaseContext(), ActivitySalesProductMain.class);
	    		intent.putExtra("sales_type", "vansales");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
    		}
    	}
    }
    
    @Override
    public void onBackPressed() {
    	// super is never called, so back never closes the visit directly. It always goes through
    	// the end-visit dialogs.
    	endVisit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	    setTitle(R.string.app_name);
	    getMenuInflater().inflate(R.menu.options_mainvisit, menu);
		return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void onDestroy() {
  	  super.onDestroy();
  	  
  	  locationProvider.stopLocationUpdates();
  }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
	    // One intent serves both menu items, and only the "type" extra differs. Other items fall
	    // through to the default handling.
	    Intent i = new Intent(this, ActivityAnnouncements.class);
	    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    i.putExtra("location", "customervisit");
	    
	    switch(item.getItemId()) {
	    case R.id.actionbar_viewpromotion:
	    	i.putExtra("type", "promotion");
	    	startActivity(i);
	    	return true;
	    case R.id.actionbar_viewmessage:
	    	i.putExtra("type", "message");
	    	startActivity(i);
	    	return true;
	    }
	    return super.onOptionsItemSelected(item);
    }
    
  @Override
  protected void onPause() {
	  // Updates stop whenever the screen leaves the foreground and resume in onResume.
	  locationProvider.stopLocationUpdates();
	  
	  super.onPause();
  }
	
	@Override
	public void onResume() {
		super.onResume();
		
		// finish only schedules the close, so location updates are still requested below even when
		// either check fails.
		if(UserSession.getInstance().getUserId() == 0) {
    		finish();
    	}
    	
    	if(AppSettings.getInstance().getDistanceLimit() == 0) {
    		finish();
    	}
    	
    	locationProvider.requestLocationUpdates();
	}
}
