/*
 * Gives every Robolectric test a freshly started backend server and afterwards puts back the
 * process-wide state the app keeps in static fields and library singletons, so nothing one test
 * leaves behind reaches the next. Teardown works through ReflectionHelpers on private fields: the
 * database singleton, the rotator's position and flags, the Unity Ads and billing registries and
 * the messaging topics. The helpers seed and read the app's own preferences file, make the app the
 * current live wallpaper, start the app as the launcher does, and wait for background work.
 * Waiting steps the main looper in small slices until a condition holds.
 */
package hd.ihd.live.wallpapers.topwallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import backend.BackendServer;

import billing.inapp.purchase.library.core.PurchaseProcessor;

import com.google.firebase.messaging.FirebaseMessaging;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import androidx.recyclerview.widget.RecyclerView;

import hd.ihd.live.wallpapers.topwallpapers.activities.MainActivity;
import hd.ihd.live.wallpapers.topwallpapers.activities.SplashScreenNew;
import hd.ihd.live.wallpapers.topwallpapers.d.LiveWallpaperRotator;
import hd.ihd.live.wallpapers.topwallpapers.room.GalleryDatabase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs each test against the backend stand-in, with the app's process-wide state fresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Started anew before every test. Subclasses ask it for download counts and user agents, and
     * tell it which hosts to fail.
     */
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start();
    }

    @After
    public void resetProcessState() {
        // Hosts failed by a test through failHost are brought back, so later tests see every host
        // answering.
        backend.restoreHosts();
        // The database is held in a static instance field. Closing it and setting the field to
        // null makes the next getInstance build a new one instead of reusing this test's
        // connection.
        GalleryDatabase database = ReflectionHelpers.getStaticField(GalleryDatabase.class, "instance");
        if (database != null) database.close();
        ReflectionHelpers.setStaticField(GalleryDatabase.class, "instance", null);
        // The rotator keeps its index and two flags in static fields. Writing the same three
        // values after every test means each test starts the rotation from one known state.
        ReflectionHelpers.setStaticField(LiveWallpaperRotator.class, "currentIndex", 99999);
        ReflectionHelpers.setStaticField(LiveWallpaperRotator.class, "changed", false);
        ReflectionHelpers.setStaticField(LiveWallpaperRotator.class, "skipAdvance", false);
        // Placements marked ready and listeners registered by earlier activities would otherwise
        // carry over, for example leaving an ad ready that the next test never loaded.
        ReflectionHelpers.<Set<?>>getStaticField(UnityAds.class, "readyPlacements").clear();
        ReflectionHelpers.<List<?>>getStaticField(UnityAds.class, "listeners").clear();
        // Clearing the owned purchases keeps one test from seeing items bought in another.
        ReflectionHelpers.<Set<?>>getStaticField(PurchaseProcessor.class, "owned").clear();
        subscribedTopics().clear();
    }

    /** The topics the messaging stand-in holds for this device. */
    protected static Set<String> subscribedTopics() {
        // The set returned is the messaging singleton's own field, not a copy, so the clear() in
        // resetProcessState empties the subscriptions themselves.
        return ReflectionHelpers.getField(FirebaseMessaging.getInstance(), "topics");
    }

    /** What the app last committed to the Unity Ads stand-in's consent metadata under key. */
    protected static Object consent(String key) {
        // Null when the app never committed that key.
        return ReflectionHelpers.<Map<String, Object>>getStaticField(MetaData.class, "committed").get(key);
    }

    /**
     * The same file the app uses, named by the pref_label string, so tests can seed keys before an
     * activity starts and read what it wrote.
     */
    protected static SharedPreferences prefs() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences(context.getString(R.string.pref_label), Context.MODE_PRIVATE);
    }

    /** Plays the live wallpaper picker: makes this app's VideoLiveWallpaperService the wallpaper. */
    protected static void setOurLiveWallpaper() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // setWallpaperComponent is guarded by this permission, so it is granted to the application
        // first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.getInstance(context).setWallpaperComponent(new ComponentName(context, VideoLiveWallpaperService.class));
    }

    /** Starts the app as the launcher does, with the terms accepted earlier, up to the main screen. */
    protected static MainActivity openMainScreen() {
        // With the acceptance flag already stored, the splash skips its terms panel and moves on
        // by itself.
        prefs().edit().putBoolean("TERMSNPRIVACYACCEPTED", true).apply();
        SplashScreenNew splash = Robolectric.buildActivity(SplashScreenNew.class).setup().get();
        // The splash starts MainActivity only after its own work, so the looper is stepped until
        // an intent is queued. peek leaves the intent in place for the get below.
        waitFor("the main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent main = shadowOf(splash).getNextStartedActivity();
        // Building from the splash's intent gives MainActivity whatever extras the splash passed.
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** Waits until the list shows at least one item, then gives the ids of all its items. */
    protected static <T> List<String> itemsOf(RecyclerView list, Function<T, String> id) {
        // Child views are also required, so the items are laid out and callers can click
        // getChildAt(i) as soon as this returns.
        waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        List<String> ids = new ArrayList<>();
        // Reads the adapter's private wallpapers field, so every adapter passed here must have
        // one. The ids come out in adapter order, which matches getChildAt(i) only while the list
        // is unscrolled.
        for (T item : ReflectionHelpers.<List<T>>getField(list.getAdapter(), "wallpapers")) ids.add(id.apply(item));
        return ids;
    }

    /**
     * Runs the main looper, a frame at a time, while the network and database threads work, until
     * condition holds.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The limit is 20 seconds in all. Each round advances the looper's clock by 20 ms and runs
        // what fell due, checks the condition, and then sleeps 20 ms of real time so worker
        // threads can post their results.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            // The condition is checked before the deadline, so a condition that turns true in the
            // last round still passes.
            if (System.currentTimeMillis() > deadline) throw new AssertionError("Timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
