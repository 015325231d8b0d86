/* Stand-in for Facebook Audience Network's load error (see AudienceNetworkAds); loads never fail here. */
package com.facebook.ads;

public class AdError {
}
