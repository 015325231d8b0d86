/*
 * Walks a first run from start to finish and prints what it finds instead of asserting. The splash
 * shows its terms because no acceptance is stored, and tapping Continue leads to the main screen.
 * There the static gallery is awaited until every visible tile has a thumbnail or shows an error.
 * The third tab then swaps in the category list. Every step waits through waitFor, since the
 * gallery and its images arrive from worker threads.
 */
package hd.ihd.live.wallpapers.topwallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import hd.ihd.live.wallpapers.topwallpapers.activities.MainActivity;
import hd.ihd.live.wallpapers.topwallpapers.activities.SplashScreenNew;
import hd.ihd.live.wallpapers.topwallpapers.model.StaticWallpaper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: runs the app in its host here, Robolectric, against the backend
 * stand-in. It launches SplashScreenNew as the launcher does, taps Continue on the first run's
 * terms, and prints what the main screen holds. Not part of the test run.
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        SplashScreenNew splash = Robolectric.buildActivity(SplashScreenNew.class).setup().get();
        View terms = splash.findViewById(R.id.terms_n_policy_container);
        // Unlike openMainScreen, no acceptance is seeded here, so the terms container has to
        // appear before Continue can be tapped.
        waitFor("the terms", () -> terms.getVisibility() == View.VISIBLE);
        System.out.println("Splash: terms shown; tapping Continue");
        splash.findViewById(R.id.tx_continue).performClick();
        // Continue is expected to start MainActivity directly. get consumes the queued intent, so
        // a second read would find nothing.
        Intent next = shadowOf(splash).getNextStartedActivity();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        waitFor("the static gallery", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        // A tile is done when its image has a drawable or its loading text contains ERROR. A tile
        // with neither keeps the wait going, and an empty grid never counts as done.
        waitFor("its thumbnails", () -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                View item = grid.getChildAt(i);
                if (((ImageView) item.findViewById(R.id.grid_image_small)).getDrawable() == null
                        && !String.valueOf(((TextView) item.findViewById(R.id.tx_loading_holder)).getText()).contains("ERROR")) return false;
            }
            return grid.getChildCount() > 0;
        });
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        System.out.println("Screen: " + main.getClass().getName());
        System.out.println("Title: " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        // getTabAt returns null for a missing index, so this line needs the layout to hold at
        // least three tabs.
        System.out.println("Tabs: " + tabs.getTabAt(0).getText() + " | " + tabs.getTabAt(1).getText() + " | " + tabs.getTabAt(2).getText());
        List<String> wallpapers = itemsOf(grid, StaticWallpaper::getImageName);
        System.out.println("Static gallery: " + wallpapers.size() + " wallpapers " + wallpapers);
        // Child i is paired with wallpapers.get(i), which holds because nothing has scrolled the
        // grid.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            boolean image = ((ImageView) item.findViewById(R.id.grid_image_small)).getDrawable() != null;
            System.out.println("  on screen: " + wallpapers.get(i) + ": " + (image ? "thumbnail shown" : ((TextView) item.findViewById(R.id.tx_loading_holder)).getText()));
        }

        tabs.getTabAt(2).select();
        // Selecting the third tab puts a different RecyclerView under recycler_view. The wait
        // therefore looks for a view that is not grid and that already has rows.
        waitFor("the categories", () -> main.findViewById(R.id.recycler_view) != grid && ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildCount() > 0);
        System.out.println("Categories on screen: " + texts((RecyclerView) main.findViewById(R.id.recycler_view)));
    }

    private static List<String> texts(ViewGroup list) {
        List<String> texts = new ArrayList<>();
        // Each row is cast to TextView, so this throws ClassCastException if a category row is
        // anything else.
        for (int i = 0; i < list.getChildCount(); i++) texts.add(String.valueOf(((TextView) list.getChildAt(i)).getText()));
        return texts;
    }
}
