/*
 * Shows every item of a cart adapter as a direct child of a vertical LinearLayout instead of a
 * scrolling list, and rebuilds those children when the adapter reports a change. setAdapter
 * unregisters from the old adapter, rebuilds, then registers a new observer. That observer's
 * onChanged calls rebuild, and its onInvalidated detaches the adapter. rebuild offers the existing
 * child at each position to adapter.getView for reuse, swaps in or appends the result, then drops
 * leftover children.
 */
package com.bratero.shop.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bratero.shop.adapters.FZCartAdapterv2;
import com.bratero.shop.utils.FZLogger;

public class FZCartListView extends LinearLayout
{
    /**
     * A null adapter counts as zero items, so rebuild removes every child.
     */
    FZCartAdapterv2 adapter = null;
    /**
     * The observer is kept so it can be unregistered when the adapter is replaced; otherwise the
     * old adapter would keep triggering rebuild on this view.
     */
    DataSetObserver adapterObserver = null;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FZCartListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FZCartListView(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
        setOrientation(VERTICAL);
    }

    public FZCartListView(Context context)
    {
        // Passes null attrs and style 0 to the three-argument constructor, which also sets the
        // vertical orientation.
        this(context, null,0);
    }

    public void setAdapter(FZCartAdapterv2 adapter)
    {
        if (this.adapter != null && adapterObserver != null)
        {
            this.adapter.unregisterDataSetObserver(adapterObserver);
            adapterObserver = null;
        }
        this.adapter = adapter;
        // This runs before the new observer is registered. With a null adapter, the count is 0 and
        // all children are removed.
        rebuild();
        if (this.adapter != null)
        {
            adapterObserver = new DataSetObserver()
            {
                @Override
                public void onChanged()
                {
                    rebuild();
                }

                @Override
                public void onInvalidated()
                {
                    // setAdapter(null) unregisters this observer and clears every child.
                    setAdapter(null);
                }
            };
            this.adapter.registerDataSetObserver(adapterObserver);
        }
    }

    /**
     * The new view is inserted at i before the old child is removed, so the later children end up
     * at their original indexes. If the adapter returned the same instance it was given, nothing
     * is touched.
     */
    private void setChildView(int i, View view)
    {
        if (i < getChildCount())
        {
            View viewToReplace = getChildAt(i);
            if (viewToReplace != view)
            {
                addView(view, i);
                removeView(viewToReplace);
            }
        }
        else
        {
            addView(view);
        }
    }

    public void rebuild()
    {
        FZLogger.d("FZCartListView", "Rebuilding FZCartListView.");
        int count = adapter == null ? 0 : adapter.getCount();
        FZLogger.d("FZCartListView", "Adapter has " + count + " items.");
        int i = 0;
        for (i = 0; i < count; i++)
        {
            FZLogger.d("FZCartListView", "Setting up view#" + i);
            // get the recycleable view
            View recycle = null;
            // The child at the same position is offered for reuse; past the last child, getView
            // receives null.
            if (i < getChildCount())
                recycle = getChildAt(i);
            FZLogger.d("FZCartListView", "view#" + i + ", recycle=" + recycle);

            // call for the view to be updated
            View view = adapter.getView(i, recycle, this);

            // if there was a recycleable view, check
            // if new view was reused
            if (i < getChildCount())
            {
                FZLogger.d("FZCartListView","setting view#"+i);
                // For example, with 3 children and 5 items, positions 0 to 2 go through
                // setChildView and positions 3 and 4 are appended.
                setChildView(i, view);
            }
            // otherwise, add the view specifically
            // to the end
            else
            {
                FZLogger.d("FZCartListView", "adding view #"+i);
                addView(view);
            }
        }
        // remove unused views
        while (i < getChildCount())
        {
            FZLogger.d("FZCartListView", "removing view #"+i);
            // Each removal shifts later children down, so index i is removed repeatedly. With 5
            // children and 2 items, index 2 is removed three times.
            removeViewAt(i);
        }
        requestLayout();
    }
}
