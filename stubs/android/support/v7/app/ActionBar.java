/*
 * Stand-in for appcompat-v7's ActionBar (the library is not served here).
 * Hands every call on to the platform action bar; when the window has none,
 * the calls do nothing (getHeight() answers 0).
 */
package android.support.v7.app;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ActionBar {

    private final android.app.ActionBar bar;

    /**
     * A null platform bar is wrapped rather than returned, so unlike appcompat, where
     * getSupportActionBar() gives null without an action bar, a caller's null check never fires.
     */
    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setBackgroundDrawable(Drawable d) {
        if (bar != null) bar.setBackgroundDrawable(d);
    }

    public void setLogo(Drawable logo) {
        if (bar != null) bar.setLogo(logo);
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        if (bar != null) bar.setDisplayShowTitleEnabled(showTitle);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        if (bar != null) bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        if (bar != null) bar.setHomeButtonEnabled(enabled);
    }

    public void setDisplayShowCustomEnabled(boolean showCustom) {
        if (bar != null) bar.setDisplayShowCustomEnabled(showCustom);
    }

    public void setCustomView(View view, LayoutParams layoutParams) {
        if (bar != null) bar.setCustomView(view, layoutParams);
    }

    public void show() {
        if (bar != null) bar.show();
    }

    public void hide() {
        if (bar != null) bar.hide();
    }

    public int getHeight() {
        return bar != null ? bar.getHeight() : 0;
    }

    public static class LayoutParams extends android.app.ActionBar.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
