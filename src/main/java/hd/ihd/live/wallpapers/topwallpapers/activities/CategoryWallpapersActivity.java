/*
 * Lists one category's wallpapers in a grid from two database queries in WallpaperViewModel, both
 * keyed by the category title. Each observer stores its latest result in a field, and
 * showWallpapers rebuilds the adapter from whichever field liveMode selects, so switching modes
 * redraws from memory without a new query. The live query and the menu that can select live mode
 * both exist only when the category's live flag equals "yes". A banner is attached in onResume and
 * cleared in onPause unless the pro flag was set at creation.
 */
package hd.ihd.live.wallpapers.topwallpapers.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.adapters.WallpaperAdapter;
import hd.ihd.live.wallpapers.topwallpapers.adapters.WallpaperGridAdapter;
import hd.ihd.live.wallpapers.topwallpapers.application.AdLoader;
import hd.ihd.live.wallpapers.topwallpapers.e.WallpaperViewModel;
import hd.ihd.live.wallpapers.topwallpapers.model.Category;
import hd.ihd.live.wallpapers.topwallpapers.model.LiveWallpaper;
import hd.ihd.live.wallpapers.topwallpapers.model.StaticWallpaper;
import hd.ihd.live.wallpapers.topwallpapers.utils.GridLayoutManagerWrapper;
import hd.ihd.live.wallpapers.topwallpapers.utils.ThemePreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The wallpapers of one category (extra CATEGORY, opened from CategoryAdapter) from the local
 * database: its static wallpapers, and, where the category has live wallpapers, its live ones,
 * switched from the toolbar menu as in MyFavorites. A tap opens the viewer or the live preview.
 */
public class CategoryWallpapersActivity extends AppCompatActivity {

    /**
     * Required: it comes from the CATEGORY extra, and its title and live flag are read all through
     * onCreate and onCreateOptionsMenu.
     */
    private Category category;
    private RecyclerView recyclerView;
    private TextView titleText;
    private LinearLayout emptySection;
    /**
     * Null until the first query result arrives; showWallpapers shows null as an empty grid
     * without the empty message.
     */
    private ArrayList<StaticWallpaper> staticWallpapers;
    private ArrayList<LiveWallpaper> liveWallpapers;
    /**
     * Changed only from the menu; an observer redraws only when its list is the one in view.
     */
    private boolean liveMode = false;
    /**
     * Left null for pro purchasers, which keeps onResume and onPause away from ads.
     */
    private AdLoader adLoader;
    private RelativeLayout adContainer;

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemePreferences themePreferences = new ThemePreferences(this);
        try {
            // The stored theme name is resolved as a style resource; if that throws, DarkGreyTheme
            // is used.
            setTheme(getResources().getIdentifier(themePreferences.getTheme(), "style", getPackageName()));
        } catch (Exception e) {
            setTheme(R.style.DarkGreyTheme);
        }
        // Reuses the favourites layout, so its no-favourite section serves as this screen's empty
        // state, with its text replaced below.
        setContentView(R.layout.activity_my_favorites);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        category = (Category) getIntent().getSerializableExtra("CATEGORY");
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(category.getTitle());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        SharedPreferences prefs = getSharedPreferences(getString(R.string.pref_label), Context.MODE_PRIVATE);

        recyclerView = findViewById(R.id.recycler_view);
        // The column count is the span_count string resource parsed as an integer.
        recyclerView.setLayoutManager(new GridLayoutManagerWrapper(this, Integer.valueOf(getString(R.string.span_count))));
        titleText = findViewById(R.id.trend_sortname_cat_name);
        emptySection = findViewById(R.id.no_favorite_section);
        ((TextView) findViewById(R.id.no_favorite_text)).setText("No Wallpapers Yet!");

        WallpaperViewModel viewModel = new ViewModelProvider(this).get(WallpaperViewModel.class);
        // Tied to this activity's lifecycle; each update copies the list, and a static update that
        // arrives while live mode is shown is stored but not drawn.
        viewModel.getWallpapersByCategory(category.getTitle()).observe(this, new Observer<List<StaticWallpaper>>() {
            @Override
            public void onChanged(List<StaticWallpaper> wallpapers) {
                staticWallpapers = new ArrayList<>(wallpapers);
                if (!liveMode) showWallpapers();
            }
        });
        // Without the "yes" flag liveWallpapers stays null, and no menu is inflated that could
        // select live mode.
        if ("yes".equals(category.getLiveWallpapers())) {
            viewModel.getLiveWallpapersByCategory(category.getTitle()).observe(this, new Observer<List<LiveWallpaper>>() {
                @Override
                public void onChanged(List<LiveWallpaper> wallpapers) {
                    liveWallpapers = new ArrayList<>(wallpapers);
                    if (liveMode) showWallpapers();
                }
            });
        }

        if (!prefs.getBoolean("PROVERSIONPURCHASED", false)) {
            adLoader = (AdLoader) getApplication();
            adContainer = findViewById(R.id.adViewContainer);
        }
    }

    /** Shows the list of the current mode, or the empty state once that list is known to be empty. */
    private void showWallpapers() {
        // Example: before the first static result the grid is empty and emptySection is GONE; a
        // result with zero rows makes it VISIBLE; any rows hide it again.
        if (liveMode) {
            titleText.setText("Live Wallpapers");
            recyclerView.setAdapter(new WallpaperGridAdapter(this, liveWallpapers == null ? new ArrayList<LiveWallpaper>() : liveWallpapers));
            emptySection.setVisibility(liveWallpapers != null && liveWallpapers.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            titleText.setText("Static Wallpapers");
            recyclerView.setAdapter(new WallpaperAdapter(this, staticWallpapers == null ? new ArrayList<StaticWallpaper>() : staticWallpapers));
            emptySection.setVisibility(staticWallpapers != null && staticWallpapers.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Same check as the live observer in onCreate, so live mode can only be chosen while live
        // data is being observed.
        if ("yes".equals(category.getLiveWallpapers())) getMenuInflater().inflate(R.menu.myfavorite_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.options_livewallpaper) {
            // A mode switch redraws from the stored list at once; no new query runs.
            liveMode = true;
            showWallpapers();
        } else if (itemId == R.id.options_static_wallpaper) {
            liveMode = false;
            showWallpapers();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adLoader != null) adLoader.showAd(adContainer);
    }

    @Override
    protected void onPause() {
        if (adLoader != null) adLoader.clearLayout(adContainer);
        super.onPause();
    }
}
