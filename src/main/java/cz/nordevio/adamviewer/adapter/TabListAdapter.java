/*
 * Lists the sub-tabs of a tab group; each row shows the tab name and its type icon. Picasso loads
 * the icon asynchronously and, once it has loaded, tints it with the secondary font color of the
 * app's color schema. Rows are recycled through a ViewHolder kept in the view tag.
 */
package cz.nordevio.adamviewer.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseListAdapter;
import cz.nordevio.adamviewer.model.Tab;

import java.util.List;

/**
 * Sub-tabs of a tab group: name and tinted icon.
 */
public class TabListAdapter extends BaseListAdapter<Tab> {

    public static final String TAG = TabListAdapter.class.getSimpleName();

    /**
     * The tabs are set once here; the list changes only through another setData call.
     */
    public TabListAdapter(Context c, List<Tab> tabs) {
        super(c);
        setData(tabs);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            v = getInflater().inflate(R.layout.item_tab_list, null);

            ViewHolder holder = new ViewHolder();
            holder.itemText = (TextView) v.findViewById(R.id.tv1);
            holder.image = (ImageView) v.findViewById(R.id.image);

            v.setTag(holder);
        }

        // Every recycled view went through the branch above, so its tag is always a ViewHolder.
        final ViewHolder h = (ViewHolder) v.getTag();
        Tab tab = getItem(position);

        h.itemText.setText(tab.getName());

        // a tab type without an icon shows none
        Picasso.with(getContext())
            .load(tab.getType().getIcon() == null ? null : tab.getType().getIcon().getFull().getUrl())
            .into(h.image, new Callback() {
                @Override
                public void onSuccess() {
                    // SRC_ATOP paints the color only over the icon's opaque pixels, so the icon
                    // takes the font color and keeps its shape.
                    PorterDuffColorFilter colorFilter =
                        new PorterDuffColorFilter(App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondary(), PorterDuff.Mode.SRC_ATOP);
                    h.image.getDrawable().setColorFilter(colorFilter);
                }

                @Override
                public void onError() {
                }
            });
        return v;
    }

    static class ViewHolder {
        TextView itemText;
        ImageView image;
    }
}
