/*
 * Drives the live wallpaper engine directly, without a real wallpaper host. Setup writes three
 * small files into the app's download folder and creates the engine from the service. It then
 * wires the engine to a bare engine wrapper and hands it a surface, so the engine behaves like a
 * home screen engine. Tests toggle visibility, which makes the engine load a video into its
 * ExoPlayer, and read back which file is playing. They check that the interval mode, the
 * time-of-day mode and the touch gestures move to another file only when due or when switched on.
 */
package hd.ihd.live.wallpapers.topwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.android.internal.os.HandlerCaller;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import hd.ihd.live.wallpapers.topwallpapers.utils.TimeOfDayPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class VideoLiveWallpaperServiceTest extends AppTest {

    private WallpaperService.Engine engine;

    @Before
    public void downloadVideosAndCreateTheEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getDir called with the files folder's name gives the app's private app_ directory of
        // that name, where downloaded videos are expected. The file contents are just the names,
        // since playback is checked only for its state and its uri.
        File videos = new ContextWrapper(app).getDir(app.getFilesDir().getName(), Context.MODE_PRIVATE);
        for (String name : new String[]{"l01.mp4", "l02.mp4", "l03.mp4"}) {
            try (FileOutputStream out = new FileOutputStream(new File(videos, name))) {
                out.write(name.getBytes());
            }
        }
        engine = Robolectric.setupService(VideoLiveWallpaperService.class).onCreateEngine();
        // The wallpaper host attaches each engine it creates; a home screen engine is no preview.
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        Object host = unsafe.getClass().getMethod("allocateInstance", Class.class)
                .invoke(unsafe, Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
        // The links run both ways: touch() finds the wrapper from the engine, and the wrapper
        // reaches the engine through mEngine.
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", host);
        ReflectionHelpers.setField(host, "mEngine", engine);
        // The caller posts onto the main looper, so work it carries runs when a test idles that
        // looper. The cast holds because the wrapper implements HandlerCaller.Callback.
        ReflectionHelpers.setField(engine, "mCaller", new HandlerCaller(app, Looper.getMainLooper(), (HandlerCaller.Callback) host, false));
        // Every method of this proxy returns null. That suits methods returning objects or void,
        // but a call to a method returning a primitive would fail when unboxing the null.
        engine.onSurfaceCreated((SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{SurfaceHolder.class}, (proxy, method, args) -> null));
    }

    private String playing() {
        SimpleExoPlayer player = ReflectionHelpers.getField(engine, "player");
        // Pending main looper work runs first, so the player has reached READY before its uri is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        // Reduces the media uri to a bare id; for example, a path ending in l02.mp4 gives l02.
        return new File(ReflectionHelpers.<Uri>getField(player, "mediaUri").getPath()).getName().replace(".mp4", "");
    }

    @Test
    public void playsTheCurrentVideoAndMovesOnOnceTheIntervalHasPassed() {
        engine.onVisibilityChanged(true);
        String first = playing();
        assertTrue(ReflectionHelpers.<Boolean>getField(ReflectionHelpers.getField(engine, "player"), "playWhenReady"));
        assertEquals(first, prefs().getString("SPECIFICFILENAMEFORLIVEWALLPAPERSERVICE", null));
        // Starting a video stores its name and a change time in the future.
        assertTrue(DateTime.parse(prefs().getString("LIVETOBECHANGEWALLDATENTIME", null)).isAfterNow());

        engine.onVisibilityChanged(false);
        // Hiding and showing again is how the engine is asked to reconsider. Before the stored
        // time passes, it keeps the same file.
        engine.onVisibilityChanged(true);
        assertEquals("not due yet", first, playing());

        // Setting the stored change time one minute in the past makes the next show due.
        prefs().edit().putString("LIVETOBECHANGEWALLDATENTIME", DateTime.now().minusMinutes(1).toString()).apply();
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        assertNotEquals(first, playing());
    }

    @Test
    public void timeOfDayModeMovesOnOnceTheTimeHasPassed() {
        // Switches the change condition from the default interval to the time-of-day mode.
        prefs().edit().putString("CONDITIONMODETOCHANGEWALL", "TIMEOFTHEDAY").apply();
        engine.onVisibilityChanged(true);
        String first = playing();
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        assertEquals("not due yet", first, playing());

        // Marks the time-of-day change as due through the helper instead of writing the key by
        // hand.
        TimeOfDayPrefs.expireLiveTime(prefs().edit());
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        assertNotEquals(first, playing());
    }

    @Test
    public void doubleTapAndLongPressMoveOnWhenSwitchedOn() {
        int windowFlags = ReflectionHelpers.getField(engine, "mWindowFlags");
        // FLAG_NOT_TOUCHABLE being clear means the engine takes touch events. Without them, none
        // of the gestures below would arrive.
        assertEquals("the window takes touches", 0, windowFlags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        engine.onVisibilityChanged(true);
        String first = playing();
        // Both gesture preferences are off at this point, so the double tap leaves the same file
        // playing.
        doubleTap();
        assertEquals("switch off", first, playing());

        prefs().edit().putBoolean("LIVEWALLPAPERDOUBLETAP", true).putBoolean("LIVEWALLPAPERLONGPRESS", true).apply();
        doubleTap();
        String second = playing();
        assertNotEquals(first, second);

        // A lone down with no up, followed by one second of looper time, outlasts the long-press
        // timeout. The next playing() then reads the new file.
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(second, playing());
    }

    private void doubleTap() {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Two down and up pairs start 150 ms apart, each up coming 50 ms after its down, which
        // fits within the standard double-tap window. Idling 400 ms then lets the detector's
        // delayed messages run.
        touch(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        touch(MotionEvent.obtain(down + 150, down + 150, MotionEvent.ACTION_DOWN, 100, 100, 0));
        touch(MotionEvent.obtain(down + 150, down + 200, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Hands a touch to the engine the way the host does, through its engine wrapper. */
    private void touch(MotionEvent event) {
        Object host = ReflectionHelpers.getField(engine, "mIWallpaperEngine");
        // Goes through the wrapper's dispatchPointer, which reaches the engine using the mCaller
        // set up in the @Before.
        ReflectionHelpers.callInstanceMethod(host, "dispatchPointer", ReflectionHelpers.ClassParameter.from(MotionEvent.class, event));
    }
}
