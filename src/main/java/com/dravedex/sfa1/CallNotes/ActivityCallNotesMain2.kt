/*
 * Lists stored visit notes in a RecyclerView and lets the user delete one or start a new one. The
 * activity owns a single notes list that the adapter also holds. Loading from DatabaseHelper
 * therefore refills that list in place and then tells the adapter to redraw. onCreate builds the
 * views and the adapter around an empty list, and onResume fills it. The list is reloaded every
 * time the screen comes back to the front, including after ActivityCallNotesNew2 finishes.
 */
package com.dravedex.sfa1.CallNotes

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import com.dravedex.sales.AppSettings
import com.dravedex.sfa1.DatabaseHelper
import com.dravedex.sales.R

class ActivityCallNotesMain2 : AppCompatActivity(), CallNotesAdapter.CallNoteCallback {

    private var recyclerView: RecyclerView? = null
    private var exitButton: Button? = null
    private var addButton: FloatingActionButton? = null
    private var dbHelper: DatabaseHelper? = null
    private var adapter: CallNotesAdapter? = null
    /**
     * The same instance is handed to CallNotesAdapter in setupRecyclerView, so it must be cleared
     * and refilled, never replaced, or the adapter would keep showing the old list.
     */
    private val notes = ArrayList<CallNote>()

    fun openNewCallNote() {
        val intent = Intent(this, ActivityCallNotesNew2::class.java)
        // With CLEAR_TOP plus SINGLE_TOP, an ActivityCallNotesNew2 already in the task is brought
        // forward and anything above it is closed, instead of a second copy being stacked.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
    }

    /**
     * Reads each row of the cursor from getRecentVisitNotes into a fresh list, looking columns up
     * by name and copying each value into the CallNote field assigned below. An empty cursor
     * yields an empty list, and the cursor is closed once it has been read.
     */
    private fun loadCallNotes(): List<CallNote> {
        val notes = ArrayList<CallNote>()
        val cursor = dbHelper!!.getRecentVisitNotes(AppSettings.getInstance().distanceLimit)

        while (cursor.moveToNext()) {
            val id = cursor.getLong(cursor.getColumnIndex("_id"))
            val date = cursor.getString(cursor.getColumnIndex("createdte"))
            val contact = cursor.getString(cursor.getColumnIndex("followup"))
            val objectives =
                cursor.getString(cursor.getColumnIndex("callobjectives"))
            val notesText =
                cursor.getString(cursor.getColumnIndex("notes"))
            val nextVisit = cursor.getString(cursor.getColumnIndex("nextvisit"))
            val natureOfVisit = cursor.getString(cursor.getColumnIndex("natureofvisit"))

            val callNote = CallNote()
            callNote.callNoteId = id
            callNote.contactName = date
            callNote.contactNumber = contact
            callNote.notes = objectives
            callNote.callType = notesText
            callNote.callDate = nextVisit
            callNote.callTime = natureOfVisit
            notes.add(callNote)
        }

        if (!cursor.isClosed) {
            cursor.close()
        }

        return notes
    }

    private fun initViews() {
        val materialToolbar = findViewById<View>(R.id.callnotes_toolbar) as Toolbar
        setSupportActionBar(materialToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_close)
        setTitle(R.string.call_notes)
        setupRecyclerView()
        exitButton = findViewById<View>(R.id.button_exit) as Button
        addButton = findViewById<View>(R.id.fab_add) as FloatingActionButton
        // Each click handler is a separate listener object that holds this activity.
        exitButton!!.setOnClickListener(CallNotesBackListener(this))
        addButton!!.setOnClickListener(CallNotesSaveListener(this))
    }

    private fun setupRecyclerView() {
        recyclerView = findViewById<View>(R.id.recyclerview_call_note) as RecyclerView
        recyclerView!!.layoutManager = LinearLayoutManager(this)
        adapter = CallNotesAdapter(this, notes, this)
        recyclerView!!.adapter = adapter
    }

    private fun refreshNotes() {
        notes.clear()
        notes.addAll(loadCallNotes())
        // A full redraw is used here because the whole list may have changed since the last load.
        adapter!!.notifyDataSetChanged()
    }

    /**
     * Deletes in the database first, then reloads the whole list so it matches the stored rows; a
     * null id reaches deleteVisitNote as the text "null". notifyItemRemoved updates only one
     * position, so the reloaded list must equal the old one minus that row for the views to stay
     * in step.
     */
    override fun onDeleteClick(callNoteId: Long?, position: Int) {
        dbHelper!!.deleteVisitNote(AppSettings.getInstance().distanceLimit, callNoteId.toString())
        notes.clear()
        notes.addAll(loadCallNotes())
        adapter!!.notifyItemRemoved(position)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_callnotesmain2)
        dbHelper = DatabaseHelper(this)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        // Runs on first display and on each return, so notes added elsewhere appear without a
        // restart.
        refreshNotes()
    }
}
