/*
 * Tests the full screen viewer. Setup builds MainActivity directly, which skips the splash, and
 * records the gallery's names and uhd flags in adapter order. It then taps the second item and
 * builds ImageDisplayActivity from the started intent. The name field tracks the wallpaper on the
 * current page and decides which file saved() expects. Tests drive the download and set-wallpaper
 * buttons through their quality dialogs, then check the saved file, the backend's counts and user
 * agents, the media store check for existing files, the effect of settings, interstitial counting,
 * mirror failover, favourites and the result returned on leaving.
 */
package hd.ihd.live.wallpapers.topwallpapers.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import hd.ihd.live.wallpapers.topwallpapers.AppTest;
import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.activities.settings.SettingsActivity;
import hd.ihd.live.wallpapers.topwallpapers.model.StaticWallpaper;
import hd.ihd.live.wallpapers.topwallpapers.utils.SizeFormatter;
import hd.ihd.live.wallpapers.topwallpapers.utils.UserAgent;

import com.unity3d.ads.UnityAds;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

public class ImageDisplayActivityTest extends AppTest {

    private ImageDisplayActivity viewer;
    private List<String> shown;
    private List<String> uhd;
    private String name;

    @Before
    public void openTheViewerFromTheGallery() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        shown = itemsOf(grid, StaticWallpaper::getImageName);
        // Both lists come from the same adapter in the same order, so an index found in uhd names
        // the same wallpaper in shown.
        uhd = itemsOf(grid, StaticWallpaper::getUhd);
        grid.getChildAt(1).performClick();
        // Item 1 is the page the viewer opens on, so the file names start from it.
        name = shown.get(1);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        viewer = Robolectric.buildActivity(ImageDisplayActivity.class, intent).setup().get();
    }

    /** Swipes to the first wallpaper whose uhd is as given. */
    private void swipeToOneWithUhd(String hasUhd) {
        ((ViewPager) viewer.findViewById(R.id.view_pager)).setCurrentItem(uhd.indexOf(hasUhd));
        // Keeps name on the page just shown. If no wallpaper has the given value, indexOf gives -1
        // and get throws.
        name = shown.get(uhd.indexOf(hasUhd));
    }

    private void choose(int action, int quality) {
        // The action button opens a quality dialog, and the quality button is looked up in the
        // latest dialog, so that dialog must be the one just opened.
        viewer.findViewById(action).performClick();
        ShadowDialog.getLatestDialog().findViewById(quality).performClick();
    }

    private File saved(String quality) {
        // The file name is an underscore, then the quality, then the image name; for example, fhd
        // and s01.jpg give _fhds01.jpg.
        return new File(Environment.getExternalStorageDirectory(), "Pictures/TopWallpapers/_" + quality + name);
    }

    @Test
    public void fhdDownloadSavesTheImageShowingItsProgressAndTheBackendCountsIt() {
        // Counting relative to the value before the click makes earlier downloads of the same
        // image irrelevant.
        int before = backend.downloadCount(name);
        choose(R.id.btn_download, R.id.btn_fhd);
        waitFor("the saved image", () -> saved("fhd").isFile() && backend.downloadCount(name) == before + 1);
        assertEquals("Image Saved to Pictures/TopWallpapers", ShadowToast.getTextOfLatestToast());
        assertTrue("handed to the media scanner", ShadowMediaScannerConnection.getSavedPaths().contains(saved("fhd").getAbsolutePath()));

        long size = saved("fhd").length();
        TextView progress = ShadowDialog.getLatestDialog().findViewById(R.id.loading_text);
        // When done, the text shows 100% and the saved length formatted as both the downloaded
        // amount and the total.
        assertEquals("Downloading... 100% " + SizeFormatter.formatSizes(size, size), progress.getText().toString());
        // The image request is expected to carry the app's user agent string.
        assertEquals(UserAgent.userAgent(), backend.userAgent("/staticwallpapers/images/Full_HD/" + name));
    }

    /** The media store as a device's scanner fills it: it holds each path handed to the scanner. */
    public static class ScannedMediaStore extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Gives one row when the first selection argument is a path handed to the scanner, and
            // no rows otherwise. The single value 1 fits only a projection of exactly one column.
            if (ShadowMediaScannerConnection.getSavedPaths().contains(selectionArgs[0])) cursor.addRow(new Object[]{1});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void theMediaStoreDecidesWhetherTheImageIsAlreadyThere() throws IOException {
        // Registered under the media store authority, so the app's query lands here instead of on
        // the default provider.
        Robolectric.setupContentProvider(ScannedMediaStore.class, MediaStore.AUTHORITY);
        // The file is on disk but was never scanned, so the store reports it absent and the
        // download still runs.
        saved("fhd").getParentFile().mkdirs();
        assertTrue(saved("fhd").createNewFile());
        int before = backend.downloadCount(name);
        choose(R.id.btn_download, R.id.btn_fhd);
        waitFor("the download of a file the store lacks", () -> backend.downloadCount(name) == before + 1);

        // That download handed the path to the scanner, so the second attempt is turned away.
        choose(R.id.btn_download, R.id.btn_fhd);
        waitFor("the exists toast", () -> "Image Already Exists!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void uhdIsOfferedOnlyForWallpapersThatHaveOne() {
        // The uhd values are the strings no and yes. The dialog hides its UHD button for no.
        swipeToOneWithUhd("no");
        viewer.findViewById(R.id.btn_download).performClick();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_uhd).getVisibility());
        swipeToOneWithUhd("yes");
        viewer.findViewById(R.id.btn_download).performClick();
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_uhd).getVisibility());
    }

    @Test
    public void highPreviewQualityFromSettingsLoadsTheHdThumbs() {
        // The preview quality is stored through the settings screen's own dialog, not by writing a
        // preference.
        Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.preview_image_quality_tx).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.option_high_quality_image).performClick();
        // A page far from the open one, so it loads only now.
        String last = shown.get(shown.size() - 1);
        ((ViewPager) viewer.findViewById(R.id.view_pager)).setCurrentItem(shown.size() - 1);
        // A thumb_HD request under either of the two paths is accepted.
        waitFor("an HD thumb", () -> backend.userAgent("/staticwallpapers/images/thumb_HD/" + last) != null
                || backend.userAgent("/images/thumb_HD/" + last) != null);
    }

    @Test
    public void setAsWallpaperReachesTheWallpaperManagerAndAutoSaveDecidesTheFile() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(viewer);
        swipeToOneWithUhd("yes");
        choose(R.id.btn_set_wallpaper, R.id.btn_uhd);
        // Waits until the shadow WallpaperManager holds a system bitmap.
        waitFor("the wallpaper", () -> shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        // Auto save starts on, so setting the wallpaper also saved the uhd file.
        assertTrue(saved("uhd").isFile());

        // Tapping the container turns auto save off for the second set.
        Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.autoSave_Image_container).performClick();
        choose(R.id.btn_set_wallpaper, R.id.btn_fhd);
        // Two toasts in all, one for each set.
        waitFor("the second wallpaper", () -> "Wallpaper Set!".equals(ShadowToast.getTextOfLatestToast()) && ShadowToast.shownToastCount() == 2);
        assertFalse(saved("fhd").exists());
    }

    @Test
    public void anInterstitialShowsOnTheCountTheStaticListNamesBeforeTheActionRuns() {
        // The bundled static list starts 2, 5: the download is action 1, setting the wallpaper 2.
        prefs().edit().putInt("INTERSTITIALAD", 1).apply();
        choose(R.id.btn_download, R.id.btn_fhd);
        // At count 1 no interstitial shows, and the download moves the count to 2.
        waitFor("the saved image", () -> prefs().getInt("INTERSTITIALAD", 0) == 2);

        choose(R.id.btn_set_wallpaper, R.id.btn_fhd);
        waitFor("the wallpaper after the interstitial", () -> "Wallpaper Set!".equals(ShadowToast.getTextOfLatestToast()));
        // At count 2 the interstitial runs first, the wallpaper is set afterwards, and the count
        // still rises.
        assertEquals("counted as shown", 3, prefs().getInt("INTERSTITIALAD", 0));
    }

    @Test
    public void aDownloadIsStillSavedWhenAnAdErrorReachesTheUnityInterstitial() throws InterruptedException {
        // Due at count 2; a recent click holds the Facebook interstitials back, so Unity's is next.
        prefs().edit().putInt("INTERSTITIALAD", 2).putInt("FBINTERSTITIALCLICKCOUNT", 1)
                .putString("TIMEWHENFBINTERSTITIALCLICKED", DateTime.now().toString()).apply();
        choose(R.id.btn_download, R.id.btn_fhd);
        // The finished download waits on the main looper; another placement's error queues behind.
        for (int i = 0; i < 2000 && !saved("fhd").isFile(); i++) Thread.sleep(10);
        // A further pause before the other placement is shown.
        Thread.sleep(300);
        UnityAds.show(viewer, "rewardedVideo");

        // The saved toast has to appear even though the error arrived first.
        waitFor("the saved image", () -> "Image Saved to Pictures/TopWallpapers".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void whenThePrimaryImageHostFailsTheNextMirrorServes() {
        // Only the primary host fails, so a mirror has to serve the download.
        backend.failHost("images-primary.example");
        choose(R.id.btn_download, R.id.btn_fhd);
        waitFor("the saved image", () -> saved("fhd").isFile());
    }

    @Test
    public void whenEveryMirrorFailsTheErrorToastShows() {
        // Every host, with and without www, fails, leaving no mirror to try.
        for (String host : new String[]{"images-primary.example", "images-mirror.example", "www.images-primary.example", "www.images-mirror.example"}) {
            backend.failHost(host);
        }
        choose(R.id.btn_download, R.id.btn_uhd);
        waitFor("the error toast", () -> "Error Downloading Image! Report to Developer!".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is written when every host fails.
        assertFalse(saved("uhd").exists());
    }

    @Test
    public void favouritingShowsTheWallpaperInMyFavorites() {
        // Favourites the wallpaper on the open page, which is gallery item 1.
        viewer.findViewById(R.id.btn_favorite).performClick();
        MyFavorites favorites = Robolectric.buildActivity(MyFavorites.class).setup().get();
        // MyFavorites is switched to static wallpapers before its list is read.
        favorites.onOptionsItemSelected(new RoboMenuItem(R.id.options_static_wallpaper));
        assertEquals(List.of(name), itemsOf(favorites.findViewById(R.id.recycler_view), StaticWallpaper::getImageName));
    }

    @Test
    public void leavingReturnsThePosition() {
        ((ViewPager) viewer.findViewById(R.id.view_pager)).setCurrentItem(4);
        // finish returns the current page as the result; setCurrentItem(4) needs at least five
        // wallpapers in the gallery.
        viewer.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // The -1 default makes a missing extra fail the assertion.
        assertEquals(4, shadowOf(viewer).getResultIntent().getIntExtra("ARRAYPOSITION", -1));
    }
}
