/*
 * Runs one Audience Network banner for the whole app. initBannerView must be called first to
 * create the shared AdView, Handler and preferences. Until then, after release, or when
 * PROVERSIONPURCHASED was set at init, canShowAds is false and most methods do nothing. Screens
 * call showAd with their container: it attaches a banner that has already loaded, or calls
 * reloadAd, which replaces the AdView and loads it with the listener from setupAdListener. That
 * listener writes the shown time, click count and click time to SharedPreferences, and the timing
 * methods read them back to decide when to attach, reload or reset.
 */
package hd.ihd.live.wallpapers.topwallpapers.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.utils.InstallerChecker;

import java.lang.ref.WeakReference;
import java.util.Random;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class AdLoader extends MultiDexApplication {
    /**
     * Seconds after the last recorded click during which no banner is attached or reloaded and the
     * click count is not reset; 3600 is one hour.
     */
    private static int reloadIntervalSeconds = 60 * 60;
    /**
     * The click time is recorded once the stored count reaches this, so with 1 the first click
     * already counts.
     */
    private static int clickThreshold = 1;
    private static String facebookClicksKey = "FACEBOOKADCLICKS";
    private static String facebookClickDateKey = "FACEBOOKADCLICKDATENTIME";
    AdView bannerView;
    AdListener adListener;
    private SharedPreferences prefs;
    private Handler handler;
    /**
     * Random draw in 1..9 used to collapse the banner; 0 means nothing has been drawn yet.
     */
    private int skipChoice = 0;
    /**
     * Refreshed only by updateElapsedTimes, so the first reload check in showAd sees the values
     * from the previous call.
     */
    private int savedSeconds = 0;
    private int loadedSeconds = 0;

    /**
     * ISO-8601 text that ISODateTimeFormat.dateTime() parses back; every stored timestamp uses it.
     */
    private String currentTimeString() {
        return DateTime.now().toString();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Only stores the listener in adListener, so it takes effect at the next reloadAd, which
     * passes it into the load config. When ads can't show or layout is null, any earlier
     * adListener stays in place. Callbacks resize and fill the captured layout.
     */
    public void setupAdListener(RelativeLayout layout) {
        if (this.canShowAds()) {
            if (layout != null) {
                this.adListener = new AdListener() {
                    @Override
                    public void onAdClicked(Ad ad) {
                        if (canShowAds()) {
                            SharedPreferences.Editor edit = prefs.edit();
                            int clickCount = prefs.getInt(facebookClicksKey, 0);
                            edit.putInt(facebookClicksKey, clickCount + 1);
                            edit.apply();
                            // Reads back the count just written; with clickThreshold 1 the first
                            // click stamps the click time and starts the block.
                            if (prefs.getInt(facebookClicksKey, 0) >= clickThreshold) {
                                recordClick("facebook");
                            }
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (canShowAds()) {
                            // Stamps SAVEDDATENTIME, which updateElapsedTimes turns into
                            // savedSeconds.
                            saveShownTime();
                            try {
                                RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                if (layout != null) {
                                    layout.setLayoutParams(mLayoutParams);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Attaches only when the banner has no container yet and no click was
                            // recorded within the interval.
                            if (layout != null && bannerView.getParent() == null) {
                                if (secondsSinceLast("facebook") > reloadIntervalSeconds) {
                                    if (!isPromoEnded() && !prefs.getBoolean("PROVERSIONPURCHASED", false)) {
                                        layout.addView(bannerView);
                                    }
                                    // The tag turns true even when promo or pro status kept the
                                    // banner out, so isAdReady and showAd still treat it as
                                    // loaded.
                                    bannerView.setTag(true);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        if (canShowAds()) {
                            bannerView.setTag(false);
                        }
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Runs 2500 to 5499 ms after an impression. skipChoice is redrawn only
                        // while it is 0 or above bskipfrequncy, so a draw inside the range sticks.
                        // With bskipfrequncy 3, a draw of 2 collapses the banner now and at every
                        // later impression. A draw of 7 does not collapse it and is redrawn next
                        // time. A value of 0 never collapses the banner, and 9 or more always
                        // does.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    //CODE FOR BANNER SKIP: collapse the banner in bskipfrequncy out of 9 cases
                                    if (skipChoice == 0 || skipChoice > prefs.getInt("bskipfrequncy", 0)) {
                                        skipChoice = new Random().nextInt(9) + 1;
                                    }
                                    if (skipChoice <= prefs.getInt("bskipfrequncy", 0)) {
                                        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                                                RelativeLayout.LayoutParams.MATCH_PARENT, 0);
                                        if (layout != null) {
                                            layout.setLayoutParams(mLayoutParams);
                                        }

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, (2500 + (new Random().nextInt(3000))));
                        //CODE FOR BANNER SKIP end
                    }
                };

            }
        }

    }

    // True while the stored TOBEENDEDDATENTIME still lies in the future
    public Boolean isPromoEnded() {
        DateTimeFormatter dt = ISODateTimeFormat.dateTime();
        // getStandardMinutes truncates, so an end time less than a whole minute ahead already
        // gives false; the default lies in the past and gives false too.
        Duration mDuration = new Duration(DateTime.now(), dt.parseDateTime(prefs.getString("TOBEENDEDDATENTIME", "1994-12-31T18:20:55.445+05:30")));
        return (mDuration.getStandardMinutes() > 0);
    }

    /**
     * Missing keys fall back to the old default, which gives large elapsed times so that showAd
     * reloads at once. A failed SAVEDDATENTIME parse skips both fields, leaving their previous
     * values.
     */
    public void updateElapsedTimes() {
        if (this.canShowAds()) {
            DateTimeFormatter dt = ISODateTimeFormat.dateTime();
            DateTime dSavedTime = null;
            DateTime dLoadedTime = null;
            DateTime dCurrTime = null;
            try {
                dSavedTime = dt.parseDateTime(prefs.getString("SAVEDDATENTIME", "1994-12-31T18:20:55.445Z"));
                dLoadedTime = dt.parseDateTime(prefs.getString("ADRELOADEDDATENTIME", "1994-12-31T18:20:55.445Z"));
            } catch (Exception e) {
                Log.e("LIVEWALLPAPERLOG", "" + e.getMessage());
            }

            try {
                dCurrTime = dt.parseDateTime(currentTimeString());
            } catch (Exception e) {
                Log.e("LIVEWALLPAPERLOG", "" + e.getMessage());
            }

            if ((dCurrTime != null) && (dSavedTime != null)) {
                try {
                    savedSeconds = (int)new Duration(dSavedTime, dCurrTime).getStandardSeconds();
                } catch (Exception e) {
                    savedSeconds = 0;
                }
            }
            if ((dCurrTime != null) && (dLoadedTime != null)) {
                try {
                    loadedSeconds = (int)new Duration(dLoadedTime, dCurrTime).getStandardSeconds();
                } catch (Exception e) {
                    loadedSeconds = 0;
                }
            }
        }
    }

    public void removeAdView() {
        if (this.canShowAds()) {
            // Detaching first lets the same AdView be added to another container, since addView
            // rejects a child that already has a parent.
            if (bannerView.getParent() != null) {
                ViewGroup bannerContainer = (ViewGroup) bannerView.getParent();
                bannerContainer.removeView(bannerView);
            }
        }
    }

    public void resetClickCount() {
        if (this.canShowAds()) {
            // Clicks return to 0 only once the last recorded click is older than the interval.
            if (secondsSinceLast("facebook") > reloadIntervalSeconds) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putInt(facebookClicksKey, 0);
                edit.apply();
            }
        }
    }

    /**
     * SAVEDDATENTIME marks the last successful load, while saveReloadTime marks the last load
     * request.
     */
    public void saveShownTime() {
        if (this.canShowAds()) {
            SharedPreferences.Editor editClick = prefs.edit();
            editClick.putString("SAVEDDATENTIME", currentTimeString());
            editClick.apply();
        }
    }

    public void saveReloadTime() {
        if (this.canShowAds()) {
            SharedPreferences.Editor editClick = prefs.edit();
            editClick.putString("ADRELOADEDDATENTIME", currentTimeString());
            editClick.apply();
        }
    }

    public void release() {
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
        if (adListener != null) {
            adListener = null;
        }
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            // Resetting to the old default makes the first showAd after the next initBannerView
            // reload straight away.
            edit.putString("SAVEDDATENTIME", "1994-12-31T18:20:55.445Z");
            edit.apply();
            edit.putString("ADRELOADEDDATENTIME", "1994-12-31T18:20:55.445Z");
            edit.apply();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        skipChoice = 0;
        System.gc();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Joda time-zone data and the Audience Network SDK must be set up before initBannerView
        // parses timestamps or creates an AdView.
        JodaTimeAndroid.init(this);
        AudienceNetworkAds.initialize(this);
        FirebaseAnalytics.getInstance(this.getApplicationContext());
    }

    /**
     * resetClickCount may lift an expired click block, and removeAdView frees the banner from its
     * previous screen before it is re-added here.
     */
    public void showAd(RelativeLayout layout) {
        resetClickCount();
        removeAdView();
        if (this.canShowAds()) {
            // The banner has loaded and no click is recent: attach it, then collapse it again if
            // skipChoice is still inside bskipfrequncy.
            if (layout != null && bannerView.getTag() != null
                    && bannerView.getTag() instanceof Boolean && (Boolean) bannerView.getTag()
                    && secondsSinceLast("facebook") > reloadIntervalSeconds) {
                if (!isPromoEnded() && !prefs.getBoolean("PROVERSIONPURCHASED", false)) {
                    layout.addView(bannerView);
                }
                this.setupAdListener(layout);
                try {
                    if (this.skipChoice != 0 && this.skipChoice <= prefs.getInt("bskipfrequncy", 0)) {
                        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, 0);
                        if (layout != null) {
                            layout.setLayoutParams(mLayoutParams);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (layout != null) {
                    // Reload when more than 45 s have passed since the last load and more than 15
                    // s since the last request. Both fields start at 0, so the first call never
                    // reloads here.
                    if ((savedSeconds > 45) && (loadedSeconds > 15)) {
                        reloadAd(layout);
                    }
                }
            }
            updateElapsedTimes();
            if (layout != null) {
                // Uses fresh values: a load 200 s ago with a request 30 s ago triggers reloadAd
                // under the default 150. A reload just above makes loadedSeconds about 0, which
                // prevents a second one.
                if ((savedSeconds > prefs.getInt("bloadedtime", 150)) && (loadedSeconds > 20)) {
                    reloadAd(layout);
                }
            }
        }
    }

    public void initBannerView() {
        // Creates the AdView only when PROVERSIONPURCHASED is false, and binds the Handler to the
        // calling thread's Looper.
        prefs = getSharedPreferences(getString(R.string.pref_label), Context.MODE_PRIVATE);
        WeakReference<Context> wContext = new WeakReference<>(getApplicationContext());
        if (!prefs.getBoolean("PROVERSIONPURCHASED", false)) {
            bannerView = new AdView(wContext.get(), getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);

        }
        wContext.clear();
        if (prefs == null) {
            prefs = getSharedPreferences(getString(R.string.pref_label), Context.MODE_PRIVATE);
        }
        resetClickCount();
        handler = new Handler();
    }

    public boolean isAdReady() {
        // True only after onAdLoaded has set the tag; a fresh AdView from reloadAd has no tag, and
        // onError sets it to false.
        return this.canShowAds() && bannerView.getTag() != null && (bannerView.getTag() instanceof Boolean) && (boolean) bannerView.getTag();
    }

    public boolean isBannerNull() {
        return (bannerView == null);
    }

    public void clearLayout(RelativeLayout layout) {
        if (layout != null) {
            layout.removeAllViews();
        }
    }

    /**
     * Any other tag, a parse failure or ads that can't show returns 1000000, which exceeds
     * reloadIntervalSeconds and so counts as no recent click.
     */
    public int secondsSinceLast(String tag) {
        if (this.canShowAds()) {
            DateTimeFormatter dt = ISODateTimeFormat.dateTime();
            DateTime lwTimeStamp = null;

            try {
                if (tag.equals("facebook")) {
                    lwTimeStamp = dt.parseDateTime(prefs.getString(facebookClickDateKey, "1994-12-31T18:20:55.445+05:30"));
                }
            } catch (Exception e) {
                Log.e("LIVEWALLPAPERLOG", "" + e.getMessage());
                return 1000000;
            }

            if (lwTimeStamp != null) {
                try {
                    return secondsBetween(DateTime.now(), lwTimeStamp);
                } catch (Exception e) {
                    return 1000000;
                }
            }
        }
        return 1000000;
    }

    /**
     * Replaces the AdView instead of reloading it and stamps ADRELOADEDDATENTIME. The new banner
     * is attached later by onAdLoaded or by showAd.
     */
    public void reloadAd(RelativeLayout layout) {
        if (this.canShowAds()) {
            if (layout != null) {
                if (secondsSinceLast("facebook") > reloadIntervalSeconds) {
                    // The new AdView has no tag until onAdLoaded(), so isAdReady() is false in
                    // between. The old one leaves its container before it is destroyed.
                    removeAdView();
                    bannerView.destroy();
                    bannerView = null;
                    WeakReference<Context> wContext = new WeakReference<>(getApplicationContext());
                    bannerView = new AdView(wContext.get(), getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);
                    wContext.clear();
                    this.setupAdListener(layout);
                    AdView.AdViewLoadConfig loadAdConfig = null;
                    if (this.adListener != null) {
                        loadAdConfig = bannerView.buildLoadAdConfig().withAdListener(this.adListener).build();
                    } else {
                        loadAdConfig = bannerView.buildLoadAdConfig().build();
                    }
                    bannerView.loadAd(loadAdConfig);
                    saveReloadTime();
                }
            }
        }
    }

    /**
     * Seconds from d2 to d1, with zero or negative spans giving 1000000. A click 90 s ago gives
     * 90, which blocks the banner; a stored future time gives 1000000.
     */
    private int secondsBetween(DateTime d1, DateTime d2) {
        Duration mDuration = new Duration(d2, d1);
        int seconds = 1000000;
        if (mDuration.getStandardSeconds() > 0) {
            try {
                seconds = (int)mDuration.getStandardSeconds();
            } catch (Exception r) {
                return seconds;
            }
        }
        return seconds;
    }

    /**
     * Also loads prefs lazily, so code past this check can use prefs.
     */
    public boolean canShowAds() {
        if (bannerView == null) {
            return false;
        } else {
            if (prefs == null) {
                prefs = getSharedPreferences(getString(R.string.pref_label), Context.MODE_PRIVATE);
            }
            WeakReference<Context> wContext = new WeakReference<>(getApplicationContext());
            if (!InstallerChecker.checkInstallerPackage(wContext)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the tag facebook is stored; that time starts the block read by secondsSinceLast.
     */
    public void recordClick(String tag) {
        if (this.canShowAds()) {
            if (tag.equals("facebook")) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString(facebookClickDateKey, currentTimeString());
                edit.apply();
            }
        }
    }
}
