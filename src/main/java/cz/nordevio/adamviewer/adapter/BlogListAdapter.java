/*
 * Renders a blog as a ListView of mixed rows. Each BlogItem carries one row type (title, header
 * image, html, image, date) and the one field that row needs. getItemViewType returns the type's
 * ordinal, so the list recycles a view only into a row of the same type, and getView can reuse v
 * without checking its layout. setData stores the time display mode for date rows together with
 * the items.
 */
package cz.nordevio.adamviewer.adapter;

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
import cz.nordevio.adamviewer.model.Image;
import cz.nordevio.adamviewer.model.Tab;

import java.util.List;

/**
 * Blog: the pages flattened into rows (title, header image, html, image, date); rendering as in OldBlogListAdapter.
 */
public class BlogListAdapter extends BaseListAdapter<BlogListAdapter.BlogItem> {

    public static final String TAG = BlogListAdapter.class.getSimpleName();
    private Tab.Config.Display mDisplayType;
    private Tab.Config.ShowTime mShowTime;

    public BlogListAdapter(BaseFragmentActivity c) {
        super(c);
    }

    public void setData(List<BlogItem> blogList, Tab.Config.Display displayType, Tab.Config.ShowTime showTime) {
        mShowTime = showTime;
        mDisplayType = displayType;
        super.setData(blogList);
    }

    @Override
    public int getViewTypeCount() {
        // One view type per BlogItem.Type constant; a new constant raises the count on its own,
        // but getView also needs a case for it.
        return BlogItem.Type.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal stays within 0..getViewTypeCount()-1, as ListView requires; for example,
        // html has ordinal 2.
        return getItem(position).getType().ordinal();
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        BlogItem item = getItem(position);

        switch (item.getType()) {
            case title:
                if (v == null) {
                    v = getInflater().inflate(R.layout.item_blog_title, null);
                }
                ((TextView) v.findViewById(R.id.title)).setText(item.getTitle());
                break;
            case headerImage:
            // Both image row types share a layout and load the medium image; the URL is trimmed
            // before loading.
            case image:
                if (v == null) {
                    v = getInflater().inflate(R.layout.item_blog_image, null);
                }
                Picasso.with(getContext())
                    .load(item.getImage().getMedium().getUrl().trim())
                    .into((ImageView) v.findViewById(R.id.image));
                break;
            case html:
                if (v == null) {
                    v = getInflater().inflate(R.layout.item_blog_html, null);
                }
                WebView webView = (WebView) v.findViewById(R.id.webView);
                webView.setBackgroundColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getBgSecondary());
                // The WebView may not take focus, so the row stays under the list's focus and
                // click handling.
                webView.setDescendantFocusability(WebView.FOCUS_BLOCK_DESCENDANTS);
                webView.setFocusableInTouchMode(false);
                webView.setFocusable(false);
                String color = App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondaryString();
                // The html is wrapped so that body text and table cells both use the secondary
                // font color.
                webView.loadDataWithBaseURL(null, "<style>td, th {color: " + color + "}</style><div style='color:" + color + "'>" + item.getHtml() + "</div>", "text/html", "utf-8", null);
                break;
            case date:
                if (v == null) {
                    v = getInflater().inflate(R.layout.item_blog_date, null);
                }
                // showTime formats the date in the mode given to setData.
                showTime(mShowTime, (TextView) v.findViewById(R.id.published), item.getDate());
                break;
        }
        return v;
    }

    /**
     * One row of the flattened blog; its type decides which field is read: title for title, image
     * for headerImage and image, html for html, date for date.
     */
    public static class BlogItem {
        public enum Type {title, headerImage, html, image, date}

        private Type type;
        private String title;
        private Image image;
        private String html;
        private String date;

        public BlogItem() {
        }

        public Type getType() {
            return type;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Image getImage() {
            return image;
        }

        public void setImage(Image image) {
            this.image = image;
        }

        public String getHtml() {
            return html;
        }

        public void setHtml(String html) {
            this.html = html;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }
}
