// Stand-in for handmark PullToRefresh's PullToRefreshListView (com.handmark.pulltorefresh.library): a ListView with pull-down refresh and pull-up load.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** Wraps a ListView made from the same XML attributes. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context, attrs);
        // The wrapper keeps the layout's id.
        list.setId(android.R.id.list);
        return list;
    }
}
