/*
 * Lists customers in a ListView backed by a database cursor, filtered by an area chosen in a
 * spinner or by a name search. onCreate fills the spinner from the areas that have customers, with
 * the show-all label first, then loads a first cursor and sets a row click listener. onResume and
 * filterByArea query by area, and btnSearchCustomer_click queries by area and name; each hands its
 * new cursor to the same adapter. Both of these paths turn the show-all label into an empty area
 * name before querying.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class ActivityCustomerInfoMain extends AppCompatActivity {

    /**
     * Created once in onCreate; later queries swap its cursor instead of building a new adapter.
     */
    RouteCustomerAdapter customerAdapter;
    private DatabaseHelper customerDb;

    private AdapterView.OnItemClickListener createItemClickListener()
    {
        return new CustomerInfoItemClickListener(this);
    }

    /**
     * The show-all label becomes an empty area name before the query; any other label is passed as
     * it is.
     */
    public void filterByArea(String areaName) {
        if (this.getString(R.string.show_all).equals(areaName)) {
            areaName = "";
        }

        AppSettings salesOrderState = SalesOrderState.getInstance();
        salesOrderState.setSalesmanId(1);

        Cursor cur = customerDb.getCustomersByArea(areaName);
        customerAdapter.changeCursor(cur);
        customerAdapter.notifyDataSetChanged();

    }

    /**
     * Reads the typed name and the selected area at click time, mapping show-all the same way as
     * filterByArea.
     */
    public void btnSearchCustomer_click(View view) {
        String customerName = ((EditText) findViewById(R.id.txtCustomerName)).getText().toString();
        String selectedAreaName = ((Spinner) findViewById(R.id.spinnerArea)).getSelectedItem().toString();

        String areaName;
        if (this.getString(R.string.show_all).equals(selectedAreaName)) {
            areaName = "";
        }
        else  {
            areaName = selectedAreaName;
        }

        // Hide keypad
        if (this.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        Cursor cur = customerDb.searchCustomers(areaName, customerName);
        customerAdapter.changeCursor(cur);
        customerAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customerinfomain);

        Toolbar toolbar = (Toolbar) findViewById(R.id.customer_toolbar);
        setSupportActionBar(toolbar);

        setTitle(R.string.customers);

        customerDb = new DatabaseHelper(this);

        populateAreaSpinner();

        // Right after populateAreaSpinner the selection is position 0, the show-all label, and
        // this first query passes it unchanged; onResume then queries again through filterByArea,
        // which maps it.
        String selectedAreaName = ((Spinner) findViewById(R.id.spinnerArea)).getSelectedItem().toString();
        ListView listview = (ListView) findViewById(R.id.listviewCustomers);
        Cursor cursor = customerDb.getCustomersByArea(selectedAreaName);
        customerAdapter = new RouteCustomerAdapter(this, cursor);
        listview.setAdapter(customerAdapter);

        listview.setOnItemClickListener(createItemClickListener());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:
                android.support.v4.app.NavUtils.navigateUpFromSameTask(this);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // finish() does not return from this method, so the area filter below still runs before
        // the activity closes.
        if (UserSession.getInstance().getSalesmanId() == 0) {
            this.finish();
        }

        String selectedAreaName = ((Spinner) findViewById(R.id.spinnerArea)).getSelectedItem().toString();
        filterByArea(selectedAreaName);
    }

    /**
     * Position 0 is always the show-all label, followed by one entry per area row in cursor order;
     * with no rows the spinner holds only that label.
     */
    public void populateAreaSpinner() {
        Spinner spinner = (Spinner) findViewById(R.id.spinnerArea);

        Cursor cursor = customerDb.getAreasWithCustomers();

        List<String> items = new ArrayList<String>();
        items.add(this.getString(R.string.show_all));
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                items.add(cursor.getString(cursor.getColumnIndex("lname")));
                cursor.moveToNext();
            }
        }

        // Close the cursor if it is still open
        if (!cursor.isClosed()) {
            cursor.close();
        }

        String[] areas = items.toArray(new String[items.size()]);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item, areas);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);

        spinner.setOnItemSelectedListener(new CustomerInfoSpinnerListener(this));
    }
}
