/*
 * Fetches the schedule of one station, sorts the programs with ProgramComparable and inserts them
 * into the database. A failure while building the URL, fetching, parsing or inserting is logged
 * and swallowed, so callers carry on even without fresh programs.
 */
package com.melrivia.audio.radio.controller;

import android.annotation.SuppressLint;
import android.content.Context;

import com.melrivia.audio.radio.db.DBHelper;
import com.melrivia.audio.radio.model.Config;
import com.melrivia.audio.radio.model.ProgramComparable;
import com.melrivia.audio.radio.model.ProgramInfo;
import com.melrivia.audio.radio.model.RegionalStation;
import com.melrivia.audio.radio.utils.DebugLog;

import java.util.Collections;
import java.util.List;

/**
 * Loads programs from server to DB.
 */

@SuppressLint("SimpleDateFormat")
public class ProgramLoader {
	private static final String TAG = "ProgramLoader";
	
	public static void requestPrograms2DB(RegionalStation station, DBHelper db, Context context) {
		DebugLog.d(TAG, "requestPrograms2DB() ==>");
		
		DebugLog.d(TAG, "======(GET PROGRAMS)=====>");
		try {
			
			DebugLog.d(TAG, "serviceId=" + station.getServiceId());
			
			String uriStr = Config.getCurrentProgramUrl();
			// Every "$ID" in the configured URL is replaced with the station's service id; the
			// same '?'-or-'&' query building used elsewhere then adds the app keys.
			uriStr = uriStr.replace("$ID", station.getServiceId());
			if (!uriStr.endsWith("?") && !uriStr.endsWith("&"))
				uriStr += (uriStr.indexOf('?') == -1 ? "?" : "&");
			uriStr += ("app_id=YOUR_SERVICES_APP_ID");
			uriStr += ("&app_key=YOUR_SERVICES_APP_KEY");
			SchedulesParser scheduleParser = new SchedulesParser(uriStr, context);
			
			List<ProgramInfo> programsList = scheduleParser.parse();
			
			DebugLog.d(TAG, "Got " + programsList.size() + " programs!");
			
			// Sorted in place before insertion, so the DB receives the programs in comparator
			// order.
			Collections.sort(programsList, new ProgramComparable());
			
			DebugLog.d(TAG, "Inserting programs to DB..");
			db.insertPrograms(programsList);

		} catch (Exception e) {
			DebugLog.d(TAG, "Getting programs failed.");
			e.printStackTrace();
		}
		DebugLog.d(TAG, "<======(GET PROGRAMS)=====");
		
		DebugLog.d(TAG, "<== requestPrograms2DB()");
	}
}
