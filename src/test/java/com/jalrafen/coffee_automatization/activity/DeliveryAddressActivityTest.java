package com.jalrafen.coffee_automatization.activity;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.jalrafen.coffee_automatization.AppDriver;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.UserData;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.jalrafen.coffee_automatization.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeliveryAddressActivityTest {
    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Before
    public void setUp() {
        freshStart();
    }

    @Test
    public void anAddressTheServerCannotFindIsNotKeptAndItsVariantIsOffered() throws Exception {
        startMain(); // the company's delivery cities
        Activity entry = Robolectric.buildActivity(DeliveryAddressActivity.class).setup().get();
        View root = root(entry);
        EditText street = (EditText) entry.findViewById(R.id.street);
        street.setText("Lubyanka St");
        ((EditText) entry.findViewById(R.id.home)).setText("7");
        ((EditText) entry.findViewById(R.id.flat)).setText("12");
        click(root, R.id.continueButton);
        await(() -> entry.findViewById(R.id.unsuccess_container).isShown());
        assertFalse(entry.findViewById(R.id.variant).isShown()); // nothing like it
        click(root, R.id.continueButton); // asks again, keeps nothing
        await(() -> !entry.findViewById(R.id.progressBar).isShown());
        assertFalse(entry.isFinishing());
        assertNull(UserData.getDeliveryStreet(entry));

        street.setText("Tverskaya");
        click(root, R.id.continueButton);
        tap(root, "Moscow, Tverskaya St, 7");
        click(root, R.id.continueButton);
        assertTrue(entry.isFinishing());
        assertEquals("Tverskaya St, 7, apt. 12", UserData.getDeliveryStreet(entry).toString());
    }
}
