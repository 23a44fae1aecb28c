package cz.nordevio.adamviewer.adapter;

import android.content.Context;

/**
 * An adapter which shows menu (as items) for left (right) drawer: the items of NavigationGridMenuAdapter.
 */
public class DrawerAdapter extends NavigationGridMenuAdapter {

    /**
     * Same items and color as NavigationGridMenuAdapter; only the type differs.
     */
    public DrawerAdapter(Context c, int color) {
        super(c, color);
    }
}
