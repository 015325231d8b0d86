/*
 * Decides what happens after one image download started by ImageDisplayActivity.downloadImage
 * finishes. On success it records the download against currentPosition. It then either shows one
 * interstitial and leaves the remaining work to that ad's listener, or calls handleSaveOption with
 * the stored action at once. On failure it advances the activity's pendingOption counter and
 * rewrites imageUrl to the next host for the current quality. It then calls downloadImage again
 * with the same action. All download state lives in activity fields that this class reads and
 * rewrites directly, so those fields must be set before the download starts.
 */
package hd.ihd.live.wallpapers.topwallpapers.activities;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.unity3d.ads.UnityAds;

import com.downloader.Error;
import com.downloader.OnDownloadListener;

import hd.ihd.live.wallpapers.topwallpapers.R;

/**
 * Download callback. Success shows an optional interstitial and then handles the save. Failure
 * walks the host list through pendingOption.
 */
class ImageDownloadCallback implements OnDownloadListener {
        /**
         * The activity whose fields hold all the download state; this callback keeps none of its
         * own besides the action.
         */
        final ImageDisplayActivity        activity;

        /**
         * The operation the user asked for, passed unchanged through every retry and ad until
         * handleSaveOption receives it.
         */
        final String               action;

        ImageDownloadCallback(ImageDisplayActivity imageDisplayActivity, String action) {
            this.activity = imageDisplayActivity;
            this.action = action;
        }

        /**
         * Reached after any attempt in the retry chain succeeds, so pendingOption may be anywhere
         * from 0 to 4 on entry.
         */
        @Override // com.downloader.OnDownloadListener
        public void onDownloadComplete() {
            // Resetting pendingOption means the next download starts from the first host again.
            this.activity.pendingOption = 0;
            // Guards against a null list before the image at currentPosition is read.
            if (this.activity.images != null && this.activity.images.size() >= this.activity.currentPosition.intValue()) {
                // imageId takes the file name at currentPosition before the download count for
                // that same position is incremented.
                this.activity.imageId = this.activity.images.get(this.activity.currentPosition).getFileName();
                this.activity.incrementDownloadCount(this.activity.currentPosition);
            }
            // This runs before the eligibility checks below.
            this.activity.refreshInterstitialEligibility();
            // The same ad order as the click handlers is used: two Facebook interstitials, then
            // Unity, then none. Subscribers and pro purchasers go straight to handleSaveOption.
            if (this.activity.fbInterstitialAd != null && this.activity.canShowFbInterstitial() && this.activity.fbInterstitialAd.isAdLoaded() && !this.activity.fbInterstitialAd.isAdInvalidated() && this.activity.showInterstitial && !this.activity.isSubscriptionActive() && !this.activity.prefs.getBoolean("PROVERSIONPURCHASED", false)) {
                this.activity.fbInterstitialAd.show();
                // Handling is deferred to the listener passed in this load config, which runs when
                // an interstitial is dismissed.
                this.activity.fbInterstitialAd.loadAd(this.activity.fbInterstitialAd.buildLoadAdConfig().withAdListener(new DownloadPrimaryAdListener(this)).build());
            } else if (this.activity.fbInterstitialAd2 != null && this.activity.canShowFbInterstitial() && this.activity.fbInterstitialAd2.isAdLoaded() && !this.activity.fbInterstitialAd2.isAdInvalidated() && this.activity.showInterstitial && !this.activity.isSubscriptionActive() && !this.activity.prefs.getBoolean("PROVERSIONPURCHASED", false)) {
                this.activity.fbInterstitialAd2.show();
                // The second Facebook slot is reached only when the first is null, not loaded,
                // invalidated or blocked by a shared check. Its listener takes over in the same
                // way.
                this.activity.fbInterstitialAd2.loadAd(this.activity.fbInterstitialAd2.buildLoadAdConfig().withAdListener(new DownloadSecondaryAdListener(this)).build());
            } else if (UnityAds.isReady(this.activity.getString(R.string.unity_interstitial_id)) && this.activity.showInterstitial && !this.activity.isSubscriptionActive() && !this.activity.prefs.getBoolean("PROVERSIONPURCHASED", false)) {
                // The listener is added before show so the finish event is not missed.
                UnityAds.addListener(new DownloadUnityAdListener(this));
                // No save call is made here in this branch; after show, the added listener is the
                // only remaining path.
                UnityAds.show(this.activity, this.activity.getString(R.string.unity_interstitial_id));
            } else {
                // Passing false records that no ad was shown for this download.
                this.activity.updateInterstitialCounter(false);
                // preloadAds runs before the save, in the same order the UHD click handler uses
                // before its action.
                this.activity.preloadAds();
                // Only this no-ad branch calls handleSaveOption directly.
                this.activity.handleSaveOption(this.action);
            }
        }

        @Override // com.downloader.OnDownloadListener
        public void onError(Error error) {
            // Each failure adds one to pendingOption: 1 is the mirror, 2 is the www primary, 3 is
            // the www mirror. At 4 no case matches, so the www mirror is tried once more. The next
            // failure reaches this branch.
            if (this.activity.pendingOption >= 4) {
                // Both resets return the chain to its start for the next attempt. The URL is reset
                // to the Full_HD primary whatever the quality.
                this.activity.pendingOption = 0;
                this.activity.imageUrl = "https://images-primary.example/staticwallpapers/images/Full_HD/" + this.activity.images.get(this.activity.currentPosition).getFileName();
                // The loading dialog is closed before the toast so the user can act again.
                this.activity.loadingDialog.dismiss();
                try {
                    // The toast is posted only while isActive is set. Any failure while posting is
                    // logged and does not stop the permission check below.
                    if (this.activity.isActive) {
                        // Posting to the main looper makes the toast run on the UI thread,
                        // whichever thread reports the error.
                        new Handler(Looper.getMainLooper()).post(new DownloadErrorToast(this));
                    }
                } catch (Exception e2) {
                    // Concatenating with "" turns a null message into the text null, so Log.e
                    // always gets a string.
                    Log.e("LIVEWALLPAPERLOG", "" + e2.getMessage());
                }
                // When storage permissions are missing they are requested with request code 1, so
                // a later attempt may be able to write.
                if (!this.activity.hasStoragePermission()) {
                    androidx.core.app.ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 1);
                }
                // Trace: the primary fails (0→1, mirror), the mirror fails (→2, www primary), the
                // www primary fails (→3, www mirror), and the www mirror fails (→4, same URL
                // again). When that fails too, this return ends the chain with no further
                // download.
                return;
            }
            // Retry the download from the next mirror host
            this.activity.pendingOption++;
            // A null quality falls back to the Full_HD list. Any quality other than "fhd" uses the
            // UHD list.
            if (this.activity.quality != null) {
                if (this.activity.quality.equals("fhd")) {
                    // pendingOption has already been incremented, so case 1 is the first retry
                    // after the primary host failed.
                    switch (this.activity.pendingOption) {
                        case 1: {
                            this.activity.imageUrl = "https://images-mirror.example/images/Full_HD/" + this.activity.images.get(this.activity.currentPosition).getFileName();
                            break;
                        }
                        case 2: {
                            this.activity.imageUrl = "https://www.images-primary.example/staticwallpapers/images/Full_HD/" + this.activity.images.get(this.activity.currentPosition).getFileName();
                            break;
                        }
                        case 3: {
                            this.activity.imageUrl = "https://www.images-mirror.example/images/Full_HD/" + this.activity.images.get(this.activity.currentPosition).getFileName();
                            break;
                        }
                    }
                } else {
                    // Any non-fhd value, such as the "uhd" set by the UHD button, takes the UHD
                    // folder on the same hosts.
                    switch (this.activity.pendingOption) {
                        case 1: {
                            this.activity.imageUrl = "https://images-mirror.example/images/UHD/" + this.activity.images.get(this.activity.currentPosition).getFileName();
                            break;
                        }
                        case 2: {
                            this.activity.imageUrl = "https://www.images-primary.example/staticwallpapers/images/UHD/" + this.activity.images.get(this.activity.currentPosition).getFileName();
                            break;
                        }
                        case 3: {
                            this.activity.imageUrl = "https://www.images-mirror.example/images/UHD/" + this.activity.images.get(this.activity.currentPosition).getFileName();
                            break;
                        }
                    }
                }
            } else {
                // The hosts and the Full_HD folder are the same as in the fhd branch.
                switch (this.activity.pendingOption) {
                    case 1: {
                        this.activity.imageUrl = "https://images-mirror.example/images/Full_HD/" + this.activity.images.get(this.activity.currentPosition).getFileName();
                        break;
                    }
                    case 2: {
                        this.activity.imageUrl = "https://www.images-primary.example/staticwallpapers/images/Full_HD/" + this.activity.images.get(this.activity.currentPosition).getFileName();
                        break;
                    }
                    case 3: {
                        this.activity.imageUrl = "https://www.images-mirror.example/images/Full_HD/" + this.activity.images.get(this.activity.currentPosition).getFileName();
                        break;
                    }
                }
            }
            // A loading UI is set up only when progressBar is null, so retries do not stack
            // dialogs.
            if (this.activity.progressBar == null) {
                this.activity.setupLoadingDialog();
            }
            // The same action is passed on, so a later success still ends in handleSaveOption for
            // the original request.
            this.activity.downloadImage(this.action);
        }
    }
