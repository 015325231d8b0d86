/*
 * Shows the live wallpaper videos saved in the app's private storage as a grid. From it the user
 * can delete a video, reload the list, open the auto changer settings, or set this app's live
 * wallpaper service through the system picker. onCreateView inflates the layout, wires views and
 * preferences in initViews, then fills the grid through refreshWallpapers, which the reload item,
 * swipe-to-refresh and each delete also call. The list comes from
 * LiveWallpaperRotator.getWallpapers with a forced rescan, so each refresh reflects the files on
 * disk at that moment. The floating button checks whether this package's wallpaper is already
 * active and opens either a confirmation dialog or the picker.
 */
package hd.ihd.live.wallpapers.topwallpapers.fragments;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.VideoLiveWallpaperService;
import hd.ihd.live.wallpapers.topwallpapers.adapters.WallpaperGridAdapter;
import hd.ihd.live.wallpapers.topwallpapers.activities.AutoWallpaperChangerActivity;
import hd.ihd.live.wallpapers.topwallpapers.activities.settings.LiveWallpaperChangerSettingsActivity;
import hd.ihd.live.wallpapers.topwallpapers.model.LiveWallpaper;
import hd.ihd.live.wallpapers.topwallpapers.d.LiveWallpaperRotator;
import hd.ihd.live.wallpapers.topwallpapers.utils.GridLayoutManagerWrapper;
import hd.ihd.live.wallpapers.topwallpapers.utils.ThemePreferences;

import java.io.File;
import java.util.ArrayList;

public class ContainerLiveWallpapers extends Fragment {

    private View rootView;
    /**
     * Taken from getContext in initViews, then used for intents, preferences and the wallpaper
     * manager.
     */
    private Context appContext;
    private RecyclerView recyclerView;
    private WallpaperGridAdapter adapter;
    private LinearLayout noFilesSection;
    /**
     * Opened in initViews. initViews reads the auto changer flag from it, and
     * openLiveWallpaperPicker writes to it.
     */
    private SharedPreferences prefs;
    /**
     * Replaced on each refresh by the rotator's shared list. The delete handler uses its size to
     * tell the adapter how many rows go away.
     */
    private ArrayList<LiveWallpaper> wallpapers = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private ImageView floatingButton;

    public ContainerLiveWallpapers() {
        // Requested in the constructor so the fragment's menu items are added as soon as the host
        // builds its options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Add menu items here
        inflater.inflate(R.menu.container_live_wallpapers, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.rootView = inflater.inflate(R.layout.fragment_container_live_wallpapers, container, false);
        // Must run before refreshWallpapers, which uses the recycler view, no-files section,
        // floating button and refresh layout that initViews assigns.
        this.initViews();
        this.refreshWallpapers();
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        if (recyclerView != null) {
            // The adapter is built with a reference to this fragment. Detaching it means the
            // recycler view no longer holds the adapter or the fragment.
            recyclerView.setAdapter(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.options_auto_changer_settings:

                Intent settingsIntent = new Intent(appContext, LiveWallpaperChangerSettingsActivity.class);
                startActivity(settingsIntent);

                break;
            case R.id.options_reload:

                this.refreshWallpapers();

                break;
        }

        // Handled items still fall through to the superclass, whose result is what gets returned.
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        appContext = getContext();

        recyclerView = rootView.findViewById(R.id.recycler_view);
        noFilesSection = rootView.findViewById(R.id.no_files_section);

        // Both branches open the same preferences file, because appContext was just set to
        // getContext.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            prefs = getContext().getSharedPreferences(getString(R.string.pref_label), Context.MODE_PRIVATE);
        } else {
            prefs = appContext.getSharedPreferences(getString(R.string.pref_label), Context.MODE_PRIVATE);
        }


        this.floatingButton = rootView.findViewById(R.id.floating_setas);
        this.floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getWallpaperInfo is null while a static image is the wallpaper, so only an
                // active live wallpaper from this package counts as already set.
                WallpaperInfo wallpaperInfo = WallpaperManager.getInstance(appContext).getWallpaperInfo();

                if (wallpaperInfo != null && wallpaperInfo.getPackageName().equals(appContext.getPackageName())) {
                    showChangedDialog();
                } else {
                    openLiveWallpaperPicker();
                }
            }
        });

        refreshLayout = rootView.findViewById(R.id.view_refresh);
        try {
            ThemePreferences themePreferences = new ThemePreferences(appContext);

            // White, orange and yellow themes get a white spinner on a black disc, and every other
            // theme gets the reverse. A failed theme lookup is only logged, leaving the default
            // colors.
            if (themePreferences.getTheme().equals(this.getString(R.string.white_theme)) || themePreferences.getTheme().equals(this.getString(R.string.orange_theme)) || themePreferences.getTheme().equals(this.getString(R.string.yellow_theme))) {
                refreshLayout.setColorSchemeColors(Color.parseColor("#ffffff"));
                refreshLayout.setProgressBackgroundColorSchemeColor(Color.parseColor("#000000"));
            } else {
                refreshLayout.setColorSchemeColors(Color.parseColor("#000000"));
                refreshLayout.setProgressBackgroundColorSchemeColor(Color.parseColor("#ffffff"));
            }
        } catch (Exception e) {
            Log.e("LIVEWALLPAPERLOG", ""+e.getMessage());
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshWallpapers();
            }
        });

        // The column count is parsed from a string resource, so resource folders for different
        // configurations can change it.
        recyclerView.setLayoutManager(new GridLayoutManagerWrapper(appContext,
                Integer.valueOf(getResources().getString(R.string.span_count))));

        recyclerView.setHasFixedSize(true);


        WallpaperInfo wallpaperInfo = WallpaperManager.getInstance(appContext).getWallpaperInfo();

        // A missing flag counts as enabled. The snackbar therefore appears only when the flag was
        // explicitly turned off while this package's wallpaper is active.
        if (!prefs.getBoolean("AUTOLIVECHANGERENABLED", true) && wallpaperInfo != null && wallpaperInfo.getPackageName().equals(appContext.getPackageName())) {

            Snackbar snackbar = Snackbar
                    .make(recyclerView, "Auto Live Wallpaper Changer is NOT ACTIVE! To ENABLE click 'SETTINGS' button.", Snackbar.LENGTH_LONG);
            snackbar.setAction("Settings", new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent settingsIntent = new Intent(appContext, LiveWallpaperChangerSettingsActivity.class);
                    startActivity(settingsIntent);

                }
            }).show();
        }

    }

    /**
     * Offers Set Again, Settings, and either GET PRO or Close. GET PRO appears only when a billing
     * processor exists and the pro item is not yet purchased.
     */
    private void showChangedDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new androidx.appcompat.app.AlertDialog.Builder(appContext, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        } else {
            builder = new androidx.appcompat.app.AlertDialog.Builder(appContext);
        }

        builder.setCancelable(true);
        builder.setTitle("All Done");

        builder.setMessage("Live Wallpaper Has Been Changed Successfully. No need to Set Again if everything is running correctly.");

        builder.setPositiveButton("Set Again", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

                try {
                    WallpaperManager myWallpaperManager = WallpaperManager.getInstance(appContext.getApplicationContext());

                    //check first if our app's live wallpaper is selected, we do not want to reset another live wallpaper
                    WallpaperInfo wallpaperInfo = myWallpaperManager.getWallpaperInfo();
                    if (wallpaperInfo != null && wallpaperInfo.getPackageName().equals(appContext.getPackageName())) {
                        // Setting a raw resource as the static wallpaper replaces the running live
                        // wallpaper. This is done only when this package's wallpaper is the active
                        // one. Any failure is ignored, and the picker opens next either way.
                        myWallpaperManager.setResource(R.raw.resetdefault);
                    }
                } catch (Exception ignored) {

                }

                openLiveWallpaperPicker();
            }
        });

        builder.setNeutralButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                Intent settingsIntent = new Intent(appContext.getApplicationContext(), LiveWallpaperChangerSettingsActivity.class);
                startActivity(settingsIntent);
            }
        });

        if (AutoWallpaperChangerActivity.billingProcessor != null && !AutoWallpaperChangerActivity.billingProcessor.isPurchased("hd.ihd.live.wallpapers.topwallpapers" +
                ".proversion")) {
            builder.setNegativeButton("GET PRO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    AutoWallpaperChangerActivity.billingProcessor.purchase(getActivity(), "hd.ihd.live.wallpapers.topwallpapers" +
                            ".proversion");
                }
            });

        } else {
            builder.setNegativeButton("Close", null);
        }

        // Dialogs are shown only while that activity's active flag is true. They are posted to the
        // main looper so create and show run on the UI thread.
        if (AutoWallpaperChangerActivity.active) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    builder.create().show();
                }
            });
        }
    }

    /**
     * Reached when no picker intent could be started. It explains how to choose the wallpaper by
     * hand and uses the same active guard as the success dialog.
     */
    private void showNoSupportDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new androidx.appcompat.app.AlertDialog.Builder(appContext, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        } else {
            builder = new androidx.appcompat.app.AlertDialog.Builder(appContext);
        }

        builder.setCancelable(true);

        builder.setTitle("No Support!");

        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.setMessage("Your Mobile Device does not support any Live Wallpaper Picker. To Set Live Wallpaper go to Home Screen, Tap and Hold on Home Screen -> Choose Wallpapers -> Choose Live Wallpaper section -> click on Live Wallpaper Changer and click on set button");

        if (AutoWallpaperChangerActivity.active) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    builder.create().show();
                }
            });
        }
    }

    /**
     * Writes STARTLIVEWALLPAPERCHANGERWITHSPECIFICFILENAME as false before any picker is tried, so
     * the flag is false on every path, including the no-support dialog. On API 16 and up, it first
     * asks the system to preview VideoLiveWallpaperService directly. If that start throws, it
     * falls back to the generic live wallpaper chooser, and if that also throws, it shows the
     * no-support dialog. Below API 16, only the chooser and the dialog are tried.
     */
    private void openLiveWallpaperPicker() {
        SharedPreferences.Editor prefsEdit = prefs.edit();
        prefsEdit.putBoolean("STARTLIVEWALLPAPERCHANGERWITHSPECIFICFILENAME", false);
        prefsEdit.apply();

        Intent intent = new Intent();

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            try {
                intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                String pkg = appContext.getPackageName();
                String cls = VideoLiveWallpaperService.class.getCanonicalName();

                // The direct component request is built only when the service's canonical name is
                // available; otherwise the generic chooser intent is started instead.
                if (cls != null && !cls.equals(appContext.getPackageName())) {
                    if (pkg == null) {
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                new ComponentName(appContext.getPackageName(), cls));
                    } else {
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(pkg, cls));
                    }
                } else {
                    intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);

                }

                appContext.startActivity(intent);
            } catch (Exception e) {

                try {
                    intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);

                    appContext.startActivity(intent);
                } catch (Exception e2) {

                    showNoSupportDialog();
                }
            }
        } else {

            try {
                intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);

                appContext.startActivity(intent);
            } catch (Exception e3) {
                showNoSupportDialog();
            }
        }
    }

    /**
     * Forces a rescan and builds a new adapter each time rather than updating the old one. An
     * empty result hides the floating button and shows the no-files section. Every call ends by
     * stopping the refresh spinner, which ends a pull-to-refresh gesture once the scan is done.
     */
    private void refreshWallpapers() {
        // Passing true clears the rotator's shared list before the rescan. Because the previous
        // wallpapers reference may be that same object, the old adapter's data is emptied too.
        wallpapers = LiveWallpaperRotator.getWallpapers(appContext, true);

        if (wallpapers.size() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Both branches build the adapter in the same way.
                adapter = new WallpaperGridAdapter(this, getContext(), wallpapers, true);
            } else {
                adapter = new WallpaperGridAdapter(this, getContext(), wallpapers, true);
            }

            recyclerView.setAdapter(adapter);

            // The listener deletes the tapped wallpaper's mp4 from the same directory the rotator
            // scans, then rebuilds the grid; for example, tapping "ocean" removes ocean.mp4.
            adapter.setListener(new WallpaperGridAdapter.OnWallpaperClickListener() {
                @Override
                public void onWallpaperClick(LiveWallpaper wallpaper) {
                    if (wallpaper != null) {

                        ContextWrapper cw = new ContextWrapper(appContext);
                        File directory = cw.getDir(appContext.getFilesDir().getName(), Context.MODE_PRIVATE);
                        File myPath = new File(directory, wallpaper.getFileName() + ".mp4");

                        if (myPath.exists()) myPath.delete();

                        // Reports every current row as removed before the rebuild swaps in a fresh
                        // adapter.
                        adapter.notifyItemRangeRemoved(0, wallpapers.size());

                        // The nested refresh rescans the directory, so the deleted file no longer
                        // appears in the list.
                        refreshWallpapers();
                    }
                }
            });

            noFilesSection.setVisibility(View.GONE);
            floatingButton.setVisibility(View.VISIBLE);
        } else {
            // The last adapter may still hold the deleted item, so the grid lets it go.
            recyclerView.setAdapter(null);
            noFilesSection.setVisibility(View.VISIBLE);
            floatingButton.setVisibility(View.GONE);
        }

        // Runs on both branches, so the spinner stops whether or not any files were found.
        refreshLayout.setRefreshing(false);

    }
}
