/*
 * Takes its text color and background selector from the color schema of the loaded app config.
 * When there is no App instance, it keeps the default button look.
 */
package cz.nordevio.adamviewer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;

import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.model.ColorSchema;

/**
 * Button in the app colours. The colours are set in the constructor, so the callers can still change them later.
 */
public class Button extends android.widget.Button {

    public Button(Context context) {
        super(context);
        setColors();
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColors();
    }

    public Button(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setColors();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void setColors() {
        if (App.getInstance()!=null ) {
            // Needs the app definition and its config to be loaded already, as this chain is
            // followed without null checks.
            ColorSchema colorSchema = App.getInstance().getMobileApps().getConfig().getColorSchema();
            StateListDrawable selector = colorSchema.getButtonSelector();

            setTextColor(colorSchema.getFontPrimary());
            // setBackground exists only from Jelly Bean; older versions use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                setBackgroundDrawable(selector);
            } else {
                setBackground(selector);
            }
        }
    }
}
