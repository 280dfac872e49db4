/*
 * Finds every activity the app declares for the launcher intent and builds each one through its
 * full create, start and resume setup. It then lets the main looper run for a second and prints
 * the screen title and every visible text or hint in its view tree. A toast shown while that
 * screen started is printed as well.
 */
package com.bratador.streamingplayer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test: starts the app under Robolectric, its host here, as the launcher would. Each
 * launcher entry of the manifest is started and what it shows is printed. Run it by name (README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Restricted to the app's own package so that only its own launcher activities are
        // resolved.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (ResolveInfo entry : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
            Intent intent = new Intent(launcher).setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
            Class<? extends Activity> screen = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
            // The toast count taken before the start lets only toasts raised by this screen be
            // reported.
            int toasts = ShadowToast.shownToastCount();
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // One second of real time lets posted startup work and timers finish before the tree
            // is read.
            TestSupport.settle(1000);
            System.out.println("== " + activity.getTitle() + " (" + entry.activityInfo.name + ")");
            print(activity.getWindow().getDecorView());
            if (ShadowToast.shownToastCount() > toasts) {
                System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
    }

    /**
     * Walks the tree depth first. Invisible text views are skipped, but invisible groups are still
     * descended. An empty text is shown as its hint in parentheses, and views with neither text
     * nor hint are left out.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0 || text.getHint() != null) {
                String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
                System.out.println("   " + view.getClass().getSimpleName() + ": " + shown);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
