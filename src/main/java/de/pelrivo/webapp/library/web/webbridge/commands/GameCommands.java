/*
 * Starts a game by id through mGeneralHandler. The id must be present, non-empty and known to the
 * resource helper; after that the message (what 10001, obj id) is sent at once, or delayed when
 * the tracker is logged in.
 */
package de.pelrivo.webapp.library.web.webbridge.commands;

import android.os.Message;

import de.pelrivo.webapp.library.Application;
import de.pelrivo.webapp.library.interfaces.tracking.QuantyooTracking;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class GameCommands extends SubCommandInterface {

	private static final String WEBBRIDGE_COMMAND_GAME_START_UNITY_GAME = "startunitygame";

	private static final String TAG = "GameCommands";

	private Map<String, Object> startUnityGame(Map<String, Object> params) {
		Map<String, Object> mReturnMap = new HashMap<>();

		if (!params.containsKey("id")) {
			return getResponseMissingParameter("id");
		}

		String id = convertToString(params.get("id"), "");

		if (StringUtils.isEmpty(id)) {
			return getResponseEmptyParameter("id");
		}

		if (!Application.getResourceHelper().appHasGameWithId(id)) {
			// The error code here is the integer 404 rather than a string.
			mReturnMap.put("error", 404);
			mReturnMap.put("msg", "Game with id \'" + id + "\' not found");
			return mReturnMap;
		}

		QuantyooTracking tracking = Application.getInstance().getQuantyooTracker();

		Message msg = Message.obtain(mGeneralHandler);
		msg.what = 10001;
		msg.obj = id;

		// When credentials come back with error or code, message 10000 is posted at 100 ms and the
		// game at 200 ms, so the handler gets 10000 first. With valid credentials, the user
		// profile is updated and the game is delayed 100 ms.
		if (tracking.isLoggedIn()) {
			Map<String, Object> mCredentials = tracking.getQuantyooCredentials(mGeneralHandler.mContext, null);

			if (mCredentials.containsKey("error") || mCredentials.containsKey("code")) {
				mGeneralHandler.sendEmptyMessageDelayed(10000, 100);
				mGeneralHandler.sendMessageDelayed(msg, 200);
			} else {
				tracking.updateUserProfile(mGeneralHandler.mContext);
				mGeneralHandler.sendMessageDelayed(msg, 100);
			}
		} else {
			tracking.updateUserProfile(mGeneralHandler.mContext);
			mGeneralHandler.sendMessage(msg);
		}

		return mReturnMap;
	}

	@Override
	public Map<String, Object> handleSubCommand(String sVal, Map<String, Object> params) {
		String sValTmp = sVal.toLowerCase();

		switch (sValTmp) {
			case WEBBRIDGE_COMMAND_GAME_START_UNITY_GAME:
				return startUnityGame(params);

			default:
				return getResponseNotFound(sVal);
		}
	}
}
