/*
 * Stand-in for the Crashlytics crash-reporting kit, which is not served: it reports nothing.
 * BelranoApplication only creates one and hands it to Fabric.with.
 */
package com.crashlytics.android;

public class Crashlytics {
}
