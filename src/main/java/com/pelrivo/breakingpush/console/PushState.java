/*
 * Names the push and app events whose name() is sent as the state.
 */
package com.pelrivo.breakingpush.console;

@SuppressWarnings("unused")
public enum PushState {
    RECV,
    OPEN,
    DEL,
    IMG_BTN,
    BTN1,
    BTN2,
    BTN3,
    APP_OPEN,
    APP_CLOSE,
    ACTIVE;
}
