/*
 * Checks how the app starts for each navigation style that the served definition can name. Base
 * shows a tab strip over a pager, sidebar hides the strip and lists the tabs in a drawer, and grid
 * adds a grid menu fragment. Each test changes what the server returns, through serve or
 * serveChanged, before it calls startApp, because the definition is fetched during start. The last
 * two tests stop the server. After one successful start, the app starts from the stored definition
 * and flags it loadedOffline. A first start instead leaves an error on the splash screen and
 * starts no further activity.
 */
package cz.nordevio.adamviewer;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import org.junit.Test;
import org.robolectric.Robolectric;

import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.activity.SplashActivity;
import cz.nordevio.adamviewer.fragment.NavigationGridMenuFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartupTest extends AppRun {

    /** The sample served with another navigation. */
    private static void serveNavigation(String navigation) throws Exception {
        // Swaps the literal base setting text for the given one, so the match depends on the
        // sample's exact spacing around the colon.
        serve("\"navigation\": \"base\"", "\"navigation\": \"" + navigation + "\"");
    }

    @Test
    public void baseNavigationShowsTheTabsInTheSampleColours() throws Exception {
        MainActivity main = startApp();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabs_layout).getVisibility());
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Thirteen pages, with More at index 12 as the last one.
        assertEquals(13, pager.getAdapter().getCount());
        assertEquals("News", pager.getAdapter().getPageTitle(0));
        assertEquals("More", pager.getAdapter().getPageTitle(12));
        // The tab indicator colour must come from the definition rather than the theme.
        assertEquals(Color.parseColor("#8E2D1E"), ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getIndicatorColor());
    }

    @Test
    public void sidebarNavigationShowsTheTabsInTheDrawer() throws Exception {
        serveNavigation("sidebar");
        MainActivity main = startApp();
        // In sidebar mode the whole tab strip layout is GONE, not just hidden, so the pager takes
        // the full height.
        assertEquals(View.GONE, main.findViewById(R.id.tabs_layout).getVisibility());
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        assertEquals("News", drawer.getAdapter().getItem(0));
        // The adapter item holds the title as written, while the rendered row is checked for the
        // capitalised text.
        assertTrue(texts(drawer.getChildAt(1)).contains("ABOUT"));
    }

    @Test
    public void aTabTypeWithoutAnIconIsShownInTheDrawerWithoutOne() throws Exception {
        // Edits the parsed sample before start: sidebar navigation, and a first tab type with no
        // icon, so the drawer must build its row without an image.
        serveChanged(app -> {
            app.getAsJsonObject("config").addProperty("navigation", "sidebar");
            app.getAsJsonArray("tab").get(0).getAsJsonObject().getAsJsonObject("type").remove("icon");
        });
        MainActivity main = startApp();
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        assertEquals("News", drawer.getAdapter().getItem(0));
        assertTrue(texts(drawer.getChildAt(1)).contains("ABOUT"));
    }

    @Test
    public void gridNavigationShowsTheGridMenu() throws Exception {
        serveNavigation("grid");
        MainActivity main = startApp();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(NavigationGridMenuFragment.TAG));
        // The grid holds one cell per page of the base pager, 13 in all.
        assertEquals(13, ((GridView) main.findViewById(R.id.grid)).getAdapter().getCount());
    }

    @Test
    public void withTheServerDownTheAppStartsFromTheCachedDefinition() throws Exception {
        // A first start while online stores the definition, so the second start, made after the
        // server has stopped, has a copy to load.
        startApp();
        server.stop();
        MainActivity main = startApp();
        assertTrue(main.getMobileApps().loadedOffline);
        assertEquals("News", ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getPageTitle(0));
    }

    @Test
    public void aFirstStartWithTheServerDownShowsTheDownloadError() throws Exception {
        server.stop();
        // The splash screen is built directly instead of through startApp, because no main screen
        // is expected to follow.
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final TextView error = (TextView) splash.findViewById(R.id.splash_error);
        // The download fails off the main thread, so the test waits for the error view to become
        // visible instead of checking at once.
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("No internet connection", error.getText().toString());
        // With no intent pending, the app stays on the splash screen.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
