package com.jalrafen.coffee_automatization.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.GravityCompat;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.AppDriver;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.activity.SplashActivity;
import com.jalrafen.coffee_automatization.cache.UserData;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The loyalty card (module 23): SMS login, the card with its barcode, balances and a check-in. */
@RunWith(RobolectricTestRunner.class)
public class IikoCardFragmentTest {
    private static final String PHONE = "79001112233";
    private MainActivity main;

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        StubServer.enableModule(23);
        AppDriver.setUpDevice();
        Robolectric.buildActivity(SplashActivity.class).setup();
        final Activity[] next = new Activity[1];
        assertTrue(AppDriver.idleUntil(() -> (next[0] = AppDriver.startNext()) != null, 20000));
        main = (MainActivity) next[0];
        drawer(R.id.drawer_item_iikocard);
    }

    private void drawer(int item) throws Exception {
        main.drawerLayout.openDrawer(GravityCompat.START, false);
        assertTrue(main.navigationView.getMenu().findItem(item).isVisible());
        main.navigationView.getMenu().performIdentifierAction(item, 0);
        main.drawerLayout.closeDrawer(GravityCompat.START, false);
        AppDriver.idleUntil(() -> false, 300);
    }

    private String text() {
        return AppDriver.visibleText(main.getWindow().getDecorView());
    }

    /** OK on the card screen opens the login dialog; the phone is sent, the SMS code asked for. */
    private Dialog sendPhone() throws Exception {
        main.findViewById(R.id.iiko_card_code_ok).performClick();
        assertTrue(AppDriver.idleUntil(() -> AppDriver.shownDialog() != null, 3000));
        Dialog dialog = AppDriver.shownDialog();
        ((EditText) dialog.findViewById(R.id.iiko_card_login_input)).setText(PHONE);
        dialog.findViewById(R.id.iiko_card_login_next).performClick();
        assertTrue(AppDriver.idleUntil(() -> AppDriver.visibleText(dialog.getWindow().getDecorView())
                .contains("Enter the code from the SMS"), 5000));
        return dialog;
    }

    private void enterCode(Dialog dialog, String code) throws Exception {
        int toasts = ShadowToast.shownToastCount();
        ((EditText) dialog.findViewById(R.id.iiko_card_login_input)).setText(code);
        dialog.findViewById(R.id.iiko_card_login_next).performClick();
        assertTrue(AppDriver.idleUntil(() -> ShadowToast.shownToastCount() > toasts, 5000));
    }

    @Test
    public void guestLogsInBySmsAndChecksIn() throws Exception {
        assertTrue(text().contains(main.getString(R.string.iiko_card_not_auth)));
        Dialog dialog = sendPhone();
        enterCode(dialog, StubServer.smsCode(PHONE));
        assertFalse(dialog.isShowing());
        assertTrue(UserData.isIikoCardAuthenticated(main));
        assertEquals("Anna", UserData.getIikoCardGuest(main).getName());
        assertTrue(AppDriver.idleUntil(() -> text().contains("Hello, Anna!"), 2000));
        ImageView barcode = (ImageView) main.findViewById(R.id.iiko_card_barcode);
        assertTrue(barcode.isShown());
        assertNotNull(barcode.getDrawable());

        ((EditText) main.findViewById(R.id.iiko_card_code)).setText("AB12CD34");
        main.findViewById(R.id.iiko_card_code_ok).performClick();
        assertTrue(AppDriver.idleUntil(() -> main.findViewById(R.id.iiko_card_checkin_sum) != null, 5000));
        assertTrue(text(), text().contains("Latte x1"));
        assertEquals("430 р.", ((TextView) main.findViewById(R.id.iiko_card_checkin_sum)).getText().toString());
        assertEquals("380 р.", ((TextView) main.findViewById(R.id.iiko_card_checkin_sum_after_discount)).getText().toString());

        drawer(R.id.drawer_item_profile);
        assertTrue(AppDriver.idleUntil(() -> text().contains("120.00 бон."), 5000));
        assertTrue(text().contains("Coffee cups"));
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        Dialog dialog = sendPhone();
        String code = StubServer.smsCode(PHONE);
        enterCode(dialog, code.equals("0000") ? "1111" : "0000");
        assertEquals("Wrong code", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(UserData.isIikoCardAuthenticated(main));
        assertNull(UserData.getIikoCardGuest(main));
        assertTrue(text().contains(main.getString(R.string.iiko_card_not_auth)));
    }
}
