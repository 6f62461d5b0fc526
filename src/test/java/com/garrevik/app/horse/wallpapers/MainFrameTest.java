/*
 * Checks that the frame built by AndromoActivity holds the binding's views and each screen's
 * layout, and that Up is offered only where a parent exists. The gallery shows no Up; the pager
 * and the web page both go Up to the gallery with CLEAR_TOP set.
 */
package com.garrevik.app.horse.wallpapers;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainFrameTest {
    static boolean offersUp(AppCompatActivity activity) {
        // Up shows when DISPLAY_HOME_AS_UP is set, which setDisplayHomeAsUpEnabled(true) does in
        // AndromoActivity.onCreate.
        return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    static void assertUpOpensTheGallery(AndromoActivity activity) {
        assertTrue(offersUp(activity));
        // clickMenuItem sends android.R.id.home through onOptionsItemSelected, which returns true
        // when it handled Up.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        Intent up = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery89242.class.getName(), up.getComponent().getClassName());
        // The flag shows the intent came from AndromoActivity's Up path.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void theGalleryIsBuiltInTheFrameAndOffersNoUp() {
        Gallery89242 gallery = Robolectric.buildActivity(Gallery89242.class).setup().get();
        assertEquals("Horse Wallpapers", gallery.getSupportActionBar().getTitle());
        assertEquals(false, offersUp(gallery));
        // The binding reads the frame's views, and the screen's layout sits in its content area
        assertTrue(gallery.binding.appBarStub.isInflated());
        assertEquals(gallery.findViewById(R.id.contentAdLayout), gallery.binding.contentAdLayout);
        assertNull(gallery.binding.coordinatorLayout.getTag());
        View grid = gallery.findViewById(R.id.recycler);
        // The grid's direct parent is content_frame because setContentView(int) inflates into it.
        assertEquals(R.id.content_frame, ((View) grid.getParent()).getId());
        // The coordinator must be the drawer's first child in the frame.
        assertEquals(gallery.binding.coordinatorLayout, gallery.binding.drawerLayout.getChildAt(0));
    }

    @Test
    public void thePagerOffersUpToTheGallery() {
        assertUpOpensTheGallery(Robolectric.buildActivity(Gallery89242_Content.class).setup().get());
    }

    @Test
    public void theWebPageOffersUpToTheGallery() {
        assertUpOpensTheGallery(Robolectric.buildActivity(Website653838.class).setup().get());
    }
}
