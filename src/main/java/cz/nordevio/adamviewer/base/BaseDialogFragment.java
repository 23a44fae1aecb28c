/*
 * Base for the app's dialog fragments: it drops the window's own title and lets subclasses paint
 * an included title bar with the primary background color and logo from the shared MobileApps
 * config, which it reaches through the host BaseFragmentActivity.
 */
package cz.nordevio.adamviewer.base;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.model.ColorSchema;
import cz.nordevio.adamviewer.model.Config;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.util.AdamLog;

import roboguice.fragment.RoboDialogFragment;

public class BaseDialogFragment extends RoboDialogFragment {
    public static final String TAG = BaseDialogFragment.class.getSimpleName();

    /**
     * Precondition: v must contain the title_bar layout with both title_background and title_logo;
     * when the background view is absent it only logs and leaves the view unchanged.
     */
    public void setTitleBar(View v) {
        View bg = v.findViewById(R.id.title_background);
        ImageView logo = (ImageView) v.findViewById(R.id.title_logo);
        if (bg == null) {
            AdamLog.e(TAG, "title_bar.xml layout must be included in dialog fragment before using this method!!!");
        } else {
            MobileApps mobileApps = getMobileApps();
            Config config = mobileApps.getConfig();
            ColorSchema colorSchema = config.getColorSchema();

            bg.setBackgroundColor(colorSchema.getBgPrimary());
            Picasso.with(getActivity()).load(config.getLogo()).into(logo);
        }
    }

    /**
     * Works only while attached to a BaseFragmentActivity; the cast fails for any other host.
     */
    public MobileApps getMobileApps() {
        return ((BaseFragmentActivity)getActivity()).getMobileApps();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }
}
