/*
 * Runs the app's main screen. It applies the saved theme by name, swaps one of three gallery
 * fragments into main_container as tabs change, and opens favorites, the wallpaper changer or
 * settings from the menu. Every creation stores the open time, re-queues the reminder job and
 * syncs the two messaging topics with MAINNOTIFICATION. For users without PROVERSIONPURCHASED it
 * keeps the application's AdLoader and banner container, showing the banner in onResume and
 * clearing it in onPause. On a real exit the cache directory is wiped if CLEARCACHEONEXIT is set.
 */
package hd.ihd.live.wallpapers.topwallpapers.activities;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;

import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.activities.settings.SettingsActivity;
import hd.ihd.live.wallpapers.topwallpapers.application.AdLoader;
import hd.ihd.live.wallpapers.topwallpapers.fragments.CategoriesFragment;
import hd.ihd.live.wallpapers.topwallpapers.fragments.GalleryFragment;
import hd.ihd.live.wallpapers.topwallpapers.fragments.LiveGalleryFragment;
import hd.ihd.live.wallpapers.topwallpapers.jobService.Eng_Notification_Receiver;
import hd.ihd.live.wallpapers.topwallpapers.utils.Constants;
import hd.ihd.live.wallpapers.topwallpapers.utils.ThemePreferences;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

/**
 * The main screen: tabs for the static gallery, the live gallery and the categories, a menu to
 * My Favorites, the live wallpaper changer and Settings, and the banner for free users. Each start
 * queues the reminder job and syncs the notification topics.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Assigned partway through onCreate. onDestroy checks it for null because an EXIT intent
     * returns before it is set.
     */
    private SharedPreferences prefs;
    /**
     * Stays null for pro users and after an EXIT return; onResume and onPause use that null to
     * skip banner work.
     */
    private AdLoader adLoader;
    private RelativeLayout adContainer;

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemePreferences themePreferences = new ThemePreferences(this);
        try {
            // The theme name is resolved to a style resource by name; any exception while reading
            // or resolving it falls back to DarkGreyTheme. It runs before setContentView so the
            // layout inflates with this theme.
            setTheme(getResources().getIdentifier(themePreferences.getTheme(), "style", getPackageName()));
        } catch (Exception e) {
            setTheme(R.style.DarkGreyTheme);
        }
        setContentView(R.layout.activity_main);
        // Settings sends EXIT when its back press should leave the app.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            // finish runs before prefs, the job, the topics and the tabs are set up, so nothing
            // else in onCreate happens for this intent.
            finish();
            return;
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(getString(R.string.app_name));

        prefs = getSharedPreferences(getString(R.string.pref_label), Context.MODE_PRIVATE);
        scheduleReminder();
        // The topics follow MAINNOTIFICATION, on by default, as VideoLiveWallpaperService does for
        // its own.
        if (prefs.getBoolean("MAINNOTIFICATION", true)) {
            FirebaseMessaging.getInstance().subscribeToTopic("ENABLED");
            FirebaseMessaging.getInstance().subscribeToTopic("DAILYNOTIFICATION");
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("ENABLED");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("DAILYNOTIFICATION");
        }

        TabLayout tabs = findViewById(R.id.main_tabs);
        tabs.addTab(tabs.newTab().setText("Wallpapers"));
        tabs.addTab(tabs.newTab().setText("Live"));
        tabs.addTab(tabs.newTab().setText("Categories"));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showSection(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // On recreation the fragment manager restores the section that was shown, so section 0 is
        // added only on first creation.
        if (savedInstanceState == null) showSection(0);

        if (!prefs.getBoolean("PROVERSIONPURCHASED", false)) {
            // The Application object is cast to AdLoader, so the app's Application class must
            // implement it or this throws.
            adLoader = (AdLoader) getApplication();
            adContainer = findViewById(R.id.adViewContainer);
        }
    }

    /**
     * Records this open for the reminder job and queues the job (id Constants.code) to run fifteen
     * days from now, replacing the one an earlier open queued.
     */
    private void scheduleReminder() {
        SharedPreferences.Editor editor = prefs.edit();
        // The open time is stored as DateTime's ISO-8601 text under APP_OPEN_DATENTIME.
        editor.putString("APP_OPEN_DATENTIME", DateTime.now().toString());
        editor.apply();
        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // setPersisted keeps the job across reboots, which the platform allows only with the
        // RECEIVE_BOOT_COMPLETED permission. Any network is enough to run it.
        jobScheduler.schedule(new JobInfo.Builder(Constants.code, new ComponentName(this, Eng_Notification_Receiver.class))
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(TimeUnit.DAYS.toMillis(15))
                .build());
    }

    /**
     * Maps a tab position to a new fragment: 0 is the static gallery, 1 the live gallery, and any
     * other value categories. Each call builds a fresh fragment and replaces the container, so a
     * section's state is not kept across tab switches.
     */
    private void showSection(int position) {
        Fragment section;
        if (position == 0) {
            section = new GalleryFragment();
        } else if (position == 1) {
            section = new LiveGalleryFragment();
        } else {
            section = new CategoriesFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, section).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.options_my_favorites) {
            startActivity(new Intent(this, MyFavorites.class));
        } else if (itemId == R.id.options_live_changer) {
            startActivity(new Intent(this, AutoWallpaperChangerActivity.class));
        } else if (itemId == R.id.options_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
        // Menu items only start activities and do not consume the event; the superclass result is
        // returned for all of them.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adLoader != null) adLoader.showAd(adContainer);
    }

    @Override
    protected void onPause() {
        // The banner is cleared before super.onPause, mirroring onResume, which shows it after
        // super.onResume.
        if (adLoader != null) adLoader.clearLayout(adContainer);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // isFinishing separates a real exit from a destroy for recreation, so the cache is kept
        // unless the activity is really closing.
        if (isFinishing() && prefs != null && prefs.getBoolean("CLEARCACHEONEXIT", false)) {
            SettingsActivity.deleteRecursively(getCacheDir());
        }
        super.onDestroy();
    }
}
