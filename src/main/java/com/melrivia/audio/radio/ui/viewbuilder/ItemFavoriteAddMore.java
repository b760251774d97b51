/*
 * Inflates the "add more" row of a favorites list, puts its icon, text and more image into public
 * fields for callers, and sets the text from a string resource.
 */
package com.melrivia.audio.radio.ui.viewbuilder;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrivia.audio.radio.R;

public class ItemFavoriteAddMore {

	public View itemView;

	public ItemFavoriteAddMore(Context context) {

		// Inflated without a parent, so the caller must attach itemView to a container, and the
		// root's layout parameters apply only once it is added.
		itemView = LayoutInflater.from(context).inflate(
				R.layout.item_mychannel_addmore, null);
		ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
		tvText = (TextView) itemView.findViewById(R.id.tv_text);
		ivMore = (ImageView) itemView.findViewById(R.id.iv_more);

        Resources res = context.getResources();
		tvText.setText(res.getString(R.string.item_text_add_more));
	}

	public ImageView ivIcon;
    public TextView tvText;
	public ImageView ivMore;
}
