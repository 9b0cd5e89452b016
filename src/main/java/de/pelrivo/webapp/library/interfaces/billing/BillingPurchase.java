/*
 * Record of one purchase: identifiers, time, state, token, quantity and the auto-renew and
 * acknowledged flags. Unlike BillingProduct, its fields are public and not final, so any holder
 * can change them after construction. The nested Builder follows the same pattern as
 * BillingProduct's, with unset strings null, numbers 0 and flags false.
 */
package de.pelrivo.webapp.library.interfaces.billing;

public class BillingPurchase {

    public String appId;
    public String productId;
    public String orderId;
    /**
     * Stored as a double, and this class fixes no unit for it.
     */
    public double purchaseTime;
    public String purchaseState;
    public String purchaseToken;
    /**
     * A double rather than an int. A Builder without setQuantity yields 0.
     */
    public double quantity;
    public boolean isAutoRenew;
    public boolean isAcknowledged;

    /**
     * All nine arguments are positional, and several share a type. Swapping productId and orderId,
     * or isAutoRenew and isAcknowledged, still compiles and silently mixes up the values.
     */
    public BillingPurchase(String appId, String productId, String orderId, double purchaseTime, String purchaseState, String purchaseToken, double quantity, boolean isAutoRenew, boolean isAcknowledged) {
        this.appId = appId;
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
        this.quantity = quantity;
        this.isAutoRenew = isAutoRenew;
        this.isAcknowledged = isAcknowledged;
    }

    public static class Builder {

        public String appId;
        public String productId;
        public String orderId;
        public double purchaseTime;
        public String purchaseState;
        public String purchaseToken;
        public double quantity;
        public boolean isAutoRenew;
        public boolean isAcknowledged;

        public Builder() {
        }

        /**
         * This call copies the Builder's current values, so changing the Builder afterwards does
         * not alter a purchase already built.
         */
        public BillingPurchase build() {
            return new BillingPurchase(appId,
                    productId,
                    orderId,
                    purchaseTime,
                    purchaseState,
                    purchaseToken,
                    quantity,
                    isAutoRenew,
                    isAcknowledged);
        }

        public Builder setAcknowledged(boolean acknowledged) {
            isAcknowledged = acknowledged;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAutoRenew(boolean autoRenew) {
            isAutoRenew = autoRenew;
            return this;
        }

        public Builder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setPurchaseState(String purchaseState) {
            this.purchaseState = purchaseState;
            return this;
        }

        public Builder setPurchaseTime(double purchaseTime) {
            this.purchaseTime = purchaseTime;
            return this;
        }

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public Builder setQuantity(double quantity) {
            this.quantity = quantity;
            return this;
        }
    }
}
