/*
 * Shows a list of messages or promotions read from the local database. onCreate reads the "type"
 * and "location" extras, which pick the screen title and, in queryAnnouncements, which
 * DatabaseHelper query runs. loadAnnouncements turns that cursor into AnnouncementItem objects,
 * and reloadList puts them into the list the AnnouncementAdapter was built on, then tells the
 * adapter to redraw. Rows can be tapped only on the promotion screen, and a tap opens the details
 * screen with the row's id. The start and end date listeners write the chosen dates back into this
 * activity's fields and call reloadList.
 */
package com.dravedex.sfa1.Announcements;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dravedex.sales.AppSettings;
import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class ActivityAnnouncements extends AppCompatActivity
    implements AnnouncementAdapter.AnnouncementSelectListener {

    private DatabaseHelper dbHelper;

    /**
     * This is the same list object the adapter holds, so it is only cleared and refilled in place
     * and never reassigned.
     */
    private List<AnnouncementItem> announcements = new ArrayList<>();
    /**
     * Each reloadList appends the newly loaded batch here.
     */
    private List<AnnouncementItem> allAnnouncements = new ArrayList<>();
    private AnnouncementAdapter adapter;
    /**
     * Set in onCreate only for the promotion type and passed to the adapter as showDetails, so
     * only promotion rows respond to taps.
     */
    private boolean isPromotion = false;

    private Context context;
    private String type;
    private String location;
    /**
     * Read from AppSettings at construction and again in onCreate; it is the key passed to the
     * per-customer message and promotion queries.
     */
    private int customerId = AppSettings.getInstance().getDistanceLimit();

    private  RecyclerView recyclerView;
    /**
     * Both date listeners collapse this item's action view if it is expanded.
     */
    MenuItem filterMenuItem;

    /**
     * Set by StartDateListener and EndDateListener. Months are stored zero-based, as the
     * DatePicker reports them, so a picker month of 2 is stored as 2 and shown as 03.
     */
    int startYear = 0;
    int startMonth = 0;
    int startDay = 0;
    int endYear = 0;
    int endMonth = 0;
    int endDay = 0;

    /**
     * The date listeners write the chosen date into these fields as year-month-day text.
     */
    EditText startDateEdit;
    EditText endDateEdit;

    /**
     * The substring tests on type and location pick one of four DatabaseHelper queries. From the
     * main menu it gets all messages or the active promotions; on a customer visit it narrows them
     * to customerId. If type or location matches none of these cases, it returns null.
     */
    private Cursor queryAnnouncements() {
        Cursor res;
        res = null;

        if (type.contains("message")) {
            if (location.contains("mainmenu")) {
                res = dbHelper.getMessages();
            } else if (location.contains("customervisit")) {
                res = dbHelper.getMessagesForCustomer(customerId);
            }
        } else if (type.contains("promotion")) {
            if (location.contains("mainmenu")) {
                res = dbHelper.getActivePromotions();
            } else if (location.contains("customervisit")) {
                res = dbHelper.getCustomerPromotions(customerId);
            }
        }

        return res;
    }

    /**
     * Walks the cursor from the first row until it is past the last one. For each row it creates
     * one AnnouncementItem holding _id, title, startdte and enddte, plus the body from "content"
     * for messages or "description" for promotions. An empty cursor gives an empty list, because
     * moveToFirst returns false. The cursor is closed before the method returns.
     */
    private List<AnnouncementItem> loadAnnouncements() {
        Long id;
        String title;
        String startDate;
        String endDate;
        String content;
        final String MESSAGE_COLUMN = "content";
        final String PROMOTION_COLUMN = "description";

        List<AnnouncementItem> list = new ArrayList<>();
        AnnouncementItem item;

        Cursor res = queryAnnouncements();

        if (res.moveToFirst()) {
            while (!res.isAfterLast()) {
                id = res.getLong(res.getColumnIndex("_id"));
                title = res.getString(res.getColumnIndex("title"));
                startDate = res.getString(res.getColumnIndex("startdte"));
                endDate = res.getString(res.getColumnIndex("enddte"));

                // Tests type in the same order as queryAnnouncements, so the body column matches
                // the table that was queried.
                if (type.contains("message")) {
                    content = res.getString(res.getColumnIndex(MESSAGE_COLUMN));
                } else if (type.contains("promotion")) {
                    content = res.getString(res.getColumnIndex(PROMOTION_COLUMN));
                } else {
                    content = "";
                }

                item = new AnnouncementItem();
                item.id = id;
                item.title = title;
                item.startDate = startDate;
                item.endDate = endDate;
                item.content = content;

                list.add(item);

                res.moveToNext();
            }
        }
        if (!res.isClosed())  {
            res.close();
        }

        return list;
    }

    /**
     * Refills announcements in place because the adapter holds a reference to this same list;
     * giving the field a new list would leave the adapter showing the old one.
     * notifyDataSetChanged then redraws every row.
     */
    final void reloadList() {
        announcements.clear();
        announcements.addAll(loadAnnouncements());
        allAnnouncements.addAll(announcements);
        adapter.notifyDataSetChanged();
    }

    /**
     * Built when the field is initialised. Each listener writes straight into this activity's date
     * fields and edit texts and then calls reloadList.
     */
    private DatePickerDialog.OnDateSetListener startDateListener = new StartDateListener(this);

    private DatePickerDialog.OnDateSetListener endDateListener = new EndDateListener(this);

    @Override
    public void onAnnouncementClick(Long id) {
        Intent mIntent;
        mIntent = new Intent(context, ActivityAnnouncementPromotionDetails.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle b;
        b = new Bundle();
        b.putLong("pid", id);
        mIntent.putExtras(b);
        startActivity(mIntent);
    }

    /**
     * Takes a click handler's View argument and behaves like the back key.
     */
    public void button_exit_click(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_announcements);

        Toolbar my_toolbar = findViewById(R.id.announcement_toolbar);
        setSupportActionBar(my_toolbar);

        my_toolbar.setFocusable(true);
        my_toolbar.setFocusableInTouchMode(true);
        my_toolbar.hasFocus();

        Bundle extras;
        extras = getIntent().getExtras();
        // type and location must arrive as extras, because the code below and queryAnnouncements
        // call contains on them.
        if (extras != null) {
            type = extras.getString("type");
            location = extras.getString("location");
        }

        dbHelper = new DatabaseHelper(this);

        context = this;
        customerId = AppSettings.getInstance().getDistanceLimit();

        LinearLayout filterLayout = findViewById(R.id.linear_layout_filter);
        AppCompatImageButton startDateButton = findViewById(R.id.button_filter_start_date);
        AppCompatImageButton endDateButton = findViewById(R.id.button_filter_end_date);
        AppCompatImageButton clearButton = findViewById(R.id.button_clear);
        startDateEdit = findViewById(R.id.edit_text_filter_start_date);
        endDateEdit = findViewById(R.id.edit_text_filter_end_date);

        // A message screen calls markMessagesRead as soon as it opens. A promotion screen instead
        // turns on row taps through isPromotion.
        if (type.contains("message")) {
            setTitle(R.string.messages_title);
            dbHelper.markMessagesRead();
        } else if (type.contains("promotion")) {
            setTitle(R.string.promotions_title);
            isPromotion = true;
        }

        recyclerView = findViewById(R.id.recycler_announcements);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        DividerItemDecoration itemDecoration;
        itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
        // isPromotion has to be set before this line, because the adapter keeps its value as
        // showDetails.
        adapter = new AnnouncementAdapter(context, announcements, this, isPromotion);
        recyclerView.setAdapter(adapter);

        // Fills the list only after the adapter is attached, so the notify call reaches a
        // RecyclerView that is already set up.
        reloadList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button closes the screen the same way the back key does.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
