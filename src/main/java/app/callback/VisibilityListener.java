package app.callback;

/**
 * A single boolean setter carries the visibility state.
 */
public interface VisibilityListener {
    /**
     * @param isVisible true - if visible, false - otherwise.
     */
    void setVisible(boolean isVisible);
}
