/*
 * Renders the contact tab of the app's downloaded MobileApps data as a scrolling list of address
 * blocks, action buttons, text rows, opening hours and an optional about row. onViewCreated either
 * renders cached data straight away or asks AdamClient to download it, with this fragment as the
 * callback. onJsonDownload picks the tab by the "position" argument and turns its Content entries
 * into ContactGroup lists of (Name, value) pairs. It then rebuilds mContainer group by group.
 * Tapping a row starts an email, browser or dialer intent through ContactClickListener. Every row
 * builder uses mInflater, which is saved in onCreateView, so rendering relies on onCreateView
 * having run first.
 */
package cz.nordevio.adamviewer.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.fragment.ContactFragment.ContactGroup.Name;
import cz.nordevio.adamviewer.fragment.dialog.InfoDialogFragment;
import cz.nordevio.adamviewer.listener.OnJsonDownlodListener;
import cz.nordevio.adamviewer.model.ColorSchema;
import cz.nordevio.adamviewer.model.Content;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.OpeningHours;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.AdamLog;
import cz.nordevio.adamviewer.util.Utils;
import cz.nordevio.adamviewer.view.GraphicsHelper;
import cz.nordevio.adamviewer.view.TextViewSecondary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class ContactFragment extends BaseFragment implements OnJsonDownlodListener {
    public static final String TAG = ContactFragment.class.getSimpleName();

    /**
     * Saved in onCreateView and reused by every row builder, including the ones that run later
     * from download callbacks.
     */
    private LayoutInflater mInflater;

    /**
     * The tab index is stored under "position". onJsonDownload uses it to index
     * response.getTabList(), so it must be a valid index into that list.
     */
    public static ContactFragment newInstance(int position) {
        ContactFragment fragment = new ContactFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Emptied by showOpeningHours before rows are appended, so a repeated download replaces the
     * rows instead of adding duplicates.
     */
    @InjectView(R.id.opening_hours_container)
    private LinearLayout hoursContainer;

    @InjectView(R.id.opening_hours_label)
    private TextView mOpeningHoursLabel;

    /**
     * Receives every contact row. onJsonDownload empties it first, so a refresh rebuilds the whole
     * list.
     */
    @InjectView(R.id.contact_container)
    private LinearLayout mContainer;

    @InjectView(R.id.contact_about_view)
    private LinearLayout aboutView;

    /**
     * Pull-to-refresh wrapper. onRefreshComplete is called on both success and error so the
     * refresh indicator stops.
     */
    @InjectView(R.id.scrollViewContacts)
    private PullToRefreshScrollView scrollView;

    @InjectView(R.id.aboutapp_tv)
    private TextView aboutappTv;

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * One contact: an ordered list of (Name, value) pairs that begins at a tr_name entry once
     * getContactGroupList has split the data. It is Serializable, and groups are handed to
     * NavigationFragment.newInstance.
     */
    public static class ContactGroup implements Serializable {
        /**
         * Constants are matched by exact spelling through Enum.valueOf in getContactGroup, so
         * renaming one changes which incoming field names map to it. Unknown or empty names become
         * text.
         */
        public enum Name {
            tr_name,
            tr_tel,
            tr_www,
            tr_email,
            tr_city,
            tr_street,
            tr_br_space,
            tr_twitter,
            tr_facebook,
            tr_gplus,
            text
        }
        ;

        /**
         * Keeps insertion order. getValue returns the first pair with a given name, so later
         * duplicates of the same name are ignored for lookups.
         */
        ArrayList<Pair<Name, String> > groupContactList;

        public ContactGroup() {
            groupContactList = new ArrayList<Pair<ContactGroup.Name,String>>();
        }

        public ArrayList<Pair<Name, String>> getGroupContactList() {
            return groupContactList;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mInflater = inflater;
        View v = inflater.inflate(R.layout.fragment_contact, null);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With cached data the list renders synchronously here. Otherwise onJsonDownload or
        // onErrorDownload is called back when the request finishes.
        MobileApps mobileApps = getMobileApps();
        if (mobileApps == null) {
            AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), this);
        } else {
            onJsonDownload(mobileApps);
        }

        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>(){
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A refresh downloads the data again with the same listener, so the result flows
                // through onJsonDownload and replaces the current rows.
                AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), ContactFragment.this);
            }
        });

        setLanguage();

    }

    void setLanguage(){
        Vocabulary dictionary = Vocabulary.getFromPreferences(getActivity());
        // Only the opening-hours heading is localized here. The about row text is set in
        // onJsonDownload.
        mOpeningHoursLabel.setText(dictionary.get("other_opening_hours"));
    }

    /**
     * An empty list hides the heading. The rows are still cleared, so stale entries from an
     * earlier download disappear.
     */
    private void showOpeningHours(List<OpeningHours> hours) {
        if(hours.size() == 0){
            mOpeningHoursLabel.setVisibility(View.GONE);
        } else {
            mOpeningHoursLabel.setVisibility(View.VISIBLE);
        }

        hoursContainer.removeAllViews();

        for(int i = 0; i < hours.size(); i++){
            addOpeningHours(hours.get(i));
        }
    }

    /**
     * Each entry becomes one row with the day in label and its value in value, appended in list
     * order.
     */
    private void addOpeningHours(OpeningHours hours){
        View v = mInflater.inflate(R.layout.item_contact_hours, null);
        TextView label = (TextView)v.findViewById(R.id.label);
        TextView value = (TextView)v.findViewById(R.id.value);
        label.setText(hours.getDay());
        value.setText(hours.getValue());
        hoursContainer.addView(v);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Leaves the menu untouched until MobileApps data is available.
        if (getMobileApps() == null) return;
        menu.clear();
        inflater.inflate(R.menu.uni_menu, menu);
        
        // Push is always offered. Feedback, loyalty card and voucher are added only when the
        // matching config parts are present or enabled. Login adds exactly one of logout or login.
        ArrayList<Integer> menuItems = new ArrayList<Integer>();
        menuItems.add(ACTION_PUSH);
        
        if(getMobileApps().getFeedback() != null) {
            menuItems.add(ACTION_FEEDBACK);
        }
        
        if(App.getInstance().getMobileApps().getAuthentication() != null && App.getInstance().getMobileApps().getAuthentication().getLoyaltyCards()!= null){
            menuItems.add(ACTION_LOYALTY_CARD);
        }
        
        if(App.getInstance().getMobileApps().getClient().isEnable_voucher()){
            menuItems.add(ACTION_VOUCHER);
        }
        
        if (App.getInstance().getMobileApps().getClient().isEnable_login()) {


            // The logged-in state decides which single entry appears, so after a login change the
            // menu must be recreated to switch it.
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
    public void onJsonDownload(MobileApps response) {
        // Downloads can finish after the view is destroyed. Returning here avoids touching the
        // injected views in that case.
        if (getView() == null) return;
        int tabPosition = getArguments().getInt("position");
        AdamLog.i(TAG, "new XML data loaded");
        // The tab is chosen by the "position" argument given to newInstance.
        Tab tab = (Tab) response.getTabList().get(tabPosition);
        List<Content> contacts = tab.getContentList();

        // Each group gets its address block first. Then every pair goes through both addButton and
        // addOtherText. Each builder adds a row only for the names it handles, so a pair yields at
        // most one row. tr_name, tr_street and tr_city yield none in this loop because they appear
        // in the address block.
        List<ContactGroup> contactGroupList = getContactGroupList(contacts);
        mContainer.removeAllViews();
        for (ContactGroup contactGroup : contactGroupList) {
            List<Pair<Name, String>> contactList = contactGroup.getGroupContactList();
            addAddress(contactGroup, contactGroupList, tabPosition, mInflater);
            for (Pair<Name, String> pairs : contactList) {
                addButton(pairs, mInflater);
                addOtherText(pairs, mInflater);
            }
        }
        ColorSchema colorSchema = getColorSchema();
        // Null hours hide the heading. A non-null list is drawn and the heading is colored from
        // the color schema. An empty list is hidden inside showOpeningHours.
        if(tab.getOpeningHoursList() != null){
            showOpeningHours(tab.getOpeningHoursList());
            mOpeningHoursLabel.setTextColor(colorSchema.getFontPrimary());
            mOpeningHoursLabel.setBackgroundColor(colorSchema.getBgPrimary());

        } else {
            mOpeningHoursLabel.setVisibility(View.GONE);
        }
        // The about row is shown only when the navigation config equals "base". Its tap opens
        // InfoDialogFragment.
        if (!response.getConfig().getNavigation().equals("base")) {
            aboutView.setVisibility(View.GONE);
        } else {
            AdamLog.i(TAG, "about is visible");
            Vocabulary dictonary = Vocabulary.getFromPreferences(getActivity());
            aboutappTv.setText(dictonary.get("other_action_info"));
            aboutView.setVisibility(View.VISIBLE);
            aboutView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    InfoDialogFragment dialog = InfoDialogFragment.newInstance();
                    dialog.show(getFragmentManager(), InfoDialogFragment.TAG);
                }
            });

        }
        // Also runs on the first load, when no refresh is in progress.
        scrollView.onRefreshComplete();
    }

    @Override
    public void onErrorDownload(String message) {
        // Same destroyed-view guard as onJsonDownload, then the refresh indicator stops and the
        // message is shown.
        if (getView() == null) return;
        scrollView.onRefreshComplete();
        showAlertCrouton(message);
    }


    /**
     * Builds the header block of one group: name, street and city from the first matching pairs,
     * which are null when absent.
     */
    private void addAddress(final ContactGroup contactGroup, final List<ContactGroup> contactGroupList,final int tabPosition,final LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.item_contact_address, null);
        RelativeLayout navigationPart = (RelativeLayout) v.findViewById(R.id.navigation_part);
        TextView title = (TextView)v.findViewById(R.id.contact_title);
        TextView street = (TextView)v.findViewById(R.id.contact_street);
        TextView city = (TextView)v.findViewById(R.id.contact_city);
        ImageView navigate = (ImageView)v.findViewById(R.id.contact_navigate);

        List<Pair<Name, String>> contactList = contactGroup.getGroupContactList();
        ColorSchema colorSchema = getColorSchema();
        // Navigation is offered only when both street and city are non-null and non-blank. For
        // example, street "Main 1" with city "   " hides the navigation part.
        if (getValue(Name.tr_street, contactList) != null && getValue(Name.tr_street, contactList).trim().length() != 0
                && getValue(Name.tr_city, contactList) != null && getValue(Name.tr_city, contactList).trim().length() != 0) {

            navigate.setVisibility(View.VISIBLE);
            navigate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) getActivity()).replaceFragment(NavigationFragment.newInstance(contactGroup, contactGroupList, tabPosition), PageDetailFragment.TAG, true);
                }
            });

        }else{
            navigationPart.setVisibility(View.GONE);
        }
        title.setText(getValue(Name.tr_name,contactList));
        street.setText(getValue(Name.tr_street, contactList));
        city.setText(getValue(Name.tr_city,contactList));

        mContainer.addView(v);
    }

    private void addSocialMedia(ContactGroup contactGroup, LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.item_contact_social_media, null);
        ImageView facebook = (ImageView) v.findViewById(R.id.contact_fb);
        ImageView twitter = (ImageView) v.findViewById(R.id.contact_twitter);
        ImageView gplus = (ImageView) v.findViewById(R.id.contact_gplus);

        List<Pair<Name, String>> contactList = contactGroup.getGroupContactList();

        if(getValue(Name.tr_facebook, contactList)!=null){
            facebook.setVisibility(View.VISIBLE);
        }
        if(getValue(Name.tr_twitter, contactList)!=null){
            twitter.setVisibility(View.VISIBLE);
        }
        if(getValue(Name.tr_gplus, contactList)!=null){
            gplus.setVisibility(View.VISIBLE);
        }

        mContainer.addView(v);
    }

    private void addOtherLinks(ContactGroup contactGroup, LayoutInflater inflater) {
        addSpace(inflater);
        List<Pair<Name, String>> contactList = contactGroup.getGroupContactList();

        for (Pair<Name, String> pairs : contactList) {
            View v = inflater.inflate(R.layout.item_contact_link, null);
            LinearLayout container = (LinearLayout) v.findViewById(R.id.contact_link_view);
            ImageView icon = (ImageView) v.findViewById(R.id.contact_icon);
            TextView label = (TextView) v.findViewById(R.id.contact_label);

            switch (pairs.first) {
                case tr_email:
                    container.setOnClickListener(new ContactClickListener(Name.tr_email, pairs.second));
                    icon.setImageResource(R.drawable.icon_email);
                    label.setText(pairs.second);
                    mContainer.addView(v);
                    break;

                case tr_www:
                    container.setOnClickListener(new ContactClickListener(Name.tr_www, pairs.second));
                    icon.setImageResource(R.drawable.icon_www);
                    label.setText(pairs.second);
                    mContainer.addView(v);
                    break;

                case tr_tel:
                    container.setOnClickListener(new ContactClickListener(Name.tr_tel, pairs.second));
                    icon.setImageResource(R.drawable.icon_phone);
                    label.setText(pairs.second);
                    mContainer.addView(v);
                    break;
            }

        }
    }

    private void addButton(Pair<Name, String> pairs, LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.item_contact_button, null);
        LinearLayout container = (LinearLayout) v.findViewById(R.id.buttonPhoneReservation);
        ImageView icon = (ImageView) v.findViewById(R.id.iv1);
        TextView label = (TextView) v.findViewById(R.id.tv1);
        // Only values of length zero are skipped. A whitespace-only value still gets a button,
        // unlike addOtherText, which trims first.
        if (pairs.second.length() > 0) {


            switch (pairs.first) {
                case tr_email:
                    container.setOnClickListener(new ContactClickListener(Name.tr_email, pairs.second));
                    // Every icon is tinted with the primary font color taken from App's MobileApps
                    // config.
                    icon.setImageDrawable(GraphicsHelper.getColoredDrawable2(R.drawable.icon_email, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary(), false));
                    label.setText(pairs.second);
                    mContainer.addView(v);
                    break;

                case tr_www:
                    container.setOnClickListener(new ContactClickListener(Name.tr_www, pairs.second));
                    icon.setImageDrawable(GraphicsHelper.getColoredDrawable2(R.drawable.icon_www, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary(), false));
                    label.setText(pairs.second);
                    mContainer.addView(v);
                    break;

                case tr_tel:
                    container.setOnClickListener(new ContactClickListener(Name.tr_tel, pairs.second));
                    icon.setImageDrawable(GraphicsHelper.getColoredDrawable2(R.drawable.icon_phone, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary(), false));
                    label.setText(pairs.second);
                    mContainer.addView(v);
                    break;

                case tr_facebook:
                    container.setOnClickListener(new ContactClickListener(Name.tr_facebook, pairs.second));
                    icon.setImageDrawable(GraphicsHelper.getColoredDrawable2(R.drawable.icon_facebook, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary(), false));
                    String fbText = pairs.second.replace("http://", "").replace("https://", "").replace(".php", "");
                    if(fbText.contains("?id=")){
                        fbText = Utils.getStringTo("?id=", fbText);
                    }
                    label.setText(fbText);
                    mContainer.addView(v);
                    break;

                case tr_twitter:
                    container.setOnClickListener(new ContactClickListener(Name.tr_twitter, pairs.second));
                    icon.setImageDrawable(GraphicsHelper.getColoredDrawable2(R.drawable.icon_twitter, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary(), false));
                    label.setText(pairs.second);
                    mContainer.addView(v);
                    break;

                case tr_gplus:
                    container.setOnClickListener(new ContactClickListener(Name.tr_gplus, pairs.second));
                    icon.setImageDrawable(GraphicsHelper.getColoredDrawable2(R.drawable.icon_google_plus, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary(), false));
                    label.setText(pairs.second);
                    mContainer.addView(v);
                    break;
            }
        }

    }

    /**
     * Only text and tr_br_space produce a row. tr_br_space gives an empty row that acts as a
     * spacer. Values that are blank after trimming add nothing, so a tr_br_space entry with an
     * empty value adds no row.
     */
    private void addOtherText(Pair<Name, String> pairs, LayoutInflater inflater){
        View v = inflater.inflate(R.layout.item_contact_other, null);
        TextViewSecondary text = (TextViewSecondary) v.findViewById(R.id.contact_text);
        if (pairs.second.trim().length() > 0) {
            switch (pairs.first) {
                case text:
                    text.setText(pairs.second);
                    mContainer.addView(v);
                    break;

                case tr_br_space:
                    text.setText("");
                    mContainer.addView(v);
                    break;
            }
        }
    }

    private void addSpace(LayoutInflater inflater) {
        View space = inflater.inflate(R.layout.item_contact_space, null);
        mContainer.addView(space);
    }

    /**
     * Linear scan that returns the first pair whose name is the same enum constant, or null when
     * none matches.
     */
    private String getValue(Name name, List<Pair<Name, String>> groupContactList) {
        for (Pair<Name, String> pair : groupContactList) {
            if (pair.first == name) {
                return pair.second;
            }
        }
        return null;
    }

    // Splits the flat contact list into groups, each starting at a tr_name entry
    private List<ContactGroup> getContactGroupList(List<Content> contentList) {
        ContactGroup contactGroup = getContactGroup(contentList);

        List<ContactGroup> contactGroupList = new ArrayList<ContactGroup>();
        ContactGroup contactGroupTmp = new ContactGroup();
        // Worked example: [name A, tel, name B, www]. At i=0 the tr_name entry does not close a
        // group because i is 0. At i=2 it closes [name A, tel] and starts a new group. After the
        // loop, [name B, www] is added. Entries before the first tr_name form a group with no
        // name. An empty input gives an empty list.
        for (int i = 0; i < contactGroup.getGroupContactList().size(); i++) {
            Log.d("test", ">>" + contactGroup.getGroupContactList().get(i).first);
            if (contactGroup.getGroupContactList().get(i).first.toString().equals("tr_name")) {
                if (i != 0) {
                    contactGroupList.add(contactGroupTmp);
                    Log.d("test", ">>complete<< size " + contactGroupTmp.getGroupContactList().size());
                    contactGroupTmp = new ContactGroup();
                }
            }
            contactGroupTmp.getGroupContactList().add(contactGroup.getGroupContactList().get(i));
        }
        if (contactGroupTmp.getGroupContactList().size() > 0) {
            contactGroupList.add(contactGroupTmp);
        }
        return contactGroupList;
    }

    private ContactGroup getContactGroup(List<Content> contentList) {
        ContactGroup contactGroup = new ContactGroup();
        Name name = null;
        // Builds one flat group holding every entry in source order. The split into contacts
        // happens in getContactGroupList.
        for (int i = 0; i < contentList.size(); i++) {

            // Map Czech field labels to their enum keys
            if (contentList.get(i).getName().equals("Jm\u00e9no")) {
                // Renames the Content object itself, so later passes over the same list already
                // see the enum key.
                contentList.get(i).setName("tr_name");
            }
            if (contentList.get(i).getName().equals("Ulice")) {
                contentList.get(i).setName("tr_street");
            }
            if (contentList.get(i).getName().equals("M\u011bsto")) {
                contentList.get(i).setName("tr_city");
            }

            // Exact-name lookup. Any name that is not a constant becomes text, so its value is
            // rendered as free text by addOtherText. The value is kept unchanged either way.
            try {
                name = Enum.valueOf(Name.class, contentList.get(i).getName());
            } catch (IllegalArgumentException e) {
                name = Name.text;

                if (contentList.get(i).getName().isEmpty()) {
                    AdamLog.w(TAG, "Contact name " + contentList.get(i).getName() + " is empty");
                } else {
                    AdamLog.w(TAG, "!!!Contact name " + contentList.get(i).getName() + " is unknown");
                }
            }
            contactGroup.getGroupContactList().add(new Pair<ContactGroup.Name, String>(name, contentList.get(i).getValue()));
        }
        return contactGroup;
    }

    /**
     * Carries the field type and value of one row and turns a tap into the matching system intent.
     */
    class ContactClickListener implements View.OnClickListener {
        private Name mName;
        private String mValue;

        public ContactClickListener(Name name, String value) {
            this.mName = name;
            this.mValue = value;
        }

        @Override
        public void onClick(View v) {
            switch (mName) {
                case tr_email:
                    // Opens a mail composer through a chooser, addressed to the stored value as a
                    // mailto recipient.
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts("mailto", mValue, null));
                    startActivity(Intent.createChooser(emailIntent, "Odeslat email..."));
                    break;

                case tr_www:
                case tr_facebook:
                case tr_twitter:
                    if (!mValue.startsWith("http://") && !mValue.startsWith("https://")) {
                        mValue = "http://" + mValue;
                    }
                    final Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mValue));
                    startActivity(webIntent);
                    break;

                case tr_tel:
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call.
                    final Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                    dialIntent.setData(Uri.parse("tel:" + mValue));
                    startActivity(dialIntent);
                    break;

                // Names not listed above start nothing.
                default:
                    break;
            }
        }
    }

}
