/*
 * Lists up to 100 active customers in a RecyclerView and opens the one the user taps. onCreate
 * opens the database. onCreateView reads the "CUSTOMER_LIST" bundle (activity name, search text,
 * sort order, route date) and calls loadCustomers. loadCustomers chooses a query by activityName
 * and, for "route", by the route type in AppSettings. It appends the filter, grouping, order and
 * limit suffix from buildQuery, binds arguments in placeholder order, and turns each row into a
 * CustomerItem for CustomerListAdapter. Taps come back through onCustomerSelected to openCustomer,
 * which starts a different activity for each activityName.
 */
package com.dravedex.sfa1.Customer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravedex.sales.R;
import com.dravedex.sales.UserSession;
import com.dravedex.sales.ActivityCustomerInfoMenu;
import com.dravedex.sales.ActivityCustomerMain;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class CustomerListFragment extends Fragment implements CustomerListAdapter.OnItemClickListener {
    private SQLiteDatabase database;
    /**
     * Matched as a substring against name, code and the three address lines; an empty value gives
     * the pattern %%, which matches any non-NULL value.
     */
    private String searchText = "";
    /**
     * Bound to the R.visitdte placeholder of whichever query runs.
     */
    private String routeDate = "";
    /**
     * Assigned only in the "route" branch of loadCustomers. Its value decides which columns are
     * read as rowId and visit objectives, and it stays 0 if never assigned.
     */
    private int routeType;
    /**
     * Either "customerinfo" or "route"; it picks the query in loadCustomers and the target
     * activity in openCustomer.
     */
    private String activityName;
    private List<CustomerItem> items;
    private Context context;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private CustomerListAdapter adapter;
    /**
     * Adds DESC in buildQuery, but only when an ORDER BY clause was added.
     */
    private Boolean sortDescending = false;

    private void loadCustomers(View rootView) {
        // The list is rebuilt from scratch and a new adapter is attached on each call.
        items = new ArrayList<>();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerviewCustomer);
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // The suffix begins with AND conditions and ends with GROUP BY, ORDER BY and LIMIT, so it
        // must be appended last, after each query's WHERE conditions.
        String sqlFilter = buildQuery();
        int userId = UserSession.getInstance().getUserId();
        Time now = new Time();
        now.setToNow();
        // Today's date as year-month-day text, bound to V.nextvisit >= ?, so only visit notes
        // whose next visit is today or later are joined.
        String sDate = now.format("%Y-%m-%d");
        // For example, search text "ab" becomes "%ab%".
        String likeText = "%" + searchText + "%";
        // String.valueOf turns a null routeDate into the text "null", so the bound argument is
        // never a Java null.
        String dateArg = String.valueOf(routeDate);
        // rawQuery binds arguments by position, so each branch must add them in the order its ?
        // placeholders appear in the SQL text.
        List<String> args = new ArrayList<>();

        String query = "";
        // Covers every active customer; route is left-joined on routeDate, so visitstatus is NULL
        // for customers with no route row that day. The date argument comes first because its
        // placeholder sits in the join, ahead of the five LIKE placeholders.
        if(activityName.equals("customerinfo")) {
            args.add(dateArg);
            addSearchArgs(args, likeText);
            query = " SELECT C.customerid, R.visitstatus, code, C.name, address1, address2, address3, taxno, CT.tel, C._id," +
                    " C1.lname, C2.lname, C3.lname,  currcredit, creditlmt, creditterm, CT.email,CImg.imgname,CImg.imgpath " +
                    " FROM customer C LEFT JOIN contact CT ON C.customerid = CT.custid AND CT.primaryctc=1 " +
                    " LEFT JOIN route R ON C.customerid = R.custid AND R.visitdte = ? " +
                    " LEFT JOIN channel C1 ON C1.channelid=C.channel1 " +
                    " LEFT JOIN channel C2 ON C2.channelid=C.channel2 " +
                    " LEFT JOIN channel C3 ON C3.channelid=C.channel3 " +
                    " LEFT JOIN customerimages CImg ON (CImg.custid=C.customerid AND CImg.defaultImg =1) " +
                    " WHERE (C.name like ? OR C.code LIKE ? OR address1 LIKE ? OR address2 LIKE ? OR address3 LIKE ?) " +
                    " AND C.active = 1 " + sqlFilter;
        } else if ((activityName.equals("route"))){
            routeType = AppSettings.getInstance().getRouteType();
            // Type 1 lists only customers with a route row for this user on exactly routeDate. The
            // arguments follow placeholder order: today for visitnotes, the five search patterns,
            // then routeDate.
            if (routeType == 1){
                args.add(sDate);
                addSearchArgs(args, likeText);
                args.add(dateArg);
                query = " SELECT C.customerid, R.visitstatus, code, C.name, address1, address2, address3, taxno, CT.tel, C._id," +
                        " C1.lname, C2.lname, C3.lname,  currcredit, creditlmt, creditterm,CT.email,CImg.imgname,CImg.imgpath,R._id,V.callobjectives " +
                        " FROM route R " +
                        " JOIN customer C ON R.custid=C.customerid " +
                        " LEFT JOIN channel C1 ON C1.channelid=C.channel1 " +
                        " LEFT JOIN channel C2 ON C2.channelid=C.channel2 " +
                        " LEFT JOIN channel C3 ON C3.channelid=C.channel3 " +
                        " LEFT JOIN visitnotes V ON C.customerid = V.custid AND V.nextvisit >= ?" +
                        " LEFT JOIN customerimages CImg ON (CImg.custid=C.customerid AND CImg.defaultImg =1) " +
                        " LEFT JOIN contact CT ON CT.custid=C.customerid AND CT.primaryctc=1 " +
                        " WHERE (C.name like ? OR C.code LIKE ? OR address1 LIKE ? OR address2 LIKE ? OR address3 LIKE ?) " +
                        " AND R.userid=" + userId + " AND C.active = 1 " +
                        " AND R.visitdte = ? " + sqlFilter;
            } else if (routeType == 2) {
                // Type 2 takes this user's route rows on or before routeDate whose visitstatus is
                // NULL or 1, so earlier visits not yet closed also appear. Its arguments are in
                // the same order as type 1.
                args.add(sDate);
                addSearchArgs(args, likeText);
                args.add(dateArg);
                query = " SELECT C.customerid, R.visitstatus, code, C.name, address1, address2, address3, taxno, CT.tel, C._id," +
                        " C1.lname, C2.lname, C3.lname,  currcredit, creditlmt, creditterm,CT.email,CImg.imgname,CImg.imgpath,R._id,V.callobjectives " +
                        " FROM route R " +
                        " JOIN customer C ON R.custid=C.customerid " +
                        " LEFT JOIN channel C1 ON C1.channelid=C.channel1 " +
                        " LEFT JOIN channel C2 ON C2.channelid=C.channel2 " +
                        " LEFT JOIN channel C3 ON C3.channelid=C.channel3 " +
                        " LEFT JOIN visitnotes V ON C.customerid = V.custid AND V.nextvisit >= ?" +
                        " LEFT JOIN customerimages CImg ON (CImg.custid=C.customerid AND CImg.defaultImg =1) " +
                        " LEFT JOIN contact CT ON CT.custid=C.customerid AND CT.primaryctc=1 " +
                        " WHERE (C.name like ? OR C.code LIKE ? OR address1 LIKE ? OR address2 LIKE ? OR address3 LIKE ?) " +
                        " AND R.userid= " + userId + " AND C.active = 1 " +
                        " AND R.visitdte <= ?" +
                        " AND (R.visitstatus IS NULL OR R.visitstatus=1) " + sqlFilter ;
            } else if (routeType == 3) {
                // Type 3 lists all active customers, with route left-joined on routeDate. Both
                // join placeholders come before WHERE, so routeDate is added first, then today,
                // then the search patterns. This query selects no R._id, so callobjectives is
                // column 19.
                args.add(dateArg);
                args.add(sDate);
                addSearchArgs(args, likeText);
                query = " SELECT C.customerid, R.visitstatus, code, C.name, address1, address2, address3, taxno, CT.tel, C._id," +
                        " C1.lname, C2.lname, C3.lname,  currcredit, creditlmt, creditterm,CT.email,CImg.imgname,CImg.imgpath,V.callobjectives " +
                        " FROM customer C " +
                        " LEFT JOIN route R ON C.customerid = R.custid AND R.visitdte = ? "  +
                        " LEFT JOIN channel C1 ON C1.channelid=C.channel1 " +
                        " LEFT JOIN channel C2 ON C2.channelid=C.channel2 " +
                        " LEFT JOIN channel C3 ON C3.channelid=C.channel3 " +
                        " LEFT JOIN visitnotes V ON C.customerid = V.custid AND V.nextvisit >= ?" +
                        " LEFT JOIN customerimages CImg ON (CImg.custid=C.customerid AND CImg.defaultImg =1) " +
                        " LEFT JOIN contact CT ON CT.custid=C.customerid AND CT.primaryctc=1 " +
                        " WHERE (C.name like ? OR C.code LIKE ? OR address1 LIKE ? OR address2 LIKE ? OR address3 LIKE ?) " +
                        " AND C.active = 1 " + sqlFilter;
            }
        }

        // The contact, visitnotes and image joins can produce several rows for one customer; the
        // GROUP BY from buildQuery keeps one row for each.
        Cursor cursor = database.rawQuery(query, args.toArray(new String[0]));
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                int customerId = cursor.getInt(0);
                int routeStatus = cursor.getInt(1);
                String customerCode = cursor.getString(2);
                String shortName = cursor.getString(3);
                // A NULL address line is concatenated as the word null.
                String address = cursor.getString(4) + " " + cursor.getString(5) + " " + cursor.getString(6);
                String taxNo = cursor.getString(7);
                String contactNo = cursor.getString(8);
                int customerKey = cursor.getInt(9);
                String customerGroup = cursor.getString(10) + " - " + cursor.getString(11) + " - " + cursor.getString(12);
                // For example, currcredit 250 and creditlmt 1000 give "250 / 1000"; a limit of "0"
                // is replaced just below by the unlimited text.
                String sCredit = cursor.getString(13) + " / " + cursor.getString(14);
                if(cursor.getString(14).equals("0")) {
                    sCredit =  getString(R.string.unlimited);
                }
                String creditTerm = cursor.getString(15);
                String email = cursor.getString(16);
                String imgName = cursor.getString(17);
                String imgPath = cursor.getString(18);
                String visitObjectives = "";
                int rowId = 0;
                // Column layouts differ. Type 3 has no route id, so C._id is used as rowId and the
                // objectives are at column 19. Other non-zero types read R._id at column 19 and
                // the objectives at column 20. While routeType is 0, rowId stays 0 and the
                // objectives stay empty.
                if(routeType == 3) {
                    rowId = customerKey;
                    visitObjectives =  cursor.getString(19);
                } else if(routeType != 0) {
                    rowId = cursor.getInt(19);
                    visitObjectives =  cursor.getString(20);
                }

                items.add(new CustomerItem(customerKey, customerId, routeStatus, shortName, customerCode, contactNo, taxNo, imgPath, address, sCredit, creditTerm, customerGroup, rowId, email, visitObjectives));
                cursor.moveToNext();
            }
        }

        // The cursor is closed after all rows are copied into items, before the adapter is built
        // from them.
        if(!cursor.isClosed())
            cursor.close();

        // specify an adapter
        adapter = new CustomerListAdapter(context, items);
        // Taps are delivered back to this fragment through onCustomerSelected.
        adapter.setOnCustomerClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Adds the pattern five times, once for each LIKE placeholder (name, code, address1, address2,
     * address3). Callers must make this call at the point where those placeholders fall in the
     * argument order.
     */
    private void addSearchArgs(List<String> args, String likeText) {
        for (int i = 0; i < 5; i++) {
            args.add(likeText);
        }
    }

    /**
     * For "customerinfo", passes the customer id as the "shopid" extra. For "route", stores rowId
     * in AppSettings and starts ActivityCustomerMain without extras. Any other activity name
     * starts nothing.
     */
    private void openCustomer(int rowId, int customer) {
        Intent moveOpenActivity;

        switch (activityName) {
            case "customerinfo":
                moveOpenActivity = new Intent(context, ActivityCustomerInfoMenu.class);
                moveOpenActivity.putExtra("shopid", customer);
                context.startActivity(moveOpenActivity);
                break;

            case "route":
                AppSettings.getInstance().setCurrentRowId(rowId);
                moveOpenActivity = new Intent(context, ActivityCustomerMain.class);
                // If ActivityCustomerMain is already in the task, the activities above it are
                // cleared and the existing instance receives the intent instead of a new one being
                // created.
                moveOpenActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(moveOpenActivity);
                break;
        }
    }

    /**
     * Each of the five location filters is added only when its preference is non-empty and differs
     * from the "all" string. For example, area A1, the others set to all, order by name and
     * descending give " AND C.area = 'A1' GROUP BY C.customerid  ORDER BY C.name  DESC LIMIT 100".
     */
    private String buildQuery() {
        String order = app.settings.PreferenceHelper.getPreference(context.getApplicationContext(), getString(R.string.pref_sortby_customer_key));
        String area = app.settings.PreferenceHelper.getPreference(context.getApplicationContext(), getString(R.string.pref_customerarea_key));
        String state = app.settings.PreferenceHelper.getPreference(context.getApplicationContext(), getString(R.string.pref_customerstate_key));
        String postcode = app.settings.PreferenceHelper.getPreference(context.getApplicationContext(), getString(R.string.pref_customerpostcode_key));
        String district = app.settings.PreferenceHelper.getPreference(context.getApplicationContext(), getString(R.string.pref_customerdistrict_key));
        String subdistrict = app.settings.PreferenceHelper.getPreference(context.getApplicationContext(), getString(R.string.pref_customersubdistrict_key));

        String sqlFilter = "";

        if (area.length() > 0 && !area.equals(getString(R.string.all))) {
            // sqlEscapeString wraps the value in single quotes and doubles any quote inside it.
            sqlFilter += " AND C.area = " + DatabaseUtils.sqlEscapeString(area);
        }

        if (state.length() > 0 && !state.equals(getString(R.string.all))) {
            sqlFilter += " AND C.state = " + DatabaseUtils.sqlEscapeString(state);
        }

        if (postcode.length() > 0 && !postcode.equals(getString(R.string.all))) {
            sqlFilter += " AND C.poscode = " + DatabaseUtils.sqlEscapeString(postcode);
        }

        if (district.length() > 0 && !district.equals(getString(R.string.all))) {
            // District and subdistrict preferences are compared with the id columns, while area,
            // state and postcode are compared with their value columns.
            sqlFilter += " AND C.districtid = " + DatabaseUtils.sqlEscapeString(district);
        }

        if (subdistrict.length() > 0 && !subdistrict.equals(getString(R.string.all))) {
            sqlFilter += " AND C.subdistrictid = " + DatabaseUtils.sqlEscapeString(subdistrict);
        }

        // Always added, so each customer appears once even when the joins match several rows.
        sqlFilter += " GROUP BY C.customerid ";

        // Only the name key and the code key set an order; any other value leaves SQLite's row
        // order.
        if (order.length() > 0) {
            if (order.equals(getString(R.string.pref_customername_key))) {
                sqlFilter += " ORDER BY C.name ";
            } else if (order.equals(getString(R.string.pref_customercode_key))) {
                sqlFilter += " ORDER BY C.code ";
            }
        }

        // The string ends with the GROUP BY text only when no ORDER BY was appended, so this test
        // keeps DESC from following GROUP BY directly.
        if (sortDescending && !sqlFilter.endsWith(" GROUP BY C.customerid ")) {
            sqlFilter += " DESC";
        }

        // Caps the list at 100 rows after grouping and ordering.
        sqlFilter += " LIMIT 100";

        return sqlFilter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The arguments are read before loadCustomers runs, because the query and later the tap
        // handling depend on them.
        View rootView = inflater.inflate(R.layout.fragment_customerlist, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {

            Bundle bundlePrefs = bundle.getBundle("CUSTOMER_LIST");
            if (bundlePrefs != null) {
                activityName = bundlePrefs.getString("activity");
                // The search text defaults to an empty string, while route date has no default and
                // may stay null.
                searchText = bundlePrefs.getString("search", "");
                sortDescending = bundlePrefs.getBoolean("sortorder");
                routeDate = bundlePrefs.getString("routedate");
            }
        }

        loadCustomers(rootView);

        return rootView;
    }

    @Override
    public void onCustomerSelected(int rowId, int customer) {
        openCustomer(rowId, customer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // context and database are set here, before onCreateView in the fragment lifecycle,
        // because loadCustomers and buildQuery both use them.
        context = getContext();
        DatabaseHelper helper = new DatabaseHelper(context);
        database = helper.openDatabase(context);

        super.onCreate(savedInstanceState);
    };
}
