/*
 * Opens SettingsActivity and checks what each setting stores and starts. The theme button restarts
 * into the chosen theme, the notification switch changes topic subscriptions, the cache row shows
 * and clears the cache size, clear data restarts at the splash and the main screen rebuilds, and
 * the partner sheet stores consent. Dialogs are found through the latest shown dialog.
 */
package hd.ihd.live.wallpapers.topwallpapers.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import hd.ihd.live.wallpapers.topwallpapers.AppTest;
import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.activities.SplashScreenNew;
import hd.ihd.live.wallpapers.topwallpapers.utils.ThemePreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SettingsActivityTest extends AppTest {

    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static Dialog latestDialog() {
        // Dialogs open asynchronously, so the latest one is awaited until it is showing.
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aThemeButtonStoresTheThemeAndRestartsIntoIt() {
        SettingsActivity settings = open();
        settings.findViewById(R.id.themeChooserContainer).performClick();
        latestDialog().findViewById(R.id.theme_teal_button).performClick();

        assertEquals("TealTheme", new ThemePreferences(settings).getTheme());
        // A theme change restarts SettingsActivity, and the activity built from that intent must
        // use the stored TealTheme.
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), restart.getComponent().getClassName());
        SettingsActivity restarted = Robolectric.buildActivity(SettingsActivity.class, restart).setup().get();
        assertEquals(R.style.TealTheme, (int) shadowOf(restarted).callGetThemeResId());
    }

    @Test
    public void theNotificationSwitchSubscribesAndUnsubscribesTheTopics() {
        SettingsActivity settings = open();
        // Notifications are on by default, so the first click turns them off and unsubscribes.
        settings.findViewById(R.id.main_nottificaion_container).performClick();
        assertFalse(subscribedTopics().contains("ENABLED"));

        settings.findViewById(R.id.main_nottificaion_container).performClick();
        assertTrue(subscribedTopics().containsAll(Set.of("ENABLED", "DAILYNOTIFICATION")));
    }

    @Test
    public void theCacheSizeIsShownAndCleared() throws IOException {
        SettingsActivity settings = open();
        try (FileOutputStream out = new FileOutputStream(new File(settings.getCacheDir(), "thumb.png"))) {
            // 2048 bytes is shown as "2 kB" (2048 / 1024 = 2).
            out.write(new byte[2048]);
        }
        // The screen is reopened so the size is measured after the file exists.
        settings = open();
        TextView size = settings.findViewById(R.id.cachesize_tx);
        assertEquals("2 kB", size.getText().toString());

        settings.findViewById(R.id.cachecontainer).performClick();
        assertEquals("0 Bytes", size.getText().toString());
    }

    @Test
    public void clearDataRestartsAtTheSplashWhichRebuilds() {
        SettingsActivity settings = open();
        settings.findViewById(R.id.cleardatabasecontainer).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Clearing sets DATABASEVERSION to 1000, and opening the main screen later rebuilds it to
        // version 3.
        waitFor("the cleared version", () -> prefs().getInt("DATABASEVERSION", 0) == 1000);
        Intent splash = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashScreenNew.class.getName(), splash.getComponent().getClassName());
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Both flags must be set so the splash starts a fresh task without the old activities.
        assertEquals("the old activities leave the task", newTask, splash.getFlags() & newTask);
        openMainScreen();
        waitFor("the rebuild", () -> prefs().getInt("DATABASEVERSION", 0) == 3);
    }

    @Test
    public void thePartnerSheetStoresTheConsent() {
        SettingsActivity settings = open();
        settings.findViewById(R.id.personalise_pref_container).performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) latestDialog();
        sheet.findViewById(R.id.unity_toggle).performClick();
        // Dismissing the sheet is enough to store the false consent; no confirm button is needed.
        sheet.dismiss();
        waitFor("the consent", () -> Boolean.FALSE.equals(consent("privacy.consent")));
    }
}
