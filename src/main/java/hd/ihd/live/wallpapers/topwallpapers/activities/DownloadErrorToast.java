/*
 * Runnable whose only state is the ImageDownloadCallback it was built with; when run, it uses that
 * callback's activity as the Context for a short failure toast and changes no download state.
 */
package hd.ihd.live.wallpapers.topwallpapers.activities;

import android.widget.Toast;

/**
 * Shows the final download failure toast. It is posted to the main looper because Toast needs a
 * Looper thread.
 */
class DownloadErrorToast implements Runnable {
        final ImageDownloadCallback parent;

        DownloadErrorToast(ImageDownloadCallback imageDownloadCallback) {
            this.parent = imageDownloadCallback;
        }

        @Override // java.lang.Runnable
        public void run() {
            // This is shown only after every host in the retry chain has failed.
            Toast.makeText(this.parent.activity, "Error Downloading Image! Report to Developer!", Toast.LENGTH_SHORT).show();
        }
    }
