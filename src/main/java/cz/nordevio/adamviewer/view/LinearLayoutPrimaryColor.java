/*
 * Linear layout whose background is set to the colour schema's primary background colour each time
 * it is attached to a window. The colour is read at attach time, not at construction, and without
 * an App instance the background is left as it is.
 */
package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cz.nordevio.adamviewer.application.App;

public class LinearLayoutPrimaryColor extends LinearLayout {
    public LinearLayoutPrimaryColor(Context context) {
        super(context);
    }

    public LinearLayoutPrimaryColor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutPrimaryColor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (App.getInstance()!=null ) setBackgroundColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getBgPrimary());

    }
}
