/*
 * Checks the login dialog's entries. When they pass, it marks synchronization as running in the
 * synchronize preferences, starts SynchronizeDataIntentService with the login flag, the singleTask
 * value and the credentials, and closes the dialog. On failure only the first bad field gets an
 * error and the dialog stays open.
 */
package com.dravedex.sfa1.Synchronization;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravedex.sales.R;

class LoginSubmitListener implements View.OnClickListener {
    final LoginDialogShowListener showListener;

    LoginSubmitListener(LoginDialogShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onClick(View v) {
        String username = showListener.usernameField.getText().toString();
        String password = showListener.passwordField.getText().toString();
        Context context = showListener.context;

        // An empty username, or one that fails the email check, marks the username field and skips
        // the password check entirely.
        if (username.length() == 0 || !showListener.deviceInfo.isValidEmail(username)) {
            showListener.usernameField.setError(context.getString(R.string.error_login_email_invalid));
        }
        else if (password.length() == 0) {
            showListener.passwordField.setError(context.getString(R.string.error_login_password_blank));
        }
        else {
            // commit writes the flag synchronously, so it is stored before the service is started
            // below.
            context.getSharedPreferences(context.getString(R.string.preference_synchronize), Context.MODE_PRIVATE).edit()
                    .putBoolean(context.getString(R.string.pref_issynchronizing_key), true).commit();
            Intent intent = new Intent(context, SynchronizeDataIntentService.class);
            Bundle params = new Bundle();
            params.putBoolean("isLogin",showListener.isLogin);
            params.putString("singleTask",showListener.singleTask);
            params.putString("username",username);
            params.putString("password",password);
            intent.putExtras(params);
            context.startService(intent);
            showListener.dialog.dismiss();
        }
    }
}
