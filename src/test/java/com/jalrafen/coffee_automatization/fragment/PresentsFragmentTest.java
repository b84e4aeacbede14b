package com.jalrafen.coffee_automatization.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.coffee_automatization.AppDriver;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.activity.SharedItemsActivity;
import com.jalrafen.coffee_automatization.activity.SplashActivity;
import com.jalrafen.coffee_automatization.cache.UserData;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A present to a friend, opened from the drawer and paid by a bound card. */
@RunWith(RobolectricTestRunner.class)
public class PresentsFragmentTest {
    private MainActivity main;

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        AppDriver.setUpDevice();
        Robolectric.buildActivity(SplashActivity.class).setup();
        final Activity[] next = new Activity[1];
        assertTrue(AppDriver.idleUntil(() -> (next[0] = AppDriver.startNext()) != null, 20000));
        main = (MainActivity) next[0];
        // Binding a card asks for the client's name and phone, filled in the profile before.
        UserData.setUserName(main, "Ivan");
        UserData.setUserPhone(main, "79005556677");

        main.drawerLayout.openDrawer(GravityCompat.START, false);
        assertTrue(main.navigationView.getMenu().findItem(R.id.drawer_item_present).isVisible());
        main.navigationView.getMenu().performIdentifierAction(R.id.drawer_item_present, 0);
        main.drawerLayout.closeDrawer(GravityCompat.START, false);
        assertTrue(AppDriver.idleUntil(() -> main.findViewById(R.id.continueButton) != null, 3000));
    }

    @After
    public void tearDown() {
        PaymentManager.setBindingApproved(false);
    }

    /** Chooses the first shared item, the recipient and the "add a card" entry of the payment dialog. */
    private void fillIn() throws Exception {
        main.findViewById(R.id.continueButton).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        SharedItemsActivity items = Robolectric.buildActivity(SharedItemsActivity.class, started.intent).setup().get();
        ListView list = (ListView) items.findViewById(R.id.list_view);
        assertTrue(AppDriver.idleUntil(() -> list.getChildCount() > 0, 5000));
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(main).receiveResult(started.intent, shadowOf(items).getResultCode(), shadowOf(items).getResultIntent());
        assertTrue(AppDriver.visibleText(main.findViewById(R.id.item_view)).contains("Latte"));

        ((EditText) main.findViewById(R.id.name)).setText("Olga");
        ((EditText) main.findViewById(R.id.phone)).setText("+7 900 777 88 99");
        main.findViewById(R.id.payment).performClick();
        assertTrue(AppDriver.idleUntil(() -> AppDriver.shownDialog() != null, 3000));
        Dialog dialog = AppDriver.shownDialog();
        ListView types = (ListView) dialog.findViewById(R.id.listView);
        assertEquals("Add a card", AppDriver.visibleText(types).trim());
        types.performItemClick(types.getChildAt(0), 0, 0);
        AppDriver.idleUntil(() -> false, 300);
    }

    /** Sends the present; returns the text handed to an SMS app, or null when none was. */
    private String sendAndTakeSms() throws Exception {
        while (shadowOf(main.getApplication()).getNextStartedActivity() != null) {
            // Drops what was started before: the shared items, a permission request.
        }
        int toasts = ShadowToast.shownToastCount();
        main.findViewById(R.id.continueButton).performClick();
        assertTrue(AppDriver.idleUntil(() -> ShadowToast.shownToastCount() > toasts, 5000));
        for (Intent next; (next = shadowOf(main.getApplication()).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_SEND.equals(next.getAction())) {
                return next.getStringExtra(Intent.EXTRA_TEXT);
            }
        }
        return null;
    }

    @Test
    public void presentPaidByBoundCardIsSent() throws Exception {
        PaymentManager.setBindingApproved(true);
        fillIn();
        assertEquals("VISA ...1000", ((TextView) main.findViewById(R.id.payment)).getText().toString());

        String sms = sendAndTakeSms();
        assertEquals(main.getString(R.string.only_send_link_left), ShadowToast.getTextOfLatestToast());
        assertTrue(sms, sms.matches("Olga, a present for you: Latte at Corner Coffee\\. Code \\d{6}"));
    }

    @Test
    public void declinedCardSendsNoPresent() throws Exception {
        fillIn();
        assertEquals(main.getString(R.string.card_bind_error), ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.payment_unselected), ((TextView) main.findViewById(R.id.payment)).getText().toString());

        assertNull(sendAndTakeSms());
        assertEquals("Add a bank card to pay for the present", ShadowToast.getTextOfLatestToast());
    }
}
