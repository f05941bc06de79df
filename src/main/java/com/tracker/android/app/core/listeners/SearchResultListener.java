/*
 * One callback, passed true when the search matched no vehicle.
 */
package com.tracker.android.app.core.listeners;

/**
 * Told whether the vehicle search found nothing.
 */
public interface SearchResultListener {

    void setNoSearchResult(boolean noResult);
}
