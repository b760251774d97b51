/*
 * Turns a JSON schedule response into ProgramInfo records. parse() takes the root object from the
 * JSONRequestParser base class, walks its "data" array and converts each entry with
 * handleProgram(). handleProgram() reads the id, service id, localized title and description, and
 * start and end times. It reformats the times into a day key, database strings and a display
 * string. A missing root or array gives an empty list, and an entry that throws is logged and
 * skipped while the rest are kept.
 */
package com.melrivia.audio.radio.controller;

import android.content.Context;

import com.melrivia.audio.radio.model.ProgramInfo;
import com.melrivia.audio.radio.utils.DateUtils;
import com.melrivia.audio.radio.utils.DebugLog;
import com.melrivia.audio.radio.utils.Utils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchedulesParser extends JSONRequestParser {
	private static final String TAG = "SchedulesParser";
	
	private final SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	private final SimpleDateFormat dbDateFormat = new SimpleDateFormat(DateUtils.FORMAT_CLIENT_DB_DATE);
	/**
	 * Day key without zero padding: single-digit months and days take one digit, so it does not
	 * match a zero-padded date string.
	 */
	private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-M-d");

	public SchedulesParser(String url, Context context) throws IOException,
			JSONException {
		super(url, context);
	}
	
	ProgramInfo handleProgram(JSONObject progObj) throws JSONException, ParseException {
        String progId = progObj.getString("id");
        String serviceId = progObj.getJSONObject("service").getString("id");
        String lang = "";
        
        JSONObject contentObj = progObj.getJSONObject("content");
        String progTitle = Utils.getLocalizedStringFrom(contentObj, "title", lang);
        String progDesc = Utils.getLocalizedStringFrom(contentObj, "description", lang);
        
        String progStartTime = progObj.getString("startTime");
        String progEndTime = progObj.getString("endTime");
        
        // A missing time key, or a string the pattern cannot read, throws, and parse() drops the
        // entry.
        Date startDate = apiDateFormat.parse(progStartTime);
        Date endDate = apiDateFormat.parse(progEndTime);
        
        ProgramInfo progInfo = new ProgramInfo();
        progInfo.id = progId;
        progInfo.title = progTitle;
        progInfo.description = progDesc;
        // The day, start and display time all come from startDate; only end uses endDate.
        progInfo.day = dayFormat.format(startDate);
        progInfo.start = dbDateFormat.format(startDate);
        progInfo.end = dbDateFormat.format(endDate);
        progInfo.displayTime = DateUtils.format(startDate, DateUtils.FORMAT_CLIENT_DISPLAY_DATE);
        // The station is the service id from the entry's own "service" object, not from the
        // request URL.
        progInfo.station = serviceId;
        return progInfo;
	}

	List<ProgramInfo> parse() {
		List<ProgramInfo> programList = new ArrayList<ProgramInfo>();
		
		JSONObject jsonObj = getRootObject();
        if (jsonObj == null) return programList;
        
        JSONArray dataList = jsonObj.optJSONArray("data");
        if (dataList == null) return programList;
        
        for (int i=0; i<dataList.length(); i++) {
            try {
                JSONObject programObj = dataList.getJSONObject(i);
                ProgramInfo progInfo = handleProgram(programObj);
                if (progInfo == null) continue;
                DebugLog.d(TAG, "Program #" + i + " added:" + progInfo.title);
                programList.add(progInfo);
            } catch (Exception e) {
            	DebugLog.d(TAG, "Program #" + i + " skipped: " + e.toString());
            }
        }
		return programList;
	}
}
