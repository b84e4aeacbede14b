/*
 * GETs the company's module list and, while parsing, rebuilds the local module store. Stored
 * modules are cleared first, then each entry is saved through ModulesData under its numeric type
 * in a shape that depends on the type. Type 2 goes to CompanyData instead, and types 0 and 2 also
 * queue a follow-up request. All of this runs before the listener is called, and the listener
 * receives the raw modules array. Any exception becomes a VolleyError.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModulesRequest extends PrettyBaseRequest<JSONArray> {

    public ModulesRequest(Context context,
                          Response.Listener<JSONArray> responseListener, Response.ErrorListener errorListener) {
        super(context, Method.GET, Constants.COMPANY_MODULES_URL,
                responseListener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            // Clearing first drops modules the server no longer lists. If a later step throws,
            // only the modules handled before the failure remain stored.
            ModulesData.clearModules(context);

            JSONObject jsonString = new JSONObject(new String(response.data));

            // A reply without "modules" gives null here; the loop then throws, and the catch turns
            // that into an error.
            JSONArray modulesJson = jsonString.optJSONArray("modules");
            for (int i = 0; i < modulesJson.length(); i++) {
                // A non-object entry gives null, and the optInt call then throws, which ends the
                // whole parse as an error.
                JSONObject jsonModule = modulesJson.optJSONObject(i);
                // each module is stored under its numeric type id
                switch (jsonModule.optInt("type", -1)) {
                    case 0:
                        ModulesData.setModule(context, 0, jsonModule.toString());
                        // Storing the module first means AbonementInfoRequest can find it; the
                        // request is queued from the parsing thread.
                        VolleyRequestQueue.getInstance(context).add(
                                new AbonementInfoRequest(context));
                        break;

                    case 2:
                        // Share texts go to CompanyData, not ModulesData, so a type-2 module is
                        // never stored in the module store. A missing info or about object throws
                        // and ends parsing as an error.
                        JSONObject info = jsonModule.optJSONObject("info").optJSONObject("about");
                        CompanyData.setShareTitle(context, info.optString("title"));
                        CompanyData.setShareDescription(context, info.optString("description"));
                        VolleyRequestQueue.getInstance(context).add(
                                new ShareGetUrlRequest(context));
                        break;

                    case 4:
                        // Types 4, 7 and 11 keep their full module JSON; type 4 is what
                        // ClientRequest later reads back.
                        ModulesData.setModule(context, 4, jsonModule.toString());
                        break;

                    case 5:
                        // Only the "info" object is kept, not the wrapper with its type.
                        ModulesData.setModule(context, 5,
                                jsonModule.optJSONObject("info").toString());
                        break;

                    case 7:
                        ModulesData.setModule(context, 7, jsonModule.toString());
                        break;

                    case 10:
                        // Types 10, 12, 13, 15 and 16 store an empty string, so none of their JSON
                        // is kept.
                        ModulesData.setModule(context, 10, "");
                        break;

                    case 11:
                        ModulesData.setModule(context, 11, jsonModule.toString());
                        break;

                    case 12:
                        ModulesData.setModule(context, 12, "");
                        break;

                    case 13:
                        ModulesData.setModule(context, 13, "");
                        break;

                    case 14:
                        // Stores just the "sections" array as a JSON string.
                        ModulesData.setModule(context, 14,
                                jsonModule.optJSONArray("sections").toString());
                        break;

                    case 15:
                        ModulesData.setModule(context, 15, "");
                        break;

                    case 16:
                        ModulesData.setModule(context, 16, "");
                        break;

                    case 17:
                        ModulesData.setModule(context, 17,
                                jsonModule.optJSONObject("info").optString("text", ""));
                        break;

                    case 18:
                        ModulesData.setModule(context, 18,
                                jsonModule.optJSONObject("info").optJSONArray("fields").toString());
                        break;

                    case 19:
                        ModulesData.setModule(context, 19,
                                jsonModule.optJSONObject("info").optString("text", ""));
                        break;

                    case 20:
                        ModulesData.setModule(context, 20,
                                jsonModule.optJSONObject("info").toString());
                        break;

                    case 21:
                        ModulesData.setModule(context, 21,
                                Boolean.toString(true));
                        break;

                    case 23:
                        ModulesData.setModule(context, 23,
                                Boolean.toString(jsonModule.optJSONObject("info").optJSONObject("about").optInt("status") == 1));
                        break;

                    case 24:
                        ModulesData.setModule(context, 24,
                                Boolean.toString(true));
                        break;

                    case 27:
                        ModulesData.setModule(context, 27,
                                Boolean.toString(true));
                        break;
                }

            }

            // Types not listed in the switch are skipped, but every entry is still part of the
            // array passed to the listener.
            return Response.success(modulesJson,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
            // Catching Exception also covers the null dereferences from missing nested objects, so
            // they reach the error listener instead of escaping the parser.
            return Response.error(new VolleyError(e));
        }
    }
}
