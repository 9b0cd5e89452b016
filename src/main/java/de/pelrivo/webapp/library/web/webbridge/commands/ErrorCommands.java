/*
 * Answers every subcommand with the same unknown-main-command error, ignoring the name and params;
 * the second error put replaces 404, so callers receive "123".
 */
package de.pelrivo.webapp.library.web.webbridge.commands;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class ErrorCommands extends SubCommandInterface {

	@Override
	public Map<String, Object> handleSubCommand(String sSubCommand, Map<String, Object> params) {
		HashMap<String, Object> returnMap = new HashMap<>();

		returnMap.put("error", String.valueOf(HttpURLConnection.HTTP_NOT_FOUND));
		returnMap.put("msg", "UNKNOWN MAIN COMMAND FOUND");
		returnMap.put("error", "123");

		return returnMap;
	}
}
