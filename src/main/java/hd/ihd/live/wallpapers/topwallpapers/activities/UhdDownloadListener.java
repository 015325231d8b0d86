/*
 * Handles a tap on the UHD option for the image at currentPosition. It sets quality to "uhd",
 * builds the target file path and asks the activity to look the image up in MediaStore. If the
 * image is missing, it starts a download from the UHD primary host and hands the action to the
 * download's completion. If the image is present, SAVETOSDCARD only reports it, and any other
 * action runs through performImageAction, directly or after one interstitial whose listener takes
 * over.
 */
package hd.ihd.live.wallpapers.topwallpapers.activities;

import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.unity3d.ads.UnityAds;

import hd.ihd.live.wallpapers.topwallpapers.R;

import java.io.File;

/**
 * Click handler for the UHD button. It downloads the image if it is missing; otherwise it runs the
 * action behind an optional interstitial.
 */
class UhdDownloadListener implements View.OnClickListener {
        final ImageDisplayActivity        activity;
        /**
         * Fixed at construction; compared with SAVETOSDCARD and then passed to downloadImage or
         * performImageAction.
         */
        final String               action;

        UhdDownloadListener(ImageDisplayActivity imageDisplayActivity, String action) {
            this.activity = imageDisplayActivity;
            this.action = action;
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            // The download error callback checks quality. Any value other than "fhd" selects the
            // UHD mirror list, so this must be set before the download starts.
            this.activity.quality = "uhd";
            // Falls back to the data directory when no external storage directory is returned.
            // Example: fileName "a.jpg" gives <root>/Pictures/<foldername>/_uhda.jpg.
            if (Environment.getExternalStorageDirectory() != null) {
                this.activity.imageFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Pictures" + File.separator + this.activity.getResources().getString(R.string.foldername) + File.separator + "_" + this.activity.quality + this.activity.images.get(this.activity.currentPosition).getFileName());
            } else {
                this.activity.imageFile = new File(Environment.getDataDirectory().getAbsolutePath() + File.separator + "Pictures" + File.separator + this.activity.getResources().getString(R.string.foldername) + File.separator + "_" + this.activity.quality + this.activity.images.get(this.activity.currentPosition).getFileName());
            }
            // This must run before mediaFound is read on the next line.
            this.activity.checkImageInMediaStore();
            // On API 29 and above the MediaStore lookup decides whether the image exists; below 29
            // the file on disk decides. Both checks must say "missing" before a download starts.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !this.activity.mediaFound) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !this.activity.imageFile.exists())) {
                // The options dialog is closed before the loading dialog is set up, so the two are
                // never on screen together.
                this.activity.optionsDialog.dismiss();
                // This is the first host in the retry chain. On failure the callback moves through
                // the mirrors using pendingOption.
                this.activity.imageUrl = "https://images-primary.example/staticwallpapers/images/UHD/" + this.activity.images.get(this.activity.currentPosition).getFileName();
                this.activity.setupLoadingDialog();
                // The action goes with the download and runs from the download callback, not from
                // here.
                this.activity.downloadImage(this.action);
                return;
            }
            // dismissDialogs runs on every path where the image is already present, including the
            // SAVETOSDCARD returns.
            this.activity.dismissDialogs();
            // When the image already exists, SAVETOSDCARD only shows a toast. It shows no ad and
            // runs no action.
            if (this.action.equals("SAVETOSDCARD")) {
                // The toast is posted only while isActive is set.
                if (this.activity.isActive) {
                    new Handler(Looper.getMainLooper()).post(new UhdExistsToast(this));
                    return;
                }
                return;
            }
            // This runs before the eligibility checks below.
            this.activity.refreshInterstitialEligibility();
            // Ads are tried in order: first Facebook interstitial, second Facebook interstitial,
            // then Unity. Subscribers and pro purchasers skip all of them, and the action runs at
            // once.
            if (this.activity.fbInterstitialAd != null && this.activity.canShowFbInterstitial() && this.activity.fbInterstitialAd.isAdLoaded() && !this.activity.fbInterstitialAd.isAdInvalidated() && this.activity.showInterstitial && !this.activity.isSubscriptionActive() && !this.activity.prefs.getBoolean("PROVERSIONPURCHASED", false)) {
                this.activity.fbInterstitialAd.show();
                // The action is not run here. It runs from the listener passed in this load config
                // when an interstitial is dismissed.
                this.activity.fbInterstitialAd.loadAd(this.activity.fbInterstitialAd.buildLoadAdConfig().withAdListener(new UhdPrimaryAdListener(this)).build());
            } else if (this.activity.fbInterstitialAd2 != null && this.activity.canShowFbInterstitial() && this.activity.fbInterstitialAd2.isAdLoaded() && !this.activity.fbInterstitialAd2.isAdInvalidated() && this.activity.showInterstitial && !this.activity.isSubscriptionActive() && !this.activity.prefs.getBoolean("PROVERSIONPURCHASED", false)) {
                this.activity.fbInterstitialAd2.show();
                // Reached only when the first slot fails a check; canShowFbInterstitial, the
                // subscription and the pro flag are evaluated again for this slot.
                this.activity.fbInterstitialAd2.loadAd(this.activity.fbInterstitialAd2.buildLoadAdConfig().withAdListener(new UhdSecondaryAdListener(this)).build());
            } else if (UnityAds.isReady(this.activity.getString(R.string.unity_interstitial_id)) && this.activity.showInterstitial && !this.activity.isSubscriptionActive() && !this.activity.prefs.getBoolean("PROVERSIONPURCHASED", false)) {
                // The listener is added before show so the finish event is not missed.
                UnityAds.addListener(new UhdUnityAdListener(this));
                UnityAds.show(this.activity, this.activity.getString(R.string.unity_interstitial_id));
            } else {
                // Passing false records that no ad was shown on this click.
                this.activity.updateInterstitialCounter(false);
                this.activity.preloadAds();
                // Unlike the download path, which goes through handleSaveOption from the callback,
                // the action runs here at once via performImageAction.
                this.activity.performImageAction(this.action);
            }
        }
    }
