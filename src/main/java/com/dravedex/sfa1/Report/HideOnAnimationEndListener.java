/*
 * Animator callback that sets the target view to GONE when the animation ends, so a collapsed view
 * stops taking layout space; start, cancel and repeat do nothing.
 */
package com.dravedex.sfa1.Report;

import android.animation.Animator;
import android.view.View;

class HideOnAnimationEndListener implements Animator.AnimatorListener {

    final ActivityInventoryReport report;
    final View target;

    HideOnAnimationEndListener(ActivityInventoryReport report, View target) {
        this.report = report;
        this.target = target;
    }

    @Override
    public void onAnimationStart(Animator animation) { }

    /**
     * Animator also calls onAnimationEnd after a cancel, so a cancelled animation still hides the
     * view.
     */
    @Override
    public void onAnimationEnd(Animator animation) { target.setVisibility(View.GONE); }

    @Override
    public void onAnimationCancel(Animator animation) { }

    @Override
    public void onAnimationRepeat(Animator animation) { }
}
