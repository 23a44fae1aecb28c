/*
 * Lists the loyalty cards from the app data held by App in a pull-to-refresh list and opens the
 * detail screen for a tapped card. Loaded data is shown as soon as the view exists, and a
 * pull-down downloads again through AdamClient with this fragment as listener. Each successful
 * download builds a new adapter over App's card list. It also sets a click handler that turns the
 * tapped row into a card index and calls replaceFragment with a LoyaltyCardDetailFragment for that
 * index.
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.adapter.LoyaltyCardListAdapter;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.listener.OnJsonDownlodListener;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.LOG;

import java.util.ArrayList;

import roboguice.inject.InjectView;

public class LoyaltyCardListFragment extends BaseFragment implements OnJsonDownlodListener {

    public static final String TAG = LoyaltyCardListFragment.class.getSimpleName();

    @InjectView(R.id.list)
    PullToRefreshListView list;

    /**
     * No card index is needed, so the arguments bundle stays empty.
     */
    public static LoyaltyCardListFragment newInstance() {
        LoyaltyCardListFragment f = new LoyaltyCardListFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_loyalty_card_list, null);

        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without cached data the list stays empty until a pull-down delivers data.
        if (getMobileApps() != null) {
            onJsonDownload(getMobileApps());
        }
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), LoyaltyCardListFragment.this);
            }
        });

        ListView lv = list.getRefreshableView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.uni_menu, menu);

        ArrayList<Integer> menuItems = new ArrayList<Integer>();
        menuItems.add(ACTION_PUSH);

        if (getMobileApps().getFeedback() != null) {
            menuItems.add(ACTION_FEEDBACK);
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
    public void onJsonDownload(MobileApps mobileApps) {
        App.getInstance().getMobileApps().getAuthentication().getLoyaltyCards();
        // The adapter reads App's card list, not the mobileApps parameter.
        LoyaltyCardListAdapter pageAdapter = new LoyaltyCardListAdapter(getBaseActivity(), App.getInstance().getMobileApps().getAuthentication().getLoyaltyCards());
        list.setAdapter(pageAdapter);


        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {

                // the pull-to-refresh header takes the first list position, so shift by one
                pos--;
                // Indexes below zero are raised to 0; for example, a tap at row 0 becomes -1 after
                // the shift and is then set to 0.
                if(pos < 0) {  pos = 0;
                    LOG.error("invalid list position "+pos); }
                // Indexes past the last card are lowered to size-1; for example, with 3 cards, row
                // 4 becomes 3 after the shift and is then set to 2.
                if(pos >= App.getInstance().getMobileApps().getAuthentication().getLoyaltyCards().size()) {
                    pos = App.getInstance().getMobileApps().getAuthentication().getLoyaltyCards().size()-1;
                    LOG.error("invalid list position "+pos);
                }

                ((MainActivity) getActivity()).replaceFragment(LoyaltyCardDetailFragment.newInstance(pos), LoyaltyCardDetailFragment.TAG, true);
            }
        });
        // Stops the pull indicator after a refresh, and does nothing harmful after the first load.
        list.onRefreshComplete();
    }

    @Override
    public void onErrorDownload(String messageRes) {
        // The indicator is stopped even when the fragment is detached, but the alert is shown only
        // while an activity is attached.
        list.onRefreshComplete();
        if (getActivity() != null) {
            showAlertCrouton(messageRes);
        }
    }
}
