/*
 * Animator callback that copies each animated value into the target view's layout height, so a
 * ValueAnimator driving ints grows or shrinks the view frame by frame.
 */
package com.dravedex.sfa1.Report;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

class HeightAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final ActivityInventoryReport report;
    final View target;

    HeightAnimatorUpdateListener(ActivityInventoryReport report, View target) {
        this.report = report;
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Update the height of the target view during the animation.
        int value = (Integer) animation.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
        layoutParams.height = value;
        // Setting the params again asks for a new layout; changing the height field alone would
        // not redraw the view.
        target.setLayoutParams(layoutParams);
    }
}
