/*
 * Opens the live gallery on the main screen, taps a live wallpaper and tests the preview activity
 * that tap starts. The cases are download, scaling, interstitial counting, the pro purchase,
 * setting the live wallpaper and favouriting. The fields hold the main screen, its grid, the
 * current preview and that preview's wallpaper id. open overwrites the preview and the id, so a
 * test that reopens works with the newer pair.
 */
package hd.ihd.live.wallpapers.topwallpapers.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import billing.inapp.purchase.library.core.PurchaseProcessor;

import com.facebook.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.unity3d.ads.UnityAds;

import hd.ihd.live.wallpapers.topwallpapers.AppTest;
import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.VideoLiveWallpaperService;
import hd.ihd.live.wallpapers.topwallpapers.d.LiveWallpaperRotator;
import hd.ihd.live.wallpapers.topwallpapers.fragments.LiveGalleryFragment;
import hd.ihd.live.wallpapers.topwallpapers.model.LiveWallpaper;
import hd.ihd.live.wallpapers.topwallpapers.utils.UserAgent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class VideoDisplayActivityTest extends AppTest {

    private MainActivity main;
    private RecyclerView grid;
    private VideoDisplayActivity preview;
    private String id;

    @Before
    public void openTheLiveGallery() {
        // Tab 1 replaces the container fragment asynchronously, so the grid is read only after the
        // fragment is a LiveGalleryFragment.
        main = openMainScreen();
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(1).select();
        waitFor("the live gallery", () -> main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof LiveGalleryFragment);
        Fragment live = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        grid = live.getView().findViewById(R.id.recycler_view);
        preview = open("no");
    }

    /** Taps the first live wallpaper whose TALLVIDEO is as given and opens the preview it starts. */
    private VideoDisplayActivity open(String tall) {
        // indexOf returns -1 when no wallpaper has the given TALLVIDEO, and the get on the next
        // line then throws.
        int position = itemsOf(grid, LiveWallpaper::getTallVideo).indexOf(tall);
        id = itemsOf(grid, LiveWallpaper::getImageId).get(position);
        // The backend shuffles the list, so the wallpaper may lie below the rows on screen.
        grid.scrollToPosition(position);
        waitFor("the wallpaper on screen", () -> grid.getLayoutManager().findViewByPosition(position) != null);
        grid.getLayoutManager().findViewByPosition(position).performClick();
        // The preview intent is taken from the main screen and must carry the tapped wallpaper's
        // id.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(id, intent.getStringExtra("IMAGEID"));
        return Robolectric.buildActivity(VideoDisplayActivity.class, intent).setup().get();
    }

    private List<String> downloaded() {
        List<String> names = new ArrayList<>();
        // The rotator's list of downloaded wallpapers, with the local copies being checked,
        // reduced to file names so that a downloaded id can be found in it.
        for (LiveWallpaper wallpaper : LiveWallpaperRotator.getWallpapers(preview, true)) names.add(wallpaper.getFileName());
        return names;
    }

    @Test
    public void downloadPutsTheVideoWhereTheChangerFindsIt() {
        preview.findViewById(R.id.btn_download).performClick();
        waitFor("the video", () -> downloaded().contains(id));
        // The backend recorded the user agent of the video request, and it must equal the app's
        // own.
        assertEquals(UserAgent.userAgent(), backend.userAgent("/livewallpapers/videos/" + id + ".mp4"));
    }

    @Test
    public void aTallVideoFillsThePreviewAndAnyOtherFitsInIt() {
        // The preview opened in setup is not tall and fits; a tall one is cropped to fill.
        assertEquals(ImageView.ScaleType.FIT_CENTER, ((ImageView) preview.findViewById(R.id.video_preview)).getScaleType());
        assertEquals(ImageView.ScaleType.CENTER_CROP, ((ImageView) open("yes").findViewById(R.id.video_preview)).getScaleType());
    }

    @Test
    public void anInterstitialShowsOnTheCountsTheBackendsLiveListNamesBeforeTheAction() {
        // The backend's adarray_live is stored sorted: 2, 4, 9, 15, ...; 4 is listed, 5 is not.
        prefs().edit().putInt("INTERSTITIALAD", 4).apply();
        // The ad object is read from a private field so its loaded state can show whether it was
        // displayed.
        InterstitialAd interstitial = ReflectionHelpers.getField(preview, "fbInterstitialAd");
        waitFor("the interstitial", interstitial::isAdLoaded);
        preview.findViewById(R.id.btn_download).performClick();
        // Showing the ad uses it up, so it is no longer loaded.
        assertFalse("shown", interstitial.isAdLoaded());
        waitFor("the video after the interstitial", () -> downloaded().contains(id));
        // The count advances from 4 to 5 with the action.
        assertEquals(5, prefs().getInt("INTERSTITIALAD", 0));

        waitFor("the next interstitial", interstitial::isAdLoaded);
        preview.findViewById(R.id.btn_set_live_wallpaper).performClick();
        // 5 is not in the stored list, so the loaded ad stays unshown.
        assertTrue("not shown", interstitial.isAdLoaded());
        waitFor("the picker", () -> shadowOf(preview).peekNextStartedActivity() != null);
    }

    @Test
    public void aProUserSeesNoInterstitial() {
        // The recorded purchase is picked up when the changer activity queries billing, which
        // stores PROVERSIONPURCHASED; the test waits for that before continuing.
        PurchaseProcessor.recordPurchase("hd.ihd.live.wallpapers.topwallpapers.proversion");
        Robolectric.buildActivity(AutoWallpaperChangerActivity.class).setup();
        waitFor("the billing answer", () -> prefs().getBoolean("PROVERSIONPURCHASED", false));
        prefs().edit().putInt("INTERSTITIALAD", 4).apply();
        // An interstitial is loaded first, so if it is still ready after the download, it was not
        // shown even though count 4 is listed.
        UnityAds.load(preview.getString(R.string.unity_interstitial_id));
        preview = open("no");
        preview.findViewById(R.id.btn_download).performClick();
        waitFor("the video", () -> downloaded().contains(id));
        assertTrue("not shown", UnityAds.isReady(preview.getString(R.string.unity_interstitial_id)));
    }

    @Test
    public void setAsLiveWallpaperTellsTheServiceToPlayIt() {
        preview.findViewById(R.id.btn_set_live_wallpaper).performClick();
        waitFor("the picker", () -> shadowOf(preview).peekNextStartedActivity() != null);

        Intent picker = shadowOf(preview).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(preview, VideoLiveWallpaperService.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // Setting the wallpaper also stores this id as the one the service should play.
        assertEquals(id, LiveWallpaperRotator.getSpecificWallpaperName(preview, prefs()));
    }

    @Test
    public void favouritingShowsItInMyFavoritesLiveList() {
        // After favouriting, MyFavorites must list exactly this id in its live list.
        preview.findViewById(R.id.btn_favorite).performClick();
        MyFavorites favorites = Robolectric.buildActivity(MyFavorites.class).setup().get();
        assertEquals(List.of(id), itemsOf(favorites.findViewById(R.id.recycler_view), LiveWallpaper::getImageId));
    }
}
