package cz.nordevio.adamviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import adamserver.AdamServer;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.activity.SplashActivity;
import cz.nordevio.adamviewer.fragment.NavigationFragment;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.service.BackgroundAudioService;
import cz.nordevio.adamviewer.util.PicassoTrustAll;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user starts it: the stand-in ADAM server on this machine, then the launcher under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

    /**
     * Static so the static helpers can reach it. serveApp replaces it with a server on a changed
     * copy of the sample.
     */
    protected static AdamServer server;

    @Before
    public void startServer() throws Exception {
        server = new AdamServer();
        server.start();
        // as on a device, the app's files lie on the external storage, where FileProvider finds them anew each test
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // FileProvider's static cache would otherwise keep roots resolved in an earlier test.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Ends the app as its process would end. Its singletons outlive a test here: Crouton's queue would hold a crouton
     * still showing, AdamClient's Volley queue holds back later requests to a URL whose answer a test left undelivered,
     * and Picasso's memory cache shows images at once that a new process would still be loading.
     */
    @After
    public void endAppProcess() {
        Crouton.cancelAllCroutons();
        AdamClient client = ReflectionHelpers.getStaticField(AdamClient.class, "instance");
        // There is no client if the test never went online.
        RequestQueue queue = client == null ? null : ReflectionHelpers.<RequestQueue>getField(client, "queue");
        if (queue != null)
            queue.stop();
        ReflectionHelpers.setStaticField(AdamClient.class, "instance", null);
        // kept for the rest of the process: the map view, and whether the radio listens to the call state
        ReflectionHelpers.setStaticField(NavigationFragment.class, "v", null);
        ReflectionHelpers.setStaticField(BackgroundAudioService.class, "added", false);
        Picasso picasso = ReflectionHelpers.getStaticField(Picasso.class, "singleton");
        // The static field is cleared before shutdown because Picasso refuses to shut down the
        // instance held as its singleton.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        if (picasso != null)
            picasso.shutdown();
        Picasso trustAll = ReflectionHelpers.getStaticField(PicassoTrustAll.class, "instance");
        ReflectionHelpers.setStaticField(PicassoTrustAll.class, "instance", null);
        if (trustAll != null)
            trustAll.shutdown();
    }

    /** Serves the sample (stubs/data) from now on, its app definition changed by pairs of a regex and its replacement. */
    public static void serve(String... regexAndReplacementPairs) throws Exception {
        serveApp(json -> {
            // Arguments come in pairs, applied in order, so each regex sees the earlier
            // replacements. An odd count ends in ArrayIndexOutOfBoundsException. In a replacement,
            // $ and \ have their replaceAll meaning.
            for (int i = 0; i < regexAndReplacementPairs.length; i += 2)
                json = json.replaceAll(regexAndReplacementPairs[i], regexAndReplacementPairs[i + 1]);
            return json;
        });
    }

    /** Serves the sample (stubs/data) from now on, its app definition changed by `change` applied to the parsed JSON. */
    public static void serveChanged(Consumer<JsonObject> change) throws Exception {
        serveApp(json -> {
            JsonObject app = JsonParser.parseString(json).getAsJsonObject();
            change.accept(app);
            // Gson writes the JSON back compactly, so app.json loses its original layout.
            return app.toString();
        });
    }

    /** Restarts the server on a copy of the sample whose app.json is changed by `change`. */
    private static void serveApp(UnaryOperator<String> change) throws Exception {
        // Each call starts again from stubs/data, so earlier changes are not kept. For example, a
        // second serve restores flags that a first one switched off.
        Path dir = Files.createTempDirectory("adam");
        for (Path file : Files.newDirectoryStream(Paths.get("stubs", "data")))
            Files.copy(file, dir.resolve(file.getFileName()));
        Path app = dir.resolve("app.json");
        String json = new String(Files.readAllBytes(app), StandardCharsets.UTF_8);
        Files.write(app, change.apply(json).getBytes(StandardCharsets.UTF_8));
        // From here on `server` is the new one, so its submissions start empty.
        server.stop();
        server = new AdamServer(dir);
        server.start();
    }

    /** Thrown instead of ending the JVM when the app calls System.exit. */
    private static class ExitCalled extends SecurityException {
        /**
         * A SecurityException is how checkExit refuses an exit, so System.exit throws this instead
         * of returning.
         */
        final int status;

        ExitCalled(int status) {
            this.status = status;
        }
    }

    /**
     * Runs the app from the action until it calls System.exit, and gives the exit status. The process would be gone:
     * its network client (whose request never finished) goes too.
     */
    public static int exitStatus(Runnable action) throws Exception {
        // Every other permission is allowed, including the one that setSecurityManager(null) in
        // finally needs.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled(status);
            }
        });
        try {
            action.run();
            // The condition never holds, so this ends either by ExitCalled or by the 20 s timeout.
            // The -1 is not reached.
            waitFor(() -> false);
            return -1;
        } catch (ExitCalled e) {
            ReflectionHelpers.setStaticField(AdamClient.class, "instance", null);
            return e.status;
        } finally {
            // Restored even when the action fails, so later tests run without the manager.
            System.setSecurityManager(null);
        }
    }

    /** Runs what is due on the main looper (Robolectric's is paused). */
    public static void idle() {
        // Runs only what is due now and does not move the looper's clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds: Volley, Picasso and AsyncTasks answer from other threads. The
     * app's clock goes on meanwhile as the real one does (Picasso hands on its images in batches, 200 ms apart).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The limit is 20 s of real time.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Each round moves the looper's clock 20 ms and runs what falls due, then sleeps 20 ms
            // for the other threads. App time therefore keeps pace with real time: about 10 rounds
            // make one 200 ms Picasso batch. An already true condition still costs one step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** SplashActivity, followed to the activity it starts. */
    public static MainActivity startApp() throws Exception {
        return startApp(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
    }

    /** SplashActivity started with this intent, followed to the activity it starts. */
    public static MainActivity startApp(Intent launch) throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The splash may start its next activity only later, so wait until one is recorded. peek
        // leaves it for getNextStartedActivity below.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        // The started intent is built as MainActivity whatever class it names.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    /** Shows the tab at a position of the tabs navigation, and returns its fragment. */
    public static Fragment showTab(MainActivity main, int position) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        pager.setCurrentItem(position);
        idle();
        // This is the tag FragmentPagerAdapter gives a page with the default item id, which is its
        // position.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /** Taps the shown options menu item with this title (also in a submenu); false if there is none. */
    public static boolean tapMenuItem(Activity activity, String title) {
        MenuItem item = findMenuItem(optionsMenu(activity), title);
        if (item == null)
            return false;
        // The options-panel feature routes the item to onOptionsItemSelected, as a tap does.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        idle();
        return true;
    }

    /** The titles of the shown options menu items, those of a submenu after the item that holds it. */
    public static List<String> menuTitles(Activity activity) {
        return menuTitles(optionsMenu(activity));
    }

    /**
     * The options menu built as the window builds it: MainActivity.onCreateOptionsMenu doesn't call up to Activity,
     * so Robolectric keeps no menu of its own.
     */
    private static Menu optionsMenu(Activity activity) {
        idle();
        Menu menu = new MenuBuilder(activity);
        // Both create and prepare run, so items hidden or shown in onPrepareOptionsMenu are as the
        // user would see them.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    private static List<String> menuTitles(Menu menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Hidden items are skipped along with their submenus, and so are items with an empty
            // or null title.
            if (item.isVisible() && item.getTitle() != null && item.getTitle().length() > 0)
                titles.add(item.getTitle().toString());
            if (item.isVisible() && item.hasSubMenu())
                titles.addAll(menuTitles(item.getSubMenu()));
        }
        return titles;
    }

    private static MenuItem findMenuItem(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // The first visible match wins, depth first in menu order.
            if (item.isVisible() && item.getTitle() != null && title.equals(item.getTitle().toString()))
                return item;
            if (item.isVisible() && item.hasSubMenu() && findMenuItem(item.getSubMenu(), title) != null)
                return findMenuItem(item.getSubMenu(), title);
        }
        return null;
    }

    /** Clicks the view, as a tap, and idles. */
    public static void click(View view) {
        view.performClick();
        idle();
    }

    /** Clicks the view with this id in the fragment, and idles. */
    public static void click(Fragment fragment, int id) {
        click(fragment.getView().findViewById(id));
    }

    /** Types the text into the text field with this id in the fragment (replacing what it holds). */
    public static void type(Fragment fragment, int id, String text) {
        ((TextView) fragment.getView().findViewById(id)).setText(text);
    }

    /** Taps a button (DialogInterface.BUTTON_...) of the dialog, and idles. */
    public static void tapDialogButton(AlertDialog dialog, int button) {
        click(dialog.getButton(button));
    }

    /** The list of the fragment's pull-to-refresh list (R.id.list). */
    public static ListView list(Fragment fragment) {
        return ((PullToRefreshListView) fragment.getView().findViewById(R.id.list)).getRefreshableView();
    }

    /** The texts of each shown row of the list (rows without text, as the pull-to-refresh header, left out). */
    public static List<List<String>> rows(ListView list) {
        List<List<String>> rows = new ArrayList<>();
        // Only the rows laid out now count, not every item of the adapter.
        for (int i = 0; i < list.getChildCount(); i++)
            if (!texts(list.getChildAt(i)).isEmpty())
                rows.add(texts(list.getChildAt(i)));
        return rows;
    }

    /** The shown row of the list that shows this text. */
    public static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text))
                return list.getChildAt(i);
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** Taps the row of the list that shows this text, and idles. */
    public static void tapRow(ListView list, String text) {
        View row = row(list, text);
        // The position comes from the row view, so header rows are counted as the list's listener
        // expects.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** A word of the app's dictionary. */
    public static String word(String key) {
        // The word as the app stored it in its preferences.
        return Vocabulary.getFromPreferences(RuntimeEnvironment.getApplication()).get(key);
    }

    /** The texts of the shown text views under a view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // An invisible or gone view hides its whole subtree. Empty texts are left out.
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
