/*
 * Switches the JVM default locale and the activity's base resources to a given locale. When none
 * is passed, it falls back to the Finnish entry of a string-array resource.
 */
package com.melrivia.audio.radio.localization;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.storage.APPData;
import com.melrivia.audio.radio.utils.DebugLog;

import java.util.Locale;

public class LocalizationUtils {
	private static final String TAG = "LocalizationUtils";
	 public static void changeActivityLanguge(Activity ct, Locale mLocale){
		//default to Finnish when no locale is given
		 if(mLocale == null){
			 String[] SUPPORT_LAUGUAGE_STRING = ct.getResources().getStringArray(R.array.support_language_string);
			 // The array entry at APPData.LANGUAGE_FINNISH is used as a language code for the new
			 // Locale.
			 mLocale = new Locale(SUPPORT_LAUGUAGE_STRING[APPData.LANGUAGE_FINNISH]);
		 }
		 
	     DebugLog.d(TAG, "Changing activity language: " + mLocale.toString());
	     Locale.setDefault(mLocale);
	     Configuration config = ct.getBaseContext().getResources().getConfiguration();
	     DisplayMetrics metrics = ct.getBaseContext().getResources().getDisplayMetrics();
	     // The resource configuration is only rewritten when the locale differs, while
	     // Locale.setDefault above runs on every call.
	     if(!config.locale.equals(mLocale)) {
	          config.locale = mLocale;
	          ct.getBaseContext().getResources()
	               .updateConfiguration(config, metrics);
	     }
	}
}
