/*
 * On every resume, access is checked with a new AccessChecker, and a denied check reports through
 * Tracker's instance.
 */
package com.dravedex.sfa1;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.dravedex.sfa1.h.Tracker;

public class SmartMSActivity extends AppCompatActivity {
    private final void trackScreen(){
        // The tag passed is Tracker's own simple name, not this activity's.
        Tracker.instance.get().track(getSupportFragmentManager(), Tracker.class.getSimpleName());
    }

    private final void checkAccess(){
        AccessChecker accessChecker = new AccessChecker(this);

        if (!accessChecker.isAllowed((Context) this)){
            trackScreen();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        checkAccess();
    }
}
