/*
 * Shows the HTML of one tab of the app data in a WebView, with the tab chosen by the "position"
 * argument. When the view is created it uses app data the base fragment already holds, or
 * downloads it with this fragment as the listener. Either way onJsonDownload does the loading. It
 * sets up the WebView, loads the tab's HTML and then hides the activity's indeterminate progress.
 * The options menu is built from flags in the shared app data, as in UniFragment.
 */
package cz.nordevio.adamviewer.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.listener.OnJsonDownlodListener;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.network.AdamClient;

import java.util.ArrayList;

import roboguice.inject.InjectView;

public class WebViewFragment extends BaseFragment implements OnJsonDownlodListener {

    public static final String TAG = WebViewFragment.class.getSimpleName();

    @InjectView(R.id.webView)
    private WebView webView;

    /**
     * The position is read back in onJsonDownload as an index into the tab list and must be below
     * its size.
     */
    public static WebViewFragment newInstance(int position) {
        WebViewFragment fragment = new WebViewFragment();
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

        // Both branches end in onJsonDownload: later as the download callback, or at once with the
        // held data.
        if(getMobileApps() == null) {
            AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), this);

        } else {
            onJsonDownload(getMobileApps());
        }


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // With no app data yet no menu is built, since every item depends on it.
        if (getMobileApps() == null) return;
        menu.clear();
        inflater.inflate(R.menu.uni_menu, menu);

        ArrayList<Integer> menuItems = new ArrayList<Integer>();
        menuItems.add(ACTION_PUSH);

        if(getMobileApps().getFeedback() != null) menuItems.add(ACTION_FEEDBACK);

        if(App.getInstance().getMobileApps().getAuthentication() != null && App.getInstance().getMobileApps().getAuthentication().getLoyaltyCards() != null) {
            menuItems.add(ACTION_LOYALTY_CARD);
        }

        // The voucher action is added only when the client config enables vouchers.
        if(App.getInstance().getMobileApps().getClient().isEnable_voucher()) {
            menuItems.add(ACTION_VOUCHER);
        }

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
    public void onJsonDownload(MobileApps apps) {
        // The callback can come after the view is destroyed, and the injected WebView must not be
        // used then.
        if (getView() == null) return;
        int tabPosition = getArguments().getInt("position");
        // get throws IndexOutOfBoundsException if the position is not below the tab count.
        final Tab tab = apps.getTabList().get(tabPosition);

        // JavaScript and plugins are on and a WebChromeClient is set for the tab HTML; the focus
        // settings keep the WebView and its children from taking focus.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        webView.setFocusableInTouchMode(false);
        webView.setFocusable(false);
        Log.d("test", tab.getHtml());
        // The HTML is loaded as a string with a null base URL, so relative links in it resolve
        // against no origin.
        webView.loadDataWithBaseURL(null,tab.getHtml(), "text/html", "utf-8", null);

        // Hides the progress indicator that refreshFragmentContent-style reloads may have shown.
        this.getActivity().setProgressBarIndeterminateVisibility(false);

    }

    @Override
    public void onErrorDownload(String e) {

    }
}
