/*
 * Robolectric tests of the client account features: logging in and out, registering with a photo,
 * and the loyalty card and voucher screens. Each test drives the real activity against the stub
 * server inherited as server. Most tests start the app and act on views found by id or by their
 * position in the form. They then wait for the background answer and check the screen (dialog
 * message, list rows, toast) and what server.submissions recorded. A successful login or a logout
 * finishes the activity and schedules a restart with AlarmManager. restart() checks that alarm and
 * starts the app again, which is how loggedIn() gets a signed-in session.
 */
package cz.nordevio.adamviewer;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import adamserver.AdamServer;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.activity.SplashActivity;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.fragment.ClientRegistrationFragment;
import cz.nordevio.adamviewer.fragment.LoyaltyCardDetailFragment;
import cz.nordevio.adamviewer.fragment.LoyaltyCardListFragment;
import cz.nordevio.adamviewer.fragment.VoucherDetailFragment;
import cz.nordevio.adamviewer.fragment.VoucherListFragment;
import cz.nordevio.adamviewer.model.Authentication;
import cz.nordevio.adamviewer.model.User;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.AppPreferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** On a phone's full height, where the four vouchers fit below the action bar and the tabs. */
@Config(qualifiers = "h640dp")
public class ClientTest extends AppRun {

    /** Opens the login screen from the menu, types the e-mail and password and taps "Log in" ("stay logged in" left unticked). */
    private static void logIn(MainActivity main, String email, String password) {
        // The assertion fails the test here when the menu entry could not be tapped, instead of
        // later at a null view.
        assertTrue(tapMenuItem(main, word("other_login")));
        ((EditText) main.findViewById(R.id.login_edit)).setText(email);
        ((EditText) main.findViewById(R.id.login_password_edit)).setText(password);
        // Only the click is made; the request runs in the background, so callers wait for
        // isFinishing or a dialog before checking the result.
        main.findViewById(R.id.login_confirm).performClick();
    }

    /** The registration screen, from the button on the login screen; its view. */
    private static View openRegistration(MainActivity main) {
        assertTrue(tapMenuItem(main, word("other_login")));
        click(main.findViewById(R.id.registrationButton));
        // The fragment is looked up by its tag after the button has replaced the login screen;
        // findFragmentByTag gives null, and this line throws, if it is not shown.
        return fragmentView(main, ClientRegistrationFragment.TAG);
    }

    /** The restart the app scheduled: the alarm starts SplashActivity, followed to the main screen as startApp() does. */
    private static MainActivity restart() throws Exception {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The alarm is read from Robolectric's shadow, so it exists only if the app scheduled one
        // before this call.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The pending intent's saved intent shows which activity the restart would open; the alarm
        // is not fired, the app is started anew below instead.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        return startApp();
    }

    /** Jan Novak (stubs/data/store.json) logged in, the app restarted. */
    private static MainActivity loggedIn() throws Exception {
        final MainActivity main = startApp();
        logIn(main, "jan.novak@mail.example", "tajne123");
        // isFinishing turns true once the login has succeeded and the app closes itself for the
        // restart, so the stored user is in place before restart() reads it.
        waitFor(main::isFinishing);
        return restart();
    }

    private static User storedUser() {
        // Reads the user back the way the app stores it, as a Base64 encoded object in the
        // preferences; null means nothing is stored, as after a failed login or a logout.
        return (User) AppPreferences.getObjectBase64Preferences(RuntimeEnvironment.getApplication(), AppPreferences.Pref.USER_DATA, User.class);
    }

    private static Authentication authentication() {
        // Taken from the running app's loaded definition; after a logout and restart it is null.
        return App.getInstance().getMobileApps().getAuthentication();
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // null when no alert dialog has been shown, so waits can poll this until a dialog appears.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private static View fragmentView(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** The list of the pull-to-refresh list of a fragment (the card list, the voucher list). */
    private static ListView list(MainActivity main, String tag) {
        // Goes through AppRun's list(Fragment), so a missing fragment is passed on as null.
        return list(main.getSupportFragmentManager().findFragmentByTag(tag));
    }

    private static void writeJpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        // A new BufferedImage is all black; 40 by 30 is enough for an upload compared byte for
        // byte. mkdirs comes first because ImageIO.write needs the folder to exist.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    /** The views of a class under a view, in layout order. */
    private static <T extends View> List<T> views(View view, Class<T> type) {
        // Depth first, parent before children, so index 0 is the first matching view in layout
        // order; the tests rely on this to pick the camera (0) and gallery (1) buttons and the
        // form's text items.
        List<T> views = new ArrayList<>();
        if (type.isInstance(view))
            views.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                views.addAll(views(((ViewGroup) view).getChildAt(i), type));
        return views;
    }

    /** Picks a photo with the gallery button of the registration form: a photo of the media store. */
    private static File pickFromGallery(MainActivity main, View form) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The media store entry supplies the file path the app resolves from the URI; the JPEG is
        // written to that path so the file exists when the app reads it.
        Uri uri = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor cursor = main.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        File photo = new File(cursor.getString(0));
        cursor.close();
        writeJpeg(photo);

        // The gallery button must start a pick activity for result, which the next lines check and
        // answer with the stored image's URI.
        views(form.findViewById(R.id.content), ImageButton.class).get(1).performClick(); // camera, gallery
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        return photo;
    }

    /**
     * The screen turned to landscape as the card detail asks: the activity is made anew, and as on a device the
     * new one keeps the requested orientation.
     */
    private static MainActivity turnToLandscape(MainActivity main) {
        // Read from the old activity, where the card detail has already asked for landscape; the
        // callback sets the same value on the new activity before its onCreate.
        final int orientation = main.getRequestedOrientation();
        // A one-element array lets the anonymous callback hand the new activity back to this
        // method.
        final Activity[] recreated = new Activity[1];
        Application.ActivityLifecycleCallbacks keepOrientation = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle state) {
                activity.setRequestedOrientation(orientation);
                recreated[0] = activity;
            }

            public void onActivityCreated(Activity activity, Bundle state) { }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { }
        };
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(keepOrientation);
        // Switches the resource configuration to landscape before the recreate, so the new
        // activity inflates with landscape resources.
        RuntimeEnvironment.setQualifiers("+land");
        main.recreate();
        idle();
        // Removed once idle() has run the destroy and create cycle, so activities started later
        // keep their own orientation.
        RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(keepOrientation);
        // The last activity created while the callback was registered, that is, the recreated main
        // screen.
        return (MainActivity) recreated[0];
    }

    @Test
    public void loginStoresTheUserAndTheRestartedAppGetsItsAuthentication() throws Exception {
        final MainActivity main = startApp();
        logIn(main, "jan.novak@mail.example", "tajne123");
        waitFor(main::isFinishing);

        // get(0) is the first login the stub server received.
        Map<String, String> sent = server.submissions("login").get(0);
        assertEquals("jan.novak@mail.example", sent.get("email"));
        assertEquals("tajne123", sent.get("password"));
        User user = storedUser();
        assertEquals("7", user.getId());
        // without "stay logged in" the login is valid for three minutes
        long minutes = (user.getValidUntil().getTime() - new Date().getTime() + 30000) / 60000;
        assertEquals(3, minutes);

        MainActivity restarted = restart();
        // After the restart the logged-in state comes from the stored user. The first card's rows
        // come from the server's data, and the menu offers logging out instead of logging in.
        assertTrue(authentication().isLogged());
        assertEquals(Arrays.asList("Jan Novak", "Gold member", "No. 7001"), authentication().getLoyaltyCards().get(0).getRows());
        assertTrue(menuTitles(restarted).contains(word("other_logout")));
        assertFalse(menuTitles(restarted).contains(word("other_login")));
    }

    @Test
    public void aWrongPasswordShowsTheServersError() throws Exception {
        MainActivity main = startApp();
        logIn(main, "jan.novak@mail.example", "wrong");
        waitFor(() -> dialogMessage() != null);
        // The dialog shows the server's own error text.
        assertEquals("Wrong e-mail or password", dialogMessage());
        // A failed login stores no user and leaves the activity open, since finishing only follows
        // a success.
        assertNull(storedUser());
        assertFalse(main.isFinishing());
    }

    @Test
    public void registrationSendsTheFormWithThePhotoAndLogsIn() throws Exception {
        MainActivity main = startApp();
        View form = openRegistration(main);

        ((EditText) form.findViewById(R.id.registrationEdit)).setText("petr@mail.example");
        ((EditText) form.findViewById(R.id.passwordEdit)).setText("heslo789");
        // The form items are found by their order under the content view: 0 takes the full name
        // and 1 the phone.
        List<EditText> items = views(form.findViewById(R.id.content), EditText.class);
        items.get(0).setText("Petr Dvorak");
        items.get(1).setText("777123456");
        File photo = pickFromGallery(main, form);
        form.findViewById(R.id.login_confirm).performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals("Registration successful", dialogMessage());

        Map<String, String> sent = server.submissions("registration").get(0);
        assertEquals("petr@mail.example", sent.get("email"));
        assertEquals("heslo789", sent.get("password"));
        // No log line may contain the password.
        for (ShadowLog.LogItem log : ShadowLog.getLogs())
            assertFalse(log.msg, log.msg.contains("heslo789"));
        // The form items arrive under the keys the served definition gives them. The photo is sent
        // as an upload, and its bytes must equal those of the picked file.
        assertEquals("Petr Dvorak", sent.get("i501"));
        assertEquals("777123456", sent.get("i502"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.upload(sent.get("i504")));

        // OK logs the new client in; the app then schedules its restart and ends the process
        assertEquals(2, exitStatus(() -> tapDialogButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL)));
        // The tap on OK sent a login for the new address, and the stored user is the new client.
        assertEquals("petr@mail.example", server.submissions("login").get(0).get("email"));
        assertEquals("9", storedUser().getId());
        restart();
        assertTrue(authentication().isLogged());
    }

    @Test
    public void aPhotoTakenWithTheCameraIsSentWithTheRegistration() throws Exception {
        MainActivity main = startApp();
        View form = openRegistration(main);
        ((EditText) form.findViewById(R.id.registrationEdit)).setText("petr@mail.example");
        ((EditText) form.findViewById(R.id.passwordEdit)).setText("heslo789");
        views(form.findViewById(R.id.content), EditText.class).get(0).setText("Petr Dvorak");

        // Index 0 is the camera button. The app names the output file in EXTRA_OUTPUT. The test
        // writes a photo under that name in the app's external pictures folder and then returns
        // RESULT_OK with no data, as camera apps do when they save to EXTRA_OUTPUT.
        views(form.findViewById(R.id.content), ImageButton.class).get(0).performClick(); // camera, gallery
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        String name = ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        File photo = new File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        writeJpeg(photo); // what the camera app saves there
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        form.findViewById(R.id.login_confirm).performClick();
        waitFor(() -> dialogMessage() != null);

        assertEquals("Registration successful", dialogMessage());
        String upload = server.submissions("registration").get(0).get("i504");
        // The bytes the server stored for the upload must equal the file the camera wrote.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.upload(upload));
    }

    @Test
    public void aRegistrationWithAPhotoTheCameraDidNotSaveAndAnHttpsAddressIsSentAsTyped() throws Exception {
        // the phone item asks for a web address
        serveChanged(app -> app.getAsJsonObject("client").getAsJsonObject("form").getAsJsonArray("item").get(1).getAsJsonObject()
                .getAsJsonObject("type").addProperty("name", "url"));
        // The definition is changed before startApp so the form is built from it, with the second
        // item expecting a web address.
        MainActivity main = startApp();
        View form = openRegistration(main);
        ((EditText) form.findViewById(R.id.registrationEdit)).setText("petr@mail.example");
        ((EditText) form.findViewById(R.id.passwordEdit)).setText("heslo789");
        views(form.findViewById(R.id.content), EditText.class).get(0).setText("Petr Dvorak");
        views(form.findViewById(R.id.content), EditText.class).get(1).setText("https://petr.example");
        views(form.findViewById(R.id.content), ImageButton.class).get(0).performClick(); // camera, gallery
        // RESULT_OK is returned but no file is written, so the registration goes on without a
        // saved photo.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        form.findViewById(R.id.login_confirm).performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals("Registration successful", dialogMessage());
        // The address is sent exactly as typed, scheme included.
        assertEquals("https://petr.example", server.submissions("registration").get(0).get("i502"));
    }

    @Test
    public void aRegistrationRefusedAfterItsScreenWasLeftEndsQuietly() throws Exception {
        MainActivity main = startApp();
        View form = openRegistration(main);
        ((EditText) form.findViewById(R.id.registrationEdit)).setText("petr@mail.example");
        ((EditText) form.findViewById(R.id.passwordEdit)).setText("heslo789");
        synchronized (server) { // the answer (no full name) waits until the screen is left
            // The click, the back press and idle() all happen while the server's monitor is held,
            // so the refusal reaches a registration screen that has already been left.
            form.findViewById(R.id.login_confirm).performClick();
            main.onBackPressed();
            idle();
        }
        // tasks run one after another: this one ends after the registration's
        final AsyncTask<Void, Void, Void> after = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                return null;
            }
        }.execute();
        // Once this empty task has finished, the registration's own task has handled its answer,
        // and no dialog may have come from it.
        waitFor(() -> after.getStatus() == AsyncTask.Status.FINISHED);
        assertNull(dialogMessage());
    }

    @Test
    public void registrationChecksTheEmailThePasswordAndTheRequiredItems() throws Exception {
        MainActivity main = startApp();
        View form = openRegistration(main);
        View register = form.findViewById(R.id.login_confirm);

        // The checks stop at the first failure: an empty e-mail is reported first, then a short
        // password.
        register.performClick();
        assertEquals("Login name", dialogMessage());

        ((EditText) form.findViewById(R.id.registrationEdit)).setText("petr@mail.example");
        register.performClick();
        assertEquals("The password is too short", dialogMessage());

        ((EditText) form.findViewById(R.id.passwordEdit)).setText("heslo789");
        register.performClick();
        // The next message comes after the click returns, so the test waits until the dialog is no
        // longer the password one.
        waitFor(() -> !"The password is too short".equals(dialogMessage()));
        assertEquals("Please fill in: Full name", dialogMessage());
        // The missing full name stops the form, and no registration submission is recorded.
        assertTrue(server.submissions("registration").isEmpty());
    }

    @Test
    public void logoutClearsTheSessionAndTheAppRestartsLoggedOut() throws Exception {
        MainActivity main = loggedIn();
        assertTrue(tapMenuItem(main, word("other_logout")));
        // Logging out finishes the activity at once, removes the stored user and shows a toast.
        assertTrue(main.isFinishing());
        assertNull(storedUser());
        assertEquals("You have been logged out", ShadowToast.getTextOfLatestToast());

        MainActivity restarted = restart();
        // The restarted app's definition holds no authentication, and the menu offers logging in
        // again.
        assertNull(authentication());
        assertTrue(menuTitles(restarted).contains(word("other_login")));
    }

    @Test
    public void loyaltyCardsListAndACardsDetailWithItsRowsAndBarcode() throws Exception {
        MainActivity main = loggedIn();
        assertTrue(tapMenuItem(main, word("other_loyalty_card")));
        ListView list = list(main, LoyaltyCardListFragment.TAG);
        // Each card is one row; the three lines of the first card are joined by line breaks in one
        // text.
        assertEquals(Arrays.asList(Arrays.asList("Jan Novak\nGold member\nNo. 7001"), Arrays.asList("Coffee card\n7 of 10 stamps")), rows(list));

        list.performItemClick(null, 2, 0); // the second card: the pull-to-refresh header comes first
        idle();
        // The detail asks for landscape on the old activity; turnToLandscape then recreates it as
        // a device would.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        main = turnToLandscape(main);
        final View detail = fragmentView(main, LoyaltyCardDetailFragment.TAG);
        // The detail fills its texts and its barcode after the activity is created, so the test
        // waits for both.
        waitFor(() -> texts(detail).size() > 0);
        assertEquals(Arrays.asList("Coffee card", "7 of 10 stamps"), texts(detail));
        final ImageView barcode = views(detail, ImageView.class).get(1); // the card, the barcode
        waitFor(() -> barcode.getDrawable() != null);
    }

    @Test
    public void aCardWhosePictureCannotBeLoadedShowsItsRows() throws Exception {
        MainActivity main = loggedIn();
        // With the server stopped the card's picture cannot load, yet the detail must still show
        // the card's rows.
        server.stop();
        assertTrue(tapMenuItem(main, word("other_loyalty_card")));
        list(main, LoyaltyCardListFragment.TAG).performItemClick(null, 2, 0);
        idle();
        final View detail = fragmentView(turnToLandscape(main), LoyaltyCardDetailFragment.TAG);
        waitFor(() -> texts(detail).size() > 0);
        assertEquals(Arrays.asList("Coffee card", "7 of 10 stamps"), texts(detail));
    }

    @Test
    public void aCardListRefreshTheServerRefusesEnds() throws Exception {
        final MainActivity main = loggedIn();
        assertTrue(tapMenuItem(main, word("other_loyalty_card")));
        // A copy of the stub data with "app_id" changed from "1" to "2" in store.json replaces the
        // running server, so a refresh of this app's cards is refused.
        Path data = Files.createTempDirectory("adam"); // a server that no longer knows this app
        for (Path file : Files.newDirectoryStream(Paths.get("stubs", "data")))
            Files.copy(file, data.resolve(file.getFileName()));
        Files.write(data.resolve("store.json"), new String(Files.readAllBytes(data.resolve("store.json")), "UTF-8").replace("\"app_id\": \"1\"", "\"app_id\": \"2\"").getBytes("UTF-8"));
        server.stop();
        server = new AdamServer(data);
        server.start();

        final PullToRefreshListView cards = (PullToRefreshListView) fragmentView(main, LoyaltyCardListFragment.TAG).findViewById(R.id.list);
        // Presses at y 10, drags down to y 1000 at x 100 and lets go there, far enough for the
        // list to start refreshing.
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_MOVE, 50}, {MotionEvent.ACTION_MOVE, 1000}, {MotionEvent.ACTION_UP, 1000}})
            cards.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], 100, touch[1], 0)); // pulled down
        assertTrue(cards.isRefreshing());
        // The refused refresh must still end the refreshing state.
        waitFor(() -> !cards.isRefreshing());
    }

    /** Uses the voucher of a row of the list and leaves its screen before the answer comes; waits for the answer. */
    private static void useVoucherAndLeave(MainActivity main, String name) throws Exception {
        tapRow(list(main, VoucherListFragment.TAG), name);
        fragmentView(main, VoucherDetailFragment.TAG).findViewById(R.id.buttonSubmit).performClick();
        synchronized (server) {
            // The positive button starts the use request; the back press under the server's
            // monitor leaves the detail before the server answers.
            tapDialogButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
            main.onBackPressed();
            idle();
        }
        // Reads the set of current requests from the client's request queue by reflection. The
        // wait below ends when the set is empty, that is, when the answer has been handled. The
        // set is read under its own lock because the queue changes it from other threads.
        final Set<?> requests = ReflectionHelpers.getField(ReflectionHelpers.getField(AdamClient.getInstance(), "queue"), "mCurrentRequests");
        waitFor(() -> {
            synchronized (requests) {
                return requests.isEmpty();
            }
        });
    }

    @Test
    public void aVoucherUsedAsItsScreenIsLeftIsUsedOrFailsWithoutACrash() throws Exception {
        final MainActivity main = loggedIn();
        assertTrue(tapMenuItem(main, word("other_voucher")));
        // Four rows is the full list of the served vouchers.
        waitFor(() -> rows(list(main, VoucherListFragment.TAG)).size() == 4);
        useVoucherAndLeave(main, "Free coffee");
        assertEquals(1, server.submissions("use-voucher").size());
        // The used single-use voucher leaves the list.
        waitFor(() -> rows(list(main, VoucherListFragment.TAG)).size() == 3);

        serve(); // a new server knows no login: the voucher can't be used
        useVoucherAndLeave(main, "Birthday cake");
        // The failed use leaves the three remaining vouchers in the app.
        assertEquals(3, App.getInstance().getVouchers().size());
    }

    @Test
    public void vouchersListAndASingleUseVoucherIsGoneWhenUsed() throws Exception {
        final MainActivity main = loggedIn();
        assertTrue(tapMenuItem(main, word("other_voucher")));
        waitFor(() -> rows(list(main, VoucherListFragment.TAG)).size() == 4);
        assertEquals(Arrays.asList("Free coffee", "With any cake", "31.12.2030"), rows(list(main, VoucherListFragment.TAG)).get(0));

        // Position 1 is the first voucher, since the pull-to-refresh header takes position 0.
        list(main, VoucherListFragment.TAG).performItemClick(null, 1, 0);
        idle();
        View detail = fragmentView(main, VoucherDetailFragment.TAG);
        assertEquals(Arrays.asList("Free coffee", "Valid until 31.12.2030", "Can be used once", "Use now"), texts(detail));
        detail.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("Do you want to use this voucher now?", dialogMessage());
        tapDialogButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Using the voucher closes its detail once the server has answered.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(VoucherDetailFragment.TAG) == null);

        assertEquals("1", server.submissions("use-voucher").get(0).get("voucher_id"));
        waitFor(() -> rows(list(main, VoucherListFragment.TAG)).size() == 3);
        for (List<String> row : rows(list(main, VoucherListFragment.TAG)))
            assertFalse(row.contains("Free coffee"));
    }

    @Test
    public void anExpiredVoucherSaysSoAndIsNotUsed() throws Exception {
        final MainActivity main = loggedIn();
        assertTrue(tapMenuItem(main, word("other_voucher")));
        waitFor(() -> rows(list(main, VoucherListFragment.TAG)).size() == 4);

        // Position 4, after the header, is the fourth voucher, the one whose date has passed.
        list(main, VoucherListFragment.TAG).performItemClick(null, 4, 0);
        idle();
        View detail = fragmentView(main, VoucherDetailFragment.TAG);
        assertEquals(Arrays.asList("Summer drink", "Valid until 31.7.2020", "Can be used repeatedly", "Use now"), texts(detail));
        detail.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("This voucher has expired", dialogMessage());
        // The expiry is checked in the app, so no use request reaches the server.
        assertTrue(server.submissions("use-voucher").isEmpty());
    }

    @Test
    public void withTheServerDownALoggedInUsersVoucherRefreshEndsAndTheAppStartsFromTheCachedDefinition() throws Exception {
        final MainActivity main = loggedIn();
        assertTrue(tapMenuItem(main, word("other_voucher")));
        waitFor(() -> rows(list(main, VoucherListFragment.TAG)).size() == 4);
        server.stop();
        final PullToRefreshListView refresh = (PullToRefreshListView) fragmentView(main, VoucherListFragment.TAG).findViewById(R.id.list);
        // a pull, as its release does: the refreshing state, then the listener
        refresh.setRefreshing(false);
        // The refresh listener is fetched from the library's private field by reflection and
        // called directly.
        ReflectionHelpers.<PullToRefreshBase.OnRefreshListener<ListView>>getField(refresh, "mOnRefreshListener").onRefresh(refresh);
        waitFor(() -> !refresh.isRefreshing());

        // A fresh start with the server down loads the definition the app kept from before, as
        // loadedOffline shows.
        assertTrue(startApp().getMobileApps().loadedOffline);
    }
}
