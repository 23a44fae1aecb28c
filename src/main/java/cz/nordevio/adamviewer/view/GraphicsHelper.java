package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.model.ColorSchema;

/**
 * Colouring of bitmaps and drawables.
 */
public class GraphicsHelper {

    /**
     * Recolours the (mutable) bitmap in place and returns it, so a nine-patch chunk is kept.
     */
    public static Bitmap changeColor(Bitmap src, int color, boolean removeBorder) {
        return ColorSchema.changeColor(src, color, removeBorder);
    }

    /**
     * Darker colour by the given amount (black is made lighter instead).
     */
    public static int darkerColor(int color, int okolik) {
        return ColorSchema.darkerColor(color, okolik);
    }

    /**
     * Draws the overlay over a copy of the base bitmap.
     */
    public static Bitmap addBitmap(Bitmap base, Bitmap overlay) {
        // The copy is mutable ARGB_8888 because a Canvas can only draw into a mutable bitmap, and
        // base is left untouched. The overlay is drawn unscaled at the top left, and whatever lies
        // beyond base's size is cut off.
        Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(overlay, 0, 0, null);
        return result;
    }

    public static Drawable getColoredActionBarIcon(Context c, int drawableId, int color) {
        return ColorSchema.changeDrawableColor(c, drawableId, color);
    }

    public static Drawable getColoredDrawable(Context c, int drawableId, int color, boolean removeBorder) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A mutable decode lets changeColor work in place.
        options.inMutable = true;

        Bitmap bitmap = changeColor(BitmapFactory.decodeResource(c.getResources(), drawableId, options), color, removeBorder);
        // A plain BitmapDrawable draws the bitmap as a whole and applies no nine-patch stretching,
        // even where the resource has a chunk.
        return new BitmapDrawable(c.getResources(), bitmap);
    }

    public static Drawable getColoredDrawable2(int drawableId, int color, boolean removeBorder) {
        // Unlike the views, this has no null check: without an App instance, getColoredDrawable
        // fails on c.getResources().
        return getColoredDrawable(App.getInstance(), drawableId, color, removeBorder);
    }
}
