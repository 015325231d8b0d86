/*
 * Holds a UhdDownloadListener and, when run, shows a short "Image Already Exists!" toast against
 * that listener's activity. Nothing is shown until some thread executes run.
 */
package hd.ihd.live.wallpapers.topwallpapers.activities;

import android.widget.Toast;

/**
 * Shows the "already exists" toast. It is a Runnable so it can be posted to the main looper,
 * because Toast needs a thread with a Looper.
 */
class UhdExistsToast implements Runnable {
        /**
         * Only its activity field is read, and only when run executes.
         */
        final UhdDownloadListener parent;

        UhdExistsToast(UhdDownloadListener uhdDownloadListener) {
            this.parent = uhdDownloadListener;
        }

        @Override // java.lang.Runnable
        public void run() {
            // The activity is the Context, so the toast is tied to the activity that owns the
            // listener.
            Toast.makeText(this.parent.activity, "Image Already Exists!", Toast.LENGTH_SHORT).show();
        }
    }
