/*
 * Text field that takes its look from the app's colour schema each time it is attached to a
 * window. The text gets the secondary font colour, and the background becomes the edittext
 * nine-patch recoloured to the primary background colour. Without an App instance the view keeps
 * its default look.
 */
package cz.nordevio.adamviewer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.util.AttributeSet;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;

/**
 * EditText with a border in the primary background colour (same as TextViewFontNavigation.enableBorder).
 */
public class EditText extends android.widget.EditText {

    public EditText(Context context) {
        super(context);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (App.getInstance()!=null ) {
            setTextColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondary());

            // The bitmap is decoded mutable because changeColor recolours it in place. The
            // nine-patch chunk is read only afterwards, from the bitmap changeColor returns, so
            // the stretch areas come with the new colour.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;

            Bitmap bitmapNormal = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.edittext, options);
            bitmapNormal = GraphicsHelper.changeColor(bitmapNormal, App.getInstance().getMobileApps().getConfig().getColorSchema().getBgPrimary(), true);
            byte[] chunk = bitmapNormal.getNinePatchChunk();

            // The empty Rect gives the drawable zero padding.
            NinePatchDrawable d = new NinePatchDrawable(getContext().getResources(), bitmapNormal, chunk, new Rect(), null);

            // setBackground exists only from Jelly Bean on, so older versions take the deprecated
            // setBackgroundDrawable; that is why the deprecation and NewApi warnings are
            // suppressed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                setBackgroundDrawable(d);
            } else {
                setBackground(d);
            }
        }
    }
}
