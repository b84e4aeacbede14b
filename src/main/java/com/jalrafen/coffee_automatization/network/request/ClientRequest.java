/*
 * POSTs the client's id, name, phone and email from UserData to the client URL. When a module of
 * type 4 is stored, it also sends the additional profile fields as one JSON string. The built-in
 * listeners do nothing on success and only print errors, so callers get no result.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.module.type4.AdditionalProfileFields;
import com.jalrafen.coffee_automatization.model.module.type4.Field;
import com.jalrafen.coffee_automatization.model.module.type4.Group;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientRequest extends PrettyBaseRequest<JSONObject> {

    public ClientRequest(final Context mContext) {
        super(mContext, Method.POST, Constants.CLIENT_URL,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error != null)
                    error.printStackTrace();
            }
        });
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley calls getParams when it builds the body, so the values are read at send time, not
        // at construction.
        Map<String, String> params = new HashMap<String, String>();
        params.put("client_id", UserData.getClientID(context));
        params.put("client_name", UserData.getUserName(context));
        params.put("client_phone", UserData.getUserPhone(context));
        params.put("client_email", UserData.getUserMail(context));


        // module type 4: additional profile fields
        AdditionalProfileFields module = (AdditionalProfileFields) ModulesData.getModule(context, 4);
        // Without a stored type-4 module the "groups" parameter is left out entirely.
        if (module != null) {
            JSONObject groups = new JSONObject();
            for (Group group : module.getGroups()) {
                JSONObject fields = new JSONObject();
                for (Field field : group.getFields()) {
                    try {
                        // Nests each field's stored value under its group. For example, group "g"
                        // with field "f" holding "v" becomes {"g":{"f":"v"}}. With org.json, a
                        // null value removes the key instead of storing null, and a null field
                        // name throws JSONException, which skips only that field.
                        fields.put(field.getField(), UserData.getAdditionalField(module.getType(), group.getGroupField(), field.getField(), context));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Two groups with the same group field share one key, and the later group
                    // replaces the earlier one.
                    groups.put(group.getGroupField(), fields);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The whole structure travels as one form parameter holding a JSON string.
            params.put("groups", groups.toString());
        }
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            JSONObject jsonString = new JSONObject(
                    new String(response.data));
            return Response.success(jsonString,
                    null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
