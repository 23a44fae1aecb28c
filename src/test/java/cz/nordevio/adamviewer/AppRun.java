package cz.nordevio.adamviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import adamserver.AdamServer;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.activity.SplashActivity;
import cz.nordevio.adamviewer.model.Vocabulary;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user starts it: the stand-in ADAM server on this machine, then the launcher under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

    protected static AdamServer server;

    @Before
    public void startServer() throws Exception {
        server = new AdamServer();
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds: Volley, Picasso and AsyncTasks answer from other threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** SplashActivity, followed to the activity it starts. */
    public static MainActivity startApp() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Shows the tab at a position of the tabs navigation, and returns its fragment. */
    public static Fragment showTab(MainActivity main, int position) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        pager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /** Picks the options menu item with this title (the fragments put some in a submenu), as a user taps it. */
    public static boolean selectMenuItem(Activity activity, String title) {
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem item = findMenuItem(shadowOf(activity).getOptionsMenu(), title);
        if (item == null)
            return false;
        activity.onOptionsItemSelected(item);
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    private static MenuItem findMenuItem(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && item.getTitle() != null && title.equals(item.getTitle().toString()))
                return item;
            if (item.hasSubMenu() && findMenuItem(item.getSubMenu(), title) != null)
                return findMenuItem(item.getSubMenu(), title);
        }
        return null;
    }

    /** A word of the app's dictionary. */
    public static String word(String key) {
        return Vocabulary.getFromPreferences(RuntimeEnvironment.getApplication()).get(key);
    }

    /** The texts of the shown text views under a view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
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
