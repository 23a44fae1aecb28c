package cz.nordevio.adamviewer.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.service.BackgroundAudioService;
import cz.nordevio.adamviewer.util.AppPreferences;
import cz.nordevio.adamviewer.util.LOG;

import java.util.ArrayList;

import roboguice.inject.InjectView;

public class RadioFragmentOld extends BaseFragment implements OnJsonDownlodListener {
    public static final String TAG = RadioFragmentOld.class.getSimpleName();
    Handler bannerHandler ;
    Runnable bannerRunnable;
    IntentFilter mIntentFilter;
    boolean radioAlreadyStarted = false;
    private RelativeLayout musicLayout;
    @InjectView(R.id.song_title)
            private
    TextView song_title;
    @InjectView(R.id.banner)
    private ImageView mBannerView;
    @InjectView(R.id.artist)
    private
    TextView artistTv;
    @InjectView(R.id.radio_image)
    private
    ImageView radioImage;
    @InjectView(R.id.progress)
    private
    ProgressBar progress;
    @InjectView(R.id.radioSeekbar)
    private
    SeekBar radioSeekbar;
    @InjectView(R.id.layout_control)
    private
    LinearLayout layout_control;
    private ImageView button_pauseLomenoStop;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can still arrive after the fragment is detached, and then getActivity()
            // is null.
            if(getActivity()!=null) {
                if (intent.getAction().equals(mBroadcastStringAction)) {
                    // A broadcast with service=stop switches the screen to the stopped state. Any
                    // other broadcast on this action is taken as a track update.
                    if (intent.hasExtra("service") && intent.getStringExtra("service").equals("stop")) {

                        button_pauseLomenoStop.setImageResource(R.drawable.play_button);
                        progress.setVisibility(View.GONE);
                        App.getInstance().getMobileApps().getTabRadio().setRadioPaying(false);
                        setActionbarPlayButton(true);
                        Intent intent_service = new Intent(getActivity(), BackgroundAudioService.class);
                        intent_service.putExtra("music", "stop");
                        progress.setVisibility(View.GONE);
                        getActivity().stopService(intent_service);
                        Log.d("test", "stop intent");
                    } else {

                        updateRadioLayout(intent.getStringExtra("song"), intent.getStringExtra("artist"), intent.getStringExtra("img"));
                        App.getInstance().getMobileApps().getTabRadio().setRadioPaying(true);
                        setActionbarPlayButton(false);
                        progress.setVisibility(View.GONE);
                        button_pauseLomenoStop.setImageResource(R.drawable.stopmusic_button);
                        layout_control.setVisibility(View.VISIBLE);

                    }
                }
            }

        }
    };
    @InjectView(R.id.titleLayout)
    private LinearLayout titleLayout;

    /**
     * position indexes mApp.getTabList() in onJsonDownload and must be a valid index there.
     */
    public static RadioFragmentOld newInstance(int position) {
        RadioFragmentOld f = new RadioFragmentOld();
        Bundle b = new Bundle();
        b.putInt("position", position);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_radio, null);
        button_pauseLomenoStop = (ImageView) v.findViewById(R.id.button_pauseLomenoStop);
        musicLayout = (RelativeLayout) v.findViewById(R.id.music_layout);

        // The action bar shows a play button only when the radio is not playing.
        if(App.getInstance().getMobileApps().getTabRadio().isRadioPaying()){
            setActionbarPlayButton(false);
        }
        else
            setActionbarPlayButton(true);
        return v;
    }
    /**
     * Only non-null values are applied, so a partial update keeps the earlier title, artist or
     * image. The title layout is shown as soon as any value arrives.
     */
    void updateRadioLayout(String mName, String mArtist, String mImage)
    {
        if(mName!=null){
            song_title.setText(mName);
            titleLayout.setVisibility(View.VISIBLE);
        }
        if(mArtist!=null){
            artistTv.setText(mArtist);
            titleLayout.setVisibility(View.VISIBLE);
        }

        if(mImage!=null){
            loadRadioBackground(mImage);
            titleLayout.setVisibility(View.VISIBLE);
        }
    }
    Target targetImage;
    Target bannerTarget;
    SettingsContentObserver mSettingsContentObserver;
    Handler dataDialogHandler = new Handler();
    void loadRadioBackground(String url)
    {
        // getIdentifier returns 0 when no such drawable exists, which is why the load below checks
        // for a value greater than 0.
        int productImageId = getResources().getIdentifier("radio_background", "drawable", getActivity().getPackageName());
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        final int targetWidth =  display.getWidth() ;
        // Kept in a field rather than a local for the same reason as bannerTarget, so the load is
        // not dropped before it finishes.
        targetImage = new Target() {
                    @Override
                    public void onBitmapFailed(final Drawable errorDrawable) {
                    }
                    @Override
                    public void onPrepareLoad(final Drawable placeHolderDrawable) {
                    }
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                        // Scales the image to the full display width and keeps its aspect ratio.
                        // For example, a 1200x800 bitmap on a 1080 px wide display gives a ratio
                        // of 0.667 and a height of 720.
                        float ratio = (float)bitmap.getHeight() / (float)bitmap.getWidth();
                        float heightFloat = (float)targetWidth * ratio;
                        if(radioImage!=null) {
                            ViewGroup.MarginLayoutParams layoutParams =
                                    (ViewGroup.MarginLayoutParams) radioImage.getLayoutParams();
                            Log.d("test", "heightFloat:"+heightFloat+" ratio:"+ratio);
                            layoutParams.height = (int) heightFloat;
                            layoutParams.width = targetWidth;
                            radioImage.setLayoutParams(layoutParams);
                            radioImage.setImageBitmap(bitmap);
                            radioImage.setVisibility(View.VISIBLE);
                        }
                    }
                };
        if(url!=null) {
            Picasso.with(getActivity())
                    .load(url)
                    .into(targetImage);
            Log.d("test", "url not null");
        }
        else{
            if(productImageId > 0) {
                Picasso.with(getActivity())
                        .load(productImageId)
                        .into(targetImage);
                Log.d("test", "productImageId:"+productImageId);
            }
            else
                Log.d("test", "nenacteno:");
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Each of these undoes something set up in onResume or onJsonDownload. Clearing
        // dataDialogHandler also stops the delayed mobile-data dialog from appearing after the
        // fragment is paused.
        if(bannerHandler!=null)
            bannerHandler.removeCallbacks(bannerRunnable);
        dataDialogHandler.removeCallbacksAndMessages(null);
        getActivity().unregisterReceiver(mReceiver);
        getActivity().getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
    }
    @Override
    public void onResume() {
        super.onResume();

        mIntentFilter = new IntentFilter();
        // Service broadcasts on mBroadcastStringAction drive the play and stop state shown here.
        // The receiver is registered only while the fragment is resumed.
        mIntentFilter.addAction(mBroadcastStringAction);
        getActivity().registerReceiver(mReceiver, mIntentFilter);
        getActivity().registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // If the app data is not loaded yet, it is downloaded and onJsonDownload is called back.
        // Otherwise the cached data goes through the same path straight away.
        if (getMobileApps()==null)
            AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), this);
        else
            onJsonDownload(getMobileApps());
        mSettingsContentObserver = new SettingsContentObserver(
                new Handler());
        getActivity().getApplicationContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true,
                mSettingsContentObserver );

        // A null url selects the bundled radio_background drawable instead of a remote image.
        loadRadioBackground(null);
    }

    public class SettingsContentObserver extends ContentObserver {
        public SettingsContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        /**
         * Registered for every Settings.System change, including descendants. It simply re-reads
         * the music stream volume, so the seek bar follows changes made outside the app, such as
         * with the hardware keys.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if(getActivity()!=null) {
                AudioManager mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                radioSeekbar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
        }
    }
    /**
     * Milliseconds between banner switches, so 11 seconds.
     */
    public final long BANNER_SWITCH_TIME = 11000;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final AudioManager mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        int maxvolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // SeekBar clamps progress to its max, so the max has to be set before the current volume.
        radioSeekbar.setMax(maxvolume);
        radioSeekbar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        radioSeekbar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // This also runs for programmatic setProgress calls (fromUser false).
                        // Those write back the volume that was just read.
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    }
                }
        );
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by the activity or by other fragments before this fragment's menu is
        // built.
        menu.clear();
        inflater.inflate(R.menu.uni_menu, menu);
        ArrayList<Integer> menuItems = new ArrayList<Integer>();
        menuItems.add(ACTION_PUSH);
        // Loyalty cards are offered only when both the authentication and its card list are
        // present.
        if ( App.getInstance().getMobileApps().getAuthentication() != null && App.getInstance().getMobileApps().getAuthentication().getLoyaltyCards() != null )
            menuItems.add(ACTION_LOYALTY_CARD);
        if ( App.getInstance().getMobileApps().getClient().isEnable_voucher() )
            menuItems.add(ACTION_VOUCHER);
        if ( App.getInstance().getMobileApps().getClient().isEnable_login() ){
            if(App.getInstance().getUser_2().isLogged())
                menuItems.add(ACTION_CLIENT_LOGOUT);
            else
                menuItems.add(ACTION_CLIENT_LOGIN);
        }
        createOptionMenu(menu, menuItems);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void setBannerTimer(final Tab tab){
        if (tab.getBannerList().size() > 0) {
            bannerRunnable = new Runnable(){

                @Override
                public void run() {
                    // bannerPosition is incremented before use, so the first run after the initial
                    // post shows index 1. It wraps to 0 once it reaches the list size, so a single
                    // banner always stays at index 0.
                    bannerPosition++;
                    if(tab.getBannerList().size() <= bannerPosition)
                        bannerPosition = 0;
                    switchBanner(tab.getBannerList().get(bannerPosition));
                    // Removing before reposting keeps at most one pending switch on this handler.
                    bannerHandler.removeCallbacks(bannerRunnable);
                    bannerHandler.postDelayed(bannerRunnable, BANNER_SWITCH_TIME);
                }
            };
        }
        else{
            mBannerView.setVisibility(View.GONE);
        }
        // Cancels the runnable still queued on the previous handler before replacing it. onResume
        // can reach this again through onJsonDownload, and without the cancel two timers would
        // run.
        if(bannerHandler!=null)
            bannerHandler.removeCallbacks(bannerRunnable);
        bannerHandler = new Handler();
        // The first switch comes almost at once, and later ones follow every BANNER_SWITCH_TIME.
        bannerHandler.postDelayed(bannerRunnable, 100);
    }
    int bannerPosition=0;
    private void switchBanner(final Banner banner)
    {
        if(getActivity()!=null) {
            final int targetWidth = App.getInstance().getResources().getDisplayMetrics().widthPixels;
            // a field: Picasso holds its target only weakly
            bannerTarget = new Target() {
                @Override
                public void onBitmapFailed(final Drawable errorDrawable) {}
                @Override
                public void onPrepareLoad(final Drawable placeHolderDrawable) {}
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // The first load only measures the banner. It is then loaded again straight
                    // into mBannerView at the display width, with the height derived as in
                    // loadRadioBackground (1200x800 at 1080 px gives 1080x720).
                    float ratio = (float)bitmap.getHeight() / (float)bitmap.getWidth();
                    float heightFloat = (float)targetWidth * ratio;
                    int height = (int) heightFloat;
                    Picasso.with(getActivity())
                            .load(banner.getUrl())
                            .resize(targetWidth   , height)
                            .into(mBannerView);
                }
            };
            Picasso.with(getActivity())
                    .load(banner.getUrl())
                    .into(bannerTarget);
            mBannerView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // A banner with an empty link does nothing when clicked.
                    if( !banner.getLink().isEmpty() ){
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getLink()));
                        startActivity(browserIntent);
                    }
                }
            });
        }

    }
    @Override
    public void onJsonDownload(final MobileApps mApp) {
        int tabPosition = getArguments().getInt("position");
        final Tab tab = mApp.getTabList().get(tabPosition);
        LOG.print("banners size: " + tab.getBannerList().size());
        setBannerTimer(tab);
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // The stream starts without asking only on Wi-Fi or when autoplay was stored earlier.
        if((mWifi.isConnected())||(AppPreferences.getBooleanPreferences(getActivity(), AppPreferences.Pref.AUTOPLAY_RADIO)))
        {
            loadRadio(mApp, tab);

        }
        else
        {
            // Not on Wi-Fi and no autoplay permission: ask the user before streaming over mobile data
            final Vocabulary vocabulary = Vocabulary.getFromPreferences(App.getInstance());

            // The dialog is delayed by 5 seconds. It is shown only if the fragment is still
            // attached and the radio has not been started in the meantime.
            dataDialogHandler.postDelayed(new Runnable() {
                public void run() {
                    if(getActivity()!=null && !App.getInstance().getMobileApps().getTabRadio().isRadioPaying()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                        builder.setTitle(vocabulary.get("other_radio_data_dialog_title"));
                        builder.setMessage(vocabulary.get("other_radio_data_dialog_message"));


                        builder.setPositiveButton(vocabulary.get("other_radio_data_dialog_option_play"),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // "Play" stores autoplay, so later visits skip this
                                        // dialog. "Only once" at the neutral button plays without
                                        // storing it.
                                        AppPreferences.setPreferences(getActivity(), AppPreferences.Pref.AUTOPLAY_RADIO, "true");
                                        loadRadio(mApp, tab);

                                        dialog.dismiss();
                                    }
                                });
                        builder.setNeutralButton(vocabulary.get("other_radio_data_dialog_option_only_once"),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        loadRadio(mApp, tab);
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeButton(vocabulary.get("other_radio_data_dialog_option_not_play"),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }, 5000);

        }


        button_pauseLomenoStop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The playing state lives on the shared App tab, not in the fragment, so the
                // toggle stays correct across fragment instances.
                if(App.getInstance().getMobileApps().getTabRadio().isRadioPaying())
                {
                    stopRadio();
                }
                else
                {
                    playRadio();
                }

            }
        });
        musicLayout.setVisibility(View.VISIBLE);

    }
    void playRadio()
    {
        // Does nothing when the fragment is not visible, so the service and the UI flag change
        // only together.
        if(isVisible()) {
            Intent intent = new Intent(getActivity(), BackgroundAudioService.class);
            intent.putExtra("infoUrl", App.getInstance().getMobileApps().getTabRadio().getInfo());
            intent.putExtra("streamUrl", App.getInstance().getMobileApps().getTabRadio().getStream());
            intent.putExtra("title", getString(R.string.app_name));
            getActivity().startService(intent);
            button_pauseLomenoStop.setImageResource(R.drawable.stopmusic_button);
            progress.setVisibility(View.VISIBLE);

            App.getInstance().getMobileApps().getTabRadio().setRadioPaying(true);
            setActionbarPlayButton(false);

        }
    }
    @Override
    public void stopRadio()
    {
        // Same visibility guard as playRadio. The shared playing flag is left unchanged when the
        // fragment is hidden.
        if(isVisible()) {
            Intent intent = new Intent(getActivity(), BackgroundAudioService.class);
            intent.putExtra("music", "stop");
            progress.setVisibility(View.GONE);
            getActivity().stopService(intent);
            button_pauseLomenoStop.setImageResource(R.drawable.play_button);
            App.getInstance().getMobileApps().getTabRadio().setRadioPaying(false);
            setActionbarPlayButton(true);
            Log.d("test", "stop intent");
        }
    }
    void loadRadio(MobileApps mApp, Tab tab)
    {
        // With "base" navigation the radio never starts by itself. Only the controls are shown,
        // with a play button.
        if(mApp.getConfig().getNavigation().equals("base"))
        {
            progress.setVisibility(View.GONE);
            layout_control.setVisibility(View.VISIBLE);
            button_pauseLomenoStop.setImageResource(R.drawable.play_button);
        }
        else if (!radioAlreadyStarted) {
            radioAlreadyStarted = true;
            BackgroundAudioService.NOTIFITIONID = 2013;
            Intent intent = new Intent(getActivity(), BackgroundAudioService.class);
            intent.putExtra("infoUrl", tab.getRadio().getInfo());
            intent.putExtra("streamUrl", tab.getRadio().getStream());
            intent.putExtra("title", tab.getName());
            getActivity().startService(intent);
        }


    }


    @Override
    public void onErrorDownload(String msgRes) {

    }
}
