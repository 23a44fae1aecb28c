/*
 * Shows the pages of one tab from the downloaded mobile-app data, choosing the tab by the
 * "position" argument. onViewCreated renders cached data right away or asks AdamClient to download
 * it. onJsonDownload is also the pull-to-refresh callback: it stores the data in App, picks the
 * tab, starts the banner rotation, builds the category spinners, and fills the list with either a
 * page adapter or a blog adapter. The tab and its page list are kept in tabSaved and pageList,
 * which the search box and category spinners later filter; tapping a row opens PageDetailFragment
 * with that page's index in the tab. A Timer task cycles the banners on the UI thread until the
 * view is destroyed.
 */
package cz.nordevio.adamviewer.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.adapter.BlogListAdapter;
import cz.nordevio.adamviewer.adapter.PageSearchListAdapter;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.listener.OnJsonDownlodListener;
import cz.nordevio.adamviewer.model.Banner;
import cz.nordevio.adamviewer.model.CategoryPage;
import cz.nordevio.adamviewer.model.ColorSchema;
import cz.nordevio.adamviewer.model.Content;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Page;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.AdamLog;
import cz.nordevio.adamviewer.util.LOG;
import cz.nordevio.adamviewer.util.PicassoTrustAll;
import cz.nordevio.adamviewer.util.Utils;
import cz.nordevio.adamviewer.view.EditText;
import cz.nordevio.adamviewer.view.Spinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import roboguice.inject.InjectView;

/**
 * Fragment zobrazující seznam stránek jedné záložky.
 */
public class PageFragment extends BaseFragment implements OnJsonDownlodListener {

    public final static String TAG = PageFragment.class.getSimpleName();
    /**
     * Interval in milliseconds between banner switches, used as the Timer period in
     * setBannerTimer; 10000 ms is ten seconds per banner.
     */
    public final long BANNER_SWITCH_TIME = 10000;

    @InjectView(R.id.list)
    private PullToRefreshListView mList;

    @InjectView(R.id.no_content)
    private TextView mNoContent;

    @InjectView(R.id.banner)
    private ImageView mBannerView;

    /**
     * Created anew in setBannerTimer and cancelled both there and in onDestroyView, so at most one
     * banner rotation runs at a time.
     */
    private Timer mBannerTimer;

    /**
     * Container inside searchLayout that holds one inflated dropdown per tab category; it is
     * emptied and refilled in onJsonDownload.
     */
    private LinearLayout catList;

    /**
     * One spinner per category, in the same order as tab.getCategories(). Every selection listener
     * reads all of them to filter pages, so this list must be cleared together with catList.
     */
    List<Spinner> categoriesSpinners = new ArrayList<>();


    /**
     * Header layout inflated once in onCreateView and added to or removed from the list only for
     * the modern_list display; the four fields below are views inside it.
     */
    private View mHeaderView;
    private View mListHeader;
    private TextView mTitleHeader;
    private TextView mSubtitleHeader;
    private ImageView mImageHeader;

    @InjectView(R.id.search_et)
    private EditText searchEt;

    @InjectView(R.id.search_layout)
    private View searchLayout;

    /**
     * Both are set in onJsonDownload and stay null until the first data arrives; the search
     * watcher checks tabSaved before it touches pageList.
     */
    List<Page> pageList;
    Tab tabSaved;

    /**
     * The tab index is kept in the arguments bundle under "position" so it survives fragment
     * recreation; onJsonDownload and the click handlers read it back from there.
     */
    public static PageFragment newInstance(int position) {
        PageFragment pf = new PageFragment();

        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("position", position);
        LOG.print("position:" + position);
        pf.setArguments(args);
        return pf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_page, container, false);

        // Inflated without a parent so it can later be passed to ListView.addHeaderView; its child
        // views are looked up once here and reused on every refresh.
        mHeaderView = inflater.inflate(R.layout.image_list_header, null);

        mListHeader = mHeaderView.findViewById(R.id.image_list_header_view);
        mTitleHeader = (TextView) mHeaderView.findViewById(R.id.title);
        mImageHeader = (ImageView) mHeaderView.findViewById(R.id.image);
        mSubtitleHeader = (TextView) mHeaderView.findViewById(R.id.subtitle);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The search and category filters start hidden; the search menu item toggles them in
        // onOptionsItemSelected.
        searchLayout.setVisibility(View.GONE);
        catList = (LinearLayout) searchLayout.findViewById(R.id.catList);

        // Cached data lets the tab render at once; otherwise the download reports back to this
        // fragment through onJsonDownload or onErrorDownload.
        MobileApps mobileapps = getMobileApps();

        if (mobileapps != null)
            onJsonDownload(mobileapps);
        else
            AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), this);


        // Pull-to-refresh always downloads again, and onJsonDownload then rebuilds the whole tab
        // and ends the refresh animation.
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), PageFragment.this);
            }
        });

        searchEt.setHint(Vocabulary.getFromPreferences(getActivity()).get("page_search_hint"));

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                // Text typed before the first download is ignored, because there is no tab or page
                // list to filter yet.
                if (tabSaved != null) {
                    Tab.Config.Display display = tabSaved.getConfig().getDisplay();
                    final int tabPosition = getArguments().getInt("position");
                    // The match is a case-insensitive substring test on the title, then on the
                    // subtitle; an empty query matches every page. For example "sale" matches a
                    // page titled "Summer Sale".
                    final String s = charSequence.toString().toLowerCase();

                    final List<Page> pageListFiltered = new ArrayList<>();
                    final List<Integer> pageListPositions = new ArrayList<>();

                    // pageListPositions keeps each match's index in pageList, so a click on a
                    // filtered row can still open the right page.
                    for (int i1 = 0; i1 < pageList.size(); i1++) {
                        Page p = pageList.get(i1);
                        if (p.getTitle().toLowerCase().contains(s)) {
                            pageListFiltered.add(p);
                            pageListPositions.add(i1);
                        } else if (p.getSubtitle().toLowerCase().contains(s)) {
                            pageListFiltered.add(p);
                            pageListPositions.add(i1);
                        }
                    }

                    // While filtering, the modern_list header is dropped, so the first row is a
                    // matching page rather than the pinned first page.
                    if (tabSaved.getConfig().getDisplay() == Tab.Config.Display.modern_list && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        ListView listView = mList.getRefreshableView();
                        listView.removeHeaderView(mHeaderView);
                    }

                    // With an empty query the header comes back, and addHeader moves the first
                    // entry of pageListFiltered out of the list and into the header.
                    if (tabSaved.getConfig().getDisplay() == Tab.Config.Display.modern_list && s.length() == 0) {
                        ListView listView = mList.getRefreshableView();
                        addHeader(listView, pageListFiltered);
                    }


                    Tab.Config.ShowTime showTime = tabSaved.getConfig().getShowTime();
                    // Blog tabs get no new adapter here, so typing does not filter them.
                    if (display != null && (display.equals(Tab.Config.Display.image_list) || display.equals(Tab.Config.Display.modern_list) || display.equals(Tab.Config.Display.list))) {
                        // Search results are drawn as image_list rows even when the tab uses
                        // modern_list.
                        if (display.equals(Tab.Config.Display.modern_list)) display = Tab.Config.Display.image_list;
                        PageSearchListAdapter pageAdapter = new PageSearchListAdapter(getBaseActivity());
                        pageAdapter.setData(pageListFiltered, display, showTime);
                        mList.setAdapter(pageAdapter);
                        mList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                            // The row position minus one is mapped through pageListPositions; for
                            // example row 1 opens the page at pageList index
                            // pageListPositions.get(0).
                            @Override
                            public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int position, long l) {
                                ((MainActivity) getActivity()).replaceFragment(PageDetailFragment.newInstance(pageListPositions.get(position - 1), tabPosition), PageDetailFragment.TAG, true);
                            }
                        });

                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }


    /**
     * Fills the header view from the first page of the given list (full-size image, title,
     * optional subtitle) and then removes that page from the list, so the adapter shows only the
     * rest; the caller must pass a list it may change. The header is removed first so it is never
     * added twice, and an empty list leaves no header.
     */
    private void addHeader(ListView listView, List<Page> pageList) {

        listView.removeHeaderView(mHeaderView);
        if (pageList.size() > 0) {
            listView.addHeaderView(mHeaderView);

            Page pageFirst = pageList.get(0);

            String image = Utils.getImageUrl(pageFirst, Utils.ImageSize.full);
            if (image != null) {
                // The image is loaded only when Utils yields a URL; otherwise the header keeps
                // whatever image it already had.
                PicassoTrustAll.getInstance(getActivity()).load(image).fit().centerCrop().into(mImageHeader);
            }

            mTitleHeader.setText(pageFirst.getTitle());
            // A blank or whitespace-only subtitle hides the subtitle view.
            if (pageFirst.getSubtitle().trim().length() > 0) {
                mSubtitleHeader.setText(pageFirst.getSubtitle());
                mSubtitleHeader.setVisibility(View.VISIBLE);
            } else
                mSubtitleHeader.setVisibility(View.GONE);

            mSubtitleHeader.setText(pageFirst.getSubtitle());
            mListHeader.setVisibility(View.VISIBLE);

            // remove(Object) drops the first equal element, which here is the page shown in the
            // header.
            pageList.remove(pageFirst);
        }
    }

    @Override
    public void onDestroyView() {

        // Stops the banner rotation; without this the timer thread would keep posting banner
        // switches after the view is gone.
        if (mBannerTimer != null) mBannerTimer.cancel();

        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // While no data is loaded, the menu is left as it is.
        if (getMobileApps() == null) return;
        menu.clear();
        inflater.inflate(R.menu.uni_menu, menu);

        // ID položek menu zpracovávané v createOptionMenu
        ArrayList<Integer> menuItems = new ArrayList<Integer>();
        // Search is offered for every display except blog, and also before any tab is loaded.
        if (tabSaved == null || tabSaved.getConfig().getDisplay() != Tab.Config.Display.blog) {
            menuItems.add(ACTION_SEARCH);
        }
        // The remaining items depend on flags in the downloaded client configuration and on the
        // login state; createOptionMenu receives their IDs in this order.
        if (App.getInstance().getMobileApps().getAuthentication() != null && App.getInstance().getMobileApps().getAuthentication().getLoyaltyCards() != null) {
            menuItems.add(ACTION_LOYALTY_CARD);
        }
        if (App.getInstance().getMobileApps().getClient().isEnable_voucher()) {
            menuItems.add(ACTION_VOUCHER);
        }
        menuItems.add(ACTION_PUSH);
        if (getMobileApps().getFeedback() != null)
            menuItems.add(ACTION_FEEDBACK);

        if (App.getInstance().getMobileApps().getClient().isEnable_login()) {
            if (App.getInstance().getUser_2().isLogged())
                menuItems.add(ACTION_CLIENT_LOGOUT);
            else
                menuItems.add(ACTION_CLIENT_LOGIN);
        }
        createOptionMenu(menu, menuItems);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());

        // The search item is recognised by its localized title, the vocabulary entry
        // "other_search", not by an ID; each selection toggles the filter panel between hidden and
        // visible.
        if (item.getTitle().equals(vocabulary.get("other_search"))) {
            if (searchLayout.getVisibility() == View.GONE)
                searchLayout.setVisibility(View.VISIBLE);
            else
                searchLayout.setVisibility(View.GONE);
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onErrorDownload(String message_res) {
        // The download can finish after the view is destroyed; in that case nothing on screen is
        // touched.
        if (getView() == null) return;
        mList.onRefreshComplete();
        showAlertCrouton(message_res);
    }

    /**
     * Nastaví časovač pro prohazování banneru
     *
     * @param tab  záložka s bannery
     */
    private void setBannerTimer(Tab tab) {

        // Any earlier timer is cancelled so repeated refreshes do not stack rotations.
        if (mBannerTimer != null) mBannerTimer.cancel();

        if (tab.getBannerList().size() > 0) {

            mBannerTimer = new Timer();

            BannerTimerTask bannerTimerTask = new BannerTimerTask(tab.getBannerList());

            // The first switch runs at once (delay 0), then every BANNER_SWITCH_TIME ms on the
            // timer's own background thread.
            mBannerTimer.schedule(bannerTimerTask, 0, BANNER_SWITCH_TIME);

        } else {

            // A tab with no banners hides the banner view, and no timer is started.
            mBannerView.setVisibility(View.GONE);

        }

    }

    /**
     * Runs on the timer thread, so all view work is posted to the UI thread; getActivity is
     * checked both before posting and inside the runnable, because the fragment may be detached in
     * between.
     */
    private void switchBanner(final Banner banner) {

        AdamLog.i(TAG, "switch banner");

        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;

                // The banner height is scaled to the full screen width with its aspect ratio kept:
                // a 600×150 banner on a 1080-pixel-wide screen gives a quotient of 1.8 and a
                // height of 270.
                float bannerQuotient = (float) Utils.getScreenDimensions().x / banner.getWidth();
                mBannerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (banner.getHeight() * bannerQuotient)));

                mBannerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty link makes a tap do nothing; any other link is handed to the
                        // system with ACTION_VIEW.
                        if (!banner.getLink().isEmpty()) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getLink()));
                            startActivity(i);
                        }
                    }
                });

                Picasso.with(getActivity()).load(banner.getUrl()).into(mBannerView);

            }
        });

    }

    /**
     * Úloha, která cyklicky přepíná bannery
     */
    class BannerTimerTask extends TimerTask {

        /**
         * The tab's banner list and the index of the next banner to show; both are used only from
         * the timer thread.
         */
        private List<Banner> mBannerList;
        private int bannerPosition = 0;

        public BannerTimerTask(List<Banner> bannerList) {
            mBannerList = bannerList;
        }

        @Override
        public void run() {

            switchBanner(mBannerList.get(bannerPosition));

            // The index advances after each switch and wraps to 0 after the last banner; with 3
            // banners the order is 0, 1, 2, 0, and so on.
            if (bannerPosition + 1 < mBannerList.size()) {
                bannerPosition++;
            } else {
                bannerPosition = 0;
            }

        }
    }


    @Override
    public void onJsonDownload(MobileApps mobileApps) {
        // The data is stored in App even when the view is gone, so getMobileApps can return it
        // next time.
        App.getInstance().setMobileApps(mobileApps);
        if (getView() == null) return;

        Vocabulary.getFromPreferences(getActivity());
        final int tabPosition = getArguments().getInt("position");

        // The "position" argument indexes the downloaded tab list and must be in range for it.
        final Tab tab = mobileApps.getTabList().get(tabPosition);
        final ListView listView = mList.getRefreshableView();

        // The old header is removed before rebuilding, under the same API-level guard used for the
        // other header calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            listView.removeHeaderView(mHeaderView);
        }

        setBannerTimer(tab);

        ColorSchema colorSchema = mobileApps.getConfig().getColorSchema();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mList.setDividerDrawable(new ColorDrawable(colorSchema.getBgPrimary()));
        }

        // Dropdowny pro filtrování podle kategorií
        final List<CategoryPage> categories = tab.getCategories();


        if (categories != null) {

            LayoutInflater vi = LayoutInflater.from(getActivity());

            // The spinners are rebuilt from scratch on every download, so a refresh does not
            // duplicate them.
            catList.removeAllViews();
            categoriesSpinners.clear();

            for (int i = 0; i < categories.size(); i += 1) {
                View spinnerlayout = vi.inflate(R.layout.item_search_dropdown, null);
                final Spinner spinner = (Spinner) spinnerlayout.findViewById(R.id.dropdown1);

                // Each spinner shows a "- name -" placeholder at index 0 followed by the item
                // names; spinnerValues2 runs in parallel with 0 and then the item IDs, so a
                // selection index maps to a category ID and 0 means "any".
                String[] items2 = new String[categories.get(i).getItems().size() + 1];
                items2[0] = "- " + categories.get(i).getName() + " -";
                for (int o = 0; o < categories.get(i).getItems().size(); o++) {
                    items2[o + 1] = categories.get(i).getItems().get(o).getName();
                }
                ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, items2);
                adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter2);

                List<Integer> spinnerValues2 = new ArrayList<>();
                spinnerValues2.add(0);
                Log.d("test", "spinner0: 0");
                for (int o = 0; o < categories.get(i).getItems().size(); o++) {
                    spinnerValues2.add(categories.get(i).getItems().get(o).getId());
                    Log.d("test", "spinner" + o + ": " + categories.get(i).getItems().get(o).getId());
                }
                spinner.setValues(spinnerValues2);

                categoriesSpinners.add(spinner);
                catList.addView(spinnerlayout);

            }

            // Listeners are attached only after all spinners exist, because each listener reads
            // every spinner.
            for (int i = 0; i < categoriesSpinners.size(); i++) {

                final int spinId = i;
                categoriesSpinners.get(spinId).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int selected, long l) {

                        // A page passes when, for each spinner, the spinner's value is 0 or equals
                        // one of the page's category IDs. With spinners set to ID 5 and 0, only
                        // pages whose categories include 5 remain; a page with null categories
                        // passes only when every spinner is at 0.
                        final List<Page> pageListFiltered = new ArrayList<>();
                        final List<Integer> pageListPositions = new ArrayList<>();

                        Log.d("test", ">>selected " + categoriesSpinners.get(spinId).getValues().get(selected));

                        // The selection is stored in the custom Spinner so the other spinners'
                        // listeners read it through getSelected.
                        categoriesSpinners.get(spinId).setSelected(selected);

                        // Counts pages in pageList, so pageListPositions holds each page's
                        // original index for the click handler.
                        int i = 0;
                        for (Page p : pageList) {

                            boolean isSelectedInALLSpinners = true; // jsme dostatekcne optimistictti
                            for (Spinner spin : categoriesSpinners) {


                                Log.d("test", "spinner ***");
                                boolean isSelectedInTHISSpinner = false;

                                int selectedValue = spin.getValues().get(spin.getSelected());

                                if (p.getCategories() != null) {
                                    for (int catId : p.getCategories()) {

                                        Log.d("test", "selected:" + selectedValue + " catId:" + catId);

                                        if (selectedValue == catId || selectedValue == 0) {
                                            isSelectedInTHISSpinner = true;
                                            Log.d("test", "ok " + spin.getSelected());
                                            break;
                                        }
                                    }
                                }

                                // tato konkretni nastaveni nevyhovuju
                                if (isSelectedInTHISSpinner == false && selectedValue != 0) {
                                    isSelectedInALLSpinners = false;
                                    break;
                                }
                            }

                            if (isSelectedInALLSpinners) { // tventec by mel byt kompatibilni vyborem
                                pageListFiltered.add(p);
                                pageListPositions.add(i);
                            }

                            i++;

                        }

                        PageSearchListAdapter pageAdapter = new PageSearchListAdapter(getBaseActivity());

                        // Filtered results use image_list rows, and the modern_list header is
                        // dropped, as in the search watcher.
                        Tab.Config.Display display = tabSaved.getConfig().getDisplay();
                        if (display.equals(Tab.Config.Display.modern_list)) {
                            display = Tab.Config.Display.image_list;
                            listView.removeHeaderView(mHeaderView);
                        }

                        Tab.Config.ShowTime showTime = tabSaved.getConfig().getShowTime();

                        pageAdapter.setData(pageListFiltered, display, showTime);
                        mList.setAdapter(pageAdapter);
                        mList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int position, long l) {
                                ((MainActivity) getActivity()).replaceFragment(PageDetailFragment.newInstance(pageListPositions.get(position - 1), tabPosition), PageDetailFragment.TAG, true);
                            }
                        });
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });


            }


        }


        // Stored for the search watcher and the spinner listeners, which filter this list.
        pageList = tab.getPageList();
        tabSaved = tab;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Rebuilds the menu, so the search item matches the display type of the tab just
            // loaded.
            getActivity().invalidateOptionsMenu();
        }

        if (pageList.size() == 0) {

            mList.setVisibility(View.GONE);
            mNoContent.setVisibility(View.VISIBLE);

        } else {

            mList.setVisibility(View.VISIBLE);
            mNoContent.setVisibility(View.GONE);

            // A copy is used because addHeader removes the first page; pageList stays complete, so
            // detail indices still match the tab's list.
            final List<Page> pageListCopy = new ArrayList<>(pageList);

            final Tab.Config.Display display = tab.getConfig().getDisplay();
            final Tab.Config.ShowTime showTime = tab.getConfig().getShowTime();


            // For modern_list the first page moves into the header, and the adapter shows the
            // rest.
            if (display == Tab.Config.Display.modern_list && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                addHeader(listView, pageListCopy);
            }

            Log.d("test", "display" + display);
            if (display != null && (display.equals(Tab.Config.Display.image_list) || display.equals(Tab.Config.Display.modern_list) || display.equals(Tab.Config.Display.list))) {
                PageSearchListAdapter pageAdapter = new PageSearchListAdapter(getBaseActivity());
                mList.setAdapter(pageAdapter);
                pageAdapter.setData(pageListCopy, display, showTime);
                mList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    // position minus one is used directly as the index into the tab's page list.
                    @Override
                    public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int position, long l) {
                        ((MainActivity) getActivity()).replaceFragment(PageDetailFragment.newInstance(position - 1, tabPosition), PageDetailFragment.TAG, true);
                    }
                });
            } else {
                // Any other display, such as blog, flattens each page into rows: title, header
                // image, each html or image content block, then date, skipping parts that are
                // null; other content types add no rows.
                List<BlogListAdapter.BlogItem> blogList = new ArrayList<>();
                for (Page page : pageListCopy) {
                    // add Title
                    if (page.getTitle() != null) {
                        BlogListAdapter.BlogItem bi = new BlogListAdapter.BlogItem();
                        bi.setType(BlogListAdapter.BlogItem.Type.title);
                        bi.setTitle(page.getTitle());
                        blogList.add(bi);
                    }
                    // add image
                    if (page.getImage() != null) {
                        BlogListAdapter.BlogItem bi = new BlogListAdapter.BlogItem();
                        bi.setType(BlogListAdapter.BlogItem.Type.headerImage);
                        bi.setImage(page.getImage());
                        blogList.add(bi);
                    }
                    // add Content
                    for (Content content : page.getContentList()) {
                        if (content.getType() == Content.Type.html) {
                            BlogListAdapter.BlogItem bi = new BlogListAdapter.BlogItem();
                            bi.setType(BlogListAdapter.BlogItem.Type.html);
                            bi.setHtml(content.getHtml());
                            blogList.add(bi);
                        }
                        if (content.getType() == Content.Type.image) {
                            BlogListAdapter.BlogItem bi = new BlogListAdapter.BlogItem();
                            bi.setType(BlogListAdapter.BlogItem.Type.image);
                            bi.setImage(content.getImage());
                            blogList.add(bi);
                        }
                    }
                    if (page.getDateFromMoreNice() != null) {
                        BlogListAdapter.BlogItem bi = new BlogListAdapter.BlogItem();
                        bi.setType(BlogListAdapter.BlogItem.Type.date);
                        bi.setDate(page.getDateFromMoreNice());
                        blogList.add(bi);
                    }
                }
                // Blog rows are drawn without dividers.
                listView.setDivider(null);
                listView.setDividerHeight(0);

                BlogListAdapter blogListAdapter = new BlogListAdapter((BaseFragmentActivity) getActivity());
                blogListAdapter.setData(blogList, display, showTime);
                mList.setAdapter(blogListAdapter);
            }

        }

        // Ends the pull-to-refresh animation whether the list or the empty message is shown.
        mList.onRefreshComplete();

    }
}
