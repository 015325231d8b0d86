/*
 * Shows a grid of static wallpapers and keeps a local database of categories, live wallpapers and
 * static wallpapers filled from a chain of server scripts. On view creation and on each reload,
 * refreshDatabaseIfStale picks one of three paths from a stored sync time, two stored version
 * numbers and the stored wallpaper count: fetch the gallery only, wipe and refill all three
 * tables, or show stored rows through LiveData. Each network loader walks a fixed chain of four
 * hosts, moving on after an empty reply or an error, and tags its requests so reloads and
 * onDestroy can cancel them. sortOrder, isLoading and the retry counters are shared by the menu,
 * the swipe gesture and the response callbacks, so the last writer decides what the next request
 * sends and what the label shows.
 */
package hd.ihd.live.wallpapers.topwallpapers.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.adapters.WallpaperAdapter;
import hd.ihd.live.wallpapers.topwallpapers.model.Category;
import hd.ihd.live.wallpapers.topwallpapers.model.LiveWallpaper;
import hd.ihd.live.wallpapers.topwallpapers.model.StaticWallpaper;
import hd.ihd.live.wallpapers.topwallpapers.utils.GridLayoutManagerWrapper;
import hd.ihd.live.wallpapers.topwallpapers.utils.ThemePreferences;
import hd.ihd.live.wallpapers.topwallpapers.e.WallpaperViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is split by lifetime: requestQueue is built once per fragment instance, and the retry
 * counters and sortOrder carry over between views, while initViews replaces recyclerView,
 * sortNameView, swipeRefresh, prefs, adapter and viewModel each time onCreateView runs. Volley
 * delivers every listener on the main thread, so the shared fields below are read and written from
 * that one thread.
 */
public class GalleryFragment extends Fragment {

    /**
     * Holds the gallery request most recently built by fetchGallery; each call overwrites the
     * reference, and earlier requests stay in the queue under requestTag until they answer or are
     * cancelled.
     */
    private StringRequest stringRequest;
    /**
     * Set from getContext() in onCreateView before initViews runs, and used for ThemePreferences,
     * the layout manager, the adapters and the smooth scroller; onActivityResult takes the plain
     * jump when it is null.
     */
    private Context context;
    /**
     * Rows parsed from the latest gallery reply, in server order. The success listener appends to
     * it and then builds a new WallpaperAdapter over it, so it has to be emptied before each new
     * fetch, which onCreateView and reloadGallery do; an empty reply or an error adds nothing.
     */
    private ArrayList<StaticWallpaper> wallpapers = new ArrayList<>();
    private RecyclerView recyclerView;
    private WallpaperAdapter adapter;
    private SharedPreferences prefs;
    private SwipeRefreshLayout swipeRefresh;
    private View rootView;
    /**
     * Current endpoint of each loader. Retry listeners overwrite them to walk the host chain;
     * onCreateView puts all three back on PRIMARY_HOST, while reloadGallery and a first
     * fetchGallery attempt reset galleryUrl alone.
     */
    private String categoriesUrl, liveGalleryUrl, galleryUrl;
    /**
     * Label over the grid that updateSortLabel fills with the sort name or hides for random order.
     */
    private TextView sortNameView;
    /**
     * Latest live-wallpaper and category requests, rebuilt on every call of their loaders and
     * tagged so they can be cancelled with the gallery request.
     */
    private JsonArrayRequest liveRequest, categoriesRequest;
    /**
     * One of seven keys: "random", "todays", "weekly", "monthly", "views", "downloads" or
     * "favorites". "random" uses GET on the gallery script or the stored rows; any other key is
     * posted to the trending script through getParams. Menu items, the swipe gesture,
     * onCreateView, the rebuild path and gallery retries 2 and 3 all overwrite it.
     */
    private String sortOrder = "random";
    /**
     * Guards reloadGallery. Set by fetchGallery and reloadGallery, and cleared by
     * observeSortedWallpapers and by every gallery listener path (success, empty reply, unreadable
     * reply, error), after which a retry sets it again.
     */
    private boolean isLoading = false;
    /**
     * Retry counts for the three loaders. 0 means the primary host; a listener bumps its count on
     * an empty reply or an error and picks the next host for 1 to 3, the fourth bump keeps the
     * last URL, and at 4 the listeners stop retrying. galleryRetries is the only one reset, by
     * reloadGallery.
     */
    private int galleryRetries = 0, categoryRetries = 0, liveRetries = 0;
    /**
     * Shared by every request this fragment queues, so one cancelAll(requestTag) drops gallery,
     * category and live requests together.
     */
    private String requestTag = "GalleryFragment";
    /**
     * Set in initViews from a ViewModelProvider scoped to this fragment, so a recreated view gets
     * the same instance back; the loaders write rows through it and observeSortedWallpapers reads
     * them back.
     */
    private WallpaperViewModel viewModel;
    /**
     * Built in onCreateView only while null, so a recreated view reuses it; onDestroy cancels its
     * tagged requests and stops it.
     */
    private RequestQueue requestQueue;
    /**
     * HTTP method of the next gallery request. fetchGallery sets it on a first attempt and the
     * retry cases set it per host; on the fourth retry no case matches, so the previous method
     * goes out again with the previous URL.
     */
    private int requestMethod = Request.Method.POST;


    /**
     * Registering here makes the host call onCreateOptionsMenu and onOptionsItemSelected for this
     * fragment.
     */
    public GalleryFragment() {
        setHasOptionsMenu(true);
    }

    /**
     * Scrolls the grid back to the index returned in the "ARRAYPOSITION" extra when a screen
     * started with request code 2 returns RESULT_OK. Both catch clauses swallow whatever is
     * thrown, so a null data intent, a missing layout manager or a missing class leaves the grid
     * where it was and nothing reaches the caller.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
                if (recyclerView != null && adapter != null) {
                    int scrollKey = data.getIntExtra("ARRAYPOSITION", 0);
                    // The target must be past 0 and have at least three more items after it: with
                    // 50 items, index 10 passes since 13 < 50, and index 47 fails since 50 < 50 is
                    // false. Index 0 or a missing extra, which defaults to 0, does nothing.
                    if (scrollKey > 0 && (scrollKey + 3) < adapter.getItemCount()) {
                        if (context != null) {
                            // SNAP_TO_START makes the smooth scroll end with the target row at the
                            // top of the grid rather than at whichever edge it first comes into
                            // view.
                            RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(context) {
                                @Override
                                protected int getVerticalSnapPreference() {
                                    return SNAP_TO_START;
                                }
                            };
                            smoothScroller.setTargetPosition(scrollKey);
                            recyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
                        } else {
                            // Without a context no scroller can be built, so this jumps with no
                            // animation to three items past the target.
                            recyclerView.getLayoutManager().scrollToPosition((scrollKey + 3));
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        } catch (NoClassDefFoundError ignored) {
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the reload and sort items that onOptionsItemSelected maps to sortOrder values.
        inflater.inflate(R.menu.trending_sec_menu, menu);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gallery, container, false);
        // Read before initViews and before the queue is built, since both use it.
        context = getContext();
        // The queue is built on the application context rather than on the fragment's context. A
        // recreated view keeps the fragment's queue, which onDestroy stops.
        if (requestQueue == null) {
            if (context != null) {
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            } else {
                requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
            }
        }
        // Each new view puts all three loaders back on PRIMARY_HOST, but the retry counters are
        // not reset here: with categoryRetries already at 2, the first category failure on the new
        // view moves straight to case 3 and MIRROR_WWW_HOST.
        String PRIMARY_HOST = "https://primary.example/scripts/";
        galleryUrl = PRIMARY_HOST + "get_gallery_array_GET.php";
        categoriesUrl = PRIMARY_HOST + "get_categories.php";
        liveGalleryUrl = PRIMARY_HOST + "live_get_gallery_array_GET.php";

        Random random = new Random();

        // nextInt(20) returns 0 to 19, so about one view in twenty opens on "todays" instead of
        // "random". The pick only survives when refreshDatabaseIfStale does not rebuild, since the
        // rebuild path sets "random" again.
        if (random.nextInt(20) == 2) {
            sortOrder = "todays";
        } else {
            sortOrder = "random";
        }
        // initViews must run first because it sets prefs and viewModel, which
        // refreshDatabaseIfStale reads. A recreated view fetches again, so the list the last view
        // showed is emptied first.
        initViews();
        wallpapers.clear();
        refreshDatabaseIfStale();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancelling by tag stops delivery of the gallery, category and live responses, whose
        // callbacks touch views and viewModel. Stopping the queue ends its threads.
        if (requestQueue != null) {
            requestQueue.cancelAll(requestTag);
            requestQueue.stop();
        }
        // Detaching the adapter lets the RecyclerView release its view holders before the fragment
        // is torn down.
        if (recyclerView != null) recyclerView.setAdapter(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // options_reload has no body and falls through to sort_by_random, so a plain reload also
        // returns to random order. Each handled item sets sortOrder before reloadGallery, which
        // reads it to choose the gallery script; unknown items change nothing.
        switch (item.getItemId()) {
            case R.id.options_reload:
            case R.id.sort_by_random:
                sortOrder = "random";
                reloadGallery();
                break;
            case R.id.todays_hit:
                sortOrder = "todays";
                reloadGallery();
                break;
            case R.id.weekly_hit:
                sortOrder = "weekly";
                reloadGallery();
                break;
            case R.id.monthly_hit:
                sortOrder = "monthly";
                reloadGallery();
                break;
            case R.id.most_viewed:
                sortOrder = "views";
                reloadGallery();
                break;
            case R.id.most_download:
                sortOrder = "downloads";
                reloadGallery();
                break;
            case R.id.most_favorite:
                sortOrder = "favorites";
                reloadGallery();
                break;
        }
        // The reload has already been started whatever super returns; the value only tells the
        // host whether the item counts as handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fetches categories with GET and stores each one through viewModel.insertCategory. An empty
     * array or an error moves to the next host and retries. categoryRetries is never reset in this
     * class, so one fragment instance gets at most four category retries in all. The fourth retry
     * has no case and reuses the MIRROR_WWW_HOST URL.
     */
    private void loadCategories() {
        // GET with no body; the listener writes each category straight into the database through
        // viewModel and touches no view.
        categoriesRequest = new JsonArrayRequest(Request.Method.GET,
                categoriesUrl,
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // An empty array counts as a failed host, handled the same way as an error
                        // reply.
                        if (response.length() < 1) {
                            if (categoryRetries < 4) {
                                categoryRetries += 1;
                                String MIRROR_HOST = "https://mirror.example/scripts/";
                                String PRIMARY_WWW_HOST = "https://www.primary.example/scripts/";
                                String MIRROR_WWW_HOST = "https://www.mirror.example/scripts/";
                                switch (categoryRetries) {
                                    case 1:
                                        categoriesUrl = MIRROR_HOST + "get_categories.php";
                                        break;
                                    case 2:
                                        categoriesUrl = PRIMARY_WWW_HOST + "get_categories.php";
                                        break;
                                    case 3:
                                        categoriesUrl = MIRROR_WWW_HOST + "get_categories.php";
                                        break;
                                }
                                // loadCategories only builds and queues the next request and
                                // returns, so retries do not nest on the stack; the try logs
                                // whatever the call throws.
                                try {
                                    loadCategories();
                                } catch (Exception ignored) {
                                    Log.e("LIVEWALLPAPERLOG", ignored.getMessage() + "");
                                }
                            }
                        } else {
                            // Each element becomes one Category of id, name, live_wallpapers and
                            // package_name, inserted as soon as it is read; elements without "id"
                            // are skipped.
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject obj = response.getJSONObject(i);
                                    // The nested has() checks give each missing optional key an
                                    // empty string, so {"id":"7","name":"Nature"} is stored as
                                    // ("7", "Nature", "", "").
                                    if (obj.has("id")) {
                                        if (obj.has("name")) {
                                            if (obj.has("live_wallpapers")) {
                                                if (obj.has("package_name")) {
                                                    viewModel.insertCategory(new Category(
                                                                    obj.getString("id"),
                                                                    obj.getString("name"),
                                                                    obj.getString("live_wallpapers"),
                                                                    obj.getString("package_name")
                                                            )
                                                    );
                                                } else {
                                                    viewModel.insertCategory(new Category(
                                                                    obj.getString("id"),
                                                                    obj.getString("name"),
                                                                    obj.getString("live_wallpapers"),
                                                                    ""
                                                            )
                                                    );
                                                }

                                            } else {
                                                if (obj.has("package_name")) {
                                                    viewModel.insertCategory(new Category(
                                                                    obj.getString("id"),
                                                                    obj.getString("name"),
                                                                    "",
                                                                    obj.getString("package_name")
                                                            )
                                                    );
                                                } else {
                                                    viewModel.insertCategory(new Category(
                                                                    obj.getString("id"),
                                                                    obj.getString("name"),
                                                                    "",
                                                                    ""
                                                            )
                                                    );
                                                }

                                            }
                                        } else {
                                            // With no "name" key the id fills the name slot too:
                                            // {"id":"7"} is stored as ("7", "7", "", "").
                                            if (obj.has("live_wallpapers")) {
                                                if (obj.has("package_name")) {
                                                    viewModel.insertCategory(new Category(
                                                                    obj.getString("id"),
                                                                    obj.getString("id"),
                                                                    obj.getString("live_wallpapers"),
                                                                    obj.getString("package_name")
                                                            )
                                                    );
                                                } else {
                                                    viewModel.insertCategory(new Category(
                                                                    obj.getString("id"),
                                                                    obj.getString("id"),
                                                                    obj.getString("live_wallpapers"),
                                                                    ""
                                                            )
                                                    );
                                                }

                                            } else {
                                                if (obj.has("package_name")) {
                                                    viewModel.insertCategory(new Category(
                                                                    obj.getString("id"),
                                                                    obj.getString("id"),
                                                                    "",
                                                                    obj.getString("package_name")
                                                            )
                                                    );
                                                } else {
                                                    viewModel.insertCategory(new Category(
                                                                    obj.getString("id"),
                                                                    obj.getString("id"),
                                                                    "",
                                                                    ""
                                                            )
                                                    );
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException ignored) {
                                    // A malformed element is logged and skipped; the remaining
                                    // elements of the array are still stored.
                                    Log.e("LIVEWALLPAPERLOG", ignored.getMessage() + "");
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Error replies walk the same host chain as empty ones and share
                        // categoryRetries, so an empty reply followed by an error moves two hosts
                        // along.
                        if (categoryRetries < 4) {
                            categoryRetries += 1;
                            String MIRROR_HOST = "https://mirror.example/scripts/";
                            String PRIMARY_WWW_HOST = "https://www.primary.example/scripts/";
                            String MIRROR_WWW_HOST = "https://www.mirror.example/scripts/";
                            switch (categoryRetries) {
                                case 1:
                                    categoriesUrl = MIRROR_HOST + "get_categories.php";
                                    break;
                                case 2:
                                    categoriesUrl = PRIMARY_WWW_HOST + "get_categories.php";
                                    break;
                                case 3:
                                    categoriesUrl = MIRROR_WWW_HOST + "get_categories.php";
                                    break;
                            }
                            loadCategories();
                        }
                    }
                }
        ) {
        };
        // setShouldCache(false) keeps Volley from answering from its disk cache, so every attempt,
        // retries included, goes to the server.
        categoriesRequest.setShouldCache(false);
        categoriesRequest.setTag(requestTag);
        requestQueue.add(categoriesRequest);
    }

    /**
     * Fetches live wallpapers with GET and stores each row through viewModel.insertLiveWallpaper.
     * Like loadCategories it treats an empty array or an error as a failed host and moves along
     * the chain PRIMARY_HOST, MIRROR_HOST, PRIMARY_WWW_HOST, MIRROR_WWW_HOST, with liveRetries
     * counting the moves up to 4. It touches no view.
     */
    private void loadLiveWallpapers() {
        liveRequest = new JsonArrayRequest(Request.Method.GET,
                liveGalleryUrl,
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Same empty-reply handling as loadCategories, with liveRetries choosing
                        // the live script on the next host.
                        if (response.length() < 1) {
                            if (liveRetries < 4) {
                                liveRetries += 1;
                                String MIRROR_HOST = "https://mirror.example/scripts/";
                                String PRIMARY_WWW_HOST = "https://www.primary.example/scripts/";
                                String MIRROR_WWW_HOST = "https://www.mirror.example/scripts/";
                                switch (liveRetries) {
                                    case 1:
                                        liveGalleryUrl = MIRROR_HOST + "live_get_gallery_array_GET.php";
                                        break;
                                    case 2:
                                        liveGalleryUrl = PRIMARY_WWW_HOST + "live_get_gallery_array_GET.php";
                                        break;
                                    case 3:
                                        liveGalleryUrl = MIRROR_WWW_HOST + "live_get_gallery_array_GET.php";
                                        break;
                                }
                                try {
                                    // Queues the next attempt and returns at once; the try only
                                    // logs what the call throws.
                                    loadLiveWallpapers();
                                } catch (Exception ignored) {
                                    Log.e("LIVEWALLPAPERLOG", ignored.getMessage() + "");
                                }

                            }
                        } else {
                            // Each element with an "id" becomes one LiveWallpaper; catname and
                            // editorchoice fall back to an empty string, and tcvd, read before the
                            // id check, falls back to currentVersion's empty default.
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject obj = response.getJSONObject(i);
                                    String currentVersion = "";
                                    if (obj.has("tcvd")) {
                                        currentVersion = obj.getString("tcvd");
                                    }
                                    if (obj.has("id")) {
                                        if (obj.has("catname")) {
                                            if (obj.has("editorchoice")) {
                                                // The three counts are used only when all three keys
                                                // are present, otherwise all are 0:
                                                // {"id":"3","viewcount":"12","favcount":"4"} stores
                                                // 0, 0, 0 because downloadcount is missing. Counts
                                                // arrive as strings, go through Integer.valueOf and
                                                // are passed in the order views, favourites,
                                                // downloads.
                                                if (obj.has("favcount") && obj.has("downloadcount") && obj.has("viewcount")) {
                                                    viewModel.insertLiveWallpaper(new LiveWallpaper(
                                                                    obj.getString("id"),
                                                                    obj.getString("catname"),
                                                                    Integer.valueOf(obj.getString("viewcount")),
                                                                    Integer.valueOf(obj.getString("favcount")),
                                                                    Integer.valueOf(obj.getString("downloadcount")),
                                                                    obj.getString("editorchoice"),
                                                                    currentVersion
                                                            )
                                                    );
                                                } else {
                                                    viewModel.insertLiveWallpaper(new LiveWallpaper(
                                                                    obj.getString("id"),
                                                                    obj.getString("catname"),
                                                                    0,
                                                                    0,
                                                                    0,
                                                                    obj.getString("editorchoice"),
                                                                    currentVersion
                                                            )
                                                    );
                                                }
                                            } else {
                                                if (obj.has("favcount") && obj.has("downloadcount") && obj.has("viewcount")) {
                                                    viewModel.insertLiveWallpaper(new LiveWallpaper(
                                                                    obj.getString("id"),
                                                                    obj.getString("catname"),
                                                                    Integer.valueOf(obj.getString("viewcount")),
                                                                    Integer.valueOf(obj.getString("favcount")),
                                                                    Integer.valueOf(obj.getString("downloadcount")),
                                                                    "",
                                                                    currentVersion
                                                            )
                                                    );
                                                } else {
                                                    viewModel.insertLiveWallpaper(new LiveWallpaper(
                                                                    obj.getString("id"),
                                                                    obj.getString("catname"),
                                                                    0,
                                                                    0,
                                                                    0,
                                                                    "",
                                                                    currentVersion
                                                            )
                                                    );
                                                }
                                            }
                                        } else {
                                            if (obj.has("editorchoice")) {
                                                if (obj.has("favcount") && obj.has("downloadcount") && obj.has("viewcount")) {
                                                    viewModel.insertLiveWallpaper(new LiveWallpaper(
                                                                    obj.getString("id"),
                                                                    "",
                                                                    Integer.valueOf(obj.getString("viewcount")),
                                                                    Integer.valueOf(obj.getString("favcount")),
                                                                    Integer.valueOf(obj.getString("downloadcount")),
                                                                    obj.getString("editorchoice"),
                                                                    currentVersion
                                                            )
                                                    );
                                                } else {
                                                    viewModel.insertLiveWallpaper(new LiveWallpaper(
                                                                    obj.getString("id"),
                                                                    "",
                                                                    0,
                                                                    0,
                                                                    0,
                                                                    obj.getString("editorchoice"),
                                                                    currentVersion
                                                            )
                                                    );
                                                }
                                            } else {
                                                if (obj.has("favcount") && obj.has("downloadcount") && obj.has("viewcount")) {
                                                    viewModel.insertLiveWallpaper(new LiveWallpaper(
                                                                    obj.getString("id"),
                                                                    "",
                                                                    Integer.valueOf(obj.getString("viewcount")),
                                                                    Integer.valueOf(obj.getString("favcount")),
                                                                    Integer.valueOf(obj.getString("downloadcount")),
                                                                    "",
                                                                    currentVersion
                                                            )
                                                    );
                                                } else {
                                                    viewModel.insertLiveWallpaper(new LiveWallpaper(
                                                                    obj.getString("id"),
                                                                    "",
                                                                    0,
                                                                    0,
                                                                    0,
                                                                    "",
                                                                    currentVersion
                                                            )
                                                    );
                                                }
                                            }
                                        }

                                    }
                                } catch (JSONException | NumberFormatException ignored) {
                                    // NumberFormatException from a count that is not a number is
                                    // caught here too, so only that element is lost and the loop
                                    // goes on.
                                    Log.e("LIVEWALLPAPERLOG", ignored.getMessage() + "");
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (liveRetries < 4) {
                            liveRetries += 1;
                            String MIRROR_HOST = "https://mirror.example/scripts/";
                            String PRIMARY_WWW_HOST = "https://www.primary.example/scripts/";
                            String MIRROR_WWW_HOST = "https://www.mirror.example/scripts/";
                            switch (liveRetries) {
                                case 1:
                                    liveGalleryUrl = MIRROR_HOST + "live_get_gallery_array_GET.php";
                                    break;
                                case 2:
                                    liveGalleryUrl = PRIMARY_WWW_HOST + "live_get_gallery_array_GET.php";
                                    break;
                                case 3:
                                    liveGalleryUrl = MIRROR_WWW_HOST + "live_get_gallery_array_GET.php";
                                    break;
                            }
                            // Logs the next live URL and the retry count before queuing the next
                            // attempt.
                            Log.d("CATPATH", "onResponse: LIVE_PATH = " + liveGalleryUrl + "\n" + "tried_LiveWallpapers : " + liveRetries);

                            loadLiveWallpapers();

                        }
                    }
                }
        ) {
        };
        // Same cache and tag settings as the category request, so reloadGallery and onDestroy
        // cancel it along with the others.
        liveRequest.setShouldCache(false);
        liveRequest.setTag(requestTag);
        requestQueue.add(liveRequest);
    }

    /**
     * Binds the grid to a database query picked by sortOrder, with no network request. Each
     * onChanged replaces the adapter's items, and the observer is tied to the view lifecycle, so
     * LiveData drops it when the view is destroyed. Only "views", "downloads", "favorites" and
     * "random" have queries; "todays", "weekly" and "monthly" fall to default and leave the grid
     * as it was.
     */
    private void observeSortedWallpapers() {

        // The spinner and isLoading are cleared before the switch, so even a key with no query
        // leaves the fragment ready for the next reload.
        swipeRefresh.setRefreshing(false);
        isLoading = false;
        switch (sortOrder) {
            case "views":
                viewModel.getWallpapersMostViewed().observe(getViewLifecycleOwner(), new Observer<List<StaticWallpaper>>() {
                    @Override
                    public void onChanged(List<StaticWallpaper> staticWallpapers) {
                        // adapter is read when onChanged runs, so after a gallery fetch swaps in a
                        // new WallpaperAdapter, this observer feeds the new one.
                        adapter.setItems(staticWallpapers);
                    }
                });
                break;
            case "downloads":
                viewModel.getWallpapersMostDownloaded().observe(getViewLifecycleOwner(), new Observer<List<StaticWallpaper>>() {
                    @Override
                    public void onChanged(List<StaticWallpaper> staticWallpapers) {
                        adapter.setItems(staticWallpapers);
                    }
                });
                break;
            case "favorites":
                viewModel.getWallpapersMostFavorited().observe(getViewLifecycleOwner(), new Observer<List<StaticWallpaper>>() {
                    @Override
                    public void onChanged(List<StaticWallpaper> staticWallpapers) {
                        adapter.setItems(staticWallpapers);
                    }
                });
                break;
            case "random":
                viewModel.getWallpapersRandom().observe(getViewLifecycleOwner(), new Observer<List<StaticWallpaper>>() {
                    @Override
                    public void onChanged(List<StaticWallpaper> staticWallpapers) {
                        adapter.setItems(staticWallpapers);
                    }
                });
                break;
            default:
                break;

        }
    }

    /*
     * Updating Sort Text
     */
    private void updateSortLabel() {
        // Runs at the end of refreshDatabaseIfStale, after the rebuild path may have reset
        // sortOrder to "random", so the label matches the order that load uses. Gallery retries 2
        // and 3 switch sortOrder to "random" later without calling this, so the label can still
        // name the earlier order.
        switch (sortOrder) {
            case "random":
                sortNameView.setVisibility(View.GONE);
                break;
            case "todays":
                sortNameView.setText("Todays Hit");
                sortNameView.setVisibility(View.VISIBLE);
                break;
            case "weekly":
                sortNameView.setText("Weekly Hit");
                sortNameView.setVisibility(View.VISIBLE);
                break;
            case "monthly":
                sortNameView.setText("Monthly Hit");
                sortNameView.setVisibility(View.VISIBLE);
                break;
            case "views":
                sortNameView.setText("Most Viewed");
                sortNameView.setVisibility(View.VISIBLE);
                break;
            case "downloads":
                sortNameView.setText("Most Downloaded");
                sortNameView.setVisibility(View.VISIBLE);
                break;
            case "favorites":
                sortNameView.setText("Favorites");
                sortNameView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Binds the views, preferences, adapter and viewModel of the current rootView. It must run
     * after rootView is inflated and context is set, and before any loader, because
     * refreshDatabaseIfStale, the loaders and their callbacks use prefs, swipeRefresh, adapter and
     * viewModel.
     */
    public void initViews() {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        sortNameView = rootView.findViewById(R.id.trend_sortname_cat_name);
        // Both branches open the same preferences file named by R.string.pref_label; they differ
        // only in taking the context from getContext() or from the field set in onCreateView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            prefs = getContext().getSharedPreferences(getString(R.string.pref_label), Context.MODE_PRIVATE);
        else
            prefs = context.getSharedPreferences(getString(R.string.pref_label), Context.MODE_PRIVATE);

        swipeRefresh = rootView.findViewById(R.id.view_refresh);
        try {
            ThemePreferences mPrefs = new ThemePreferences(context);
            // The spinner is drawn white on black for the white, orange and yellow themes and
            // black on white for any other theme; a failure reading the theme is logged and the
            // library's default colours stay.
            if (mPrefs.getTheme().equals(getString(R.string.white_theme)) || mPrefs.getTheme().equals(getString(R.string.orange_theme)) || mPrefs.getTheme().equals(getString(R.string.yellow_theme))) {
                //noinspection ResourceAsColor
                swipeRefresh.setColorSchemeColors(Color.parseColor("#ffffff"));
                swipeRefresh.setProgressBackgroundColorSchemeColor(Color.parseColor("#000000"));
            } else {
                //noinspection ResourceAsColor
                swipeRefresh.setColorSchemeColors(Color.parseColor("#000000"));
                swipeRefresh.setProgressBackgroundColorSchemeColor(Color.parseColor("#ffffff"));
            }
        } catch (Exception ignored) {
            Log.e("LIVEWALLPAPERLOG", ignored.getMessage() + "");
        }
        // A pull to refresh always returns to random order before reloading; while a load is
        // running, reloadGallery just stops the spinner.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sortOrder = "random";
                reloadGallery();
            }
        });


        // The column count is stored as a string resource and parsed with Integer.valueOf, so the
        // resource has to hold a plain integer such as "3".
        recyclerView.setLayoutManager(new GridLayoutManagerWrapper(context, Integer.valueOf(getResources().getString(R.string.span_count))));
        recyclerView.setHasFixedSize(true);
        // Both branches build the same adapter with no items; the success listener of fetchGallery
        // later replaces it with one built over wallpapers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            adapter = new WallpaperAdapter(this, getContext());
        } else {
            adapter = new WallpaperAdapter(this, getContext());
        }
        recyclerView.setAdapter(adapter);
        // ViewModelProvider(this) scopes viewModel to the fragment rather than the view, so its
        // LiveData and pending work survive a view being recreated.
        viewModel = new ViewModelProvider(this).get(WallpaperViewModel.class);

    }

    /**
     * Returns how many whole seconds end lies before start, clamped at 0 and cast to int. The
     * caller passes now as start and the stored sync time as end: a sync 45 seconds ago gives 45,
     * and a stored time 10 seconds in the future gives -10, which becomes 0.
     */
    private int secondsBetween(DateTime start, DateTime end) {
        Duration duration = new Duration(end, start);
        long seconds = duration.getStandardSeconds();

        if (seconds > 0) {
            return (int) seconds;
        } else {
            return 0;
        }
    }

    /**
     * Chooses how to load, then updates the label. Under 30 seconds since the last rebuild, the
     * gallery is fetched without storing. Otherwise, if viewModel.getWallpaperCount() is under
     * 6000 or the two stored versions differ, all three tables are wiped and refilled from the
     * server and the sync time is stamped. Otherwise stored rows are shown for random order and
     * the trending script is asked for any other order.
     */
    public void refreshDatabaseIfStale() {
        // With no stored stamp the default parses to a time far in the past, so a first run is
        // never within 30 seconds and goes on to the count and version check.
        DateTime lastDatabaseSync = ISODateTimeFormat.dateTime().parseDateTime(prefs.getString("DATABASERELOADEDDATETIME", "1994-12-31T18:20:55.445Z"));
        SharedPreferences.Editor editor = prefs.edit();
        // A stored stamp later than now is overwritten with the current time for later calls; this
        // call still uses the old value, so secondsBetween yields 0 and only the gallery is
        // fetched.
        if (lastDatabaseSync.isAfterNow()) {
            editor.putString("DATABASERELOADEDDATETIME", String.valueOf(DateTime.now(DateTimeZone.getDefault())));
            editor.apply();
        }

        int secondsSinceSync = secondsBetween(DateTime.now(DateTimeZone.getDefault()), lastDatabaseSync);
        // Synced within the last 30 seconds: only fetch the gallery
        if (secondsSinceSync < 30) {
            // The gallery is fetched without storing, because the tables were rebuilt less than 30
            // seconds ago.
            fetchGallery(false);
        } else if (viewModel.getWallpaperCount() < 6000 || (prefs.getInt("CURRENTDATABASEVERSION", 1) != prefs.getInt("DATABASEVERSION", 0))) {
            // Random order is forced so the rebuilding gallery fetch uses the GET gallery script
            // rather than the trending one.
            sortOrder = "random";
            // The three deletes are issued before the three loaders are queued; the loaders then
            // insert rows as their replies arrive, in whatever order those come back.
            viewModel.deleteAllCategories();
            viewModel.deleteAllWallpapers();
            viewModel.deleteAllLiveWallpapers();
            loadCategories();
            loadLiveWallpapers();
            // This is the only call that passes true, so only this gallery reply is written to the
            // database; its rows also fill the grid.
            fetchGallery(true);
            // The stamp is written when the rebuild starts, not when it succeeds: a reload 10
            // seconds later finds 10 < 30 and only fetches the gallery, even if the category or
            // live loads are still retrying. String.valueOf gives DateTime's ISO-8601 text, which
            // the parser at the top reads back.
            editor.putString("DATABASERELOADEDDATETIME", String.valueOf(DateTime.now(DateTimeZone.getDefault())));
            editor.apply();
        } else {
            // Only "random" is read from the database here; any other key, including "views", is
            // fetched from the trending script and not stored.
            if (sortOrder.equals("random")) {
                 observeSortedWallpapers();
            }else{
                fetchGallery(false);
            }
        }

        // The label follows sortOrder as it stands after the branch above, for example "random"
        // after a rebuild even when "todays" was picked in onCreateView.
        updateSortLabel();
    }

    /**
     * Restarts the host chain, then, unless a load is running, cancels all tagged requests and
     * runs refreshDatabaseIfStale, which may fetch, observe or rebuild. A call while isLoading is
     * true only stops the spinner and leaves the running load to finish.
     */
    public void reloadGallery() {
        String PRIMARY_HOST = "https://primary.example/scripts/";
        // galleryRetries goes back to 0 so fetchGallery starts the chain at PRIMARY_HOST and picks
        // the method from the current sortOrder.
        galleryRetries = 0;

        // The URL chosen here is the same one fetchGallery chooses for a first attempt.
        if (sortOrder.equals("random")) {
            galleryUrl = PRIMARY_HOST + "get_gallery_array_GET.php";
        } else {
            galleryUrl = PRIMARY_HOST + "get_trending_order.php";
        }

        if (!isLoading) {
            // Cancelled only here: a running load is left to answer, which clears isLoading.
            if (requestQueue != null) requestQueue.cancelAll(requestTag);
            // Removal is reported for the current size before the list is cleared, since after the
            // clear the count would be 0.
            if (wallpapers.size() != 0) {
                adapter.notifyItemRangeRemoved(0, wallpapers.size());
            }
            // isLoading is set before refreshDatabaseIfStale so a second request during a slow
            // rebuild is turned away; observeSortedWallpapers clears it again when no request is
            // made.
            isLoading = true;
            wallpapers.clear();
            // With the list emptied and the guard set, the stale check decides again between
            // fetching, rebuilding and showing stored rows.
            refreshDatabaseIfStale();

        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Requests the gallery from galleryUrl and, on a non-empty array, fills wallpapers, stores
     * each row when insertDatabase is true, and rebuilds the grid with a new adapter.
     * insertDatabase is true only on the rebuild path of refreshDatabaseIfStale. An empty array or
     * an error moves galleryRetries along the host chain and calls this method again with the same
     * flag; after four retries an error shows a Snackbar with a Retry action, while an empty reply
     * just stops.
     */
    private void fetchGallery(Boolean insertDatabase) {

        isLoading = true;
        swipeRefresh.setRefreshing(true);
        // On a first attempt the order decides the request: "random" uses GET on the gallery
        // script, any other key POSTs to the trending script with the sort in getParams. Retries
        // skip this block and keep the URL and method the listener chose.
        if (galleryRetries == 0) {
            String PRIMARY_HOST = "https://primary.example/scripts/";
            if (sortOrder.equals("random")) {
                requestMethod = Request.Method.GET;
                galleryUrl = PRIMARY_HOST + "get_gallery_array_GET.php";
            } else {
                requestMethod = Request.Method.POST;
                galleryUrl = PRIMARY_HOST + "get_trending_order.php";
            }
        }
        // The listeners below read and write galleryRetries, sortOrder, galleryUrl and
        // requestMethod on the fragment, so a retry picks up whatever they set just before calling
        // fetchGallery again.
        stringRequest = new StringRequest(requestMethod, galleryUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jsnarray = new JSONArray(response);
                            // An empty array ends this attempt like an error does, but after the
                            // last retry it shows no message.
                            if (jsnarray.length() < 1) {
                                swipeRefresh.setRefreshing(false);
                                isLoading = false;
                                if (galleryRetries < 4) {
                                    galleryRetries += 1;
                                    String MIRROR_HOST = "https://mirror.example/scripts/";
                                    String PRIMARY_WWW_HOST = "https://www.primary.example/scripts/";
                                    String MIRROR_WWW_HOST = "https://www.mirror.example/scripts/";

                                    // Each retry falls back to another host
                                    switch (galleryRetries) {
                                        // For "random" the chain is PRIMARY_HOST,
                                        // PRIMARY_WWW_HOST, MIRROR_HOST, MIRROR_WWW_HOST. For a
                                        // trending key it is PRIMARY_HOST then MIRROR_HOST on the
                                        // trending script, after which case 2 switches to "random"
                                        // and the gallery script on MIRROR_HOST, then
                                        // MIRROR_WWW_HOST. The fourth retry matches no case and
                                        // repeats the last request.
                                        case 1:
                                            if (sortOrder.equals("random")) {
                                                requestMethod = Request.Method.GET;
                                                galleryUrl = PRIMARY_WWW_HOST + "get_gallery_array_GET.php";
                                            } else {
                                                requestMethod = Request.Method.POST;
                                                galleryUrl = MIRROR_HOST + "get_trending_order.php";
                                            }
                                            break;
                                        case 2:
                                            // From here the request is the plain GET gallery, and
                                            // getParams sends no sort fields on this or later
                                            // attempts because sortOrder is now "random".
                                            sortOrder = "random";
                                            if (sortOrder.equals("random")) {
                                                requestMethod = Request.Method.GET;
                                                galleryUrl = MIRROR_HOST + "get_gallery_array_GET.php";
                                            } else {
                                                requestMethod = Request.Method.POST;
                                                galleryUrl = PRIMARY_WWW_HOST + "get_trending_order.php";
                                            }
                                            break;
                                        case 3:
                                            sortOrder = "random";
                                            if (sortOrder.equals("random")) {
                                                requestMethod = Request.Method.GET;
                                                galleryUrl = MIRROR_WWW_HOST + "get_gallery_array_GET.php";
                                            } else {
                                                requestMethod = Request.Method.POST;
                                                galleryUrl = MIRROR_WWW_HOST + "get_trending_order.php";
                                            }
                                            break;

                                    }
                                    try {
                                        // Queues the next attempt with the same insertDatabase, so
                                        // a rebuild keeps storing rows after a host change.
                                        fetchGallery(insertDatabase);
                                    } catch (Exception ignored) {
                                        Log.e("LIVEWALLPAPERLOG", ignored.getMessage() + "");
                                    }
                                }
                            } else {
                                // Each element with an "id" becomes one StaticWallpaper added to
                                // wallpapers and, when insertDatabase is true, stored through
                                // viewModel.insertWallpaper. catname, uhd and editorchoice fall
                                // back to an empty string, and the counts are used only when
                                // viewcount, favcount and downloadcount are all present, otherwise
                                // 0, 0, 0.
                                for (int i = 0; i < jsnarray.length(); i++) {
                                    try {
                                        JSONObject obj = jsnarray.getJSONObject(i);
                                        // Example:
                                        // {"id":"9","catname":"Cars","viewcount":"5","favcount":"2","downloadcount":"1"}
                                        // yields ("9", "Cars", "", 5, 2, 1, "") since uhd and
                                        // editorchoice are missing; counts are passed as views,
                                        // favourites, downloads.
                                        if (obj.has("id")) {
                                            if (obj.has("catname")) {
                                                if (obj.has("uhd")) {
                                                    if (obj.has("editorchoice")) {
                                                        if (obj.has("favcount") && obj.has("downloadcount") && obj.has("viewcount")) {
                                                            StaticWallpaper staticWallpaper = new StaticWallpaper(
                                                                    obj.getString("id"),
                                                                    obj.getString("catname"),
                                                                    obj.getString("uhd"),
                                                                    Integer.valueOf(obj.getString("viewcount")),
                                                                    Integer.valueOf(obj.getString("favcount")),
                                                                    Integer.valueOf(obj.getString("downloadcount")),
                                                                    obj.getString("editorchoice")
                                                            );
                                                            // Rows are stored one at a time as they are parsed,
                                                            // so rows stored before a later element fails stay
                                                            // in the database.
                                                            wallpapers.add(staticWallpaper);
                                                            if (insertDatabase)
                                                                viewModel.insertWallpaper(staticWallpaper);
                                                        } else {
                                                            StaticWallpaper staticWallpaper = new StaticWallpaper(
                                                                    obj.getString("id"),
                                                                    obj.getString("catname"),
                                                                    obj.getString("uhd"), 0, 0, 0,
                                                                    obj.getString("editorchoice")
                                                            );
                                                            wallpapers.add(staticWallpaper);
                                                            if (insertDatabase)
                                                                viewModel.insertWallpaper(staticWallpaper);
                                                        }
                                                    } else {
                                                        if (obj.has("favcount") && obj.has("downloadcount") && obj.has("viewcount")) {
                                                            StaticWallpaper staticWallpaper = new StaticWallpaper(
                                                                    obj.getString("id"),
                                                                    obj.getString("catname"),
                                                                    obj.getString("uhd"),
                                                                    Integer.valueOf(obj.getString("viewcount")),
                                                                    Integer.valueOf(obj.getString("favcount")),
                                                                    Integer.valueOf(obj.getString("downloadcount")),
                                                                    ""
                                                            );
                                                            wallpapers.add(staticWallpaper);
                                                            if (insertDatabase)
                                                                viewModel.insertWallpaper(staticWallpaper);
                                                        } else {
                                                            StaticWallpaper staticWallpaper = new StaticWallpaper(
                                                                    obj.getString("id"),
                                                                    obj.getString("catname"),
                                                                    obj.getString("uhd"),
                                                                    0, 0, 0, ""
                                                            );
                                                            wallpapers.add(staticWallpaper);
                                                            if (insertDatabase)
                                                                viewModel.insertWallpaper(staticWallpaper);
                                                        }
                                                    }
                                                } else {
                                                    if (obj.has("editorchoice")) {
                                                        if (obj.has("favcount") && obj.has("downloadcount") && obj.has("viewcount")) {
                                                            StaticWallpaper staticWallpaper = new StaticWallpaper(
                                                                    obj.getString("id"),
                                                                    obj.getString("catname"),
                                                                    "",
                                                                    Integer.valueOf(obj.getString("viewcount")),
                                                                    Integer.valueOf(obj.getString("favcount")),
                                                                    Integer.valueOf(obj.getString("downloadcount")),
                                                                    obj.getString("editorchoice")
                                                            );
                                                            wallpapers.add(staticWallpaper);
                                                            if (insertDatabase)
                                                                viewModel.insertWallpaper(staticWallpaper);
                                                        } else {
                                                            StaticWallpaper staticWallpaper = new StaticWallpaper(
                                                                    obj.getString("id"),
                                                                    obj.getString("catname"),
                                                                    "",
                                                                    0, 0, 0,
                                                                    obj.getString("editorchoice")
                                                            );
                                                            wallpapers.add(staticWallpaper);
                                                            if (insertDatabase)
                                                                viewModel.insertWallpaper(staticWallpaper);
                                                        }
                                                    } else {
                                                        if (obj.has("favcount") && obj.has("downloadcount") && obj.has("viewcount")) {
                                                            StaticWallpaper staticWallpaper = new StaticWallpaper(
                                                                    obj.getString("id"),
                                                                    obj.getString("catname"),
                                                                    "",
                                                                    Integer.valueOf(obj.getString("viewcount")),
                                                                    Integer.valueOf(obj.getString("favcount")),
                                                                    Integer.valueOf(obj.getString("downloadcount")),
                                                                    ""
                                                            );
                                                            wallpapers.add(staticWallpaper);
                                                            if (insertDatabase)
                                                                viewModel.insertWallpaper(staticWallpaper);
                                                        } else {
                                                            StaticWallpaper staticWallpaper = new StaticWallpaper(
                                                                    obj.getString("id"),
                                                                    obj.getString("catname"),
                                                                    "",
                                                                    0, 0, 0, ""
                                                            );
                                                            wallpapers.add(staticWallpaper);
                                                            if (insertDatabase)
                                                                viewModel.insertWallpaper(staticWallpaper);
                                                        }
                                                    }
                                                }
                                            } else {
                                                if (obj.has("uhd")) {
                                                    if (obj.has("editorchoice")) {
                                                        if (obj.has("favcount") && obj.has("downloadcount") && obj.has("viewcount")) {
                                                            StaticWallpaper staticWallpaper = new StaticWallpaper(
                                                                    obj.getString("id"),
                                                                    "",
                                                                    obj.getString("uhd"),
                                                                    Integer.valueOf(obj.getString("viewcount")),
                                                                    Integer.valueOf(obj.getString("favcount")),
                                                                    Integer.valueOf(obj.getString("downloadcount")),
                                                                    obj.getString("editorchoice")
                                                            );
                                                            wallpapers.add(staticWallpaper);
                                                            if (insertDatabase)
                                                                viewModel.insertWallpaper(staticWallpaper);
                                                        } else {
                                                            StaticWallpaper staticWallpaper = new StaticWallpaper(
                                                                    obj.getString("id"),
                                                                    "",
                                                                    obj.getString("uhd"),
                                                                    0, 0, 0,
                                                                    obj.getString("editorchoice")
                                                            );
                                                            wallpapers.add(staticWallpaper);
                                                            if (insertDatabase)
                                                                viewModel.insertWallpaper(staticWallpaper);
                                                        }
                                                    } else {
                                                        if (obj.has("favcount") && obj.has("downloadcount") && obj.has("viewcount")) {
                                                            StaticWallpaper staticWallpaper = new StaticWallpaper(
                                                                    obj.getString("id"),
                                                                    "",
                                                                    obj.getString("uhd"),
                                                                    Integer.valueOf(obj.getString("viewcount")),
                                                                    Integer.valueOf(obj.getString("favcount")),
                                                                    Integer.valueOf(obj.getString("downloadcount")),
                                                                    ""
                                                            );
                                                            wallpapers.add(staticWallpaper);
                                                            if (insertDatabase)
                                                                viewModel.insertWallpaper(staticWallpaper);
                                                        } else {
                                                            StaticWallpaper staticWallpaper = new StaticWallpaper(
                                                                    obj.getString("id"),
                                                                    "",
                                                                    obj.getString("uhd"),
                                                                    0, 0, 0, ""
                                                            );
                                                            wallpapers.add(staticWallpaper);
                                                            if (insertDatabase)
                                                                viewModel.insertWallpaper(staticWallpaper);
                                                        }
                                                    }
                                                } else {
                                                    if (obj.has("editorchoice")) {
                                                        if (obj.has("favcount") && obj.has("downloadcount") && obj.has("viewcount")) {
                                                            StaticWallpaper staticWallpaper = new StaticWallpaper(
                                                                    obj.getString("id"),
                                                                    "",
                                                                    "",
                                                                    Integer.valueOf(obj.getString("viewcount")),
                                                                    Integer.valueOf(obj.getString("favcount")),
                                                                    Integer.valueOf(obj.getString("downloadcount")),
                                                                    obj.getString("editorchoice")
                                                            );
                                                            wallpapers.add(staticWallpaper);
                                                            if (insertDatabase)
                                                                viewModel.insertWallpaper(staticWallpaper);
                                                        } else {
                                                            StaticWallpaper staticWallpaper = new StaticWallpaper(
                                                                    obj.getString("id"),
                                                                    "",
                                                                    "",
                                                                    0, 0, 0,
                                                                    obj.getString("editorchoice")
                                                            );
                                                            wallpapers.add(staticWallpaper);
                                                            if (insertDatabase)
                                                                viewModel.insertWallpaper(staticWallpaper);
                                                        }
                                                    } else {
                                                        if (obj.has("favcount") && obj.has("downloadcount") && obj.has("viewcount")) {
                                                            StaticWallpaper staticWallpaper = new StaticWallpaper(
                                                                    obj.getString("id"),
                                                                    "",
                                                                    "",
                                                                    Integer.valueOf(obj.getString("viewcount")),
                                                                    Integer.valueOf(obj.getString("favcount")),
                                                                    Integer.valueOf(obj.getString("downloadcount")),
                                                                    ""
                                                            );
                                                            wallpapers.add(staticWallpaper);
                                                            if (insertDatabase)
                                                                viewModel.insertWallpaper(staticWallpaper);
                                                        } else {
                                                            StaticWallpaper staticWallpaper = new StaticWallpaper(
                                                                    obj.getString("id"),
                                                                    "",
                                                                    "",
                                                                    0, 0, 0, ""
                                                            );
                                                            wallpapers.add(staticWallpaper);
                                                            if (insertDatabase)
                                                                viewModel.insertWallpaper(staticWallpaper);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } catch (JSONException ignored) {
                                        Log.e("LIVEWALLPAPERLOG", ignored.getMessage() + "");
                                    }
                                }
                                // A non-empty reply marks the database as current: DATABASEVERSION
                                // takes CURRENTDATABASEVERSION, or 0 when that key is absent. This
                                // runs after every non-empty reply, including fetches with
                                // insertDatabase false.
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("DATABASEVERSION", prefs.getInt("CURRENTDATABASEVERSION", 0));
                                editor.apply();
                                // A new layout manager and a new adapter over wallpapers replace
                                // the old ones, so the grid starts at the top with the fresh list;
                                // observers left by observeSortedWallpapers read the adapter field
                                // and move to this adapter.
                                recyclerView.setLayoutManager(new GridLayoutManagerWrapper(context, Integer.valueOf(getResources().getString(R.string.span_count))));
                                adapter = new WallpaperAdapter(GalleryFragment.this, context, wallpapers);
                                recyclerView.setAdapter(adapter);
                                swipeRefresh.setRefreshing(false);
                                isLoading = false;

                            }
                        } catch (Exception ignored) {
                            Log.e("LIVEWALLPAPERLOG", ignored.getMessage() + "");
                            // A reply that cannot be read ends the load, so a later reload can
                            // start.
                            swipeRefresh.setRefreshing(false);
                            isLoading = false;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The spinner and isLoading are cleared before retrying; the retry's
                        // fetchGallery sets both again, so they stay off only once the chain is
                        // done.
                        swipeRefresh.setRefreshing(false);
                        isLoading = false;
                        // After four retries the error type picks the message; each Snackbar's
                        // Retry action calls reloadGallery, which resets galleryRetries and starts
                        // the chain again from PRIMARY_HOST. Error types not listed show nothing.
                        if (galleryRetries < 4) {
                            galleryRetries += 1;

                            String MIRROR_HOST = "https://mirror.example/scripts/";
                            String PRIMARY_WWW_HOST = "https://www.primary.example/scripts/";
                            String MIRROR_WWW_HOST = "https://www.mirror.example/scripts/";
                            switch (galleryRetries) {
                                case 1:
                                    if (sortOrder.equals("random")) {
                                        requestMethod = Request.Method.GET;
                                        galleryUrl = PRIMARY_WWW_HOST + "get_gallery_array_GET.php";
                                    } else {
                                        requestMethod = Request.Method.POST;
                                        galleryUrl = MIRROR_HOST + "get_trending_order.php";
                                    }
                                    break;
                                case 2:
                                    sortOrder = "random";
                                    if (sortOrder.equals("random")) {
                                        requestMethod = Request.Method.GET;
                                        galleryUrl = MIRROR_HOST + "get_gallery_array_GET.php";
                                    } else {
                                        requestMethod = Request.Method.POST;
                                        galleryUrl = PRIMARY_WWW_HOST + "get_trending_order.php";
                                    }
                                    break;
                                case 3:
                                    sortOrder = "random";
                                    if (sortOrder.equals("random")) {
                                        requestMethod = Request.Method.GET;
                                        galleryUrl = MIRROR_WWW_HOST + "get_gallery_array_GET.php";
                                    } else {
                                        requestMethod = Request.Method.POST;
                                        galleryUrl = MIRROR_WWW_HOST + "get_trending_order.php";
                                    }
                                    break;

                            }
                            try {
                                fetchGallery(insertDatabase);
                            } catch (Exception ignored) {
                                Log.e("LIVEWALLPAPERLOG", ignored.getMessage() + "");
                            }
                        } else {
                            if (error instanceof NetworkError) {
                                // Snackbar.make walks up from the given view to find a parent to
                                // show in, so recyclerView serves as the anchor.
                                Snackbar snackbar = Snackbar.make(recyclerView, "Network not Available. Please Check Internet Connection!", Snackbar.LENGTH_LONG);
                                snackbar.setAction("Retry!", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        reloadGallery();
                                    }
                                });
                                snackbar.show();
                            } else if (error instanceof ServerError) {
                                Snackbar snackbar = Snackbar.make(recyclerView, "Server might be down. Please Try Again after few minutes!", Snackbar.LENGTH_LONG);
                                snackbar.setAction("Retry!", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        reloadGallery();
                                    }
                                });
                                snackbar.show();
                            } else if (error instanceof ParseError) {
                                Snackbar snackbar = Snackbar.make(recyclerView, "Something went wrong. Please Try Again!", Snackbar.LENGTH_LONG);
                                snackbar.setAction("Retry!", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        reloadGallery();
                                    }
                                });
                                snackbar.show();
                            } else if (error instanceof NoConnectionError) {
                                Snackbar snackbar = Snackbar.make(recyclerView, "Network not Available. Please Try Again!", Snackbar.LENGTH_LONG);
                                snackbar.setAction("Retry!", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        reloadGallery();
                                    }
                                });
                                snackbar.show();
                            } else if (error instanceof TimeoutError) {
                                Snackbar snackbar = Snackbar.make(recyclerView, "Something went wrong. Please Try Again!", Snackbar.LENGTH_LONG);
                                snackbar.setAction("Retry!", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        reloadGallery();
                                    }
                                });
                                snackbar.show();
                            }
                        }
                    }
                }
        ) {
            // Volley calls getParams when it builds a POST body; for the GET gallery script the
            // map is empty anyway. sortOrder is read at that moment, so with "weekly" the
            // form-encoded body carries version=static and sort=weekly.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                if (!sortOrder.equals("random")) {
                    params.put("version", "static");
                    params.put("sort", sortOrder);
                }
                return params;
            }

        };
        // Not cached and tagged like the other requests, so each retry reaches the network and
        // reloadGallery or onDestroy can cancel it.
        stringRequest.setShouldCache(false);
        stringRequest.setTag(requestTag);
        requestQueue.add(stringRequest);
    }

}
