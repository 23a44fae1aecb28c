/*
 * Turns the tab list of a MobileApps model into arrays of tab names and icon URLs that line up
 * index for index, and looks up a tab by exact name.
 */
package cz.nordevio.adamviewer.util;

import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;

import java.util.List;

public class AdamUtils {

    /**
     * One name per tab in list order, so slot i here matches slot i of getTabIcons for the same
     * MobileApps.
     */
    public static String[] getTabTitle(MobileApps mobileApps) {

        List<Tab> tabList = mobileApps.getTabList();
        String[] tabTitle = new String[tabList.size()];

        for (int i = 0; i < tabList.size(); i++) {
            tabTitle[i] = tabList.get(i).getName();

        }

        return tabTitle;
    }

    /**
     * The array is sized to the tab count even when icons are missing, so slot i still lines up
     * with tab i.
     */
    public static String[] getTabIcons(MobileApps mobileApps) {
        List<Tab> tabList = mobileApps.getTabList();
        String[] tabIcon = new String[tabList.size()];

        for (int i = 0; i < tabList.size(); i++) {
            // a tab type without an icon gets none
            if (tabList.get(i).getType().getIcon() != null)
                tabIcon[i] = tabList.get(i).getType().getIcon().getFull().getUrl();
        }
        return tabIcon;
    }

    /**
     * Returns the first tab whose name equals tabName exactly (case-sensitive), or null when no
     * tab matches or the list is empty; a null tabName matches nothing.
     */
    public static Tab checkIfTabWithThisNameExist(String tabName, List<Tab> tabList) {
        Tab foundTab = null;
        for (Tab tab : tabList) {
            if (tab.getName().equals(tabName)) {
                foundTab = tab;
                break;
            }
        }
        return foundTab;
    }
}
