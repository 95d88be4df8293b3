/*
 * Shows and saves one expense's details: reference number, amount, remarks, title and an expense
 * type chosen from a spinner, with a child gallery fragment for the expense's images. onCreate
 * reads the expense number and the new/existing flag that newInstance put in the arguments, and
 * opens the database helper. onCreateView then builds the form and fills it, listing every expense
 * type for a new expense or loading the stored types and row for an existing one. The save action
 * reads the form back, maps the spinner position to a type id through expenseTypeIds, writes the
 * row, marks expenses as unsynchronized and hands the expense number to the gallery.
 */
package com.dravedex.sfa1.Expenses;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.dravedex.sales.AmountFormatter;
import com.dravedex.sales.AppSettings;
import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.UserSession;
import com.dravedex.sales.Classes.ReturnNumberGenerator;
import com.dravedex.sfa1.Gallery.GalleryFragment;

import java.util.ArrayList;
import java.util.List;

public class ExpenseDetailsFragment extends Fragment {

    private View rootView;
    /**
     * Set by showGallery on first creation or found again in the child fragment manager
     * afterwards; saveExpense calls it, so it must be set before a save.
     */
    GalleryFragment galleryFragment;

    private Context context;
    /**
     * Key for the database row and for the gallery; for a new expense it is also the reference
     * number shown in the form.
     */
    String expenseNo;
    boolean isNewExpense;

    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * Kept in step with the spinner labels: spinner index i has id expenseTypeIds[i]. It stays
     * null when the type cursor is empty, and saveExpense then uses type 0.
     */
    String[] expenseTypeIds;
    private Button exitButton;

    /**
     * The bundle keys must match the ones onCreate reads back.
     */
    public static ExpenseDetailsFragment newInstance(String expenseNo, boolean isNewExpenses) {
        ExpenseDetailsFragment fragment = new ExpenseDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ExpenseNO", expenseNo);
        bundle.putBoolean("IsNewExpenses", isNewExpenses);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds the labels (lname) and ids (expense_type_id) in the same cursor order so their
     * indexes line up. For example, rows (Fuel, 3) and (Meals, 7) give labels [Fuel, Meals] and
     * ids [3, 7], so choosing Meals later saves type 7.
     */
    private void loadExpenseTypes(Cursor data) {
        if (data.getCount() > 0) {

            List<String> spinnerArray = new ArrayList<String>();
            List<String> expenseTypes = new ArrayList<String>();

            data.moveToFirst();
            while (!data.isAfterLast()) {
                spinnerArray.add(data.getString(data.getColumnIndex("lname")));
                expenseTypes.add(data.getString(data.getColumnIndex("expense_type_id")));
                data.moveToNext();
            }


            String[] spinnerArrayCopy = spinnerArray.toArray(new String[spinnerArray.size()]);

            expenseTypeIds = expenseTypes.toArray(new String[expenseTypes.size()]);

            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, spinnerArrayCopy);
            Spinner sItems = (Spinner) rootView.findViewById(R.id.spinnerExpenseType);
            sItems.setAdapter(spinnerArrayAdapter);
        }

        // Runs whether or not there were rows, so an empty cursor is closed too.
        if (!data.isClosed()) {
            data.close();
        }
    }

    /**
     * Called on every view creation, after rootView is set, because the loaders find their views
     * through it.
     */
    private void loadExpenseList() {

        EditText txtExpenseNo = (EditText) rootView.findViewById(R.id.tvReferenceNo);
        // Removing the key listener stops the keyboard from editing the reference number;
        // saveExpense uses the field expenseNo, not this text.
        txtExpenseNo.setKeyListener(null);

        if (isNewExpense) {
            loadExpenseTypes(dbHelper.getExpenseTypeList());
            txtExpenseNo.setText(expenseNo);
        } else {
            // Types are loaded before the details, so the spinner is already filled when the text
            // fields are set.
            loadExpenseTypes(dbHelper.getExpenseTypesByNo(expenseNo));
            loadExpenseDetails();
        }
    }

    /**
     * Only the first row of the cursor is used; if there is none, the fields keep their inflated
     * contents.
     */
    private void loadExpenseDetails() {

        EditText txtExpesneNo = (EditText) rootView.findViewById(R.id.tvReferenceNo);
        EditText txtValue = (EditText) rootView.findViewById(R.id.tvAmountName);
        EditText txtRemarks = (EditText) rootView.findViewById(R.id.tvRemark);
        EditText txtTitle = (EditText) rootView.findViewById(R.id.tvExpenseTitle);


        Cursor data = dbHelper.getExpenseByNo(expenseNo);

        // This local expenseNo hides the field, so the value read here never changes the field.
        String expenseNo, value, remarks, title;

        if (data.moveToFirst()) {
            expenseNo = data.getString(data.getColumnIndex("expenseno"));
            value = data.getString(data.getColumnIndex("value"));
            remarks = data.getString(data.getColumnIndex("remarks"));
            title = data.getString(data.getColumnIndex("title"));

            txtExpesneNo.setText(expenseNo);
            txtValue.setText(value);
            txtRemarks.setText(remarks);
            txtTitle.setText(title);
        }

        if (!data.isClosed()) {
            data.close();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is always built; the gallery is attached only when there is no saved state,
        // otherwise the restored one is reused.
        rootView = inflater.inflate(R.layout.fragment_expensedetails, container, false);

        exitButton = (Button) rootView.findViewById(R.id.btnExit);
        exitButton.setOnClickListener(new BackButtonListener(this));

        if (savedInstanceState == null) {
            showGallery();
        } else {
            galleryFragment = (GalleryFragment) getChildFragmentManager().findFragmentById(R.id.frame_content);
        }
        loadExpenseList();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.options_expense_details, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home goes back through the activity; the save item writes the form; other items go to
        // the superclass.
        switch (item.getItemId()) {

            case android.R.id.home:
                getActivity().onBackPressed();
                return true;

            case R.id.actionbar_save:
                saveExpense();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onCreate sets context again from getContext().
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // The instance is kept across configuration changes, so fields such as dbHelper and
        // expenseTypeIds survive while onCreateView runs again.
        setRetainInstance(true);
        context = getContext();
        // The helper gets the application context, so it does not hold on to the activity.
        dbHelper = new DatabaseHelper(context.getApplicationContext());
        database = dbHelper.openDatabase(context.getApplicationContext());

        // Without arguments, expenseNo stays null and isNewExpense stays false, so the form loads
        // as an existing expense.
        if (getArguments() != null) {
            expenseNo = getArguments().getString("ExpenseNO");
            isNewExpense = getArguments().getBoolean("IsNewExpenses");
        }
    }

    /**
     * Order: read the form, resolve the type id, write the row, mark expenses unsynchronized, then
     * open the gallery's save-image dialog for the same expense number.
     */
    public void saveExpense() {

        String txtExpeneNo = expenseNo;

        String txtValue = ((EditText) rootView.findViewById(R.id.tvAmountName)).getText().toString();
        String txtRemarks = ((EditText) rootView.findViewById(R.id.tvRemark)).getText().toString();
        String txtTitle = ((EditText) rootView.findViewById(R.id.tvExpenseTitle)).getText().toString();

        Spinner spinExpenseType = (Spinner) rootView.findViewById(R.id.spinnerExpenseType);

        // The type falls back to 0 when no ids were loaded, when nothing is selected (position
        // -1), or when the id is not numeric; for example, an id of "abc" saves 0.
        int expenseType = 0;
        int position = spinExpenseType.getSelectedItemPosition();
        try {
            if (expenseTypeIds != null && position >= 0) {
                expenseType = Integer.parseInt(expenseTypeIds[position]);
            }
        } catch (NumberFormatException e){
            expenseType = 0;
        }

        ReturnNumberGenerator numberGenerator;
        numberGenerator = new ReturnNumberGenerator(context, AppSettings.getInstance().getTypeCode21(), UserSession.getInstance().getSalesmanId());
        numberGenerator.setPrefix(AppSettings.getInstance().getAccountCode());
        numberGenerator.generate();

        AmountFormatter cf = new AmountFormatter(context);
        String dateCreated = cf.currentTimestamp();

        String salesmanCode = UserSession.getInstance().getSalesmanCode();

        dbHelper.saveExpense(UserSession.getInstance().getUserId(), expenseType, txtExpeneNo,
                txtValue, txtRemarks, txtTitle, dateCreated);
        // The unsynchronized mark is set twice: in the in-memory settings and in the synchronize
        // preference file (mode 0), which lasts across restarts; apply() writes it in the
        // background.
        AppSettings.getInstance().syncEnabled = true;

        SharedPreferences.Editor settings = context.getSharedPreferences(getString(R.string.preference_synchronize), 0).edit();
        settings.putBoolean(getString(R.string.pref_expense_unsync_key), true).apply();

        // Passing the same expense number lets the gallery store images under this expense.
        galleryFragment.showSaveImageDialog(expenseNo);
    }

    /**
     * The gallery is created for this expense under the "expenses" category and added to
     * frame_content through the child fragment manager; commit runs the transaction later, not at
     * once.
     */
    public void showGallery() {
        galleryFragment = new GalleryFragment();
        galleryFragment = GalleryFragment.Companion.newInstance(expenseNo, "expenses");

        FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.frame_content, galleryFragment);

        fragmentTransaction.commit();
    }
}
