/*
 * The test builds the launcher activity, then applies each step to the current activity's decor
 * view. After each step it idles the main looper; if an activity was started, it builds that
 * activity and makes it the current one. find searches depth-first, matching each view by id name
 * before text. print walks only visible views and writes the texts that the final screenshot
 * shows.
 */
package com.dravedex.sales;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (README): launches the manifest's launcher activity through the
 * Application class, runs the steps given in -Dsteps ("type:idName=text", "click:label" or
 * "click:idName", separated by ';'), follows each screen that a step starts, prints the visible
 * screen's texts and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Takes the launcher intent from the package manager, so whatever activity the manifest
        // marks as launcher is the one started.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // Without the empty check, "".split(";") would give one empty step, and kv[1] would then
        // throw.
        String steps = System.getProperty("steps", "");
        for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
            View root = activity.getWindow().getDecorView();
            // The limit of 2 keeps later colons in the value: "click:12:30" clicks the label
            // "12:30".
            String[] kv = step.split(":", 2);
            // Any verb other than "type" is handled as a click, including misspelled ones.
            if (kv[0].equals("type")) {
                // "type:editPassword=a=b" types "a=b" into the field with id editPassword.
                String[] nv = kv[1].split("=", 2);
                ((EditText) root.findViewById(id(nv[0]))).setText(nv[1]);
            } else {
                View target = find(root, kv[1]);
                if (target == null) {
                    throw new IllegalStateException("nothing to click: " + kv[1]);
                }
                target.performClick();
            }
            // Runs click handlers and posted work before the started-activity check, so a screen
            // that starts its next screen asynchronously is still followed.
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Only intents that name a component are followed; otherwise the steps continue on the
            // same activity.
            if (next != null && next.getComponent() != null) {
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            }
        }
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName() + " ==");
        print(decor);
        // Math.max keeps both sizes at least 1, since createBitmap rejects a zero width or height
        // from a decor that was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist, or opening the stream fails.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + png.getAbsolutePath());
    }

    /**
     * getIdentifier returns 0 for a name with no matching id resource.
     */
    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    static View find(View view, String label) {
        // At each view the id name is tried before the text, and children are searched in order,
        // so the first match in depth-first preorder wins.
        if (view.getId() != View.NO_ID && view.getId() == id(label)) {
            return view;
        }
        // contentEquals needs the whole text to match exactly, case included; EditTexts are
        // TextViews too, so typed text can be matched.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void print(View view) {
        // A hidden or gone view is skipped with its whole subtree, even if a child is marked
        // visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Shows the text if any, else the hint in parentheses, else nothing; empty results are
            // not printed.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (!shown.isEmpty()) {
                System.out.println(shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
