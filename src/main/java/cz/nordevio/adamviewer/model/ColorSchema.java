/*
 * Holds an app color theme parsed from color strings and builds Android drawables and color state
 * lists from it. Each setter parses its string with Color.parseColor into an ARGB int, and
 * setBgPrimary also derives the pressed-button color, so the setters must run before the getters
 * and selectors are used. The selectors without a color argument read the schema held in App's
 * config, not this instance's fields. The static helpers recolor bitmap resources pixel by pixel
 * and darken or test colors by their RGB channels.
 */
package cz.nordevio.adamviewer.model;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.util.Helper;
import cz.nordevio.adamviewer.view.GraphicsHelper;

public class ColorSchema {
    /**
     * ARGB ints from Color.parseColor, package-private and zero until the matching setter runs;
     * buttonPressed is set only by setBgPrimary.
     */
    int bgPrimary, bgSecondary, fontPrimary, fontSecondary, fontNavigation, buttonPressed;
    private String fontSecondaryString;

    public ColorSchema() {
    }

    public int getBgPrimary() {
        return bgPrimary;
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a string it cannot parse, before either
     * field is assigned. The pressed color is recomputed here, so it follows the latest primary
     * background.
     */
    public void setBgPrimary(String bgPrimary) {
        this.bgPrimary = Color.parseColor(bgPrimary);
        buttonPressed = GraphicsHelper.darkerColor(this.bgPrimary, 40);
    }

    public int getBgSecondary() {
        return bgSecondary;
    }

    public void setBgSecondary(String bgSecondary) {
        this.bgSecondary = Color.parseColor(bgSecondary);
    }

    public int getFontPrimary() {
        return fontPrimary;
    }

    public void setFontPrimary(String fontPrimary) {
        this.fontPrimary = Color.parseColor(fontPrimary);
    }

    public int getFontSecondary() {
        return fontSecondary;
    }

    public void setFontSecondary(String fontSecondary) {
        // The raw string is stored before parsing, so it is recorded even when parseColor then
        // throws.
        setFontSecondaryString(fontSecondary);
        this.fontSecondary = Color.parseColor(fontSecondary);
    }

    public int getFontNavigation() {
        return fontNavigation;
    }

    public void setFontNavigation(String fontNavigation) {
        this.fontNavigation = Color.parseColor(fontNavigation);
    }


    /**
     * Uses the pressed and primary background colors of App's current schema, which need not be
     * this object.
     */
    public StateListDrawable getButtonSelector() {
        StateListDrawable buttonSelector = new StateListDrawable();
        buttonSelector.addState(new int[]{
                        android.R.attr.state_pressed},
                new ColorDrawable(App.getInstance().getMobileApps().getConfig().getColorSchema().getButtonPressed()));
        // StateListDrawable picks the first state set that matches, and the empty set matches
        // every state, so the default must come after the pressed entry.
        buttonSelector.addState(new int[]{},
                new ColorDrawable(App.getInstance().getMobileApps().getConfig().getColorSchema().getBgPrimary()));
        return buttonSelector;
    }


    /**
     * Builds a pressed/normal selector for any color, with the pressed drawable using
     * Helper.darkerColor of that color.
     */
    public StateListDrawable getButtonSelector(int color) {
        StateListDrawable buttonSelector = new StateListDrawable();
        buttonSelector.addState(new int[]{
                        android.R.attr.state_pressed},
                new ColorDrawable(Helper.darkerColor(color)));
        buttonSelector.addState(new int[]{},
                new ColorDrawable(color));
        return buttonSelector;
    }

    /**
     * Same layout as getButtonSelector, but based on the secondary background of App's schema.
     */
    public StateListDrawable getButtonInvertSelector() {
        StateListDrawable buttonSelector = new StateListDrawable();
        buttonSelector.addState(new int[]{
                        android.R.attr.state_pressed},
                new ColorDrawable(Helper.darkerColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getBgSecondary())));
        buttonSelector.addState(new int[]{},
                new ColorDrawable(App.getInstance().getMobileApps().getConfig().getColorSchema().getBgSecondary()));
        return buttonSelector;
    }

    /**
     * The first matching row wins: pressed or checked views get fontPrimary, all others
     * fontSecondary. The ints are copied when the list is built, so later setter calls do not
     * change a returned list.
     */
    public ColorStateList getPrimaryTextSelector() {

        ColorStateList result = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_checked},
                        new int[]{}
                },
                new int[]{
                        fontPrimary,
                        fontPrimary,
                        fontSecondary
                }
        );

        return result;
    }

    public int getButtonPressed() {
        return buttonPressed;
    }

    public Drawable changeDrawableColorToFontPrimary(Context c, int drawableId) {
        return changeDrawableColor(c, drawableId, fontPrimary);
    }

    public static Drawable changeDrawableColor(Context c, int drawableId, int color) {

        Drawable drawableResult;

        // Before Honeycomb the resource is decoded as RGB_565 through App's resources and returned
        // without recoloring, so color has no effect on that path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmapNormal = BitmapFactory.decodeResource(App.getInstance().getResources(), drawableId, options);
            drawableResult = new BitmapDrawable(App.getInstance().getResources(), bitmapNormal);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // changeColor calls setPixel, which needs a mutable bitmap, so the resource is decoded
            // with inMutable set.
            options.inMutable = true;

            Bitmap menuIcon = changeColor(BitmapFactory.decodeResource(c.getResources(), drawableId, options), color, false);
            drawableResult = new BitmapDrawable(c.getResources(), menuIcon);
        }
        return drawableResult;
    }


    private static int darkerColor(int color) {
        return darkerColor(color, 60);
    }

    /**
     * Subtracts okolik from each red, green and blue channel, clamping at zero, and returns an
     * opaque color because Color.rgb drops alpha. Example: 0x808080 with the default step of 60
     * gives 128 - 60 = 68 per channel, so 0x444444.
     */
    public static int darkerColor(int color, int okolik) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = (color >> 0) & 0xFF;

        //cerna, ponecham ji
        if ((r + g + b) / 3 < 35) {
            // When the channel average is under 35 the step becomes -36, so the color is
            // lightened: black 0x000000 becomes 0x242424. Channels stay within 255 because their
            // sum is at most 104.
            okolik = -36;
        }

        if (r - okolik > 0) {
            r = r - okolik;
        } else {
            r = 0;
        }

        if (g - okolik > 0) {
            g = g - okolik;
        } else {
            g = 0;
        }

        if (b - okolik > 0) {
            b = b - okolik;
        } else {
            b = 0;
        }

        return Color.rgb(r, g, b);
    }

    /**
     * True only when every RGB channel exceeds 245; alpha is ignored, so a transparent white also
     * counts.
     */
    public static boolean isWhite(int color) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = (color >> 0) & 0xFF;

        //bila
        return r > 245 && g > 245 && b > 245;
    }

    /**
     * Recolors src in place and returns the same bitmap, so src must be mutable. Each pixel other
     * than opaque white 0xFFFFFFFF takes color's RGB but keeps its own alpha, which preserves the
     * icon's shape while fully transparent pixels stay invisible.
     */
    public static Bitmap changeColor(Bitmap src, int color, boolean removeBorder) {
        int borderWidth = 0;
        int red, green, blue, alpha;

        if (removeBorder) {
            borderWidth = 0;
        }

        // image size
        int w = src.getWidth() + borderWidth;
        int h = src.getHeight() + borderWidth;

        // constant factor
        int oKolik = 0;

        // With borderWidth 0 in both branches, the loops cover exactly the bitmap's width and
        // height.
        for (int x = borderWidth; x < w; x++) {
            for (int y = borderWidth; y < h; y++) {

                int pixA = src.getPixel(x, y);
                // white pixels are left untouched, others get the color with their own alpha
                if (pixA != Color.WHITE) {

                    blue = (color >> 0) & 0xFF;
                    green = (color >> 8) & 0xFF;
                    red = (color >> 16) & 0xFF;
                    alpha = (pixA >> 24) & 0xFF;

                    //tmavsi
                    if (red - oKolik > 0) {
                        red = red - oKolik;
                    }
                    if (green - oKolik > 0) {
                        green = green - oKolik;
                    }
                    if (blue - oKolik > 0) {
                        blue = blue - oKolik;
                    }

                    // Because oKolik is 0, the darkening steps above leave the channels unchanged.
                    // Example: color 0xFF2196F3 on a pixel with alpha 0x80 gives 0x802196F3.
                    int rgb = (alpha << 24) | (red << 16) | (green << 8) | (blue << 0);

                    src.setPixel(x, y, rgb);
                }
            }
        }
        return src;
    }

    /**
     * Returns the unparsed string last passed to setFontSecondary or set directly.
     */
    public String getFontSecondaryString() {
        return fontSecondaryString;
    }

    public void setFontSecondaryString(String fontSecondaryString) {
        this.fontSecondaryString = fontSecondaryString;
    }
}
