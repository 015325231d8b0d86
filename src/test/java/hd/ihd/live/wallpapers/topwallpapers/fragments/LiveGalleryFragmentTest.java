package hd.ihd.live.wallpapers.topwallpapers.fragments;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import hd.ihd.live.wallpapers.topwallpapers.AppTest;
import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.activities.MainActivity;
import hd.ihd.live.wallpapers.topwallpapers.model.LiveWallpaper;

import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class LiveGalleryFragmentTest extends AppTest {

    @Test
    public void showsTheLiveWallpapersAndTheirMostDownloadedOrder() {
        // As after a start whose database is up to date: an outdated one may get the latest list.
        prefs().edit().putInt("CURRENTDATABASEVERSION", 3).putInt("DATABASEVERSION", 3).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(1).select();
        waitFor("the live gallery", () -> main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof LiveGalleryFragment);
        Fragment live = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        RecyclerView grid = live.getView().findViewById(R.id.recycler_view);
        assertEquals(new HashSet<>(backend.order("live", "views")), new HashSet<>(itemsOf(grid, LiveWallpaper::getImageId)));

        live.onOptionsItemSelected(new RoboMenuItem(R.id.most_download));

        waitFor("the download order", () -> backend.order("live", "downloads").equals(itemsOf(main.findViewById(R.id.recycler_view), LiveWallpaper::getImageId)));
    }
}
