package hd.ihd.live.wallpapers.topwallpapers.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import hd.ihd.live.wallpapers.topwallpapers.AppTest;
import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.activities.MainActivity;
import hd.ihd.live.wallpapers.topwallpapers.adapters.CategoryAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CategoriesFragmentTest extends AppTest {

    @Test
    public void searchFiltersTheCategoriesByTitle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(2).select();
        waitFor("the categories", () -> ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter() instanceof CategoryAdapter
                && ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 6);

        main.invalidateOptionsMenu();
        waitFor("the menu", () -> shadowOf(main).getOptionsMenu().findItem(R.id.options_search) != null);
        SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.options_search).getActionView();
        search.setQuery("Sp ace", false);

        RecyclerView list = main.findViewById(R.id.recycler_view);
        waitFor("the filtered list", () -> list.getChildCount() == 1);
        assertEquals("Space", ((TextView) list.getChildAt(0)).getText().toString());
    }
}
