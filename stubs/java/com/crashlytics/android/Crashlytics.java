// Stand-in for the Crashlytics crash-reporting kit (not served by a registry): handed to Fabric.with only.
package com.crashlytics.android;

/**
 * Empty, unlike the real kit with logException.
 */
public class Crashlytics {
}
