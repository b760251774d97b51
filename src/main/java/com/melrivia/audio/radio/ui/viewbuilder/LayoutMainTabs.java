/*
 * Builds a tab bar inside a given LinearLayout from five tab views plus a play/pause button placed
 * second. Clicks on four selectable slots are turned into a position that is passed to an
 * onTabChangeListener. Slot 2 is shared by the shoutbox and feedback views, and updateTabs decides
 * which one is visible and owns that slot. The play/pause button drives the shared YLEHomeMedia
 * player: it pauses, resumes, or prepares it from the stored favorite station and audio quality.
 * startPlayerAutomatically either starts a prepared player or readies the button for the user.
 */
package com.melrivia.audio.radio.ui.viewbuilder;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.media.AudioPlayer;
import com.melrivia.audio.radio.media.DefaultNetwerkUnavailableHandler;
import com.melrivia.audio.radio.media.YLEHomeMedia;
import com.melrivia.audio.radio.model.RegionalStation;
import com.melrivia.audio.radio.storage.APPData;
import com.melrivia.audio.radio.storage.APPSharedParams;
import com.melrivia.audio.radio.utils.DebugLog;
import com.melrivia.audio.radio.utils.Utils;

public class LayoutMainTabs{
	
	public LinearLayout vItem;
	private Resources res = null;	
	/**
	 * One weight-1 MATCH_PARENT params object is shared by every tab view and the player button.
	 */
	private LinearLayout.LayoutParams lp = null;
	public View tabHome, tabFavorite, tabShoutBox,tabFeedback,tabMore;
	/**
	 * Selectable slots by position are 0 home, 1 favorite, 2 shoutbox or feedback, and 3 more.
	 * These positions differ from child indexes in vItem, where the player button is child 1.
	 */
	public View[] tabs = new View[4];
	public LayoutMediaButton extraTab = null;
	private onTabChangeListener onTabChangeListener;
	/**
	 * Shared player singleton; addPlayer fetches the same instance again.
	 */
	private AudioPlayer homePlayer = YLEHomeMedia.getInstance();
	private final String LOG_TAG = "YLEPlayer";

	public LayoutMainTabs(Activity context, LinearLayout lyTabs) {	
		res = context.getResources();	
		vItem = lyTabs;
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		// Must run after res and lp are set, since building the tabs reads both.
		add5Tabs(vItem,context);
	}
	

	public AudioPlayer getHomePlayer(){
		return homePlayer;
	}
	
	/**
	 * Puts either the shoutbox or the feedback view into slot 2, hides the other, and rebinds the
	 * new slot's click listener so it selects position 2. Until this runs, both views are shown
	 * and slot 2 holds the shoutbox.
	 */
	public void updateTabs(boolean isPlayingStationHasShoutbox) {
		if (isPlayingStationHasShoutbox) {
			tabShoutBox.setVisibility(View.VISIBLE);
			tabFeedback.setVisibility(View.GONE);
			tabs[2] = tabShoutBox;
		}else {
			tabShoutBox.setVisibility(View.GONE);
			tabFeedback.setVisibility(View.VISIBLE);
			tabs[2] = tabFeedback;
		}
		tabs[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentTab(2);
			}
		});
	}

	/**
	 * Marks the slot selected, then notifies the listener if one is set. Positions outside 0..3
	 * throw ArrayIndexOutOfBoundsException before the listener is reached.
	 */
	public void setCurrentTab(int selectedTabPosition){
		updateTabsStatus(selectedTabPosition);
		if (onTabChangeListener != null) {		
			onTabChangeListener.onTabSelected(selectedTabPosition);
		}
	}	
	

	/**
	 * Clears the selected state on every child of the bar, the player button included, then sets
	 * it on the view in the given slot. For example, position 1 selects the favorite view, which
	 * is child 2.
	 */
	public void updateTabsStatus(int selectedTabPosition){
		
		View selectedTab = tabs[selectedTabPosition];
		int size = vItem.getChildCount();
	    for(int i = 0; i < size; i++) { 
	    	vItem.getChildAt(i).setSelected(false);
	    }
	    selectedTab.setSelected(true);
		
	}
	
	public onTabChangeListener getOnTabChangeListener() {
		return onTabChangeListener;
	}


	public void setOnTabChangeListener(onTabChangeListener onTabChangeListener) {
		this.onTabChangeListener = onTabChangeListener;
	}
	

	/**
	 * Creates all five tab views but wires only the four held in tabs; the feedback view gets its
	 * listener from updateTabs. The addView calls fix the child order as home, player, favorite,
	 * shoutbox, feedback, more.
	 */
	private void add5Tabs(LinearLayout lyTabs,Activity context){
		String tabTagHome = res.getString(R.string.tab_home);
		String tabTagFavorite = res.getString(R.string.tab_favorite);
		String tabTagShoutBox=res.getString(R.string.tab_shoutbox);
		String tabTagFeedback=res.getString(R.string.tab_feedback);
		String tabTagMore = res.getString(R.string.tab_more);
		
		
		tabHome = new ItemTab(context).createTabView(tabTagHome, R.drawable.tab_selector_home, R.drawable.tab_selector_bg);
		tabFavorite = new ItemTab(context).createTabView(tabTagFavorite, R.drawable.tab_selector_favorite,R.drawable.tab_selector_bg);
		tabShoutBox = new ItemTab(context).createTabView(tabTagShoutBox, R.drawable.tab_selector_shoutbox,R.drawable.tab_selector_bg);
		tabFeedback = new ItemTab(context).createTabView(tabTagFeedback, R.drawable.tab_selector_feedback,R.drawable.tab_selector_bg);
		tabMore = new ItemTab(context).createTabView(tabTagMore, R.drawable.tab_selector_more,R.drawable.tab_selector_bg);

		tabHome.setLayoutParams(lp);
		tabFavorite.setLayoutParams(lp);
		tabShoutBox.setLayoutParams(lp);
		tabFeedback.setLayoutParams(lp);
		tabMore.setLayoutParams(lp);
		
		tabs[0] = tabHome;
		tabs[1] = tabFavorite;
		tabs[2] = tabShoutBox;
		tabs[3] = tabMore;
		
		for (int i=0; i<tabs.length; i++) {
			// Copying i into a final local gives each listener its own position.
			final int fragmentIndex = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentTab(fragmentIndex);
				}
			});
		}
		lyTabs.addView(tabHome);
		// the player button sits between the home and favorite tabs
		addPlayer(vItem, context);
		lyTabs.addView(tabFavorite);
		lyTabs.addView(tabShoutBox);
		lyTabs.addView(tabFeedback);
		lyTabs.addView(tabMore);
	}
	
	
	/**
	 * The anonymous subclass replaces LayoutMediaButton's text and icon toggle, so a click here
	 * acts only on the player and leaves the label as it is.
	 */
	private void addPlayer(LinearLayout lyTabs, final Activity context){
		
		String[] btnString = {res.getString(R.string.btn_player_play),res.getString(R.string.btn_player_pause)};
		Drawable[] btnDrwable = {res.getDrawable(R.drawable.tab_player_play),res.getDrawable(R.drawable.tab_player_pause)};			

		homePlayer = YLEHomeMedia.getInstance();
		extraTab = new LayoutMediaButton(){	

			@Override
			public void onClickView() {
		    	try{
					// A started player is paused before the network check, so pausing works
					// offline. Resuming and fresh preparation need a network; with a network, a
					// PREPARING player leaves the click without effect.
					if (homePlayer.getState()==AudioPlayer.State.STARTED){
						DebugLog.d(LOG_TAG,"---user pause homePlayer manually");
						homePlayer.pause();	
					}else if (!Utils.isNetworkAvailable(ct)){
						new DefaultNetwerkUnavailableHandler(ct).onNetwerkUnavailable();
					}else if(homePlayer.getState()==AudioPlayer.State.PAUSED){
						DebugLog.d(LOG_TAG,"---user resume homePlayer manually");
						homePlayer.start();
					}else if(homePlayer.getState()!= AudioPlayer.State.PREPARING){
						DebugLog.d(LOG_TAG,"---user start homePlayer manually");
						prepareHomePlayer(context);
					}	
				}catch (Exception e){
					e.printStackTrace();
					prepareHomePlayer(context);
					DebugLog.d(LOG_TAG,"---homePlayer exception, start homePlayer manually");
				}				

			}	
		};
		
		// createTabView sets ct and attaches the click listener, so ct is set before onClickView
		// can run.
		extraTab.createTabView(context,btnString, btnDrwable);
		View tabView = extraTab.getTabView();
		tabView.setLayoutParams(lp);
	
		lyTabs.addView(tabView);
	}
	

	
	/**
	 * Starts the player only when it is already PREPARED. In any other state it enables the button
	 * icon and applies setStatusAsPlay, leaving playback to the user.
	 */
	public void startPlayerAutomatically(){
		if(homePlayer.getState()==AudioPlayer.State.PREPARED) {  			  			
			DebugLog.d(LOG_TAG,"---homePlayer prepared, start homePlayer programming");
			homePlayer.start();
		}else{
			DebugLog.d(LOG_TAG,"---homePlayer prepared, wating for user's operation");
			extraTab.enableController();
			extraTab.setStatusAsPlay();
		} 
	}
	
	/**
	 * ct must be an Activity whose Application is APPData, or the casts throw ClassCastException.
	 * Looks up the station from the stored favorite and records it as both the home and the global
	 * current station. It then pauses the player before handing it the station and quality.
	 */
	private void prepareHomePlayer(Context ct){
		APPSharedParams appParams = APPSharedParams.getInstance(ct);
    	APPData appData= (APPData) ((Activity)ct).getApplication();   
    	

		String myPlayingFavorite = appParams.getMyPlayingFavorite();
		RegionalStation station =appData.findStation(myPlayingFavorite);
		int quality = appParams.getAudioQuality();
		appData.setHomeCurrentPlayingStation(station);
		APPData.setYleCurrentPlayingStation(station);
		
		DebugLog.d(LOG_TAG, "---stop homePlayer programming");
		homePlayer.pause();
		homePlayer.setStation(ct, station, quality);
	}

	public LayoutMediaButton getExtraTab(){
		return extraTab;
	}
	
	public interface onTabChangeListener{
		public void onTabSelected(int position);
	}
	


}
