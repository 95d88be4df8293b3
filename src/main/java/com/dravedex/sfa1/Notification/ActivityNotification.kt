/*
 * Shows the stored notifications as a list. onCreate opens the database through DatabaseHelper,
 * then setupToolbar sets the action bar and title and calls setupRecycler. setupRecycler has
 * loadNotifications read every row of the notifications table into NotificationItem objects and
 * hands them to NotificationAdapter. The database must be open before setupToolbar runs, because
 * loadNotifications queries the database field directly. Each stored date is parsed with a
 * millisecond pattern and shown as relative-time text.
 */
package com.dravedex.sfa1.Notification

import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import com.dravedex.sales.AmountFormatter
import com.dravedex.sfa1.DatabaseHelper
import com.dravedex.sales.R

class ActivityNotification : AppCompatActivity() {
    lateinit var adapter: NotificationAdapter
    private lateinit var dbHelper: DatabaseHelper
    private lateinit var database: SQLiteDatabase
    private lateinit var utility: AmountFormatter

    private fun setupRecycler() {
        val recycle = findViewById(R.id.recycler_notification) as RecyclerView
        recycle.layoutManager = LinearLayoutManager(this)

        adapter = NotificationAdapter(this, loadNotifications())
        recycle.adapter = adapter
    }

    private fun loadNotifications(): List<NotificationItem> {
        val items = mutableListOf<NotificationItem>()
        // This local AmountFormatter shadows the utility field, so loading does not depend on
        // onCreate having assigned that field.
        val utility = AmountFormatter(this)

        // SELECT * is read by position, so the table's first four columns must stay id, title,
        // description, date. Rows come newest first.
        val cursor = database.rawQuery("SELECT * FROM notifications order by date desc", null)

        // moveToFirst returns false on an empty table, so no rows means an empty list and the loop
        // never starts.
        if(cursor.moveToFirst()){
            while(cursor.isAfterLast == false){
                val item = NotificationItem()
                item.id = cursor.getInt(0)
                item.title = cursor.getString(1)
                item.description = cursor.getString(2)

                // The stored date text must match this exact pattern, milliseconds included; the
                // parsed Date's epoch milliseconds are then turned into relative-time text for
                // display.
                val date = utility.parseDate(cursor.getString(3), "yyyy-MM-dd HH:mm:ss.SSS")
                item.date = utility.formatRelativeTime(date.time)

                items.add(item)
                cursor.moveToNext()
            }
        }

        // All rows are already copied into items, so the cursor can be released before returning.
        if(!cursor.isClosed){
            cursor.close()
        }

        return items
    }

    private fun setupToolbar() {
        val toolbar = findViewById(R.id.notification_toolbar) as Toolbar
        setSupportActionBar(toolbar)

        // header
        setTitle(R.string.title_notification)

        // list
        setupRecycler()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)

        // database
        dbHelper = DatabaseHelper(this)
        // This must be assigned before setupToolbar, whose setupRecycler call ends in
        // loadNotifications reading this field.
        database = dbHelper.openDatabase(this)

        // utility library
        utility = AmountFormatter(this)

        setupToolbar()
    }
}
