/*
 * Shows the user's notifications stored in Realm, newest first, in a list with pull-to-refresh.
 * Loading has two parts: NotificationsSync.performSync starts with this fragment as its callback,
 * and getData at once rebuilds the list from whatever Realm holds. When the sync reports back
 * through result, an empty result shows the no-activity text and a button that starts
 * WGCreatePollActivity for a result. Both parts run when the view is created, on each refresh
 * gesture, and whenever the tab becomes visible while its view exists.
 */
package com.elraria.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elraria.adapters.NotificationsAdapter;
import com.elraria.helpers.WGCompositeTracker;
import com.elraria.models.Notifications;
import com.elraria.models.NotificationsSync;
import com.elraria.elraria.Constants;
import com.elraria.elraria.R;
import com.elraria.elraria.WGCreatePollActivity;

import io.realm.Realm;
import io.realm.RealmResults;

public class WGMyElrariaFragment extends BaseFragment implements NotificationsSync.NotificationSyncResult {
    public ListView listView;
    private SwipeRefreshLayout swipeContainer;
    private TextView noActivityText;
    Button makeAPoll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_wgmy_elraria, container, false);
        listView = (ListView) layout.findViewById(R.id.paging_list_view);
        noActivityText = (TextView) layout.findViewById(R.id.no_activity_text);
        makeAPoll = (Button) layout.findViewById(R.id.make_a_poll);
        makeAPoll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), WGCreatePollActivity.class);
                // MAKE_A_POLL is the request code that onActivityResult receives for this launch.
                startActivityForResult(i, Constants.MAKE_A_POLL);
            }
        });
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // swipeContainer is set only here, after onCreateView, and getData calls setRefreshing on
        // it; the getView check in setUserVisibleHint keeps getData from running before this
        // point.
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                NotificationsSync.performSync(getActivity(), WGMyElrariaFragment.this);
                getData();
            }
        });
        NotificationsSync.performSync(getActivity(), this);
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        WGCompositeTracker.getInstance().logPageVisit("NOTIFS");
    }

    private void getData(){
        // getData reads only local Realm data and does not wait for the sync started beside it, so
        // a newer sync may only show up on the next call.
        listView.setAdapter(null);
        Realm realm = Realm.getInstance(getActivity());
        RealmResults<Notifications> notifications = realm.where(Notifications.class).findAll();
        // Sorting createdAt in descending order puts a notification created later above an earlier
        // one.
        notifications.sort("createdAt", RealmResults.SORT_ORDER_DESCENDING);
        NotificationsAdapter adapter = new NotificationsAdapter(getActivity(), notifications, true);
        // Stops the refresh spinner once local data is shown, not when the sync finishes.
        swipeContainer.setRefreshing(false);
        listView.setBackgroundColor(getResources().getColor(android.R.color.white));
        listView.setAdapter(adapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the tab becomes visible once its view exists, it syncs and reloads again, in
        // addition to the load in onViewCreated.
        if (isVisibleToUser && getView() != null) {
            NotificationsSync.performSync(getActivity(), this);
            getData();
        }
    }

    @Override
    public void result(RealmResults<Notifications> notification) {
        // The text is read before the size check in both cases; an empty sync result shows it
        // along with the make-a-poll button, and any non-empty result hides both.
        String text = getText(ActivatePollList.NO_ACTIVITY);
        if (notification.size() == 0) {
            noActivityText.setVisibility(View.VISIBLE);
            makeAPoll.setVisibility(View.VISIBLE);
            noActivityText.setText(text);
        } else {
            noActivityText.setVisibility(View.GONE);
            makeAPoll.setVisibility(View.GONE);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

}
