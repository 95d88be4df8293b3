package com.dravedex.sales.Classes;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows one stored picture full size. Extras: "Activity" names the grid it was tapped in
 * (1 expense, 2 survey, 3 cheque, 4 bank, 5 customer, 6 asset), "NO" the record whose pictures
 * that grid lists and "position" the tapped one.
 */
public class ActivityImgEnlarge extends AppCompatActivity {

    private static final String[][] SOURCES = {
            {"expenseimages", "expenseno", "imgpath"},
            {"surveyimages", "surveyno", "imgpath"},
            {"chequeimages", "chequeno", "imgpath"},
            {"bankimages", "accountno", "imgpath"},
            {"customerimages", "custid", "imgpath"},
            {"custasset", "assetnumber", "filepath"}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_enlarge);
        Bundle extras = getIntent().getExtras();
        int source = extras.getInt("Activity") - 1;
        int position = extras.getInt("position");
        if (source < 0 || source >= SOURCES.length) {
            return;
        }
        String[] s = SOURCES[source];
        ArrayList<String> paths = new DatabaseHelper(this).getColumnValues(s[0], s[1], extras.getString("NO"), s[2]);
        if (position < paths.size()) {
            ((ImageView) findViewById(R.id.imgEnlarge)).setImageBitmap(
                    ImageFileUtils.decodeScaledBitmap(new File(paths.get(position)), 1024, 1024));
        }
    }
}
