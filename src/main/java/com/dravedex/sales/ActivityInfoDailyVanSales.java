/*
 * Lists the van-sales invoices for the date passed in the "dte" extra, shows that date in the
 * header and hands item taps to a separate click listener. Any failure during setup is only
 * logged, and the screen closes on resume when the session is logged out.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

public class ActivityInfoDailyVanSales extends Activity {
    private DatabaseHelper db;
    /**
     * Kept as a field so it outlives onCreate. It is built with the invoice cursor for the chosen
     * date and the two table names given in onCreate.
     */
    DailyInvoiceAdapter listAdapter;

    private AdapterView.OnItemClickListener createItemClickListener() {
        return new DailyVanSalesItemClickListener(this);
    }

    public void btnExit_click(View v) {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infodailyvansales);
        db = new DatabaseHelper(this);

        try {
            Bundle b = getIntent().getExtras();
            // Without extras nothing is loaded and the list stays empty.
            if (b != null) {
                String reportDate = b.getString("dte");
                TextView txtSelectedDate = (TextView) findViewById(R.id.txtReportDate);
                txtSelectedDate.setText(reportDate);

                ListView lv = (ListView) findViewById(R.id.listviewInvoice);
                listAdapter = new DailyInvoiceAdapter(this, db.getVanInvoicesByDate(reportDate),
                        "winvoice", "winvoicedetails");
                lv.setAdapter(listAdapter);
                lv.setOnItemClickListener(createItemClickListener());
            }
        }
        catch (Exception e) {
            Log.d("Activity_InfoDailyVanSales", String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        UserSession session = UserSession.getInstance();
        int isLoggedIn = session.getLoginState();

        // A login state of 0 closes the screen each time it resumes.
        if (isLoggedIn == 0) {
            finish(); // close the activity
        }
    }
}
