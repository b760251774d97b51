/*
 * Builds the radio page for the playing station. The program list is always shown; the song list
 * is created only when the station has song info enabled. onCreateView creates these builders, and
 * onActivityCreated places their item views into lyContent, applies the station theme and starts a
 * Handler. That Handler refreshes programs from the database and songs by service id, rescheduling
 * itself every 30 seconds. Polling starts and stops through the page-selection hooks and stops in
 * onDestroy. One flag keeps at most one refresh chain running.
 */
package com.melrivia.audio.radio.ui.activity.mainfragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.db.DBHelper;
import com.melrivia.audio.radio.model.RegionalStation;
import com.melrivia.audio.radio.model.StationInteraction;
import com.melrivia.audio.radio.storage.APPData;
import com.melrivia.audio.radio.storage.APPSharedParams;
import com.melrivia.audio.radio.ui.viewbuilder.ItemSectionLine;
import com.melrivia.audio.radio.ui.viewbuilder.ListPrograms;
import com.melrivia.audio.radio.ui.viewbuilder.ListSongs;
import com.melrivia.audio.radio.ui.viewbuilder.ProgramNextOrPast;
import com.melrivia.audio.radio.ui.viewbuilder.SongNextOrPast;
import com.melrivia.audio.radio.utils.DebugLog;

@SuppressLint("HandlerLeak")
public class FragmentRadio extends Fragment {

	private String LOG_TAG = "FragmentRadio";	
	private DBHelper db;
	private APPSharedParams appParams;
	
	/**
	 * The program refresh uses the saved favorite service id as its key, while songs and the theme
	 * use the home station from APPData.
	 */
	private String playingChannel;
	private RegionalStation playingStation;
	
	private LinearLayout lyMain;
	private ImageView ivLogo;
	private LinearLayout lyContent;
	private View lyBrandBar;
	private ListPrograms programList;
	private ListSongs songList;	
	
	// Handler which refreshes the programs and songs every 30 seconds while polling.
	private RefreshContentHandler refreshHandler = new RefreshContentHandler();
	
	/**
	 * Polling starts and stops through these public hooks. Both do nothing if polling is already
	 * in the requested state.
	 */
	public void onPageSelected() {
		refreshHandler.startPolling();
	}
	
	public void onPageUnSelected() {
		refreshHandler.stopPolling();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.page_radio, null);
		Activity ct = (Activity) view.getContext();	
		
		lyMain = (LinearLayout)view.findViewById(R.id.ly_main);
		
		// create views		
		lyBrandBar = view.findViewById(R.id.ly_brand_bar);		
		ivLogo = (ImageView) view.findViewById(R.id.iv_logo);		
		
		lyContent = (LinearLayout)view.findViewById(R.id.ly_content);
		
		// Only the builders are created here. Their item views are added to the layout in
		// addContentView.
		programList = new ListPrograms(ct);
		
		appParams = APPSharedParams.getInstance(ct);
		db = APPData.getDb();

		playingChannel = appParams.getMyPlayingFavorite();
		playingStation = APPData.getHomeStation();
		
				
		// song list is shown only for stations with song info.
		if (playingStation.isSongInfoEnabled()) {
			// songList stays null for stations without song info, and every later use checks for
			// null first.
			songList = new ListSongs(ct);
		} 
		
		DebugLog.d(DebugLog.LOG_TAG_FRAGMENT, "---FragmentRadio.onCreateView");
		return view;
	}	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The content views must be added before polling starts, because refresh fills the item
		// lists that addContentView populates.
		addContentView();
		
		setEventOnBrandBar(playingStation);
		changeTheme(playingStation);
		
		// The first refresh is sent with no delay, so content appears as soon as the view is
		// ready.
		refreshHandler.startPolling();
	}
	
	
	
	@Override
	public void onDestroy() {
		DebugLog.d(DebugLog.LOG_TAG_FRAGMENT, "---FragmentRadio.onDestroy");
		// Stopping the poll removes any pending refresh message, so no refresh runs after the
		// fragment is destroyed.
		refreshHandler.stopPolling();
		super.onDestroy();
	}



	/**
	 * Margins are in pixels. lp1 is for labels, with a top gap of 20. lp2 is for items, with no
	 * vertical gap. lp3 and lp4 are for 1-pixel-high lines, and lp4 also adds a bottom gap of 20.
	 */
	private void addContentView() {
		Activity ct = getActivity();
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		
		lp1.setMargins(20, 20, 20, 0);
		lp2.setMargins(20, 0, 20, 0);
		lp3.setMargins(20, 20, 20, 0);
		lp4.setMargins(20, 20, 20, 20);		

		if (songList != null)
			lyContent.addView(songList.playingSongItem.lyItem);
		
		lyContent.addView(programList.playingLable.tvLable, lp1);
		lyContent.addView(programList.playingProgramItem.vItem, lp2);
		lyContent.addView(programList.playingSectionLine.ivLine, lp4);	

		// two next programs, separated by section lines
		int i;
		for (i=0; i<2; i++){
			// get(i) assumes the list was empty before the loop, so this method must run only once
			// per builder.
			programList.nextProgramItems.add(new ProgramNextOrPast(ct));
			lyContent.addView(programList.nextProgramItems.get(i).vItem, lp2);
			// With i taking the values 0 and 1, a section line is added only after the first next
			// program. The two programs get one separator between them, and nextSectionLine
			// follows the second.
			if (i<1){
				programList.nextSectionLines.add(new ItemSectionLine(ct));
				lyContent.addView(programList.nextSectionLines.get(i).ivLine, lp4); 
			}
		}			
	
		lyContent.addView(programList.nextSectionLine.ivLine, lp3);
		
		if (songList != null){
			lyContent.addView(songList.nextLable.tvLable, lp1);
			
			// two next songs
			for (i=0; i<ListSongs.nextItemsSize; i++) {
				// The number of song slots comes from ListSongs.nextItemsSize and
				// ListSongs.pastItemsSize, so the slot count and what refresh fills stay in step.
				songList.nextSongItems.add(new SongNextOrPast(ct));
				lyContent.addView(songList.nextSongItems.get(i).vItem, lp2);
			}
			lyContent.addView(songList.nextSectionLine.ivLine, lp3);
			lyContent.addView(songList.pastLable.tvLable, lp1);
			
			// three past songs
			for (i=0; i<ListSongs.pastItemsSize; i++) {
				songList.pastSongItems.add(new SongNextOrPast(ct));
				lyContent.addView(songList.pastSongItems.get(i).vItem, lp2);
			}
			lyContent.addView(songList.pastSectionLine.ivLine, lp3);
		}
	}	

	/**
	 * Refresh page view.
	 */
	private class RefreshContentHandler extends Handler {

		static final int REFRESH_MSG = 0; 

		/**
		 * This flag is true between startPolling and stopPolling, and refresh reschedules itself
		 * only while it is true.
		 */
		boolean isRefreshInPolling = false;
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == REFRESH_MSG) refresh();
			else super.handleMessage(msg);
		}
				
		/** Refresh view */
		private void refresh() {
			DebugLog.d(LOG_TAG, "refresh() ==>");
			
			DebugLog.d(LOG_TAG, "Refreshing programs view..");
			// Program data is read from the database each time, using playingChannel as the key.
			programList.refreshProgramListView(db, playingChannel);				
				
			if (songList != null) {
				DebugLog.d(LOG_TAG, "Refreshing now playing view..");
				songList.refreshSongsView(playingStation.getServiceId());				
			}

			// 30*1000 gives a 30000 ms delay. After stopPolling, the flag is false and the pending
			// message is removed, so the chain ends.
			if (isRefreshInPolling) sendEmptyMessageDelayed(REFRESH_MSG, 30*1000);
			
			DebugLog.d(LOG_TAG, "<=== refresh()");
		}
		
			
		
		
		/** Start refreshing the view periodically. */
		private void startPolling() {
						
			// Before onCreateView runs, programList is null, so a page-selection call that comes
			// early starts nothing.
			if ((!isRefreshInPolling) && (programList != null)) {
				isRefreshInPolling = true;		
				sendEmptyMessage(REFRESH_MSG);
			}			
		}

		/** Stop refreshing the view periodically. */
		private void stopPolling() {
			
			if (isRefreshInPolling) {
				isRefreshInPolling = false;
				removeMessages(REFRESH_MSG);
			}		
		}
	}

	
/*--------------------------------------------*/
/*------------- change theme --------------*/
	private void changeTheme(RegionalStation playingStation) {
		
		
		ivLogo.setBackgroundDrawable(playingStation.getStyle().getLogo());
		lyBrandBar.setBackgroundDrawable(playingStation.getStyle().getBrandbar());
		// Color.parseColor throws IllegalArgumentException if the style's color string cannot be
		// parsed.
		lyMain.setBackgroundColor(Color.parseColor(playingStation.getStyle().getBackgroundColor()));
		
		programList.setTheme(playingStation.getStyle());		
		if (songList != null)	songList.setTheme(playingStation.getStyle());		
	}
	
	
	
	
/*--------------------------------------------*/
	
	/**
	 * Open the station's home page when the brand bar is clicked.
	 */
	private void setEventOnBrandBar(final RegionalStation playingStation) {
		lyBrandBar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoStationHomeSite(playingStation);
			}
		});
	
	}

	private void gotoStationHomeSite(RegionalStation station) {
		// If the station has no homepage interaction, a click on the brand bar does nothing.
		StationInteraction i = station.getInteraction(StationInteraction.Type.HOMEPAGE);
		if (i != null) {
			String url = i.getURL();
			Intent intent = new Intent();
	        intent.setAction(Intent.ACTION_VIEW);   
	        intent.setData(Uri.parse(url));
	        this.startActivity(intent);  
		}		
	}
	
	
	
	
}
