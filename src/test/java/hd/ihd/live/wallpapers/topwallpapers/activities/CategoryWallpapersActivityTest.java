/*
 * Tests the category screen reached from the main screen's third tab. Setup opens the main screen
 * and waits until the start has filled the database from the backend with twelve static
 * wallpapers, twelve live ones and six categories. It then selects the tab and waits for the six
 * category rows. Tapping a row starts CategoryWallpapersActivity, which the tests build from the
 * started intent to check a category's static and live lists, the hand-off to the viewer, and the
 * empty state.
 */
package hd.ihd.live.wallpapers.topwallpapers.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import hd.ihd.live.wallpapers.topwallpapers.AppTest;
import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.adapters.CategoryAdapter;
import hd.ihd.live.wallpapers.topwallpapers.adapters.WallpaperGridAdapter;
import hd.ihd.live.wallpapers.topwallpapers.model.LiveWallpaper;
import hd.ihd.live.wallpapers.topwallpapers.model.StaticWallpaper;
import hd.ihd.live.wallpapers.topwallpapers.room.GalleryDao;
import hd.ihd.live.wallpapers.topwallpapers.room.GalleryDatabase;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

public class CategoryWallpapersActivityTest extends AppTest {

    private MainActivity main;
    private RecyclerView categories;

    @Before
    public void openTheCategoriesOnceTheStartHasBuiltTheDatabase() {
        main = openMainScreen();
        GalleryDao dao = GalleryDatabase.getInstance(RuntimeEnvironment.getApplication()).galleryDao();
        // The counts are the backend's totals. Waiting for all three means the category screen
        // reads a fully filled database.
        waitFor("the database", () -> dao.getWallpaperCount() == 12 && dao.getLiveWallpaperCount() == 12 && dao.getCategoryCount() == 6);
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(2).select();
        // Waits for a CategoryAdapter holding all six rows, not just any adapter, because the
        // gallery grid can still be under recycler_view until the tab switch lands.
        waitFor("the categories", () -> ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter() instanceof CategoryAdapter
                && ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 6);
        categories = main.findViewById(R.id.recycler_view);
    }

    /** Taps the row at position in the backend's order (Nature first, Sports last). */
    private CategoryWallpapersActivity tap(int position) {
        // Rows below the fold have no view holder until they are scrolled to; position 5 may be
        // one of them.
        categories.scrollToPosition(position);
        waitFor("the row", () -> categories.findViewHolderForAdapterPosition(position) != null);
        categories.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The row starts the activity from main, so the intent is read from main's shadow.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(CategoryWallpapersActivity.class, intent).setup().get();
    }

    @Test
    public void aCategoryListsItsStaticThenItsLiveWallpapersAndATapOpensTheViewer() {
        CategoryWallpapersActivity nature = tap(0);
        assertEquals("Nature", nature.getSupportActionBar().getTitle());
        RecyclerView grid = nature.findViewById(R.id.recycler_view);
        List<String> shown = itemsOf(grid, StaticWallpaper::getImageName);
        assertEquals(Set.of("s01.jpg", "s06.jpg", "s11.jpg"), new HashSet<>(shown));

        // Child 1 is adapter item 1 while the grid is unscrolled. It starts the viewer for a
        // result, passing the list and the position in the intent.
        grid.getChildAt(1).performClick();
        Intent intent = shadowOf(nature).getNextStartedActivityForResult().intent;
        ImageDisplayActivity viewer = Robolectric.buildActivity(ImageDisplayActivity.class, intent).setup().get();
        // The viewer opens at the tapped item and holds only this category's list, not the whole
        // gallery.
        assertEquals(shown.get(1), viewer.images.get(viewer.currentPosition).getImageName());
        assertEquals(shown.size(), viewer.images.size());

        // The options item switches the same grid to live wallpapers by putting in a
        // WallpaperGridAdapter.
        nature.onOptionsItemSelected(new RoboMenuItem(R.id.options_livewallpaper));
        waitFor("the live list", () -> grid.getAdapter() instanceof WallpaperGridAdapter);
        assertEquals(Set.of("l04", "l09"), new HashSet<>(itemsOf(grid, LiveWallpaper::getImageId)));
    }

    @Test
    public void aCategoryWithoutWallpapersShowsTheEmptyState() {
        // Position 5 is the last category, which the backend gives no wallpapers.
        CategoryWallpapersActivity sports = tap(5);
        waitFor("the empty state", () -> sports.findViewById(R.id.no_favorite_section).getVisibility() == View.VISIBLE);
        assertEquals("No Wallpapers Yet!", ((TextView) sports.findViewById(R.id.no_favorite_text)).getText().toString());
    }
}
