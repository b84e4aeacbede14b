/*
 * GETs one category, with its id formatted into the category URL, and parses it into a Category
 * with LoganSquare. Only the "category" object inside the reply is used, and
 * Menu.setDefaultGroupModifier adjusts it before delivery.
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

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryRequest extends PrettyBaseRequest<Category> {

    public CategoryRequest(Context context, String categoryId,
                         Response.Listener<Category> responseListener, Response.ErrorListener errorListener) {
        super(context, Method.GET, String.format(Constants.CATEGORY_URL, categoryId), responseListener, errorListener);
    }

    @Override
    protected Response<Category> parseNetworkResponse(NetworkResponse response) {
        try {
            // The top-level reply is parsed with org.json only to pull out the "category" object,
            // which is then re-serialized for LoganSquare.
            JSONObject categoryJson = new JSONObject(new String(response.data)).optJSONObject("category");
            Category category = LoganSquare.parse(categoryJson.toString(), Category.class);
            // This runs during parsing, before the listener gets the category, so listeners always
            // see the adjusted object.
            Menu.setDefaultGroupModifier(category);
            return Response.success(category, null);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }
}
