package cz.nordevio.adamviewer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.listener.OnJsonDownlodListener;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.network.AdamClient;

import java.util.ArrayList;

import roboguice.inject.InjectView;

public class LinkFragment extends BaseFragment implements OnJsonDownlodListener {

    public static final String TAG = LinkFragment.class.getSimpleName();

    @InjectView(R.id.webView)
    private WebView webView;

    public static LinkFragment newInstance(int position) {
        LinkFragment fragment = new LinkFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return (fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_link, null);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(getMobileApps() == null) {
            AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), this);

        } else {
            onJsonDownload(getMobileApps());
        }


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.uni_menu, menu);

        ArrayList<Integer> menuItems = new ArrayList<Integer>();
        menuItems.add(102);

        if(getMobileApps().getFeedback() != null) menuItems.add(100);

        if(App.getInstance().getMobileApps().getAuthentication() != null && App.getInstance().getMobileApps().getAuthentication().getLoyaltyCards() != null) {
            menuItems.add(107);
        }

        if(App.getInstance().getMobileApps().getClient().isEnable_voucher()) {
            menuItems.add(109);
        }

        if(App.getInstance().getMobileApps().getClient().isEnable_login()) {
            if(App.getInstance().getUser_2().isLogged()) {
                menuItems.add(106);
            } else {
                menuItems.add(105);
            }
        }

        this.createOptionMenu(menu, menuItems);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onJsonDownload(MobileApps apps) {
        int tabPosition = getArguments().getInt("position");
        final Tab tab = apps.getTabList().get(tabPosition);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebChromeClient(new WebChromeClient());
        // links open inside the app, not in an external browser
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(tab.getLink());

        this.getActivity().setProgressBarIndeterminateVisibility(false);

    }

    @Override
    public void onErrorDownload(String e) {

    }
}
