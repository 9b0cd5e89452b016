package de.pelrivo.webapp.library.web.webbridge.commands;

import java.util.Map;

/**
 * Accepts device sub commands without acting on them.
 */
public class DeviceCommands extends SubCommandInterface
{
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
		// Every sub command, known or not, gets the success response, and requestData is ignored.
		return getResponseSuccessful();
	}
}
