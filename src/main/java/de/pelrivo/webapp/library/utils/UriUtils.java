/*
 * Appends a query parameter to a URL string only when it is not already present with a non-empty
 * value.
 */
package de.pelrivo.webapp.library.utils;

import android.net.Uri;

import androidx.annotation.NonNull;

import org.apache.commons.lang3.StringUtils;

public class UriUtils {

    public static String addQueryParam(@NonNull String url, @NonNull String param, @NonNull String value) {

        if (StringUtils.isEmpty(url)) return url;

        Uri uri = Uri.parse(url);

        if (uri == null || StringUtils.isEmpty(param) || StringUtils.isEmpty(value)) return url;

        Uri.Builder uriBuilder = uri.buildUpon();

        if (!isQueryParamExists(uri, param)) {
            uriBuilder.appendQueryParameter(param, value);
        }

        return uriBuilder.build().toString();
    }

    public static boolean isQueryParamExists(Uri uri, String param) {

        // A parameter present with an empty value, like '?a=', counts as missing.
        if (param == null) return false;

        return StringUtils.isNotEmpty(uri.getQueryParameter(param));
    }
}
