/*
 * Click listener for the details screen's previous button that behaves like the system back key on
 * ActivitySurveyDetails.
 */
package com.dravedex.sfa1.Survey_Old;

import android.view.View;

class SurveyDetailsBackListener implements View.OnClickListener {
    final ActivitySurveyDetails detailsActivity;

    SurveyDetailsBackListener(ActivitySurveyDetails detailsActivity) {
        this.detailsActivity = detailsActivity;
    }

    @Override
    public void onClick(View v) {
        detailsActivity.onBackPressed();
    }
}
