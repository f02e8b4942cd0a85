/*
 * A lazily created singleton over the default SharedPreferences of the game activity from
 * ICC_SDK_T, holding integer counters keyed by the TYPE_ constants.
 */
package com.melrodor.sdk.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melrodor.sdk.ICC_SDK_T;

public class PreferencesUtil {

	public static final String TYPE_TIME = "playtime";
	public static final String TYPE_COUNT = "playcount";
	private static final String SP_NAME = "icc_playtime";

	protected static PreferencesUtil _instance = null;
	protected static byte[] lockByte = new byte[0];
	private Activity activity;
	private SharedPreferences sp;

	/**
	 * The activity present on the first call is the one kept; later calls reuse that instance.
	 */
	public static synchronized PreferencesUtil getInstance() {
		if (_instance == null) {
			_instance = new PreferencesUtil(ICC_SDK_T.getInstance().getGameActivity());
		}
		return _instance;
	}

	protected PreferencesUtil(Activity act) {
		this.activity = act;
		this.sp = PreferenceManager.getDefaultSharedPreferences(act);
	}

	public synchronized boolean write(String key, int value) {
		SharedPreferences.Editor ed = this.sp.edit();
		// Adds to the stored total instead of replacing it, starting from 0: writing 30 twice
		// leaves 60.
		ed.putInt(key, sp.getInt(key, 0) + value);
		return ed.commit();
	}

	public int read(String key) {
		return this.sp.getInt(key, 0);
	}

	public synchronized boolean remove() {
		SharedPreferences.Editor ed = this.sp.edit();
		// Clears every key in the default preferences file, not only these counters.
		ed.clear();
		return ed.commit();
	}

}
