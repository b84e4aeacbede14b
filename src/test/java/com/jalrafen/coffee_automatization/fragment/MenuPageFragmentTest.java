/*
 * Works the menu pages inside Robolectric. One test drags a category page with real touch events,
 * changes a product on StubServer and checks that the same page view shows the new data. The other
 * opens the gifts screen with no gifts after a venue change and waits for that venue's stop list.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;

import com.jalrafen.coffee_automatization.AppDriver;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.activity.MenuActivity;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.StaticData;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;

import backend.StubServer;

import static com.jalrafen.coffee_automatization.AppDriver.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A menu page pulled down asks the server for the menu again and shows it; a page takes its venue's stop list. */
@RunWith(RobolectricTestRunner.class)
public class MenuPageFragmentTest {
    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Before
    public void setUp() {
        freshStart();
    }

    /**
     * Drags the page down by 300 pixels and lets go. The layout starts refreshing; it calls its listener when its
     * spinner has slid into place, an animation Robolectric does not draw, so the listener is called as it would be.
     */
    private static void pull(SwipeRefreshLayout page) throws Exception {
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // Moves in 30-pixel steps from y 50 to y 350, eleven events in all, make up the 300-pixel
        // drag.
        for (int y = 50; y <= 350; y += 30) {
            page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 350, 0));
        // Letting go past the drag must leave the layout refreshing before the listener is called
        // by hand.
        assertTrue(page.isRefreshing());
        // mListener is the layout's private field that holds its OnRefreshListener, so it is read
        // by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page)).onRefresh();
    }

    @Test
    public void pulledPageShowsTheRenamedProduct() throws Exception {
        View main = root(startMain().get());
        tap(main, "Tea");
        // A one-slot array lets the lambda passed to await record the page it finds.
        SwipeRefreshLayout[] tea = new SwipeRefreshLayout[1];
        await(() -> {
            // Of the pages shown, the one whose text contains Green tea is taken as the tea page.
            for (SwipeRefreshLayout page : shown(main, SwipeRefreshLayout.class)) {
                if (visibleText(page).contains("Green tea")) {
                    tea[0] = page;
                }
            }
            return tea[0] != null;
        });
        // Renames and reprices the item at menu.1.items.1 on the server; the title is a JSON
        // value, so it carries its own quotes while the price does not.
        StubServer.setData("menu.1.items.1.title", "\"Jasmine tea\"");
        StubServer.setData("menu.1.items.1.price", "135");

        pull(tea[0]);
        await(() -> visibleText(main).contains("Menu updated"));
        // The same page view, not a new one, must show the new title and price and no longer show
        // the old title.
        String text = visibleText(tea[0]);
        assertTrue(text, text.contains("Jasmine tea"));
        assertTrue(text, text.contains("135"));
        assertFalse(text, text.contains("Green tea"));
    }

    @Test
    public void emptyGiftsPageTakesTheStopListOfAnotherVenue() throws Exception {
        // The gifts page with no gifts shows a category that is empty and in no menu; the venue was changed.
        MainActivity main = startMain().get();
        // The venue changes after the main screen has started, so the gifts screen sees venue 2.
        UserData.setShopId(main, "2");
        Intent gifts = new Intent(main, MenuActivity.class).putExtra("gifts", true)
                .putParcelableArrayListExtra("GIFTS_ARG", new ArrayList<>());
        Robolectric.buildActivity(MenuActivity.class, gifts).setup();
        await(() -> StaticData.getInstance().getStopListPositions() != null
                && "2".equals(StaticData.getInstance().getStopListPositions().getVenueId()));
        // Lets the queued work run, so anything that fails after the stop list arrives fails the
        // test.
        idle();
    }
}
