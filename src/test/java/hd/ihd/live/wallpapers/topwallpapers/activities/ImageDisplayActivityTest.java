package hd.ihd.live.wallpapers.topwallpapers.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import hd.ihd.live.wallpapers.topwallpapers.AppTest;
import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.model.StaticWallpaper;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ImageDisplayActivityTest extends AppTest {

    private ImageDisplayActivity viewer;
    private String name;

    @Before
    public void openTheViewerFromTheGallery() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        List<String> shown = itemsOf(grid, StaticWallpaper::getImageName);
        grid.getChildAt(1).performClick();
        name = shown.get(1);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        viewer = Robolectric.buildActivity(ImageDisplayActivity.class, intent).setup().get();
    }

    private void choose(int action, int quality) {
        viewer.findViewById(action).performClick();
        ShadowDialog.getLatestDialog().findViewById(quality).performClick();
    }

    private File saved(String quality) {
        return new File(Environment.getExternalStorageDirectory(), "Pictures/TopWallpapers/_" + quality + name);
    }

    @Test
    public void fhdDownloadSavesTheImageAndTheBackendCountsIt() {
        int before = backend.downloadCount(name);
        choose(R.id.btn_download, R.id.btn_fhd);
        waitFor("the saved image", () -> saved("fhd").isFile() && backend.downloadCount(name) == before + 1);
        assertEquals("Image Saved to Pictures/TopWallpapers", ShadowToast.getTextOfLatestToast());

        choose(R.id.btn_download, R.id.btn_fhd);
        waitFor("the exists toast", () -> "Image Already Exists!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void setAsWallpaperReachesTheWallpaperManagerAndAutoSaveDecidesTheFile() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(viewer);
        choose(R.id.btn_set_wallpaper, R.id.btn_uhd);
        waitFor("the wallpaper", () -> shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        assertTrue(saved("uhd").isFile());

        prefs().edit().putBoolean("AUTOSAVEIMAGE", false).apply();
        choose(R.id.btn_set_wallpaper, R.id.btn_fhd);
        waitFor("the second wallpaper", () -> "Wallpaper Set!".equals(ShadowToast.getTextOfLatestToast()) && ShadowToast.shownToastCount() == 2);
        assertFalse(saved("fhd").exists());
    }

    @Test
    public void anInterstitialShowsOnTheCountTheStaticListNamesBeforeTheActionRuns() {
        // The bundled static list starts 2, 5: the download is action 1, setting the wallpaper 2.
        prefs().edit().putInt("INTERSTITIALAD", 1).apply();
        choose(R.id.btn_download, R.id.btn_fhd);
        waitFor("the saved image", () -> prefs().getInt("INTERSTITIALAD", 0) == 2);

        choose(R.id.btn_set_wallpaper, R.id.btn_fhd);
        waitFor("the wallpaper after the interstitial", () -> "Wallpaper Set!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("counted as shown", 3, prefs().getInt("INTERSTITIALAD", 0));
    }

    @Test
    public void whenThePrimaryImageHostFailsTheNextMirrorServes() {
        backend.failHost("images-primary.example");
        choose(R.id.btn_download, R.id.btn_fhd);
        waitFor("the saved image", () -> saved("fhd").isFile());
    }

    @Test
    public void whenEveryMirrorFailsTheErrorToastShows() {
        for (String host : new String[]{"images-primary.example", "images-mirror.example", "www.images-primary.example", "www.images-mirror.example"}) {
            backend.failHost(host);
        }
        choose(R.id.btn_download, R.id.btn_uhd);
        waitFor("the error toast", () -> "Error Downloading Image! Report to Developer!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(saved("uhd").exists());
    }

    @Test
    public void favouritingShowsTheWallpaperInMyFavorites() {
        viewer.findViewById(R.id.btn_favorite).performClick();
        MyFavorites favorites = Robolectric.buildActivity(MyFavorites.class).setup().get();
        favorites.onOptionsItemSelected(new RoboMenuItem(R.id.options_static_wallpaper));
        assertEquals(List.of(name), itemsOf(favorites.findViewById(R.id.recycler_view), StaticWallpaper::getImageName));
    }

    @Test
    public void leavingReturnsThePosition() {
        ((ViewPager) viewer.findViewById(R.id.view_pager)).setCurrentItem(4);
        viewer.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertEquals(4, shadowOf(viewer).getResultIntent().getIntExtra("ARRAYPOSITION", -1));
    }
}
