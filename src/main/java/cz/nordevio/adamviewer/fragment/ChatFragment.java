/*
 * Shows the chat sections of one tab of the MobileApps model in a pull-to-refresh list and lets
 * the user add a section with a name and an optional icon. Data comes from the cached model or
 * from AdamClient, which calls back onJsonDownload or onErrorDownload; onJsonDownload builds the
 * list, may jump straight to a single section screen, and wires the form through initSending.
 * Choosing an icon asks AdamClient for icons, whose reply in onResponse opens
 * IconPickerDialogFragment, and the picked id comes back in onFinishPickerDialog. Submitting runs
 * Task off the UI thread, then resets the form and reloads the model.
 */
package cz.nordevio.adamviewer.fragment;

import android.app.AlertDialog;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.adapter.SectionListAdapter;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.fragment.dialog.IconPickerDialogFragment;
import cz.nordevio.adamviewer.listener.OnJsonDownlodListener;
import cz.nordevio.adamviewer.model.AdamResponse;
import cz.nordevio.adamviewer.model.ChatMessageRequest;
import cz.nordevio.adamviewer.model.FormRequest;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.view.Button;
import cz.nordevio.adamviewer.view.EditText;
import cz.nordevio.adamviewer.view.ProgressBar;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class ChatFragment extends BaseFragment implements OnJsonDownlodListener,
        IconPickerDialogFragment.IconPickerDialogListener {
    public static final String TAG = ChatFragment.class.getSimpleName();
    @InjectView(R.id.list)
    private PullToRefreshListView list1;
    @InjectView(R.id.progress1)
    private ProgressBar progress1;
    @InjectView(R.id.submit_button)
    private Button buttonSubmit;
    @InjectView(R.id.new_message_layout)
    private LinearLayout newMessageLayout;
    @InjectView(R.id.buttonSetMessageLayoutVisible)
    private Button buttonSetMessageLayoutVisible;
    @InjectView(R.id.section_name_et)
    private EditText sectionNameEt;
    @InjectView(R.id.icon_choose_button)
    private Button iconChooseButton;
    @InjectView(R.id.icon_picker_iv)
    private ImageView iconPickerIv;
    @InjectView(R.id.icon_picker_layout)
    private ViewGroup iconPickerLayout;
    private View.OnKeyListener onKeyListener;

    /**
     * Id of the icon picked in the dialog; null until a pick and again after a successful send,
     * and required before submit when the chat uses icons.
     */
    String selectedIconId;

    /**
     * position is the index into the MobileApps tab list, read back in onJsonDownload to pick this
     * fragment's tab.
     */
    public static ChatFragment newInstance(int position) {
        ChatFragment f = new ChatFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_chat, null);
        return v;
    }

    /**
     * Labels come from the Vocabulary stored in preferences, looked up by key each time the view
     * is created.
     */
    void setLanguage() {
        Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
        sectionNameEt.setHint(vocabulary.get("chat_section_name"));
        iconChooseButton.setText(vocabulary.get("chat_section_choose_icon_button"));
        buttonSubmit.setText(vocabulary.get("chat_send_message"));
        buttonSetMessageLayoutVisible.setText(vocabulary.get("chat_add_section"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Back key hides the new section form when it is open
        onKeyListener = new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.d("test", "listener chatfragment");
                    if (newMessageLayout.getVisibility() == View.VISIBLE) {
                        newMessageLayout.setVisibility(View.GONE);
                        result = true;
                    }
                }
                return result;
            }
        };
        // A view receives key events only while focused, so the root is made focusable and focused
        // before the listener can act.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(onKeyListener);
        // Reuses the model already held by App when there is one; otherwise downloads it, with
        // this fragment as the listener for the result.
        if (getMobileApps() == null) {
            AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), this);
        } else {
            onJsonDownload(getMobileApps());
        }
        // Pulling the list re-downloads the whole model; the reply comes back through
        // onJsonDownload, which also ends the refresh animation.
        list1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), ChatFragment.this);
            }
        });
        setLanguage();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items left by other fragments, then builds the list of actions: push always, the
        // rest only when the model enables them. Login and logout are exclusive and depend on the
        // user's current state, e.g. login enabled and user logged in gives logout.
        menu.clear();
        inflater.inflate(R.menu.uni_menu, menu);
        ArrayList<Integer> menuItems = new ArrayList<Integer>();
        menuItems.add(ACTION_PUSH);
        if (getMobileApps().getFeedback() != null) {
            menuItems.add(ACTION_FEEDBACK);
        }
        if (App.getInstance().getMobileApps().getAuthentication() != null &&
                App.getInstance().getMobileApps().getAuthentication().getLoyaltyCards() != null) {
            menuItems.add(ACTION_LOYALTY_CARD);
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

    void testSubmenu() {
    }

    @Override
    public void refreshFragmentContent() {
        // Shows the activity's indeterminate spinner, a window feature requested in
        // BaseFragmentActivity.onCreate, before reloading.
        getActivity().setProgressBarIndeterminateVisibility(true);
        AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), this);
    }

    @Override
    public void onJsonDownload(MobileApps mobileApps) {
        // The download may finish after the fragment is detached, in which case nothing is
        // updated; otherwise the fresh model is stored on the application first, so later
        // getMobileApps calls see it.
        if (getActivity() == null)
            return;
        ((App) getActivity().getApplication()).setMobileApps(mobileApps);
        final int tabPosition = getArguments().getInt("position");
        final Tab tab = mobileApps.getTabList().get(tabPosition);
        SectionListAdapter adapter = new SectionListAdapter(getBaseActivity(), tab.getChat());
        // A null tab, chat or section list means setData is skipped instead of failing, leaving
        // the adapter as the constructor made it.
        try {
            adapter.setData(mobileApps.getTabList().get(tabPosition).getChat().getSections());
        } catch (NullPointerException e) {
        }
        // A chat without tree sections skips the list: the first section opens directly, without a
        // back stack entry, so back does not return to this list.
        if (!tab.getChat().isTreeSection()) {

            ((MainActivity) getActivity()).replaceFragment(ChatSectionFragment.newInstance(0, -1, tabPosition), ChatSectionFragment.TAG, false);
        }

        // The add-section toggle is hidden when the chat does not allow user sections, so the form
        // cannot be opened.
        if (!tab.getChat().isUserSection()) {
            buttonSetMessageLayoutVisible.setVisibility(View.GONE);
        }

        list1.setAdapter(adapter);
        list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("test", "pos " + position);
                // Drops this view's back handler before the section screen replaces it.
                getView().setOnKeyListener(null);
                // position is shifted by one because of the pull-to-refresh header
                ((MainActivity) getActivity()).replaceFragment(
                        ChatSectionFragment.newInstance(position - 1, -1, tabPosition), ChatSectionFragment.TAG, true
                );
            }
        });
        // Listeners are rewired on each download, so they hold the current tab.
        initSending(tab);
        // Ends the pull-to-refresh animation, for pulls and for the first load alike.
        list1.onRefreshComplete();
        list1.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            break;
                    }
                return false;
            }
        });
    }

    @Override
    public void onErrorDownload(String error) {
        if (getActivity() == null)
            return;
        // Stops the refresh animation so a failed pull does not hang, then shows the error text.
        list1.onRefreshComplete();
        showAlertCrouton(error);
    }

    /**
     * Binds the form to this tab's chat settings: icon picking, showing and hiding the form, and
     * submitting a new section.
     */
    void initSending(final Tab tab) {
        final Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
        iconChooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iconChooseButton.setVisibility(View.VISIBLE);
                FormRequest request = new FormRequest();
                // The icon list arrives asynchronously in onResponse, which opens the picker.
                AdamClient.getInstance().getIcons(request, ChatFragment.this);

            }
        });
        buttonSetMessageLayoutVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newMessageLayout.getVisibility() == View.GONE) {
                    newMessageLayout.setVisibility(View.VISIBLE);
                } else {
                    newMessageLayout.setVisibility(View.GONE);
                }
            }
        });
        // Chats without icons never show the picker, and submit sends a fixed icon id instead.
        if (!tab.getChat().isIcons()) {
            iconPickerLayout.setVisibility(View.GONE);
        }
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks submit only when icons are required and none was picked; an empty name is
                // not checked here.
                if (selectedIconId == null && tab.getChat().isIcons()) {
                    new AlertDialog.Builder(getActivity()).setMessage(vocabulary.get("chat_section_choose_icon")).
                            setNeutralButton("OK", null).show();
                } else {

                    // Hiding the submit button while the spinner shows stops a second send until
                    // Task finishes and restores it.
                    progress1.setVisibility(View.VISIBLE);
                    buttonSubmit.setVisibility(View.GONE);
                    ChatMessageRequest request = new ChatMessageRequest();
                    request.setId(tab.getChat().getId());
                    request.setKey(tab.getChat().getKey());
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("name", sectionNameEt.getText().toString());
                    // Example: icons enabled and icon 7 picked sends the name plus icon_id 7;
                    // icons disabled sends icon_id 1.
                    if (tab.getChat().isIcons())
                        params.put("icon_id", selectedIconId);
                    else
                        params.put("icon_id", "1");
                    request.setParams(params);

                    Task task = new Task(request);
                    task.execute();
                }
            }
        });
    }

    @Override
    public void onFinishPickerDialog(String id, String url) {
        selectedIconId = id;
        iconPickerIv.setVisibility(View.VISIBLE);
        Picasso.with(getActivity()).load(url).into(iconPickerIv, new Callback() {
            @Override
            public void onSuccess() {
                int mColor = App.getInstance().getMobileApps().getConfig().getColorSchema().getBgPrimary();
                // SRC_ATOP paints the primary color over the icon's opaque pixels while keeping
                // its transparency, so the icon takes the theme color.
                PorterDuffColorFilter mSRCATOP = new PorterDuffColorFilter(mColor,
                        PorterDuff.Mode.SRC_ATOP);
                iconPickerIv.getDrawable().setColorFilter(mSRCATOP);
            }

            @Override
            public void onError() {

            }
        });
    }

    @Override
    public void onResponse(AdamResponse result) {
        super.onResponse(result);
        if (!result.hasError() && getActivity() != null) {
            for (String[] s : result.getIconsList()) {
                Log.d("test", s[0] + ">" + s[1]);
            }
            IconPickerDialogFragment editNameDialog = IconPickerDialogFragment.newInstance(result.getIconsList());
            editNameDialog.setTargetFragment(ChatFragment.this, 999);
            editNameDialog.show(getFragmentManager(), IconPickerDialogFragment.TAG);
        }
    }

    /**
     * Posts the new section off the UI thread and applies the server's answer on it.
     */
    private class Task extends AsyncTask<String, Void, String> {
        ChatMessageRequest request;
        Task(ChatMessageRequest request){
            this.request=request;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                return AdamClient.getInstance().sendChatSectionMultipartRequest(request);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Restores the submit button and closes the form whatever the result.
            progress1.setVisibility(View.GONE);
            buttonSubmit.setVisibility(View.VISIBLE);
            newMessageLayout.setVisibility(View.GONE);
            JSONObject  json = null;
            try {
                json = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AdamResponse response=new AdamResponse(json);
            if (response.getError() != null && response.getError().length() > 0) {
                showError(response.getError());
            } else {
                // On success clears the form and picked icon, reloads the model so the new section
                // appears, and shows the server's message.
                if (getActivity() != null) {
                    iconPickerIv.setVisibility(View.GONE);
                    sectionNameEt.setText("");
                    selectedIconId = null;
                    Log.d("test","response.getMessage():"+response.getMessage());
                    AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), ChatFragment.this);
                    new AlertDialog.Builder(getActivity()).setMessage(response.getMessage()).setNeutralButton("OK", null).show();
                }
            }
        }
    }
}
