/*
 * Static wallpaper viewer fed by a list handed over once through WallpaperListHolder. The pager
 * keeps currentPosition on the visible page. The download and set buttons open an options dialog
 * whose FHD and UHD listeners share this class's package-private fields (imageFile, imageUrl,
 * quality, mediaFound, the interstitials and the dialogs) with ImageDownloadCallback and the ad
 * listeners. The interstitial count, frequency list, Facebook click limit and promotion check live
 * in static helpers over SharedPreferences so other screens can reuse them. isActive, true from
 * onResume to onPause, gates every dialog and toast.
 */
package hd.ihd.live.wallpapers.topwallpapers.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.facebook.ads.InterstitialAd;
import com.unity3d.ads.UnityAds;

import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.adapters.WallpaperPagerAdapter;
import hd.ihd.live.wallpapers.topwallpapers.application.AdLoader;
import hd.ihd.live.wallpapers.topwallpapers.d.WallpaperListHolder;
import hd.ihd.live.wallpapers.topwallpapers.model.StaticWallpaper;
import hd.ihd.live.wallpapers.topwallpapers.utils.InstallerChecker;
import hd.ihd.live.wallpapers.topwallpapers.utils.IntegerListStore;
import hd.ihd.live.wallpapers.topwallpapers.utils.SizeFormatter;
import hd.ihd.live.wallpapers.topwallpapers.utils.ThemePreferences;
import hd.ihd.live.wallpapers.topwallpapers.utils.UserAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * The static wallpaper viewer. It swipes through the list WallpaperAdapter handed over, downloads
 * the FHD or UHD image (FhdDownloadListener, UhdDownloadListener and ImageDownloadCallback with
 * their ad listeners), saves it or sets it as the wallpaper, and keeps favourites. It returns the
 * position it ends on as ARRAYPOSITION.
 */
public class ImageDisplayActivity extends AppCompatActivity {

    /**
     * Compared with equals throughout; any action other than ACTION_SAVE is treated as setting the
     * wallpaper.
     */
    static final String ACTION_SAVE = "SAVETOSDCARD";
    static final String ACTION_SET_WALLPAPER = "SETASWALLPAPER";

    /**
     * Copy of the handed-over list, indexed by currentPosition, which starts from the
     * ARRAYPOSITION extra and then follows the pager.
     */
    ArrayList<StaticWallpaper> images;
    Integer currentPosition = 0;
    String imageId;
    /**
     * Written by an option listener just before downloadImage reads it.
     */
    String imageUrl;
    /**
     * Target file of the current action: written by the option listeners, then read by the media
     * check, the download, handleSaveOption and performImageAction.
     */
    File imageFile;
    /**
     * Written by the option listeners before imageFile is built, because it forms part of the file
     * name.
     */
    String quality;
    /**
     * Result of the latest checkImageInMediaStore call, read right after that call.
     */
    boolean mediaFound = false;
    int pendingOption = 0;
    /**
     * Cached isInterstitialDue result, refreshed before each ad choice and after each count
     * update.
     */
    boolean showInterstitial = false;
    /**
     * False between onPause and onResume; dialogs and toasts are skipped while it is false.
     */
    boolean isActive = true;
    SharedPreferences prefs;
    /**
     * Both stay null for subscribers and pro purchasers, which is how the ad checks and onDestroy
     * skip them; the first takes its placement id from preferences and falls back to the bundled
     * one.
     */
    InterstitialAd fbInterstitialAd;
    InterstitialAd fbInterstitialAd2;
    /**
     * Created anew for each options choice or download; dismissDialogs checks for null because
     * neither exists before first use.
     */
    Dialog optionsDialog;
    Dialog loadingDialog;
    ProgressBar progressBar;
    TextView loadingText;

    private RequestQueue requestQueue;
    private AdLoader adLoader;
    private RelativeLayout adContainer;
    private Button favoriteButton;

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemePreferences themePreferences = new ThemePreferences(this);
        try {
            setTheme(getResources().getIdentifier(themePreferences.getTheme(), "style", getPackageName()));
        } catch (Exception e) {
            setTheme(R.style.DarkGreyTheme);
        }
        setContentView(R.layout.activity_image_display);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // prefs must be set before the favourite label and the subscription check below read it.
        prefs = getSharedPreferences(getString(R.string.pref_label), Context.MODE_PRIVATE);
        requestQueue = Volley.newRequestQueue(getApplicationContext());

        // The hand-over is one-shot; without a list there is nothing to show.
        List<StaticWallpaper> handedOver = WallpaperListHolder.takeWallpapers();
        if (handedOver == null) {
            finish();
            return;
        }
        images = new ArrayList<>(handedOver);
        // finish returns the final page under the same key.
        currentPosition = getIntent().getIntExtra("ARRAYPOSITION", 0);

        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new WallpaperPagerAdapter(images, this));
        viewPager.setCurrentItem(currentPosition);
        // Every page change moves currentPosition, so the option listeners and favourites act on
        // the visible image.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                updateFavoriteButton();
            }
        });

        findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsDialog(ACTION_SAVE);
            }
        });
        findViewById(R.id.btn_set_wallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsDialog(ACTION_SET_WALLPAPER);
            }
        });
        favoriteButton = findViewById(R.id.btn_favorite);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite();
            }
        });
        // Labels the button for the starting page.
        updateFavoriteButton();

        // Ads are set up only when neither the promotion nor the pro flag applies; otherwise
        // adLoader and both interstitials stay null.
        if (!isSubscriptionActive() && !prefs.getBoolean("PROVERSIONPURCHASED", false)) {
            adLoader = (AdLoader) getApplication();
            adContainer = findViewById(R.id.adViewContainer);
            WeakReference<Context> contextWeakReference = new WeakReference<>(getApplicationContext());
            fbInterstitialAd = new InterstitialAd(contextWeakReference.get(), prefs.getString("finterstitialadid", getString(R.string.fb_interstitial)));
            fbInterstitialAd2 = new InterstitialAd(contextWeakReference.get(), getString(R.string.fb_interstitial));
            // Initialisation is skipped when Unity Ads reports it is already done.
            if (!UnityAds.isInitialized()) UnityAds.initialize(this, getString(R.string.unity_app_id));
            contextWeakReference.clear();
            // Loads all ads right away so the first action may find one ready.
            preloadAds();
        }
    }

    /**
     * The FHD and UHD choices for one action: ACTION_SAVE downloads to Pictures, any other action
     * sets the image as the wallpaper.
     */
    private void showOptionsDialog(String action) {
        // A new dialog with fresh listeners each time, so each choice carries the action of the
        // button pressed.
        optionsDialog = new Dialog(this);
        optionsDialog.setContentView(R.layout.dialog_download_options);
        optionsDialog.findViewById(R.id.btn_fhd).setOnClickListener(new FhdDownloadListener(this, action));
        optionsDialog.findViewById(R.id.btn_uhd).setOnClickListener(new UhdDownloadListener(this, action));
        // The hosts hold a UHD image only for the wallpapers the backend marks "yes".
        if (!"yes".equals(images.get(currentPosition).getUhd())) {
            optionsDialog.findViewById(R.id.btn_uhd).setVisibility(View.GONE);
        }
        // While the activity is paused, the dialog is built but not shown.
        if (isActive) optionsDialog.show();
    }

    /**
     * Favourites are a string set of image names in preferences. The set is copied first because
     * the instance getStringSet returns must not be changed. A failed remove means the name was
     * absent, so it is added instead. Example: with {a, b}, toggling b leaves {a}, and toggling c
     * gives {a, b, c}.
     */
    private void toggleFavorite() {
        String name = images.get(currentPosition).getImageName();
        Set<String> favorites = new HashSet<>(prefs.getStringSet("FAVORITES", new HashSet<String>()));
        if (!favorites.remove(name)) favorites.add(name);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet("FAVORITES", favorites);
        editor.apply();
        updateFavoriteButton();
    }

    /**
     * Reads preferences each time, so the label follows every page change and toggle.
     */
    private void updateFavoriteButton() {
        boolean favorite = prefs.getStringSet("FAVORITES", new HashSet<String>()).contains(images.get(currentPosition).getImageName());
        favoriteButton.setText(favorite ? "Unfavorite" : "Favorite");
    }

    /**
     * Reports a finished download to the backend, which counts it for the "most downloaded" order.
     */
    void incrementDownloadCount(Integer position) {
        // The name is taken at call time, so a later page change does not alter the request.
        final String name = images.get(position).getImageName();
        // Both listeners are null, so the response and any error are ignored.
        StringRequest request = new StringRequest(Request.Method.POST, "https://primary.example/scripts/update_download_count.php", null, null) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("version", "static");
                params.put("id", name);
                return params;
            }
        };
        // Caching is off so each report reaches the server.
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Uses the static list and its bundled array.
     */
    void refreshInterstitialEligibility() {
        showInterstitial = isInterstitialDue(this, prefs, "ADFREQARRAYSTATIC", R.array.adtoshow_static);
    }

    /**
     * Works out from the interstitial count and a frequency list (listName, ADFREQARRAYSTATIC or
     * ADFREQARRAYLIVE, topped up from its bundled array) whether this action may show an
     * interstitial, as AutoWallpaperChangerActivity does. The live wallpaper preview asks too.
     */
    static boolean isInterstitialDue(Context context, SharedPreferences prefs, String listName, int bundledList) {
        ArrayList<Integer> adFrequencies = new IntegerListStore(context.getApplicationContext()).getIntegerList(listName);
        // A stored list of five or fewer entries has the whole bundled array appended to it, not
        // substituted for it.
        if (adFrequencies.size() <= 5) {
            String[] bundled = context.getResources().getStringArray(bundledList);
            for (int i = 0; i < bundled.length; i++) {
                adFrequencies.add(Integer.valueOf(bundled[i]));
            }
        }
        int count = prefs.getInt("INTERSTITIALAD", 0);
        // Example: with frequencies [3, 7, 12] and a count of 7 the result is true; with a count
        // of 8 the loop stops at 12 and returns false. The early break assumes ascending order.
        for (int frequency : adFrequencies) {
            if (frequency == count) return true;
            if (frequency > count) break;
        }
        return false;
    }

    /**
     * Counts first, then recomputes showInterstitial from the new count, so the next decision sees
     * it.
     */
    void updateInterstitialCounter(boolean adShown) {
        countInterstitialAction(prefs, showInterstitial, adShown);
        refreshInterstitialEligibility();
    }

    /**
     * Counts one more action; an action whose interstitial was due but not shown is not counted.
     * The count starts again at 100.
     */
    static void countInterstitialAction(SharedPreferences prefs, boolean due, boolean adShown) {
        int count = prefs.getInt("INTERSTITIALAD", 0);
        // Example: a count of 41 while due, with no ad shown, stays 41, so the next action is due
        // again; otherwise it becomes 42.
        if (!due || adShown) count++;
        // Example: 99 plus one reaches 100 and is stored as 0.
        if (count >= 100) count = 0;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("INTERSTITIALAD", count);
        editor.apply();
    }

    boolean canShowFbInterstitial() {
        return canShowFbInterstitial(prefs);
    }

    /**
     * After a click on a Facebook interstitial none shows again for finterskiptime minutes.
     */
    static boolean canShowFbInterstitial(SharedPreferences prefs) {
        DateTimeFormatter formatter = ISODateTimeFormat.dateTime();
        // A missing click time falls back to a fixed time long past, so the duration is large.
        Duration sinceClick = new Duration(formatter.parseDateTime(prefs.getString("TIMEWHENFBINTERSTITIALCLICKED", "1994-12-31T18:20:55.445+05:30")), DateTime.now());
        // Passes when the skip window (default 1440 minutes) has elapsed or no click is counted.
        // Either way the stored click time is reset to two days ago with a zero count, so later
        // calls pass until a new click is recorded. Example: one click 30 minutes ago with
        // finterskiptime 60 gives false; at 60 minutes it gives true.
        if (sinceClick.getStandardMinutes() >= prefs.getInt("finterskiptime", 1440) || prefs.getInt("FBINTERSTITIALCLICKCOUNT", 0) < 1) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("TIMEWHENFBINTERSTITIALCLICKED", DateTime.now().minusDays(2).toString());
            editor.apply();
            editor.putInt("FBINTERSTITIALCLICKCOUNT", 0);
            editor.apply();
            return true;
        }
        return false;
    }

    void recordFbInterstitialClick() {
        recordFbInterstitialClick(prefs);
    }

    /**
     * Raises the click count and stamps the current time, so canShowFbInterstitial returns false
     * until the skip window passes.
     */
    static void recordFbInterstitialClick(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("FBINTERSTITIALCLICKCOUNT", prefs.getInt("FBINTERSTITIALCLICKCOUNT", 0) + 1);
        editor.apply();
        editor.putString("TIMEWHENFBINTERSTITIALCLICKED", DateTime.now().toString());
        editor.apply();
    }

    boolean isSubscriptionActive() {
        return isSubscriptionActive(prefs);
    }

    /**
     * True while the promotion end time (TOBEENDEDDATENTIME) lies ahead: no ads then.
     */
    static boolean isSubscriptionActive(SharedPreferences prefs) {
        DateTimeFormatter formatter = ISODateTimeFormat.dateTime();
        // Example: an end time two hours ahead gives 120 minutes and true; less than a minute
        // ahead gives 0 and false, as does the past fallback used when no value is stored.
        Duration endsIn = new Duration(DateTime.now(), formatter.parseDateTime(prefs.getString("TOBEENDEDDATENTIME", "1994-12-31T18:20:55.445+05:30")));
        return endsIn.getStandardMinutes() > 0;
    }

    /**
     * Nothing loads unless InstallerChecker accepts the installer. Each Facebook ad reloads only
     * when it is not loaded or is invalidated, and Unity loads only when the placement is not
     * ready.
     */
    void preloadAds() {
        if (InstallerChecker.checkInstallerPackage(new WeakReference<>(getApplicationContext()))) {
            if (fbInterstitialAd != null && (!fbInterstitialAd.isAdLoaded() || fbInterstitialAd.isAdInvalidated())) {
                fbInterstitialAd.loadAd();
            }
            if (fbInterstitialAd2 != null && (!fbInterstitialAd2.isAdLoaded() || fbInterstitialAd2.isAdInvalidated())) {
                fbInterstitialAd2.loadAd();
            }
            if (!UnityAds.isReady(getString(R.string.unity_interstitial_id))) {
                UnityAds.load(getString(R.string.unity_interstitial_id));
            }
        }
    }

    /**
     * Runs after a download finished: a saved image, or one that auto-save keeps, goes into the
     * media store; one fetched only to become the wallpaper is deleted once set when auto-save is
     * off.
     */
    void handleSaveOption(String action) {
        // Closes the loading dialog left by the download.
        dismissDialogs();
        boolean keep = action.equals(ACTION_SAVE) || prefs.getBoolean("AUTOSAVEIMAGE", true);
        // Scanning puts the file into the media store, so checkImageInMediaStore can find it on a
        // later click.
        if (keep) MediaScannerConnection.scanFile(this, new String[]{imageFile.getAbsolutePath()}, null, null);
        performImageAction(action);
        // Deletion comes after performImageAction because setting the wallpaper reads imageFile.
        if (!keep) imageFile.delete();
    }

    void performImageAction(String action) {
        // For ACTION_SAVE the file is already written, so only the report is left.
        if (action.equals(ACTION_SAVE)) {
            toast("Image Saved to Pictures/" + getString(R.string.foldername));
            return;
        }
        try {
            // Any failure opening the file or setting the wallpaper lands in the catch and shows
            // only a toast.
            InputStream in = new FileInputStream(imageFile);
            WallpaperManager.getInstance(this).setStream(in);
            in.close();
            toast("Wallpaper Set!");
        } catch (Exception e) {
            toast("Could not set the Wallpaper!");
        }
    }

    boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Not cancelable, so it stays up for the whole download. It must run before downloadImage
     * because progress updates write to loadingText.
     */
    void setupLoadingDialog() {
        loadingDialog = new Dialog(this);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.setCancelable(false);
        progressBar = loadingDialog.findViewById(R.id.loading_progress);
        loadingText = loadingDialog.findViewById(R.id.loading_text);
        if (isActive) loadingDialog.show();
    }

    void downloadImage(String action) {
        // The file is written to imageFile's folder under its name; ImageDownloadCallback gets the
        // result and the action.
        PRDownloader.download(imageUrl, imageFile.getParent(), imageFile.getName())
                .setUserAgent(UserAgent.userAgent())
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        loadingText.setText("Downloading... " + SizeFormatter.percent(progress.currentBytes, progress.totalBytes)
                                + " " + SizeFormatter.formatSizes(progress.currentBytes, progress.totalBytes));
                    }
                })
                .start(new ImageDownloadCallback(this, action));
    }

    /**
     * Sets mediaFound from the media store's answer on imageFile; only where the store gives no
     * answer (no cursor) does the file on disk decide.
     */
    void checkImageInMediaStore() {
        // Matches the DATA column against the exact absolute path, so any row for that path counts
        // as found.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                new String[]{imageFile.getAbsolutePath()}, null);
        if (cursor == null) {
            mediaFound = imageFile.exists();
            return;
        }
        mediaFound = cursor.getCount() > 0;
        cursor.close();
    }

    /**
     * Checks for null and showing, so it may be called at any time, even before any dialog exists.
     */
    void dismissDialogs() {
        if (optionsDialog != null && optionsDialog.isShowing()) optionsDialog.dismiss();
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    private void toast(String text) {
        // Toasts are dropped while the activity is paused.
        if (isActive) Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void finish() {
        // Every finish returns the last position, including the early one in onCreate, where the
        // position is still 0.
        setResult(RESULT_OK, new Intent().putExtra("ARRAYPOSITION", currentPosition.intValue()));
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        if (adLoader != null) adLoader.showAd(adContainer);
    }

    @Override
    protected void onPause() {
        // Cleared first so callbacks during or after the pause skip dialogs and toasts.
        isActive = false;
        if (adLoader != null) adLoader.clearLayout(adContainer);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Open dialogs are dismissed before the window goes, then both interstitials are released.
        dismissDialogs();
        if (fbInterstitialAd != null) fbInterstitialAd.destroy();
        if (fbInterstitialAd2 != null) fbInterstitialAd2.destroy();
        super.onDestroy();
    }
}
