/*
 * Drives the present flow of MainActivity under Robolectric against the server AppDriver starts
 * once for the class. setUp resets the app, stores a client name and phone, and opens the present
 * screen from the drawer. fillIn then picks a shared item through SharedItemsActivity, types a
 * recipient and picks the "Add a card" payment entry. sendAndTakeSms presses continue and returns
 * the text of the SEND intent. Calling PaymentManager.setBindingApproved(true) before fillIn
 * decides whether a card gets bound or the bind is declined.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.coffee_automatization.AppDriver;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.activity.SharedItemsActivity;
import com.jalrafen.coffee_automatization.cache.UserData;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.jalrafen.coffee_automatization.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A present to a friend, opened from the drawer and paid by a bound card. */
@RunWith(RobolectricTestRunner.class)
public class PresentsFragmentTest {
    /**
     * Built in setUp; fillIn and sendAndTakeSms read its views and its shadow, so setUp must run
     * before them.
     */
    private MainActivity main;

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Before
    public void setUp() throws Exception {
        // freshStart runs before startMain so the activity is built on reset state, not on what an
        // earlier test left behind.
        freshStart();
        main = startMain().get();
        // Binding a card asks for the client's name and phone, filled in the profile before.
        UserData.setUserName(main, "Ivan");
        UserData.setUserPhone(main, "79005556677");

        openFromDrawer(main, R.id.drawer_item_present);
        // The continue button is looked up only once it exists, because fillIn clicks it straight
        // away.
        await(() -> main.findViewById(R.id.continueButton) != null);
    }

    /** Chooses the first shared item, the recipient and the "add a card" entry of the payment dialog. */
    private void fillIn() throws Exception {
        main.findViewById(R.id.continueButton).performClick();
        // The continue click starts SharedItemsActivity for a result, but Robolectric does not run
        // it, so its intent is taken here and the activity is built by hand.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        SharedItemsActivity items = Robolectric.buildActivity(SharedItemsActivity.class, started.intent).setup().get();
        ListView list = (ListView) items.findViewById(R.id.list_view);
        // performItemClick at position 0 needs a child row, so the list must have its items before
        // the click.
        await(() -> list.getChildCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Hands the item screen's result code and intent back to main as the system would, and the
        // item view then shows Latte.
        shadowOf(main).receiveResult(started.intent, shadowOf(items).getResultCode(), shadowOf(items).getResultIntent());
        assertTrue(visibleText(main.findViewById(R.id.item_view)).contains("Latte"));

        ((EditText) main.findViewById(R.id.name)).setText("Olga");
        ((EditText) main.findViewById(R.id.phone)).setText("+7 900 777 88 99");
        main.findViewById(R.id.payment).performClick();
        ListView types = (ListView) dialog().findViewById(R.id.listView);
        // The dialog is expected to hold exactly one entry, so position 0 below is the add-card
        // entry.
        assertEquals("Add a card", visibleText(types).trim());
        types.performItemClick(types.getChildAt(0), 0, 0);
        idle();
    }

    /** Sends the present; returns the text handed to an SMS app, or null when none was. */
    private String sendAndTakeSms() throws Exception {
        // Empties the queue of started activities so that the loop after the click sees only
        // intents the send started.
        while (shadowOf(main.getApplication()).getNextStartedActivity() != null) {
            // Drops what was started before: the shared items, a permission request.
        }
        // The count is taken before the click so the wait ends on the toast the send shows, not on
        // one shown earlier.
        int toasts = ShadowToast.shownToastCount();
        main.findViewById(R.id.continueButton).performClick();
        await(() -> ShadowToast.shownToastCount() > toasts);
        // Walks every intent the send started and returns the text of the first ACTION_SEND one,
        // skipping the rest.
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
        // With binding approved, the payment field shows the bound card's label instead of
        // payment_unselected.
        assertEquals("VISA ...1000", ((TextView) main.findViewById(R.id.payment)).getText().toString());

        String sms = sendAndTakeSms();
        assertEquals(main.getString(R.string.only_send_link_left), ShadowToast.getTextOfLatestToast());
        // The code is any six digits, so the text is checked by pattern rather than compared
        // exactly.
        assertTrue(sms, sms.matches("Olga, a present for you: Latte at Corner Coffee\\. Code \\d{6}"));
    }

    @Test
    public void paidPresentWithNoAppForTheSmsSaysSo() throws Exception {
        PaymentManager.setBindingApproved(true);
        fillIn();
        // The device has no app that takes the text.
        shadowOf(main.getApplication()).checkActivities(true);

        assertNull(sendAndTakeSms());
        assertEquals(main.getString(R.string.fail_sms_send), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void declinedCardSendsNoPresent() throws Exception {
        // Binding is not approved here, so the bind fails, shows card_bind_error and leaves the
        // payment unselected.
        fillIn();
        assertEquals(main.getString(R.string.card_bind_error), ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.payment_unselected), ((TextView) main.findViewById(R.id.payment)).getText().toString());

        assertNull(sendAndTakeSms());
        // With no payment chosen, continue shows this toast and starts no SEND intent, so
        // sendAndTakeSms returns null.
        assertEquals("Add a bank card to pay for the present", ShadowToast.getTextOfLatestToast());
    }
}
