/*
 * Drives the radio tab, its BackgroundAudioService, the exit dialog, the push message list and the
 * boot-started BackgroundService inside an app started through the inherited helpers. Robolectric
 * only records the services the app starts or stops, so the tests take the recorded intent, run
 * the service themselves through a ServiceController, and call destroy where the app stops it.
 * Every MediaPlayer the app creates is collected in players, and the tests assert on the shadow
 * state of the newest one. In tests that set up no Wi-Fi, starting playback shows a mobile-data
 * question, which playOnce answers with its neutral button.
 */
package cz.nordevio.adamviewer;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.activity.SplashActivity;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.fragment.RadioFragment;
import cz.nordevio.adamviewer.fragment.dialog.PushMessageDialogFragment;
import cz.nordevio.adamviewer.model.PushMessage;
import cz.nordevio.adamviewer.service.BackgroundAudioService;
import cz.nordevio.adamviewer.service.BackgroundService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RadioPushTest extends AppRun {

    /**
     * Index of the radio entry in the tab type order that ParserTest asserts for the sample
     * definition, where page is 0 and radio is 10.
     */
    private static final int RADIO_TAB = 10;
    /**
     * Must equal the streamUrl the app hands the service, as the first test asserts, or the media
     * info registered for it would not match the player's data source.
     */
    private static final String STREAM = "http://mobileapps.vendor.example/radio/stream.mp3";

    /**
     * The application whose shadow records the services, broadcasts and receivers the tests
     * inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener in creation order; JUnit makes a new test instance for each
     * test, so the list starts empty every time.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    /** The stream as a device's player knows it (an hour long, ready at once); the players the app makes are kept. */
    @Before
    public void knowTheStream() throws Exception {
        // The info is keyed by this exact URL string, so a player given any other data source gets
        // none of it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // The listener sees every player the app constructs, including ones made after a stop,
        // which lets player() reach the newest.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @Test
    public void radioPlaysTheStreamAndShowsWhatIsOn() throws Exception {
        MainActivity main = startApp();
        Fragment radio = showTab(main, RADIO_TAB);
        radio.getView().findViewById(R.id.button_pauseLomenoStop).performClick();
        // peek leaves the start intent queued, so followService can still take it and run the
        // service.
        Intent start = shadowOf(app).peekNextStartedService();
        assertEquals(STREAM, start.getStringExtra("streamUrl"));
        assertEquals("http://mobileapps.vendor.example/radio/info.json", start.getStringExtra("infoUrl"));
        ServiceController<BackgroundAudioService> service = followService();
        // Before any stream info has arrived, both texts of the foreground notification are the
        // app name.
        assertEquals(Arrays.asList("ADAM viewer", "ADAM viewer"), texts(shadowOf(service.get()).getLastForegroundNotification()));

        AlertDialog mobileData = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Mobile data", shadowOf(mobileData).getTitle().toString());
        // The neutral answer plays this time only; the player starts only once the question is
        // answered.
        tapDialogButton(mobileData, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(State.STARTED, shadowOf(player()).getState());

        // Virtual time is advanced so scheduled work runs, then the test polls until the cover
        // image is set, since its loading ends at no fixed point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        final ImageView cover = (ImageView) radio.getView().findViewById(R.id.radio_image);
        waitFor(() -> cover.getDrawable() != null);
        assertEquals(Arrays.asList("Morning Coffee", "Blue Trio"), texts(radio.getView()));
        // The playing notification is read back from the NotificationManager under the service's
        // NOTIFITIONID and now shows the current title in place of the second app name.
        Notification playing = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(BackgroundAudioService.NOTIFITIONID);
        assertEquals(Arrays.asList("ADAM viewer", "Morning Coffee"), texts(playing));
    }

    @Test
    public void leavingTheAppAndComingBackKeepsTheRadioReceiversAsTheyWere() throws Exception {
        MainActivity main = startApp();
        // Receivers are counted by whether they match a stop broadcast, so any registration for
        // this action counts, whichever component made it.
        Intent stopped = new Intent(BaseFragment.mBroadcastStringAction).putExtra("service", "stop");
        int receivers = shadowOf(app).getReceiversForIntent(stopped).size();
        assertTrue(receivers > 0);
        // Two pause and resume rounds: a registration leaked on each resume would raise the count,
        // and one lost on each pause would lower it.
        for (int i = 0; i < 2; i++) {
            ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
            ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
            idle();
        }
        assertEquals(receivers, shadowOf(app).getReceiversForIntent(stopped).size());
    }

    @Test
    public void theStopButtonStopsTheService() throws Exception {
        MainActivity main = startApp();
        Fragment radio = showTab(main, RADIO_TAB);
        ServiceController<BackgroundAudioService> service = playOnce(radio);
        ImageView button = (ImageView) radio.getView().findViewById(R.id.button_pauseLomenoStop);
        // While playing, the button shows the stop image; getCreatedFromResId tells which drawable
        // resource the current image came from.
        assertEquals(R.drawable.stopmusic_button, shadowOf(button.getDrawable()).getCreatedFromResId());

        button.performClick();
        assertEquals(BackgroundAudioService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Robolectric only records the stopService call, so the test runs onDestroy itself; the
        // player state and foreground checks that follow depend on it.
        service.destroy();
        // END is the shadow state a player reaches once it has been released.
        assertEquals(State.END, shadowOf(player()).getState());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertEquals(R.drawable.play_button, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertFalse(main.getMobileApps().getTabRadio().isRadioPaying());
    }

    @Test
    public void theNotificationsStopStopsTheService() throws Exception {
        MainActivity main = startApp();
        Fragment radio = showTab(main, RADIO_TAB);
        ServiceController<BackgroundAudioService> service = playOnce(radio);
        // Applying the RemoteViews inflates the notification's layout into real views, so its
        // close button can be clicked.
        View notification = shadowOf(service.get()).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));

        // from the notification, while the app is in the background
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        notification.findViewById(R.id.close_image).performClick();
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("stop", stop.getStringExtra("music"));
        // The stop intent is delivered to the running service as its second start, with start id
        // 2.
        service.withIntent(stop).startCommand(0, 2);
        // The service's broadcast is awaited while the activity is still paused; after resume the
        // button must still end up showing play.
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(sent -> sent.hasExtra("service")));
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
        ImageView button = (ImageView) radio.getView().findViewById(R.id.button_pauseLomenoStop);
        waitFor(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.play_button);
        assertFalse(main.getMobileApps().getTabRadio().isRadioPaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the service stops itself
        assertEquals(BackgroundAudioService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aPhoneCallPausesTheRadioAndItsEndResumesItAlsoAfterAStop() throws Exception {
        Fragment radio = showTab(startApp(), RADIO_TAB);
        ServiceController<BackgroundAudioService> service = playOnce(radio);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Each setCallState informs the app's phone state listeners: ringing and off-hook pause
        // the newest player, and idle starts it again.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(State.PAUSED, shadowOf(player()).getState());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(State.STARTED, shadowOf(player()).getState());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(State.PAUSED, shadowOf(player()).getState());

        // stopped, a call finds no player; played again, the call pauses the new one
        radio.getView().findViewById(R.id.button_pauseLomenoStop).performClick();
        service.destroy();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        playOnce(radio);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // player() now returns the second player, created by the second playOnce.
        assertEquals(State.PAUSED, shadowOf(player()).getState());
    }

    @Test
    public void playingAlwaysOnMobileDataIsNotAskedAgain() throws Exception {
        Fragment radio = showTab(startApp(), RADIO_TAB);
        radio.getView().findViewById(R.id.button_pauseLomenoStop).performClick();
        ServiceController<BackgroundAudioService> service = followService();
        // The positive answer plays always on mobile data, so the later play must not ask again.
        tapDialogButton((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(State.STARTED, shadowOf(player()).getState());
        radio.getView().findViewById(R.id.button_pauseLomenoStop).performClick();
        service.destroy();

        // reset clears the record of the latest dialog, so a null afterwards proves that the
        // second play showed none.
        ShadowAlertDialog.reset();
        radio.getView().findViewById(R.id.button_pauseLomenoStop).performClick();
        followService();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(State.STARTED, shadowOf(player()).getState());
    }

    @Test
    public void notPlayingOnMobileDataStopsTheServiceAndTheTabShowsPlay() throws Exception {
        MainActivity main = startApp();
        Fragment radio = showTab(main, RADIO_TAB);
        ImageView button = (ImageView) radio.getView().findViewById(R.id.button_pauseLomenoStop);
        button.performClick();
        ServiceController<BackgroundAudioService> service = followService();
        // The negative answer refuses mobile data: the service stops itself and the prepared
        // player is never started.
        tapDialogButton((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(State.PREPARED, shadowOf(player()).getState());
        // The button's switch back to play follows the service's stop, so it is awaited and not
        // asserted at once.
        waitFor(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.play_button);
        assertFalse(main.getMobileApps().getTabRadio().isRadioPaying());
    }

    @Test
    public void theRadioTabLeftAndShownAgainListensOnlyWhileShown() throws Exception {
        MainActivity main = startApp();
        Fragment radio = showTab(main, RADIO_TAB);
        // Showing another tab must drop every registration of the fragment's receiver and every
        // settings observer it added.
        showTab(main, 0);
        assertEquals(Arrays.asList(0, 0), listeners(radio));
        showTab(main, RADIO_TAB);
        // Shown again, the test expects two registrations of the same receiver object and one
        // volume observer, as listeners counts them.
        assertEquals(Arrays.asList(2, 1), listeners(radio));
    }

    @Test
    public void aStreamErrorOnWifiStopsTheRadio() throws Exception {
        // On Wi-Fi no mobile-data question appears, so the player is already started after
        // followService without any dialog being tapped.
        connectWifi("Home");
        MainActivity main = startApp();
        Fragment radio = showTab(main, RADIO_TAB);
        ImageView button = (ImageView) radio.getView().findViewById(R.id.button_pauseLomenoStop);
        button.performClick();
        ServiceController<BackgroundAudioService> service = followService();
        assertEquals(State.STARTED, shadowOf(player()).getState());

        // a player in error can't be started again, as on a device
        shadowOf(player()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // The error listener gets MEDIA_ERROR_UNKNOWN with MEDIA_ERROR_IO as its extra; under
        // ASSERT, any call the app makes that is invalid in the error state fails the test.
        shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        waitFor(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.play_button);
        assertFalse(main.getMobileApps().getTabRadio().isRadioPaying());
    }

    @Test
    public void backAtTheRootAsksBeforeExiting() throws Exception {
        MainActivity main = startApp();
        main.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you really want to exit?", shadowOf(exit).getTitle().toString());
        assertEquals("Exit", exit.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // With nothing playing, the exit dialog hides its neutral keep-playing button.
        assertEquals(View.GONE, exit.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        // The negative button only dismisses: the dialog closes and the activity keeps running.
        tapDialogButton(exit, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void whileTheRadioPlaysExitOffersToKeepPlayingAndYesStopsIt() throws Exception {
        MainActivity main = startApp();
        playOnce(showTab(main, RADIO_TAB));
        main.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit and keep playing", exit.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());

        // Tapping Exit is expected to report status 0 through exitStatus, with the audio service
        // stopped and the tab marked as not playing.
        assertEquals(0, exitStatus(() -> tapDialogButton(exit, AlertDialog.BUTTON_POSITIVE)));
        assertEquals(BackgroundAudioService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(main.getMobileApps().getTabRadio().isRadioPaying());
    }

    @Test
    public void aPushMessageOpensTheAppWithTheMessageList() throws Exception {
        // Starting with the push intent makes the message list dialog open on its own, showing the
        // message and its date.
        MainActivity main = startApp(push("Happy hour from 5 pm", "2015-06-01 12:00"));
        DialogFragment list = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(PushMessageDialogFragment.TAG);
        assertTrue(texts(list.getView()).containsAll(Arrays.asList("Notification list", "Happy hour from 5 pm", "2015-06-01 12:00", "Close")));
    }

    @Test
    public void theMenuListsTheStoredMessagesAndATapDeletesOnlyThatOne() throws Exception {
        // Both messages carry the same date text, so the tap must delete one message without
        // touching the other that has that date. The first start stores one message, and the
        // second start adds the other.
        startApp(push("Happy hour from 5 pm", "2015-06-01 12:00"));
        MainActivity main = startApp(push("New menu", "2015-06-01 12:00"));
        // The second start opens the list on its own; it is closed so that the menu item opens a
        // fresh one.
        pushList(main).getRootView().findViewById(R.id.push_close_button).performClick();
        tapMenuItem(main, "Notifications");
        ListView messages = pushList(main);
        assertEquals(2, messages.getCount());
        // Row 0 holds the message stored first, so only the newer one remains.
        deleteRow(messages, 0);
        assertEquals(1, messages.getCount());
        assertEquals("New menu", ((PushMessage) messages.getItemAtPosition(0)).getMessage());

        messages.getRootView().findViewById(R.id.push_close_button).performClick();
        // Reopened, the list still holds one message, so the deletion was stored and not only
        // removed from the adapter.
        tapMenuItem(main, "Notifications");
        assertEquals(1, pushList(main).getCount());
        assertEquals("New menu", ((PushMessage) pushList(main).getItemAtPosition(0)).getMessage());
    }

    @Test
    public void deletingTheLastMessageShowsTheEmptyTextAlsoNextTime() throws Exception {
        MainActivity main = startApp(push("Happy hour from 5 pm", "2015-06-01 12:00"));
        ListView messages = pushList(main);
        deleteRow(messages, 0);
        // With no rows left, the list is hidden and the dialog shows its empty text between the
        // title and the Close button.
        assertEquals(View.GONE, messages.getVisibility());
        assertEquals(Arrays.asList("Notification list", "No notifications yet", "Close"), texts(messages.getRootView()));

        messages.getRootView().findViewById(R.id.push_close_button).performClick();
        // A new dialog opened from the menu starts in the same empty state.
        tapMenuItem(main, "Notifications");
        assertEquals(View.GONE, pushList(main).getVisibility());
        assertEquals(Arrays.asList("Notification list", "No notifications yet", "Close"), texts(pushList(main).getRootView()));
    }

    @Test
    public void afterBootTheServiceAlertsOnTheDemoWifi() throws Exception {
        connectWifi("Home");
        // The boot broadcast reaches the app's receiver once the main looper runs, and that
        // receiver records a start of BackgroundService.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), start.getComponent().getClassName());
        // The service is run by hand with start id 1, since Robolectric does not run started
        // services.
        Robolectric.buildService(BackgroundService.class, start).create().startCommand(0, 1);

        // Five virtual seconds on the first network show no alert; after the SSID is switched, the
        // alert is expected within ten more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        connectWifi("Demo Wifi");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("gratuluji", shadowOf(alert).getTitle().toString());
        assertTrue(alert.isShowing());
    }

    /* ------------------------------------------------------------------ helpers */

    /** Plays the radio of the shown radio tab, playing this time on mobile data, and follows its service. */
    private ServiceController<BackgroundAudioService> playOnce(Fragment radio) {
        // Clicking play only asks for the service; followService runs it so the mobile-data dialog
        // appears, and the neutral answer starts the player.
        radio.getView().findViewById(R.id.button_pauseLomenoStop).performClick();
        ServiceController<BackgroundAudioService> service = followService();
        tapDialogButton((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        return service;
    }

    /** The intent of a push notification's tap: the launcher with the message and its date. */
    private static Intent push(String message, String date) {
        return new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("message", message).putExtra("date", date);
    }

    /**
     * Precondition: the message list dialog is currently added under its TAG. Otherwise the lookup
     * gives null and the next call throws.
     */
    private static ListView pushList(MainActivity main) {
        DialogFragment list = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(PushMessageDialogFragment.TAG);
        return (ListView) list.getView().findViewById(R.id.push_list);
    }

    /** Taps the delete mark of a message row. */
    private static void deleteRow(ListView messages, int position) {
        // getChildAt counts only laid-out rows, so position equals the message position only while
        // the list is scrolled to the top. The idle lets the work that follows the delete run.
        messages.getChildAt(position).findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void connectWifi(String ssid) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the ConnectivityManager network info and the WifiManager SSID are set, so code
        // reading either one sees the same connected Wi-Fi. A later call overwrites the earlier
        // network.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Follows the service the app started last, as the system runs it, until its player is prepared. */
    private ServiceController<BackgroundAudioService> followService() {
        // getNextStartedService removes the intent from the queue, so each call follows a
        // different start the app made.
        Intent intent = shadowOf(app).getNextStartedService();
        ServiceController<BackgroundAudioService> service = Robolectric.buildService(BackgroundAudioService.class, intent)
                .create().startCommand(0, 1);
        // 100 ms of virtual time, then draining what is left, lets the player's asynchronous
        // preparation and any resulting dialog finish before the caller continues.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** How often the radio tab listens: registrations of its broadcast receiver, and its volume observers. */
    private List<Integer> listeners(Fragment radio) {
        // The receiver is read from the fragment's mReceiver field and compared by identity, so
        // registrations of other receiver objects are not counted.
        Object receiver = ReflectionHelpers.getField(radio, "mReceiver");
        int receivers = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers())
            if (wrapper.getBroadcastReceiver() == receiver)
                receivers++;
        int observers = 0;
        // Observers count only when registered on Settings.System.CONTENT_URI and of the
        // SettingsContentObserver class.
        for (ContentObserver observer : shadowOf(app.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI))
            if (observer instanceof RadioFragment.SettingsContentObserver)
                observers++;
        return Arrays.asList(receivers, observers);
    }

    private MediaPlayer player() {
        // Returns the newest player; it fails with an index error if the app has not created any
        // yet.
        return players.get(players.size() - 1);
    }

    /** The texts a notification's layout shows. */
    private List<String> texts(Notification notification) {
        return AppRun.texts(notification.contentView.apply(app, new FrameLayout(app)));
    }
}
