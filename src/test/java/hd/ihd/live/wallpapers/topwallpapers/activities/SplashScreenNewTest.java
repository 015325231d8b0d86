/*
 * Covers the splash flow on first and later starts. On a first run it stores the backend's
 * settings, shows the terms and, on continue, records acceptance and consent and starts
 * MainActivity. Once the terms are accepted it goes straight on. The partner sheet, the privacy
 * link, the offline dialog, a malformed frequency list and a stopped backend are also covered.
 * Most tests first wait for the terms section, because the settings fetch finishes before it
 * appears.
 */
package hd.ihd.live.wallpapers.topwallpapers.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import hd.ihd.live.wallpapers.topwallpapers.AppTest;
import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.utils.IntegerListStore;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SplashScreenNewTest extends AppTest {

    /**
     * Waits for the terms container to become visible, the point at which the first-run settings
     * have been stored.
     */
    private SplashScreenNew openToTheTerms() {
        SplashScreenNew splash = Robolectric.buildActivity(SplashScreenNew.class).setup().get();
        View terms = splash.findViewById(R.id.terms_n_policy_container);
        waitFor("the terms", () -> terms.getVisibility() == View.VISIBLE);
        return splash;
    }

    private static void tapLink(TextView text) {
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
    }

    @Test
    public void firstRunStoresServerSettingsAndContinueOpensMainScreen() {
        SplashScreenNew splash = openToTheTerms();

        // On a first run the backend's database version, ad placement and frequency list are
        // copied into preferences.
        assertEquals(3, prefs().getInt("CURRENTDATABASEVERSION", 0));
        assertEquals("fb_interstitial_server_placement", prefs().getString("finterstitialadid", null));
        assertEquals(Arrays.asList(1, 3, 6, 10, 16, 24, 31), new IntegerListStore(splash).getIntegerList("ADFREQARRAYSTATIC"));

        splash.findViewById(R.id.tx_continue).performClick();

        assertTrue(prefs().getBoolean("TERMSNPRIVACYACCEPTED", false));
        // With the partner toggles left alone, continue stores a true gdpr.consent.
        assertEquals(true, consent("gdpr.consent"));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theNextStartGoesStraightToTheMainScreen() {
        prefs().edit().putBoolean("TERMSNPRIVACYACCEPTED", true).apply();
        SplashScreenNew splash = Robolectric.buildActivity(SplashScreenNew.class).setup().get();
        // With the terms already accepted, the splash starts MainActivity on its own, and the
        // terms section stays hidden.
        waitFor("the main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, splash.findViewById(R.id.terms_n_policy_container).getVisibility());
    }

    @Test
    public void thePartnerSheetSwitchDecidesTheConsentContinueSends() {
        SplashScreenNew splash = openToTheTerms();
        tapLink(splash.findViewById(R.id.tx_decl_first));
        waitFor("the sheet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The toggle flips UNITYADSPERSONALISE from its default of true to false.
        ShadowDialog.getLatestDialog().findViewById(R.id.unity_toggle).performClick();
        assertFalse(prefs().getBoolean("UNITYADSPERSONALISE", true));

        splash.findViewById(R.id.tx_continue).performClick();
        // The false toggle turns both consent values to false when continue is tapped.
        assertEquals(false, consent("gdpr.consent"));
        assertEquals(false, consent("privacy.consent"));
    }

    @Test
    public void thePrivacyLinkOpensThePolicy() {
        SplashScreenNew splash = openToTheTerms();
        tapLink(splash.findViewById(R.id.tx_terms_privacy));
        Intent policy = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://policy-site.example/privacy", policy.getDataString());
    }

    @Test
    public void offlineTheDialogOffersRetryAndSettings() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes the splash treat the device as offline and show its dialog
        // during setup.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashScreenNew splash = Robolectric.buildActivity(SplashScreenNew.class).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No Internet Connection!", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The neutral button opens the system settings screen.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor("the system settings", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals("android.settings.SETTINGS", shadowOf(splash).getNextStartedActivity().getAction());
    }

    @Test
    public void aFrequencyListWithAnEntryThatIsNotANumberFallsBackToTheBundledOne() throws Exception {
        // The space after the comma leaves an entry that does not parse as a plain number, so the
        // bundled adtoshow_live array is stored instead.
        backend.setSetting("adarray_live", "4, 9");
        try {
            SplashScreenNew splash = openToTheTerms();
            List<Integer> bundled = new ArrayList<>();
            for (String count : splash.getResources().getStringArray(R.array.adtoshow_live)) bundled.add(Integer.valueOf(count));
            assertEquals(bundled, new IntegerListStore(splash).getIntegerList("ADFREQARRAYLIVE"));
        } finally {
            // The backend's value is restored even if an assertion fails, so later tests see the
            // usual live list.
            backend.setSetting("adarray_live", "9,4,15,2,22,30,39");
        }
    }

    @Test
    public void withoutTheServerItStillProceedsAndKeepsTheStoredSettings() {
        prefs().edit().putInt("CURRENTDATABASEVERSION", 2).apply();
        // With the backend stopped, the splash still reaches the terms and keeps version 2 instead
        // of overwriting it.
        backend.stop();
        openToTheTerms();
        assertEquals(2, prefs().getInt("CURRENTDATABASEVERSION", 0));
    }
}
