/*
 * Supplies the cells of a drawer menu grid. Each cell shows an upper-cased label and, when icon
 * URLs are set, an icon that Picasso loads and then tints with the navigation font colour. Labels
 * and icon URLs are kept in two parallel arrays that callers replace through the setters, and each
 * setter refreshes the grid. The label array alone sets the item count, so a non-empty icon array
 * needs at least as many entries as there are labels.
 */
package cz.nordevio.adamviewer.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.util.AdamLog;

/**
 * An adapter which shows menu (as items) for left (right) drawer as grid.
 */
public class NavigationGridMenuAdapter extends BaseAdapter {

  public static final String TAG = NavigationGridMenuAdapter.class.getSimpleName();
  private final LayoutInflater mInflater;

  private String[] mDrawerMenuData;
  private String[] mDrawerMenuIconsData;
  private Context mContext;
  private int mColor;
  private int mSelectedItem;

  public NavigationGridMenuAdapter(Context c, int color) {
    mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mDrawerMenuData = new String[]{};
    mDrawerMenuIconsData = new String[]{};
    mContext = c;
    mSelectedItem = 0;
    mColor = color;
  }

  /**
   * Replaces the labels. A null array is logged and swapped for an empty one, so getCount returns
   * 0 and nothing throws.
   */
  public void setData(String[] drawerMenuData) {
    if (drawerMenuData == null) {
      AdamLog.w(TAG, "New data shouldn't be null");
      drawerMenuData = new String[0];
    }
    mDrawerMenuData = drawerMenuData;
    notifyDataSetChanged();
  }

  /**
   * Replaces the icon URLs with the same null handling. An empty array makes getView hide every
   * icon instead of loading any.
   */
  public void setIconsData(String[] drawerMenuIconsData) {
    if (drawerMenuIconsData == null) {
      AdamLog.w(TAG, "New data shouldn't be null");
      drawerMenuIconsData = new String[0];
    }
    mDrawerMenuIconsData = drawerMenuIconsData;
    notifyDataSetChanged();
  }

  public void setSelectedItem(int selectedItem) {
    mSelectedItem = selectedItem;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return mDrawerMenuData.length;
  }

  @Override
  public String getItem(int position) {
    return mDrawerMenuData[position];
  }

  @Override
  public long getItemId(int position) {
    // Every item reports id 0, so items are identified by position only.
    return 0;
  }

  @Override
  public View getView(final int position, View v, ViewGroup parent) {

    // Inflation and view lookups happen only for fresh cells. A recycled cell reuses the holder
    // kept in its tag, and the text colour set here stays with the cell when it is reused.
    if (v == null) {
      v = mInflater.inflate(R.layout.item_navigation_grid_menu, null);

      ViewHolder holder = new ViewHolder();
      holder.itemText = (TextView) v.findViewById(R.id.tv1);
      holder.image = (ImageView) v.findViewById(R.id.image);
      holder.itemText.setTextColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getFontNavigation());

      v.setTag(holder);
    }

    final ViewHolder h = (ViewHolder) v.getTag();

    String text = mDrawerMenuData[position];
    text = text.toUpperCase();
    h.itemText.setText(text);

    // Icons are all or nothing: with no icon URLs every cell hides its image. Otherwise the cell's
    // position indexes the icon array directly.
    if (mDrawerMenuIconsData.length == 0){
      h.image.setVisibility(View.GONE);
    } else {
      h.image.setVisibility(View.VISIBLE);
      Picasso.with(mContext)
        .load(mDrawerMenuIconsData[position])
        .into(h.image, new Callback() {
          @Override
          public void onSuccess() {
            // The tint is applied only after the load succeeds, because the drawable exists only
            // then. SRC_ATOP keeps the icon's alpha shape and fills it with the navigation font
            // colour.
            PorterDuffColorFilter colorFilter =
              new PorterDuffColorFilter(App.getInstance().getMobileApps().getConfig().getColorSchema().getFontNavigation(), PorterDuff.Mode.SRC_ATOP);
            h.image.getDrawable().setColorFilter(colorFilter);
          }
          @Override
          public void onError() {
          }
        });
    }
    return v;
  }

  /**
   * Caches the child views so that recycled cells skip findViewById.
   */
  static class ViewHolder {
    TextView itemText;
    ImageView image;
  }
}
