/*
 * A single process-wide setting for the server root, which a JVM system property can override at
 * launch.
 */
package com.jalrafen.coffee_automatization;

public class Finals {

    /**
     * Root of every backend URL in Constants. Taken from the "coffee.base_url" system property,
     * read once when this class is loaded; without it the app talks to a server on the loopback
     * address. It starts with "http://" and ends with "/".
     */
    public static final String BASE_URL = System.getProperty("coffee.base_url", "http://127.0.0.1:8080/");
}
