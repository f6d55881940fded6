/*
 * Test helpers shared by the Robolectric tests. open builds and resumes a MainActivity and picks a
 * module through its navigation list, and optionsMenu rebuilds the menu from the current state.
 * content finds a screen's root view, and waitUntil drives the main looper until a condition
 * holds.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.formation.access.R;
import com.wellaren.activity.MainActivity;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Drives the app as a user would: start it, open a module from the navigation, wait for a screen. */
public final class Screens {

    private Screens() {
    }

    public static MainActivity open(String module) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openModule(activity, module);
        return activity;
    }

    public static void openModule(MainActivity activity, String module) {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        ListView navigation = activity.findViewById(R.id.navigation);
        for (int i = 0; i < navigation.getCount(); i++) {
            // A prefix match, so a row whose label carries more than the module name still
            // matches; every matching row is clicked, in order.
            if (navigation.getItemAtPosition(i).toString().startsWith(module)) {
                shadowOf(navigation).performItemClick(i);
            }
        }
        // Runs the fragment change and anything else the clicks posted before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The options menu as the activity and its fragments fill and prepare it. */
    public static Menu optionsMenu(MainActivity activity) {
        // A fresh MenuBuilder on every call, so the items reflect the state at the time of the
        // call.
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        // onPreparePanel is where the activity and its fragments get onPrepareOptionsMenu, so
        // visibility and icons set there show too.
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** The view that an activity set as its content. */
    public static View content(Activity activity) {
        // Child 0 of android.R.id.content is the view passed to setContentView.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 10 seconds, sleeping 20 ms between rounds so other threads can post. The
        // condition is checked after each idle, so one already true returns after a single idle.
        // Past the deadline, the next false check throws AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the screen did not get there");
            }
            Thread.sleep(20);
        }
    }
}
