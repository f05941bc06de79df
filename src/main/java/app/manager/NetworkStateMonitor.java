/*
 * Answers whether the device has a connected active network and fans out connectivity changes to
 * registered StateChecker listeners. The constructor registers a NetworkChangeReceiver with the
 * application context for connectivity and service-state broadcasts. notifyListeners calls
 * isEnabled on each listener, notifyListenersOffline calls isChecked, and both share one throttle,
 * so neither runs within 1000 ms of the last run of either.
 */
package app.manager;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.callback.StateChecker;
import receiver.NetworkChangeReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NetworkStateMonitor {
	/**
	 * Time in milliseconds of the last notification that went through; the initial -1 lets the
	 * first call pass.
	 */
	private long lastCheckTime;
	
	private IntentFilter filter;

	private ConnectivityManager connectivityManager;

	/**
	 * No removal exists and duplicates are kept, so a listener added twice is notified twice.
	 */
	private List<StateChecker> listeners;

	public NetworkStateMonitor(Context context) {

		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		lastCheckTime = -1;
		listeners = new ArrayList<StateChecker>();
		filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("android.intent.action.SERVICE_STATE");
		// Registered for the life of the process; the receiver notifies the registry's monitor.
		context.getApplicationContext().registerReceiver(new NetworkChangeReceiver(), filter);
	}

	public void addListener(StateChecker listener) {
		listeners.add(listener);
	}

	public boolean isConnected() {
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		return (info != null && info.isConnected());
	}

	/**
	 * Gives the same answer as isConnected; no further reachability check is made.
	 */
	public boolean isOnline() {
		if (!isConnected()) {
			return false;
		}

		return true;
	}

	public void notifyListeners() {

		// Example: notifyListeners at 5000 ms followed by notifyListenersOffline at 5600 ms drops
		// the second call, since 600 < 1000.
		if (System.currentTimeMillis() - lastCheckTime < 1000L) {
			return;
		}

		lastCheckTime = System.currentTimeMillis();
		
		for (StateChecker observer : listeners) {
			observer.isEnabled();
		}
	}
	
	public void notifyListenersOffline() {

		if (Calendar.getInstance().getTimeInMillis() - lastCheckTime < 1000L) {
			return;
		}

		lastCheckTime = Calendar.getInstance().getTimeInMillis();
		
		for (StateChecker observer : listeners) {
			observer.isChecked();
		}
	}

}
