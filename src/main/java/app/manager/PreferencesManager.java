/*
 * Wraps one private SharedPreferences file with typed getters and setters. Every put and clear
 * opens an editor, applies one change and calls commit, so the change is written before the call
 * returns. Missing keys read as null for strings and false for booleans.
 */
package app.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import util.Logger;

public class PreferencesManager {

	private final Context context;
	private SharedPreferences preferences;

	public PreferencesManager(Context context) {
		this.context = context;
		// The file name must stay spelled exactly as is, or
		// previously stored values are no longer found.
		this.preferences = context.getSharedPreferences("app_perference", Context.MODE_PRIVATE);
		Logger.log(this, "Init App Preference", Log.INFO);
	}

	/**
	 * Removes every key in the file, including orgidvalue, parentorgid and userroleid that the
	 * loaders put into their requests.
	 */
	public void clear() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}

	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public String getString(String key) {
		return preferences.getString(key, null);
	}

	public void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public void putInt(String key, int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public void putString(String key, String value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

}
