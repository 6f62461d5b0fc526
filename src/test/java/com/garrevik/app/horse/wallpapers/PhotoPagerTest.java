/*
 * Drives the photo pager screen Gallery89242_Content: opening on a given index or the first,
 * paging, the options menu, caption toggling and its survival across recreation, and the
 * long-press menu that shares or saves a photo. Pages are read through the pager adapter's held
 * fragment references after idling the main looper, and AsyncTask work runs inline, so each photo
 * is decoded by then. The share and wallpaper test leans on helpers in WallpaperShareTest to reset
 * shared folders, register a media store provider, take the chosen intent and read bytes.
 */
package com.garrevik.app.horse.wallpapers;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoPagerTest {
    @Before
    public void runLoadsAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * The pager reads its start page from index_position; opening(1) starts on the second photo.
     */
    static Intent opening(int index) {
        return new Intent(RuntimeEnvironment.getApplication(), Gallery89242_Content.class)
                .putExtra("index_position", index);
    }

    static View page(Gallery89242_Content pager, int position) {
        // Idling first lets pending page creation and image results land before the page's view is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return pager.pagerAdapter.fragmentReferences.get(position).get().getView();
    }

    static String title(View page) {
        return ((TextView) page.findViewById(R.id.photo_title)).getText().toString();
    }

    static int captionVisibility(View page) {
        return page.findViewById(R.id.caption_panel).getVisibility();
    }

    @Test
    public void opensOnTheGivenPhotoAndSwipesToTheNext() {
        Gallery89242_Content pager = Robolectric.buildActivity(Gallery89242_Content.class, opening(1)).setup().get();
        // Current item 1 shows the extra was honoured.
        assertEquals(1, pager.viewPager.getCurrentItem());
        View shown = page(pager, 1);
        assertEquals("Meadow", title(shown));
        assertEquals("Horses on a green meadow", ((TextView) shown.findViewById(R.id.photo_caption)).getText().toString());
        // The photo shown must match the second colour in COLOURS, like the second thumbnail in
        // the grid.
        GalleryTest.assertShowsColour(GalleryTest.COLOURS[1], (ImageView) shown.findViewById(R.id.photo));

        pager.viewPager.setCurrentItem(2, true);
        assertEquals("Sky", title(page(pager, 2)));
        GalleryTest.assertShowsColour(GalleryTest.COLOURS[2], (ImageView) page(pager, 2).findViewById(R.id.photo));
    }

    @Test
    public void withNoIndexOpensOnTheFirstPhoto() {
        // With no index_position extra the pager starts at 0.
        Gallery89242_Content pager = Robolectric.buildActivity(Gallery89242_Content.class).setup().get();
        assertEquals(0, pager.viewPager.getCurrentItem());
        assertEquals("Chestnut", title(page(pager, 0)));
    }

    @Test
    public void theOptionsMenuOffersWallpaperAndShareButNoCaptions() {
        Gallery89242_Content pager = Robolectric.buildActivity(Gallery89242_Content.class, opening(0)).setup().get();
        Menu menu = new MenuBuilder(pager);
        // The menu is built on a MenuBuilder through onCreateOptionsMenu, so its items can be
        // inspected without a window.
        pager.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.captions));
        assertEquals("Set as wallpaper", menu.findItem(R.id.set_as_wallpaper).getTitle().toString());
        assertEquals("Share", menu.findItem(R.id.share).getTitle().toString());
        assertNotNull(menu.findItem(R.id.share).getIcon());
    }

    @Test
    public void theCaptionsItemFlipsEveryHeldPageAndItsStateSurvivesRecreation() {
        ActivityController<Gallery89242_Content> controller =
                Robolectric.buildActivity(Gallery89242_Content.class, opening(1)).setup();
        Gallery89242_Content pager = controller.get();
        // Opening at 1 holds pages 0 to 2, one on each side, and all start with captions hidden.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, captionVisibility(page(pager, i)));
        }
        // clickMenuItem delivers an item with this id straight to the activity, so it works even
        // though the options menu offers no captions item.
        shadowOf(pager).clickMenuItem(R.id.captions);
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, captionVisibility(page(pager, i)));
        }

        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // The saved bundle must carry the caption state under CaptionState.
        assertEquals(true, saved.getBoolean("CaptionState"));
        Gallery89242_Content recreated =
                Robolectric.buildActivity(Gallery89242_Content.class, opening(1)).setup(saved).get();
        // Page 3 was not held before: the recreated activity builds it with the restored state
        recreated.viewPager.setCurrentItem(3, false);
        assertEquals(View.VISIBLE, captionVisibility(page(recreated, 3)));
    }

    /** Long-presses the photo shown and chooses the given item of the menu that opens. */
    static void longPressPhoto(Gallery89242_Content pager, String choice) {
        // The context menu that PhotoViewerFragment registered on the photo opens, and the test
        // reads it as the latest AlertDialog.
        assertTrue(page(pager, pager.viewPager.getCurrentItem()).findViewById(R.id.photo).performLongClick());
        // Each item in the dialog's list adapter is a MenuItem.
        ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            offered.add(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString());
        }
        // Exactly these two items, in this order, must be offered.
        assertEquals(Arrays.asList("Set as wallpaper", "Share"), offered);
        // The item is clicked by its position in the offered list.
        menu.performItemClick(null, offered.indexOf(choice), 0);
        // Idling lets the chosen action's posted work finish before the results are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLongPressOnThePhotoSharesOrSetsThePageShown() throws Exception {
        // Shared folders from earlier tests are forgotten so this test starts without them.
        WallpaperShareTest.forgetSharedFolders();
        // A provider from WallpaperShareTest is registered under the MediaStore authority, so
        // calls to that authority reach it.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new WallpaperShareTest.MediaStoreStandIn());
        Gallery89242_Content pager = Robolectric.buildActivity(Gallery89242_Content.class, opening(1)).setup().get();
        longPressPhoto(pager, "Share");
        // WallpaperShareTest.chosen gives the send intent whose stream is checked below.
        Intent send = WallpaperShareTest.chosen(shadowOf(pager).getNextStartedActivity());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream uri must come from the app's own provider authority.
        assertEquals("com.garrevik.app.horse.wallpapers.provider", stream.getAuthority());
        // The shared bytes must equal page 1's asset, horse_2.jpg.
        assertArrayEquals(WallpaperShareTest.asset("Gallery89242/gallery_0/horse_2.jpg"), WallpaperShareTest.read(pager.getContentResolver().openInputStream(stream)));

        // Storage permission is granted only for the wallpaper step, which writes to public
        // storage.
        shadowOf(pager.getApplication()).grantPermissions(WallpaperShareTest.STORAGE);
        pager.viewPager.setCurrentItem(2, true);
        longPressPhoto(pager, "Set as wallpaper");
        // Setting page 2 as wallpaper must copy horse_3.jpg to wallpaper.jpg in the Horse
        // Wallpapers folder under public Pictures.
        File copy = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Horse Wallpapers"), "wallpaper.jpg");
        assertArrayEquals(WallpaperShareTest.asset("Gallery89242/gallery_0/horse_3.jpg"), WallpaperShareTest.read(new FileInputStream(copy)));
    }
}
