/*
 * Keeps its own lazily created AudioPlayer, built with true. release empties the slot so the next
 * getInstance builds a new one; if release throws, the exception is swallowed and the instance
 * stays set.
 */
package com.melrivia.audio.radio.media;

public class YLESubReginalPreviewMedia {
	
	private static AudioPlayer instance;

  	public static AudioPlayer getInstance(){		  			
  		synchronized (YLESubReginalPreviewMedia.class) {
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
