/*
 * A frame layout that hosts an InterceptViewPager as its first child and turns it into a filmstrip
 * of views. On each size change the pager is sized to 4:3 of the container's inner height. Touches
 * anywhere on the container are shifted and redispatched to the pager. Page, scroll-state, size
 * and visibility changes are relayed to an optional Event. Pages live in a FilmContainerAdapter
 * created once by setupViewList, which must run after inflation has set the pager. Until then, the
 * page methods do nothing or return defaults.
 */
package com.melvalix.cinema.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melvalix.cinema.debug.Log4jWrapper;
import com.melvalix.cinema.util.MathUtil;

import java.util.ArrayList;

public class FilmContainer extends FrameLayout implements ViewPager.OnPageChangeListener {
	/** Show log message switch */
	public final static boolean kShowLogMessage = false;
	
	/** This is page margin in DIP-type. */
	private final static float kPageMargin = 40;
	
	/** Value unkonwn index status. */
	public final static int kUnknownIndex = -1;
	
	/**
	 * Centre of this container, recomputed on every size change; each touch gesture is shifted so
	 * that its down point lands here.
	 */
	private Point _center_pos = new Point();
	/**
	 * Position of the last ACTION_DOWN, kept for the whole gesture so that every later event gets
	 * the same offset.
	 */
	private Point _touch_down = new Point();
	
	private InterceptViewPager _pager = null;
	/**
	 * True while the pager is dragging or settling; only then does onPageScrolled invalidate.
	 */
	private boolean _needs_redraw = false;
	private FilmContainerAdapter _adapter = null;
	private Event _event = null;
	
	/**
	 * Pager size chosen in onSizeChanged, zero until the first layout; the pager's size listener
	 * compares against it.
	 */
	private int _child_view_width = 0;
	private int _child_view_height = 0;
	
	/** 페이저 크기가 이 컨테이너에서 정한 자식 뷰 크기와 같을 때만 크기 변경 이벤트를 전달한다. */
	private InterceptViewPager.OnSizeChangeListener _pager_size_change_listener =
			new InterceptViewPager.OnSizeChangeListener() {
		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			log("InterceptViewPager.onSizeChanged(w:" + w +", h:" + h + ")");
			// Forwards only once the pager has taken the size requested here, so sizes from before
			// setLayoutParams takes effect are not reported.
			if (_child_view_width == w && _child_view_height == h) {
				if (_event != null) {
					_event.onSizeChanged(w, h);
				}
			}
		}
	};
	
	public FilmContainer(Context context) {
		super(context);
		initializeViewGroup();
	}

	public FilmContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeViewGroup();
	}

	public FilmContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeViewGroup();
	}
	
	/**
	 * Shared by all three constructors; turning off child clipping lets pages outside the pager's
	 * bounds stay visible.
	 */
	private void initializeViewGroup() {
		// 페이지 지정 처리
		setClipChildren(false);
		
		// 소프트웨어 레이어 사용한다.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}
	
	@Override
	protected void onFinishInflate() {
		log("onFinishInflate()");
		
		try {
			// 맨 윗단의 자식 타입은 반드시 InterceptViewPager 타입이여야 한다.
			_pager = (InterceptViewPager) getChildAt(0);
			// A missing first child makes this call throw and a non-pager child makes the cast
			// throw; either way inflation fails with IllegalStateException.
			_pager.setOnPageChangeListener(this);
		} catch (Exception e) {
			throw new IllegalStateException(
					"The root child of " + FilmContainer.class.toString() +
					" must be a " + ViewPager.class.toString());
		}
	}
	
    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		log("onSizeChanged(w:" + w + ", h:" + h + ")");
				
		// Integer halves: a 801x601 container gives centre (400, 300).
		_center_pos.x = w / 2;
		_center_pos.y = h / 2;
		
		if (null != _pager) {
			// The height inside the vertical padding becomes the pager height.
			final int kSquareSize = getHeight() - getPaddingTop() - getPaddingBottom();
			
			ViewGroup.LayoutParams params = _pager.getLayoutParams();
			boolean is_adject = true;
			
			// 네모나게 만든다.
			if (is_adject) {
				// 높이를 기준으로 320:240 비율의 폭을 정한다.
				params.height = kSquareSize;
				// Width is 4:3 of the height, rounded: height 480 gives 320*480/240 = 640, and
				// 640.5 truncates to 640.
				params.width = (int) ((320f * params.height / 240f) + 0.5f);
			} else {
				params.height = kSquareSize;
				params.width = kSquareSize;
			}

			// Stored before setLayoutParams so the pager's size listener can recognise the
			// requested size.
			_child_view_width = params.width;
			_child_view_height = params.height;

			_pager.setLayoutParams(params);
		}
	}
    
    @Override
	protected void onVisibilityChanged(View changedView, int visibility) {
    	super.onVisibilityChanged(changedView, visibility);
    	
    	if (_event != null) {
    		_event.onVisibilityChanged(changedView, visibility);
    	}
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	log("onTouchEvent()");
    	
    	switch (ev.getAction()) {
    	// Only ACTION_DOWN records the anchor; move and up events reuse it.
    	case MotionEvent.ACTION_DOWN:
    		_touch_down.x = (int) ev.getX();
    		_touch_down.y = (int) ev.getY();
    		break;
    	}
    	
    	// Example: in an 800x600 container, a down at (100, 50) shifts the whole gesture by (300,
    	// 250), so the pager sees a drag starting at the centre with the same relative motion.
    	ev.offsetLocation(_center_pos.x - _touch_down.x, _center_pos.y - _touch_down.y);
    	
    	if (null != _pager) {
    		log("dispatchTouchEvent()");
    		// The pager's result decides whether the gesture is consumed; with no pager nothing
    		// is.
    		return _pager.dispatchTouchEvent(ev);
    	}
		return false;
	}
    
	@Override
	public void onPageScrollStateChanged(int state) {
		log("onPageScrollStateChanged(" + state + ")");
		// While the pager is not idle, every scroll step redraws this container so that
		// clipped-out neighbours repaint.
		_needs_redraw = (state != ViewPager.SCROLL_STATE_IDLE);
		
		if (_event != null) {
			_event.onChangeScrollState(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		log("onPageScrolled()");
		if (_needs_redraw) {
			invalidate();
		}
	}

	@Override
	public void onPageSelected(int position) {
		log("onPageSelected(" + position + ")");
		if (_event != null) {
			// Nothing is reported before setupViewList has created the adapter.
			if (_adapter != null) {
				_event.onChange(_adapter.getView(position), position);
			}
		}
	}
	
	/**
	 * @param e Event 핸들러 클래스 설정. null 참조 설정 시 해제.
	 * */
	public void setEvent(Event e) {
		_event = e;
	}
	
	public int getChildViewWidth() {
		return _child_view_width;
	}
	
	public int getChildViewHeight() {
		return _child_view_height;
	}

	public int getPageSize() {
		return _adapter != null ? _adapter.getCount() : 0;
	}
	
	public FilmContainerAdapter getAdapter() {
		return _adapter;
	}
	
	public ViewPager getViewPager() {
		return _pager;
	}
	
	public ArrayList<View> getViewList() {
		return _adapter != null ? _adapter.getViewList() : null;
	}
	
	public int getCurrentPage() {
		// Returns kUnknownIndex until inflation has set the pager.
		return (null != _pager) ? _pager.getCurrentItem() : kUnknownIndex;
	}
	
	public View getView() {
		final int kCurrentPage = getCurrentPage();
		
		return kCurrentPage != kUnknownIndex ? getView(kCurrentPage) : null;
	}
	
	public View getView(int index) {
		// The range check returns null for an index outside the list instead of letting the list
		// throw.
		return (null != _adapter) && (index >= 0 && index < _adapter.getCount()) ? 
				_adapter.getView(index) : null;
	}
	
	public void setPagingEnabled(boolean enable) {
		if (null != _pager) {
			_pager.setPagingEnabled(enable);
		}
	}
	
	public void removePage() {
		removePage(getCurrentPage());
	}
	
	public void removePage(int index) {
		if (_adapter != null && index >= 0 && index < _adapter.getCount()) {
			_adapter.remove(index);
			// The pager then asks getItemPosition for each page; the removed view is no longer
			// listed, gets POSITION_NONE and is destroyed.
			_adapter.notifyDataSetChanged();
		}
	}
	
	public void addPage(View v) {
		if (_adapter != null) {
			// Does nothing until setupViewList has created the adapter.
			_adapter.addView(v);
			_adapter.notifyDataSetChanged();
		}
	}
	
	public void addPage(int index, View v) {
		if (_adapter != null) {
			// The index is not checked here; ArrayList.add throws IndexOutOfBoundsException
			// outside 0..size.
			_adapter.addView(index, v);
			_adapter.notifyDataSetChanged();
		}
	}
	
	public void setCurrentPage(int index) {
		if (_adapter != null && index >= 0 && index < _adapter.getCount()) {
			// _pager is non-null whenever _adapter is, because setupViewList dereferences the
			// pager while creating the adapter.
			_pager.setCurrentItem(index, true);
		}
	}
	
	public void setCurrentPage(int index, boolean smooth_scroll) {
		if (_adapter != null && index >= 0 && index < _adapter.getCount()) {
			_pager.setCurrentItem(index, smooth_scroll);
		}
	}
	
	public void setupViewList(Activity a, ArrayList<View> layout_list) {
		log("setupViewList()");
		
		if (null == _adapter) {
			// The adapter keeps this list by reference, so later edits should go through addPage
			// or removePage to reach notifyDataSetChanged.
			_adapter = new FilmContainerAdapter(layout_list);
			_pager.setAdapter(_adapter);
			// Keeps every page alive off screen, using the page count at setup time; pages added
			// later do not raise this limit.
			_pager.setOffscreenPageLimit(_adapter.getCount());
			// Uses MathUtil's static density factor; unless setDipConvertConstant ran first, the
			// factor is 1 and the margin is 40 px.
			_pager.setPageMargin(MathUtil.convertDipToPixel(kPageMargin));
			_pager.setClipChildren(false);
			_pager.setOverScrollMode(InterceptViewPager.OVER_SCROLL_NEVER);
			// Size events reach Event only after this registration.
			_pager.setOnSizeChangeListener(_pager_size_change_listener);
		} else {
			// A second call keeps the existing adapter and only logs.
			Log4jWrapper.fatal(
					FilmContainer.class.toString() +
					".setupFragmentList(): " +
					FilmContainerAdapter.class.toString() + " is null."
			);
		}
	}
	
	private static void log(String msg) {
		// kShowLogMessage is a compile-time false, so no message is emitted.
		if (kShowLogMessage) {
			Log.d(FilmContainer.class.toString(), msg);
		}
	}
	
	/**
	 * Callbacks relayed from this container and its pager, delivered only while an Event is set.
	 */
	public interface Event {
		public void onSizeChanged(int w, int h);
		public void onVisibilityChanged(View changedView, int visibility);
		public void onChange(View v, int position);
		public void onChangeScrollState(int state);
	}
}
