/*
 * No-op BillingInterface. Every method body is empty and both boolean queries return false, so
 * callers see billing as disabled and never connected.
 */
package de.pelrivo.webapp.library.interfaces.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

public class BillingInterfaceImpl implements BillingInterface {

    @Override
    public void init(Context context) {

    }

    @Override
    public void clean() {

    }

    @Override
    public void onActivityResume(Context context) {

    }

    @Override
    public void onActivityPause(Context context) {

    }

    /**
     * Always false, even after initializeBillingClient, because that method never connects.
     */
    @Override
    public boolean isBillingClientConnected() {
        return false;
    }

    @Override
    public void getAvailableBillingProducts(@NonNull Context context, @NonNull List<String> productIds) {

    }

    @Override
    public void launchBillingFlow(@NonNull Activity activity, @NonNull String productId, String offerToken) {

    }

    @Override
    public void getActivePurchases(@NonNull Context context) {

    }

    @Override
    public void notifyPurchase(@NonNull BillingPurchase billingPurchase) {

    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    /**
     * The listener is not stored, so none of its callbacks is ever invoked by this class.
     */
    @Override
    public void initializeBillingClient(@NonNull Context context, @NonNull BillingResponseListener billingResponseListener) {

    }

    @Override
    public void terminateBillingClient() {

    }
}
