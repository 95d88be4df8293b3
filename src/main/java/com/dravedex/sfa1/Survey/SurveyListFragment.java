/*
 * Lists the surveys assigned for the value returned by getDistanceLimit and opens one when tapped.
 * loadSurveys reads them through DatabaseHelper and marks each one completed when countAnswers
 * finds a saved survey_value row for it. showSurveyList reloads that list and installs a new
 * adapter with this fragment as its click listener; taps are then forwarded to the hosting
 * SurveyOpenListener. The list is rebuilt in onResume so completion marks are refreshed after
 * returning from a form.
 */
package com.dravedex.sfa1.Survey;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravedex.sales.AppSettings;
import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class SurveyListFragment extends Fragment implements SurveyListAdapter.OnSurveyClickListener{


    private View rootView;
    private Context context;
    private List<SurveyListItem> surveys;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView surveyRecycler;
    private SurveyListAdapter adapter;
    private SurveyOpenListener listener;



    private SQLiteDatabase db;
    private DatabaseHelper database;

    private void loadSurveys(String question){
        surveys = new ArrayList<>();
        // Cursor columns are read by name: survey_id, startdate, enddate, title and description.
        Cursor data = database.getAssignedSurveys(AppSettings.getInstance().getDistanceLimit());
        if (data.moveToFirst()) {
            while (!data.isAfterLast()) {
                // The Cursor is now set to the right position
                int id = data.getInt(data.getColumnIndex("survey_id"));
                String dateFrom = data.getString(data.getColumnIndex("startdate"));
                String dateTo = data.getString(data.getColumnIndex("enddate"));
                String title = data.getString(data.getColumnIndex("title"));
                String description = data.getString(data.getColumnIndex("description"));

                // completed is 1 if any answers were saved for this survey and the
                // getDistanceLimit value, and 0 otherwise.
                int completed = countAnswers(id, AppSettings.getInstance().getDistanceLimit());

                surveys.add(new SurveyListItem(id, dateFrom, dateTo, title, description, completed));
                data.moveToNext();
            }

        }
        if (!data.isClosed()) {
            data.close();
        }
    }

    private void showSurveyList(String filter){
        // regenerate surveys list
        loadSurveys("");
        // refresh the recycler view
        adapter = new SurveyListAdapter(context, surveys);
        // A fresh adapter is created on each refresh, so the click listener has to be set again
        // each time.
        adapter.setOnItemClickListener(this);
        surveyRecycler.setAdapter(adapter);

    }

    /**
     * The count is reduced to a flag: for example, 3 matching rows give 1, and 0 rows give 0.
     */
    private int countAnswers(int surveyId, int callpocId){
        String sql = "SELECT COUNT(*) AS rows" +
                " FROM survey_value " +
                "  WHERE survey_id=" + surveyId + " AND custid=" + callpocId ;
        Cursor data = db.rawQuery(sql, null);

        int rows=0;
        if (data.moveToFirst()) {
            // The Cursor is now set to the right position
            rows = data.getInt(data.getColumnIndex("rows"));
        }
        if (!data.isClosed()) {
            data.close();
        }

        if(rows>0) return 1;
        return 0;
    }


    public static SurveyListFragment newInstance() {
        SurveyListFragment fragment = new SurveyListFragment();
        return fragment;
    }


    /**
     * The recycler view must be looked up and given a layout manager before showSurveyList sets
     * its adapter.
     */
    private void initViews(){
        loadSurveys("");
        surveyRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerviewSurveyList);
        surveyRecycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        surveyRecycler.setLayoutManager(layoutManager);
        showSurveyList("");
    }

    @Override
    public void onResume(){
        super.onResume();
        // This also runs after the first onCreateView, so the list is built twice on first
        // display.
        showSurveyList("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null){
            // Thanks to the retained instance, the layout is inflated and the database opened only
            // once.
            rootView = inflater.inflate(R.layout.fragment_surveylist, container, false);


            // Relies on context having been set in onCreate, which runs before onCreateView.
            database = new DatabaseHelper(context);
            db = database.openDatabase(context);

            initViews();
        }
        return rootView;
    }

    @Override
    public void onItemClick(int surveyId, int completed) {
        // Passes the survey id and completed flag on unchanged, and the host opens the form.
        listener.openSurvey(surveyId, completed);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting context must implement SurveyOpenListener, otherwise this cast throws
        // ClassCastException.
        listener = (SurveyOpenListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so that rootView and the database fields survive configuration changes.
        setRetainInstance(true);
        // Set local fields
        context = getContext();
    }

    public interface SurveyOpenListener{
        void openSurvey(int surveyId, int completed);
    }
}
