/*
 * Abstract class with no members, so it carries no state or behaviour.
 */
package app.camera.multires;

public abstract class EmptyHolder {}
