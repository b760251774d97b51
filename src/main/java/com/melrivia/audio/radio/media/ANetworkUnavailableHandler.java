/*
 * Base for a network-unavailable callback, keeping a Context for subclasses to use.
 */
package com.melrivia.audio.radio.media;

import android.content.Context;

public abstract class ANetworkUnavailableHandler {
	protected Context ct;
	public ANetworkUnavailableHandler(Context context){
		ct =  context;
	}
	
	public abstract void onNetwerkUnavailable();
}
