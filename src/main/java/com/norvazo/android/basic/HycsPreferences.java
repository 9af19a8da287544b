/*
 * Wraps Android SharedPreferences in two ways. An instance is bound to a private file specific to
 * one user, while the static helpers read and write single keys in the app's default preferences.
 * Each static setter commits at once. Changes made through an instance's editor persist only after
 * save(). UpdateService uses the update helpers to remember which package version was downloaded
 * and where it was saved.
 */
package com.norvazo.android.basic;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norvazo.android.business.User.HycsUser;

public class HycsPreferences {

	private String PrefName = "PREFS_PRIVATE";

	private SharedPreferences prefs = null;

	private SharedPreferences.Editor editor = null;

	/**
	 * The file name is the user name followed by "PREFS_PRIVATE", so a user named "abc" gets
	 * "abcPREFS_PRIVATE". With no user, the null name is concatenated as "null", so every caller
	 * without a user shares "nullPREFS_PRIVATE".
	 */
	public HycsPreferences(Context context, HycsUser user) {
		String userName = null;
		if (user == null || user.getUser() == null) {
			userName = null;
		} else {
			userName = user.getUser().getName();
		}
		String prefName = userName + PrefName;
		prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		// One editor is created per instance, and its pending changes are written only when save()
		// calls commit.
		editor = prefs.edit();
	}

	public void save() {
		if (editor != null)
			editor.commit();
	}

	public static String getUserName(Context context) {
		// When no name has been stored yet, this returns HycsUser.NOLOGINUSER.
		String userName = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("userName", HycsUser.NOLOGINUSER);
		return userName;
	}

	public static void setUserName(Context context, String name) {
		SharedPreferences p = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = p.edit();
		editor.putString("userName", name);
		// commit writes synchronously on the calling thread; its boolean result is ignored here
		// and in the other setters.
		editor.commit();
	}

	public static void setAudioEffect(Context context, String type, String value) {
		SharedPreferences p = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = p.edit();
		editor.putString(type, value);
		editor.commit();
	}

	public static String getAudioEffect(Context context, String type) {
		String value = PreferenceManager.getDefaultSharedPreferences(context)
				.getString(type, "");
		return value;
	}

	/**
	 * Before any download has been recorded this returns "", which never equals a real version, so
	 * UpdateService's reuse check fails and it downloads the package.
	 */
	public static String getUpdateVersion(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(UPDATEVERSION, "");
	}

	public static void setUpdateVersion(Context context, String version) {
		SharedPreferences p = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = p.edit();
		editor.putString(UPDATEVERSION, version);
		editor.commit();
	}

	public static String getUpdateFile(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(UPDATEFILE, "");
	}

	public static void setUpdateFile(Context context, String name) {
		SharedPreferences p = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = p.edit();
		editor.putString(UPDATEFILE, name);
		editor.commit();
	}

	/**
	 * These keys live in the default preferences. Methods above can use them before their
	 * declaration because method bodies run only after the class is initialized.
	 */
	private static final String UPDATEFILE = "updateFile";

	private static final String UPDATEVERSION = "UpdateVersion";

	// //////////下面是通用的set get key value/////////
	public static String getString_DefaultPreference(Context context, String key) {
		String value = PreferenceManager.getDefaultSharedPreferences(context)
				.getString(key, null);
		return value;
	}

	public static void setString_DefaultPreference(Context context, String key,
			String value) {
		SharedPreferences p = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = p.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static int getInt_DefaultPreference(Context context, String key) {
		// A missing key yields 0. SharedPreferences throws ClassCastException if the key holds a
		// non-int value.
		int value = PreferenceManager.getDefaultSharedPreferences(context)
				.getInt(key, 0);
		return value;
	}

	public static void setInt_DefaultPreference(Context context, String key,
			int value) {
		SharedPreferences p = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = p.edit();
		editor.putInt(key, value);
		editor.commit();
	}
}
