/*
 * Drives the delivery address screen under Robolectric against the shared stub server by typing
 * street, house and flat, pressing continue, and checking what UserData ends up holding. The first
 * test shows that the screen stays open and saves nothing until a lookup returns an address and
 * one of its variants is tapped. The second test opens a saved address for editing and then runs
 * the older address screen with the same intent, so that both are checked for keeping the flat.
 */
package com.jalrafen.coffee_automatization.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.jalrafen.coffee_automatization.AppDriver;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.Address;
import com.jalrafen.coffee_automatization.model.Coordinates;
import com.jalrafen.coffee_automatization.model.CustomFieldsInAddress;
import com.jalrafen.coffee_automatization.model.Street;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.jalrafen.coffee_automatization.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeliveryAddressActivityTest {
    /**
     * Runs once for the class, so every test below talks to the same stub server.
     */
    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Before
    public void setUp() {
        // The null check on the saved street in the first test relies on each test starting
        // without one.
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
        // The first press sends the typed address for lookup, and the failure panel is awaited
        // because the reply comes back asynchronously.
        click(root, R.id.continueButton);
        await(() -> entry.findViewById(R.id.unsuccess_container).isShown());
        assertFalse(entry.findViewById(R.id.variant).isShown()); // nothing like it: the reply has no variants
        click(root, R.id.continueButton); // asks again, keeps nothing
        // Waiting for the progress bar to hide ensures the second lookup has finished before the
        // test checks that the screen stayed open and nothing was saved.
        await(() -> !entry.findViewById(R.id.progressBar).isShown());
        assertFalse(entry.isFinishing());
        assertNull(UserData.getDeliveryStreet(entry));

        // Only the street changes, so house 7 and flat 12 from above still apply, and this time
        // the lookup offers a variant that must be tapped before continue confirms it.
        street.setText("Tverskaya");
        click(root, R.id.continueButton);
        tap(root, "Moscow, Tverskaya St, 7");
        click(root, R.id.continueButton);
        assertTrue(entry.isFinishing());
        // The saved street joins the variant's street and house with the flat typed earlier, so
        // choosing a variant does not lose the flat.
        assertEquals("Tverskaya St, 7, apt. 12", UserData.getDeliveryStreet(entry).toString());
    }

    @Test
    public void aSavedAddressOpenedForEditingWithoutCustomFieldsKeepsItsFlat() throws Exception {
        startMain();
        List<CustomFieldsInAddress> fields = new ArrayList<>();
        fields.add(new CustomFieldsInAddress("flat", "12", "apt."));
        Street saved = new Street(new Coordinates(), new Address("Moscow", "Tverskaya St", "7", fields));
        // This opens the screen on a saved address: the flat reaches it only as a custom field of
        // the address, never through typing.
        Intent edit = new Intent().putExtra("USER_ADDRESS_ADD_TAG", true).putExtra("STREET_EXTRA", saved);

        // Passing a copy leaves the edit intent unchanged for the older screen below.
        Activity entry = Robolectric.buildActivity(DeliveryAddressActivity.class, new Intent(edit)).setup().get();
        click(root(entry), R.id.continueButton); // validates
        // The first press validates, and the flat field appears only after validation, so the
        // second press waits for it.
        await(() -> entry.findViewById(R.id.flat).isShown());
        click(root(entry), R.id.continueButton);
        assertTrue(entry.isFinishing());
        assertEquals("Tverskaya St, 7, apt. 12", UserData.getDeliveryStreet(entry).toString());

        // Clearing the saved street means the last assertion proves that the older screen saved
        // the address itself.
        UserData.setDeliveryStreet(entry, null);
        Activity old = Robolectric.buildActivity(OldDeliveryAddressActivity.class, edit).setup().get();
        click(root(old), R.id.continueButton);
        assertTrue(old.isFinishing());
        assertEquals("Tverskaya St, 7, apt. 12", UserData.getDeliveryStreet(old).toString());
    }
}
