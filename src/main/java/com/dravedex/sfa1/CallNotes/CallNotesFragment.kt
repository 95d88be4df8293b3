/*
 * Shows a dialog for choosing product groups, with a search box that filters the list and a
 * confirm path that saves the choices. onCreate opens the database, and onCreateView then builds
 * the list from the active rows of visitnotes_masterproducts. Every query change or submit runs
 * the adapter's filter. saveCheckedProducts writes each product's selected flag back to the table
 * by _id. The database and the adapter are shared by all these steps, so they must exist before
 * any search or save.
 */
package com.dravedex.sfa1.CallNotes

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import com.dravedex.sales.AmountFormatter
import com.dravedex.sfa1.DatabaseHelper
import com.dravedex.sales.R
import com.dravedex.sfa1.events.AnalyticsTracker

class CallNotesFragment : DialogFragment(), SearchView.OnQueryTextListener {

    private var databaseHelper: DatabaseHelper? = null
    private var database: SQLiteDatabase? = null
    var searchView: SearchView? = null
    /**
     * It is set in setupRecyclerView, and any access before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: CallNotesProductAdapter2

    companion object {
        fun newInstance(): CallNotesFragment = CallNotesFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // If the fragment already has a view, that view is returned again and nothing is rebuilt
        // or re-registered.
        return view ?: run {
            val view = inflater.inflate(R.layout.dialog_fragment_call_notes_product, container, false)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCanceledOnTouchOutside(false)

            searchView = view.findViewById<View>(R.id.product_searchview) as SearchView
            searchView!!.setOnQueryTextListener(this)
            searchView!!.setSubmitButtonEnabled(true)
            searchView!!.imeOptions = EditorInfo.IME_ACTION_SEARCH

            (view.findViewById<View>(R.id.button_cancel) as Button).setOnClickListener(CallNotesDismissListener(this))
            (view.findViewById<View>(R.id.button_confirm) as Button).setOnClickListener(CallNotesConfirmDismissListener(this))
            (searchView!!.findViewById<View>(R.id.search_close_btn) as ImageView).setOnClickListener(CallNotesClearSearchListener(this))
            (searchView!!.findViewById<View>(R.id.search_src_text) as EditText).setOnEditorActionListener(CallNotesSearchEditorListener(this))

            // This must run before filterProducts, because it initialises the adapter that the
            // filter call uses.
            setupRecyclerView(view)
            // The adapter starts with an empty filtered list, so an empty query is needed to fill
            // it with all products.
            filterProducts("")

            view
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // onCreate runs before onCreateView, so the database is open by the time loadProducts
        // queries it.
        databaseHelper = DatabaseHelper(context)
        database = databaseHelper!!.openDatabase(context)
    }

    override fun onQueryTextChange(query: String): Boolean {
        filterProducts(query)
        return true
    }

    /**
     * A submit filters exactly like a text change, so pressing search does nothing extra.
     */
    override fun onQueryTextSubmit(query: String): Boolean = onQueryTextChange(query)

    private fun setupRecyclerView(v: View) {
        val recycler = v.findViewById<RecyclerView>(R.id.recycler_call_notes_product)!!
        recycler.layoutManager = LinearLayoutManager(context)
        adapter = CallNotesProductAdapter2(context, loadProducts())
        recycler.adapter = adapter
    }

    private fun filterProducts(query: String) {
        adapter.filter(query)
    }

    fun saveCheckedProducts() {

        val values = ContentValues()

        // The loop goes over the full product list, not the filtered one, so choices on products
        // hidden by the current search are saved too.
        for (product in adapter.products) {
            // One ContentValues object is reused, and put replaces the ischecked value on each
            // pass.
            values.put("ischecked", product.isSelected)

            database!!.update("visitnotes_masterproducts", values, "_id=?", arrayOf(product.productId.toString()))
        }

        AnalyticsTracker.track("")

        Toast.makeText(context, "Confirm Checked Product Group", Toast.LENGTH_SHORT).show()
    }

    /**
     * Loads the active products from visitnotes_masterproducts, sorted by name.
     */
    private fun loadProducts(): List<CallNoteProduct> {

        val amountFormatter = AmountFormatter(context)

        val items = mutableListOf<CallNoteProduct>()

        // The columns are read by index from SELECT *, so indices 0, 2 and 3 depend on the table's
        // column order.
        val cursor = database!!.rawQuery("SELECT * FROM visitnotes_masterproducts where active = 1 order by product_name asc", null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val item = CallNoteProduct().apply {
                    productId = cursor.getInt(0)
                    productName = cursor.getString(2)
                    // The stored text is turned into a boolean by AmountFormatter.parseBoolean
                    // rather than read as an integer.
                    isSelected = amountFormatter.parseBoolean(cursor.getString(3))
                }
                items.add(item)
                cursor.moveToNext()
            }
        }
        // The cursor is closed after it is read, including when the query returned no rows.
        if (!cursor.isClosed) cursor.close()

        return items
    }
}
