/*
 * Inflates one tab view with an icon and a title and switches it between two states, each a text
 * and an icon taken from the arrays given to createTabView. A click anywhere on the view calls
 * onClickView, which subclasses may override. The base version flips between the two states by
 * comparing the current title text.
 */
package com.melrivia.audio.radio.ui.viewbuilder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrivia.audio.radio.R;

public class LayoutMediaButton {
	protected Context ct;
	protected View vItem;	
	private ImageView ivIcon;
	private TextView tvTitle;
	private String strPause,strPlay;
	private Drawable drawablePause, drawablePlay;
	private boolean isInPlayStatus;

	
    /**
     * Throws NullPointerException unless both arrays hold at least two entries. Play status shows
     * asText[1] with adIcons[0]; pause status shows asText[0] with adIcons[1]. Only the container
     * is clickable, so touches on the icon or title reach its listener.
     */
    public View createTabView(Context context,String[] asText,Drawable[] adIcons) {
    	
		ct = context;
		vItem = LayoutInflater.from(context).inflate(R.layout.layout_tabspec,null);
		
		ivIcon = (ImageView) vItem.findViewById(R.id.iv_icon);
		tvTitle = (TextView) vItem.findViewById(R.id.tv_title);	
	
		
		tvTitle.setVisibility(View.VISIBLE);
		if(asText!= null && asText.length >=2 && adIcons !=null && adIcons.length >=2){  
			drawablePause = adIcons[0];
			drawablePlay = adIcons[1];
			strPause = asText[1];
			strPlay = asText[0];

		}else{
			throw new NullPointerException();
		}
		
		vItem.setClickable(true);
		tvTitle.setClickable(false);
		ivIcon.setClickable(false);
  	
		vItem.setOnClickListener(new View.OnClickListener(){
	
			@Override
			public void onClick(View v) {
				onClickView();
			}     		
		});
		
		return vItem;
	}
    
    public View getTabView(){
    	return vItem;
    }
    
    public TextView getTvTitle(){
    	return tvTitle;
    }
    
    
    /**
     * Toggles by text: if the title equals the text shown in play status, it switches to the
     * pause-status text and icon, otherwise to the play-status ones. isInPlayStatus is left
     * unchanged.
     */
    public void onClickView() {
    	String currentStatus = tvTitle.getText().toString();
			
		if(strPause.equals(currentStatus)){
			if(tvTitle!= null){
				tvTitle.setText(strPlay);
			}
			if(ivIcon!= null){
				ivIcon.setImageDrawable(drawablePlay);
			}
		}else{
			if(tvTitle!= null){
				tvTitle.setText(strPause);
			}
			if(ivIcon!= null){
				ivIcon.setImageDrawable(drawablePause);
			}
		}
    }
    
    public void setStatusAsPlay(){
    	if(tvTitle!= null){
			tvTitle.setText(strPause);
		}
		if(ivIcon!= null){
			ivIcon.setImageDrawable(drawablePause);
		}
	
    	isInPlayStatus = true;
    }


  
    public void setStatusAsPause(){
    	if(tvTitle!= null){
			tvTitle.setText(strPlay);
		}
		if(ivIcon!= null){
			ivIcon.setImageDrawable(drawablePlay);
		}
    	isInPlayStatus = false;
      }
    
    
    /**
     * Only the icon's enabled state changes; the container stays clickable.
     */
    public void enableController(){
    	ivIcon.setEnabled(true);
    }
    
    public void disableController(){
    	ivIcon.setEnabled(false);
    }
    
    /**
     * Reflects the last setStatusAsPlay or setStatusAsPause call, and is false before either.
     */
    public boolean isInPlayStatus(){
    	return isInPlayStatus;
    }
	
}
