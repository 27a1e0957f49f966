// Stand-in for the Google Analytics SDK's tracker: the app only holds it, and it sends nothing.
package com.google.android.gms.analytics;

/**
 * Empty in this stub, unlike the SDK's Tracker, which has send and set methods.
 */
public class Tracker {
}
