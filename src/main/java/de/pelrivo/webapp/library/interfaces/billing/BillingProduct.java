/*
 * Immutable description of a purchasable product whose fields are all strings: id, type, name,
 * description, price, currency and subscription period. The nested Builder has public fields and
 * chained setters. build() copies whatever is set at that moment, leaves unset fields null and
 * performs no validation.
 */
package de.pelrivo.webapp.library.interfaces.billing;

public class BillingProduct {

    public final String productId;
    /**
     * Being a String, this field holds text such as BillingInterface's "SUBS" or "IN_APP" rather
     * than the int ProductType codes.
     */
    public final String productType;
    public final String name;
    public final String desc;
    /**
     * Price is kept as text, so no numeric parsing or rounding happens in this class.
     */
    public final String price;
    public final String currency;
    public final String subscriptionPeriod;

    public BillingProduct(String productId, String productType, String name, String desc, String price, String currency, String subscriptionPeriod) {
        this.productId = productId;
        this.productType = productType;
        this.name = name;
        this.desc = desc;
        this.price = price;
        this.currency = currency;
        this.subscriptionPeriod = subscriptionPeriod;
    }

    /**
     * The fields are public, so callers may assign them directly instead of using the setters. The
     * Builder can be reused, and each build() gives a separate product from the values current at
     * that moment.
     */
    public static class Builder {

        public String productId;
        public String productType;
        public String name;
        public String desc;
        public String price;
        public String currency;
        public String subscriptionPeriod;

        public Builder() {
        }

        /**
         * No field is required, so a Builder with nothing set produces a product whose seven
         * fields are all null.
         */
        public BillingProduct build() {
            return new BillingProduct(productId,
                    productType,
                    name,
                    desc,
                    price,
                    currency,
                    subscriptionPeriod);
        }

        public Builder setCurrency(String currency) {
            this.currency = currency;
            return this;
        }

        public Builder setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setPrice(String price) {
            this.price = price;
            return this;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public Builder setSubscriptionPeriod(String subscriptionPeriod) {
            this.subscriptionPeriod = subscriptionPeriod;
            return this;
        }
    }
}
