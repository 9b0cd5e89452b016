/*
 * Holds the console's reply: an error code, a description and a user code.
 */
package com.pelrivo.breakingpush.console;

@SuppressWarnings("unused")
public class ConsoleResponse {

    public int error;
    public String errDescr;
    public String usercode;
}
