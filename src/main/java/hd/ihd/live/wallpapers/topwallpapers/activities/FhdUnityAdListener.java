/*
 * Unity Ads listener for the FHD button, reaching the activity and action through the wrapped
 * FhdDownloadListener. Only two events matter: a finish on the interstitial placement counts the
 * ad, performs the action on the existing file, preloads and unregisters, while an error only
 * unregisters.
 */
package hd.ihd.live.wallpapers.topwallpapers.activities;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import hd.ihd.live.wallpapers.topwallpapers.R;

/**
 * The Unity fallback for the FHD button. It is added just before show and removed after use so the
 * deferred action runs once.
 */
class FhdUnityAdListener implements IUnityAdsListener {
        /**
         * Source of the activity and the deferred action.
         */
        final FhdDownloadListener parent;

        FhdUnityAdListener(FhdDownloadListener fhdDownloadListener) {
            this.parent = fhdDownloadListener;
        }

        /**
         * Start and ready events are ignored; the flow waits for finish or error.
         */
        @Override // com.unity3d.ads.IUnityAdsListener
        public void onUnityAdsStart(String placementId) {
        }

        @Override // com.unity3d.ads.IUnityAdsListener
        public void onUnityAdsReady(String placementId) {
        }

        @Override // com.unity3d.ads.IUnityAdsListener
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
            // UnityAds listeners hear every placement, so only the interstitial placement may
            // trigger the action. Any FinishState, including skipped, proceeds.
            if (placementId.equals(this.parent.activity.getString(R.string.unity_interstitial_id))) {
                // Counting before the action matches the Facebook listeners, so showInterstitial
                // is refreshed before the next click.
                this.parent.activity.updateInterstitialCounter(true);
                this.parent.activity.performImageAction(this.parent.action);
                // Ads are preloaded after the action so the next click finds one ready.
                this.parent.activity.preloadAds();
                // Removing the listener stops a later show from running this action a second time.
                UnityAds.removeListener(this);
            }
        }

        @Override // com.unity3d.ads.IUnityAdsListener
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            // On error the listener is dropped and the action does not run. The user has to click
            // again.
            UnityAds.removeListener(this);
        }
    }
