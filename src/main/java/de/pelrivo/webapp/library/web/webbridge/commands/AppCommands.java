/*
 * Validates one string parameter for each of two app-level web bridge sub commands and passes it
 * to the general handler as a Message. handleSubCommand picks the private method by the lowercased
 * sub command name. Each method checks that the key is present before checking that its value is
 * empty, so the two cases give different error responses. On success it returns an empty map at
 * once, and the handler processes the message later from its queue.
 */
package de.pelrivo.webapp.library.web.webbridge.commands;

import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AppCommands extends SubCommandInterface
{
	/**
	 * Both values are lowercase because handleSubCommand lowercases the incoming name before the
	 * switch; a constant with capitals would never match.
	 */
	private static final String WEBBRIDGE_COMMAND_APP_START_RBB_OFFBOARDING = "startrbboffboarding";
	private static final String WEBBRIDGE_COMMAND_APP_INC_RBB_STATION_COUNT = "incrementrbbstationplaycount";

	private static final String OFFBOARDING_STORY_URL = "url";
	private static final String OFFBOARDING_PUBLISHER_ID = "publisherId";

	private Map<String, Object> incrementRbbStationPlayCount(final Map<String, Object> requestData)
	{
		final Map<String, Object> response = new HashMap<>();
		if (!requestData.containsKey(OFFBOARDING_PUBLISHER_ID))
		{
			return getResponseMissingParameter(OFFBOARDING_PUBLISHER_ID);
		}
		// The check below reports a key that is present but converts to an empty string separately
		// from a key that is absent.
		String publisherId = convertToString(requestData.get(OFFBOARDING_PUBLISHER_ID), "");
		if (StringUtils.isEmpty(publisherId))
		{
			return getResponseEmptyParameter(OFFBOARDING_PUBLISHER_ID);
		}
		// Message.obtain reuses a pooled Message and sets mGeneralHandler as its target; the
		// handler reads publisherId from obj.
		Message message = Message.obtain(mGeneralHandler);
		// handler message: increment the station play count
		message.what = 2001;
		message.obj = publisherId;
		mGeneralHandler.sendMessage(message);
		// The empty map only acknowledges that the message was queued, not that the handler acted
		// on it.
		return response;
	}

	private Map<String, Object> startRbbOffboarding(final Map<String, Object> requestData)
	{
		final Map<String, Object> response = new HashMap<>();
		if (!requestData.containsKey(OFFBOARDING_STORY_URL))
		{
			return getResponseMissingParameter(OFFBOARDING_STORY_URL);
		}
		String storyUrl = convertToString(requestData.get(OFFBOARDING_STORY_URL), "");
		if (StringUtils.isEmpty(storyUrl))
		{
			return getResponseEmptyParameter(OFFBOARDING_STORY_URL);
		}
		Message message = Message.obtain(mGeneralHandler);
		// handler message: start the offboarding
		message.what = 2000;
		message.obj = storyUrl;
		mGeneralHandler.sendMessage(message);
		return response;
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
		// subCommand must be non-null; for example "StartRbbOffboarding" becomes
		// "startrbboffboarding" and reaches startRbbOffboarding.
		switch (subCommand.toLowerCase())
		{
			case WEBBRIDGE_COMMAND_APP_START_RBB_OFFBOARDING:
				return startRbbOffboarding(requestData);
			case WEBBRIDGE_COMMAND_APP_INC_RBB_STATION_COUNT:
				return incrementRbbStationPlayCount(requestData);
			default:
				return getResponseNotFound(subCommand);
		}
	}
}
