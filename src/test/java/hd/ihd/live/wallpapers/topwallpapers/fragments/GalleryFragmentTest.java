/*
 * Checks the static gallery fragment and the database rebuild MainActivity starts. A fresh start
 * stores 12 static wallpapers, 12 live wallpapers and 6 categories. A live row with a non-numeric
 * count is dropped alone. Sort picks compare the grid against backend.order, computed from the
 * same data the server answers with. A sort picked during a load is refused and the next one
 * works, a detach and attach does not repeat items, and a stopped server ends on a Retry snackbar
 * that reloads once the server is back.
 */
package hd.ihd.live.wallpapers.topwallpapers.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import backend.BackendServer;

import hd.ihd.live.wallpapers.topwallpapers.AppTest;
import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.activities.MainActivity;
import hd.ihd.live.wallpapers.topwallpapers.model.StaticWallpaper;
import hd.ihd.live.wallpapers.topwallpapers.room.GalleryDao;
import hd.ihd.live.wallpapers.topwallpapers.room.GalleryDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

public class GalleryFragmentTest extends AppTest {

    @Test
    public void rebuildStoresWhatTheServerLists() {
        Robolectric.buildActivity(MainActivity.class).setup();
        GalleryDao dao = GalleryDatabase.getInstance(RuntimeEnvironment.getApplication()).galleryDao();
        // The three counts are the sizes of the server's static, live and category lists.
        waitFor("the rebuilt database", () -> dao.getWallpaperCount() == 12 && dao.getLiveWallpaperCount() == 12 && dao.getCategoryCount() == 6);
    }

    @Test
    public void aLiveWallpaperWhoseCountIsNotANumberIsLeftOutOfTheRebuild() {
        // Only l01 has a count that is not a number. The expected live count of 1 means l02 is
        // kept and only the bad row is left out.
        backend.answer("/scripts/live_get_gallery_array_GET.php", "[{\"id\": \"l01\", \"viewcount\": \"many\", \"favcount\": \"1\", \"downloadcount\": \"1\"},"
                + " {\"id\": \"l02\", \"viewcount\": \"1\", \"favcount\": \"1\", \"downloadcount\": \"1\"}]");
        Robolectric.buildActivity(MainActivity.class).setup();
        GalleryDao dao = GalleryDatabase.getInstance(RuntimeEnvironment.getApplication()).galleryDao();
        waitFor("the rebuilt database", () -> dao.getWallpaperCount() == 12 && dao.getLiveWallpaperCount() == 1 && dao.getCategoryCount() == 6);
    }

    @Test
    public void weeklyHitSortShowsTheServersWeeklyOrder() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The result is unused; the grid is read once before a sort is picked.
        itemsOf(main.findViewById(R.id.recycler_view), StaticWallpaper::getImageName);
        Fragment gallery = main.getSupportFragmentManager().findFragmentById(R.id.main_container);

        gallery.onOptionsItemSelected(new RoboMenuItem(R.id.weekly_hit));

        // The test polls until the grid order equals the server's weekly hit order for static
        // wallpapers.
        waitFor("the weekly order", () -> backend.order("static", "weekly").equals(itemsOf(main.findViewById(R.id.recycler_view), StaticWallpaper::getImageName)));
        assertEquals("Weekly Hit", ((TextView) main.findViewById(R.id.trend_sortname_cat_name)).getText().toString());
    }

    @Test
    public void aSortPickedWhileALoadRunsIsTurnedAwayAndTheNextOneWorks() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        itemsOf(main.findViewById(R.id.recycler_view), StaticWallpaper::getImageName);
        Fragment gallery = main.getSupportFragmentManager().findFragmentById(R.id.main_container);

        gallery.onOptionsItemSelected(new RoboMenuItem(R.id.options_reload));
        // This pick comes while the reload just started is still running, so it is turned away and
        // the grid still holds the 12 reloaded items.
        gallery.onOptionsItemSelected(new RoboMenuItem(R.id.weekly_hit));
        assertEquals(12, itemsOf(main.findViewById(R.id.recycler_view), StaticWallpaper::getImageName).size());

        gallery.onOptionsItemSelected(new RoboMenuItem(R.id.weekly_hit));
        waitFor("the weekly order", () -> backend.order("static", "weekly").equals(itemsOf(main.findViewById(R.id.recycler_view), StaticWallpaper::getImageName)));
    }

    @Test
    public void aRecreatedViewShowsEachWallpaperOnce() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        itemsOf(main.findViewById(R.id.recycler_view), StaticWallpaper::getImageName);
        Fragment gallery = main.getSupportFragmentManager().findFragmentById(R.id.main_container);

        main.getSupportFragmentManager().beginTransaction().detach(gallery).commitNow();
        // Detaching and attaching rebuilds the view. Exactly 12 items means the observers did not
        // add the list a second time.
        main.getSupportFragmentManager().beginTransaction().attach(gallery).commitNow();
        assertEquals(12, itemsOf(gallery.getView().findViewById(R.id.recycler_view), StaticWallpaper::getImageName).size());
    }

    @Test
    public void withTheServerDownItEndsOnASnackbarWhoseRetryReloads() throws Exception {
        // With no server, the start-up requests fail and the failure must end on a snackbar with a
        // "Retry!" action.
        backend.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the Retry action", () -> findText(main.getWindow().getDecorView(), "Retry!") != null);

        // start reuses the stopped instance, since stop clears only its server, and listens again.
        backend = BackendServer.start();
        findText(main.getWindow().getDecorView(), "Retry!").performClick();
        assertEquals(12, itemsOf(main.findViewById(R.id.recycler_view), StaticWallpaper::getImageName).size());
    }

    /**
     * Depth-first search that returns the first TextView whose text equals text exactly, or null.
     * contentEquals also matches styled CharSequence text.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
