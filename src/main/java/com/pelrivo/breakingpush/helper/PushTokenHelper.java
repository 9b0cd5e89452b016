/*
 * Base type for helpers that fetch a push token; subclasses implement getPushToken.
 */
package com.pelrivo.breakingpush.helper;

public abstract class PushTokenHelper {
    protected static final String TAG = "PushTokenHelper";

    public abstract void getPushToken();

}
