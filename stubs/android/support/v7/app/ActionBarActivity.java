/*
 * Stand-in for appcompat-v7's ActionBarActivity (the library is not served here).
 * A support-v4 FragmentActivity that hands the "support" calls on to the platform:
 * the action bar is the platform one (getActionBar()), window features and the
 * indeterminate progress go to the platform window.
 */
package android.support.v7.app;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

public class ActionBarActivity extends FragmentActivity {

    public ActionBar getSupportActionBar() {
        // Never null; appcompat returns null when the window has no action bar.
        return new ActionBar(getActionBar());
    }

    public boolean supportRequestWindowFeature(int featureId) {
        return requestWindowFeature(featureId);
    }

    public void setSupportProgressBarIndeterminateVisibility(boolean visible) {
        setProgressBarIndeterminateVisibility(visible);
    }

    /**
     * The platform sends layout &lt;fragment&gt; tags to its own fragment manager;
     * support-v4's FragmentActivity handles them in onCreateView(String, Context, AttributeSet).
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if ("fragment".equals(name)) {
            return onCreateView(name, context, attrs);
        }
        return super.onCreateView(parent, name, context, attrs);
    }
}
