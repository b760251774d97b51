package com.melrivia.audio.radio.ui.viewbuilder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrivia.audio.radio.R;

/**
 * Holder for a favorite station row: its icon and short title. It inflates the layout without a
 * parent and exposes its views as public fields for the caller to wire up.
 */
public class ItemFavorite {

	public View itemView;

	public ItemFavorite(Context context) {

		itemView = LayoutInflater.from(context).inflate(
				R.layout.item_mychannel, null);
		ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
		tvText = (TextView) itemView.findViewById(R.id.tv_text);
	}

	public ImageView ivIcon;
	public TextView tvText;
}
