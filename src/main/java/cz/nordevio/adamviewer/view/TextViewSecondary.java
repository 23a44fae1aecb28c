/*
 * Text view that, when attached to a window, takes its text color from the secondary font color of
 * the app's color scheme, and keeps its existing color when no App instance exists.
 */
package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cz.nordevio.adamviewer.application.App;

public class TextViewSecondary extends TextView{
    public TextViewSecondary(Context context) {
        super(context);
    }

    public TextViewSecondary(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewSecondary(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (App.getInstance()!=null ) setTextColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondary());
        
    }
}
