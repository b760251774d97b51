package com.melrivia.audio.radio.ui.viewbuilder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrivia.audio.radio.R;

/**
 * Holder for a row of the More page: its icon and name. It inflates the layout without a parent
 * and exposes its views as public fields for the caller to wire up.
 */
public class ItemMore {

	public View itemView;

	public ItemMore(Context context) {

		itemView = LayoutInflater.from(context).inflate(
				R.layout.item_more, null);
		ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
		tvText = (TextView) itemView.findViewById(R.id.tv_text);
	}

	public ImageView ivIcon;
	public TextView tvText;
}
