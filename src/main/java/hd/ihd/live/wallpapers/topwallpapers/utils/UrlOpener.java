/*
 * Opens a URI in Chrome Custom Tabs when Chrome is installed with a major version above 45, and
 * otherwise with a plain ACTION_VIEW intent. The major version is the part of versionName before
 * the first dot. Any exception while parsing that version or launching the tab also falls back to
 * the plain intent.
 */
package hd.ihd.live.wallpapers.topwallpapers.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsIntent;

import java.util.List;

public class UrlOpener {

    public static void openUrl(Context context,Uri uri) {
        PackageInfo webViewPackageInfo = null;
        try {
            // NameNotFoundException means Chrome is not installed, which leaves the info null and
            // takes the plain-intent branch.
            webViewPackageInfo = context.getPackageManager().getPackageInfo("com.android.chrome", 0);
        } catch (PackageManager.NameNotFoundException nnfe) {
        }

        if(webViewPackageInfo != null) {
            try {
                // For versionName 80.0.3987.99, i is 2 and the major version is 80; a name without
                // a dot gives -1, substring throws, and the catch opens the plain intent.
                int i =webViewPackageInfo.versionName.indexOf(".");
                if(Integer.parseInt(webViewPackageInfo.versionName.substring(0,i))>45) {
                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                    customTabsIntent.intent.setData(uri);

                    // If Chrome is among the activities that can handle the tab's view intent, the
                    // intent is pinned to Chrome so no other handler is chosen.
                    List<ResolveInfo> resList = context.getPackageManager()
                            .queryIntentActivities(customTabsIntent.intent, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo info : resList) {
                        if (TextUtils.equals(info.activityInfo.packageName, "com.android.chrome")) {
                            customTabsIntent.intent.setPackage("com.android.chrome");
                        }
                    }
                    customTabsIntent.launchUrl(context, uri);
                }else{
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(webIntent);
                }
            } catch (Exception e) {
                // This startActivity is outside any try, so an ActivityNotFoundException here
                // reaches the caller.
                Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(webIntent);
            }
        }else{
            Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(webIntent);
        }
    }
}
