/*
 * Builds a survey form from the local database and saves the user's answers back to it. loadSurvey
 * reads the survey header, its questions and each question's options into QuestionItem and
 * OptionItem objects. addQuestions then turns each question into a numbered header plus an input
 * widget in answerGrid, recording one QuestionViewHolder per question in the shared questions
 * list. Tapping the save menu item runs submitSurvey, which walks that list in display order and
 * checks required questions; it then either scrolls to the first error or writes everything
 * through saveAnswers and asks the host to close. A completed value of 1 disables every input and
 * hides the save item.
 */
package com.dravedex.sfa1.Survey;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayout;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dravedex.sales.AppSettings;
import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.UserSession;

import java.util.ArrayList;

public class SurveyFormFragment extends Fragment {

    private View rootView;

    /**
     * Set from the arguments in onCreate, then replaced by loadSurvey with the id column of the
     * survey details row.
     */
    int surveyId;
    private TextView titleView;
    private TextView descriptionView;
    /**
     * Raw database used only for the option query in loadSurvey; the helper in database serves all
     * other reads and writes. Both are created in onCreateView before loadSurvey runs.
     */
    private SQLiteDatabase db;
    private DatabaseHelper database;
    private Context context;
    /**
     * Container that every question block and input widget is appended to, in question order.
     */
    private GridLayout answerGrid;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting context must implement SurveyActionListener, otherwise this cast throws
        // ClassCastException.
        listener = (SurveyActionListener) context;
    }

    /**
     * Only an isCompleted of exactly 1 puts the form in read-only mode; any other value leaves it
     * editable.
     */
    public static SurveyFormFragment newInstance(int surveyId, int isCompleted) {
        SurveyFormFragment fragment = new SurveyFormFragment();
        Bundle args = new Bundle();
        args.putInt("SurveyID", surveyId);
        args.putInt("IsSurveyCompleted", isCompleted);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A retained instance keeps rootView and the questions list across configuration changes,
        // so onCreateView can return the existing view instead of rebuilding it and loading the
        // survey again.
        setRetainInstance(true);


        // Set local variables
        context = getContext();

        // Without arguments, surveyId and completed both stay 0.
        if(getArguments()!=null){
            surveyId = getArguments().getInt("SurveyID");
            completed = getArguments().getInt("IsSurveyCompleted");
        }


    }

    /**
     * Links one question to its widgets. Depending on the type, exactly one of spinnerView,
     * editText, checkBoxes or radioGroup is set. rowViews holds the title TextView at index 0 and
     * the number TextView at index 1, in the order createQuestionViews returns them. status is 1
     * after a failed check and 0 otherwise, and errorView is the title to scroll to.
     */
    private class QuestionViewHolder {
        private View spinnerView;
        private View editText;
        private QuestionItem question;
        ArrayList<OptionCheckBox> checkBoxes;
        private View radioGroup;
        private ArrayList<View> rowViews;
        private int status;
        private View errorView;

        private QuestionViewHolder(View spinnerView, View editText, QuestionItem question,
                                   ArrayList<OptionCheckBox> checkBoxes,
                                   View radioGroup, ArrayList<View> rowViews, int status, View errorView) {

            this.spinnerView = spinnerView;
            this.editText = editText;
            this.question = question;
            this.checkBoxes = checkBoxes;
            this.radioGroup = radioGroup;
            this.rowViews = rowViews;
            this.status = status;
            this.errorView = errorView;

        }

    }

    /**
     * type is 1 for text, 2 for check boxes, 3 for dropdown and 4 for yes/no. required equals 1
     * for mandatory questions. value is the saved answer from getSurveyValue and is used to
     * prefill the widget.
     */
    private class QuestionItem {
        private int id;
        private int type;
        private String text;
        ArrayList<OptionItem> options;
        private int required;
        private String value;

        private QuestionItem(int id, int type, String text, ArrayList<OptionItem> options,
                             int required, String value) {
            this.id = id;
            this.type = type;
            this.text = text;
            this.options = options;
            this.required = required;
            this.value = value;
        }
    }

    /**
     * value is the survey_value_detail value matched by the option query, which is null when no
     * saved row joined. For dropdowns, a placeholder with id 0 sits first.
     */
    private class OptionItem {
        private int id;
        private String text;
        private String value;

        private OptionItem(int id, String text, String value) {
            this.id = id;
            this.text = text;
            this.value = value;
        }
    }

    /**
     * Pairs an option id with its check box so submitSurvey can turn checked boxes back into
     * option ids.
     */
    private class OptionCheckBox {
        private int id;
        private View checkBox;

        private OptionCheckBox(int id, CheckBox checkBox) {
            this.id = id;
            this.checkBox = checkBox;
        }
    }

    MenuItem saveMenuItem;
    SurveyActionListener listener;
    /**
     * Filled in display order by the add*Question methods and walked by submitSurvey. Because
     * rootView is reused, it is filled only once.
     */
    private ArrayList<QuestionViewHolder> questions = new ArrayList<>();
    int completed=0;

    /**
     * One formatted time is passed to the header insert and to every detail insert, so all rows
     * from one save carry the same creation time.
     */
    private void saveAnswers(ArrayList<AnswerItem> answers){
        Time now = new Time();
        now.setToNow();
        String formattedTime = now.format("%Y-%m-%d %H:%M:%S");

        AppSettings.getInstance().syncEnabled = true;

        database.addSurveyValue(surveyId,
                AppSettings.getInstance().getWarehouseId(),
                UserSession.getInstance().getSalesmanId(),
                AppSettings.getInstance().getDistanceLimit(),
                formattedTime);

        for(AnswerItem answer: answers){
            database.insertSurveyValueDetail(surveyId,
                    answer.questionId, answer.answer, formattedTime,
                    UserSession.getInstance().getSalesmanId());
        }

        // The survey is marked done only after the header and all detail rows have been inserted.
        database.markSurveyDone(surveyId, 1);
    }

    /**
     * A blank or whitespace-only answer turns the title and number red, sets status to 1, records
     * the title as the scroll target and returns false. Any other answer turns them black again
     * and resets status to 0. This way, a later submit clears an error the user has since fixed.
     */
    private boolean validateAnswer(String answer, QuestionViewHolder holder){

        ArrayList<View> rowViews = holder.rowViews;

        TextView questionText = (TextView)rowViews.get(0);
        TextView questionCount = (TextView)rowViews.get(1);


        if(answer.trim().equals("")){
            questionText.setTextColor(Color.RED);
            questionCount.setTextColor(Color.RED);

            holder.errorView = questionText; //will be used to scroll to field with error if needed

            holder.status = 1;
            return false;
        }
        else{
            questionText.setTextColor(Color.BLACK);
            questionCount.setTextColor(Color.BLACK);

            holder.status=0;
            return true;
        }
    }


    /**
     * Answers to required questions are collected only if they pass validateAnswer. Optional text
     * and yes/no questions leave the switch and are added at the end even when empty, and an
     * optional dropdown is added with its placeholder id 0. Nothing is saved if any question still
     * has status 1.
     */
    private void submitSurvey(){

        ArrayList<AnswerItem> answers = new ArrayList<>();

        for (QuestionViewHolder holder: questions){

            QuestionItem question = holder.question;
            ArrayList<OptionCheckBox> checkBoxes = holder.checkBoxes;

            String answer = "";
            AnswerItem answerItem;

            switch (question.type){

                case 1: // text box

                    answer = ((EditText)holder.editText).getText().toString();
                    if(question.required == 1) {

                        if (validateAnswer(answer, holder)){
                            answerItem = new AnswerItem(question.id, answer, question.type);
                            answers.add(answerItem);
                        }
                        continue;
                    }
                    break;

                case 3: // dropdown


                    Spinner spinner = (Spinner)holder.spinnerView;
                    // The spinner position indexes question.options directly, because the adapter
                    // was built from the same list in the same order, placeholder included. For
                    // example, position 1 is the first real option, so its id becomes the answer.
                    OptionItem optionItem = question.options.get(spinner.getSelectedItemPosition());
                    answer = String.valueOf(optionItem.id);

                    //Please select position
                    if (question.required == 1){

                        // The placeholder id 0 becomes an empty answer so that validateAnswer
                        // flags it.
                        if(answer.equals("0")) answer=""; //if required set empty

                        if (validateAnswer(answer, holder)){
                            answerItem = new AnswerItem(question.id, answer, question.type);
                            answers.add(answerItem);
                        }
                        continue;
                    }
                    break;

                case 4: // yes / no radio buttons

                    RadioGroup rGroup = (RadioGroup) holder.radioGroup;
                    int childCount = rGroup.getChildCount();
                    // Child 0 is the Yes button and child 1 the No button, in the order
                    // addRadioQuestion adds them. If neither is checked, the answer stays empty.
                    for (int x = 0; x < childCount; ++x){
                        RadioButton btn = (RadioButton)rGroup.getChildAt(x);
                        if (btn.isChecked()){
                            if (x==0) answer = "1"; //first one is yes
                            else answer = "0"; //second one is no
                        }
                    }

                    if(question.required == 1) {

                        if (validateAnswer(answer, holder)){
                            answerItem = new AnswerItem(question.id, answer, question.type);
                            answers.add(answerItem);
                        }
                        continue;
                    }
                    break;


                case 2: // check boxes

                    boolean isAnswered = false;
                    // Each checked box adds its own row with its option id. For example, checking
                    // options 7 and 9 yields two answers for the same question, added before any
                    // check.
                    for(OptionCheckBox checkBox : holder.checkBoxes){
                        if(((CheckBox)checkBox.checkBox).isChecked()){
                            answer = String.valueOf(checkBox.id);
                            answerItem = new AnswerItem(question.id, answer, question.type);
                            answers.add(answerItem);
                            isAnswered = true;
                        }
                    }

                    // An unchecked required question is flagged. Any checked box passes with a
                    // non-blank marker, which clears an earlier error. An unchecked optional
                    // question adds nothing and keeps its status.
                    if(!isAnswered){
                        if(question.required == 1){
                            validateAnswer("", holder);
                        }
                    }
                    else{
                        validateAnswer("checked", holder);
                    }

                    // Skips the shared add below, so that checked options are not added a second
                    // time.
                    continue;

                // Questions of any other type produce no answer.
                default:
                    continue;
            }

            //If answer not required then set all values to answer
            answerItem = new AnswerItem(question.id, answer, question.type);
            // Reached only by optional text, dropdown and yes/no questions.
            answers.add(answerItem);

        }



        ArrayList<Integer> statusList = new ArrayList<>();
        ArrayList<View> errorViews = new ArrayList<>();

        for(QuestionViewHolder holder : questions){
            statusList.add(holder.status);
            if(holder.status==1){  //1 is error, 0 is ok
                errorViews.add(holder.errorView);
            }
        }



        // errorViews follows display order, so index 0 is the topmost question that failed.
        if (statusList.contains(1)){
            scrollTo((TextView)errorViews.get(0));
            Toast.makeText(context,getString(R.string.save_failure), Toast.LENGTH_LONG).show();
        }
        else{
            saveAnswers(answers);

            Toast.makeText(context,getString(R.string.save_successful), Toast.LENGTH_SHORT).show();

            // The host decides how to close the form after a successful save.
            listener.close();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflate the menu for items
        inflater.inflate(R.menu.options_callnotes_new, menu);
        // Kept in a field so it can be hidden in read-only mode.
        saveMenuItem = menu.findItem(R.id.actionbar_save);

        if(completed==1){
            saveMenuItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Save validates and possibly writes, while the home button closes without saving.
            case R.id.actionbar_save:
                submitSurvey();
                return true;
            case android.R.id.home:
                listener.close();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built and the survey loaded only on the first call; later calls return the
        // same retained view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_survey, container, false);
            titleView = (TextView) rootView.findViewById(R.id.tvTitle);
            descriptionView = (TextView) rootView.findViewById(R.id.tvDescription);

            scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);

            database = new DatabaseHelper(context);
            db = database.openDatabase(context);


            answerGrid = (GridLayout) rootView.findViewById(R.id.grid_layout_survey);

            // Must run after database, db, titleView, descriptionView and answerGrid are assigned,
            // since loadSurvey uses all of them.
            loadSurvey();


        }
        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void loadSurvey(){

        // The header is read by position: column 0 is the id, 3 the title and 4 the description.
        Cursor data = database.getSurveyDetails(surveyId);

        if (data.moveToFirst()) {

            int id = data.getInt(0);
            String activityDateFrom = data.getString(1);
            String activityDateTo = data.getString(2);
            String title = data.getString(3);
            String description = data.getString(4);

            String headerTitle=getString(R.string.tv_survey) + ": " + title;
            String headerDescription=getString(R.string.tv_surveydesc) + ": " + description;
            titleView.setText(headerTitle);
            descriptionView.setText(headerDescription);

            // Subsequent queries use the id read from the details row rather than the argument
            // value.
            surveyId = id;

        }
        if (!data.isClosed()) {
            data.close();
        }

        ArrayList<QuestionItem> questions = new ArrayList<>();
        Cursor data2 = database.getSurveyQuestions(surveyId);

        int id;
        int type;
        String title;
        int required;

        if(data2!=null){

            if (data2.moveToFirst()) {

                while (!data2.isAfterLast()) {

                    // The Cursor is now set to the right position
                    id = data2.getInt(data2.getColumnIndex("question_id"));
                    title = data2.getString(data2.getColumnIndex("title"));
                    type = data2.getInt(data2.getColumnIndex("question_type_id"));
                    required = data2.getInt(data2.getColumnIndex("IsRequired"));

                    // The saved answer is looked up by survey, question and the value of
                    // getDistanceLimit.
                    String value = database.getSurveyValue(surveyId, id,
                            AppSettings.getInstance().getDistanceLimit());

                    ArrayList<OptionItem> options = new ArrayList<>();
                    // Putting the placeholder at index 0 before the queried options keeps spinner
                    // positions and option indexes aligned.
                    if(type==3){
                        options.add(new OptionItem(0, getString(R.string.spinner_please_select), null));
                    }

                    String sql;
                    // With a saved answer, options are left-joined to detail values restricted to
                    // header rows whose custid equals getDistanceLimit and whose mobilecreatedte
                    // matches. Otherwise, they are joined to all detail rows. Either way, an
                    // option with id 7 that has a matching saved row gets value "7", while the
                    // others get null. DISTINCT collapses repeated matches.
                    if (!value.isEmpty()){
                        sql = "SELECT distinct QT.question_list_id,QT.item,SD.value" +
                                " FROM question_item QT LEFT JOIN (SELECT D.value FROM survey_value_detail D " +
                                " JOIN survey_value S on D.survey_id = S.survey_id AND S.mobilecreatedte = D.mobilecreatedte " +
                                " where S.custid = " + AppSettings.getInstance().getDistanceLimit() + ") SD ON QT.question_list_id = SD.value " +
                                " where QT.question_id = " + id;
                    }
                    else{
                        sql  = "SELECT distinct QT.question_list_id,QT.item,SD.value" +
                                " FROM question_item QT LEFT JOIN survey_value_detail SD ON QT.question_list_id = SD.value " +
                                " where QT.question_id = " + id;
                    }


                    Cursor data3 = db.rawQuery(sql, null);

                    int questionid2;
                    String value1;
                    String value2;
                    String value3;

                    if (data3.moveToFirst()) {

                        while (!data3.isAfterLast()) {
                            // The Cursor is now set to the right position
                            questionid2 = data3.getInt(data3.getColumnIndex("question_list_id"));
                            value1 = data3.getString(data3.getColumnIndex("item"));
                            value2 = data3.getString(data3.getColumnIndex("value"));
                            // The option's value is the joined detail value, unchanged.
                            value3 = value2;

                            OptionItem option = new OptionItem(questionid2, value1, value3);
                            options.add(option);

                            data3.moveToNext();
                        }

                    }

                    if (!data3.isClosed()) {
                        data3.close();
                    }

                    // Questions keep the order of the question cursor, which becomes the display
                    // and numbering order.
                    QuestionItem item = new QuestionItem(id, type, title, options, required, value);
                    questions.add(item);

                    data2.moveToNext();
                }

            }
            if (!data2.isClosed()) {
                data2.close();
            }
        }

        // With no questions, only the title and description are shown.
        if(questions.size()>0){
            addQuestions(questions);
        }

    }




    private void addQuestions(ArrayList<QuestionItem> questions){

        int count=0;
        for (QuestionItem question : questions){
            // The number is incremented before the type is checked, so a question of an unknown
            // type uses up a number but shows nothing. For example, types 1, 9, 3 are shown as 1
            // and 3.
            count++;
            switch (question.type){
                case 1: // text box
                    addTextQuestion(question, count);
                    break;

                case 3: // dropdown
                    addSpinnerQuestion(question, count);
                    break;

                case 4: // yes / no radio buttons
                    addRadioQuestion(question, count);
                    break;

                case 2: // check boxes
                    addCheckboxQuestion(question, count);
                    break;
            }
        }
    }

    private ArrayList<View> createQuestionViews(String title, int count, int required){



        // The block is a table holding a 1-pixel grey line, a row with the bold number and title,
        // and a 5-pixel line in the primary colour. It is added to answerGrid before the caller
        // adds its input widget, so the widget appears directly below.
        ArrayList<View> questionRow = new ArrayList<>();

        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
        layoutParams.setGravity(Gravity.FILL_HORIZONTAL);
        TableLayout.LayoutParams tableRowParams=
                new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT);

        TableRow.LayoutParams contenttrParam=new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
        // create a table
        TableLayout newView = new TableLayout(context);
         newView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        // create a TableRow
        TableRow tableRow = new TableRow(context);
        tableRow.setLayoutParams(tableRowParams);
        newView.setShrinkAllColumns(true);


        // content row
        // add some TextView - "cell1"
        TextView stringCellView = new TextView(context);
        stringCellView.setAlpha(0.87f);
        stringCellView.setPadding(10,20,10,20);
        stringCellView.setTypeface(null, Typeface.BOLD); //set bold for question
        // add some TextView - "cell2"
        TextView countCellView = new TextView(context);
        countCellView.setTypeface(null, Typeface.BOLD); //set bold for count

        countCellView.setPadding(25,20,10,20);

        // A required title is marked with an asterisk, so "Shelf stocked" becomes "Shelf stocked
        // *".
        if (required==1){
            title+=" *";
        }

        stringCellView.setText(title);
        countCellView.setText(String.valueOf(count) + ".");



        // Add line above
        View topView = new View(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        topView.setLayoutParams(lp);
        topView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context,R.color.primaryGrey));

        View bottomView = new View(context);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5);
        bottomView.setLayoutParams(lp2);
        bottomView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context,R.color.colorPrimary));


        tableRow.addView(countCellView);
        tableRow.addView(stringCellView);

        newView.addView(topView);

        newView.addView(tableRow);

        newView.addView(bottomView);
        newView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context,R.color.primaryLightGrey));



        answerGrid.addView(newView, layoutParams);

        // The title must come first and the number second, because validateAnswer reads them by
        // these indexes.
        questionRow.add(stringCellView);
        questionRow.add(countCellView);

        return questionRow;


    }

    private void addTextQuestion(QuestionItem question, int count){

        ArrayList<View> rowViews = createQuestionViews(question.text, count, question.required);

        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
        layoutParams.setGravity(Gravity.FILL_HORIZONTAL);
        layoutParams.setMargins(50, 0, 0, 10);


        // create a new edit text
        EditText editText = new EditText(context);

        // A single-line field prefilled with the saved answer when one exists.
        editText.setMaxLines(1);
        editText.setMaxEms(1);

        editText.setAlpha(0.54f);
        editText.setTextSize(16);
        editText.setPadding(10,0,0,10);

        if(completed==1){
            editText.setEnabled(false);
        }

        if(question.value!=null && !question.value.isEmpty()){
            editText.setText(question.value);
        }


        answerGrid.addView(editText, layoutParams);

        questions.add(new QuestionViewHolder(null, editText, question, null, null,
                rowViews, 0, null));
    }

    private void addSpinnerQuestion(QuestionItem question, int count){

        ArrayList<View> rowViews = createQuestionViews(question.text, count, question.required);

        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
        layoutParams.setGravity(Gravity.FILL_HORIZONTAL);
        layoutParams.setMargins(50, 0, 0, 10);

        int index=0;
        int selectedIndex=0;
        ArrayList<String> spinnerArray = new ArrayList<String>();

        // The selection is the index of the option whose id, as a string, equals the saved value.
        // For example, a value of "12" matching the option at index 2 selects index 2, while no
        // match leaves index 0, the placeholder.
        for (OptionItem option : question.options ){
            spinnerArray.add(option.text);

            if(question.value!=null && !question.value.isEmpty()){
                if (question.value.equals(String.valueOf(option.id))) selectedIndex = index;
            }

            index++;
        }


        Spinner newView = new Spinner(context);
        // The adapter gets its own copy of the option texts.
        ArrayList<String> spinnerArray2 = new ArrayList<>(spinnerArray);

        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, spinnerArray2);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        newView.setAdapter(adapter);

        newView.setMinimumHeight(30);
        newView.setAlpha(0.54f);

        newView.setPadding(0,0,0,0);

        newView.setSelection(selectedIndex);

        if (completed==1){ //readonly mode - all elements are disabled
            newView.setEnabled(false);
        }


        answerGrid.addView(newView, layoutParams);

        questions.add(new QuestionViewHolder(newView, null, question, null, null,
                rowViews, 0, null));

    }


    private void addRadioQuestion(QuestionItem question, int count){

        ArrayList<View> rowViews = createQuestionViews(question.text, count, question.required);

        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
        layoutParams.setGravity(Gravity.FILL_HORIZONTAL);
        layoutParams.setMargins(50, 0, 0, 10);


        RadioGroup newView = new RadioGroup(context);
        newView.setOrientation(RadioGroup.HORIZONTAL);

        RadioButton radioButtonYes = new RadioButton(context);
        RadioButton radioButtonNo = new RadioButton(context);

        radioButtonYes.setText(getString(R.string.yes));
        radioButtonNo.setText(getString(R.string.no));


        // A trimmed saved value of "1" checks Yes; any other non-empty value checks No. An empty
        // value leaves both unchecked.
        if(question.value!=null && !question.value.isEmpty()){
            if(question.value.trim().equals("1")){radioButtonYes.setChecked(true);}
            else{radioButtonNo.setChecked(true);}
        }

        // Yes is added before No, which is the order submitSurvey relies on when it maps index 0
        // to "1".
        newView.addView(radioButtonYes);
        newView.addView(radioButtonNo);


        if(completed==1){
            radioButtonYes.setEnabled(false);
            radioButtonNo.setEnabled(false);
        }

        newView.setPadding(10,0,0,10);

        answerGrid.addView(newView, layoutParams);

        questions.add(new QuestionViewHolder(null, null, question, null, newView,
                rowViews, 0, null));


    }

    private void addCheckboxQuestion(QuestionItem question, int count) {

        ArrayList<View> rowViews = createQuestionViews(question.text, count, question.required);


        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
        layoutParams.setGravity(Gravity.FILL_HORIZONTAL);

        layoutParams.setMargins(50, 0, 0, 10);


        ArrayList<String> answerArray = new ArrayList<>();
        ArrayList<OptionCheckBox> viewIds = new ArrayList<>();

        // create a table
        TableLayout newView = new TableLayout(context);
        newView.setStretchAllColumns(true);
        newView.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT));

        // content row
        for (OptionItem answer : question.options){

            answerArray.add(answer.text); //add answer text

            // create a TableRow
            TableRow tableRow = new TableRow(context);
            tableRow.setGravity(Gravity.LEFT);
            // add some CheckBox - "cell1"
            CheckBox checkBox = new CheckBox(context);
            checkBox.setText(answer.text);
            // The view id is set to the option id.
            checkBox.setId(answer.id);

            if(completed==1){
                checkBox.setEnabled(false);
            }

            if (question.value != null && !question.value.isEmpty()){
                // A box is checked when the option's joined value equals its own id. For example,
                // option 7 is checked when the query returned "7" for it.
                if (String.valueOf(answer.id).equals(answer.value)){
                    checkBox.setChecked(true);
                }
            }

            viewIds.add(new OptionCheckBox(answer.id, checkBox));

            tableRow.addView(checkBox);

            newView.addView(tableRow);
        }


        answerGrid.addView(newView, layoutParams);

        questions.add(new QuestionViewHolder(null, null, question, viewIds, null,
                rowViews, 0, null));


    }


    /**
     * Posts a task to the scroll view for the given question title.
     */
    ScrollView scrollView;
    private final void scrollTo(TextView tv) {
        // The task is posted to the scroll view's message queue, so it runs later on the UI thread
        // rather than immediately.
        scrollView.post(new ScrollToBottomTask(this, tv));
    }

    private class AnswerItem{
        private int questionId;
        private String answer;
        private int type;

        private AnswerItem(int questionId, String answer, int type){
            this.questionId = questionId;
            this.answer = answer;
            this.type = type;
        }
    }

    /**
     * The host implements this; close is called after a successful save and when the home button
     * is pressed.
     */
    public interface SurveyActionListener{
        void close();
    }
}
