/*
 * Shows one customer's stock-take quantities for each product across five consecutive days,
 * starting from a chosen start date. onCreate reads the customer id from the intent extras, then
 * setupToolbar sets startDate to four days before today, fills the five day headers and loads
 * products from DatabaseHelper into StockTakeAdapter. Picking a date in the DatePickerDialog goes
 * through StartDateListener, which stores the new start date, redraws the headers and replaces the
 * adapter's products. Search text typed in the action bar is debounced and passed to the adapter's
 * filter; that subscription is held in disposable and disposed in onDestroy.
 */
package com.dravedex.sfa1.Report

import android.app.DatePickerDialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.DatePicker
import android.widget.SearchView
import android.widget.TextView
import com.jakewharton.rxbinding2.widget.RxSearchView
import com.dravedex.sales.AmountFormatter
import com.dravedex.sfa1.DatabaseHelper
import com.dravedex.sales.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class ActivityStockTakeReport : AppCompatActivity() {

    companion object {
        // constants
        private val extraCustomerId = "customerid"

        /**
         * Used as the source pattern in every reformatDate call made with a Date.
         */
        private val dateTimeFormat = "E M dd HH:mm:ss z yyyy"
        private val dateFormat = "yyyy-MM-dd"
        /**
         * Day-of-month plus short day name, used for the five column headers.
         */
        private val dayNameFormat = "dd-E"
        /**
         * Standalone full month name, used for the month header.
         */
        private val monthNameFormat = "LLLL"
        private val yearFormat = "yyyy"
        private val monthFormat = "M"
        private val dayFormat = "d"
    }

    /**
     * Stays 0 when the activity is started without extras.
     */
    private var customerId: Int = 0
    private lateinit var dbHelper: DatabaseHelper
    lateinit var adapter: StockTakeAdapter
    private lateinit var utility: AmountFormatter
    /**
     * This is first assigned in setupToolbar; the date picker, the header code and loadProducts
     * all read it, so none of them can run before that.
     */
    private lateinit var startDate: Date
    lateinit var disposable: CompositeDisposable

    private fun applySearch(query: String){
        adapter.filter(query)
    }

    /**
     * Created with the activity and holds a reference to it, so the listener can update this
     * activity's views, date and adapter.
     */
    private val dateSetListener = StartDateListener(this)

    fun setStartDate(date: Date){
        startDate = date
    }

    /**
     * The dialog opens on the current startDate. The "M" pattern gives months 1 to 12 while
     * DatePickerDialog counts from 0, hence month - 1; for example month 3 is passed as 2.
     */
    fun chooseStartDate_click(view: View){
        // get calendar
        val calendar = Calendar.getInstance()

        // get date parts from the start date
        val year = utility.reformatDate(startDate, dateTimeFormat, yearFormat).toInt()
        val month = utility.reformatDate(startDate, dateTimeFormat, monthFormat).toInt()
        val day = utility.reformatDate(startDate, dateTimeFormat, dayFormat).toInt()

        // date picker
        val datePickerDialog = DatePickerDialog(this, dateSetListener, year, month - 1, day)
        datePickerDialog.datePicker.calendarViewShown = true
        datePickerDialog.datePicker.spinnersShown = false
        datePickerDialog.show()

        // set constraint on date selector
        calendar.add(Calendar.MONTH, -6)
        datePickerDialog.datePicker.minDate = calendar.timeInMillis
        val maxDate = Calendar.getInstance()
        datePickerDialog.datePicker.maxDate = maxDate.timeInMillis + (1000 * 60 * 60)
    }

    /**
     * Writes startDate through startDate + 4 days into txtHeader1 to txtHeader5. It then builds
     * the month header from the first and last shown days. If the start is the 29th of a 31-day
     * month, the columns run 29, 30, 31, 1 and 2. The header then names both months, followed by
     * the year of the last day.
     */
    private fun updateDateHeaders(){
        // date
        var date = startDate
        var dateHeader = utility.reformatDate(date, dateTimeFormat, dayNameFormat)
        val firstMonth = utility.reformatDate(date, dateTimeFormat, monthNameFormat)
        var lastMonth: String

        // header
        val txtMonth = findViewById<View>(R.id.tvMonth) as TextView

        // start
        for(c in 0..4){
            // column
            val textId = resources.getIdentifier("txtHeader${c + 1}", "id", packageName)
            val txtColumn = findViewById<View>(textId) as TextView
            txtColumn.text = dateHeader

            date = utility.addDays(date, 1)
            dateHeader = utility.reformatDate(date, dateTimeFormat, dayNameFormat)
        }

        // month header, taken from the last shown day
        val lastDate = utility.addDays(date, -1)
        lastMonth = utility.reformatDate(lastDate, dateTimeFormat, monthNameFormat)
        val year = utility.reformatDate(lastDate, dateTimeFormat, yearFormat)

        txtMonth.text = if (firstMonth != lastMonth) "$firstMonth - $lastMonth - $year" else "$firstMonth - $year"
    }

    private fun setupProductList() {
        // list container
        val recycle = findViewById<View>(R.id.recycler_stocktakeproduct) as RecyclerView

        // list style
        recycle.layoutManager = LinearLayoutManager(this)

        // list data source
        adapter = StockTakeAdapter(this, loadProducts())
        recycle.adapter = adapter
    }

    /**
     * Queries stock-take products for the same five-day window the headers show, from startDate at
     * 00:00:00 to startDate + 4 days at 23:59:59. Each product then gets one quantity lookup per
     * day, appended in column order. The adapter reads exactly indices 0 to 4 of stockQty, so the
     * loop count must stay five.
     */
    private fun loadProducts(): List<StockTakeProduct> {
        val products = mutableListOf<StockTakeProduct>()
        var date = startDate
        val dateFrom = "${utility.reformatDate(startDate, dateTimeFormat, dateFormat)} 00:00:00"
        // date still equals startDate here, so this is the fourth day after the start.
        val dateTo = "${utility.reformatDate(utility.addDays(date, 4), dateTimeFormat, dateFormat)} 23:59:59"
        val cursor = dbHelper.getStocktakeProducts(dateFrom, dateTo, customerId)

        // moveToNext starts from before the first row, so every row is visited; an empty result
        // gives an empty list.
        while(cursor.moveToNext()){
            // date is reset for each product, so every product's five lookups start at the same
            // day.
            date = startDate
            var currentDate = utility.reformatDate(date, dateTimeFormat, dateFormat)
            val product = StockTakeProduct()
            product.productId = cursor.getInt(0)
            product.productName = cursor.getString(1)
            product.productCode = cursor.getString(2)
            product.productInfo = cursor.getString(3)
            // This is a separate query per product for its unit-of-measure text.
            product.uom = dbHelper.getProductUomLabels(product.productId)

            // start
            for(c in 0..4){
                product.stockQty.add(dbHelper.getStocktakeQty(currentDate, product.productId, customerId))

                date = utility.addDays(date, 1)
                currentDate = utility.reformatDate(date, dateTimeFormat, dateFormat)
            }

            products.add(product)
        }

        cursor.close()
        return products
    }

    private fun setupToolbar() {
        val toolbar = findViewById<View>(R.id.stocktake_toolbar) as Toolbar
        setSupportActionBar(toolbar)

        // enable action bar back button
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // change the home button icon
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_close)

        // title
        setTitle(R.string.title_stock_take_report)

        // get today & first date
        val calendar = Calendar.getInstance()
        // Formatting today as yyyy-MM-dd and parsing it back drops the time of day, so startDate
        // falls at the start of a day. Going back four days then makes today the fifth column.
        val dateFormatter = SimpleDateFormat(dateFormat)
        val today = dateFormatter.format(calendar.time)
        startDate = utility.parseDate(today, dateFormat)
        startDate = utility.addDays(startDate, -4)

        val dateHeader = utility.reformatDate(startDate, dateTimeFormat, dateFormat)

        // text date from
        val txtDateFrom = findViewById<View>(R.id.tvReportStartDate) as TextView
        txtDateFrom.text = dateHeader

        // update day headers
        updateDateHeaders()

        setupProductList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stocktakereport)

        // database helper
        dbHelper = DatabaseHelper(this)

        // utility functions
        utility = AmountFormatter(this)

        // disposable
        disposable = CompositeDisposable()

        // customer Id
        val bundle = intent.extras

        // Bundle.getInt returns 0 when the key is missing, so an absent id also leaves customerId
        // at 0.
        if(bundle != null){
            customerId = bundle.getInt(extraCustomerId)
        }

        //setup toolbar
        setupToolbar()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.options_stocktake_report, menu)

        // search bar
        val searchItem = menu.findItem(R.id.actionbar_search)

        val searchView = searchItem.actionView as SearchView

        // search bar
        disposable.add(RxSearchView.queryTextChanges(searchView)
                .debounce(300L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(SearchPredicate)
                .subscribe { query -> applySearch(query.toString()) })
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy(){
        super.onDestroy()

        // Disposing stops the search subscription from calling into the adapter after the activity
        // is gone.
        if(!disposable.isDisposed) {
            disposable.dispose()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        when(id){
            // The up button, shown with the close icon set in setupToolbar, behaves like back.
            android.R.id.home -> {
                onBackPressed()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Receives the picked date, stores it as startDate and displays it, then redraws the headers
     * and reloads products through setProducts. The headers and the product query both read
     * startDate, so the date must be stored before they run.
     */
    private class StartDateListener constructor(private val report: ActivityStockTakeReport): DatePickerDialog.OnDateSetListener {
        override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
            // get formatted from date
            val fromMonth = String.format("%02d", (monthOfYear + 1))
            val fromDay = String.format("%02d", dayOfMonth)
            val stringDate = "$year-$fromMonth-$fromDay"

            // text view from date
            val txtDateFrom = report.findViewById<View>(R.id.tvReportStartDate) as TextView

            // set date value
            report.setStartDate(report.utility.parseDate(stringDate, ActivityStockTakeReport.dateFormat))

            // set new date
            txtDateFrom.text = stringDate

            // generate new date headers
            report.updateDateHeaders()

            // reload the products
            report.adapter.setProducts(report.loadProducts())
        }
    }
}
