/*
 * Shows the tabs nested under one tab of the downloaded app data as a list. onViewCreated either
 * uses the cached MobileApps or asks AdamClient to download them, and refreshFragmentContent
 * forces a new download. Either way, onJsonDownload stores the data in App, finds the parent tab
 * by the position argument and feeds its child tabs into a TabListAdapter.
 */
package cz.nordevio.adamviewer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.adapter.TabListAdapter;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.listener.OnJsonDownlodListener;
import cz.nordevio.adamviewer.model.AdamResponse;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.LOG;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class TabListFragment extends BaseFragment implements OnJsonDownlodListener {

    public static final String TAG = TabListFragment.class.getSimpleName();

    @InjectView(R.id.list)
    private ListView list;

    public TabListFragment() {
    }

    /**
     * Stores the index into the app's tab list that onJsonDownload reads back to find the parent
     * tab.
     */
    public static TabListFragment newInstance(int position) {
        TabListFragment fragment = new TabListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tablist, null);

        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getMobileApps() == null)
            AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), this);
        else {
            onJsonDownload(getMobileApps());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Leaves the menu untouched until app data is available, since every item below depends on
        // it. After that, the same action ids are chosen: push always, then feedback, loyalty
        // card, voucher and login or logout by the app's settings.
        if (getMobileApps() == null) return;
        menu.clear();

        inflater.inflate(R.menu.uni_menu, menu);

        ArrayList<Integer> menuItems = new ArrayList<Integer>();

        menuItems.add(ACTION_PUSH);

        if (getMobileApps().getFeedback() != null)
            menuItems.add(ACTION_FEEDBACK);

        if (App.getInstance().getMobileApps().getAuthentication() != null) {
            if (App.getInstance().getMobileApps().getAuthentication().getLoyaltyCards() != null) {
                menuItems.add(ACTION_LOYALTY_CARD);
            }
        }

        if (App.getInstance().getMobileApps().getClient().isEnable_voucher()) {
            menuItems.add(ACTION_VOUCHER);
        }

        if (App.getInstance().getMobileApps().getClient().isEnable_login()) {
            if (App.getInstance().getUser_2().isLogged()) {
                menuItems.add(ACTION_CLIENT_LOGOUT);
            } else {
                menuItems.add(ACTION_CLIENT_LOGIN);
            }
        }

        createOptionMenu(menu, menuItems);

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void refreshFragmentContent() {
        // Turns on the activity's title-bar progress indicator and downloads the app data again;
        // the result arrives through onJsonDownload.
        getActivity().setProgressBarIndeterminateVisibility(true);
        AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), this);
    }

    @Override
    public void onJsonDownload(final MobileApps apps) {
        // The data is cached in App before the view check, so a download that finishes after the
        // view is gone still updates the shared copy but touches no views.
        App.getInstance().setMobileApps(apps);
        if (getView() == null) return;

        int tabPosition = getArguments().getInt("position");

        Tab tab = apps.getTabList().get(tabPosition);

        List<Tab> tabs = new ArrayList<Tab>();

        // Each entry of the parent's tab list is passed to apps.getTab to get a child Tab, kept in
        // list order, which is the order the adapter shows.
        for (Integer i : tab.getTabList()) {
            tabs.add(apps.getTab(i));
            LOG.print("i=" + i);
        }

        TabListAdapter tabAdapter = new TabListAdapter(getActivity(), tabs);
        list.setAdapter(tabAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
            }
        });
    }

    /**
     * Download failures are ignored, so the list keeps whatever adapter it had.
     */
    @Override
    public void onErrorDownload(String err) {
    }

    @Override
    public void onResponse(AdamResponse result) {
        super.onResponse(result);

    }
}
