/*
 * Process-wide holder that lazily creates and then hands out one PreferencesManager, one
 * ServerConfig and one NetworkStateMonitor. Each getter builds its object from the context of its
 * first call and returns that same object afterwards, ignoring later contexts.
 * getDefaultConfigManager falls back on the context stored by setContext.
 */
package app.manager;

import android.content.Context;
import android.util.Log;

import util.Logger;

public class ManagerRegistry {

	private PreferencesManager preferencesManager;
	private ServerConfig configManager;
	private Context context;
	private static ManagerRegistry instance;
	private NetworkStateMonitor networkMonitor;

	private ManagerRegistry() {

	}

	/**
	 * Double-checked locking: only callers that find no instance take the class lock, and the
	 * inner check keeps two racing callers from building two registries.
	 */
	public static ManagerRegistry getInstance() {
		if (instance == null) {
			synchronized (ManagerRegistry.class) {
				if (instance == null) {
					instance = new ManagerRegistry();
				}
			}
		}

		return instance;
	}
	public synchronized NetworkStateMonitor getNetworkMonitor(Context context) {
		if (networkMonitor == null) {
			Logger.log(this, "getResourceManager::resource manager wasn't init yet. init.", Log.INFO);
			networkMonitor = new NetworkStateMonitor(context);
		}

		return networkMonitor;
	}
	public synchronized PreferencesManager getPreferencesManager(Context context) {
			if (preferencesManager == null) {
				Logger.log(this, "getPreferencesManager::preferences manager wasn't init yet. init.", 0);
				preferencesManager = new PreferencesManager(context);
			}

			return preferencesManager;
	}

	public synchronized ServerConfig getDefaultConfigManager() {

		// If no config manager exists yet and setContext was never called, a null context reaches
		// ServerConfig, whose constructor calls getResources on it and throws.
		return getConfigManager(context);
	}

	public synchronized ServerConfig getConfigManager(Context context) {

		if (configManager == null) {
			Logger.log(this, "getResourceManager::resource manager wasn't init yet. init.", Log.INFO);
			configManager = new ServerConfig(context);
		}

		return configManager;
	}
	
	public void setContext(Context context){
		this.context=context; 
	}

}
