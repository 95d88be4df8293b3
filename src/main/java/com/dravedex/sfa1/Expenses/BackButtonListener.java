/*
 * Click listener that forwards a click in ExpenseDetailsFragment to its host activity as a Back
 * press.
 */
package com.dravedex.sfa1.Expenses;

import android.view.View;

class BackButtonListener implements View.OnClickListener {
    final ExpenseDetailsFragment fragment;

    BackButtonListener(ExpenseDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().onBackPressed();
    }
}
