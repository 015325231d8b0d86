/*
 * Checks WallpaperViewModel's sort queries, per-table counts, bulk deletes and category list
 * against a real database. Setup inserts three static wallpapers, four live wallpapers and one
 * category, then polls until the counts show them. This is needed because the inserts complete
 * asynchronously. LiveData results are read by observing forever and polling until a non-empty
 * list arrives, and the order of that list is then compared with the order the numbers imply.
 */
package hd.ihd.live.wallpapers.topwallpapers.e;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import androidx.lifecycle.LiveData;

import hd.ihd.live.wallpapers.topwallpapers.AppTest;
import hd.ihd.live.wallpapers.topwallpapers.model.Category;
import hd.ihd.live.wallpapers.topwallpapers.model.LiveWallpaper;
import hd.ihd.live.wallpapers.topwallpapers.model.StaticWallpaper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The data layer as the fragments use it: view model, repository, DAO and a real database. */
public class WallpaperViewModelTest extends AppTest {

    private WallpaperViewModel viewModel;

    @Before
    public void storeRows() {
        viewModel = new WallpaperViewModel(RuntimeEnvironment.getApplication());
        // Views order a, c, b; downloads b, a, c; favourites c, b, a.
        viewModel.insertWallpaper(new StaticWallpaper("a.jpg", "Nature", "yes", 30, 1, 100, "no"));
        viewModel.insertWallpaper(new StaticWallpaper("b.jpg", "Nature", "yes", 10, 20, 200, "yes"));
        viewModel.insertWallpaper(new StaticWallpaper("c.jpg", "Space", "no", 20, 300, 5, "no"));
        // The same three number slots as the static rows. Row w has all zeros, so it comes last in
        // every count sort.
        viewModel.insertLiveWallpaper(new LiveWallpaper("x", "Space", 30, 1, 100, "no", "yes"));
        viewModel.insertLiveWallpaper(new LiveWallpaper("y", "Space", 10, 20, 200, "no", "no"));
        viewModel.insertLiveWallpaper(new LiveWallpaper("z", "Nature", 20, 300, 5, "yes", "no"));
        viewModel.insertLiveWallpaper(new LiveWallpaper("w", "Nature", 0, 0, 0, "no", "no"));
        viewModel.insertCategory(new Category("1", "Nature", "yes", "pkg"));
        // The test polls rather than reading the counts at once, since the rows are not visible
        // the moment the insert calls return.
        waitFor("the rows", () -> viewModel.getCategoryCount() == 1 && viewModel.getLiveWallpaperCount() == 4);
    }

    @Test
    public void staticSortsComeBackInTheirOrder() {
        assertEquals(asList("a.jpg", "c.jpg", "b.jpg"), ids(viewModel.getWallpapersMostViewed(), StaticWallpaper::getImageName));
        assertEquals(asList("b.jpg", "a.jpg", "c.jpg"), ids(viewModel.getWallpapersMostDownloaded(), StaticWallpaper::getImageName));
        assertEquals(asList("c.jpg", "b.jpg", "a.jpg"), ids(viewModel.getWallpapersMostFavorited(), StaticWallpaper::getImageName));
        // Random order has no fixed sequence, so only the set of ids is compared.
        assertEquals(new HashSet<>(asList("a.jpg", "b.jpg", "c.jpg")), new HashSet<>(ids(viewModel.getWallpapersRandom(), StaticWallpaper::getImageName)));
    }

    @Test
    public void liveSortsComeBackInTheirOrder() {
        assertEquals(asList("x", "z", "y", "w"), ids(viewModel.getLiveWallpapersMostViewed(), LiveWallpaper::getImageId));
        assertEquals(asList("y", "x", "z", "w"), ids(viewModel.getLiveWallpapersMostDownloaded(), LiveWallpaper::getImageId));
        assertEquals(asList("z", "y", "x", "w"), ids(viewModel.getLiveWallpapersMostFavorited(), LiveWallpaper::getImageId));
        assertEquals(new HashSet<>(asList("w", "x", "y", "z")), new HashSet<>(ids(viewModel.getLiveWallpapersRandom(), LiveWallpaper::getImageId)));
    }

    @Test
    public void thresholdCountsCountTheirOwnTable() {
        // Each count must match only its own table: 3, 4 and 1. A query counting the wrong table
        // would give another of these numbers.
        assertEquals("static wallpapers, against 6000", 3, viewModel.getWallpaperCount());
        assertEquals("live wallpapers, against 500", 4, viewModel.getLiveWallpaperCount());
        assertEquals("categories, against 15", 1, viewModel.getCategoryCount());
    }

    @Test
    public void theRebuildsThreeClearsEmptyAllThreeTables() {
        viewModel.deleteAllCategories();
        viewModel.deleteAllWallpapers();
        viewModel.deleteAllLiveWallpapers();
        // The deletes also complete asynchronously, so the test polls until all three counts reach
        // zero.
        waitFor("empty tables", () -> viewModel.getCategoryCount() == 0 && viewModel.getWallpaperCount() == 0 && viewModel.getLiveWallpaperCount() == 0);
    }

    @Test
    public void anInsertedCategoryComesBackFromTheGroups() {
        List<Category> groups = value(viewModel.getCategories());
        // Only one category was inserted, so index 0 is that row.
        assertEquals("Nature", groups.get(0).getTitle());
        assertEquals("pkg", groups.get(0).getPackageName());
    }

    /**
     * The observer is never removed. A query answering an empty list never satisfies the wait.
     */
    private static <T> List<T> value(LiveData<List<T>> data) {
        AtomicReference<List<T>> value = new AtomicReference<>();
        data.observeForever(value::set);
        waitFor("the query", () -> value.get() != null && !value.get().isEmpty());
        return value.get();
    }

    /**
     * The list order is kept, so the asserts compare the query's order.
     */
    private static <T> List<String> ids(LiveData<List<T>> data, Function<T, String> id) {
        List<String> ids = new ArrayList<>();
        for (T item : value(data)) ids.add(id.apply(item));
        return ids;
    }
}
