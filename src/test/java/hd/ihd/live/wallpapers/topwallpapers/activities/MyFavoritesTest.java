/*
 * Seeds the live and static favourite sets in preferences, then opens MyFavorites. The tests check
 * that the live list and its heading show first, that the static-wallpaper menu item switches
 * both, and that the empty-state section is shown only when the current list has no entries.
 */
package hd.ihd.live.wallpapers.topwallpapers.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import hd.ihd.live.wallpapers.topwallpapers.AppTest;
import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.model.LiveWallpaper;
import hd.ihd.live.wallpapers.topwallpapers.model.StaticWallpaper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class MyFavoritesTest extends AppTest {

    @Test
    public void listsLiveThenStaticFavouritesAsTheMenuSwitches() {
        // VIDEOFAVORITES holds live wallpaper ids and FAVORITES holds static image names.
        prefs().edit().putStringSet("VIDEOFAVORITES", Set.of("l01", "l02")).putStringSet("FAVORITES", Set.of("s03.jpg")).apply();
        MyFavorites favorites = Robolectric.buildActivity(MyFavorites.class).setup().get();
        // The live ids are compared as sets, since the order of Set.of is not defined.
        assertEquals(Set.of("l01", "l02"), new HashSet<>(itemsOf(favorites.findViewById(R.id.recycler_view), LiveWallpaper::getImageId)));
        assertEquals("Live Wallpapers", ((TextView) favorites.findViewById(R.id.trend_sortname_cat_name)).getText().toString());

        favorites.onOptionsItemSelected(new RoboMenuItem(R.id.options_static_wallpaper));
        // With one static favourite the list comparison cannot depend on order.
        assertEquals(List.of("s03.jpg"), itemsOf(favorites.findViewById(R.id.recycler_view), StaticWallpaper::getImageName));
        assertEquals("Static 4K Wallpapers", ((TextView) favorites.findViewById(R.id.trend_sortname_cat_name)).getText().toString());
    }

    @Test
    public void withoutFavouritesTheEmptyStateShows() {
        // Only a live favourite is stored, so the live list has content and the static list is
        // empty.
        prefs().edit().putStringSet("VIDEOFAVORITES", Set.of("l01")).apply();
        MyFavorites favorites = Robolectric.buildActivity(MyFavorites.class).setup().get();
        assertEquals(View.GONE, favorites.findViewById(R.id.no_favorite_section).getVisibility());

        favorites.onOptionsItemSelected(new RoboMenuItem(R.id.options_static_wallpaper));
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.no_favorite_section).getVisibility());
    }
}
