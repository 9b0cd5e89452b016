/*
 * Declares an abstract class with no fields or methods; only subclasses can be instantiated.
 */
package com.pelrivo.media.library.service;

public abstract class PlayerServiceHelper {
}
