/*
 * Toggle button restyled from the app's color scheme each time it is laid out, on API 11 and later
 * only. getToggleButtonSelector builds a state list from the scheme: a pressed color, a checked
 * color, and a recolored nine-patch for the remaining states. The text color comes from the
 * scheme's primary text selector.
 */
package cz.nordevio.adamviewer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;

public class ToggleButton extends android.widget.ToggleButton {
		
    public ToggleButton(Context context) {
        super(context);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Runs after every layout pass, so the text colors and a freshly built selector are applied
     * again each time. Below API 11, or without an App instance, the button keeps its default
     * look.
     */
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
    	super.onLayout(changed, left, top, right, bottom);
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        if (App.getInstance()!=null ) {

                StateListDrawable selector = getToggleButtonSelector(getContext());
                ColorStateList textSelector = App.getInstance().getMobileApps().getConfig().getColorSchema().getPrimaryTextSelector();

                setTextColor(textSelector);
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
	private StateListDrawable getToggleButtonSelector(Context c) {
        // The first matching state wins, in the order added. Pressed and checked together shows
        // the pressed color, checked alone shows the primary background color, and any other state
        // shows the nine-patch, which must come last since the empty set matches everything.
        StateListDrawable selectorDrawable = new StateListDrawable();
        
        // inMutable asks BitmapFactory for a bitmap that can be modified after decoding.
        Options options = new BitmapFactory.Options();
        options.inMutable = true;

        Bitmap bitmapNormal = BitmapFactory.decodeResource(c.getResources(), R.drawable.switcher_off, options);
        bitmapNormal = GraphicsHelper.changeColor(bitmapNormal, App.getInstance().getMobileApps().getConfig().getColorSchema().getBgPrimary(), true);

        byte[] chunk = bitmapNormal.getNinePatchChunk();

        NinePatchDrawable d = new NinePatchDrawable(c.getResources(), bitmapNormal, chunk, new Rect(), null);

        selectorDrawable.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(App.getInstance().getMobileApps().getConfig().getColorSchema().getButtonPressed()));
        selectorDrawable.addState(new int[] {android.R.attr.state_checked}, new ColorDrawable(App.getInstance().getMobileApps().getConfig().getColorSchema().getBgPrimary()));
        selectorDrawable.addState(new int[] {}, d);

        return selectorDrawable;
    }
    
}
