package com.fenrotix.mitigation.view;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * View-based item source. getItem and getEmptyItem get a convertView that may be null; they must
 * then create a view, otherwise reconfigure the given one. getItem must never return null.
 */
public interface WheelViewAdapter {
	/**
	 * 위젯 아이템 개수
	 * @return 아이템 개수
	 */
	int getItemsCount();
	/**
	 * call by WheelView. 주어진 위치에 해당하는 뷰를 반환
	 * @param index 반환할 뷰 index
	 * @param convertView 재사용가능한 뷰. null일 수 있음.
	 * - 만일 null인 경우, 새로이 생성하여 반환. 아니면, 해당 view를 설정해서 반환.
	 * @param parent null일 수도 있음
	 * @return 반환된 index 지정된 VIEW. null이면 안됨.
	 */
	View getItem(int index, View convertView, ViewGroup parent);
	/**
	 * call by WheelView. adapter가 비어있을 때, FILLER로 표시할 empty view
	 * @param convertView 재사용가능한 뷰. null일 수 있음.
	 * - 만일 null인 경우, 새로이 생성하여 반환. 아니면, 해당 view를 설정해서 반환.
	 * @param parent null일 수도 있음.
	 * @return empty view
	 */
	View getEmptyItem(View convertView, ViewGroup parent);
	/**
	 * datasetobserver 추가
	 * @param observer the observer to be registered
	 */
	void registerDataSetObserver(DataSetObserver observer);
	/**
	 * {@link #registerDataSetObserver} 로 등록된 observer 해제
	 * @param observer the observer to be unregistered
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}
