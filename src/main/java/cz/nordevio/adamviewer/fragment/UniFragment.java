/*
 * Holds a pull-to-refresh list for one tab of the app data, picked by the "position" argument.
 * When the view is created it reuses app data already held by the base fragment, or asks
 * AdamClient to download it with this fragment as the listener. The same download runs again on
 * pull-to-refresh and from refreshFragmentContent. onJsonDownload stores the result in the App
 * singleton and then ends the refresh indicator, while onErrorDownload ends it and shows an alert.
 * The options menu is built from flags in that shared data.
 */
package cz.nordevio.adamviewer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.listener.OnJsonDownlodListener;
import cz.nordevio.adamviewer.model.AdamResponse;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.view.Button;
import cz.nordevio.adamviewer.view.EditText;
import cz.nordevio.adamviewer.view.ProgressBar;

import java.util.ArrayList;

import roboguice.inject.InjectView;

public class UniFragment extends BaseFragment implements OnJsonDownlodListener  {

    public static final String TAG = UniFragment.class.getSimpleName();

    @InjectView(R.id.section_name_et)
    private EditText sectionNameEt;

    @InjectView(R.id.progress1)
    private ProgressBar progress1;

    @InjectView(R.id.icon_picker_iv)
    private ImageView iconPickerIv;

    @InjectView(R.id.submit_button)
    private Button buttonSubmit;

    @InjectView(R.id.buttonSetMessageLayoutVisible)
    private Button buttonSetMessageLayoutVisible;

    @InjectView(R.id.new_message_layout)
    private LinearLayout newMessageLayout;

    @InjectView(R.id.icon_picker_layout)
    private ViewGroup iconPickerLayout;

    @InjectView(R.id.icon_choose_button)
    private Button iconChooseButton;

    String selectedIconId;

    private View.OnKeyListener onKeyListener;

    @InjectView(R.id.list)
    private PullToRefreshListView list1;

    /**
     * The position is kept only in the arguments bundle and is read back in onJsonDownload as an
     * index into the tab list, so it must be a valid index there.
     */
    public static UniFragment newInstance(int position) {
        UniFragment fragment = new UniFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return (fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a null parent the inflated root gets no layout params from a container, so layout_*
        // attributes on the layout's root are not applied.
        View v = inflater.inflate(R.layout.fragment_uni, null);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no app data yet, the download is started and onJsonDownload runs later as its
        // callback; otherwise the held data goes through the same method at once, so both paths
        // share one code route.
        if(getMobileApps() == null) {
            AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), this);

        } else {
            onJsonDownload(getMobileApps());
        }

        // A pull starts a full new download, and the list's refreshing state is only cleared by
        // onJsonDownload or onErrorDownload.
        list1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), UniFragment.this);
            }
        });

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Until app data exists no menu is built, because every item below depends on that data.
        if (getMobileApps() == null) return;
        menu.clear();
        inflater.inflate(R.menu.uni_menu, menu);

        // Items are collected as action ids in the order they are added and passed to
        // createOptionMenu; the push action is always first.
        ArrayList<Integer> menuItems = new ArrayList<Integer>();
        menuItems.add(ACTION_PUSH);

        if(getMobileApps().getFeedback() != null) menuItems.add(ACTION_FEEDBACK);

        if(App.getInstance().getMobileApps().getAuthentication() != null && App.getInstance().getMobileApps().getAuthentication().getLoyaltyCards() != null) {
            menuItems.add(ACTION_LOYALTY_CARD);
        }

        if(App.getInstance().getMobileApps().getClient().isEnable_voucher()) {
            menuItems.add(ACTION_VOUCHER);
        }

        // When client login is enabled exactly one of logout or login is added, chosen by whether
        // the current user is logged in.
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

    @Override
    public void refreshFragmentContent() {
        // Shows the activity's indeterminate progress before the reload goes out.
        getActivity().setProgressBarIndeterminateVisibility(true);
        AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), this);
    }

    @Override
    public void onJsonDownload(MobileApps apps) {
        // The data is stored before the view check, so a download that finishes after the view is
        // gone still updates the shared copy.
        App.getInstance().setMobileApps(apps);
        // The callback can arrive after the view is destroyed, and the injected list must not be
        // touched then.
        if (getView() == null) return;
        int tabPosition = getArguments().getInt("position");
        // get throws IndexOutOfBoundsException if the stored position is not below the tab list
        // size, for example position 3 with 3 tabs.
        final Tab tab = apps.getTabList().get(tabPosition);
        list1.onRefreshComplete();
    }

    @Override
    public void onErrorDownload(String e) {
        // Same guard as in onJsonDownload: after the view is gone the error is ignored.
        if (getView() == null) return;
        list1.onRefreshComplete();
        showAlertCrouton(e);
    }

    @Override
    public void onResponse(AdamResponse response) {
        super.onResponse(response);

    }
}
