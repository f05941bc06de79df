/*
 * Declares one question for a screen; an answer of false means the screen keeps the back press.
 */
package com.tracker.android.app.core.listeners;

/**
 * A screen that may take the back press itself: true lets the host go back.
 */
public interface BackPressListener {

    boolean canGoBack();
}
