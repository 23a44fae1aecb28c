/*
 * Shows the messages of one chat section, or the replies to one message in it, from app data that
 * is either cached or freshly downloaded, and lets the user post a new message. Every download,
 * whether first load, pull-to-refresh, menu refresh or after a post, ends in onJsonDownload, which
 * finds the section and message from the fragment arguments, rebuilds the list adapter and binds
 * the send form. Submitting builds a multipart request that a background task sends; on success
 * the form is cleared and the data downloaded again. The photo path is shared between the image
 * picker result, the submit handler and the task.
 */
package cz.nordevio.adamviewer.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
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
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.base.BaseListAdapter;
import cz.nordevio.adamviewer.listener.OnJsonDownlodListener;
import cz.nordevio.adamviewer.model.AdamResponse;
import cz.nordevio.adamviewer.model.Chat;
import cz.nordevio.adamviewer.model.ChatMessageRequest;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.AppPreferences;
import cz.nordevio.adamviewer.util.Helper;
import cz.nordevio.adamviewer.view.Button;
import cz.nordevio.adamviewer.view.EditText;
import cz.nordevio.adamviewer.view.ProgressBar;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * Messages of one chat section (messagePosition == -1) or the replies of one message.
 */
public class ChatSectionFragment extends BaseFragment implements OnJsonDownlodListener {
    /**
     * Also passed as the back-stack tag when a reply list replaces this fragment.
     */
    public static final String TAG = ChatSectionFragment.class.getSimpleName();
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
    @InjectView(R.id.nickname_et)
    private EditText nicknameEt;
    @InjectView(R.id.title_et)
    private EditText titleEt;
    @InjectView(R.id.content_et)
    private EditText contentEt;
    @InjectView(R.id.photo_layout)
    private ViewGroup photoLayout;
    @InjectView(R.id.photo_button)
    private Button photoButton;
    @InjectView(R.id.photo_iv)
    private ImageView photoIv;
    /**
     * Handles the Back key on this fragment's root view: if the new-message form is open, Back
     * closes it and is consumed; otherwise Back passes on.
     */
    private View.OnKeyListener onKeyListener;

    /**
     * Set from the image picker result, sent with the message when photos are enabled, and cleared
     * after a successful post.
     */
    String photoPath;

    /**
     * messagePosition -1 shows the section's own messages; any other value shows the replies to
     * the message at that index in the section.
     */
    public static ChatSectionFragment newInstance(int sectionPosition, int messagePosition, int tabPosition) {
        ChatSectionFragment f = new ChatSectionFragment();
        Bundle args = new Bundle();
        args.putInt("sectionPosition", sectionPosition);
        args.putInt("messagePosition", messagePosition);
        args.putInt("position", tabPosition);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_chat_section, null);
        return v;
    }

    /**
     * The hints and labels come from the vocabulary stored in preferences, not from string
     * resources.
     */
    void setLanguage() {
        Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
        nicknameEt.setHint(vocabulary.get("chat_nickname"));
        titleEt.setHint(vocabulary.get("chat_title"));
        contentEt.setHint(vocabulary.get("chat_content"));
        photoButton.setText(vocabulary.get("chat_photo"));
        buttonSubmit.setText(vocabulary.get("chat_send_message"));
        buttonSetMessageLayoutVisible.setText(vocabulary.get("chat_add_message"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Back key hides the new message form when it is open
        onKeyListener = new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (newMessageLayout.getVisibility() == View.VISIBLE) {
                        newMessageLayout.setVisibility(View.GONE);
                        result = true;
                    }
                }
                return result;
            }
        };
        // The root view must be focusable and hold focus to receive key events; without this, the
        // key listener never fires.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(onKeyListener);
        // Cached data is shown at once by calling onJsonDownload directly; only when there is none
        // does a download start.
        if (getMobileApps() == null) {
            AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), this);
        } else {
            onJsonDownload(getMobileApps());
        }
        list1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), ChatSectionFragment.this);
            }
        });
        setLanguage();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items left by the activity or other fragments before this fragment's menu is
        // built.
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

    @Override
    public void refreshFragmentContent() {
        getActivity().setProgressBarIndeterminateVisibility(true);
        AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), this);
    }

    @Override
    public void onJsonDownload(MobileApps mobileApps) {
        // A download can finish after the fragment has left its activity; the update is then
        // dropped.
        if (getActivity() == null)
            return;
        ((App) getActivity().getApplication()).setMobileApps(mobileApps);
        final int tabPosition = getArguments().getInt("position");
        final int sectionPosition = getArguments().getInt("sectionPosition");
        final int messagePosition = getArguments().getInt("messagePosition");
        final Chat chat = mobileApps.getTabList().get(tabPosition).getChat();

        Chat.Section section = null;
        Chat.Message parent = null;
        List<Chat.Message> messages = new ArrayList<Chat.Message>();
        // A section index past the end leaves the list empty and both ids at "0". Otherwise a
        // messagePosition other than -1 switches the list to that message's replies.
        if (sectionPosition < chat.getSections().size()) {
            section = chat.getSections().get(sectionPosition);
            messages = section.getMessages();
            if (messagePosition != -1) {
                parent = messages.get(messagePosition);
                messages = parent.getMessages();
            }
        }

        // The reply count shows only on section-level rows, since rows in a reply list can't be
        // opened further.
        MessageListAdapter adapter = new MessageListAdapter(getBaseActivity(), chat, messagePosition == -1);
        adapter.setData(messages);
        list1.setAdapter(adapter);
        list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Replies open only from the section level, and only when the chat allows them.
                // Example: tapping the first message gives position 1 because of the header row,
                // so messagePosition becomes 0.
                if (chat.isReply() && messagePosition == -1) {
                    // Drops this view's Back handling before the reply list replaces it.
                    getView().setOnKeyListener(null);
                    // position is shifted by one because of the pull-to-refresh header
                    ((MainActivity) getActivity()).replaceFragment(
                            ChatSectionFragment.newInstance(sectionPosition, position - 1, tabPosition), ChatSectionFragment.TAG, true
                    );
                }
            }
        });
        // The ids go into the request as strings, with "0" when there is no section or parent
        // message.
        initSending(chat, section == null ? "0" : String.valueOf(section.getId()),
                parent == null ? "0" : String.valueOf(parent.getId()));
        // Ends the pull-to-refresh spinner on success; onErrorDownload does the same on failure.
        list1.onRefreshComplete();
    }

    @Override
    public void onErrorDownload(String error) {
        if (getActivity() == null)
            return;
        list1.onRefreshComplete();
        showAlertCrouton(error);
    }

    /**
     * Runs after every download, so the listeners are set again each time. The nickname is filled
     * from preferences only when the field is empty, so typed text survives a refresh.
     */
    void initSending(final Chat chat, final String sectionId, final String parentId) {
        final Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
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
        if (chat.isNickname()) {
            if (nicknameEt.getText().length() == 0) {
                nicknameEt.setText(AppPreferences.getPreferences(getActivity(), AppPreferences.Pref.CHAT_NICK));
            }
        } else {
            nicknameEt.setVisibility(View.GONE);
        }
        if (!chat.isTitle()) {
            titleEt.setVisibility(View.GONE);
        }
        if (!chat.isPhoto()) {
            photoLayout.setVisibility(View.GONE);
        }
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 3 is the one onActivityResult checks for to read the picked image.
                startActivityForResult(i, 3);
            }
        });
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Content is the only required field; text of nothing but spaces counts as empty.
                if (contentEt.getText().toString().trim().length() == 0) {
                    new AlertDialog.Builder(getActivity()).setMessage(vocabulary.get("form_must_be_fill_message")).
                            setNeutralButton("OK", null).show();
                } else {

                    // The submit button stays hidden while sending, so it can't be pressed again
                    // until onPostExecute shows it.
                    progress1.setVisibility(View.VISIBLE);
                    buttonSubmit.setVisibility(View.GONE);
                    ChatMessageRequest request = new ChatMessageRequest();
                    request.setId(chat.getId());
                    request.setKey(chat.getKey());
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("section_id", sectionId);
                    params.put("parent_id", parentId);
                    // Fields the chat doesn't use are sent as empty strings rather than left out.
                    params.put("nickname", chat.isNickname() ? nicknameEt.getText().toString() : "");
                    params.put("title", chat.isTitle() ? titleEt.getText().toString() : "");
                    params.put("content", contentEt.getText().toString());
                    // The photo parameter is added only when photos are enabled and an image has
                    // been picked.
                    if (chat.isPhoto() && photoPath != null)
                        params.put("photo", photoPath);
                    request.setParams(params);
                    // The nickname is saved when sending, so initSending can fill it in next time.
                    if (chat.isNickname())
                        AppPreferences.setPreferences(getActivity(), AppPreferences.Pref.CHAT_NICK, nicknameEt.getText().toString());

                    Task task = new Task(request);
                    task.execute();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick for request 3 that carries data is handled; a cancel leaves the
        // earlier photo in place.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // The DATA column gives the file path of the picked image, which is what the request
            // sends.
            Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();
            photoPath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
            cursor.close();

            // A reduced bitmap is used for the on-screen preview; the full file path is what gets
            // sent.
            photoIv.setImageBitmap(Helper.shrinkmethod(photoPath, 200, 100));
            photoIv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the chat message off the main thread and then updates the form on the main thread with
     * the server's answer.
     */
    private class Task extends AsyncTask<String, Void, String> {
        ChatMessageRequest request;
        Task(ChatMessageRequest request){
            this.request=request;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                return AdamClient.getInstance().sendChatMessageMultipartRequest(request);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // The button returns and the form closes whether or not the post succeeded.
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
            // A non-empty error from the server is shown; otherwise the post counts as a success.
            if (response.getError() != null && response.getError().length() > 0) {
                showError(response.getError());
            } else {
                // On success, title, content and photo are cleared while the nickname is kept. The
                // data is downloaded again, so the new message appears through onJsonDownload.
                if (getActivity() != null) {
                    titleEt.setText("");
                    contentEt.setText("");
                    photoPath = null;
                    photoIv.setVisibility(View.GONE);
                    AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), ChatSectionFragment.this);
                    new AlertDialog.Builder(getActivity()).setMessage(response.getMessage()).setNeutralButton("OK", null).show();
                }
            }
        }
    }

    /**
     * Row of one chat message: nickname, date, title, content, image and count of replies.
     */
    private static class MessageListAdapter extends BaseListAdapter<Chat.Message> {
        private Chat chat;
        /**
         * True only for section-level lists; it controls whether each row shows its reply count.
         */
        private boolean showReplies;

        public MessageListAdapter(BaseFragmentActivity c, Chat chat, boolean showReplies) {
            super(c);
            this.chat = chat;
            this.showReplies = showReplies;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // A new row is inflated only when there is none to reuse; its child views are looked
            // up once and kept in the tag.
            if (v == null) {
                v = getInflater().inflate(R.layout.item_chat_message, null);

                ViewHolder holder = new ViewHolder();
                holder.nickname = (TextView) v.findViewById(R.id.nickname_tv);
                holder.date = (TextView) v.findViewById(R.id.date_tv);
                holder.title = (TextView) v.findViewById(R.id.title_tv);
                holder.content = (TextView) v.findViewById(R.id.content_tv);
                holder.image = (ImageView) v.findViewById(R.id.image_view1);
                holder.count = (TextView) v.findViewById(R.id.count_tv);

                v.setTag(holder);
            }
            ViewHolder h = (ViewHolder) v.getTag();
            Chat.Message message = getItem(position);

            h.nickname.setText(message.getNickname());
            // Every visibility is set on each bind, because a reused row keeps the state of the
            // item it showed before.
            h.nickname.setVisibility(chat.isNickname() ? View.VISIBLE : View.GONE);
            h.date.setText(message.getDateCreate());
            h.title.setText(message.getTitle());
            h.title.setVisibility(chat.isTitle() ? View.VISIBLE : View.GONE);
            h.content.setText(message.getContent());

            if (message.getImage() == null) {
                h.image.setVisibility(View.GONE);
            } else {
                h.image.setVisibility(View.VISIBLE);
                // Rows load the medium-size image by URL.
                Picasso.with(getContext()).load(message.getImage().getMedium().getUrl()).into(h.image);
            }

            if (chat.isReply() && showReplies) {
                h.count.setVisibility(View.VISIBLE);
                // Shows the number of direct replies in brackets, for example "(3)" for three
                // replies.
                h.count.setText("(" + message.getMessages().size() + ")");
            } else {
                h.count.setVisibility(View.GONE);
            }
            return v;
        }

        private static class ViewHolder {

            TextView nickname;
            TextView date;
            TextView title;
            TextView content;
            ImageView image;
            TextView count;
        }
    }
}
