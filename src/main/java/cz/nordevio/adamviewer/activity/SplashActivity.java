/*
 * Starts the app. It resolves the app id, then requests the dictionary and the app definition one
 * after the other, and moves on only through the definition callback. That callback stores the
 * data in App and starts a background task that downloads the background and logo images. The
 * task's onPostExecute hands over the logo and opens MainActivity. A failed definition download
 * leaves the splash showing the error; a failed dictionary download is ignored.
 */
package cz.nordevio.adamviewer.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.listener.OnJsonDictionaryDownlodListener;
import cz.nordevio.adamviewer.listener.OnJsonDownlodListener;
import cz.nordevio.adamviewer.model.Config;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.preferences.PushPreferences;
import cz.nordevio.adamviewer.util.Helper;
import cz.nordevio.adamviewer.util.PicassoTrustAll;

/**
 * Launcher: downloads the dictionary and the app definition (logo, background), then starts MainActivity.
 */
public class SplashActivity extends Activity implements OnJsonDownlodListener {

    private static final String DICTIONARY_URL = "http://mobileapps.vendor.example/mobileapps.dictionary/default/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        String id = getString(R.string.app_id);
        // An app id resource of "0" marks the generic viewer build; the id then comes from the
        // "id" extra, or else from the id stored earlier.
        if (id.equals("0")) {
            id = getIntent().hasExtra("id") ? getIntent().getStringExtra("id") : App.getInstance().getAppID();
        }
        // Must come before getMobileAppsData below, because App.getUrl builds the definition URL
        // from the stored id.
        App.getInstance().setAppID(id);

        // Nothing waits for this callback; on success the dictionary is kept in preferences.
        AdamClient.getInstance().getMobileAppsDictonary(DICTIONARY_URL + id + "?format=json", new OnJsonDictionaryDownlodListener() {
            @Override
            public void onJsonDownload(Vocabulary dictionary) {
                Vocabulary.saveToPreferences(SplashActivity.this, dictionary);
            }

            @Override
            public void onErrorDownload(String errorMessage) {
            }
        });
        AdamClient.getInstance().getMobileAppsData(App.getInstance().getUrl(), this);
    }

    @Override
    public void onJsonDownload(final MobileApps apps) {
        // Stored before the images load, so MainActivity finds the definition in App.
        App.getInstance().setMobileApps(apps);

        new AsyncTask<Void, Void, Drawable>() {
            @Override
            protected Drawable doInBackground(Void... params) {
                Config config = apps.getConfig();
                // The background is downloaded only when the config enables it, and written to
                // bg.jpg in the files directory only if it loaded.
                if (config.isBgShow()) {
                    Bitmap bg = loadBitmap(config.getBgImg());
                    if (bg != null)
                        Helper.writeObjectToFile(bg, getFilesDir() + "/bg.jpg");
                }
                Bitmap logo = loadBitmap(config.getLogo());
                // A missing or failed logo gives a null drawable, which is still passed to App.
                return logo == null ? null : new BitmapDrawable(getResources(), logo);
            }

            @Override
            protected void onPostExecute(Drawable logo) {
                // Runs on the main thread after doInBackground, so MainActivity starts only after
                // both images are handled.
                App.getInstance().setLogo(logo);
                startMainActivity();
            }
        }.execute();
    }

    @Override
    public void onErrorDownload(String errorMessage) {
        // Swaps the progress indicator for the error text; there is no retry here.
        findViewById(R.id.splash_progress).setVisibility(View.GONE);
        TextView error = (TextView) findViewById(R.id.splash_error);
        error.setText(errorMessage);
        error.setVisibility(View.VISIBLE);
    }

    /**
     * @return downloaded image, null if it could not be loaded
     */
    private Bitmap loadBitmap(String url) {
        try {
            // get() loads synchronously, so this runs only inside doInBackground; any exception
            // yields null.
            return PicassoTrustAll.getInstance(this).load(url).get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        String message = getIntent().getStringExtra("message");
        // A push message that launched the app is stored and forwarded with its date.
        if (message != null) {
            // PushMessageDialogFragment (shown by MainActivity for "message") lists the stored messages
            PushPreferences.addMessage(message, getIntent().getStringExtra("date"), this);
            intent.putExtra("message", message);
            intent.putExtra("date", getIntent().getStringExtra("date"));
        }
        startActivity(intent);
        // Removes the splash, so Back from MainActivity does not return to it.
        finish();
    }
}
