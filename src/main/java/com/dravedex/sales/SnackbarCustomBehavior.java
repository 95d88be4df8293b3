/*
 * Coordinator layout behaviour that lifts its view above a Snackbar while one is shown and puts it
 * back when the Snackbar is removed.
 */
package com.dravedex.sales;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;

public class SnackbarCustomBehavior extends CoordinatorLayout.Behavior<View>
{
    public SnackbarCustomBehavior(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency)
    {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency)
    {
        // The view moves up by the Snackbar's visible height. With height 48 and translation 0 it
        // moves to -48, and while the bar is still sliding in at translation 48 it stays at 0. min
        // keeps the value from ever going positive.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        return true;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency)
    {
        super.onDependentViewRemoved(parent, child, dependency);
        // With the view's bottom on the parent's bottom this gives 0 and the view returns to its
        // resting place. It can never go below that.
        float translationY = Math.min(0, parent.getBottom() - child.getBottom());
        child.setTranslationY(translationY);
    }
}
