/*
 * Handles the download subcommands of the web bridge. handleSubCommand lowercases the name and
 * routes it to a private handler, and every handler returns a response map. Download records live
 * in the local data store under type local_downloads and are found by key k (the caller's download
 * ID) or by url. Starting a download is asynchronous: downloadFile, downloadFileList and
 * downloadAndOpenFile only post a Message to mGeneralHandler and return at once. The status,
 * cancel and delete paths read the first matching record and ask the Android DownloadManager for
 * the live status when the stored status is not successful; cancel and delete also drop the
 * DownloadManager entry and the store record.
 */
package de.pelrivo.webapp.library.web.webbridge.commands;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;

import de.pelrivo.webapp.library.datasources.DocumentStoreManager;
import de.pelrivo.webapp.library.utils.Utils;
import de.pelrivo.webapp.library.web.jscalls.JavaScriptDispatcher;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DownloadCommands extends SubCommandInterface {

	public static final String DOWNLOAD_STATUS_KEY = "status";
	public static final int DOWNLOAD_STATUS_FAILED = -1;
	public static final int DOWNLOAD_STATUS_PENDING = 0;
	public static final int DOWNLOAD_STATUS_AVAILABLE = 1;
	public static final int DOWNLOAD_STATUS_SCHEDULED_FOR_DELETION = 2;
	public static final String DOWNLOAD_FILE_TITLE = "title";
	public static final String DOWNLOAD_FILE_DESCRIPTION = "description";
	public static final String DOWNLOAD_FILE_NAME = "name";
	public static final String DOWNLOAD_FILE_PAYLOAD = "payload";
	public static final String DOWNLOAD_FILE_URL = "url";
	public static final String DOWNLOAD_FILE_STORAGE = "storage";
	public static final String DOWNLOAD_FILE_CALLBACK = "callback";
	public static final String DOWNLOAD_FILE_STORAGE_INTERNAL = "internal";
	public static final String DOWNLOAD_FILE_STORAGE_EXTERNAL = "external";
	public static final String DOWNLOAD_FILE_STORAGE_SD_CARD = "sd_card";
	public static final String DOWNLOAD_FILE_MIME_TYPE = "mime";
	public static final String DOWNLOAD_HAS_PERMISSION_DENIED = "denied";
	public static final String DOWNLOAD_HAS_PERMISSION_PERMANENTLY_DENIED = "permanently_denied";
	public static final String DOWNLOAD_HAS_PERMISSION_GRANTED = "granted";
	public static final String DOWNLOAD_HAS_PERMISSION_RESULT = "result";
	public static final String DOWNLOAD_FILE_DOWNLOAD_ID = "downloadID";
	public static final String DOWNLOAD_FILE_DOWNLOAD_ID_LIST = "downloadIDList";
	public static final String DOWNLOAD_FILE_LIST = "fileList";
	/**
	 * Value of the typ field for download records. Every query here filters on it, and
	 * downloadFile and downloadFileList write it into params before handing them to the handler.
	 */
	public static final String DOWNLOAD_KEY_FOR_LOCAL_DB = "local_downloads";
	public static final String DOWNLOAD_MODE_MANUAL = "manual";
	public static final String DOWNLOAD_MODE_AUTO = "auto";

	/**
	 * Matched against the lowercased subcommand in handleSubCommand, so these values must stay
	 * lowercase to be reachable.
	 */
	private static final String WEBBRIDGE_COMMAND_DOWNLOAD_IS_DOWNLOADED = "isdownloaded";
	private static final String WEBBRIDGE_COMMAND_DOWNLOAD_HAS_PERMISSION = "haspermission";
	private static final String WEBBRIDGE_COMMAND_DOWNLOAD_LIST_DOWNLOADS = "listdownloads";
	private static final String WEBBRIDGE_COMMAND_DOWNLOAD_DOWNLOAD_MULTIPLE_FILES = "downloadfilelist";
	private static final String WEBBRIDGE_COMMAND_DOWNLOAD_REQUEST_PERMISSION = "requestpermission";
	private static final String WEBBRIDGE_COMMAND_DOWNLOAD_CANCEL_DOWNLOAD = "canceldownload";
	private static final String WEBBRIDGE_COMMAND_DOWNLOAD_DOWNLOAD_FILE = "downloadfile";
	private static final String WEBBRIDGE_COMMAND_DOWNLOAD_DELETE_FILE_LIST = "deletefilelist";
	private static final String WEBBRIDGE_COMMAND_DOWNLOAD_DOWNLOAD_AND_OPEN_FILE = "downloadandopenfile";
	private static final String WEBBRIDGE_COMMAND_DOWNLOAD_STATUS = "getstatus";
	private static final String WEBBRIDGE_COMMAND_DOWNLOAD_DELETE_FILE = "deletefile";

	private static final String TAG = "DownloadCommands";

	/**
	 * Cancels only a download that has not finished. It removes the DownloadManager entry and the
	 * store record, then fires the page's canceled callback. It returns an empty map on success,
	 * or a map holding only a msg when the download is already finished or no record matches.
	 */
	private Map<String, Object> cancelDownload(Map<String, Object> params) {

		Map<String, Object> returnMap = new HashMap<>();
		Map<String, Object> queryMap = new HashMap<>();
		String dbKey = null;
		long downloadManagerID = -1;
		int downloadStatus;

		queryMap.put("typ", DOWNLOAD_KEY_FOR_LOCAL_DB);
		// The download ID takes precedence; if neither ID nor URL is given, nothing is cancelled
		// and the missing-parameter response is returned.
		if (params.containsKey(DOWNLOAD_FILE_DOWNLOAD_ID)) {
			queryMap.put("k", params.get(DOWNLOAD_FILE_DOWNLOAD_ID));
		} else if (params.containsKey(DOWNLOAD_FILE_URL)) {
			queryMap.put("url", params.get(DOWNLOAD_FILE_URL));
		} else {
			return getResponseMissingParameter();
		}
		Map<String, Object> mData = DocumentStoreManager.getLocalDataStore().queryData(queryMap);

		if (mData != null && mData.size() > 0) {

			List list = (List) mData.get("data");

			if (list != null && list.size() > 0) {
				Map mm = (Map) list.get(0);
				downloadStatus = convertToInteger(mm.get("downloadStatus"));
				downloadManagerID = convertToLong(mm.get("downloadManagerId"));
				// A stored status may be stale, so the live status is fetched. If DownloadManager
				// has no row, it yields -1, which counts as unfinished, so the record is still
				// cancelled.
				if (downloadStatus != DownloadManager.STATUS_SUCCESSFUL) {
					downloadStatus = getDownloadStatus(mGeneralHandler.mContext, downloadManagerID);
				}
				if (downloadStatus != DownloadManager.STATUS_SUCCESSFUL) {

					DownloadManager downloadManager = (DownloadManager) mGeneralHandler.mContext.getSystemService(
							Context.DOWNLOAD_SERVICE);
					if (downloadManager != null) {
						downloadManager.remove(downloadManagerID);
					}

					// The store's own record id, not the caller's download ID, is the key
					// deleteData needs.
					dbKey = convertToString(mm.get("id"));
					DocumentStoreManager.getLocalDataStore().deleteData(dbKey);

					if (JavaScriptDispatcher.getInstance() != null) {
						// The callback is sent only when the record carries both its key and a
						// callback name; otherwise the cancel happens without telling the page.
						if (mm.get("k") != null
								&& mm.get(DOWNLOAD_FILE_CALLBACK) != null) {
							JavaScriptDispatcher.getInstance().dispatchDownloadCanceledFunction(convertToString(mm.get(DOWNLOAD_FILE_CALLBACK)), convertToString(mm.get("k")));
						}
					}

				} else {
					returnMap.put("msg", "DOWNLOAD ALREADY FINISHED");
				}
			} else {
				returnMap.put("msg", "RECORD NOT FOUND");
			}
		} else {
			returnMap.put("msg", "RECORD NOT FOUND");
		}
		return returnMap;
	}

	private Map<String, Object> deleteFile(Map<String, Object> params) {
		if (params.containsKey(DOWNLOAD_FILE_DOWNLOAD_ID)) {
			String downloadId = convertToString(params.get(DOWNLOAD_FILE_DOWNLOAD_ID));

			if (StringUtils.isEmpty(downloadId)) {
				return getResponseMissingDataForParameter();
			}

			// The single-ID result is mapped to a response. For example, a record whose file is
			// gone gives FILE_NOT_FOUND_BUT_DB_FOUND and the 600 message, and the record is
			// already removed by then.
			DeleteFileStatus status = deleteFile(downloadId);

			switch (status) {
				case NO_ERROR: {
					return getEmptyResponse();
				}

				case FILE_NOT_FOUND_BUT_DB_FOUND: {
					return getFileNotFoundButDBFoundErrorMessage();
				}

				case DB_DOWNLOAD_RECORD_NOT_FOUND: {
					return getFileNotFoundError();
				}

				case MISSING_PERMISSION: {
					return getGenericErrorResponse();
				}

				default: {
					return getGenericErrorResponse();
				}
			}
		}

		return getResponseMissingParameter();
	}

	/**
	 * Deletes each ID in the list and reports only the most severe outcome among them. Empty IDs
	 * are skipped, so a list of only empty strings gives an empty success response.
	 */
	private Map<String, Object> deleteFileList(Map<String, Object> params) {
		if (params.containsKey(DOWNLOAD_FILE_DOWNLOAD_ID_LIST) && params.get(DOWNLOAD_FILE_DOWNLOAD_ID_LIST) instanceof List) {
			List<String> downloadIDList = (List)params.get(DOWNLOAD_FILE_DOWNLOAD_ID_LIST);

			if (downloadIDList == null || downloadIDList.isEmpty()) {
				return getResponseMissingDataForParameter();
			}

			DeleteFileStatus status = DeleteFileStatus.NO_ERROR;

			for (String downloadID: downloadIDList) {
				if (StringUtils.isEmpty(downloadID)) {
					continue;
				}

				DeleteFileStatus tmpStatus = deleteFile(downloadID);

				// Severity follows the enum codes. For example, results 0, 200 and 300 leave
				// status at FILE_NOT_FOUND_BUT_DB_FOUND (300), so the 600 message is returned even
				// though other deletions succeeded.
				if (DeleteFileStatus.getStatusCode(tmpStatus) > DeleteFileStatus.getStatusCode(status)) {
					status = tmpStatus;
				}
			}

			switch (status) {
				case NO_ERROR: {
					return getEmptyResponse();
				}

				case FILE_NOT_FOUND_BUT_DB_FOUND: {
					return getFileNotFoundButDBFoundErrorMessage();
				}

				case DB_DOWNLOAD_RECORD_NOT_FOUND: {
					return getFileNotFoundError();
				}

				case MISSING_PERMISSION: {
					return getGenericErrorResponse();
				}

				default: {
					return getGenericErrorResponse();
				}
			}
		}

		return getResponseMissingParameter();
	}

	private Map<String, Object> downloadFile(Map<String, Object> params) {
		Map<String, Object> returnMap = new HashMap<>();

		// Storage is checked before the parameters, so a device short on memory gets the 403 map
		// even for a malformed request.
		if (!Utils.checkDeviceMemory(mGeneralHandler.mContext)) {
			returnMap.put("error", String.valueOf(HttpURLConnection.HTTP_FORBIDDEN));
			returnMap.put("msg", "NOT ENOUGH MEMORY");

			return returnMap;
		}

		if (params == null || !params.containsKey(DOWNLOAD_FILE_URL) || !params.containsKey(DOWNLOAD_FILE_DOWNLOAD_ID)) {

			return getResponseMissingParameter();
		}

		Object n = params.get(DOWNLOAD_FILE_URL);
		Object o = params.get(DOWNLOAD_FILE_DOWNLOAD_ID);

		// Both values must already be Strings. A numeric download ID is rejected here rather than
		// converted.
		if (!(n instanceof String) || !(o instanceof String)) {
			return getResponseWrongParameterType();
		}

		String sURL = convertToString(params.get(DOWNLOAD_FILE_URL));

		// An invalid URL is reported as a missing parameter, not as a wrong type.
		if (!isValidUrl(sURL)) {
			return getResponseMissingParameter();
		}

		Message msg = Message.obtain(mGeneralHandler);
		msg.what = 200;
		Bundle b = new Bundle();
		b.putString(DOWNLOAD_FILE_URL, sURL);
		b.putString(DOWNLOAD_FILE_DOWNLOAD_ID, convertToString(params.get(DOWNLOAD_FILE_DOWNLOAD_ID)));

		if (params.containsKey(DOWNLOAD_FILE_NAME)) {
			b.putString(DOWNLOAD_FILE_NAME, convertToString(params.get(DOWNLOAD_FILE_NAME)));
		}
		if (params.containsKey(DOWNLOAD_FILE_DESCRIPTION)) {
			b.putString(DOWNLOAD_FILE_DESCRIPTION, convertToString(params.get(DOWNLOAD_FILE_DESCRIPTION)));
		}
		if (params.containsKey(DOWNLOAD_FILE_TITLE)) {
			b.putString(DOWNLOAD_FILE_TITLE, convertToString(params.get(DOWNLOAD_FILE_TITLE)));
		}
		if (params.containsKey(DOWNLOAD_FILE_CALLBACK)) {
			b.putString(DOWNLOAD_FILE_CALLBACK, convertToString(params.get(DOWNLOAD_FILE_CALLBACK)));
		}
		// When no storage is given, internal storage is assumed.
		if (params.containsKey(DOWNLOAD_FILE_STORAGE)) {
			b.putString(DOWNLOAD_FILE_STORAGE, convertToString(params.get(DOWNLOAD_FILE_STORAGE)));
		} else {
			b.putString(DOWNLOAD_FILE_STORAGE, DOWNLOAD_FILE_STORAGE_INTERNAL);
		}

		// The caller's params map is changed in place and passed whole as msg.obj, so the handler
		// sees typ and mode manual along with the bundle.
		params.put("typ", DOWNLOAD_KEY_FOR_LOCAL_DB);
		params.put("mode", DOWNLOAD_MODE_MANUAL);
		msg.setData(b);
		msg.obj = params;
		mGeneralHandler.sendMessage(msg);

		// An empty map means the request was queued, not that the file was downloaded.
		return returnMap;
	}

	private Map<String, Object> downloadFileList(Map<String, Object> params) {

		Map<String, Object> returnMap = new HashMap<>();

		if (!Utils.checkDeviceMemory(mGeneralHandler.mContext)) {
			returnMap.put("error", String.valueOf(HttpURLConnection.HTTP_FORBIDDEN));
			returnMap.put("msg", "NOT ENOUGH MEMORY");

			return returnMap;
		}

		// Only the presence of fileList is checked; its contents are passed on unread as part of
		// msg.obj.
		if (params == null || !params.containsKey(DOWNLOAD_FILE_LIST)) {
			return getResponseMissingParameter();
		}

		try {
			params.put("typ", DOWNLOAD_KEY_FOR_LOCAL_DB);
			Message msg = Message.obtain(mGeneralHandler);
			msg.what = 204;
			msg.obj = params;
			mGeneralHandler.sendMessage(msg);

		} catch (Exception exeption) {
			exeption.toString();
			return getResponseMissingParameter();
		}

		return returnMap;
	}

	public static HashMap<String, Object> getFileNotFoundButDBFoundErrorMessage() {
		HashMap<String, Object> returnMap = new HashMap<>();

		returnMap.put("error", "600");
		returnMap.put("msg", "FILE NOT FOUND BUT DB ENTRY FOUND - DB ENTRY REMOVED");

		return returnMap;
	}

	public static HashMap<String, Object> getFileNotFoundError() {
		HashMap<String, Object> returnMap = new HashMap<>();

		returnMap.put("error", "" + HttpURLConnection.HTTP_NOT_FOUND);
		returnMap.put("msg", "FILE NOT FOUND");

		return returnMap;
	}

	/**
	 * Always answers granted; params are not read.
	 */
	private Map<String, Object> hasPermission(Map<String, Object> params) {
		Map<String, Object> returnMap = new HashMap<>();

		returnMap.put(DOWNLOAD_HAS_PERMISSION_RESULT, DOWNLOAD_HAS_PERMISSION_GRANTED);

		return returnMap;
	}

	/**
	 * Returns an empty map when the download succeeded, either by stored status or by live
	 * DownloadManager status. No record, an empty result, or any other status gives 404 FILE NOT
	 * FOUND.
	 */
	private Map<String, Object> isDownloaded(Map<String, Object> params) {
		if (params.containsKey(DOWNLOAD_FILE_DOWNLOAD_ID)) {

			Map<String, Object> returnMap = new HashMap<>();
			Map<String, Object> queryMap = new HashMap<>();
			queryMap.put("k", params.get(DOWNLOAD_FILE_DOWNLOAD_ID));
			queryMap.put("typ", DOWNLOAD_KEY_FOR_LOCAL_DB);
			Map<String, Object> mData = DocumentStoreManager.getLocalDataStore().queryData(queryMap);

			// STATUS_FAILED is only the starting value and is overwritten whenever a record is
			// found.
			int downloadStatus = DownloadManager.STATUS_FAILED;

			if (mData != null && mData.size() > 0) {

				List list = (List) mData.get("data");

				if (list != null && list.size() > 0) {
					Map mm = (Map) list.get(0);
					downloadStatus = convertToInteger(mm.get("downloadStatus"));

					if (downloadStatus != DownloadManager.STATUS_SUCCESSFUL) {
						long dId = convertToLong(mm.get("downloadManagerId"));
						downloadStatus = getDownloadStatus(mGeneralHandler.mContext, dId);
					}
					if (downloadStatus != DownloadManager.STATUS_SUCCESSFUL) {

						returnMap.put("error", String.valueOf(HttpURLConnection.HTTP_NOT_FOUND));
						returnMap.put("msg", "FILE NOT FOUND");
					}
				} else {
					returnMap.put("error", String.valueOf(HttpURLConnection.HTTP_NOT_FOUND));
					returnMap.put("msg", "FILE NOT FOUND");
				}
			} else {
				returnMap.put("error", String.valueOf(HttpURLConnection.HTTP_NOT_FOUND));
				returnMap.put("msg", "FILE NOT FOUND");
			}

			return returnMap;

		}
		return getResponseMissingParameter();
	}

	/**
	 * Reports success without requesting anything; params are not read.
	 */
	private Map<String, Object> requestPermission(Map<String, Object> params) {

		return getResponseSuccessful();
	}

	@Override
	public Map<String, Object> handleSubCommand(String sVal, Map<String, Object> params) {
		// Lowercasing makes command names case-insensitive, while the not-found response echoes
		// the name as the caller sent it.
		String sValTmp = sVal.toLowerCase();
		switch (sValTmp) {
			case WEBBRIDGE_COMMAND_DOWNLOAD_HAS_PERMISSION:
				return hasPermission(params);

			case WEBBRIDGE_COMMAND_DOWNLOAD_LIST_DOWNLOADS:
				return getDownloadsList(params);

			case WEBBRIDGE_COMMAND_DOWNLOAD_DOWNLOAD_MULTIPLE_FILES:
				return downloadFileList(params);

			case WEBBRIDGE_COMMAND_DOWNLOAD_IS_DOWNLOADED:
				return isDownloaded(params);

			case WEBBRIDGE_COMMAND_DOWNLOAD_REQUEST_PERMISSION:
				return requestPermission(params);

			case WEBBRIDGE_COMMAND_DOWNLOAD_CANCEL_DOWNLOAD:
				return cancelDownload(params);

			case WEBBRIDGE_COMMAND_DOWNLOAD_DELETE_FILE_LIST:
				return deleteFileList(params);

			case WEBBRIDGE_COMMAND_DOWNLOAD_DOWNLOAD_FILE:
				return downloadFile(params);

			case WEBBRIDGE_COMMAND_DOWNLOAD_DOWNLOAD_AND_OPEN_FILE:
				return downloadAndOpenFile(params);

			case WEBBRIDGE_COMMAND_DOWNLOAD_STATUS:
				return getDownloadStatus(params);

			case WEBBRIDGE_COMMAND_DOWNLOAD_DELETE_FILE:
				return deleteFile(params);

			default:
				return getResponseNotFound(sVal);
		}
	}

	/**
	 * The codes rank outcomes by severity so that deleteFileList can keep the worst one by a
	 * numeric comparison.
	 */
	private enum DeleteFileStatus {
		NO_ERROR(0),
		MISSING_PERMISSION(100),
		DB_DOWNLOAD_RECORD_NOT_FOUND(200),
		FILE_NOT_FOUND_BUT_DB_FOUND(300);

		private final int value;

		DeleteFileStatus(final int newValue) {
			value = newValue;
		}

		public int getValue() { return value; }

		static int getStatusCode(DeleteFileStatus err) {
			return err.value;
		}
	}

	/**
	 * Removes the file, the DownloadManager entry and the store record of the first record for
	 * this key. A missing or empty filePath, or a path that is absent or is a directory, still
	 * removes the entry and record but reports FILE_NOT_FOUND_BUT_DB_FOUND.
	 */
	private DeleteFileStatus deleteFile(String downloadId) {
		Map<String, Object> queryMap = new HashMap<>();
		DeleteFileStatus status = DeleteFileStatus.NO_ERROR;

		queryMap.put("k", downloadId);
		queryMap.put("typ", DOWNLOAD_KEY_FOR_LOCAL_DB);
		Map<String, Object> mData = DocumentStoreManager.getLocalDataStore().queryData(queryMap);

		if (mData == null || mData.isEmpty()) {
			return DeleteFileStatus.DB_DOWNLOAD_RECORD_NOT_FOUND;
		}

		List list = (List) mData.get("data");

		if (list == null || list.isEmpty()) {
			return DeleteFileStatus.DB_DOWNLOAD_RECORD_NOT_FOUND;
		}

		Map mm = (Map) list.get(0);

		String filePath = convertToString(mm.get("filePath"));

		if (StringUtils.isNotEmpty(filePath)) {
			File file = new File(filePath);

			// The result of delete() is not checked, so a file that fails to delete still yields
			// NO_ERROR.
			if (file.exists() && !file.isDirectory()) {
				//noinspection ResultOfMethodCallIgnored
				file.delete();
			} else {
				status = DeleteFileStatus.FILE_NOT_FOUND_BUT_DB_FOUND;
			}
		} else {
			status = DeleteFileStatus.FILE_NOT_FOUND_BUT_DB_FOUND;
		}

		long downloadManagerID = convertToLong(mm.get("downloadManagerId"));

		DownloadManager downloadManager = (DownloadManager) mGeneralHandler.mContext.getSystemService(
				Context.DOWNLOAD_SERVICE);
		if (downloadManager != null) {
			downloadManager.remove(downloadManagerID);
		}

		String dbKey = convertToString(mm.get("id"));
		DocumentStoreManager.getLocalDataStore().deleteData(dbKey);

		return status;
	}

	/**
	 * Unlike downloadFile, this does no memory check and no URL validation beyond non-empty. Only
	 * the URL and an optional non-empty mime type reach the handler, in the bundle, and params is
	 * not attached.
	 */
	public Map<String, Object> downloadAndOpenFile(Map<String, Object> params) {
		HashMap<String, Object> returnMap = new HashMap<>();

		if (params == null || !params.containsKey(DOWNLOAD_FILE_URL)) {
			return getResponseMissingParameter();
		}

		String url = convertToString(params.get(DOWNLOAD_FILE_URL));
		if (StringUtils.isEmpty(url)) {
			return getGenericErrorResponseMap("Download URL must be empty!");
		}

		Bundle b = new Bundle();
		b.putString(DOWNLOAD_FILE_URL, url);
        if (params.containsKey(DOWNLOAD_FILE_MIME_TYPE)) {
            String mimeType = convertToString(params.get(DOWNLOAD_FILE_MIME_TYPE));
            if (StringUtils.isNotEmpty(mimeType)) {
                b.putString(DOWNLOAD_FILE_MIME_TYPE, mimeType);
            }
        }

		Message msg = Message.obtain(mGeneralHandler);
		msg.what = 205;
		msg.setData(b);
		mGeneralHandler.sendMessage(msg);

		return returnMap;
	}

	/**
	 * Returns the COLUMN_STATUS value of the DownloadManager row for this ID. It returns -1 when
	 * the service is unavailable, no row exists, or the column is missing. The cursor is closed on
	 * every path.
	 */
	public int getDownloadStatus(Context context, long downloadId) {
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		if (downloadManager == null) {
			return -1;
		}

		DownloadManager.Query downloadQuery = new DownloadManager.Query().setFilterById(downloadId);
		Cursor cursor = downloadManager.query(downloadQuery);

		if (cursor.moveToFirst()) {
			int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);

			if (statusIndex < 0) {
				cursor.close();
				return -1;
			}

			int status = cursor.getInt(statusIndex);
			cursor.close();
			return status;
		}

		cursor.close();
		return -1;
	}

	/**
	 * Maps a download to UNKNOWN, ERROR, PROGRESS, PAUSED or READY. A stored successful status
	 * returns READY without querying DownloadManager; otherwise the live status decides.
	 */
	public Map<String, Object> getDownloadStatus(Map<String, Object> params) {
		Map<String, Object> returnMap = new HashMap<>();
		String downloadId = convertToString(params.get(DOWNLOAD_FILE_DOWNLOAD_ID));
		Map<String, Object> queryMap = new HashMap<>();
		queryMap.put("typ", DOWNLOAD_KEY_FOR_LOCAL_DB);
		queryMap.put("k", downloadId);
		Map<String, Object> mData = DocumentStoreManager.getLocalDataStore().queryData(queryMap);

		// A result without a data key gives UNKNOWN, while a data list that is present but empty
		// gives ERROR.
		if (mData == null || !mData.containsKey("data")) {
			returnMap.put(DOWNLOAD_STATUS_KEY, "UNKNOWN");

			return returnMap;
		}

		List list = (List) mData.get("data");

		if (list == null || list.size() <= 0) {
			returnMap.put(DOWNLOAD_STATUS_KEY, "ERROR");

			return returnMap;
		}

		Map mm = (Map) list.get(0);
		// The stored value is converted through a double before the int, and the manager ID below
		// is converted the same way before the long.
		int downloadStatus = convertToInteger(convertToDouble(mm.get("downloadStatus")));

		if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
			returnMap.put(DOWNLOAD_STATUS_KEY, "READY");

			return returnMap;
		}

		long dId = convertToLong(convertToDouble(mm.get("downloadManagerId")));
		downloadStatus = getDownloadStatus(mGeneralHandler.mContext, dId);

		if (downloadStatus == DownloadManager.STATUS_FAILED) {
			returnMap.put(DOWNLOAD_STATUS_KEY, "ERROR");

			return returnMap;
		}

		// Both queued and running downloads are reported to the page as PROGRESS.
		if (downloadStatus == DownloadManager.STATUS_RUNNING || downloadStatus == DownloadManager.STATUS_PENDING) {
			returnMap.put(DOWNLOAD_STATUS_KEY, "PROGRESS");

			return returnMap;
		}

		if (downloadStatus == DownloadManager.STATUS_PAUSED) {
			returnMap.put(DOWNLOAD_STATUS_KEY, "PAUSED");

			return returnMap;
		}

		if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
			returnMap.put(DOWNLOAD_STATUS_KEY, "READY");

			return returnMap;
		}

		// Reached for -1 (no row or no service) and for any status not handled above.
		returnMap.put(DOWNLOAD_STATUS_KEY, "ERROR");

		return returnMap;
	}

	/**
	 * Returns the store's download records as they are, or a map with an empty data list, so the
	 * caller always finds a data key.
	 */
	public Map<String, Object> getDownloadsList(Map<String, Object> params) {
		Map<String, Object> returnMap = new HashMap<>();

		Map<String, Object> mData = DocumentStoreManager.getLocalDataStore().getData(DOWNLOAD_KEY_FOR_LOCAL_DB, 0L, 0L, null);

		if (mData == null || !mData.containsKey("data")) {
			returnMap.put("data", new ArrayList());

			return returnMap;
		}

		returnMap.putAll(mData);

		return returnMap;
	}
}
