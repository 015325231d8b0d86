/*
 * Settings screen that keeps its switches and dialogs in step with one private SharedPreferences
 * file. onCreate applies the saved theme, inflates the layout and calls setupViews. setupViews
 * opens the preferences, loads each stored switch value and wires each row to a toggle method or a
 * dialog. Theme, preview quality, ad personalisation and clear-data choices are made in dialogs: a
 * new theme restarts this screen, and clearing data restarts the app from its splash screen. The
 * isActive flag, true from onCreate or onResume until onPause or onDestroy, decides whether
 * dialogs may be shown. The cache size is found by walking the cache directories and printed in
 * binary units.
 */
package hd.ihd.live.wallpapers.topwallpapers.activities.settings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.messaging.FirebaseMessaging;
import com.unity3d.ads.metadata.MetaData;

import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.activities.MainActivity;
import hd.ihd.live.wallpapers.topwallpapers.activities.SplashScreenNew;
import hd.ihd.live.wallpapers.topwallpapers.utils.ThemePreferences;
import hd.ihd.live.wallpapers.topwallpapers.utils.UrlOpener;

import java.io.File;
import java.text.DecimalFormat;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Created in onCreate before the theme is applied; the theme dialog reads and writes the
     * chosen theme name through it.
     */
    private ThemePreferences themePreferences;

    /**
     * Kept in a field so each theme button's listener can dismiss the dialog it belongs to.
     */
    private Dialog themeDialog;

    /**
     * Opened in setupViews from the file named by R.string.pref_label. Every listener and toggle
     * below uses it, so none of them may run before setupViews.
     */
    private SharedPreferences preferences;

    private SwitchCompat autoSaveImageToggle;
    private LinearLayout autoSaveImageContainer;

    private Dialog imageQualityDialog;

    private TextView previewImageQualityText;

    /**
     * Cached copies of the three notification preferences. The toggle methods flip these fields
     * instead of re-reading the stored values, so setupViews must load them first. The initial
     * values match the defaults passed to getBoolean.
     */
    private boolean mainNotificationEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean notificationVibrateEnabled = false;

    private LinearLayout mainNotificationContainer;
    private LinearLayout notificationSoundContainer;
    private LinearLayout notificationVibrateContainer;

    private SwitchCompat mainNotificationToggle;
    private SwitchCompat notificationSoundToggle;
    private SwitchCompat notificationVibrateToggle;

    /**
     * Dialogs are shown only while this is true, so a click handled while the screen is pausing or
     * closing does not try to open a window.
     */
    private boolean isActive = true;

    /**
     * Preference keys for the three notification switches; each stores a boolean.
     */
    private static String MAIN_NOTIFICATION_KEY = "MAINNOTIFICATION";
    private static String NOTIFICATION_SOUND_KEY = "NOTIFICATIONSOUND";
    private static String NOTIFICATION_VIBRATION_KEY = "NOTIFICATIONVIBRATION";

    private SwitchCompat clearCacheOnExitToggle;

    private LinearLayout clearCacheOnExitContainer;

    private LinearLayout cacheContainer;
    private LinearLayout clearDatabaseContainer;

    /**
     * Sums the internal and external cache directories and writes the total, formatted by
     * formatSize, into the cache size text. An exception from either scan or from the view lookup
     * is logged and leaves the text as it was.
     */
    private void updateCacheSize(){
        try{
            long appCache = getDirectorySize(getCacheDir());
            // Reported together with the internal cache, so the number shown is the total of both
            // directories.
            long appExternalCache = getDirectorySize(getExternalCacheDir());

            long totalCache = 0L;

            totalCache+=appCache;
            totalCache+=appExternalCache;

            TextView cacheSize = findViewById(R.id.cachesize_tx);
            cacheSize.setText(formatSize(totalCache));
        } catch (Exception e){
            Log.e("LIVEWALLPAPERLOG",""+e.getMessage());
        }
    }

    /**
     * Held in a field because the link span and the dismiss listener refer back to it.
     */
    BottomSheetDialog unityAdsDialog;

    /**
     * Shows a bottom sheet that explains ad personalisation, links to the ad provider's privacy
     * policy and holds a switch stored under UNITYADSPERSONALISE, default true. Each switch change
     * is saved at once. The value is passed to the Unity Ads SDK as consent metadata only when the
     * sheet is dismissed.
     */
    private void showPersonalisePrefsDialog(){

        // Create a customized dialog
        unityAdsDialog = new BottomSheetDialog(this);
        // requestFeature has to be called before content is set on the window, so this comes
        // before setContentView. Both branches make the same call, and a failure is only logged.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                unityAdsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            } else {
                unityAdsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
        } catch (Exception e) {
            Log.e("LIVEWALLPAPERLOG",""+e.getMessage());
        }

        // Retrieve layout elements
        unityAdsDialog.setContentView(getLayoutInflater().inflate(R.layout.dialog_configure_preferences, null));

        // Showing is posted to the main looper, so it runs after this method has finished wiring
        // the views below.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // create() builds the dialog's views before show; on older versions show
                        // does that on its own.
                        unityAdsDialog.create();
                    }
                } catch (Exception e) {
                    Log.e("LIVEWALLPAPERLOG",""+e.getMessage());
                }
                unityAdsDialog.show();
            }
        });

        // The sheet's views exist as soon as setContentView has run, so they can be found before
        // the sheet is shown.
        TextView unityDescriptionTextView = unityAdsDialog.findViewById(R.id.tx_unity_desc);
        SpannableString spanString = new SpannableString("UnityAds, provides advertising technology services that allow publishers of mobile applications ('apps') to show ads in their apps, and for advertisers to reach audiences that may be interested in their products or services. For more details, please review Privacy Policy.");

        // The span covers offsets 257 up to 271, exclusive. That is 14 characters, exactly the
        // words "Privacy Policy" before the final period. Any edit to the text at or before that
        // phrase needs these two offsets moved to match.
        spanString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                // Dismissing first runs the dismiss listener, which commits the consent values
                // before the policy page opens.
                if (unityAdsDialog!=null) {
                    if (unityAdsDialog.isShowing()) {
                        unityAdsDialog.dismiss();
                    }
                }
                UrlOpener.openUrl(SettingsActivity.this, Uri.parse("https://unity3d.com/legal/privacy-policy"));

            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Only the colour is overridden; the parent call still sets the link style, such
                // as the underline.
                ds.setColor(Color.parseColor("#525252"));
            }
        }, 257, 271, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        unityDescriptionTextView.setText(spanString);
        // Without LinkMovementMethod the text view would not pass taps on to the ClickableSpan.
        unityDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());

        SwitchCompat unityToggle = unityAdsDialog.findViewById(R.id.unity_toggle);

        // A missing value counts as personalised (true), the same default the dismiss listener
        // uses.
        boolean personalise = preferences.getBoolean("UNITYADSPERSONALISE", true);
        unityToggle.setChecked(personalise);

        unityToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("UNITYADSPERSONALISE",isChecked);
                editor.apply();
            }
        });

        // The listener reads the stored value, not the switch, so a sheet closed without changes
        // still sends the stored or default value. Both consent keys get that same value, and
        // commit runs after each set.
        unityAdsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MetaData consentMetaData = new MetaData(SettingsActivity.this);
                consentMetaData.set("gdpr.consent", preferences.getBoolean("UNITYADSPERSONALISE", true));
                consentMetaData.commit();

                consentMetaData.set("privacy.consent", preferences.getBoolean("UNITYADSPERSONALISE", true));
                consentMetaData.commit();
            }
        });

    }

    Toolbar toolbar;

    /**
     * The system back button and the toolbar up arrow both go through navigateBack, so they behave
     * alike.
     */
    @Override
    public void onBackPressed() {
        navigateBack();
    }

    /**
     * When this screen is the only activity in its task, there is nothing beneath it to return to.
     * In that case it starts MainActivity with CLEAR_TOP and an EXIT extra of true, then finishes.
     * Otherwise finishing alone returns to the activity underneath.
     */
    public void navigateBack(){
        if (isTaskRoot()){
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXIT",true);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Must run after setContentView, since every findViewById here expects the activity_settings
     * layout. It opens the preferences before anything reads them, then loads each switch and
     * attaches its click handler.
     */
    public void setupViews(){
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar()!=null) {
            getSupportActionBar().setTitle("Settings");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        preferences = getSharedPreferences(getString(R.string.pref_label),Context.MODE_PRIVATE);

        previewImageQualityText = findViewById(R.id.preview_image_quality_tx);

        // Tapping the preview quality text opens the low/high choice dialog.
        previewImageQualityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageQualityDialog();
            }
        });

        TextView themeChooserContainer = findViewById(R.id.themeChooserContainer);
        // Below Lollipop the theme row is hidden, so the theme chooser can be opened only on API
        // 21 and above.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
            themeChooserContainer.setVisibility(View.GONE);
        } else {
            themeChooserContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showThemeChooser();
                }
            });
        }

        mainNotificationContainer = findViewById(R.id.main_nottificaion_container);
        mainNotificationToggle = findViewById(R.id.main_notification_toggle);

        notificationSoundContainer = findViewById(R.id.nottificaion_sound_container);
        notificationSoundToggle = findViewById(R.id.notification_sound_toggle);

        notificationVibrateContainer = findViewById(R.id.nottificaion_vibrate_container);
        notificationVibrateToggle = findViewById(R.id.notification_vibrate_toggle);

        autoSaveImageContainer = findViewById(R.id.autoSave_Image_container);
        autoSaveImageToggle = findViewById(R.id.autoSave_Image_toggle);

        // Auto-save defaults to on when nothing has been stored yet.
        boolean autoSave = preferences.getBoolean("AUTOSAVEIMAGE",true);
        autoSaveImageToggle.setChecked(autoSave);

        // The row handles the click, not the switch. Both getBoolean calls run before apply, so
        // both read the old value. With true stored, the switch is set to false and false is
        // written.
        autoSaveImageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = preferences.edit();
                autoSaveImageToggle.setChecked(!preferences.getBoolean("AUTOSAVEIMAGE",true));
                editor.putBoolean("AUTOSAVEIMAGE",!preferences.getBoolean("AUTOSAVEIMAGE",true));
                editor.apply();
            }
        });

        // Loads the cached notification fields and their switches. The toggle methods depend on
        // these fields matching what is stored.
        mainNotificationEnabled = preferences.getBoolean(MAIN_NOTIFICATION_KEY,true);
        mainNotificationToggle.setChecked(mainNotificationEnabled);

        notificationSoundEnabled = preferences.getBoolean(NOTIFICATION_SOUND_KEY,true);
        notificationSoundToggle.setChecked(notificationSoundEnabled);

        notificationVibrateEnabled = preferences.getBoolean(NOTIFICATION_VIBRATION_KEY,false);
        notificationVibrateToggle.setChecked(notificationVibrateEnabled);

        mainNotificationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMainNotification();
            }
        });

        notificationSoundContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleNotificationSound();
            }
        });

        notificationVibrateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleNotificationVibrate();
            }
        });

        cacheContainer = findViewById(R.id.cachecontainer);
        // Tapping the cache row deletes the internal cache at once, with no confirmation.
        cacheContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCache(SettingsActivity.this);
            }
        });

        // Shows the size once when the screen opens; clearCache refreshes it after each delete.
        updateCacheSize();

        clearCacheOnExitContainer = findViewById(R.id.clearcache_on_exit_container);

        clearCacheOnExitToggle = findViewById(R.id.clearcache_on_exit_toggle);
        // Default false, so clearing the cache on exit stays off until the user turns it on.
        clearCacheOnExitToggle.setChecked(preferences.getBoolean("CLEARCACHEONEXIT",false));
        clearCacheOnExitContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the opposite of the stored value and sets the switch to match. For
                // example, a stored false becomes true, with the switch checked.
                if (preferences.getBoolean("CLEARCACHEONEXIT",false)){
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("CLEARCACHEONEXIT",false);
                    editor.apply();
                    clearCacheOnExitToggle.setChecked(false);
                } else {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("CLEARCACHEONEXIT",true);
                    editor.apply();
                    clearCacheOnExitToggle.setChecked(true);
                }
            }
        });

        clearDatabaseContainer = findViewById(R.id.cleardatabasecontainer);
        clearDatabaseContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder;
                // From Lollipop on, the dialog uses the framework's light Material dialog style;
                // older versions use the activity's own theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(SettingsActivity.this, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
                }else {
                    builder = new AlertDialog.Builder(SettingsActivity.this);
                }
                builder.setTitle("Clear Data...");

                // The first message is replaced by the second one below
                String description = getString(R.string.disable_notification_text);
                builder.setMessage(description);
                builder.setCancelable(true);
                builder.setMessage("Are you seeing multiple duplicate images? It's probably because the Database wasn't built properly or had some complications while building the Database. It is safe to clear data. New data will be loaded into Database from Server. Clearing data will restart the App.");

                // Set up the buttons
                builder.setPositiveButton("Clear", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The same editor is used twice. The second apply commits the
                        // ISITFIRSTTIMEOPENINGCAT change made after the first apply.
                        // DATABASEVERSION is set to 1000.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("DATABASEVERSION",1000);
                        editor.apply();

                        editor.putBoolean("ISITFIRSTTIMEOPENINGCAT",true);
                        editor.apply();

                        // CLEAR_TASK, which takes effect only with NEW_TASK, empties the task, so
                        // the splash screen starts with no old activity beneath it.
                        Intent intent = new Intent(getApplicationContext(), SplashScreenNew.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        // This settings activity finishes as well, so it is not left behind once
                        // the splash screen takes over.
                        finish();
                    }
                });
                // Close has no listener, so the button only dismisses the dialog.
                builder.setNegativeButton("Close", null);

                // isActive is checked when the row is clicked. The dialog is then built and shown
                // on the next turn of the main looper.
                if (isActive) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            builder.create().show();
                        }
                    });
                }
            }
        });

        LinearLayout unityAdsContainer = findViewById(R.id.personalise_pref_container);

        // Opens the ad personalisation sheet, a new one on each tap.
        unityAdsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showPersonalisePrefsDialog();
            }
        });

    }

    /**
     * setTheme must run before setContentView so the inflated views pick up the theme. The stored
     * theme name is looked up as a style resource in this package. If that lookup or reading the
     * name throws, DarkGreyTheme is used.
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themePreferences = new ThemePreferences(this);
        try {
            setTheme(getResources().getIdentifier(themePreferences.getTheme(), "style", getPackageName()));
        } catch (Exception e){
            setTheme(R.style.DarkGreyTheme);
        }

        setContentView(R.layout.activity_settings);
        // Orientation is fixed to portrait for this screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        isActive = true;

        setupViews();
    }

    @Override
    protected void onDestroy() {
        // Cleared before the parent call, so any posted dialog code that checks the flag sees the
        // screen as gone.
        isActive = false;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the toolbar home arrow is handled here; the return value still comes from the
        // parent implementation.
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            navigateBack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Dialogs requested after this point are not shown until onResume sets the flag again.
        isActive = false;
        super.onPause();    }

    @Override
    protected void onResume() {
        isActive = true;
        super.onResume();
    }

    /**
     * Builds a dialog with sixteen theme buttons. Each button compares the current theme name with
     * its own. If they differ, it saves its name, dismisses the dialog and calls restartActivity
     * so onCreate applies the new theme; if they match, it only dismisses. An exception while
     * building, such as a button missing from the layout, is logged and no dialog is shown.
     */
    public void showThemeChooser(){

        // Create a customized dialog

        try {
            themeDialog = new Dialog(this);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    themeDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                } else {
                    themeDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                }
            } catch (Exception e) {
                Log.e("LIVEWALLPAPERLOG",""+e.getMessage());
            }

            // The layout is set only after requestFeature, the same order the ad sheet needs.
            themeDialog.setContentView(R.layout.theme_chooser_dialog);

            Button whiteThemeButton = themeDialog.findViewById(R.id.theme_white_button);

            // Each listener below follows this same pattern; only the R.string theme name changes
            // from button to button.
            whiteThemeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!themePreferences.getTheme().equals(getString(R.string.white_theme))){
                        themePreferences.setTheme(getString(R.string.white_theme));
                        themeDialog.dismiss();
                        restartActivity();
                    } else {
                        themeDialog.dismiss();
                    }
                }
            });

            Button blackThemeButton = themeDialog.findViewById(R.id.theme_black_button);

            blackThemeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!themePreferences.getTheme().equals(getString(R.string.black_theme))){
                        themePreferences.setTheme(getString(R.string.black_theme));
                        themeDialog.dismiss();
                        restartActivity();
                    } else {
                        themeDialog.dismiss();
                    }
                }
            });

            Button blackBlueThemeButton = themeDialog.findViewById(R.id.theme_black_blue_button);
            blackBlueThemeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!themePreferences.getTheme().equals(getString(R.string.black_blue_theme))){
                        themePreferences.setTheme(getString(R.string.black_blue_theme));
                        themeDialog.dismiss();
                        restartActivity();
                    } else {
                        themeDialog.dismiss();
                    }
                }
            });

            Button blueThemeButton = themeDialog.findViewById(R.id.theme_blue_button);
            blueThemeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!themePreferences.getTheme().equals(getString(R.string.blue_theme))){
                        themePreferences.setTheme(getString(R.string.blue_theme));
                        themeDialog.dismiss();
                        restartActivity();
                    } else {
                        themeDialog.dismiss();
                    }
                }
            });

            Button blueGreyThemeButton = themeDialog.findViewById(R.id.theme_blue_grey_button);
            blueGreyThemeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!themePreferences.getTheme().equals(getString(R.string.blue_grey_theme))){
                        themePreferences.setTheme(getString(R.string.blue_grey_theme));
                        themeDialog.dismiss();
                        restartActivity();
                    } else {
                        themeDialog.dismiss();
                    }
                }
            });

            Button brownThemeButton = themeDialog.findViewById(R.id.theme_brown_button);
            brownThemeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!themePreferences.getTheme().equals(getString(R.string.brown_theme))){
                        themePreferences.setTheme(getString(R.string.brown_theme));
                        themeDialog.dismiss();
                        restartActivity();
                    } else {
                        themeDialog.dismiss();
                    }
                }
            });

            Button tealThemeButton = themeDialog.findViewById(R.id.theme_teal_button);
            tealThemeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!themePreferences.getTheme().equals(getString(R.string.teal_theme))){
                        themePreferences.setTheme(getString(R.string.teal_theme));
                        themeDialog.dismiss();
                        restartActivity();
                    } else {
                        themeDialog.dismiss();
                    }
                }
            });

            Button indigoThemeButton = themeDialog.findViewById(R.id.theme_indigo_button);
            indigoThemeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!themePreferences.getTheme().equals(getString(R.string.indigo_theme))){
                        themePreferences.setTheme(getString(R.string.indigo_theme));
                        themeDialog.dismiss();
                        restartActivity();
                    } else {
                        themeDialog.dismiss();
                    }
                }
            });

            Button orangeThemeButton = themeDialog.findViewById(R.id.theme_orange_button);
            orangeThemeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!themePreferences.getTheme().equals(getString(R.string.orange_theme))){
                        themePreferences.setTheme(getString(R.string.orange_theme));
                        themeDialog.dismiss();
                        restartActivity();
                    } else {
                        themeDialog.dismiss();
                    }
                }
            });

            Button deepOrangeThemeButton = themeDialog.findViewById(R.id.theme_deep_orange_button);
            deepOrangeThemeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!themePreferences.getTheme().equals(getString(R.string.deep_orange_theme))){
                        themePreferences.setTheme(getString(R.string.deep_orange_theme));
                        themeDialog.dismiss();
                        restartActivity();
                    } else {
                        themeDialog.dismiss();
                    }
                }
            });

            Button yellowThemeButton = themeDialog.findViewById(R.id.theme_yellow_button);
            yellowThemeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!themePreferences.getTheme().equals(getString(R.string.yellow_theme))){
                        themePreferences.setTheme(getString(R.string.yellow_theme));
                        themeDialog.dismiss();
                        restartActivity();
                    } else {
                        themeDialog.dismiss();
                    }
                }
            });

            Button redThemeButton = themeDialog.findViewById(R.id.theme_red_button);
            redThemeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!themePreferences.getTheme().equals(getString(R.string.red_theme))){
                        themePreferences.setTheme(getString(R.string.red_theme));
                        themeDialog.dismiss();
                        restartActivity();
                    } else {
                        themeDialog.dismiss();
                    }
                }
            });

            Button pinkThemeButton = themeDialog.findViewById(R.id.theme_pink_button);
            pinkThemeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!themePreferences.getTheme().equals(getString(R.string.pink_theme))){
                        themePreferences.setTheme(getString(R.string.pink_theme));
                        themeDialog.dismiss();
                        restartActivity();
                    } else {
                        themeDialog.dismiss();
                    }
                }
            });

            Button cyanThemeButton = themeDialog.findViewById(R.id.theme_cyan_button);
            cyanThemeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!themePreferences.getTheme().equals(getString(R.string.cyan_theme))){
                        themePreferences.setTheme(getString(R.string.cyan_theme));
                        themeDialog.dismiss();
                        restartActivity();
                    } else {
                        themeDialog.dismiss();
                    }
                }
            });

            Button darkGreyThemeButton = themeDialog.findViewById(R.id.theme_dark_grey_button);
            darkGreyThemeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!themePreferences.getTheme().equals(getString(R.string.dark_grey_theme))){
                        themePreferences.setTheme(getString(R.string.dark_grey_theme));
                        themeDialog.dismiss();
                        restartActivity();
                    } else {
                        themeDialog.dismiss();
                    }
                }
            });

            Button darkRedThemeButton = themeDialog.findViewById(R.id.theme_dark_red_button);
            darkRedThemeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!themePreferences.getTheme().equals(getString(R.string.dark_red_theme))){
                        themePreferences.setTheme(getString(R.string.dark_red_theme));
                        themeDialog.dismiss();
                        restartActivity();
                    } else {
                        themeDialog.dismiss();
                    }
                }
            });

            // When called on the main thread, as it is from a click, runOnUiThread shows the
            // dialog at once. It is skipped while the screen is paused.
            if (isActive) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        themeDialog.show();
                    }
                });
            }
        } catch (Exception e) {
            Log.e("LIVEWALLPAPERLOG",""+e.getMessage());
        }
    }

    /**
     * Offers two options: one writes "low", the other "high", under PREVIEWQUALITY, then closes
     * the dialog. The current choice is neither read nor marked here. The dialog is cancelable, so
     * back or a tap outside closes it without writing anything.
     */
    public void showImageQualityDialog(){

        // Create a customized dialog
        imageQualityDialog = new Dialog(this);

        View customView;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                imageQualityDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            } else {
                imageQualityDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
        } catch (Exception e ){
            Log.e("LIVEWALLPAPERLOG",""+e.getMessage());
        }

        // Retrieve layout elements
        customView = getLayoutInflater().inflate(R.layout.dialog_preview_image_quality,null);

        imageQualityDialog.setContentView(customView);

        LinearLayout lowQualityOption = imageQualityDialog.findViewById(R.id.option_low_quality_image);
        LinearLayout highQualityOption = imageQualityDialog.findViewById(R.id.option_high_quality_image);

        lowQualityOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("PREVIEWQUALITY","low");
                editor.apply();
                imageQualityDialog.dismiss();
            }
        });

        highQualityOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("PREVIEWQUALITY","high");
                editor.apply();
                imageQualityDialog.dismiss();
            }
        });

        imageQualityDialog.setCancelable(true);

        // Shown directly rather than posted, and only while the screen is active.
        if (isActive) {
            imageQualityDialog.show();
        }
    }

    /**
     * Finishes this activity and those below it in the task that share its affinity (API 16 and
     * up), then starts a new SettingsActivity whose onCreate reads the new theme. startActivity
     * still works after finishAffinity, because finishing only marks this activity to close.
     */
    public void restartActivity(){

        Intent i = new Intent(this, SettingsActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        }
        startActivity(i);
    }

    /**
     * Flips the cached flag, stores it and updates the switch. Turning off unsubscribes from three
     * Firebase Cloud Messaging topics: ENABLED, LIVEVIDEOSERVICE and DAILYNOTIFICATION. Turning on
     * subscribes to ENABLED and DAILYNOTIFICATION. The topic calls return at once and finish in
     * the background.
     */
    public void toggleMainNotification(){
        if (mainNotificationEnabled){
            SharedPreferences.Editor editor = preferences.edit();
            mainNotificationEnabled = false;
            editor.putBoolean(MAIN_NOTIFICATION_KEY,mainNotificationEnabled);
            mainNotificationToggle.setChecked(mainNotificationEnabled);
            editor.apply();
            FirebaseMessaging.getInstance().unsubscribeFromTopic("ENABLED");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("LIVEVIDEOSERVICE");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("DAILYNOTIFICATION");
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            mainNotificationEnabled = true;
            mainNotificationToggle.setChecked(mainNotificationEnabled);
            editor.putBoolean(MAIN_NOTIFICATION_KEY,mainNotificationEnabled);
            FirebaseMessaging.getInstance().subscribeToTopic("ENABLED");
            FirebaseMessaging.getInstance().subscribeToTopic("DAILYNOTIFICATION");
            editor.apply();
        }
    }

    /**
     * Flips the cached field, not the stored value, so it relies on setupViews having loaded it.
     * The switch and the stored value then follow the field; for example, a cached true becomes
     * false in both.
     */
    public void toggleNotificationSound(){
        SharedPreferences.Editor editor = preferences.edit();
        notificationSoundEnabled = !notificationSoundEnabled;
        notificationSoundToggle.setChecked(notificationSoundEnabled);
        editor.putBoolean(NOTIFICATION_SOUND_KEY,notificationSoundEnabled);
        editor.apply();
    }

    /**
     * Same pattern as the sound toggle, for the vibration field. Its starting value defaults to
     * false.
     */
    public void toggleNotificationVibrate(){
        SharedPreferences.Editor editor = preferences.edit();
        notificationVibrateEnabled = !notificationVibrateEnabled;
        notificationVibrateToggle.setChecked(notificationVibrateEnabled);
        editor.putBoolean(NOTIFICATION_VIBRATION_KEY,notificationVibrateEnabled);
        editor.apply();
    }

    /**
     * Deletes a file, or a directory depth-first: the children first, then the directory itself,
     * since a directory has to be empty before it can be deleted. It stops and returns false at
     * the first child that fails, leaving the rest in place. Null, or a path that is neither a
     * file nor a directory, returns false.
     */
    public static boolean deleteRecursively(File dir) {
        if (dir!=null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            // Reached only after every child was deleted, so the directory is empty by now.
            return dir.delete();
        } else if (dir!=null && dir.isFile()){
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Adds up the lengths of every regular file below directoryPath, recursing into
     * subdirectories; directories themselves add nothing. For example, a folder with a 1,000-byte
     * file and a subfolder holding a 500-byte file gives 1,500.
     */
    public long getDirectorySize(File directoryPath){

        long length=0;
        for(File file : directoryPath.listFiles()){
            if(file!=null && file.isDirectory()) {
                length += getDirectorySize(file);
            }
            else if (file!=null && file.isFile()){
                length+=file.length();
            }
        }
        return length;
    }
    /**
     * Picks the unit from how many whole powers of 1024 fit into size. For 1536,
     * log10(1536)/log10(1024) is about 1.06, so the group is 1; 1536/1024 is 1.5, giving "1.5 kB".
     * 500 gives group 0 and "500 Bytes". 5,242,880 gives group 2 and "5 MB".
     */
    public static String formatSize(long size) {
        // Zero and negative sizes return early, which also keeps log10 away from zero and negative
        // input.
        if (size <= 0) {
            return "0 Bytes";
        }

        final String[] units = new String[] { "Bytes", "kB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));

        // The pattern prints at most one decimal place and groups thousands using the default
        // locale's separators.
        DecimalFormat df = new DecimalFormat("#,##0.#");
        return df.format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Deletes the internal cache directory and all it contains, logs any exception, then refreshes
     * the size shown. The boolean result of the delete is not checked, so a partial delete shows
     * up only as a smaller size.
     */
    public void clearCache(Context context){

        try{
            deleteRecursively(context.getCacheDir());
        }
        catch (Exception ed){
            Log.e("LIVEWALLPAPERLOG",""+ed.getMessage());
        }

        // Runs even after a failed delete, so the text always reflects whatever is left on disk.
        updateCacheSize();
    }
}
