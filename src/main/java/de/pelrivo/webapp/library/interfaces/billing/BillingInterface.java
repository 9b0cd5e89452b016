/*
 * Declares the billing contract: lifecycle hooks, setup and teardown of the billing client,
 * product queries, starting a purchase flow and purchase notification. Query methods return void,
 * and BillingResponseListener declares the callbacks for products and purchases.
 */
package de.pelrivo.webapp.library.interfaces.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public interface BillingInterface {

    /**
     * These string constants are separate from the int codes in ProductType. For example,
     * PRODUCT_TYPE_SUBSCRIPTION is "SUBS", while ProductType.SUBS is 2.
     */
    String PRODUCT_TYPE_SUBSCRIPTION = "SUBS";
    String PRODUCT_TYPE_IN_APP = "IN_APP";

    /**
     * With SOURCE retention, the annotation only drives compile-time and lint checks and is gone
     * at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            ProductType.SUBS,
            ProductType.IN_APP
    })
    @interface ProductType {
        int SUBS = 2;
        int IN_APP = 1;
    }

    void init(Context context);

    void clean();

    void onActivityResume(Context context);

    void onActivityPause(Context context);

    void initializeBillingClient(@NonNull Context context, @NonNull BillingResponseListener billingResponseListener);

    void terminateBillingClient();

    boolean isBillingClientConnected();

    void getAvailableBillingProducts(@NonNull Context context, @NonNull List<String> productIds);

    /**
     * Unlike the other parameters, offerToken is not marked NonNull.
     */
    void launchBillingFlow(@NonNull Activity activity, @NonNull String productId, String offerToken);

    void getActivePurchases(@NonNull Context context);

    void notifyPurchase(@NonNull BillingPurchase billingPurchase);

    boolean isEnabled();
}
