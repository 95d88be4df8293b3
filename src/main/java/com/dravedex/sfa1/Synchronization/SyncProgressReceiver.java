/*
 * Turns sync broadcasts into UI updates. onReceive reads the "status", "progress" and "error"
 * extras, sets the progress bar to a scale of 30 and builds a fresh snackbar on each broadcast.
 * Depending on the status it animates the bar, restyles that snackbar as started, completed or
 * retry, opens a login dialog, or hides the bar. Each snackbar action gets a listener object
 * holding this receiver. The four-argument constructor, given both layouts, turns on the
 * completion crossfade and turns off the custom progress drawable.
 */
package com.dravedex.sfa1.Synchronization;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravedex.sales.AmountFormatter;
import com.dravedex.sales.R;
import com.dravedex.sales.UserSession;

public class SyncProgressReceiver extends BroadcastReceiver {
    /**
     * These stay null with the two-argument constructor. onReceive checks both: the custom
     * drawable is applied only while either is null, and the crossfade runs only when both are
     * set.
     */
    LinearLayout contentLayout = null;
    LinearLayout footerLayout = null;
    ProgressBar progressBar;
    CoordinatorLayout coordinatorLayout;

    public SyncProgressReceiver(ProgressBar progressBar, CoordinatorLayout coordinatorLayout) {
        this.progressBar = progressBar;
        this.coordinatorLayout = coordinatorLayout;
    }

    public SyncProgressReceiver(ProgressBar progressBar, CoordinatorLayout coordinatorLayout, LinearLayout contentLayout, LinearLayout footerLayout) {
        this.progressBar = progressBar;
        this.coordinatorLayout = coordinatorLayout;
        this.contentLayout = contentLayout;
        this.footerLayout = footerLayout;
    }

    /**
     * Animates the bar's "progress" property from its current value to value over 500 ms, easing
     * in and out. Against the max of 30 set in onReceive, a value of 15 fills half the bar.
     */
    private void setProgressAnimated(int value) {
        ObjectAnimator animation = ObjectAnimator.ofInt (progressBar, "progress", value);
        animation.setDuration (500);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.start();
    }

    /**
     * Builds its own short snackbar, separate from the one onReceive makes, with the in-progress
     * text in white on the primary colour and a Dismiss action.
     */
    void showSyncInProgress(Context context) {
        // Display in-progress snackbar
        Snackbar syncSnackbar = Snackbar.make(coordinatorLayout, context.getString(R.string.sync_error_inprogress), Snackbar.LENGTH_SHORT);

        syncSnackbar.setActionTextColor(ContextCompat.getColor(context,R.color.white));
        View syncSnackbarView = syncSnackbar.getView();
        syncSnackbarView.setBackgroundColor(ContextCompat.getColor(context,R.color.primaryColor));
        // Looks up the message view inside the snackbar's layout so its text can be set to white
        // to match the action colour.
        TextView textView = (TextView) syncSnackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(context,R.color.white));

        // Set custom action on button click
        syncSnackbar.setAction("Dismiss", new SnackbarOkListener(this, syncSnackbar));

        // Show snackbar
        syncSnackbar.show();
    }

    /**
     * Shows a modal credentials dialog titled with the provide-credentials string, using message
     * as its body. Both buttons are created without listeners. LoginDialogShowListener receives
     * the fields, the formatter, the context, isLogin and singleTask when the dialog is shown.
     */
    private void showLoginDialog(Context context, boolean isLogin, String singleTask, String message) {
        // manually inflate a custom alert dialog for the user to enter credentials
        View view = View.inflate(context, R.layout.login_dialog, null);

        // get edit texts on the dialog
        final EditText etLogin = (EditText) view.findViewById(R.id.etLogin);
        final EditText etPassword = (EditText) view.findViewById(R.id.etPassword);
        final AmountFormatter amountFormatter = new AmountFormatter(context);

        UserSession userSession = UserSession.getInstance();
        String storedUsername = userSession.getLastUsername();

        // A sync that is not a login and has a stored username locks that name, so only the
        // password can be typed. On a login, or when the stored name has length 0, the field stays
        // empty and editable.
        if(storedUsername.length() > 0 && !isLogin) {
            etLogin.setText(storedUsername);
            etLogin.setEnabled(false);
        }

        // cannot use context applicationContext for dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(view);
        dialogBuilder.setTitle(context.getString(R.string.sync_error_provide_credentials));
        dialogBuilder.setMessage(message);
        // The back key and outside touches cannot close the dialog, so it ends only through its
        // buttons.
        dialogBuilder.setCancelable(false);

        // button action will be overriden later
        dialogBuilder.setPositiveButton(context.getString(R.string.login), null);
        dialogBuilder.setNegativeButton(context.getString(R.string.cancel), null);
        final AlertDialog loginDialog  = dialogBuilder.create();

        // override on show of alert dialog
        final Context finalContext = context;
        final boolean finalIsLogin = isLogin;
        final String finalSingleTask = singleTask;
        loginDialog.setOnShowListener(new LoginDialogShowListener(this, loginDialog, etLogin, etPassword, amountFormatter, finalContext, finalIsLogin, finalSingleTask));

        loginDialog.show();
    }

    /**
     * Reuses the snackbar made in onReceive, replacing its error text with the started text on
     * blue. Its LENGTH_SHORT duration is kept, and its Hide action goes to
     * SnackbarDismissListener.
     */
    private void showSyncStarted(Snackbar snackbar, Context context) {
        final Snackbar syncSnackbar = snackbar;
        View syncSnackbarView = syncSnackbar.getView();
        syncSnackbar.setText(context.getString(R.string.sync_started));
        syncSnackbarView.setBackgroundColor(ContextCompat.getColor(context,R.color.primaryBlue));

        // Set custom action on button click
        syncSnackbar.setAction("Hide", new SnackbarDismissListener(this, syncSnackbar));

        // Show snackbar
        syncSnackbar.show();
    }

    /**
     * Only outView is animated, fading from opaque to transparent over one second. Through
     * CrossFadeListener, outView is set GONE when the fade starts and inView is set VISIBLE when
     * it ends, so inView appears at once without fading.
     */
    private void crossFade(View outView, View inView) {
        // Register the crossfade animation
        Animation fadeOut = new AlphaAnimation (1.0f, 0.0f);
        // Accelerating, so the fade speeds up toward its end.
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(1000);

        // If you want the view which fade out to be gone
        fadeOut.setAnimationListener(new CrossFadeListener(this, inView, outView));

        // Start the animation
        outView.startAnimation(fadeOut);
    }

    private void showRetry(String errorMsg, Snackbar snackbar, Context context) {
        final Snackbar syncSnackbar = snackbar;
        // The toast shows only when the broadcast carried an "error" string. The snackbar keeps
        // the generic sync_error text set in onReceive and is lengthened to LENGTH_LONG.
        if(errorMsg != null) Toast.makeText(context.getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
        syncSnackbar.getView().setBackgroundColor(ContextCompat.getColor(context,R.color.primaryColor));
        syncSnackbar.setDuration(Snackbar.LENGTH_LONG);

        // Set custom action on button click
        syncSnackbar.setAction("Retry", new SnackbarRetryListener(this, syncSnackbar, context));

        // Show snackbar
        syncSnackbar.show();
    }

    /**
     * Reuses the onReceive snackbar with the completed text on green, and gives it a Dismiss
     * action handled by SnackbarCloseListener.
     */
    private void showSyncCompleted(Snackbar snackbar, Context context) {
        final Snackbar syncSnackbar = snackbar;
        View syncSnackbarView = syncSnackbar.getView();
        syncSnackbar.setText(context.getString(R.string.sync_completed));
        syncSnackbarView.setBackgroundColor(ContextCompat.getColor(context, R.color.primaryGreen));

        // Set custom action on button click
        syncSnackbar.setAction("Dismiss", new SnackbarCloseListener(this, syncSnackbar));

        // Show snackbar
        syncSnackbar.show();
    }

    /**
     * Broadcasts without extras are ignored entirely. Otherwise each call builds a new snackbar,
     * and the chosen case decides whether it is shown.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // getInt returns 0 when "status" is absent, which falls to the default case and does
            // nothing beyond the bar setup below.
            int status = bundle.getInt("status");
            String error = bundle.getString("error");

            // Define Progress Bar Steps & Color
            progressBar.setMax(30);
            // The bar is made visible on every broadcast, including exit status 10118, whose case
            // then hides it again.
            progressBar.setVisibility(View.VISIBLE);
            if(contentLayout == null || footerLayout == null) progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progressbar_custom));

            // Add Sync Error Action
            final Snackbar syncSnackbar = Snackbar.make(coordinatorLayout, context.getString(R.string.sync_error), Snackbar.LENGTH_SHORT);
            // The snackbar starts with the generic sync_error text. The started and completed
            // cases overwrite that text, while the retry cases keep it.
            syncSnackbar.setActionTextColor(ContextCompat.getColor(context,R.color.white));
            View syncSnackbarView = syncSnackbar.getView();
            TextView textView = (TextView) syncSnackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(ContextCompat.getColor(context,R.color.white));

            int progress = bundle.getInt("progress");

            // Display action according to status
            switch (status) {
                // Sync start: the service sends this first, and also again from its upload steps
                // with its intent unchanged.
                case 10110:
                    // Sync started
                    setProgressAnimated(progress);
                    showSyncStarted(syncSnackbar, context);
                    break;
                // Completion does not move the bar. The exit status 10118 that the service sends
                // afterwards resets and hides it.
                case 10111:
                    // Sync completed
                    showSyncCompleted(syncSnackbar, context);
                    // Crossfade layouts only when both are set
                    if(contentLayout != null && footerLayout != null) crossFade(footerLayout, contentLayout);
                    Toast.makeText(context.getApplicationContext(), context.getString(R.string.sync_completed), Toast.LENGTH_SHORT).show();
                    break;
                // 10112 marks a download step and 10113 an upload step in the service. Both only
                // animate the bar to the step number.
                case 10112:
                case 10113:
                    // Step progress
                    setProgressAnimated(progress);
                    break;
                // The service sends 10114 when a sync step throws and 10116 when no network is
                // available. Both show the retry snackbar together with any error text.
                case 10114:
                case 10116:
                case 10117:
                    // Sync failed
                    showRetry(error, syncSnackbar, context);
                    break;
                // The service sends this when there is no refresh token to use and no credentials
                // in its extras. The dialog receives the broadcast's isLogin and singleTask, with
                // getBoolean defaulting to false, and the error as its message.
                case 10115:
                    showRetry(error, syncSnackbar, context);
                    // Display login dialog if session expired
                    showLoginDialog(context, bundle.getBoolean("isLogin"), bundle.getString("singleTask"), error);
                    break;
                // The service sends this at the end of every run, on success, abort or failure
                // alike.
                case 10118:
                    // Sync exited
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }
}
