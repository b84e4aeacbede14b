/*
 * Sends a GET for the cascade menu and does all the work in parseNetworkResponse on Volley's
 * worker thread. It clears the MenuStoring category map, parses the body into a Menu with
 * LoganSquare, and fills in default group modifiers for every category before the listener gets
 * the menu.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.Menu;
import com.jalrafen.coffee_automatization.util.MenuStoring;

import java.io.IOException;

/**
 * Fetches the menu for the cascade (category by category) layout. Categories cached by id belong
 * to the previous menu, so the cache is reset before the new one is parsed.
 */
public class MenuCascadeRequest extends PrettyBaseRequest<Menu> {

    public MenuCascadeRequest(Context context, Response.Listener<Menu> responseListener,
                              Response.ErrorListener errorListener) {
        super(context, Method.GET, Constants.MENU_CASCADE_URL, responseListener, errorListener);
    }

    @Override
    protected Response<Menu> parseNetworkResponse(NetworkResponse response) {
        try {
            // Runs before parsing, so a body that then fails to parse still leaves the category
            // map empty.
            MenuStoring.getInstance().newCategoryMap();
            Menu menu = LoganSquare.parse(new String(response.data), Menu.class);
            for (Category category : menu.getMenu()) {
                // Each category is changed in place, so the listener receives the menu with
                // defaults already set.
                Menu.setDefaultGroupModifier(category);
            }
            return Response.success(menu, null);
        } catch (IOException e) {
            e.printStackTrace();
            // LoganSquare throws IOException on a malformed body; it reaches the error listener as
            // a ParseError.
            return Response.error(new ParseError(e));
        }
    }
}
