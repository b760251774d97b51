package com.melrivia.audio.radio.ui.viewbuilder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.media.DefaultNetwerkUnavailableHandler;
import com.melrivia.audio.radio.utils.Utils;

/**
 * This class represents a logic of quality bar and its components.
 * It can be used in UI in order to provide possibility to change a radio stream quality.
 *
 */
@SuppressLint("HandlerLeak")
public class LayoutQualityBar {

	/** Quality changed Handler */
	private QualityChangedHandler handler;
	
	/** Main container item view */ 
	public View itemView;
	
	/** Button low quality */
	public View btnLow;
	/** Button middle quality */
	public View btnMiddle;
	/** Button high quality */
	public View btnHigh;

    /**
     * Layout construction function.
     * 
     * @param context 		Context instance
     * @param vItem 		Main container item view
     */
    public LayoutQualityBar(Context context, View vItem) {
    	itemView = vItem;

    	// The no-argument Handler binds to the constructing thread's Looper, so the bar must be
    	// built on a thread that has one. Selection callbacks then run later, on that thread.
    	this.handler = new QualityChangedHandler();
    	
    	btnLow = vItem.findViewById(R.id.btn_low);
    	btnMiddle = vItem.findViewById(R.id.btn_middle);
    	btnHigh = vItem.findViewById(R.id.btn_high);

    	btnLow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without network, the selection is left unchanged and no callback is sent.
				if (!Utils.isNetworkAvailable(v.getContext())) {
					new DefaultNetwerkUnavailableHandler(v.getContext()).onNetwerkUnavailable();
				} else {
					// The buttons update at once. The quality callback is only queued, so it runs
					// after this click returns.
					setQualityInLowLevel();
					handler.sendEmptyMessage(QualityChangedHandler.MSG_QUALITY_LOW_SELECTED);
				}
			} // end onClick
		});
    	
    	btnMiddle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isNetworkAvailable(v.getContext())) {
					new DefaultNetwerkUnavailableHandler(v.getContext()).onNetwerkUnavailable();
				} else {
					setQualityInMiddleLevel();
					handler.sendEmptyMessage(QualityChangedHandler.MSG_QUALITY_MIDDLE_SELECTED);
				}
			} // end onClick
		});
    	
    	btnHigh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isNetworkAvailable(v.getContext())) {
					new DefaultNetwerkUnavailableHandler(v.getContext()).onNetwerkUnavailable();
				} else {
					setQualityInHighLevel();
					handler.sendEmptyMessage(QualityChangedHandler.MSG_QUALITY_HIGH_SELECTED);
				}
			} // end onClick
		});
    }

    /**
     * Empty hooks for subclasses. They are called from the handler, never directly by the click.
     */
    public void onLowQualitySelected() {		}
    public void onMiddleQualitySelected() {		}
    public void onHighQualitySelected() {		}
    
    /**
     * Set quality bar to the low level of quality.
     */
    public void setQualityInLowLevel() {
    	// Exactly one of the three buttons is selected after each setter.
    	btnLow.setSelected(true);
    	btnMiddle.setSelected(false);
    	btnHigh.setSelected(false);
    }

    /**
     * Set quality bar to the middle level of quality.
     */
    public void setQualityInMiddleLevel() {
    	btnLow.setSelected(false);
    	btnMiddle.setSelected(true);
    	btnHigh.setSelected(false);
    }

    /**
     * Set quality bar to the high level of quality.
     */
    public void setQualityInHighLevel() {
    	btnLow.setSelected(false);
    	btnMiddle.setSelected(false);
    	btnHigh.setSelected(true);
    }

    /**
     * This class represents the Handler which dispatches
     * quality selection messages to the selection callbacks.
     *
     */
    private class QualityChangedHandler extends Handler {

		/**
		 * Message codes. Any other what value is ignored.
		 */
		public static final int MSG_QUALITY_LOW_SELECTED = 1;
		public static final int MSG_QUALITY_MIDDLE_SELECTED = 2;
		public static final int MSG_QUALITY_HIGH_SELECTED = 3;
    	
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_QUALITY_LOW_SELECTED:
				onLowQualitySelected();
				break;
				
			case MSG_QUALITY_MIDDLE_SELECTED:
				onMiddleQualitySelected();
				break;
				
			case MSG_QUALITY_HIGH_SELECTED:
				onHighQualitySelected();
				break;
				
			default:
				break;
			}
			super.handleMessage(msg);
		}
    	
    }

}
