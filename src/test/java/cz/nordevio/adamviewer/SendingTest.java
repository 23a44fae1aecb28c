/*
 * Fills in and sends the reservation, order, form and feedback screens of a started MainActivity.
 * It then checks what the inherited test server recorded through submissions and upload, and the
 * dialogs, croutons and web pages the app shows in answer. Several tests first rewrite the served
 * data with serve, given pattern and replacement pairs, or with serveChanged, before startApp
 * loads it. The helpers drive views the way a user would: pickers are opened from their buttons
 * and confirmed, send waits for the answer dialog since it arrives asynchronously, and
 * croutonShows waits out each validation message so the next one can appear.
 */
package cz.nordevio.adamviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.adapter.DatePickerAdapter;
import cz.nordevio.adamviewer.fragment.FeedBackFragment;
import cz.nordevio.adamviewer.fragment.dialog.DatePickerDialogFragment;
import cz.nordevio.adamviewer.view.Spinner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SendingTest extends AppRun {

    /**
     * Tab indexes matching the reservation, order and form entries in the tab type order that
     * ParserTest asserts for the sample definition.
     */
    private static final int RESERVATION = 6;
    private static final int ORDER = 7;
    private static final int SURVEY = 8;
    /** The coupon form, served as a tab of its own. */
    private static final int COUPON = 13;

    /** The texts shown on the screen, croutons included. */
    private static List<String> shown(MainActivity main) {
        return texts(main.getWindow().getDecorView());
    }

    /** Whether a crouton shows this message; then waits until it is gone, as the next one waits for it. */
    private static boolean croutonShows(MainActivity main, String message) {
        boolean shows = shown(main).contains(message);
        // Ten virtual seconds must outlast the crouton; a message still shown after them makes the
        // result false, just like one that was never shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return shows && !shown(main).contains(message);
    }

    /** Clicks a send button and waits for the dialog that shows the answer. */
    private static AlertDialog send(View button) throws Exception {
        // The dialog showing before the click is kept, so only a new instance counts as the
        // answer; a ClassCastException follows if that new dialog is not an AlertDialog.
        final Dialog before = ShadowDialog.getLatestDialog();
        button.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks a day in the reservation's date picker, moving on to its month. */
    private static void pickDay(Fragment fragment, Calendar day) {
        // The date button opens the picker fragment, which pickShownDay then finds by its tag.
        click(fragment, R.id.buttonDate);
        pickShownDay(fragment, day);
    }

    /** Picks a day in the reservation's date picker that is shown already. */
    private static void pickShownDay(Fragment fragment, Calendar day) {
        // The picker is found under the tag IconPickerDialogFragment, so it must already have been
        // added to the fragment's manager.
        DatePickerDialogFragment picker = (DatePickerDialogFragment) fragment.getFragmentManager().findFragmentByTag("IconPickerDialogFragment");
        Calendar now = Calendar.getInstance();
        // The month distance compares year*12+month values. From December of year Y to February of
        // Y+1 it is (12Y+12+1)-(12Y+11) = 2, so buttonNext is clicked twice. A day in the current
        // month or earlier clicks nothing.
        for (int months = day.get(Calendar.YEAR) * 12 + day.get(Calendar.MONTH) - now.get(Calendar.YEAR) * 12 - now.get(Calendar.MONTH); months > 0; months--)
            click(picker, R.id.buttonNext);
        GridView grid = (GridView) picker.getView().findViewById(R.id.days);
        DatePickerAdapter adapter = (DatePickerAdapter) grid.getAdapter();
        // Cells are matched on their yyyyMMdd text, so the time of day is ignored and null items
        // are skipped. The grid child index is shifted by the first visible position, since
        // getChildAt counts only shown cells. If no cell matches, nothing is clicked and the
        // dialog is confirmed anyway.
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) != null && new SimpleDateFormat("yyyyMMdd").format(adapter.getItem(i)).equals(new SimpleDateFormat("yyyyMMdd").format(day.getTime())))
                grid.getChildAt(i - grid.getFirstVisiblePosition()).performClick();
        // Runs the cell click's work before the dialog button confirms it.
        idle();
        click(picker, R.id.dialog_button);
    }

    /** Picks a time in the time picker of the fragment's time button. */
    private static void pickTime(Fragment fragment, int hour, int minute) {
        click(fragment, R.id.buttonTime);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime only sets the picker; the positive button then delivers the time to the app's
        // listener.
        picker.updateTime(hour, minute);
        tapDialogButton(picker, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void aReservationIsSentAndCanBeAddedToTheCalendar() throws Exception {
        MainActivity main = startApp();
        Fragment reservation = showTab(main, RESERVATION);
        // Two plus clicks are expected to give three seats, so the count starts at one; one tap of
        // the smoker toggle gives 1.
        click(reservation, R.id.buttonPlus);
        click(reservation, R.id.buttonPlus);
        click(reservation, R.id.toggleSmoker);
        Calendar day = Calendar.getInstance();
        // Forty days ahead always lies in a later month, so the picker has to move on at least
        // once.
        day.add(Calendar.DAY_OF_MONTH, 40);
        pickDay(reservation, day);
        pickTime(reservation, 12, 30);
        type(reservation, R.id.editName, "Jan Novak");
        type(reservation, R.id.editPhone, "+420 777 123 456");
        type(reservation, R.id.editEmail, "jan@example.com");
        type(reservation, R.id.editNote, "Window table");
        AlertDialog thanks = send(reservation.getView().findViewById(R.id.buttonSubmit));
        assertTrue(shadowOf(thanks).getMessage().toString().contains("Your table is booked"));
        Map<String, String> sent = server.submissions("reservation").get(0);
        assertEquals("Jan Novak", sent.get("name"));
        assertEquals("+420 777 123 456", sent.get("phone"));
        assertEquals("jan@example.com", sent.get("email"));
        assertEquals("Window table", sent.get("note"));
        assertEquals("3", sent.get("seats"));
        assertEquals("1", sent.get("smoker"));
        // The picked day and time travel together as one date field, in yyyy-MM-dd followed by
        // hours and minutes.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 12:30", sent.get("date"));

        // The positive answer offers the calendar and must start an ACTION_EDIT for the event item
        // type.
        tapDialogButton(thanks, DialogInterface.BUTTON_POSITIVE);
        Intent calendar = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("vnd.android.cursor.item/event", calendar.getType());
    }

    @Test
    public void aDayPickedAfterTheScreenTurnedIsTheReservationsDay() throws Exception {
        MainActivity main = startApp();
        click(showTab(main, RESERVATION), R.id.buttonDate);
        Bundle state = new Bundle(); // the screen turns: a new activity from the state of the old one
        // onSaveInstanceState is protected, so it is called by reflection to fill the Bundle that
        // the new activity is set up from.
        ReflectionHelpers.callInstanceMethod(main, "onSaveInstanceState", ReflectionHelpers.ClassParameter.from(Bundle.class, state));
        main = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(state).get();
        idle();
        // The restored picker is expected to be showing already, so pickShownDay finds it without
        // another click on the date button. The picked day must then reach the reservation
        // fragment of the new activity.
        Fragment reservation = showTab(main, RESERVATION);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 40);
        pickShownDay(reservation, day);
        assertEquals(new SimpleDateFormat("EEE, d.M.yyyy").format(day.getTime()), ((TextView) reservation.getView().findViewById(R.id.buttonDate)).getText().toString());
    }

    @Test
    public void theReservationPickersOfferOnlyTheOpenDaysAndTheDaysHours() throws Exception {
        // Removes the opening hours object whose day is 1, together with its trailing comma, so
        // the JSON stays valid. The pattern stops at the first closing brace, so that object must
        // hold no nested braces.
        serve("\\{\\s*\"day\": 1,[^}]*\\},", "");
        MainActivity main = startApp();
        Fragment reservation = showTab(main, RESERVATION);
        TextView date = (TextView) reservation.getView().findViewById(R.id.buttonDate);
        String today = date.getText().toString();
        Calendar monday = Calendar.getInstance();
        // The search starts from tomorrow, so the Monday found lies one to seven days ahead.
        monday.add(Calendar.DAY_OF_MONTH, 1);
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
            monday.add(Calendar.DAY_OF_MONTH, 1);
        pickDay(reservation, monday);
        // Picking that Monday must leave the date text unchanged, since the removed entry makes it
        // a day that is not offered.
        assertEquals(today, date.getText().toString());

        Calendar sunday = (Calendar) monday.clone();
        sunday.add(Calendar.DAY_OF_MONTH, 6);
        pickDay(reservation, sunday);
        assertEquals(new SimpleDateFormat("EEE, d.M.yyyy").format(sunday.getTime()), date.getText().toString());
        pickTime(reservation, 22, 15);
        // The picked 22:15 is expected to show as 20:15 on the time button, so a time outside the
        // served hours is not kept as picked.
        assertEquals("20:15", ((TextView) reservation.getView().findViewById(R.id.buttonTime)).getText().toString());
    }

    @Test
    public void aReservationWithoutNameOrWithABadPhoneOrEmailIsNotSent() throws Exception {
        MainActivity main = startApp();
        Fragment reservation = showTab(main, RESERVATION);
        click(reservation, R.id.buttonSubmit);
        // Checks run in a fixed order: fixing each error in turn reveals the next, from name to
        // phone to email.
        assertTrue(croutonShows(main, word("reservation_error_name")));

        type(reservation, R.id.editName, "Jan Novak");
        type(reservation, R.id.editPhone, "call me");
        click(reservation, R.id.buttonSubmit);
        assertTrue(croutonShows(main, word("reservation_error_phone")));

        type(reservation, R.id.editPhone, "777123456");
        type(reservation, R.id.editEmail, "jan@");
        click(reservation, R.id.buttonSubmit);
        assertTrue(croutonShows(main, word("reservation_error_email")));
        // None of the refused attempts reached the server.
        assertTrue(server.submissions("reservation").isEmpty());
    }

    @Test
    public void aTimeInThePastIsRefusedAndThePastDateTheServerRefusesShowsItsError() throws Exception {
        // Every served opening time is rewritten to start at midnight, so that 00:00 lies inside
        // the hours and the refusal shown is the past-time one.
        serve("\"from\": \"\\d\\d:", "\"from\": \"00:");
        MainActivity main = startApp();
        Fragment reservation = showTab(main, RESERVATION);
        String time = ((TextView) reservation.getView().findViewById(R.id.buttonTime)).getText().toString();
        pickTime(reservation, 0, 0);
        assertTrue(croutonShows(main, word("reservation_error_past_date")));
        // The refused time leaves the time button as it was.
        assertEquals(time, ((TextView) reservation.getView().findViewById(R.id.buttonTime)).getText().toString());

        type(reservation, R.id.editName, "Jan Novak");
        type(reservation, R.id.editPhone, "777123456");
        type(reservation, R.id.editEmail, "jan@example.com");
        AlertDialog error = send(reservation.getView().findViewById(R.id.buttonSubmit));
        // The server's refusal text is shown as the dialog message, and nothing is recorded as a
        // submission.
        assertEquals("The date is in the past", shadowOf(error).getMessage().toString());
        assertTrue(server.submissions("reservation").isEmpty());
    }

    /** Fills the order's customer fields (authorization "form"). */
    private static void fillCustomer(Fragment order) {
        // Every call overwrites all four fields, which lets the validation test undo one bad value
        // before introducing the next.
        type(order, R.id.order_name_edit, "Eva Mala");
        type(order, R.id.order_email_edit, "eva@example.com");
        type(order, R.id.order_tel_edit, "+420 603 111 222");
        type(order, R.id.order_address_edit, "Dlouha 5, Praha");
    }

    @Test
    public void anOrderIsSent() throws Exception {
        MainActivity main = startApp();
        Fragment order = showTab(main, ORDER);
        ((Spinner) order.getView().findViewById(R.id.order_item_dropdown)).setSelection(1);
        // Dropdown position 1 is expected to send item id 2, and the delivery spinner maps
        // position 1 to delivery id 2 in the same way.
        type(order, R.id.order_amount_edit, "2");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        click(order, R.id.buttonDate);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The platform date picker takes a zero-based month, just as Calendar.MONTH gives it.
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        tapDialogButton(date, DialogInterface.BUTTON_POSITIVE);
        pickTime(order, 18, 45);
        ((Spinner) order.getView().findViewById(R.id.order_delivery_spinner)).setSelection(1);
        fillCustomer(order);
        type(order, R.id.order_note_edit, "Ring twice");

        AlertDialog thanks = send(order.getView().findViewById(R.id.buttonSubmit));
        assertEquals("Thank you for your order.", shadowOf(thanks).getMessage().toString());
        // The order's thanks dialog reuses the reservation's calendar button texts.
        assertEquals(word("reservation_add_to_calendar"), thanks.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(word("reservation_cancel_add_to_calendar"), thanks.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        Map<String, String> sent = server.submissions("order").get(0);
        assertEquals("2", sent.get("item_id"));
        assertEquals("2", sent.get("count"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 18:45", sent.get("date"));
        assertEquals("2", sent.get("delivery_id"));
        assertEquals("Eva Mala", sent.get("name"));
        assertEquals("eva@example.com", sent.get("email"));
        assertEquals("+420 603 111 222", sent.get("phone"));
        assertEquals("Dlouha 5, Praha", sent.get("address"));
        assertEquals("Ring twice", sent.get("note"));
        // With form authorization, no customer number is sent.
        assertEquals(null, sent.get("client_id"));
    }

    @Test
    public void anOrderWithoutDeliveryMethodsIsSent() throws Exception {
        // Deletes the delivery_method key from the order object of the tab at ORDER, so no
        // delivery choice exists; the date, time and item stay at their defaults.
        serveChanged(app -> app.getAsJsonArray("tab").get(ORDER).getAsJsonObject().getAsJsonObject("order").remove("delivery_method"));
        Fragment order = showTab(startApp(), ORDER);
        type(order, R.id.order_amount_edit, "1");
        fillCustomer(order);
        send(order.getView().findViewById(R.id.buttonSubmit));
        // Without delivery methods, the field is left out of the request.
        assertEquals(null, server.submissions("order").get(0).get("delivery_id"));
    }

    @Test
    public void anOrderThatCouldNotBeSentCanBeSentAgain() throws Exception {
        MainActivity main = startApp();
        Fragment order = showTab(main, ORDER);
        type(order, R.id.order_amount_edit, "1");
        fillCustomer(order);
        // With the server stopped the request fails; the screen must return to a state with submit
        // visible and progress hidden, so the order can be sent again.
        server.stop();
        click(order, R.id.buttonSubmit);
        final View submit = order.getView().findViewById(R.id.buttonSubmit);
        waitFor(() -> submit.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, order.getView().findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void anOrderMissingAFieldOrWithAPastDateIsNotSent() throws Exception {
        MainActivity main = startApp();
        Fragment order = showTab(main, ORDER);
        click(order, R.id.buttonSubmit);
        // Errors come one at a time in this order: count, name, email, phone, address.
        // fillCustomer restores valid values before each next bad one.
        assertTrue(croutonShows(main, word("order_error_count")));
        type(order, R.id.order_amount_edit, "1");
        click(order, R.id.buttonSubmit);
        assertTrue(croutonShows(main, word("order_error_name")));
        fillCustomer(order);
        type(order, R.id.order_email_edit, "eva");
        click(order, R.id.buttonSubmit);
        assertTrue(croutonShows(main, word("reservation_error_email")));
        fillCustomer(order);
        type(order, R.id.order_tel_edit, "phone");
        click(order, R.id.buttonSubmit);
        assertTrue(croutonShows(main, word("reservation_error_phone")));
        fillCustomer(order);
        type(order, R.id.order_address_edit, "");
        click(order, R.id.buttonSubmit);
        assertTrue(croutonShows(main, word("order_error_address")));

        String date = ((TextView) order.getView().findViewById(R.id.buttonDate)).getText().toString();
        Calendar yesterday = Calendar.getInstance();
        // A day before today is refused with the past-date crouton and leaves the date button text
        // as it was.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        click(order, R.id.buttonDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        tapDialogButton(picker, DialogInterface.BUTTON_POSITIVE);
        assertTrue(croutonShows(main, word("reservation_error_past_date")));
        assertEquals(date, ((TextView) order.getView().findViewById(R.id.buttonDate)).getText().toString());
        assertTrue(server.submissions("order").isEmpty());
    }

    @Test
    public void anOrderByCustomerNumberWithATypedItemSendsThoseInstead() throws Exception {
        // Two pairs: customer-number authorization replaces the form, and a typed item replaces
        // the dropdown.
        serve("\"authorization\": \"form\"", "\"authorization\": \"id\"", "\"item_type\": \"select\"", "\"item_type\": \"text\"");
        MainActivity main = startApp();
        Fragment order = showTab(main, ORDER);
        // In this mode both the customer fields and the item dropdown are hidden.
        assertEquals(View.GONE, order.getView().findViewById(R.id.order_user_data_view).getVisibility());
        assertEquals(View.GONE, order.getView().findViewById(R.id.order_item_dropdown).getVisibility());
        type(order, R.id.order_amount_edit, "1");
        click(order, R.id.buttonSubmit);
        assertTrue(croutonShows(main, word("order_error_user_id")));
        type(order, R.id._order_usr_id_edit, "C-1042");
        click(order, R.id.buttonSubmit);
        assertTrue(croutonShows(main, word("order_error_item_name")));
        type(order, R.id.order_item_edit, "Birthday cake");

        send(order.getView().findViewById(R.id.buttonSubmit));
        Map<String, String> sent = server.submissions("order").get(0);
        assertEquals("C-1042", sent.get("client_id"));
        assertEquals("Birthday cake", sent.get("item_name"));
        // Only the customer number and the typed item name are sent; the customer form fields and
        // the item id are left out.
        assertEquals(null, sent.get("name"));
        assertEquals(null, sent.get("item_id"));
    }

    /** The widget of the form item at this position of the form (its label is before it). */
    private static View formItem(Fragment form, int position) {
        // Each row of the content layout is a group whose child 0 is the label and child 1 the
        // widget; position counts rows from the top.
        LinearLayout content = (LinearLayout) form.getView().findViewById(R.id.content);
        return ((ViewGroup) content.getChildAt(position)).getChildAt(1);
    }

    /** The form's send button, after its items. */
    private static View formButton(Fragment form) {
        LinearLayout content = (LinearLayout) form.getView().findViewById(R.id.content);
        // The button is taken as the last but one child of the content layout, so exactly one
        // child must follow it.
        return content.getChildAt(content.getChildCount() - 2);
    }

    /**
     * Takes a photo for a form's photo item: the camera app writes a JPEG where the app asked and answers OK. As on a
     * device, the app's files lie on the external storage, and handing another app a file URI ends an app of target
     * SDK 24 and later.
     */
    private static void takePhoto(MainActivity main, View photoItem) throws Exception {
        // Called by reflection; the finally block turns the check off again even when the click
        // throws, so later tests are unaffected.
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        try {
            ((ViewGroup) photoItem).getChildAt(1).performClick();
        } finally {
            ReflectionHelpers.callStaticMethod(StrictMode.class, "disableDeathOnFileUriExposure");
        }
        // The camera intent must carry an EXTRA_OUTPUT URI, whose last path segment names the file
        // written in the external pictures directory.
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(8, 8, 32, 24);
        String name = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        ImageIO.write(image, "jpg", new File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name));
        // The camera answers OK with no data, since the photo is in the file it was given.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
    }

    @Test
    public void aFormWithEveryItemTypeAndAPhotoIsSentAndItsAnswerShown() throws Exception {
        MainActivity main = startApp();
        Fragment form = showTab(main, SURVEY);
        ((TextView) formItem(form, 0)).setText("Petr Dvorak");
        ((TextView) formItem(form, 1)).setText("Great coffee & cake");
        ((TextView) formItem(form, 2)).setText("petr@example.com");
        ((TextView) formItem(form, 3)).setText("www.petr.example");
        ((TextView) formItem(form, 4)).setText("4");
        // Item 5 opens a date picker and item 6 a time picker; each is confirmed with its positive
        // button.
        formItem(form, 5).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2027, Calendar.MARCH, 15);
        tapDialogButton(date, DialogInterface.BUTTON_POSITIVE);
        formItem(form, 6).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(19, 5);
        tapDialogButton(time, DialogInterface.BUTTON_POSITIVE);
        ((Spinner) formItem(form, 7)).setSelection(2);
        // Item 8 is the photo item; after the photo is taken, its preview child 0 must be visible.
        takePhoto(main, formItem(form, 8));
        assertEquals(View.VISIBLE, ((ViewGroup) formItem(form, 8)).getChildAt(0).getVisibility());

        AlertDialog answer = send(formButton(form));
        assertEquals("Thank you, we received your answers.", shadowOf(answer).getMessage().toString());
        Map<String, String> sent = server.submissions("form").get(0);
        // Item values are sent as i801 to i809, in item order, next to path_id 80.
        assertEquals("80", sent.get("path_id"));
        assertEquals("Petr Dvorak", sent.get("i801"));
        assertEquals("Great coffee & cake", sent.get("i802"));
        assertEquals("petr@example.com", sent.get("i803"));
        assertEquals("http://www.petr.example", sent.get("i804"));
        assertEquals("4", sent.get("i805"));
        assertEquals("2027-03-15", sent.get("i806"));
        assertEquals("19:05", sent.get("i807"));
        // Dropdown position 2 is expected to send 3.
        assertEquals("3", sent.get("i808"));
        byte[] photo = server.upload(sent.get("i809"));
        // The upload starts with FF D8, the JPEG start-of-image marker, so the photo was sent as a
        // JPEG.
        assertEquals((byte) 0xFF, photo[0]);
        assertEquals((byte) 0xD8, photo[1]);
        // After a successful send, the form is cleared.
        assertEquals("", ((TextView) formItem(form, 0)).getText().toString());
    }

    @Test
    public void aFormWithAPhotoTheCameraDidNotSaveAndAnHttpsAddressIsSentAsTyped() throws Exception {
        MainActivity main = startApp();
        Fragment form = showTab(main, SURVEY);
        ((TextView) formItem(form, 0)).setText("Petr Dvorak");
        ((TextView) formItem(form, 3)).setText("https://www.petr.example");
        ((ViewGroup) formItem(form, 8)).getChildAt(1).performClick();
        // The camera answers OK without having written any file; the form must still send.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idle();
        AlertDialog answer = send(formButton(form));
        assertEquals("Thank you, we received your answers.", shadowOf(answer).getMessage().toString());
        // An address that already has a scheme is sent unchanged.
        assertEquals("https://www.petr.example", server.submissions("form").get(0).get("i804"));
    }

    /** The device's media store, as far as the gallery answer needs it: the file of a picked image. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Set by the test before the provider is registered; it is static, so it keeps the value
         * from the last test that set it.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query, whatever its URI or selection, gets one row whose DATA column holds
            // path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aPhotoFromTheGalleryIsSentAsItIs() throws Exception {
        MainActivity main = startApp();
        Fragment form = showTab(main, SURVEY);
        ((TextView) formItem(form, 0)).setText("Petr Dvorak");
        ((ViewGroup) formItem(form, 8)).getChildAt(2).performClick();
        // Child 2 of the photo item picks from the gallery with ACTION_PICK.
        Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File file = new File(main.getFilesDir(), "terrace.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        MediaStoreProvider.path = file.getPath();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/42")));
        idle();

        send(formButton(form));
        // The upload must match the picked file byte for byte, so a gallery photo is not
        // re-encoded.
        assertArrayEquals(Files.readAllBytes(file.toPath()), server.upload(server.submissions("form").get(0).get("i809")));
    }

    @Test
    public void anItemOfATypeTheAppDoesNotKnowIsAChoiceOfItsSelections() throws Exception {
        // The item's type name is replaced, and the app is expected to show that item as a
        // RadioGroup of its three selections.
        serve("\"name\": \"select\"", "\"name\": \"radio\"");
        Fragment form = showTab(startApp(), SURVEY);
        ((TextView) formItem(form, 0)).setText("Petr Dvorak");
        RadioGroup table = (RadioGroup) formItem(form, 7);
        assertEquals(3, table.getChildCount());
        // Choice index 1 is expected to send 2, just as dropdown position 2 sent 3.
        table.getChildAt(1).performClick();
        send(formButton(form));
        assertEquals("2", server.submissions("form").get(0).get("i808"));
    }

    @Test
    public void aFormWithARequiredItemLeftEmptyIsRefused() throws Exception {
        MainActivity main = startApp();
        Fragment form = showTab(main, SURVEY);
        ((TextView) formItem(form, 1)).setText("No name");
        // Only item 1 is filled, so the required item 0 stays empty and the refusal names it by
        // its label.
        AlertDialog error = send(formButton(form));
        assertEquals("Please fill in: Your name", shadowOf(error).getMessage().toString());
        assertTrue(server.submissions("form").isEmpty());
        // Refused input stays in place.
        assertEquals("No name", ((TextView) formItem(form, 1)).getText().toString());
    }

    @Test
    public void aVoucherAnswerIsShownWithItsUseButtonAndASingleResponseFormThenShowsItsOnlyOnceText() throws Exception {
        serve("More#Coupon", "Coupon");
        MainActivity main = startApp();
        Fragment form = showTab(main, COUPON);
        ((TextView) formItem(form, 0)).setText("jana@example.com");
        // Clicked directly instead of through send, since this answer arrives as a web page and
        // not as a dialog.
        formButton(form).performClick();
        final WebView page = (WebView) form.getView().findViewById(R.id.webview);
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertEquals("jana@example.com", server.submissions("form").get(0).get("i1401"));
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h2>Coupon -20 %</h2>"));
        // With the answer shown, the form's content is hidden and the use button appears under the
        // page.
        assertEquals(View.GONE, form.getView().findViewById(R.id.content).getVisibility());
        Button use = (Button) form.getView().findViewById(R.id.after_send_button);
        assertEquals(View.VISIBLE, use.getVisibility());
        assertEquals(word("form_dialog_use"), use.getText().toString());

        use.performClick();
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(word("form_dialog_use_html_message"), shadowOf(sure).getMessage().toString());
        // Confirming the use replaces the page with the only-once text and hides the button.
        tapDialogButton(sure, DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("You already have your coupon."));
        assertEquals(View.GONE, use.getVisibility());

        // A fresh start must remember the used voucher: the only-once text shows at once and the
        // form stays hidden.
        main = startApp();
        form = showTab(main, COUPON);
        assertTrue(shadowOf((WebView) form.getView().findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("You already have your coupon."));
        assertEquals(View.GONE, form.getView().findViewById(R.id.content).getVisibility());
    }

    @Test
    public void aSingleResponseFormAnsweredWithATextShowsItsOnlyOnceText() throws Exception {
        // Makes the survey a single-response form.
        serve("\"multi_response\": 1", "\"multi_response\": 0");
        MainActivity main = startApp();
        Fragment form = showTab(main, SURVEY);
        ((TextView) formItem(form, 0)).setText("Petr Dvorak");
        AlertDialog answer = send(formButton(form));
        assertEquals("Thank you, we received your answers.", shadowOf(answer).getMessage().toString());
        WebView page = (WebView) form.getView().findViewById(R.id.webview);
        // After a text answer the page switches to the only-once text, and no use button is shown.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("You have already sent this form."));
        assertEquals(View.GONE, form.getView().findViewById(R.id.content).getVisibility());
        assertEquals(View.GONE, form.getView().findViewById(R.id.after_send_button).getVisibility());
    }

    /** Taps a rating bar at this many stars. */
    private static void rate(RatingBar bar, int stars) {
        // x is the middle of the chosen star. With 100 px of width, no padding and 5 stars, 3
        // stars gives 2.5 × 20 = 50. A down and an up at the same point, 10 ms apart, make the
        // tap.
        float x = bar.getPaddingLeft() + (stars - 0.5f) * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / bar.getNumStars();
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    /** The feedback screen, from the feedback menu item. */
    private static Fragment openFeedback(MainActivity main) {
        // tapMenuItem reports whether the item was found, and that result is asserted.
        assertTrue(tapMenuItem(main, word("other_action_feedback")));
        return main.getSupportFragmentManager().findFragmentByTag(FeedBackFragment.TAG);
    }

    @Test
    public void feedbackRatingsAndANoteAreSent() throws Exception {
        MainActivity main = startApp();
        Fragment feedback = openFeedback(main);
        ViewGroup questions = (ViewGroup) feedback.getView().findViewById(R.id.tab_container);
        // The three questions read Food, Service and Atmosphere, in that order.
        assertEquals("[Food, Service, Atmosphere]", texts(questions).toString());
        rate((RatingBar) questions.getChildAt(0).findViewById(R.id.rating_bar), 5);
        rate((RatingBar) questions.getChildAt(2).findViewById(R.id.rating_bar), 3);
        type(feedback, R.id.note, "Lovely terrace");

        AlertDialog ok = send(feedback.getView().findViewById(R.id.send_button));
        assertEquals(word("feedback_ok_message"), shadowOf(ok).getMessage().toString());
        Map<String, String> sent = server.submissions("feedback").get(0);
        assertEquals("5", sent.get("q1"));
        // The unrated second question is sent as 0.
        assertEquals("0", sent.get("q2"));
        assertEquals("3", sent.get("q3"));
        assertEquals("Lovely terrace", sent.get("text"));
        // After the OK answer, the feedback fragment is removed.
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag(FeedBackFragment.TAG));
    }

    @Test
    public void feedbackSentAsItsScreenIsLeftIsSentWithoutACrash() throws Exception {
        MainActivity main = startApp();
        Fragment feedback = openFeedback(main);
        synchronized (server) { // the answer waits until the screen is left
            feedback.getView().findViewById(R.id.send_button).performClick();
            main.onBackPressed();
            idle();
        }
        // The fragment's mTask field is read by reflection; waiting until it has finished lets its
        // completion code run against the screen that was left.
        final AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(feedback, "mTask");
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        // Exactly one submission shows that the request went through once.
        assertEquals(1, server.submissions("feedback").size());
    }

    @Test
    public void feedbackTheServerRefusesShowsTheErrorMessage() throws Exception {
        // the app started with a definition whose feedback key the server has changed since
        serve("fb1key", "oldkey");
        MainActivity main = startApp();
        serve();
        Fragment feedback = openFeedback(main);
        AlertDialog error = send(feedback.getView().findViewById(R.id.send_button));
        // The refusal shows the feedback error message, and no submission is recorded.
        assertEquals(word("feedback_error_message"), shadowOf(error).getMessage().toString());
        assertTrue(server.submissions("feedback").isEmpty());
    }
}
