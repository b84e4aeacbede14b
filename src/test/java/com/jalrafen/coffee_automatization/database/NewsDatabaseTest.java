/*
 * Checks NewsDatabase through a Robolectric application context. News parsed from JSON are stored,
 * read back, changed and written again. A news stored a second time under the same id replaces its
 * row, and its counters start over.
 */
package com.jalrafen.coffee_automatization.database;

import android.content.Context;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.model.News;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewsDatabaseTest {

    /**
     * Every news from this helper has the text "t" plus its id, repeat_every 2 and repeat_count 3,
     * so only the id tells two of them apart.
     */
    private static News news(String id) throws Exception {
        return LoganSquare.parse("{\"id\": \"" + id + "\", \"text\": \"t" + id + "\", \"repeat_every\": 2, \"repeat_count\": 3}",
                News.class);
    }

    @Test
    public void showCountsAreKeptAcrossWritesAndANewsSentAgainStartsAfresh() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NewsDatabase.updateOneNews(news("a"), context);
        NewsDatabase.updateOneNews(news("b"), context);

        List<News> stored = NewsDatabase.readAllNews(context);
        // Only the first news gets counters and only the second gets the session flag, so the next
        // read shows that each change landed on its own row.
        stored.get(0).increaseStartCount();
        stored.get(0).setShowedTimes(2);
        stored.get(1).setShowedInThisSession(true);
        NewsDatabase.updateNews(stored, context);

        stored = NewsDatabase.readAllNews(context);
        assertEquals(2, stored.size());
        assertEquals("a", stored.get(0).getId());
        assertEquals(1, stored.get(0).getStartCount());
        assertEquals(2, stored.get(0).getShowedTimes());
        assertEquals(2, stored.get(0).getRepeatEvery());
        assertTrue(stored.get(1).isShowedInThisSession());

        // Storing a again still leaves two rows, with a first, and its shown count goes back to 0.
        NewsDatabase.updateOneNews(news("a"), context);
        stored = NewsDatabase.readAllNews(context);
        assertEquals(2, stored.size());
        assertEquals(0, stored.get(0).getShowedTimes());
        assertFalse(stored.get(0).isShowedInThisSession());
    }
}
