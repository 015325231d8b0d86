/*
 * Opens LiveWallpaperChangerSettingsActivity and checks how each control writes to shared
 * preferences and updates the screen. It covers the enable switch, the interval list, the
 * time-of-day mode with its picker, the gesture toggles and skipping the current wallpaper.
 * Dialogs and the spinner respond asynchronously, so the tests wait for them before reading views
 * or preferences.
 */
package hd.ihd.live.wallpapers.topwallpapers.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import hd.ihd.live.wallpapers.topwallpapers.AppTest;
import hd.ihd.live.wallpapers.topwallpapers.R;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LiveWallpaperChangerSettingsActivityTest extends AppTest {

    private LiveWallpaperChangerSettingsActivity open() {
        return Robolectric.buildActivity(LiveWallpaperChangerSettingsActivity.class).setup().get();
    }

    @Test
    public void theEnableSwitchStoresItsStateAndHidesTheOptions() {
        LiveWallpaperChangerSettingsActivity settings = open();
        settings.findViewById(R.id.enable_disable_toggle_container).performClick();
        // The changer is enabled by default, so one click stores false and hides the options.
        assertFalse(prefs().getBoolean("AUTOLIVECHANGERENABLED", true));
        assertEquals(View.GONE, settings.findViewById(R.id.enabled_container).getVisibility());
    }

    @Test
    public void theUnlockEntryAndATimedEntryStoreTheirSecondsAndText() {
        LiveWallpaperChangerSettingsActivity settings = open();
        TextView time = settings.findViewById(R.id.tx_time);
        // Position 0 changes on unlock; position 8 is "1 Hour".
        for (int position : new int[]{0, 8}) {
            time.performClick();
            // The interval list is a dialog, so each pass waits for the new one to show before
            // picking from it.
            waitFor("the interval list", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.time_selector_list_view);
            String label = String.valueOf(list.getAdapter().getItem(position));
            shadowOf(list).performItemClick(position);

            // The unlock entry stores 0 seconds with the unlock flag set; "1 Hour" stores 3600
            // seconds with it clear.
            assertEquals(position == 0 ? 0 : 3600, prefs().getInt("TIMETOCHANGEBACKGROUND", -1));
            assertEquals(position == 0, prefs().getBoolean("LIVECHANGEONPHONEUNLOCK", false));
            // The unlock label is shown as is, while a timed label is prefixed with "Every ", and
            // that exact text is also stored.
            assertEquals(position == 0 ? label : "Every " + label, time.getText().toString());
            assertEquals(time.getText().toString(), prefs().getString("TIMETOCHANGEBACKGROUNDTEXT", null));
        }
    }

    @Test
    public void theTimeOfDayModeStoresThePickedTime() {
        LiveWallpaperChangerSettingsActivity settings = open();
        ((Spinner) settings.findViewById(R.id.condition_mode_spinner)).setSelection(1);
        waitFor("the mode", () -> "TIMEOFTHEDAY".equals(prefs().getString("CONDITIONMODETOCHANGEWALL", null)));

        settings.findViewById(R.id.tx_time_of_day).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 15:05 is stored as hour 15 and minute 5 and shown in 12-hour form as 03:05 PM.
        picker.updateTime(15, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals("03:05 PM", prefs().getString("TIMEOFTHEDAYTEXT", null));
        assertEquals(15, prefs().getInt("TIMEOFTHEDAYHOUR", -1));
        assertEquals(5, prefs().getInt("TIMEOFTHEDAYMINUTE", -1));
        assertEquals("at 03:05 PM", ((TextView) settings.findViewById(R.id.tx_time_of_day)).getText().toString());
        // The next change time is stored and must lie in the future.
        assertTrue(DateTime.parse(prefs().getString("LIVETOBECAHNGEWALLTIMEOFTHEDAY", null)).isAfterNow());
    }

    @Test
    public void doubleTapAndLongPressSwitchesToggle() {
        LiveWallpaperChangerSettingsActivity settings = open();
        // The toggles' parent rows handle the click, so the parents are tapped.
        View doubleTap = (View) settings.findViewById(R.id.double_tap_toggle).getParent();
        View longPress = (View) settings.findViewById(R.id.long_press_toggle).getParent();
        doubleTap.performClick();
        longPress.performClick();
        assertTrue(prefs().getBoolean("LIVEWALLPAPERDOUBLETAP", false));
        assertTrue(prefs().getBoolean("LIVEWALLPAPERLONGPRESS", false));
        // A second tap turns double tap off again.
        doubleTap.performClick();
        assertFalse(prefs().getBoolean("LIVEWALLPAPERDOUBLETAP", true));
    }

    @Test
    public void skipCurrentMakesTheChangeDue() throws Exception {
        // The skip option is only shown while this app's live wallpaper is set.
        setOurLiveWallpaper();
        LiveWallpaperChangerSettingsActivity settings = open();
        View skip = settings.findViewById(R.id.tx_skip_current_image);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        // Skipping moves both due times into the past, so the next check changes the wallpaper.
        assertTrue(DateTime.parse(prefs().getString("LIVETOBECHANGEWALLDATENTIME", null)).isBeforeNow());
        assertTrue(DateTime.parse(prefs().getString("LIVETOBECAHNGEWALLTIMEOFTHEDAY", null)).isBeforeNow());
        assertEquals("Current Live Wallpaper Skipped!", ShadowToast.getTextOfLatestToast());
    }
}
