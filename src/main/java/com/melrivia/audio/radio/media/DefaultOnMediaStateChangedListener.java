/*
 * Gives every media callback an empty body, so a listener can extend it and override only the
 * events it needs. It also adds onMediePlayed and onMediaCompletion, which the interface does not
 * declare.
 */
package com.melrivia.audio.radio.media;

import android.media.MediaPlayer;

public class DefaultOnMediaStateChangedListener implements IOnMediaStateChangedListener{

	@Override
	public void onMediaPause() {
		
	}

	@Override
	public void onMediaStart() {
		
	}
	
	@Override
    public void onMediaError(MediaPlayer mp, int what, int extra) {}
    @Override
    public void onMediaPrepared(MediaPlayer mp) {}
	@Override
	public void onMediaStartPrepare() {
		
	}

	@Override
	public void onMediaPrepareTimeOut() {
		
	}
	@Override
	public void onBuffered(MediaPlayer mp, int percent) {
		
	}

	@Override
	public void onMediaStop() {
		
	}
	public void onMediePlayed(){};

	public void onMediaCompletion(MediaPlayer mp) {
		
	}

}
