/*
 * Holds one lazily created AudioPlayer, built with false. release frees it and empties the slot,
 * so the next getInstance builds a new player; if release throws, the exception is swallowed and
 * the old instance stays.
 */
package com.melrivia.audio.radio.media;

public class YLEHomeMedia {
		
    	private static AudioPlayer instance;

    	public static AudioPlayer getInstance(){
    		synchronized (YLEHomeMedia.class) {
    			if(instance==null){
    				instance = new AudioPlayer(false);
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
