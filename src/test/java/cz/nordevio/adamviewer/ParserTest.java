/*
 * Parses the sample definition in stubs/data/app.json, read relative to the working directory,
 * with the JsonParser singleton. It checks the tab types in order, one tab's name and the first
 * tab's page count, then checks that the model survives a Gson round trip.
 */
package cz.nordevio.adamviewer;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.parser.JsonParser;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    @Test
    public void theSampleDefinitionParsesOneTabOfEachTypeAndSurvivesTheGsonRoundTrip() throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("stubs", "data", "app.json")), StandardCharsets.UTF_8);
        MobileApps apps = JsonParser.getInstance().getMobileApps(new JSONObject(json));

        StringBuilder types = new StringBuilder();
        for (Tab tab : apps.getTabList())
            types.append(tab.getType().getName()).append(' ');
        // Each type name is followed by a space, so the expected text ends in one; a tab added,
        // removed or moved changes it.
        assertEquals("page html webview link photo contact reservation order form chat radio uni tabList ", types.toString());
        assertEquals("Opening", apps.getTab(13).getName());
        assertEquals(3, apps.getTabList().get(0).getPageList().size());

        Gson gson = new Gson();
        String saved = gson.toJson(apps);
        // Comparing JSON text instead of objects needs no equals on the model: any field Gson
        // cannot restore makes the second text differ from the first.
        assertEquals(saved, gson.toJson(gson.fromJson(saved, MobileApps.class)));
    }
}
