/*
 * Stand-in for Fabric and Crashlytics crash reporting (io.fabric, com.crashlytics), which no
 * registry here serves: the kits are accepted and nothing is reported.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
