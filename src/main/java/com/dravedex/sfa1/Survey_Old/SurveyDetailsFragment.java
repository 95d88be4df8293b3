/*
 * Form page for one survey's reference number, price, name and stock rotation, filled from the
 * local database and written back when the host's save menu item is chosen. onCreate opens the
 * database helper and registers for options-menu callbacks. onCreateView reads the survey number
 * and new-survey flag from the arguments, then loadForm fills the spinner and, for an existing
 * survey, the text fields. saveSurvey stores the edits under the number from the arguments and
 * flags the data for synchronization.
 */
package com.dravedex.sfa1.Survey_Old;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dravedex.sales.UserSession;
import com.dravedex.sales.AppSettings;
import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;

import java.util.ArrayList;

public class SurveyDetailsFragment extends Fragment {

    //declare database resources
    private SQLiteDatabase database;
    DatabaseHelper dbHelper;
    private Context context;
    /**
     * Stock rotation ids kept parallel to the spinner's entries: spinner position i maps to
     * stockRotationIds[i]. The array stays null when the rotation query returns no rows.
     */
    String[] stockRotationIds;

    View rootView;
    String surveyNo = "";
    private Boolean isNewSurvey;

    /**
     * Turns the cursor into two parallel lists, status texts for display and ids for saving, and
     * installs them on the spinner. With rows ('Open', 3) and ('Closed', 7), selecting position 1
     * later saves id 7. An empty cursor leaves the spinner without an adapter. The cursor is
     * closed here in both cases, so callers must not reuse it.
     */
    private void populateStockRotations(Cursor cursor) {
        if (cursor.getCount() > 0) {

            ArrayList<String> status = new ArrayList<>();
            ArrayList<String> stateIds = new ArrayList<>();

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                status.add(cursor.getString(cursor.getColumnIndex("stockrotationstatus")));
                stateIds.add(cursor.getString(cursor.getColumnIndex("stockrotationid")));
                cursor.moveToNext();
            }

            String rotation[] = status.toArray(new String[status.size()]);
            stockRotationIds = stateIds.toArray(new String[stateIds.size()]);

            ArrayAdapter<String> adptStateCode = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, rotation);
            Spinner spinnerRegions = (Spinner) rootView.findViewById(R.id.spinnerStkRotation);
            spinnerRegions.setAdapter(adptStateCode);
        }

        if (!cursor.isClosed())
            cursor.close();
    }

    private void loadForm() {

        EditText referenceNo = (EditText) rootView.findViewById(R.id.tvReferenceNo);
        Cursor cursor;

        // Removing the key listener blocks typing in the reference field; saveSurvey ignores this
        // field and uses surveyNo from the arguments.
        referenceNo.setKeyListener(null);

        // A new survey has no stored row yet, so it shows the generated number and every stock
        // rotation. An existing survey loads the rotations returned for its number and then its
        // saved fields.
        if (isNewSurvey) {
            referenceNo.setText(surveyNo);
            cursor = dbHelper.getStockRotations();
            populateStockRotations(cursor);
        } else {
            cursor = dbHelper.getStockRotationBySurvey(surveyNo);
            populateStockRotations(cursor);
            loadSurveyDetails();
        }
    }

    private void loadSurveyDetails() {
        EditText referenceNo = (EditText) rootView.findViewById(R.id.tvReferenceNo);
        EditText price = (EditText) rootView.findViewById(R.id.tvPrice);
        EditText surveyName = (EditText) rootView.findViewById(R.id.tvSurveyName);

        // Only the first matching row is used; if none matches, the fields keep their layout
        // defaults.
        Cursor cur = dbHelper.getSurveyBySurveyNo(surveyNo);

        if (cur.moveToFirst()) {
            String curRefNo = cur.getString(cur.getColumnIndex("surveyno"));
            String curPrice = cur.getString(cur.getColumnIndex("price"));
            String curSurveyName = cur.getString(cur.getColumnIndex("surveyname"));


            referenceNo.setText(curRefNo);
            price.setText(curPrice);
            surveyName.setText(curSurveyName);
        }

        if (!cur.isClosed())
            cur.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_surveydetails, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            surveyNo = bundle.getString("SurveyNO");
            isNewSurvey  = bundle.getBoolean("IsNewSurveys");
        }

        loadForm();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionbar_save:
                saveSurvey();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = getContext();

        //connect to database
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.openDatabase(context);

        // Without this call the host activity would not forward menu selections, including
        // actionbar_save, to onOptionsItemSelected.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    public void saveSurvey() {

        EditText price = (EditText) rootView.findViewById(R.id.tvPrice);
        EditText surveyName = (EditText) rootView.findViewById(R.id.tvSurveyName);
        Spinner stockRotation = (Spinner) rootView.findViewById(R.id.spinnerStkRotation);

        String curPrice = price.getText().toString();
        String curSurveyName = surveyName.getText().toString();

        int stockRotationId;

        // Any failure falls back to id 0: stockRotationIds still null, no selection (position -1
        // is outside the array) or a non-numeric id.
        try {
            stockRotationId = Integer.parseInt(stockRotationIds[stockRotation.getSelectedItemPosition()]);
        } catch (Exception ex) {
            stockRotationId = 0;
        }

        com.dravedex.sales.Classes.ReturnNumberGenerator returnNo =
                new com.dravedex.sales.Classes.ReturnNumberGenerator(this.getContext(), AppSettings.getInstance().getTypeCode22(), UserSession.getInstance().getUserCode());
        // The generated number is discarded here; updateNumber is called after generateNumber on
        // the same generator, and the survey itself is saved under surveyNo.
        returnNo.generateNumber(AppSettings.getInstance().getWarehouseCode());
        returnNo.updateNumber();

        dbHelper.saveSurveyByNo(UserSession.getInstance().getUserId(), surveyNo, curPrice, curSurveyName, stockRotationId);

        //inform synchronize activities that there are data to be synchronized
        AppSettings.getInstance().syncEnabled = true;
        SharedPreferences pref =
                context.getSharedPreferences(getString(R.string.preference_synchronize), Context.MODE_PRIVATE);
        pref.edit().putBoolean(getString(R.string.pref_survey_unsync_key), true).apply();

        Toast.makeText(getActivity().getBaseContext(), getString(R.string.msg_data_saved),
                Toast.LENGTH_LONG).show();
    }
}
