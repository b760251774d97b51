/*
 * Holds one lazily created AudioPlayer, built with true. getInstance and release lock the same
 * class monitor, so creating and releasing the player never overlap, and a failed release keeps
 * the instance.
 */
package com.melrivia.audio.radio.media;

public class YLERegionalPreviewMedia {
	
	  private static AudioPlayer instance;

	  	public static AudioPlayer getInstance(){		  			
	  		synchronized (YLERegionalPreviewMedia.class) {
	  			if(instance==null){
	  				instance = new AudioPlayer(true); 
	  			}			
	  			return instance;
	  		}
	  	}

	  	public static synchronized void release(){
	  		try {
				if(instance!=null){
					instance.release();
					instance = null;
				}
			} catch (Exception e) {
			} 	
	  	}
}
