/*
 * Turns list scroll events into up or down calls by comparing each onScroll with the previous
 * call. A change in the first visible position decides first; if that position is unchanged, the
 * pixel top of the first child decides. When both are unchanged, neither callback fires.
 */
package com.elraria.fragments;

import android.view.View;
import android.widget.AbsListView;

abstract class OnScrollListenerDirectionDetect implements AbsListView.OnScrollListener {

    private int oldFirstVisibleItem = 0;
    private int oldFirstVisibleItemY = 0;

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        final View firstItem = view.getChildAt(0);
        int firstVisibleItemY = 0;
        if (firstItem != null) {
            firstVisibleItemY = firstItem.getTop();
        }
        if (firstVisibleItem > oldFirstVisibleItem) {
            onScrollDown();
        } else if (firstVisibleItem < oldFirstVisibleItem ) {
            onScrollUP();
        } else if(firstVisibleItemY < oldFirstVisibleItemY) {
            onScrollDown();
        } else if (firstVisibleItemY > oldFirstVisibleItemY) {
            onScrollUP();
        }
        oldFirstVisibleItem = firstVisibleItem;
        oldFirstVisibleItemY = firstVisibleItemY;
    }

    protected abstract void onScrollUP();

    protected abstract void onScrollDown();

}
