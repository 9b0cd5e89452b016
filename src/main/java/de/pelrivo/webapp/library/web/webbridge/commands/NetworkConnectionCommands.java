/*
 * Accepts every network-connection command name and returns the success response, ignoring all
 * parameters.
 */
package de.pelrivo.webapp.library.web.webbridge.commands;

import java.util.Map;

public class NetworkConnectionCommands extends SubCommandInterface {

    @Override
    public Map<String, Object> handleSubCommand(String commandName, Map<String, Object> params) {

        return SubCommandInterface.getResponseSuccessful();
    }
}
