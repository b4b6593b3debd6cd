package com.ixdetro.picasso.model.adapter.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixdetro.picasso.view.wallpaper.LoadMoreListView;

/**
 * A list adapter in sections. Each section is shown as one header row followed by its items, so a
 * list position is either a section header or (section, position in section). Subclasses give the
 * sections and their views; headers and items never share recycled views.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter implements
		LoadMoreListView.PinnedSectionedHeaderAdapter {

	private static final int HEADER_VIEW_TYPE = 0;
	private static final int ITEM_VIEW_TYPE = 1;

	public SectionedBaseAdapter() {
		super();
	}

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	@Override
	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public final int getCount() {
		int count = 0;
		int sections = getSectionCount();
		for (int i = 0; i < sections; i++) {
			count += getCountForSection(i) + 1;
		}
		return count;
	}

	@Override
	public final Object getItem(int position) {
		int section = getSectionForPosition(position);
		int inSection = getPositionInSectionForPosition(position);
		return inSection < 0 ? null : getItem(section, inSection);
	}

	@Override
	public final long getItemId(int position) {
		int section = getSectionForPosition(position);
		int inSection = getPositionInSectionForPosition(position);
		return inSection < 0 ? -1 : getItemId(section, inSection);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		int inSection = getPositionInSectionForPosition(position);
		if (inSection < 0) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, inSection, convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
	}

	@Override
	public int getSectionHeaderViewType(int section) {
		return HEADER_VIEW_TYPE;
	}

	@Override
	public final boolean isSectionHeader(int position) {
		return getPositionInSectionForPosition(position) < 0;
	}

	/**
	 * The section that the list position belongs to; positions past the end give the last section.
	 */
	@Override
	public final int getSectionForPosition(int position) {
		int start = 0;
		int sections = getSectionCount();
		for (int i = 0; i < sections; i++) {
			int end = start + getCountForSection(i) + 1;
			if (position < end) {
				return i;
			}
			start = end;
		}
		return sections - 1;
	}

	/**
	 * The index of the list position inside its section, or -1 for the section's header row.
	 */
	public int getPositionInSectionForPosition(int position) {
		int start = 0;
		int sections = getSectionCount();
		for (int i = 0; i < sections; i++) {
			int end = start + getCountForSection(i) + 1;
			if (position < end) {
				return position - start - 1;
			}
			start = end;
		}
		return -1;
	}
}
