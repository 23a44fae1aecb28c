/*
 * Shows images full screen in a swipeable pager. onCreate picks the URL list from the launching
 * intent. A single "image_url" extra gives a one-page pager opened at page 0. Otherwise the
 * full-size image URL of every content item of the tab at "tabPosition" is listed, and the pager
 * opens at "imagePosition". The private adapter turns each URL into a PhotoDetailFragment2 page,
 * so page indexes match content list indexes.
 */
package cz.nordevio.adamviewer.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.fragment.PhotoDetailFragment2;
import cz.nordevio.adamviewer.model.Content;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Full screen photo: one image ("image_url") or the images of a photo tab
 * ("tabPosition", "imagePosition") in a pager.
 */
public class PhotoActivity extends BaseFragmentActivity {
    public static final String TAG = PhotoActivity.class.getSimpleName();

    @InjectView(R.id.photo_pager)
    private ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        // Hidden so the image fills the screen.
        getSupportActionBar().hide();

        List<String> urls = new ArrayList<String>();
        int position = 0;
        if (getIntent().hasExtra("image_url")) {
            urls.add(getIntent().getStringExtra("image_url"));
        } else {
            int tabPosition = getIntent().getIntExtra("tabPosition", 0);
            // Only this branch reads "imagePosition"; both positions default to 0 when the extras
            // are missing.
            position = getIntent().getIntExtra("imagePosition", 0);
            for (Content content : getMobileApps().getTabList().get(tabPosition).getContentList()) {
                urls.add(content.getImage().getFull().getUrl());
            }
        }

        // mPager is bound from the layout by @InjectView, so it is used only after setContentView.
        mPager.setAdapter(new PhotoPagerAdapter(getSupportFragmentManager(), urls));
        mPager.setCurrentItem(position);
    }

    /**
     * FragmentStatePagerAdapter drops pages far from the current one and saves their state, so a
     * long gallery does not keep every image fragment alive.
     */
    private static class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        private List<String> urls;

        public PhotoPagerAdapter(FragmentManager fm, List<String> urls) {
            super(fm);
            this.urls = urls;
        }

        @Override
        public Fragment getItem(int position) {
            return PhotoDetailFragment2.newInstance(urls.get(position));
        }

        @Override
        public int getCount() {
            return urls.size();
        }
    }
}
