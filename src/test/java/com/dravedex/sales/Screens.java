/*
 * Finds a view by the text it shows and clicks it, so tests can drive screens by their labels
 * instead of view ids.
 */
package com.dravedex.sales;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

/** Test helper: clicks the view that shows a label, as a user would. */
public final class Screens {

    /**
     * Searches the screen's whole window, so any view visible there counts.
     */
    public static void click(Activity screen, String label) {
        View view = find(screen.getWindow().getDecorView(), label);
        if (view == null) {
            // Fails with the label and screen name when nothing matches, instead of a
            // NullPointerException.
            throw new AssertionError("no view labelled " + label + " on " + screen.getClass().getSimpleName());
        }
        view.performClick();
        // Runs the tasks the click posted, such as starting a screen or showing a dialog, before
        // the caller checks for them.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first and in child order, so when several views show the same label the first one
     * found wins. Buttons extend TextView, so their labels match too.
     */
    static View find(View view, String label) {
        // contentEquals compares the characters only, so styled text still matches plain text.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null means no view in this subtree shows the label.
        return null;
    }
}
