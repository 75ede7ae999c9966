package com.melvalix.cinema.widget;

import android.view.View;
import android.view.ViewGroup;

@Deprecated
/**
 * 이벤트 처리 못함. 버퍼 기능.
 * */
public class ViewAttacher {
	private final View _view;
	private ViewGroup _parent = null;
	private boolean _is_ready = false;
	private boolean _is_attach = false;
	
	public ViewAttacher(View attach_view) {
		_view = attach_view;
	}
	
	/** 부착 여부를 반환한다. */
	public synchronized boolean isAttach() {
		return _is_attach;
	}
	
	/**
	 * 부착 준비가 완료되었는지의 여부를 반환한다.
	 * {@link ViewAttacher#setReady(ViewGroup)} 메서드를 통해서 이 상태가 {@code true}가 된다.
	 * 이 상태는 {@link ViewAttacher#attach()} 이후에 원복되어있다.
	 * @return 부착 가능한 상태이면 {@code true}, 아니라면 {@code false}
	 * */
	public synchronized boolean isReady() {
		return _is_ready;
	}
	
	/**
	 * 뷰 부착 준비를 한다. 이 메서드를 통해서 뷰를 붙일 수 있는 상태로 만든다.
	 * 이 상태를 원복시키기 위해서는 {@link ViewAttacher#attach()}를하거나,
	 * 그렇지 않다면 {@link ViewAttacher#isReady()} 메서드를 통해서 이 상태를 판단해서
	 * {@link ViewAttacher#attach(ViewGroup.LayoutParams)}, {@link ViewAttacher#attach(int, int)} 메서드를 수행해야 한다.
	 * @param parent 부착할 부모 대상
	 * @see ViewAttacher#attach()
	 * @see ViewAttacher#attach(int, int)
	 * @see ViewAttacher#attach(ViewGroup.LayoutParams)
	 * */
	public synchronized void setReady(ViewGroup parent) {
		_parent = parent;
		_is_ready = true;
	}
	
	/**
	 * 부착한다. 이 메서드의 수행 결과로 인해 이 인스턴스 내부의 상태가 변화한다.
	 * 이 상태는 {@link ViewGroup#addView(View, int, int)} 메서드를 MATCH_PARENT 크기로 수행한다.
	 * */
	public synchronized void attach() {
		if (_parent != null && _is_ready) {
			_parent.addView(_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			_is_attach = true;
			_is_ready = false;
		}
	}
	
	/**
	 * 특정 길이를 구성해서 부착을 시킨다. {@link MathUtil#convertDipToPixel(float)} 메서드를 이용해서
	 * DIP 값을 {@code pixel-type} 값으로 변경해 줄 수 있다.
	 * 이 상태는 {@link ViewGroup#addView(View, int, int)} 메서드를 수행한다.
	 * @param width 길이
	 * @param height 높이
	 * @see MathUtil#convertDipToPixel(float)
	 * */
	public synchronized void attach(int width, int height) {
		if (_parent != null && _is_ready) {
			_parent.addView(_view, width, height);
			_is_attach = true;
			_is_ready = false;
		}
	}
	
	/**
	 * 뷰의 레이아웃이 정의된 구조체 형식을 이용해서 부착을 시킨다.
	 * 이 상태는 {@link ViewGroup#addView(View, android.view.ViewGroup.LayoutParams)} 메서드를 수행한다.
	 * @param params 부착할 뷰의 레이아웃 파라미터
	 * @see ViewGroup.LayoutParams
	 * */
	public synchronized void attach(ViewGroup.LayoutParams params) {
		if (_parent != null && _is_ready) {
			_parent.addView(_view, params);
			_is_attach = true;
		} else if (!_is_attach) {
			// Unlike the other attach overloads, an attach made when not ready also drops the
			// parent, unless the view is attached and remove() still needs it.
			_parent = null; _is_attach = false;
		}
		
		_is_ready = false;
	}
	
	
	/**
	 * 뷰를 삭제한다.
	 * */
	public synchronized void remove() {
		// Removes the view only if this instance attached it, but always resets to the initial
		// state.
		if (_parent != null && _is_attach) {
			_parent.removeView(_view);
		}
		
		_parent = null;
		_is_attach = false;
		_is_ready = false;
	}
}
