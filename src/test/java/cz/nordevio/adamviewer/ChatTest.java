/*
 * Drives the app's chat tab under Robolectric against the local AdamServer, as a user would. Each
 * test starts the app, shows the tab at CHAT_TAB, and taps rows and fills forms through AppRun's
 * helpers. It then checks the shown list texts, the form fields the server recorded and the last
 * alert dialog's message. serveChatWithout restarts the server with chosen chat flags switched off
 * before the app starts; post and refresh act on a chat or section screen; settle lets pending
 * answers arrive.
 */
package cz.nordevio.adamviewer;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.fragment.ChatFragment;
import cz.nordevio.adamviewer.fragment.ChatSectionFragment;
import cz.nordevio.adamviewer.fragment.dialog.IconPickerDialogFragment;
import cz.nordevio.adamviewer.preferences.JsonPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppRun {

    /**
     * Pager position handed to showTab; the tests take the sample app's chat to be at this
     * position.
     */
    private static final int CHAT_TAB = 9;

    /** The sample served with some of the chat's flags (nickname, icons, reply, ...) at 0. */
    private static void serveChatWithout(String... flags) throws Exception {
        // Each flag gives one regex and replacement pair for serve, e.g. ("nickname", "title")
        // gives "\"nickname\": 1" → "\"nickname\": 0", then the same for title. A flag written in
        // the JSON with other spacing matches nothing and is served unchanged.
        String[] changes = new String[flags.length * 2];
        for (int i = 0; i < flags.length; i++) {
            changes[2 * i] = "\"" + flags[i] + "\": 1";
            changes[2 * i + 1] = "\"" + flags[i] + "\": 0";
        }
        serve(changes);
    }

    /** The chat section screen put over the tabs by a tap. */
    private static Fragment shownSection(MainActivity main) {
        // After a tap on a message row, the same lookup yields the replies screen, and the reply
        // tests rely on that.
        return main.getSupportFragmentManager().findFragmentByTag(ChatSectionFragment.TAG);
    }

    private static String lastDialogMessage() throws Exception {
        // The latest dialog stays set once shown, so a test that expects a second dialog first
        // calls ShadowAlertDialog.reset; otherwise the earlier dialog would satisfy this wait at
        // once.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Opens the new message form, fills the fields given (null: left as it is) and sends it. */
    private static void post(Fragment section, String nickname, String title, String content) {
        // The fields lie in the form that this button shows, so it is clicked before typing. A
        // null field is skipped because it may be hidden when its flag is off. The content is
        // always typed, replacing what the field held.
        click(section, R.id.buttonSetMessageLayoutVisible);
        if (nickname != null)
            type(section, R.id.nickname_et, nickname);
        if (title != null)
            type(section, R.id.title_et, title);
        type(section, R.id.content_et, content);
        click(section, R.id.submit_button);
    }

    /** A finger pulls the fragment's list down from its top, far enough to reload it. */
    private static void refresh(Fragment fragment) {
        View view = fragment.getView().findViewById(R.id.list);
        // All events share one timestamp. The finger goes down at y 0 and moves through 100 and
        // 110 before the long pull to 1500, and the up event ends the gesture where the last move
        // left it.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        for (float y : new float[]{100, 110, 1500})
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1500, 0));
    }

    /** Lets the answers under way come in. */
    private static void settle() throws Exception {
        // Runs the main looper for one real second through waitFor's 20 ms steps; the condition
        // turns true long before waitFor's 20 s timeout.
        final long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void answersThatComeAfterTheScreenIsTurnedAreDropped() throws Exception {
        // Icons are off so the chat's form is not stopped by the choose-icon check that
        // anEmptyMessageAndASectionWithoutIconAreRefused shows; both forms then really go to the
        // server.
        serveChatWithout("icons");
        final MainActivity main = startApp();
        final Fragment chat = showTab(main, CHAT_TAB);
        tapRow(list(chat), "General");
        final Fragment section = shownSection(main);
        // Non-blank content lets the section form pass the empty-message check.
        type(section, R.id.content_et, "Thanks");

        // both lists reload and both forms are sent (refused: the chat's key changed), then the screen turns
        serve("chat90key", "chat90newkey");
        // The four requests go out and the activity is recreated while this thread holds the
        // server object's lock. If the server answers under the same lock, no answer can come
        // before the turn.
        synchronized (server) {
            refresh(chat);
            refresh(section);
            click(chat, R.id.submit_button);
            click(section, R.id.submit_button);
            main.recreate();
            idle();
        }
        settle();
        // An answer handed to the turned-away screen would have shown an alert dialog; none may
        // appear.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aFailedRefreshOfTheChatOrASectionEndsTheSpinner() throws Exception {
        final MainActivity main = startApp();
        final Fragment chat = showTab(main, CHAT_TAB);
        // offline, and nothing cached to fall back on
        JsonPreferences.removeAll(main);
        server.stop();
        final PullToRefreshBase<?> chatList = (PullToRefreshBase<?>) chat.getView().findViewById(R.id.list);
        refresh(chat);
        // The spinner must be running right after the pull, so the later wait checks that a
        // failure ends it, not that it never started.
        assertTrue(chatList.isRefreshing());
        waitFor(() -> !chatList.isRefreshing());
        // The section rows are still shown from before the server stopped, so the tap can open the
        // section screen offline.
        tapRow(list(chat), "General");
        final Fragment section = shownSection(main);
        final PullToRefreshBase<?> sectionList = (PullToRefreshBase<?>) section.getView().findViewById(R.id.list);
        refresh(section);
        assertTrue(sectionList.isRefreshing());
        waitFor(() -> !sectionList.isRefreshing());
    }

    @Test
    public void theChatTabListsTheSectionsAndAddsOneWithAPickedIcon() throws Exception {
        final MainActivity main = startApp();
        final Fragment chat = showTab(main, CHAT_TAB);
        assertTrue(chat instanceof ChatFragment);
        // Each section shows as its name followed by its message count in brackets.
        assertEquals(List.of("General", "(1)", "Events", "(0)"), texts(list(chat)));

        click(chat, R.id.buttonSetMessageLayoutVisible);
        type(chat, R.id.section_name_et, "Parking");
        click(chat, R.id.icon_choose_button);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(IconPickerDialogFragment.TAG) != null);
        Fragment picker = main.getSupportFragmentManager().findFragmentByTag(IconPickerDialogFragment.TAG);
        GridView icons = (GridView) picker.getView().findViewById(R.id.icons_grid);
        assertEquals(6, icons.getAdapter().getCount());
        // The tap at grid position 1 is sent as icon_id "2" below.
        icons.performItemClick(icons.getChildAt(1), 1, 1);
        final ImageView picked = (ImageView) chat.getView().findViewById(R.id.icon_picker_iv);
        waitFor(() -> picked.getDrawable() != null);
        // Picking an icon also closes the picker.
        assertFalse(picker.isAdded());

        click(chat, R.id.submit_button);
        waitFor(() -> texts(list(chat)).contains("Parking"));
        // get(0) is the first chat-section form the server recorded since this test's server
        // started.
        Map<String, String> sent = server.submissions("chat-section").get(0);
        assertEquals("Parking", sent.get("name"));
        assertEquals("2", sent.get("icon_id"));
        assertEquals("Section created", lastDialogMessage());
        final ImageView icon = (ImageView) row(list(chat), "Parking").findViewById(R.id.image_view1);
        waitFor(() -> icon.getDrawable() != null);
        assertEquals(View.GONE, chat.getView().findViewById(R.id.new_message_layout).getVisibility());

        // the next section needs an icon of its own
        ShadowAlertDialog.reset();
        click(chat, R.id.buttonSetMessageLayoutVisible);
        type(chat, R.id.section_name_et, "Garden");
        click(chat, R.id.submit_button);
        assertEquals(word("chat_section_choose_icon"), lastDialogMessage());
        // Still one submission: the icon picked for the first section is not carried over, and the
        // refusal happens before anything is sent.
        assertEquals(1, server.submissions("chat-section").size());
    }

    @Test
    public void anIconPickedAfterTheScreenIsTurnedGoesToTheTurnedScreen() throws Exception {
        final MainActivity main = startApp();
        click(showTab(main, CHAT_TAB), R.id.icon_choose_button);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The picker dialog is up when the activity is recreated, and the recreated dialog belongs
        // to the new activity, which getOwnerActivity yields.
        main.recreate();
        idle();
        MainActivity turned = (MainActivity) ShadowDialog.getLatestDialog().getOwnerActivity();
        Fragment picker = turned.getSupportFragmentManager().findFragmentByTag(IconPickerDialogFragment.TAG);
        GridView icons = (GridView) picker.getView().findViewById(R.id.icons_grid);
        icons.performItemClick(icons.getChildAt(1), 1, 1);
        // The icon must land in the chat tab of the turned activity, not the destroyed one.
        final ImageView picked = (ImageView) showTab(turned, CHAT_TAB).getView().findViewById(R.id.icon_picker_iv);
        waitFor(() -> picked.getDrawable() != null);
    }

    @Test
    public void aSectionShowsItsMessagesAndTakesANewOne() throws Exception {
        final MainActivity main = startApp();
        tapRow(list(showTab(main, CHAT_TAB)), "General");
        final Fragment section = shownSection(main);
        // A message row shows its nickname, time, title, content and reply count.
        assertEquals(List.of("Anna", "2030-01-10 10:15:00", "Hello", "Is the terrace open today?", "(1)"), texts(list(section)));

        post(section, "Ben", "Parking", "Where can I park?");
        waitFor(() -> texts(list(section)).contains("Where can I park?"));
        Map<String, String> sent = server.submissions("chat-message").get(0);
        assertEquals("1", sent.get("section_id"));
        // "0" marks a message at the top of the section, not a reply.
        assertEquals("0", sent.get("parent_id"));
        assertEquals("Ben", sent.get("nickname"));
        assertEquals("Parking", sent.get("title"));
        assertEquals("Message sent", lastDialogMessage());
    }

    @Test
    public void aMessageShowsItsRepliesAndTakesOneUnderTheRememberedNickname() throws Exception {
        final MainActivity main = startApp();
        tapRow(list(showTab(main, CHAT_TAB)), "General");
        // The empty title is typed, replacing the field's text, rather than skipped as null would
        // be.
        post(shownSection(main), "Ben", "", "Thanks");
        waitFor(() -> texts(list(shownSection(main))).contains("Thanks"));

        tapRow(list(shownSection(main)), "Hello");
        final Fragment replies = shownSection(main);
        assertEquals(List.of("Cafe Adam", "2030-01-10 10:40:00", "Re: Hello", "Yes, from noon."), texts(list(replies)));
        // The replies form comes pre-filled with the nickname used for the previous post.
        assertEquals("Ben", ((EditText) replies.getView().findViewById(R.id.nickname_et)).getText().toString());

        // Nickname null leaves the pre-filled "Ben", which is then sent.
        post(replies, null, "Re: Hello", "See you there");
        waitFor(() -> texts(list(replies)).contains("See you there"));
        // Index 1 is the second chat-message form recorded, after the post in the section.
        Map<String, String> sent = server.submissions("chat-message").get(1);
        assertEquals("1", sent.get("parent_id"));
        assertEquals("Ben", sent.get("nickname"));
    }

    @Test
    public void anEmptyMessageAndASectionWithoutIconAreRefused() throws Exception {
        final MainActivity main = startApp();
        Fragment chat = showTab(main, CHAT_TAB);
        click(chat, R.id.buttonSetMessageLayoutVisible);
        type(chat, R.id.section_name_et, "Parking");
        click(chat, R.id.submit_button);
        assertEquals(word("chat_section_choose_icon"), lastDialogMessage());

        tapRow(list(chat), "General");
        // Content of blanks only counts as empty and is refused like no content at all.
        post(shownSection(main), "Ben", "Hi", "   ");
        assertEquals(word("form_must_be_fill_message"), lastDialogMessage());
        // Neither refusal sends anything to the server.
        assertTrue(server.submissions("chat-section").isEmpty());
        assertTrue(server.submissions("chat-message").isEmpty());
    }

    @Test
    public void withoutTreeSectionsTheTabShowsTheFirstSectionsMessages() throws Exception {
        serveChatWithout("tree_section");
        // With tree sections off, the tab itself is a section screen showing the first section's
        // messages.
        Fragment section = showTab(startApp(), CHAT_TAB);
        assertTrue(section instanceof ChatSectionFragment);
        assertTrue(texts(list(section)).contains("Is the terrace open today?"));
    }

    @Test
    public void withoutIconsOrUserSectionsTheSectionFormChanges() throws Exception {
        serveChatWithout("icons");
        final Fragment chat = showTab(startApp(), CHAT_TAB);
        assertEquals(View.GONE, row(list(chat), "General").findViewById(R.id.image_view1).getVisibility());
        click(chat, R.id.buttonSetMessageLayoutVisible);
        assertEquals(View.GONE, chat.getView().findViewById(R.id.icon_picker_layout).getVisibility());
        type(chat, R.id.section_name_et, "Parking");
        click(chat, R.id.submit_button);
        waitFor(() -> texts(list(chat)).contains("Parking"));
        // With icons off, the section is sent without a pick, with icon_id "1".
        assertEquals("1", server.submissions("chat-section").get(0).get("icon_id"));

        // The server restarts on a fresh copy of the sample, so icons are on again and only
        // user_section is off; the app is started anew to read it.
        serveChatWithout("user_section");
        Fragment noUserSections = showTab(startApp(), CHAT_TAB);
        assertEquals(View.GONE, noUserSections.getView().findViewById(R.id.buttonSetMessageLayoutVisible).getVisibility());
    }

    @Test
    public void withoutNicknameTitleAndRepliesMessagesAreContentOnly() throws Exception {
        serveChatWithout("nickname", "title", "reply");
        final MainActivity main = startApp();
        tapRow(list(showTab(main, CHAT_TAB)), "General");
        final Fragment section = shownSection(main);
        // With nickname, title and replies off, a row keeps only its time and content.
        assertEquals(List.of("2030-01-10 10:15:00", "Is the terrace open today?"), texts(list(section)));
        click(section, R.id.buttonSetMessageLayoutVisible);
        assertEquals(View.GONE, section.getView().findViewById(R.id.nickname_et).getVisibility());
        assertEquals(View.GONE, section.getView().findViewById(R.id.title_et).getVisibility());

        post(section, null, null, "Where can I park?");
        waitFor(() -> texts(list(section)).contains("Where can I park?"));
        Map<String, String> sent = server.submissions("chat-message").get(0);
        // Hidden fields are still sent, as empty strings.
        assertEquals("", sent.get("nickname"));
        assertEquals("", sent.get("title"));

        // With replies off, tapping a message opens no replies screen, and the section stays the
        // one shown.
        tapRow(list(section), "Is the terrace open today?");
        assertEquals(section, shownSection(main));
    }
}
