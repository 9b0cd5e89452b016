/*
 * Declares an empty abstract base class with no members or methods.
 */
package com.pelrivo.breakingpush.console;

public abstract class ConsoleBase {

}
