/*
 * Checks the defaults of several cached values that are read before anything is saved, and shows
 * that pairs of differently named or differently called accessors read and write the same stored
 * value.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CacheRulesTest {

    @Test
    public void valuesMeetUnderEitherNameAndDefaultsSuitTheirCallers() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("", ProxyData.getSelectedCompany(context));
        assertEquals("", UserData.getShopId(context));
        assertEquals("0", UserData.getSmsRequestTime(context));
        // An unset module reads as Boolean.FALSE rather than null.
        assertEquals(Boolean.FALSE, ModulesData.getModule(context, 23));
        assertEquals("", UserData.getAdditionalField(1, "group", "name", context));
        // An unset "cups" field reads as the number 1, while an unset "name" field reads as the
        // empty string.
        assertEquals(1, UserData.getAdditionalField(2, "group", "cups", context));

        // Writing under the "Enter" name and reading under the "Start" name shows that the two
        // names share one value.
        CompanyData.setShowCompanyChoiceEveryEnter(context, true);
        assertTrue(CompanyData.getShowCompanyChoiceEveryStart(context));
        CompanyData.setShowCompanyChoiceEveryEnter(context, false);
        assertFalse(CompanyData.getShowCompanyChoiceEveryStart(context));

        UserData.setAdditionalField(1, "group", "name", "Anna", context);
        // The field is written with a first argument of 1 and read with 4, so that argument does
        // not change which value is read here.
        assertEquals("Anna", UserData.getAdditionalField(4, "group", "name", context));
        // The module is stored as the string "true" and read back as Boolean.TRUE.
        ModulesData.setModule(context, 23, "true");
        assertEquals(Boolean.TRUE, ModulesData.getModule(context, 23));
    }
}
