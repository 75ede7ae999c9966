/*
 * Pager adapter over a list of ready-made views. Each page is the list's view at that position: it
 * is added to the pager when instantiated and removed when destroyed. List edits followed by
 * notifyDataSetChanged add or drop pages through getItemPosition.
 */
package com.melvalix.cinema.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FilmContainerAdapter extends PagerAdapter {

	/**
	 * Either a new empty list or the caller's own list, so edits made on either side are seen by
	 * both.
	 */
	private final ArrayList<View> _layout_list;
	
	public FilmContainerAdapter() {
		_layout_list = new ArrayList<View>();
	}
	
	public FilmContainerAdapter(ArrayList<View> layout_list) {
		_layout_list = layout_list;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = null;
		
		// A position outside the list adds nothing and returns null.
		if (position >= 0 && position < _layout_list.size()) {
			v = _layout_list.get(position);
			container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	
	// 아답터의 전체 페이지 개수를 반환하는 메소드
	@Override
	public int getCount() {
		return _layout_list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem() 이 반환하는 값을 이 메소드의 파라미터인 object 값으로
		// 비교해서 같은 객체인지를 판단한다.
		return view == object;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// 목록에 없는 뷰는 POSITION_NONE 을 반환해서 notifyDataSetChanged() 호출 시 제거되도록 한다.
		int pos = _layout_list.indexOf(object);
		
		// indexOf gives -1 for a view no longer listed; a listed view reports its current index,
		// so a shifted view keeps its page.
		if (pos == -1) {
			pos = POSITION_NONE;
		}
		
		return pos;
	}
	
	public View getView(int index) {
		// Not range-checked; FilmContainer.getView checks the index before calling.
		return _layout_list.get(index);
	}
	
	public ArrayList<View> getViewList() {
		return _layout_list;
	}
	
	public void remove(int index) {
		if (index >= 0 && index < getCount()) {
			_layout_list.remove(index);
		}
	}
	
	public void addView(View v) {
		_layout_list.add(v);
	}
	
	public void addView(int index, View v) {
		_layout_list.add(index, v);
	}
}
