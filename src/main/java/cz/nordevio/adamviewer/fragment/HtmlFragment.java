/*
 * Shows one tab of the downloaded app data as a pull-to-refresh column of content views. The tab
 * index is put in the arguments bundle by newInstance and read back in onJsonDownload. When the
 * view is created, data that is already loaded is rendered at once; otherwise AdamClient fetches
 * it with this fragment as listener, and a pull-down or refreshFragmentContent runs the same fetch
 * again. A successful download rebuilds the content views and stops both the pull indicator and
 * the activity's progress spinner. A failed one stops both and shows an alert.
 */
package cz.nordevio.adamviewer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.listener.OnJsonDownlodListener;
import cz.nordevio.adamviewer.model.Content;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.network.AdamClient;

import java.util.ArrayList;

import roboguice.inject.InjectView;

public class HtmlFragment extends BaseFragment implements OnJsonDownlodListener {
    public static final String TAG = HtmlFragment.class.getSimpleName();

    @InjectView(R.id.scrollViewContacts)
    private PullToRefreshScrollView scrollView;

    @InjectView(R.id.content)
    private LinearLayout mContentView;

    @InjectView(R.id.bottomlayout)
    private LinearLayout bottomlayout;

    /**
     * Stores the tab index under "position" in the arguments bundle, which the framework keeps
     * when it recreates the fragment.
     */
    public static HtmlFragment newInstance(int pos) {
        HtmlFragment f = new HtmlFragment();
        Bundle args = new Bundle();

        args.putInt("position", pos);
        f.setArguments(args);
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_html, null);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both branches end in onJsonDownload: one after a network round trip, the other at once
        // with the cached data.
        if (getMobileApps() == null) {
            AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), this);
        } else {
            onJsonDownload(getMobileApps());
        }

        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull-down always downloads again, even when data is already cached.
                AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), HtmlFragment.this);
            }
        });
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Without loaded data the menu is left as it was, because the clear below is never
        // reached.
        if (getMobileApps() == null) return;
        menu.clear();
        inflater.inflate(R.menu.uni_menu, menu);

        // Push is always offered. Feedback is added when it is present, loyalty card when the
        // authentication part lists cards, and voucher when enabled. When client login is enabled,
        // either logout or login is added, depending on whether the user is logged in.
        ArrayList<Integer> menuItems = new ArrayList<Integer>();
        menuItems.add(ACTION_PUSH);

        if (getMobileApps().getFeedback() != null) {
            menuItems.add(ACTION_FEEDBACK);
        }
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
        // The spinner is turned on before the request, and either onJsonDownload or
        // onErrorDownload turns it off.
        getActivity().setProgressBarIndeterminateVisibility(true);
        AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), this);
    }

    @Override
    public void onJsonDownload(MobileApps mobileApps) {
        // The download callback can arrive after the view has been destroyed; the injected views
        // are then unusable, so the result is dropped.
        if (getView() == null) return;
        int pos = getArguments().getInt("position");
        // The stored position indexes the tab list directly, so it must be a valid index into the
        // tabs of the received data.
        Tab tab = mobileApps.getTabList().get(pos);
        // Clearing first makes each download replace the shown items instead of appending to them.
        mContentView.removeAllViews();

        for (Content content : tab.getContentList()) {
            // When the background is shown, plain html items are retyped to html_with_picture.
            // Because this changes the Content objects themselves, the new type stays on the model
            // for later renderings.
            if (mobileApps.getConfig().isBgShow()) {
                if (content.getType() == Content.Type.html) {
                    content.setType(Content.Type.html_with_picture);
                }
            }
            addContent(content, mContentView);
        }
        // Stops the pull indicator. This is needed whether the load came from a pull-down or from
        // code.
        scrollView.onRefreshComplete();

        getActivity().setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onErrorDownload(String messageRes) {
        if (getView() == null) return;
        scrollView.onRefreshComplete();
        getActivity().setProgressBarIndeterminateVisibility(false);
        showAlertCrouton(messageRes);
    }

}
