package com.jalrafen.coffee_automatization;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.activity.SplashActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.StubServer;

import static org.junit.Assert.assertNotNull;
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
        StubServer.reset();
        AppDriver.setUpDevice();
    }

    @Test
    public void freshStartReachesTheMainScreenWithTheMenu() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        final Activity[] main = new Activity[1];
        assertTrue(AppDriver.idleUntil(() -> (main[0] = AppDriver.startNext()) != null, 20000));
        assertTrue(main[0] instanceof MainActivity);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.visibleText(main[0].getWindow().getDecorView()).contains("Coffee"), 10000));
        assertTrue(AppDriver.visibleText(main[0].getWindow().getDecorView()).contains("Pastry"));
    }

    @Test
    public void serverErrorShowsTryAgainAndTryAgainResends() throws Exception {
        StubServer.failNext("api/menu", 500);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(AppDriver.idleUntil(() -> AppDriver.shownDialog() != null, 20000));
        AlertDialog dialog = (AlertDialog) AppDriver.shownDialog();
        assertNull(AppDriver.startNext());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        final Activity[] main = new Activity[1];
        assertTrue(AppDriver.idleUntil(() -> (main[0] = AppDriver.startNext()) != null, 20000));
        assertNotNull(main[0]);
        assertTrue(main[0] instanceof MainActivity);
    }
}
