/*
 * Hosts the app's main screen, built from a MobileApps configuration taken from the App object or,
 * failing that, restored from JSON saved in preferences. onCreate derives a per-position array of
 * tab types, then picks one of three layouts from the config's navigation string: a tab strip over
 * a pager, a side drawer, or a grid menu fragment. In drawer mode a list click only records the
 * position, and showFragment swaps in the matching fragment once the drawer has closed.
 * Push-message dialogs opened through intent extras, the options menu, the exit dialog on back
 * press and a Play Services check on start are handled here too. onSaveInstanceState writes the
 * configuration back to preferences so a recreated activity can rebuild it.
 */
package cz.nordevio.adamviewer.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.adapter.AdamPagerAdapter;
import cz.nordevio.adamviewer.adapter.DrawerAdapter;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.fragment.ChatFragment;
import cz.nordevio.adamviewer.fragment.ChatSectionFragment;
import cz.nordevio.adamviewer.fragment.ClientFragment;
import cz.nordevio.adamviewer.fragment.ContactFragment;
import cz.nordevio.adamviewer.fragment.FeedBackFragment;
import cz.nordevio.adamviewer.fragment.FormFragment;
import cz.nordevio.adamviewer.fragment.HtmlFragment;
import cz.nordevio.adamviewer.fragment.LinkFragment;
import cz.nordevio.adamviewer.fragment.LoyaltyCardDetailFragment;
import cz.nordevio.adamviewer.fragment.LoyaltyCardListFragment;
import cz.nordevio.adamviewer.fragment.NavigationGridMenuFragment;
import cz.nordevio.adamviewer.fragment.OrderFragment;
import cz.nordevio.adamviewer.fragment.PageFragment;
import cz.nordevio.adamviewer.fragment.PhotoFragment;
import cz.nordevio.adamviewer.fragment.RadioFragment;
import cz.nordevio.adamviewer.fragment.ReservationFragment;
import cz.nordevio.adamviewer.fragment.TabListFragment;
import cz.nordevio.adamviewer.fragment.UniFragment;
import cz.nordevio.adamviewer.fragment.VoucherListFragment;
import cz.nordevio.adamviewer.fragment.WebViewFragment;
import cz.nordevio.adamviewer.fragment.dialog.InfoDialogFragment;
import cz.nordevio.adamviewer.fragment.dialog.PushMessageDialogFragment;
import cz.nordevio.adamviewer.model.ColorSchema;
import cz.nordevio.adamviewer.model.Config;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.service.BackgroundAudioService;
import cz.nordevio.adamviewer.util.AdamLog;
import cz.nordevio.adamviewer.util.AdamUtils;
import cz.nordevio.adamviewer.util.AppPreferences;
import cz.nordevio.adamviewer.util.Helper;
import cz.nordevio.adamviewer.util.LOG;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import roboguice.inject.InjectView;

/**
 * The injected views below come from activity_main; tabsLayout and drawerLayout are switched
 * between VISIBLE and GONE according to the navigation mode chosen in onCreate.
 */
public class MainActivity extends BaseFragmentActivity {

    @InjectView(R.id.pager)
    private ViewPager mPager;

    @InjectView(R.id.tabs_layout)
    private View tabsLayout;

    /**
     * Bound to the same id as mDrawerLayout; this untyped reference is used only to toggle
     * visibility.
     */
    @InjectView(R.id.drawer_layout)
    private View drawerLayout;

    @InjectView(R.id.tabs)
    private PagerSlidingTabStrip mTabs;

    @InjectView(R.id.drawer_layout)
    private DrawerLayout mDrawerLayout;

    @InjectView(R.id.drawer_list)
    private ListView mDrawerList;

    @InjectView(R.id.drawer_view)
    private ViewGroup mDrawerView;

    private DrawerAdapter mDrawerAdapter;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Tab type per position, in the same order as getTabList(); showFragment indexes it directly,
     * so any position passed there must be below the tab count.
     */
    private Tab.Type.Name[] mTabTypes;
    /**
     * Drawer position last picked; it starts at 0, so a fresh drawer-mode start shows the first
     * tab, and it is saved under "lastDrawerPosition".
     */
    private int mCurrentPosition;
    /**
     * When true, the next drawer close leaves the content alone; a list click sets it false and
     * every close resets it to true, so opening and closing the drawer without picking anything
     * keeps the current screen.
     */
    private boolean mSkipShowFragment = true;
    /**
     * Request code handed to the Play Services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Set by getTabsType to the index of the last contact-type tab; stays 0 when there is none.
     */
    private int mContactTabPosition;

    /**
     * Configuration every screen setup here reads from; null until found in App or restored from
     * preferences.
     */
    MobileApps mobileApps;

    @Override
    public void onResume() {
        super.onResume();

        Bundle intent_extras = null;

        LOG.print("onResume");

        // When getMobileApps returns nothing, the JSON saved by onSaveInstanceState is parsed and
        // pushed into App, so later getMobileApps calls see the same object.
        if (getMobileApps() == null) {

            String mobileAppsStr = AppPreferences.getPreferences(this, AppPreferences.Pref.MOBILE_APP);

            if (mobileAppsStr != null && mobileAppsStr.length() > 0) {
                mobileApps = new Gson().fromJson(mobileAppsStr, MobileApps.class);
                ((App) getApplication()).setMobileApps(mobileApps);
            }

        }

        if (this.getIntent() != null) {
            intent_extras = this.getIntent().getExtras();
        }

        // A notifyId extra is only logged here; push message text is handled in onCreate and
        // onNewIntent.
        if (intent_extras != null && intent_extras.containsKey("cz.nordevio.adamviewer.notifyId")) {


            Log.d("test", "clicked");


        }

    }

    void setNavigationType() {
        // "base" maps to TABS, "sidebar" to DRAWER and "grid" to GRID; any other value leaves the
        // current UI type unchanged.
        if (mobileApps.getConfig().getNavigation().equals("base")) {
            setUIType(UIType.TABS);
        }
        if (mobileApps.getConfig().getNavigation().equals("sidebar")) {
            setUIType(UIType.DRAWER);
        }
        if (mobileApps.getConfig().getNavigation().equals("grid")) setUIType(UIType.GRID);
    }

    /**
     * GZIP-compresses the string's bytes in the platform default charset and returns null if an
     * IOException is thrown; the length passed to the output stream is only an initial capacity.
     */
    public static byte[] compress(String string) {
        byte[] result = null;
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream(string.length());
            GZIPOutputStream gos = new GZIPOutputStream(os);
            gos.write(string.getBytes());
            // Closing the GZIP stream before toByteArray writes the remaining deflated data and
            // the GZIP trailer; reading the buffer earlier would give an incomplete stream.
            gos.close();
            result = os.toByteArray();
            os.close();
        } catch (IOException e) {

        }
        return result;
    }

    /**
     * Reverses compress, decoding the inflated bytes with the default charset; returns null on any
     * IOException, including input that is not GZIP data.
     */
    public static String decompress(byte[] compressed) {
        String s = null;

        try {
            ByteArrayInputStream is = new ByteArrayInputStream(compressed);
            GZIPInputStream gis = new GZIPInputStream(is, 32);
            ByteArrayOutputStream string = new ByteArrayOutputStream();
            byte[] data = new byte[32];

            int bytesRead;
            // Reads until -1 marks end of stream and writes only bytesRead bytes each time, so a
            // short final chunk adds no stale bytes; 70 inflated bytes arrive as 32, 32 and 6.
            while ((bytesRead = gis.read(data)) != -1) {
                string.write(data, 0, bytesRead);
            }
            gis.close();
            is.close();
            return string.toString();
        } catch (IOException e) {

        }


        return s;
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // With no configuration nothing is saved, so a recreated activity falls back to whatever
        // preferences already hold.
        if (mobileApps == null) {
            Log.d("test", "mobileApps je null");
        } else {
            savedInstanceState.putInt("lastDrawerPosition", mCurrentPosition);

            String mobileAppsStr = new Gson().toJson(mobileApps);

            // Persisting the JSON is what lets onCreate and onResume rebuild the configuration
            // when App no longer holds it.
            AppPreferences.setPreferences(this, AppPreferences.Pref.MOBILE_APP, mobileAppsStr);

        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @SuppressWarnings("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Intent intent;

        mobileApps = this.getMobileApps();


        // Same restore path as onResume; if preferences hold nothing either, a toast is shown and
        // onCreate returns with the layout set but no navigation wired.
        if (mobileApps == null) {


            String mobileAppsStr = AppPreferences.getPreferences(this, AppPreferences.Pref.MOBILE_APP);

            if (mobileAppsStr != null && mobileAppsStr.length() > 0) {
                mobileApps = new Gson().fromJson(mobileAppsStr, MobileApps.class);
                ((App) getApplication()).setMobileApps(mobileApps);
            }

            if (mobileApps == null) {


                Toast.makeText(App.getInstance(), "data exxor", Toast.LENGTH_LONG).show();
                return;
            }


        }

        // Tab types must exist before the drawer branch calls showFragment, and setNavigationType
        // must run before setupActionBar and the mode checks below.
        mTabTypes = getTabsType();

        setNavigationType();

        setupActionBar(mobileApps.getConfig(), getUIType());

        if (getUIType() == UIType.TABS) {
            tabsLayout.setVisibility(View.VISIBLE);
            drawerLayout.setVisibility(View.GONE);
            setupTabs(mobileApps);
        }


        if (getUIType() == UIType.DRAWER) {

            tabsLayout.setVisibility(View.GONE);
            drawerLayout.setVisibility(View.VISIBLE);

            setupDrawer(mobileApps);


            // On recreation only the saved position is read back and no new fragment is added, so
            // a later click on that same item is treated as a re-selection.
            if (savedInstanceState != null && savedInstanceState.containsKey("lastDrawerPosition")) {
                mCurrentPosition = savedInstanceState.getInt("lastDrawerPosition");
            } else {
                showFragment(mCurrentPosition);
            }


        }

        if (getUIType() == UIType.GRID) {
            tabsLayout.setVisibility(View.GONE);
            // Grid mode also shows the drawer container; the grid menu is added only with an empty
            // back stack, so recreating while a pushed screen is showing does not add a second
            // menu.
            drawerLayout.setVisibility(View.VISIBLE);

            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                replaceFragment(NavigationGridMenuFragment.newInstance(), NavigationGridMenuFragment.TAG, false);
            }
        }

        intent = this.getIntent();

        String message = intent.getStringExtra("message");


        // A "message" extra, as carried by a push notification intent, opens the push dialog;
        // "date" is read alongside it.
        if (message != null) {
            showPushMessageDialog(intent.getStringExtra("message"), intent.getStringExtra("date"));
        }

        setProgressBarIndeterminateVisibility(false);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls, such as the one in onResume,
        // see the new extras.
        setIntent(intent);

        String message;
        Bundle bundle = intent.getExtras();

        if (bundle != null) {

            message = intent.getStringExtra("message");

            if (message != null) {

                showPushMessageDialog(intent.getStringExtra("message"), intent.getStringExtra("date"));
            }
        }

    }

    private void setupTabs(MobileApps mobileApps) {

        // Every page event, even a partial scroll, hides the soft keyboard so it does not stay
        // over the next page.
        mTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i2) {

                hideKeyboard();

            }

            @Override
            public void onPageSelected(int i) {

                hideKeyboard();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                hideKeyboard();
            }
        });


        // Titles, types and the tab list are all taken from the same configuration, so the
        // adapter's positions match mTabTypes.
        AdamPagerAdapter adapter = new AdamPagerAdapter(getSupportFragmentManager(), AdamUtils.getTabTitle(mobileApps),
                getTabsType(), getMobileApps().getTabList());

        mPager.setAdapter(adapter);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int ind) {
                hideKeyboard();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                hideKeyboard();
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                hideKeyboard();
            }
        });

        Config config = mobileApps.getConfig();
        int color = config.getColorSchema().getBgPrimary();

        mTabs.setTextColor(config.getColorSchema().getFontNavigation());
        // on a white background the navigation font color is used instead
        if (ColorSchema.isWhite(color)) {
            mTabs.setIndicatorColor(config.getColorSchema().getFontNavigation());
        } else
            mTabs.setIndicatorColor(color);
        if (ColorSchema.isWhite(color)) {
            mTabs.setUnderlineColor(config.getColorSchema().getFontNavigation());
        } else
            mTabs.setUnderlineColor(color);

        // With more than three tabs the strip keeps each tab at its natural width and scrolls;
        // with three or fewer the tabs stretch to fill it, e.g. four tabs do not expand.
        if (mobileApps.getTabList().size() > 3) {
            mTabs.setShouldExpand(false);
        } else {
            mTabs.setShouldExpand(true);
        }
        mTabs.setUnderlineHeight(2);
        // Linked last, after the pager has its adapter, because the strip reads the adapter when
        // attached and refuses a pager without one.
        mTabs.setViewPager(mPager);
    }


    private void setupDrawer(MobileApps mobileApps) {

        Config config = mobileApps.getConfig();

        mDrawerAdapter = new DrawerAdapter(this, config.getColorSchema().getFontNavigation());

        // The info footer is added before setAdapter, since older ListView versions reject footers
        // added after an adapter is set.
        if (getUIType() == UIType.DRAWER) {

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //inflate custom layout and get views
            //pass null as parent view because will be added programmatically later
            View view = inflater.inflate(R.layout.item_info, null);
            TextView tv = (TextView) view.findViewById(R.id.aboutapp_tv);
            tv.setText(Vocabulary.getFromPreferences(this).get("other_action_info"));
            // Tapping the footer opens the info dialog instead of switching screens.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    InfoDialogFragment dialog = InfoDialogFragment.newInstance();
                    dialog.show(getSupportFragmentManager(), InfoDialogFragment.TAG);

                }
            });
            mDrawerList.addFooterView(view);
        } else {

            getActionBar().setDisplayHomeAsUpEnabled(false);
        }

        mDrawerList.setAdapter(mDrawerAdapter);


        int drawerIndicatorDrawable = R.drawable.ic_navigation_drawer;

        //if white, make black color
        if (Helper.grayscaleOneColor(mobileApps.getConfig().getColorSchema().getBgPrimary()) > 190) {

            drawerIndicatorDrawable = R.drawable.ic_navigation_drawer_black;

        }
        // Titles and icons come from the same tab list as mTabTypes, so a list position maps
        // directly to a showFragment position.
        mDrawerAdapter.setData(AdamUtils.getTabTitle(mobileApps));
        mDrawerAdapter.setIconsData(AdamUtils.getTabIcons(mobileApps));

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, drawerIndicatorDrawable,
                R.string.drawer_open, R.string.drawer_close) {

            // The fragment swap is done only after the drawer has fully closed, and only when a
            // list click cleared mSkipShowFragment.
            public void onDrawerClosed(View view) {

                LOG.print("mCurrentPosition: " + mCurrentPosition);

                if (!mSkipShowFragment) {
                    showFragment(mCurrentPosition);
                }
                mSkipShowFragment = true;

            }

            public void onDrawerOpened(View drawerView) {
                // Opening the drawer hides any keyboard left from the content screen.
                hideKeyboard();

            }
        };

        mDrawerToggle.setDrawerIndicatorEnabled(true);

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                mSkipShowFragment = false;

                // Re-picking the shown item with an empty back stack changes nothing; with pushed
                // screens present it still rebuilds that item, e.g. at position 2 with one pushed
                // screen, tapping 2 shows position 2 afresh.
                if (mCurrentPosition == position && getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    mSkipShowFragment = true;
                }

                mCurrentPosition = position;

                mDrawerAdapter.setSelectedItem(position);

                // Closing triggers onDrawerClosed above, which performs the actual swap.
                mDrawerLayout.closeDrawer(mDrawerView);


            }
        });
    }


    private void showPushMessageDialog(String message, String date) {
        AdamLog.i(TAG, "showPushMessageDialog");

        // Any visible dialog under the same tag is dismissed first, so repeated messages never
        // stack dialogs.
        PushMessageDialogFragment dialogFragment = (PushMessageDialogFragment) getSupportFragmentManager().findFragmentByTag(PushMessageDialogFragment.TAG);

        if (dialogFragment != null && dialogFragment.isVisible()) {
            dialogFragment.dismiss();
        }

        dialogFragment = PushMessageDialogFragment.newInstance();

        dialogFragment.show(getSupportFragmentManager(), PushMessageDialogFragment.TAG);

    }


    /**
     * Shows the screen for a position without adding it to the back stack.
     */
    public void showFragment(int position) {
        showFragment(position, false);
    }


    /**
     * The position both picks the tab type and goes to newInstance so the fragment can find its
     * tab; types without a case add nothing.
     */
    public void showFragment(int position, boolean addToBackStack) {

        switch (mTabTypes[position]) {
            case page:
                replaceFragment(PageFragment.newInstance(position), PageFragment.TAG, addToBackStack);
                break;
            case contact:
                replaceFragment(ContactFragment.newInstance(position), ContactFragment.TAG, addToBackStack);
                break;
            case html:
                replaceFragment(HtmlFragment.newInstance(position), HtmlFragment.TAG, addToBackStack);
                break;
            case reservation:
                replaceFragment(ReservationFragment.newInstance(position), ReservationFragment.TAG, addToBackStack);
                break;
            case photo:
                replaceFragment(PhotoFragment.newInstance(position), PhotoFragment.TAG, addToBackStack);
                break;
            case order:
                replaceFragment(OrderFragment.newInstance(position), OrderFragment.TAG, addToBackStack);
                break;
            case radio:
                replaceFragment(RadioFragment.newInstance(position), RadioFragment.TAG, addToBackStack);
                break;
            case form:
                replaceFragment(FormFragment.newInstance(position), FormFragment.TAG, addToBackStack);
                break;
            case link:
                replaceFragment(LinkFragment.newInstance(position), LinkFragment.TAG, addToBackStack);
                break;
            case webview:
                replaceFragment(WebViewFragment.newInstance(position), WebViewFragment.TAG, addToBackStack);
                break;
            case chat:

                // Chat tabs choose between two fragments by the tab's treeSection flag.
                boolean treeSection = getMobileApps().getTabList().get(position).getChat().isTreeSection();

                if (treeSection) {
                    replaceFragment(ChatFragment.newInstance(position), ChatFragment.TAG, addToBackStack);
                } else {
                    replaceFragment(ChatSectionFragment.newInstance(0, -1, position), ChatSectionFragment.TAG, addToBackStack);
                }

                break;

            case tabList:
                // Tab list and uni screens always ignore addToBackStack and replace without a back
                // stack entry.
                replaceFragment(TabListFragment.newInstance(position), TabListFragment.TAG, false);
                break;


            case uni:
                replaceFragment(UniFragment.newInstance(position), UniFragment.TAG, false);
                break;


            default:

        }
    }

    /**
     * Walks the tab list once, copying each type name into an array of the same size; an empty
     * list gives an empty array, and with several contact tabs the last index wins.
     */
    private Tab.Type.Name[] getTabsType() {

        List<Tab> tabList = getMobileApps().getTabList();
        Tab.Type.Name tabTypes[] = new Tab.Type.Name[tabList.size()];
        Tab.Type type;

        for (int i = 0; i < tabList.size(); i++) {
            type = tabList.get(i).getType();
            tabTypes[i] = type.getName();
            if (type.getName().equals(Tab.Type.Name.contact)) {
                mContactTabPosition = i;
            }
        }

        return tabTypes;
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The toggle exists only in drawer mode, so sync is skipped otherwise; syncing after
        // restore matches the indicator to the drawer's open or closed state.
        if (getUIType() == UIType.DRAWER) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded only in drawer mode, where the toggle was created.
        if (getUIType() == UIType.DRAWER) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Vocabulary vocabulary = Vocabulary.getFromPreferences(this);

        // In drawer mode the toggle consumes the home item first, opening or closing the drawer.
        if (getUIType() == UIType.DRAWER && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // Elsewhere the home item pops the top screen from the back stack immediately.
        if (item.getItemId() == android.R.id.home) {
            FragmentManager fm = getSupportFragmentManager();
            fm.popBackStackImmediate();
        }

        // Menu items are matched by their title against vocabulary strings, not by id, and the
        // checks are not exclusive, so every matching branch runs before super is called.
        if (item.getTitle().equals(vocabulary.get("other_action_feedback"))) {
            if (getMobileApps().getFeedback() == null) {

                showAlertDialog(vocabulary.get("other_dialog_info"),
                        vocabulary.get("other_feedback_not_available"));
            } else {
                startFeedbackMatcher();
            }
        }

        if (item.getTitle().equals(vocabulary.get("push_list"))) {

            showPushMessageDialog(null, null);
        }


        if (item.getTitle().equals(vocabulary.get("other_loyalty_card"))) {
            // More than one loyalty card opens the card list; one or none opens the detail of card
            // 0.
            if (App.getInstance().getMobileApps().getAuthentication().getLoyaltyCards().size() > 1) {
                LOG.print("LoyaltyCardListFragment");
                replaceFragment(LoyaltyCardListFragment.newInstance(), LoyaltyCardListFragment.TAG, true);
            } else {
                LOG.print("LoyaltyCardListFragment 0");
                replaceFragment(LoyaltyCardDetailFragment.newInstance(0), LoyaltyCardDetailFragment.TAG, true);
            }
        }

        if (item.getTitle().equals(vocabulary.get("other_voucher"))) {

            LOG.print("VoucherListFragment");

            replaceFragment(VoucherListFragment.newInstance(), VoucherListFragment.TAG, true);
        }

        if (item.getTitle().equals(vocabulary.get("other_login"))) {

            replaceFragment(ClientFragment.newInstance(), ClientFragment.TAG, true);

        }

        // Logout clears app data, finishes this activity and schedules SplashActivity 20 ms later
        // through AlarmManager, so the app restarts from its splash screen.
        if (item.getTitle().equals(vocabulary.get("other_logout"))) {
            App.getInstance().removeAppData();
            //close MainActivity
            this.finish();
            LOG.print("preferences were deleted");
            // When app_id is "0" the current app id goes to the splash screen as the "id" extra;
            // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take these new extras.
            if (getString(R.string.app_id).equals("0")) {
                AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                Intent i = new Intent(this, SplashActivity.class);
                LOG.print("id of app which will start " + App.getInstance().getAppID());
                i.putExtra("id", App.getInstance().getAppID());
                //restart the splash screen after 20 ms
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 20, PendingIntent.getActivity(getBaseContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT));
            } else {
                AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                Intent i = new Intent(this, SplashActivity.class);
                //restart the splash screen after 20 ms
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 20, PendingIntent.getActivity(getBaseContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT));
            }

            Toast.makeText(this, vocabulary.get("client_you_were_logged_out"), Toast.LENGTH_SHORT).show();
        }

        // Share opens the system chooser for a plain-text send.
        if (item.getTitle().equals(vocabulary.get("other_action_share"))) {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.");
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Nothing happens when no view has focus; HIDE_NOT_ALWAYS leaves a keyboard that was shown
     * with SHOW_FORCED on screen.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        View view = getCurrentFocus();
        if (view != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu is inflated only when the app was started from the viewer; otherwise it stays
        // empty, though true is still returned.
        if (((App) getApplication()).getStartFrom() == App.StartFrom.VIEWER) {
            getMenuInflater().inflate(R.menu.main, menu);

            // The logout title is set from the vocabulary so it equals the text
            // onOptionsItemSelected compares against.
            menu.findItem(R.id.action_logout).setTitle(
                    Vocabulary.getFromPreferences(this).get("other_logout"));
        }
        return true;
    }


    @Override
    protected void onStart() {

        // Play Services is checked on every start; the boolean result is not used here.
        checkPlayServices();

        super.onStart();
    }




    /**
     * Opens the feedback screen on the back stack, so back returns to the previous screen.
     */
    private void startFeedbackMatcher() {
        replaceFragment(FeedBackFragment.newInstance(0), FeedBackFragment.TAG, true);
    }


    @Override
    public void onBackPressed() {

        Vocabulary vocabulary = Vocabulary.getFromPreferences(this);

        // The exit dialog appears only at the root screen and when app_id is not "0"; otherwise
        // back falls through to the default behaviour, popping a pushed screen or closing the
        // activity.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && !getString(R.string.app_id).equals("0")) {


            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // alert dialog title
            builder.setTitle(vocabulary.get("other_close_dialog_question"));
            // action with 'YES' button
            builder.setPositiveButton(vocabulary.get("other_close_dialog_yes"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            //stop playing radio
                            Intent intent = new Intent(MainActivity.this, BackgroundAudioService.class);
                            intent.putExtra("music", "stop");
                            stopService(intent);
                            if (App.getInstance().getMobileApps().getTabRadio() != null) {
                                App.getInstance().getMobileApps().getTabRadio().setRadioPaying(false);
                            }


                            System.exit(0);
                        }
                    });

            // keep radio playing and exit
            if (App.getInstance().getMobileApps() != null && App.getInstance().getMobileApps().getTabRadio() != null) {

                LOG.print("radio is playig " + App.getInstance().getMobileApps().getTabRadio().isRadioPaying());

                // The extra button is offered only while the radio tab reports playing, and exits
                // without stopping the audio service.
                if (App.getInstance().getMobileApps().getTabRadio().isRadioPaying()) {
                    builder.setNeutralButton(vocabulary.get("other_close_dialog_play_and_exit"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    System.exit(0);
                                }

                            });
                }
            }


            // action with 'NO' button
            builder.setNegativeButton(vocabulary.get("other_close_dialog_no"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            // alert dialog show
            builder.show();

        } else {

            super.onBackPressed();
        }
    }

    @SuppressWarnings("unused")
    private boolean checkPlayServices() {
        boolean isPlayServices = true;

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                AdamLog.i(TAG, "This device hasn't Google Play Services.");
            }
            isPlayServices = false;
        }

        return isPlayServices;
    }
}
