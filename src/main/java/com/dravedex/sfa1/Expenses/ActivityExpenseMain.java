/*
 * Lists the signed-in user's expenses in descending expense-number order and starts new ones.
 * loadExpenses joins expenses with expense_type for the session user id and turns each row into an
 * ExpenseListItem whose texts already include their display labels. refreshList reloads the list
 * and installs a new ExpenseListAdapter, both at creation and on each resume, so saved changes
 * appear. AddNewExpenses generates a number and opens the tabbed detail screen flagged as new.
 */
package com.dravedex.sfa1.Expenses;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.dravedex.sales.AppSettings;
import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.UserSession;
import com.dravedex.sales.Classes.ReturnNumberGenerator;

import java.util.ArrayList;
import java.util.List;

public class ActivityExpenseMain extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private List<ExpenseListItem> expenseItems;
    private static String logTag = "ActivityExpenseMain";

    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;

    private void loadExpenses(String filter) {
        expenseItems = new ArrayList<>();
        // An inner join, so an expense whose type id has no row in expense_type does not appear in
        // the list.
        String query = "SELECT E._id,E.expenseno,ET.lname, E.value,E.title  FROM expenses E JOIN expense_type ET " +
                "ON ET.expense_type_id = E.expense_type_id where userid = ? " +
                "order by expenseno desc";

        // The user id is formatted to a string because rawQuery binds its arguments as strings.
        Cursor cursor = database.rawQuery(query, new String[]{String.format("%s", UserSession.getInstance().getUserId())});
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {

                int id = cursor.getInt(0);
                // Texts are built as "label: value", and ExpenseListAdapter splits referenceNo on
                // the first ':' to get the number back: "<label>: 105" gives "105". The label
                // resource must therefore not contain a colon.
                String referenceNo =getString(R.string.title_refno)+": " + cursor.getString(1);
                String expenseTpyp = getString(R.string.expenseType)+": " + cursor.getString(2);
                // The amount is joined with a space only, not a colon.
                String amount = getString(R.string.amount)+" " + cursor.getString(3);
                String title = getString(R.string.tv_expense_title)+": " + cursor.getString(4);
                expenseItems.add(new ExpenseListItem(id, referenceNo,expenseTpyp,amount, title));
                cursor.moveToNext();
            }
        }

        // close the cursor
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    private void refreshList(String filter) {
        loadExpenses("");
        // logTag is "ActivityExpenseMain", the same as this class's simple name, which is the
        // value the adapter checks before a tap opens the detail screen.
        adapter = new ExpenseListAdapter(ActivityExpenseMain.this, expenseItems, logTag);
        recyclerView.setAdapter(adapter);
    }

    public void AddNewExpenses(View view){
        // The number is only generated here, not advanced; ActivityExpenseDetails calls increment
        // on a generator when it saves.
        String exNo = (new ReturnNumberGenerator(this, Integer.valueOf(AppSettings.getInstance().getTypeCode21()),UserSession.getInstance().getNumberPrefix())).generate(AppSettings.getInstance().getAccountCode());
        Intent intent;
        intent = new Intent(ActivityExpenseMain.this, ActivityExpenseDetailsMain2.class);
        Bundle b = new Bundle();
        b.putString("ExpenseNO",exNo);
        Boolean boolean1 = true;
        b.putBoolean("IsNewExpenses" , boolean1);
        intent.putExtras(b);
        ActivityExpenseMain.this.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expensemain);
        // Open database
        dbHelper = new DatabaseHelper(this);
        database = dbHelper.openDatabase(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.expense_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.expenses);
        loadExpenses("");
        // The RecyclerView must be found before refreshList, which sets the adapter on it.
        recyclerView = (RecyclerView)findViewById(R.id.recyclerviewExpense);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        refreshList("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on resume shows expenses saved on the detail screen after returning to this
        // list.
        refreshList("");
    }
}
