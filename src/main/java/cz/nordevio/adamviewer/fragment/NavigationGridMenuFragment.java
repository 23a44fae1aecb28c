/*
 * Shows the app's tabs as a clickable grid and builds an options menu from the features enabled in
 * the app configuration. onViewCreated passes the current MobileApps data straight into
 * onJsonDownload, which fills the grid adapter with tab titles and icons; tapping a cell asks
 * MainActivity to show the fragment at that position.
 */
package cz.nordevio.adamviewer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.adapter.NavigationGridMenuAdapter;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.listener.OnJsonDownlodListener;
import cz.nordevio.adamviewer.model.Config;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.util.AdamUtils;
import cz.nordevio.adamviewer.util.LOG;

import java.util.ArrayList;

import roboguice.inject.InjectView;

public class NavigationGridMenuFragment extends BaseFragment implements OnJsonDownlodListener {
    public static final String TAG = NavigationGridMenuFragment.class.getSimpleName();
    /**
     * Filled by RoboGuice view injection, so it can be used only once the view has been created.
     */
    @InjectView(R.id.grid)
    private GridView grid;


    public static NavigationGridMenuFragment newInstance() {
        NavigationGridMenuFragment f = new NavigationGridMenuFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_navigation_grid_menu, null);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls the download callback directly with the data already held instead of waiting for a
        // download.
        onJsonDownload(getMobileApps());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu before uni_menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.uni_menu, menu);
        // item codes handled by createOptionMenu
        ArrayList<Integer> menuItems = new ArrayList();
        // Push is always offered; feedback needs a feedback config, loyalty cards need both
        // authentication and its loyalty cards, and vouchers need the client flag.
        menuItems.add(ACTION_PUSH);
        if (getMobileApps().getFeedback() != null) {
            menuItems.add(ACTION_FEEDBACK);
        }
        if (App.getInstance().getMobileApps().getAuthentication() != null && App.getInstance().getMobileApps().getAuthentication().getLoyaltyCards() != null) {
            menuItems.add(ACTION_LOYALTY_CARD);
        }
        if (App.getInstance().getMobileApps().getClient().isEnable_voucher()) {

            menuItems.add(ACTION_VOUCHER);
        }
        // With login enabled exactly one of logout or login is added, depending on whether the
        // user is logged in; with it disabled neither appears.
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
        // newInstance puts no "position" into the arguments, so getInt returns its default of 0
        // here.
        int position = getArguments().getInt("position");
        Tab t = mobileApps.getTabList().get(position);
        Config config = mobileApps.getConfig();
        NavigationGridMenuAdapter mDrawerAdapter = new NavigationGridMenuAdapter(getActivity(), config.getColorSchema().getFontNavigation());

        LOG.print("AdamUtils.getTabTitle(apps) "+ AdamUtils.getTabTitle(mobileApps).length);
        // Titles and icons are set as two separate arrays built from the same MobileApps data.
        mDrawerAdapter.setData(AdamUtils.getTabTitle(mobileApps));
        mDrawerAdapter.setIconsData(AdamUtils.getTabIcons(mobileApps));
        grid.setAdapter(mDrawerAdapter);
        // The tapped grid position is passed unchanged to showFragment.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               ((MainActivity)getActivity()).showFragment(position, true);
            }
        });

    }

    /**
     * Download errors are ignored, so the grid keeps whatever it last showed.
     */
    @Override
    public void onErrorDownload(String error) {

    }
}
