/*
 * Maps local-data web-bridge commands onto the store returned by
 * DocumentStoreManager.getLocalDataStore(). handleSubCommand lowercases the name and dispatches to
 * one private method per command. Each method validates its parameter map, calls the store and
 * builds a fresh result map. Failures are reported as an "error" entry holding a status code as a
 * String: "400" for missing or wrong input, "404" for nothing found, and "500" when a delete
 * reports failure. A map without that entry means success, which for deletes is simply an empty
 * map.
 */
package de.pelrivo.webapp.library.web.webbridge.commands;

import de.pelrivo.webapp.library.datasources.DocumentStoreManager;
import de.pelrivo.webapp.library.web.webbridge.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LocalDataCommands extends SubCommandInterface {

    private static final String WEBBRIDGE_COMMAND_LOCAL_DATA_DEL_CONFIG = "delconfig";
    private static final String WEBBRIDGE_COMMAND_LOCAL_DATA_DEL_DOC = "deldoc";
    private static final String WEBBRIDGE_COMMAND_LOCAL_DATA_DEL_DOCS = "deldocs";
    private static final String WEBBRIDGE_COMMAND_LOCAL_DATA_GET_CONFIG = "getconfig";
    private static final String WEBBRIDGE_COMMAND_LOCAL_DATA_GET_DATA = "getdata";
    private static final String WEBBRIDGE_COMMAND_LOCAL_DATA_GET_DOC = "getdoc";
    private static final String WEBBRIDGE_COMMAND_LOCAL_DATA_GET_DOCS = "getdocs";
    private static final String WEBBRIDGE_COMMAND_LOCAL_DATA_SET_CONFIG = "setconfig";
    private static final String WEBBRIDGE_COMMAND_LOCAL_DATA_SET_DOC = "setdoc";

    /**
     * Needs a non-empty map with key "k". A null or empty map and a missing "k" both give "400",
     * and a false return from the store's delConfig gives "500". Example: {"k":"lang"} deleted
     * successfully returns {}.
     */
    private Map<String, Object> delConfig(Map<String, Object> _params) {

        Map<String, Object> result = new HashMap<>();

        if (_params != null && _params.size() > 0) {
            if (!_params.containsKey("k")) {
                result.put("error", String.valueOf(400));
            } else {
                if (!DocumentStoreManager.getLocalDataStore().delConfig(SubCommandInterface.convertToString(_params.get("k")))) {
                    result.put("error", String.valueOf(500));
                }
            }
        } else {
            result.put("error", String.valueOf(400));
        }

        return result;
    }

    /**
     * Delegates unchanged; all checks live in deleteDocument.
     */
    private Map<String, Object> delDoc(Map<String, Object> _params) {

        return deleteDocument(_params);

    }

    /**
     * Only requires "ids" to be a List. Each entry is handed to deleteData in order and the
     * boolean results are not inspected, so the response is {} for any list, including an empty
     * one, and "400" otherwise.
     */
    private Map<String, Object> delDocs(Map<String, Object> _params) {

        Map<String, Object> result = new HashMap<>();

        if (_params.containsKey("ids") && _params.get("ids") instanceof List) {
            List<String> ids = (List<String>) _params.get("ids");

            if (ids != null && ids.size() > 0) {
                for (String item : ids) {
                    DocumentStoreManager.getLocalDataStore().deleteData(item);
                }
            }
        } else {
            result.put("error", String.valueOf(400));
        }

        return result;
    }

    /**
     * Needs a non-empty map with "id". A null map, an empty map or a missing "id" gives "400", and
     * deleteData returning false gives "500".
     */
    private Map<String, Object> deleteDocument(Map<String, Object> _params) {

        Map<String, Object> result = new HashMap<>();

        if (_params != null && _params.size() > 0) {
            if (!_params.containsKey("id")) {
                result.put("error", String.valueOf(400));
            } else {
                if (!DocumentStoreManager.getLocalDataStore().deleteData(SubCommandInterface.convertToString(_params.get("id"))))
                    result.put("error", String.valueOf(500));

            }
        } else {
            result.put("error", String.valueOf(400));
        }

        return result;
    }

    /**
     * On a found config, the fields of the first returned entry are copied flat into the result. A
     * null list from the store gives "404", and a missing "k" gives "400".
     */
    private Map<String, Object> getConfig(Map<String, Object> _params) {

        Map<String, Object> result = new HashMap<>();

        if (_params.containsKey("k")) {
            List<Map<String, Object>> data = DocumentStoreManager.getLocalDataStore().getConfig(SubCommandInterface.convertToString(_params.get("k")));

            if (data != null) {
                result.putAll(data.get(0));
            } else {
                result.put("error", String.valueOf(404));
            }
        } else {
            result.put("error", String.valueOf(400));
        }

        return result;
    }

    /**
     * Reads a page of documents either by type ("typ") or by a query map ("qry"); "typ" wins when
     * both are present. skip and limit default to 0 when absent, and 0 is also the fallback handed
     * to convertToLong. Example: {"typ":"note","skip":10,"limit":5} calls getData("note", 10, 5,
     * null).
     */
    private Map<String, Object> getData(Map<String, Object> _params) {
        Map<String, Object> result = new HashMap<>();
        long skip = _params.containsKey("skip") ? SubCommandInterface.convertToLong(_params.get("skip"), 0) : 0;
        long limit = _params.containsKey("limit") ? SubCommandInterface.convertToLong(_params.get("limit"), 0) : 0;
        // The sort entry is cast as is and passed to the store, or null when the key is absent.
        ArrayList<Map<String, Object>> sort = _params.containsKey("sort") ? (ArrayList<Map<String, Object>>) _params.get("sort") : null;
        Map<String, Object> data = null;

        if (_params.containsKey("typ")) {
            data = DocumentStoreManager.getLocalDataStore().getData(SubCommandInterface.convertToString(_params.get("typ")), skip, limit, sort);
        } else {
            // Without "typ", a "qry" value that is missing or not a Map leaves data null and ends
            // in "404".
            data = _params.containsKey("qry") && _params.get("qry") instanceof Map ? DocumentStoreManager.getLocalDataStore().queryData((Map<String, Object>) _params.get("qry"), skip, limit, sort) : null;
        }

        if (data == null) {
            result.put("error", String.valueOf(404));
        } else {
            // The store's map is copied whole only when its "data" entry is a non-empty List. An
            // empty page is reported as "404", not as an empty list.
            List<Map<String, Object>> dataList = data.get("data") instanceof List ? (List<Map<String, Object>>) data.get("data") : null;

            if (dataList != null && dataList.size() > 0) {
                result.putAll(data);
            } else {
                result.put("error", String.valueOf(404));
            }
        }

        return result;
    }

    /**
     * A null or empty document counts as not found ("404"); otherwise its fields are copied flat
     * into the result.
     */
    private Map<String, Object> getDoc(Map<String, Object> _params) {

        Map<String, Object> result = new HashMap<>();

        if (_params.containsKey("id")) {
            Map<String, Object> doc = DocumentStoreManager.getLocalDataStore().getDoc(SubCommandInterface.convertToString(_params.get("id")));

            if (doc != null && doc.size() > 0) {
                result.putAll(doc);
            } else {
                result.put("error", String.valueOf(404));
            }
        } else {
            result.put("error", String.valueOf(400));
        }

        return result;
    }

    /**
     * The "id" value is passed to the store as a list of ids. The result follows the same
     * non-empty "data" rule as getData.
     */
    private Map<String, Object> getDocs(Map<String, Object> _params) {

        Map<String, Object> result = new HashMap<>();

        if (_params.containsKey("id")) {
            Map<String, Object> data = DocumentStoreManager.getLocalDataStore().getDocs((List<String>) _params.get("id"));

            List<Map<String, Object>> dataList = data != null && data.get("data") instanceof List ? (List<Map<String, Object>>) data.get("data") : null;

            if (dataList != null && dataList.size() > 0) {
                result.putAll(data);
            } else {
                result.put("error", String.valueOf(404));
            }
        } else {
            result.put("error", String.valueOf(400));
        }

        return result;
    }

    /**
     * Serializes the whole parameter map to JSON as the stored body and hands the store the field
     * name "k" with its value alongside it. The store's returned id goes out as "doc_id". An empty
     * id is reported as "400", as is a null or empty map.
     */
    private Map<String, Object> setConfig(Map<String, Object> _params) {

        Map<String, Object> result = new HashMap<>();

        if (_params != null && _params.size() > 0) {
            String insertId = DocumentStoreManager.getLocalDataStore().checkAndInsertData(JSONUtils.docBodyMapToJSON(_params),
                    "k", SubCommandInterface.convertToString(_params.get("k")));

            if (StringUtils.isNotEmpty(insertId)) {
                result.put("doc_id", insertId);
            } else {
                result.put("error", String.valueOf(400));
            }
        } else {
            result.put("error", String.valueOf(400));
        }

        return result;
    }

    /**
     * Requires "id". The entire map, including the "id" entry itself, becomes the JSON body stored
     * under that id. A non-empty returned id goes out as "doc_id", and anything else as "400".
     */
    private Map<String, Object> setDoc(Map<String, Object> _params) {
        Map<String, Object> result = new HashMap<>();

        if (_params != null && _params.size() > 0) {
            if (!_params.containsKey("id")) {
                result.put("error", String.valueOf(400));
            } else {
                String insertId = DocumentStoreManager.getLocalDataStore().insertData(JSONUtils.docBodyMapToJSON(_params),
                        SubCommandInterface.convertToString(_params.get("id")));

                if (StringUtils.isNotEmpty(insertId)) {
                    result.put("doc_id", insertId);
                } else {
                    result.put("error", String.valueOf(400));
                }
            }
        } else {
            result.put("error", String.valueOf(400));
        }

        return result;
    }

    @Override
    public Map<String, Object> handleSubCommand(String commandName, Map<String, Object> params) {

        // Dispatch ignores case. Unknown names fall through to the not-found response from the
        // base class.
        switch (commandName.toLowerCase()) {
            case WEBBRIDGE_COMMAND_LOCAL_DATA_DEL_CONFIG: {
                return delConfig(params);
            }
            case WEBBRIDGE_COMMAND_LOCAL_DATA_DEL_DOC: {
                return delDoc(params);
            }
            case WEBBRIDGE_COMMAND_LOCAL_DATA_DEL_DOCS: {
                return delDocs(params);
            }
            case WEBBRIDGE_COMMAND_LOCAL_DATA_GET_CONFIG: {
                return getConfig(params);
            }
            case WEBBRIDGE_COMMAND_LOCAL_DATA_GET_DATA: {
                return getData(params);
            }
            case WEBBRIDGE_COMMAND_LOCAL_DATA_GET_DOC: {
                return getDoc(params);
            }
            case WEBBRIDGE_COMMAND_LOCAL_DATA_GET_DOCS: {
                return getDocs(params);
            }
            case WEBBRIDGE_COMMAND_LOCAL_DATA_SET_CONFIG: {
                return setConfig(params);
            }
            case WEBBRIDGE_COMMAND_LOCAL_DATA_SET_DOC: {
                return setDoc(params);
            }
        }

        return SubCommandInterface.getResponseNotFound(commandName);
    }

}
