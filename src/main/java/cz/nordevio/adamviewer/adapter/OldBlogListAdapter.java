/*
 * Builds blog list rows for pages. Each row shows the page's medium image when it has one, its
 * title, the HTML of its first content entry in a WebView styled with the secondary colours, and a
 * publish time. The pages, display type and time mode arrive together through setData, and the
 * page list itself is held by the base adapter.
 */
package cz.nordevio.adamviewer.adapter;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.base.BaseListAdapter;
import cz.nordevio.adamviewer.model.Content;
import cz.nordevio.adamviewer.model.Image;
import cz.nordevio.adamviewer.model.Page;
import cz.nordevio.adamviewer.model.Tab;

import java.util.List;

public class OldBlogListAdapter extends BaseListAdapter<Page> {

  public static final String TAG = OldBlogListAdapter.class.getSimpleName();
  private List<Page> mPageList;
  private Tab.Config.Display mDisplayType;
  private Tab.Config.ShowTime mShowTime;

  public OldBlogListAdapter(BaseFragmentActivity c) {
    super(c);
  }

  /**
   * The time mode and display type are stored before the base adapter receives the list, so they
   * are in place when rows are drawn.
   */
  public void setData(List<Page> pageList, Tab.Config.Display displayType, Tab.Config.ShowTime showTime) {
    mShowTime = showTime;
    mDisplayType = displayType;
    super.setData(pageList);
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @SuppressWarnings("all")
  @Override
  public View getView(int position, View v, ViewGroup parent) {
    if (v == null) {
      v = getInflater().inflate(R.layout.item_blog_list, null);

      ViewHolder holder = new ViewHolder();
      holder.image = (ImageView) v.findViewById(R.id.image);
      holder.title = (TextView) v.findViewById(R.id.title);
      holder.webView = (WebView) v.findViewById(R.id.webView);
      holder.published = (TextView) v.findViewById(R.id.published);

      v.setTag(holder);
    }

    final ViewHolder h = (ViewHolder) v.getTag();
    Page page = getItem(position);
    // Only the first content entry is shown, so each page needs at least one entry in its content
    // list.
    Content content = page.getContentList().get(0);
    final Image image = page.getImage();

    // The URL is trimmed before loading. fit().centerInside() scales the image into the view
    // bounds without cropping it.
    if (image != null) {
      Log.d("test", "image:" + image.getMedium().getUrl().trim());
      Picasso.with(getContext())
        .load(image.getMedium().getUrl().trim())
        .fit().centerInside()
        .into(h.image);
      h.image.setVisibility(View.VISIBLE);
    } else {
      h.image.setVisibility(View.GONE);
    }
    h.title.setText(page.getTitle());

    h.webView.setBackgroundColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getBgSecondary());
    // The WebView cannot take focus and blocks focus for its children, so touches reach the list
    // row instead of the web content.
    h.webView.setDescendantFocusability(WebView.FOCUS_BLOCK_DESCENDANTS);
    h.webView.setFocusableInTouchMode(false);
    h.webView.setFocusable(false);
    String color = App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondaryString();
    // The HTML is wrapped in a div coloured with the secondary font colour, and a style rule gives
    // table cells the same colour. With a colour string of #333333, the output starts with
    // <style>td, th {color: #333333}</style>.
    h.webView.loadDataWithBaseURL(null,"<style>td, th {color: " + color + "}</style><div style='color:" + color + "'>" + content.getHtml() + "</div>", "text/html", "utf-8", null);

    // The nicely formatted start date is shown according to mShowTime, using the base adapter's
    // showTime.
    showTime(mShowTime, h.published, page.getDateFromMoreNice());
    return v;
  }

  private static class ViewHolder {
    ImageView image;
    TextView title;
    WebView webView;
    TextView published;
  }
}
