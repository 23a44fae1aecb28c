/*
 * Shared activity base that holds the chosen navigation layout (tabs, drawer or grid) and uses it
 * to decide which container a fragment goes into, how the back stack is treated and how the action
 * bar's home button behaves. It also supplies the MobileApps model, reloading it from the offline
 * cache when the application holds none, and offers alert and yes/no dialog helpers built on
 * AlertDialog.Builder. setUIType should run before replaceFragment or setupActionHomeButton, since
 * both branch on the stored type, which is null until then.
 */
package cz.nordevio.adamviewer.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Window;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.model.ColorSchema;
import cz.nordevio.adamviewer.model.Config;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.parser.JsonParser;
import cz.nordevio.adamviewer.util.LOG;

public class BaseFragmentActivity extends RoboActionBarActivity {
    public static enum UIType {TABS, DRAWER, GRID}
    /**
     * Null until setUIType is called; replaceFragment then falls back to the tab container.
     */
    private UIType type;
    public static final String TAG = BaseFragmentActivity.class.getSimpleName();


    public UIType getUIType(){
        return this.type;
    }
    public void setUIType(UIType type) {
        this.type=type;
    }

    /**
     * Lazily recovers the model: when App holds none, it asks AdamClient to reload the offline
     * cached JSON through the JsonParser and reads App again, so the result is whatever that
     * reload stored there.
     */
    public MobileApps getMobileApps(){
        MobileApps mobileApps = App.getInstance().getMobileApps();
        if (mobileApps==null) {
            LOG.print("MobileApps model is null");
            AdamClient.getInstance().reloadOfflineCachedData(JsonParser.getInstance());
            mobileApps = App.getInstance().getMobileApps();
        }
        return mobileApps;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before any content view is set; it enables the indeterminate progress
        // spinner that fragments toggle with setProgressBarIndeterminateVisibility.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    }
    /**
     * Swaps the visible fragment into the container for the current UI type. A fade is used only
     * when the back stack is empty; later swaps have no transition. With backstack true the
     * transaction is recorded, so back returns to the previous fragment.
     */
    public void replaceFragment(Fragment fragment, String tag, boolean backstack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        } else {
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }
        if(getUIType() == UIType.DRAWER) {
            if (!backstack) {
                // In drawer mode a swap without back stack clears history first. popBackStack is
                // asynchronous, so the entry count stays fixed during the loop and one pop is
                // queued per entry, e.g. three entries queue three pops.
                for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                    fragmentManager.popBackStack();
                }
                LOG.print("all was removed from backstack");
            }
            ft.replace(R.id.drawer_container, fragment, tag);
        }
        else if(getUIType() == UIType.GRID){
            ft.replace(R.id.drawer_container,fragment,tag);
        }
        else if(getUIType() == UIType.TABS){
            ft.replace(R.id.tab_container, fragment, tag);
        }
        else{
            ft.replace(R.id.tab_container, fragment, tag);
        }
        if (backstack)
            ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * In the plain variants the OK button just closes the dialog; an int title or message is a
     * string resource id, a String is shown as given.
     */
    public void showAlertDialog(int title,int message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    public void showAlertDialog(int title,String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }
    public void showAlertDialog(String title,String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }
    /**
     * The listener variants hand the OK click to the caller's listener, which then carries any
     * work tied to confirming.
     */
    public void showAlertDialog(int title,int message,DialogInterface.OnClickListener l){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setNeutralButton("OK", l);
        alertDialog.show();
    }
    public void showAlertDialog(String title,String message,DialogInterface.OnClickListener l){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setNeutralButton("OK",l);
        alertDialog.show();
    }
    public void showAlertDialog(int title,String message,DialogInterface.OnClickListener l){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setNeutralButton("OK",l);
        alertDialog.show();
    }
    /**
     * The positive button runs yesListener and the negative runs noListener; either may be null,
     * in which case the click only closes the dialog.
     */
    public void showYesNoDialog(int title,int message,DialogInterface.OnClickListener yesListener,
                                   DialogInterface.OnClickListener noListener){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("Ano",yesListener);
        alertDialog.setNegativeButton("Ne",noListener);
        alertDialog.show();
    }
    public void showYesNoDialog(String title,int message,DialogInterface.OnClickListener yesListener,
                                   DialogInterface.OnClickListener noListener){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("Ano",yesListener);
        alertDialog.setNegativeButton("Ne", noListener);
        alertDialog.show();
    }
    /**
     * Acts only in tabs mode: the up arrow is shown exactly when fm has back stack entries, e.g.
     * zero entries hides it, one or more shows it.
     */
    public void setupActionHomeButton(FragmentManager fm){
        if(getUIType() == UIType.TABS){
            ActionBar actionBar = getSupportActionBar();
            if (fm.getBackStackEntryCount() == 0)
                actionBar.setDisplayHomeAsUpEnabled(false);
            else
                actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
    /**
     * Tolerates null; cancel(true) also interrupts the background thread if the task is running.
     */
    public void cancelTask(AsyncTask task){
        if (task!=null)
            task.cancel(true);
    }
    /**
     * Styles the bar from config and the application's cached logo, skipping the color or logo
     * when either is null. The type argument is used on its own and does not update the stored UI
     * type. Drawer mode shows the up indicator; tabs and grid hide it but keep home clickable.
     */
    public void setupActionBar(Config config,UIType type){
        ActionBar bar = getSupportActionBar();
        ColorSchema colorSchema = config.getColorSchema();
        Drawable logo = ((App) getApplication()).getLogo();

        if (colorSchema !=null) {
            bar.setBackgroundDrawable(new ColorDrawable(colorSchema.getBgPrimary()));
        }
        if (logo!=null) {
            bar.setLogo(((App) getApplication()).getLogo());
        }
        bar.setDisplayShowTitleEnabled(false);
        if (type == UIType.DRAWER) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);
        }
        if (type == UIType.TABS) {
            bar.setDisplayHomeAsUpEnabled(false);
            bar.setHomeButtonEnabled(true);
        }
        if (type == UIType.GRID) {
            bar.setDisplayHomeAsUpEnabled(false);
            bar.setHomeButtonEnabled(true);
        }
    }
}
