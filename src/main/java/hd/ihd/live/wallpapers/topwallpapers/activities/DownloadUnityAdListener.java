/*
 * Unity Ads listener for the download path, reaching the activity and action through the wrapped
 * ImageDownloadCallback. Start and ready events are ignored; only a finish on the interstitial
 * placement or an error moves the flow on. Finish counts the ad, calls handleSaveOption, preloads
 * and unregisters; error unregisters and calls handleSaveOption without counting the ad or
 * preloading.
 */
package hd.ihd.live.wallpapers.topwallpapers.activities;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import hd.ihd.live.wallpapers.topwallpapers.R;

/**
 * The Unity fallback after a finished download. It is removed after one finish or error so
 * handleSaveOption runs at most once.
 */
class DownloadUnityAdListener implements IUnityAdsListener {
        final ImageDownloadCallback parent;

        DownloadUnityAdListener(ImageDownloadCallback imageDownloadCallback) {
            this.parent = imageDownloadCallback;
        }

        /**
         * Start and ready events carry nothing this flow uses; it waits for finish or error.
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
            // continue. Any FinishState, including skipped, proceeds.
            if (placementId.equals(this.parent.activity.getString(R.string.unity_interstitial_id))) {
                this.parent.activity.updateInterstitialCounter(true);
                this.parent.activity.handleSaveOption(this.parent.action);
                // Ads are preloaded after handling so the next download finds one ready.
                this.parent.activity.preloadAds();
                // Removing the listener stops a later show from handling this download again.
                UnityAds.removeListener(this);
            }
        }

        @Override // com.unity3d.ads.IUnityAdsListener
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            // On error the listener is dropped and the finished download is handled without the
            // ad, once.
            UnityAds.removeListener(this);
            // The ad counter is left unchanged on this path, and no preload follows.
            this.parent.activity.handleSaveOption(this.parent.action);
        }
    }
