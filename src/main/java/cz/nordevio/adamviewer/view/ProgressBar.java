/*
 * Progress bar whose indeterminate drawable is tinted with the colour schema's primary background
 * colour on each attach to a window. SRC_IN keeps the drawable's shape and alpha and replaces only
 * its colour; without an App instance the default colour stays.
 */
package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import cz.nordevio.adamviewer.application.App;

/**
 * Indeterminate progress in the primary background colour.
 */
public class ProgressBar extends android.widget.ProgressBar {

    public ProgressBar(Context context) {
        super(context);
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (App.getInstance()!=null ) getIndeterminateDrawable().setColorFilter(App.getInstance().getMobileApps().getConfig().getColorSchema().getBgPrimary(), PorterDuff.Mode.SRC_IN);

    }
}
