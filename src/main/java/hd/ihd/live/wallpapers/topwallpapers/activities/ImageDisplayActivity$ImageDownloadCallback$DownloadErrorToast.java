package hd.ihd.live.wallpapers.topwallpapers.activities;

import android.widget.Toast;

/**
 * Shows the final download failure toast. It is posted to the main looper because Toast needs a
 * Looper thread.
 */
class ImageDisplayActivity$ImageDownloadCallback$DownloadErrorToast implements Runnable {
        final ImageDisplayActivity$ImageDownloadCallback parent;

        ImageDisplayActivity$ImageDownloadCallback$DownloadErrorToast(ImageDisplayActivity$ImageDownloadCallback imageDownloadCallback) {
            this.parent = imageDownloadCallback;
        }

        @Override // java.lang.Runnable
        public void run() {
            // This is shown only after every host in the retry chain has failed.
            Toast.makeText(this.parent.activity, "Error Downloading Image! Report to Developer!", Toast.LENGTH_SHORT).show();
        }
    }
