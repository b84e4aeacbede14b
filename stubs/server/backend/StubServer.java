// Stands in for the app's backend: a loopback HTTP server answering the API paths the app calls.
package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Runs in the JVM of the tests and of the start command. Each request is answered from
 * {@link Store}: the sample company in company.json plus what the app has sent so far.
 * The server code keeps to the part of org.json that Android's copy (loaded inside Robolectric's
 * sandbox) shares with org.json:json: JSONException may be checked, JSONArray is not Iterable.
 */
public final class StubServer {

    private static volatile Store store;

    private StubServer() {
    }

    /**
     * Starts the server once per JVM on a free loopback port and points {@code coffee.base_url}
     * at it. When that property is already set, it is returned as it is.
     */
    public static synchronized String start() {
        String base = System.getProperty("coffee.base_url");
        if (base != null) {
            return base;
        }
        try {
            final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "stub-backend");
                thread.setDaemon(true);
                return thread;
            }));
            base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            store = newStore(base);
            // The server's dispatcher thread takes the daemon flag of the thread that starts it,
            // so a daemon starter keeps the server from holding the JVM open.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("The stand-in backend did not start", e);
        }
        System.setProperty("coffee.base_url", base);
        return base;
    }

    // ---- test hooks ----
    // They go to the server over loopback ("stub/..." paths), so they reach it from any class
    // loader: each Robolectric sandbox loads this class anew, but only one of them runs the server.

    /** The last SMS code issued to this phone (non-digits are ignored), or null if none was. */
    public static String smsCode(String phone) {
        String code = control("stub/sms_code?phone=" + encode(phone));
        return code.isEmpty() ? null : code;
    }

    /** Switches a module on: the modules reply lists it from now on (until {@link #reset()}). */
    public static void enableModule(int type) {
        control("stub/module?type=" + type);
    }

    /** Gives the company a city list: the app config says it has cities from now on (until {@link #reset()}). */
    public static void enableCities() {
        control("stub/cities");
    }

    /** The next request to this path (e.g. "api/menu") is answered with this status. */
    public static void failNext(String path, int status) {
        control("stub/fail?path=" + encode(path.startsWith("/") ? path.substring(1) : path) + "&status=" + status);
    }

    /**
     * Changes the sample company until {@link #reset()}: the value (JSON) at a dotted path into company.json, array
     * items by index, e.g. setData("menu.1.items.1.title", "\"Jasmine tea\"").
     */
    public static void setData(String path, String json) {
        control("stub/data?path=" + encode(path) + "&json=" + encode(json));
    }

    /**
     * A placed order as the server keeps it (venue_id, delivery_type, address, delivery_slot_id, sum, delivery_sum,
     * items), or "" if there is none.
     */
    public static String order(String id) {
        return control("stub/order?id=" + encode(id));
    }

    /** A client as the server keeps it (name, phone, email, reports), or "" if there is none. */
    public static String client(String id) {
        return control("stub/client?id=" + encode(id));
    }

    /** Drops everything the server was sent and reloads the sample company. */
    public static void reset() {
        control("stub/reset");
    }

    private static String control(String pathAndQuery) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(start() + pathAndQuery).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return new String(readAll(in), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException("The stand-in backend did not answer " + pathAndQuery, e);
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers a hook's request in plain text. */
    private static String control(Store s, String path, Map<String, String> params) throws JSONException {
        switch (path) {
            case "stub/sms_code":
                String code = s.smsCode(params.get("phone"));
                return code == null ? "" : code;
            case "stub/module":
                s.enableModule(Integer.parseInt(params.get("type")));
                return "ok";
            case "stub/cities":
                s.enableCities();
                return "ok";
            case "stub/fail":
                s.failNext(params.get("path"), Integer.parseInt(params.get("status")));
                return "ok";
            case "stub/data":
                s.setData(params.get("path"), params.get("json"));
                return "ok";
            case "stub/order":
                JSONObject order = s.order(params.get("id"));
                return order == null ? "" : order.toString();
            case "stub/client":
                JSONObject client = s.clientData(params.get("id"));
                return client == null ? "" : client.toString();
            case "stub/reset":
                store = newStore(s.base);
                return "ok";
            default:
                throw new Store.Refusal(404, "Unknown hook: " + path);
        }
    }

    private static Store newStore(String base) {
        try {
            return new Store(base);
        } catch (JSONException e) {
            throw new IllegalStateException("backend/company.json is not valid JSON", e);
        }
    }

    // ---- HTTP ----

    /** One request: its path without the leading slash, query and form (or JSON) params, headers. */
    static final class Req {
        final String path;
        final String body;
        final Map<String, String> params;
        final Headers headers;

        Req(String path, String body, Map<String, String> params, Headers headers) {
            this.path = path;
            this.body = body;
            this.params = params;
            this.headers = headers;
        }

        String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        String header(String name) {
            String value = headers.getFirst(name);
            return value == null ? "" : value;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        // A menu URL may carry "&request_menu_frame=true" without a "?".
        if (path.indexOf('&') >= 0) {
            path = path.substring(0, path.indexOf('&'));
        }
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        int status = 200;
        String type = "application/json; charset=utf-8";
        String out;
        try {
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            if (body.trim().startsWith("{")) {
                JSONObject json = new JSONObject(body);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, String.valueOf(json.get(key)));
                }
            } else {
                parseForm(body, params);
            }
            Store s = store;
            Integer failure = path.startsWith("stub/") ? null : s.takeFailure(path);
            if (failure != null) {
                throw new Store.Refusal(failure, "The server could not answer, please try again");
            }
            if (path.startsWith("stub/")) {
                type = "text/plain; charset=utf-8";
                out = control(s, path, params);
            } else if (path.startsWith("pages/") || path.startsWith("api/paypal/")) {
                // Web pages: the company's, and the PayPal terms the app links to.
                type = "text/html; charset=utf-8";
                out = s.page(path.substring(path.lastIndexOf('/') + 1));
            } else {
                out = route(s, new Req(path, body, params, exchange.getRequestHeaders())).toString();
            }
        } catch (Store.Refusal e) {
            status = e.status;
            out = error(path, e.getMessage());
        } catch (JSONException e) {
            // Not a multi-catch: JSONException is checked in Android's org.json and unchecked in
            // org.json:json, so a catch shared with a RuntimeException fails the verifier in one.
            status = 400;
            out = error(path, "Bad request: " + e.getMessage());
        } catch (IllegalArgumentException e) {
            status = 400;
            out = error(path, "Bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = error(path, "Server error: " + e);
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** The app reads {"description"}; the Stripe requests read it nested in "error". */
    private static String error(String path, String description) {
        String error = "{\"description\":" + JSONObject.quote(description) + "}";
        return path.startsWith("api/payment/stripe/") ? "{\"error\":" + error + "}" : error;
    }

    private static JSONObject route(Store s, Req r) throws JSONException {
        switch (r.path) {
            case "api/config": return s.config();
            case "api/cities": return s.cities();
            case "api/proxy": return s.proxy();
            case "api/register": return s.register(r);
            case "api/device": return s.registerDevice(r);
            case "api/company": return s.company();
            case "api/company/modules": return s.modules();
            case "api/payment/types": return s.paymentTypes();
            case "api/gifts": return s.gifts();
            case "api/login/validate": return s.loginValidate(r);
            case "api/client/email": return s.clientEmail(r);
            case "api/menu": return s.menu();
            case "api/stoplist": return s.stopList(r);
            case "api/remainders": return s.remainders(r);
            case "api/venues": return s.venues(r);
            case "api/client": return s.clientProfile(r);
            case "api/wallet/balance": return s.walletBalance(r);
            case "api/promo": return s.promo(r);
            case "api/promo/activate": return s.activatePromoCode(r);
            case "api/subscription": return s.subscription(r);
            case "api/subscription/buy": return s.buySubscription(r);
            case "api/platius/status": return s.platiusStatus(r);
            case "api/loyalty/history": return s.loyaltyHistory(r);
            case "api/share/url": return s.shareUrl(r);
            case "api/phone/send_code": return s.sendCode(r);
            case "api/phone/confirm": return s.confirmPhone(r);
            case "api/order/validate": return s.validateOrder(r);
            case "api/order": return s.postOrder(r);
            case "api/order/status": return s.orderStatus(r);
            case "api/address/autocomplete": return s.autocomplete(r);
            case "api/address/validate": return s.validateAddress(r);
            case "api/order/review": return s.review(r);
            case "api/error_report": return s.errorReport(r);
            case "api/gifts/shared_items": return s.sharedItems();
            case "api/gifts/send": return s.sendGift(r);
            case "api/payment/paypal/bind": return s.payPal(r, true);
            case "api/payment/paypal/unbind": return s.payPal(r, false);
            case "api/payment/stripe/bind": return s.stripeBind(r);
            case "api/payment/stripe/unbind": return s.stripeUnbind(r);
            case "api/iikocard/settings": return s.iikoSettings();
            case "api/iikocard/phone/verify": return s.iikoSendCode(r);
            case "api/iikocard/phone/confirm": return s.iikoConfirm(r);
            case "api/iikocard/checkin": return s.iikoCheckin(r);
            case "api/iikocard/order/update": return s.iikoUpdateOrder(r);
            case "api/alfa/register": return s.alfaRegister();
            case "api/alfa/status": return s.alfaStatus(r);
            case "api/alfa/reverse":
            case "api/alfa/unbind": return new JSONObject().put("success", true);
            default:
                if (r.path.startsWith("api/menu/category/")) {
                    return s.category(r.path.substring("api/menu/category/".length()));
                }
                throw new Store.Refusal(404, "Unknown path: " + r.path);
        }
    }

    private static void parseForm(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
