/*
 * Clears the text of the CallNotesFragment search view on a tap. Passing false sets the query
 * without submitting it, so the submit callback does not run.
 */
package com.dravedex.sfa1.CallNotes;

import android.support.v7.widget.SearchView;
import android.view.View;

final class CallNotesClearSearchListener implements View.OnClickListener 
{
    final CallNotesFragment fragment;

    CallNotesClearSearchListener(CallNotesFragment callNotesFragment)
    {
        this.fragment = callNotesFragment;
    }

    @Override
    public final void onClick(View view)
    {
        SearchView searchView = this.fragment.getSearchView();
        searchView.setQuery("", false);
    }
}
