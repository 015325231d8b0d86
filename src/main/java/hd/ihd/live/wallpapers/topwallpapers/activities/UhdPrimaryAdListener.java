/*
 * Passes a Facebook interstitial's callbacks back to the activity held by a UhdDownloadListener. A
 * click is recorded. On dismissal, the shown ad is counted and then the listener's stored action
 * runs. The listener reads parent.activity and parent.action only when a callback fires, so both
 * must be set before the ad is dismissed.
 */
package hd.ihd.live.wallpapers.topwallpapers.activities;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;

/**
 * Listens to the first Facebook interstitial started from the UHD button. It runs the user's
 * action only after the ad is dismissed.
 */
class UhdPrimaryAdListener extends AbstractAdListener {
        /**
         * Supplies the activity and the deferred action. They are read at callback time, not
         * copied, so whatever action it holds at dismissal is the one that runs.
         */
        final UhdDownloadListener parent;

        UhdPrimaryAdListener(UhdDownloadListener uhdDownloadListener) {
            this.parent = uhdDownloadListener;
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
            // Passing true means an ad was actually shown. The no-ad path passes false.
            this.parent.activity.updateInterstitialCounter(true);
            // The action deferred by the click handler runs here. If this call is removed, the
            // action never runs after this ad.
            this.parent.activity.performImageAction(this.parent.action);
        }
    }
