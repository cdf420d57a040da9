/*
 * Builds a paging adapter for one PollList: a WGPollAdapter over the list's loaded items, wrapped
 * in a DynamicItemsAdapter that asks the list whether more pages exist and tells it to load the
 * next one. A listener registered on the list calls notifyDataSetChanged on every data change, so
 * new pages and edits reach the view.
 */
package com.elraria.elraria;

import android.content.Context;

import com.elraria.adapters.WGPollAdapter;
import com.elraria.helpers.DynamicItemsAdapter;
import com.elraria.helpers.dynamic.ILoadingStatusListener;
import com.elraria.models.feed.PollList;

public class PollListUtils {
  public static DynamicItemsAdapter createPagingPollListAdapter(Context context, final PollList pollList,
                                                                int type, String defaultBanner) {
    final DynamicItemsAdapter dynamicItemsAdapter = new DynamicItemsAdapter(
        context,
        new WGPollAdapter(context, type, defaultBanner, pollList.getLoadedItems(), null, null),
        new DynamicItemsAdapter.IListener() {
          @Override
          public boolean onQueryHasMore() {
            return pollList.hasMore();
          }

          @Override
          public void loadMore() {
            pollList.loadMore();
          }
        }
    );

    // Each call registers another listener on the given list. Building two adapters for one list
    // therefore notifies both of them.
    pollList.registerListener(new ILoadingStatusListener() {
      @Override
      public void onLoadingStarted() {

      }

      @Override
      public void onLoadingFinished(Exception e) {

      }

      @Override
      public void onDataChanged() {
        dynamicItemsAdapter.notifyDataSetChanged();
      }
    });
    return dynamicItemsAdapter;
  }

}
