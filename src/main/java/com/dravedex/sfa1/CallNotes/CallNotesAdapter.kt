/*
 * Shows a list of call notes in a RecyclerView, one inflated row per CallNote. onCreateViewHolder
 * inflates a row and looks up its views once, and onBindViewHolder fills those views from the note
 * at the given position. It also attaches a delete click listener that receives the adapter, the
 * holder and the bound position. The owner of the adapter receives delete requests through the
 * CallNoteCallback interface.
 */
package com.dravedex.sfa1.CallNotes

import android.content.Context
import android.support.v7.widget.AppCompatImageButton
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dravedex.sales.R

/**
 * The list is read by index on every bind and is never copied, so the caller must call the
 * adapter's notify methods after it changes the list.
 */
class CallNotesAdapter(
    val context: Context,
    private val callNotes: List<CallNote>,
    val callback: CallNoteCallback
) : RecyclerView.Adapter<CallNotesAdapter.CallNoteViewHolder>() {

    /**
     * Passing false for attachToRoot lets RecyclerView attach the row itself, while the parent
     * still supplies layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CallNoteViewHolder {
        val log = LayoutInflater.from(parent.context)
            .inflate(R.layout.listitem_callnoteslist2, parent, false)
        return CallNoteViewHolder(log)
    }

    /**
     * Each of the seven CallNote fields is written into the TextView that its line assigns it to.
     * The note is also stored on the holder so that code holding only the holder can reach it.
     */
    override fun onBindViewHolder(holder: CallNoteViewHolder, position: Int) {
        holder.nextVisitDateView.text = callNotes[position].callDate
        holder.followUpView.text = callNotes[position].contactNumber
        holder.objectivesView.text = callNotes[position].notes
        holder.notesView.text = callNotes[position].callType
        holder.createdDateView.text = callNotes[position].contactName
        holder.callNote = callNotes[position]
        holder.natureOfVisitView.text = callNotes[position].callTime
        // The position is captured at bind time, so a delete started after other rows move may
        // refer to a stale index unless the rows are rebound.
        holder.deleteButton.setOnClickListener(CallNotesDeleteClickListener(this, holder, position))
    }

    override fun getItemCount() = callNotes.size

    /**
     * Provide a reference to the type of views you're using.
     */
    inner class CallNoteViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        val nextVisitDateView: TextView = view.findViewById<View>(R.id.value_next_visit_date) as TextView
        val natureOfVisitView: TextView = view.findViewById<View>(R.id.value_natureofvisit) as TextView
        val followUpView: TextView = view.findViewById<View>(R.id.value_follow_up) as TextView
        val objectivesView: TextView = view.findViewById<View>(R.id.value_next_call_objectives) as TextView
        val notesView: TextView = view.findViewById<View>(R.id.value_notes) as TextView
        val createdDateView: TextView = view.findViewById<View>(R.id.call_note_created_date) as TextView
        var callNote: CallNote? = null
        val deleteButton : AppCompatImageButton = view.findViewById<View>(R.id.button_delete) as AppCompatImageButton
    }

    /**
     * The id is nullable, so an implementation must handle a note with no id.
     */
    interface CallNoteCallback {
        fun onDeleteClick(id: Long?, position: Int)
    }

}
