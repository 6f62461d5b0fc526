/*
 * Drives the gallery and pager activities under Robolectric through setting a photo as wallpaper
 * and sharing it, and checks the copied bytes, chooser intents and content URIs against the
 * bundled assets. setUp clears FileProvider's cached roots, runs AsyncTask work inline and
 * registers MediaStoreStandIn under the media store authority, so each test starts with no
 * recorded inserts and roots built from its own folders. The static helpers pick a long-press menu
 * item, press dialog buttons, unwrap chooser intents and read whole streams; WebPageTest reuses
 * click. The storage request is expected with request code 2, and the tests answer it by calling
 * onRequestPermissionsResult themselves.
 */
package com.garrevik.app.horse.wallpapers;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IWallpaperManager;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperShareTest {
    /**
     * Expected at index 0 of the permissions the activity requests.
     */
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Asset path relative to the assets folder; in these tests grid cell n shows horse_(n+1).jpg,
     * so cell 0 is this photo.
     */
    static final String PHOTO_1 = "Gallery89242/gallery_0/horse_1.jpg";
    Application app;
    /**
     * Where the tests expect wallpaper copies: wallpaper.jpg first, then wallpaper1.jpg once that
     * name is taken.
     */
    File folder;
    /**
     * JUnit builds a new test instance per test, so each test gets an empty insert record.
     */
    final MediaStoreStandIn mediaStore = new MediaStoreStandIn();

    /** The platform's media store, for the test: it records the files that are inserted. */
    static class MediaStoreStandIn extends ContentProvider {
        /**
         * DATA paths in insert order; an entry's position plus one is the id its insert returned.
         */
        final List<String> inserted = new ArrayList<>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values.getAsString(MediaStore.Images.Media.DATA));
            // The id is the count after adding, so the first insert yields .../1, which the first
            // test expects as the chooser's data.
            return ContentUris.withAppendedId(uri, inserted.size());
        }

        /**
         * The other operations return null, 0 or true and record nothing.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** FileProvider keeps the files folder of the first test that shares; each test has its own. */
    static void forgetSharedFolders() throws Exception {
        // sCache is FileProvider's static map of provider roots; clearing it makes the next URI
        // lookup build its root from the current test's files folder instead of a deleted one.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void setUp() throws Exception {
        forgetSharedFolders();
        // AsyncTask work then runs on the calling thread during execute, so copies exist before
        // the next assertion reads them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Horse Wallpapers");
        // Content resolver calls for the media store authority now reach mediaStore, so inserts
        // are recorded instead of failing.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
    }

    /**
     * Reads in 4096-byte chunks until read returns -1, then closes the stream; an empty stream
     * gives an empty array.
     */
    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static byte[] asset(String path) throws IOException {
        return read(RuntimeEnvironment.getApplication().getAssets().open(path));
    }

    /**
     * setup runs create, start and resume; idling the main looper then runs posted work such as
     * laying out the grid, so cells exist when a test looks them up.
     */
    static Gallery89242 startGallery() {
        Gallery89242 gallery = Robolectric.buildActivity(Gallery89242.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    /** Chooses the item of the given group in the long-press menu of the grid's cell. */
    static void longPressMenu(Gallery89242 gallery, int cell, int group) {
        // Builds the cell's context menu as a long press would; in these tests group 1 sets a
        // wallpaper and group 3 shares.
        ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
        ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(cell).createContextMenu(menu);
        // The first item in the group is chosen; the test fails if the activity does not report it
        // handled.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getGroupId() == group) {
                assertTrue(gallery.onContextItemSelected(item));
                return;
            }
        }
        fail("no item in group " + group);
    }

    static void assertAskedForStorage(Activity activity) {
        // getNextStartedActivity removes what it returns, so after this check a test can assert
        // that nothing else was started.
        assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The same code the tests pass back to onRequestPermissionsResult.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The platform's permission screen
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * The latest dialog must be an AlertDialog; idling afterwards runs what the click posts to the
     * main thread.
     */
    static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The chooser carries the intent it offers in EXTRA_INTENT; the action is checked first so a
     * plain intent fails here.
     */
    static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void setAsWallpaperAsksForStorageThenCopiesThePhotoAndOpensTheChooser() throws Exception {
        Gallery89242 gallery = startGallery();
        longPressMenu(gallery, 0, 1);
        assertAskedForStorage(gallery);
        // The permission screen was already taken by assertAskedForStorage, so null means no copy
        // or chooser started before the answer.
        assertNull(shadowOf(gallery).getNextStartedActivity());

        // Granted in the shadow before the callback so permission checks made while handling it
        // succeed.
        shadowOf(app).grantPermissions(STORAGE);
        gallery.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(asset(PHOTO_1), read(new FileInputStream(new File(folder, "wallpaper.jpg"))));
        Intent setAs = chosen(shadowOf(gallery).getNextStartedActivity());
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        // Id 1 because this is the first insert of the test.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), setAs.getData());
        assertEquals(Arrays.asList(new File(folder, "wallpaper.jpg").getAbsolutePath()), mediaStore.inserted);

        // Granted now: the next copy gets a name of its own
        longPressMenu(gallery, 1, 1);
        // No request this time since storage is granted, and wallpaper.jpg already exists, so the
        // copy of cell 1 goes to wallpaper1.jpg.
        assertArrayEquals(asset("Gallery89242/gallery_0/horse_2.jpg"), read(new FileInputStream(new File(folder, "wallpaper1.jpg"))));
    }

    @Test
    public void aDeniedRequestDoesNothing() {
        Gallery89242 gallery = startGallery();
        longPressMenu(gallery, 0, 1);
        assertAskedForStorage(gallery);
        gallery.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // Denied: nothing is started and no copy is written.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertFalse(new File(folder, "wallpaper.jpg").exists());
    }

    @Test
    public void theRationaleDialogsNegativeButtonAsksNothingAndItsPositiveAsks() {
        Gallery89242 gallery = startGallery();
        // With a rationale due, the long press shows a dialog first instead of requesting at once.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        longPressMenu(gallery, 0, 1);
        click(DialogInterface.BUTTON_NEGATIVE);
        // null means no request was ever made, not merely none since the last check.
        assertNull(shadowOf(gallery).getLastRequestedPermission());

        longPressMenu(gallery, 0, 1);
        click(DialogInterface.BUTTON_POSITIVE);
        assertAskedForStorage(gallery);
    }

    /**
     * The device's wallpaper, for the test: Robolectric's own WallpaperManager shadow needs a class
     * that SDK 35 lacks.
     */
    @Implements(WallpaperManager.class)
    public static class DeviceWallpaper {
        /**
         * Static so the test can read the bytes after the activity's call; holds the last stream
         * passed to setStream.
         */
        static byte[] set;

        @Implementation
        protected void __constructor__(IWallpaperManager service, Context context, Handler handler) {
        }

        @Implementation
        protected int setStream(InputStream stream, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
            set = read(stream);
            // Any value is returned to the caller; 1 is used.
            return 1;
        }
    }

    @Test
    @Config(shadows = DeviceWallpaper.class)
    public void withNoAppForTheChooserThePhotoIsSetDirectlyAndTheChangeIsToasted() throws Exception {
        // Granted before start so no permission request comes between the long press and the
        // wallpaper change.
        shadowOf(app).grantPermissions(STORAGE);
        Gallery89242 gallery = startGallery();
        // An unresolvable intent now fails when started instead of being recorded, which is the
        // case of no app for the chooser.
        shadowOf(app).checkActivities(true);
        longPressMenu(gallery, 2, 1);
        assertArrayEquals(asset("Gallery89242/gallery_0/horse_3.jpg"), DeviceWallpaper.set);
        // The broadcast is sent by hand; idling delivers it so the expected toast is shown.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theGallerySharesAPhotoThatFileAssetProviderServes() throws Exception {
        Gallery89242 gallery = startGallery();
        // Sharing from the grid needs no storage grant: no permission is requested before the
        // chooser.
        longPressMenu(gallery, 0, 3);
        Intent send = chosen(shadowOf(gallery).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The provider's path is the asset path itself.
        assertEquals("content://com.garrevik.app.horse.wallpapers.provider.FileAssetProvider/" + PHOTO_1, stream.toString());

        assertEquals("image/jpeg", app.getContentResolver().getType(stream));
        assertArrayEquals(asset(PHOTO_1), read(app.getContentResolver().openInputStream(stream)));
        Cursor row = app.getContentResolver().query(stream, null, null, null, null);
        assertTrue(row.moveToFirst());
        // The display name is the file name, the last path segment.
        assertEquals("horse_1.jpg", row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(asset(PHOTO_1).length, row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));

        Uri missing = Uri.parse("content://com.garrevik.app.horse.wallpapers.provider.FileAssetProvider/Gallery89242/none.jpg");
        try {
            app.getContentResolver().openInputStream(missing);
            fail();
        } catch (FileNotFoundException e) {
            // A missing asset fails with FileNotFoundException naming the URI.
            assertEquals("Unable to open file: " + missing, e.getMessage());
        }
        Cursor none = app.getContentResolver().query(missing, null, null, null, null);
        assertTrue(none.moveToFirst());
        // A missing asset still gives a row, but without a SIZE column.
        assertEquals(-1, none.getColumnIndex(OpenableColumns.SIZE));
    }

    @Test
    public void thePagerSetsItsPageAsWallpaper() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // PhotoPagerTest.opening(3) opens the page showing horse_4.jpg.
        Gallery89242_Content pager = Robolectric.buildActivity(Gallery89242_Content.class, PhotoPagerTest.opening(3)).setup().get();
        shadowOf(pager).clickMenuItem(R.id.set_as_wallpaper);
        assertArrayEquals(asset("Gallery89242/gallery_0/horse_4.jpg"), read(new FileInputStream(new File(folder, "wallpaper.jpg"))));
        assertEquals(Intent.ACTION_ATTACH_DATA, chosen(shadowOf(pager).getNextStartedActivity()).getAction());
    }

    @Test
    public void thePagerSharesACopyThroughFileProviderWrapperWithAReadGrant() throws Exception {
        // No storage grant here: the pager shares a copy in its own files folder.
        Gallery89242_Content pager = Robolectric.buildActivity(Gallery89242_Content.class, PhotoPagerTest.opening(1)).setup().get();
        shadowOf(pager).clickMenuItem(R.id.share);
        Intent send = chosen(shadowOf(pager).getNextStartedActivity());
        // The read grant lets the receiving app open the URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.garrevik.app.horse.wallpapers.provider", stream.getAuthority());
        // The copy of the page opened with 1, horse_2.jpg, is read back through the content
        // resolver.
        assertArrayEquals(asset("Gallery89242/gallery_0/horse_2.jpg"), read(app.getContentResolver().openInputStream(stream)));

        // With no room for the copy (its folder is a file) nothing is shared and the pager stays
        File files = pager.getFilesDir();
        for (File copy : files.listFiles()) {
            copy.delete();
        }
        // Replacing the folder with a plain file leaves nowhere to write the copy.
        assertTrue(files.delete() && files.createNewFile());
        shadowOf(pager).clickMenuItem(R.id.share);
        // The failed copy starts no chooser.
        assertNull(shadowOf(pager).getNextStartedActivity());
    }
}
