/*
 * Builds an identifying string from the device model, SDK level and Android release, followed by
 * fixed version numbers.
 */
package hd.ihd.live.wallpapers.topwallpapers.utils;

import android.os.Build;

public class UserAgent {

    public static String userAgent() {
        StringBuilder tmp = new StringBuilder();
        tmp.append("(")
                .append(Build.MODEL)
                .append("/")
                .append(Build.VERSION.SDK_INT)
                .append("(")
                .append(Build.VERSION.RELEASE)
                .append(")/24")
                .append("(1.3.6")
                .append(".1")
                .append("))");

        return tmp.toString();
    }
}
