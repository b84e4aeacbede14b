/*
 * Runs the app's startup under Robolectric as a single test and records each screen along the way.
 * start begins at the launcher activity and follows each activity the app starts, calling show on
 * each. It stops at the main screen, at a dialog, or when nothing new starts. show numbers each
 * screen with the screens field, prints its visible text and saves a PNG of the activity and of
 * any dialog on top.
 */
package com.jalrafen.coffee_automatization;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.activity.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): the host's part only. It starts the stand-in backend, launches the manifest's
 * launcher activity, starts each activity the app itself starts, and prints and saves every screen it reaches
 * (target/screens/), until the main screen has settled.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppLauncher {
    /**
     * Counts show calls, giving each saved file its own number even when the same activity is
     * shown twice.
     */
    private int screens;

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Test
    public void start() throws Exception {
        AppDriver.setUpDevice();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(activity);
        // At most ten hops, so a chain of activities that never reaches the main screen still
        // ends.
        for (int step = 0; step < 10 && !(activity instanceof MainActivity); step++) {
            final ActivityController<?>[] next = new ActivityController<?>[1];
            // Stops waiting when a new activity starts or when a dialog appears; a dialog leaves
            // next empty and ends the loop.
            AppDriver.idleUntil(() -> (next[0] = AppDriver.startNext()) != null || AppDriver.shownDialog() != null, 20000);
            if (next[0] == null) {
                break;
            }
            activity = next[0].get();
            show(activity);
        }
        // Three more seconds let the last screen load its content before it is recorded again.
        AppDriver.idleUntil(() -> false, 3000);
        show(activity);
    }

    private void show(Activity activity) throws Exception {
        screens++;
        View root = AppDriver.root(activity);
        System.out.println("== Screen " + screens + ": " + activity.getClass().getSimpleName());
        System.out.print(AppDriver.visibleText(root));
        AppDriver.savePng(root, new File("target/screens/" + screens + "-" + activity.getClass().getSimpleName() + ".png"));
        Dialog dialog = AppDriver.shownDialog();
        if (dialog != null) {
            System.out.println("-- Dialog:");
            View dialogRoot = AppDriver.root(dialog);
            System.out.print(AppDriver.visibleText(dialogRoot));
            AppDriver.savePng(dialogRoot, new File("target/screens/" + screens + "-dialog.png"));
        }
    }
}
