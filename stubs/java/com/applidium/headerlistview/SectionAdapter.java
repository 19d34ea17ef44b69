/*
 * Stand-in for com.applidium.headerlistview.SectionAdapter (that library is not served here).
 * Own small replacement written from its calls in NotificationsActivity: a list adapter that
 * lays out sections one after the other, each an optional section header followed by its rows.
 */
package com.applidium.headerlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

public abstract class SectionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    public abstract int numberOfSections();

    public abstract int numberOfRows(int section);

    public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

    public abstract Object getRowItem(int section, int row);

    public boolean hasSectionHeaderView(int section) {
        return false;
    }

    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        return null;
    }

    public int getSectionHeaderViewTypeCount() {
        return 1;
    }

    public int getSectionHeaderItemViewType(int section) {
        return 0;
    }

    /**
     * Called for a tap on a row (not on a section header).
     */
    public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
    }

    private int sectionSize(int section) {
        return (hasSectionHeaderView(section) ? 1 : 0) + numberOfRows(section);
    }

    /**
     * Finds {section, row} of a flat position; row -1 is the section's header. A position past
     * the end counts in the last section.
     */
    private int[] locate(int position) {
        int section = 0;
        int sections = numberOfSections();
        while (section < sections - 1 && position >= sectionSize(section)) {
            position -= sectionSize(section);
            section++;
        }
        return new int[] {section, hasSectionHeaderView(section) ? position - 1 : position};
    }

    @Override
    public final int getCount() {
        int count = 0;
        for (int i = 0; i < numberOfSections(); i++) {
            count += sectionSize(i);
        }
        return count;
    }

    @Override
    public final Object getItem(int position) {
        int[] at = locate(position);
        return at[1] < 0 ? null : getRowItem(at[0], at[1]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return getSectionHeaderViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        return at[1] < 0 ? getSectionHeaderItemViewType(at[0]) : getSectionHeaderViewTypeCount();
    }

    @Override
    public boolean isEnabled(int position) {
        return locate(position)[1] >= 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        if (at[1] < 0) {
            return getSectionHeaderView(at[0], convertView, parent);
        }
        return getRowView(at[0], at[1], convertView, parent);
    }

    /**
     * Takes the list's position, which counts the HeaderListView's header views, as the flat
     * position of a row and hands it on to onRowItemClick.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int[] at = locate(position);
        if (at[1] >= 0) {
            onRowItemClick(parent, view, at[0], at[1], id);
        }
    }
}
