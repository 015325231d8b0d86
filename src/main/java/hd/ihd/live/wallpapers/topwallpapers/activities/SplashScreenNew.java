/*
 * Runs the launch screen. It checks for a network, then asks a backend with Volley for a record
 * holding a database version, ad settings and ad-frequency lists, and stores them in shared
 * preferences. After that it either opens MainActivity or shows a terms-and-privacy view with a
 * partner-consent dialog. While the request is in flight, three main-thread handlers drive the UI:
 * rotating status messages and a delayed skip button. The response, the error path and the skip
 * button all end in showTermsOrProceed, and cancelPendingWork clears the handler, runnable and
 * request fields so no timer or late response acts after that point.
 */
package hd.ihd.live.wallpapers.topwallpapers.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.unity3d.ads.metadata.MetaData;

import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.application.AdLoader;
import hd.ihd.live.wallpapers.topwallpapers.utils.IntegerListStore;
import hd.ihd.live.wallpapers.topwallpapers.utils.ThemePreferences;
import hd.ihd.live.wallpapers.topwallpapers.utils.UrlOpener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Portrait-only splash activity that swallows Back. Its timers and its single version request live
 * in the fields below and are torn down together by cancelPendingWork.
 */
public class SplashScreenNew extends AppCompatActivity {

    /**
     * Bottom sheet built fresh on each tap of the "here" link; the Privacy Policy link inside it
     * dismisses it before opening the browser.
     */
    BottomSheetDialog configDialog;
    /**
     * Assigned only in showTermsOrProceed, which is the only path that reaches the consent dialog
     * and the Continue button, so both can read it.
     */
    SharedPreferences prefs;
    private ThemePreferences themeStore;
    private TextView skipButton, startingInfoText;
    /**
     * These three handlers are nulled by cancelPendingWork, and the runnables test for null before
     * rescheduling, so a callback already running cannot restart the timers.
     */
    private Handler timeoutHandler, messageHandler, skipHandler;
    private JsonArrayRequest versionRequest;
    private RequestQueue requestQueue;
    private Runnable timeoutRunnable, messageRunnable, skipRunnable;
    /**
     * Status lines shown one every 2000 ms. With eight entries the last appears 14000 ms after the
     * first, and then the rotation stops.
     */
    private String[] loadingMessages = new String[]{"Starting...", "Checking Database...", "Loading Database...", "Just a Moment...", "Wait for it...", "100% Nearly done...", "Maybe Check Internet Connection? No?", "You can skip anyways..."};
    /**
     * Index of the next message to show; it only grows, so the sequence plays once per activity
     * instance.
     */
    private int messageIndex = 0;
    private RelativeLayout databaseLoadingContainer, termsContainer;
    private LinearLayout appLogo;
    DisplayMetrics displayMetrics;
    float screenHeightDp;

    /**
     * Sends a returning user, whose stored acceptance flag is true, straight to MainActivity.
     * Otherwise it replaces the loading view with the terms view, which needs an explicit tap on
     * Continue.
     */
    private void showTermsOrProceed() {
        prefs = getSharedPreferences(getString(R.string.pref_label), Context.MODE_PRIVATE);
        if (prefs.getBoolean("TERMSNPRIVACYACCEPTED", false)) openMainActivity();
        else {
            // The terms view is set up once: the timers and the version request that would reach
            // here again are cancelled.
            cancelPendingWork();
            // Fades the loading block out over 300 ms and only then removes it from layout, so the
            // fade stays visible instead of being cut off.
            databaseLoadingContainer.animate().alpha(0.f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    databaseLoadingContainer.setVisibility(View.GONE);
                }
            });

            // Worked numbers: heightPixels 1920 at density 3 gives 640 dp, so the logo's top margin
            // animates from 960 to 480 pixels. The start value matches the margin set in onCreate,
            // so the slide begins where the logo already sits.
            int startMargin = (int) (screenHeightDp * displayMetrics.density / 2);
            int endMargin = (int) (screenHeightDp * displayMetrics.density / 4);
            ValueAnimator slideAnimation = ValueAnimator.ofInt(startMargin, endMargin);
            // The same layout params object is mutated on every frame; requestLayout is needed
            // because changing topMargin alone does not trigger a relayout.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) appLogo.getLayoutParams();

            slideAnimation.setDuration(500);
            slideAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    try {
                        int value = (Integer) animator.getAnimatedValue();
                        layoutParams.topMargin = value;
                        appLogo.requestLayout();
                    } catch (Exception ignore) {
                    }
                }
            });
            slideAnimation.start();

            // Alpha is set to zero before the view becomes visible so it does not flash at full
            // opacity before the 1000 ms fade-in starts.
            termsContainer.setAlpha(0.f);
            termsContainer.setVisibility(View.VISIBLE);
            termsContainer.animate().alpha(1.f).setDuration(1000);

            TextView continueButton = findViewById(R.id.tx_continue);
            continueButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Acceptance is written before the SDK metadata and navigation, so the next
                    // launch takes the fast path even if what follows throws.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("TERMSNPRIVACYACCEPTED", true);
                    editor.apply();
                    // Passes the stored personalisation choice to the Unity Ads SDK as both
                    // consent keys, defaulting to true when the user never opened the dialog. Each
                    // set is followed by a commit.
                    MetaData metaData = new MetaData(SplashScreenNew.this);
                    metaData.set("gdpr.consent", prefs.getBoolean("UNITYADSPERSONALISE", true));
                    metaData.commit();
                    metaData.set("privacy.consent", prefs.getBoolean("UNITYADSPERSONALISE", true));
                    metaData.commit();
                    openMainActivity();
                }
            });

            TextView privacyText = findViewById(R.id.tx_terms_privacy);
            // The span offsets below depend on this exact text. Index 31 is the "P" of "Privacy
            // Policy" and 45 is the string length, so editing the sentence means recomputing them.
            SpannableString spannableString = new SpannableString("By continuing you agree to the Privacy Policy");
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    UrlOpener.openUrl(SplashScreenNew.this, Uri.parse("https://policy-site.example/privacy"));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Themes listed here get a light grey link (#bdbdbd) and every other theme a
                    // dark grey one (#525252). The theme string is read again on every draw.
                    if (themeStore.getTheme().equals(getString(R.string.black_theme)) || themeStore.getTheme().equals(getString(R.string.black_blue_theme)) || themeStore.getTheme().equals(getString(R.string.blue_grey_theme)) || themeStore.getTheme().equals(getString(R.string.brown_theme)) || themeStore.getTheme().equals(getString(R.string.deep_orange_theme)) || themeStore.getTheme().equals(getString(R.string.teal_theme)) || themeStore.getTheme().equals(getString(R.string.light_blue_theme)) || themeStore.getTheme().equals(getString(R.string.blue_theme)) || themeStore.getTheme().equals(getString(R.string.indigo_theme)) || themeStore.getTheme().equals(getString(R.string.pink_theme)) || themeStore.getTheme().equals(getString(R.string.blue_grey_theme)) || themeStore.getTheme().equals(getString(R.string.red_theme)) || themeStore.getTheme().equals(getString(R.string.cyan_theme)) || themeStore.getTheme().equals(getString(R.string.dark_grey_theme))) {
                        ds.setColor(Color.parseColor("#bdbdbd"));
                    } else {
                        ds.setColor(Color.parseColor("#525252"));
                    }
                }
            };
            // Makes only the characters 31 to 45, "Privacy Policy", clickable; EXCLUSIVE_EXCLUSIVE
            // keeps the span from growing if text is inserted at its edges.
            spannableString.setSpan(clickableSpan, 31, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            privacyText.setText(spannableString);
            privacyText.setMovementMethod(LinkMovementMethod.getInstance());

            TextView configureText = findViewById(R.id.tx_decl_first);
            // The newline starts at index 46, so "Configure" begins at 47 and "here" runs from 81
            // to 85. That word is the only clickable part.
            SpannableString configureString = new SpannableString("We care about your privacy and data security. \nConfigure the partner preferences here");
            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    showPartnerPreferencesDialog();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    if (themeStore.getTheme().equals(getString(R.string.black_theme)) || themeStore.getTheme().equals(getString(R.string.black_blue_theme)) || themeStore.getTheme().equals(getString(R.string.blue_grey_theme)) || themeStore.getTheme().equals(getString(R.string.brown_theme)) || themeStore.getTheme().equals(getString(R.string.deep_orange_theme)) || themeStore.getTheme().equals(getString(R.string.teal_theme)) || themeStore.getTheme().equals(getString(R.string.light_blue_theme)) || themeStore.getTheme().equals(getString(R.string.blue_theme)) || themeStore.getTheme().equals(getString(R.string.indigo_theme)) || themeStore.getTheme().equals(getString(R.string.pink_theme)) || themeStore.getTheme().equals(getString(R.string.blue_grey_theme)) || themeStore.getTheme().equals(getString(R.string.red_theme)) || themeStore.getTheme().equals(getString(R.string.cyan_theme)) || themeStore.getTheme().equals(getString(R.string.dark_grey_theme))) {
                        ds.setColor(Color.parseColor("#bdbdbd"));
                    } else {
                        ds.setColor(Color.parseColor("#525252"));
                    }
                }
            };
            // LinkMovementMethod below is required, otherwise the TextView ignores taps on the
            // ClickableSpan.
            configureString.setSpan(clickableSpan1, 81, 85, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            configureText.setText(configureString);
            configureText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Builds and shows the partner-preferences sheet. The switch writes its state to prefs at
     * once, and the Continue button reads it later to set the consent flags.
     */
    private void showPartnerPreferencesDialog() {
        configDialog = new BottomSheetDialog(this);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                configDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            else configDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            Log.e("LIVEWALLPAPERLOG", "" + e.getMessage());
        }

        // Content is set before the lookups below; findViewById on the dialog only finds views
        // after this inflation.
        configDialog.setContentView(getLayoutInflater().inflate(R.layout.dialog_configure_preferences, null));

        // Showing is posted to the main looper, so it runs after this method finishes filling the
        // description text and switch state.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        configDialog.create();
                    }
                } catch (Exception e) {
                    Log.e("LIVEWALLPAPERLOG", "" + e.getMessage());
                }
                configDialog.show();
            }
        });

        // The span offsets used for this description are fixed character positions in the long
        // text below and must be recalculated if the wording changes.
        TextView unityDesc = configDialog.findViewById(R.id.tx_unity_desc);
        SpannableString unitySpannable = new SpannableString("UnityAds, provides advertising technology services that allow publishers of mobile applications ('apps') to show ads in their apps, and for advertisers to reach audiences that may be interested in their products or services. For more details, please review Privacy Policy.");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                if (configDialog != null && configDialog.isShowing()) {
                    configDialog.dismiss();
                }
                UrlOpener.openUrl(SplashScreenNew.this, Uri.parse("https://unity3d.com/legal/privacy-policy"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#525252"));
            }
        };
        // This link uses a fixed dark grey, unlike the theme-dependent links on the terms view.
        unitySpannable.setSpan(clickableSpan, 257, 271, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        unityDesc.setText(unitySpannable);
        unityDesc.setMovementMethod(LinkMovementMethod.getInstance());

        SwitchCompat unitySwitch = configDialog.findViewById(R.id.unity_toggle);
        // The switch starts from the stored choice, or on when the key is absent, matching the
        // default the Continue handler uses.
        unitySwitch.setChecked(prefs.getBoolean("UNITYADSPERSONALISE", true));
        unitySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("UNITYADSPERSONALISE", isChecked);
                editor.apply();
            }
        });
    }

    /**
     * Cancels timers and the request first so nothing posted earlier can call back into this
     * activity after finish().
     */
    private void openMainActivity() {
        cancelPendingWork();
        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
        // The flags ask for any existing task content to be cleared so MainActivity becomes the
        // root.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        finish();
    }

    /**
     * Idempotent teardown. Each handler's queue is emptied, the fields are nulled so later null
     * checks stop rescheduling, and the request is cancelled both directly and by its tag. Calling
     * it twice does nothing more.
     */
    private void cancelPendingWork() {
        if (timeoutHandler != null) {
            // Passing null removes every pending callback and message on that handler, not just
            // one runnable.
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
        timeoutRunnable = null;
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        messageRunnable = null;
        if (skipHandler != null) {
            skipHandler.removeCallbacksAndMessages(null);
            skipHandler = null;
        }
        skipRunnable = null;
        if (versionRequest != null) {
            versionRequest.cancel();
            versionRequest = null;
        }
        if (requestQueue != null) {
            requestQueue.cancelAll("SplashScreenNew");
            requestQueue = null;
        }
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        themeStore = new ThemePreferences(this);
        try {
            // The stored theme name is looked up as a style resource; if anything throws, the dark
            // grey style is used instead.
            setTheme((getResources().getIdentifier(themeStore.getTheme(), "style", getPackageName())));
        } catch (Exception e) {
            setTheme(R.style.DarkGreyTheme);
        }

        setContentView(R.layout.activity_splash_screen_new);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Created here because fetchDatabaseVersion adds its request to this queue.
        requestQueue = Volley.newRequestQueue(getApplicationContext());

        databaseLoadingContainer = findViewById(R.id.database_loading_container);
        termsContainer = findViewById(R.id.terms_n_policy_container);

        databaseLoadingContainer.setVisibility(View.VISIBLE);
        termsContainer.setVisibility(View.GONE);

        appLogo = findViewById(R.id.app_logo);

        displayMetrics = getResources().getDisplayMetrics();
        // Height in dp, e.g. 1920 px at density 3 gives 640 dp; it is multiplied back by density
        // wherever margins in pixels are needed.
        screenHeightDp = displayMetrics.heightPixels / displayMetrics.density;

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) appLogo.getLayoutParams();
        // Starts the logo at half the screen height in pixels, the same value the terms slide
        // animates from.
        layoutParams.topMargin = (int) (screenHeightDp * displayMetrics.density / 2);

        startingInfoText = findViewById(R.id.text_starting_info);

        skipButton = findViewById(R.id.skip_btn);
        skipButton.setVisibility(View.GONE);

        // The timeout runnable only reveals and wires the skip button; skipping then goes through
        // the same showTermsOrProceed path as a finished request.
        timeoutHandler = new Handler();
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                skipButton.setVisibility(View.VISIBLE);
                skipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTermsOrProceed();
                    }
                });
            }
        };

        messageHandler = new Handler();
        // Shows the current message and reschedules itself every 2000 ms. It stops once all
        // messages have been shown or once cancelPendingWork has nulled the handler.
        messageRunnable = new Runnable() {
            @Override
            public void run() {
                startingInfoText.setText(loadingMessages[messageIndex]);
                messageIndex++;
                // With eight messages, the post that shows the last one leaves messageIndex at 8,
                // so no ninth post is made and the array is never indexed out of range.
                if (messageIndex < loadingMessages.length && messageHandler != null) {
                    messageHandler.postDelayed(messageRunnable, 2000);
                }
            }
        };

        skipHandler = new Handler();
        // Fires 2000 ms after the request starts and begins the message rotation and skip
        // countdown, unless teardown already nulled skipHandler.
        skipRunnable = new Runnable() {
            @Override
            public void run() {
                if (skipHandler != null) startLoadingTimers();
            }
        };

        // The application object must be an AdLoader or this cast throws a ClassCastException; the
        // banner is prepared while the splash runs.
        AdLoader adLoader = (AdLoader) getApplication();
        adLoader.initBannerView();

        checkInternetAndStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Teardown only when the activity is really finishing, so a pause without finishing keeps
        // the timers and request running.
        if (isFinishing()) cancelPendingWork();
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Starts loading when a network is present. Otherwise it shows a non-cancelable dialog whose
     * buttons run this check again.
     */
    private void checkInternetAndStart() {
        if (isNetworkAvailable()) {
            scheduleSkipButton();
        } else {
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle("No Internet Connection!");
            dialogBuilder.setMessage("Application cannot load due to no Internet Connection");
            dialogBuilder.setCancelable(false);
            // Retry dismisses the dialog and rechecks; while the network is still missing, a new
            // dialog is built and shown each time.
            dialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    checkInternetAndStart();
                }
            });
            // Opens the system settings screen and rechecks right away without waiting for a
            // result.
            dialogBuilder.setNeutralButton("Settings", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startActivityForResult(new Intent("android.settings.SETTINGS"), 0);
                    checkInternetAndStart();
                }
            });
            // Dialog creation is wrapped so an exception during show is only logged and does not
            // crash the activity.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        dialogBuilder.create().show();
                    } catch (Exception e) {
                        Log.e("LIVEWALLPAPERLOG", "" + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Returns true when the system reports any active network, including one without working
     * internet. A missing service or an exception gives false.
     */
    private boolean isNetworkAvailable() {
        boolean isConnected = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            try {
                if (cm.getActiveNetworkInfo() != null) isConnected = true;
            } catch (Exception ignore) {
            }
        }
        return isConnected;
    }

    /**
     * Does nothing after teardown. Otherwise the skip button appears 4000 ms later and the first
     * message shows at once; counted from the request start, the button appears at about 6000 ms.
     */
    private void startLoadingTimers() {
        if (timeoutHandler == null || messageHandler == null) return;
        timeoutHandler.postDelayed(timeoutRunnable, 4000);
        messageHandler.post(messageRunnable);
    }

    /**
     * The request is sent immediately, while the visible loading feedback is held back for 2000
     * ms, so a fast response leaves the screen without any status text.
     */
    private void scheduleSkipButton() {
        skipHandler.postDelayed(skipRunnable, 2000);
        fetchDatabaseVersion();
    }

    /**
     * Builds an uncached GET for a JSON array and uses only its first object; success, empty
     * result and error all continue to showTermsOrProceed.
     */
    private void fetchDatabaseVersion() {
        versionRequest = new JsonArrayRequest(Request.Method.GET, "https://wallpaper-backend.example/scripts/get_database_version.php", null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // An empty array skips all storage and keeps whatever values earlier runs saved.
                if (response.length() > 0) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(0);
                        SharedPreferences prefs = getSharedPreferences(getString(R.string.pref_label), Context.MODE_PRIVATE);

                        // Each key is stored only when present and each uses its own editor; a
                        // type mismatch in getInt jumps to the outer catch and skips the remaining
                        // keys.
                        if (jsonObject.has("version")) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("CURRENTDATABASEVERSION", jsonObject.getInt("version"));
                            editor.apply();
                        }

                        if (jsonObject.has("bskipfrequncy")) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("bskipfrequncy", jsonObject.getInt("bskipfrequncy"));
                            editor.apply();
                        }

                        if (jsonObject.has("bloadedtime")) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("bloadedtime", jsonObject.getInt("bloadedtime"));
                            editor.apply();
                        }

                        if (jsonObject.has("finterskiptime")) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("finterskiptime", jsonObject.getInt("finterskiptime"));
                            editor.apply();
                        }

                        if (jsonObject.has("finterstitialadid")) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("finterstitialadid", jsonObject.getString("finterstitialadid"));
                            editor.apply();
                        }

                        Log.d("ADARRAY", "onResponse: finterstitialadid: " + prefs.getString("finterstitialadid", "NONO"));

                        // Both frequency lists are built in one reusable list that is cleared
                        // after each store; this assumes putIntegerList does not keep the list
                        // passed to it.
                        IntegerListStore integerListStore = new IntegerListStore(getApplicationContext());
                        ArrayList<Integer> integerarr = new ArrayList<Integer>();

                        // Ad frequency lists come from the server; the bundled arrays are the fallback
                        try {
                            if (jsonObject.has("adarray_live")) {
                                try {
                                    // Server lists are comma-separated integers, e.g. "10,3,7"
                                    // becomes [3, 7, 10] after sorting. An entry with spaces or
                                    // letters makes Integer.valueOf throw.
                                    List<String> items = Arrays.asList(jsonObject.getString("adarray_live").split(","));
                                    for (int i = 0; i < items.size(); i++) {
                                        integerarr.add(Integer.valueOf(items.get(i)));
                                    }

                                    Collections.sort(integerarr);
                                } catch (Exception e) {
                                    // On any parse failure, values already added are dropped and
                                    // the bundled resource array is used, so the stored list is
                                    // never a partial mix.
                                    integerarr.clear();
                                    for (int i = 0; i < getResources().getStringArray(R.array.adtoshow_live).length; i++) {
                                        integerarr.add(Integer.valueOf(getResources().getStringArray(R.array.adtoshow_live)[i]));
                                    }
                                }
                            } else {
                                for (int i = 0; i < getResources().getStringArray(R.array.adtoshow_live).length; i++) {
                                    integerarr.add(Integer.valueOf(getResources().getStringArray(R.array.adtoshow_live)[i]));
                                }
                            }

                            // Stored even when it came from the bundled fallback, so later readers
                            // always find a list for this key.
                            integerListStore.putIntegerList("ADFREQARRAYLIVE", integerarr);
                            // Cleared before the static list is built; without this the static
                            // list would include every live entry.
                            integerarr.clear();

                            if (jsonObject.has("adarray_static")) {
                                try {
                                    List<String> items = Arrays.asList(jsonObject.getString("adarray_static").split(","));
                                    for (int i = 0; i < items.size(); i++) {
                                        integerarr.add(Integer.valueOf(items.get(i)));
                                    }

                                    Collections.sort(integerarr);
                                } catch (Exception e) {
                                    integerarr.clear();
                                    for (int i = 0; i < getResources().getStringArray(R.array.adtoshow_static).length; i++) {
                                        integerarr.add(Integer.valueOf(getResources().getStringArray(R.array.adtoshow_static)[i]));
                                    }
                                }
                            } else {
                                for (int i = 0; i < getResources().getStringArray(R.array.adtoshow_static).length; i++) {
                                    integerarr.add(Integer.valueOf(getResources().getStringArray(R.array.adtoshow_static)[i]));
                                }
                            }

                            integerListStore.putIntegerList("ADFREQARRAYSTATIC", integerarr);
                            integerarr.clear();
                        } catch (Exception e) {
                            Log.d("LIVEWALLPAPERLOG", "ADARRAY: onResponse: " + e.getMessage());
                        }
                    } catch (Exception e) {
                        Log.d("LIVEWALLPAPERLOG", "ADARRAY: onResponse: " + e.getMessage());
                    }
                }
                // Reached for both empty and non-empty responses, after storage is attempted.
                showTermsOrProceed();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error does not block startup; the app proceeds using
                // previously stored or default values.
                showTermsOrProceed();
            }
        }) {
        };
        // Caching is turned off so each launch reads the current server values.
        versionRequest.setShouldCache(false);
        // This tag is what cancelAll in cancelPendingWork matches on.
        versionRequest.setTag("SplashScreenNew");
        requestQueue.add(versionRequest);
        // Policy values: 2500 ms initial timeout, one retry, backoff multiplier 1.
        versionRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 1, 1f));
    }
}
