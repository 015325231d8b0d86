/*
 * Shows live wallpapers in a grid, loaded either from a server over Volley or from a local
 * ViewModel query. onCreateView creates the queue, binds views and calls refreshData, which checks
 * saved preferences and the stored count to pick observeFromDatabase or fetchFromServer. Server
 * replies are parsed into the wallpapers list and shown through a new adapter; empty replies and
 * errors step through fallback hosts up to four times before a Snackbar offers a reload. The
 * callbacks, menu and swipe gesture all share sortOrder, url, requestMethod, retryCount and
 * loading, and bindViews must run before refreshData because it sets prefs, swipeRefresh and
 * viewModel.
 */
package hd.ihd.live.wallpapers.topwallpapers.fragments;

import android.content.Context;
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

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.adapters.WallpaperGridAdapter;
import hd.ihd.live.wallpapers.topwallpapers.e.WallpaperViewModel;
import hd.ihd.live.wallpapers.topwallpapers.model.LiveWallpaper;
import hd.ihd.live.wallpapers.topwallpapers.utils.GridLayoutManagerWrapper;
import hd.ihd.live.wallpapers.topwallpapers.utils.ThemePreferences;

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

public class LiveGalleryFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private WallpaperGridAdapter adapter;
    private WallpaperViewModel viewModel;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Rows parsed from server replies accumulate here and are passed to each adapter built in the
     * response listener; only onCreateView and resetAndReload clear it.
     */
    private ArrayList<LiveWallpaper> wallpapers = new ArrayList<>();
    private RequestQueue requestQueue;
    private Context context;
    /**
     * Set from the start of fetchFromServer until one of its listeners finishes; resetAndReload
     * refuses to start a new load while it is true.
     */
    private boolean loading = false;
    /**
     * Counts fallback attempts for the current load; fetchFromServer picks its own url only when
     * this is zero, so a retry keeps the fallback url the listener chose. resetAndReload sets it
     * back to zero.
     */
    private int retryCount = 0;
    /**
     * url and requestMethod persist between calls: the listeners set them for the next attempt and
     * fetchFromServer reads them when it builds the request.
     */
    private String url;
    private StringRequest request;
    private SharedPreferences prefs;
    private TextView sortLabel;
    /**
     * One of random, todays, weekly, monthly, views, downloads or favorites; it selects the
     * endpoint, the POST parameters, the database query and the label text.
     */
    private String sortOrder = "random";
    /**
     * Every request carries this tag, so cancelAll can drop pending ones in resetAndReload and
     * onDestroy.
     */
    private String tag = "LiveGalleryFragment";
    /**
     * Starts as POST; the branch that picks the latest endpoint does not set it, so that request
     * uses whatever value the last one used.
     */
    private int requestMethod = Request.Method.POST;

    public LiveGalleryFragment() {
        // Without this the host would not call onCreateOptionsMenu for this fragment, and the sort
        // menu would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The inflated menu supplies the item ids handled in onOptionsItemSelected.
        inflater.inflate(R.menu.trending_sec_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_live_gallery, container, false);
        context = getContext();
        // A recreated view keeps the fragment's queue, which onDestroy stops.
        if (requestQueue == null) {
            if (context != null) {
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            } else {
                requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
            }
        }
        int shouldPick = 0;
        // fetchFromServer replaces this url when retryCount is zero; if a recreated view finds
        // retryCount above zero, this gallery endpoint is the one requested.
        url = "https://gallery-api.example/scripts/live_get_gallery_array_GET.php";
        // nextInt(20) returns 0 to 19 and only the value 2 picks todays, so roughly one view in
        // twenty opens on today's hits and the rest on a random order.
        shouldPick = new Random().nextInt(20);
        if (shouldPick == 2) {
            sortOrder = "todays";
        } else {
            sortOrder = "random";
        }

        // bindViews sets prefs, swipeRefresh, adapter and viewModel, all of which refreshData and
        // its callees use, so it has to come before refreshData.
        bindViews();
        // A recreated view fetches again, so the list the last view showed is emptied first.
        wallpapers.clear();
        refreshData();

        return rootView;
    }

    /**
     * Cancelling by tag keeps callbacks from touching views after teardown, and stopping the queue
     * ends its threads. Detaching the adapter releases its reference to the list.
     */
    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
            requestQueue.stop();
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Each sort item stores its order and calls resetAndReload; reload and random both go back
        // to random. Ids not listed do nothing here.
        switch (menuItem.getItemId()) {
            case R.id.options_reload:
                sortOrder = "random";
                resetAndReload();
                break;
            case R.id.most_viewed:
                sortOrder = "views";
                resetAndReload();
                break;
            case R.id.most_download:
                sortOrder = "downloads";
                resetAndReload();
                break;
            case R.id.most_favorite:
                sortOrder = "favorites";
                resetAndReload();
                break;
            case R.id.sort_by_random:
                sortOrder = "random";
                resetAndReload();
                break;
            case R.id.todays_hit:
                sortOrder = "todays";
                resetAndReload();
                break;
            case R.id.weekly_hit:
                sortOrder = "weekly";
                resetAndReload();
                break;
            case R.id.monthly_hit:
                sortOrder = "monthly";
                resetAndReload();
                break;
        }
        // Fragment's default returns false, so the selection is reported as not consumed.
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Starts one server request for the current sort order and handles its reply: a non-empty JSON
     * array fills wallpapers and shows it, while an empty array or a Volley error moves to the
     * next fallback host and calls refreshData again.
     */
    private void fetchFromServer() {
        loading = true;
        // Setting loading and the spinner before the request is queued makes resetAndReload ignore
        // swipes and menu picks until a listener clears them.
        swipeRefresh.setRefreshing(true);
        // Only a fresh load picks its endpoint; on retries url and requestMethod already hold the
        // fallback the listener chose.
        if (retryCount == 0) {
            // When the two version keys differ (with neither stored, the defaults 1 and 0 differ),
            // nextInt(10) < 3 sends about three loads in ten to the latest endpoint; otherwise
            // random uses GET on the gallery endpoint and any other order uses POST on the
            // trending endpoint.
            if (prefs.getInt("CURRENTDATABASEVERSION", 1) != prefs.getInt("DATABASEVERSION", 0) && new java.util.Random().nextInt(10) < 3) {
                url = "https://gallery-api.example/scripts/live_get_latest_array.php";
            } else {
                if (sortOrder.equals("random")) {
                    requestMethod = Request.Method.GET;
                    url = "https://gallery-api.example/scripts/live_get_gallery_array_GET.php";
                } else {
                    requestMethod = Request.Method.POST;
                    url = "https://gallery-api.example/scripts/get_trending_order.php";
                }
            }
        }

        request = new StringRequest(requestMethod, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A reply that is not a JSON array throws here and lands in the outer catch,
                    // which stops the spinner and clears loading without a retry.
                    JSONArray jsonArray = new JSONArray(response);

                    // An empty array is treated like a failure: the spinner stops and the next
                    // fallback host is tried.
                    if (jsonArray.length() < 1) {
                        swipeRefresh.setRefreshing(false);
                        loading = false;
                        /* Retry against fallback hosts before giving up */
                        if (retryCount < 4) {
                            retryCount++;
                            switch (retryCount) {
                                // The first retry keeps the sort order, moving random and the
                                // other orders each to their own first fallback host.
                                case 1:
                                    if (sortOrder.equals("random")) {
                                        requestMethod = Request.Method.GET;
                                        url = "https://www.gallery-api.example/scripts/live_get_gallery_array_GET.php";
                                    } else {
                                        requestMethod = Request.Method.POST;
                                        url = "https://mirror-api.example/scripts/get_trending_order.php";
                                    }
                                    break;
                                case 2:
                                    // From the second retry on, sortOrder is set to random, so the
                                    // GET gallery endpoint on a mirror host is used and
                                    // updateSortLabel hides the label.
                                    sortOrder = "random";
                                    if (sortOrder.equals("random")) {
                                        requestMethod = Request.Method.GET;
                                        url = "https://mirror-api.example/scripts/live_get_gallery_array_GET.php";
                                    } else {
                                        requestMethod = Request.Method.POST;
                                        url = "https://www.gallery-api.example/scripts/get_trending_order.php";
                                    }
                                    break;
                                case 3:
                                    sortOrder = "random";
                                    if (sortOrder.equals("random")) {
                                        requestMethod = Request.Method.GET;
                                        url = "https://www.mirror-api.example/scripts/live_get_gallery_array_GET.php";
                                    } else {
                                        requestMethod = Request.Method.POST;
                                        url = "https://www.mirror-api.example/scripts/get_trending_order.php";
                                    }
                                    break;
                            }
                            try {
                                // refreshData may send the retry to observeFromDatabase instead of
                                // the server when its conditions hold, and it also refreshes the
                                // label for the changed order.
                                refreshData();
                            } catch (Exception e) {
                                Log.e("LIVEWALLPAPERLOG", "" + e.getMessage());
                            }
                        }

                    } else {

                        // Entries are read one by one: an entry without id is skipped, a missing
                        // catname, editorchoice or tcvd becomes an empty string, and the three
                        // counts are used only when all three keys are present, else each is 0.
                        // For example {"id":"7","catname":"x","viewcount":"12"} yields counts 0,
                        // 0, 0.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                // A JSONException for one entry is logged and the loop goes on; a
                                // count that is not a number makes Integer.valueOf throw
                                // NumberFormatException, which this catch does not take, so the
                                // outer catch ends the whole reply.
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String tcvd = "";
                                if (jsonObject.has("tcvd")) {
                                    tcvd = jsonObject.getString("tcvd");
                                }
                                if (jsonObject.has("id")) {
                                    if (jsonObject.has("catname")) {
                                        if (jsonObject.has("editorchoice")) {
                                            if (jsonObject.has("favcount") && jsonObject.has("downloadcount") && jsonObject.has("viewcount")) {
                                                LiveWallpaper wallpaper = new LiveWallpaper(jsonObject.getString("id"),
                                                        jsonObject.getString("catname"),
                                                        Integer.valueOf(jsonObject.getString("viewcount")),
                                                        Integer.valueOf(jsonObject.getString("favcount")),
                                                        Integer.valueOf(jsonObject.getString("downloadcount")),
                                                        jsonObject.getString("editorchoice"), tcvd);
                                                // wallpapers keeps growing across responses. Only
                                                // resetAndReload and a new view clear it.
                                                wallpapers.add(wallpaper);
                                            } else {
                                                LiveWallpaper wallpaper = new LiveWallpaper(jsonObject.getString("id"),
                                                        jsonObject.getString("catname"), 0, 0, 0,
                                                        jsonObject.getString("editorchoice"), tcvd);
                                                wallpapers.add(wallpaper);
                                            }
                                        } else {
                                            if (jsonObject.has("favcount") && jsonObject.has("downloadcount") && jsonObject.has("viewcount")) {
                                                LiveWallpaper wallpaper = new LiveWallpaper(jsonObject.getString("id"),
                                                        jsonObject.getString("catname"),
                                                        Integer.valueOf(jsonObject.getString("viewcount")),
                                                        Integer.valueOf(jsonObject.getString("favcount")),
                                                        Integer.valueOf(jsonObject.getString("downloadcount")), "", tcvd);
                                                wallpapers.add(wallpaper);
                                            } else {
                                                LiveWallpaper wallpaper = new LiveWallpaper(jsonObject.getString("id"),
                                                        jsonObject.getString("catname"), 0, 0, 0, "", tcvd);
                                                wallpapers.add(wallpaper);
                                            }
                                        }
                                    } else {
                                        if (jsonObject.has("editorchoice")) {
                                            if (jsonObject.has("favcount") && jsonObject.has("downloadcount") && jsonObject.has("viewcount")) {
                                                LiveWallpaper wallpaper = new LiveWallpaper(jsonObject.getString("id"),
                                                        "", Integer.valueOf(jsonObject.getString("viewcount")),
                                                        Integer.valueOf(jsonObject.getString("favcount")),
                                                        Integer.valueOf(jsonObject.getString("downloadcount")),
                                                        jsonObject.getString("editorchoice"), tcvd);
                                                wallpapers.add(wallpaper);
                                            } else {
                                                LiveWallpaper wallpaper = new LiveWallpaper(jsonObject.getString("id"),
                                                        "", 0, 0, 0, jsonObject.getString("editorchoice"), tcvd);
                                                wallpapers.add(wallpaper);
                                            }
                                        } else {
                                            if (jsonObject.has("favcount") && jsonObject.has("downloadcount") && jsonObject.has("viewcount")) {
                                                LiveWallpaper wallpaper = new LiveWallpaper(jsonObject.getString("id"),
                                                        "", Integer.valueOf(jsonObject.getString("viewcount")),
                                                        Integer.valueOf(jsonObject.getString("favcount")),
                                                        Integer.valueOf(jsonObject.getString("downloadcount")), "", tcvd);
                                                wallpapers.add(wallpaper);
                                            } else {
                                                LiveWallpaper wallpaper = new LiveWallpaper(jsonObject.getString("id"),
                                                        "", 0, 0, 0, "", tcvd);
                                                wallpapers.add(wallpaper);
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                Log.e("LIVEWALLPAPERLOG", "" + e.getMessage());
                            }
                        }

                        // Copying CURRENTDATABASEVERSION into DATABASEVERSION marks the data
                        // version as seen, which lets the equality test in refreshData pass and
                        // stops the latest-endpoint branch on later loads.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("DATABASEVERSION", prefs.getInt("CURRENTDATABASEVERSION", 0));
                        editor.apply();

                        // A new layout manager and adapter replace the ones from bindViews each
                        // time a reply arrives, so the grid redraws from the whole accumulated
                        // list.
                        recyclerView.setLayoutManager(new GridLayoutManagerWrapper(context, Integer.valueOf(getResources().getString(R.string.span_count))));
                        adapter = new WallpaperGridAdapter(LiveGalleryFragment.this, context, wallpapers);
                        recyclerView.setAdapter(adapter);
                        swipeRefresh.setRefreshing(false);
                        loading = false;
                    }
                } catch (Exception e) {
                    Log.e("LIVEWALLPAPERLOG", "" + e.getMessage());
                    // A reply that cannot be read ends the load, so a later reload can start.
                    swipeRefresh.setRefreshing(false);
                    loading = false;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this when the request fails; the same fallback sequence as for an
                // empty reply runs first.
                swipeRefresh.setRefreshing(false);
                loading = false;
                /* Retry against fallback hosts before giving up */
                if (retryCount < 4) {
                    retryCount++;
                    // Same host sequence as the empty-reply branch: the first retry keeps the
                    // order and later ones force random.
                    switch (retryCount) {
                        case 1:
                            if (sortOrder.equals("random")) {
                                requestMethod = Request.Method.GET;
                                url = "https://www.gallery-api.example/scripts/live_get_gallery_array_GET.php";
                            } else {
                                requestMethod = Request.Method.POST;
                                url = "https://mirror-api.example/scripts/get_trending_order.php";
                            }
                            break;
                        case 2:
                            sortOrder = "random";
                            if (sortOrder.equals("random")) {
                                requestMethod = Request.Method.GET;
                                url = "https://mirror-api.example/scripts/live_get_gallery_array_GET.php";
                            } else {
                                requestMethod = Request.Method.POST;
                                url = "https://www.gallery-api.example/scripts/get_trending_order.php";
                            }
                            break;
                        case 3:
                            sortOrder = "random";
                            if (sortOrder.equals("random")) {
                                requestMethod = Request.Method.GET;
                                url = "https://www.mirror-api.example/scripts/live_get_gallery_array_GET.php";
                            } else {
                                requestMethod = Request.Method.POST;
                                url = "https://www.mirror-api.example/scripts/get_trending_order.php";
                            }
                            break;
                    }
                    try {
                        refreshData();
                    } catch (Exception e) {
                        Log.e("LIVEWALLPAPERLOG", "" + e.getMessage());
                    }
                } else {
                    // Only once retryCount is 4 does the user see a message; each Snackbar's Retry
                    // action calls resetAndReload, which starts over from retryCount zero. Error
                    // types outside these five branches show nothing.
                    if (error instanceof NetworkError) {
                        Snackbar snackbar = Snackbar
                                .make(recyclerView, "Network not Available. Please Check Internet Connection!", Snackbar.LENGTH_LONG);
                        snackbar.setAction("Retry!", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                resetAndReload();
                            }
                        });
                        snackbar.show();
                    } else if (error instanceof ServerError) {
                        Snackbar snackbar = Snackbar
                                .make(recyclerView, "Server might be down. Please Try Again after few minutes!", Snackbar.LENGTH_LONG);
                        snackbar.setAction("Retry!", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                resetAndReload();
                            }
                        });
                        snackbar.show();
                    } else if (error instanceof ParseError) {
                        Snackbar snackbar = Snackbar
                                .make(recyclerView, "Something went wrong. Please Try Again!", Snackbar.LENGTH_LONG);
                        snackbar.setAction("Retry!", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                resetAndReload();
                            }
                        });
                        snackbar.show();
                    } else if (error instanceof NoConnectionError) {
                        Snackbar snackbar = Snackbar
                                .make(recyclerView, "Network not Available. Please Try Again!", Snackbar.LENGTH_LONG);
                        snackbar.setAction("Retry!", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                resetAndReload();
                            }
                        });
                        snackbar.show();
                    } else if (error instanceof TimeoutError) {
                        Snackbar snackbar = Snackbar
                                .make(recyclerView, "Something went wrong. Please Try Again!", Snackbar.LENGTH_LONG);
                        snackbar.setAction("Retry!", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                resetAndReload();
                            }
                        });
                        snackbar.show();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                if (!sortOrder.equals("random")) {
                    params.put("sort", sortOrder);
                    params.put("version", "live");
                }
                return params;
            }
        };

        // Caching is off so each load asks the server again rather than reusing an earlier reply.
        request.setShouldCache(false);
        request.setTag(tag);
        requestQueue.add(request);
    }

    /**
     * Chooses the data source, then refreshes the label. The saved reload time defaults to a date
     * decades ago, so with nothing stored the age test passes; the database is used only for
     * random when that age is at least 30 seconds, at least 500 wallpapers are stored and the two
     * version keys match. Every other case fetches from the server, so 600 stored rows with
     * matching versions and sortOrder views still go to the server.
     */
    private void refreshData() {
        DateTime freshData = ISODateTimeFormat.dateTime()
                .parseDateTime(prefs.getString("DATABASERELOADEDDATETIME", "1994-12-31T18:20:55.445Z"));
        // elapsedSeconds compares the two times as instants, so the stored offset and the default
        // zone do not skew the result.
        DateTime now = DateTime.now(DateTimeZone.getDefault());
        if (elapsedSeconds(now, freshData) >= 30 && viewModel.getLiveWallpaperCount() >= 500 && prefs.getInt("CURRENTDATABASEVERSION", 1) == prefs.getInt("DATABASEVERSION", 0)) {
            if (sortOrder.equals("random")) {
                observeFromDatabase();
            } else {
                fetchFromServer();
            }
        } else {
            fetchFromServer();
        }
        updateSortLabel();
    }

    /**
     * Shows stored rows instead of a request, so the spinner and loading are cleared at once. Each
     * observer is bound to the view lifecycle and pushes every new list to the adapter until the
     * view is destroyed; an order with no case here registers nothing, and each call adds a
     * further observer.
     */
    private void observeFromDatabase() {
        swipeRefresh.setRefreshing(false);
        loading = false;
        switch (sortOrder) {
            case "random":
                viewModel.getLiveWallpapersRandom().observe(getViewLifecycleOwner(), new Observer<List<LiveWallpaper>>() {
                    @Override
                    public void onChanged(List<LiveWallpaper> wallpaperList) {
                        adapter.setWallpapers(wallpaperList);
                    }
                });
                break;
            case "views":
                viewModel.getLiveWallpapersMostViewed().observe(getViewLifecycleOwner(), new Observer<List<LiveWallpaper>>() {
                    @Override
                    public void onChanged(List<LiveWallpaper> wallpaperList) {
                        adapter.setWallpapers(wallpaperList);
                    }
                });
                break;
            case "downloads":
                viewModel.getLiveWallpapersMostDownloaded().observe(getViewLifecycleOwner(), new Observer<List<LiveWallpaper>>() {
                    @Override
                    public void onChanged(List<LiveWallpaper> wallpaperList) {
                        adapter.setWallpapers(wallpaperList);
                    }
                });
                break;
            case "favorites":
                viewModel.getLiveWallpapersMostFavorited().observe(getViewLifecycleOwner(), new Observer<List<LiveWallpaper>>() {
                    @Override
                    public void onChanged(List<LiveWallpaper> wallpaperList) {
                        adapter.setWallpapers(wallpaperList);
                    }
                });
                break;
        }

    }

    /**
     * Starts a fresh load from retryCount zero. The url set here is chosen again in
     * fetchFromServer, since retryCount is now zero.
     */
    private void resetAndReload() {
        retryCount = 0;
        if (sortOrder.equals("random")) {
            url = "https://gallery-api.example/scripts/live_get_gallery_array_GET.php";
        } else {
            url = "https://gallery-api.example/scripts/get_trending_order.php";
        }
        // While a fetch is running, no second one starts; only the spinner is hidden. The running
        // request is not cancelled, so its listener still resets loading.
        if (!loading) {
            if (requestQueue != null) {
                // Dropping queued requests with this tag keeps an older reply from appending to
                // the list after it is cleared.
                requestQueue.cancelAll(tag);
            }
            if (wallpapers.size() != 0) {
                // The removal is announced with the old size before the list is cleared; for 40
                // items the adapter is told positions 0 to 39 went away.
                adapter.notifyItemRangeRemoved(0, wallpapers.size());
            }
            // loading is set before refreshData so a second swipe during the decision is ignored;
            // fetchFromServer sets it again and observeFromDatabase clears it.
            loading = true;
            wallpapers.clear();
            refreshData();
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    /*
     * Update the Sort Category name */
    private void updateSortLabel() {
        // Maps sortOrder to the label shown above the grid; random hides it, and an order with no
        // case leaves the label as it was.
        switch (sortOrder) {
            case "random":
                sortLabel.setVisibility(View.GONE);
                break;
            case "todays":
                sortLabel.setText("Todays Hit");
                sortLabel.setVisibility(View.VISIBLE);
                break;
            case "weekly":
                sortLabel.setText("Weekly Hit");
                sortLabel.setVisibility(View.VISIBLE);
                break;
            case "monthly":
                sortLabel.setText("Monthly Hit");
                sortLabel.setVisibility(View.VISIBLE);
                break;
            case "views":
                sortLabel.setText("Most Viewed");
                sortLabel.setVisibility(View.VISIBLE);
                break;
            case "downloads":
                sortLabel.setText("Most Downloaded");
                sortLabel.setVisibility(View.VISIBLE);
                break;
            case "favorites":
                sortLabel.setText("Favorites");
                sortLabel.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Looks up the views, opens the preferences file named by pref_label, styles the spinner for
     * the theme, and installs the refresh listener, a grid layout manager and an adapter with no
     * list before creating the ViewModel.
     */
    public void bindViews() {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        sortLabel = rootView.findViewById(R.id.trend_sortname_cat_name);
        // Both branches open the same preferences file; only the Context reference used differs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            prefs = getContext().getSharedPreferences(getString(R.string.pref_label), Context.MODE_PRIVATE);
        } else {
            prefs = context.getSharedPreferences(getString(R.string.pref_label), Context.MODE_PRIVATE);
        }
        swipeRefresh = rootView.findViewById(R.id.view_refresh);

        try {
            ThemePreferences themePreferences = new ThemePreferences(context);
            // White, orange and yellow themes get a white arrow on a black disc and all others the
            // reverse; any failure reading the theme is logged and the spinner keeps its default
            // colours.
            if (themePreferences.getTheme().equals(getString(R.string.white_theme))
                    || themePreferences.getTheme().equals(getString(R.string.orange_theme))
                    || themePreferences.getTheme().equals(getString(R.string.yellow_theme))) {
                swipeRefresh.setColorSchemeColors(Color.parseColor("#ffffff"));
                swipeRefresh.setProgressBackgroundColorSchemeColor(Color.parseColor("#000000"));
            } else {
                swipeRefresh.setColorSchemeColors(Color.parseColor("#000000"));
                swipeRefresh.setProgressBackgroundColorSchemeColor(Color.parseColor("#ffffff"));
            }
        } catch (Exception e) {
            Log.e("LIVEWALLPAPERLOG", "" + e.getMessage());
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always reloads in random order, whatever sort the menu chose.
                sortOrder = "random";
                resetAndReload();
            }
        });

        // span_count is a string resource parsed to an int, so a non-numeric value would throw
        // NumberFormatException here.
        recyclerView.setLayoutManager(new GridLayoutManagerWrapper(context, Integer.valueOf(getResources().getString(R.string.span_count))));
        recyclerView.setHasFixedSize(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This adapter starts without a list; the first server reply replaces it, and
            // observeFromDatabase fills it through setWallpapers.
            adapter = new WallpaperGridAdapter(LiveGalleryFragment.this, getContext());
        } else {
            adapter = new WallpaperGridAdapter(LiveGalleryFragment.this, getContext());
        }
        recyclerView.setAdapter(adapter);

        // The provider scopes the ViewModel to this fragment, so a recreated view gets the same
        // instance.
        viewModel = new ViewModelProvider(this).get(WallpaperViewModel.class);

    }

    /**
     * Returns whole seconds from d2 to d1, or 0 when d1 is not after d2; refreshData passes now
     * first. For d2 at 12:00:00 and d1 at 12:00:45 it returns 45, and the reverse order gives 0.
     */
    private int elapsedSeconds(DateTime d1, DateTime d2) {
        Duration dr = new Duration(d2, d1);
        if (dr.getStandardSeconds() > 0) {
            return (int) dr.getStandardSeconds();
        } else {
            return 0;
        }
    }

}
