package com.melrivia.audio.radio.ui.activity.mainfragments;

import android.os.Bundle;

/**
 * The shoutbox page of the main screen, created for the chat channel of the home station.
 */
public class NinchatFragment extends FragmentShoutbox {

	private static final String ARG_CHANNEL_NAME = "channel_name";

	public static NinchatFragment newInstance(String channelName) {
		NinchatFragment fragment = new NinchatFragment();
		Bundle args = new Bundle();
		args.putString(ARG_CHANNEL_NAME, channelName);
		fragment.setArguments(args);
		return fragment;
	}
}
