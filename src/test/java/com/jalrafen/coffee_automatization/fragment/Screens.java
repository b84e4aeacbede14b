package com.jalrafen.coffee_automatization.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.AppDriver;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.activity.SplashActivity;

import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/** Taps on the app's screens for the ordering tests. */
final class Screens {
    private Screens() {
    }

    /** Starts the app afresh from its launcher and returns the main screen. */
    static Activity mainScreen() throws Exception {
        SplashActivity.appConfigLoaded = false; // a new process: the app config is loaded again
        Robolectric.buildActivity(SplashActivity.class).setup();
        final Activity[] main = new Activity[1];
        assertTrue(AppDriver.idleUntil(() -> (main[0] = AppDriver.startNext()) != null, 20000));
        assertTrue(main[0] instanceof MainActivity);
        return main[0];
    }

    /** The decor view of the dialog on top. */
    static View dialog() {
        Dialog dialog = AppDriver.shownDialog();
        assertTrue("a dialog shows", dialog != null);
        return dialog.getWindow().getDecorView();
    }

    /** Taps the row or button that shows the text, once it shows. */
    static void tap(View root, String text) throws Exception {
        View[] found = new View[1];
        assertTrue(text, AppDriver.idleUntil(() -> (found[0] = find(root, text)) != null, 10000));
        View view = found[0];
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            assertTrue(text, view.performClick());
        }
        idle();
    }

    /** Clicks the view with this id once it is shown and enabled (e.g. after a validation). */
    static void click(View root, int id) throws Exception {
        View view = root.findViewById(id);
        assertTrue(AppDriver.idleUntil(() -> view.isShown() && view.isEnabled(), 10000));
        view.performClick();
        idle();
    }

    /** Idles until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        assertTrue(AppDriver.idleUntil(condition, 10000));
    }

    /** Lets the main looper run what the last action queued, and Volley answer. */
    static void idle() throws Exception {
        AppDriver.idleUntil(() -> false, 500);
    }

    static void editTexts(View view, List<EditText> out) {
        if (view instanceof EditText && view.isShown()) {
            out.add((EditText) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                editTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }
}
