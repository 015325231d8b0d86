/*
 * Stand-in for the in-app billing library (billing.inapp.purchase.library.core), which is no
 * public package. It always answers unpaid: a purchase attempt is reported as not completed
 * (error 1), and only a test's own call to recordPurchase marks a product as owned.
 */
package billing.inapp.purchase.library.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class PurchaseProcessor {
    public interface EventHandler {
        void onProductPurchased(String productId, PurchaseRecord details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private static final Set<String> owned = new HashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private EventHandler eventHandler;
    private boolean initialized;

    public PurchaseProcessor(Context context, String licenseKey, String merchantId, EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /** For tests only: records that the store owns this product for the user. */
    public static void recordPurchase(String productId) {
        owned.add(productId);
    }

    public void initialize() {
        initialized = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (eventHandler != null) eventHandler.onBillingInitialized();
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isPurchased(String productId) {
        return owned.contains(productId);
    }

    public boolean loadOwnedPurchases() {
        return initialized;
    }

    public boolean purchase(Activity activity, String productId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (eventHandler != null) eventHandler.onBillingError(1, null);
            }
        });
        return false;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
        initialized = false;
        eventHandler = null;
    }
}
