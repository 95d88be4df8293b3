/*
 * Opens a web report for the current salesman inside a WebView. buildReportUrl derives the report
 * host from the configured web service URL and encrypts the salesman id. It then attaches the
 * encrypted id with its IV and the company id as query parameters, and onCreate loads the result.
 * The back key steps through the WebView's page history before closing the activity.
 */
package com.dravedex.sfa1.Report;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Toast;

import com.dravedex.sfa1.Common.AesEncryptor;
import com.dravedex.sfa1.Common.LinkWebViewClient;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;
import com.dravedex.sales.UserSession;

import java.net.URL;

public class ActivityReport extends AppCompatActivity {
    private static final String TAG = ActivityReport.class.getSimpleName();

    WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        Toolbar toolbar = (Toolbar) findViewById(R.id.report_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Report");
        // The toolbar arrow leaves directly, unlike the back key, which first steps back through
        // page history.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);

        LinkWebViewClient linkWebViewClient = new LinkWebViewClient();
        webView.setWebViewClient(linkWebViewClient);

        webView.loadUrl(this.buildReportUrl());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key press is handled, so the back action runs once per press rather than again
        // on release.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else finish();
                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private String buildReportUrl() {
        String domain;
        String companyId;
        String path;
        String userId;
        String iv;

        try {
            DatabaseHelper dataHelper = new DatabaseHelper(this);
            domain = dataHelper.getWebServiceUrl();
            companyId = dataHelper.getCompanyId();
            // Only the first "api" in the URL text is replaced, so a host api.x becomes report.x.
            path = domain.replaceFirst("api", "report");

            userId = AesEncryptor.encrypt(String.valueOf(UserSession.getInstance().getSalesmanId()), "YOUR_ENCRYPTION_KEY");
            // Read immediately after the encrypt call and sent with userId.
            iv = AesEncryptor.encodedIv;
            URL url = new URL(path);
            String authority = url.getAuthority();

            Uri.Builder builder = new Uri.Builder();
            // Only the rewritten URL's authority is kept. The scheme is forced to https and its
            // path is dropped.
            builder.scheme("https")
                    .encodedAuthority(authority)
                    .appendQueryParameter("userId", userId)
                    .appendQueryParameter("iv", iv)
                    .appendQueryParameter("companyId", companyId);
            Uri uri = builder.build();

            return uri.toString();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            Toast.makeText(this, "Unable to open the report.", Toast.LENGTH_LONG).show();
        }

        return "";
    }
}
