/*
 * Feeds a ListView with the sub-stations of one national station, building one cached row per
 * position with favorite and preview-play controls. Every row takes the parent station's icon and
 * the sub-station's short title. Favorite toggles rewrite the favorites list held by
 * APPSharedParams. Play taps update selectedPreviewStation and lastPreviewStation, reset the
 * previously playing row, then call onClickPlay, onClickResume or onClickPause, which a subclass
 * can override; play state in getView comes from the sub-regional preview player.
 */
package com.melrivia.audio.radio.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melrivia.audio.radio.media.AudioPlayer;
import com.melrivia.audio.radio.media.YLESubReginalPreviewMedia;
import com.melrivia.audio.radio.model.NationalStation;
import com.melrivia.audio.radio.model.RegionalStation;
import com.melrivia.audio.radio.service.ChanglePlayingChannelTool;
import com.melrivia.audio.radio.storage.APPSharedParams;
import com.melrivia.audio.radio.ui.viewbuilder.ItemStationRegional;
import com.melrivia.audio.radio.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 自定义地域电台列表适配器
 */
@SuppressLint("UseSparseArrays")
public class SubStationAdapter extends BaseAdapter {

	private NationalStation parentStation;
	private Activity ct;
	private APPSharedParams appParams;
	/**
	 * Position of the row last chosen for preview; -1 until the first play tap.
	 */
	private int selectedPreviewStation = -1;
	/**
	 * Position chosen before the current one; -2 means no play tap has happened yet.
	 */
	private int lastPreviewStation = -2;
	private Map<Integer, ItemStationRegional> itemMaps;

	public SubStationAdapter(Activity context, NationalStation parentStation, ChanglePlayingChannelTool broBoradcast) {
		ct = context;

		this.parentStation = parentStation;
		itemMaps = new HashMap<Integer, ItemStationRegional>();
		appParams = APPSharedParams.getInstance(context);

	}

	/**
	 * Hook called from onPlay with the new and previous positions, or the same position twice on
	 * the first play.
	 */
	public void onClickPlay(final int selectedPreviewStation,
			final int lastPreviewStation) {	
		
	}

	public void onClickResume(final int selectedPreviewStation,
			final int lastPreviewStation) {
	}

	public void onClickPause(int selectedPreviewStation,
			int lastPreviewStation) {

	}

	@Override
	public int getCount() {
		// A null parent station counts as an empty list.
		return (parentStation != null) ? parentStation.getSubStations().size()
				: 0;
	}

	@Override
	public String getItem(int position) {
		// Returns the sub-station title rather than the station object.
		return parentStation.getSubStations().get(position).getTitle();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so the row callbacks can capture it; since rows are cached, they keep the station
		// that held this position when the row was first built.
		final RegionalStation station = parentStation.getSubStations().get(position);
	    // Reuse the row first built for this position; convertView is ignored.
	    ItemStationRegional holder = itemMaps.get(position);
		if (holder == null) {
			holder = new ItemStationRegional(ct) {
				@Override
				public void onFavortite() {
					ArrayList<String> myFavorites = appParams.getMyFavorites();
					// Adds the id only once, so the saved list holds no duplicates.
					if (!myFavorites.contains(station.getServiceId())) {
						myFavorites.add(station.getServiceId());
						appParams.saveMyFavorites(myFavorites, ct);
					}
				}

				@Override
				public void onUnFavorite() {
					ArrayList<String> myFavorites = appParams.getMyFavorites();
					myFavorites.remove(station.getServiceId());
					appParams.saveMyFavorites(myFavorites, ct);
				}

				@Override
				public void onPlay() {
					// The debug tags 1, 2 and 3 mark the first-play, same-station and new-station
					// branches; for example, taps on rows 2 then 4 then 4 log 1, 3 and 2.
					if(lastPreviewStation < 0) {
						//当首次播放电台的时候，上一个播放的电台就是本次电台。
						lastPreviewStation = itemPositionInListView;
						
						selectedPreviewStation = itemPositionInListView;
						DebugLog.d("YLEPlayer", "---onPlay 1");
						onClickPlay(itemPositionInListView, itemPositionInListView);
						
					}else {
						
						lastPreviewStation = selectedPreviewStation;
						selectedPreviewStation = itemPositionInListView;
						if(lastPreviewStation == selectedPreviewStation) {
							
							DebugLog.d("YLEPlayer", "---onPlay 2");
							//如果连续播放同一个节目，本次就是暂停或者继续。
							onClickResume(selectedPreviewStation, lastPreviewStation);
						}else {
							DebugLog.d("YLEPlayer", "---onPlay 3");
							//用户选择本次新的播放电台，所以，之前播放的电台界面需要恢复到Pause状态。
							setPlayerInPauseStatus(lastPreviewStation);
							onClickPlay(selectedPreviewStation, lastPreviewStation);
						}
					}
				}

				@Override
				public void onPause() {
					onClickPause(selectedPreviewStation,lastPreviewStation);
				}
			};
			holder.setPosOfListView(position);
			itemMaps.put(position, holder);
			
		}
		View itemView = holder.itemView;
		itemView.setTag(position);
		boolean isPlayingThisStation = false;
		// A row shows playing only while the sub-regional preview player is STARTED and this row
		// is the selected one.
		if(YLESubReginalPreviewMedia.getInstance().getState() == AudioPlayer.State.STARTED) {
			if(selectedPreviewStation == position){
				isPlayingThisStation = true;
			}else {
				isPlayingThisStation = false;
			}
		}
		holder.ivIcon.setBackgroundDrawable(parentStation.getStyle().getIcon());
		holder.tvText.setText(station.getShortTitle());
		ArrayList<String> myFavorites = appParams
						.getMyFavorites();
		holder.setFavoriteStatus(myFavorites.contains(station.getServiceId()));
		holder.setPlayerStatus(isPlayingThisStation);
		return itemView;

	}

	/**
	 * Does nothing for a position without a cached row, or whose row already shows playing.
	 */
	public void setPlayerInPlayStatus(int selectedPreviewStation) {
		ItemStationRegional currentPreviewItem = itemMaps.get(selectedPreviewStation);
		if(currentPreviewItem != null) {
			if(!currentPreviewItem.isPlayerInPlayStatus()) {
				currentPreviewItem.setPlayerStatus(true);
			}
		}
	}
	/**
	 * Does nothing for a position without a cached row, or whose row already shows paused.
	 */
	public void setPlayerInPauseStatus(int selectedPreviewStation) {
		ItemStationRegional currentPreviewItem = itemMaps.get(selectedPreviewStation);
		if(currentPreviewItem != null) {
			if(currentPreviewItem.isPlayerInPlayStatus()) {
				currentPreviewItem.setPlayerStatus(false);
			}
		}
	}
	
	/**
	 * 获取当前选中预览的地方电台位置
	 */
	public int getSelectedPreviewStation() {
		return selectedPreviewStation;
	}
	
}
