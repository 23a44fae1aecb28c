/*
 * Derives shades and button drawables from the app's colour scheme, fades views by setting alpha
 * down a view tree, and converts bitmaps to and from Base64 and files. Colour math works on packed
 * ARGB ints by shifting and masking out 8-bit channels; colours rebuilt with Color.rgb are fully
 * opaque, so input alpha is lost. The RatingBar methods read the scheme from App's MobileApps
 * config, which must be loaded before they run. The selectors add their most specific state sets
 * first, because a StateListDrawable uses the first entry that matches.
 */
package cz.nordevio.adamviewer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.model.ColorSchema;
import cz.nordevio.adamviewer.model.MobileApps;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Helper {
    /**
     * Used by getAppColor when the scheme's primary background is 0.
     */
    private static final String DEFAULT_COLOR = "#ffffff";


    /**
     * mutate() gives each copy of R.drawable.adam_button its own state, so setColor does not tint
     * other users of that resource; the cast requires the resource to inflate to a
     * GradientDrawable. Pressed and focused share the darker shade, and the empty state set is the
     * catch-all, so it must be added last.
     */
    public static StateListDrawable createButtonSelector(Context c, int color) {
        Drawable pressed = c.getResources().getDrawable(R.drawable.adam_button).mutate();
        ((GradientDrawable) pressed).setColor(Helper.darkerColor(color));

        Drawable normal = c.getResources().getDrawable(R.drawable.adam_button).mutate();
        ((GradientDrawable) normal).setColor(color);

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[]{android.R.attr.state_focused}, pressed);
        states.addState(new int[]{}, normal);
        return states;
    }

    /**
     * Order matters: checked+pressed must come before checked alone, and pressed before the empty
     * default, or the broader entries would match first.
     */
    public static StateListDrawable createRadioButtonSelector(Context c, int color) {
        Drawable checkedPressed = ColorSchema.changeDrawableColor(c, R.drawable.radiobutton, darkerColor(color));
        Drawable checkedUnpressed = ColorSchema.changeDrawableColor(c, R.drawable.radiobutton, color);
        Drawable uncheckedUnpressed = ColorSchema.changeDrawableColor(c, R.drawable.radiobutton_unchecked, color);
        Drawable uncheckedPressed = ColorSchema.changeDrawableColor(c, R.drawable.radiobutton_unchecked, darkerColor(color));

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_pressed}, checkedPressed);
        states.addState(new int[]{android.R.attr.state_checked}, checkedUnpressed);
        states.addState(new int[]{android.R.attr.state_pressed}, uncheckedPressed);
        states.addState(new int[]{}, uncheckedUnpressed);
        return states;
    }

    /**
     * Subtracts okolik (40) from each channel and clamps at 0, but when the channel average is
     * under 25 okolik becomes -26, so near-black gets lighter instead. E.g. 0x808080 gives
     * 0x585858, while 0x101010 (average 16) gives 0x2A2A2A.
     */
    public static int darkerColor(int color) {
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = color & 0xff;
        int colorka = (r + g + b) / 3;
        int okolik = 40;
        if (colorka < 25)
            okolik = -26;

        if (r - okolik > 0) {
            r = r - okolik;
        } else {
            r = 0;
        }
        if (g - okolik > 0) {
            g -= okolik;
        } else {
            g = 0;
        }
        if (b - okolik > 0) {
            b -= okolik;
        } else {
            b = 0;
        }

        return Color.rgb(r, g, b);
    }

    /**
     * Adds 60 to each channel and clamps at 255; e.g. 0x20C0F0 gives r 92, g 252, b 300 clamped to
     * 255, i.e. 0x5CFCFF.
     */
    public static int lighterColor(int color) {
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = color & 0xff;
        int okolik = 60;

        if (r + okolik < 255) {
            r += okolik;
        } else {
            r = 255;
        }
        if (g + okolik < 255) {
            g += okolik;
        } else {
            g = 255;
        }
        if (b + okolik < 255) {
            b += okolik;
        } else {
            b = 255;
        }
        return Color.rgb(r, g, b);
    }

    /**
     * Keeps the RGB channels and replaces the alpha with the given value, expected to be 0–255.
     */
    public static int alphaColor(int color, int alpha) {
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = color & 0xff;
        return Color.argb(alpha, r, g, b);
    }

    /**
     * Convert color to grayscale.
     */
    public static int grayscaleColor(int color) {
        // Uses the integer mean of the channels; e.g. (200, 100, 0) gives gray 100.
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = color & 0xff;
        int avg = (r + g + b) / 3;
        return Color.rgb(avg, avg, avg);
    }

    /**
     * Returns the mean channel value 0–255, not a packed colour.
     */
    public static int grayscaleOneColor(int color) {
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = color & 0xff;
        int avg = (r + g + b) / 3;
        return avg;
    }

    /**
     * Compute average color.
     */
    public static int averageColor(int color0, int color1) {
        return averageColor(color0, color1, 0.5f);
    }

    /**
     * Compute weighted average color.
     *
     * @param fRatio ratio of color contribution, meaningful values 0.0..1.0
     */
    public static int averageColor(int color0, int color1, float fRatio) {
        // fRatio weights color0 and 1 - fRatio weights color1, and the result is truncated; e.g.
        // red 200 and 100 with fRatio 0.25 gives 50 + 75 = 125.
        int r0 = (color0 >> 16) & 0xff;
        int g0 = (color0 >> 8) & 0xff;
        int b0 = color0 & 0xff;

        int r1 = (color1 >> 16) & 0xff;
        int g1 = (color1 >> 8) & 0xff;
        int b1 = color1 & 0xff;

        float fRatio1 = 1 - fRatio;

        int r = (int) (r0 * fRatio + r1 * fRatio1);
        int g = (int) (g0 * fRatio + g1 * fRatio1);
        int b = (int) (b0 * fRatio + b1 * fRatio1);

        int avg = Color.rgb(r, g, b);
        return avg;
    }

    /**
     * A scheme value of 0 is treated as unset and replaced by white.
     */
    public static int getAppColor(MobileApps mobileApps) {
        ColorSchema colorSchema = mobileApps.getConfig().getColorSchema();
        int color = colorSchema.getBgPrimary();

        if (color == 0) {
            color = Color.parseColor(DEFAULT_COLOR);
        }

        return color;
    }

    /**
     * A channel sum above 690 means an average above 230, i.e. near white. If the secondary
     * background is near white, the shade is the midpoint of the secondary font colour and white;
     * else if the secondary font colour is near white, it is their midpoint; otherwise it is
     * white. E.g. background (240, 240, 240) with font (0, 0, 0) gives (127, 127, 127). This shade
     * tints layers 0 and 2, layer 1 gets the primary font colour, and the progress drawable must
     * be a LayerDrawable with at least three layers.
     */
    public static void setTransparent(RatingBar v) {

        int color = App.getInstance().getMobileApps().getConfig().getColorSchema().getBgSecondary();
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = color & 0xff;
        int a = 255;
        int color2 = App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondary();

        int r2 = (color2 >> 16) & 0xff;
        int g2 = (color2 >> 8) & 0xff;
        int b2 = color2 & 0xff;

        if (r + g + b > 690) {
            a = 255;
            r = (r2 + 255) / 2;
            g = (g2 + 255) / 2;
            b = (b2 + 255) / 2;
        } else if (r2 + g2 + b2 > 690) {

            r = (r + r2) / 2;
            g = (g + g2) / 2;
            b = (b + b2) / 2;

        } else {
            a = 255;
            r = 255;
            g = 255;
            b = 255;
        }

        LayerDrawable stars = (LayerDrawable) v.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Color.argb(a, r, g, b), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(Color.argb(a, r, g, b), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary(), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Only layer 2 is re-tinted, with the secondary font colour; layers 0 and 1 keep any filter
     * set earlier.
     */
    public static void setNoTransparent(RatingBar v) {

        int color = App.getInstance().getMobileApps().getConfig().getColorSchema().getBgSecondary();
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = color & 0xff;

        int color2 = App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondary();

        int r2 = (color2 >> 16) & 0xff;
        int g2 = (color2 >> 8) & 0xff;
        int b2 = color2 & 0xff;

        if (r + g + b > 690) {
            r = (r2 + 255) / 2;
            g = (g2 + 255) / 2;
            b = (b2 + 255) / 2;
        } else if (r2 + g2 + b2 > 690) {

            r = (r + r2) / 2;
            g = (g + g2) / 2;
            b = (b + b2) / 2;

        }

        ((LayerDrawable) v.getProgressDrawable()).getDrawable(2).setColorFilter(App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondary(), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * RatingBar is a View, so this resolves to setTransparentLayout(View, int).
     */
    public static void setNoTransparentLayout(RatingBar v) {
        setTransparentLayout(v, 255);
    }

    /**
     * An alpha of 60 out of 255 is about 24% opacity.
     */
    public static void setTransparentLayout(View v) {
        setTransparentLayout(v, 60);
    }

    public static void setNoTransparentLayout(View v) {
        setTransparentLayout(v, 255);
    }

    /**
     * Recurses to leaf views only: a ViewGroup's own background is not changed, only non-group
     * descendants reach setTransparent.
     */
    public static void setTransparentLayout(View v, int atra) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                setTransparentLayout(vg.getChildAt(i), atra);
            }

        } else {
            setTransparent(v, atra);
        }
    }

    /**
     * atra is the alpha 0–255 applied to the background and to an ImageView's drawable; null views
     * and missing drawables are skipped.
     */
    public static void setTransparent(View v, int atra) {
        if (v != null) {
            if (v.getBackground() != null)
                v.getBackground().setAlpha(atra);

            if (v instanceof ImageView) {
                ImageView imageView = (ImageView) v;
                if (imageView.getDrawable() != null)
                    imageView.getDrawable().setAlpha(atra);
            }
            if (v instanceof TextView) {
                TextView textView = (TextView) v;
                // For text, 255 selects Color.BLACK's alpha term and any other atra selects 96 <<
                // 24, which is combined with the colour after its alpha hex digits are cut off.
                int transparency = Color.BLACK;
                if (atra != 255)
                    transparency = 96 << 24;
                // Only the default colour of the ColorStateList is read, and setTextColor(int)
                // replaces the list, so per-state text colours become one colour.
                int id = textView.getTextColors().getDefaultColor();
                String hexColor = Integer.toHexString(id);
                hexColor = "#" + hexColor.substring(2, hexColor.length());
                Color colorka = new Color();

                id = colorka.parseColor(hexColor);
                textView.setTextColor(transparency + id);
            }
        }


    }

    /**
     * The first decode, with inJustDecodeBounds set, reads only the image dimensions. The sample
     * size is the larger of the two ceiling ratios, so the image fits both bounds; e.g. 4000x3000
     * into 1000x1000 gives w 4 and h 3, so inSampleSize 4 and about 1000x750. Images already
     * within bounds decode at full size.
     */
    public static Bitmap shrinkmethod(String file, int width, int height) {

        BitmapFactory.Options bitopt = new BitmapFactory.Options();
        bitopt.inJustDecodeBounds = true;
        Bitmap bit = BitmapFactory.decodeFile(file, bitopt);
        int h = (int) Math.ceil(bitopt.outHeight / (float) height);
        int w = (int) Math.ceil(bitopt.outWidth / (float) width);
        if (h > 1 || w > 1) {
            if (h > w) {
                bitopt.inSampleSize = h;

            } else {
                bitopt.inSampleSize = w;
            }
        }
        bitopt.inJustDecodeBounds = false;
        bit = BitmapFactory.decodeFile(file, bitopt);
        return bit;
    }

    /**
     * PNG is lossless, so the quality argument is ignored; base64ToBitmap reverses this.
     */
    public static String bitmabToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
        return encoded;
    }

    /**
     * decodeByteArray returns null when the bytes are not a decodable image.
     */
    public static Bitmap base64ToBitmap(String bitmapBase64) {
        byte[] bytes = Base64.decode(bitmapBase64, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bitmap;
    }

    /**
     * Failures are only printed, so the caller cannot tell whether the file was written; the
     * stream is closed in finally either way.
     */
    public static void writeObjectToFile(Bitmap bitmap, String filename) {
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(filename);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
