/*
 * Supplies the four pages of a view pager from fragments that the constructor creates once and
 * keeps for the adapter's lifetime. Page 2 depends on the public isPlayingStationHasShoutbox flag:
 * when it is set, page 2 shows the chat fragment built for the home station's service id, and
 * otherwise the feedback fragment. getItemPosition reports which fragments no longer belong in
 * place under the current flag. The pager consults it when notifyDataSetChanged is called, so the
 * caller needs that call after changing the flag.
 */
package com.melrivia.audio.radio.ui.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melrivia.audio.radio.storage.APPData;
import com.melrivia.audio.radio.ui.activity.mainfragments.FragmentFavorite;
import com.melrivia.audio.radio.ui.activity.mainfragments.FragmentFeedback;
import com.melrivia.audio.radio.ui.activity.mainfragments.FragmentMore;
import com.melrivia.audio.radio.ui.activity.mainfragments.FragmentRadio;
import com.melrivia.audio.radio.ui.activity.mainfragments.FragmentShoutbox;
import com.melrivia.audio.radio.ui.activity.mainfragments.NinchatFragment;
import com.melrivia.audio.radio.utils.DebugLog;

public class MainPagerAdapter extends FragmentPagerAdapter {
    private static final String TAG = "MainPagerAdapter";

    /**
     * Public and read by getItem and getItemPosition on every call, so assigning it changes page 2
     * the next time the pager asks.
     */
    public boolean isPlayingStationHasShoutbox;
    private FragmentRadio fragmentRadio;
    private Fragment fragmentFeedback;
    private Fragment fragmentMyChannel;
    private NinchatFragment fragmentShoutbox;
    private Fragment fragmetnMore;

    public MainPagerAdapter(Activity activity, FragmentManager fragmentManager,
            boolean isPlayingStationHasShoutbox) {
        super(fragmentManager);
        DebugLog.d(TAG, "MainPagerAdapter() ==>");
        this.isPlayingStationHasShoutbox = isPlayingStationHasShoutbox;

        // Read only at construction, so the chat fragment stays bound to this service id even if
        // the home station changes later.
        String channelName = APPData.getHomeStation().getServiceId();

        fragmentRadio = new FragmentRadio();

        fragmentMyChannel = new FragmentFavorite();

        fragmentShoutbox = NinchatFragment.newInstance(channelName);

        fragmentFeedback = new FragmentFeedback();

        fragmetnMore = new FragmentMore();

        DebugLog.d(TAG, "<== MainPagerAdapter()");
    }

    @Override
    public Fragment getItem(int position) {
        // Position 1 gives favorites, 2 gives chat or feedback and 3 gives more; 0 and any
        // unmatched value fall to the radio fragment.
        switch (position) {
        case 1:
            return fragmentMyChannel;
        case 2:
            if (isPlayingStationHasShoutbox) {
                return fragmentShoutbox;
            } else {
                return fragmentFeedback;
            }
        case 3:
            return fragmetnMore;
        default:
            return fragmentRadio;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Returns POSITION_NONE for a FragmentFeedback while the flag is set, or for a
        // FragmentShoutbox while it is clear; every other object reports POSITION_UNCHANGED and
        // keeps its place.
        if ((isPlayingStationHasShoutbox && object instanceof FragmentFeedback)
                || (!isPlayingStationHasShoutbox && object instanceof FragmentShoutbox)) {
            // triggers fragment to be recreated
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public int getCount() {
        // Fixed at four to match the cases in getItem, so adding a page means changing both.
        return 4;
    }

    @Override
    public String getPageTitle(int position) {
        // Only position 0 has a title; every other page gets an empty string.
        switch (position) {
        case 0:
            return "Title 1";
        }
        return "";
    }

    public FragmentRadio getFragmentRadio() {
        return fragmentRadio;
    }

    public Fragment getFragmentMyChannel() {
        return fragmentMyChannel;
    }

    public NinchatFragment getFragmentShoutbox() {
        return fragmentShoutbox;
    }

    public Fragment getFragmentFeedback() {
        return fragmentFeedback;
    }

    public Fragment getFragmetnMore() {
        return fragmetnMore;
    }

    public boolean isPlayingStationHasShoutbox() {
        return isPlayingStationHasShoutbox;
    }
}
