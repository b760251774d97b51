/*
 * Shows the "more" page for the current home station. It inflates the layout, sets the page title
 * and binds a MoreAdapter built from the activity and that station. Each of the station's
 * interactions is logged by index, type and name first; this logging does not change the list.
 */
package com.melrivia.audio.radio.ui.activity.mainfragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.model.RegionalStation;
import com.melrivia.audio.radio.storage.APPData;
import com.melrivia.audio.radio.ui.adapter.MoreAdapter;
import com.melrivia.audio.radio.utils.DebugLog;

public class FragmentMore extends Fragment {
	
	private static final String TAG = "FragmentMore";
	private Activity ct;
	private ListView listview;
	
	private RegionalStation playingStation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		DebugLog.d(TAG, "onCreateView() ==>");
		
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.page_more, null);
		ct = (Activity) view.getContext();
		
		playingStation = APPData.getHomeStation();
		
		DebugLog.d(TAG, "Playing station: " + playingStation.getServiceId());
		// Logging only.
		for (int i = 0; i < playingStation.getInteractions().size(); i++) {
			DebugLog.d(TAG, "interaction #" + i + " (" + playingStation.getInteractions().get(i).getType() + "): " +  playingStation.getInteractions().get(i).getName());
		}
		
		// get TextView object of page title. set a string resource as the page title.
		TextView tvPageTitle = (TextView) view.findViewById(R.id.ly_page_title);
		tvPageTitle.setText(R.string.page_title_more);		
		
		listview = (ListView) view.findViewById(R.id.list_more);		
		DebugLog.d(TAG, "Creating more adapter..");
		listview.setAdapter(new MoreAdapter(ct, playingStation));
			
		
		DebugLog.d(TAG, "<== onCreateView()");
		return view;
	}

}
