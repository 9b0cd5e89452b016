/*
 * Intercepts requests to open a new window in the WebView. When the user taps a link, the link's
 * URL goes to MainActivity's in-app browser with the default toolbar settings from SystemCommands.
 * Any other case, or any failure along the way, falls back to the default WebChromeClient
 * behaviour.
 */
package de.pelrivo.webapp.library.web.webview;

import android.os.Bundle;
import android.os.Message;
import android.webkit.WebChromeClient;

import de.pelrivo.webapp.library.activity.MainActivity;
import de.pelrivo.webapp.library.web.webbridge.commands.SystemCommands;

public class KonsoleWebChromeClient extends WebChromeClient {

	/**
	 * Builds the in-app browser arguments: the target url plus each default display flag defined
	 * in SystemCommands.
	 */
	private Bundle getBundle(String url) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putBoolean("showNavi", SystemCommands.APP_BROWSER_DEFAULT_SHOW_NAVI);
		bundle.putBoolean("showRefresh", SystemCommands.APP_BROWSER_DEFAULT_SHOW_REFRESH);
		bundle.putBoolean("showHome", SystemCommands.APP_BROWSER_DEFAULT_SHOW_HOME);
		bundle.putBoolean("showShare", SystemCommands.APP_BROWSER_DEFAULT_SHOW_SHARE);
		bundle.putBoolean("showClose", SystemCommands.APP_BROWSER_DEFAULT_SHOW_CLOSE);
		bundle.putBoolean("openLinksExtern", SystemCommands.APP_BROWSER_DEFAULT_OPEN_LINKS_EXTERN);
		return bundle;
	}


	@Override
	public boolean onCreateWindow(android.webkit.WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		try {
			android.webkit.WebView webview = view;
			// The hit-test result describes the element last touched, which is how the URL of the
			// tapped link is found.
			android.webkit.WebView.HitTestResult result = webview.getHitTestResult();
			// Only plain anchor links opened by a user gesture are redirected, so script-opened
			// windows go to the default handling.
			if (result.getType()==android.webkit.WebView.HitTestResult.SRC_ANCHOR_TYPE && isUserGesture) {
				String url = result.getExtra();
				if (url != null) {
					((MainActivity) view.getContext()).showInAppWebView(getBundle(url));
					return true;
				}
			}
		} catch (Exception e) {
			// This try-catch prevents the app from crashing if opening the in-app browser fails
			e.getMessage();
		}

		// Reached when the tap was not on a link, the URL was null, or an exception was caught,
		// for example when the view's context is not a MainActivity.
		return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
	}
}
