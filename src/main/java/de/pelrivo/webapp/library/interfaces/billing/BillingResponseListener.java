/*
 * Callbacks a billing implementation uses to reach its caller: the current activity, status
 * messages, single purchases, product lists and active purchase lists.
 */
package de.pelrivo.webapp.library.interfaces.billing;

import android.app.Activity;

import androidx.annotation.NonNull;

import java.util.List;

public interface BillingResponseListener {

    Activity getCurrentActivity();

    void onPurchaseStatus(@NonNull String message);

    void onProductPurchase(@NonNull BillingPurchase billingPurchase);

    void onAvailableBillingProducts(List<BillingProduct> billingProducts);

    void onActivePurchases(List<BillingPurchase> billingPurchases);
}
