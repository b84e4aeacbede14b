/*
 * Runs the order screen against StubServer, from a full basket to a placed order and through the
 * ways it can stop short. The orderScreen helper fills the basket with whole menu categories,
 * opens OrderActivity through the basket button, ticks the policy box, picks the venue and enters
 * the user. Each test then drives payment, venue, delivery, gifts or extra fields. Results are
 * checked in three places that must agree: the local order history, the order StubServer received
 * and the basket in StaticData. Screens started for a result get that result delivered by hand
 * through the Robolectric shadow.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.coffee_automatization.AppDriver;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.AllVenuesActivity;
import com.jalrafen.coffee_automatization.activity.DeliveryAddressActivity;
import com.jalrafen.coffee_automatization.activity.HistoryOrderActivity;
import com.jalrafen.coffee_automatization.activity.LicenceAgreementActivity;
import com.jalrafen.coffee_automatization.activity.OrderActivity;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.database.OrdersHistoryDataBase;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.StaticData;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.util.MenuStoring;
import com.paypal.android.sdk.payments.PayPalAuthorization;
import com.paypal.android.sdk.payments.PayPalFuturePaymentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.util.List;

import backend.StubServer;

import static com.jalrafen.coffee_automatization.AppDriver.*;
import static com.jalrafen.coffee_automatization.activity.DrawerModulesTest.assertOrderButtonColours;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderFragmentTest {
    /** Every coffee, tea and pastry at their prices with the default choices. */
    private static final double SUM = 120 + 150 + 180 + 200 + 120 + 120 + 150 + 250 + 280;

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Before
    public void setUp() {
        freshStart();
    }

    @Test
    public void placedOrderReachesTheServerGoesToHistoryAndEmptiesTheBasket() throws Exception {
        // Categories 11, 12, 20 and 30 give the nine products whose prices add up to SUM, 1570.
        Activity order = orderScreen("Corner Coffee on Tverskaya", "11", "12", "20", "30").get();
        assertEquals(9, ((RecyclerView) order.findViewById(R.id.listViewOrder)).getChildCount()); // all shown
        click(root(order), R.id.order_ahead);
        ((AdapterView<?>) order.findViewById(R.id.clockTitle)).setSelection(1); // In 30 minutes
        click(root(order), R.id.paymentLayout);
        tap(root(dialog()), "Cash");
        // Taken just before Continue, so the delivery time can be checked as about 30 minutes
        // later.
        long placed = System.currentTimeMillis();
        click(root(order), R.id.continueButton);

        await(order::isFinishing);
        // HistoryOrderActivity must be the last real screen started once the order is placed.
        assertEquals(HistoryOrderActivity.class.getName(), startedLast(order));
        List<OrderHistory> history = OrdersHistoryDataBase.readHistoryFromDataBase(order);
        assertEquals(1, history.size());
        assertEquals(SUM, history.get(0).getTotal(), 0.001);
        assertEquals(0, history.get(0).getPaymentType());
        // Minutes from the tap to the stored delivery time, allowed one minute either side of 30.
        assertEquals(30, (history.get(0).getDeliveryTime() - placed) / 60000.0, 1);
        // The order as StubServer received it, looked up by the id stored in the history.
        JSONObject got = new JSONObject(StubServer.order(history.get(0).getOrderID()));
        assertEquals("1", got.getString("venue_id"));
        assertEquals(0, got.getInt("delivery_type"));
        assertEquals(SUM, got.getDouble("sum"), 0.001);
        JSONArray items = got.getJSONArray("items");
        assertEquals(9, items.length());
        // Items are sent in basket order, so the first category's first product leads the list and
        // the last category's last product ends it.
        assertEquals("101", items.getJSONObject(0).getString("item_id"));
        assertEquals("303", items.getJSONObject(8).getString("item_id"));
        // A placed order leaves the shared basket empty.
        assertTrue(StaticData.getInstance().getOrder().getItems().isEmpty());
    }

    @Test
    public void serverRefusalsShowTheirDescriptionAndPlaceNoOrder() throws Exception {
        // Category 20 alone gives the two teas that assertNoOrderPlaced expects to stay in the
        // basket.
        Activity order = orderScreen("Corner Coffee on Arbat", "20").get();
        View root = root(order);
        click(root, R.id.in_cafe);
        await(() -> "Corner Coffee on Arbat only sells takeaway".equals(text(order, R.id.message)));
        // Besides showing the server's description, the refusal disables Continue.
        assertFalse(order.findViewById(R.id.continueButton).isEnabled());

        click(root, R.id.order_ahead);
        click(root, R.id.paymentLayout);
        tap(root(dialog()), "Cash");
        // Only the next order request fails with 500; the toast is shown, and the basket and the
        // history stay as they were.
        StubServer.failNext("api/order", 500);
        click(root, R.id.continueButton);
        await(() -> "The server could not answer, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertNoOrderPlaced(order);
    }

    @Test
    public void cardBindingDeclinedPlacesNoOrderAndApprovedPaysByCard() throws Exception {
        Activity order = orderScreen("Corner Coffee on Tverskaya", "20").get();
        View root = root(order);
        // With no payment picked, Continue tries to bind a card; until PaymentManager approves,
        // the binding fails with the card_bind_error toast.
        click(root, R.id.continueButton);
        assertEquals(order.getString(R.string.card_bind_error), ShadowToast.getTextOfLatestToast());
        assertNoOrderPlaced(order);

        PaymentManager.setBindingApproved(true);
        // Once binding is approved, the same tap places the order, stored with payment type 1 and
        // with the teas' 120 + 120 as its sum.
        click(root, R.id.continueButton);
        await(order::isFinishing);
        List<OrderHistory> history = OrdersHistoryDataBase.readHistoryFromDataBase(order);
        assertEquals(1, history.size());
        assertEquals(1, history.get(0).getPaymentType());
        assertEquals(120 + 120, new JSONObject(StubServer.order(history.get(0).getOrderID())).getDouble("sum"), 0.001);
    }

    @Test
    public void payPalLinkedFromThePaymentDialogOnTheFirstTryBecomesThePayment() throws Exception {
        // Payment types 0, 1, 4 and 5 are offered; type 4 is the one that PayPal linking ends in,
        // as asserted below.
        StubServer.setData("payment_types", "[{\"id\": 0}, {\"id\": 1}, {\"id\": 4}, {\"id\": 5}]");
        Activity order = orderScreen("Corner Coffee on Tverskaya", "20").get();
        click(root(order), R.id.paymentLayout);
        tap(root(dialog()), order.getString(R.string.payment_link_paypal));
        // Returning PayPal's authorisation makes PayPal, type 4, the chosen payment and records
        // that a PayPal account is linked.
        linkPayPal(order);

        assertEquals(order.getString(R.string.paypal), text(order, R.id.paymentTitle));
        assertEquals(4, PaymentTypesData.getPayment(order));
        assertTrue(PaymentTypesData.getHavePayPal(order));
    }

    @Test
    public void cardAddedFromThePaymentDialogShownAgainAfterTheScreenTurnsBecomesThePayment() throws Exception {
        ActivityController<OrderActivity> screen = orderScreen("Corner Coffee on Tverskaya", "20");
        click(root(screen.get()), R.id.paymentLayout);
        // The payment dialog is opened before the screen is recreated, so the add-card choice is
        // tapped in the dialog shown again.
        dialog();
        screen.recreate(); // turned: the dialog is made again by the system
        Activity order = screen.get();
        PaymentManager.setBindingApproved(true);
        tap(root(dialog()), order.getString(R.string.payment_add_card));

        // The bound card is kept by PaymentManager, and the payment switches to card, type 1.
        assertEquals(1, PaymentManager.getCards(order).size());
        assertEquals(1, PaymentTypesData.getPayment(order));
    }

    @Test
    public void orderWithNoPaymentLinksPayPalAndThenGoesOutPaidByPayPal() throws Exception {
        StubServer.setData("payment_types", "[{\"id\": 0}, {\"id\": 1}, {\"id\": 4}, {\"id\": 5}]");
        Activity order = orderScreen("Corner Coffee on Tverskaya", "20").get();
        // With PayPal among the types and no payment picked, Continue starts PayPal's linking
        // screen instead of placing the order.
        click(root(order), R.id.continueButton);
        linkPayPal(order);

        // Once the account is linked, the order goes out without another tap.
        await(order::isFinishing);
        List<OrderHistory> history = OrdersHistoryDataBase.readHistoryFromDataBase(order);
        assertEquals(4, history.get(0).getPaymentType());
        JSONObject payment = new JSONObject(StubServer.order(history.get(0).getOrderID())).getJSONObject("payment");
        assertEquals(4, payment.getInt("type_id"));
        // The server gets type 4 with a non-empty correlation_id next to it.
        assertFalse(payment.getString("correlation_id").isEmpty());
    }

    @Test
    public void userInfoIsKeptShownAgainAndSentToTheServer() throws Exception {
        Activity order = orderScreen("Corner Coffee on Tverskaya", "20").get();
        // The name entered by orderScreen is shown on the user row.
        assertEquals("Anna", text(order, R.id.userTitle));
        click(root(order), R.id.userLayout);
        AlertDialog user = (AlertDialog) dialog();
        List<EditText> fields = shown(root(user), EditText.class);
        assertEquals("Anna", fields.get(0).getText().toString());
        // The phone typed as +7 916 123-45-67 is stored and shown again as +7 (916) 123-45-67.
        assertEquals("+7 (916) 123-45-67", fields.get(1).getText().toString());
        fields.get(0).setText("Anna Petrova");
        // The third field is the e-mail, which orderScreen left empty.
        fields.get(2).setText("anna@example.com");
        user.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("Anna Petrova", text(order, R.id.userTitle));
        String clientId = UserData.getClientID(order);
        // The client update reaches StubServer after the dialog closes, so the test waits for the
        // e-mail to appear there.
        await(() -> StubServer.client(clientId).contains("anna@example.com"));
        JSONObject client = new JSONObject(StubServer.client(clientId));
        assertEquals("Anna Petrova", client.getString("name"));
        // The phone goes to the server as bare digits.
        assertEquals("79161234567", client.getString("phone"));
    }

    @Test
    public void venueChosenFromTheAllVenuesScreenBecomesTheOrdersVenue() throws Exception {
        Activity order = orderScreen("Corner Coffee on Tverskaya", "20").get();
        click(root(order), R.id.shopLayout);
        // The map choice in the venue dialog opens AllVenuesActivity for a result.
        tap(root(dialog()), order.getString(R.string.map));
        Activity all = startedNext(AllVenuesActivity.class).get();
        Intent asked = shadowOf(order).getNextStartedActivityForResult().intent;
        tap(root(all), "Corner Coffee on Arbat");
        assertTrue(all.isFinishing());

        // The result that AllVenuesActivity set is handed to the order screen together with the
        // intent it asked with, as the system would hand it on finishing.
        shadowOf(order).receiveResult(asked, shadowOf(all).getResultCode(), shadowOf(all).getResultIntent());
        idle();
        assertEquals("Corner Coffee on Arbat", text(order, R.id.venueTitle));
        // The pick also becomes the stored shop id.
        assertEquals("2", UserData.getShopId(order));
    }

    @Test
    public void deliveryGoesToTheValidatedAddressInTheChosenSlotWithTheDeliverySumInTheTotal() throws Exception {
        ActivityController<OrderActivity> screen = orderScreen("Corner Coffee on Tverskaya", "11", "12"); // 650
        Activity order = screen.get();
        View root = root(order);
        click(root, R.id.delivery);
        // With delivery chosen, the venue row opens DeliveryAddressActivity instead of the venue
        // dialog.
        click(root, R.id.shopLayout);
        // The order screen is paused and stopped as when another screen covers it, and it is
        // restarted once the address is kept.
        screen.pause().stop();
        Activity entry = startedNext(DeliveryAddressActivity.class).windowFocusChanged(true).get();
        // Shown on top, as the window manager tells it on a device (Robolectric leaves the window hidden).
        ((ViewRootImpl) root(entry).getParent()).dispatchAppVisibility(true);
        AutoCompleteTextView street = (AutoCompleteTextView) entry.findViewById(R.id.street);
        // The street field gets focus before typing, as on a device, so its popup can show.
        street.requestFocus();
        street.setText("Tvers");
        await(street::isPopupShowing); // the stand-in's suggestions
        street.setListSelection(0);
        // The first suggestion fills the street field with its name.
        street.performCompletion();
        assertEquals("Tverskaya St", street.getText().toString());
        ((EditText) entry.findViewById(R.id.home)).setText("7");
        ((EditText) entry.findViewById(R.id.flat)).setText("12");
        click(root(entry), R.id.continueButton); // validates the address
        await(() -> !entry.findViewById(R.id.progressBar).isShown());
        click(root(entry), R.id.continueButton); // keeps it
        assertTrue(entry.isFinishing());
        screen.restart().resume();

        ((AdapterView<?>) order.findViewById(R.id.clockTitle)).setSelection(1); // In two hours
        click(root, R.id.paymentLayout);
        tap(root(dialog()), "Cash");
        await(() -> visibleText(root).contains(Helper.getFormattedPrice(650 + 150, order))); // the delivery's 150 in
        click(root, R.id.continueButton);

        await(order::isFinishing);
        List<OrderHistory> history = OrdersHistoryDataBase.readHistoryFromDataBase(order);
        assertEquals(1, history.size());
        assertEquals(650 + 150, history.get(0).getTotal(), 0.001);
        assertEquals(2, history.get(0).getDeliveryType());
        // The address is stored as the street, the house and then the flat after "apt.".
        assertEquals("Tverskaya St, 7, apt. 12", history.get(0).getAddress());
        JSONObject got = new JSONObject(StubServer.order(history.get(0).getOrderID()));
        assertEquals(2, got.getInt("delivery_type"));
        // The slot picked at index 1 reaches the server as slot id 21, and the delivery's 150 is
        // sent as its own field.
        assertEquals("21", got.getString("delivery_slot_id"));
        assertEquals(150, got.getDouble("delivery_sum"), 0.001);
        JSONObject address = got.getJSONObject("address");
        assertEquals(55.764, address.getJSONObject("coordinates").getDouble("lat"), 0.0001); // the suggestion's
        address = address.getJSONObject("address");
        // Joining the four parts checks city, street, house and flat in one assertion.
        assertEquals("Moscow/Tverskaya St/7/12", address.getString("city") + "/" + address.getString("street") + "/"
                + address.getString("home") + "/" + address.getString("flat"));
    }

    @Test
    public void policyAcceptedOnItsScreenTicksTheBox() throws Exception {
        Activity order = orderScreen("Corner Coffee on Tverskaya", "20").get();
        CheckBox box = (CheckBox) order.findViewById(R.id.licenceCheckBox);
        // A click on the box itself leaves it unticked; the accept on the policy screen is what
        // ticks it below.
        click(root(order), R.id.licenceCheckBox);
        assertFalse(box.isChecked());
        click(root(order), R.id.licenceLayout);
        Activity licence = startedNext(LicenceAgreementActivity.class).get();
        Intent asked = shadowOf(order).getNextStartedActivityForResult().intent;
        // The accept button must have the order button's colours, as DrawerModulesTest checks
        // them.
        assertOrderButtonColours(licence.findViewById(R.id.licence_accept));
        click(root(licence), R.id.licence_accept);
        assertTrue(licence.isFinishing());
        // The policy screen's result is handed to the order screen by hand, and that ticks the
        // box.
        shadowOf(order).receiveResult(asked, shadowOf(licence).getResultCode(), shadowOf(licence).getResultIntent());
        assertTrue(box.isChecked());
    }

    @Test
    public void giftChosenForAnOrderFrom1500IsAddedAndOrderedFree() throws Exception {
        OrderActivity order = orderScreen("Corner Coffee on Tverskaya", "11", "12", "20", "30").get(); // SUM: 1570
        // At 1570 the order passes the 1500 named in the message below, so the gift offer appears
        // with one gift to choose.
        await(order.selectableGiftsLayout::isShown);
        assertEquals("1", order.selectableGiftsAmountTextView.getText().toString());
        order.selectableGiftsLayout.performClick();
        android.app.AlertDialog gifts = (android.app.AlertDialog) dialog(); // the platform dialog the order screen uses
        // The two gifts on offer are listed in this order, each on its own line.
        assertTrue(visibleText(root(gifts)), visibleText(root(gifts)).contains("Croissant\nCheesecake\n"));
        tap(root(gifts), "Cheesecake");
        gifts.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "Cheesecake is a gift for an order from 1500 ₽".equals(text(order, R.id.message)));
        // Once a gift is chosen, the offer is hidden.
        assertFalse(order.selectableGiftsLayout.isShown());

        click(root(order), R.id.paymentLayout);
        tap(root(dialog()), "Cash");
        click(root(order), R.id.continueButton);
        await(order::isFinishing);
        JSONObject got = new JSONObject(StubServer.order(OrdersHistoryDataBase.readHistoryFromDataBase(order).get(0).getOrderID()));
        assertEquals(SUM, got.getDouble("sum"), 0.001); // the second cheesecake is free
        // The gift joins the cheesecake already in the basket, at index 7, as one line of quantity
        // 2.
        JSONObject cheesecakes = got.getJSONArray("items").getJSONObject(7);
        assertEquals("302 x 2", cheesecakes.getString("item_id") + " x " + cheesecakes.getInt("quantity"));
    }

    @Test
    public void smsConfirmationSwitchedOnStaysOnWhenTheOrderScreenOpensAgain() throws Exception {
        StubServer.enableModule(16);
        Activity order = orderScreen("Corner Coffee on Tverskaya", "20").get();
        Switch confirm = (Switch) order.findViewById(R.id.confirmation_switch);
        assertFalse(confirm.isChecked());
        confirm.performClick();
        // Closing the screen after switching confirmation on must keep the choice for the next
        // order screen, which is built here without an intent.
        order.finish();

        Activity again = Robolectric.buildActivity(OrderActivity.class).setup().get();
        idle();
        assertTrue(((Switch) again.findViewById(R.id.confirmation_switch)).isChecked());
    }

    @Test
    public void secondCounterOfAGroupKeepsTheFirstOnesValue() throws Exception {
        StubServer.enableModule(11);
        // Adds a Napkins field, with order 3, to group 0 of the module data at modules.6 before
        // the order screen reads it.
        StubServer.setData("modules.6.info.groups.0.fields.2",
                "{\"order\": 3, \"title\": \"Napkins\", \"field\": \"napkins\", \"type\": 2, \"restrictions\": []}");
        Activity order = orderScreen("Corner Coffee on Tverskaya", "20").get();
        // The Cutlery label's parent row holds its counter, and child 2 shows the count.
        ViewGroup cutlery = (ViewGroup) find(root(order), "Cutlery").getParent();
        cutlery.getChildAt(1).performClick(); // minus at 1: the count stays
        idle();
        assertEquals("1", ((TextView) cutlery.getChildAt(2)).getText().toString());
    }

    @Test
    public void companyWithoutDeliveryTypesStillOpensTheOrderScreen() throws Exception {
        // With an empty list of delivery types, the basket button must still open an order screen
        // whose Continue is shown.
        StubServer.setData("delivery_types", "[]");
        Activity main = startMain().get();
        click(root(main), R.id.floating_action_button);
        Activity order = startedNext(OrderActivity.class).get();
        idle();
        assertTrue(order.findViewById(R.id.continueButton).isShown());
    }

    /**
     * A basket of every product of the categories (each with the menu's default choices), then the order screen as
     * the basket button opens it, with the privacy policy accepted, the venue and the user's name and phone.
     */
    private static ActivityController<OrderActivity> orderScreen(String venue, String... categories) throws Exception {
        Activity main = startMain().get();
        // The basket is the shared StaticData order, so the order screen opened next sees these
        // items.
        CurrentOrder basket = StaticData.getInstance().getOrder();
        for (String category : categories) {
            for (Product product : MenuStoring.getInstance().getCategory(category).getItems()) {
                CurrentOrderItem item = new CurrentOrderItem();
                // Each product goes in as its own basket line in menu order, which fixes the item
                // order the server sees.
                item.copyFromProduct(product, "");
                basket.addItem(item);
            }
        }
        // The floating basket button starts OrderActivity, which is then built from the started
        // intent.
        click(root(main), R.id.floating_action_button);
        ActivityController<OrderActivity> controller = startedNext(OrderActivity.class);
        Activity order = controller.get();
        idle();
        // On a fresh install the order goes to the first venue, and the venue row names it.
        assertEquals("1", UserData.getShopId(order));
        assertEquals("Corner Coffee on Tverskaya", text(order, R.id.venueTitle));

        click(root(order), R.id.licenceCheckBox);
        click(root(order), R.id.shopLayout);
        // The venue is picked by its name in the venue dialog, and the default venue can be picked
        // again.
        tap(root(dialog()), venue);
        click(root(order), R.id.userLayout);
        AlertDialog user = (AlertDialog) dialog();
        List<EditText> fields = shown(root(user), EditText.class);
        fields.get(0).setText("Anna");
        // The phone is typed with spaces, and the dialog shows it back in its own format, as the
        // user-info test checks.
        fields.get(1).setText("+7 916 123-45-67");
        user.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The controller, not the activity, is returned so tests can pause, restart or recreate
        // the screen.
        return controller;
    }

    /** PayPal's screen, started for a result, authorises future payments; the bind goes to the server. */
    private static void linkPayPal(Activity order) throws Exception {
        // The order screen's latest start for a result must be PayPal's future-payment screen.
        ShadowActivity.IntentForResult asked = shadowOf(order).getNextStartedActivityForResult();
        assertEquals(PayPalFuturePaymentActivity.class.getName(), asked.intent.getComponent().getClassName());
        // PayPalAuthorization is built by reflection from its non-public constructor, with the
        // three strings below and the last one null.
        Constructor<PayPalAuthorization> authorization = PayPalAuthorization.class
                .getDeclaredConstructor(String.class, String.class, String.class);
        authorization.setAccessible(true);
        Intent result = new Intent().putExtra(PayPalFuturePaymentActivity.EXTRA_RESULT_AUTHORIZATION,
                authorization.newInstance("sandbox", "auth-code-1", null));
        // The result comes back as RESULT_OK with the authorisation extra, as PayPal's screen
        // would return it.
        shadowOf(order).receiveResult(asked.intent, Activity.RESULT_OK, result);
        idle();
    }

    /** The activity the screen started last, skipping the system's permission requests. */
    private static String startedLast(Activity activity) {
        String last = null;
        // Drains the queue of started intents and keeps the class name of the last one with a
        // component, so the queue is empty afterwards.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null) {
                last = intent.getComponent().getClassName();
            }
        }
        return last;
    }

    private static String text(Activity activity, int id) {
        // The text is trimmed, so whitespace around a view's text does not break the comparisons.
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    private static void assertNoOrderPlaced(Activity order) {
        assertTrue(OrdersHistoryDataBase.readHistoryFromDataBase(RuntimeEnvironment.getApplication()).isEmpty());
        assertEquals(2, StaticData.getInstance().getOrder().getItems().size()); // the teas
        // The order screen stays open after a refusal.
        assertFalse(order.isFinishing());
    }
}
