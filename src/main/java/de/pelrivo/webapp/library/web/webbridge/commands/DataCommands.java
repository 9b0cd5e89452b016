/*
 * Answers web bridge lookups against the file data store returned by DocumentStoreManager, with
 * the private handler picked by the lowercased sub command name. The document and config handlers
 * build a fresh response map and either copy the store's result into it or put an "error" entry
 * holding a status number as a string. That entry is "400" when the required request key is absent
 * and "404" when the store returns nothing usable. getData and getDocs pass the store's whole
 * result map through, meta entries included, but only when its "data" entry is a non-empty list.
 */
package de.pelrivo.webapp.library.web.webbridge.commands;

import de.pelrivo.webapp.library.datasources.DocumentStoreManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataCommands extends SubCommandInterface
{
	/**
	 * The constants for a data action.
	 */
	private static final String WEBBRIDGE_COMMAND_DATA_GET_DOC = "getdoc";
	private static final String WEBBRIDGE_COMMAND_DATA_GET_DATA = "getdata";
	private static final String WEBBRIDGE_COMMAND_DATA_GET_DOCS = "getdocs";
	private static final String WEBBRIDGE_COMMAND_DATA_GET_CONFIG = "getconfig";
	private static final String WEBBRIDGE_COMMAND_DATA_GET_STREAM = "getstream";
	private static final String WEBBRIDGE_COMMAND_DATA_GET_STREAMS = "getstreams";

	/**
	 * Looks up the list of config entries for request key "k". Only the first entry's fields are
	 * flattened into the response, and any later entries are dropped.
	 */
	private Map<String, Object> getConfig(final Map<String, Object> requestData)
	{
		final Map<String, Object> response = new HashMap<>();

		if (requestData.containsKey("k"))
		{
			final String key = convertToString(requestData.get("k"));
			final List<Map<String, Object>> result = DocumentStoreManager.getFileDataStore().getConfig(key);
			if (result != null)
			{
				response.putAll(result.get(0));
			} else
			{
				response.put("error", String.valueOf(404));
			}
		}
		else
		{
			response.put("error", String.valueOf(400));
		}
		return response;
	}

	/**
	 * Works in one of two modes. A "typ" key fetches by type; otherwise a "qry" map is passed to
	 * the store as a query. "typ" wins when both keys are sent. If neither applies, result stays
	 * null and the caller gets "404", not "400".
	 */
	private Map<String, Object> getData(final Map<String, Object> requestData)
	{
		final Map<String, Object> response = new HashMap<>();
		Map<String, Object> result = null;
		List<Map<String, Object>> data = null;

		// data options
		long skip = requestData.containsKey("skip") ? convertToLong(requestData.get("skip"), 0L) : 0;
		// Absent paging keys become 0. For example, {"skip": 20} alone passes skip 20 and limit 0
		// to the store.
		long limit = requestData.containsKey("limit") ? convertToLong(requestData.get("limit"), 0L) : 0;
		// sort is passed through as sent; null means the request had no sort key.
		ArrayList sort = requestData.containsKey("sort") ? (ArrayList) requestData.get("sort") : null;

		if (requestData.containsKey("typ"))
		{
			final String typ = convertToString(requestData.get("typ"));
			result = DocumentStoreManager.getFileDataStore().getData(typ, skip, limit, sort);
		} else
		{
			// Because of the instanceof check, a "qry" value that is not a map is handled as if it
			// were absent.
			if (requestData.containsKey("qry") && requestData.get("qry") instanceof Map)
			{
				result = DocumentStoreManager.getFileDataStore().queryData((Map<String, Object>) requestData.get("qry"), skip, limit, sort);
			}
		}

		if (result == null)
		{
			response.put("error", String.valueOf(404));
		}
		else
		{
			// data stays null when "data" is missing or is not a list, which leads to the "404"
			// branch below.
			if(result.get("data") instanceof List)
			{
				data = (List) result.get("data");
			}
			if (data != null && data.size() > 0)
			{
				// copy result meta to response
				response.putAll((Map<? extends String, ?>) result);
			} else
			{
				response.put("error", String.valueOf(404));
			}
		}
		return response;
	}

	private Map<String, Object> getDoc(final Map<String, Object> requestData)
	{
		final Map<String, Object> response = new HashMap<>();
		if (requestData.containsKey("id"))
		{
			final String id = convertToString(requestData.get("id"));
			final Map<String, Object> result = DocumentStoreManager.getFileDataStore().getDoc(id);
			// A null result and an empty map both count as not found.
			if (result != null && result.size() > 0)
			{
				// copy result meta to response
				response.putAll((Map<? extends String, ?>) result);
			} else
			{
				response.put("error", String.valueOf(404));
			}
		}
		else
		{
			response.put("error", String.valueOf(400));
		}
		return response;
	}

	/**
	 * getDocs
	 *
	 * @param requestData
	 * @return (Map) response
	 */
	private Map<String, Object> getDocs(final Map<String, Object> requestData)
	{
		final Map<String, Object> response = new HashMap<>();
		if (requestData.containsKey("id"))
		{
			// The "id" key here holds a list of ids, whereas getDoc reads the same key as a single
			// id.
			final List<String> ids = (List<String>) requestData.get("id");
			final Map<String, Object> result = DocumentStoreManager.getFileDataStore().getDocs(ids);
			List<Map<String, Object>> data = null;
			// Uses the same test as getData: a result counts as found only when its "data" entry
			// is a non-empty list.
			if(result != null && result.get("data") instanceof List)
			{
				data = (List) result.get("data");
			}
			if (data != null && data.size() > 0)
			{
				// copy result meta to response
				response.putAll((Map<? extends String, ?>) result);
			} else
			{
				response.put("error", String.valueOf(404));
			}
		}
		else
		{
			response.put("error", String.valueOf(400));
		}
		return response;
	}

	private Map<String, Object> getStream(final Map<String, Object> requestData)
	{
		// TODO - missing implementation
		return getResponseSuccessful();
	}

	private Map<String, Object> getStreams(final Map<String, Object> requestData)
	{
		// TODO - missing implementation
		return getResponseSuccessful();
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
		// Lowercasing lets "getDocs", for example, reach getDocs. A name that matches none of the
		// six constants gets the not-found response.
		switch (subCommand.toLowerCase())
		{
			case WEBBRIDGE_COMMAND_DATA_GET_DOC:
				return getDoc(requestData);
			case WEBBRIDGE_COMMAND_DATA_GET_DATA:
				return getData(requestData);
			case WEBBRIDGE_COMMAND_DATA_GET_DOCS:
				return getDocs(requestData);
			case WEBBRIDGE_COMMAND_DATA_GET_CONFIG:
				return getConfig(requestData);
			case WEBBRIDGE_COMMAND_DATA_GET_STREAM:
				return getStream(requestData);
			case WEBBRIDGE_COMMAND_DATA_GET_STREAMS:
				return getStreams(requestData);
			default:
				return getResponseNotFound(subCommand);
		}
	}
}
