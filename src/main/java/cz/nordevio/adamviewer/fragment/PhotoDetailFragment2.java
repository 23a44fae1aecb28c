/*
 * Shows one image, given by its URL, in a zoomable PhotoView loaded through PicassoTrustAll.
 * newInstance puts the URL in the arguments bundle, onSaveInstanceState saves it again, and
 * onViewCreated reads it from the saved state when there is one, else from the arguments.
 */
package cz.nordevio.adamviewer.fragment;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Callback;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.util.PicassoTrustAll;

import roboguice.inject.InjectView;

import uk.co.senab.photoview.PhotoView;

/**
 * Fragment pro zobrazení fotografie/obrázku v detailu
 */
public class PhotoDetailFragment2 extends BaseFragment {

    public final static String TAG = PhotoDetailFragment2.class.getSimpleName();

    @InjectView(R.id.imageView)
    private PhotoView squaredImageView;

    String image_url;

    public static PhotoDetailFragment2 newInstance(String image_url) {
        PhotoDetailFragment2 pdf = new PhotoDetailFragment2();

        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putString("image_url", image_url);
        pdf.setArguments(args);

        pdf.image_url = image_url;

        return pdf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retained across configuration changes, so the instance and its image_url field survive
        // activity recreation.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_photo_detail2, null);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A saved state takes priority over the arguments; both use the key "image_url".
        if (savedInstanceState == null) {
            image_url = getArguments().getString("image_url");
        } else {
            image_url = savedInstanceState.getString("image_url");
        }

        // Both load callbacks are empty, so a failed load simply leaves the view without an image.
        PicassoTrustAll.getInstance(getActivity()).load(image_url).into(squaredImageView, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {

            }
        });

        ((ActionBarActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(false);

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saved under the same key that onViewCreated reads back.
        savedInstanceState.putString("image_url", image_url);
        super.onSaveInstanceState(savedInstanceState);


    }
}
