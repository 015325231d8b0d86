/*
 * Facebook ad listener for the download path that reaches both the activity and the action through
 * the ImageDownloadCallback it wraps. A click only feeds the click limit. Dismissal counts the
 * shown ad and then hands the action to handleSaveOption, which scans or deletes the new file and
 * performs the action.
 */
package hd.ihd.live.wallpapers.topwallpapers.activities;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;

/**
 * Listens to the first Facebook interstitial shown after a finished download. Unlike the click
 * listeners, it finishes through handleSaveOption.
 */
class DownloadPrimaryAdListener extends AbstractAdListener {
        /**
         * Source of the activity and the action; the listener holds no other state.
         */
        final ImageDownloadCallback parent;

        DownloadPrimaryAdListener(ImageDownloadCallback imageDownloadCallback) {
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
            // If this call is removed, a downloaded image is never handled once this ad is
            // dismissed.
            this.parent.activity.handleSaveOption(this.parent.action);
        }
    }
