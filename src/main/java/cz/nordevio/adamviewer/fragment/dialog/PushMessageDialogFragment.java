/*
 * Lists the push messages stored in PushPreferences and deletes a message from both storage and
 * the list when the user taps it. onViewCreated tints the title and divider with the app colour.
 * It then fills a PushListAdapter whose item taps go to DeleteListener, and swaps the list for an
 * empty-state text when there are no messages. The close button only dismisses.
 */
package cz.nordevio.adamviewer.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.adapter.PushListAdapter;
import cz.nordevio.adamviewer.base.BaseDialogFragment;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.PushMessage;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.preferences.PushPreferences;
import cz.nordevio.adamviewer.util.Helper;
import cz.nordevio.adamviewer.view.Button;

import java.util.List;

import roboguice.inject.InjectView;

public class PushMessageDialogFragment extends BaseDialogFragment {
    public static final String TAG = PushMessageDialogFragment.class.getSimpleName();

    @InjectView(R.id.push_list)
    private ListView listView;
    @InjectView(R.id.push_title_divider)
    private View divider;
    @InjectView(R.id.push_empty)
    private TextView pushEmpty;
    @InjectView(R.id.push_title)
    private TextView pushTitle;
    @InjectView(R.id.push_close_button)
    private Button closeButton;

    public static PushMessageDialogFragment newInstance() {
        PushMessageDialogFragment dialog = new PushMessageDialogFragment();
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_push, null);
        return v;
    }

    void setLanguage() {
        Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
        pushEmpty.setText(vocabulary.get("push_empty"));
        pushTitle.setText(vocabulary.get("push_title"));
        closeButton.setText(vocabulary.get("push_close"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleBar(view);

        MobileApps apps = getMobileApps();

        //App colour
        divider.setBackgroundColor(Helper.getAppColor(apps));
        pushTitle.setBackgroundColor(Helper.getAppColor(apps));
        List<PushMessage> pushMessageList = PushPreferences.getAllMessages(getActivity());

        // DeleteListener reads the adapter back from listView, so it always works on this same
        // instance.
        PushListAdapter adapter = new PushListAdapter(getActivity(), new DeleteListener());
        listView.setAdapter(adapter);
        adapter.setData(pushMessageList);

        // Only the empty case is handled here; otherwise the list and empty text keep the
        // visibility they have in the layout.
        if (adapter.getData().size() == 0) {
            listView.setVisibility(View.GONE);
            pushEmpty.setVisibility(View.VISIBLE);
        }

        setupButton();
        setLanguage();
    }

    /**
     * Inner class so it can reach this dialog's listView, pushEmpty and activity.
     */
    public class DeleteListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PushListAdapter adapter = (PushListAdapter) listView.getAdapter();
            // Storage removal is keyed by the message date, and the same item is then removed from
            // the adapter so the screen matches storage.
            PushPreferences.removeMessage(adapter.getItem(position).getDate(), getActivity());
            adapter.remove(adapter.getItem(position));
            adapter.notifyDataSetChanged();

            // Sets both views in each branch so their visibility always matches the remaining
            // count.
            if (adapter.getData().size() == 0) {
                listView.setVisibility(View.GONE);
                pushEmpty.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                pushEmpty.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Close button for dialog
     */
    private void setupButton() {
        // The button text colour is set in code from the white colour resource.
        closeButton.setTextColor(getResources().getColor(R.color.white));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
