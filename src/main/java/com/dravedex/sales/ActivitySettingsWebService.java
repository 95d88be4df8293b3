/*
 * Web service settings screen: onCreate fills the three fields from the database, and save writes
 * each field back, trimmed, before showing a non-cancelable confirmation whose OK listener handles
 * leaving. The ports are read as numbers and shown through String.valueOf, but they are saved as
 * text.
 */
package com.dravedex.sales;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.dravedex.sfa1.DatabaseHelper;

/**
 * Web service settings: the service URL and its HTTP and HTTPS ports, kept in appsettings where the
 * sync reads them (WebService, HTTP, HTTPS).
 */
public class ActivitySettingsWebService extends AppCompatActivity {

    DatabaseHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingswebservice);
        // Must be opened before the fields are filled and kept for save.
        db = new DatabaseHelper(this);

        ((EditText) findViewById(R.id.etWebService)).setText(db.getWebServiceUrl());
        ((EditText) findViewById(R.id.etHttpPort)).setText(String.valueOf(db.getHttpSetting()));
        ((EditText) findViewById(R.id.etHttpsPort)).setText(String.valueOf(db.getHttpsSetting()));
    }

    public void btnSave_click(View v) {
        db.setWebServiceUrl(((EditText) findViewById(R.id.etWebService)).getText().toString().trim());
        // Port text goes to the setters just as typed apart from trimming; no numeric check
        // happens here, so an empty or non-numeric field is passed on unchanged.
        db.setHttpSetting(((EditText) findViewById(R.id.etHttpPort)).getText().toString().trim());
        db.setHttpsSetting(((EditText) findViewById(R.id.etHttpsPort)).getText().toString().trim());

        // Being non-cancelable, the dialog closes only through OK.
        new AlertDialog.Builder(this)
                .setMessage(R.string.settings_saved)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new WebServiceSettingsCloseListener(this))
                .show();
    }
}
