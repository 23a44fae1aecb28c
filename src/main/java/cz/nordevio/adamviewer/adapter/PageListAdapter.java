/*
 * Builds page rows with a title, a subtitle and a start time. A small thumbnail is added only when
 * the display type is image_list. Callers pass the pages, display type and time mode together
 * through setData, and rows recycle their views through a ViewHolder.
 */
package cz.nordevio.adamviewer.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.base.BaseListAdapter;
import cz.nordevio.adamviewer.model.Page;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.util.Utils;

import java.util.List;

/**
 * A standard list adapter.
 */
public class PageListAdapter extends BaseListAdapter<Page> {

  public static final String TAG = PageListAdapter.class.getSimpleName();
  private Tab.Config.Display mDisplayType;
  private Tab.Config.ShowTime mShowTime;

  public PageListAdapter(BaseFragmentActivity c) {
    super(c);
  }

  /**
   * The display options are stored before the base adapter receives the list, so rows drawn after
   * that use the new mode.
   */
  public void setData(List<Page> pageList, Tab.Config.Display displayType, Tab.Config.ShowTime showTime) {
    mShowTime = showTime;
    mDisplayType = displayType;
    super.setData(pageList);
  }

  @Override
  public View getView(int position, View v, ViewGroup parent) {
    if (v == null) {
      v = getInflater().inflate(R.layout.item_image_list, null);

      ViewHolder holder = new ViewHolder();
      holder.image = (ImageView) v.findViewById(R.id.image);
      holder.title = (TextView) v.findViewById(R.id.title);
      holder.subtitle = (TextView) v.findViewById(R.id.subtitle);
      holder.published = (TextView) v.findViewById(R.id.published);

      v.setTag(holder);
    }

    final ViewHolder h = (ViewHolder) v.getTag();
    Page page = getItem(position);

    // Any other display type, including list or null, hides the image view.
    if (mDisplayType == Tab.Config.Display.image_list) {
      h.image.setVisibility(View.VISIBLE);
      String image = Utils.getImageUrl(page, Utils.ImageSize.small);

      // A page without a small image URL gets the placeholder, which also replaces any picture
      // left from a recycled row.
      if (image == null) {
        h.image.setImageResource(R.drawable.no_picture_available);
      } else {
        // Picasso cancels an earlier request for the same ImageView, so a recycled row does not
        // later receive the previous page's image.
        Picasso.with(getContext()).load(image).into(h.image);
      }
    } else {
      h.image.setVisibility(View.GONE);
    }

    h.title.setText(page.getTitle());
    h.subtitle.setText(page.getSubtitle());

    // setup the time then
    showTime(mShowTime, h.published, page.getDateFrom());
    return v;
  }

  private static class ViewHolder {
    ImageView image;
    TextView title;
    TextView subtitle;
    TextView published;
  }
}
