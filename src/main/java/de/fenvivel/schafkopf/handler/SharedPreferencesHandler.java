/*
 * Wraps one private preferences file, named by PREFS_NAME, in typed put and get calls keyed by a
 * tag string. A constructor must first run with a non-null argument, because every other method
 * uses the static fields it fills. Each put stages one value on the shared editor and commits it
 * at once. The two remove methods open their own editor on the same file instead.
 */
package de.fenvivel.schafkopf.handler;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every instance shares the static context, editor and preferences; the context is the
 * application's, so no screen is kept alive through it.
 */
public class SharedPreferencesHandler {

	public static final String PREFS_NAME = "ZoiglPreferences";
	private volatile static Context context;
	private volatile static SharedPreferences.Editor editor;
	private volatile static SharedPreferences sharedPref;


	public SharedPreferencesHandler (Activity act)
	{
		// A null argument returns early and leaves the static fields as an earlier instance set
		// them; if none ever set them, later calls throw NullPointerException.
		if (act == null) return;
		context = act.getApplicationContext();
		sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// This one editor is reused by all four put methods, and commit() writes synchronously and
		// returns whether the write succeeded, a result these methods ignore.
		editor = sharedPref.edit();
	}

	public SharedPreferencesHandler (Context act)
	{
		if (act == null) return;
		context = act.getApplicationContext();
		sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = sharedPref.edit();
	}

	public void putString(String tag, String value)
	{
		editor.putString(tag, value);
		editor.commit();
	}

	public void putInt(String tag, int value)
	{
		editor.putInt(tag, value);
		editor.commit();
	}

	public void putFloat(String tag, float value)
	{
		editor.putFloat(tag, value);
		editor.commit();
	}

	public void putBoolean(String tag, boolean value)
	{
		editor.putBoolean(tag, value);
		editor.commit();
	}


	/**
	 * Each getter returns defaultValue when the tag is absent; a tag stored under a different type
	 * makes the platform throw ClassCastException.
	 */
	public String getString(String tag, String defaultValue)
	{
		return sharedPref.getString(tag, defaultValue);
	}

	public int getInt(String tag, int defaultValue)
	{
		return sharedPref.getInt(tag, defaultValue);
	}

	public float getFloat(String tag, float defaultValue)
	{
		return sharedPref.getFloat(tag, defaultValue);
	}

	public boolean getBoolean(String tag, boolean defaultValue)
	{
		return sharedPref.getBoolean(tag, defaultValue);
	}


	public void removeEntry(String tag)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(tag);
		editor.commit();
	}

	/**
	 * clear() wipes every key in the file, including the CONST keys below.
	 */
	public void removeAllEntries()
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}


	/**
	 * Each value equals its field name, except THEME and THEME_DYNAMIK, which map to mixed-case
	 * keys.
	 */
	public static class CONST{

		public static String WOECHENTLICHE_BENACHRICHTIGUNG = "WOECHENTLICHE_BENACHRICHTIGUNG";
		public static String DIALOG_BEWERTE_APP = "DIALOG_BEWERTE_APP";
		public static String WIDGET_NUR_FAVORITEN = "WIDGET_NUR_FAVORITEN";
		public static String FAVORITEN_FILTER = "FAVORITEN_FILTER";
		public static String FAVORITEN_BESONDERS_HERVORHEBEN = "FAVORITEN_BESONDERS_HERVORHEBEN";
		public static String THEME = "Theme";
		public static String THEME_DYNAMIK = "Theme_Dynamik";
	}


}
