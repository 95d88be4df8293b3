/*
 * Shows a van inventory summary built from rows the database helper returns, filtered by product
 * group, variant, condition, stock quantity, transaction date and search text, and can print it to
 * a Bluetooth printer. The filter state lives in the fields groupId, variantId, saleableOnly,
 * stockFilter, allDates, searchText and sortAscending. buildWhereClause turns that state into SQL,
 * and loadReportRows uses it to rebuild the grouped list. Generating a new report starts
 * InventoryReportGeneratorService, and reportReceiver, registered between onResume and onPause,
 * listens for the INVENTORY_REPORT_GENERATED action that InventoryReportGeneratorReceiver
 * broadcasts. Printing writes the report bytes to a private file and then sends that file over an
 * open printer connection.
 */
package com.dravedex.sfa1.Report;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dravedex.sales.AppSettings;
import com.dravedex.sales.Classes.LineItem;
import com.dravedex.sales.Classes.Order;
import com.dravedex.sfa1.Common.AppSettingsChecker;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.InventorySummaryAdapter;
import com.dravedex.sales.R;
import com.dravedex.sales.UserSession;
import com.dravedex.sfa1.amount.MultiCurrencyHelper;
import com.dravedex.sfa1.print.ReturnReceiptPrinter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import lib.printer.sdk.comm.BluetoothPrinterConnection;
import lib.printer.sdk.comm.PrinterConnection;
import lib.printer.sdk.comm.PrinterConnectionException;
import lib.printer.sdk.device.PrinterJob;
import lib.printer.sdk.device.PrinterFactory;
import lib.printer.sdk.device.PrinterException;

public class ActivityInventoryReport extends AppCompatActivity
{
    private DatabaseHelper dataHelper;
    /**
     * True while the filter panel is collapsed. filterReport_click flips it before choosing
     * whether to expand or collapse.
     */
    private boolean filterHidden = true;
    /**
     * False sorts rows by product name descending. The sort menu item toggles it and reloads.
     */
    private boolean sortAscending = false;
    /**
     * Groups cursor rows by refno, so several rows for one product become line items of a single
     * Order.
     */
    private LinkedHashMap<String, Order> productsById = new LinkedHashMap<>();
    /**
     * Holds the same Order objects as productsById in first-seen order, which follows the cursor's
     * sort. This is the list handed to the adapter.
     */
    private ArrayList<Order> productList = new ArrayList<>();
    /**
     * Uses yyyy-MM-dd. It starts as today, restoreLastReport replaces it with the stored report's
     * date, and it is sent to the generator service.
     */
    String reportDate;
    /**
     * Selected ids as strings. Null, empty or the localized "all" label means no filter, and the
     * value is appended unquoted into SQL.
     */
    String groupId;
    String variantId;
    LinearLayout filterLayout;
    String searchText = "";
    /**
     * 1 keeps rows with a positive closing balance and 2 keeps rows with a zero balance. Any other
     * value adds no quantity condition.
     */
    int stockFilter = 1;
    boolean saleableOnly = true;
    /**
     * When false, rows are limited to transactions dated reportDate.
     */
    boolean allDates = true;
    /**
     * expand uses both values as measure specs and also uses measuredHeight as the animation's end
     * height.
     */
    int measuredWidth;
    int measuredHeight;
    private DatePickerDialog.OnDateSetListener dateListener = new ReportDateListener(this);

    /**
     * Registered in onResume and unregistered in onPause, so it only hears the completion
     * broadcast while the screen is in the foreground.
     */
    private BroadcastReceiver reportReceiver = new ReportReadyReceiver(this);

    /**
     * Builds an animator that steps an int from start to end and hands each value, together with
     * the view, to HeightAnimatorUpdateListener.
     */
    private ValueAnimator createHeightAnimator(int start, int end, View view) {
        final View animationView = view;
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new HeightAnimatorUpdateListener(this, animationView));
        return animator;
    }

    /**
     * Animates from the view's current height down to 0, and HideOnAnimationEndListener is
     * attached to run when the animation finishes.
     */
    private void collapse(View view) {
        final View v = view;
        int finalHeight = v.getHeight();
        ValueAnimator valueAnimator = createHeightAnimator(finalHeight, 0, view);
        valueAnimator.addListener(new HideOnAnimationEndListener(this, v));
        valueAnimator.start();
    }

    /**
     * Sets the view visible before measuring so it takes part in layout, then animates its height
     * from 0 up to measuredHeight.
     */
    private void expand(View view) {
        final View v = view;
        v.setVisibility(View.VISIBLE);
        v.measure(measuredWidth, measuredHeight);
        ValueAnimator mAnimator = createHeightAnimator(0, measuredHeight, view);
        mAnimator.start();
    }

    /**
     * Overwrites the app-private file with printer-formatted bytes built from the current filters
     * and sort. The finally block closes the stream even if building or writing throws.
     */
    private void writeReportFile(String filename) throws IOException
    {
        FileOutputStream fos;
        fos = this.openFileOutput(filename, Context.MODE_PRIVATE);
        try {

        ReturnReceiptPrinter printer = new ReturnReceiptPrinter(this);

        String strCompanyName = getString(R.string.company_name);
        byte[] data;

        // The company_name string resource chooses between the two summary builders. Both receive
        // the same filter state and WHERE clause.
        if (strCompanyName.equals("Laos")) {
            data = printer.buildInventorySummary2(saleableOnly, sortAscending, reportDate, searchText, buildWhereClause());
        }
        else{
            data = printer.buildInventorySummary(saleableOnly, sortAscending, reportDate, searchText, buildWhereClause());
        }

        fos.write(data);

        fos.flush();
        } finally {
            fos.close();
        }
    }

    /**
     * Checks that Bluetooth exists and is enabled before reading the saved printer. Each failure
     * becomes an Exception whose message printReport shows in a toast.
     */
    private String getPrinterAddress() throws Exception
    {
        String printerAddress = "";
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter == null) {
            throw new Exception("Bluetooth is not supported on this device!");
        }
        else if (!adapter.isEnabled()) {
            throw new Exception("Please enable Bluetooth on your device!");
        }

        String printer = dataHelper.getBtPrinter();
        // The stored printer value is split on "|" and the trimmed second part is taken, so
        // "name|address" yields "address". A value without "|" throws an
        // ArrayIndexOutOfBoundsException, which printReport also turns into a toast.
        printerAddress = printer.split("[|]")[1].toString().trim();

        if (printerAddress.equals("")) {
            throw new Exception("Please Set Default Printer!");
        }

        return printerAddress;
    }

    /**
     * Always starts with a saleable condition and appends AND terms. With saleableOnly true,
     * stockFilter 1, groupId 5 and allDates false it returns "WHERE  saleable = 1 AND
     * closing_balance_qty > 0 AND groupid = 5 AND transactiondte BETWEEN '<reportDate> 00:00:00'
     * AND '<reportDate> 23:59:59'".
     */
    private String buildWhereClause()
    {
        String whereClause;
        if (saleableOnly) {
            whereClause = "WHERE " + " saleable = 1";
        }
        else {
            whereClause = "WHERE " + " saleable = 0";
        }

        if (stockFilter == 1) {
            whereClause += " AND closing_balance_qty > 0";
        }
        else if (stockFilter == 2) {
            whereClause += " AND closing_balance_qty = 0";
        }

        // The "all" label is stored as the first id in the spinner id lists, so it has to be
        // excluded here as well as null and empty.
        if (groupId != null && !groupId.equals(getString(R.string.all)) && !groupId.isEmpty()) {
            whereClause += " AND groupid = " + groupId;
        }

        if (variantId != null && !variantId.equals(getString(R.string.all)) && !variantId.isEmpty()) {
            whereClause += " AND variantid = " + variantId;
        }

        if (searchText.length() > 0) {
            // escape quotes so the search text cannot break out of the string literal
            String escapedSearch = searchText.replace("'", "''");
            whereClause += " AND (P.refno LIKE '%" + escapedSearch + "%' OR P.lname LIKE '%" + escapedSearch + "%') ";
        }

        if (!allDates) {
            // Together with BETWEEN, these bounds cover the whole day of reportDate, inclusive at
            // both ends.
            String endDate = reportDate + " 23:59:59";
            String startDate = reportDate + " 00:00:00";
            whereClause += " AND transactiondte BETWEEN '" + startDate + "' AND '" + endDate + "'";
        }

        return whereClause;
    }

    /**
     * The listener gets this same list, so the order of the three labels is what a selection is
     * matched against.
     */
    private void setupNonZeroSpinner()
    {
        Spinner nonZeroSpinner = (Spinner) findViewById(R.id.spNonZero);
        ArrayList<String> nonZeroOption;

        nonZeroOption = new ArrayList<>();
        nonZeroOption.add(getString(R.string.quantity_more_than_zero));
        nonZeroOption.add(getString(R.string.quantity_equal_zero));
        nonZeroOption.add(getString(R.string.all));

        String[] priceTypeArray = nonZeroOption.toArray(new String[nonZeroOption.size()]);

        ArrayAdapter<String> winLossAdapter;
        winLossAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, priceTypeArray);

        nonZeroSpinner.setAdapter(winLossAdapter);
        nonZeroSpinner.setOnItemSelectedListener(new QuantitySelectListener(this, nonZeroOption));
    }

    /**
     * Lists only groups that at least one product uses. "All" is prepended to both the labels and
     * the parallel id list, so spinner position N matches groupIds.get(N).
     */
    private void setupProductGroupSpinner()
    {
        SQLiteDatabase db = dataHelper.openDatabase(this);
        Spinner ddl = (Spinner) findViewById(R.id.spProductGroup);
        List<String> groups;
        ArrayList<String> groupIds;
        StringBuilder sql;

        groups = new ArrayList<>();
        groupIds = new ArrayList<>();

        groups.add(getString(R.string.all));
        groupIds.add(getString(R.string.all));

        sql = new StringBuilder();
        sql.append("SELECT productgroupid, lname, sname");
        sql.append(" FROM pgroup");
        sql.append(" WHERE productgroupid IN (SELECT productgroupid FROM product)");

        // With isApp021Enabled, labels are the long name only. Otherwise they read "sname -
        // lname". The ORDER BY follows the same label form, and the check is repeated per row
        // below.
        if (AppSettingsChecker.isApp021Enabled(this)) {
            sql.append(" ORDER BY lname");
        }
        else {
            sql.append(" ORDER BY sname, lname");
        }

        Cursor product_group = db.rawQuery(sql.toString(), null);
        String group;

        if (product_group.moveToFirst()) {
            while (!product_group.isAfterLast()) {
                if (AppSettingsChecker.isApp021Enabled(this)) {
                    group = product_group.getString(product_group.getColumnIndex("lname"));
                }
                else {
                    group = product_group.getString(product_group.getColumnIndex("sname"));
                    group += " - " + product_group.getString(product_group.getColumnIndex("lname"));
                }

                groups.add(group);
                groupIds.add(product_group.getString(product_group.getColumnIndex("productgroupid")));
                product_group.moveToNext();
            }
        }

        // Closes the cursor once all rows have been copied into the lists.
        if (!product_group.isClosed()) {
            product_group.close();
        }

        String[] groupArray = groups.toArray(new String[groups.size()]);

        ArrayAdapter<String> spGroupAdapter;
        spGroupAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, groupArray);

        ddl.setAdapter(spGroupAdapter);
        ddl.setOnItemSelectedListener(new CategorySelectListener(this, groupIds));
    }

    /**
     * Works like the group spinner but for variants, narrowed to the current groupId. Calling it
     * again after the group changes builds a new adapter and listener.
     */
    final void setupProductVariantSpinner()
    {
        SQLiteDatabase db = dataHelper.openDatabase(this);
        Spinner ddl = (Spinner) findViewById(R.id.spProductVariant);
        List<String> variants;
        ArrayList<String> variantIds;

        variants = new ArrayList<>();
        variantIds = new ArrayList<>();

        variants.add(getString(R.string.all));
        variantIds.add(getString(R.string.all));

        StringBuilder sql = new StringBuilder();
        String variant;
        sql.append("SELECT productvariantid, lname, sname");
        sql.append(" FROM pvariant");
        // restrict variant list to those that are being used in product table
        sql.append(" WHERE productvariantid IN (SELECT productvariantid FROM product)");

        // Restrict variants to the selected group
        if (groupId != null && !groupId.isEmpty() && !groupId.equals(getString(R.string.all))) {
            // groupId is appended without quotes, so it is expected to be one of the numeric ids
            // collected in setupProductGroupSpinner.
            sql.append(" AND productgroupid = ").append(groupId);
        }

        if (AppSettingsChecker.isApp021Enabled(this)) {
            sql.append(" ORDER BY lname");
        }
        else {
            sql.append(" ORDER BY sname, lname");
        }

        Cursor product_variant = db.rawQuery(sql.toString(), null);

        if (product_variant.moveToFirst()) {
            while (!product_variant.isAfterLast()) {
                if (AppSettingsChecker.isApp021Enabled(this)) {
                    variant = product_variant.getString(product_variant.getColumnIndex("lname"));
                }
                else {
                    variant = product_variant.getString(product_variant.getColumnIndex("sname"));
                    variant += " - " + product_variant.getString(product_variant.getColumnIndex("lname"));
                }

                variants.add(variant);
                variantIds.add(product_variant.getString(product_variant.getColumnIndex("productvariantid")));
                product_variant.moveToNext();
            }
        }

        if (!product_variant.isClosed()) {
            product_variant.close();
        }

        String[] variantArray = variants.toArray(new String[variants.size()]);
        ArrayAdapter<String> spVariantAdapter;
        spVariantAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, variantArray);

        ddl.setAdapter(spVariantAdapter);
        ddl.setOnItemSelectedListener(new FilterSelectListener(this, variantIds));
    }

    /**
     * Offers good condition first and bad second. The listener receives the list to match a
     * selection.
     */
    private void setupSellableSpinner()
    {
        Spinner sellableSpinner = (Spinner) findViewById(R.id.spSellable);
        ArrayList<String> sellableOption;

        sellableOption = new ArrayList<>();
        sellableOption.add(getString(R.string.condition_good));
        sellableOption.add(getString(R.string.condition_bad));

        String[] priceTypeArray = sellableOption.toArray(new String[sellableOption.size()]);

        ArrayAdapter<String> winLossAdapter;
        winLossAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, priceTypeArray);

        sellableSpinner.setAdapter(winLossAdapter);
        sellableSpinner.setOnItemSelectedListener(new ConditionSelectListener(this, sellableOption));
    }

    /**
     * Offers "show all" and "transactions only", passing the list to ShowAllFilterListener.
     */
    private void setupTransactionSpinner()
    {
        Spinner transactionSpinner = (Spinner) findViewById(R.id.spTransaction);
        ArrayList<String> transactionOption;

        transactionOption = new ArrayList<>();
        transactionOption.add(getString(R.string.show_all));
        transactionOption.add(getString(R.string.transactions_only));

        String[] priceTypeArray = transactionOption.toArray(new String[transactionOption.size()]);

        ArrayAdapter<String> winLossAdapter;
        winLossAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, priceTypeArray);

        transactionSpinner.setAdapter(winLossAdapter);
        transactionSpinner.setOnItemSelectedListener(new ShowAllFilterListener(this, transactionOption));
    }

    /**
     * Checks whether a report is already stored. If any row exists, it adopts that row's
     * reportdte, swaps the generate panel for the report panel and loads rows with the current
     * filters. With no rows, both panels keep their layout visibility.
     */
    private void restoreLastReport()
    {
        Cursor lastReport;

        // The empty where string fetches every stored row, only to learn whether a report exists
        // and which date it has.
        lastReport = dataHelper.getVanInventoryReport("", " ORDER BY P.lname ASC");

        if (lastReport.moveToFirst()) {
            reportDate = lastReport.getString(lastReport.getColumnIndex("reportdte"));

            LinearLayout generateView;
            LinearLayout reportView;

            generateView = (LinearLayout) findViewById(R.id.llGenerateReportView);
            generateView.setVisibility(View.GONE);

            reportView = (LinearLayout) findViewById(R.id.llReportView);
            reportView.setVisibility(View.VISIBLE);

            loadReportRows();
        }

        if (!lastReport.isClosed()) {
            lastReport.close();
        }
    }

    /**
     * Opens a calendar-only picker starting at today. The min and max limits are applied to the
     * same picker after show().
     */
    public void chooseDate_click(View view)
    {
        // Get current date by calender
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog;

        datePickerDialog = new DatePickerDialog(this, dateListener, year, month, day);
        datePickerDialog.getDatePicker().setCalendarViewShown(true);
        datePickerDialog.getDatePicker().setSpinnersShown(false);
        datePickerDialog.show();

        // disable date range to prevent invalid date selection
        // go back 2 months
        c.add(Calendar.MONTH, -2);
        datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());

        Calendar maxDate = Calendar.getInstance();
        // A fresh Calendar is needed because c was already moved back two months for the minimum.
        datePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
    }

    public void filterReport_click(View view)
    {
        filterHidden = !filterHidden;

        LinearLayout layout = (LinearLayout) findViewById(R.id.llFilter);

        // filterHidden was just flipped, so false means the panel should open.
        if (!filterHidden) {
            expand(layout);
        }
        else {
            collapse(layout);
        }
    }

    /**
     * Does nothing in debug mode. Otherwise it closes and disables the filter button, shows the
     * progress panel instead of the report and starts the generator service with reportDate in the
     * "date" extra. The result arrives later as a broadcast.
     */
    public void generateReport_click(View view)
    {
        if (!AppSettings.debugMode) {
            collapse((LinearLayout) findViewById(R.id.llFilter));

            ImageButton btnFilter = (ImageButton) findViewById(R.id.btnFilter);
            btnFilter.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.primaryGrey));
            btnFilter.setClickable(false);
            btnFilter.setEnabled(false);
            // Kept in step with the collapse started above, so the field matches the panel.
            filterHidden = true;

            LinearLayout generateView = (LinearLayout) findViewById(R.id.llGenerateReportView);
            generateView.setVisibility(View.VISIBLE);

            LinearLayout reportView = (LinearLayout) findViewById(R.id.llReportView);
            reportView.setVisibility(View.GONE);

            ProgressBar progressBar = (ProgressBar) findViewById(R.id.pbReportStatus);
            progressBar.setVisibility(View.VISIBLE);

            TextView statusText = (TextView) findViewById(R.id.tvStatusText);
            statusText.setText(getString(R.string.inventory_report_generating));

            Intent intent = new Intent(this, InventoryReportGeneratorService.class);
            intent.putExtra("date", reportDate);
            startService(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventoryreport);

        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.inventory_toolbar);
        setSupportActionBar(mActionBarToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_inventory);

        filterLayout = (LinearLayout) findViewById(R.id.llFilter);
        ViewTreeObserver viewTreeObserver = filterLayout.getViewTreeObserver();
        // MeasureSizeListener is attached to the filter panel's layout pass together with this
        // activity. expand depends on measuredWidth and measuredHeight.
        viewTreeObserver.addOnGlobalLayoutListener(new MeasureSizeListener(this));

        dataHelper = new DatabaseHelper(this);
        Calendar c = Calendar.getInstance();
        // Without an explicit Locale, the device's default locale is used to format the date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        reportDate = sdf.format(c.getTime());

        setupProductGroupSpinner();
        setupSellableSpinner();
        setupNonZeroSpinner();
        setupTransactionSpinner();
        restoreLastReport();

        // The label is set after restoreLastReport because that call may replace reportDate with
        // the stored report's date.
        TextView txtReportDate = (TextView) findViewById(R.id.tvReportDate);
        txtReportDate.setText(reportDate);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.options_inventory, menu);

        // Retrieve the SearchView and listen for queries
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.actionbar_search));
        // The listener receives this activity and the view. searchText feeds the WHERE clause, the
        // printed summary and the closing amount total.
        searchView.setOnQueryTextListener(new SearchQueryListener(this, searchView));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
            // Flips the order and queries the database again with the new ORDER BY instead of
            // re-sorting productList in memory.
            case R.id.actionbar_sortorder:
                sortAscending = !sortAscending;
                loadReportRows();
                return true;

            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.actionbar_print:
                // Printing only starts from the positive button. The exit button has no listener
                // and just dismisses.
                AlertDialog confirm = new AlertDialog.Builder(this)
                        .setTitle(R.string.print)
                        .setMessage(R.string.print)
                        .setCancelable(false)
                        .setPositiveButton(R.string.print, new ConfirmClickListener(this))
                        .setNegativeButton(R.string.exit, null)
                        .show();
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Pairs with the registration in onResume. Unregistering a receiver that is not registered
        // throws, so the two must stay balanced.
        unregisterReceiver(reportReceiver);
    }

    @Override
    protected void onResume()
    {
        // Listens for the action that InventoryReportGeneratorReceiver broadcasts when generation
        // succeeds.
        IntentFilter filter = new IntentFilter("INVENTORY_REPORT_GENERATED");
        registerReceiver(reportReceiver, filter);
        super.onResume();
    }

    /**
     * Resolves the printer address, opens a Bluetooth connection, writes a fresh report file and
     * sends it. The connection is closed in finally whether sending succeeds or not, and every
     * failure, including a missing printer, is shown as a short toast.
     */
    public void printReport()
    {
        try {
            String address;

            address = getPrinterAddress();
            // Rejects addresses shorter than two characters, in addition to the empty check in
            // getPrinterAddress.
            if (address.length() < 2) {
                throw new Exception("Please Setup Default Bluetooth Printer.");
            }

            PrinterConnection connection = new BluetoothPrinterConnection(address);
            connection.open();
            try {

            PrinterJob job = PrinterFactory.getInstance(connection);

            File filePath = this.getFileStreamPath("inventorysumm.prn");
            // The file is rewritten on every print so it reflects the current filters and sort
            // order.
            writeReportFile("inventorysumm.prn");
            job.getTools().sendFile(filePath.getAbsolutePath());

            } finally {
                connection.close();
            }
        }
        catch (PrinterConnectionException | PrinterException ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        catch (IOException ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the list from scratch. It clears both collections, queries with the current WHERE
     * and sort, groups rows per refno, then refreshes the total line and sets a new adapter.
     */
    public void loadReportRows()
    {
        productList.clear();
        productsById.clear();
        String where;
        String sql;

        where = buildWhereClause();
        // Sorts by product name only, ascending or descending.
        sql = (sortAscending) ? " ORDER BY P.lname ASC" : " ORDER BY P.lname DESC";

        Cursor c;
        c = dataHelper.getVanInventoryReport(where, sql);

        if (c.moveToFirst()) {
            while (!c.isAfterLast())
            {
                String refno;
                String productName;
                String saleable;
                String prev_bal_qty;
                String rep_qty;
                String wh_out_qty;
                String sale_qty;
                String ret_qty;
                String s_in_qty;
                String s_out_qty;
                String bal_qty;
                String closing_amt;

                // Build the product's UOM list with each unit's multiplier
                String sql2 = " SELECT U.lname, PU.ldu "
                    + " FROM product P"
                    + " JOIN puom PU ON PU.productid = P.productid "
                    + " JOIN uom U ON U.uomid = PU.uomid "
                    + " WHERE P.productid = " + c.getInt(1)
                    + " ORDER BY PU.ldu DESC";

                String array = "";

                SQLiteDatabase db = dataHelper.openDatabase(this);
                Cursor cor = db.rawQuery(sql2, null);

                if (cor.moveToFirst()) {
                    while (!cor.isAfterLast()) {
                        int multiplierUom = cor.getInt(1);

                        // Units with a multiplier above 1 show it. Rows CASE 12 then PCS 1 build
                        // "CASE (x12) / PCS/", and the trailing slash is cut to give "CASE (x12) /
                        // PCS".
                        if (multiplierUom > 1) {
                            array = array + cor.getString(0) + " (x" + multiplierUom + ") / ";
                        } else {
                            array = array + cor.getString(0) + "/";
                        }

                        cor.moveToNext();
                    }
                    if (array.endsWith("/")) {
                        array = array.substring(0, array.length() - 1);
                    }
                }

                if (!cor.isClosed()) {
                    cor.close();
                }

                refno = c.getString(c.getColumnIndex("refno"));
                productName = c.getString(c.getColumnIndex("productname"));
                saleable = c.getString(c.getColumnIndex("saleable"));
                prev_bal_qty = c.getString(c.getColumnIndex("prev_bal_qty"));
                rep_qty = c.getString(c.getColumnIndex("rep_qty"));
                wh_out_qty = c.getString(c.getColumnIndex("wh_out_qty"));
                sale_qty = c.getString(c.getColumnIndex("sale_qty"));
                ret_qty = c.getString(c.getColumnIndex("ret_qty"));
                s_in_qty = c.getString(c.getColumnIndex("s_in_qty"));
                s_out_qty = c.getString(c.getColumnIndex("s_out_qty"));
                bal_qty = c.getString(c.getColumnIndex("bal_qty"));
                closing_amt = c.getString(c.getColumnIndex("closing_amt"));


                // Only the first row for a refno sets the Order's name, unit text and closing
                // amount. Later rows with the same refno only add line items.
                Order o = productsById.get(refno);

                if (o == null) {
                    o = new Order();
                    o.setOrderNumber(refno);
                    o.setCustomerName(productName);
                    // Order fields are reused as display slots: date holds the unit text and
                    // status holds the closing amount.
                    o.setDate(array);
                    o.setStatus(closing_amt);
                    productsById.put(refno, o);
                    productList.add(o);
                }

                ArrayList<LineItem> items = o.getItems();

                LineItem item = new LineItem();

                // LineItem setters are reused as slots for the movement quantities, from previous
                // balance through closing balance, in cursor column order.
                item.setCode(array);
                item.setTitle(saleable);
                item.setPrice(prev_bal_qty);
                item.setUnit(rep_qty);
                item.setType(wh_out_qty);
                item.setQuantity(sale_qty);
                item.setTotal(ret_qty);
                item.setNote(s_in_qty);
                item.setStatus(s_out_qty);
                item.setReference(bal_qty);

                items.add(item);
                o.setItems(items);
                c.moveToNext();
            }
        }

        if (!c.isClosed()) {
            c.close();
        }

        TextView txtTotalSummary = (TextView) findViewById(R.id.txtTotalSummary);
        // Builds the currency lines twice from the same closing amount and joins entries 0 and 1,
        // so the helper must return at least two lines.
        txtTotalSummary.setText(String.format("%s%s",
                getString(R.string.total_summary),
                    MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.valueOf(dataHelper.getStockClosingAmount(searchText)),
                            0, this, UserSession.getInstance().getSalesmanId()).get(0) + "  " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.valueOf(dataHelper.getStockClosingAmount(searchText)),
                            0, this, UserSession.getInstance().getSalesmanId()).get(1)));

        ExpandableListView listView = (ExpandableListView) findViewById(R.id.lvInventoryReport);
        // A new adapter on each reload keeps the list view in line with the rebuilt productList.
        listView.setAdapter(new InventorySummaryAdapter(this, productList));
    }
}
