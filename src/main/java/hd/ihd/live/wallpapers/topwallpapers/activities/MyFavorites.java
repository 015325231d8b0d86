/*
 * Shows the user's saved favorite wallpapers in a grid, switching between live and static lists
 * from the options menu, and runs a banner ad polling loop alongside. initViews binds the views
 * and preferences, and loadFavorites then reads the stored URL set for the current mode and builds
 * one model per URL plus a grid layout and adapter. onCreate must call initViews before
 * loadFavorites, because loadFavorites uses the preferences and views it sets. Ads are set up only
 * when no promo time is left and the pro flag is false. Ad polls run on the shared handler, which
 * onPause and onDestroy clear along with the active flag.
 */
package hd.ihd.live.wallpapers.topwallpapers.activities;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.adapters.WallpaperAdapter;
import hd.ihd.live.wallpapers.topwallpapers.adapters.WallpaperGridAdapter;
import hd.ihd.live.wallpapers.topwallpapers.application.AdLoader;
import hd.ihd.live.wallpapers.topwallpapers.model.LiveWallpaper;
import hd.ihd.live.wallpapers.topwallpapers.model.StaticWallpaper;
import hd.ihd.live.wallpapers.topwallpapers.utils.GridLayoutManagerWrapper;
import hd.ihd.live.wallpapers.topwallpapers.utils.ThemePreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class MyFavorites extends AppCompatActivity {

    private Toolbar toolbar;

    private SharedPreferences prefs;
    private RecyclerView recyclerView;

    private WallpaperGridAdapter gridAdapter;
    private WallpaperAdapter wallpaperAdapter;

    /**
     * Backing lists for the two adapters; both are cleared before each reload so entries from an
     * earlier load are not added twice.
     */
    private ArrayList<StaticWallpaper> staticWallpapers = new ArrayList<>();
    private ArrayList<LiveWallpaper> liveWallpapers = new ArrayList<>();

    /**
     * Chooses the preference key and adapter; initViews sets it true, so the screen opens on live
     * favorites.
     */
    private Boolean liveMode;
    private TextView titleText;

    private AdLoader adLoader;
    private RelativeLayout adContainer;

    private Handler handler;
    private Runnable adCheckRunnable;

    /**
     * Counts 6-second polls without a ready ad; reset to 0 after the sixth.
     */
    private int adCheckCount = 0;
    /**
     * Seconds elapsed since the stored SAVEDDATENTIME and ADRELOADEDDATENTIME values, filled in by
     * updateElapsedTimes and compared in the ad poll.
     */
    private int savedSeconds = 0;
    private int reloadSeconds = 0;

    /**
     * False between onPause and onResume; the poll shows an ad only while it is true.
     */
    private Boolean active = true;

    /**
     * DateTime.toString gives ISO-8601 with milliseconds and offset, which the ISO dateTime parser
     * in updateElapsedTimes reads back.
     */
    private String currentTimeString() {
        DateTime dt = DateTime.now();
        return dt.toString();
    }

    private void initViews() {

        this.liveMode = true;

        this.recyclerView = findViewById(R.id.recycler_view);

        titleText = findViewById(R.id.trend_sortname_cat_name);

        this.toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(this.toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("My Favorites");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // One preference store holds favorites, the promo end time, the purchase flag and the ad
        // timestamps.
        this.prefs = getSharedPreferences(getString(R.string.pref_label), MODE_PRIVATE);

        // Created in onCreate on the main thread, so posted runnables run on the main looper.
        this.handler = new Handler();

    }

    private void loadFavorites() {

        LinearLayout noFavoriteSection = findViewById(R.id.no_favorite_section);
        // Hidden first and shown again only when the stored set is missing or empty.
        noFavoriteSection.setVisibility(View.GONE);

        if (getSupportActionBar() != null) {
            updateTitle();
        }

        Set<String> favorites = new HashSet<>();

        if (this.liveMode) {

            // A null default means the key was never written, which leads to the empty-state
            // branch below.
            favorites = this.prefs.getStringSet("VIDEOFAVORITES", null);

        }else{

            favorites = this.prefs.getStringSet("FAVORITES", null);

        }

        if (favorites != null) {

            if (favorites.size() != 0) {

                // Copied into a list for indexed access; order follows the set's iteration, not
                // the order favorites were saved.
                ArrayList<String> urls = new ArrayList();

                urls.addAll(favorites);

                for (int i = 0; i < urls.size(); i++) {

                    if (this.liveMode) {

                        // Only the URL is stored per favorite, so the other fields are filled with
                        // empty strings and zeros.
                        this.liveWallpapers.add(new LiveWallpaper(urls.get(i), "", 0, 0, 0, "", ""));

                    } else {

                        this.staticWallpapers.add(new StaticWallpaper(urls.get(i), "", "", 0, 0, 0, "|"));

                    }

                }

                try {

                    // The span count is a string resource parsed with Integer.valueOf; a
                    // non-numeric value throws, is caught below, and leaves no adapter set.
                    String noColumns = getResources().getString(R.string.span_count);
                    this.recyclerView.setLayoutManager(new GridLayoutManagerWrapper(this, Integer.valueOf(noColumns).intValue()));

                    if (this.liveMode) {

                        this.gridAdapter = new WallpaperGridAdapter(this, this.liveWallpapers);
                        this.recyclerView.setAdapter(this.gridAdapter);

                    } else {

                        this.wallpaperAdapter = new WallpaperAdapter(this, this.staticWallpapers);
                        this.recyclerView.setAdapter(this.wallpaperAdapter);

                    }

                } catch (Exception e) {

                    Log.e("LIVEWALLPAPERLOG", "" + e.getMessage());

                }

            } else {

                noFavoriteSection.setVisibility(View.VISIBLE);

            }

        } else {

            noFavoriteSection.setVisibility(View.VISIBLE);

        }
    }

    private void updateTitle() {
        if (this.liveMode) {
            this.titleText.setText("Live Wallpapers");
        } else {
            this.titleText.setText("Static 4K Wallpapers");
        }
    }

    /**
     * With the key absent the default is a fixed past time, so the result is false. Needs at least
     * one whole minute left: 30 seconds remaining gives 0 standard minutes and returns false, and
     * a past end time gives a negative duration.
     */
    public Boolean hasPromoTimeLeft() {

        Boolean left = false;

        DateTimeFormatter fmt = ISODateTimeFormat.dateTime();
        DateTime tobeEndedTime = fmt.parseDateTime(this.prefs.getString("TOBEENDEDDATENTIME", "1994-12-31T18:20:55.445+05:30"));
        Duration duration = new Duration(DateTime.now(), tobeEndedTime);

        if (duration.getStandardMinutes() > 0) {
            left = true;
        }

        return left;

    }

    /**
     * Both stored times share one try, so if the first fails to parse the second stays null too. A
     * field keeps its previous value when its time is null; for example, a save time 10 minutes
     * ago sets savedSeconds to 600.
     */
    public void updateElapsedTimes() {

        DateTime dtS = null;
        DateTime dtA = null;
        DateTime dtC = null;

        DateTimeFormatter fmt = ISODateTimeFormat.dateTime();

        try {

            dtS = fmt.parseDateTime(this.prefs.getString("SAVEDDATENTIME", "1994-12-31T18:20:55.445Z"));
            dtA = fmt.parseDateTime(this.prefs.getString("ADRELOADEDDATENTIME", "1994-12-31T18:20:55.445Z"));

        } catch (Exception e) {
            Log.e("LIVEWALLPAPERLOG", "" + e.getMessage());
        }

        try {
            // Round-trips the current time through its string so both sides of each duration come
            // from the same parser.
            dtC = fmt.parseDateTime(currentTimeString());
        } catch (Exception e) {
            Log.e("LIVEWALLPAPERLOG", "" + e.getMessage());
        }

        if (dtC != null && dtS != null) {

            try {
                org.joda.time.Duration d = new org.joda.time.Duration(dtS, dtC);
                this.savedSeconds = (int) d.getStandardSeconds();
            } catch (Exception e) {
                this.savedSeconds = 0;
            }

        }

        if (dtC != null && dtA != null) {
            try {
                org.joda.time.Duration d2 = new org.joda.time.Duration(dtA, dtC);
                this.reloadSeconds = (int) d2.getStandardSeconds();
            } catch (Exception e2) {
                this.reloadSeconds = 0;
            }
        }

    }

    @Override
    @SuppressLint({"SourceLockedOrientationActivity"})
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ThemePreferences preferences = new ThemePreferences(this);

        try {
            // A theme name that fails to resolve into a usable style drops to the catch and uses
            // DarkGreyTheme.
            setTheme(getResources().getIdentifier(preferences.getTheme(), "style", getPackageName()));
        } catch (Exception e) {
            setTheme(R.style.DarkGreyTheme);
        }

        setContentView(R.layout.activity_my_favorites);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        initViews();

        loadFavorites();

        // adLoader is assigned only here, so for promo or pro users it stays null and
        // scheduleAdCheck from onResume does nothing.
        if (!hasPromoTimeLeft() && !this.prefs.getBoolean("PROVERSIONPURCHASED", false)) {
            this.adLoader = (AdLoader) getApplication();
            setupAds();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.myfavorite_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    protected void onDestroy() {
        // Nulling adLoader makes any runnable still running stop at its null check.
        this.active = false;
        if (this.adLoader != null) {
            this.adLoader.clearLayout(this.adContainer);
            this.adLoader = null;
        }
        // A null token removes every queued poll and any pending show.
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;

            case R.id.options_livewallpaper:
                // Removal is announced with the old sizes before the lists are cleared; both
                // adapters are checked because either may be attached from an earlier mode.
                if (this.wallpaperAdapter != null) {
                    this.wallpaperAdapter.notifyItemRangeRemoved(0, this.staticWallpapers.size());
                }

                if (this.gridAdapter != null) {
                    this.gridAdapter.notifyItemRangeRemoved(0, this.liveWallpapers.size());
                }

                this.staticWallpapers.clear();
                this.liveWallpapers.clear();
                this.liveMode = true;

                // Rebuilds the layout manager and adapter for the new mode.
                loadFavorites();
                break;

            case R.id.options_static_wallpaper:
                if (this.wallpaperAdapter != null) {
                    this.wallpaperAdapter.notifyItemRangeRemoved(0, this.staticWallpapers.size());
                }

                if (this.gridAdapter != null) {
                    this.gridAdapter.notifyItemRangeRemoved(0, this.liveWallpapers.size());
                }

                this.staticWallpapers.clear();
                this.liveWallpapers.clear();
                this.liveMode = false;

                loadFavorites();
                break;
        }

        // Handled items still return whatever the superclass returns.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {

        this.active = false;
        if (this.adLoader != null) {
            // Removes the shown banner; adLoader is kept so onResume can poll again.
            this.adLoader.clearLayout(this.adContainer);
        }
        this.handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onResume() {

        this.active = true;
        // Restarts polling after onPause cleared the handler.
        scheduleAdCheck();
        super.onResume();

    }

    public void setupAds() {

        // Fills savedSeconds and reloadSeconds before the first poll can compare them.
        updateElapsedTimes();

        this.adContainer = findViewById(R.id.adViewContainer);

        if (!hasPromoTimeLeft() && !this.prefs.getBoolean("PROVERSIONPURCHASED", false)) {

            scheduleAdCheck();

        }

    }

    // Polls the ad loader until a banner is ready, retrying every 6 s and backing off to 15 s after 6 tries
    public void scheduleAdCheck() {

        // The runnable is stored in a field and run at once on the caller's thread; later polls
        // repost the same instance.
        if (this.adLoader != null && !hasPromoTimeLeft() && !this.prefs.getBoolean("PROVERSIONPURCHASED", false)) {

            (this.adCheckRunnable = new Runnable() {

                @Override
                public void run() {

                    try {

                        if (MyFavorites.this.adLoader != null) {

                            if (MyFavorites.this.adLoader.isAdReady()) {

                                if (MyFavorites.this.active) {

                                    // Posted on handler, so onPause and onDestroy drop it with the
                                    // polls.
                                    MyFavorites.this.handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            MyFavorites.this.adLoader.showAd(MyFavorites.this.adContainer);
                                            // Clearing the queue after showing ends polling until
                                            // scheduleAdCheck runs again.
                                            MyFavorites.this.handler.removeCallbacksAndMessages(null);
                                        }
                                    });

                                }

                            } else if (MyFavorites.this.adCheckCount < 6) {

                                // About 36 seconds of 6-second polls run before falling through to
                                // the reload branch.
                                MyFavorites.this.adCheckCount = MyFavorites.this.adCheckCount + 1;
                                // The next poll is queued before initBannerView, so an exception
                                // from loading still leaves polling running.
                                MyFavorites.this.handler.postDelayed(MyFavorites.this.adCheckRunnable, 6000);

                                if (MyFavorites.this.adLoader.isBannerNull()) {
                                    MyFavorites.this.adLoader.initBannerView();
                                }

                            } else {

                                // A reload needs both limits: savedSeconds 400 with reloadSeconds
                                // 20 gives no reload, while 400 and 45 reloads.
                                MyFavorites.this.updateElapsedTimes();

                                if (MyFavorites.this.savedSeconds > 300 && MyFavorites.this.reloadSeconds > 30) {
                                    MyFavorites.this.adLoader.reloadAd(MyFavorites.this.adContainer);
                                }

                                // The count restarts, so another six 6-second polls follow the
                                // 15-second wait.
                                MyFavorites.this.adCheckCount = 0;
                                // Removing everything first leaves exactly one poll pending, the
                                // 15-second one.
                                MyFavorites.this.handler.removeCallbacksAndMessages(null);
                                MyFavorites.this.handler.postDelayed(MyFavorites.this.adCheckRunnable, 15000);

                            }

                        } else {

                            // With no ad loader, all pending work is dropped and polling stops.
                            MyFavorites.this.handler.removeCallbacksAndMessages(null);

                        }

                    } catch (Exception e) {

                        // Exceptions are only logged; polling goes on only if a next poll was
                        // already queued.
                        Log.e("LIVEWALLPAPERLOG", "" + e.getMessage());

                    }
                }

            }).run();

        }

    }
}
