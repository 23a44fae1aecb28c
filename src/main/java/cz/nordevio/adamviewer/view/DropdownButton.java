/*
 * Button whose background matches the selector Spinner builds and whose text color comes from the
 * app color schema. The styling runs in onAttachedToWindow, not in the constructors, so it is
 * applied again each time the view is attached and replaces any text color or background set
 * before.
 */
package cz.nordevio.adamviewer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;

/**
 * A button which looks like the Spinner (date and time pickers); the callers set and read its text.
 */
public class DropdownButton extends android.widget.Button {

    public DropdownButton(Context context) {
        super(context);
    }

    public DropdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DropdownButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (App.getInstance()!=null ) {
            setTextColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getFontNavigation());
            // Below Honeycomb the drawable resource is used; from Honeycomb on, the selector comes
            // from Spinner.getSelector and is set with setBackground from Jelly Bean, where that
            // method first exists.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                setBackgroundDrawable(getResources().getDrawable(R.drawable.dropdown_selector));
            } else {
                StateListDrawable selector = Spinner.getSelector(getContext());
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    setBackgroundDrawable(selector);
                } else {
                    setBackground(selector);
                }
            }
        }
    }
}
