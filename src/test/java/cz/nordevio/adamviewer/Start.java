package cz.nordevio.adamviewer;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import org.junit.Test;

import cz.nordevio.adamviewer.activity.MainActivity;

/**
 * The start command (README): the stand-in server and the launcher, followed to the main screen, which is printed.
 */
public class Start extends AppRun {

    @Test
    public void start() throws Exception {
        MainActivity main = startApp();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        System.out.println("== tabs:");
        for (int i = 0; i < pager.getAdapter().getCount(); i++)
            System.out.println("  " + pager.getAdapter().getPageTitle(i));
        // FragmentPagerAdapter tags each page's fragment "android:switcher:" plus the pager id and
        // the position, so ":0" finds the first tab's fragment once the pager has created it.
        Fragment first = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        System.out.println("== first tab:");
        for (String text : texts(first.getView()))
            System.out.println("  " + text);
    }
}
