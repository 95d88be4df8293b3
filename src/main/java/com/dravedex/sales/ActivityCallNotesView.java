package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Shows a customer's name, telephone and recent visit notes, using the "shopid" and "custid"
 * string extras. The shop id selects the customer row and the customer id selects the notes. A
 * usable number becomes a tap target: onTouch tracks the press within the view's bounds and opens
 * the dialer with the digits when the finger lifts inside.
 */
public class ActivityCallNotesView extends AppCompatActivity implements View.OnTouchListener {

    private CallNotesAdapter callNotesAdapter;
    private ListView callNotesList;
    private final String tag = "ActivityCallNotesView";
    /**
     * Bounds of the contact view in its parent's coordinates, captured on ACTION_DOWN and used by
     * the UP and MOVE checks.
     */
    private Rect touchRect;
    private DatabaseHelper dbHelper;
    private int shopId = 0;
    private int custId = 0;
    private int rectRight = 0;
    private Cursor callNotes;

    private String customerTelephone;

    TextView contactView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callnotesview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.customer_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dbHelper = new DatabaseHelper(this);

        // Get Customer Details
        TextView tvCustName = (TextView) findViewById(R.id.tvCustomerName);
        contactView = (TextView) findViewById(R.id.tvCustomerContact);

            Bundle bundle = getIntent().getExtras();
            String title = "";

            if (bundle != null) {
                String sShopId = bundle.getString("shopid");
                String sCustId = bundle.getString("custid");
                //Get customer detail
                shopId = Integer.valueOf(sShopId);
                custId = Integer.valueOf(sCustId);
                // Get Customer Details
                Cursor rsCustomer = dbHelper.getCustomerDetail(shopId);

                if (rsCustomer.moveToFirst()) {
                    tvCustName.setText(title = rsCustomer.getString(rsCustomer.getColumnIndex("name")));
                    // Customer Telephone Number
                    String strContact = rsCustomer.getString(rsCustomer.getColumnIndex("telno"));
                    // A null value or one of 8 characters or fewer shows a red prompt to update
                    // the contact and is not clickable; only longer values get the dial touch
                    // handler.
                    if (strContact == null || strContact=="" || strContact=="NULL" || strContact.length() <= 8) {
                        contactView.setText(R.string.update_customer_contact);
                        contactView.setClickable(false);
                        // Assign red colour
                        contactView.setTextColor(getResources().getColor(R.color.red));
                        // Assign bold text style (0:NORMAL, 1:BOLD, 2:ITALIC)
                        contactView.setTypeface(null, Typeface.BOLD);
                    } else {
                        // Display Telephone No
                        contactView.setText(strContact);
                        contactView.setClickable(true);
                        contactView.setBackgroundResource(R.drawable.textview_selector);

                        contactView.setOnTouchListener(this);

                        // Bold and increase font size
                        contactView.setTypeface(null, Typeface.BOLD);
                        contactView.setTextSize(20);
                    }
                }
                if (!rsCustomer.isClosed()) { rsCustomer.close(); }
            }

            // With no extras, or with no matching customer, the title is "".
            setTitle(title);

        callNotesList = (ListView) findViewById(R.id.lvCallNotes);
        // retrieve list of ShopVisitNotes
        callNotes = dbHelper.getRecentVisitNotes(custId);
        callNotesAdapter = new CallNotesAdapter(this, callNotes);
        callNotesList.setAdapter(callNotesAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter was given this cursor directly, so it is closed here once the activity is
        // gone.
        if (callNotes != null && !callNotes.isClosed()) { callNotes.close(); }
    }

    @Override
    public void onResume() {
        super.onResume();
        callNotesAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.d(tag,"Touched: "+event.getAction());
        // Test ACTION_DOWN
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            Log.d(tag,"ACTION_DOWN");
            v.setSelected(true);
            // Rect is built from the view's left, top, right and bottom in parent coordinates, so
            // it can be compared with a touch point shifted into that space.
            touchRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        }
        // Test ACTION_UP
        // .. once the finger is up, dial the number if still inside the view
        if(event.getAction() == MotionEvent.ACTION_UP)
        {
            Log.d(tag,"ACTION_UP");
            // Event x and y are relative to the view, so adding its left and top puts the touch
            // point in the same coordinates as touchRect.
            if (!(touchRect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY()))) {
                Log.d(tag,"ACTION_UP - outside");
            } else {
                Log.d(tag,"ACTION_UP - inside");
                customerTelephone = contactView.getText().toString();
                // Drops every non-digit, so "(012) 345-6789" becomes "0123456789".
                customerTelephone = customerTelephone.replaceAll("\\D", "");
                Log.d(tag,"Customer Telephone: " + customerTelephone);
                // ACTION_DIAL opens the dialer with the number filled in, and the user still has
                // to press call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + customerTelephone));
                startActivity(intent);
            }
            v.setSelected(false);
        }
        if(event.getAction() == MotionEvent.ACTION_MOVE ) {
            // Test whether finger is still inside the rect or not
            if (!(touchRect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY()))) {
                // Visual feedback that Motion Event occurred
                v.setSelected(false);
            }
        }
        if(event.getAction() == MotionEvent.ACTION_CANCEL )
        {
            Log.d(tag,"ACTION_CANCEL");
            v.setSelected(false);
        }
        // Consuming every event keeps this view's touch stream here, so its own click handling
        // never runs.
        return true;
    }
}
