package com.dravedex.sales;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Settings menu, opened from the login screen's options menu and from the main menu: leads to the
 * web service settings and to the printer settings.
 */
public class ActivitySettingsMain extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingsmain);
    }

    public void btnWebService_click(View v) {
        startActivity(new Intent(this, ActivitySettingsWebService.class));
    }

    public void btnPrinter_click(View v) {
        startActivity(new Intent(this, ActivitySettingsPrinter.class));
    }
}
