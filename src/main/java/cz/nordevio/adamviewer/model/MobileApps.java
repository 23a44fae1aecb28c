/*
 * Holds the whole app definition the viewer shows: its config, client, feedback, languages, tabs
 * and radio, and a flag for an offline load. Tabs are kept in two lists, and getTab looks an id up
 * only in tabListAll, so a tab can be found by id without being in getTabList.
 */
package cz.nordevio.adamviewer.model;

import java.util.List;

public class MobileApps {

    private Config config;
    private Client client;
    private Feedback feedback;
    private List<Language> languageList;
    private List<Tab> tabList;
    private List<Tab> tabListAll;
    private Radio tabRadio;
    private Authentication authentication;
    /**
     * Public and without accessors, so it is set and read directly.
     */
    public boolean loadedOffline;

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public Feedback getFeedback() {
        return feedback;
    }

    public void setFeedback(Feedback feedback) {
        this.feedback = feedback;
    }

    public void setLanguageList(List<Language> languageList) {
        this.languageList = languageList;
    }

    public List<Tab> getTabList() {
        return tabList;
    }

    public void setTabList(List<Tab> tabList) {
        this.tabList = tabList;
    }

    public void setTabListAll(List<Tab> tabListAll) {
        this.tabListAll = tabListAll;
    }

    /**
     * Linear scan that returns the first tab with a matching id, or null when none matches;
     * tabListAll must be set first, as a for-each loop over a null list throws
     * NullPointerException.
     */
    public Tab getTab(int id) {
        for (Tab tab : tabListAll) {
            if (tab.getId() == id) {
                return tab;
            }
        }
        return null;
    }

    public Radio getTabRadio() {
        return tabRadio;
    }

    public void setTabRadio(Radio tabRadio) {
        this.tabRadio = tabRadio;
    }

    public Authentication getAuthentication() {
        return authentication;
    }

    public void setAuthentication(Authentication authentication) {
        this.authentication = authentication;
    }
}
