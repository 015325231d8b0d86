/*
 * Shows a searchable list of wallpaper categories, taken either from the local database through
 * WallpaperViewModel or downloaded as a JSON array with Volley. onCreateView creates the request
 * queue and wires the views in setupViews, then loadCachedOrFetch chooses between
 * showCachedCategories and fetchCategories. Swipe-to-refresh and the reload menu item both go
 * through reloadCategories, which clears the list and makes the same choice. fetchCategories
 * retries after errors or empty answers, moving through a fixed sequence of URLs kept in the url
 * field. The categories list is shared by the fetch parser, the cached-data observer and the
 * search filter, and the loading flag stops a reload from starting while a load is running.
 */
package hd.ihd.live.wallpapers.topwallpapers.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.adapters.CategoryAdapter;
import hd.ihd.live.wallpapers.topwallpapers.e.WallpaperViewModel;
import hd.ihd.live.wallpapers.topwallpapers.model.Category;
import hd.ihd.live.wallpapers.topwallpapers.utils.ThemePreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesFragment extends Fragment {

    /**
     * Set in onCreateView and may be null there, which is why the queue creation falls back to the
     * activity.
     */
    private android.content.Context context;
    private SharedPreferences prefs;

    private RecyclerView recyclerView;
    private JsonArrayRequest request;
    private RequestQueue requestQueue;
    private SwipeRefreshLayout swipeRefresh;
    private CategoryAdapter adapter;
    /**
     * Holds the full unfiltered list; search results go only to the adapter, so this list is never
     * narrowed by a query.
     */
    private List<Category> categories = new ArrayList<>();
    private View rootView;
    private String url;
    /**
     * True while a fetch is in flight; reloadCategories refuses to start another load while it is
     * set.
     */
    private boolean loading = false;
    /**
     * Counts retries since the last manual reload, from 0 to 4; only reloadCategories sets it back
     * to 0.
     */
    private int retryCount = 0;
    /**
     * Every request gets this tag, so cancelAll in onDestroy and reloadCategories removes exactly
     * this fragment's requests.
     */
    private String requestTag = "CategoriesFragment";
    private WallpaperViewModel viewModel;

    public CategoriesFragment() {
        // Without this call the framework would not call onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.cat_sec_menu, menu);
        // Any failure while setting up the search view is logged, and the menu stays usable
        // without filtering.
        try {
            final MenuItem searchViewItem = menu.findItem(R.id.options_search);
            final androidx.appcompat.widget.SearchView searchView = (SearchView) searchViewItem.getActionView();
            final TypedValue typedValue = new TypedValue();
            // With resolveRefs set to true, typedValue.data holds the final color, so the search
            // text and its hint follow the current theme.
            getContext().getTheme().resolveAttribute(R.attr.textColor,typedValue,true);
            int textColor = typedValue.data;
            EditText searchEdit = searchView.findViewById(R.id.search_src_text);
            searchEdit.setTextColor(textColor);
            searchEdit.setHintTextColor(textColor);
            searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Returning false leaves submit to the SearchView's default handling;
                    // filtering already happens on every keystroke.
                    return false;
                }
                @Override
                public boolean onQueryTextChange(String newText) {
                    try {
                        // Spaces are removed from the query but not from titles, so typing "sea
                        // side" becomes "seaside" and matches a title "Seaside" but not "Sea
                        // Side". An empty query matches every title.
                        String filteredTextString = newText.replace(" ","").toLowerCase(Locale.ENGLISH);
                        ArrayList<Category> filteredCategories = new ArrayList<>();
                        for (Category category : categories) {
                            if (category.getTitle().toLowerCase(Locale.ENGLISH).contains(filteredTextString)) {
                                filteredCategories.add(category);
                            }
                        }
                        // The adapter gets a new filtered list while categories stays whole, so
                        // clearing the query shows everything again.
                        adapter.setItems(filteredCategories);
                    } catch (Exception ee) {
                        // If no adapter exists yet because nothing has loaded, the null access
                        // lands here and is logged.
                        Log.e("LIVEWALLPAPERLOG", "" + ee.getMessage());
                    }
                    return true;
                }
            });
        } catch (Exception e) {
            Log.e("LIVEWALLPAPERLOG", "" + e.getMessage());
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_categories, container, false);
        context = getContext();
        // A recreated view keeps the fragment's queue, which onDestroy stops.
        if (requestQueue == null) {
            if (context != null){
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            } else {
                requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
            }
        }
        // Each new view starts again from the first URL in the retry sequence.
        url = "https://primary-host.example/scripts/get_categories.php";

        setupViews();

        // Scoped to the fragment rather than the view, so the same ViewModel instance is reused
        // when the view is recreated.
        viewModel = new ViewModelProvider(this).get(WallpaperViewModel.class);

        // A recreated view fetches again into a new list, not the one the last view showed.
        categories = new ArrayList<>();
        loadCachedOrFetch();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancelling by tag prevents callbacks from touching views after the fragment is gone, and
        // stopping the queue ends its threads.
        if (requestQueue != null) {
            requestQueue.cancelAll(requestTag);
            requestQueue.stop();
        }
        if (recyclerView != null) {
            // Detaching the adapter drops the RecyclerView's reference to it.
            recyclerView.setAdapter(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.options_reload) {
            reloadCategories();
        }
        // The super result is returned even when the reload item was handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * prefs and viewModel must both be set before this runs; setupViews and onCreateView assign
     * them first.
     */
    private void loadCachedOrFetch() {
        DateTimeFormatter formatter = ISODateTimeFormat.dateTime();
        DateTime currentTime = DateTime.now(DateTimeZone.getDefault());
        // When the key is missing, the fallback timestamp lies far in the past, so the elapsed
        // time comes out large.
        DateTime dbDate = formatter.parseDateTime(prefs.getString("DATABASERELOADEDDATETIME",
                "1994-12-31T18:20:55.445Z"));
        int elapsedTimeInSeconds = secondsBetween(currentTime, dbDate);

        // Use the local database only when it is up to date and holds enough entries
        if (elapsedTimeInSeconds < 30 || prefs.getInt("CURRENTDATABASEVERSION", 1) !=
                prefs.getInt("DATABASEVERSION", 0) || viewModel.getCategoryCount() < 15) {
            fetchCategories();
        } else {
            showCachedCategories();
        }
    }

    private void showCachedCategories() {
        // The adapter starts empty; its items arrive through the observer below.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            adapter = new CategoryAdapter(getContext(), "categories");
        } else {
            adapter = new CategoryAdapter(getContext(), "categories");
        }

        recyclerView.setAdapter(adapter);
        swipeRefresh.setRefreshing(false);
        // Ends the loading state that reloadCategories set, since no network request runs on this
        // path.
        loading = false;

        // The observer is bound to the view lifecycle, so it stops when the view is destroyed.
        // Each emission replaces categories with the cached list, which the search filter then
        // reads.
        viewModel.getCategories().observe(getViewLifecycleOwner(), new Observer<List<Category>>() {
            @Override
            public void onChanged(List<Category> cachedCategories) {
                categories = cachedCategories;
                adapter.setItems(cachedCategories);
            }
        });
    }

    private void reloadCategories() {
        // Restarting from the first URL with retryCount 0 gives a manual reload the full round of
        // retries.
        url = "https://primary-host.example/scripts/get_categories.php";
        retryCount = 0;

        // A running load is not cancelled, so its listener still resets loading.
        if (!loading) {
            if (requestQueue != null) {
                requestQueue.cancelAll(requestTag);
            }

            // The removal is reported before clear() because the range needs the old size.
            if (categories.size() != 0) {
                adapter.notifyItemRangeRemoved(0, categories.size());
            }

            // Setting loading before loadCachedOrFetch blocks a second reload. The cached path
            // clears it at once, and fetchCategories sets it again until its response arrives.
            loading = true;
            categories.clear();
            loadCachedOrFetch();
        } else {
            // A refresh gesture during a running load only hides its spinner; the running load
            // continues.
            swipeRefresh.setRefreshing(false);
        }
    }
    public void setupViews() {
        recyclerView = rootView.findViewById(R.id.recycler_view);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // prefs is assigned here because loadCachedOrFetch reads it right after setupViews
            // returns.
            prefs = getContext().getSharedPreferences(getString(R.string.pref_label), Context.MODE_PRIVATE);
        } else {
            prefs = context.getSharedPreferences(getString(R.string.pref_label), Context.MODE_PRIVATE);
        }

        swipeRefresh = rootView.findViewById(R.id.view_refresh);
        try {
            ThemePreferences themePreferences = new ThemePreferences(context);
            // The white, orange and yellow themes get a white spinner on black; every other theme
            // gets black on white.
            if (themePreferences.getTheme().equals(getString(R.string.white_theme)) ||
                    themePreferences.getTheme().equals(getString(R.string.orange_theme)) ||
                    themePreferences.getTheme().equals(getString(R.string.yellow_theme))) {
                swipeRefresh.setColorSchemeColors(Color.parseColor("#ffffff"));
                swipeRefresh.setProgressBackgroundColorSchemeColor(Color.parseColor("#000000"));
            } else {
                swipeRefresh.setColorSchemeColors(Color.parseColor("#000000"));
                swipeRefresh.setProgressBackgroundColorSchemeColor(Color.parseColor("#ffffff"));
            }
        } catch (Exception e) {
            // A theme lookup failure only leaves the default spinner colors in place.
            Log.e("LIVEWALLPAPERLOG", "" + e.getMessage());
        }
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadCategories();
            }
        });
    }

    public void fetchCategories() {
        loading = true;
        // Shows the spinner for the whole fetch, including the automatic retries.
        swipeRefresh.setRefreshing(true);
        request = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // An empty array is handled the same way as a network error: the fetch is retried
                // with the next URL.
                if (response.length() < 1) {
                    // Cleared before any retry, which sets them again, so the last empty answer
                    // ends the load.
                    swipeRefresh.setRefreshing(false);
                    loading = false;
                    // Allows four retries, so five requests in total. Retries 1 to 3 each switch
                    // the URL. Retry 4 has no case, so it repeats the URL that retry 3 set. After
                    // that the spinner stays off and loading stays false.
                    if (retryCount < 4) {
                        retryCount++;

                        // Switch to another host before retrying
                        switch (retryCount) {
                            case 1:
                                url = "https://backup-host.example/scripts/get_categories.php";
                                break;
                            case 2:
                                url = "https://www.primary-host.example/scripts/get_categories.php";
                                break;
                            case 3:
                                url = "https://www.backup-host.example/scripts/get_categories.php";
                                break;
                        }

                        try {
                            // The recursive call only queues a new request and returns at once, so
                            // the call stack does not grow with retries.
                            fetchCategories();
                        } catch (Exception ee) {
                            Log.e("LIVEWALLPAPERLOG", "" + ee.getMessage());
                        }
                    }
                } else {
                    // Parsed categories are appended to the current list; a reload or a new view
                    // clears the list first, so earlier results are not doubled.
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject object = response.getJSONObject(i);
                            // Elements without an "id" are skipped. A missing "live_wallpapers" or
                            // "package_name" becomes an empty string.
                            if (object.has("id")) {
                                if (object.has("name")) {
                                    if (object.has("live_wallpapers")) {
                                        if (object.has("package_name")) {
                                            categories.add(new Category(object.getString("id"),
                                                    object.getString("name"), object.getString("live_wallpapers"),
                                                    object.getString("package_name")));
                                        } else {
                                            categories.add(new Category(object.getString("id"),
                                                    object.getString("name"), object.getString("live_wallpapers"), ""));
                                        }
                                    } else {
                                        if (object.has("package_name")) {
                                            categories.add(new Category(object.getString("id"),
                                                    object.getString("name"), "",
                                                    object.getString("package_name")));
                                        } else {
                                            categories.add(new Category(object.getString("id"),
                                                    object.getString("name"), "",""));
                                        }
                                    }
                                } else {
                                    // Without a "name", the id is also used as the title, so the
                                    // search filter still has text to match.
                                    if (object.has("live_wallpapers")) {
                                        if (object.has("package_name")) {
                                            categories.add(new Category(object.getString("id"),
                                                    object.getString("id"), object.getString("live_wallpapers"),
                                                    object.getString("package_name")));
                                        } else {
                                            categories.add(new Category(object.getString("id"),
                                                    object.getString("id"), object.getString("live_wallpapers"), ""));
                                        }
                                    } else {
                                        if (object.has("package_name")) {
                                            categories.add(new Category(object.getString("id"),
                                                    object.getString("id"), "",
                                                    object.getString("package_name")));
                                        } else {
                                            categories.add(new Category(object.getString("id"),
                                                    object.getString("id"), "", ""));
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed element is logged and skipped, and the loop goes on with
                            // the rest.
                            Log.e("LIVEWALLPAPERLOG", "" + e.getMessage());
                        }
                    }

                    // The adapter is only replaced when at least one category was parsed.
                    // Otherwise the previous list stays on screen and the load ends.
                    if (categories.size() != 0) {
                        try {
                            // A new adapter is built around the same categories list, which the
                            // search filter later narrows through setItems.
                            recyclerView.setLayoutManager(new LinearLayoutManager(context));
                            adapter = new CategoryAdapter(context, categories, "categories");
                            recyclerView.setAdapter(adapter);
                            swipeRefresh.setRefreshing(false);
                            loading = false;
                        } catch (Exception e) {
                            Log.e("LIVEWALLPAPERLOG", "" + e.getMessage());
                        }
                    } else {
                        swipeRefresh.setRefreshing(false);
                        loading = false;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The spinner is turned off and loading cleared before any retry; the retry's
                // fetchCategories turns them on again.
                swipeRefresh.setRefreshing(false);
                loading = false;

                if (retryCount < 4) {
                    retryCount++;

                    // Switch to another host before retrying
                    switch (retryCount) {
                        case 1:
                            url = "https://backup-host.example/scripts/get_categories.php";
                            break;
                        case 2:
                            url = "https://www.primary-host.example/scripts/get_categories.php";
                            break;
                        case 3:
                            url = "https://www.backup-host.example/scripts/get_categories.php";
                            break;
                    }

                    try {
                        fetchCategories();
                    } catch (Exception ee) {
                        Log.e("LIVEWALLPAPERLOG", "" + ee.getMessage());
                    }
                }
            }
        });

        // Disabling Volley's cache makes every fetch and retry go to the network instead of
        // returning a stored answer.
        request.setShouldCache(false);
        request.setTag(requestTag);
        // The request runs on the queue made in onCreateView, so this must not be called before
        // that view exists.
        requestQueue.add(request);
    }

    /**
     * Returns the whole seconds from end to start, never less than 0.
     */
    private int secondsBetween(DateTime start, DateTime end) {
        // Duration's first argument is the earlier instant, so this is start minus end. A stored
        // time 90 seconds ago gives 90; a stored time in the future gives a negative duration,
        // which is clamped to 0.
        Duration duration = new Duration(end, start);
        return (duration.getStandardSeconds() > 0) ? (int) duration.getStandardSeconds() : 0;
    }
}
