/*
 * Runnable posted by FhdDownloadListener when the FHD file already exists; it keeps that listener
 * only to reach its activity, and when run it shows a short toast and changes no state.
 */
package hd.ihd.live.wallpapers.topwallpapers.activities;

import android.widget.Toast;

/**
 * Shows the "already exists" toast. It is posted to the main looper because Toast needs a Looper
 * thread.
 */
class FhdExistsToast implements Runnable {
        final FhdDownloadListener parent;

        FhdExistsToast(FhdDownloadListener fhdDownloadListener) {
            this.parent = fhdDownloadListener;
        }

        @Override // java.lang.Runnable
        public void run() {
            // The activity is the Context, so the toast is tied to the activity that owns the
            // listener.
            Toast.makeText(this.parent.activity, "Image Already Exists!", Toast.LENGTH_SHORT).show();
        }
    }
