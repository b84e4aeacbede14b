// Stands in for the app's backend: the sample company's data and the state kept from what the app sends.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * The sample company (company.json) and everything the server has been sent: clients and their
 * tokens, SMS codes, orders, promo codes, balances, iikoCard guests. Every method is synchronized.
 */
final class Store {

    /** A refused request: the HTTP status and the description the app shows. */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Refusal(int status, String description) {
            super(description);
            this.status = status;
        }
    }

    private static final class Client {
        final String id;
        String name = "";
        String phone = "";
        String email = "";
        String token = "";
        String promoCode = "";
        double wallet;
        int points;
        Order lastOrder;
        int subscriptionCups;
        boolean payPal;
        long subscriptionUntil;
        final JSONArray reports = new JSONArray();

        Client(String id) {
            this.id = id;
        }
    }

    private static final class Order {
        String id;
        String number;
        String clientId;
        String venueId;
        String itemsJson;
        int deliveryType;
        JSONObject address;
        JSONObject payment;
        String slotId;
        long readyAt;
        double sum;
        double deliverySum;
        double walletPaid;
        double cashback;
        int pointsEarned;
        int giftPoints;
        JSONObject review;
    }

    /** What validation works out for an order body; the order post uses the same figures. */
    private static final class Quote {
        final List<String> errors = new ArrayList<>();
        final List<String> promos = new ArrayList<>();
        final JSONArray items = new JSONArray();
        String itemError;
        JSONObject type;
        double full;
        double sum;
        double deliverySum;
        String deliveryString = "";
        int giftPoints;
        double maxWallet;
        int cups;
        JSONObject selectableGifts;
    }

    final String base;
    private final JSONObject data;
    private final Map<String, JSONObject> products = new HashMap<>();
    /** The products of the subscription category ("1"): each one ordered takes a cup of the client's subscription. */
    private final Set<String> cupProducts = new HashSet<>();
    private final Set<Integer> modulesOn = new HashSet<>();
    private boolean citiesOn;
    private final Map<String, Integer> failures = new HashMap<>();
    private final Map<String, Client> clients = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Set<String> confirmedPhones = new HashSet<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, JSONObject> guests = new HashMap<>();
    private final Map<String, JSONObject> checkins = new HashMap<>();
    private final Map<String, String> stripeCards = new HashMap<>();
    private final Map<String, String> paymentCodes = new HashMap<>();
    private final Random random = new Random();
    private int nextClient = 1001;
    private int nextOrder = 5001;
    private int nextNumber = 1;
    private int nextId = 1;

    Store(String base) throws JSONException {
        this.base = base;
        try (InputStream in = Store.class.getResourceAsStream("company.json")) {
            if (in == null) {
                throw new IllegalStateException("backend/company.json is not on the class path");
            }
            data = new JSONObject(new String(StubServer.readAll(in), StandardCharsets.UTF_8).replace("{base}", base));
        } catch (IOException e) {
            throw new IllegalStateException("backend/company.json could not be read", e);
        }
        collectProducts(data.getJSONArray("menu"), false);
        for (JSONObject gift : objects(data.getJSONArray("gifts"))) {
            products.put(gift.getString("id"), gift);
        }
        for (JSONObject guest : objects(data.getJSONObject("iikocard").getJSONArray("guests"))) {
            guests.put(guest.getString("phone"), guest);
        }
    }

    private void collectProducts(JSONArray categories, boolean cups) throws JSONException {
        for (JSONObject category : objects(categories)) {
            boolean inCups = cups || isSubscriptionCategory(category);
            for (JSONObject product : objects(category.getJSONArray("items"))) {
                products.put(product.getString("id"), product);
                if (inCups) {
                    cupProducts.add(product.getString("id"));
                }
            }
            collectProducts(category.getJSONArray("categories"), inCups);
        }
    }

    private static boolean isSubscriptionCategory(JSONObject category) throws JSONException {
        return "1".equals(category.getJSONObject("info").getString("id"));
    }

    // ---- test hooks ----

    synchronized String smsCode(String phone) {
        return smsCodes.get(digits(phone));
    }

    synchronized void enableModule(int type) {
        modulesOn.add(type);
    }

    synchronized void enableCities() {
        citiesOn = true;
    }

    synchronized void failNext(String path, int status) {
        failures.put(path, status);
    }

    /** What the server keeps of a placed order, or null: venue, delivery type, address, payment, slot, sums, items and the client's review. */
    synchronized JSONObject order(String id) throws JSONException {
        Order order = orders.get(id);
        return order == null ? null : new JSONObject().put("venue_id", order.venueId).put("delivery_type", order.deliveryType)
                .putOpt("address", order.address).put("payment", order.payment).put("delivery_slot_id", order.slotId).put("sum", order.sum)
                .put("delivery_sum", order.deliverySum).put("items", new JSONArray(new JSONTokener(order.itemsJson)))
                .put("review", order.review);
    }

    /** What the server keeps of a client, or null: name, phone, e-mail and the problems reported. */
    synchronized JSONObject clientData(String id) throws JSONException {
        Client client = clients.get(id);
        return client == null ? null : new JSONObject().put("name", client.name).put("phone", client.phone)
                .put("email", client.email).put("reports", client.reports);
    }

    /** Sets one value of the sample company: a dotted path into company.json (array items by index) and its JSON. */
    synchronized void setData(String path, String json) throws JSONException {
        String[] keys = path.split("\\.");
        Object at = data;
        for (int i = 0; i < keys.length - 1; i++) {
            at = at instanceof JSONArray ? ((JSONArray) at).get(Integer.parseInt(keys[i])) : ((JSONObject) at).get(keys[i]);
        }
        Object value = new JSONTokener(json).nextValue();
        String last = keys[keys.length - 1];
        if (at instanceof JSONArray) {
            ((JSONArray) at).put(Integer.parseInt(last), value);
        } else {
            ((JSONObject) at).put(last, value);
        }
    }

    synchronized Integer takeFailure(String path) {
        return failures.remove(path);
    }

    // ---- start-up ----

    synchronized JSONObject config() throws JSONException {
        return new JSONObject(data.getJSONObject("config").toString()).put("has_cities", citiesOn);
    }

    /** The company's cities, numbered in the order company.json lists them. */
    synchronized JSONObject cities() throws JSONException {
        JSONArray cities = new JSONArray();
        List<String> names = strings(data.getJSONObject("company").getJSONArray("cities"));
        for (int i = 0; i < names.size(); i++) {
            cities.put(new JSONObject().put("id", String.valueOf(i + 1)).put("title", names.get(i)));
        }
        return new JSONObject().put("cities", cities);
    }

    synchronized JSONObject proxy() throws JSONException {
        return new JSONObject().put("companies", data.getJSONArray("companies"));
    }

    /** A known or new client id; an id the server does not know (e.g. after a reset) is adopted. */
    synchronized JSONObject register(StubServer.Req r) throws JSONException {
        String id = r.param("client_id");
        if (id.isEmpty()) {
            while (clients.containsKey(String.valueOf(nextClient))) {
                nextClient++;
            }
            id = String.valueOf(nextClient++);
        }
        Client client = client(id);
        if (client.phone.isEmpty()) {
            client.phone = digits(r.param("device_phone"));
        }
        return new JSONObject().put("client_id", client.id).put("client_name", client.name)
                .put("client_email", client.email);
    }

    synchronized JSONObject registerDevice(StubServer.Req r) throws JSONException {
        client(r);
        return new JSONObject().put("success", true);
    }

    synchronized JSONObject company() throws JSONException {
        return new JSONObject(data.getJSONObject("company").toString())
                .put("delivery_types", data.getJSONArray("delivery_types"));
    }

    synchronized JSONObject modules() throws JSONException {
        JSONArray on = new JSONArray();
        for (JSONObject module : objects(data.getJSONArray("modules"))) {
            if (modulesOn.contains(module.getInt("type"))) {
                on.put(module);
            }
        }
        return new JSONObject().put("modules", on);
    }

    synchronized JSONObject paymentTypes() throws JSONException {
        return new JSONObject().put("payment_types", data.getJSONArray("payment_types"));
    }

    synchronized JSONObject gifts() throws JSONException {
        return new JSONObject().put("items", data.getJSONArray("gifts"));
    }

    synchronized JSONObject loginValidate(StubServer.Req r) throws JSONException {
        for (String code : strings(data.getJSONArray("access_codes"))) {
            if (code.equals(r.param("code").trim().toLowerCase(Locale.ROOT))) {
                return new JSONObject().put("success", true).put("description", "");
            }
        }
        return new JSONObject().put("success", false).put("description", "Wrong access code");
    }

    synchronized JSONObject clientEmail(StubServer.Req r) throws JSONException {
        Client client = client(r);
        if (!r.param("email").isEmpty()) {
            client.email = r.param("email");
        }
        return new JSONObject().put("success", true);
    }

    // ---- menu and venues ----

    /** The menu; its subscription category only while the subscription (module 0) is on sale. */
    synchronized JSONObject menu() throws JSONException {
        JSONArray menu = new JSONArray();
        for (JSONObject category : objects(data.getJSONArray("menu"))) {
            if (modulesOn.contains(0) || !isSubscriptionCategory(category)) {
                menu.put(category);
            }
        }
        return new JSONObject().put("menu", menu);
    }

    synchronized JSONObject category(String id) throws JSONException {
        JSONObject category = findCategory(data.getJSONArray("menu"), id);
        if (category == null) {
            throw new Refusal(404, "No such category: " + id);
        }
        return new JSONObject().put("category", category);
    }

    private JSONObject findCategory(JSONArray categories, String id) throws JSONException {
        for (JSONObject category : objects(categories)) {
            JSONObject found = id.equals(category.getJSONObject("info").getString("id"))
                    ? category : findCategory(category.getJSONArray("categories"), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    synchronized JSONObject stopList(StubServer.Req r) throws JSONException {
        JSONArray ids = data.getJSONObject("stop_lists").optJSONArray(r.param("venue_id"));
        return new JSONObject().put("products", ids == null ? new JSONArray() : ids);
    }

    synchronized JSONObject remainders(StubServer.Req r) throws JSONException {
        JSONArray list = new JSONArray();
        JSONObject amounts = data.getJSONObject("remainders").optJSONObject(r.param("item_id"));
        if (amounts != null) {
            for (JSONObject venue : objects(data.getJSONArray("venues"))) {
                String venueId = venue.getString("id");
                list.put(new JSONObject().put("venue_id", venueId).put("amount", amounts.optInt(venueId)));
            }
        }
        return new JSONObject().put("remainders", list);
    }

    /**
     * The venues nearest first, with their distance in km from lat/lon. 0, 0 is what the app sends before it knows
     * where it is: then the company's order and no distance.
     */
    synchronized JSONObject venues(StubServer.Req r) throws JSONException {
        double lat = number(r.param("lat"));
        double lon = number(r.param("lon"));
        if (lat == 0 && lon == 0) {
            return new JSONObject().put("venues", data.getJSONArray("venues"));
        }
        List<JSONObject> venues = new ArrayList<>();
        for (JSONObject each : objects(data.getJSONArray("venues"))) {
            JSONObject venue = new JSONObject(each.toString());
            venue.put("distance", distanceKm(lat, lon, venue.getDouble("lat"), venue.getDouble("lon")));
            venues.add(venue);
        }
        venues.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
        return new JSONObject().put("venues", new JSONArray(venues));
    }

    // ---- client, balances, promos ----

    synchronized JSONObject clientProfile(StubServer.Req r) throws JSONException {
        Client client = client(r);
        client.name = r.param("client_name");
        client.phone = digits(r.param("client_phone"));
        client.email = r.param("client_email");
        return new JSONObject().put("success", true);
    }

    /**
     * The wallet (and gift points); under iikoCard the guest's balances for the client's phone, left out when the guest
     * has none.
     */
    synchronized JSONObject walletBalance(StubServer.Req r) throws JSONException {
        Client client = client(r);
        JSONObject guest = guests.get(client.phone);
        JSONArray balances = guest != null ? guest.optJSONArray("balances") : new JSONArray()
                .put(new JSONObject().put("balance", client.wallet).put("name", "Bonuses").put("program_type", 1));
        return new JSONObject().put("balance", client.wallet).put("points", client.points).put("balances", balances);
    }

    synchronized JSONObject promo(StubServer.Req r) throws JSONException {
        return new JSONObject().put("promos", data.getJSONArray("promos")).put("news", data.getJSONArray("news"))
                .put("promo_code", client(r).promoCode);
    }

    /** A promo code stays with the client until an order uses it. */
    synchronized JSONObject activatePromoCode(StubServer.Req r) throws JSONException {
        Client client = client(r);
        JSONObject code = promoCode(r.param("code").trim());
        if (code == null) {
            return new JSONObject().put("success", false).put("description", "There is no such promo code");
        }
        client.promoCode = code.getString("code");
        return new JSONObject().put("success", true).put("description", code.getString("text"));
    }

    /** The cups and whole days left of what the client bought; none after the last day. */
    synchronized JSONObject subscription(StubServer.Req r) throws JSONException {
        Client client = client(r);
        long left = client.subscriptionUntil - System.currentTimeMillis();
        boolean has = left > 0;
        return new JSONObject().put("cups", has ? client.subscriptionCups : 0)
                .put("days", has ? (int) ((left + 86399999L) / 86400000L) : 0).put("has_subscription", has);
    }

    /** Module 0's offer paid by a bound card: its cups are added and its days run on from the current end. */
    synchronized JSONObject buySubscription(StubServer.Req r) throws JSONException {
        Client client = client(r);
        JSONObject offer = modulesOn.contains(0) ? byKey(data.getJSONArray("modules"), "type", "0").getJSONObject("info") : null;
        if (offer == null) {
            return new JSONObject().put("success", false).put("description", "There is no subscription on sale");
        }
        if (r.param("binding_id").isEmpty()) {
            return new JSONObject().put("success", false).put("description", "Add a bank card to pay for the subscription");
        }
        long now = System.currentTimeMillis();
        client.subscriptionCups = (client.subscriptionUntil > now ? client.subscriptionCups : 0) + offer.getInt("cups");
        client.subscriptionUntil = Math.max(now, client.subscriptionUntil) + offer.getInt("days") * 86400000L;
        return new JSONObject().put("success", true).put("description", "Paid " + money(offer.getDouble("price"))
                + ": " + offer.getInt("cups") + " cups for " + offer.getInt("days") + " days");
    }

    /** Module 15: a new seven-digit code for the client to pay with, valid for a while. */
    synchronized JSONObject platiusStatus(StubServer.Req r) throws JSONException {
        Client client = client(r);
        if (!modulesOn.contains(15)) {
            throw new Refusal(403, "Payment by code is off");
        }
        String code;
        do {
            code = String.valueOf(1000000 + random.nextInt(9000000));
        } while (paymentCodes.containsKey(code));
        paymentCodes.put(code, client.id);
        return new JSONObject().put("payment_code", code).put("bar_code_info",
                new JSONObject().put("expires_in", data.getJSONObject("loyalty").getInt("payment_code_seconds")));
    }

    /** Module 27: the wallet (cashback) and points with what each of the client's orders added and spent, newest first. */
    synchronized JSONObject loyaltyHistory(StubServer.Req r) throws JSONException {
        Client client = client(r);
        List<Order> own = new ArrayList<>();
        for (Order order : orders.values()) {
            if (order.clientId.equals(client.id)) {
                own.add(order);
            }
        }
        own.sort((a, b) -> Integer.compare(Integer.parseInt(b.id), Integer.parseInt(a.id)));
        JSONArray cashback = new JSONArray();
        JSONArray points = new JSONArray();
        for (Order order : own) {
            JSONObject about = new JSONObject().put("order_id", order.id).put("total_sum", order.sum + order.deliverySum);
            addHistoryItem(cashback, order.cashback, about);
            addHistoryItem(cashback, -order.walletPaid, about);
            addHistoryItem(points, order.pointsEarned, about);
            addHistoryItem(points, -order.giftPoints, about);
        }
        return new JSONObject()
                .put("cashback", new JSONObject().put("balance", client.wallet).put("history_items", cashback))
                .put("points", new JSONObject().put("balance", client.points).put("history_items", points));
    }

    private static void addHistoryItem(JSONArray items, double sum, JSONObject order) throws JSONException {
        if (sum != 0) {
            items.put(new JSONObject().put("sum", sum).put("order", order));
        }
    }

    synchronized JSONObject shareUrl(StubServer.Req r) throws JSONException {
        return new JSONObject().put("url", base + "pages/about?invited_by=" + client(r).id);
    }

    // ---- SMS codes (the sign-in stand-in) ----

    synchronized JSONObject sendCode(StubServer.Req r) throws JSONException {
        String phone = digits(r.param("phone"));
        if (phone.length() < 11) {
            throw new Refusal(400, "Enter the full phone number");
        }
        issueCode(phone);
        return new JSONObject().put("success", true).put("description", "The code was sent to +" + phone);
    }

    /** A right code confirms the phone, gives it to the client and hands out the client's token. */
    synchronized JSONObject confirmPhone(StubServer.Req r) throws JSONException {
        String phone = digits(r.param("phone"));
        if (!checkCode(phone, r.param("code"))) {
            return new JSONObject().put("success", false).put("description", "Wrong code");
        }
        confirmedPhones.add(phone);
        JSONObject reply = new JSONObject().put("success", true).put("description", "The phone is confirmed");
        Client client = knownClient(r);
        if (client != null) {
            client.phone = phone;
            client.token = UUID.randomUUID().toString();
            reply.put("token", client.token);
        }
        return reply;
    }

    private void issueCode(String phone) {
        smsCodes.put(phone, String.format(Locale.ROOT, "%04d", random.nextInt(10000)));
    }

    private boolean checkCode(String phone, String code) {
        return !code.isEmpty() && code.trim().equals(smsCodes.get(phone));
    }

    // ---- orders ----

    synchronized JSONObject validateOrder(StubServer.Req r) throws JSONException {
        JSONObject body = new JSONObject(r.param("order"));
        Client client = orderClient(r, body);
        Quote q = quote(client, body);
        return new JSONObject()
                .put("valid", q.errors.isEmpty() && q.itemError == null)
                .put("promos", promoTexts(q))
                .put("errors", new JSONArray(q.errors))
                .put("items", q.items)
                .put("delivery_str", q.deliveryString)
                .put("sum", q.sum)
                .put("delivery_sum", q.deliverySum)
                .put("max_wallet_payment", q.maxWallet)
                .put("wallet_balance", client.wallet)
                .put("full_points", client.points)
                .putOpt("selectable_gifts", q.selectableGifts);
    }

    synchronized JSONObject postOrder(StubServer.Req r) throws JSONException {
        JSONObject body = new JSONObject(r.param("order"));
        Client client = orderClient(r, body);
        String itemsJson = String.valueOf(body.optJSONArray("items")) + body.optJSONArray("gifts");
        // A retry after a timeout gets the order the lost reply was about.
        if (body.optBoolean("after_error") && client.lastOrder != null && client.lastOrder.itemsJson.equals(itemsJson)
                && client.lastOrder.readyAt > System.currentTimeMillis()) {
            return orderReply(client.lastOrder);
        }
        Quote q = quote(client, body);
        if (!q.errors.isEmpty() || q.itemError != null) {
            throw new Refusal(400, q.itemError != null ? q.itemError : String.join("\n", q.errors));
        }
        // Gifts for points alone make an order too: the app sends a basket of gifts only.
        if ((body.optJSONArray("items") == null || body.getJSONArray("items").length() == 0)
                && (body.optJSONArray("gifts") == null || body.getJSONArray("gifts").length() == 0)) {
            throw new Refusal(400, "The basket is empty");
        }
        String phone = digits(body.optJSONObject("client") == null ? "" : body.getJSONObject("client").optString("phone"));
        if (modulesOn.contains(21) && !confirmedPhones.contains(phone)) {
            throw new Refusal(403, "Confirm the phone number by SMS first");
        }
        JSONObject payment = body.optJSONObject("payment") == null ? new JSONObject() : body.getJSONObject("payment");
        if (payment.optInt("type_id") == -1) {
            throw new Refusal(400, "Choose a way of payment");
        }
        // Validation is sent without the card; the order carries its binding.
        if (payment.optInt("type_id") == 1 && payment.optString("binding_id").isEmpty()) {
            throw new Refusal(400, "Add a bank card to pay by card");
        }
        if (payment.optInt("type_id") == 4 && (!client.payPal || payment.optString("correlation_id").isEmpty())) {
            throw new Refusal(400, "Link a PayPal account to pay by PayPal");
        }
        double wallet = payment.optDouble("wallet", 0);
        if (wallet > q.maxWallet + 0.005) {
            throw new Refusal(400, "At most " + money(q.maxWallet) + " can be paid from the wallet");
        }
        JSONObject loyalty = data.getJSONObject("loyalty");
        double cashback = Math.floor((q.sum - wallet) * loyalty.getDouble("cashback_percent") / 100);
        int pointsEarned = (int) (q.sum / 100) * loyalty.getInt("points_per_100");
        client.wallet = client.wallet - wallet + cashback;
        client.points = client.points - q.giftPoints + pointsEarned;
        client.subscriptionCups -= q.cups;
        client.promoCode = "";

        Order order = new Order();
        order.id = String.valueOf(nextOrder++);
        order.number = String.valueOf(nextNumber++);
        order.clientId = client.id;
        order.venueId = body.optString("venue_id");
        order.itemsJson = itemsJson;
        order.deliveryType = body.optInt("delivery_type");
        order.address = body.optJSONObject("address");
        order.payment = payment;
        order.slotId = body.optString("delivery_slot_id");
        order.readyAt = readyAt(q.type, body);
        order.sum = q.sum;
        order.deliverySum = q.deliverySum;
        order.walletPaid = wallet;
        order.cashback = cashback;
        order.pointsEarned = pointsEarned;
        order.giftPoints = q.giftPoints;
        orders.put(order.id, order);
        client.lastOrder = order;
        return orderReply(order);
    }

    /** The client named in the order body, else the one sending it. */
    private Client orderClient(StubServer.Req r, JSONObject body) throws JSONException {
        String id = body.optJSONObject("client") == null ? "" : body.getJSONObject("client").optString("id");
        return id.isEmpty() ? client(r) : client(id);
    }

    private JSONObject orderReply(Order order) throws JSONException {
        return new JSONObject().put("order_id", order.id).put("number", order.number)
                .put("delivery_time", time(order.readyAt)).put("message", "").put("show_share", false);
    }

    /** 0 until the order's time, then 1 (done). */
    synchronized JSONObject orderStatus(StubServer.Req r) throws JSONException {
        Order order = orders.get(r.param("order_id"));
        if (order == null) {
            throw new Refusal(404, "No such order");
        }
        return new JSONObject().put("order_id", order.id).put("number", order.number)
                .put("status", System.currentTimeMillis() < order.readyAt ? 0 : 1)
                .put("delivery_time", time(order.readyAt));
    }

    synchronized JSONObject review(StubServer.Req r) throws JSONException {
        Order order = orders.get(r.param("order_id"));
        if (order == null) {
            throw new Refusal(404, "No such order");
        }
        order.review = new JSONObject().put("food", r.param("food")).put("service", r.param("service"))
                .put("comment", r.param("comment"));
        return new JSONObject().put("success", true);
    }

    synchronized JSONObject errorReport(StubServer.Req r) throws JSONException {
        Client client = knownClient(r);
        if (client != null) {
            client.reports.put(r.param("message"));
        }
        return new JSONObject().put("success", true);
    }

    /** Sums from the menu's prices for the venue, with the chosen modifiers; every check on the order. */
    private Quote quote(Client client, JSONObject body) throws JSONException {
        Quote q = new Quote();
        int typeId = body.optInt("delivery_type");
        q.type = byId(data.getJSONArray("delivery_types"), String.valueOf(typeId));
        String venueId = body.optString("venue_id");
        JSONObject venue = byId(data.getJSONArray("venues"), venueId);
        if (q.type == null) {
            q.errors.add("This way of getting the order is not available");
        } else if (typeId != 2) {
            if (venue == null) {
                q.errors.add("Choose a coffee shop");
            } else if (!venue.getBoolean("is_open")) {
                q.errors.add(venue.getString("title") + " is closed now");
            } else if (typeId == 1 && venue.getBoolean("takeout_only")) {
                q.errors.add(venue.getString("title") + " only sells takeaway");
            }
        }
        String priceVenue = venue == null ? "" : venueId;
        JSONArray stopList = venue == null ? new JSONArray() : data.getJSONObject("stop_lists").optJSONArray(venueId);
        JSONArray items = body.optJSONArray("items");
        List<JSONObject> giftUnits = new ArrayList<>();
        List<String> giftIds = strings(data.getJSONObject("order_gift").getJSONArray("items"));
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String id = item.optString("item_id");
            JSONArray errors = new JSONArray();
            JSONObject line = new JSONObject().put("id", id).put("errors", errors);
            JSONObject product = products.get(id);
            if (product == null || product.getInt("points") > 0) {
                errors.put("This product is not on the menu");
            } else {
                double linePrice = linePrice(product, item, priceVenue, errors);
                q.full += linePrice;
                int quantity = item.optInt("quantity", 1);
                if (cupProducts.contains(id)) {
                    q.cups += quantity;
                }
                for (int unit = 0; giftIds.contains(id) && unit < quantity; unit++) {
                    giftUnits.add(new JSONObject().put("title", product.getString("title")).put("price", linePrice / quantity));
                }
                if (stopList != null && strings(stopList).contains(id)) {
                    errors.put(product.getString("title") + " is sold out in " + venue.getString("title"));
                    JSONObject other = products.get(data.getJSONObject("substitutes").optString(id));
                    if (other != null) {
                        line.put("substitutes", new JSONArray().put(new JSONObject().put("item_id", other.getString("id"))
                                .put("auto_replace", false).put("description", product.getString("title") + " is sold out in "
                                        + venue.getString("title") + ". Take " + other.getString("title") + " instead?")));
                    }
                }
            }
            if (errors.length() > 0 && q.itemError == null) {
                q.itemError = errors.getString(0);
            }
            q.items.put(line);
        }
        orderGift(q, giftUnits, stopList);
        if (q.cups > 0) {
            int left = client.subscriptionUntil > System.currentTimeMillis() ? client.subscriptionCups : 0;
            if (left < q.cups) {
                q.errors.add(left == 0 ? "Buy a subscription to order its cups"
                        : "The subscription has " + left + " cups left, " + q.cups + " ordered");
            }
        }
        JSONArray gifts = body.optJSONArray("gifts");
        for (int i = 0; gifts != null && i < gifts.length(); i++) {
            JSONObject product = products.get(gifts.getJSONObject(i).optString("item_id"));
            if (product == null || product.getInt("points") <= 0) {
                q.errors.add("This gift is not available");
            } else {
                q.giftPoints += product.getInt("points") * gifts.getJSONObject(i).optInt("quantity", 1);
            }
        }
        if (q.giftPoints > client.points) {
            q.errors.add("Not enough points for the gifts: " + q.giftPoints + " needed, " + client.points + " collected");
        }

        q.sum = q.full;
        JSONObject code = promoCode(client.promoCode);
        if (code != null && q.full > 0) {
            q.sum = q.full - Math.round(q.full * code.getInt("percent") / 100.0);
            q.promos.add(code.getString("text"));
        }

        if (typeId == 2) {
            JSONObject delivery = data.getJSONObject("delivery");
            JSONObject address = body.optJSONObject("address") == null ? null : body.getJSONObject("address").optJSONObject("address");
            if (address == null || address.optString("street").trim().isEmpty() || address.optString("home").trim().isEmpty()) {
                q.errors.add("Enter the delivery address");
            } else if (city(address.optString("city")) == null) {
                q.errors.add("There is no delivery to " + address.optString("city"));
            }
            if (q.full > 0 && q.full < delivery.getDouble("min_sum")) {
                q.errors.add("The least order for delivery is " + money(delivery.getDouble("min_sum")));
            }
            q.deliverySum = q.full >= delivery.getDouble("free_from") ? 0 : delivery.getDouble("cost");
            q.deliveryString = q.deliverySum > 0 ? "Delivery: " + money(q.deliverySum) + ", free from "
                    + money(delivery.getDouble("free_from")) : "Free delivery";
        }

        JSONObject payment = body.optJSONObject("payment") == null ? new JSONObject() : body.getJSONObject("payment");
        int paymentType = payment.optInt("type_id");
        // -1: not chosen yet. The app asks for it (or binds a card) when the order is placed.
        if (paymentType != -1 && byId(data.getJSONArray("payment_types"), String.valueOf(paymentType)) == null) {
            q.errors.add("This way of payment is not available");
        } else if (paymentType == 5 && typeId != 2) {
            q.errors.add("Paying the courier is only for delivery");
        }

        if (data.getJSONObject("company").getJSONObject("wallet").getBoolean("enabled")) {
            q.maxWallet = Math.max(0, Math.min(Math.floor(client.wallet),
                    Math.floor(q.sum * data.getJSONObject("loyalty").getDouble("max_wallet_share"))));
        }
        return q;
    }

    /**
     * The company's gift for goods from min_sum: up to amount of its items in the basket are free, the dearest first
     * while the rest still reaches min_sum. What is left of the amount is offered for the app to choose from.
     */
    private void orderGift(Quote q, List<JSONObject> units, JSONArray stopList) throws JSONException {
        JSONObject gift = data.getJSONObject("order_gift");
        double min = gift.getDouble("min_sum");
        int left = gift.getInt("amount");
        units.sort((a, b) -> Double.compare(b.optDouble("price"), a.optDouble("price")));
        for (JSONObject unit : units) {
            if (left > 0 && q.full - unit.getDouble("price") >= min) {
                q.full -= unit.getDouble("price");
                left--;
                q.promos.add(unit.getString("title") + " is a gift for an order from " + money(min));
            }
        }
        if (left > 0 && q.full >= min) {
            JSONArray choice = new JSONArray();
            for (String id : strings(gift.getJSONArray("items"))) {
                if (stopList == null || !strings(stopList).contains(id)) {
                    choice.put(new JSONObject().put("id", id));
                }
            }
            q.selectableGifts = new JSONObject().put("amount", left).put("items", choice);
        }
    }

    /** (price + chosen choices + single modifiers) x quantity, all at the venue's prices. */
    private double linePrice(JSONObject product, JSONObject item, String venueId, JSONArray errors) throws JSONException {
        double unit = price(product, venueId);
        Map<String, Integer> chosen = new HashMap<>();
        JSONArray groupChoices = item.optJSONArray("group_modifiers");
        for (int i = 0; groupChoices != null && i < groupChoices.length(); i++) {
            JSONObject each = groupChoices.getJSONObject(i);
            JSONObject group = byId(product.getJSONArray("group_modifiers"), each.optString("group_modifier_id"));
            JSONObject choice = group == null ? null : byId(group.getJSONArray("choices"), each.optString("choice"));
            if (choice == null) {
                errors.put("The chosen option is not offered for " + product.getString("title"));
                continue;
            }
            int quantity = each.optInt("quantity", 1);
            unit += price(choice, venueId) * quantity;
            chosen.merge(group.getString("id"), quantity, Integer::sum);
        }
        for (JSONObject group : objects(product.getJSONArray("group_modifiers"))) {
            int count = chosen.getOrDefault(group.getString("id"), 0);
            if ((group.getBoolean("required") || group.getInt("min") > 0) && count < Math.max(1, group.getInt("min"))) {
                errors.put("Choose " + group.getString("title") + " for " + product.getString("title"));
            } else if (count > group.getInt("max")) {
                errors.put("Too many options of " + group.getString("title") + " for " + product.getString("title"));
            }
        }
        JSONArray singles = item.optJSONArray("single_modifiers");
        for (int i = 0; singles != null && i < singles.length(); i++) {
            JSONObject each = singles.getJSONObject(i);
            JSONObject modifier = null;
            for (JSONObject candidate : objects(product.getJSONArray("single_modifiers"))) {
                if (candidate.getString("modifier_id").equals(each.optString("single_modifier_id"))) {
                    modifier = candidate;
                }
            }
            int quantity = each.optInt("quantity", 1);
            if (modifier == null) {
                errors.put("The chosen addition is not offered for " + product.getString("title"));
            } else if (quantity > modifier.getInt("max")) {
                errors.put("At most " + modifier.getInt("max") + " x " + modifier.getString("title"));
            } else {
                unit += price(modifier, venueId) * quantity;
            }
        }
        return unit * item.optInt("quantity", 1);
    }

    private JSONArray promoTexts(Quote q) throws JSONException {
        JSONArray promos = new JSONArray();
        for (String text : q.promos) {
            promos.put(new JSONObject().put("text", text));
        }
        return promos;
    }

    /** The picked slot's minutes from now; else the picked time; else 15 minutes from now. */
    private long readyAt(JSONObject type, JSONObject body) throws JSONException {
        long now = System.currentTimeMillis();
        JSONObject slot = byId(type.getJSONArray("slots"), body.optString("delivery_slot_id"));
        if (slot != null) {
            return now + slot.getLong("value") * 60000L;
        }
        String picked = body.optString("time_picker_value");
        if (!picked.isEmpty() && !picked.startsWith("1970")) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(picked).getTime();
            } catch (java.text.ParseException e) {
                throw new Refusal(400, "Unreadable time: " + picked);
            }
        }
        return now + 15 * 60000L;
    }

    // ---- addresses ----

    synchronized JSONObject autocomplete(StubServer.Req r) throws JSONException {
        JSONArray streets = new JSONArray();
        String query = r.param("street").trim().toLowerCase(Locale.ROOT);
        String city = city(r.param("city"));
        if (city != null) {
            for (JSONObject street : objects(data.getJSONArray("streets"))) {
                if (street.getString("street").toLowerCase(Locale.ROOT).contains(query)) {
                    streets.put(new JSONObject()
                            .put("coordinates", new JSONObject().put("lat", street.get("lat")).put("lon", street.get("lon")))
                            .put("address", new JSONObject().put("city", city).put("street", street.get("street"))
                                    .put("home", "")));
                }
            }
        }
        return new JSONObject().put("streets", streets);
    }

    /** Known city, known street and a house number; otherwise the nearest street as a variant, or no variants. */
    synchronized JSONObject validateAddress(StubServer.Req r) throws JSONException {
        JSONObject sent = new JSONObject(r.param("address").isEmpty() ? r.body : r.param("address"));
        JSONObject address = sent.has("address") ? sent.getJSONObject("address") : sent;
        String street = address.optString("street").replace("%20", " ").trim();
        String home = address.optString("home").trim();
        JSONArray variants = new JSONArray();
        for (JSONObject each : objects(data.getJSONArray("streets"))) {
            String known = each.getString("street");
            if (known.equalsIgnoreCase(street) && city(address.optString("city")) != null && !home.isEmpty()) {
                return new JSONObject().put("success", true);
            }
            if (variants.length() == 0 && !street.isEmpty() && (known.toLowerCase(Locale.ROOT).contains(street.toLowerCase(Locale.ROOT))
                    || street.toLowerCase(Locale.ROOT).contains(known.toLowerCase(Locale.ROOT)))) {
                variants.put(new JSONObject().put("city", data.getJSONObject("company").getJSONArray("cities").getString(0))
                        .put("street", known).put("home", home));
            }
        }
        return new JSONObject().put("success", false).putOpt("variants", variants.length() > 0 ? variants : null);
    }

    /** The delivery city as the company spells it, or null when there is no delivery there. */
    private String city(String name) throws JSONException {
        for (String each : strings(data.getJSONObject("company").getJSONArray("cities"))) {
            if (each.equalsIgnoreCase(name.trim())) {
                return each;
            }
        }
        return null;
    }

    // ---- presents ----

    synchronized JSONObject sharedItems() throws JSONException {
        JSONArray items = new JSONArray();
        for (String id : strings(data.getJSONArray("shared_items"))) {
            items.put(products.get(id));
        }
        return new JSONObject().put("items", items);
    }

    /** Paid by a bound card; the friend gets a code to show in a coffee shop. */
    synchronized JSONObject sendGift(StubServer.Req r) throws JSONException {
        client(r);
        JSONArray items = new JSONArray(r.param("items").isEmpty() ? "[]" : r.param("items"));
        JSONObject payment = new JSONObject(r.param("payment").isEmpty() ? "{}" : r.param("payment"));
        JSONObject product = items.length() == 0 ? null : products.get(items.getJSONObject(0).optString("item_id"));
        if (product == null) {
            return new JSONObject().put("success", false).put("description", "Choose a present");
        }
        if (payment.optString("binding_id").isEmpty()) {
            return new JSONObject().put("success", false).put("description", "Add a bank card to pay for the present");
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        return new JSONObject().put("success", true).put("description", "")
                .put("sms_text", r.param("recipient_name") + ", a present for you: " + product.getString("title")
                        + " at " + data.getJSONObject("company").getString("app_name") + ". Code " + code);
    }

    // ---- payments ----

    synchronized JSONObject payPal(StubServer.Req r, boolean bind) throws JSONException {
        Client client = client(r);
        if (bind && r.param("auth_code").isEmpty()) {
            throw new Refusal(400, "PayPal did not authorise the payments");
        }
        client.payPal = bind;
        return new JSONObject().put("success", true);
    }

    synchronized JSONObject stripeBind(StubServer.Req r) throws JSONException {
        Client client = client(r);
        if (r.param("token_id").isEmpty()) {
            throw new Refusal(400, "The card was not accepted");
        }
        String cardId = "card_" + nextId++;
        stripeCards.put(cardId, client.id);
        return new JSONObject().put("success", true).put("card_id", cardId);
    }

    synchronized JSONObject stripeUnbind(StubServer.Req r) throws JSONException {
        if (stripeCards.remove(r.param("card_id")) == null) {
            throw new Refusal(404, "No such card");
        }
        return new JSONObject().put("success", true);
    }

    /** Card binding: the bank stand-in takes no payments, so a binding is never completed. */
    synchronized JSONObject alfaRegister() throws JSONException {
        String orderId = "bind_" + nextId++;
        return new JSONObject().put("order_id", orderId).put("form_url", base + "pages/bank?order_id=" + orderId);
    }

    synchronized JSONObject alfaStatus(StubServer.Req r) throws JSONException {
        return new JSONObject().put("success", false).put("order_id", r.param("order_id"))
                .put("description", "The card was not bound: the payment was not made");
    }

    synchronized String page(String name) throws JSONException {
        if (!data.getJSONObject("pages").has(name)) {
            throw new Refusal(404, "No such page");
        }
        return data.getJSONObject("pages").getString(name);
    }

    // ---- iikoCard ----

    synchronized JSONObject iikoSettings() throws JSONException {
        return data.getJSONObject("iikocard").getJSONObject("settings");
    }

    synchronized JSONObject iikoSendCode(StubServer.Req r) throws JSONException {
        String phone = digits(r.param("phone"));
        if (phone.length() < 11) {
            return new JSONObject().put("success", false).put("description", "Enter the full phone number");
        }
        issueCode(phone);
        return new JSONObject().put("success", true).put("description", "The code was sent by SMS");
    }

    /** A right code signs the phone in: a known guest, or a new one with empty balances. */
    synchronized JSONObject iikoConfirm(StubServer.Req r) throws JSONException {
        String phone = digits(r.param("phone"));
        JSONObject iiko = data.getJSONObject("iikocard");
        if (iiko.getJSONObject("settings").getBoolean("sms_verification_enabled") && !checkCode(phone, r.param("confirmation_code"))) {
            return new JSONObject().put("success", false).put("description", "Wrong code");
        }
        JSONObject guest = guests.get(phone);
        if (guest == null) {
            guest = new JSONObject().put("phone", phone).put("name", "").put("birthday", "")
                    .put("balances", new JSONArray(iiko.getJSONArray("new_guest_balances").toString()));
            guests.put(phone, guest);
        }
        Client client = knownClient(r);
        if (client != null) {
            client.phone = phone;
        }
        return new JSONObject().put("success", true)
                .put("description", guest.getString("name").isEmpty() ? "Welcome!" : "Welcome, " + guest.getString("name") + "!")
                .put("guest", new JSONObject().put("name", guest.getString("name")).put("birthday", guest.getString("birthday")));
    }

    /** The till's open order for the code, with what the guest can pay with bonuses. */
    synchronized JSONObject iikoCheckin(StubServer.Req r) throws JSONException {
        JSONObject iiko = data.getJSONObject("iikocard");
        JSONObject open = iiko.getJSONObject("checkins").optJSONObject(r.param("code").replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT));
        if (open == null) {
            return new JSONObject().put("success", false).put("description", "There is no open order with this code");
        }
        long sum = open.getLong("sum");
        double discount = 0;
        for (JSONObject each : objects(open.getJSONArray("program_results"))) {
            discount += each.getDouble("discount");
        }
        JSONObject order = new JSONObject().put("order_id", "i" + nextId++).put("sum", sum)
                .put("sum_after_discount", sum).put("items", open.getJSONArray("items"));
        String groupId = "g" + nextId++;
        JSONObject guest = guest(r);
        double bonuses = Math.floor((sum - discount) * iiko.getDouble("bonus_percent") / 100);
        JSONArray available = new JSONArray();
        JSONArray refills = new JSONArray();
        for (JSONObject balance : objects(guest == null ? new JSONArray() : guest.getJSONArray("balances"))) {
            JSONObject payment = new JSONObject().put("program_type", balance.getInt("program_type"))
                    .put("name", balance.getString("name")).put("marketing_campaign_id", balance.getString("marketing_campaign_id"))
                    .put("wallet_id", balance.getString("wallet_id"));
            if (balance.getInt("program_type") == 1) {
                refills.put(new JSONObject(payment.toString()).put("payment_limit", bonuses));
            }
            double limit = Math.min(balance.getDouble("balance"), Math.floor((sum - discount) * iiko.getDouble("max_bonus_share")));
            if (balance.getInt("program_type") != 2 && limit > 0) {
                available.put(payment.put("payment_limit", limit));
            }
        }
        checkins.put(order.getString("order_id"), new JSONObject().put("order_id", order.getString("order_id")).put("group_id", groupId));
        return new JSONObject().put("success", true).put("description", "").put("group_id", groupId).put("order", order)
                .put("promos", new JSONObject().put("bonuses", guest == null ? 0 : bonuses).put("pieces", 0)
                        .put("program_results", open.getJSONArray("program_results"))
                        .put("available_payments", available).put("future_refills", refills));
    }

    /** Takes the chosen bonus payments off the guest's wallets. */
    synchronized JSONObject iikoUpdateOrder(StubServer.Req r) throws JSONException {
        JSONObject order = checkins.get(r.param("order_id"));
        JSONObject guest = guest(r);
        if (order == null || !order.getString("group_id").equals(r.param("group_id"))) {
            return new JSONObject().put("success", false).put("description", "This order is no longer open");
        }
        JSONArray payments = new JSONArray(r.param("payments").isEmpty() ? "[]" : r.param("payments"));
        if (payments.length() == 0) {
            return new JSONObject().put("success", true);
        }
        if (guest == null) {
            return new JSONObject().put("success", false).put("description", "Sign in to pay with bonuses");
        }
        double paid = 0;
        for (JSONObject payment : objects(payments)) {
            JSONObject balance = byKey(guest.getJSONArray("balances"), "wallet_id", payment.optString("wallet_id"));
            double amount = payment.optDouble("amount", payment.optDouble("payment_limit", 0));
            if (balance == null || amount > balance.getDouble("balance")) {
                return new JSONObject().put("success", false).put("description", "Not enough bonuses");
            }
            balance.put("balance", balance.getDouble("balance") - amount);
            paid += amount;
        }
        checkins.remove(order.getString("order_id"));
        return new JSONObject().put("success", true).put("description", "Paid with bonuses: " + Math.round(paid));
    }

    /** The guest for the phone sent, else for the client's phone. */
    private JSONObject guest(StubServer.Req r) throws JSONException {
        String phone = digits(r.param("phone"));
        Client client = knownClient(r);
        return guests.get(phone.isEmpty() && client != null ? client.phone : phone);
    }

    // ---- helpers ----

    private String clientId(StubServer.Req r) {
        String id = r.param("client_id").isEmpty() ? r.header("Client-Id") : r.param("client_id");
        if (id.isEmpty() && !r.header("Token").isEmpty()) {
            for (Client client : clients.values()) {
                if (client.token.equals(r.header("Token"))) {
                    return client.id;
                }
            }
        }
        return id;
    }

    /** The client who sent the request; 401 before registration. */
    private Client client(StubServer.Req r) throws JSONException {
        String id = clientId(r);
        if (id.isEmpty()) {
            throw new Refusal(401, "The app is not registered yet");
        }
        return client(id);
    }

    private Client knownClient(StubServer.Req r) throws JSONException {
        return clientId(r).isEmpty() ? null : client(clientId(r));
    }

    private Client client(String id) throws JSONException {
        Client client = clients.get(id);
        if (client == null) {
            client = new Client(id);
            JSONObject loyalty = data.getJSONObject("loyalty");
            client.wallet = loyalty.getDouble("start_wallet");
            client.points = loyalty.getInt("start_points");
            clients.put(id, client);
        }
        return client;
    }

    private JSONObject promoCode(String code) throws JSONException {
        for (JSONObject each : objects(data.getJSONArray("promo_codes"))) {
            if (each.getString("code").equalsIgnoreCase(code)) {
                return each;
            }
        }
        return null;
    }

    /** JSONArray is not Iterable in every org.json (Android's, which Robolectric tests load, is not). */
    private static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    private static JSONObject byId(JSONArray array, String id) throws JSONException {
        return byKey(array, "id", id);
    }

    private static JSONObject byKey(JSONArray array, String key, String value) throws JSONException {
        for (JSONObject each : objects(array)) {
            if (String.valueOf(each.opt(key)).equals(value)) {
                return each;
            }
        }
        return null;
    }

    /** The price at this venue: "venue_prices" when it names the venue, else "price". */
    private static double price(JSONObject priced, String venueId) throws JSONException {
        JSONObject venuePrices = priced.optJSONObject("venue_prices");
        return venuePrices != null && venuePrices.has(venueId) ? venuePrices.getDouble(venueId) : priced.getDouble("price");
    }

    private String money(double amount) throws JSONException {
        String number = amount == Math.rint(amount) ? String.valueOf((long) amount) : String.format(Locale.ROOT, "%.2f", amount);
        return String.format(data.getJSONObject("company").getJSONObject("currency").getString("pattern_android"), number);
    }

    private static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("\\D+", "");
    }

    private static double number(String text) {
        return text.isEmpty() ? 0 : Double.parseDouble(text);
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(millis));
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return Math.round(6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 100) / 100.0;
    }
}
