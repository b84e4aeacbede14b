/*
 * Checks that the menu pager's toolbar search works twice in a row. A product is found and opened
 * through the search suggestions, and its card is closed with Back. A second search must then find
 * the Search item again and open another product.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.database.Cursor;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.AutoCompleteTextView;

import com.jalrafen.coffee_automatization.AppDriver;
import com.jalrafen.coffee_automatization.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.jalrafen.coffee_automatization.AppDriver.*;
import static org.junit.Assert.assertTrue;

/** The menu pager's toolbar search, again after a found product's card is closed. */
@RunWith(RobolectricTestRunner.class)
public class MenuSlidePagerFragmentTest {
    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Before
    public void setUp() {
        freshStart();
    }

    /** The toolbar's Search item while it is shown, or null. */
    private static MenuItem searchItem(AppCompatActivity main) {
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        return item != null && item.isVisible() ? item : null;
    }

    /** Opens Search, types the query and taps the suggestion with this title; its card opens. */
    private static void search(AppCompatActivity main, String query, String title) throws Exception {
        // Waits for the Search item to be shown, since it is looked up again after Back.
        await(() -> searchItem(main) != null);
        MenuItem item = searchItem(main);
        item.expandActionView();
        SearchView searchView = (SearchView) item.getActionView();
        // Sets the query without submitting it, and idling lets the suggestions cursor fill.
        searchView.setQuery(query, false);
        idle();
        Cursor rows = searchView.getSuggestionsAdapter().getCursor();
        int position = -1;
        // Scans the suggestion rows for a TITLE equal to the wanted title; the loop ends at the
        // first match, and position stays -1 if none matches.
        for (int i = 0; i < rows.getCount() && position < 0; i++) {
            rows.moveToPosition(i);
            position = title.equals(rows.getString(rows.getColumnIndex("TITLE"))) ? i : -1;
        }
        assertTrue(title + " not suggested for " + query, position >= 0);
        AutoCompleteTextView text = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
        // Calls the suggestion list's click listener directly, with the row's index as both
        // position and id and with the parent and view passed as null.
        text.getOnItemClickListener().onItemClick(null, null, position, position);
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProductFragment
                && visibleText(root(main)).contains(title));
    }

    @Test
    public void searchIsThereAgainAfterAFoundProductIsClosed() throws Exception {
        AppCompatActivity main = startMain().get();
        search(main, "lat", "Latte");
        main.onBackPressed();
        idle();
        search(main, "cro", "Croissant");
    }
}
