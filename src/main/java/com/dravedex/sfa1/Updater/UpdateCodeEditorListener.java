/*
 * Lets the keyboard submit the update code by calling ActivityUpdateApp.updateNow_click.
 */
package com.dravedex.sfa1.Updater;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dravedex.sales.R;

class UpdateCodeEditorListener implements TextView.OnEditorActionListener {
    final ActivityUpdateApp activity;
    final EditText editText;

    UpdateCodeEditorListener(ActivityUpdateApp activity, EditText editText)
    {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Matches either the custom action id from resources or IME_NULL, which a hardware Enter
        // sends with a KeyEvent. Acting only on ACTION_DOWN, or on a null event from a
        // soft-keyboard action, prevents a second submit on key up. Returning true consumes both.
        if (actionId == activity.getResources().getInteger(R.integer.ime_update_now) || actionId == EditorInfo.IME_NULL) {
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                activity.updateNow_click(editText.getRootView());
            }
            return true;
        }
        return false;
    }
}
