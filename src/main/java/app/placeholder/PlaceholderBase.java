/*
 * Declares an empty abstract class with no members of its own.
 */
package app.placeholder;

public abstract class PlaceholderBase {

}
