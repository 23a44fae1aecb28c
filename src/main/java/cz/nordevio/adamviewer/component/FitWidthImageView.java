/*
 * Sizes an image view to the full width it is offered, with a height that keeps the drawable's
 * aspect ratio. With no drawable, or one with no positive intrinsic width, normal ImageView
 * measuring applies.
 */
package cz.nordevio.adamviewer.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView which takes the whole width and keeps the aspect ratio of its image.
 */
public class FitWidthImageView extends ImageView {

    public FitWidthImageView(Context context) {
        super(context);
    }

    public FitWidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitWidthImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        // Drawables such as plain colors report an intrinsic width of -1, and zero would divide by
        // zero, so both fall through to the normal measure.
        if (d != null && d.getIntrinsicWidth() > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The height spec is ignored. Example: width 1080 and a 400x300 drawable give 1080 *
            // 300 / 400 = 810; integer division drops any remainder.
            int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
