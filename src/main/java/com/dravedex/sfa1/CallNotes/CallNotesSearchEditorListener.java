/*
 * Treats the keyboard's search action as a query change: it reads the current SearchView text from
 * CallNotesFragment and passes it to onQueryTextChange.
 */
package com.dravedex.sfa1.CallNotes;

import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class CallNotesSearchEditorListener implements TextView.OnEditorActionListener 
{
    final CallNotesFragment fragment;

    CallNotesSearchEditorListener(CallNotesFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
    {
        if (actionId == EditorInfo.IME_ACTION_SEARCH)
        {
            SearchView searchView = this.fragment.getSearchView();

            String query = searchView.getQuery().toString();
            this.fragment.onQueryTextChange(query);
        }

        // Returns true for every action, whether search or not, so each event counts as handled.
        return true;
    }
}
