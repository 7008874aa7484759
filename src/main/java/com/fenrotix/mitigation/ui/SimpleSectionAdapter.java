package com.fenrotix.mitigation.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list adapter and puts a section header before each run of items that share a section
 * title (from the Sectionizer). Items must already be ordered by section. Headers are not
 * clickable.
 */
public class SimpleSectionAdapter<T> extends BaseAdapter {
	private static final int VIEW_TYPE_SECTION_HEADER = 0;

	private final Context context;
	private final BaseAdapter listAdapter;
	private final int sectionHeaderLayoutId;
	private final int sectionTitleTextViewId;
	private final Sectionizer<T> sectionizer;
	/** One entry per row: the section title for a header, or null for an item. */
	private final List<String> rowTitles = new ArrayList<String>();
	/** For each row, the position in listAdapter (-1 for a header). */
	private final List<Integer> rowPositions = new ArrayList<Integer>();

	public SimpleSectionAdapter(Context context, BaseAdapter listAdapter, int sectionHeaderLayoutId,
			int sectionTitleTextViewId, Sectionizer<T> sectionizer) {
		this.context = context;
		this.listAdapter = listAdapter;
		this.sectionHeaderLayoutId = sectionHeaderLayoutId;
		this.sectionTitleTextViewId = sectionTitleTextViewId;
		this.sectionizer = sectionizer;
		findSections();
		listAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				findSections();
				notifyDataSetChanged();
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void findSections() {
		rowTitles.clear();
		rowPositions.clear();
		String previous = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			String title = sectionizer.getSectionTitleForItem((T) listAdapter.getItem(i));
			if (i == 0 || (title == null ? previous != null : !title.equals(previous))) {
				rowTitles.add(title == null ? "" : title);
				rowPositions.add(-1);
			}
			rowTitles.add(null);
			rowPositions.add(i);
			previous = title;
		}
	}

	@Override
	public int getCount() {
		return rowPositions.size();
	}

	@Override
	public Object getItem(int position) {
		int index = rowPositions.get(position);
		return index < 0 ? rowTitles.get(position) : listAdapter.getItem(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return listAdapter.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		int index = rowPositions.get(position);
		return index < 0 ? VIEW_TYPE_SECTION_HEADER : listAdapter.getItemViewType(index) + 1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int index = rowPositions.get(position);
		return index >= 0 && listAdapter.isEnabled(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int index = rowPositions.get(position);
		if (index >= 0) {
			return listAdapter.getView(index, convertView, parent);
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(sectionHeaderLayoutId, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(sectionTitleTextViewId);
		if (title != null) {
			title.setText(rowTitles.get(position));
		}
		return convertView;
	}
}
