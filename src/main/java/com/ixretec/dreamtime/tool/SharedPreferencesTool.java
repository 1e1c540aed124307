/*
 * Single shared wrapper over one private preferences file named by DreamKeys.DREAM, storing
 * strings and ints by key.
 */
package com.ixretec.dreamtime.tool;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesTool {
	private static SharedPreferencesTool instance;
	private Context context;

	private SharedPreferencesTool(Context context) {
		this.context = context;
	}

	public static synchronized SharedPreferencesTool getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// Only the application context is stored, so no activity is held; the instance is rebuilt
		// if a different application context is passed.
		if (instance == null || instance.context != appContext) {
			instance = new SharedPreferencesTool(appContext);
		}
		return instance;
	}

	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(DreamKeys.DREAM, Context.MODE_PRIVATE);
	}

	public void setLocalString(String key, String value) {
		// commit writes to disk synchronously on the calling thread.
		getPreferences().edit().putString(key, value).commit();
	}

	public String getLocalString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public void setLocalInt(String key, int value) {
		getPreferences().edit().putInt(key, value).commit();
	}

	public int getLocalInt(String key, int defValue) {
		return getPreferences().getInt(key, defValue);
	}
}
