package hd.ihd.live.wallpapers.topwallpapers.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import hd.ihd.live.wallpapers.topwallpapers.AppTest;
import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.activities.settings.SettingsActivity;
import hd.ihd.live.wallpapers.topwallpapers.d.WallpaperListHolder;
import hd.ihd.live.wallpapers.topwallpapers.jobService.Eng_Notification_Receiver;
import hd.ihd.live.wallpapers.topwallpapers.model.StaticWallpaper;
import hd.ihd.live.wallpapers.topwallpapers.utils.Constants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

public class MainActivityTest extends AppTest {

    @Test
    public void showsTheStaticGalleryFromTheBackend() {
        MainActivity main = openMainScreen();
        List<String> shown = itemsOf(main.findViewById(R.id.recycler_view), StaticWallpaper::getImageName);
        assertEquals(new HashSet<>(backend.order("static", "views")), new HashSet<>(shown));
    }

    @Test
    public void menuOpensFavoritesChangerAndSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.options_my_favorites));
        assertEquals(MyFavorites.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.options_live_changer));
        assertEquals(AutoWallpaperChangerActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.options_settings));
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitExtraFinishesIt() {
        Intent exit = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("EXIT", true);
        assertTrue(Robolectric.buildActivity(MainActivity.class, exit).setup().get().isFinishing());
    }

    @Test
    public void leavingClearsTheCacheWhenSettingsAskForIt() throws IOException {
        prefs().edit().putBoolean("CLEARCACHEONEXIT", true).apply();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        File cached = new File(main.get().getCacheDir(), "thumb.png");
        assertTrue(cached.createNewFile());
        main.get().finish();
        main.pause().stop().destroy();
        assertFalse(cached.exists());
    }

    @Test
    public void tapOnAStaticWallpaperOpensTheViewerThere() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        List<String> shown = itemsOf(grid, StaticWallpaper::getImageName);

        grid.getChildAt(2).performClick();

        ShadowActivity.IntentForResult viewer = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ImageDisplayActivity.class.getName(), viewer.intent.getComponent().getClassName());
        assertEquals(2, viewer.intent.getIntExtra("ARRAYPOSITION", -1));
        List<String> handedOver = new ArrayList<>();
        for (StaticWallpaper wallpaper : WallpaperListHolder.takeWallpapers()) handedOver.add(wallpaper.getImageName());
        assertEquals(shown, handedOver);
    }

    @Test
    public void categoriesShowTheBackendTitles() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(2).select();
        waitFor("the categories", () -> ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildCount() == 5);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        assertEquals("Nature", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Animals", ((TextView) list.getChildAt(4)).getText().toString());
    }

    @Test
    public void reminderJobIsScheduledAndReschedulesAfterFifteenDaysUnopened() {
        Robolectric.buildActivity(MainActivity.class).setup();
        JobScheduler jobs = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(jobs.getPendingJob(Constants.code));

        jobs.cancelAll();
        Robolectric.setupService(Eng_Notification_Receiver.class).onStartJob(null);
        assertNull("opened just now", jobs.getPendingJob(Constants.code));

        prefs().edit().putString("APP_OPEN_DATENTIME", DateTime.now().minusDays(15).toString()).apply();
        Robolectric.setupService(Eng_Notification_Receiver.class).onStartJob(null);
        assertNotNull(jobs.getPendingJob(Constants.code));
    }
}
