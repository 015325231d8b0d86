package hd.ihd.live.wallpapers.topwallpapers.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import hd.ihd.live.wallpapers.topwallpapers.AppTest;
import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.utils.IntegerListStore;

import com.unity3d.ads.metadata.MetaData;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashScreenNewTest extends AppTest {

    @Test
    public void firstRunStoresServerSettingsAndContinueOpensMainScreen() {
        SplashScreenNew splash = Robolectric.buildActivity(SplashScreenNew.class).setup().get();
        View terms = splash.findViewById(R.id.terms_n_policy_container);
        waitFor("the terms", () -> terms.getVisibility() == View.VISIBLE);

        assertEquals(3, prefs().getInt("CURRENTDATABASEVERSION", 0));
        assertEquals("fb_interstitial_server_placement", prefs().getString("finterstitialadid", null));
        assertEquals(Arrays.asList(1, 3, 6, 10, 16, 24, 31), new IntegerListStore(splash).getIntegerList("ADFREQARRAYSTATIC"));

        splash.findViewById(R.id.tx_continue).performClick();

        assertTrue(prefs().getBoolean("TERMSNPRIVACYACCEPTED", false));
        assertEquals(true, MetaData.get("gdpr.consent"));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
