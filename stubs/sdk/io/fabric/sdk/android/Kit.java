/*
 * Stand-in for Fabric and Crashlytics crash reporting (io.fabric, com.crashlytics), which no
 * registry here serves: the kits are accepted and nothing is reported.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
