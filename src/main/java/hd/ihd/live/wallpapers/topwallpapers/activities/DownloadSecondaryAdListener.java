/*
 * Facebook ad listener for the second interstitial on the download path, reaching the activity and
 * action through the wrapped ImageDownloadCallback. It behaves like the first listener: a click is
 * recorded for the click limit, and dismissal counts the ad and calls handleSaveOption with the
 * pending action.
 */
package hd.ihd.live.wallpapers.topwallpapers.activities;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;

/**
 * Listens to the second Facebook interstitial after a finished download. It is used only when the
 * first interstitial cannot show.
 */
class DownloadSecondaryAdListener extends AbstractAdListener {
        /**
         * The callback that created this listener; its action is passed on at dismissal.
         */
        final ImageDownloadCallback parent;

        DownloadSecondaryAdListener(ImageDownloadCallback imageDownloadCallback) {
            this.parent = imageDownloadCallback;
        }

        @Override // com.facebook.ads.AbstractAdListener, com.facebook.ads.AdListener
        public void onAdClicked(Ad ad) {
            super.onAdClicked(ad);
            // Records clicks for the activity's interstitial limits. The ad flow is unchanged by a
            // click.
            this.parent.activity.recordFbInterstitialClick();
        }

        @Override // com.facebook.ads.AbstractAdListener, com.facebook.ads.InterstitialAdListener
        public void onInterstitialDismissed(Ad ad) {
            super.onInterstitialDismissed(ad);
            // Passing true means an ad was shown. The save handling runs right after.
            this.parent.activity.updateInterstitialCounter(true);
            // Without this call the downloaded image is left unhandled when this ad is the one
            // shown.
            this.parent.activity.handleSaveOption(this.parent.action);
        }
    }
