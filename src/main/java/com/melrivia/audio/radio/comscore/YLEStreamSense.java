/*
 * Holds one process-wide StreamSense tracker and feeds it playback events with labels attached.
 * initStreamSense must run first, because every send method returns silently while the tracker is
 * null. setProgram stores a station and its clip labels in static fields. Each send call then
 * re-applies the common labels and those clip labels through setLables, notifies the tracker with
 * the clip's labels and a non-negative position, and logs the merged label set. The version and
 * date helpers produce label values.
 */
package com.melrivia.audio.radio.comscore;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.comscore.streaming.StreamSense;
import com.comscore.streaming.StreamSenseEventType;
import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.model.RegionalStation;
import com.melrivia.audio.radio.utils.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class YLEStreamSense {

	public static final String TAG = "YLEStreamSense";
	private static StreamSense streamSense;
	private static RegionalStation program;
	private static HashMap<String, String> clipLabels;

	public static void initStreamSense() {
		streamSense = new StreamSense();
		streamSense.setPixelURL(ComScore.getPIXEL_URL());
	}

	public static void setProgram(RegionalStation station,
			HashMap<String, String> clipLabels) {
		program = station;
		YLEStreamSense.clipLabels = clipLabels;
	}

	public static void setLables(Context appContext) {
		// With no program set, the labels are left untouched, so events still go out with whatever
		// labels the tracker already holds.
		if (program != null) {
			HashMap<String, String> commonLabels = getCommonLabels(appContext);

			streamSense.setLabels(commonLabels);

			// These are the clip labels exactly as passed to setProgram; formatLabelsValue is not
			// applied here, so any sanitizing must happen before setProgram.
			streamSense.setClip(clipLabels);

		}
	}

	private static HashMap<String, String> getCommonLabels(Context appContext) {

		HashMap<String, String> theMap = new HashMap<String, String>();
		String yle_client;
		
		// The client label joins the device class, "radio" and the dot-free version, so
		// versionName "3.1.2" on a phone gives "androidphone.radio.312".
		if (appContext.getResources().getBoolean(R.bool.isUsingTabletUx))
			yle_client = "androidtab".concat(".radio.").concat(getVersionNameAsValue(appContext));
		else
			yle_client = "androidphone".concat(".radio.").concat(getVersionNameAsValue(appContext));

		theMap.put("name", "player.sivu");
		theMap.put("yle_client",yle_client);
		theMap.put("ns_type", "hidden");
		theMap.put("ns_st_mp", "YLE Radio Android");
		// Unlike yle_client, this value keeps the dots of the version name.
		theMap.put("ns_st_mv", getVersionName(appContext));

		
		return theMap;

	}

	public static HashMap<String, String> formatLabelsValue(
			HashMap<String, String> theMap) {
		HashMap<String, String> theFormattedMap = new HashMap<String, String>();
		// A null map yields an empty map rather than null.
		if (theMap != null) {
			for (String s : theMap.keySet()) {
				String label = theMap.get(s);
				label = fomat(label);
				theFormattedMap.put(s, label);
			}
		}
		return theFormattedMap;
	}

	/**
	 * Works in two passes. The first removes & = / < > + , and backslash outright. The second
	 * turns any character other than letters, digits, dot, underscore, hyphen, space or the listed
	 * Nordic letters into an underscore, so "Yle Puhe: news/sport" becomes "Yle Puhe_ newssport".
	 * The value must not be null.
	 */
	public static String fomat(String value) {
		value = value.replaceAll("[\\&\\=\\/\\<\\>\\+\\,\\\\]", "");
		value = value.replaceAll(
				"[^0-9A-Za-z\\.ÅÄÖåäöÄÖÅäöå\\_\\-\\ ]",
				"_");
		return value;
	}

	public static String getVersionNameAsValue(Context appContext) {
		// "unknown" is returned if the package lookup fails.
		String result = "unknown";

		try {
			PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(
					appContext.getPackageName(), 0);
			result = pInfo.versionName;
			// replaceAll takes a regex, so the dot is escaped to match literal dots only.
			result = result.replaceAll("\\.", "");

		} catch (PackageManager.NameNotFoundException e) {
			// ignore
		}
		return result;
	}

	public static String getVersionName(Context appContext) {
		String result = "unknown";

		try {
			PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(
					appContext.getPackageName(), 0);
			result = pInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			// ignore
		}
		return result;
	}

	public static String getBroadcastDate() {

		// Formats the current day as eight digits, year then month then day, using the device's
		// default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		Date d = new Date();

		return sdf.format(d);

	}

	public static String getYYYYMMDDDateString(Date current_date) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

		return sdf.format(current_date);

	}

	public static void dumpLabels() {

		HashMap<String, String> t = new HashMap<String, String>();
		// The maps are merged in this order, so on equal keys playlist labels override tracker
		// labels and clip labels override both.
		t.putAll(streamSense.getLabels());
		t.putAll(streamSense.getPlaylist().getLabels());
		t.putAll(streamSense.getClip().getLabels());
		DebugLog.d(TAG, t.toString());

	}

	
	public static void sendBuffering(Context appContext, long position) {
		if (streamSense == null)
			return;

		// correctPosition clamps negative positions to 0 before they reach the tracker.
		long pos = correctPosition(position);
		// Labels are re-applied before every notify, so each event carries the current program's
		// clip labels.
		setLables(appContext);
		streamSense.notify(StreamSenseEventType.BUFFER,
				streamSense.getClip().getLabels(), pos);
		DebugLog.d(TAG, "sendBuffering: positon=" + pos);
		dumpLabels();

	}

	public static void sendPlay(Context appContext, long position) {
		if (streamSense == null)
			return;

		long pos = correctPosition(position);
		setLables(appContext);
		streamSense.notify(StreamSenseEventType.PLAY,
				streamSense.getClip().getLabels(), pos);
		DebugLog.d(TAG, "sendPlay: positon=" + pos);
		dumpLabels();
	}

	public static void sendPause(Context appContext, long position) {
		if (streamSense == null)
			return;

		long pos = correctPosition(position);
		setLables(appContext);
		streamSense.notify(StreamSenseEventType.PAUSE,
				streamSense.getClip().getLabels(), pos);
		DebugLog.d(TAG, "sendPause: positon=" + pos);
		dumpLabels();
	}

	public static void sendEnd(Context appContext, long position) {
		if (streamSense == null)
			return;

		long pos = correctPosition(position);
		setLables(appContext);
		streamSense.notify(StreamSenseEventType.END,
				streamSense.getClip().getLabels(), pos);
		DebugLog.d(TAG, "sendEnd: positon=" + pos);
		dumpLabels();

	}

	/**
	 * Reports the same END event as sendEnd; only the log text differs.
	 */
	public static void sendDestory(Context appContext, long position) {
		if (streamSense == null)
			return;

		long pos = correctPosition(position);
		setLables(appContext);
		streamSense.notify(StreamSenseEventType.END,
				streamSense.getClip().getLabels(), pos);
		DebugLog.d(TAG, "sendDestory: positon=" + pos);
		dumpLabels();

	}

	/**
	 * For example, -1 becomes 0 and 5000 stays 5000.
	 */
	private static long correctPosition(long position) {
		return position >= 0 ? position : 0;
	}

}
