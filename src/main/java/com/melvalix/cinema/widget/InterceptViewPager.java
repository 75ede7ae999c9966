/*
 * Extends the support ViewPager in two ways. A switch, when off, stops it from intercepting or
 * consuming touch events, so pages cannot be swiped while children still get their touches. One
 * optional listener is told after each size change.
 */
package com.melvalix.cinema.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off, and which reports its size changes.
 */
public class InterceptViewPager extends ViewPager {
	/**
	 * When false, both touch methods return false without calling super.
	 */
	private boolean _paging_enabled = true;
	private OnSizeChangeListener _size_change_listener = null;

	public interface OnSizeChangeListener {
		public void onSizeChanged(int w, int h, int oldw, int oldh);
	}

	public InterceptViewPager(Context context) {
		super(context);
	}

	public InterceptViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		_paging_enabled = enabled;
	}

	public void setOnSizeChangeListener(OnSizeChangeListener listener) {
		_size_change_listener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Short-circuits: with paging off, super is never called, so the pager never starts
		// tracking a drag.
		return _paging_enabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return _paging_enabled && super.onTouchEvent(event);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The listener is told after the pager's own size handling; null means no listener is set.
		super.onSizeChanged(w, h, oldw, oldh);
		if (_size_change_listener != null) {
			_size_change_listener.onSizeChanged(w, h, oldw, oldh);
		}
	}
}
