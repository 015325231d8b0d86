/*
 * Stand-in for Firebase Analytics: the app only obtains the instance at start, and the real client
 * needs this product's Firebase project and Google's servers, which can't be had here.
 */
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }
}
