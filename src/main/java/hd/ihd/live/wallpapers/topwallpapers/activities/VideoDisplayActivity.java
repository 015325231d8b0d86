/*
 * Drives the live wallpaper preview screen. onCreate reads the id, derives the local .mp4 path and
 * the thumbnail, wires the three buttons and, for free users, creates the ad objects. Download and
 * Set both pass through runAfterInterstitial, which either shows an interstitial and defers the
 * action until it is dismissed, or runs the action at once. Set then chains downloadVideo into
 * setAsLiveWallpaper through the next callback. State lives in one preferences file, which holds
 * the pro and subscription flags, the favourite set and the keys the live wallpaper service reads.
 */
package hd.ihd.live.wallpapers.topwallpapers.activities;

import android.annotation.SuppressLint;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAd;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.VideoLiveWallpaperService;
import hd.ihd.live.wallpapers.topwallpapers.application.AdLoader;
import hd.ihd.live.wallpapers.topwallpapers.utils.InstallerChecker;
import hd.ihd.live.wallpapers.topwallpapers.utils.ThemePreferences;
import hd.ihd.live.wallpapers.topwallpapers.utils.TimeOfDayPrefs;
import hd.ihd.live.wallpapers.topwallpapers.utils.UserAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * Preview of one live wallpaper (extra IMAGEID; TALLVIDEO "yes" fills the screen, anything else
 * fits in it): downloads its video into the private folder the live wallpaper changer lists, sets
 * it as the live wallpaper, and keeps it among the favourites. For a free user, Download and Set
 * may first show an interstitial, on the counts the live frequency list (ADFREQARRAYLIVE) names,
 * through the wallpaper viewer's gating.
 */
public class VideoDisplayActivity extends AppCompatActivity {

    /**
     * This is the base for thumbnails; imageId plus ".jpg" is appended to it.
     */
    private static final String THUMB_URL = "https://mirror-alpha.example/livewallpapers/live_thumb/";
    private static final String VIDEO_URL = "https://mirror-alpha.example/livewallpapers/videos/";

    /**
     * This is the private preferences file named by R.string.pref_label, and every flag and set
     * this screen reads or writes lives in it.
     */
    private SharedPreferences prefs;
    private String imageId;
    /**
     * This is the target of the download, and whether the file exists is the only test for
     * "already downloaded".
     */
    private File videoFile;
    private Button favoriteButton;
    /**
     * It is null for pro users and subscribers, which is how preloadAds and runAfterInterstitial
     * skip Facebook for them. It is destroyed in onDestroy.
     */
    private InterstitialAd fbInterstitialAd;
    /**
     * This is the Application cast to AdLoader. It is null for pro users, which turns the banner
     * calls in onResume and onPause into no-ops.
     */
    private AdLoader adLoader;
    private RelativeLayout adContainer;

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemePreferences themePreferences = new ThemePreferences(this);
        // The theme must be set before setContentView so the inflated views use it. The saved
        // value is a style name resolved at run time, and if anything in that lookup throws,
        // DarkGreyTheme is used.
        try {
            setTheme(getResources().getIdentifier(themePreferences.getTheme(), "style", getPackageName()));
        } catch (Exception e) {
            setTheme(R.style.DarkGreyTheme);
        }
        setContentView(R.layout.activity_video_display);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Live Wallpaper");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        prefs = getSharedPreferences(getString(R.string.pref_label), Context.MODE_PRIVATE);

        // With no IMAGEID extra this is null, and string concatenation then yields the file name
        // null.mp4.
        imageId = getIntent().getStringExtra("IMAGEID");
        // The folder LiveWallpaperRotator and VideoLiveWallpaperService read the videos from.
        File videoDirectory = new ContextWrapper(this).getDir(getFilesDir().getName(), Context.MODE_PRIVATE);
        videoFile = new File(videoDirectory, imageId + ".mp4");

        ImageView videoPreview = findViewById(R.id.video_preview);
        // Only the exact string "yes" selects CENTER_CROP. Null or any other value, "Yes"
        // included, gets FIT_CENTER.
        if ("yes".equals(getIntent().getStringExtra("TALLVIDEO"))) {
            videoPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            videoPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        Glide.with(this).load(THUMB_URL + imageId + ".jpg").into(videoPreview);

        findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With next null, an existing file only produces the "Already Downloaded" toast.
                runAfterInterstitial(new Runnable() {
                    @Override
                    public void run() {
                        downloadVideo(null);
                    }
                });
            }
        });
        findViewById(R.id.btn_set_live_wallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runAfterInterstitial(new Runnable() {
                    @Override
                    public void run() {
                        // Set downloads if needed and switches the wallpaper only after the
                        // download succeeds, so a failed download leaves the wallpaper unchanged.
                        downloadVideo(new Runnable() {
                            @Override
                            public void run() {
                                setAsLiveWallpaper();
                            }
                        });
                    }
                });
            }
        });
        favoriteButton = findViewById(R.id.btn_favorite);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite();
            }
        });
        updateFavoriteButton();

        // Pro users get neither a banner nor interstitial objects. Subscribers get the banner
        // loader but no interstitials.
        if (!prefs.getBoolean("PROVERSIONPURCHASED", false)) {
            adLoader = (AdLoader) getApplication();
            adContainer = findViewById(R.id.adViewContainer);
            if (!ImageDisplayActivity.isSubscriptionActive(prefs)) {
                // The finterstitialadid preference, when present, overrides the placement id from
                // resources.
                fbInterstitialAd = new InterstitialAd(getApplicationContext(), prefs.getString("finterstitialadid", getString(R.string.fb_interstitial)));
                // UnityAds is process-wide, and the isInitialized guard keeps it from being
                // initialised again by a later instance of this screen.
                if (!UnityAds.isInitialized()) UnityAds.initialize(this, getString(R.string.unity_app_id));
                preloadAds();
            }
        }
    }

    private void preloadAds() {
        // Nothing is loaded unless InstallerChecker approves. When it does, Facebook reloads only
        // when no ad is loaded or the loaded one is invalidated, and Unity loads only when its
        // placement is not ready, so repeated calls don't reload a usable ad.
        if (InstallerChecker.checkInstallerPackage(new WeakReference<>(getApplicationContext()))) {
            if (fbInterstitialAd != null && (!fbInterstitialAd.isAdLoaded() || fbInterstitialAd.isAdInvalidated())) {
                fbInterstitialAd.loadAd();
            }
            if (!UnityAds.isReady(getString(R.string.unity_interstitial_id))) {
                UnityAds.load(getString(R.string.unity_interstitial_id));
            }
        }
    }

    /**
     * Shows the Facebook or else the Unity interstitial when the live frequency list makes this
     * action's count due, and runs action once it is dismissed; with no interstitial the action
     * runs at once. Subscribers and pro users never see one.
     */
    private void runAfterInterstitial(final Runnable action) {
        // This is computed once at click time and captured by the listeners, so the count recorded
        // after the ad uses this same decision.
        final boolean due = ImageDisplayActivity.isInterstitialDue(this, prefs, "ADFREQARRAYLIVE", R.array.adtoshow_live);
        // The flags are rechecked at click time, so a subscription or purchase recorded after
        // onCreate suppresses the interstitial even though the ad objects exist.
        boolean free = !ImageDisplayActivity.isSubscriptionActive(prefs) && !prefs.getBoolean("PROVERSIONPURCHASED", false);
        // Facebook is tried first. It needs an ad object, the click limit in
        // canShowFbInterstitial, a loaded and valid ad, a due count and a free user.
        if (fbInterstitialAd != null && ImageDisplayActivity.canShowFbInterstitial(prefs) && fbInterstitialAd.isAdLoaded() && !fbInterstitialAd.isAdInvalidated() && due && free) {
            fbInterstitialAd.show();
            // The listener is attached through a new loadAd call issued right after show, and it
            // is this listener that runs the action on dismissal. If no dismissal reaches it, the
            // action does not run.
            fbInterstitialAd.loadAd(fbInterstitialAd.buildLoadAdConfig().withAdListener(new AbstractAdListener() {
                @Override
                public void onAdClicked(Ad ad) {
                    super.onAdClicked(ad);
                    ImageDisplayActivity.recordFbInterstitialClick(prefs);
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    super.onInterstitialDismissed(ad);
                    // Passing true marks that an ad was shown, unlike the false passed on the path
                    // with no ad.
                    ImageDisplayActivity.countInterstitialAction(prefs, due, true);
                    action.run();
                }
            }).build());
        } else if (UnityAds.isReady(getString(R.string.unity_interstitial_id)) && due && free) {
            // Unity listeners are global, so this one filters by placement and removes itself
            // after the first matching finish or after any error.
            UnityAds.addListener(new IUnityAdsListener() {
                @Override
                public void onUnityAdsReady(String placementId) {
                }

                @Override
                public void onUnityAdsStart(String placementId) {
                }

                @Override
                public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
                    if (placementId.equals(getString(R.string.unity_interstitial_id))) {
                        ImageDisplayActivity.countInterstitialAction(prefs, due, true);
                        action.run();
                        preloadAds();
                        // Removal keeps a later Unity show from running this action a second time.
                        UnityAds.removeListener(this);
                    }
                }

                @Override
                public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
                    UnityAds.removeListener(this);
                }
            });
            UnityAds.show(this, getString(R.string.unity_interstitial_id));
        } else {
            // With no ad, the tap is still counted, with false meaning nothing was shown. Ads are
            // preloaded before the action so a later tap may find one ready.
            ImageDisplayActivity.countInterstitialAction(prefs, due, false);
            preloadAds();
            action.run();
        }
    }

    /**
     * Fetches the video unless it is already there, then runs next (when given).
     */
    private void downloadVideo(final Runnable next) {
        // If the file exists, Download only toasts and Set goes straight to next.
        if (videoFile.exists()) {
            if (next != null) next.run();
            else toast("Live Wallpaper Already Downloaded!");
            return;
        }
        // The downloader writes into videoFile's folder under its name, so the result lands at the
        // exact path checked above.
        PRDownloader.download(VIDEO_URL + imageId + ".mp4", videoFile.getParent(), videoFile.getName())
                .setUserAgent(UserAgent.userAgent())
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // next runs only on success. On error it is dropped and the user sees the
                        // library's message.
                        toast("Live Wallpaper Downloaded!");
                        if (next != null) next.run();
                    }

                    @Override
                    public void onError(Error error) {
                        toast("Error Downloading Live Wallpaper! " + error.getMessage());
                    }
                });
    }

    /**
     * Tells VideoLiveWallpaperService to play this video, then opens the live wallpaper picker on
     * it; when this app's wallpaper already runs, the change is made due instead, so the service
     * switches the next time it shows.
     */
    private void setAsLiveWallpaper() {
        // These three keys name the file for the service and flag the change. apply updates the
        // in-memory values at once, so reads in this process see them before the disk write ends.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("STARTLIVEWALLPAPERCHANGERWITHSPECIFICFILENAME", true);
        editor.apply();
        editor.putString("SPECIFICFILENAMEFORLIVEWALLPAPERSERVICE", imageId);
        editor.apply();
        editor.putBoolean("VIDEOCHANGED", true);
        editor.apply();

        WallpaperInfo wallpaperInfo = WallpaperManager.getInstance(this).getWallpaperInfo();
        // When this app's service is already the live wallpaper, no picker is needed. The change
        // time is written five minutes in the past, so it already lies before now. expireLiveTime
        // is applied to the same editor, and a dialog confirms.
        if (wallpaperInfo != null && wallpaperInfo.getPackageName().equals(getPackageName())) {
            editor.putString("LIVETOBECHANGEWALLDATENTIME", DateTime.now().minusMinutes(5).toString());
            editor.apply();
            TimeOfDayPrefs.expireLiveTime(editor);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("All Done");
            builder.setMessage("Live Wallpaper Has Been Changed Successfully.");
            builder.setPositiveButton("Close", null);
            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }
        // Otherwise the system preview for VideoLiveWallpaperService opens. Where that screen is
        // missing, the generic chooser opens instead, and the user must pick the wallpaper there.
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, VideoLiveWallpaperService.class));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
        }
    }

    private void toggleFavorite() {
        // The stored set is copied before it is changed, since the instance returned by
        // getStringSet must not be modified.
        Set<String> favorites = new HashSet<>(prefs.getStringSet("VIDEOFAVORITES", new HashSet<String>()));
        // remove returns false when the id was absent, so this one line toggles: present ids are
        // removed and absent ones are added.
        if (!favorites.remove(imageId)) favorites.add(imageId);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet("VIDEOFAVORITES", favorites);
        editor.apply();
        updateFavoriteButton();
    }

    private void updateFavoriteButton() {
        boolean favorite = prefs.getStringSet("VIDEOFAVORITES", new HashSet<String>()).contains(imageId);
        favoriteButton.setText(favorite ? "Unfavorite" : "Favorite");
    }

    private void toast(String text) {
        // Download callbacks can arrive after the screen starts closing, and a finishing activity
        // skips the toast.
        if (!isFinishing()) Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is shown on every resume and cleared on pause, so the container is empty
        // while the screen is hidden.
        if (adLoader != null) adLoader.showAd(adContainer);
    }

    @Override
    protected void onPause() {
        if (adLoader != null) adLoader.clearLayout(adContainer);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Only the Facebook interstitial is released. A Unity listener added by
        // runAfterInterstitial stays registered until it gets a finish or an error.
        if (fbInterstitialAd != null) fbInterstitialAd.destroy();
        super.onDestroy();
    }
}
