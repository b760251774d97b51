/*
 * Shows the program currently playing on a station and up to two upcoming ones, read from a static
 * cache of the current program and up to ten future programs. loadFirstLoopProgramsFromDB fills
 * that cache synchronously. refreshProgramListView renders from the cache and starts background
 * AsyncTasks to reload the current program once it has ended and the future list once it is empty
 * or nearly used up. Both tasks replace the static fields from a background thread and render
 * their result on the UI thread in onPostExecute. Callers must put nextProgramItemsSize items into
 * nextProgramItems and at least one line into nextSectionLines first, since setTheme and the
 * refresh code index those lists directly.
 */
package com.melrivia.audio.radio.ui.viewbuilder;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;

import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.db.DBHelper;
import com.melrivia.audio.radio.model.ProgramInfo;
import com.melrivia.audio.radio.model.RegionalStation;
import com.melrivia.audio.radio.model.StationStyle;
import com.melrivia.audio.radio.utils.DateUtils;
import com.melrivia.audio.radio.utils.DebugLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class represents a logic of program list.
 * 
 *
 */
public class ListPrograms {

	private static final String TAG = "ListPrograms";
	
	public static final String LOG_TAG = new String("ProgramList");
	
	/**
	 * Row limit passed to getFuturePrograms, and the base of the near-empty threshold in
	 * refreshProgramListView.
	 */
	private static final int futureProgramsCachedSize = 10;
	/**
	 * Static, so every instance shares this cache; the load methods replace the list as a whole.
	 */
	private static ArrayList<ProgramInfo> futureProgramsCached = new ArrayList<ProgramInfo>();

    public ItemLableView playingLable;
    
    public	ItemSectionLine playingSectionLine, nextSectionLine;

    /**
     * Separators between upcoming items; with two items, only index 0 is ever used.
     */
    public ArrayList<ItemSectionLine> nextSectionLines;
    
    public	ProgramPlaying playingProgramItem;

    public ArrayList<ProgramNextOrPast> nextProgramItems;
    
    public final int  nextProgramItemsSize = 2;
    
    private static ProgramInfo playingProgram;
    
	/**
	 * Details view construction function.
	 * 
	 * @param ct
	 *            Activity instance
	 */
	public ListPrograms(Activity ct) {

        
        playingLable = new ItemLableView(ct);
        
        playingSectionLine = new ItemSectionLine(ct);
        nextSectionLine = new ItemSectionLine(ct);
        nextSectionLines = new ArrayList<ItemSectionLine>();
        
        playingProgramItem = new ProgramPlaying(ct);
        nextProgramItems = new ArrayList<ProgramNextOrPast>();

        playingLable.setLable(ct.getResources().getString(R.string.program_title_playing));
        
        //set list content
        playingLable.show();
        playingSectionLine.show();
        nextSectionLine.hide();
        
    }
    
    /**
     * The secondary text color is used as normal and the primary as line. The playing item
     * receives them in the order (line, normal), while upcoming items receive (normal, line).
     * Color.parseColor throws IllegalArgumentException on a string it cannot parse.
     */
    public void setTheme(StationStyle style){
    	
    	int normalColor = Color.parseColor(style.getSecondaryTextColor());
		int lineColor = Color.parseColor(style.getPrimaryTextColor());
		
        playingLable.setTheme(normalColor);
        
        playingProgramItem.setTheme(lineColor,normalColor);
        
        for (int i = 0; i < nextProgramItemsSize; i++) {
        	nextProgramItems.get(i).setTheme(normalColor,lineColor);
        }
    
    }
    
    /**
     * Runs both queries on the calling thread. The fields are reset first, so if a query throws,
     * the cache is left empty rather than holding the previous station's data.
     */
    public static void loadFirstLoopProgramsFromDB(DBHelper mDB,RegionalStation station){
    	DebugLog.d(TAG, "loadFirstLoopProgramsFromDB() ==>");
    	DebugLog.d(TAG, "serviceId = " + station.getServiceId());

    	playingProgram = null;
    	futureProgramsCached.clear();
    	
    	String nowStr = DateUtils.format(new Date(), DateUtils.FORMAT_CLIENT_DB_DATE);
    	
		playingProgram = mDB.getProgramByTime(station.getServiceId(), nowStr);
		futureProgramsCached = mDB.getFuturePrograms(station.getServiceId(), nowStr, futureProgramsCachedSize);
		
    	DebugLog.d(TAG, "<== loadFirstLoopProgramsFromDB()");
    }
    
    /**
     * Renders the cached current program first, then schedules reloads as needed; the tasks finish
     * later and redraw the rows they cover.
     */
    public void refreshProgramListView(DBHelper mDB,String playingChannel) {
    	
    	DebugLog.d(TAG, "refreshProgramListView() ==>");
    	
    	String nowStr = DateUtils.format(new Date(), DateUtils.FORMAT_CLIENT_DB_DATE);
    	Date now = new Date();
    	
    	boolean cachedDataRunOut = false;
    	
    	// Update playing views with cached data
    	updatePlayingView(playingProgram);
		// The current program counts as ended once now reaches or passes its end time.
		if (playingProgram != null) {
			Date end = DateUtils.parseDateFromString(playingProgram.end, DateUtils.FORMAT_CLIENT_DB_DATE);
			if (now.getTime() >= end.getTime()) {
				cachedDataRunOut = true;
			} else {
				cachedDataRunOut = false;
			}
		}

		if (playingProgram == null || cachedDataRunOut) {
			DebugLog.d(TAG, "Loading more playing programs from DB..");
			LoadPlayingProgramsFromDBTask loadPlayingProgramsFromDBTask = new LoadPlayingProgramsFromDBTask(playingChannel, mDB);
			loadPlayingProgramsFromDBTask.execute(nowStr);
		}

    	// Update future list view with cached data
		int index = updateFutureListView(futureProgramsCached, now);
		// index is one past the last cache entry examined. With ten cached programs whose first
		// seven have started, the scan adds entries 7 and 8 and returns 9, which is at least 8, so
		// the future list is reloaded. If entries 0 and 1 are upcoming, it returns 2 and the cache
		// is kept.
		if (index >= futureProgramsCachedSize - 2) {
			cachedDataRunOut = true;
		} else {
			cachedDataRunOut = false;
		}
		
		// A null or empty cache always reloads; updateFutureListView returned 0 for it without
		// touching the views.
		if (futureProgramsCached == null || futureProgramsCached.size() == 0 || cachedDataRunOut) {
			LoadFutureProgramsFromDBTask loadFutureProgramsFromDBTask = new LoadFutureProgramsFromDBTask(playingChannel, mDB);
			loadFutureProgramsFromDBTask.execute(nowStr);
		}
		DebugLog.d(TAG, "<== refreshProgramListView()");
    }

    private void updatePlayingView(ProgramInfo program) {
		if (program == null) {
			playingLable.show();
	    	playingSectionLine.show();
	        playingProgramItem.setProgramDefaultInfo();
		} else {
			playingLable.show();
	    	playingSectionLine.show();
	        playingProgramItem.setProgram(program);
		}
    }
    
    /**
     * Scans the cache in order, keeping programs that start after now until two are found, then
     * renders them. Returns the index after the last entry examined, or 0 when the cache is null
     * or empty; in that case the rows keep what they showed before.
     */
    private int updateFutureListView(ArrayList<ProgramInfo> cachedPrograms, Date now) {
    	int lastFutureIndex = 0;
		// Update future list view with cached data
		if (cachedPrograms != null && cachedPrograms.size() > 0) {
			ArrayList<ProgramInfo> futureProgramsInTime = new ArrayList<ProgramInfo>();
			for (lastFutureIndex = 0; lastFutureIndex < cachedPrograms.size() && futureProgramsInTime.size() < nextProgramItemsSize; lastFutureIndex++) {
				ProgramInfo p = cachedPrograms.get(lastFutureIndex);
				if (DateUtils.parseDateFromString(p.start, DateUtils.FORMAT_CLIENT_DB_DATE).getTime() > now.getTime()) {
					futureProgramsInTime.add(p);
				}
			}
			updateFutureListView(futureProgramsInTime);
		}
		return lastFutureIndex;
    }
    
    /**
     * Shows item i and its separator only when program i exists. For example, one program shows
     * item 0 and separator 0 and hides item 1. A null or empty list hides the upcoming header,
     * both items, and the separator.
     */
    private void updateFutureListView(List<ProgramInfo> programs) {
    	if (programs == null || programs.size() == 0) {
    		nextSectionLine.hide();
    		for (int i = 0; i < nextProgramItemsSize; i++) {
    			nextProgramItems.get(i).hide();
    			if (i < nextProgramItemsSize - 1) {
    				nextSectionLines.get(i).hide();
    			}
            }
    	} else {
            int size = programs.size();
            nextSectionLine.show();
            
            for (int i = 0; i < nextProgramItemsSize; i++) {
            	if (i<size && programs.get(i) != null) {
            		nextProgramItems.get(i).show();
            		if (i < nextProgramItemsSize - 1) {
            			nextSectionLines.get(i).show();
            		}
            		nextProgramItems.get(i).setProgram(programs.get(i));
            	} else {
            		nextProgramItems.get(i).hide();
            		if (i < nextProgramItemsSize - 1) {
                		nextSectionLines.get(i).hide();
            		}
            	}
            }
    	}
    }
    
    /**
     * Renders the given programs directly, without the start-time filter and without touching the
     * cache.
     */
    public void updateViews(ProgramInfo playingProgram, List<ProgramInfo> nextPrograms) {
    	updatePlayingView(playingProgram);
    	updateFutureListView(nextPrograms);
    }

    /**
     * Reloads the future cache for the channel from the time string passed to execute, then
     * renders the result filtered against the time at completion.
     */
    public class LoadFutureProgramsFromDBTask extends AsyncTask<String, Void, ArrayList<ProgramInfo>> {

    	private String playingChannel;
    	private DBHelper mDB;
    	
    	public LoadFutureProgramsFromDBTask(String playingChannel, DBHelper mDB) {
    		this.playingChannel = playingChannel;
    		this.mDB = mDB;
    	}
    	
		@Override
		protected ArrayList<ProgramInfo> doInBackground(String... params) {
			
			DebugLog.d(TAG, "Getting future programs from DB..");

			// params[0] is the time string given to execute. The cache is replaced, not cleared,
			// as the UI thread may be reading it.
			futureProgramsCached = mDB.getFuturePrograms(playingChannel, params[0], futureProgramsCachedSize);
	    	return futureProgramsCached;

		}
		
		@Override
		protected void onPostExecute(ArrayList<ProgramInfo> result) {
			// now is taken when the result arrives, so programs that started during the query are
			// skipped.
			Date now = new Date();
			updateFutureListView(result, now);
			super.onPostExecute(result);
		}
    }

    /**
     * Reloads the current program for the channel and shows it; a null result shows the default
     * info.
     */
    public class LoadPlayingProgramsFromDBTask extends AsyncTask<String, Void, ProgramInfo> {

    	private String playingChannel;
    	private DBHelper mDB;
    	
    	public LoadPlayingProgramsFromDBTask(String playingChannel, DBHelper mDB) {
    		this.playingChannel = playingChannel;
    		this.mDB = mDB;
    	}
    	
		@Override
		protected ProgramInfo doInBackground(String... params) {
			
			DebugLog.d(TAG, "Getting current program from DB..");

	    	String nowStr = DateUtils.format(new Date(), DateUtils.FORMAT_CLIENT_DB_DATE);
	    	
			// Ignores params and queries with its own freshly formatted time. The field goes from
			// the old program straight to the new one, as the UI thread may be reading it.
			playingProgram = mDB.getProgramByTime(playingChannel, nowStr);
	    	return playingProgram;
		}
		
		@Override
		protected void onPostExecute(ProgramInfo result) {
			updatePlayingView(result);
			super.onPostExecute(result);
		}
    }

}
