/*
 * Accumulates playing time across start and pause cycles: the inner StopWatch times one interval,
 * and pause or stop adds that interval to totals kept separately in whole seconds and in
 * milliseconds. seekto overwrites both totals and reset zeroes them.
 */
package com.melrivia.audio.radio.comscore;

public class Watch 
{
	private long watchTimeInSeconds = 0L;
	private long watchTimeInMillseconds = 0L;
	private StopWatch watch;

	public Watch() {
		watch = new StopWatch();
	}
	
	/**
	 * Leaves the inner stopwatch running if it was; only the totals go to zero.
	 */
	public void reset() {
		watchTimeInSeconds = 0L;
		watchTimeInMillseconds = 0L;
	}
	public void seekto(long s,long msec) {
		watchTimeInSeconds = s;
		watchTimeInMillseconds = msec;
	}

	public void start() {
		watch.start();
	}

	public void pause() {
		if (watch.running) {
			watch.stop();
			// Seconds are truncated per interval, so two 1500 ms intervals give 2 seconds but 3000
			// ms, and the two totals can disagree.
			watchTimeInSeconds += watch.getElapsedTimeSecs();
			watchTimeInMillseconds += watch.getElapsedTime();
		}
	}
	
	public void stop() {
		if (watch.running) {
			watch.stop();
			watchTimeInSeconds += watch.getElapsedTimeSecs();
			watchTimeInMillseconds += watch.getElapsedTime();
		}
	}

	public long getWatchTimeInSeconds() {
		return watchTimeInSeconds;
	}
	public long getWatchTimeInMillseconds() {
		return watchTimeInMillseconds;
	}

	public static void main(String[] args) {
		Watch s = new Watch();
		s.start();
		s.stop();
	}

	private class StopWatch {
		private long startTime = 0L;
		private long stopTime = 0L;
		private boolean running = false;
	
		/**
		 * Calling start while already running restarts the interval from now, so time since the
		 * previous start is not counted.
		 */
		public void start() {
			startTime = System.currentTimeMillis();
			running = true;
		}
	
		public void stop() {
			if (running) {
				stopTime = System.currentTimeMillis();
				running = false;
			}
		}
	
		public long getElapsedTime() {
			long elapsed;
			if (running) {
				elapsed = (System.currentTimeMillis() - startTime);
			} else {
				elapsed = (stopTime - startTime);
			}
			return elapsed;
		}
	
		public long getElapsedTimeSecs() {
			long elapsed;
			if (running) {
				elapsed = ((System.currentTimeMillis() - startTime) / 1000);
			} else {
				elapsed = ((stopTime - startTime) / 1000);
			}
			return elapsed;
		}
	}
}
