/*
 * Builds each screen's shared frame in onCreate and routes a subclass's layouts into its content
 * area, with the subclass answering the abstract questions that steer the build. onCreate applies
 * the detail style when isDetailActivity holds, inflates the frame and wraps it in
 * MainActivityBinding, and, when the toolbar is on, inflates the toolbar stub and sets Up from
 * isParentReachable. Only then does it call the subclass hook, whose setContentView(int) calls
 * land in content_frame. An Up press goes through findParentClass, which picks the first loadable
 * parent class name that is not the screen's own class.
 */
package com.garrevik.app.horse.wallpapers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.garrevik.app.horse.wallpapers.databinding.MainActivityBinding;

/**
 * Base of every screen: builds the main frame (drawer, coordinator, toolbar, content area and ad
 * layout) and runs the subclass's setContentView() hook, whose layout goes into the content area.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Tells whether an activity has a parent screen to go Up to.
     */
    public static class NavigationHelper {
        /**
         * True when a class named by the activity's parent class names loads and is not the
         * activity's own class.
         */
        public boolean isParentReachable(Activity activity, String theme) {
            // The activity must be an AndromoActivity, or this cast throws ClassCastException.
            return findParentClass((AndromoActivity) activity) != null;
        }
    }

    protected MainActivityBinding binding;

    /**
     * Tries the names in array order and returns the first that loads and differs from the
     * activity's class; names that fail to load are skipped, and an empty array or no match gives
     * null.
     */
    static Class<?> findParentClass(AndromoActivity activity) {
        for (String name : activity.getParentClassNamesArray()) {
            try {
                Class<?> c = Class.forName(name);
                // A name that resolves to the screen itself is passed over, so Up does not
                // relaunch the same screen.
                if (c != activity.getClass()) {
                    return c;
                }
            } catch (ClassNotFoundException e) {
                // Try the next name
            }
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isDetailActivity()) {
            // The style is applied before any view is inflated, so the frame and toolbar inflated
            // below take its attributes.
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        binding = new MainActivityBinding(null, getLayoutInflater().inflate(R.layout.main_activity, null));
        // super is called here because this class's own setContentView(int) inflates into
        // content_frame, which exists only once this frame is set.
        super.setContentView(binding.getRoot());
        if (isToolbarEnabled()) {
            Toolbar toolbar = (Toolbar) binding.appBarStub.getViewStub().inflate();
            setSupportActionBar(toolbar);
            // The action bar is non-null here because the toolbar was just set as it.
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
        // The subclass hook runs last, after content_frame exists, so its setContentView(int)
        // calls find the content area.
        setContentView();
    }

    @Override
    public void setContentView(int layoutResID) {
        ViewGroup content = (ViewGroup) findViewById(R.id.content_frame);
        // Clearing first means a second call replaces the screen's layout instead of stacking on
        // it.
        content.removeAllViews();
        getLayoutInflater().inflate(layoutResID, content, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (Up) item is handled here, and only when the subclass reports a parent;
        // other items go to the superclass.
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            Intent intent = new Intent(this, findParentClass(this));
            // CLEAR_TOP finishes the screens above an existing parent in the task instead of
            // stacking another copy of it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int resId) {
        // The title is set only when an action bar exists, as when the toolbar was enabled in
        // onCreate.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(resId);
        }
    }

    /**
     * Style laid over the theme for detail screens; subclasses override this to pick another.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    public void onDelayedAdLoad() {
    }

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    /**
     * Fully qualified names of candidate parent screens for Up, tried in order by findParentClass.
     */
    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract void setContentView();
}
