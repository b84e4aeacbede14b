/*
 * Checks LoganSquare mapping of Venue from loosely typed JSON and back. The sample has a latitude
 * in a string, is_open as 1, takeout_only as "true", a null phone, an unknown nested field and a
 * null inside the time breaks. A serialised venue parses back to the same values, and JSON that is
 * null or not an object gives null.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.LoganSquare;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class VenueMapperTest {
    private static final String JSON = "{\"id\":\"v1\",\"title\":\"Central\",\"address\":\"1 Main St\",\"lat\":\"55.7\","
            + "\"lon\":37.6,\"is_open\":1,\"takeout_only\":\"true\",\"called_phone\":null,\"unknown\":{\"a\":[1,2]},"
            + "\"time_breaks_str\":[\"12:00-13:00\",null,\"18:00-19:00\"],\"schedule_str\":\"9-21\"}";

    @Test
    public void parsesAndSerializesThroughLoganSquare() throws Exception {
        Venue venue = LoganSquare.parse(JSON, Venue.class);
        assertEquals("v1", venue.getId());
        assertEquals("Central", venue.getTitle());
        assertEquals(55.7, venue.getLat(), 1e-9);
        assertTrue(venue.isIs_open());
        assertTrue(venue.isTakeout_only());
        assertNull(venue.getCalledPhone());
        // The null entry of time_breaks_str is dropped, leaving only the two strings.
        assertEquals(Arrays.asList("12:00-13:00", "18:00-19:00"), venue.getTimeBreaksStr());
        assertEquals("9-21", venue.getScheduleString());

        // Serialises and parses again; title, lon and the time breaks must survive the round trip.
        Venue again = LoganSquare.parse(LoganSquare.serialize(venue), Venue.class);
        assertEquals(venue.getTitle(), again.getTitle());
        assertEquals(venue.getLon(), again.getLon(), 1e-9);
        assertEquals(venue.getTimeBreaksStr(), again.getTimeBreaksStr());
    }

    @Test
    public void nullAndNonObjectValuesGiveNull() throws Exception {
        assertNull(LoganSquare.parse("null", Venue.class));
        // An array where a venue object is expected gives null rather than an exception.
        assertNull(LoganSquare.parse("[1,2]", Venue.class));
        // The second venue carries only an id, and parseList still yields it in place.
        List<Venue> venues = LoganSquare.parseList("[" + JSON + ",{\"id\":\"v2\"}]", Venue.class);
        assertEquals("v2", venues.get(1).getId());
    }

    @Test
    public void nonArrayTimeBreaksReplaceTheDefaultWithNull() throws Exception {
        // A venue without time_breaks_str gets an empty list by default.
        assertTrue(LoganSquare.parse("{\"id\":\"v3\"}", Venue.class).getTimeBreaksStr().isEmpty());
        // A string in place of the time-breaks array sets them to null, and "no" reads as false
        // for is_open.
        Venue venue = LoganSquare.parse("{\"time_breaks_str\":\"12:00\",\"is_open\":\"no\"}", Venue.class);
        assertNull(venue.getTimeBreaksStr());
        assertFalse(venue.isIs_open());
        // A null time-breaks list is left out of the serialised JSON altogether.
        assertFalse(LoganSquare.serialize(venue).contains("time_breaks_str"));
    }
}
