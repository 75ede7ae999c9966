/*
 * Base activity that feeds its touch events to a GestureDetector and turns fast horizontal flings
 * into left or right swipe callbacks, ignoring other gestures. Subclasses override onToLeftSwipe
 * or onToRightSwipe, whose return value becomes the fling's result.
 */
package com.melvalix.cinema.widget;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melvalix.cinema.screen.MyContentActivity;

@Deprecated
public class GestureActivity extends Activity implements GestureDetector.OnGestureListener {
	/**
	 * Minimum horizontal travel in pixels between the down and up points.
	 */
	public static final int kMinimumPixelSizeForSwipe = 120; 
	/**
	 * Minimum horizontal fling speed, in pixels per second as GestureDetector reports it.
	 */
	public static final int kThresholdVelocityForSwipe = 200;
	
	private GestureDetector _gesture = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_gesture = new GestureDetector(this, this);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// Before onCreate creates the detector, touches are not consumed.
		return (_gesture != null ? _gesture.onTouchEvent(me) : false);
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Example: a fling from x=500 to x=300 at -800 px/s passes both checks (800 > 200, 200 >
		// 120) and becomes a left swipe with movex 200; a 100 px move is ignored at any speed.
		if (Math.abs(velocityX) > kThresholdVelocityForSwipe) {
			if (e1.getX() - e2.getX() > kMinimumPixelSizeForSwipe) {
				return onToLeftSwipe(Math.abs(e1.getX() - e2.getX()));
			}
			else if (e2.getX() - e1.getX() > kMinimumPixelSizeForSwipe) {
				return onToRightSwipe(Math.abs(e2.getX() - e1.getX()));
			}
		}
		
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/**
	 * The default only logs the distance and leaves the fling unconsumed.
	 */
	public boolean onToLeftSwipe(float movex) {
		Log.v(MyContentActivity.class.toString(), "Swipe left size: " + movex);
		
		return false;
	}
	
	public boolean onToRightSwipe(float movex) {
		Log.v(MyContentActivity.class.toString(), "Swipe right size: " + movex);
		
		return false;
	}
}
