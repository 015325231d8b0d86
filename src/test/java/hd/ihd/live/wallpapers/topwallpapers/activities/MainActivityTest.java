/*
 * Drives MainActivity through Robolectric against the base class's test backend and shared
 * preferences. The tests cover the static gallery, menu navigation, the exit extra, cache clearing
 * on leave, the hand-off to the image viewer, the categories tab, topic subscription and the
 * reminder job. Each test builds its own activities. Steps within one test still share the
 * preferences, the notification manager and the JobScheduler service, so a later step sees what an
 * earlier one stored or queued, and the order of steps inside a test matters.
 */
package hd.ihd.live.wallpapers.topwallpapers.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import hd.ihd.live.wallpapers.topwallpapers.AppTest;
import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.adapters.CategoryAdapter;
import hd.ihd.live.wallpapers.topwallpapers.activities.settings.SettingsActivity;
import hd.ihd.live.wallpapers.topwallpapers.d.WallpaperListHolder;
import hd.ihd.live.wallpapers.topwallpapers.model.StaticWallpaper;
import hd.ihd.live.wallpapers.topwallpapers.utils.Constants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

public class MainActivityTest extends AppTest {

    /**
     * The JobScheduler of the Robolectric application; runTheReminderJob reads the queued reminder
     * from it, and the reminder test checks the delay of the job it queues again.
     */
    private final JobScheduler jobs = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);

    @Test
    public void showsTheStaticGalleryFromTheBackend() {
        MainActivity main = openMainScreen();
        List<String> shown = itemsOf(main.findViewById(R.id.recycler_view), StaticWallpaper::getImageName);
        // Both sides become sets, so only which names are shown is checked, not their order or any
        // repeats.
        assertEquals(new HashSet<>(backend.order("static", "views")), new HashSet<>(shown));
    }

    @Test
    public void menuOpensFavoritesChangerAndSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.options_my_favorites));
        // getNextStartedActivity removes intents in the order they were started, so each assertion
        // checks the intent from the menu item selected just before it.
        assertEquals(MyFavorites.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.options_live_changer));
        assertEquals(AutoWallpaperChangerActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.options_settings));
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitExtraFinishesIt() {
        Intent exit = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("EXIT", true);
        // The EXIT extra makes the activity end itself during setup, so isFinishing is already
        // true once setup returns.
        assertTrue(Robolectric.buildActivity(MainActivity.class, exit).setup().get().isFinishing());
    }

    @Test
    public void leavingClearsTheCacheWhenSettingsAskForIt() throws IOException {
        // The click toggles the stored clear-cache-on-exit preference, and that preference is
        // shared with the main screen built next.
        Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.clearcache_on_exit_container).performClick();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        File cached = new File(main.get().getCacheDir(), "thumb.png");
        assertTrue(cached.createNewFile());
        // finish is called before the lifecycle is driven to destroy, so the activity is torn down
        // as a real exit rather than only stopped.
        main.get().finish();
        main.pause().stop().destroy();
        assertFalse(cached.exists());
    }

    @Test
    public void tapOnAStaticWallpaperOpensTheViewerThere() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        List<String> shown = itemsOf(grid, StaticWallpaper::getImageName);

        // Position 2 needs at least three laid-out rows; the ARRAYPOSITION extra asserted below
        // must match this index.
        grid.getChildAt(2).performClick();

        ShadowActivity.IntentForResult viewer = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ImageDisplayActivity.class.getName(), viewer.intent.getComponent().getClassName());
        assertEquals(2, viewer.intent.getIntExtra("ARRAYPOSITION", -1));
        List<String> handedOver = new ArrayList<>();
        // The wallpaper list is handed over through WallpaperListHolder rather than the intent,
        // and comparing it as a list also checks that the order is kept.
        for (StaticWallpaper wallpaper : WallpaperListHolder.takeWallpapers()) handedOver.add(wallpaper.getImageName());
        assertEquals(shown, handedOver);
    }

    @Test
    public void categoriesShowTheBackendTitles() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(2).select();
        // Tab 2 swaps in a CategoryAdapter that loads asynchronously, so the test waits for both
        // the adapter type and its six rows before reading any child.
        waitFor("the categories", () -> ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter() instanceof CategoryAdapter
                && ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 6);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        assertEquals("Nature", ((TextView) list.getChildAt(0)).getText().toString());
        // Row 5 may lie below the visible rows and have no view holder yet, so the list is
        // scrolled and the holder awaited before its text is read.
        list.scrollToPosition(5);
        waitFor("the last row", () -> list.findViewHolderForAdapterPosition(5) != null);
        assertEquals("Sports", ((TextView) list.findViewHolderForAdapterPosition(5).itemView).getText().toString());
    }

    @Test
    public void theStartSubscribesTheTopicsWhileNotificationsAreOn() {
        openMainScreen();
        // containsAll allows other topics to be subscribed as well.
        assertTrue(subscribedTopics().containsAll(Set.of("ENABLED", "DAILYNOTIFICATION")));

        // With MAINNOTIFICATION false, a new start must leave neither topic subscribed.
        prefs().edit().putBoolean("MAINNOTIFICATION", false).apply();
        openMainScreen();
        assertFalse(subscribedTopics().contains("ENABLED"));
        assertFalse(subscribedTopics().contains("DAILYNOTIFICATION"));
    }

    /** Runs the queued reminder job as the host does once its time has come. */
    private void runTheReminderJob() throws ClassNotFoundException {
        // Constants.code is the job id under which the reminder is queued.
        JobInfo job = jobs.getPendingJob(Constants.code);
        // The service class is taken from the pending job rather than named here, so whatever
        // service the job points to is run; onStartJob gets null parameters.
        Robolectric.setupService(Class.forName(job.getService().getClassName()).asSubclass(JobService.class)).onStartJob(null);
    }

    @Test
    public void theReminderJobRemindsAfterFourteenDaysUnopenedAsTheSettingsSay() throws ClassNotFoundException {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Robolectric.buildActivity(MainActivity.class).setup();
        runTheReminderJob();
        // Building MainActivity records an open just now, so running the job right away posts
        // nothing.
        assertEquals("opened just now", 0, shadowOf(notifications).size());

        // Backdating the last open by 15 days puts it past the fourteen-day limit.
        prefs().edit().putString("APP_OPEN_DATENTIME", DateTime.now().minusDays(15).toString()).apply();
        runTheReminderJob();
        // After reminding, the job is queued again with a delay under 15 days.
        assertTrue("queued again, sooner than an open queues it", jobs.getPendingJob(Constants.code).getMinLatencyMillis() < TimeUnit.DAYS.toMillis(15));
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("Top Wallpapers", shadowOf(reminder).getContentTitle());
        assertEquals(SplashScreenNew.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
        // The channel of the posted notification holds the sound and vibration defaults: sound on,
        // vibration off.
        NotificationChannel channel = notifications.getNotificationChannel(reminder.getChannelId());
        assertNotNull(channel.getSound());
        assertFalse(channel.shouldVibrate());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.nottificaion_sound_container).performClick();
        settings.findViewById(R.id.nottificaion_vibrate_container).performClick();
        runTheReminderJob();
        // Android lets an app change a channel's sound and vibration only before creating it, so
        // the channel is looked up again from the newest notification instead of reused.
        channel = notifications.getNotificationChannel(shadowOf(notifications).getAllNotifications().get(0).getChannelId());
        assertNull(channel.getSound());
        assertTrue(channel.shouldVibrate());

        // cancelAll clears the earlier reminders, so the count below reflects only the run after
        // notifications are switched off.
        notifications.cancelAll();
        settings.findViewById(R.id.main_nottificaion_container).performClick();
        runTheReminderJob();
        assertEquals("notifications off", 0, shadowOf(notifications).size());
    }
}
