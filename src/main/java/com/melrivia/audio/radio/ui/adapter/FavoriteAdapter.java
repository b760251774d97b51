/*
 * Feeds a list view with favorite stations: the caller hands over the station list through
 * setItems, getCount sizes the list from it, and getView fills a recycled row holder with each
 * station's style icon and short title.
 */
package com.melrivia.audio.radio.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melrivia.audio.radio.model.RegionalStation;
import com.melrivia.audio.radio.ui.viewbuilder.ItemFavorite;

import java.util.List;

/**
 * View list adapter
 *
 */
public class FavoriteAdapter extends BaseAdapter {

    private Context ct;

    private List<RegionalStation> favorites;


    public FavoriteAdapter(Activity c) {
        ct = c;
    }

    /**
     * Keeps the caller's list reference and notifies no observers, so the caller calls
     * notifyDataSetChanged for the list to redraw.
     */
    public void setItems(List<RegionalStation> favorites) {
        this.favorites = favorites;
    }

    public List<RegionalStation> getFavorites() {
        return favorites;
    }

    @Override
    public int getCount() {
        return favorites != null ? favorites.size() : 0;
    }

    @Override
    public String getItem(int position) {
        // Returns the full title, while the rows display the short title.
        return favorites.get(position).getTitle();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ItemFavorite viewHolder;
        // A new row builds its holder and stores it as the view tag, and a recycled row reads it
        // back, so every row passed back here must carry an ItemFavorite tag.
        if (convertView == null) {
            viewHolder = new ItemFavorite(ct);
            convertView = viewHolder.itemView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemFavorite) convertView.getTag();
        }

        RegionalStation station = favorites.get(position);
        String name = station.getShortTitle();
        viewHolder.ivIcon.setBackgroundDrawable(station.getStyle().getIcon());
        viewHolder.tvText.setText(name);

        return convertView;
    }
}
