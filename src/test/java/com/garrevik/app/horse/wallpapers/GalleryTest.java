/*
 * Checks the photo grid screen Gallery89242 under Robolectric: cell count, span count, thumbnail
 * size and colour, the tap that opens the pager, the stale-tag guard in ImageLoadTask and the grid
 * dropping its adapter when detached. The @Before step runs AsyncTask work inline, so each
 * thumbnail is decoded by the time the looper is idled and the assertions read real bitmaps.
 */
package com.garrevik.app.horse.wallpapers;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Expected RGB of the four test photos in grid order; only red, green and blue are compared,
     * so the zero alpha byte plays no part.
     */
    static final int[] COLOURS = {0x8B4513, 0x2E7D32, 0x1565C0, 0xC62828};

    @Before
    public void runLoadsAtOnce() {
        // Runnable::run makes executeOnExecutor run doInBackground on the calling thread;
        // onPostExecute is still posted to the main looper, hence the idle calls.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The colour of an image view's bitmap, within the JPEG's loss. */
    static void assertShowsColour(int expected, ImageView view) {
        // Pixel (5, 5) lies inside the image; each channel may differ by up to 3 to allow for JPEG
        // loss.
        int actual = ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(5, 5);
        // The failure message is the actual pixel in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(actual) - Color.red(expected)) < 4
                && Math.abs(Color.green(actual) - Color.green(expected)) < 4
                && Math.abs(Color.blue(actual) - Color.blue(expected)) < 4);
    }

    static RecyclerView startGrid() {
        Gallery89242 gallery = Robolectric.buildActivity(Gallery89242.class).setup().get();
        // Idling runs the posted layout passes and load results, so cells and their drawables
        // exist before the grid is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) gallery.findViewById(R.id.recycler);
    }

    @Test
    public void showsOneSquareCellPerPhotoInItsThumbnailsColour() {
        RecyclerView grid = startGrid();
        // The grid must be the detaching subclass that the last test relies on.
        assertTrue(grid instanceof DetachingRecyclerView);
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(4, grid.getChildCount());
        // The default 320x470 display: edge min(106, 156), 3 columns rounded up to 4 of 80
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        for (int i = 0; i < 4; i++) {
            ImageView thumbnail = (ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail);
            assertEquals(80, thumbnail.getLayoutParams().width);
            assertEquals(80, thumbnail.getLayoutParams().height);
            assertShowsColour(COLOURS[i], thumbnail);
            // A null tag shows the thumbnail was drawn, since a finished load clears it.
            assertNull(thumbnail.getTag());
        }
    }

    @Test
    public void aTapOnTheThirdCellOpensThePagerOnIt() {
        RecyclerView grid = startGrid();
        // A tap on the third child must start the pager with index_position 2; the default -1
        // would reveal a missing extra.
        grid.getChildAt(2).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Gallery89242_Content.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("index_position", -1));
    }

    @Test
    public void aViewWhoseTagMovedOnKeepsItsImage() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        Drawable shown = new ColorDrawable(Color.BLACK);
        view.setImageDrawable(shown);
        ImageLoadTask task = new ImageLoadTask(view, "Gallery89242/gallery_0/horse_2_thumb.jpg");
        // The task is built for horse_2, but the tag moves to horse_3 before it runs, as when a
        // recycled cell is rebound.
        view.setTag("Gallery89242/gallery_0/horse_3_thumb.jpg");
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        shadowOf(Looper.getMainLooper()).idle();
        // Drawable and tag untouched show that onPostExecute skipped the stale result.
        assertSame(shown, view.getDrawable());
        assertEquals("Gallery89242/gallery_0/horse_3_thumb.jpg", view.getTag());
    }

    @Test
    public void theGridDropsItsAdapterWhenItLeavesTheWindow() {
        RecyclerView grid = startGrid();
        ((ViewGroup) grid.getParent()).removeView(grid);
        // Taking the grid out of its parent detaches it from the window, and the grid then clears
        // its adapter.
        assertNull(grid.getAdapter());
    }
}
