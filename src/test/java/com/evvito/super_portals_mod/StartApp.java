/*
 * A single Robolectric test that asks the package manager for the launcher activity, builds it
 * through setup, and drains the main looper so the stubs' posted consent and ad callbacks have
 * run. print then walks the activity's window, and the latest dialog's window if one is showing,
 * writing every visible non-empty text in tree order.
 */
package com.evvito.super_portals_mod;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part, and no more: starts the activity that the manifest's launcher intent resolves
 * to, lets the main looper run, and prints what is then on screen. Run it with
 * {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // Resolved from the manifest's launcher entry; with none, launch is null and the next line
        // throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Without this idle the consent and ad callbacks that the stubs post would not have run,
        // so a consent dialog would not show yet.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
        // Only the latest dialog is printed, and only while it is still showing; null means no
        // dialog was ever shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        // isShown needs the view and all its ancestors to be visible, so hidden texts, such as a
        // loading view that is gone, are skipped, as are empty ones.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Depth first, parents before children, in child order, so the output follows the
            // layout's order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
