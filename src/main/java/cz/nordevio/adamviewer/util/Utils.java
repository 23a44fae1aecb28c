/*
 * Static helpers for screen size, page image URLs, bitmap rotation and sizing, cutting text at a
 * delimiter, and formatting dates and times.
 */
package cz.nordevio.adamviewer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.model.Image;
import cz.nordevio.adamviewer.model.Page;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    public enum ImageSize {small, medium, full}

    public static Point getScreenDimensions() {
        WindowManager wm = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * @return url of the page image in given size, img_url if the page has no image, null if none
     */
    public static String getImageUrl(Page page, ImageSize size) {
        Image image = page.getImage();
        if (image != null) {
            // full is served by the default branch.
            switch (size) {
                case small:
                    return image.getSmall().getUrl();
                case medium:
                    return image.getMedium().getUrl();
                default:
                    return image.getFull().getUrl();
            }
        }
        // An empty img_url counts as missing, so the result is null rather than "".
        if (page.getImg_url() != null && page.getImg_url().length() > 0)
            return page.getImg_url();
        return null;
    }

    public static Bitmap convertBitmapToCorrectOrientation(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The result takes the rotated bounds, so a 90-degree turn of a 400x300 bitmap gives
        // 300x400; this method does not recycle the input bitmap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * @return text up to the delimiter
     */
    public static String getStringTo(String delimiter, String text) {
        // Without the delimiter, indexOf gives -1 and substring throws; for "a:b" and ":" the
        // result is "a".
        return text.substring(0, text.indexOf(delimiter));
    }

    /**
     * Sets the height of the image view so that the bitmap fills the screen width.
     */
    public static void resizeImageToFullscreen(ImageView imageView, Bitmap bitmap) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Integer math keeps the aspect ratio: a 1080-pixel-wide screen and an 800x600 bitmap give
        // a height of 1080 * 600 / 800 = 810.
        params.height = imageView.getResources().getDisplayMetrics().widthPixels * bitmap.getHeight() / bitmap.getWidth();
        imageView.setLayoutParams(params);
    }

    public static String getDate(Date date) {
        // The weekday abbreviation follows the default locale.
        return new SimpleDateFormat("EEE, d.M.yyyy").format(date);
    }

    public static String getTime(Date date) {
        return new SimpleDateFormat("H:mm").format(date);
    }
}
