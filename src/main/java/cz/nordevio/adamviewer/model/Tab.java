/*
 * Describes one tab of the app: its id, name, type, whether it sits in the main menu, and content
 * for its kind such as pages, HTML, opening hours, a reservation, chat, order, radio, form or
 * link. A tab can also list other tabs by id in tabList, which MobileApps.getTab resolves. Type
 * carries the kind as a Name enum with an icon, and the nested Config holds display, time and
 * calendar options for the tab.
 */
package cz.nordevio.adamviewer.model;

import java.util.ArrayList;
import java.util.List;

public class Tab {

    private int id;
    private String name;
    private Type type;
    private boolean inMainMenu;
    /**
     * Ids of other tabs, not Tab objects; there is no default list, so it stays null until set.
     */
    private List<Integer> tabList;
    private Form form;
    /**
     * Inside Tab this type resolves to the nested Tab.Config below, not to the package-level
     * Config that MobileApps holds.
     */
    private Config config;
    /**
     * Only bannerList starts as an empty list; every other list stays null until its setter runs.
     */
    private List<Banner> bannerList = new ArrayList<>();
    private List<CategoryPage> categories;
    private List<Page> pageList;
    private List<Content> contentList;
    private List<OpeningHours> openingHoursList;
    private String html;
    private Reservation reservation;
    private Chat chat;
    private Order order;
    private Radio radio;
    private String link;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public boolean isInMainMenu() {
        return inMainMenu;
    }

    public void setInMainMenu(boolean inMainMenu) {
        this.inMainMenu = inMainMenu;
    }

    public List<Integer> getTabList() {
        return tabList;
    }

    public void setTabList(List<Integer> tabList) {
        this.tabList = tabList;
    }

    /**
     * Appends to the list passed to setTabList, so that list must be set and modifiable first; on
     * a null list this throws NullPointerException.
     */
    public void addTabToList(int tabId) {
        tabList.add(tabId);
    }

    public Form getForm() {
        return form;
    }

    public void setForm(Form form) {
        this.form = form;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public List<Banner> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<Banner> bannerList) {
        this.bannerList = bannerList;
    }

    public List<CategoryPage> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoryPage> categories) {
        this.categories = categories;
    }

    public List<Page> getPageList() {
        return pageList;
    }

    public void setPageList(List<Page> pageList) {
        this.pageList = pageList;
    }

    public List<Content> getContentList() {
        return contentList;
    }

    public void setContentList(List<Content> contentList) {
        this.contentList = contentList;
    }

    public List<OpeningHours> getOpeningHoursList() {
        return openingHoursList;
    }

    public void setOpeningHoursList(List<OpeningHours> openingHoursList) {
        this.openingHoursList = openingHoursList;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public Reservation getReservation() {
        return reservation;
    }

    public void setReservation(Reservation reservation) {
        this.reservation = reservation;
    }

    public Chat getChat() {
        return chat;
    }

    public void setChat(Chat chat) {
        this.chat = chat;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public Radio getRadio() {
        return radio;
    }

    public void setRadio(Radio radio) {
        this.radio = radio;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Kind of a tab: a numeric id, a Name from the enum below and an icon image.
     */
    public static class Type {
        private int id;
        private Name name;
        private Image icon;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public Name getName() {
            return name;
        }

        public void setName(Name name) {
            this.name = name;
        }

        public Image getIcon() {
            return icon;
        }

        public void setIcon(Image icon) {
            this.icon = icon;
        }

        public enum Name {
            /**
             * Besides the named kinds, unknown is one more value, so code that switches on Name
             * must handle it too.
             */
            page, html, webview, photo, reservation, chat, order, contact, radio, form, link, tabList, uni, unknown
        }
    }

    /**
     * Per-tab options: a display style, a show-time mode and a calendar flag; each of the two
     * enums ends in unknown next to its named values.
     */
    public static class Config {
        private Display display;
        private ShowTime showTime;
        private boolean calendar;

        public Display getDisplay() {
            return display;
        }

        public void setDisplay(Display display) {
            this.display = display;
        }

        public ShowTime getShowTime() {
            return showTime;
        }

        public void setShowTime(ShowTime showTime) {
            this.showTime = showTime;
        }

        public boolean isCalendar() {
            return calendar;
        }

        public void setCalendar(boolean calendar) {
            this.calendar = calendar;
        }

        public enum Display {
            list, image_list, modern_list, blog, unknown
        }

        public enum ShowTime {
            date, no, unknown
        }
    }
}
