/*
 * Holds the login dialog's state: the username and password fields, the email check, the context,
 * the login flag, the singleTask value and the progress receiver. Once the dialog is shown, it
 * installs the submit and cancel handlers on the dialog's buttons. Both handlers get this object
 * and read everything they need from its fields.
 */
package com.dravedex.sfa1.Synchronization;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.dravedex.sales.AmountFormatter;

class LoginDialogShowListener implements DialogInterface.OnShowListener {
    final boolean isLogin;
    final Context context;
    final android.support.v7.app.AlertDialog dialog;
    final String singleTask;
    final AmountFormatter deviceInfo;
    final EditText usernameField;
    final EditText passwordField;
    final SyncProgressReceiver receiver;

    LoginDialogShowListener(SyncProgressReceiver receiver, android.support.v7.app.AlertDialog dialog, EditText usernameField, EditText passwordField, AmountFormatter deviceInfo, Context context, boolean isLogin, String singleTask) {
        this.receiver = receiver;
        this.dialog = dialog;
        this.usernameField = usernameField;
        this.passwordField = passwordField;
        this.deviceInfo = deviceInfo;
        this.context = context;
        this.isLogin = isLogin;
        this.singleTask = singleTask;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Dialog buttons can be fetched only after the dialog is shown. A listener set directly on
        // the button replaces the default one that would close the dialog, so a failed validation
        // leaves the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new LoginSubmitListener(this));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new LoginCancelListener(this));
    }
}
