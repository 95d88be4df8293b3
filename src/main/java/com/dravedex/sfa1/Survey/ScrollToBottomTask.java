/*
 * Runnable that smoothly scrolls the survey form's scroll view to the target text view's bottom
 * edge, measured within its parent. getBottom holds a real value only after layout.
 */
package com.dravedex.sfa1.Survey;

import android.widget.TextView;

class ScrollToBottomTask implements Runnable {
    final SurveyFormFragment surveyFragment;
    final TextView targetView;

    ScrollToBottomTask(SurveyFormFragment surveyFragment, TextView targetView) {
        this.surveyFragment = surveyFragment;
        this.targetView = targetView;
    }

    @Override
    public void run() {
        surveyFragment.scrollView.smoothScrollTo(0, targetView.getBottom());
    }
}
