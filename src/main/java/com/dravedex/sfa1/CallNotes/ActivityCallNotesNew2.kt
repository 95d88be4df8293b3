/*
 * Builds and saves a new visit note together with its linked products. On create it clears every
 * ischecked flag in visitnotes_masterproducts. It then fills the product list from the rows still
 * checked and the nature-of-visit spinner from active nature_of_visit rows. It subscribes to two
 * Rx event streams held in one CompositeDisposable that onDestroy clears; a ProductEventBus event
 * unchecks a row and reloads the adapter from the table. Saving needs at least one product and
 * non-empty notes; it inserts the note, links the products, clears the flags, marks call notes as
 * unsynced and finishes.
 */
package com.dravedex.sfa1.CallNotes

import android.app.DatePickerDialog
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatImageButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.Toast
import com.dravedex.sales.AmountFormatter
import com.dravedex.sales.AppSettings
import com.dravedex.sfa1.DatabaseHelper
import com.dravedex.sales.R
import com.dravedex.sales.UserSession
import com.dravedex.sfa1.events.AnalyticsTracker
import com.dravedex.sfa1.events.ProductEventBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.Calendar

class ActivityCallNotesNew2 : AppCompatActivity() {
    private var dbHelper: DatabaseHelper? = null
    private var database: SQLiteDatabase? = null
    /**
     * Last chosen next-visit date, using a zero-based month as Calendar and DatePickerDialog do;
     * showDatePicker opens on it only when the date field is not empty.
     */
    var selectedYear: Int = 0
    var selectedMonth: Int = 0
    var selectedDay: Int = 0
    private val disposables = CompositeDisposable()

    /**
     * Assigned in setupProductList during onCreate; ProductUncheckConsumer reads it, so events
     * must not be handled before initViews has run.
     */
    lateinit var productAdapter: CallNotesProductAdapter
    private val dateSetListener = CallNotesDatePickerListener(this)

    var nextVisitDateEdit: TextInputEditText? = null
    private var notesEdit: TextInputEditText? = null
    private var followUpEdit: TextInputEditText? = null
    private var natureSpinner: Spinner? = null
    private var callObjectivesEdit: TextInputEditText? = null
    private var notesLayout: TextInputLayout? = null
    private var productLayout: RelativeLayout? = null

    /**
     * Holds nature_of_visitid values in the same order as the spinner labels, so a spinner
     * position indexes it directly. It stays uninitialized when no active nature_of_visit row
     * exists, which saveCallNote checks before reading it.
     */
    lateinit var natureOfVisitIds: Array<String>

    private fun setupProductList() {
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_call_notes_selected_product)!!
        recyclerView.layoutManager = LinearLayoutManager(this)
        productAdapter = CallNotesProductAdapter(this@ActivityCallNotesNew2, queryCheckedProducts())
        recyclerView.adapter = productAdapter
    }

    /**
     * Selects the checked rows sorted by product_name and reads columns by position, so it depends
     * on the table's column order: column 0 becomes productId, 2 productName and 3 isSelected,
     * parsed by AmountFormatter.parseBoolean. It returns an empty list when nothing is checked,
     * which saveCallNote treats as having no products.
     */
    fun queryCheckedProducts(): List<CallNoteProduct> {
        val amountFormatter = AmountFormatter(this)
        val array = ArrayList<CallNoteProduct>()
        val cursor = database!!.rawQuery(
            "SELECT * FROM visitnotes_masterproducts where ischecked = 1 order by product_name asc",
            null
        )
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val product = CallNoteProduct()
                product.productId = cursor.getInt(0)
                product.productName = cursor.getString(2)
                product.isSelected = amountFormatter.parseBoolean(cursor.getString(3))
                array.add(product)
                cursor.moveToNext()
            }
        }
        if (!cursor.isClosed) {
            cursor.close()
        }
        return array
    }

    fun showDatePicker() {
        var mYear: Int
        var mMonth: Int
        var mDay: Int

        // Opens on today's date when the field is empty and on the stored selection otherwise; for
        // example, an empty field in March gives month index 2, because Calendar.MONTH counts from
        // zero, as DatePickerDialog expects.
        if (nextVisitDateEdit!!.text.toString().isEmpty()) {
            val calendar = Calendar.getInstance()
            mYear = calendar.get(Calendar.YEAR)
            mMonth = calendar.get(Calendar.MONTH)
            mDay = calendar.get(Calendar.DAY_OF_MONTH)

        } else {
            mYear = selectedYear
            mMonth = selectedMonth
            mDay = selectedDay
        }

        val dpd = DatePickerDialog(this, dateSetListener, mYear, mMonth, mDay)
        dpd.datePicker.calendarViewShown = true
        dpd.datePicker.spinnersShown = false
        dpd.show()
    }

    private fun saveCallNote() {
        // Saving needs at least one product in the adapter; with none, only a toast is shown and
        // the activity stays open.
        if (productAdapter.itemCount > 0) {
            // Empty notes put an error on the notes field and move focus to it without saving; the
            // error is removed on the next save that gets past this check.
            if (notesEdit!!.text.toString().isEmpty()) {
                notesLayout!!.isErrorEnabled = true
                notesLayout!!.error = getString(R.string.error_empty_note)
                notesEdit!!.requestFocus()
            } else {
                notesLayout!!.error = null
                // Stays 0 when no nature ids were loaded or the selected value is not an integer;
                // the parse failure is swallowed so that saving still goes ahead.
                var natureOfVisitId = 0
                try {
                    if (::natureOfVisitIds.isInitialized) natureOfVisitId = Integer.parseInt(natureOfVisitIds[natureSpinner!!.selectedItemPosition])
                } catch (ignored: NumberFormatException) {
                }

                val orderId = AppSettings.getInstance().lastOrderId
                val customerId = AppSettings.getInstance().warehouseId
                val distanceLimit = AppSettings.getInstance().distanceLimit
                val salesmanId = UserSession.getInstance().salesmanId
                val visitnote_id = dbHelper!!.insertVisitNote(
                    orderId,
                    customerId,
                    distanceLimit,
                    salesmanId,
                    followUpEdit!!.text.toString(),
                    callObjectivesEdit!!.text.toString(),
                    notesEdit!!.text.toString(),
                    nextVisitDateEdit!!.text.toString(),
                    natureOfVisitId
                )
                // Runs before clearCheckedProducts, so the ischecked flags are still set when
                // addVisitNoteProducts receives the new note's id.
                dbHelper!!.addVisitNoteProducts(visitnote_id)
                clearCheckedProducts()
                // Sets both the in-memory sync flag and a boolean in the synchronize preference
                // file; apply() writes the preference in the background.
                AppSettings.getInstance().syncEnabled = true
                val preferences = getSharedPreferences(getString(R.string.preference_synchronize), Context.MODE_PRIVATE)
                preferences.edit().putBoolean(getString(R.string.pref_callnotes_unsync_key), true).apply()

                Toast.makeText(this, getString(R.string.save_successful), Toast.LENGTH_LONG).show()
                // When this activity was started from ActivityCallNotesMain2, that screen's
                // onResume reloads its list and shows the new note.
                finish()
            }
        } else {
            Toast.makeText(this, getString(R.string.err_call_notes_product), Toast.LENGTH_LONG).show()
        }
    }

    private fun loadNatureOfVisitSpinner() {
        // Labels and ids come from the same cursor, so label i and id i belong to the same row;
        // with no active rows the spinner gets no adapter and natureOfVisitIds stays
        // uninitialized.
        val cursor = database!!.rawQuery(
            "SELECT _id, nature_of_visitid, description FROM nature_of_visit where active = 1 ORDER BY description;", null
        )

        if (cursor.count > 0) {
            val visitList = ArrayList<String>()
            val valueList = ArrayList<String>()
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                visitList.add(cursor.getString(cursor.getColumnIndex("description")))
                valueList.add(cursor.getString(cursor.getColumnIndex("nature_of_visitid")))
                cursor.moveToNext()
            }
            natureOfVisitIds = valueList.toTypedArray()
            val visitOnly = visitList.toTypedArray()
            val visitAdapter = ArrayAdapter(this@ActivityCallNotesNew2, R.layout.spinner_item, visitOnly)
            // Looks the spinner up again by the same view id that natureSpinner already refers to.
            val visitSpinner = findViewById<View>(R.id.spinnerNatureOfVisit) as Spinner
            visitSpinner.adapter = visitAdapter
        }
        if (!cursor.isClosed) {
            cursor.close()
        }
    }

    private fun initViews() {
        val materialToolbar = findViewById<View>(R.id.callnotes_toolbar) as Toolbar
        setSupportActionBar(materialToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_close)
        setTitle(R.string.call_notes)

        nextVisitDateEdit = findViewById<View>(R.id.edit_text_next_visit_date) as TextInputEditText
        notesEdit = findViewById<View>(R.id.edit_text_notes) as TextInputEditText
        followUpEdit = findViewById<View>(R.id.edit_text_follow_up) as TextInputEditText
        callObjectivesEdit = findViewById<View>(R.id.edit_text_call_objectives) as TextInputEditText
        natureSpinner = findViewById<View>(R.id.spinnerNatureOfVisit) as Spinner
        notesLayout = findViewById<View>(R.id.input_layout_notes) as TextInputLayout
        productLayout = findViewById<View>(R.id.rlProduct) as RelativeLayout

        val exitButton = findViewById<View>(R.id.button_exit) as Button
        val openDateButton = findViewById<View>(R.id.button_next_visit_date) as AppCompatImageButton

        notesEdit!!.isFocusable = true
        notesEdit!!.isFocusableInTouchMode = true

        openDateButton.setOnClickListener(CallNotesDateClickListener(this))
        exitButton.setOnClickListener(CallNotesCloseListener(this))
        productLayout!!.setOnClickListener(CallNotesSubmitListener(this))

        // The product list is built before the spinner is filled; both need database, which
        // onCreate opens before calling initViews.
        setupProductList()
        loadNatureOfVisitSpinner()
    }

    fun openProductPicker() {
        CallNotesFragment.newInstance().show(supportFragmentManager, CallNotesFragment::class.java.simpleName)
    }

    /**
     * Resets ischecked on every row of the table; a false value in ContentValues is stored as 0,
     * which the ischecked = 1 filter then excludes.
     */
    private fun clearCheckedProducts() {
        val values = ContentValues()
        values.put("ischecked", false)
        database!!.update("visitnotes_masterproducts", values, null, null)
    }

    /**
     * Unchecks only the row whose _id matches; an id with no matching row updates nothing.
     */
    fun uncheckProduct(_id: String) {
        val values = ContentValues()
        values.put("ischecked", false)
        database!!.update(
            "visitnotes_masterproducts",
            values,
            "_id=?",
            arrayOf(_id)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_callnotesnew2)
        dbHelper = DatabaseHelper(this)
        database = dbHelper!!.openDatabase(this)
        // Flags are cleared before the product list is built, so a new note starts with no
        // products even if rows were left checked earlier.
        clearCheckedProducts()
        initViews()
        // Subscribing last ensures that events are handled only after productAdapter exists.
        subscribeToProductEvents()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.options_callnotes_new, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // Subscriptions are dropped whenever the activity is destroyed; a recreated activity
        // subscribes again in onCreate.
        disposables.clear()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.actionbar_add_product -> {
                openProductPicker()
                return true
            }
            R.id.actionbar_save -> {
                saveCallNote()
                return true
            }
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    companion object {
        private const val SELECTION_LIMIT = 10
    }

    /**
     * Both streams are observed on the main thread, so their consumers, one of which replaces
     * productAdapter's data, run on the UI thread. Each subscription is added to disposables so
     * that onDestroy can end it.
     */
    fun subscribeToProductEvents() {
        disposables.add(
            AnalyticsTracker.toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CallNotesSaveConsumer(this))
        )

        disposables.add(
            ProductEventBus.toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProductUncheckConsumer(this))
        )
    }
}
