/*
 * Shows a call rate report for the current salesman in a WebView. onCreate sets up the toolbar and
 * web view, then starts CallRateTask. The task's background step calls fetchCallRate to post a
 * JSON request covering the first day of the current month through today. Its UI-thread step loads
 * whatever text comes back into webView as HTML.
 */
package com.dravedex.sfa1.Report;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.webkit.WebView;

import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.UserSession;
import com.dravedex.sfa1.Synchronization.SyncHttpClient;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityCallNoteReport extends AppCompatActivity {
    private static final String TAG = ActivityCallNoteReport.class.getSimpleName();

    WebView webView;

    /**
     * Creates a new task on every call, because an AsyncTask instance can be executed only once.
     */
    private void loadCallRate() {
        CallRateTask task;
        task = new CallRateTask();
        task.execute("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callnotereport);

        Toolbar toolbar = (Toolbar) findViewById(R.id.callnotereport_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Call Note Report");

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);

        loadCallRate();
    }

    // Fetches the call rate report in the background and shows it in the web view
    private class CallRateTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchCallRate();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after doInBackground. When the fetch failed, result is the
            // empty string and a blank page is loaded.
            webView.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
        }
    }

    public String fetchCallRate() {
        String response = "";
        Uri.Builder builder;

        try {
            JSONObject json = new JSONObject();
            JSONArray callRate = new JSONArray();
            JSONObject callRateObject;

            callRateObject = new JSONObject();
            callRateObject.put("uid", UserSession.getInstance().getSalesmanId());
            // The day is fixed to 01, so a run on the 17th of a month sends that month's 01 as sdt
            // and its 17 as edt.
            callRateObject.put("sdt", new SimpleDateFormat("yyyy-MM-01", Locale.US).format(new Date()));
            callRateObject.put("edt", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));

            callRate.put(callRateObject);

            json.put("callrate", callRate);

            // Nests the JSON as a string inside an outer object and swaps double quotes for single
            // ones so the inner text cannot close the outer string literal. {"callrate":[...]}
            // becomes {json: "{'callrate':[...]}"}.
            String payload = "{json: \"" + json.toString().replace("\"", "'") + "\"}";

            if(payload.length() > 0) {
                // The report site is the web service host from the settings, as for ActivityReport.
                URL url = new URL(new URL(new DatabaseHelper(this).getWebServiceUrl()), "/dashboard1/Dashboard/CallRate");
                String domain = url.getHost();
                builder = new Uri.Builder();
                builder.scheme("http")
                        .authority(domain);

                SyncHttpClient client = new SyncHttpClient(this);
                // Runs on the background thread, and whatever postJson returns becomes the page
                // HTML in onPostExecute.
                response = client.postJson(url.toString(), payload);
            }
        } catch (Exception e) {
            // Any JSON, URL or network failure is logged and turned into an empty response instead
            // of being thrown into the task.
            Log.e(TAG, e.getMessage(), e);
            response = "";
        }

        return response;
    }
}
