/*
 * Checks the live gallery tab of MainActivity against the backend's live list. Setup stores equal
 * database version values before each start. openLiveGallery selects tab 1, waits for
 * LiveGalleryFragment, and keeps the activity in main so that the tests can reach its fragment
 * manager. The tests cover sorting by downloads, a sort refused during a load, a non-list reply
 * that still ends the load, and a recreated view that shows each wallpaper once.
 */
package hd.ihd.live.wallpapers.topwallpapers.fragments;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import hd.ihd.live.wallpapers.topwallpapers.AppTest;
import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.activities.MainActivity;
import hd.ihd.live.wallpapers.topwallpapers.model.LiveWallpaper;

import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class LiveGalleryFragmentTest extends AppTest {

    private MainActivity main;

    @Before
    public void upToDate() {
        // As after a start whose database is up to date: an outdated one may get the latest list.
        prefs().edit().putInt("CURRENTDATABASEVERSION", 3).putInt("DATABASEVERSION", 3).apply();
    }

    private Fragment openLiveGallery() {
        // The activity is kept in the field because aRecreatedViewShowsEachWallpaperOnce needs its
        // fragment manager.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(1).select();
        waitFor("the live gallery", () -> main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof LiveGalleryFragment);
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static RecyclerView grid(Fragment live) {
        // The grid is looked up afresh on each call, so a recreated view is read rather than the
        // old one.
        return live.getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void showsTheLiveWallpapersAndTheirMostDownloadedOrder() {
        Fragment live = openLiveGallery();
        // Only the members of the first list are compared, as a set. Its order is not fixed by
        // this test.
        assertEquals(new HashSet<>(backend.order("live", "views")), new HashSet<>(itemsOf(grid(live), LiveWallpaper::getImageId)));

        live.onOptionsItemSelected(new RoboMenuItem(R.id.most_download));

        // The test polls until the grid order equals the server's most-downloaded live order.
        waitFor("the download order", () -> backend.order("live", "downloads").equals(itemsOf(grid(live), LiveWallpaper::getImageId)));
    }

    @Test
    public void aSortPickedWhileALoadRunsIsTurnedAwayAndTheNextOneWorks() {
        Fragment live = openLiveGallery();
        itemsOf(grid(live), LiveWallpaper::getImageId);

        live.onOptionsItemSelected(new RoboMenuItem(R.id.options_reload));
        // The reload is still running, so this pick is refused and the 12 items stay.
        live.onOptionsItemSelected(new RoboMenuItem(R.id.most_download));
        assertEquals(12, itemsOf(grid(live), LiveWallpaper::getImageId).size());

        // Once the load has ended, the same pick is accepted.
        live.onOptionsItemSelected(new RoboMenuItem(R.id.most_download));
        waitFor("the download order", () -> backend.order("live", "downloads").equals(itemsOf(grid(live), LiveWallpaper::getImageId)));
    }

    @Test
    public void aReplyThatIsNotAListEndsTheLoadSoAReloadCanStart() {
        // Both the live list and the trending order script answer plain text, so whichever list
        // the load requests is not JSON.
        for (String list : new String[]{"live_get_gallery_array_GET.php", "get_trending_order.php"}) {
            backend.answer("/scripts/" + list, "Service busy");
        }
        Fragment live = openLiveGallery();
        SwipeRefreshLayout spinner = live.getView().findViewById(R.id.view_refresh);
        // The spinner stopping shows the bad reply ended the load rather than leaving it stuck.
        waitFor("the end of the load", () -> !spinner.isRefreshing());

        backend.restoreHosts();
        live.onOptionsItemSelected(new RoboMenuItem(R.id.options_reload));
        // After restoreHosts the reload fetches the real list of 12.
        assertEquals(12, itemsOf(grid(live), LiveWallpaper::getImageId).size());
    }

    @Test
    public void aRecreatedViewShowsEachWallpaperOnce() {
        Fragment live = openLiveGallery();
        itemsOf(grid(live), LiveWallpaper::getImageId);

        FragmentManager fragments = main.getSupportFragmentManager();
        fragments.beginTransaction().detach(live).commitNow();
        fragments.beginTransaction().attach(live).commitNow();
        // Exactly 12 after a detach and attach means the rebuilt view did not receive the list
        // twice.
        assertEquals(12, itemsOf(grid(live), LiveWallpaper::getImageId).size());
    }
}
