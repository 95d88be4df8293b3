/*
 * Click listener for the list screen's exit button that behaves like the system back key on
 * ActivitySurveyMain.
 */
package com.dravedex.sfa1.Survey_Old;

import android.view.View;

class ActivitySurveyMainBackListener implements View.OnClickListener {
    final ActivitySurveyMain mainActivity;

    ActivitySurveyMainBackListener(ActivitySurveyMain mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        mainActivity.onBackPressed();
    }
}
