/*
 * Wraps an ImageView inflated from a layout and used as a section divider line, with visibility
 * and color setters.
 */
package com.melrivia.audio.radio.ui.viewbuilder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.melrivia.audio.radio.R;

public class ItemSectionLine {

	public ItemSectionLine(Context cotext) {
		ivLine = (ImageView) LayoutInflater.from(cotext).inflate(
				R.layout.layout_section_line, null);
	}

    public void hide(){
        ivLine.setVisibility(View.GONE);
    }

    public void show(){
        ivLine.setVisibility(View.VISIBLE);
    }

    public void setTheme(int color){
        // Sets the view's background color, not its image.
        ivLine.setBackgroundColor(color);
    }

	public ImageView ivLine;
}
