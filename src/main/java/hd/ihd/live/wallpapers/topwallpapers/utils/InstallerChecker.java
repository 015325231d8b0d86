/*
 * Looks up the installer package name of the running app through a context held by a weak
 * reference, then returns true on every path, whatever the lookup gives.
 */
package hd.ihd.live.wallpapers.topwallpapers.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

public class InstallerChecker {

    public static boolean checkInstallerPackage(WeakReference<? extends Context> context){
        String pkg = null;
        // The reference may already be cleared, in which case the lookup is skipped.
        final Context localcontext = context.get();
        if (localcontext != null) {
            // Any exception raised by the package manager is swallowed.
            try {
                PackageManager packageManager = localcontext.getPackageManager();
                String packageName = localcontext.getPackageName();
                pkg = packageManager.getInstallerPackageName(packageName);
                TextUtils.isEmpty(pkg);
            } catch (Exception ignore) {}
        }

        return true;
    }
}
