/*
 * Drives the categories tab of MainActivity. One test filters the list through the options-menu
 * search view. The other makes every host answer the categories script with an empty array, checks
 * that the load still ends, and checks that a reload after restoreHosts brings back the six
 * categories.
 */
package hd.ihd.live.wallpapers.topwallpapers.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import hd.ihd.live.wallpapers.topwallpapers.AppTest;
import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.activities.MainActivity;
import hd.ihd.live.wallpapers.topwallpapers.adapters.CategoryAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class CategoriesFragmentTest extends AppTest {

    @Test
    public void searchFiltersTheCategoriesByTitle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(2).select();
        // Six items is the full category list, so the filter starts from every row.
        waitFor("the categories", () -> ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter() instanceof CategoryAdapter
                && ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 6);

        // Rebuilding the menu adds the fragment's search item, which the next wait polls for.
        main.invalidateOptionsMenu();
        waitFor("the menu", () -> shadowOf(main).getOptionsMenu().findItem(R.id.options_search) != null);
        SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.options_search).getActionView();
        // The query has an inner space, yet "Space" is expected as the only match, so the filter
        // must see past that space.
        search.setQuery("Sp ace", false);

        RecyclerView list = main.findViewById(R.id.recycler_view);
        waitFor("the filtered list", () -> list.getChildCount() == 1);
        assertEquals("Space", ((TextView) list.getChildAt(0)).getText().toString());
    }

    @Test
    public void emptyAnswersFromEveryHostEndTheLoadSoAReloadCanStart() {
        // The override is keyed by path alone, so every host answers the empty array.
        backend.answer("/scripts/get_categories.php", "[]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(2).select();
        waitFor("the categories tab", () -> main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof CategoriesFragment);
        SwipeRefreshLayout spinner = main.findViewById(R.id.view_refresh);
        // The spinner stopping shows that the empty answer ended the load instead of leaving it
        // running.
        waitFor("the end of the load", () -> !spinner.isRefreshing());

        backend.restoreHosts();
        main.getSupportFragmentManager().findFragmentById(R.id.main_container).onOptionsItemSelected(new RoboMenuItem(R.id.options_reload));
        RecyclerView list = main.findViewById(R.id.recycler_view);
        waitFor("the categories", () -> list.getAdapter() instanceof CategoryAdapter && list.getAdapter().getItemCount() == 6);
    }
}
