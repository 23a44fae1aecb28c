/*
 * Lists received push messages with a delete control on each row. A delete click is forwarded to
 * the OnItemClickListener given at construction. The adapter also keeps a reference to the message
 * list, so callers can read it and remove entries.
 */
package cz.nordevio.adamviewer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseListAdapter;
import cz.nordevio.adamviewer.model.PushMessage;

import java.util.List;

/**
 * Received push messages; the delete control of a row calls the delete listener with the row position.
 */
public class PushListAdapter extends BaseListAdapter<PushMessage> {

    public static final String TAG = PushListAdapter.class.getSimpleName();
    private AdapterView.OnItemClickListener mDeleteListener;
    private List<PushMessage> mMessages;

    public PushListAdapter(Context c, AdapterView.OnItemClickListener deleteListener) {
        super(c);
        mDeleteListener = deleteListener;
    }

    @Override
    public void setData(List<PushMessage> messages) {
        mMessages = messages;
        super.setData(messages);
    }

    public List<PushMessage> getData() {
        return mMessages;
    }

    /**
     * Removes from the kept list without calling notifyDataSetChanged, so the caller must refresh
     * the list afterwards.
     */
    public void remove(PushMessage message) {
        mMessages.remove(message);
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        if (v == null) {
            v = getInflater().inflate(R.layout.item_push, null);
        }
        final View row = v;
        PushMessage message = getItem(position);

        ((TextView) v.findViewById(R.id.message)).setText(message.getMessage());
        ((TextView) v.findViewById(R.id.date)).setText(message.getDate());
        // A new listener is set on every getView call, so a recycled row always reports its
        // current position.
        v.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The parent is null and the position doubles as the id, so the listener must rely
                // only on the position or the row view.
                mDeleteListener.onItemClick(null, row, position, position);
            }
        });
        return v;
    }
}
