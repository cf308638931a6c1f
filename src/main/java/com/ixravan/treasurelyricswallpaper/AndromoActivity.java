package com.ixravan.treasurelyricswallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * The base of the app's screens: each one sets its own content view and names its parent
 * activities, and the action bar's Up arrow leads to the first parent that exists.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Holds no state, so one instance can serve every screen.
     */
    public static class ParentNavigator {

        /**
         * @return true when the activity names a parent activity class, other than its own, that exists
         */
        public boolean canReachParent(AndromoActivity activity, String style) {
            return parentClass(activity) != null;
        }

        static Class<?> parentClass(AndromoActivity activity) {
            // Names are tried in array order, and the first that loads as an Activity other than
            // this one wins.
            for (String name : activity.getParentClassNamesArray()) {
                try {
                    Class<?> parent = Class.forName(name);
                    // Skipping the activity's own class keeps Up from restarting the screen it is
                    // leaving.
                    if (Activity.class.isAssignableFrom(parent) && parent != activity.getClass()) {
                        return parent;
                    }
                } catch (ClassNotFoundException e) {
                    // not part of this app; try the next name
                }
            }
            // Null when the array is empty or no name qualifies, so Up falls back to the default
            // handling.
            return null;
        }
    }

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract void setContentView();

    public void onDelayedAdLoad() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The arrow follows the subclass's answer, while onOptionsItemSelected looks the
            // parent up again on every tap.
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Class<?> parent = ParentNavigator.parentClass(this);
            if (parent != null) {
                // CLEAR_TOP finishes the screens above an existing parent, and SINGLE_TOP hands
                // that instance the intent instead of creating a second copy.
                startActivity(new Intent(this, parent)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                // Finishing here also drops this screen when the parent was not on the back stack.
                finish();
                return true;
            }
        }
        // Other items, and Home with no parent found, go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing when the theme gives no action bar.
     */
    protected void setToolbarTitle(int titleId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleId);
        }
    }
}
