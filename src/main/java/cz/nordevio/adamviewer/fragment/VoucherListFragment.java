/*
 * Shows the user's vouchers in a pull-to-refresh list, or a message when there are none.
 * AdamClient.getVouchers runs on every resume and on each pull; a reply replaces the App
 * singleton's voucher list and then onVoucherLoad rebuilds the screen from that shared list.
 * Tapping a row opens VoucherDetailFragment with the row's index in that list, so the list and the
 * detail screen must agree on the same shared data.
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
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.adapter.VoucherListAdapter;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.listener.OnJsonResponseListener;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.model.Voucher;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.LOG;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class VoucherListFragment extends BaseFragment {

    public static final String TAG = VoucherListFragment.class.getSimpleName();
    @InjectView(R.id.list)
    PullToRefreshListView list;

    @InjectView(R.id.vouchers)
    TextView vouchers;

    /**
     * Takes no arguments; the bundle is set empty.
     */
    public static VoucherListFragment newInstance() {
        VoucherListFragment fragment = new VoucherListFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_loyalty_card_list, null);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());

        // The empty-state text is set once here, before any load, and its visibility is toggled
        // later in onVoucherLoad.
        vouchers.setText(vocabulary.get("other_voucher_you_dont_have_any_vouchers"));

        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.

                loadVouchers();
            }
        });

        list.getRefreshableView();


    }

    /**
     * Both callbacks end the pull-to-refresh state; only a successful reply changes the shared
     * list and the screen, so on error the old rows stay shown.
     */
    void loadVouchers() {

        AdamClient.getInstance().getVouchers(new OnJsonResponseListener<List<Voucher>>() {
            @Override
            public void onResponse(List<Voucher> response) {

                list.onRefreshComplete();
                // The list is stored before onVoucherLoad, which reads it back from the App
                // singleton and not from the reply.
                App.getInstance().setVouchers(response);
                onVoucherLoad();
            }

            @Override
            public void onVolleyError(VolleyError e) {
                list.onRefreshComplete();
                LOG.print("onVolleyError");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading on every resume also refreshes the list after returning from the detail screen,
        // where using a voucher changes the data.
        loadVouchers();
    }

    void onVoucherLoad() {
        // An empty list hides the list view and shows the message; the adapter and click listener
        // are left as they were.
        if(App.getInstance().getVouchers().size() == 0) {
            list.setVisibility(View.GONE);
            vouchers.setVisibility(View.VISIBLE);
        } else {
            list.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the message's space in the layout, where GONE would give it up.
            vouchers.setVisibility(View.INVISIBLE);

            // A new adapter is made on every load, over the shared list as it is now.
            VoucherListAdapter pageAdapter = new VoucherListAdapter(getBaseActivity(), App.getInstance().getVouchers());
            list.setAdapter(pageAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                    // The click position counts one row ahead of the vouchers, so position 3 opens
                    // voucher 2.
                    int i = pos - 1;
                    // Position 0 would give -1 and is raised to 0.
                    if (i < 0) {
                        i = 0;
                        LOG.error("invalid list position " + i);
                    }
                    // A position past the end is lowered to the last index; for example 6 with 5
                    // vouchers becomes 4.
                    if (i >= App.getInstance().getVouchers().size()) {
                        i = App.getInstance().getVouchers().size() - 1;
                        LOG.error("invalid list position " + i);
                    }

                    ((MainActivity) VoucherListFragment.this.getActivity()).replaceFragment(VoucherDetailFragment.newInstance(i), VoucherDetailFragment.TAG, true);
                }
            });
        }
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.uni_menu, menu);

        ArrayList<Integer> menuItems = new ArrayList<Integer>();
        menuItems.add(ACTION_PUSH);

        if(App.getInstance().getMobileApps().getAuthentication() != null && App.getInstance().getMobileApps().getAuthentication().getLoyaltyCards() != null) {
            menuItems.add(ACTION_LOYALTY_CARD);
        }

        if(getMobileApps().getFeedback() != null) menuItems.add(ACTION_FEEDBACK);

        if(App.getInstance().getMobileApps().getClient().isEnable_login()) {
            if(App.getInstance().getUser_2().isLogged()) {
                menuItems.add(ACTION_CLIENT_LOGOUT);
            } else {
                menuItems.add(ACTION_CLIENT_LOGIN);
            }
        }

        this.createOptionMenu(menu, menuItems);
        super.onCreateOptionsMenu(menu, inflater);
    }

}
