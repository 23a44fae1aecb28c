/*
 * Plays a tab's radio stream through BackgroundAudioService and shows its controls, now-playing
 * text, background image, a volume slider and rotating banners. Broadcasts that match
 * mBroadcastStringAction drive the UI: a "service"="stop" extra resets it to the play state and
 * stops the service, and any other broadcast shows song data. The playing flag lives on App's tab
 * radio model, so it outlives this fragment. onResume registers the receiver and a settings
 * observer and loads data; onPause removes them and the banner callbacks, so the two must stay
 * paired.
 */
package cz.nordevio.adamviewer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.listener.OnJsonDownlodListener;
import cz.nordevio.adamviewer.model.Banner;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.service.BackgroundAudioService;
import cz.nordevio.adamviewer.util.LOG;

import java.util.ArrayList;

import roboguice.inject.InjectView;

public class RadioFragment extends BaseFragment implements OnJsonDownlodListener {
    public static final String TAG = RadioFragment.class.getSimpleName();
    /**
     * Set in loadRadio so that non-"base" navigation auto-starts the stream once per fragment
     * instance, even though onResume reaches onJsonDownload on every resume.
     */
    boolean radioAlreadyStarted = false;
    @InjectView(R.id.layout_control) private LinearLayout layout_control;
    @InjectView(R.id.radioSeekbar) private SeekBar radioSeekbar;
    @InjectView(R.id.artist) private TextView artistTv;
    @InjectView(R.id.progress) private ProgressBar progress;
    @InjectView(R.id.song_title) private TextView song_title;
    @InjectView(R.id.banner) private ImageView mBannerView;
    @InjectView(R.id.titleLayout) private LinearLayout titleLayout;
    @InjectView(R.id.radio_image) private ImageView radioImage;
    Handler bannerHandler;
    Runnable bannerRunnable;
    IntentFilter mIntentFilter;
    private ImageView button_pauseLomenoStop;
    private RelativeLayout musicLayout;
    /**
     * The getActivity() check drops broadcasts that arrive after detach. The action check means
     * that broadcasts with any other action, such as the battery-change broadcasts also registered
     * in onResume, change nothing.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if(getActivity() != null && action.equals(mBroadcastStringAction)) {

                // This mirrors stopRadio but has no isVisible guard, so a stop reported by the
                // service resets the UI and the shared flag even when the fragment is hidden.
                if (intent.hasExtra("service") && intent.getStringExtra("service").equals("stop")) {
                    button_pauseLomenoStop.setImageResource(R.drawable.play_button);
                    progress.setVisibility(View.GONE);
                    App.getInstance().getMobileApps().getTabRadio().setRadioPaying(false);
                    setActionbarPlayButton(true);
                    Intent i = new Intent(getActivity(), BackgroundAudioService.class);
                    i.putExtra("music", "stop");
                    progress.setVisibility(View.GONE);
                    getActivity().stopService(i);
                    Log.d("test", "stop intent");
                } else {
                    // Any other matching broadcast is treated as a now-playing update; null extras
                    // leave the matching views unchanged in updateRadioLayout.
                    updateRadioLayout(intent.getStringExtra("song"), intent.getStringExtra("artist"), intent.getStringExtra("img"));
                    App.getInstance().getMobileApps().getTabRadio().setRadioPaying(true);
                    setActionbarPlayButton(false);
                    progress.setVisibility(View.GONE);
                    button_pauseLomenoStop.setImageResource(R.drawable.stopmusic_button);
                    layout_control.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    Target targetImage;
    Target bannerTarget;
    /**
     * A new observer is created on each onResume and unregistered in onPause.
     */
    SettingsContentObserver mSettingsContentObserver;

    public static RadioFragment newInstance(int position) {
        RadioFragment f = new RadioFragment();

        Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_radio, null);
        button_pauseLomenoStop = (ImageView) v.findViewById(R.id.button_pauseLomenoStop);
        musicLayout = (RelativeLayout) v.findViewById(R.id.music_layout);

        // The action-bar button follows the shared flag, inverted: while playing, false is passed;
        // while stopped, true is passed.
        if (App.getInstance().getMobileApps().getTabRadio().isRadioPaying()) {
            setActionbarPlayButton(false);
        } else {
            setActionbarPlayButton(true);
        }


        return v;
    }


    /**
     * Each non-null value updates its view and shows titleLayout; if all three are null, nothing
     * changes. With song "A" and artist null, only song_title changes.
     */
    void updateRadioLayout(String song, String artist, String img) {
        if (song != null) {
            song_title.setText(song);
            titleLayout.setVisibility(View.VISIBLE);
        }
        if (artist != null) {
            artistTv.setText(artist);
            titleLayout.setVisibility(View.VISIBLE);
        }
        if (img != null) {
            loadRadioBackground(img);
            titleLayout.setVisibility(View.VISIBLE);

        }
    }



    /**
     * getIdentifier returns 0 when no drawable named radio_background exists. A non-null url is
     * loaded only if radioImage already has a laid-out height; a null url falls back to the
     * bundled drawable when one exists.
     */
    void loadRadioBackground(String url){
        int productImageId = getResources().getIdentifier("radio_background", "drawable", getActivity().getPackageName());

        Display display = getActivity().getWindowManager().getDefaultDisplay();


        if (url != null) {

            if(radioImage.getHeight() > 0){
                Picasso.with(getActivity()).load(url).into(radioImage);
            }

            Log.d("test", "url not null");

        } else if (productImageId > 0) {
            Picasso.with(getActivity()).load(productImageId).into(radioImage);
            Log.d("test", "productImageId:" + productImageId);
        }else{
            Log.d("test", "nenacteno:");
        }

    }

    /**
     * The target scales the bitmap to the screen width and keeps its aspect ratio: an 800x400
     * bitmap on a 1080-pixel-wide display gives ratio 0.5 and a view height of 540.
     */
    void loadRadioBackgroundOld(String url) {
        int productImageId = getResources().getIdentifier("radio_background", "drawable", getActivity().getPackageName());
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        final int targetWidth = display.getWidth();

        targetImage = new Target() {
            @Override public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                float ratio = bitmap.getHeight() / (float) bitmap.getWidth();
                float heightFloat = targetWidth * ratio;

                if (radioImage != null) {
                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) radioImage.getLayoutParams();
                    Log.d("test", "heightFloat:" + heightFloat + " ratio:" + ratio);
                    marginParams.height = (int) heightFloat;
                    marginParams.width = targetWidth;
                    radioImage.setLayoutParams(marginParams);

                    radioImage.setImageBitmap(bitmap);
                    radioImage.setVisibility(View.VISIBLE);
                }

            }

            @Override public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        if (url != null) {
            Picasso.with(getActivity()).load(url).into(targetImage);
            Log.d("test", "url not null");

        } else if (productImageId > 0) {
            Picasso.with(getActivity()).load(productImageId).into(targetImage);
            Log.d("test", "productImageId:" + productImageId);
        }else{
            Log.d("test", "nenacteno:");
        }

    }

    /**
     * Pending banner switches are cancelled so they don't fire while paused; the receiver and
     * observer registered in onResume are removed here.
     */
    @Override public void onPause() {
        super.onPause();
        if (bannerHandler != null)
            bannerHandler.removeCallbacks(bannerRunnable);
        getActivity().unregisterReceiver(mReceiver);
        getActivity().getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
    }

    @Override public void onResume() {
        super.onResume();

        // The receiver is registered once through the base-class helper for the app action and
        // once directly for battery changes.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(mBroadcastStringAction);
        registerAppReceiver(mReceiver, mIntentFilter);
        getActivity().registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // With cached data, onJsonDownload runs on every resume and rebuilds the banner timer and
        // button listener.
        if (getMobileApps() == null)
            AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), this);
        else {
            onJsonDownload(getMobileApps());
        }
        // A change under any Settings.System URI, descendants included, triggers onChange, which
        // reads the music-stream volume into the seekbar again.
        mSettingsContentObserver = new SettingsContentObserver(new Handler());
        getActivity().getApplicationContext().getContentResolver()
                .registerContentObserver(Settings.System.CONTENT_URI, true, mSettingsContentObserver);


        // The bundled background is loaded only when the image view is still empty, so an image
        // already set is kept.
        if (radioImage.getDrawable() == null)
            loadRadioBackground(null);

    }

    /**
     * The class is inner rather than static so that it can reach getActivity() and radioSeekbar.
     */
    public class SettingsContentObserver extends ContentObserver {
        public SettingsContentObserver(Handler handler) {
            super(handler);
        }

        @Override public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // Changes can arrive after the fragment has detached; then there is no activity to get
            // the AudioManager from.
            if (getActivity() != null) {
                AudioManager mAudioManager;
                mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                radioSeekbar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The seekbar range is 0 to the music stream's maximum, so each step is one volume step;
        // if the maximum is 15, the seekbar runs 0..15.
        final AudioManager mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        final int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        radioSeekbar.setMax(maxVolume);
        radioSeekbar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        radioSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onStopTrackingTouch(final SeekBar seekBar) {
            }

            @Override public void onStartTrackingTouch(final SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // fromUser is ignored, so programmatic setProgress calls from the observer also
                // set the volume. FLAG_REMOVE_SOUND_AND_VIBRATE suppresses the feedback sound and
                // vibration.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        });
    }

    /**
     * Unlike PhotoFragment, this has no null-data guard and no feedback item; every check reads
     * App's MobileApps directly.
     */
    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.uni_menu, menu);

        ArrayList<Integer> menuItems = new ArrayList<>();
        menuItems.add(ACTION_PUSH);

        if (App.getInstance().getMobileApps().getAuthentication() != null && App.getInstance().getMobileApps()
                .getAuthentication().getLoyaltyCards() != null) {
            menuItems.add(ACTION_LOYALTY_CARD);
        }
        if (App.getInstance().getMobileApps().getClient().isEnable_voucher())
            menuItems.add(ACTION_VOUCHER);

        //prihlasit, odhlasit
        if (App.getInstance().getMobileApps().getClient().isEnable_login()) {
            if (App.getInstance().getUser_2().isLogged())
                menuItems.add(ACTION_CLIENT_LOGOUT);
            else
                menuItems.add(ACTION_CLIENT_LOGIN);
        }

        createOptionMenu(menu, menuItems);
        super.onCreateOptionsMenu(menu, inflater);

    }


    /**
     * With banners present, each run advances bannerPosition, wraps it to 0 once it reaches the
     * list size, shows that banner and reposts itself. With 3 banners and bannerPosition at 0, the
     * first run shows index 1, then 2, then 0. With no banners, the banner view is hidden.
     */
    private void setBannerTimer(final Tab tab) {
        if (tab.getBannerList().size() > 0) {
            bannerRunnable = new Runnable() {
                @Override public void run() {
                    bannerPosition++;
                    if (tab.getBannerList().size() <= bannerPosition) {
                        bannerPosition = 0;
                    }
                    switchBanner((Banner) tab.getBannerList().get(bannerPosition));
                    // Removing before reposting keeps at most one pending copy on this handler.
                    bannerHandler.removeCallbacks(bannerRunnable);
                    bannerHandler.postDelayed(bannerRunnable, BANNER_SWITCH_TIME);

                }
            };

        } else {
            mBannerView.setVisibility(View.GONE);
        }
        if (bannerHandler != null)
            bannerHandler.removeCallbacks(bannerRunnable);
        bannerHandler = new Handler();

        // The first switch comes after 100 ms; later ones follow BANNER_SWITCH_TIME.
        bannerHandler.postDelayed(bannerRunnable, 100);
    }

    /**
     * Delay between banner switches in milliseconds, so each banner shows for 11 seconds.
     */
    public final long BANNER_SWITCH_TIME = 11000;
    /**
     * Persists across setBannerTimer calls, so a rebuilt timer continues from the current index.
     */
    int bannerPosition = 0;

    private void switchBanner(final Banner banner) {
        // Timer runs can outlive the activity; without it there is no context for Picasso.
        if (getActivity() != null) {

            int width = App.getInstance().getResources().getDisplayMetrics().widthPixels;
            // a field: Picasso holds its target only weakly
            bannerTarget = new Target() {
                @Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // When the download into bannerTarget succeeds, the same URL is loaded into
                    // mBannerView itself.
                    Picasso.with(getActivity()).load(banner.getUrl()).into(mBannerView);
                }

                @Override public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };

            Picasso.with(getActivity()).load(banner.getUrl()).into(bannerTarget);

            mBannerView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // An empty link makes a tap do nothing; otherwise the link opens through an
                    // ACTION_VIEW intent.
                    if (!banner.getLink().isEmpty()) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getLink()));
                        startActivity(browserIntent);
                    }
                }
            });


        }
    }

    /**
     * The tab comes from the "position" argument. The banner timer and radio start run before the
     * play/stop button is wired, and the controls become visible only at the end.
     */
    @Override public void onJsonDownload(MobileApps mobileApps) {
        final int tabPosition = getArguments().getInt("position");
        Tab tab = (Tab) mobileApps.getTabList().get(tabPosition);

        LOG.print("banners size: " + tab.getBannerList().size());
        setBannerTimer(tab);
        loadRadio(mobileApps, tab);
        button_pauseLomenoStop.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Toggling reads the shared flag in App, so the button acts on the same state that
                // the receiver and other screens update.
                if (App.getInstance().getMobileApps().getTabRadio().isRadioPaying()) {
                    stopRadio();

                } else {
                    playRadio();
                }
            }
        });
        musicLayout.setVisibility(View.VISIBLE);

    }


    /**
     * Acts only while the fragment is visible. The progress bar stays up until a now-playing
     * broadcast reaches mReceiver, which hides it.
     */
    void playRadio(){
        if(isVisible()) {
            Intent iPlay = new Intent(getActivity(), BackgroundAudioService.class);
            iPlay.putExtra("infoUrl", App.getInstance().getMobileApps().getTabRadio().getInfo());
            iPlay.putExtra("streamUrl", App.getInstance().getMobileApps().getTabRadio().getStream());
            iPlay.putExtra("title", getString(R.string.app_name));
            getActivity().startService(iPlay);
            button_pauseLomenoStop.setImageResource(R.drawable.stopmusic_button);
            progress.setVisibility(View.VISIBLE);
            App.getInstance().getMobileApps().getTabRadio().setRadioPaying(true);
            setActionbarPlayButton(false);
        }
    }


    /**
     * Overrides the base-class method with the same visibility guard as playRadio; the stop intent
     * carries "music"="stop".
     */
    @Override
    public void stopRadio() {
        if(isVisible()) {
            Intent i = new Intent(getActivity(), BackgroundAudioService.class);
            i.putExtra("music", "stop");
            progress.setVisibility(View.GONE);
            getActivity().stopService(i);
            button_pauseLomenoStop.setImageResource(R.drawable.play_button);
            App.getInstance().getMobileApps().getTabRadio().setRadioPaying(false);
            setActionbarPlayButton(true);
            Log.d("test", "stop intent");
        }
    }

    /**
     * With "base" navigation, the controls show in a stopped state and wait for a tap. Otherwise
     * the stream auto-starts once with the tab's own radio URLs and the tab name as title. The
     * shared flag and button change only when playRadio runs or the receiver gets a now-playing
     * broadcast.
     */
    void loadRadio(MobileApps mobileApps, Tab tab) {
        if (mobileApps.getConfig().getNavigation().equals("base")) {
            progress.setVisibility(View.GONE);
            layout_control.setVisibility(View.VISIBLE);
            button_pauseLomenoStop.setImageResource(R.drawable.play_button);
        } else {
            if (!radioAlreadyStarted) {
                radioAlreadyStarted = true;
                // The static notification id is set before the service starts.
                BackgroundAudioService.NOTIFITIONID = 2013;
                Intent iPlay = new Intent(getActivity(), BackgroundAudioService.class);
                iPlay.putExtra("infoUrl", tab.getRadio().getInfo());
                iPlay.putExtra("streamUrl", tab.getRadio().getStream());
                iPlay.putExtra("title", tab.getName());

                getActivity().startService(iPlay);
            }
        }
    }

    /**
     * Errors are ignored; musicLayout is made visible only in onJsonDownload.
     */
    @Override public void onErrorDownload(String errorMessage) {

    }
}
