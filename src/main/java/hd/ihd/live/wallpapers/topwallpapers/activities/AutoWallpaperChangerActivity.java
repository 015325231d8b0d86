/*
 * Drives the screen's ad and billing lifecycle: onCreate sets the theme and billing, and when no
 * paid period or pro flag is stored it sets up a banner retry loop and interstitial ads. The
 * billing callbacks write the PROVERSIONPURCHASED preference, which every ad path reads before
 * showing anything. Leaving the screen by back or the home arrow goes through showExitAd, which
 * may show an interstitial first. A persisted counter (INTERSTITIALAD), checked against a list of
 * frequencies, decides which exits get an ad, and onAdShown advances that counter.
 */
package hd.ihd.live.wallpapers.topwallpapers.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAd;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import billing.inapp.purchase.library.core.PurchaseProcessor;
import billing.inapp.purchase.library.core.PurchaseRecord;

import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.application.AdLoader;
import hd.ihd.live.wallpapers.topwallpapers.utils.InstallerChecker;
import hd.ihd.live.wallpapers.topwallpapers.utils.IntegerListStore;
import hd.ihd.live.wallpapers.topwallpapers.utils.ThemePreferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class AutoWallpaperChangerActivity extends AppCompatActivity implements PurchaseProcessor.EventHandler{

    /**
     * Static flag that is true from onCreate/onResume until onPause/onDestroy; the banner post and
     * the billing-error toast check it so they act only while the screen is in front.
     */
    public static boolean active = true;
    private Toolbar toolbar;
    private SharedPreferences prefs;

    /**
     * Static, so a new instance replaces it in initComponents, and onDestroy releases it and sets
     * it to null.
     */
    public static PurchaseProcessor billingProcessor;
    private RelativeLayout adContainer;
    private AdLoader adLoader;
    private Handler handler;
    private Runnable adRunnable;
    private ThemePreferences themeHelper;
    private InterstitialAd interstitialAd;

    /**
     * String copy of the INTERSTITIALAD counter; each method re-reads it from prefs before parsing
     * it back to an int.
     */
    private String adCountText = "";
    /**
     * True when the current or next exit should show an interstitial; prepareNextAd,
     * updateAdShownFlag and onAdShown recompute it from adFrequencies.
     */
    private boolean showInterstitial = false;

    private int adRetryCount = 0, secondsSinceSaved = 0;
    private int secondsSinceReload = 0;
    /**
     * Counter values at which an interstitial is due; the early-break loops below treat it as
     * ascending.
     */
    ArrayList<Integer> adFrequencies = new ArrayList<>();

    /**
     * Called from onCreate after setContentView, because the toolbar lookup needs the inflated
     * layout and prefs must be ready before the ad checks that follow it.
     */
    private void initComponents(){
        active = true;
        //Back Button
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
         getSupportActionBar().setTitle("Live Wallpaper Changer");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        prefs = getSharedPreferences(getString(R.string.pref_label), Context.MODE_PRIVATE);

        // The processor reports back through this activity's EventHandler methods,
        // onBillingInitialized first, which then runs checkPurchaseStatus.
        billingProcessor = new PurchaseProcessor(getApplicationContext(), "YOUR_LICENSE_KEY",
                "YOUR_MERCHANT_ID", this);
        billingProcessor.initialize();
    }

    /**
     * Loads ads only when InstallerChecker passes; a Facebook interstitial is reloaded only if it
     * is not loaded or has been invalidated, and a Unity load starts only if the placement is not
     * ready.
     */
    private void loadAds(){
        if(InstallerChecker.checkInstallerPackage(new WeakReference<>(getApplicationContext()))){
            if (interstitialAd != null &&
                    (!interstitialAd.isAdLoaded() || interstitialAd.isAdInvalidated())) {
                interstitialAd.loadAd();
            }
            if(!UnityAds.isReady(getString(R.string.unity_interstitial_id))){
                UnityAds.load(getString(R.string.unity_interstitial_id));
            }
        }
    }
    /**
     * Every exit path ends in finish(): through an ad's dismiss or finish callback, or at once
     * when no ad is eligible; the Facebook ad is tried first, then Unity.
     */
    private void showExitAd(){
        // Recomputes showInterstitial for the stored counter as it is now, so the checks below see
        // the current exit rather than the value set at creation.
        updateAdShownFlag();
        if(interstitialAd != null && shouldShowInterstitial() && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated() && showInterstitial && !isSubscriptionExpired() && !prefs.getBoolean("PROVERSIONPURCHASED", false)) {
                interstitialAd.show();
                // The listener is attached by loading the ad again right after show; its dismiss
                // callback counts the shown ad and closes the screen, and a click is recorded for
                // the cooldown in shouldShowInterstitial.
                interstitialAd.loadAd(interstitialAd.buildLoadAdConfig()
                        .withAdListener(new AbstractAdListener() {

                            @Override
                            public void onAdClicked(Ad ad) {
                                super.onAdClicked(ad);
                                recordInterstitialClick();
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                super.onInterstitialDismissed(ad);
                                onAdShown(true);
                                finish();
                            }

                        })
                        .build());
        }else if(UnityAds.isReady(getString(R.string.unity_interstitial_id)) && showInterstitial && !isSubscriptionExpired() && !prefs.getBoolean("PROVERSIONPURCHASED", false)) {
                    // Unity listeners are global, so this one removes itself after handling its
                    // own placement or an error; on error it only detaches, and the screen is not
                    // finished.
                    UnityAds.addListener(new IUnityAdsListener() {
                        @Override
                        public void onUnityAdsReady(String s) {

                        }

                        @Override
                        public void onUnityAdsStart(String s) {

                        }

                        @Override
                        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                            if(s.equals(getString(R.string.unity_interstitial_id))){
                                onAdShown(true);
                                finish();
                                UnityAds.removeListener(this);
                            }

                        }

                        @Override
                        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                            UnityAds.removeListener(this);
                        }
                    });
                    UnityAds.show(this, getString(R.string.unity_interstitial_id));
        }else{
            // No ad shown: onAdShown(false) still advances the counter unless this exit was due
            // for an ad.
            onAdShown(false);
            finish();
        }

    }

    /**
     * The list is filled from IntegerListStore only while empty; if it then holds five entries or
     * fewer, every value of the adtoshow_static resource is appended. Example: three stored values
     * plus a resource of six gives nine entries.
     */
    private void loadAdFrequencies(){
        if(adFrequencies == null){
            adFrequencies = new ArrayList<>();
        }
        if(adFrequencies.isEmpty()){
            adFrequencies = new IntegerListStore(getApplicationContext()).getIntegerList("ADFREQARRAYSTATIC");
        }
        if(adFrequencies.isEmpty() || adFrequencies.size() <= 5) {
            for (int i = 0; i < getResources().getStringArray(R.array.adtoshow_static).length; i++) {
                adFrequencies.add(Integer.valueOf(getResources().getStringArray(R.array.adtoshow_static)[i]));
            }
        }
    }

    /**
     * Stores the pro flag from the billing processor; nothing happens until the processor is
     * initialized. When not purchased and no paid period is stored, the banner retry loop is
     * started.
     */
    private void checkPurchaseStatus(){
        if(billingProcessor!=null && billingProcessor.isInitialized() && billingProcessor.isPurchased("hd.ihd.live.wallpapers.topwallpapers.proversion")){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("PROVERSIONPURCHASED", true);
            editor.apply(); // Go ahead and commit changes
        }else if(billingProcessor!=null && billingProcessor.isInitialized() && !billingProcessor.isPurchased("hd.ihd.live.wallpapers.topwallpapers.proversion")){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("PROVERSIONPURCHASED", false);
            editor.apply(); // Go ahead and commit changes

            if (!isSubscriptionExpired() && !prefs.getBoolean("PROVERSIONPURCHASED", false)) {
                startAdRetryLoop();
            }
        }
    }

    /**
     * Raises the click count and stamps the click time; shouldShowInterstitial uses both to pause
     * Facebook interstitials after a click.
     */
    private void recordInterstitialClick(){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("FBINTERSTITIALCLICKCOUNT", prefs.getInt("FBINTERSTITIALCLICKCOUNT", 0)+1);
        editor.apply();
        editor.putString("TIMEWHENFBINTERSTITIALCLICKED", DateTime.now().toString());
        editor.apply();
    }

    /**
     * Returns true when no click is recorded or the minutes since the last click reach
     * finterskiptime (default 1440). Example: one click 30 minutes ago with the default gives
     * false. The fallback timestamp lies in the past, so a missing value counts as long ago.
     */
    private boolean shouldShowInterstitial(){
        DateTimeFormatter formatter = ISODateTimeFormat.dateTime();
        Duration interskiptime = new Duration(formatter.parseDateTime(prefs.getString("TIMEWHENFBINTERSTITIALCLICKED", "1994-12-31T18:20:55.445+05:30")), DateTime.now());
        if(interskiptime.getStandardMinutes() >= prefs.getInt("finterskiptime", 1440) || prefs.getInt("FBINTERSTITIALCLICKCOUNT", 0) < 1) {
            SharedPreferences.Editor editor = prefs.edit();
            // Resetting to two days back and zero clicks means the next call passes through the
            // count check as well.
            editor.putString("TIMEWHENFBINTERSTITIALCLICKED", DateTime.now().minusDays(2).toString());
            editor.apply();
            editor.putInt("FBINTERSTITIALCLICKCOUNT", 0);
            editor.apply();
            return true;
        }else{
            return false;
        }

    }

    private String currentTimeString(){
        return DateTime.now().toString();
    }

    /**
     * Looks one step ahead: with counter 6 and frequencies [3, 7, 12], 6+1 matches 7 and
     * showInterstitial becomes true. It never sets the flag back to false.
     */
    public void prepareNextAd(){

        loadAdFrequencies();
        adCountText = String.valueOf(prefs.getInt("INTERSTITIALAD", 0));
        for(int i = 0; i < adFrequencies.size(); i++){
            if(adFrequencies.get(i)==Integer.parseInt(adCountText)+1){
                showInterstitial = true;
                break;
            }
        }
    }
    /**
     * Matches the counter itself. With [3, 7, 12] and counter 5: 3 is no match and not larger, 7
     * is larger than 5, so the loop stops with showInterstitial false; counter 7 gives true.
     */
    public void updateAdShownFlag(){

        loadAdFrequencies();
        adCountText = String.valueOf(prefs.getInt("INTERSTITIALAD", 0));
        for(int i = 0; i < adFrequencies.size(); i++){
            if(adFrequencies.get(i)==Integer.parseInt(adCountText)){
                showInterstitial = true;
                break;
            }else{
                showInterstitial = false;
                if(adFrequencies.get(i) > Integer.parseInt(adCountText))
                    break;

            }
        }
    }

    /**
     * The processor gets the result first; only results it does not take go to the superclass. Any
     * exception or missing billing class is swallowed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (billingProcessor != null && !billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }catch (Exception | NoClassDefFoundError e){
            // billing result could not be handled; ignored
        }
    }

    /**
     * Back is routed through the exit ad, which calls finish() itself instead of the default back
     * action.
     */
    @Override
    public void onBackPressed() {
        showExitAd();
    }

    /**
     * The theme is looked up by the style name from ThemePreferences, and DarkGreyTheme is used if
     * that throws; setTheme must run before setContentView to take effect.
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeHelper = new ThemePreferences(this);
        try {
            setTheme(getResources().getIdentifier(themeHelper.getTheme(),"style", getPackageName()));
        }catch (Exception e){
            setTheme(R.style.DarkGreyTheme);
        }
        setContentView(R.layout.activity_wallpaper_changer);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        initComponents();
        handler = new Handler();

        // Ads are set up only when isSubscriptionExpired is false and no pro flag is stored;
        // otherwise adLoader and interstitialAd stay null and the ad paths skip them.
        if(!isSubscriptionExpired() && !prefs.getBoolean("PROVERSIONPURCHASED", false)) {
            adLoader = (AdLoader) getApplication();
            initAdContainer();
            initInterstitialAd();
        }
    }

    /**
     * Clears the banner, destroys the interstitial and releases billing in that order, nulling
     * each so later callbacks find nothing to use.
     */
    @Override
    protected void onDestroy() {
        active = false;
        if (adLoader != null) {
            adLoader.clearLayout(adContainer);
            adLoader = null;
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        if (billingProcessor != null) {
            billingProcessor.release();
            billingProcessor = null;
        }
        handler.removeCallbacks(null);
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            //Back Arrow Button
            showExitAd();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Drops pending retry runnables so the loop stops while paused; onResume starts it again.
     */
    @Override
    protected void onPause() {
        if(adLoader != null){
            adLoader.clearLayout(adContainer);
        }
        handler.removeCallbacksAndMessages(null);
        active = false;
        super.onPause();
    }

    /**
     * Restarts the banner loop on every resume; the loop itself returns early when ads are
     * disabled and stops when adLoader is null.
     */
    @Override
    protected void onResume() {
        startAdRetryLoop();
        active = true;
        super.onResume();
    }

    /**
     * Returns true only when the stored TOBEENDEDDATENTIME is at least one whole minute in the
     * future; a missing value uses a past fallback and gives false.
     */
    public Boolean isSubscriptionExpired(){
        DateTimeFormatter formatter = ISODateTimeFormat.dateTime();
        Duration endsin = new Duration(DateTime.now(), formatter.parseDateTime(prefs.getString("TOBEENDEDDATENTIME", "1994-12-31T18:20:55.445+05:30")));
        return endsin.getStandardMinutes() > 0;
    }

    /**
     * Sets secondsSinceSaved and secondsSinceReload from the stored SAVEDDATENTIME and
     * ADRELOADEDDATENTIME up to now. A value that fails to parse leaves its date null, and the
     * matching field keeps its previous value.
     */
    public void computeElapsedTimes(){
        DateTime d1 = null, d2 = null, d3 = null;
        DateTimeFormatter formatter = ISODateTimeFormat.dateTime();
        try{
            d1 = formatter.parseDateTime(prefs.getString("SAVEDDATENTIME", "1994-12-31T18:20:55.445Z"));
            d3 = formatter.parseDateTime(prefs.getString("ADRELOADEDDATENTIME", "1994-12-31T18:20:55.445Z"));
        }catch(Exception e){
            Log.e("LIVEWALLPAPERLOG", "" + e.getMessage());
        }
        try{
            d2 = formatter.parseDateTime(currentTimeString());
        }catch(Exception e){
            Log.e("LIVEWALLPAPERLOG", "" + e.getMessage());
        }
        // A stored time in the future gives a negative duration, so the seconds field goes
        // negative and fails the thresholds in startAdRetryLoop.
        if(d2!=null&&d1!=null) {
            try{
                Duration durationelapsedSinceSaved = new Duration(d1, d2);
                secondsSinceSaved = (int)durationelapsedSinceSaved.getStandardSeconds();
            }catch(Exception e){
                secondsSinceSaved = 0;
            }
        }

        if(d2!=null&&d3!=null) {
            try{
                Duration durationelapsedSinceReload = new Duration(d3, d2);
                secondsSinceReload = (int)durationelapsedSinceReload.getStandardSeconds();
            }catch(Exception e){
                secondsSinceReload = 0;
            }
        }
    }

    /**
     * Elapsed times are computed before the loop starts so its reload check has values; the
     * container must be found before any showAd call.
     */
    public void initAdContainer() {

        computeElapsedTimes();
        adContainer = findViewById(R.id.adViewContainer);

        if(!isSubscriptionExpired() && !prefs.getBoolean("PROVERSIONPURCHASED", false)) {
            startAdRetryLoop();
        }
    }

    /**
     * The pro flag is checked here as well, and prepareNextAd sets showInterstitial ahead of
     * creating the ad.
     */
    public void initInterstitialAd() {
        if(!prefs.getBoolean("PROVERSIONPURCHASED", false)) {
            prepareNextAd();
            WeakReference<Context> contextWeakReference = new WeakReference<>(getApplicationContext());
            // The placement id comes from the finterstitialadid preference, with the bundled
            // fb_interstitial string as fallback.
            interstitialAd = new InterstitialAd(contextWeakReference.get(), prefs.getString("finterstitialadid", getString(R.string.fb_interstitial)));
            if (!UnityAds.isInitialized())
                UnityAds.initialize(this, getString(R.string.unity_app_id));

            contextWeakReference.clear();
            loadAds();
        }
    }

    /**
     * Runs once at once, then reschedules itself through handler: every 6 seconds for six tries
     * while no banner is ready, then a possible reload and a 15-second pause before the next
     * round.
     */
    public void startAdRetryLoop() {
        if (!isSubscriptionExpired() && !prefs.getBoolean("PROVERSIONPURCHASED", false)) {
            adRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (adLoader != null) {
                            if (adLoader.isAdReady()) {
                                // Showing is posted to the main looper; once the banner is shown,
                                // all pending retries are cleared, which ends the loop.
                                new Handler(Looper.getMainLooper())
                                        .post(new Runnable() {
                                            @Override
                                            public void run() {

                                                if (active) {
                                                    adLoader.showAd(adContainer);
                                                }
                                                handler.removeCallbacksAndMessages(null);
                                            }
                                        });

                            } else {
                                // Each failed try also builds the banner view if adLoader has
                                // none.
                                if (adRetryCount < 6) {
                                    adRetryCount++;
                                    handler.postDelayed(adRunnable, 6000);

                                    if(adLoader.isBannerNull()){
                                        adLoader.initBannerView();
                                    }

                                } else {
                                    // A reload happens only when more than 300 seconds have passed
                                    // since SAVEDDATENTIME and more than 30 since
                                    // ADRELOADEDDATENTIME. Example: 400 and 20 seconds skip the
                                    // reload.
                                    computeElapsedTimes();
                                    if (secondsSinceSaved > 300 && secondsSinceReload > 30) {
                                        adLoader.reloadAd(adContainer);
                                    }

                                    adRetryCount = 0;
                                    handler.removeCallbacksAndMessages(null);
                                    handler.postDelayed(adRunnable, 15000);
                                }
                            }
                        } else {
                            handler.removeCallbacksAndMessages(null);
                        }
                    } catch (Exception e) {
                        Log.e("LIVEWALLPAPERLOG", "" + e.getMessage());
                    }
                }
            };
            adRunnable.run();
        }
    }

    /**
     * First callback after initialize(); the stored pro flag is brought up to date here.
     */
    @Override
    public void onBillingInitialized() {
        checkPurchaseStatus();
    }

    /**
     * The check runs again only when loading owned purchases returns true.
     */
    @Override
    public void onPurchaseHistoryRestored() {
        if(billingProcessor!=null && billingProcessor.loadOwnedPurchases())
            checkPurchaseStatus();

    }

    /**
     * Advances the counter when the exit was not due for an ad or an ad was really shown, so a due
     * ad that failed keeps the same counter for the next exit.
     */
    public void onAdShown(Boolean adShown){

        loadAdFrequencies();
        SharedPreferences.Editor editor = prefs.edit();
        if(!showInterstitial || adShown) {
            editor.putInt("INTERSTITIALAD", prefs.getInt("INTERSTITIALAD", 0) + 1);
            editor.apply();
        }

        adCountText = String.valueOf(prefs.getInt("INTERSTITIALAD", 0));
        // The counter wraps at 100 back to 0. Example: counter 99 plus one shown ad gives 100,
        // stored as 0.
        if (Integer.parseInt(adCountText) >= 100) {
            editor.putInt("INTERSTITIALAD", 0);
            editor.apply();
            adCountText = String.valueOf(prefs.getInt("INTERSTITIALAD", 0));
        }
        // Same early-break match as updateAdShownFlag, deciding whether the next exit shows an ad.
        for (int i = 0; i < adFrequencies.size(); i++) {
            if (adFrequencies.get(i) == Integer.parseInt(adCountText)) {
                showInterstitial = true;
                break;
            } else {
                showInterstitial = false;
                if (adFrequencies.get(i) > Integer.parseInt(adCountText))
                    break;
            }
        }
    }

    @Override
    public void onProductPurchased(String productId, PurchaseRecord details) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("PROVERSIONPURCHASED", true);
        editor.apply(); // Go ahead and commit changes
        checkPurchaseStatus();
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Only error code 1 is reported, and only while the screen is active; the toast is posted
        // to the main looper because the callback thread is not shown.
        if(1 == errorCode) {
            if (active) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AutoWallpaperChangerActivity.this, "Purchase not Completed!", Toast.LENGTH_LONG).show();
                    }
                });

            }
        }
    }
}
