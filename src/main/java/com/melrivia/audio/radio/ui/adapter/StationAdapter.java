/*
 * Feeds a ListView with station rows: national stations get a fresh row that opens a sub-station
 * screen for their service id, while regional stations get one cached row per position with
 * favorite and preview-play controls. Favorite toggles read and rewrite the favorites list held by
 * APPSharedParams. Play taps move selectedPreviewStation and lastPreviewStation, reset the
 * previously playing row through setPlayerInPauseStatus, then call onClickPlay, onClickResume or
 * onClickPause, which a subclass can override. getView redraws each regional row's play state from
 * the shared regional preview player.
 */
package com.melrivia.audio.radio.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melrivia.audio.radio.media.AudioPlayer;
import com.melrivia.audio.radio.media.YLERegionalPreviewMedia;
import com.melrivia.audio.radio.model.NationalStation;
import com.melrivia.audio.radio.model.RegionalStation;
import com.melrivia.audio.radio.service.ChanglePlayingChannelTool;
import com.melrivia.audio.radio.storage.APPSharedParams;
import com.melrivia.audio.radio.storage.ActivityTransmitParameters;
import com.melrivia.audio.radio.ui.activity.favoritesub.SubStations;
import com.melrivia.audio.radio.ui.viewbuilder.ItemStationNational;
import com.melrivia.audio.radio.ui.viewbuilder.ItemStationRegional;
import com.melrivia.audio.radio.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 自定义基站列表适配器
 */
public class StationAdapter extends BaseAdapter {

	private static final String TAG = "StationAdapter";
	
	private ArrayList<RegionalStation> stations;
	private Activity ct;
	private APPSharedParams appParams;
	/**
	 * Position of the row last chosen for preview; -1 until the first play tap.
	 */
	private int selectedPreviewStation = -1;
	/**
	 * Position chosen before the current one; its start value of -2, being below zero, marks that
	 * no play tap has happened yet.
	 */
	private int lastPreviewStation = -2;
	/**
	 * Holds the regional row built for each position, so getView reuses it and each row keeps its
	 * play and favorite views across redraws.
	 */
	private Map<Integer, ItemStationRegional> itemMaps;

	@SuppressLint("UseSparseArrays")
	public StationAdapter(Activity context, ArrayList<RegionalStation> stations,
			APPSharedParams appParams, ChanglePlayingChannelTool broBoradcast) {
		ct = context;
		this.appParams = appParams;
		itemMaps = new HashMap<Integer, ItemStationRegional>();

		this.stations = stations;
	}

	/**
	 * Hook called from onPlay with the new and previous preview positions, or with the same
	 * position twice on the very first play.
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
		// A null list counts as empty.
		return (stations != null) ? stations.size() : 0;
	}

	@Override
	public String getItem(int position) {
		// Returns the station title rather than the station object.
		return stations.get(position).getTitle();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RegionalStation station = stations.get(position);

		String title = station.getShortTitle();
		final String serviceId = station.getServiceId();
		Drawable icon =  station.getStyle().getIcon();

		View itemView = null;
		DebugLog.d(TAG, "Station: service=" + station.getServiceId() + ", title=\"" + station.getTitle() + "\"");
		if (station instanceof NationalStation) {
			// 国家基站界面
			ItemStationNational holder = new ItemStationNational(ct);
			itemView = holder.itemView;
			holder.ivIcon.setBackgroundDrawable(icon);
			
			holder.tvText.setText(title);
			
			holder.itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							gotoSubStationPage(serviceId);
						}
					});
		} else {
			// 地方基站界面
			ItemStationRegional holder = itemMaps.get(position);
			if (holder == null) {
				// Because the row is cached, these callbacks keep the serviceId of the station
				// that sat at this position when the row was first built.
				holder = new ItemStationRegional(ct) {

					@Override
					public void onFavortite() {
						ArrayList<String> myFavorites = appParams
								.getMyFavorites();
						// Adds the id only once, so the saved list holds no duplicates.
						if (!myFavorites.contains(serviceId)) {
							myFavorites.add(serviceId);
							appParams.saveMyFavorites(myFavorites, ct);
						}
					}

					@Override
					public void onUnFavorite() {
						ArrayList<String> myFavorites = appParams
								.getMyFavorites();
						// The list is saved even when the id was not in it.
						myFavorites.remove(serviceId);
						appParams.saveMyFavorites(myFavorites, ct);
					}

					@Override
					public void onPlay() {
						
						// Example: a first tap on row 3 sets both positions to 3 and calls
						// onClickPlay(3, 3); a later tap on row 5 makes last 3 and selected 5,
						// pauses row 3's view and calls onClickPlay(5, 3); tapping row 5 again
						// gives 5 and 5 and calls onClickResume.
						if(lastPreviewStation < 0) {
							//当首次播放电台的时候，上一个播放的电台就是本次电台。
							lastPreviewStation = itemPositionInListView;
							selectedPreviewStation = itemPositionInListView;
							
							onClickPlay(itemPositionInListView, itemPositionInListView);
							
						}else {
							
							lastPreviewStation = selectedPreviewStation;
							selectedPreviewStation = itemPositionInListView;
							if(lastPreviewStation == selectedPreviewStation) {
								
								//如果连续播放同一个节目，本次就是暂停或者继续。
								onClickResume(selectedPreviewStation, lastPreviewStation);
							}else {
								
								//用户选择本次新的播放电台，所以，之前播放的电台界面需要恢复到Pause状态。
								setPlayerInPauseStatus(lastPreviewStation);
								onClickPlay(selectedPreviewStation, lastPreviewStation);
							}
						}
					}

					@Override
					public void onPause() {
						onClickPause(selectedPreviewStation,
								lastPreviewStation);
					}
				};
				holder.setPosOfListView(position);
				itemMaps.put(position, holder);
			}
			itemView = holder.itemView;
			itemView.setTag(position);
			boolean isPlayingThisStation = false;
			// A row shows playing only while the regional preview player is STARTED and this row
			// is the selected one; in any other state every row is drawn paused.
			if(YLERegionalPreviewMedia.getInstance().getState() == AudioPlayer.State.STARTED) {
				if(selectedPreviewStation == position){
					isPlayingThisStation = true;
				}else {
					isPlayingThisStation = false;
				}
			}
			holder.ivIcon.setBackgroundDrawable(icon);
			holder.tvText.setText(title);
			ArrayList<String> myFavorites = appParams.getMyFavorites();
			holder.setFavoriteStatus(myFavorites.contains(serviceId));
			holder.setPlayerStatus(isPlayingThisStation);
		}

		return itemView;
	}
	private void gotoSubStationPage(String serviceId) {
		Intent it = new Intent(ct, SubStations.class);
		// The service id travels under the NATIONAL_STATION_NAME extra key.
		it.putExtra(ActivityTransmitParameters.NATIONAL_STATION_NAME, serviceId);
		ct.startActivity(it);
	}
	/**
	 * Does nothing for a position that has no cached row, or whose row already shows playing.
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
	 * Does nothing for a position that has no cached row, or whose row already shows paused.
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
	
	public ArrayList<RegionalStation> getStations() {
		return stations;
	}
}
