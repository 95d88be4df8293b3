/*
 * Hides the outgoing view as soon as the fade animation starts and makes the incoming view visible
 * when it ends. The receiver it is given is stored with the two views.
 */
package com.dravedex.sfa1.Synchronization;

import android.view.View;
import android.view.animation.Animation;

class CrossFadeListener implements Animation.AnimationListener {
    final View fadeInView;
    final View fadeOutView;
    final SyncProgressReceiver receiver;

    CrossFadeListener(SyncProgressReceiver receiver, View inView, View outView) {
        this.receiver = receiver;
        fadeInView = inView;
        fadeOutView = outView;
    }

    public void onAnimationEnd(Animation animation) {
        fadeInView.setVisibility(View.VISIBLE);
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
        fadeOutView.setVisibility(View.GONE);
    }
}
