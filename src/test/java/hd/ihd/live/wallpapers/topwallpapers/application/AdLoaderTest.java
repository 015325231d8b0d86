/*
 * Checks AdLoader's banner and interstitial rules from the main screen. A free user gets one
 * AdView, a pro buyer gets neither a banner nor the exit interstitial, and a banner click blocks
 * reloads until the stored click time is over an hour old. The application object itself, cast to
 * AdLoader, is driven directly, and the main looper is advanced in simulated time before asserting
 * that nothing arrived.
 */
package hd.ihd.live.wallpapers.topwallpapers.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import billing.inapp.purchase.library.core.PurchaseProcessor;

import com.facebook.ads.AdView;
import com.unity3d.ads.UnityAds;

import hd.ihd.live.wallpapers.topwallpapers.AppTest;
import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.activities.AutoWallpaperChangerActivity;

import java.time.Duration;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AdLoaderTest extends AppTest {

    /**
     * The application Robolectric builds is the AdLoader, so showAd and reloadAd here act on the
     * object the screens use.
     */
    private final AdLoader ads = (AdLoader) RuntimeEnvironment.getApplication();

    private RelativeLayout bannerContainerOfTheMainScreen() {
        return openMainScreen().findViewById(R.id.adViewContainer);
    }

    @Test
    public void aFreeUserSeesTheBanner() {
        RelativeLayout container = bannerContainerOfTheMainScreen();
        // The container must hold exactly one child, and it must be an AdView, so a second banner
        // or a different view fails the check.
        waitFor("the banner", () -> container.getChildCount() == 1 && container.getChildAt(0) instanceof AdView);
    }

    @Test
    public void aProUserSeesNoBannerAndNoInterstitial() {
        PurchaseProcessor.recordPurchase("hd.ihd.live.wallpapers.topwallpapers.proversion");
        // The count 2 is in the bundled static list, so a free user would see the exit interstitial.
        prefs().edit().putInt("INTERSTITIALAD", 2).apply();
        // An interstitial is loaded first, so finishing at once on back press shows the pro
        // status, not a missing ad.
        UnityAds.load(RuntimeEnvironment.getApplication().getString(R.string.unity_interstitial_id));
        AutoWallpaperChangerActivity changer = Robolectric.buildActivity(AutoWallpaperChangerActivity.class).setup().get();
        // Back is pressed only once the pro flag is stored; pressing it earlier would test a free
        // user.
        waitFor("the billing answer", () -> prefs().getBoolean("PROVERSIONPURCHASED", false));
        changer.onBackPressed();
        assertTrue("left without an interstitial", changer.isFinishing());

        RelativeLayout container = bannerContainerOfTheMainScreen();
        // Ten simulated seconds let any delayed banner load run before the container is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void aBannerClickBlocksReloadsForAnHour() throws InterruptedException {
        RelativeLayout container = bannerContainerOfTheMainScreen();
        waitFor("the banner", () -> container.getChildCount() == 1);
        View banner = container.getChildAt(0);
        banner.performClick();
        Thread.sleep(1100); // the click time is kept in whole seconds

        // Within the hour neither call may add a view.
        ads.showAd(container);
        ads.reloadAd(container);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, container.getChildCount());

        // A click time 61 minutes back is past the hour, so reload must add a banner, and not the
        // clicked one.
        prefs().edit().putString("FACEBOOKADCLICKDATENTIME", DateTime.now().minusMinutes(61).toString()).apply();
        ads.reloadAd(container);
        waitFor("a new banner", () -> container.getChildCount() == 1 && container.getChildAt(0) != banner);
    }
}
