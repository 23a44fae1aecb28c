/*
 * Base fragment that the app's screens extend: it renders server-supplied content blocks into a
 * LinearLayout, shows messages, builds the action-bar menu and keeps an action-bar radio play/stop
 * button in step with the background audio service. Radio play state lives in the shared TabRadio
 * object from App.getInstance(); broadcasts, button clicks, playRadio and stopRadio all read and
 * write that one flag. Radio handling only runs when the app config has a radio tab. onCreate
 * builds the broadcast receiver, onResume registers it and redraws the button from the flag, and
 * onPause unregisters it. JSON callbacks arrive through onResponse and onVolleyError, which
 * subclasses can override.
 */
package cz.nordevio.adamviewer.base;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.PhotoActivity;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.fragment.RadioFragment;
import cz.nordevio.adamviewer.listener.OnJsonResponseListener;
import cz.nordevio.adamviewer.model.AdamResponse;
import cz.nordevio.adamviewer.model.ColorSchema;
import cz.nordevio.adamviewer.model.Content;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.service.BackgroundAudioService;
import cz.nordevio.adamviewer.util.AdamLog;
import cz.nordevio.adamviewer.util.LOG;
import cz.nordevio.adamviewer.util.Utils;
import cz.nordevio.adamviewer.view.GraphicsHelper;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Date;

import roboguice.fragment.RoboFragment;

/**
 *
 * Base class for all fragments
 *
 */

public class BaseFragment extends RoboFragment implements OnJsonResponseListener<AdamResponse> {
    /**
     * Log tag, also used by refreshFragmentContent's warning.
     */
    public static final String TAG = BaseFragment.class.getSimpleName();

    /**
     * These codes are used twice: as entries in the list passed to createOptionMenu, and as the
     * item ids of the overflow submenu entries, so a subclass's onOptionsItemSelected can switch
     * on them directly.
     */
    public static final int ACTION_FEEDBACK         = 100;
    public static final int ACTION_SHARE            = 101;
    public static final int ACTION_PUSH             = 102;
    public static final int ACTION_ADAM_LOGOUT      = 103;
    public static final int ACTION_SEARCH           = 104;
    public static final int ACTION_CLIENT_LOGIN     = 105;
    public static final int ACTION_CLIENT_LOGOUT    = 106;
    public static final int ACTION_LOYALTY_CARD     = 107;
    public static final int ACTION_SETTINGS         = 108;
    public static final int ACTION_VOUCHER          = 109;

    /**
     * Reads the config from the hosting BaseFragmentActivity, not from App.getInstance() as the
     * content and menu code does; it fails if the fragment is not attached to that activity type.
     */
    public MobileApps getMobileApps() {
        return getBaseActivity().getMobileApps();
    }

    public ColorSchema getColorSchema() {
        // Chains through getConfig() without null checks, so it needs both the mobile apps object
        // and its config to be loaded.
        MobileApps mobileApps = getMobileApps();
        ColorSchema colorSchema = mobileApps.getConfig().getColorSchema();

        return colorSchema;
    }

    /*** START Radio ***/
    IntentFilter mIntentFilter;

    /**
     * Action string the radio receiver is registered for in onResume; onReceive checks it again
     * before acting.
     */
    public static final String mBroadcastStringAction = "com.truiton.broadcast.string";

    /**
     * Stays null when no radio tab is configured or the radio fragment was visible during
     * onCreate; onPause checks for null before unregistering.
     */
    private BroadcastReceiver mReceiver;

    /*** END Radio ***/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Options menu participation is turned on for every subclass, so their onCreateOptionsMenu
        // gets called.
        super.onCreate(savedInstanceState);
        LOG.print("fragment: " + this.getClass().getSimpleName());

        setHasOptionsMenu(true);

        // The radio receiver exists only when a TabRadio object is configured; otherwise the
        // fragment has no radio behavior at all.
        if (App.getInstance().getMobileApps() != null && App.getInstance().getMobileApps().getTabRadio() != null) {

            /*** START Radio ***/
            Fragment fragment = null;

            if (getActivity() != null) {
                // If the fragment is not yet attached, the lookup is skipped and fragment stays
                // null, which still leads to a receiver being built.
                fragment = getActivity().getSupportFragmentManager().findFragmentByTag(RadioFragment.TAG);
            }

            // The receiver is only needed while the radio screen itself is not shown
            if (fragment == null || !fragment.isVisible()) {
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    public void onReceive(Context context, Intent intent) {

                        // Ignores broadcasts that arrive after the fragment lost its activity,
                        // since the handlers below need it.
                        if (getActivity() != null && intent.getAction().equals(mBroadcastStringAction)) {

                            if (intent.hasExtra("service")) {
                                // A "service" extra of "stop" marks the radio as stopped, shows
                                // the play icon and stops the service; any other value, or no
                                // extra at all, marks it as playing and shows the stop icon.
                                if (intent.getStringExtra("service").equals("stop")) {
                                    App.getInstance().getMobileApps().getTabRadio().setRadioPaying(false);
                                    setActionbarPlayButton(true);
                                    Intent serviceIntent = new Intent(BaseFragment.this.getActivity(), BackgroundAudioService.class);
                                    serviceIntent.putExtra("music", "stop");
                                    BaseFragment.this.getActivity().stopService(serviceIntent);
                                    Log.d("test", "stop intent");
                                } else {
                                    App.getInstance().getMobileApps().getTabRadio().setRadioPaying(true);
                                    setActionbarPlayButton(false);
                                }
                            } else {
                                App.getInstance().getMobileApps().getTabRadio().setRadioPaying(true);
                                setActionbarPlayButton(false);
                            }
                        }
                    }
                };
                mReceiver = receiver;
            }

            /*** END Radio ***/

        }
    }

    /**
     * Default does nothing but log a warning; subclasses that get asked to refresh are expected to
     * override it.
     */
    public void refreshFragmentContent() {
        AdamLog.w(TAG, "refreshFragmentContent method should be implemented before use!");
    }


    @Override
    public void onResume() {
        super.onResume();

        // Same radio-tab guard as onCreate, so registration and the button redraw happen only when
        // the receiver was meant to exist.
        if (App.getInstance().getMobileApps() != null && App.getInstance().getMobileApps().getTabRadio() != null) {
            /*** START radio ***/

            IntentFilter filter = new IntentFilter();
            filter.addAction(mBroadcastStringAction);
            // The filter is rebuilt on each resume and kept in the field; it only ever matches the
            // radio action string.
            mIntentFilter = filter;

            // The same receiver object is registered again for the system battery broadcast below;
            // onReceive ignores that action because its action check fails.
            registerAppReceiver(mReceiver, mIntentFilter);
            getActivity().registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));


            // The button is redrawn from the shared flag on each resume, because another screen or
            // the service may have changed it while this one was paused. A true argument draws the
            // play icon, which means the radio is stopped.
            if (App.getInstance().getMobileApps().getTabRadio().isRadioPaying()) {
                setActionbarPlayButton(false);
            } else {
                setActionbarPlayButton(true);
            }

            /*** END radio ***/
        }

    }

    /** Registers a receiver of the app's own broadcasts: from Android 14 it must say it is not exported. */
    protected void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // The branch with the export flag is taken from API level 33 (TIRAMISU) upward; older
        // levels use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregisters only when onCreate built a receiver under the same radio-tab condition, so a
        // fragment without a receiver does not call unregisterReceiver with null.
        if (App.getInstance().getMobileApps() != null && App.getInstance().getMobileApps().getTabRadio() != null && mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles no ids itself; every selection goes to the superclass unless a subclass
        // overrides this.
        switch (item.getItemId()) {
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    public BaseFragmentActivity getBaseActivity() {
        // Unchecked cast, so a host activity that is not a BaseFragmentActivity throws
        // ClassCastException here.
        return (BaseFragmentActivity) getActivity();
    }

    public App getAdamApp() {
        return (App) getActivity().getApplication();
    }

    /*********************************************************************************************
     * Content
     * *******************************************************************************************
     */

    public void addContent(Content content, LinearLayout contentView) {
        // Dispatches on the content type and appends one view per call; types without a case here
        // add nothing to the layout.
        Log.d("test", "content.getType()-" + content.getType());

        switch (content.getType()) {
            case html:
                addWebViewContent(content, contentView);
                break;
            case html_with_picture:
                addWebViewContentWithImage(content, contentView);
                break;
            case image:
                addImageContent(content, contentView);
                break;
            case text:
                addTextContent(content, contentView);
                break;
            default:
                break;
        }
    }

    private void addWebViewContent(Content content, LinearLayout contentView) {
        // The secondary font color is used as a CSS color string, so it has to be in a form CSS
        // accepts.
        String color = App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondaryString();

        WebView wv = new WebView(getActivity());
        wv.setBackgroundColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getBgSecondary());

        // JavaScript, plugins and a WebChromeClient are enabled so that scripts and embedded media
        // in the server HTML can run inside the block.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setPluginState(WebSettings.PluginState.ON);
        wv.setWebChromeClient(new WebChromeClient());

        // The HTML is wrapped in a div with the secondary font color, and a style rule gives table
        // cells that color too. The base URL is null, so relative links in the HTML have no base
        // to resolve against.
        wv.loadDataWithBaseURL(null, "<style>td, th {color: " + color + "}</style><div style='color:" + color + "'>" + content.getHtml() + "</div>", "text/html", "utf-8", null);

        contentView.addView(wv);
    }

    private void addWebViewContentWithImage(Content content, LinearLayout contentView) {
        String color = App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondaryString();

        // Background image path inside the app's private files directory; the image is expected to
        // be saved there as bg.jpg before this block is rendered.
        String filename = getActivity().getFilesDir().getAbsolutePath() + "/bg." + "jpg";

        WebView wv = new WebView(getActivity());
        wv.setBackgroundColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getBgSecondary());

        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setPluginState(WebSettings.PluginState.ON);
        wv.setWebChromeClient(new WebChromeClient());

        // The WebView and its children are kept from taking focus, so this block does not take
        // focus away from other views in the surrounding layout.
        wv.setDescendantFocusability(WebView.FOCUS_BLOCK_DESCENDANTS);
        wv.setFocusableInTouchMode(false);
        wv.setFocusable(false);

        int contentHeight = 0;

        // Visible height is the display height minus the action bar height, then turned from
        // pixels into density-independent units and cut to 98%. Example: 1920 px display, 168 px
        // action bar, density 3.0 gives 1752 / 3.0 = 584, then 584 * 0.98 = 572.32, stored as 572.
        contentHeight = getHeight(getActivity()) - ((ActionBarActivity) getActivity()).getSupportActionBar().getHeight();
        contentHeight = (int) ((contentHeight / getResources().getDisplayMetrics().density) * 0.98);
        wv.getSettings().setLoadWithOverviewMode(true);

        // Two layered divs: a fixed div at z-index 0 holds the background image, stretched to full
        // width and the computed height and repeated, and the content div at z-index 1 sits over
        // it. With position fixed the background stays put while the text scrolls.
        String html = "<style> div.background {\n" + "    background: url('file:///" + filename + "') repeat;\n" + "    background-size: 100% " + contentHeight + "px;\n" + "    position: fixed;\n" + "    z-index: 0;\n" + "    left: 0;\n" + "    top: 0;\n" + "    width: 100%;\n" + "    height: " + contentHeight + "px;\n" + "}" + " td, th {color: " + color + "}</style>" + "<div class=\"background\"></div> " + "<div style='top:0; left:0; position: relative; z-index: 1; color:" + color + "'>" + content.getHtml() + "</div>";

        wv.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        contentView.addView(wv);
    }

    /**
     * Returns the default display height in pixels. It uses Display.getSize above API 12
     * (HONEYCOMB_MR1) and the older getHeight call below that.
     */
    public static int getHeight(Context mContext) {
        int height = 0;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            Point size = new Point();
            display.getSize(size);
            height = size.y;
        } else {
            height = display.getHeight();  // deprecated
        }

        return height;
    }

    /**
     * Converts dp to pixels with rounding to nearest. Example: 3 dp at density 1.5 gives 4.5 + 0.5
     * = 5.0, cast to 5, where truncating alone would give 4.
     */
    protected int getDpSize(int dps) {
        final float scale = getResources().getDisplayMetrics().density;
        int size = (int) (dps * scale + 0.5f);
        return size;
    }

    private void addImageContent(Content content, LinearLayout contentView) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.item_image_content, null);
        ImageView iv = (ImageView) v.findViewById(R.id.image);
        // Full size is preferred. Above 2000 px tall the medium size is used, and if that is also
        // above 2000 px the small one. Example: full 3000 and medium 1500 selects medium; full
        // 3000 and medium 2400 selects small.
        String image = content.getImage().getFull().getUrl();

        if (content.getImage().getFull().getHeight() > 2000) {
            if (content.getImage().getMedium().getHeight() > 2000) {
                image = content.getImage().getSmall().getUrl();
            } else {
                image = content.getImage().getMedium().getUrl();
            }
        }

        // Copied into a final local so the click listener can use it; the photo screen gets the
        // same URL that was loaded into the thumbnail.
        final String imageFull = image;
        Picasso.with(getActivity()).load(imageFull).into(iv);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), PhotoActivity.class);
                i.putExtra("image_url", imageFull);
                startActivity(i);
            }
        });

        contentView.addView(v);
    }

    private void addTextContent(Content content, LinearLayout contentView) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so layout params from the item's root are not applied until
        // it is added to the layout.
        View v2 = inflater.inflate(R.layout.item_text_content, null);
        TextView tv = (TextView) v2.findViewById(R.id.tv1);
        tv.setText(content.getValue());

        contentView.addView(v2);
    }

    /*********************************************************************************************
     * Messages (crouton, push)
     * *******************************************************************************************
     */

    public void showInfoCrouton(String text) {
        // Each crouton helper shows an info, alert or confirm banner on the current activity, from
        // a string here or a string resource id in the overloads below.
        Crouton.makeText(getActivity(), text, Style.INFO).show();
    }

    public void showAlertCrouton(String text) {
        Crouton.makeText(getActivity(), text, Style.ALERT).show();
    }

    public void showConfirmCrouton(String text) {
        Crouton.makeText(getActivity(), text, Style.CONFIRM).show();
    }

    public void showInfoCrouton(int resId) {
        Crouton.makeText(getActivity(), resId, Style.INFO).show();
    }

    public void showAlertCrouton(int resId) {
        Crouton.makeText(getActivity(), resId, Style.ALERT).show();
    }

    public void showConfirmCrouton(int resId) {
        Crouton.makeText(getActivity(), resId, Style.CONFIRM).show();
    }

    protected void showError(String error) {
        // Does nothing once the fragment is detached, so late network callbacks cannot open a
        // dialog without an activity. The title comes from the saved vocabulary under
        // "other_error".
        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity()).setTitle(Vocabulary.getFromPreferences(getActivity()).get("other_error")).setMessage(error).setNeutralButton("OK", null).show();
        }
    }

    public void addToCalendar(String eventText, String description, Date date) {
        // The event starts at the given date, and the end below is two hours later: 1000 * 60 * 60
        // * 2 = 7,200,000 ms.
        long startTime = date.getTime();

        // An edit intent with the calendar event item type lets a calendar app open a prefilled
        // new event; the extras use that app's field names.
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra("title", eventText);
        intent.putExtra("description", description);
        intent.putExtra("beginTime", startTime);
        intent.putExtra("endTime", startTime + 1000 * 60 * 60 * 2);
        startActivity(intent);
    }

    @Override
    public void onResponse(AdamResponse result) {
        // Default handling only shows server-reported errors; successful results are ignored
        // unless a subclass overrides this.
        if (result.hasError()) {
            showError(result.getError());
        }
    }

    @Override
    public void onVolleyError(VolleyError volleyError) {
        if (getActivity() != null) {
            // A network failure shows a long toast with the vocabulary text "other_error_no_data",
            // and only while attached.
            Toast.makeText(getActivity(), Vocabulary.getFromPreferences(getActivity()).get("other_error_no_data"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Expects every listed menu id to exist in the inflated menu, since each findItem result is
     * used without a null check. The order of menuItems sets which actions become icons and the
     * order of the overflow entries.
     */
    public void createOptionMenu(Menu menu, ArrayList<Integer> menuItems) {

        Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());

        MenuItem mi_search = menu.findItem(R.id.action_search_button);
        MenuItem mi_feedback = menu.findItem(R.id.action_feedback_button);
        MenuItem mi_push = menu.findItem(R.id.action_push_button);
        MenuItem mi_menu = menu.findItem(R.id.action_menu_page);
        MenuItem mi_share = menu.findItem(R.id.action_share);

        MenuItem mi_login = menu.findItem(R.id.action_menu_login);
        MenuItem mi_logout = menu.findItem(R.id.action_menu_logout);
        MenuItem mi_settings = menu.findItem(R.id.action_settings);

        MenuItem mi_loyalty_card = menu.findItem(R.id.action_loyalty_card);
        MenuItem mi_voucher = menu.findItem(R.id.action_voucher);

        int screenWidth = Utils.getScreenDimensions().x;

        // Fixed cap on action-bar icons, counting the overflow menu icon when there is one.
        int maxNumDisplayedIcons = 2;
        LOG.print("maxNumDisplayedIcons " + maxNumDisplayedIcons);

        // Everything starts hidden so only the actions in menuItems show, even when the menu is
        // reused.
        mi_search.setVisible(false);
        mi_feedback.setVisible(false);
        mi_push.setVisible(false);
        mi_menu.setVisible(false);
        mi_share.setVisible(false);
        mi_login.setVisible(false);
        mi_logout.setVisible(false);
        mi_settings.setVisible(false);
        mi_loyalty_card.setVisible(false);
        mi_voucher.setVisible(false);

        // Up to the cap, every requested action gets its own icon, tinted with the primary font
        // color. Order here does not matter because each item has a fixed slot in the menu.
        if (menuItems.size() <= maxNumDisplayedIcons) {
            // Show all icons
            for (Integer mi : menuItems) {
                if (mi == ACTION_SEARCH) {
                    mi_search.setTitle(vocabulary.get("other_search")).setIcon(GraphicsHelper.getColoredActionBarIcon(getActivity(), R.drawable.icon_search, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary()));
                    mi_search.setVisible(true);
                }

                if (mi == ACTION_SHARE) {
                    mi_share.setTitle(vocabulary.get("other_action_share")).setIcon(GraphicsHelper.getColoredActionBarIcon(getActivity(), R.drawable.icon_share, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary()));
                    mi_share.setVisible(true);
                }

                if (mi == ACTION_FEEDBACK) {
                    mi_feedback.setTitle(vocabulary.get("other_action_feedback")).setIcon(GraphicsHelper.getColoredActionBarIcon(getActivity(), R.drawable.icon_feedback, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary()));
                    mi_feedback.setVisible(true);
                }

                if (mi == ACTION_PUSH) {
                    mi_push.setTitle(vocabulary.get("push_list")).setIcon(GraphicsHelper.getColoredActionBarIcon(getActivity(), R.drawable.icon_notification, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary()));
                    mi_push.setVisible(true);
                }

                if (mi == ACTION_LOYALTY_CARD) {
                    mi_loyalty_card.setTitle(vocabulary.get("other_loyalty_card")).setIcon(GraphicsHelper.getColoredActionBarIcon(getActivity(), R.drawable.icon_loyalty_card, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary()));
                    mi_loyalty_card.setVisible(true);
                }

                if (mi == ACTION_VOUCHER) {
                    mi_voucher.setTitle(vocabulary.get("other_voucher")).setIcon(GraphicsHelper.getColoredActionBarIcon(getActivity(), R.drawable.icon_voucher, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary()));
                    mi_voucher.setVisible(true);
                }

                if (mi == ACTION_CLIENT_LOGIN) {
                    mi_login.setTitle(vocabulary.get("other_login")).setIcon(GraphicsHelper.getColoredActionBarIcon(getActivity(), R.drawable.icon_login, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary()));
                    mi_login.setVisible(true);
                }

                if (mi == ACTION_CLIENT_LOGOUT) {
                    mi_logout.setTitle(vocabulary.get("other_logout")).setIcon(GraphicsHelper.getColoredActionBarIcon(getActivity(), R.drawable.icon_logout, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary()));
                    mi_logout.setVisible(true);
                }
            }
        } else {
            // Show some of the icons, the rest goes into the overflow submenu
            mi_menu.setTitle("").setIcon(GraphicsHelper.getColoredActionBarIcon(getActivity(), R.drawable.icon_menu, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary()));
            mi_menu.setVisible(true);
            for (int i = 0; i < maxNumDisplayedIcons - 1; i++) {

                // The ACTION_ADAM_LOGOUT and ACTION_SETTINGS codes have no case here or in the
                // submenu loop, so they are not shown.
                switch (menuItems.get(i)) {
                    case ACTION_SEARCH: {
                        mi_search.setTitle(vocabulary.get("other_search")).setIcon(GraphicsHelper.getColoredActionBarIcon(getActivity(), R.drawable.icon_search, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary()));
                        mi_search.setVisible(true);
                    }
                    break;
                    case ACTION_SHARE: {
                        mi_share.setTitle(vocabulary.get("other_action_share")).setIcon(GraphicsHelper.getColoredActionBarIcon(getActivity(), R.drawable.icon_share, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary()));
                        mi_share.setVisible(true);
                    }
                    break;
                    case ACTION_FEEDBACK: {
                        mi_feedback.setTitle(vocabulary.get("other_action_feedback")).setIcon(GraphicsHelper.getColoredActionBarIcon(getActivity(), R.drawable.icon_feedback, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary()));
                        mi_feedback.setVisible(true);
                    }
                    break;
                    case ACTION_PUSH: {
                        mi_push.setTitle(vocabulary.get("push_list")).setIcon(GraphicsHelper.getColoredActionBarIcon(getActivity(), R.drawable.icon_notification, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary()));
                        mi_push.setVisible(true);
                    }
                    break;
                    case ACTION_LOYALTY_CARD: {
                        mi_loyalty_card.setTitle(vocabulary.get("other_loyalty_card")).setIcon(GraphicsHelper.getColoredActionBarIcon(getActivity(), R.drawable.icon_loyalty_card, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary()));
                        mi_loyalty_card.setVisible(true);
                    }
                    break;
                    case ACTION_VOUCHER: {
                        mi_voucher.setTitle(vocabulary.get("other_voucher")).setIcon(GraphicsHelper.getColoredActionBarIcon(getActivity(), R.drawable.icon_voucher, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary()));
                        mi_voucher.setVisible(true);
                    }
                    break;
                    case ACTION_CLIENT_LOGIN: {
                        mi_login.setTitle(vocabulary.get("other_login")).setIcon(GraphicsHelper.getColoredActionBarIcon(getActivity(), R.drawable.icon_login, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary()));
                        mi_login.setVisible(true);
                    }
                    break;
                    case ACTION_CLIENT_LOGOUT: {
                        mi_logout.setTitle(vocabulary.get("other_logout")).setIcon(GraphicsHelper.getColoredActionBarIcon(getActivity(), R.drawable.icon_logout, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary()));
                        mi_logout.setVisible(true);
                    }
                    break;
                }
            }

            // Removes the entries already shown as icons so they are not repeated in the submenu.
            // With a cap of 2 that is one entry. This changes the caller's list.
            if (maxNumDisplayedIcons == 2) {
                menuItems.remove(0);
            }
            if (maxNumDisplayedIcons == 3) {
                menuItems.remove(0);
                menuItems.remove(0);
            }
            if (maxNumDisplayedIcons == 4) {
                menuItems.remove(0);
                menuItems.remove(0);
                menuItems.remove(0);
            }

            // Submenu entries use the action code as item id and the running index as both group
            // and order, so they appear in the list's order. A duplicate code adds a second entry.
            // These entries get the plain resource icon, not the tinted one.
            Menu submenu = mi_menu.getSubMenu();

            int index = 0;

            for (Integer mi : menuItems) {
                if (mi == ACTION_PUSH) {
                    submenu.add(index, ACTION_PUSH, index, vocabulary.get("push_list")).setIcon(R.drawable.icon_notification);
                    index++;
                }

                if (mi == ACTION_SHARE) {
                    submenu.add(index, ACTION_SHARE, index, vocabulary.get("other_action_share")).setIcon(R.drawable.icon_share);
                    index++;
                }

                if (mi == ACTION_FEEDBACK) {
                    submenu.add(index, ACTION_FEEDBACK, index, vocabulary.get("other_action_feedback")).setIcon(R.drawable.icon_feedback);
                    index++;
                }

                if (mi == ACTION_LOYALTY_CARD) {
                    submenu.add(index, ACTION_LOYALTY_CARD, index, vocabulary.get("other_loyalty_card")).setIcon(R.drawable.icon_loyalty_card);
                    index++;
                }

                if (mi == ACTION_VOUCHER) {
                    submenu.add(index, ACTION_VOUCHER, index, vocabulary.get("other_voucher")).setIcon(R.drawable.icon_voucher);
                    index++;
                }

                if (mi == ACTION_CLIENT_LOGIN) {
                    submenu.add(index, ACTION_CLIENT_LOGIN, index, vocabulary.get("other_login")).setIcon(R.drawable.icon_login);
                    index++;
                }

                if (mi == ACTION_CLIENT_LOGOUT) {
                    submenu.add(index, ACTION_CLIENT_LOGOUT, index, vocabulary.get("other_logout")).setIcon(R.drawable.icon_logout);
                    index++;
                }

                if (mi == ACTION_SEARCH) {
                    submenu.add(index, ACTION_SEARCH, index, vocabulary.get("other_search")).setIcon(R.drawable.icon_search);
                    index++;
                }
            }
        }
    }

    public void setActionbarPlayButton(boolean play) {
        // Each call inflates a new custom view and replaces the action bar's custom view with it.
        // Needs an attached ActionBarActivity with a support action bar.
        ActionBar actionbar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View actionBarView = inflater.inflate(R.layout.actionbar_radio_layout, null);

        final ImageView image = (ImageView) actionBarView.findViewById(R.id.image);


        // play true draws the play icon and means the radio is stopped; false draws the stop icon
        // and means it is playing.
        if (play) {
            image.setImageDrawable(GraphicsHelper.getColoredActionBarIcon(getActivity(), R.drawable.play_button, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary()));
        } else {
            image.setImageDrawable(GraphicsHelper.getColoredActionBarIcon(getActivity(), R.drawable.stopmusic_button, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary()));
        }

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At click time the radio fragment is looked up again, because whether it is
                // visible decides which path runs below.
                Fragment fragment = null;

                if (getActivity() != null) {
                    fragment = getActivity().getSupportFragmentManager().findFragmentByTag(RadioFragment.TAG);
                }

                // The shared flag, not the icon, decides whether a click stops or starts.
                if (App.getInstance().getMobileApps().getTabRadio().isRadioPaying()) {

                    // With the radio screen visible, stopRadio is used and rebuilds the button.
                    // Otherwise the service is stopped through the application context, the flag
                    // is cleared and the icon on this view is swapped in place.
                    if (fragment != null && fragment.isVisible()) {
                        stopRadio();
                    } else {
                        Intent serviceIntent = new Intent(App.getInstance(), BackgroundAudioService.class);
                        serviceIntent.putExtra("music", "stop");
                        App.getInstance().stopService(serviceIntent);
                        App.getInstance().getMobileApps().getTabRadio().setRadioPaying(false);
                        image.setImageDrawable(GraphicsHelper.getColoredActionBarIcon(App.getInstance(), R.drawable.play_button, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary()));

                        Log.d("test", "stop intent");
                    }
                } else {
                    // Starting works the same way: playRadio when the radio screen is visible,
                    // otherwise the service is started through the application context with the
                    // info URL, stream URL and app name as title, and the icon is swapped in
                    // place.
                    if (fragment != null && fragment.isVisible()) {
                        playRadio();
                    } else {
                        Intent intent = new Intent(App.getInstance(), BackgroundAudioService.class);
                        intent.putExtra("infoUrl", App.getInstance().getMobileApps().getTabRadio().getInfo());
                        intent.putExtra("streamUrl", App.getInstance().getMobileApps().getTabRadio().getStream());
                        intent.putExtra("title", App.getInstance().getString(R.string.app_name));
                        App.getInstance().startService(intent);

                        App.getInstance().getMobileApps().getTabRadio().setRadioPaying(true);
                        image.setImageDrawable(GraphicsHelper.getColoredActionBarIcon(App.getInstance(), R.drawable.stopmusic_button, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary()));
                    }
                }
            }
        });


        // The custom view fills the action bar. Showing custom views must be turned on, or
        // setCustomView has no visible effect.
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        actionbar.setCustomView(actionBarView, layout);
        actionbar.setDisplayShowCustomEnabled(true);
    }

    void playRadio() {
        // Starts the audio service with the configured info URL, stream URL and app name, then
        // sets the shared flag and redraws the button as stop. Needs an attached activity.
        Intent intent = new Intent(getActivity(), BackgroundAudioService.class);
        intent.putExtra("infoUrl", App.getInstance().getMobileApps().getTabRadio().getInfo());
        intent.putExtra("streamUrl", App.getInstance().getMobileApps().getTabRadio().getStream());
        intent.putExtra("title", getString(R.string.app_name));
        getActivity().startService(intent);

        App.getInstance().getMobileApps().getTabRadio().setRadioPaying(true);
        setActionbarPlayButton(false);
    }


    public void stopRadio() {
        // The "music" extra set to "stop" goes on the intent passed to stopService, and the flag
        // is cleared before the button is redrawn as play, so the button and the flag agree.
        Intent serviceIntent = new Intent(getActivity(), BackgroundAudioService.class);
        serviceIntent.putExtra("music", "stop");
        getActivity().stopService(serviceIntent);
        App.getInstance().getMobileApps().getTabRadio().setRadioPaying(false);

        setActionbarPlayButton(true);

        Log.d("test", "stop intent");
    }
}
