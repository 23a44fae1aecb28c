/*
 * Drives each tab kind of the sample definition through the real screens. It covers page lists
 * with their detail, search, categories, display variants and banners; html, webview, link, photo,
 * uni and group tabs; drawer navigation; and pull-to-refresh. A test that needs a variant edits
 * the parsed JSON through serveChanged before startApp, or before a pull when the refresh should
 * fetch the change. Helpers read results back out of the views: rows and titles from lists, blocks
 * from a content layout, HTML last loaded into a WebView, and the intents recorded by
 * Robolectric's activity shadow. The frames and pull helpers feed time and touches to widgets that
 * only react to those.
 */
package cz.nordevio.adamviewer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.internal.view.menu.MenuBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.activity.PhotoActivity;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.fragment.PageDetailFragment;
import cz.nordevio.adamviewer.fragment.PhotoDetailFragment2;
import cz.nordevio.adamviewer.fragment.TabListFragment;
import cz.nordevio.adamviewer.fragment.UniFragment;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.preferences.JsonPreferences;
import cz.nordevio.adamviewer.view.Spinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Page, html, webview, link, photo, uni and tab-list tabs of the sample (stubs/data/app.json).
 */
public class TabsTest extends AppRun {

    /**
     * Positions of the tabs these tests open, passed to showTab as pager indexes and to tab as
     * indexes into the JSON tab array.
     */
    private static final int NEWS = 0, ABOUT = 1, WEB = 2, SITE = 3, GALLERY = 4, UNI = 11, MORE = 12;
    /**
     * Common prefix of the image and page URLs in the sample, as they show up in the intents and
     * WebViews checked below.
     */
    private static final String STATIC = "http://mobileapps.vendor.example/static/";

    /**
     * Returns the live object inside the parsed definition, so changes made through it end up in
     * what serveChanged serves.
     */
    private static JsonObject tab(JsonObject app, int index) {
        return app.getAsJsonArray("tab").get(index).getAsJsonObject();
    }

    private static JsonObject news(JsonObject app) {
        return tab(app, NEWS);
    }

    /**
     * Sets the news tab's display mode, and addProperty overwrites any value already there. The
     * tests use list, modern_list, blog and an unknown value.
     */
    private static void display(JsonObject app, String display) {
        news(app).getAsJsonObject("config").addProperty("display", display);
    }

    /**
     * Keeps the first text of each row, which is the page title in every display these tests read
     * it from.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (List<String> row : rows(list))
            titles.add(row.get(0));
        return titles;
    }

    /** A finger pulling the view down from its top, far enough to refresh. */
    private static void pull(View view) {
        // All events share one timestamp. The first move from 0 to 100 starts the drag, and 1500
        // pulls well past the refresh distance before the finger lifts at that same height.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        for (float y : new float[]{100, 110, 1500})
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1500, 0));
    }

    private static PageDetailFragment pageDetail(MainActivity main) {
        // Returns null while no page is open, so callers use it only after tapping a row.
        return (PageDetailFragment) main.getSupportFragmentManager().findFragmentByTag(PageDetailFragment.TAG);
    }

    /**
     * Robolectric renders no HTML, but its WebView shadow records the last loadDataWithBaseURL
     * call, and the data field holds the page string the app built.
     */
    private static String webViewData(View webView) {
        return shadowOf((WebView) webView).getLastLoadDataWithBaseURL().data;
    }

    /** The views of the content blocks (html, text, image) under a content layout. */
    private static List<View> blocks(View content) {
        // Children are collected in layout order, which is the order of the content entries in the
        // definition.
        List<View> blocks = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) content).getChildCount(); i++)
            blocks.add(((ViewGroup) content).getChildAt(i));
        return blocks;
    }

    private static Spinner dropdown(Fragment page, int index) {
        // catList holds one child per category group, each with its own dropdown, so index 0 is
        // the first group and index 1 the second.
        LinearLayout catList = (LinearLayout) page.getView().findViewById(R.id.catList);
        return (Spinner) catList.getChildAt(index).findViewById(R.id.dropdown1);
    }

    private static void choose(Spinner dropdown, String item) {
        // Selects every position whose item equals the text, so the last match wins and no match
        // changes nothing. The idle call then lets the selection listener refilter the list before
        // the caller reads it.
        for (int i = 0; i < dropdown.getCount(); i++)
            if (item.equals(dropdown.getItemAtPosition(i)))
                dropdown.setSelection(i);
        idle();
    }

    @Test
    public void pageTabListsItsPagesAndOpensOneWithItsContent() throws Exception {
        MainActivity main = startApp();
        ListView list = list(showTab(main, NEWS));
        // The first row shows title, subtitle and date as given in the definition.
        assertEquals(Arrays.asList("Summer concert", "Live jazz in the garden", "2030-06-20 19:00:00"), rows(list).get(0));
        assertEquals(Arrays.asList("Summer concert", "Lunch offer", "Wine tasting"), titles(list));
        // In the default display, a page with a picture shows it in its row.
        assertEquals(View.VISIBLE, row(list, "Lunch offer").findViewById(R.id.image).getVisibility());

        tapRow(list, "Lunch offer");
        View detail = pageDetail(main).getView();
        // title, date, add to calendar, text block
        assertEquals(Arrays.asList("Lunch offer", "2.5.2030 11:00", "2.5.2030 11:00", "Every weekday from 11 to 14."), texts(detail));
        // Two blocks: the plain text view, then a WebView for the html list.
        List<View> blocks = blocks(detail.findViewById(R.id.content));
        assertEquals(2, blocks.size());
        assertEquals(Arrays.asList("Every weekday from 11 to 14."), texts(blocks.get(0)));
        assertTrue(webViewData(blocks.get(1)).contains("<li>Tomato soup</li>"));
        // This page has no link, so its more-info row is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.more_info_tv).getVisibility());
    }

    @Test
    public void pageDetailOpensItsLinkTheCalendarAndItsPhoto() throws Exception {
        MainActivity main = startApp();
        tapRow(list(showTab(main, NEWS)), "Summer concert");
        View detail = pageDetail(main).getView();
        List<View> blocks = blocks(detail.findViewById(R.id.content));
        // The blocks follow the definition order: html first, then the picture, then the text.
        assertTrue(webViewData(blocks.get(0)).contains("The <b>Blue Trio</b> plays"));
        assertTrue(blocks.get(1).findViewById(R.id.image) instanceof ImageView);
        assertEquals(Arrays.asList("Entry is free, please book a table."), texts(blocks.get(2)));

        View moreInfo = detail.findViewById(R.id.more_info_tv);
        assertEquals(Arrays.asList(word("other_link_more_Information")), texts(moreInfo));
        click(moreInfo);
        // getNextStartedActivity consumes the recorded intent, so each click is followed by its
        // own read, and a missed click would surface the previous intent.
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(STATIC + "page.html", link.getDataString());

        click(detail.findViewById(R.id.layout_add_to_calendar));
        Intent calendar = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("vnd.android.cursor.item/event", calendar.getType());
        assertEquals("Summer concert", calendar.getStringExtra("title"));
        // The event begin is the page date parsed with the list's pattern in the default time
        // zone, in milliseconds.
        long begin = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2030-06-20 19:00:00").getTime();
        assertEquals(begin, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        click(detail.findViewById(R.id.image));
        Intent photo = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(STATIC + "page-concert-full_800x600.png", photo.getStringExtra("image_url"));
        // Built from the tapped page's intent, the photo screen pages through exactly one picture.
        ViewPager pager = (ViewPager) Robolectric.buildActivity(PhotoActivity.class, photo).setup().get().findViewById(R.id.photo_pager);
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void leavingAPageBeforeItsPictureHasLoadedKeepsTheAppRunning() throws Exception {
        MainActivity main = startApp();
        tapRow(list(showTab(main, NEWS)), "Summer concert");
        final ImageView picture = (ImageView) pageDetail(main).getView().findViewById(R.id.image);
        // The test goes back before the image has arrived; the load must still finish and size the
        // detached view without failing.
        main.onBackPressed();
        idle();
        waitFor(() -> picture.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        int screenWidth = main.getResources().getDisplayMetrics().widthPixels;
        // The height follows the screen width at the bitmap's ratio, using integer division. For
        // example, a 480 px screen and an 800 by 600 bitmap give 480 * 600 / 800 = 360.
        assertEquals(screenWidth * bitmap.getHeight() / bitmap.getWidth(), picture.getLayoutParams().height);
    }

    @Test
    public void bannersRotateAndOpenTheirLink() throws Exception {
        MainActivity main = startApp();
        final View banner = showTab(main, NEWS).getView().findViewById(R.id.banner);
        // The banner gets its click listener only once the first banner has loaded, so clicking
        // earlier would test nothing.
        waitFor(banner::hasOnClickListeners);
        assertEquals(View.VISIBLE, banner.getVisibility());
        click(banner);
        assertEquals(STATIC + "page.html", shadowOf(main).getNextStartedActivity().getDataString());

        // ten seconds later the second banner, which has no link
        waitFor(() -> {
            // Each try clicks and then consumes any intent, so the wait ends on the first click
            // that starts nothing, which is when the rotation reaches the banner without a link.
            banner.performClick();
            return shadowOf(main).getNextStartedActivity() == null;
        });
    }

    @Test
    public void theCategoriesNarrowTheList() throws Exception {
        MainActivity main = startApp();
        Fragment page = showTab(main, NEWS);
        ListView list = list(page);
        // The search bar stays hidden until the search menu item is tapped.
        assertEquals(View.GONE, page.getView().findViewById(R.id.search_layout).getVisibility());
        assertTrue(tapMenuItem(main, word("other_search")));
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.search_layout).getVisibility());

        choose(dropdown(page, 0), "Offers");
        assertEquals(Arrays.asList("Lunch offer"), titles(list));
        // Reset to the no-filter entry, so that only the second group applies next.
        choose(dropdown(page, 0), "- Topic -");
        choose(dropdown(page, 1), "Riverside");
        assertEquals(Arrays.asList("Wine tasting"), titles(list));
        choose(dropdown(page, 0), "Events");
        // Choices in both groups apply together: Events and Riverside still leave only Wine
        // tasting.
        assertEquals(Arrays.asList("Wine tasting"), titles(list));

        // The tap goes by title, so the detail must match the filtered row, not the page at that
        // position in the full list.
        tapRow(list, "Wine tasting");
        assertEquals("Wine tasting", texts(pageDetail(main).getView()).get(0));
    }

    @Test
    public void aPageWithoutCategoriesIsListedWhileNoCategoryIsChosen() throws Exception {
        // The first page loses its category list entirely, not just its entries.
        serveChanged(app -> news(app).getAsJsonArray("page").get(0).getAsJsonObject().remove("category"));
        MainActivity main = startApp();
        Fragment page = showTab(main, NEWS);
        tapMenuItem(main, word("other_search"));
        choose(dropdown(page, 0), "Offers");
        assertEquals(Arrays.asList("Lunch offer"), titles(list(page)));
        choose(dropdown(page, 0), "- Topic -");
        // Tapping search again closes the bar, and with no category chosen the page without
        // categories is listed again.
        tapMenuItem(main, word("other_search"));
        assertEquals(Arrays.asList("Summer concert", "Lunch offer", "Wine tasting"), titles(list(page)));
    }

    @Test
    public void theSearchNarrowsTheListByTitleAndSubtitle() throws Exception {
        MainActivity main = startApp();
        Fragment page = showTab(main, NEWS);
        ListView list = list(page);
        tapMenuItem(main, word("other_search"));
        EditText search = (EditText) page.getView().findViewById(R.id.search_et);
        assertEquals(word("page_search_hint"), search.getHint().toString());

        // Matching ignores case and includes the subtitle: GARDEN matches only the subtitle Live
        // jazz in the garden.
        search.setText("GARDEN");
        idle();
        assertEquals(Arrays.asList("Summer concert"), titles(list));
        search.setText("wine");
        idle();
        assertEquals(Arrays.asList("Wine tasting"), titles(list));

        tapRow(list, "Wine tasting");
        assertEquals("Wine tasting", texts(pageDetail(main).getView()).get(0));
    }

    @Test
    public void theListDisplayShowsNoImages() throws Exception {
        serveChanged(app -> display(app, "list"));
        ListView list = list(showTab(startApp(), NEWS));
        assertEquals(Arrays.asList("Summer concert", "Lunch offer", "Wine tasting"), titles(list));
        // The list display hides the row image even for a page that has one.
        assertEquals(View.GONE, row(list, "Lunch offer").findViewById(R.id.image).getVisibility());
    }

    @Test
    public void theModernListPutsTheFirstPageOnTopUntilACategoryNarrowsIt() throws Exception {
        serveChanged(app -> display(app, "modern_list"));
        MainActivity main = startApp();
        Fragment page = showTab(main, NEWS);
        ListView list = list(page);
        // In the modern list the top row shows title and subtitle only, while the other rows also
        // carry their date.
        assertEquals(Arrays.asList(Arrays.asList("Summer concert", "Live jazz in the garden"),
                Arrays.asList("Lunch offer", "Soup and main course", "2030-05-02 11:00:00"),
                Arrays.asList("Wine tasting", "Moravian whites", "2030-09-12 18:00:00")), rows(list));

        tapRow(list, "Summer concert");
        assertEquals("Summer concert", texts(pageDetail(main).getView()).get(0));
        main.onBackPressed();
        // Going back to the list before searching, so that the menu tap reaches the list's screen.
        idle();

        tapMenuItem(main, word("other_search"));
        choose(dropdown(page, 0), "Offers");
        // Once a category narrows the list, the first remaining page is no longer shown in the top
        // layout but as an ordinary row that can still be tapped.
        assertEquals(Arrays.asList("Lunch offer"), titles(list));
        tapRow(list, "Lunch offer");
        assertEquals("Lunch offer", texts(pageDetail(main).getView()).get(0));
    }

    @Test
    public void theBlogShowsThePagesInFull() throws Exception {
        serveChanged(app -> display(app, "blog"));
        ListView list = list(showTab(startApp(), NEWS));
        // each row as the list makes it (the pull-to-refresh header first), shown or not
        ListAdapter rows = list.getAdapter();
        // Position 1 is the first page's title, because position 0 is the header.
        assertEquals(Arrays.asList("Summer concert"), texts(rows.getView(1, null, list)));
        // between title and date: the picture, the html and the image of the page
        assertTrue(webViewData(rows.getView(3, null, list).findViewById(R.id.webView)).contains("Blue Trio"));
        // Every page spans five adapter rows: the title at 1, the content rows in between, and the
        // date at 5, so the next title lands at 6.
        assertEquals(Arrays.asList("20.6.2030 19:00"), texts(rows.getView(5, null, list)));
        assertEquals(Arrays.asList("Lunch offer"), texts(rows.getView(6, null, list)));
    }

    @Test
    public void anUnknownDisplayShowsTheBlogAndTheCategoriesStillFilter() throws Exception {
        // magazine is not a display the app knows, and the page list falls back to the blog
        // layout.
        serveChanged(app -> display(app, "magazine"));
        MainActivity main = startApp();
        Fragment page = showTab(main, NEWS);
        ListView list = list(page);
        assertEquals(Arrays.asList("Summer concert"), rows(list).get(0));

        tapMenuItem(main, word("other_search"));
        choose(dropdown(page, 0), "Offers");
        assertEquals(Arrays.asList("Lunch offer"), titles(list));
    }

    @Test
    public void withShowTimeNoAndNoCalendarThePagesShowNoDate() throws Exception {
        serveChanged(app -> {
            news(app).getAsJsonObject("config").addProperty("show_time", "no");
            // A calendar value of 0 turns off the add-to-calendar row, and show_time no drops the
            // date from rows and detail.
            news(app).getAsJsonObject("config").addProperty("calendar", 0);
        });
        MainActivity main = startApp();
        ListView list = list(showTab(main, NEWS));
        // The first row now has no date text.
        assertEquals(Arrays.asList("Summer concert", "Live jazz in the garden"), rows(list).get(0));

        tapRow(list, "Summer concert");
        View detail = pageDetail(main).getView();
        assertEquals(View.GONE, detail.findViewById(R.id.date_tv).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.layout_add_to_calendar).getVisibility());
    }

    @Test
    public void aPageTabWithoutBannersCategoriesAndPicturesStillShowsItsPages() throws Exception {
        serveChanged(app -> {
            // Removes banners and categories from the tab, then picture and link from every page,
            // to check that each part is optional.
            news(app).remove("banner");
            news(app).remove("category");
            for (JsonElement page : news(app).getAsJsonArray("page")) {
                page.getAsJsonObject().remove("img");
                page.getAsJsonObject().remove("link");
            }
        });
        MainActivity main = startApp();
        Fragment page = showTab(main, NEWS);
        assertEquals(View.GONE, page.getView().findViewById(R.id.banner).getVisibility());
        tapMenuItem(main, word("other_search"));
        // Without categories the search bar still opens, but it holds no dropdowns.
        assertEquals(0, ((LinearLayout) page.getView().findViewById(R.id.catList)).getChildCount());
        ListView list = list(page);
        assertEquals(Arrays.asList("Summer concert", "Lunch offer", "Wine tasting"), titles(list));

        tapRow(list, "Summer concert");
        View detail = pageDetail(main).getView();
        assertEquals(View.GONE, detail.findViewById(R.id.image).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.more_info_tv).getVisibility());
        assertEquals("Summer concert", texts(detail).get(0));
    }

    @Test
    public void htmlTabShowsItsBlocksOnTheBackground() throws Exception {
        MainActivity main = startApp();
        View html = showTab(main, ABOUT).getView();
        List<View> blocks = blocks(html.findViewById(R.id.content));
        assertEquals(3, blocks.size());
        String page = webViewData(blocks.get(0));
        assertTrue(page.contains("<h2>About us</h2>"));
        // The background is written to the app's files directory, and the html block refers to
        // that copy through a file URL.
        String background = main.getFilesDir().getAbsolutePath() + "/bg.jpg";
        assertTrue(page.contains("url('file:///" + background + "')"));
        // The file must actually hold the downloaded bytes, not just be named in the HTML.
        assertTrue(new File(background).length() > 0);
        assertEquals(Arrays.asList("Family run, local food."), texts(blocks.get(1)));

        // Clicking a content image opens the photo screen with the full-size URL, not the one
        // shown.
        click(blocks.get(2).findViewById(R.id.image));
        assertEquals(STATIC + "content-cafe-full_800x600.png", shadowOf(main).getNextStartedActivity().getStringExtra("image_url"));
    }

    @Test
    public void webviewTabShowsItsHtmlAndLinkTabItsPage() throws Exception {
        MainActivity main = startApp();
        assertEquals("<html><body><h1>Our menu</h1><p>Soups, salads and cakes.</p></body></html>",
                webViewData(showTab(main, WEB).getView().findViewById(R.id.webView)));
        WebView site = (WebView) showTab(main, SITE).getView().findViewById(R.id.webView);
        // A link tab loads its URL instead of inline data.
        assertEquals(STATIC + "page.html", shadowOf(site).getLastLoadedUrl());
    }

    @Test
    public void photoTabShowsTheGridAndOpensTheTappedImage() throws Exception {
        MainActivity main = startApp();
        GridView grid = (GridView) showTab(main, GALLERY).getView().findViewById(R.id.gridview);
        assertEquals(4, grid.getAdapter().getCount());

        // Position 1 is the second photo, and the photo pager must open on it out of four.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), intent.getComponent().getClassName());
        ViewPager pager = (ViewPager) Robolectric.buildActivity(PhotoActivity.class, intent).setup().get().findViewById(R.id.photo_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // instantiateItem returns the fragment for position 1, whose arguments carry the full-size
        // URL.
        PhotoDetailFragment2 shown = (PhotoDetailFragment2) pager.getAdapter().instantiateItem(pager, 1);
        assertEquals(STATIC + "photo-bar-full_800x600.png", shown.getArguments().getString("image_url"));
    }

    @Test
    public void uniTabOpensWithItsMenu() throws Exception {
        MainActivity main = startApp();
        Fragment uni = showTab(main, UNI);
        assertTrue(uni instanceof UniFragment);
        // The new-message row stays hidden when nothing new is pending.
        assertEquals(View.GONE, uni.getView().findViewById(R.id.new_message_layout).getVisibility());
        assertEquals(Arrays.asList(word("push_list"), word("other_action_feedback"), word("other_voucher"), word("other_login")),
                menuTitles(main));
    }

    /** The menu built for these actions: each shown item as its id's name and title, those of the overflow after it. */
    private static List<String> actionMenu(Fragment fragment, Integer... actions) {
        // A MenuBuilder gives a real Menu outside any action bar. It is filled from uni_menu, and
        // then createOptionMenu decides which items show for the given actions.
        Menu menu = new MenuBuilder(fragment.getActivity());
        fragment.getActivity().getMenuInflater().inflate(R.menu.uni_menu, menu);
        ((BaseFragment) fragment).createOptionMenu(menu, new ArrayList<>(Arrays.asList(actions)));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Hidden items and their submenus are skipped. A visible item is listed as its id name
            // and title, followed by its submenu titles, which is where overflow entries appear.
            if (item.isVisible())
                shown.add(fragment.getResources().getResourceEntryName(item.getItemId()) + " " + item.getTitle());
            for (int j = 0; item.isVisible() && item.hasSubMenu() && j < item.getSubMenu().size(); j++)
                shown.add(item.getSubMenu().getItem(j).getTitle().toString());
        }
        return shown;
    }

    @Test
    public void theMenuShowsEachActionAsItsOwnItem() throws Exception {
        MainActivity main = startApp();
        Fragment uni = showTab(main, UNI);
        String card = word("other_loyalty_card"), voucher = word("other_voucher"), login = word("other_login");
        String share = word("other_action_share");
        // two actions: both as icons
        assertEquals(Arrays.asList("action_menu_login " + login, "action_loyalty_card " + card), actionMenu(uni, 107, 105));
        assertEquals(Arrays.asList("action_menu_login " + login, "action_voucher " + voucher), actionMenu(uni, 109, 105));
        assertEquals(Arrays.asList("action_share " + share, "action_feedback_button " + word("other_action_feedback")),
                actionMenu(uni, 101, 100));
        // more: the first as an icon, the others once each in the overflow
        assertEquals(Arrays.asList("action_voucher " + voucher, "action_menu_page ", share, word("other_search"), login),
                actionMenu(uni, 109, 101, 104, 105));
    }

    @Test
    public void theGroupTabListsItsSubTabs() throws Exception {
        // Index 13 lies past the last page (MORE is 12); the type without an icon shows up again
        // on the group's second sub-tab below.
        serveChanged(app -> app.getAsJsonArray("tab").get(13).getAsJsonObject().getAsJsonObject("type").remove("icon"));
        MainActivity main = startApp();
        assertEquals("More", ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getPageTitle(MORE));
        Fragment more = showTab(main, MORE);
        assertTrue(more instanceof TabListFragment);
        ListView list = (ListView) more.getView().findViewById(R.id.list);
        assertEquals(Arrays.asList("Opening", "Coupon"), titles(list));

        // the first sub-tab keeps its own type and content
        Tab opening = (Tab) list.getAdapter().getItem(0);
        // Sub-tabs are full Tab objects with their own type and content list, not just titles.
        assertEquals(Tab.Type.Name.html, opening.getType().getName());
        assertEquals("<p>Open every day.</p>", opening.getContentList().get(0).getHtml());
        // a sub-tab whose type has no icon is listed without one
        assertEquals(Tab.Type.Name.form, ((Tab) list.getAdapter().getItem(1)).getType().getName());
    }

    /** A second of frames: Robolectric draws nothing, and the drawer moves only as it is drawn. */
    private static void frames(MainActivity main) {
        // Each step advances the main looper by 16 ms and then draws the window, so 60 steps cover
        // about a second, enough for the drawer to finish moving.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            // The looper is advanced first, so that the draw sees the animation step that time
            // allows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            main.getWindow().getDecorView().draw(canvas);
        }
        idle();
    }

    /** Opens the drawer, taps the entry with this title, and gives the screen the drawer shows on closing. */
    private static Fragment openFromDrawer(MainActivity main, String title) {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        View drawerView = main.findViewById(R.id.drawer_view);
        drawer.openDrawer(drawerView);
        frames(main);
        // Fails fast if the drawer has not opened, which would make the tap below land on nothing.
        assertTrue(drawer.isDrawerOpen(drawerView));
        ListView entries = (ListView) main.findViewById(R.id.drawer_list);
        for (int i = 0; i < entries.getAdapter().getCount(); i++)
            if (title.equals(entries.getAdapter().getItem(i)))
                entries.performItemClick(null, i, i);
        frames(main);
        // isDrawerVisible, not isDrawerOpen, so that a drawer still partly on screen also fails.
        assertFalse(drawer.isDrawerVisible(drawerView));
        // Returns whatever now fills the drawer container, which may be the same fragment as
        // before.
        return main.getSupportFragmentManager().findFragmentById(R.id.drawer_container);
    }

    @Test
    public void inTheDrawerNavigationTheTabsOpenFromTheDrawer() throws Exception {
        serveChanged(app -> app.getAsJsonObject("config").addProperty("navigation", "sidebar"));
        MainActivity main = startApp();
        // In drawer mode the first tab is placed in drawer_container at start, not in a pager.
        Fragment news = main.getSupportFragmentManager().findFragmentById(R.id.drawer_container);
        assertEquals(Arrays.asList("Summer concert", "Lunch offer", "Wine tasting"), titles(list(news)));

        Fragment more = openFromDrawer(main, "More");
        assertEquals(Arrays.asList("Opening", "Coupon"), titles((ListView) more.getView().findViewById(R.id.list)));
        Fragment about = openFromDrawer(main, "About");
        assertTrue(texts(about.getView()).contains("Family run, local food."));
    }

    @Test
    public void closingTheDrawerOrChoosingTheShownTabKeepsItsScreenAndFromAPageLeadsToTheList() throws Exception {
        serveChanged(app -> app.getAsJsonObject("config").addProperty("navigation", "sidebar"));
        MainActivity main = startApp();
        Fragment news = main.getSupportFragmentManager().findFragmentById(R.id.drawer_container);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(main.findViewById(R.id.drawer_view));
        frames(main);
        drawer.closeDrawer(main.findViewById(R.id.drawer_view));
        frames(main);
        // Closing without a choice keeps the same fragment instance, not a rebuilt one.
        assertSame(news, main.getSupportFragmentManager().findFragmentById(R.id.drawer_container));
        // Choosing the tab already shown keeps that same instance as well.
        assertSame(news, openFromDrawer(main, "News"));

        tapRow(list(news), "Summer concert");
        assertTrue(pageDetail(main).isVisible());
        // With a page detail open, choosing its tab again returns to the list.
        Fragment list = openFromDrawer(main, "News");
        assertEquals(Arrays.asList("Summer concert", "Lunch offer", "Wine tasting"), titles(list(list)));
    }

    @Test
    public void pullToRefreshShowsTheChangedDefinition() throws Exception {
        MainActivity main = startApp();
        Fragment page = showTab(main, NEWS);
        Fragment html = showTab(main, ABOUT);
        Fragment uni = showTab(main, UNI);
        // The changes are served only after all three tabs exist, so each pull has to fetch them.
        serveChanged(app -> {
            news(app).getAsJsonArray("page").get(0).getAsJsonObject().addProperty("title", "Autumn concert");
            app.getAsJsonObject("config").addProperty("bg_show", 0);
            tab(app, ABOUT).getAsJsonArray("content").get(1).getAsJsonObject().addProperty("value", "Now with a terrace.");
            tab(app, UNI).addProperty("name", "Everything");
        });

        pull(page.getView().findViewById(R.id.list));
        // The title changes only after the refresh response is applied.
        waitFor(() -> titles(list(page)).contains("Autumn concert"));
        // The spinner must stop once the refresh has been applied.
        assertFalse(((PullToRefreshBase<?>) page.getView().findViewById(R.id.list)).isRefreshing());
        tapRow(list(page), "Autumn concert");
        assertEquals("Autumn concert", texts(pageDetail(main).getView()).get(0));
        main.onBackPressed();
        idle();

        pull(html.getView().findViewById(R.id.scrollViewContacts));
        waitFor(() -> texts(html.getView()).contains("Now with a terrace."));
        String about = webViewData(blocks(html.getView().findViewById(R.id.content)).get(0));
        assertTrue(about.contains("<h2>About us</h2>"));
        // With bg_show set to 0, the rebuilt html no longer refers to the background file.
        assertFalse(about.contains("bg.jpg"));
        assertFalse(((PullToRefreshBase<?>) html.getView().findViewById(R.id.scrollViewContacts)).isRefreshing());

        pull(uni.getView().findViewById(R.id.list));
        // This tab shows no name of its own, so the test reads the reloaded definition from the
        // App instance.
        waitFor(() -> "Everything".equals(App.getInstance().getMobileApps().getTabList().get(UNI).getName()));
        assertFalse(((PullToRefreshBase<?>) uni.getView().findViewById(R.id.list)).isRefreshing());
    }

    /**
     * Collects live threads whose names start with java.util.Timer's default prefix, so that
     * comparing before and after shows whether any timer started here is still running.
     */
    private static Set<Thread> bannerTimers() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().startsWith("Timer-"))
                timers.add(thread);
        return timers;
    }

    @Test
    public void leavingAPageTabWhileItRefreshesKeepsTheAppRunningAndStopsItsBanners() throws Exception {
        serveChanged(app -> app.getAsJsonObject("config").addProperty("navigation", "sidebar"));
        Set<Thread> timersBefore = bannerTimers();
        MainActivity main = startApp();
        // In drawer mode the news list sits inside drawer_container, and it is reached there, not
        // through showTab.
        PullToRefreshBase<?> news = (PullToRefreshBase<?>) main.findViewById(R.id.drawer_container).findViewById(R.id.list);
        pull(news);
        // A first refresh runs to completion before the served definition changes.
        waitFor(() -> !news.isRefreshing());

        serveChanged(app -> {
            app.getAsJsonObject("config").addProperty("navigation", "sidebar");
            news(app).getAsJsonArray("page").get(0).getAsJsonObject().addProperty("title", "Autumn concert");
        });
        // the answer held back until the news are left
        synchronized (server) {
            pull(news);
            openFromDrawer(main, "About");
        }
        // The definition must take the new title even though the news list it was fetched for is
        // gone.
        waitFor(() -> "Autumn concert".equals(App.getInstance().getMobileApps().getTabList().get(NEWS).getPageList().get(0).getTitle()));
        // Every Timer thread still alive was alive before start, so the banner timers of the left
        // tab have ended.
        waitFor(() -> timersBefore.containsAll(bannerTimers()));
    }

    @Test
    public void aFailedRefreshEndsTheSpinner() throws Exception {
        MainActivity main = startApp();
        View html = showTab(main, ABOUT).getView().findViewById(R.id.scrollViewContacts);
        View uni = showTab(main, UNI).getView().findViewById(R.id.list);
        // offline, and nothing cached to fall back on
        JsonPreferences.removeAll(main);
        server.stop();
        // Each view must show the spinner right after the pull, and drop it once the request
        // fails.
        for (PullToRefreshBase<?> view : Arrays.asList((PullToRefreshBase<?>) html, (PullToRefreshBase<?>) uni)) {
            pull(view);
            assertTrue(view.isRefreshing());
            waitFor(() -> !view.isRefreshing());
        }
    }
}
