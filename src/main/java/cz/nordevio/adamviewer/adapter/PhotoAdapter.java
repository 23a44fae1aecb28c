/*
 * Fills the photo tab's grid with thumbnails. Each Content's medium image is loaded by Picasso,
 * resized to fit the cell and center-cropped. SquareImageView makes every cell as tall as it is
 * wide, so grid rows line up whatever the image proportions.
 */
package cz.nordevio.adamviewer.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.base.BaseListAdapter;
import cz.nordevio.adamviewer.model.Content;

/**
 * Square thumbnails of the photo tab (GridView); position = index in the tab content list.
 */
public class PhotoAdapter extends BaseListAdapter<Content> {

    public static final String TAG = PhotoAdapter.class.getSimpleName();

    public PhotoAdapter(BaseFragmentActivity c) {
        super(c);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            v = getInflater().inflate(R.layout.item_photo, null);
        }
        ImageView image = (ImageView) v.findViewById(R.id.image);
        Content content = getItem(position);

        Picasso.with(getContext())
            .load(content.getImage().getMedium().getUrl())
            .fit().centerCrop()
            .into(image);
        return v;
    }

    /**
     * ImageView as high as wide (used by item_photo).
     */
    public static class SquareImageView extends ImageView {

        public SquareImageView(Context context) {
            super(context);
        }

        public SquareImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Passing the width spec as the height spec makes the measured height follow the
            // width.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
