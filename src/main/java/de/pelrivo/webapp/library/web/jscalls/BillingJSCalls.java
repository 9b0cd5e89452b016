package de.pelrivo.webapp.library.web.jscalls;

import android.os.Message;

import com.google.gson.Gson;

import de.pelrivo.webapp.library.interfaces.billing.BillingProduct;
import de.pelrivo.webapp.library.interfaces.billing.BillingPurchase;

import java.util.List;

import static de.pelrivo.webapp.library.web.jscalls.JSConstants.CALL_JS_FUNC_IN_WEBVIEW;
import static de.pelrivo.webapp.library.web.jscalls.JSConstants.JS_BRIDGE_VAR;
import static de.pelrivo.webapp.library.web.jscalls.JSConstants.JS_FUNC_BILLING_ON_ACTIVE_PURCHASE_LIST;
import static de.pelrivo.webapp.library.web.jscalls.JSConstants.JS_FUNC_BILLING_ON_AVAILABLE_PRODUCTS;
import static de.pelrivo.webapp.library.web.jscalls.JSConstants.JS_FUNC_BILLING_ON_PRODUCT_PURCHASE;

/**
 * Contains all method to create messages which call the js callback functions.
 */
public class BillingJSCalls {

    /**
     * Creates a message with the active purchases as json.
     *
     * @param purchases List with all active purchases.
     * @return The message to send to the web view.
     */
    Message createActivePurchaseListMessage(List<BillingPurchase> purchases) {
        // The list is serialized by Gson; a null list becomes the JSON literal null in the call.
        String jsonArticle = new Gson().toJson(purchases);
        // The format string is prefix plus function, e.g.
        // javascript:AppEventBridge.onActiveBillingPurchases([...]); a "%" in the prefix would
        // break formatting.
        String twoHalves = String.format(JS_BRIDGE_VAR + JS_FUNC_BILLING_ON_ACTIVE_PURCHASE_LIST, jsonArticle);
        Message msg = Message.obtain();
        msg.what = CALL_JS_FUNC_IN_WEBVIEW;
        msg.obj = twoHalves;
        return msg;
    }

    /**
     * Creates a message with the available products as json.
     *
     * @param products List with all products which are available for the user.
     * @return The message to send to the web view.
     */
    Message createAvailableBillingProductsMessage(List<BillingProduct> products) {
        String jsonArticle = new Gson().toJson(products);
        // Same pattern as the purchase list, calling onAvailableBillingProducts with the product
        // array.
        String twoHalves = String.format(JS_BRIDGE_VAR + JS_FUNC_BILLING_ON_AVAILABLE_PRODUCTS, jsonArticle);
        Message msg = Message.obtain();
        msg.what = CALL_JS_FUNC_IN_WEBVIEW;
        msg.obj = twoHalves;
        return msg;
    }

    /**
     * Creates a message with the new purchase as json.
     *
     * @param purchase The new purchase.
     * @return The message to send to the web view.
     */
    Message createProductPurchaseMessage(BillingPurchase purchase) {
        // A single purchase object, not a list, is passed to onNewBillingPurchase.
        String jsonArticle = new Gson().toJson(purchase);
        String twoHalves = String.format(JS_BRIDGE_VAR + JS_FUNC_BILLING_ON_PRODUCT_PURCHASE, jsonArticle);
        Message msg = Message.obtain();
        msg.what = CALL_JS_FUNC_IN_WEBVIEW;
        msg.obj = twoHalves;
        return msg;
    }
}
