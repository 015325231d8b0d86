/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), which no registry serves: a plain
 * stand-in that lets the app's ad code run. Loads always succeed and shows are reported at once.
 */
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    /**
     * Empty here, unlike the real SDK's initialization.
     */
    public static void initialize(Context context) {
    }
}
