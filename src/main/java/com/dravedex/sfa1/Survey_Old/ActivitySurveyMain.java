/*
 * Lists the current user's surveys as cards and starts ActivitySurveyDetails, either for a new
 * survey or, through the cards, for an existing one. loadSurveys fills the surveys list from the
 * local database. refreshSurveys wraps that list in a fresh SurveyCardAdapter tagged with this
 * class's simple name, which the adapter checks before opening details. The database is opened in
 * onCreate and must be ready before any load, and onResume reloads so changes saved on the details
 * screen show on return.
 */
package com.dravedex.sfa1.Survey_Old;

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
import android.widget.Button;

import com.dravedex.sales.UserSession;
import com.dravedex.sales.AppSettings;
import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class ActivitySurveyMain extends AppCompatActivity {

    //declare resources
    private RecyclerView surveyList;
    private RecyclerView.Adapter surveyAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private List<SurveyItem> surveys;
    private Button exitButton;

    //declare database resources
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;

    private static String TAG = ActivitySurveyMain.class.getSimpleName();

    /**
     * Rebuilds surveys from scratch. The inner join keeps only surveys whose stock_rotation_id
     * matches a stock_rotation row, filtered by the session's user id. Each column is shown as a
     * resource label, a colon and the value; SurveyCardAdapter later splits the reference text on
     * that colon, so the survey number must not contain one.
     */
    private void loadSurveys(String searchFields) {
        surveys = new ArrayList<SurveyItem>();

        String strSQL = "SELECT S._id,S.surveyno,S.price,S.surveyname,STK.stockrotationstatus " +
                " FROM survey S " +
                " JOIN stock_rotation STK ON S.stock_rotation_id = STK.stockrotationid" +
                " where S.userid = " + UserSession.getInstance().getUserId() + ";";

        Cursor cursor = database.rawQuery(strSQL, null);

        String refNo;
        String price;
        String surveyName;
        String stockRotation;

        if (cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                refNo = getString(R.string.title_refno) + ": " + cursor.getString(cursor.getColumnIndex("surveyno"));
                price = getString(R.string.title_price) + ": " +cursor.getString(cursor.getColumnIndex("price"));
                surveyName = getString(R.string.tv_survey) + ": " + cursor.getString(cursor.getColumnIndex("surveyname"));
                stockRotation = getString(R.string.tv_stock_rotation) + ": " + cursor.getString(cursor.getColumnIndex("stockrotationstatus"));

                surveys.add(new SurveyItem(1,refNo, price, surveyName, stockRotation));
                cursor.moveToNext();
            }
        }
        if (!cursor.isClosed())
            cursor.close();

    }

    private void refreshSurveys(String searchFields) {
        loadSurveys("");
        String cardSource = TAG;

        // A new adapter is needed on every refresh because loadSurveys replaces the list object,
        // and the previous adapter still holds the old one.
        surveyAdapter = new SurveyCardAdapter(this, surveys, cardSource);
        surveyList.setAdapter(surveyAdapter);
    }

    /**
     * Starts the details screen for a new survey. A number is generated from the type code, user
     * code and warehouse code, and it is passed along with the new-survey flag set to true. The
     * generator's updateNumber is not called here; in this code it runs only when
     * SurveyDetailsFragment.saveSurvey stores the survey.
     */
    public void AddNewSurvey(View v) {

        dbHelper.getLatestSurveyId();
        Boolean isNewSurvey = true;

        com.dravedex.sales.Classes.ReturnNumberGenerator returnNo =
                new com.dravedex.sales.Classes.ReturnNumberGenerator(this, AppSettings.getInstance().getTypeCode22(), UserSession.getInstance().getUserCode());

        String surveyNo = returnNo.generateNumber(AppSettings.getInstance().getWarehouseCode());



        Intent intent = new Intent(this, ActivitySurveyDetails.class);

        Bundle bundle = new Bundle();
        bundle.putString("SurveyNO", surveyNo);
        bundle.putBoolean("IsNewSurveys", isNewSurvey);
        intent.putExtras(bundle);

        startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surveymain);

        //connect to database
        dbHelper = new DatabaseHelper(this);
        database = dbHelper.openDatabase(this);

        //set title bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.survey_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(R.string.title_survey);

        loadSurveys("");

        //set recycler view
        surveyList = (RecyclerView) findViewById(R.id.recyclerviewSurvey);
        surveyList.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        surveyList.setLayoutManager(layoutManager);

        refreshSurveys("");

        //initiate buttons
        exitButton = (Button) findViewById(R.id.button_exit);
        exitButton.setOnClickListener(new ActivitySurveyMainBackListener(this));

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshSurveys("");
    }
}
