package de.pelrivo.webapp.library.web.webbridge.commands;

import android.os.Bundle;
import android.os.Message;

import de.pelrivo.webapp.library.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Creates and processes the billing sub commands.
 *
 * <p>The sub commands being supported are:</p>
 * <ul>
 *     <li>GET_BILLING_PRODUCTS</li>
 *     <li>MAKE_PURCHASE</li>
 *     <li>GET_ACTIVE_PURCHASES</li>
 * </ul>
 *
 */
public class BillingCommands extends SubCommandInterface
{
	private static final String WEBBRIDGE_COMMAND_BILLING_GET_BILLING_PRODUCTS = "getavailableproducts";
	private static final String WEBBRIDGE_COMMAND_BILLING_MAKE_PURCHASE = "startpurchaseflow";
	private static final String WEBBRIDGE_COMMAND_BILLING_GET_ACTIVE_PURCHASES = "getactivepurchases";

	private static final String BILLING_PRODUCT_IDS = "productIds";
	private static final String BILLING_PRODUCTS_TYPE = "productsType";
	private static final String BILLING_PRODUCT_ID = "productId";
	private static final String BILLING_PRODUCT_TYPE = "productType";
	private static final String BILLING_PURCHASE_CALLBACK = "callback";

	/**
	 * requestData is not read. The purchases arrive later through the handler, so success only
	 * means the query was queued.
	 */
	private Map<String, Object> getActivePurchases(final Map<String, Object> requestData)
	{
		// Check if Billing feature is enabled
		if (!Application.getInstance().getBillingInterface().isEnabled())
		{
			// Return feature not implemented error
			return getFeatureNotImplementedResponse("BILLING");
		}

		// handler message: query the active purchases
		mGeneralHandler.sendEmptyMessage(603);
		return getResponseSuccessful();
	}

	/**
	 * getAvailableBillingProducts
	 *
	 * @param requestData The callback data
	 */
	private Map<String, Object> getAvailableBillingProducts(final Map<String, Object> requestData)
	{
		// Check if Billing feature is enabled
		if (!Application.getInstance().getBillingInterface().isEnabled())
		{
			// Return feature not implemented error
			return getFeatureNotImplementedResponse("BILLING");
		}

		// Checks run as missing key, then wrong type, then empty list, so each failure yields one
		// distinct error response.
		if (requestData.containsKey(BILLING_PRODUCT_IDS))
		{
			if (requestData.get(BILLING_PRODUCT_IDS) instanceof List)
			{
				// Only the container type is checked. The element types are not, so a list of
				// non-strings reaches the handler unverified.
				List<String> productIds = (List<String>) requestData.get(BILLING_PRODUCT_IDS);
				if (productIds != null && productIds.size() > 0)
				{
					Message message = Message.obtain(mGeneralHandler);
					// handler message: query the product info
					message.what = 601;
					// The list is copied so later changes to the request's list cannot alter the
					// queued message.
					message.obj = new ArrayList<>(productIds);
					mGeneralHandler.sendMessage(message);
					return getResponseSuccessful();
				}
				else
				{
					return getGenericErrorResponseMap("'productIds' is EMPTY and doesn't have any Product Ids!");
				}
			}
			else
			{
				return getResponseWrongParameterType(BILLING_PRODUCT_IDS, "Array<String>[]");
			}
		}
		else
		{
			return getResponseMissingParameter(BILLING_PRODUCT_IDS);
		}
	}

	private Map<String, Object> startPurchaseFlow(final Map<String, Object> requestData)
	{
		// Check if Billing feature is enabled
		if (!Application.getInstance().getBillingInterface().isEnabled())
		{
			// Return feature not implemented error
			return getFeatureNotImplementedResponse("BILLING");
		}

		if (requestData.containsKey(BILLING_PRODUCT_ID))
		{
			// A non-String productId is rejected before conversion, so a number is reported as a
			// wrong type, not converted.
			if (requestData.get(BILLING_PRODUCT_ID) instanceof String)
			{
				String productId = convertToString(requestData.get(BILLING_PRODUCT_ID));
				// The callback is optional. It is stored in the Bundle under "callback" even when
				// absent, for the handler to resolve later.
				String callback = convertToString(requestData.get(BILLING_PURCHASE_CALLBACK));
				Bundle args = new Bundle();
				args.putString(BILLING_PURCHASE_CALLBACK, callback);
				// The type check above already guarantees a String, so this branch only rejects
				// the empty string.
				if (StringUtils.isNotEmpty(productId))
				{
					Message message = Message.obtain(mGeneralHandler);
					// handler message: make the purchase
					message.what = 602;
					message.obj = productId;
					message.setData(args);
					mGeneralHandler.sendMessage(message);
					return getResponseSuccessful();
				}
				else
				{
					return getGenericErrorResponseMap("'productId' field is EMPTY or NULL");
				}
			}
			else
			{
				return getResponseWrongParameterType(BILLING_PRODUCT_ID, "String");
			}
		}
		else
		{
			return getResponseMissingParameter(BILLING_PRODUCT_ID);
		}
	}

	/**
	 * handleSubCommand
	 *
	 * @param subCommand  The sub command
	 * @param requestData The requested data for the callback
	 * @return The response map containing the response for the callback
	 */
	@Override
	public Map<String, Object> handleSubCommand(final String subCommand, final Map<String, Object> requestData)
	{
		// Lower-casing lets the page send commands in any case; the constants must stay lower case
		// to match.
		switch (subCommand.toLowerCase())
		{
			case WEBBRIDGE_COMMAND_BILLING_MAKE_PURCHASE:
				return startPurchaseFlow(requestData);
			case WEBBRIDGE_COMMAND_BILLING_GET_ACTIVE_PURCHASES:
				return getActivePurchases(requestData);
			case WEBBRIDGE_COMMAND_BILLING_GET_BILLING_PRODUCTS:
				return getAvailableBillingProducts(requestData);
			default:
				return getResponseNotFound(subCommand);
		}
	}
}
