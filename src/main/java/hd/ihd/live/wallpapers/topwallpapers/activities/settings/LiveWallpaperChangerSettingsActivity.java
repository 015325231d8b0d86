/*
 * Settings screen for the automatic live-wallpaper changer, which reads and writes the flags,
 * labels and schedule times kept in one private SharedPreferences file. onCreate applies the
 * stored theme and inflates the layout, then initViews binds every control to its stored value and
 * attaches listeners; onResume re-reads the enabled flag and whether the active live wallpaper
 * belongs to this package. The interval dialog stores a period in seconds with its label and
 * recomputes the next change time from the last one. The skip row moves the next change time into
 * the past. The prefs field is assigned in initViews, so every handler depends on initViews having
 * run first.
 */
package hd.ihd.live.wallpapers.topwallpapers.activities.settings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.utils.ThemePreferences;
import hd.ihd.live.wallpapers.topwallpapers.utils.TimeOfDayPrefs;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class LiveWallpaperChangerSettingsActivity extends  AppCompatActivity {

    private Toolbar toolbar;
    private TextView timeText;
    private TextView timeOfDayText;
    private LinearLayout skipImageContainer;
    private LinearLayout enabledContainer;
    private LinearLayout enableDisableToggleContainer;
    private SwitchCompat enableToggle;
    private ThemePreferences themeManager;

    private SwitchCompat longPressToggle;
    private SwitchCompat doubleTapToggle;
    private SharedPreferences prefs;

    private Spinner conditionModeSpinner;
    /**
     * The list position is the index used by the switch in open_time_selector_dialog, so the order
     * here must match those cases. The trailing comments give minutes, but the stored values are
     * seconds: "1 Hour" at index 8 is saved as 3600. The label text itself is also stored,
     * prefixed with "Every " for every entry but index 0.
     */
    private String[] intervalLabels = {
            "Change On Phone Unlock", // unlock
            "1 Minutes",  // 1 min
            "2 Minutes",  // 2 min
            "5 Minutes",  // 5 min
            "10 Minutes", // 10 min
            "15 Minutes", // 15 min
            "30 Minutes", // 30 min
            "45 Minutes", // 45 min
            "1 Hour",       // 60 min
            "2 Hours",      // 120 min
            "5 Hours",      // 300 min
            "10 Hours",     // 600 min
            "1 Day",        // 1440 min
            "2 Days",       // 2880 min
            "5 Days",       // 7200 min
            "1 Week",       // 10080 min
            "2 Weeks"       // 20160 min
    };

    /**
     * Index 0 maps to the stored mode "INTERVAL" and index 1 to "TIMEOFTHEDAY", both when
     * restoring the selection and in the selection listener.
     */
    private String[] conditionModeLabels = {
            "after Time Interval",
            "after Specific Time",
    };



    /**
     * Does nothing until both views are bound, and enableToggle is bound near the end of
     * initViews. A missing AUTOLIVECHANGERENABLED key counts as enabled, so the detailed options
     * stay visible until the user turns the changer off.
     */
    private void refreshEnabledToggle() {
        if (enableToggle != null && enabledContainer != null) {
            enableToggle.setChecked(prefs.getBoolean("AUTOLIVECHANGERENABLED", true));
            if (enableToggle.isChecked()) {
                enabledContainer.setVisibility(View.VISIBLE);
            } else {
                enabledContainer.setVisibility(View.GONE);
            }
        }
    }


    /**
     * The skip row appears only when the current wallpaper is a live wallpaper from this app's own
     * package. getWallpaperInfo returns null for an ordinary image wallpaper, which hides the row.
     */
    private void refreshSkipContainerVisibility() {
        if (skipImageContainer != null) {
            WallpaperInfo wallpaperInfo = WallpaperManager.getInstance(this).getWallpaperInfo();
            if (wallpaperInfo != null &&
                    wallpaperInfo.getPackageName().equals(getPackageName())) {
                skipImageContainer.setVisibility(View.VISIBLE);
            } else {
                skipImageContainer.setVisibility(View.GONE);
            }
        }

    }

    private void initViews() {
        //setup toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // Up navigation is enabled here and handled in onOptionsItemSelected.
            getSupportActionBar().setTitle("Auto Wallpaper Changer Settings"); getSupportActionBar().setDisplayHomeAsUpEnabled(true);getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Each later read and write in this screen goes through this one prefs instance, whose
        // file name comes from a string resource.
        prefs = getSharedPreferences(getString(R.string.pref_label), MODE_PRIVATE);

        timeText = findViewById(R.id.tx_time);
        // Falls back to "1 Hour" when no label was ever stored, while labels written by the
        // interval dialog read like "Every 1 Hour".
        timeText.setText(prefs.getString("TIMETOCHANGEBACKGROUNDTEXT", "1 Hour"));

        // The spinner listener shares this single editor, and each branch calls apply to write
        // only its own pending mode value.
        final SharedPreferences.Editor editor = prefs.edit();

        conditionModeSpinner = findViewById(R.id.condition_mode_spinner);
        ArrayAdapter<String> conditionModeAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, conditionModeLabels);
        conditionModeSpinner.setAdapter(conditionModeAdapter);
        // Any stored value other than "INTERVAL" selects the time-of-day entry.
        String conditionModeToChangeWall = prefs.getString("CONDITIONMODETOCHANGEWALL", "INTERVAL");
        if (conditionModeToChangeWall.equals("INTERVAL")) {
            conditionModeSpinner.setSelection(0);
        } else {
            conditionModeSpinner.setSelection(1);
        }
        // The callback dereferences timeOfDayText, which is assigned only further down this
        // method, so it must not fire before that assignment.
        conditionModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The two modes show opposite labels: interval mode shows the interval text and
                // hides the time-of-day text, while mode 1 does the reverse. Each branch also
                // persists the chosen mode.
                if (position == 0) {
                    timeText.setVisibility(View.VISIBLE);
                    timeOfDayText.setVisibility(View.GONE);
                    editor.putString("CONDITIONMODETOCHANGEWALL", "INTERVAL");
                    editor.apply();
                } else if (position == 1) {
                    timeText.setVisibility(View.GONE);
                    timeOfDayText.setVisibility(View.VISIBLE);
                    editor.putString("CONDITIONMODETOCHANGEWALL", "TIMEOFTHEDAY");
                    editor.apply();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }


        });

        timeOfDayText = findViewById(R.id.tx_time_of_day);
        // Shown with an "at " prefix, which the time picker callback rebuilds the same way after
        // saving.
        timeOfDayText.setText("at " + prefs.getString("TIMEOFTHEDAYTEXT", "12:00 AM"));

        doubleTapToggle = findViewById(R.id.double_tap_toggle);
        // The switch only mirrors the stored flag, which defaults to off; onDoubleTapToggleClicked
        // changes it.
        if (prefs.getBoolean("LIVEWALLPAPERDOUBLETAP", false))
            doubleTapToggle.setChecked(true);
        else
            doubleTapToggle.setChecked(false);


        longPressToggle = findViewById(R.id.long_press_toggle);
        if (prefs.getBoolean("LIVEWALLPAPERLONGPRESS", false))
            longPressToggle.setChecked(true);
        else
            longPressToggle.setChecked(false);

        skipImageContainer = findViewById(R.id.tx_skip_current_image);
        skipImageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = prefs.edit();
                // Dates the pending change five minutes before now, so it is already overdue. For
                // example, at 10:00 the value stored is 09:55 today, written as a Joda ISO string.
                DateTime newTime = DateTime.now().minusMinutes(5);
                editor.putString("LIVETOBECHANGEWALLDATENTIME", newTime.toString());
                editor.apply();
                // TimeOfDayPrefs gets the same editor after its edits were already applied.
                TimeOfDayPrefs.expireLiveTime(editor);
                Toast.makeText(LiveWallpaperChangerSettingsActivity.this, "Current Live Wallpaper Skipped!", Toast.LENGTH_SHORT).show();


            }
        });

        enabledContainer = findViewById(R.id.enabled_container);
        enableDisableToggleContainer = findViewById(R.id.enable_disable_toggle_container);

        // Set Background Color Relative to Theme
        if (          themeManager.getTheme().equals(getString(R.string.white_theme))
                   || themeManager.getTheme().equals(getString(R.string.orange_theme))
                   || themeManager.getTheme().equals(getString(R.string.yellow_theme)) ) {
            enableDisableToggleContainer.setBackgroundColor(Color.parseColor("#33000000"));
        } else {
            enableDisableToggleContainer.setBackgroundColor(Color.parseColor("#33ffffff"));
        }

        // Tapping anywhere on the row flips the stored flag, not only tapping the switch itself.
        enableDisableToggleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEnabled();
            }
        });

        // Must be bound before refreshEnabledToggle, whose null guard would otherwise skip both
        // the switch state and the container visibility.
        enableToggle = findViewById(R.id.enable_disable_toggle);
        refreshEnabledToggle();

        refreshSkipContainerVisibility();

    }

    /**
     * Negates the stored value, where a missing key counts as true, so the first tap on a fresh
     * install disables the changer. apply updates the in-memory prefs at once, so
     * refreshEnabledToggle reads the new value.
     */
    private void toggleEnabled() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("AUTOLIVECHANGERENABLED", !prefs.getBoolean("AUTOLIVECHANGERENABLED", true));
        editor.apply();

        refreshEnabledToggle();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView so the inflated layout uses it. If resolving
        // the stored theme name throws, DarkGreyTheme is used instead.
        themeManager = new ThemePreferences(this);
        try {
            setTheme(getResources().getIdentifier(themeManager.getTheme(), "style", getPackageName()));
        } catch (Exception e) {
            setTheme(R.style.DarkGreyTheme);
        }

        setContentView(R.layout.activity_live_wallpaper_changer_settings);
        //set orientation locked portrait only
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // initViews needs the inflated layout for findViewById and themeManager for the background
        // colour, so it runs last.
        initViews();
    }


    /**
     * Decides from the stored flag rather than from the switch's current state, then forces the
     * switch to match the new stored value.
     */
    public void onDoubleTapToggleClicked(View view) {

        if (prefs.getBoolean("LIVEWALLPAPERDOUBLETAP", false)) {
            doubleTapToggle.setChecked(false);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("LIVEWALLPAPERDOUBLETAP", false);
            editor.apply();
        } else {
            doubleTapToggle.setChecked(true);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("LIVEWALLPAPERDOUBLETAP", true);
            editor.apply();
        }

    }

    /**
     * Same scheme as the double-tap toggle, applied to the long-press flag.
     */
    public void onLongPressToggleClicked(View view) {

        if (prefs.getBoolean("LIVEWALLPAPERLONGPRESS", false)) {
            longPressToggle.setChecked(false);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("LIVEWALLPAPERLONGPRESS", false);
            editor.apply();
        } else {
            longPressToggle.setChecked(true);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("LIVEWALLPAPERLONGPRESS", true);
            editor.apply();
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up navigation closes the screen, and the item is still passed to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Both states can change while the screen is paused, for example when the wallpaper is
        // changed elsewhere, so they are re-read every time it returns.
        refreshSkipContainerVisibility();
        refreshEnabledToggle();
        super.onResume();

    }


    /**
     * Opens a 12-hour picker preset from the stored time of day. Joda converts the parsed instant
     * to the default time zone, so the midnight-UTC default shows as its local equivalent.
     */
    public void open_time_of_day_time_picker( View view) {
        DateTimeFormatter formatter = ISODateTimeFormat.dateTime();
        DateTime dt = formatter.parseDateTime(prefs.getString("LIVETOBECAHNGEWALLTIMEOFTHEDAY", "1994-12-31T00:00:00.000Z"));
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
               // After saving through TimeOfDayPrefs, the label is re-read from TIMEOFTHEDAYTEXT
               // with the default "12:00 AM".
               TimeOfDayPrefs.saveTimeOfDay(prefs, selectedHour, selectedMinute);
                timeOfDayText.setText("at " + prefs.getString("TIMEOFTHEDAYTEXT", "12:00 AM"));
            }
        }, dt.getHourOfDay(), dt.getMinuteOfHour(), false);
        Log.d("TIMEOFTHEDAY", "open_time_of_day_time_picker: hour : " + dt.getHourOfDay() + " minutes : " + dt.getMinuteOfHour() + " :: " + dt.toString());
        mTimePicker.show();
    }


    /**
     * Shows intervalLabels in a list dialog. A tap stores the period, the unlock flag and the
     * label, then reschedules the next change.
     */
    public void open_time_selector_dialog(View view) {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_time_selector);

        ListView listView = dialog.findViewById(R.id.time_selector_list_view);

// Creating list adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, intervalLabels);

//Setting Custom Adapter To List View
        listView.setAdapter(adapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final SharedPreferences.Editor editor = prefs.edit();

                // Each period is stored in seconds, the label's minutes times 60; "45 Minutes"
                // gives 45 × 60 = 2700. Only position 0 sets the unlock flag to true, and it
                // stores 0 seconds.
                switch (position) {
                    case 0:
                        // "Change On Phone Unlock"
                        editor.putBoolean("LIVECHANGEONPHONEUNLOCK", true);
                        editor.putInt("TIMETOCHANGEBACKGROUND", 0);
                        editor.apply();
                        break;

                    case 1:
                        // "1 Minutes"
                        editor.putBoolean("LIVECHANGEONPHONEUNLOCK", false);
                        editor.putInt("TIMETOCHANGEBACKGROUND", 60);
                        editor.apply();
                        break;

                    case 2:
                        // "2 Minutes"
                        editor.putBoolean("LIVECHANGEONPHONEUNLOCK", false);
                        editor.putInt("TIMETOCHANGEBACKGROUND", 120);
                        editor.apply();
                        break;

                    case 3:
                        // "5 Minutes"
                        editor.putBoolean("LIVECHANGEONPHONEUNLOCK", false);
                        editor.putInt("TIMETOCHANGEBACKGROUND", 300);
                        editor.apply();
                        break;

                    case 4:
                        // "10 Minutes"
                        editor.putBoolean("LIVECHANGEONPHONEUNLOCK", false);
                        editor.putInt("TIMETOCHANGEBACKGROUND", 600);
                        editor.apply();
                        break;

                    case 5:
                        // "15 Minutes"
                        editor.putBoolean("LIVECHANGEONPHONEUNLOCK", false);
                        editor.putInt("TIMETOCHANGEBACKGROUND", 900);
                        editor.apply();
                        break;

                    case 6:
                        // "30 Minutes"
                        editor.putBoolean("LIVECHANGEONPHONEUNLOCK", false);
                        editor.putInt("TIMETOCHANGEBACKGROUND", 1800);
                        editor.apply();
                        break;

                    case 7:
                        // "45 Minutes"
                        editor.putBoolean("LIVECHANGEONPHONEUNLOCK", false);
                        editor.putInt("TIMETOCHANGEBACKGROUND", 2700);
                        editor.apply();
                        break;

                    case 8:
                        // "1 Hour"
                        editor.putBoolean("LIVECHANGEONPHONEUNLOCK", false);
                        editor.putInt("TIMETOCHANGEBACKGROUND", 3600);
                        editor.apply();
                        break;

                    case 9:
                        // "2 Hours"
                        editor.putBoolean("LIVECHANGEONPHONEUNLOCK", false);
                        editor.putInt("TIMETOCHANGEBACKGROUND", 7200);
                        editor.apply();
                        break;

                    case 10:
                        // "5 Hours"
                        editor.putBoolean("LIVECHANGEONPHONEUNLOCK", false);
                        editor.putInt("TIMETOCHANGEBACKGROUND", 18000);
                        editor.apply();
                        break;

                    case 11:
                        // "10 Hours"
                        editor.putBoolean("LIVECHANGEONPHONEUNLOCK", false);
                        editor.putInt("TIMETOCHANGEBACKGROUND", 36000);
                        editor.apply();
                        break;


                    case 12:
                        // "1 Day"
                        editor.putBoolean("LIVECHANGEONPHONEUNLOCK", false);
                        editor.putInt("TIMETOCHANGEBACKGROUND", 86400);
                        editor.apply();
                        break;

                    case 13:
                        // "2 Days"
                        editor.putBoolean("LIVECHANGEONPHONEUNLOCK", false);
                        editor.putInt("TIMETOCHANGEBACKGROUND", 172800);
                        editor.apply();
                        break;

                    case 14:
                        // "5 Days"
                        editor.putBoolean("LIVECHANGEONPHONEUNLOCK", false);
                        editor.putInt("TIMETOCHANGEBACKGROUND", 432000);
                        editor.apply();
                        break;

                    case 15:
                        // "1 Week"
                        editor.putBoolean("LIVECHANGEONPHONEUNLOCK", false);
                        editor.putInt("TIMETOCHANGEBACKGROUND", 604800);
                        editor.apply();
                        break;

                    case 16:
                        // "2 Weeks"
                        editor.putBoolean("LIVECHANGEONPHONEUNLOCK", false);
                        editor.putInt("TIMETOCHANGEBACKGROUND", 1209600);
                        editor.apply();
                        break;

                    default:
                        break;
                }

                // Position 0 keeps its label as is, while the others read like "Every 2 Hours"
                // both on screen and in storage.
                if (position == 0) {
                    editor.putString("TIMETOCHANGEBACKGROUNDTEXT", intervalLabels[position]);
                    timeText.setText(intervalLabels[position]);
                    editor.apply();
                } else {
                    editor.putString("TIMETOCHANGEBACKGROUNDTEXT", "Every " + intervalLabels[position]);
                    timeText.setText("Every " + intervalLabels[position]);
                    editor.apply();
                }
                dialog.dismiss();

                {
                    // Schedule the next change from the last change time
                    DateTimeFormatter formatter = ISODateTimeFormat.dateTime();
                    // The next change is the last change time plus the period in milliseconds. For
                    // a last change at 10:00 with "2 Hours", 7200 × 1000 = 7,200,000 ms gives
                    // 12:00. The largest period, 1,209,600 × 1000, still fits in an int. The
                    // period read here is the one just applied; unlock mode adds 0, so the next
                    // change equals the last one.
                    DateTime dt = formatter.parseDateTime(prefs.getString("LASTTOBECHANGEWALLDATENTIME", "1994-12-31T18:20:55.445Z"));
                    dt = dt.plusMillis(prefs.getInt("TIMETOCHANGEBACKGROUND", 3600) * 1000);
                    editor.putString("LIVETOBECHANGEWALLDATENTIME", dt.toString());
                    editor.apply();
                }


            }
        });


        // Creation and showing are posted to the main looper, so they run after the current click
        // handling. Dialog.create exists only from Lollipop, and its exceptions are logged while
        // show is still attempted.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                try {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        dialog.create();
                    }
                } catch (Exception e) {
                    Log.e("LIVEWALLPAPERLOG", "" + e.getMessage());
                }

                dialog.show();

            }
        });


    }

}
