/*
 * Supplies a spinner adapter's shared parts: count, item and id lookups over a list passed at
 * construction, plus an inflater for subclasses. The list is read live on every call and is never
 * replaced.
 */
package cz.nordevio.adamviewer.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the spinner adapters; the subclasses write getView and getDropDownView.
 */
public abstract class BaseSpinnerAdapter<T> extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<T> mItems;

    public BaseSpinnerAdapter(Context context, List<T> items) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list is kept as passed; a null list would make getCount throw.
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected LayoutInflater getLayoutInflater() {
        return mInflater;
    }
}
