/*
 * Drives the card screen of MainActivity end to end against StubServer. Each test starts fresh,
 * opens the card screen from the drawer and then works the SMS login dialog, the check-in, the
 * profile or the toolbar. The helpers build on each other: sendPhone opens the dialog and reaches
 * the code step, enterCode answers it, and logIn does both with the right code. Tests read state
 * both from the views and from UserData, which the login writes and the logout clears.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.Snackbar;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.AppDriver;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.activity.SplashActivity;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.UserData;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.StubServer;

import static com.jalrafen.coffee_automatization.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static java.util.Collections.singletonList;

/** The loyalty card (module 23): SMS login, the card with its barcode, balances and a check-in. */
@RunWith(RobolectricTestRunner.class)
public class IikoCardFragmentTest {
    /**
     * Typed as bare digits; the login input shows it formatted as +7 900 111 22 33.
     */
    private static final String PHONE = "79001112233";
    /**
     * Set anew for every test by setUp; a test that changes settings starts the main screen again
     * and replaces both fields.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Before
    public void setUp() throws Exception {
        freshStart();
        // Enabled before startMain, so the main screen is built with the module already on.
        StubServer.enableModule(23);
        controller = startMain();
        main = controller.get();
        openFromDrawer(main, R.id.drawer_item_iikocard);
    }

    /** OK on the card screen opens the login dialog; the phone is sent, the SMS code asked for. */
    private Dialog sendPhone() throws Exception {
        // While no guest is logged in, OK on the card screen opens the login dialog instead of
        // sending a check-in.
        main.findViewById(R.id.iiko_card_code_ok).performClick();
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.iiko_card_login_input)).setText(PHONE);
        dialog.findViewById(R.id.iiko_card_login_next).performClick();
        // The same dialog moves on to the code prompt, which is why it is returned.
        await(() -> visibleText(root(dialog)).contains("Enter the code from the SMS"));
        return dialog;
    }

    private void enterCode(Dialog dialog, String code) throws Exception {
        // Both a right and a wrong code end in a toast, so a toast count above the one taken here
        // marks the reply as handled.
        int toasts = ShadowToast.shownToastCount();
        ((EditText) dialog.findViewById(R.id.iiko_card_login_input)).setText(code);
        dialog.findViewById(R.id.iiko_card_login_next).performClick();
        await(() -> ShadowToast.shownToastCount() > toasts);
    }

    /** Anna logs in by the SMS code. */
    private void logIn() throws Exception {
        Dialog dialog = sendPhone();
        enterCode(dialog, StubServer.smsCode(PHONE));
        // The greeting on the card screen shows that the login reached the screen, not just
        // UserData.
        await(() -> visibleText(root(main)).contains("Hello, Anna!"));
    }

    /** The toolbar's item while it is shown, or null. */
    private MenuItem toolbarItem(int id) {
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(id);
        return item != null && item.isVisible() ? item : null;
    }

    @Test
    public void guestLogsInBySmsAndChecksIn() throws Exception {
        assertTrue(visibleText(root(main)).contains(main.getString(R.string.iiko_card_not_auth)));
        Dialog dialog = sendPhone();
        enterCode(dialog, StubServer.smsCode(PHONE));
        // The right code closes the dialog and stores the guest from the server's reply in
        // UserData.
        assertFalse(dialog.isShowing());
        assertTrue(UserData.isIikoCardAuthenticated(main));
        assertEquals("Anna", UserData.getIikoCardGuest(main).getName());
        await(() -> visibleText(root(main)).contains("Hello, Anna!"));
        ImageView barcode = (ImageView) main.findViewById(R.id.iiko_card_barcode);
        assertTrue(barcode.isShown());
        assertNotNull(barcode.getDrawable());

        ((EditText) main.findViewById(R.id.iiko_card_code)).setText("AB12CD34");
        // Now that a guest is logged in, OK sends the typed code as a check-in instead of opening
        // the login.
        main.findViewById(R.id.iiko_card_code_ok).performClick();
        await(() -> main.findViewById(R.id.iiko_card_checkin_sum) != null);
        assertTrue(visibleText(root(main)), visibleText(root(main)).contains("Latte x1"));
        // The check-in's sum and discounted sum come from the stub's reply, shown as whole numbers
        // with the "р." suffix.
        assertEquals("430 р.", ((TextView) main.findViewById(R.id.iiko_card_checkin_sum)).getText().toString());
        assertEquals("380 р.", ((TextView) main.findViewById(R.id.iiko_card_checkin_sum_after_discount)).getText().toString());

        openFromDrawer(main, R.id.drawer_item_profile);
        // The profile shows the balance with two decimals and the "бон." suffix.
        await(() -> visibleText(root(main)).contains("120.00 бон."));
        assertTrue(visibleText(root(main)).contains("Coffee cups"));
    }

    @Test
    public void promosTakenOffTheSettingsLeaveTheCard() throws Exception {
        await(() -> visibleText(root(main)).contains("Happy hour"));
        // The promos become an empty array on the server while the card screen still shows one.
        StubServer.setData("iikocard.settings.promos", "[]");
        // The app starts again over the card screen, as from the launcher, and reads the new settings.
        controller.pause();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Waits until the cached settings hold no promos, before the card screen comes back.
        await(() -> AppConfigData.IikoCardSettings.getPromos(main).isEmpty());
        // On resume the card screen must rebuild from the new settings, so the promo's text must
        // be gone.
        controller.resume();
        idle();
        assertFalse(visibleText(root(main)), visibleText(root(main)).contains("Happy hour"));
    }

    @Test
    public void profileShownWhenTheWalletSendsNoBalances() throws Exception {
        logIn();
        StubServer.setData("iikocard.guests.0.balances", "null");
        openFromDrawer(main, R.id.drawer_item_profile);
        await(() -> visibleText(root(main)).contains("Anna"));
        // The wallet's reply, without balances, comes in.
        idle();
        // The name is still shown after the reply without balances has been handled.
        assertTrue(visibleText(root(main)).contains("Anna"));
    }

    @Test
    public void profileTakesAnOrdinaryEmail() throws Exception {
        logIn();
        openFromDrawer(main, R.id.drawer_item_profile);
        EditText email = (EditText) main.findViewById(R.id.iiko_user_email);
        await(email::isShown);
        // A dot, a hyphen, digits and an upper-case domain letter together must not draw a
        // validation error.
        email.setText("anna.k-1990@Mail.ru");
        assertNull(email.getError());
    }

    @Test
    public void guestLoggedOutWithoutSmsStaysLoggedOut() throws Exception {
        // With SMS verification off, the phone alone logs the guest in, which is why the dialog
        // closes after one Next.
        StubServer.setData("iikocard.settings.sms_verification_enabled", "false");
        // The main screen from setUp read the settings before this change, so a new one is
        // started.
        controller = startMain();
        main = controller.get();
        openFromDrawer(main, R.id.drawer_item_iikocard);
        main.findViewById(R.id.iiko_card_code_ok).performClick();
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.iiko_card_login_input)).setText(PHONE);
        dialog.findViewById(R.id.iiko_card_login_next).performClick();
        await(() -> !dialog.isShowing());
        assertTrue(UserData.isIikoCardAuthenticated(main));

        openFromDrawer(main, R.id.drawer_item_profile);
        // Once the logout item is shown on the profile, it is selected through the toolbar menu as
        // a tap would select it.
        await(() -> toolbarItem(R.id.iikocard_logout) != null);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.iikocard_logout, 0);
        idle();
        assertFalse(UserData.isIikoCardAuthenticated(main));
        assertNull(UserData.getIikoCardGuest(main));
        // Logging out clears the guest and leaves the stored phone as an empty string.
        assertEquals("", UserData.getUserPhone(main));
        assertTrue(visibleText(root(main)).contains(main.getString(R.string.iiko_card_not_auth)));
    }

    @Test
    public void headerColourKeepsTheTitleAndTheDrawerButtonReadable() throws Exception {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // The toolbar's background is a plain ColorDrawable, and its colour is the header colour
        // the contrasts are measured against.
        int header = ((ColorDrawable) toolbar.getBackground()).getColor();
        TextView title = shown(toolbar, TextView.class).get(0);
        assertEquals(main.getString(R.string.drawer_club_card), title.getText().toString());
        // ColorUtils gives a ratio from 1 to 21; the title needs at least 4.5, and the drawer
        // button, a graphic, needs at least 3.
        assertTrue(ColorUtils.calculateContrast(title.getCurrentTextColor(), header) >= 4.5);
        int button = ((DrawerArrowDrawable) toolbar.getNavigationIcon()).getColor();
        assertTrue(ColorUtils.calculateContrast(button, header) >= 3);
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        Dialog dialog = sendPhone();
        String code = StubServer.smsCode(PHONE);
        // Any code other than the real one will do: the test uses 0000, or 1111 when the real code
        // is 0000 itself.
        enterCode(dialog, code.equals("0000") ? "1111" : "0000");
        assertEquals("Wrong code", ShadowToast.getTextOfLatestToast());
        // The dialog stays open and the guest stays logged out, so the code can be typed again.
        assertTrue(dialog.isShowing());
        assertFalse(UserData.isIikoCardAuthenticated(main));
        assertNull(UserData.getIikoCardGuest(main));
        assertTrue(visibleText(root(main)).contains(main.getString(R.string.iiko_card_not_auth)));
    }

    @Test
    public void wrongSmsCodeLeavesTheCardScreenAsItWasAndCanBeCorrected() throws Exception {
        idle();
        Snackbar.SnackbarLayout loginOffer = shown(root(main), Snackbar.SnackbarLayout.class).get(0);
        Dialog dialog = sendPhone();
        String code = StubServer.smsCode(PHONE);
        enterCode(dialog, code.equals("0000") ? "1111" : "0000");
        idle();
        // Not refreshed as after a login: the same login offer stays.
        assertEquals(singletonList(loginOffer), shown(root(main), Snackbar.SnackbarLayout.class));

        ((EditText) dialog.findViewById(R.id.iiko_card_login_input)).setText(code);
        // The right code typed into the same dialog still logs the guest in after a wrong one.
        click(root(dialog), R.id.iiko_card_login_next);
        await(() -> !dialog.isShowing());
        assertTrue(UserData.isIikoCardAuthenticated(main));
    }

    @Test
    public void networkErrorsWhileLoggingInAreShownAndTheGuestTriesAgain() throws Exception {
        main.findViewById(R.id.iiko_card_code_ok).performClick();
        Dialog dialog = dialog();
        EditText input = (EditText) dialog.findViewById(R.id.iiko_card_login_input);
        View next = dialog.findViewById(R.id.iiko_card_login_next);
        input.setText(PHONE);
        // Makes only the next phone verification request fail with status 500.
        StubServer.failNext("api/iikocard/phone/verify", 500);
        click(root(dialog), R.id.iiko_card_login_next);
        // Next comes back enabled once the failed request is answered, which marks the end of the
        // attempt.
        await(next::isEnabled);
        assertEquals(main.getString(R.string.error_occur_later), ShadowToast.getTextOfLatestToast());
        // The phone survives the error in its formatted form, so retrying needs no retyping.
        assertEquals("+7 900 111 22 33", input.getText().toString());
        click(root(dialog), R.id.iiko_card_login_next);
        await(() -> visibleText(root(dialog)).contains("Enter the code from the SMS"));

        input.setText(StubServer.smsCode(PHONE));
        // The confirm step fails once in the same way, and a second tap then logs the guest in.
        StubServer.failNext("api/iikocard/phone/confirm", 500);
        click(root(dialog), R.id.iiko_card_login_next);
        await(next::isEnabled);
        assertEquals(main.getString(R.string.error_occur_later), ShadowToast.getTextOfLatestToast());
        click(root(dialog), R.id.iiko_card_login_next);
        await(() -> !dialog.isShowing());
        assertTrue(UserData.isIikoCardAuthenticated(main));
    }

    @Test
    public void phoneTypedAfterTheAppComesBackIsFormattedOnce() throws Exception {
        main.findViewById(R.id.iiko_card_code_ok).performClick();
        Dialog dialog = dialog();
        // Pausing and resuming with the dialog open must not format the typed digits twice:
        // 79001112233 still becomes +7 900 111 22 33.
        controller.pause().resume();
        EditText input = (EditText) dialog.findViewById(R.id.iiko_card_login_input);
        input.setText(PHONE);
        assertEquals("+7 900 111 22 33", input.getText().toString());
    }
}
