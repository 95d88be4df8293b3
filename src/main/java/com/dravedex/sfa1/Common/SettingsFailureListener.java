/*
 * A single shared instance that logs the message of a failed location settings check under the tag
 * "Location Provider".
 */
package com.dravedex.sfa1.Common;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

final class SettingsFailureListener implements OnFailureListener {
    public static final SettingsFailureListener instance = new SettingsFailureListener();

    @Override
    public final void onFailure(Exception error) {
        String message = error.getMessage();
        Log.e("Location Provider", message);
    }
}
