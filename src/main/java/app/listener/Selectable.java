/*
 * A marker interface with no methods; it only tags the types that implement it.
 */
package app.listener;

public interface Selectable {
}
