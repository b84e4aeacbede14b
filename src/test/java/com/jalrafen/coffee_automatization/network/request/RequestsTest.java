/*
 * Sends the app's requests through AppDriver.send to StubServer and checks what they store, what
 * they pass to listeners and callbacks, and which headers they carry. setUp resets the state and
 * stores client id 1001, which later appears in the share link, the validated order and the
 * Client-Id header. Each test covers one kind of handling: filled caches, parsed models,
 * callbacks, two orders sent together, server errors turned into messages, and the shared headers.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.AppDriver;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.PromoData;
import com.jalrafen.coffee_automatization.cache.ProxyData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.OrderPostCallback;
import com.jalrafen.coffee_automatization.callback.PayPalCallback;
import com.jalrafen.coffee_automatization.callback.StripeCallback;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.DeliveryType;
import com.jalrafen.coffee_automatization.model.Menu;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.Validation;
import com.jalrafen.coffee_automatization.network.iikocard.IikoCardSettingsRequest;
import com.jalrafen.coffee_automatization.network.paypal.PayPalBindRequest;
import com.jalrafen.coffee_automatization.network.stripe.StripeBindRequest;
import com.jalrafen.coffee_automatization.util.Helper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.StubServer;

import static com.jalrafen.coffee_automatization.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** What the requests send to the stand-in server and what they do with its replies, one test per kind of handling. */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {
    /**
     * The Robolectric application context that every request and cache in these tests takes.
     */
    private Context context;

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Before
    public void setUp() {
        freshStart();
        context = RuntimeEnvironment.getApplication();
        // Each test starts from a registered client's stored values (freshStart clears the static headers).
        UserData.setClientID(context, "1001");
    }

    @Test
    public void storingRequestsFillTheirCaches() throws Exception {
        StubServer.enableModule(2);
        send(new PaymentTypesRequest(context));
        send(new GiftsRequest(context));
        send(new PromoRequest(context));
        send(new ModulesRequest(context, modules -> { }, error -> fail(error.toString())));
        // The share module queues the share-link request from the parse thread.
        await(() -> !CompanyData.getShareUrl(context).isEmpty());

        // PaymentTypesRequest stores the type ids in the order the reply gives them.
        assertEquals(Arrays.asList(0, 1, 5), PaymentTypesData.getPaymentTypes(context));
        assertEquals("901", LoadedData.getGifts(context).get(0).getId());
        assertEquals(30, LoadedData.getGifts(context).get(0).getPoints());
        assertEquals("Breakfast", PromoData.getPromos(context).get(0).title);
        assertEquals("Invite a friend", CompanyData.getShareTitle(context));
        // The share link ends with the client id 1001 that setUp stored.
        assertTrue(CompanyData.getShareUrl(context).endsWith("invited_by=1001"));
    }

    @Test
    public void modelRequestsHandTheParsedReplyToTheListener() throws Exception {
        // A one-element array lets the lambda hand the reply out while the captured variable stays
        // final.
        final Menu[] menu = new Menu[1];
        send(new MenuRequest(context, reply -> menu[0] = reply, error -> fail(error.toString())));
        Product cappuccino = find(menu[0].getMenu(), "103");
        // The default choices are picked before the listener sees the menu.
        assertEquals(1, cappuccino.getGroupModifiers().get(1).getChoices().get(0).getCount());

        // At venue 2: 190, with the milk of 60 there instead of the default and one addition of 30.
        CurrentOrderItem item = new CurrentOrderItem();
        item.copyFromProduct(cappuccino, "2");
        item.getGroupModifiers().get(1).getChoices().get(0).setCount(0);
        item.getGroupModifiers().get(1).getChoices().get(1).setCount(1);
        item.getSingleModifiers().get(0).setCount(1);
        CurrentOrder order = new CurrentOrder();
        order.addItem(item);
        final Validation[] validation = new Validation[1];
        // Validates the item for venue "2" as client 1001, with no delivery types and empty maps.
        send(new ValidateOrderNewRequest("1001", order, new ArrayList<DeliveryType>(), 0, 0, null, "2", 0, 0,
                new HashMap<String, Map<String, Object>>(), new HashMap<String, Map<String, Object>>(),
                new HashMap<String, Object>(), context, reply -> validation[0] = reply, error -> fail(error.toString())));
        assertTrue(validation[0].getErrors().toString() + validation[0].getItems().get(0).getErrors(), validation[0].isValid());
        // 190 + 60 + 30 = 280, matching the changes made to the item above.
        assertEquals(280, validation[0].getSum(), 0.001);
        assertEquals("103", validation[0].getItems().get(0).getId());
    }

    /**
     * Searches depth first, a category's own items before its subcategories, and returns the first
     * product with the id, or null if none matches.
     */
    private static Product find(List<Category> categories, String id) {
        for (Category category : categories) {
            for (Product product : category.getItems()) {
                if (product.getId().equals(id)) {
                    return product;
                }
            }
            Product product = find(category.getCategories(), id);
            if (product != null) {
                return product;
            }
        }
        return null;
    }

    @Test
    public void callbackRequestsReportToTheirCallbacks() throws Exception {
        // An empty client id makes RegisterRequest register as a new client.
        UserData.setClientID(context, "");
        final int[] registered = new int[1];
        send(new RegisterRequest(context, () -> registered[0]++));
        assertEquals(1, registered[0]);
        String clientId = UserData.getClientID(context);
        assertFalse(clientId.isEmpty());
        // The new id is stored in UserData and also copied into the static header value.
        assertEquals(clientId, PrettyBaseRequest.CLIENT_ID_VALUE);

        // What the profile request sent comes back to a later registration, filling the empty local profile.
        UserData.setUserName(context, "Ann");
        UserData.setUserMail(context, "ann@example.com");
        // ClientRequest posts the profile; clearing it locally and resetting phone-sent then lets
        // the next registration bring it back.
        send(new ClientRequest(context));
        UserData.setUserName(context, "");
        UserData.setUserMail(context, "");
        UserData.setPhoneSent(context, false);
        send(new RegisterRequest(context, () -> registered[0]++));
        assertEquals(2, registered[0]);
        // Registering again keeps the id it was given the first time.
        assertEquals(clientId, UserData.getClientID(context));
        assertEquals("Ann", UserData.getUserName(context));
        assertEquals("ann@example.com", UserData.getUserMail(context));

        UserData.setAuthCode(context, "corner");
        final String[] login = new String[1];
        send(new LoginPostValidationRequest(context, (success, codeError) -> login[0] = success + ":" + codeError));
        // "true:" is success with an empty code error.
        assertEquals("true:", login[0]);
    }

    @Test
    public void ordersSentTogetherEachAnswerTheirOwnCaller() throws Exception {
        // The orders below read their delivery types from CompanyData, so the app is started
        // first.
        startMain();
        List<String> answers = new ArrayList<>();
        OrderPostRequest first = orderAnswering("first", answers);
        OrderPostRequest second = orderAnswering("second", answers);
        send(first);
        send(second);
        // The replies may arrive in either order, so the answers are sorted; each caller must
        // still appear exactly once and without an error.
        answers.sort(null);
        assertEquals(Arrays.asList("first", "second"), answers);
    }

    /** A croissant taken away from venue 1, as the order screen posts it, answering the caller's name. */
    private OrderPostRequest orderAnswering(String caller, List<String> answers) {
        CurrentOrderItem item = new CurrentOrderItem();
        item.setItemID("301");
        item.setTitle("Croissant");
        item.setPrice(150);
        item.setQuantity(1);
        CurrentOrder order = new CurrentOrder();
        order.addItem(item);
        return new OrderPostRequest(context, new OrderPostCallback() {
            @Override
            public void successResponse(JSONObject response) {
                answers.add(caller);
            }

            @Override
            public void errorResponse(VolleyError error) {
                answers.add(caller + " error");
            }
        }, order, "1", 0, 0, null, 0, CompanyData.getDeliveryTypes(context), 0, new HashMap<>(), new HashMap<>());
    }

    @Test
    public void serverErrorsReachTheErrorListenerAndTheCallbacks() throws Exception {
        // Only the next menu call fails with 500; later calls get normal replies.
        StubServer.failNext("api/menu", 500);
        final VolleyError[] menuError = new VolleyError[1];
        send(new MenuRequest(context, reply -> fail(), error -> menuError[0] = error));
        // The 500 reaches the error listener, and Helper turns it into this message.
        assertEquals("The server could not answer, please try again", Helper.getVolleyErrorMessage(context, menuError[0]));

        final List<String> results = new ArrayList<>();
        send(new PayPalBindRequest(context, new PayPalCallback() {
            @Override
            public void successResponse(boolean bind, JSONObject response) {
                results.add("paypal success");
            }

            @Override
            public void errorResponse(boolean bind, VolleyError error) {
                // networkResponse is read directly because the server did answer, here with 400.
                results.add("paypal error " + bind + " " + error.networkResponse.statusCode);
            }
        }, ""));
        assertEquals("PayPal did not authorise the payments", ShadowToast.getTextOfLatestToast());
        // Stripe nests the description in "error".
        send(new StripeBindRequest(context, new StripeCallback() {
            @Override
            public void successResponse(boolean bind, JSONObject response) {
                results.add("stripe success");
            }

            @Override
            public void errorResponse(boolean bind, VolleyError error) {
                results.add("stripe error " + bind + " " + error.networkResponse.statusCode);
            }
        }, ""));
        assertEquals("The card was not accepted", ShadowToast.getTextOfLatestToast());
        // Both bind calls reach errorResponse with bind true and status 400, never
        // successResponse.
        assertEquals(Arrays.asList("paypal error true 400", "stripe error true 400"), results);

        // A failed registration still lets the start go on; failed loyalty-card settings reach the start's listener.
        StubServer.failNext("api/register", 500);
        final int[] registered = new int[1];
        send(new RegisterRequest(context, () -> registered[0]++));
        // The callback still runs once after registration fails.
        assertEquals(1, registered[0]);
        StubServer.failNext("api/iikocard/settings", 500);
        final JSONObject[] settings = new JSONObject[1];
        send(new IikoCardSettingsRequest(context, reply -> settings[0] = reply));
        // On failure the listener still gets an object, with success false.
        assertFalse(settings[0].optBoolean("success"));
    }

    @Test
    public void everyRequestSendsTheSharedHeaders() throws Exception {
        ProxyData.setSelectedCompany(context, "demo");
        AppConfigData.setSavedCity(context, "msk");
        UserData.setToken(context, "t1");
        // getHeaders is read without sending, so the values come from what was just stored.
        Map<String, String> headers = new WalletBalanceRequest(context).getHeaders();
        assertEquals("demo", headers.get("Namespace"));
        assertEquals("1001", headers.get("Client-Id"));
        assertEquals("t1", headers.get("Token"));
        assertEquals("msk", headers.get("City-Id"));
        assertEquals("6", headers.get("Version"));

        // The wallet request carries no client id of its own: the server knows the client by the header.
        send(new WalletBalanceRequest(context));
        // The balance of 100 from the reply is stored in UserData.
        assertEquals(100, UserData.getWalletBalance(context), 0.001);
    }
}
