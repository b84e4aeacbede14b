/*
 * Sends a GET for the whole menu and parses the body into a Menu on Volley's worker thread.
 * Default group modifiers are set for each category before the listener gets the menu. Unlike
 * MenuCascadeRequest, it leaves the MenuStoring category map untouched.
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

import java.io.IOException;

/**
 * Fetches the whole menu. The body itself is the Menu JSON.
 */
public class MenuRequest extends PrettyBaseRequest<Menu> {

    public MenuRequest(Context context, Response.Listener<Menu> responseListener,
                       Response.ErrorListener errorListener) {
        super(context, Method.GET, Constants.MENU_URL, responseListener, errorListener);
    }

    @Override
    protected Response<Menu> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is decoded with the platform default charset; LoganSquare throws
            // IOException when the JSON does not fit Menu.
            Menu menu = LoganSquare.parse(new String(response.data), Menu.class);
            // Runs on the parse thread, so the listener only sees the menu with its default
            // choices already picked, as CategoryRequest does for one category.
            for (Category category : menu.getMenu()) {
                Menu.setDefaultGroupModifier(category);
            }
            // With a null cache entry Volley stores nothing, so each call fetches a fresh menu.
            return Response.success(menu, null);
        } catch (IOException e) {
            e.printStackTrace();
            // The error listener gets the ParseError and never a half-filled menu.
            return Response.error(new ParseError(e));
        }
    }
}
