/*
 * Shows a tab's web link in the fragment's WebView once the app's JSON data has arrived.
 * newInstance stores the tab position in the arguments, and onJsonDownload looks the tab up by
 * that position in the downloaded MobileApps and loads its link.
 */
package cz.nordevio.adamviewer.fragment;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;

import roboguice.inject.InjectView;

/**
 * The link tab: WebViewFragment showing the tab's link instead of its html.
 */
public class LinkFragment extends WebViewFragment {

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
    public void onJsonDownload(MobileApps apps) {
        // Returns early when the fragment has no view, so nothing is loaded into a WebView that is
        // not on screen.
        if (getView() == null) return;
        // The stored position must be a valid index into getTabList, or get throws
        // IndexOutOfBoundsException.
        int tabPosition = getArguments().getInt("position");
        final Tab tab = apps.getTabList().get(tabPosition);

        // JavaScript is switched on before loadUrl so scripts on the linked page can run.
        webView.getSettings().setJavaScriptEnabled(true);
        // links open inside the app, not in an external browser
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(tab.getLink());

        // Hides the activity's indeterminate progress indicator once the load has been started.
        this.getActivity().setProgressBarIndeterminateVisibility(false);
    }
}
