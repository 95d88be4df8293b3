/*
 * Runs the unsync update when ActivityUpdateApp's one-item Observable emits on its io thread. It
 * disposes itself when the stream completes or fails.
 */
package com.dravedex.sfa1.Updater;

import android.util.Log;

import io.reactivex.observers.DisposableObserver;

class UnsyncUpdateObserver extends DisposableObserver<String> {
    final ActivityUpdateApp activity;

    UnsyncUpdateObserver(ActivityUpdateApp activity)
    {
        this.activity = activity;
    }

    @Override
    public void onNext(String value) {
        activity.runUnsyncDataUpdate();
        Log.e("ActivityUpdateApp", "completed!");
    }

    @Override
    public void onError(Throwable e) {
        Log.e("ActivityUpdateApp", "error" + e.getMessage());
        dispose();
    }

    @Override
    public void onComplete() {
        dispose();
    }
}
