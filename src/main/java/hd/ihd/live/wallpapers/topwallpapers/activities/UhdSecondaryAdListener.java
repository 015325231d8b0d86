/*
 * Has the same callbacks as the primary listener, for the backup Facebook interstitial.
 * onAdClicked records the click with the activity. onInterstitialDismissed first counts the ad as
 * shown and then runs the action stored on the UhdDownloadListener. Because the counter is updated
 * first, an exception thrown by the action still leaves the ad counted.
 */
package hd.ihd.live.wallpapers.topwallpapers.activities;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;

/**
 * Same as the first Facebook listener, but for the second interstitial. It is used only when the
 * first one is not loaded or is invalidated.
 */
class UhdSecondaryAdListener extends AbstractAdListener {
        /**
         * Provides parent.activity and parent.action, both read only when a callback fires, so the
         * action that runs is the one held at dismissal.
         */
        final UhdDownloadListener parent;

        UhdSecondaryAdListener(UhdDownloadListener uhdDownloadListener) {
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
            // Passing true means an ad was shown. The deferred action runs right after.
            this.parent.activity.updateInterstitialCounter(true);
            // Without this call the action is lost whenever the second interstitial is the one
            // shown.
            this.parent.activity.performImageAction(this.parent.action);
        }
    }
