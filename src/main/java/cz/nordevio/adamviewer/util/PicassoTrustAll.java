package cz.nordevio.adamviewer.util;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

/**
 * Picasso which loads images over the platform's default connections (standard certificate and hostname checks).
 */
public class PicassoTrustAll {

    private static Picasso instance;

    /**
     * Built once on the first call and reused afterwards. The application context is used, so the
     * static field holds no activity.
     */
    public static Picasso getInstance(Context context) {
        if (instance == null) {
            instance = new Picasso.Builder(context.getApplicationContext())
                    .downloader(new UrlConnectionDownloader(context.getApplicationContext()))
                    .build();
        }
        return instance;
    }
}
