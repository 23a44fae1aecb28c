/*
 * Shows one tab's photo content as a grid and opens PhotoActivity for the tapped cell. The tab
 * index travels in the fragment arguments under "position", set by newInstance. onViewCreated uses
 * the MobileApps data the base fragment already holds, or otherwise starts a download through
 * AdamClient with this fragment as listener. Both paths end in onJsonDownload, which builds the
 * adapter and the click handler. The options menu is built only once that data exists.
 */
package cz.nordevio.adamviewer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.PhotoActivity;
import cz.nordevio.adamviewer.adapter.PhotoAdapter;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.listener.OnJsonDownlodListener;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.network.AdamClient;

import java.util.ArrayList;

import roboguice.inject.InjectView;

public class PhotoFragment extends BaseFragment implements OnJsonDownlodListener {
    public static final String TAG = PhotoFragment.class.getSimpleName();

    @InjectView(R.id.gridview) private GridView gridView;

    /**
     * The arguments bundle is kept by the framework when the fragment is recreated, so the tab
     * index survives recreation.
     */
    public static PhotoFragment newInstance(int position) {
        PhotoFragment f = new PhotoFragment();
        // Supply position input as an argument.
        Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout's root params are not resolved against the
        // container; setHasOptionsMenu(true) makes onCreateOptionsMenu run for this fragment.
        final View v = inflater.inflate(R.layout.fragment_photo, null);
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int position = getArguments().getInt("position");
        MobileApps mobileApps = getMobileApps();
        // Cached data fills the grid at once; without it refreshFragmentContent asks AdamClient
        // for the data, and the result comes back through onJsonDownload or onErrorDownload.
        if(mobileApps != null){
            onJsonDownload(mobileApps);
        }else {
            refreshFragmentContent();
        }
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Until data is loaded the menu is left untouched.
        if (getMobileApps() == null) return;
        menu.clear();
        inflater.inflate(R.menu.uni_menu, menu);

        // Items are added in a fixed order: push always first, then feedback, loyalty card,
        // voucher and login/logout. A logged-in user with vouchers enabled, no feedback and no
        // authentication gets [PUSH, VOUCHER, LOGOUT].
        ArrayList<Integer> menuItems = new ArrayList<>();
        menuItems.add(ACTION_PUSH);
        if (getMobileApps().getFeedback() != null)
            menuItems.add(ACTION_FEEDBACK);

        // From here the checks read the MobileApps held by App rather than getMobileApps().
        if (App.getInstance().getMobileApps().getAuthentication() != null && App.getInstance().getMobileApps()
                .getAuthentication().getLoyaltyCards() != null) {
            menuItems.add(ACTION_LOYALTY_CARD);
        }
        if (App.getInstance().getMobileApps().getClient().isEnable_voucher())
            menuItems.add(ACTION_VOUCHER);

        //prihlasit, odhlasit
        if (App.getInstance().getMobileApps().getClient().isEnable_login()) {
            // When login is enabled, exactly one of logout or login is added, chosen by the user's
            // logged-in state.
            if (App.getInstance().getUser_2().isLogged())
                menuItems.add(ACTION_CLIENT_LOGOUT);
            else
                menuItems.add(ACTION_CLIENT_LOGIN);
        }


        createOptionMenu(menu, menuItems);
        super.onCreateOptionsMenu(menu, inflater);

    }


    @Override public void refreshFragmentContent() {
        AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), this);
    }

    @Override public void onJsonDownload(MobileApps mobileApps) {
        // The download callback can arrive after the view is gone, and gridView must not be
        // touched then.
        if (getView() == null) return;
        // Kept final so the click listener below can capture it.
        final int tabPosition = getArguments().getInt("position");
        PhotoAdapter adapter = new PhotoAdapter(getBaseActivity());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent photoIntent = new Intent( getActivity(), PhotoActivity.class);
                // The grid index and the tab index together identify the tapped photo for
                // PhotoActivity.
                photoIntent.putExtra("imagePosition", position);
                photoIntent.putExtra("tabPosition", tabPosition);
                startActivity(photoIntent);
            }
        });

        // The adapter is attached first, so the grid fills when setData hands it this tab's
        // content list.
        adapter.setData(((Tab) mobileApps.getTabList().get(tabPosition)).getContentList());

    }

    /**
     * Download errors are ignored, so the grid stays empty.
     */
    @Override public void onErrorDownload(String errorMessage) {

    }
}
