/*
 * Shows an untitled about dialog with a splash image, the app's version name and a localized
 * credit line, and opens a web address when the splash is tapped. onViewCreated looks up an
 * optional drawable named custom_info_dialog. When it exists, it replaces the splash, the version
 * gets a localized label and black text, and no tap handler is installed. When the application's
 * start state is StartFrom.OK, the URL string resource is shown above the version in a bundled
 * font, and a fixed address replaces the resource URL.
 */
package cz.nordevio.adamviewer.fragment.dialog;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.model.Vocabulary;

import roboguice.fragment.RoboDialogFragment;
import roboguice.inject.InjectView;

public class InfoDialogFragment extends RoboDialogFragment {
    public static final String TAG = InfoDialogFragment.class.getSimpleName();
    @InjectView(R.id.version)
    TextView version;

    @InjectView(R.id.imageView)
    ImageView splash;

    @InjectView(R.id.anywhere_text)
    TextView anywhere_text;

    /**
     * Static factory method, which will provide new instance of the dialog.
     * @return DialogFragment
     */
    public static InfoDialogFragment newInstance() {
        InfoDialogFragment dialog = new InfoDialogFragment();
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The no-title feature must be requested before the dialog content is set, so it happens
        // before inflation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_info, null);
        // Found directly on the new view rather than through the injected field, which is filled
        // only once the view is created; a layout without this view just skips the text.
        TextView tv1 = (TextView) v.findViewById(R.id.anywhere_text);
        if (tv1 != null)
            tv1.setText(Vocabulary.getFromPreferences(getActivity()).get("other_splash_created_with_anywhere"));
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
        // getIdentifier returns 0 when no drawable of that name exists, and the rest of the method
        // treats 0 as the default-branding case.
        int custom_drawable = getResources().getIdentifier("custom_info_dialog", "drawable", getActivity().getPackageName());
        if (custom_drawable != 0) {
            splash.setImageResource(custom_drawable);
        }

        try {
            version.setText(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
            if (custom_drawable != 0) {
                version.setText(vocabulary.get("other_version") + ": " + version.getText());
                version.setTextColor(Color.BLACK);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version line is left empty rather than stopping the
            // dialog.
            version.setText("");
            e.printStackTrace();
        }
        String urlStr = getString(R.string.url);
        if (((App) getActivity().getApplication()).getStartFrom() == App.StartFrom.OK) {
            // Puts the URL resource on its own line above whatever the version text already is,
            // including the label when a custom drawable exists.
            version.setText(getString(R.string.url) + "\n" + version.getText());
            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/neuropol.ttf");
            version.setTypeface(typeface);
            urlStr = "http://www.viewer-apps.example";
        }
        if (custom_drawable == 0) {

            final String url = urlStr;
            // Only addresses containing www or http: make the splash clickable; for example, an
            // https address without www gets no handler.
            if (url.contains("www")) {

                String url2;

                if (url.contains("http:")) {
                    url2 = url;
                } else {
                    url2 = url.replace("www", "http://www");
                }
                final String finalUrl = url2;
                splash.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("test", finalUrl);
                        Intent webIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(finalUrl));
                        startActivity(webIntent);
                    }
                });
            }
            // When the address contains both www and http:, this replaces the listener above, and
            // both open the same string.
            if (url.contains("http:")) {
                splash.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent webIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(webIntent);
                    }
                });
            }
        }
    }
}
