/*
 * Tests the screen that lists downloaded live wallpapers for rotation. Setup writes two video
 * files into the app's download folder. Each test builds the activity and checks three things: the
 * listing and removal of files, the set button's two paths depending on whether the app's service
 * is the current live wallpaper, and how a back press counts interstitials.
 */
package hd.ihd.live.wallpapers.topwallpapers.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import hd.ihd.live.wallpapers.topwallpapers.AppTest;
import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.d.LiveWallpaperRotator;
import hd.ihd.live.wallpapers.topwallpapers.model.LiveWallpaper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AutoWallpaperChangerActivityTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File videos;

    @Before
    public void downloadTwoVideos() throws IOException {
        // This is the same folder the service test writes to. A file's list id is its name without
        // .mp4.
        videos = new ContextWrapper(app).getDir(app.getFilesDir().getName(), Context.MODE_PRIVATE);
        for (String name : new String[]{"l01.mp4", "l02.mp4"}) {
            try (FileOutputStream out = new FileOutputStream(new File(videos, name))) {
                out.write(name.getBytes());
            }
        }
    }

    private static RecyclerView list(AutoWallpaperChangerActivity changer) {
        return changer.findViewById(R.id.recycler_view);
    }

    @Test
    public void listsTheDownloadedVideosAndRemovesOne() {
        AutoWallpaperChangerActivity changer = Robolectric.buildActivity(AutoWallpaperChangerActivity.class).setup().get();
        // Compared as sets, because the test does not fix the listing order.
        assertEquals(Set.of("l01", "l02"), new HashSet<>(itemsOf(list(changer), LiveWallpaper::getFileName)));

        String first = itemsOf(list(changer), LiveWallpaper::getFileName).get(0);
        // The first child is adapter item 0 while the list is unscrolled. Its remove button
        // deletes the file at once, as the next assertion checks before any waiting.
        list(changer).getChildAt(0).findViewById(R.id.btn_remove).performClick();

        assertFalse(new File(videos, first + ".mp4").exists());
        // The list refreshes later than the file deletion, so it is waited for.
        waitFor("the shorter list", () -> itemsOf(list(changer), LiveWallpaper::getFileName).size() == 1);

        // The running wallpaper service rescans too, which gives the rotator a new list.
        LiveWallpaperRotator.getCurrentWallpaperName(app);
        list(changer).getChildAt(0).findViewById(R.id.btn_remove).performClick();
        waitFor("the empty grid", () -> list(changer).getChildCount() == 0);
        // With no files left, the empty section is shown in place of the list.
        assertEquals(View.VISIBLE, changer.findViewById(R.id.no_files_section).getVisibility());
    }

    @Test
    public void setButtonOpensThePickerOrTheAllDoneDialogWhoseGetProStaysUnpaid() throws Exception {
        AutoWallpaperChangerActivity changer = Robolectric.buildActivity(AutoWallpaperChangerActivity.class).setup().get();
        // No live wallpaper has been set yet, so the button opens the system live wallpaper
        // picker.
        changer.findViewById(R.id.floating_setas).performClick();
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());

        setOurLiveWallpaper();
        // Once the app's service is the wallpaper, the same button shows the All Done dialog
        // instead.
        changer.findViewById(R.id.floating_setas).performClick();
        waitFor("the dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog allDone = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("All Done", ((TextView) allDone.findViewById(R.id.alertTitle)).getText().toString());

        // The negative button leads to billing, which finishes here without a purchase and says so
        // in a toast.
        allDone.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor("the billing answer", () -> "Purchase not Completed!".equals(ShadowToast.getTextOfLatestToast()));
        // The default is true, so this passes only if the app explicitly stored false.
        assertFalse(prefs().getBoolean("PROVERSIONPURCHASED", true));
    }

    @Test
    public void backShowsTheExitInterstitialOnTheCountsTheListNames() {
        // One count the bundled list names and one it does not, both expected to add one.
        List<Integer> counts = List.of(2, 3);
        for (int count : counts) {
            // Seeded before each new activity is built, so each run starts from its own count.
            prefs().edit().putInt("INTERSTITIALAD", count).apply();
            AutoWallpaperChangerActivity changer = Robolectric.buildActivity(AutoWallpaperChangerActivity.class).setup().get();
            changer.onBackPressed();
            // Back has to finish the activity whether or not an ad shows.
            waitFor("leaving", changer::isFinishing);
            // 2 is in the bundled list: the interstitial shows and counts; 3 is not: it only counts.
            assertEquals(count + 1, prefs().getInt("INTERSTITIALAD", 0));
        }
    }
}
