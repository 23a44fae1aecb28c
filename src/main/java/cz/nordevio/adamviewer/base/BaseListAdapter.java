/*
 * Supplies a list adapter's shared parts: a replaceable data list behind count, item and id
 * lookups, a layout inflater and context kept for subclasses, and a helper that shows or hides a
 * date label. Subclasses write only getView, and they call setData to swap the list and redraw.
 */
package cz.nordevio.adamviewer.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.nordevio.adamviewer.model.Tab;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters: holds the data list, the context and the inflater.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Starts as an empty list, so the adapter reports zero rows until setData is called.
     */
    private List<T> mData;

    public BaseListAdapter(Context c) {
        mContext = c;
        mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = new ArrayList<T>();
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes to that list show on the
     * next redraw; data must not be null, since getCount calls size() on it.
     */
    public void setData(List<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so ids shift when rows are added or removed.
        return position;
    }

    protected LayoutInflater getInflater() {
        return mInflater;
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * Shows the date in the TextView, or hides it when the tab doesn't show times.
     */
    protected void showTime(Tab.Config.ShowTime showTime, TextView textView, String date) {
        // GONE frees the row space; VISIBLE is set again in the other branch because a recycled
        // row view may still be hidden from an earlier item.
        if (showTime == Tab.Config.ShowTime.no || date == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(date);
        }
    }
}
