/*
 * Startup tests against StubServer. Each test starts from freshStart's reset state, launches
 * SplashActivity and checks which screen the app reaches. The tests cover a normal start reaching
 * the main screen with menu text, and a push intent whose news payload cannot be parsed. They also
 * cover failed requests, which are answered with a dialog whose negative button tries again.
 */
package com.jalrafen.coffee_automatization;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.activity.ProxyActivity;
import com.jalrafen.coffee_automatization.activity.SplashActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.StubServer;

import static com.jalrafen.coffee_automatization.AppDriver.*;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Before
    public void setUp() {
        freshStart();
    }

    @Test
    public void freshStartReachesTheMainScreenWithTheMenu() throws Exception {
        Activity main = startMain().get();
        // Waits for the first menu text, since the menu arrives from the server after the screen
        // is up; the other names are then checked at once.
        await(() -> visibleText(root(main)).contains("Coffee"));
        assertTrue(visibleText(root(main)).contains("Pastry"));
        assertTrue(visibleText(root(main)).contains("Green tea"));
    }

    @Test
    public void newsPushWhosePayloadDoesNotParseStillStartsTheApp() throws Exception {
        // A type "4" push whose news_data is not a valid payload; the test passes only if the
        // splash still starts MainActivity.
        Intent push = new Intent().putExtra("type", "4").putExtra("head", "News").putExtra("text", "New cakes")
                .putExtra("news_data", "not news");
        Robolectric.buildActivity(SplashActivity.class, push).setup();
        startedNext(MainActivity.class);
    }

    @Test
    public void serverErrorShowsTryAgainAndTryAgainResends() throws Exception {
        StubServer.failNext("api/menu", 500);
        Robolectric.buildActivity(SplashActivity.class).setup();
        AlertDialog dialog = (AlertDialog) dialog();
        // While the dialog shows, the splash has started no other activity.
        assertNull(startNext());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the negative button is pressed, MainActivity must start.
        startedNext(MainActivity.class);

        // With several companies, the company list failing: try again asks for it again, and the choice opens.
        freshStart();
        StubServer.setData("config.has_companies", "true");
        StubServer.setData("companies.1", "{\"namespace\": \"demo2\", \"title\": \"Second Coffee\", \"tags\": []}");
        StubServer.failNext("api/proxy", 500);
        Robolectric.buildActivity(SplashActivity.class).setup();
        dialog = (AlertDialog) dialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        startedNext(ProxyActivity.class);
    }
}
