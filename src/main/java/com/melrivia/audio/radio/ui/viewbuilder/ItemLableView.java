/*
 * Wraps a single TextView inflated from a layout and used as a label, with setters for its text,
 * visibility and text color.
 */
package com.melrivia.audio.radio.ui.viewbuilder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melrivia.audio.radio.R;

public class ItemLableView {

	public ItemLableView(Context cotext) {

		// The layout's root view must be a TextView, or this cast fails; it is inflated without a
		// parent.
		tvLable = (TextView) LayoutInflater.from(cotext).inflate(
				R.layout.layout_lable_title, null);
	}

	public void setLable(String lable) {
		tvLable.setText(lable);
	}

    public void hide(){
        tvLable.setVisibility(View.GONE);
    }

    public void show(){
        tvLable.setVisibility(View.VISIBLE);
    }
    public void setTheme(int color){
        tvLable.setTextColor(color);
    }

	public TextView tvLable;

}
