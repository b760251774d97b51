/*
 * Wraps the static comScore analytics API: initialize sets context, app name, publisher secret and
 * pixel URL, and each send method re-reads the pixel URL from Config before starting or viewing.
 */
package com.melrivia.audio.radio.comscore;

import android.content.Context;

import com.comscore.analytics.comScore;
import com.melrivia.audio.radio.model.Config;
import com.melrivia.audio.radio.utils.DebugLog;

import java.util.HashMap;

public class ComScore 
{
	protected static final String  TAG = "YLEComScore";
	private static final String SALT = "YOUR_COMSCORE_PUBLISHER_SECRET";

	public void initialize(Context appContext) {
		DebugLog.d(TAG, "Initializing comscore..");
		DebugLog.d(TAG, "pixelUrl=" + getPIXEL_URL());
        comScore.setAppContext(appContext);
        comScore.setAppName("Android-Radio");
        comScore.setPublisherSecret(SALT);
        comScore.setPixelURL(getPIXEL_URL());
    }

	public static void dumpLabels() {
		HashMap<String, String> labels = new HashMap<String, String>();
		labels.putAll(comScore.getLabels());
		DebugLog.d(TAG, labels.toString());
	}

	public void sendAppStartUpEvent() {
		comScore.setPixelURL(getPIXEL_URL());
		comScore.start();
	}
	
	public void sendViewAppliocationEvent(String pixlUrl, HashMap<String, String> map) {
		comScore.setPixelURL(getPIXEL_URL());
		comScore.view(map);
	}
	

	public String fomatURLValue(String value){
		// Drops & = / < > + , and backslash, then replaces anything outside letters, digits,
		// ÅÄÖåäö, dot, underscore, hyphen and space with an underscore, so "a&b!" becomes "ab_".
		String fomatedValue=value.replaceAll("[\\&\\=\\/\\<\\>\\+\\,\\\\]","");
		fomatedValue=fomatedValue.replaceAll("[^0-9A-Za-z\\.ÅÄÖåäö\\_\\-\\ ]","_");
		return fomatedValue;
	}
	
	public static String getPIXEL_URL()
	{
		String pixelUrl = Config.getComscoreUrl();
		
		//adding & or ? to url
		if (!pixelUrl.endsWith("?") &&
			!pixelUrl.endsWith("&")) {
			if (pixelUrl.indexOf('?') == -1)
				pixelUrl = pixelUrl + "?";
			else
				pixelUrl = pixelUrl + "&";
			
		}
		return pixelUrl;
	}

}
