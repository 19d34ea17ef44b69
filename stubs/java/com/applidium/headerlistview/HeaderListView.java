/*
 * Stand-in for com.applidium.headerlistview.HeaderListView (that library is not served here).
 * Own small replacement written from its calls in NotificationsActivity: a FrameLayout holding a
 * ListView that shows a SectionAdapter's sections and rows, with header views above them.
 */
package com.applidium.headerlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

public class HeaderListView extends FrameLayout {

    private final ListView listView;
    private SectionAdapter adapter;

    public HeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Row clicks go to the adapter with the list's own positions, which count the header
        // views; a click on a header view is no row click.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null && position >= listView.getHeaderViewsCount()) {
                    adapter.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    /**
     * A header view sits above the sections; it is not a list item, so a tap on it is no row click.
     */
    public void addHeaderView(View view) {
        listView.addHeaderView(view, null, false);
    }

    public ListView getListView() {
        return listView;
    }

    public void setAdapter(SectionAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        listView.setOnScrollListener(listener);
    }
}
