/*
 * Turns a station's JSON now-playing feed into a list of SongInfo records. parse() takes the root
 * object fetched by the JSONRequestParser base class and walks its "data" array. It hands each
 * entry to handleNowPlaying(), which keeps only entries of type "NowPlaying" and turns their start
 * time into a database string and a display string. A missing root or array gives an empty list.
 * An entry that fails to read is logged and dropped, and the rest are kept.
 */
package com.melrivia.audio.radio.controller;

import android.content.Context;

import com.melrivia.audio.radio.model.SongInfo;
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

public class NowPlayingParser extends JSONRequestParser {
	private static final String TAG = "NowPlayingParser";
	
	/**
	 * Reads the feed's timestamps: a date, a literal T, the time to the second and a numeric zone
	 * offset read by the Z letter.
	 */
	private final SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	private final SimpleDateFormat dbDateFormat = new SimpleDateFormat(DateUtils.FORMAT_CLIENT_DB_DATE);

	public NowPlayingParser(String url, Context context) throws IOException,
			JSONException {
		super(url, context);
	}

	SongInfo handleNowPlaying(JSONObject nowPlayingObj) throws JSONException, ParseException {
        SongInfo songInfo = null;
        
        // Entries of any other type give null, which parse() skips without logging; a missing
        // "type" key throws, and the entry is logged as skipped.
        if (!nowPlayingObj.getString("type").equals("NowPlaying")) return null;
        
        String startTimeStr = nowPlayingObj.getString("startTime");
        Date startDate = apiDateFormat.parse(startTimeStr);
        int delta = nowPlayingObj.getInt("delta");
        
        JSONObject contentObj = nowPlayingObj.getJSONObject("content");
        String title = Utils.getLocalizedStringFrom(contentObj,
				"title", ""); 
        // Only the first performer's name is kept; an empty or missing performer array throws, so
        // the whole entry is skipped.
        String performer = contentObj.getJSONArray("performer").getJSONObject(0).getString("name");
        String description = Utils.getLocalizedStringFrom(contentObj,
				"description", "");
        
        songInfo = new SongInfo();
        songInfo.title = title;
        // The same parsed start date feeds both starttime, in the database format, and
        // displaytime, in the display format.
        songInfo.starttime = dbDateFormat.format(startDate);
        songInfo.displaytime = DateUtils.format(startDate, DateUtils.FORMAT_CLIENT_DISPLAY_DATE);
        songInfo.performer = performer;
        songInfo.delta = delta;
        songInfo.description = description;

        return songInfo;
	}

	public List<SongInfo> parse() {
		List<SongInfo> songList = new ArrayList<SongInfo>();
		
		JSONObject jsonObj = getRootObject();
        if (jsonObj == null) return songList;
        
        JSONArray dataList = jsonObj.optJSONArray("data");
        if (dataList == null) return songList;
        
        for (int i=0; i<dataList.length(); i++) {
            try {
                JSONObject nowPlayingObj = dataList.getJSONObject(i);
                SongInfo songInfo = handleNowPlaying(nowPlayingObj);
                if (songInfo == null) continue;
                songList.add(songInfo);
            } catch (Exception e) {
            	DebugLog.d(TAG, "Nowplaying song #" + i + " skipped: " + e.toString());
            }
        }
		return songList;
	}
}
