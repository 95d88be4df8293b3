package com.dravedex.sfa1.Updater;

import android.util.Log;

class UnsyncUpdateObserver extends d.b.f.a_2<String> {
    final ActivityUpdateApp activity;

    UnsyncUpdateObserver(ActivityUpdateApp activity)
    {
        this.activity = activity;
    }

    @Override
    public void a(String value) {
        activity.runUnsyncDataUpdate();
        Log.e("ActivityUpdateApp", "completed!");
    }

    @Override
    public void a(Throwable e) {
        Log.e("ActivityUpdateApp", "error" + e.getMessage());
        a();
    }

    @Override
    public void b() {
        a();
    }
}
