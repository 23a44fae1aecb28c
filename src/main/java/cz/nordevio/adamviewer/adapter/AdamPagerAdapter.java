/*
 * Supplies one fragment per tab for a tabbed pager. Titles, types and the tab list are indexed by
 * the same position. Titles give the page count and labels, types pick the fragment class, and the
 * tab list is read only for chat tabs. Each fragment receives its tab position so it can find its
 * own tab data.
 */
package cz.nordevio.adamviewer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cz.nordevio.adamviewer.fragment.ChatFragment;
import cz.nordevio.adamviewer.fragment.ChatSectionFragment;
import cz.nordevio.adamviewer.fragment.ContactFragment;
import cz.nordevio.adamviewer.fragment.FormFragment;
import cz.nordevio.adamviewer.fragment.HtmlFragment;
import cz.nordevio.adamviewer.fragment.LinkFragment;
import cz.nordevio.adamviewer.fragment.OrderFragment;
import cz.nordevio.adamviewer.fragment.PageFragment;
import cz.nordevio.adamviewer.fragment.PhotoFragment;
import cz.nordevio.adamviewer.fragment.RadioFragment;
import cz.nordevio.adamviewer.fragment.ReservationFragment;
import cz.nordevio.adamviewer.fragment.TabListFragment;
import cz.nordevio.adamviewer.fragment.UniFragment;
import cz.nordevio.adamviewer.fragment.WebViewFragment;
import cz.nordevio.adamviewer.model.Tab;

import java.util.List;

/**
 * Pager of the tabs (UI type TABS); the fragment for each tab is chosen as in MainActivity.showFragment.
 */
public class AdamPagerAdapter extends FragmentPagerAdapter {

    private String[] mTitles;
    private Tab.Type.Name[] mTypes;
    private List<Tab> mTabList;

    /**
     * The arrays must line up by position, and types needs at least as many entries as titles,
     * because getCount uses the titles length alone.
     */
    public AdamPagerAdapter(FragmentManager fm, String[] titles, Tab.Type.Name[] types, List<Tab> tabList) {
        super(fm);
        mTitles = titles;
        mTypes = types;
        mTabList = tabList;
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }

    /**
     * FragmentPagerAdapter calls this only when the fragment manager has no fragment for the page
     * yet; existing fragments are reused.
     */
    @Override
    public Fragment getItem(int position) {
        switch (mTypes[position]) {
            case page:
                return PageFragment.newInstance(position);
            case contact:
                return ContactFragment.newInstance(position);
            case html:
                return HtmlFragment.newInstance(position);
            case reservation:
                return ReservationFragment.newInstance(position);
            case photo:
                return PhotoFragment.newInstance(position);
            case order:
                return OrderFragment.newInstance(position);
            case radio:
                return RadioFragment.newInstance(position);
            case form:
                return FormFragment.newInstance(position);
            case link:
                return LinkFragment.newInstance(position);
            case webview:
                return WebViewFragment.newInstance(position);
            case chat:
                // A chat tab with tree sections opens ChatFragment; otherwise it goes straight to
                // ChatSectionFragment for this tab position.
                if (mTabList.get(position).getChat().isTreeSection()) {
                    return ChatFragment.newInstance(position);
                } else {
                    return ChatSectionFragment.newInstance(0, -1, position);
                }
            case tabList:
                return TabListFragment.newInstance(position);
            case uni:
                return UniFragment.newInstance(position);
            default:
                // Types without a case here show an empty Fragment.
                return new Fragment();
        }
    }
}
