/*
 * Declares an empty public class that holds no fields or methods.
 */
package de.pelrivo.webapp.library.views.webview;

public class InAppWebViewManager {

}
