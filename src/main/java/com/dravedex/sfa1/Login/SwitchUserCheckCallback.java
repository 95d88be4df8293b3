/*
 * RxJava observer that checks the switch-user password typed into a dialog. Each emitted value
 * starts a download of the switch-user password through SettingsSync. On completion, the password
 * stored by the activity's database helper is compared with the field's text, with both trimmed. A
 * match starts a download sync for the given user and closes the dialog. A mismatch shows an error
 * toast. The observer disposes itself after completion or an error.
 */
package com.dravedex.sfa1.Login;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.dravedex.sales.R;
import com.dravedex.sfa1.Synchronization.SettingsSync;

import io.reactivex.observers.DisposableObserver;

class SwitchUserCheckCallback extends DisposableObserver<String> {
    final private ActivityMain activity;
    final private Context context;
    final private EditText passwordField;
    final private String userName;
    final private String password;
    final private android.support.v7.app.AlertDialog dialog;

    SwitchUserCheckCallback(ActivityMain activity, Context context, EditText passwordField, String userName, String password, android.support.v7.app.AlertDialog dialog) {
        this.activity = activity;
        this.context = context;
        this.passwordField = passwordField;
        this.userName = userName;
        this.password = password;
        this.dialog = dialog;
    }

    @Override
    public void onNext(String s) {
        SettingsSync syncSettings = new SettingsSync(context);
        syncSettings.downloadSwitchUserPassword();
    }

    @Override
    public void onError(Throwable th) {
        // On error no comparison is made and the dialog stays open.
        Log.e("CheckSwitchUserDialog", "error" + th.getMessage());
        dispose();
    }

    @Override
    public void onComplete() {
        Log.e("CheckSwitchUserDialog", "completed!");
        String switchUserPassword = activity.databaseHelper.getSwitchUserPassword();
        // The field is read again at completion. This local shadows the password field, so the
        // sync call below names this.password explicitly.
        String password = passwordField.getText().toString();
        if (switchUserPassword.trim().equals(password.trim())) {
            activity.startDownloadSync(userName, this.password);
            dialog.dismiss();
        } else {
            // Posted through runOnUiThread so the toast is shown on the main thread, whichever
            // thread delivers onComplete.
            activity.runOnUiThread(()-> Toast.makeText(context, R.string.err_check_switch_user, Toast.LENGTH_LONG).show());
        }
        dispose();
    }
}
