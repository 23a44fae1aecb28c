/*
 * Converts org.json payloads into the app's model objects: a flat vocabulary of translated
 * strings, a voucher list, a login state with loyalty cards, and the full app description with
 * config, client, feedback, languages and tabs. The public methods take one section of the payload
 * each and hand nested parts to private helpers, which build objects bottom-up (images, forms,
 * chats, orders, reservations) and attach them to their parent. Tab parsing switches on the tab's
 * type name to decide which nested key to read, and groups tabs whose names contain "#" under
 * generated list tabs. Required keys are read with getX and throw JSONException, optional keys use
 * optX and fall back to 0, "" or null, and unrecognised enum strings usually map to an unknown
 * constant. Apart from the lazily created singleton, the parser keeps no state between calls.
 */
package cz.nordevio.adamviewer.parser;

import android.text.Html;

import cz.nordevio.adamviewer.model.Authentication;
import cz.nordevio.adamviewer.model.Banner;
import cz.nordevio.adamviewer.model.CategoryPage;
import cz.nordevio.adamviewer.model.Chat;
import cz.nordevio.adamviewer.model.Client;
import cz.nordevio.adamviewer.model.ColorSchema;
import cz.nordevio.adamviewer.model.Config;
import cz.nordevio.adamviewer.model.Content;
import cz.nordevio.adamviewer.model.Feedback;
import cz.nordevio.adamviewer.model.Form;
import cz.nordevio.adamviewer.model.Image;
import cz.nordevio.adamviewer.model.Language;
import cz.nordevio.adamviewer.model.LoyaltyCard;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.OpeningHours;
import cz.nordevio.adamviewer.model.Order;
import cz.nordevio.adamviewer.model.Page;
import cz.nordevio.adamviewer.model.Radio;
import cz.nordevio.adamviewer.model.Reservation;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.model.User;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.model.Voucher;
import cz.nordevio.adamviewer.util.AdamLog;
import cz.nordevio.adamviewer.util.AdamUtils;
import cz.nordevio.adamviewer.util.LOG;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each parse method builds new model objects from its argument alone, so one instance can serve
 * any number of payloads.
 */
public class JsonParser {

    /**
     * Log tag for the warnings written when an enum string from the payload has no matching
     * constant.
     */
    public static final String TAG = JsonParser.class.getSimpleName();

    /**
     * Set on the first getInstance call and returned unchanged after that.
     */
    private static JsonParser instance;

    /**
     * Private, so instances are only obtained through getInstance.
     */
    private JsonParser() {

    }


    /**
     * Creates the parser on the first call and returns that same object on every later call.
     */
    public static JsonParser getInstance() {
        if (instance == null) {
            instance = new JsonParser();
        }
        return instance;
    }

    /**
     * Flattens the translation sections into one Vocabulary keyed "section_key". For each of the
     * nine section names found in dataObject, every key of that sub-object is stored with its
     * value turned into text by toString. Example: {"chat":{"send":"Send"}} gives the entry
     * "chat_send" → "Send". Sections missing from the payload are skipped. A section that exists
     * but is not an object makes getJSONObject throw JSONException to the caller. Top-level keys
     * other than the nine names are ignored.
     */
    public Vocabulary getMobileAppsDictionary(JSONObject dataObject) throws JSONException {
        Vocabulary vocabulary = new Vocabulary();

        // Sized 8 + 1 to hold nine names in indexes 0 to 8. Every stored key is prefixed with its
        // own section name, so two sections that share a key name do not overwrite each other.
        String sections[] = new String[8 + 1];
        sections[0] = "reservation";
        sections[1] = "form";
        sections[2] = "page";
        sections[3] = "feedback";
        sections[4] = "chat";
        sections[5] = "push";
        sections[6] = "order";
        sections[7] = "client";
        sections[8] = "other";

        for (int i = 0; i < sections.length; i++) {
            JSONObject reservation;
            if (dataObject.has(sections[i])) {
                reservation = dataObject.getJSONObject(sections[i]);

                for (Iterator<?> iterator = reservation.keys(); iterator.hasNext(); ) {
                    String key = (String) iterator.next();
                    if (reservation.has(key)) {
                        // toString gives numbers and nested objects or arrays in their JSON text
                        // form, so a value of 5 is stored as "5".
                        vocabulary.put(sections[i] + "_" +key, reservation.get(key).toString());
                    }
                }
            }
        }
        return vocabulary;
    }


    /**
     * Returns an empty list when "voucher" is missing, JSON null or an empty array. A
     * JSONException, such as a voucher without name, repeat or id, is printed and ends the loop.
     * The returned list then holds only the vouchers completed before the failing one, because
     * each voucher is added at the end of its own iteration.
     */
    public List<Voucher> parseVouchers(JSONObject obj) {
        List<Voucher> vouchers = new ArrayList<>();

        try {
            if (obj.has("voucher") && !obj.isNull("voucher")) {
                LOG.print("card not null");
                JSONArray vouchersArray = obj.getJSONArray("voucher");
                if (vouchersArray.length() > 0) {
                    JSONObject vouchersJson;
                    for (int i = 0; i < vouchersArray.length(); i++) {
                        // The element is cast to JSONObject. A non-object element throws
                        // ClassCastException, which is not caught here and reaches the caller.
                        vouchersJson = (JSONObject) vouchersArray.get(i);
                        Voucher voucher = new Voucher();
                        voucher.setImage(parseImage(vouchersJson.optJSONObject("image")));
                        voucher.setName(vouchersJson.getString("name"));
                        // The repeat flag is true only for exactly 1; 0, 2 or any other integer
                        // gives false.
                        int repeat = vouchersJson.getInt("repeat");
                        if(repeat==1){
                            voucher.setRepeat(true);
                        } else {
                            voucher.setRepeat(false);
                        }
                        voucher.setId(vouchersJson.getInt("id"));
                        voucher.setImage(parseImage(vouchersJson.optJSONObject("image")));

                        // Expiration is set only when the key is present and not JSON null. If
                        // parsing fails, the catch leaves expiration null and setExpiration(null)
                        // is still called.
                        if (vouchersJson.has("expiration_to")) {
                            if (!vouchersJson.isNull("expiration_to")) {
                                Date expiration = null;
                                // The single-letter fields M, d, H, m and s accept one or two
                                // digits, so both zero-padded and unpadded timestamps parse.
                                // SimpleDateFormat reads them in the device's default time zone.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:m:s");
                                try {
                                    expiration = sdf.parse(vouchersJson.getString("expiration_to"));
                                } catch (ParseException ignored) {
                                }
                                voucher.setExpiration(expiration);
                            }
                        }
                        // Subtitle and html are optional. When they are absent, the setters are
                        // not called and the voucher keeps its defaults.
                        if (vouchersJson.has("subtitle")) {
                            voucher.setSubtitle(vouchersJson.getString("subtitle"));
                        }
                        if (vouchersJson.has("html")) {
                            voucher.setHtml(vouchersJson.getString("html"));
                        }
                        vouchers.add(voucher);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return vouchers;
    }

    /**
     * Builds an Authentication from a login response. Only a status equal to "logged" (exact,
     * case-sensitive) marks the user and the authentication as logged in and reads the "user"
     * object. Any other status returns an Authentication holding a new, not-logged User and no
     * cards. A missing status, or for logged users a missing user, image_url, barcode or
     * date_access_token, throws JSONException to the caller.
     */
    public Authentication getAuthentication(JSONObject obj) throws JSONException {
        LOG.print("parse authentication");
        Authentication authentication = new Authentication();
        JSONObject userObj;
        User user = new User();
        String status = obj.getString("status");

        if (status.equals("logged")) {
            user.setLogged(true);
            authentication.setLogged(true);
            userObj = obj.getJSONObject("user");
            //parse loyality card

            if (userObj.has("card") && !userObj.isNull("card")) {
                LOG.print("card not null");
                // Cards are stored only when the array has at least one element. An empty array
                // leaves the loyalty cards unset, while a missing or null "card" key sets them to
                // null explicitly.
                JSONArray loyaltCardsArray = userObj.getJSONArray("card");
                if (loyaltCardsArray.length() > 0) {
                    List<LoyaltyCard> loyaltyCards = new ArrayList<>();
                    JSONObject srcLoyality;
                    for (int i = 0; i < loyaltCardsArray.length(); i++) {
                        srcLoyality = (JSONObject) loyaltCardsArray.get(i);
                        LoyaltyCard lc = new LoyaltyCard();
                        lc.setImage_url(srcLoyality.getString("image_url"));
                        lc.setBarcode(srcLoyality.getString("barcode"));
                        // Collects up to three optional text rows in the order row1, row2, row3
                        // and skips absent keys. A card with only row1 and row3 gets a two-element
                        // list, so row3's text sits at index 1.
                        List<String> rows = new ArrayList<>();
                        if (srcLoyality.has("row1")) {
                            rows.add(srcLoyality.getString("row1"));
                        }

                        if (srcLoyality.has("row2")) {
                            rows.add(srcLoyality.getString("row2"));
                        }

                        if (srcLoyality.has("row3")) {
                            rows.add(srcLoyality.getString("row3"));
                        }

                        lc.setRows(rows);
                        loyaltyCards.add(lc);
                    }
                    authentication.setLoyaltyCards(loyaltyCards);
                    LOG.print("loyaltyCards.size(): " + loyaltyCards.size());
                }
            } else {
                authentication.setLoyaltyCards(null);
            }
            // The token timestamp must match the zero-padded "yyyy-MM-dd HH:mm:ss" pattern. A
            // parse failure is printed and leaves validUntil unset, while the user still counts as
            // logged.
            String dateAccessTokenStatus = userObj.getString("date_access_token");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                user.setValidUntil(sdf.parse(dateAccessTokenStatus));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        authentication.setUser(user);

        return authentication;
    }

    /**
     * Builds the full app description in this order: config (required), client (optional),
     * feedback (optional, null when absent), translate languages, then the required "tab" array.
     * Every parsed tab goes into tabListAll. Only main-menu tabs and the generated group tabs go
     * into tabList. A JSONException in any required key aborts the whole call and reaches the
     * caller.
     */
    public MobileApps getMobileApps(JSONObject dataObject) throws JSONException {
        MobileApps apps = new MobileApps();

        JSONObject configJson = dataObject.getJSONObject("config");
        apps.setConfig(parseConfig(configJson));

        if (dataObject.has("client")) {
            LOG.print("has(\"client\")");
            JSONObject clientJson = dataObject.getJSONObject("client");
            apps.setClient(parseClient(clientJson));
        }
        JSONObject feedbackJson = dataObject.optJSONObject("feedback");
        apps.setFeedback(parseFeedback(feedbackJson));


        // The language list is set on apps only when "translate" is present, and an empty list is
        // set for an empty array. Each entry combines the outer app_id with the inner language's
        // code, hash, id and name, and all five keys are required.
        List<Language> languageList = new ArrayList<>() ;
        if(dataObject.has("translate")){
            JSONArray translateArray = dataObject.getJSONArray("translate");
            for(int i = 0; i < translateArray.length(); i++){
                JSONObject translateJson = translateArray.getJSONObject(i);
                String appId = translateJson.getString("app_id");
                JSONObject languageJson = translateJson.getJSONObject("language");
                Language language = new Language();
                String code = languageJson.getString("code");
                language.setCode(code);
                language.setHash(languageJson.getString("hash"));
                language.setId(languageJson.getString("id"));
                language.setName(languageJson.getString("name"));
                language.setAppId(appId);
                languageList.add(language);
            }
            apps.setLanguageList(languageList);
        }



        // tabList holds main-menu entries in the order they first appear, including the generated
        // group tabs. tabListAll holds every tab read from the array but never the generated group
        // tabs.
        List<Tab> tabList = new ArrayList<>();
        List<Tab> tabListAll = new ArrayList<>();

        JSONArray tabArray = dataObject.getJSONArray("tab");

        for (int i = 0; i < tabArray.length(); i++) {
            JSONObject tabJson = tabArray.getJSONObject(i);
            Tab tab = new Tab();
            String tabName = tabJson.getString("name");
            Tab.Type tabType = getTabType(tabJson.getJSONObject("type"));
            tab.setType(tabType);
            tab.setId(tabJson.getInt("id"));
            //check if tab is for main menu or for tabs sub list. If tab is sub-tab, name contains "#"
            if (tabName.contains("#")) {
                tab.setInMainMenu(false);
                // The part before "#" names the group and the part after becomes the tab's own
                // name. Example: "Menu#Drinks" at index 2 and "Menu#Food" at index 5 produce one
                // group tab "Menu", added to tabList at index 2's turn and listing both ids, and
                // the two tabs are named "Drinks" and "Food". With more than one "#", as in
                // "A#B#C", only "B" is kept as the name.
                String[] names = tabName.split("\\#");
                // The group is looked up among the tabList entries built so far, so sub-tabs with
                // the same prefix join one group even when other tabs sit between them in the
                // array.
                Tab listTab = AdamUtils.checkIfTabWithThisNameExist(names[0], tabList);
                if (listTab == null) {
                    listTab = new Tab();
                    // getTabType builds a new Tab.Type on each call, so renaming this copy to
                    // tabList does not change the sub-tab's own type. The id is 10000 plus the
                    // index of the first sub-tab in the group, for example 10002 for index 2.
                    Tab.Type type = getTabType(tabJson.getJSONObject("type"));
                    type.setName(Tab.Type.Name.tabList);
                    type.setId(10000 + i);
                    listTab.setType(type);
                    listTab.setName(names[0]);
                    listTab.setInMainMenu(true);
                    List<Integer> tabs = new ArrayList<>();
                    tabs.add(tab.getId());
                    listTab.setTabList(tabs);
                    tabList.add(listTab);
                } else {
                    listTab.addTabToList(tab.getId());
                }
                tabName = names[1];
            } else {
                tab.setInMainMenu(true);
            }
            tab.setName(tabName);

            // Form and config are read for every tab whatever its type, and both helpers return
            // null when the key is absent. For form-type tabs the switch below replaces the form
            // with one read through the required getJSONObject.
            tab.setForm(parseForm(tabJson.optJSONObject("form")));

            tab.setConfig(parseTabConfig(tabJson.optJSONObject("config")));


            // Only the case matching the tab's type reads its specific keys. The unknown type logs
            // a warning, and names not listed here fall to default, so such tabs keep only the
            // common fields set above.
            switch (tabType.getName()) {
                case page:
                    //RECORD OF FOR BANNER
                    JSONArray bannerArray = tabJson.optJSONArray("banner");
                    // Banners are optional, but a page tab always gets a banner list, which may be
                    // empty.
                    List<Banner> bannerList = new ArrayList<>();
                    if (bannerArray != null) {
                        for (int j = 0; j < bannerArray.length(); j++) {
                            JSONObject bannerObject = bannerArray.getJSONObject(j);
                            Banner banner = parseBanner(bannerObject);
                            bannerList.add(banner);
                        }
                    }
                    tab.setBannerList(bannerList);

                    //RECORD OF FOR CATEGORY
                    JSONArray categoriesArray = tabJson.optJSONArray("category");
                    // Categories are set on the tab only when the "category" array exists. Without
                    // it the tab keeps its default, unlike the banner list, which is always set.
                    List<CategoryPage> categoryList = new ArrayList<>();
                    if (categoriesArray != null) {
                        for (int j = 0; j < categoriesArray.length(); j++) {
                            JSONObject categoryObject = categoriesArray.getJSONObject(j);
                            CategoryPage cat = new CategoryPage();
                            cat.setName(categoryObject.getString("name"));
                            JSONArray itemsArray = categoryObject.optJSONArray("items");
                            if (itemsArray != null) {
                                List<CategoryPage.Item> items = new ArrayList<>();
                                for (int it = 0; it < itemsArray.length(); it++) {
                                    JSONObject itemObject = itemsArray.getJSONObject(it);
                                    CategoryPage.Item item = new CategoryPage.Item();
                                    item.setId(itemObject.getInt("id"));
                                    // Html.fromHtml removes markup and decodes entities, so "Fish
                                    // &amp; chips" becomes "Fish & chips".
                                    item.setName(Html.fromHtml(itemObject.getString("name")).toString());
                                    items.add(item);
                                }
                                cat.setItems(items);
                            }
                            categoryList.add(cat);
                        }
                        tab.setCategories(categoryList);
                    }
                    //RECORD OF FOR PAGES
                    JSONArray pageArray = tabJson.getJSONArray("page");
                    // The "page" array is required for page tabs. Without it JSONException ends
                    // the whole getMobileApps call.
                    List<Page> pageList = new ArrayList<>();
                    for (int j = 0; j < pageArray.length(); j++) {
                        JSONObject pageObject = pageArray.getJSONObject(j);
                        Page page = parsePage(pageObject);
                        pageList.add(page);
                    }
                    tab.setPageList(pageList);
                    break;
                case html:
                    // Html and photo tabs are parsed the same way: the required "content" array is
                    // turned into Content objects through parseContent.
                    List<Content> contentHtmlList = new ArrayList<>();
                    JSONArray contentHtmlArray = tabJson.getJSONArray("content");
                    for (int j = 0; j < contentHtmlArray.length(); j++) {
                        JSONObject contentObject = contentHtmlArray.getJSONObject(j);
                        Content content = parseContent(contentObject);
                        contentHtmlList.add(content);
                    }
                    tab.setContentList(contentHtmlList);
                    break;

                case webview:
                    // A webview tab stores the raw "html" string, which is required.
                    tab.setHtml(tabJson.getString("html"));
                    break;
                case photo:
                    List<Content> contentImageList = new ArrayList<>();
                    JSONArray contentImageArray = tabJson.getJSONArray("content");
                    for (int j = 0; j < contentImageArray.length(); j++) {
                        JSONObject contentObject = contentImageArray.getJSONObject(j);
                        Content content = parseContent(contentObject);
                        contentImageList.add(content);
                    }
                    tab.setContentList(contentImageList);
                    break;
                case reservation:
                    // For reservation, chat and order tabs the nested object is required;
                    // getJSONObject throws when it is missing.
                    Reservation reservation = parseReservation(tabJson.getJSONObject("reservation"));
                    tab.setReservation(reservation);
                    break;
                case chat:
                    tab.setChat(parseChat(tabJson.getJSONObject("chat")));
                    break;
                case order:
                    tab.setOrder(parseOrder(tabJson.getJSONObject("order")));
                    break;
                case contact:
                    // Contact tabs read two optional arrays, content and open_hours. A missing
                    // array leaves that list unset on the tab rather than empty.
                    JSONArray contentArray = tabJson.optJSONArray("content");
                    if (contentArray != null) {
                        List<Content> contentList = new ArrayList<>();
                        for (int j = 0; j < contentArray.length(); j++) {
                            JSONObject contentObject = contentArray.getJSONObject(j);
                            contentList.add(parseContent(contentObject));
                        }
                        tab.setContentList(contentList);
                    }
                    JSONArray hoursArray = tabJson.optJSONArray("open_hours");
                    if (hoursArray != null) {
                        List<OpeningHours> openingHoursList = new ArrayList<>();
                        for (int j = 0; j < hoursArray.length(); j++) {
                            JSONObject hoursObject = hoursArray.getJSONObject(j);
                            openingHoursList.add(parseOpeningHours(hoursObject));
                        }
                        tab.setOpeningHoursList(openingHoursList);
                    }
                    break;
                case radio:
                    // bannerArray and bannerList were declared in the page case. Java case labels
                    // share one block scope, so they are reassigned here with new values instead
                    // of being declared again.
                    bannerArray = tabJson.optJSONArray("banner");
                    bannerList = new ArrayList<>();
                    if (bannerArray != null) {
                        for (int j = 0; j < bannerArray.length(); j++) {
                            JSONObject bannerObject = bannerArray.getJSONObject(j);
                            Banner banner = parseBanner(bannerObject);
                            bannerList.add(banner);
                        }
                    }
                    tab.setBannerList(bannerList);
                    tab.setRadio(parseRadio(tabJson.getJSONObject("radio")));
                    // The Radio is also stored on apps. When several tabs are radio tabs, the last
                    // one in the array is the one kept there.
                    apps.setTabRadio(tab.getRadio());
                    break;
                case form:
                    // Replaces the optional form read earlier with one from the required "form"
                    // key, so a form tab without that key throws.
                    tab.setForm(parseForm(tabJson.getJSONObject("form")));
                    break;
                case link:
                    tab.setLink(tabJson.getString("link"));
                    break;
                case unknown:
                    AdamLog.w(TAG, "content of tab is not supported yet");
                    break;
                default:
                    break;
            }

            // Sub-tabs have inMainMenu false, so they stay out of tabList and are reached only
            // through the ids listed in their group tab.
            if (tab.isInMainMenu()) {
                tabList.add(tab);
            }
            tabListAll.add(tab);
        }
        apps.setTabList(tabList);
        apps.setTabListAll(tabListAll);

        return apps;
    }



    /**
     * Returns null for null input. A missing info or stream becomes "" through optString.
     */
    private Radio parseRadio(JSONObject object) throws JSONException {
        Radio radio = null;
        if (object != null) {
            radio = new Radio();
            radio.setInfo(object.optString("info"));
            radio.setStream(object.optString("stream"));
        }
        return radio;
    }

    /**
     * Returns null for null input. Missing scalars default to 0 or "". multi_response counts as
     * true for any non-zero value, so 2 gives true, unlike flags elsewhere that need exactly 1.
     * The item list is always set, possibly empty.
     */
    private Form parseForm(JSONObject object) throws JSONException {
        Form form = null;
        if (object != null) {
            form = new Form();
            form.setId(object.optInt("id"));
            form.setKey(object.optString("key"));
            form.setName(object.optString("name"));
            form.setSubmitButton(object.optString("submit_button"));
            form.setMultiResponse(object.optInt("multi_response") != 0);
            form.setOnlyOnceText(object.optString("only_once_text"));

            JSONArray array = object.optJSONArray("item");
            List<Form.Item> itemList = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    itemList.add(parseFormItem(array.getJSONObject(i)));
                }
            }
            form.setItemList(itemList);
        }

        return form;
    }

    /**
     * Builds one form field. required and remember are true only for exactly 1. The "type" object
     * is required and throws when missing. The selection list is always set, possibly empty.
     */
    private Form.Item parseFormItem(JSONObject object) throws JSONException {
        Form.Item item = new Form.Item();
        item.setId(object.optInt("id"));
        item.setLabel(object.optString("label"));
        try {
            // valueOf is case-sensitive. A missing display gives "", which has no matching
            // constant, so the field falls back to in_line.
            item.setDisplay(Form.Item.Display.valueOf(object.optString("display")));
        } catch (IllegalArgumentException e) {
            item.setDisplay(Form.Item.Display.in_line);
        }

        try {
            int required = object.optInt("required");
            item.setRequired(required == 1);
        } catch (IllegalArgumentException e) {
            item.setRequired(false);
        }

        try {
            int remember = object.optInt("remember");
            item.setRemember(remember == 1);
        } catch (IllegalArgumentException e) {
            item.setRemember(false);
        }

        item.setType(parseFormItemType(object.getJSONObject("type")));

        JSONArray array = object.optJSONArray("selection");
        List<Form.Selection> selectionList = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                selectionList.add(parseFormSelection(array.getJSONObject(i)));
            }
        }
        item.setSelectionList(selectionList);
        return item;
    }

    /**
     * item_selection is true only for exactly 1. The html type falls back to unknown when the name
     * is missing or matches no constant.
     */
    private Form.Type parseFormItemType(JSONObject object) {
        Form.Type type = new Form.Type();
        type.setId(object.optInt("id"));
        try {
            type.setItemSelection(object.optInt("item_selection") == 1);
        } catch (IllegalArgumentException e) {
            type.setItemSelection(false);
        }

        // The explicit null fallback matters because valueOf(null) throws NullPointerException,
        // which the IllegalArgumentException catch would not handle, so a missing name is mapped
        // to unknown before valueOf is called.
        String name = object.optString("name", null);
        try {
            type.setHtmlType(name == null ? Form.Type.HtmlType.unknown : Form.Type.HtmlType.valueOf(name));
        } catch (IllegalArgumentException e) {
            type.setHtmlType(Form.Type.HtmlType.unknown);
        }


        return type;
    }

    /**
     * A missing id gives 0 and a missing name gives "".
     */
    private Form.Selection parseFormSelection(JSONObject object) {
        Form.Selection selection = new Form.Selection();
        selection.setId(object.optInt("id"));
        selection.setName(object.optString("name"));
        return selection;
    }

    /**
     * Returns null when the tab has no config. A missing display or show_time reads as "" and,
     * like any unrecognised value, logs a warning and becomes unknown. calendar is true for any
     * non-zero value.
     */
    private Tab.Config parseTabConfig(JSONObject tabConfigObject) throws JSONException {
        Tab.Config config = null;
        if (tabConfigObject != null) {
            config = new Tab.Config();
            String display = tabConfigObject.optString("display");
            try {
                config.setDisplay(Tab.Config.Display.valueOf(display));
            } catch (IllegalArgumentException e) {
                AdamLog.w(TAG, "Tab.Config.Display type " + display + " is unknown");
                config.setDisplay(Tab.Config.Display.unknown);
            }
            String showTime = tabConfigObject.optString("show_time");
            try {
                config.setShowTime(Tab.Config.ShowTime.valueOf(showTime));
            } catch (IllegalArgumentException e) {
                AdamLog.w(TAG, "Tab.Config.ShowTime " + showTime + " is unknown");
                config.setShowTime(Tab.Config.ShowTime.unknown);
            }
            config.setCalendar(tabConfigObject.optInt("calendar") != 0);
        }
        return config;
    }


    /**
     * Returns null when the payload has no feedback. Once feedback is present, its "question"
     * array is required. Question types that match no constant are logged and stored as unknown.
     */
    private Feedback parseFeedback(JSONObject feedbackObject) throws JSONException {
        Feedback feedback = null;
        if (feedbackObject != null) {
            feedback = new Feedback();
            feedback.setKey(feedbackObject.optString("key"));
            Feedback.Question question;
            List<Feedback.Question> questionList = new ArrayList<>();
            JSONArray questionArray = feedbackObject.getJSONArray("question");
            for (int i = 0; i < questionArray.length(); i++) {
                JSONObject questionObject = questionArray.getJSONObject(i);
                question = new Feedback.Question();

                question.setId(questionObject.optInt("id"));
                question.setName(questionObject.optString("name"));
                String type = questionObject.optString("type");
                try {
                    question.setType(Feedback.Question.Type.valueOf(type));
                } catch (IllegalArgumentException e) {
                    AdamLog.w(TAG, "Feedback.Question.Type " + type + " is unknown");
                    question.setType(Feedback.Question.Type.unknown);
                }

                questionList.add(question);
            }
            feedback.setQuestionList(questionList);
        }
        return feedback;
    }

    /**
     * All banner fields are optional and default to 0 for numbers and "" for strings.
     */
    private Banner parseBanner(JSONObject bannerObject) throws JSONException {
        Banner banner = new Banner();
        banner.setId(bannerObject.optInt("id"));
        banner.setLink(bannerObject.optString("link"));
        banner.setName(bannerObject.optString("name"));
        banner.setUrl(bannerObject.optString("url"));
        banner.setWidth(bannerObject.optInt("width"));
        banner.setHeight(bannerObject.optInt("height"));
        return banner;
    }

    /**
     * bg_show is true only for exactly 1. The color_schema object and all five of its colour keys
     * are required, and each colour string is passed to ColorSchema exactly as read. bg_img, logo
     * and navigation default to "".
     */
    private Config parseConfig(JSONObject configObject) throws JSONException {
        Config config = new Config();
        int bgShowInt = configObject.optInt("bg_show");
        config.setBgShow(bgShowInt == 1);

        config.setBgImg(configObject.optString("bg_img"));

        config.setLogo(configObject.optString("logo"));
        JSONObject colorSchemaObject = configObject.getJSONObject("color_schema");
        ColorSchema colorSchema;
        colorSchema = new ColorSchema();
        config.setNavigation( configObject.optString("navigation"));
        colorSchema.setBgPrimary(colorSchemaObject.getString("bg_primary"));
        colorSchema.setBgSecondary(colorSchemaObject.getString("bg_secondary"));
        colorSchema.setFontPrimary(colorSchemaObject.getString("font_primary"));
        colorSchema.setFontSecondary(colorSchemaObject.getString("font_secondary"));
        //fonts color for bottom navigation
        colorSchema.setFontNavigation(colorSchemaObject.getString("font_navigation"));
        config.setColorSchema(colorSchema);

        return config;
    }


    /**
     * id and key go through getString, which returns a numeric id as text, so 42 is stored as
     * "42". Both enable flags are required integers, and only 1 gives true. The registration form
     * is null when "form" is absent.
     */
    private Client parseClient(JSONObject clientObject) throws JSONException {
        Client client = new Client();
        client.setId(clientObject.getString("id"));
        client.setKey(clientObject.getString("key"));

        int enable_loginInt = clientObject.getInt("enable_login");
        LOG.print("enable_loginInt " + enable_loginInt);
        if(enable_loginInt==1){
            client.setEnable_login(true);
        } else {
            client.setEnable_login(false);
        }

        int enable_voucherInt = clientObject.getInt("enable_voucher");
        if(enable_voucherInt==1){
            client.setEnable_voucher(true);
        } else {
            client.setEnable_voucher(false);
        }

        if (clientObject.has("form")) {
            client.setRegistrationForm(parseForm(clientObject.getJSONObject("form")));
        } else {
            client.setRegistrationForm(null);
        }
        return client;
    }

    /**
     * Tab type id and name are required. A name with no matching constant becomes unknown through
     * getTabTypeName. The icon is optional, and an icon without "img" gives a null image through
     * parseImage.
     */
    private Tab.Type getTabType(JSONObject tabObject) throws JSONException {
        Tab.Type type = new Tab.Type();
        type.setId(tabObject.getInt("id"));

        type.setName(getTabTypeName(tabObject.getString("name")));
        if (tabObject.has("icon")) {
            type.setIcon(parseImage(tabObject.optJSONObject("icon").optJSONObject("img")));
        }

        return type;
    }

    /**
     * Category ids are stored only when "category" is present. title and the "content" array are
     * required. A missing subtitle reads as "". img is parsed into an Image, while img_url is kept
     * as a separate string.
     */
    private Page parsePage(JSONObject pageObject) throws JSONException {
        Page page = new Page();

        if (pageObject.has("category")) {
            JSONArray categories = pageObject.getJSONArray("category");
            List<Integer> catIntegers = new ArrayList<>();
            for (int i = 0; i < categories.length(); i++) {
                catIntegers.add(categories.getInt(i));
            }

            page.setCategories(catIntegers);
        }
        page.setTitle(pageObject.getString("title"));
        String subtitle = pageObject.optString("subtitle");
        // Only non-empty subtitles go through Html.fromHtml. An empty subtitle is stored as ""
        // directly.
        if(!subtitle.equals("")) {
            page.setSubtitle(Html.fromHtml(subtitle).toString());
        } else {
            page.setSubtitle(subtitle);
        }
        page.setDateFrom(pageObject.optString("date_from"));
        page.setLink(pageObject.optString("link"));
        page.setImage(parseImage(pageObject.optJSONObject("img")));
        page.setImg_url(pageObject.optString("img_url"));
        JSONArray contentArray = pageObject.getJSONArray("content");
        List<Content> contentList = new ArrayList<>();
        for (int i = 0; i < contentArray.length(); i++) {
            JSONObject contentObject = contentArray.getJSONObject(i);
            Content content = parseContent(contentObject);
            contentList.add(content);
        }
        page.setContentList(contentList);


        return page;
    }

    /**
     * Every content field is optional. A missing type reads as "" and becomes Content.Type.unknown
     * with a logged warning.
     */
    private Content parseContent(JSONObject contentObject) throws JSONException {
        Content content = new Content();
        content.setId(contentObject.optInt("id"));
        content.setHtml(contentObject.optString("html"));
        content.setName(contentObject.optString("name"));
        content.setValue(contentObject.optString("value"));
        content.setType(getContentType(contentObject.optString("type")));
        content.setImage(parseImage(contentObject.optJSONObject("img")));

        return content;
    }

    /**
     * smoker is true for any non-zero value, and hour_before defaults to 0. The available day list
     * is set only when its array exists, and each entry in it requires day, from and to.
     */
    private Reservation parseReservation(JSONObject reservationObject) throws JSONException {
        Reservation reservation = new Reservation();
        reservation.setId(reservationObject.optInt("id"));
        reservation.setKey(reservationObject.optString("key"));
        reservation.setSmoker(reservationObject.optInt("smoker") != 0);
        reservation.setPhone(reservationObject.optString("phone"));
        reservation.setHourBefore(reservationObject.optInt("hour_before"));
        reservation.setSuccessfulMessage(reservationObject.optString("successful_message"));

        JSONArray availableDayTimeArray = reservationObject.optJSONArray("available_day_time");
        if (availableDayTimeArray != null) {
            List<Reservation.AvailableDayTime> availableDayTimeList = new ArrayList<>();
            for (int i = 0; i < availableDayTimeArray.length(); i++) {
                JSONObject availableDayTimeObject = availableDayTimeArray.getJSONObject(i);
                Reservation.AvailableDayTime availableDayTime = parseAvailableDayTime(availableDayTimeObject);
                availableDayTime.setDay(availableDayTimeObject.getInt("day"));

                availableDayTime.setFrom(availableDayTimeObject.getString("from"));

                availableDayTime.setTo(availableDayTimeObject.getString("to"));
                availableDayTimeList.add(availableDayTime);
            }
            reservation.setAvailableDayTimeList(availableDayTimeList);
        }

        return reservation;
    }

    /**
     * Returns null for null input. Each flag is true only for exactly 1. The section list is
     * always set, possibly empty.
     */
    private Chat parseChat(JSONObject object) throws JSONException {
        Chat chat = null;
        if (object != null) {
            chat = new Chat();
            chat.setId(object.optInt("id"));
            chat.setKey(object.optString("key"));
            try {
                chat.setNickname(object.optInt("nickname") == 1);
            } catch (IllegalArgumentException e) {
                chat.setNickname(false);
            }
            try {
                chat.setPhoto(object.optInt("photo") == 1);
            } catch (IllegalArgumentException e) {
                chat.setPhoto(false);
            }

            try {
                chat.setIcons(object.optInt("icons") == 1);
            } catch (IllegalArgumentException e) {
                chat.setPhoto(false);
            }

            try {
                chat.setReply(object.optInt("reply") == 1);
            } catch (IllegalArgumentException e) {
                chat.setReply(false);
            }

            try {
                chat.setTitle(object.optInt("title") == 1);
            } catch (IllegalArgumentException e) {
                chat.setTitle(false);
            }

            try {
                chat.setTreeSection(object.optInt("tree_section") == 1);
            } catch (IllegalArgumentException e) {
                chat.setTreeSection(false);
            }

            try {
                chat.setUserSection(object.optInt("user_section") == 1);
            } catch (IllegalArgumentException e) {
                chat.setUserSection(false);
            }

            JSONArray array = object.optJSONArray("section");
            List<Chat.Section> sectionList = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    sectionList.add(parseChatSection(array.getJSONObject(i)));
                }
            }
            chat.setSections(sectionList);
        }

        return chat;
    }

    /**
     * The message list is always set, possibly empty. The icon is parsed only when the "icon" key
     * exists.
     */
    private Chat.Section parseChatSection(JSONObject object) throws JSONException {
        Chat.Section section = new Chat.Section();
        section.setId(object.optInt("id"));
        section.setName(object.optString("name"));

        JSONArray array = object.optJSONArray("message");
        List<Chat.Message> messagesList = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                messagesList.add(parseChatMessage(array.getJSONObject(i)));
            }
        }
        section.setMessages(messagesList);
        if (object.has("icon")) {
            section.setIcon(parseImage(object.optJSONObject("icon").optJSONObject("img")));
        }
        return section;
    }

    /**
     * Nested "message" arrays are parsed into replies by calling this same method, so the reply
     * tree copies the JSON nesting and each nested level adds one stack frame. A message with no
     * replies gets an empty list.
     */
    private Chat.Message parseChatMessage(JSONObject object) throws JSONException {
        Chat.Message message = new Chat.Message();
        message.setId(object.optInt("id"));
        message.setTitle(object.optString("title"));
        message.setNickname(object.optString("nickname"));
        message.setContent(object.optString("content"));
        message.setDateCreate(object.optString("date_create"));
        message.setImage(parseImage(object.optJSONObject("img")));

        JSONArray array = object.optJSONArray("message");
        List<Chat.Message> messagesList = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                messagesList.add(parseChatMessage(array.getJSONObject(i)));
            }
        }
        message.setMessages(messagesList);

        return message;
    }

    /**
     * day must be an integer, while from and to are stored as the strings given. Any of the three
     * missing throws JSONException.
     */
    private Reservation.AvailableDayTime parseAvailableDayTime(JSONObject availableDayTimeObject) throws JSONException {
        Reservation.AvailableDayTime availableDayTime = new Reservation.AvailableDayTime();
        availableDayTime.setDay(availableDayTimeObject.getInt("day"));

        availableDayTime.setFrom(availableDayTimeObject.getString("from"));

        availableDayTime.setTo(availableDayTimeObject.getString("to"));
        return availableDayTime;
    }

    /**
     * Scalar order fields are optional; numbers default to 0 (date and time are read as integers)
     * and strings to "". item_type and authorization become unknown when missing or unrecognised.
     * The delivery method and item lists are set only when their arrays exist.
     */
    private Order parseOrder(JSONObject orderObject) throws JSONException {
        Order order = new Order();
        order.setId(orderObject.optInt("id"));
        order.setEmail(orderObject.optString("email"));
        order.setPhone(orderObject.optString("phone"));
        order.setCount(orderObject.optInt("count"));
        order.setDate(orderObject.optInt("date"));
        order.setTime(orderObject.optInt("time"));
        order.setKey(orderObject.optString("key"));

        order.setItemName(orderObject.optString("item_name"));

        order.setItemType(getOrderItemType(orderObject.optString("item_type")));
        order.setAuthorization(getOrderAuthorization(orderObject.optString("authorization")));

        order.setSuccessfulMessage(orderObject.optString("successful_message"));

        JSONArray deliveryMethodArray = orderObject.optJSONArray("delivery_method");
        if (deliveryMethodArray != null) {
            List<Order.DeliveryMethod> deliveryMethodList = new ArrayList<>();
            for (int i = 0; i < deliveryMethodArray.length(); i++) {
                JSONObject deliveryMethodObject = deliveryMethodArray.getJSONObject(i);
                Order.DeliveryMethod deliveryMethod = parseOrderDeliveryMethod(deliveryMethodObject);
                deliveryMethod.setId(deliveryMethodObject.optInt("id"));
                deliveryMethod.setName(deliveryMethodObject.optString("name"));

                deliveryMethodList.add(deliveryMethod);
            }
            order.setDeliveryMethodList(deliveryMethodList);
        }

        JSONArray itemArray = orderObject.optJSONArray("item");
        if (itemArray != null) {
            List<Order.Item> itemList = new ArrayList<>();
            for (int i = 0; i < itemArray.length(); i++) {
                JSONObject itemObject = itemArray.getJSONObject(i);
                // getOderItem requires id and name, so an item missing either throws and ends the
                // whole order parse.
                Order.Item item = getOderItem(itemObject);
                item.setId(itemObject.optInt("id"));
                item.setName(itemObject.optString("name"));

                itemList.add(item);
            }
            order.setItemList(itemList);
        }
        return order;
    }

    /**
     * Both delivery method fields are optional and default to 0 and "".
     */
    private Order.DeliveryMethod parseOrderDeliveryMethod(JSONObject deliveryObject) throws JSONException {
        Order.DeliveryMethod deliveryMethod = new Order.DeliveryMethod();
        deliveryMethod.setId(deliveryObject.optInt("id"));
        deliveryMethod.setName(deliveryObject.optString("name"));
        return deliveryMethod;
    }

    /**
     * Unlike the delivery method helper, this one reads id and name as required values.
     */
    private Order.Item getOderItem(JSONObject itemObject) throws JSONException {
        Order.Item item = new Order.Item();
        item.setId(itemObject.getInt("id"));
        item.setName(itemObject.getString("name"));
        return item;
    }
    
    

    /**
     * Matches the exact, case-sensitive constant name. An empty or unrecognised value is logged
     * and mapped to unknown.
     */
    private Order.Authorization getOrderAuthorization(String type) {
        Order.Authorization authorization;
        try {
            authorization = Order.Authorization.valueOf(type);
        } catch (IllegalArgumentException e) {
            AdamLog.w(TAG, "Order.Authorization " + type + " is unknown");
            authorization = Order.Authorization.unknown;
        }
        return authorization;
    }

    /**
     * Same fallback as the authorization lookup: a value with no matching constant, including "",
     * is logged and becomes unknown.
     */
    private Order.ItemType getOrderItemType(String type) {
        Order.ItemType itemType;
        try {
            itemType = Order.ItemType.valueOf(type);
        } catch (IllegalArgumentException e) {
            AdamLog.w(TAG, "Order.ItemType " + type + " is unknown");
            itemType = Order.ItemType.unknown;
        }
        return itemType;
    }

    /**
     * Called with optString's result, so a missing type arrives as "" and maps to unknown.
     */
    private Content.Type getContentType(String type) {
        Content.Type contentType;
        try {
            contentType = Content.Type.valueOf(type);
        } catch (IllegalArgumentException e) {
            AdamLog.w(TAG, "Content.Type " + type + " is unknown");
            contentType = Content.Type.unknown;
        }
        return contentType;
    }

    /**
     * A tab type name with no matching constant is logged and becomes unknown, and the switch in
     * getMobileApps handles unknown tabs.
     */
    private Tab.Type.Name getTabTypeName(String type) {
        Tab.Type.Name name;
        try {
            name = Tab.Type.Name.valueOf(type);
        } catch (IllegalArgumentException e) {
            AdamLog.w(TAG, "Content.Type.Name " + type + " is unknown");
            name = Tab.Type.Name.unknown;
        }
        return name;
    }

    /**
     * Returns null when no image object is given. Otherwise it expects the small, medium and full
     * keys each to hold an object. Inside them, height, width and url are optional and default to
     * 0 and "". The three sizes are attached only after all are built.
     */
    private Image parseImage(JSONObject imageObject) throws JSONException {
        Image image = null;
        if (imageObject != null) {
            image = new Image();
            JSONObject sizeObject = imageObject.optJSONObject("small");
            Image.Small small = new Image.Small();
            small.setHeight(sizeObject.optInt("height"));
            small.setWidth((sizeObject.optInt("width")));
            small.setUrl(sizeObject.optString("url"));

            sizeObject = imageObject.optJSONObject("medium");
            Image.Medium medium = new Image.Medium();
            medium.setHeight(sizeObject.optInt("height"));
            medium.setWidth(sizeObject.optInt("width"));
            medium.setUrl(sizeObject.optString("url"));

            sizeObject = imageObject.optJSONObject("full");
            Image.Full full = new Image.Full();
            full.setHeight(sizeObject.optInt("height"));
            full.setWidth(sizeObject.optInt("width"));
            full.setUrl(sizeObject.optString("url"));

            image.setSmall(small);
            image.setMedium(medium);
            image.setFull(full);
        }
        return image;
    }

    /**
     * day and value are both kept as text and default to "" when missing.
     */
    private OpeningHours parseOpeningHours(JSONObject hoursObject) throws JSONException {
        OpeningHours openingHours = new OpeningHours();
        openingHours.setDay(hoursObject.optString("day"));
        openingHours.setValue(hoursObject.optString("value"));
        return openingHours;
    }
}
