/*
 * Gives the dropdown spinner a background tinted from the app's color scheme once it is attached
 * to a window. On older platforms a fixed drawable resource is used. On newer ones getSelector
 * decodes two nine-patch images, recolors them from the navigation font color and wraps them in a
 * pressed/normal state list. The class also holds a value list and a selected index that callers
 * set and read.
 */
package cz.nordevio.adamviewer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.util.Helper;

import java.util.List;

public class Spinner extends android.widget.Spinner {
    private List values;
    private int selected = 0;

    public Spinner(Context context) {
        super(context);
    }

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Spinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Without an App instance there is no color scheme to read, so the default background
        // stays. getSelector reads the instance without checking it, so this guard must come
        // before that call.
        if (App.getInstance()!=null ) {
            // Below API 11 a prebuilt selector resource is used instead of recolored bitmaps.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                setBackgroundDrawable(getResources().getDrawable(R.drawable.dropdown_selector));
            } else {
                StateListDrawable selector = getSelector(getContext());
                // setBackground exists only from API 16, so older platforms use the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    setBackgroundDrawable(selector);
                } else {
                    setBackground(selector);
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    static StateListDrawable getSelector(Context context) {
        // State sets are matched in the order added, and the empty set matches everything, so
        // pressed must be added before the default. A pressed spinner shows dPressed; any other
        // state shows d.
        StateListDrawable selectorDrawable = new StateListDrawable();

        // inMutable makes decodeResource return bitmaps that can be changed after decoding; the
        // same options serve both decodes.
        Options options = new BitmapFactory.Options();
        options.inMutable = true;

        Bitmap bitmapNormal = BitmapFactory.decodeResource(context.getResources(), R.drawable.dropdown, options);
        bitmapNormal = GraphicsHelper.changeColor(bitmapNormal, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontNavigation(), true);
        byte[] chunk = bitmapNormal.getNinePatchChunk();

        NinePatchDrawable d = new NinePatchDrawable(context.getResources(), bitmapNormal, chunk, new Rect(), null);

        Bitmap bitmapPressed = BitmapFactory.decodeResource(context.getResources(), R.drawable.dropdown_pressed, options);
        bitmapPressed = GraphicsHelper.changeColor(bitmapPressed, Helper.darkerColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getFontNavigation()), true);
        chunk = bitmapPressed.getNinePatchChunk();

        NinePatchDrawable dPressed = new NinePatchDrawable(context.getResources(), bitmapPressed, chunk, new Rect(), null);

        selectorDrawable.addState(new int[] {android.R.attr.state_pressed}, dPressed);
        selectorDrawable.addState(new int[] {}, d);

        return selectorDrawable;
    }

    public List<Integer> getValues() {
        return values;
    }

    public void setValues(List values) {
        this.values = values;
    }

    public int getSelected() {
        return selected;
    }

    /**
     * This overloads View.setSelected(boolean) rather than overriding it, and only stores the
     * index; it does not move the item the spinner shows.
     */
    public void setSelected(int selected) {
        this.selected = selected;
    }
}
