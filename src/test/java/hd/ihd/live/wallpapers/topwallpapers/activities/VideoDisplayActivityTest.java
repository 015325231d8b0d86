package hd.ihd.live.wallpapers.topwallpapers.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import hd.ihd.live.wallpapers.topwallpapers.AppTest;
import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.VideoLiveWallpaperService;
import hd.ihd.live.wallpapers.topwallpapers.d.LiveWallpaperRotator;
import hd.ihd.live.wallpapers.topwallpapers.fragments.LiveGalleryFragment;
import hd.ihd.live.wallpapers.topwallpapers.model.LiveWallpaper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class VideoDisplayActivityTest extends AppTest {

    private VideoDisplayActivity preview;
    private String id;

    @Before
    public void openThePreviewFromTheLiveGallery() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(1).select();
        waitFor("the live gallery", () -> main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof LiveGalleryFragment);
        Fragment live = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        RecyclerView grid = live.getView().findViewById(R.id.recycler_view);
        id = itemsOf(grid, LiveWallpaper::getImageId).get(0);
        grid.getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(id, intent.getStringExtra("IMAGEID"));
        preview = Robolectric.buildActivity(VideoDisplayActivity.class, intent).setup().get();
    }

    private List<String> downloaded() {
        List<String> names = new ArrayList<>();
        for (LiveWallpaper wallpaper : LiveWallpaperRotator.getWallpapers(preview, true)) names.add(wallpaper.getFileName());
        return names;
    }

    @Test
    public void downloadPutsTheVideoWhereTheChangerFindsIt() {
        preview.findViewById(R.id.btn_download).performClick();
        waitFor("the video", () -> downloaded().contains(id));
    }

    @Test
    public void setAsLiveWallpaperTellsTheServiceToPlayIt() {
        preview.findViewById(R.id.btn_set_live_wallpaper).performClick();
        waitFor("the picker", () -> shadowOf(preview).peekNextStartedActivity() != null);

        Intent picker = shadowOf(preview).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(preview, VideoLiveWallpaperService.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertEquals(id, LiveWallpaperRotator.getSpecificWallpaperName(preview, prefs()));
    }

    @Test
    public void favouritingShowsItInMyFavoritesLiveList() {
        preview.findViewById(R.id.btn_favorite).performClick();
        MyFavorites favorites = Robolectric.buildActivity(MyFavorites.class).setup().get();
        assertEquals(List.of(id), itemsOf(favorites.findViewById(R.id.recycler_view), LiveWallpaper::getImageId));
    }
}
