/*
 * Stand-in for Fabric and Crashlytics crash reporting (io.fabric, com.crashlytics), which no
 * registry here serves: the kits are accepted and nothing is reported.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
