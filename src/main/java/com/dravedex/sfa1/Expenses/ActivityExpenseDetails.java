/*
 * Shows one expense in a form and saves it to the local database. onCreate reads the expense
 * number and the new-or-existing flag from the intent extras, shows the add button only for a new
 * expense, then calls setupForm. setupForm fills the type spinner with every type for a new
 * expense, or with the types tied to that expense number for an existing one, and for an existing
 * expense also copies the stored row into the fields. UploadExpenseDetails is bound from the
 * layout. It reads the fields, maps the spinner position to a type id through expenseTypeIds, and
 * writes the row with a timestamp. It then raises the unsynced expense flag in preferences and
 * closes the screen.
 */
package com.dravedex.sfa1.Expenses;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dravedex.sales.AppSettings;
import com.dravedex.sales.AmountFormatter;
import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.UserSession;
import com.dravedex.sales.Classes.ReturnNumberGenerator;

import java.util.ArrayList;

public class ActivityExpenseDetails extends Activity{
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    String expenseNo = "";
    /**
     * Type ids in the same order as the spinner's names, so spinner position i maps to
     * expenseTypeIds[i]; it stays null when no type rows were loaded.
     */
    String[] expenseTypeIds;
    Boolean isNewExpense;
    FloatingActionButton fab;

    private void setupForm()
    {
        EditText refNo = (EditText) this.findViewById(R.id.tvReferenceNo);
        // Removing the key listener keeps the reference number visible but stops it from being
        // edited by typing.
        refNo.setKeyListener(null);

        // A new expense shows the number handed in by the caller, while an existing one reads it
        // back from its stored row in loadExpenseDetails.
        if(isNewExpense){
            populateExpenseTypes(dbHelper.getExpenseTypeList());
            refNo.setText(expenseNo);
        }else{
            populateExpenseTypes(dbHelper.getExpenseTypesByNo(expenseNo));
            loadExpenseDetails();
        }
    }

    private void populateExpenseTypes(Cursor typeCursor){
        // With an empty cursor the spinner gets no adapter and expenseTypeIds keeps its previous
        // value; the cursor is closed in both cases.
        if(typeCursor.getCount()>0){
            ArrayList<String> typeNameList = new ArrayList<>();
            ArrayList<String> typeIdList = new ArrayList<>();
            typeCursor.moveToFirst();
            while(typeCursor.isAfterLast()==false){
                typeNameList.add(typeCursor.getString(typeCursor.getColumnIndex("lname")));
                typeIdList.add(typeCursor.getString(typeCursor.getColumnIndex("expense_type_id")));
                typeCursor.moveToNext();
            }
            // Names and ids come from the same pass over the cursor, so they share indexes: rows
            // (Fuel, 3) and (Meals, 7) give names [Fuel, Meals] and ids ["3", "7"], and picking
            // Meals at position 1 later saves type id 7.
            String[] typeNameArray = typeNameList.toArray(new String[typeNameList.size()]);
            String[] typeIdArray = typeIdList.toArray(new String[typeIdList.size()]);
            expenseTypeIds = typeIdArray;
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item , typeNameArray);
            Spinner typeSpinner = (Spinner) this.findViewById(R.id.spinnerExpenseType);
            typeSpinner.setAdapter(adapter);
        }
        if(!typeCursor.isClosed()){
            typeCursor.close();
        }
    }

    private void loadExpenseDetails(){
        EditText refNo = (EditText) this.findViewById(R.id.tvReferenceNo);
        EditText amount = (EditText) this.findViewById(R.id.tvAmountName);
        EditText remark = (EditText) this.findViewById(R.id.tvRemark);
        EditText expenseTitle = (EditText) this.findViewById(R.id.tvExpenseTitle);
        Cursor cursor = dbHelper.getExpenseByNo(expenseNo);
        // Only the first matching row is read; with no match the fields keep whatever the layout
        // put in them.
        if(cursor.moveToFirst()) {
            String refNoValue = cursor.getString(cursor.getColumnIndex("expenseno"));
            String valueString = cursor.getString(cursor.getColumnIndex("value"));
            String remarkValue = cursor.getString(cursor.getColumnIndex("remarks"));
            String expenseTitleValue = cursor.getString(cursor.getColumnIndex("title"));
            refNo.setText(refNoValue);
            amount.setText(valueString);
            remark.setText(remarkValue);
            expenseTitle.setText(expenseTitleValue);
        }
        if(!cursor.isClosed()){
            cursor.close();
        }
    }

    public void UploadExpenseDetails(View view){
        String expNo = expenseNo;
        EditText tvAmount = (EditText) this.findViewById(R.id.tvAmountName);
        String expAmount = tvAmount.getText().toString();
        EditText tvRemark = (EditText) this.findViewById(R.id.tvRemark);
        String expRemark = tvRemark.getText().toString();
        EditText tvExpenseTitle = (EditText) this.findViewById(R.id.tvExpenseTitle);
        String expTitle = tvExpenseTitle.getText().toString();
        Spinner expenseTpySpinner = (Spinner) this.findViewById(R.id.spinnerExpenseType);
        // The type id stays 0 when no types were loaded or the stored id is not a whole number.
        int expTypeId = 0;
        try {
            if(expenseTypeIds != null){
                // getSelectedItemPosition indexes the names array built in populateExpenseTypes,
                // which lines up with expenseTypeIds.
                expTypeId = Integer.parseInt(expenseTypeIds[expenseTpySpinner.getSelectedItemPosition()]);
            }
        }catch (NumberFormatException e){}
        // The expense number used for the save is expenseNo from the launch extras; here the
        // generator is built, generate is called without using its result, and increment is then
        // called on the same generator.
        ReturnNumberGenerator exRefNo = (new ReturnNumberGenerator(this, Integer.valueOf(AppSettings.getInstance().getTypeCode21()), UserSession.getInstance().getNumberPrefix()));
        exRefNo.generate(AppSettings.getInstance().getAccountCode());
        exRefNo.increment();
        AmountFormatter am = new AmountFormatter(this);
        String data = am.currentTimestamp();
        // expNo is the number received at launch, so saving an existing expense passes its own
        // number back to saveExpense, and data holds the timestamp from AmountFormatter.
        dbHelper.saveExpense(UserSession.getInstance().getUserId(),  expTypeId, expNo, expAmount, expRemark, expTitle, data);

        // mark as not synced in preferences
        AppSettings.getInstance().syncEnabled = true;
        // The flag goes into the synchronize preferences file opened in private mode (0), and
        // apply() writes it to disk in the background.
        SharedPreferences sharedPrefs = this.getSharedPreferences(getString(R.string.preference_synchronize),0);
        SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
        sharedPrefsEditor.putBoolean(this.getString(R.string.pref_expense_unsync_key), true)
                .apply();

        Toast.makeText(this, this.getString(R.string.msg_data_saved), Toast.LENGTH_LONG).show();
        // finish runs only after the save, the preference write and the toast have been issued,
        // returning to the previous screen.
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expensedetails);
        dbHelper = new DatabaseHelper(this);
        database = dbHelper.openDatabase(this);
        fab = (FloatingActionButton) findViewById(R.id.fab_detail_add_item);
        Bundle extras = getIntent().getExtras();
        if(extras !=null){
            expenseNo = extras.getString("ExpenseNO");
            isNewExpense = extras.getBoolean("IsNewExpenses");
        }
        // Only a new expense shows the floating add button.
        if(isNewExpense){
            fab.setVisibility(View.VISIBLE);
        }
        else
        {
            fab.setVisibility(View.GONE);
        }
        // setupForm needs both dbHelper and the extras, so it has to run after they are set above.
        setupForm();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.options_expense_details, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Returning true marks the save item as handled, so it is not passed on to the
            // superclass.
            case R.id.actionbar_save:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onResume()
    {
        super.onResume();
        Log.v("onResume", "onResume");
    }
}
