/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.pelrivo.breakingpush.smartnotification;

public abstract class NotificationHolder {

}
