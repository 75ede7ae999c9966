/*
 * Counts tick() calls within a time window. The first tick of a window posts a reset to zero after
 * the delay. tick() returns true once the count reaches the maximum before that reset runs.
 */
package com.melvalix.cinema.util;

import android.os.Handler;
import android.util.Log;

public class ContinueCounter {
	private final int _delay;
	private final int _max_count;
	private int _count = 0;
	private Handler _handler = new Handler();
	private Runnable _timer_checker = new Runnable () {
		@Override
		public void run() { synchronized (this) {
			Log.v(ContinueCounter.class.toString(), "COUNT ZERO.");
			_count = 0;
		} }
	};
	
	public ContinueCounter (int max_count, int delay) {
		_max_count = max_count;
		_delay = delay;
	}
	
	public boolean tick() { synchronized (this) {
		if (_count <= 0) {
			_handler.postDelayed(_timer_checker, _delay);
		}
		++ _count;
		Log.v(ContinueCounter.class.toString(), "COUNT (" + _count + "/" + _max_count + ")");
		// With max_count 3, the third tick inside one window returns true, and so does every later
		// tick until the reset.
		return _count >= _max_count;
	} }
}
