/*
 * Reports whether something is enabled and whether it is checked.
 */
package app.callback;

public interface StateChecker
{
    boolean isEnabled();
    boolean isChecked();
}
