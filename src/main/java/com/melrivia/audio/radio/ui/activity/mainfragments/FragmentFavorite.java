package com.melrivia.audio.radio.ui.activity.mainfragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.media.DefaultNetwerkUnavailableHandler;
import com.melrivia.audio.radio.model.RegionalStation;
import com.melrivia.audio.radio.service.ChanglePlayingChannelTool;
import com.melrivia.audio.radio.storage.APPData;
import com.melrivia.audio.radio.storage.APPSharedParams;
import com.melrivia.audio.radio.ui.activity.Splash;
import com.melrivia.audio.radio.ui.activity.favoritesub.Stations;
import com.melrivia.audio.radio.ui.adapter.FavoriteAdapter;
import com.melrivia.audio.radio.ui.viewbuilder.ItemFavoriteAddMore;
import com.melrivia.audio.radio.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Favorites tab: one row per favorite that still maps to an active station, plus a footer row that
 * opens the station picker.
 */
public class FragmentFavorite extends Fragment{
	
	private Activity ct;
	private View lyMain;
	private FavoriteAdapter adapter;
	private APPData appData;
	private APPSharedParams appParams;
	private ItemFavoriteAddMore itemAddMore;
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		lyMain = (ViewGroup) inflater.inflate(R.layout.page_mychannel, null);
		ct = (Activity) lyMain.getContext();
		appData = (APPData) ct.getApplication();
		appParams = APPSharedParams.getInstance(ct);
		
		setPagetTitle(lyMain);
		
		initListView();
				
		return lyMain;
	}

	private void setPagetTitle(View lyMain) {
		// get TextView object of page title. set a string resource as the page title.
		TextView tvPageTitle = (TextView) lyMain.findViewById(R.id.ly_page_title);
		tvPageTitle.setText(R.string.page_title_mychannels);		
	}
	
	
	/**
	 * Favorites are migrated before the list is rebuilt, so the list reads the already-rewritten
	 * service ids.
	 */
	public void onResume() {
		// Update favorites since some stations may have been replaced by others (changed serviceId).
		updateFavoritesWithNewStations();
		
		// Update data source of ListView about favorite stations.
		updateDataSourceOfListView();
		
		super.onResume();
	}
	
	
	
	/*----------- init ListView about favorite stations ---------*/
	
	
	private void initListView() {
		itemAddMore = new ItemFavoriteAddMore(ct);
		adapter = new FavoriteAdapter(ct);
		
		listView = (ListView) lyMain.findViewById(R.id.list_mychannel);
		
		listView.addFooterView(itemAddMore.itemView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnClickMyFavoriteItemListener());
				
		itemAddMore.itemView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				gotoStationsPage();
			}
		});
	}
	
	
	private class OnClickMyFavoriteItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes getFavorites() directly because the only extra row is a footer
			// after all items; adding a header would shift every index by one.
			int corectPos = position;

			RegionalStation s = adapter.getFavorites().get(corectPos);
			// Network is checked first, so nothing is saved or restarted while offline.
			if (!Utils.isNetworkAvailable(ct)) {
				(new DefaultNetwerkUnavailableHandler(ct)).onNetwerkUnavailable();
			} else if (appParams.isMyPlayingFavoriteChanged(s.getServiceId())) {
				// Save this favorite channel as the new playing channel and its language,
				// then start Splash.
				appParams.saveMyPlayingFavorite(s.getServiceId());
				appParams.setAPPLanguage(s.getLanguage());
				startActivity(new Intent(ct, Splash.class));
			} else {
				// Current playing channel is been selected, switch to 'HOME' tab.
				ChanglePlayingChannelTool tool = new ChanglePlayingChannelTool();
				tool.sendOpenHomeTabBoradcast(ct);
			}
		}	
	}
	
	
	
	
	private void gotoStationsPage() {
		Intent intent = new Intent(ct, Stations.class);
		startActivity(intent);
	}
	
	
	
	/* ------- Update list of favorites --------*/
	
	/**
	 * Update favorites.
	 */
	private void updateFavoritesWithNewStations() {
		
		ArrayList<String> myFavorites = appParams.getMyFavorites();
		ArrayList<String> newFavorites = new ArrayList<String>();
		RegionalStation s;
		String serviceId;
		
		// Each stored id is kept unless it has no active station and its inactive entry names a
		// replacement, e.g. [A, C] with A replaced by B becomes [B, C]. Order is kept, unknown ids
		// stay as they are, and if B was already a favorite it now appears twice.
		for (int i=0; i<myFavorites.size(); i++) {
			serviceId = myFavorites.get(i);
			
			if ( (s = appData.findStation(serviceId)) == null) {
				// s is null: this favorite station is inactive.
				// check by service id: see if there is a new station replace this station
				if ( (s = appData.findInactiveStation(serviceId)) != null) {
					// found in inactive station list
					if (s.getReplacedBy() != null)	serviceId = s.getReplacedBy();
				}
			}
			
			newFavorites.add(serviceId);
		}
		
		// The list is written back on every resume, even when no id changed.
		appParams.saveMyFavorites(newFavorites, ct);
	}
	
	
	
	/* ------- Favorite adapter ---------- */
	
	private void updateDataSourceOfListView() {
		// Ids with no active station are skipped here but stay in storage, so the list can be
		// shorter than the stored favorites.
		ArrayList<String> myFavorites = appParams.getMyFavorites();
		List<RegionalStation> stations = new ArrayList<RegionalStation>();
		for (int i = 0; i < myFavorites.size(); i++) {
			String serviceId = myFavorites.get(i);
			RegionalStation s = appData.findStation(serviceId);
			if (s != null) stations.add(appData.findStation(serviceId));
		}
		adapter.setItems(stations);
		adapter.notifyDataSetChanged();
		listView.invalidate();
	}
	

}
