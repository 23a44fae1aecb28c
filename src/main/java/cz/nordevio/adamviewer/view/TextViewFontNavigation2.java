/*
 * Text view that, once attached to a window, sets its text to the navigation font color of the
 * app's color scheme; if no App instance exists, the color from XML or the default is kept.
 */
package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cz.nordevio.adamviewer.application.App;

public class TextViewFontNavigation2 extends TextView{
    public TextViewFontNavigation2(Context context) {
        super(context);
    }

    public TextViewFontNavigation2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewFontNavigation2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (App.getInstance()!=null ) setTextColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getFontNavigation());

    }
}
