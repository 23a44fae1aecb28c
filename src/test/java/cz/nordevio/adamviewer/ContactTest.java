/*
 * Robolectric tests of the contact tab: the branch rows built from the served definition, the
 * intents their taps start, the info dialog, and the map with markers for the branches the
 * geocoder finds. Tests that need other rows first rewrite the served definition with serveContact
 * before startApp, so the tab is built from the changed content. A Google Maps package is
 * installed before each test, and the navigation intent is expected to name it.
 */
package cz.nordevio.adamviewer;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.fragment.dialog.InfoDialogFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactTest extends AppRun {

    /**
     * Index of the contact tab in the definition's tab array, used both to change its content and
     * to show it.
     */
    private static final int CONTACT_TAB = 5;

    /** Google Maps installed, as on a device. */
    @Before
    public void installGoogleMaps() {
        PackageInfo maps = new PackageInfo();
        // Only the package name is set; the navigation test checks that the maps intent names this
        // package.
        maps.packageName = "com.google.android.apps.maps";
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
    }

    @Test
    public void contactTabShowsTheBranchesWithTheirActionsAndTheOpeningHours() throws Exception {
        MainActivity main = startApp();
        LinearLayout rows = contactRows(main);
        // A branch's first row shows its name and address, and its phone, e-mail, web page and
        // social link follow. So the second branch begins at child 5 and the sample has 8
        // children.
        assertEquals(Arrays.asList("Cafe Adam Old Town", "Vodickova 12", "Praha"), texts(rows.getChildAt(0)));
        assertEquals(Arrays.asList("www.facebook.example/cafeadam"), texts(rows.getChildAt(4)));
        assertEquals(Arrays.asList("Cafe Adam Riverside", "Na Frantisku 3", "Praha"), texts(rows.getChildAt(5)));
        assertEquals(8, rows.getChildCount());

        Intent dial = click(main, rows.getChildAt(1));
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+420123456789", dial.getData().toString());
        Intent mail = click(main, rows.getChildAt(2)).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:oldtown@cafe-adam.example", Uri.decode(mail.getData().toString()));
        assertEquals("http://mobileapps.vendor.example/static/page.html", click(main, rows.getChildAt(3)).getData().toString());
        assertEquals("http://www.facebook.example/cafeadam", click(main, rows.getChildAt(4)).getData().toString());

        View page = rows.getRootView();
        // The opening hours sit outside the rows container, so the texts of the whole page are
        // searched.
        assertTrue(texts(page).containsAll(Arrays.asList("Opening hours", "Monday", "9:00 - 22:00", "Sunday", "10:00 - 20:00")));
    }

    @Test
    public void infoRowOpensTheInfoDialogWithTheVersionAndTheLink() throws Exception {
        MainActivity main = startApp();
        View about = contactRows(main).getRootView().findViewById(R.id.contact_about_view);
        assertEquals(Arrays.asList("About"), texts(about));
        about.performClick();
        // Idling the main looper runs the fragment transaction that shows the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment info = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(InfoDialogFragment.TAG);
        assertEquals(Arrays.asList("Created with ADAM", "1.0"), texts(info.getView()));
        info.getView().findViewById(R.id.imageView).performClick();
        // Tapping the dialog's image opens the link.
        assertEquals("http://www.viewer-apps.example", shadowOf(main).getNextStartedActivity().getData().toString());
    }

    @Test
    public void navigateGeocodesTheBranchesAndGivesTheMapsIntent() throws Exception {
        MainActivity main = startApp();
        GoogleMap map = navigate(main, contactRows(main).getChildAt(5));
        // Navigating from the second branch still marks both branches; the camera is centred on
        // the coordinates of the tapped branch.
        assertEquals(2, map.getMarkers().size());
        assertEquals("Cafe Adam Old Town", map.getMarkers().get(0).getTitle());
        assertEquals("Cafe Adam Riverside", map.getMarkers().get(1).getTitle());
        assertEquals(50.0915, map.getCameraTarget().latitude, 0);
        assertEquals(14.4182, map.getCameraTarget().longitude, 0);

        main.findViewById(R.id.btn_navigation).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The intent carries the tapped branch's coordinates with six decimals and targets the
        // installed maps package.
        assertEquals("http://maps.google.com/maps?daddr=50.091500,14.418200", intent.getData().toString());
        assertEquals("com.google.android.apps.maps", intent.getComponent().getPackageName());
    }

    @Test
    public void contactRowsOfEveryKind() throws Exception {
        serveContact("Jm\u00e9no", "Cafe Adam Castle", "Ulice", "Hradcany 1", "M\u011bsto", "Praha",
                "tr_twitter", "twitter.example/cafeadam", "tr_gplus", "plus.example/cafeadam",
                "Parking", "In the courtyard", "tr_br_space", "1",
                "tr_name", "Cafe Adam Catering", "tr_tel", "+420111222333");
        MainActivity main = startApp();
        LinearLayout rows = contactRows(main);
        assertEquals(Arrays.asList("Cafe Adam Castle", "Hradcany 1", "Praha"), texts(rows.getChildAt(0)));
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.contact_navigate).getVisibility());
        assertEquals("http://twitter.example/cafeadam", click(main, rows.getChildAt(1)).getData().toString());
        assertEquals(Arrays.asList("plus.example/cafeadam"), texts(rows.getChildAt(2)));
        assertEquals(Arrays.asList("In the courtyard"), texts(rows.getChildAt(3)));
        assertEquals(Arrays.asList(), texts(rows.getChildAt(4)));
        assertEquals(Arrays.asList("Cafe Adam Catering"), texts(rows.getChildAt(5)));
        assertEquals(View.GONE, rows.getChildAt(5).findViewById(R.id.navigation_part).getVisibility());
        assertEquals(Arrays.asList("+420111222333"), texts(rows.getChildAt(6)));
        assertEquals(7, rows.getChildCount());
    }

    @Test
    public void theTappedBranchIsShownAndOnlyTheBranchesTheGeocoderFindsGetMarkers() throws Exception {
        serveContact("tr_name", "Cafe Adam Old Town", "tr_street", "Vodickova 12", "tr_city", "Praha",
                "tr_name", "Cafe Adam Nowhere", "tr_street", "Nowhere 1", "tr_city", "Atlantis",
                "tr_name", "Cafe Adam Catering", "tr_street", "", "tr_city", "");
        MainActivity main = startApp();
        // Only the first branch's address is expected to geocode. The others get no marker and
        // show no error dialog, and the camera sits on the tapped first branch.
        GoogleMap map = navigate(main, contactRows(main).getChildAt(0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, map.getMarkers().size());
        assertEquals("Cafe Adam Old Town", map.getMarkers().get(0).getTitle());
        assertEquals(50.0802, map.getCameraTarget().latitude, 0);
    }

    /* ------------------------------------------------------------------ helpers */

    /** The sample served with other contact rows (name, value pairs) in the contact tab. */
    private static void serveContact(String... rows) throws Exception {
        serveChanged(app -> {
            // Pairs consecutive arguments into name and value objects and puts the array in place
            // of the contact tab's content; an odd count of arguments throws at rows[i + 1].
            JsonArray content = new JsonArray();
            for (int i = 0; i < rows.length; i += 2) {
                JsonObject row = new JsonObject();
                row.addProperty("name", rows[i]);
                row.addProperty("value", rows[i + 1]);
                content.add(row);
            }
            app.getAsJsonArray("tab").get(CONTACT_TAB).getAsJsonObject().add("content", content);
        });
    }

    private static LinearLayout contactRows(MainActivity main) {
        // showTab shows the contact tab's fragment, and the rows are the children of its contact
        // container.
        return (LinearLayout) showTab(main, CONTACT_TAB).getView().findViewById(R.id.contact_container);
    }

    /** Clicks a contact row, as a user taps it, and returns the activity it starts. */
    private static Intent click(MainActivity main, View row) {
        row.performClick();
        // Robolectric records each started activity, so this is the intent of the tap, or null if
        // the tap started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps the navigate mark of a branch and waits for the map to be set up. */
    private static GoogleMap navigate(MainActivity main, View branch) throws Exception {
        branch.findViewById(R.id.contact_navigate).performClick();
        // Idling runs the transaction that adds the map fragment. The camera target is set only
        // after the branches are geocoded, so the wait also covers those lookups.
        shadowOf(Looper.getMainLooper()).idle();
        final GoogleMap map = ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        waitFor(() -> map.getCameraTarget() != null);
        return map;
    }
}
