/*
 * Checks how Helper.getVolleyErrorMessage turns Volley errors into user text: timeouts and lost
 * connections get their own strings, a server error's JSON description is shown as sent, and
 * anything else falls back to the try-later string.
 */
package com.jalrafen.coffee_automatization.util;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.jalrafen.coffee_automatization.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {

    private static ServerError serverError(String body) {
        // A 400 ServerError whose body is the given text as UTF-8 bytes, with no headers.
        return new ServerError(new NetworkResponse(400, body.getBytes(StandardCharsets.UTF_8), false, 0, null));
    }

    @Test
    public void volleyErrorMessageFollowsTheErrorKind() {
        Context context = RuntimeEnvironment.getApplication();
        String later = context.getString(R.string.error_occur_later);
        assertEquals(context.getString(R.string.timeoutError), Helper.getVolleyErrorMessage(context, new TimeoutError()));
        assertEquals(context.getString(R.string.internetFailed), Helper.getVolleyErrorMessage(context, new NoConnectionError()));
        assertEquals("Venue is closed", Helper.getVolleyErrorMessage(context, serverError("{\"description\": \"Venue is closed\"}")));
        // An HTML body, JSON without description, and a null error all fall back to the same
        // try-later message.
        assertEquals(later, Helper.getVolleyErrorMessage(context, serverError("<html>Bad gateway</html>")));
        assertEquals(later, Helper.getVolleyErrorMessage(context, serverError("{}")));
        assertEquals(later, Helper.getVolleyErrorMessage(context, null));
    }
}
