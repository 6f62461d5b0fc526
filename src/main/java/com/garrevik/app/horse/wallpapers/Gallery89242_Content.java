/*
 * Shows the gallery's bundled asset photos in a swipeable pager and lets the user share the
 * current photo, set it as wallpaper, or toggle captions. Each position maps through the
 * photo-files string array to an asset path, which both the pager adapter and the share and
 * wallpaper paths use. Sharing copies the asset into private storage and exposes it through a
 * provider Uri. Setting a wallpaper first passes the storage permission check. It then either
 * streams the asset to WallpaperManager or saves a public copy, registers it in MediaStore and
 * opens an attach-data chooser. The wallpaperPending flag is shared with the receiver registered
 * in onCreate and unregistered in onDestroy, so a success toast follows only changes this screen
 * started.
 */
package com.garrevik.app.horse.wallpapers;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garrevik.app.horse.wallpapers.ads.AdSlots;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery89242_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one helper built in the static block serves every instance of this screen; it is
     * only read by isParentReachable.
     */
    private static AndromoActivity.NavigationHelper navigationHelper;
    /**
     * Created with the instance so that onCreate registers and onDestroy unregisters the same
     * receiver object.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    /**
     * Set just before a direct WallpaperManager stream and cleared on failure or by the receiver,
     * so that the success toast appears once and only for changes started here.
     */
    private boolean wallpaperPending;
    /**
     * Gates the share entries in both menus and makes createShareIntent and createShareChooser
     * return null when false.
     */
    private boolean canShare = true;

    // Captions -- set to true to support captions
    private boolean captionsAvailable = false;
    /**
     * Starting value only; onCreate replaces it with the saved state, which defaults to true when
     * the key is absent.
     */
    private boolean captionsVisible = captionsAvailable;

    // Options
    private boolean useIntentIndex = true;

    // static initialization
    static {
        navigationHelper = new AndromoActivity.NavigationHelper();
    }

    // Image loader passed to each photo fragment
    private ImageLoader imageLoader;

    // Wallpapers
    private boolean canSetWallpaper = !BuildFlags.isWallpaperDisabled();

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;

    int currentPosition = -1;

    /**
     * Maps a pager position to an asset path inside the gallery folder, or returns "" for a
     * position outside the array. For example, if position 0 holds "foal.jpg", the result is
     * "Gallery89242/gallery_0/foal.jpg". Every caller checks the result against "" before opening
     * the asset.
     */
    private String getPhotoPath(int position) {
        String files[] = getResources().getStringArray(R.array.Gallery89242_photo_files);
        if (position >= 0 && position < files.length && files[position] != "") {
            return "Gallery89242/gallery_0/" + files[position];
        }
        return "";
    }

    private Uri saveToPictures(int position, boolean asWallpaper) {
        Uri fileUri = null, destUri = null;
        File destFile;
        String p = "";
        String path = getPhotoPath(position);
        if (path != "") {
            fileUri = Uri.parse(path);
            if (fileUri != null) {
                String fileName = fileUri.getLastPathSegment();
                String extension = fileName.substring(fileName.lastIndexOf("."));
                if (asWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }
                // FROYO and later use the public-directory API; older builds assemble the same
                // Pictures path by hand from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Horse Wallpapers");
                } else {
                    destFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Horse Wallpapers");
                }
                // Creates the folder tree on first save so that uniqueFileName can probe it and
                // the copy has a directory to write into.
                if (!destFile.exists()) {
                    destFile.mkdirs();
                }
                p = destFile.getAbsolutePath();
                if (p != null) {
                    p = uniqueFileName(p, fileName, extension);
                }
                if (p != null) {
                    destUri = Uri.parse(p);
                    if (destUri != null) {
                        destFile = new File(destUri.getPath());
                    } else {
                        destFile = null;
                    }
                } else {
                    destFile = null;
                }
                if (destFile != null) {
                    try {
                        // openFd only works on assets stored uncompressed in the APK. A compressed
                        // asset throws here, and no Uri is returned.
                        copyAssetToFile(getResources().getAssets().openFd(path), destFile);
                        // The scan broadcast lets gallery apps see the file and lets
                        // getMediaStoreUri later find its row by path.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri);
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return null;
                    }
                }
                return destUri;
            }
        }
        return null;
    }

    /**
     * Finds the MediaStore image row whose DATA column equals the file's absolute path and returns
     * the images content Uri with that row's id appended. If no row exists but the file does, it
     * inserts a row holding just the path and returns the insert's Uri. If the file is missing it
     * returns null. The cursor is closed on both branches.
     */
    private static Uri getMediaStoreUri(Context context, File file) {
        String filepath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Images.Media._ID
                },
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{
                        filepath
                }, null
        );
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filepath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private static String uniqueFileName(String dir, String fileName, String extension) {
        String fileName2 = fileName + extension;
        File f = new File(dir, fileName2);
        int i = 0;
        while (f.exists()) {
            i++;
            fileName2 = fileName + i + extension;
            f = new File(dir, fileName2);
        }
        return "file://" + dir + File.separator + fileName2;
    }

    /**
     * Streams the descriptor's bytes into outFile in 8 KB chunks, printing and rethrowing any
     * IOException so that saveToPictures can show its failure toast; both streams are closed in
     * the finally block.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File outFile) throws IOException {
        InputStream is = null;
        OutputStream os = null;

        try {
            is = new BufferedInputStream(afd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(outFile));
            byte[] buffer = new byte[8192];
            int nRead;
            while ((nRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, nRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * OK and Cancel share one listener, so the listener must check the button it is given.
     */
    private void showRationaleDialog(String text, DialogInterface.OnClickListener onClick) {
        new AlertDialog.Builder(this)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, onClick)
                .setNegativeButton(android.R.string.cancel, onClick)
                .create()
                .show();
    }

    /**
     * Swaps the two unpinned detail styles for their pinned counterparts; any other style passes
     * through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int result = super.getDetailOverridesResId();
        if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            result = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
            result = R.style.DetailOverrides_PinnedNoImage;
        }
        return result;
    }

    /**
     * Builds an ACTION_SEND intent for the photo at position. The asset is copied into the app's
     * private files directory and wrapped in a provider Uri, with authority package name plus
     * ".provider", and a read grant. Null is returned when sharing is off, the path is empty, or
     * anything during the copy or Uri lookup throws.
     */
    private Intent createShareIntent(int position) {
        if (canShare) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            String path = getPhotoPath(position);
            if (path != "") {
                // Keeps only the extension, dot included, and prefixes the current time in
                // milliseconds, so a path ending "foal.jpg" becomes "<millis>.jpg" and each share
                // writes a new file.
                String fileName = path.substring(path.lastIndexOf("."));
                fileName = System.currentTimeMillis() + fileName;
                File file = new File(getFilesDir(), fileName);
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = getAssets().open(path);
                    byte[] buffer = new byte[1024];
                    int offset;
                    fos = new FileOutputStream(file);
                    // read returns -1 at end of stream, and the loop stops on any count of zero or
                    // less.
                    while ((offset = is.read(buffer, 0, 1024)) > 0) {
                        fos.write(buffer, 0, offset);
                    }
                    fos.close();
                    is.close();

                    Uri fileUri;
                    String authority = getPackageName() + ".provider";
                    fileUri = FileProviderWrapper.getUriForFile(getApplicationContext(),
                            authority, file);

                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                } catch (Exception e) {
                    // On failure both streams are closed quietly, because the method returns null
                    // whatever happens here.
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException ignored) {
                    }
                    return null;
                }
                return intent;
            }
        }
        return null;
    }

    /**
     * Wraps the share intent in a chooser titled with share_using; a null from createShareIntent
     * passes straight through.
     */
    private Intent createShareChooser(int position) {
        if (canShare) {
            Intent intent = createShareIntent(position);
            if (intent != null) {
                return Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return null;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery89242_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates the decision to the shared navigation helper with the "material" argument.
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The group ids match those added in onCreateContextMenu, 1 for wallpaper and 3 for share, and
     * group 2 is accepted without action. The acted-on photo is the pager's current item, not the
     * view that was long-pressed.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;
        int groupId = item.getGroupId();
        int position = viewPager.getCurrentItem();
        if (position != -1) {
            switch (groupId) {
                case 2:
                    break;
                case 1:
                    if (canSetWallpaper) {
                        checkPermissionThenSetWallpaper();
                    }
                    break;
                case 3:
                    if (canShare) {
                        Intent intent = createShareChooser(position);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery89242_activity_title);
        // Restored state wins, defaulting to visible if the key is absent; a fresh launch uses
        // captionsAvailable.
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean(CAPTION_KEY, true) : captionsAvailable;
        imageLoader = ImageLoader.getInstance(this);
        IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver listens for the whole
        // life of the activity, including while paused.
        registerReceiver(wallpaperReceiver, wallpaperIntentFilter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts a 16 dp gap between pages to pixels; at a density of 2.0 this gives 32 px.
        viewPager.setPageMargin((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        if (useIntentIndex) {
            int slideNumber;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // -1 stands for "no index given" and leaves the pager on its first page.
                slideNumber = extras.getInt("index_position", -1);
            } else {
                slideNumber = -1;
            }
            if (slideNumber != -1) {
                // Jumps without animation so the chosen photo is showing when the screen appears.
                viewPager.setCurrentItem(slideNumber, false);
            }
        }
        AdHelper.loadAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout), AdSlots.CONTENT);
    }

    /**
     * Every entry uses item id 0, so onContextItemSelected tells them apart only by group id, 1
     * for wallpaper and 3 for share.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (canSetWallpaper) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (canShare) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Inflates the photo menu, removes the captions and wallpaper entries when those features are
     * off, and adds a share action pinned to the toolbar with the share icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item;
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsAvailable) {
                menu.removeItem(R.id.captions);
            }
            if (!canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (canShare) {
            item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the same content ad slot into the same layout that onCreate used.
        AdHelper.loadAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout), AdSlots.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Caption toggling flips the flag and applies it to the current page with isUI set to true,
     * then to other live fragments with isUI false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.set_as_wallpaper:
                checkPermissionThenSetWallpaper();
                return true;
            case R.id.captions:
                captionsVisible = !captionsVisible;
                int currentItem = viewPager.getCurrentItem();
                updateFragmentState(currentItem, captionsVisible, true);
                // Only fragments the adapter already holds are updated
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    // The weak references return null for fragments that were destroyed or
                    // collected, and those are skipped; pages built later take captionsVisible
                    // from getItem.
                    WeakReference<Fragment> reference = pagerAdapter.fragmentReferences.get(i);
                    if (reference != null) {
                        fragment = reference.get();
                    }
                    PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
                    if (i != currentItem && photoFragment != null) {
                        photoFragment.setCaptionState(captionsVisible, false);
                    }
                }
                return true;
            case R.id.share:
                Intent intent = createShareChooser(viewPager.getCurrentItem());
                if (intent != null) {
                    startActivity(intent);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The only request code this screen handles itself; any other code goes to the superclass.
     */
    private static final int STORAGE_PERMISSION_REQUEST = 2;
    /**
     * Set before a request so that the rationale dialog's listener, which runs later, requests
     * with the same code.
     */
    private int storagePermissionRequestCode;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case STORAGE_PERMISSION_REQUEST:
                // On a grant the wallpaper comes from the page current at that moment, which may
                // differ from the page shown at request time; a denial does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(viewPager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Sets the current photo as wallpaper at once if write-storage permission is held. Otherwise
     * it asks for the permission, showing a rationale dialog first when the system says one is
     * due, and requests only if OK is pressed. The grant arrives in onRequestPermissionsResult,
     * which resumes the wallpaper step.
     */
    private void checkPermissionThenSetWallpaper() {
        storagePermissionRequestCode = STORAGE_PERMISSION_REQUEST;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showRationaleDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(Gallery89242_Content.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            storagePermissionRequestCode);
                                }
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(Gallery89242_Content.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        STORAGE_PERMISSION_REQUEST);
            }
        } else {
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the same key and default as onCreate before the superclass restores the rest
            // of the state.
            captionsVisible = savedInstanceState.getBoolean(CAPTION_KEY, true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Bundle key under which the caption visibility is saved and restored.
     */
    static final String CAPTION_KEY = "CaptionState";
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean(CAPTION_KEY, captionsVisible);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Ignores positions outside 0 to count minus one. instantiateItem returns the fragment the
     * adapter already holds, or creates one and records it in fragmentReferences.
     */
    private void updateFragmentState(int position, boolean captionsState, boolean isUI) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
            if (fragment != null) {
                fragment.setCaptionState(captionsState, isUI);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe both the page at position and the next one are on screen, so both get the
        // caption state. For example, dragging from page 2 towards page 3 gives position 2 and
        // updates pages 2 and 3; position plus one past the end is dropped by the bounds check.
        updateFragmentState(position, captionsVisible, false);
        updateFragmentState(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageSelected(int position) {
        // Clears the pager's activeItem before the newly selected page receives the caption state.
        viewPager.activeItem = null;
        updateFragmentState(position, captionsVisible, false);
    }

    /**
     * Below Gingerbread, unless WallpaperSupport.prefersChooser() is true, the asset is streamed
     * straight to WallpaperManager and the receiver confirms it. Every other case goes through
     * setPictureAs and a system chooser.
     */
    private void setAsWallpaper(int position) {
        if (canSetWallpaper) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.prefersChooser()) {
                String path = getPhotoPath(position);
                if (path != "") {
                    try {
                        // Set before setStream so that a wallpaper-changed broadcast caused by the
                        // call finds it true; it is reset on IOException so that a later unrelated
                        // change shows no toast.
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(path);
                        WallpaperManager.getInstance(Gallery89242_Content.this).setStream(is);
                        is.close();
                        // Two events are logged: one carries the asset path and one omits it.
                        Analytics.logEvent(getActivityTypeForAnalytics(),
                                "Set as wallpaper", path);
                        Analytics.logEvent(getActivityTypeForAnalytics(),
                                "Set as wallpaper");
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(Gallery89242_Content.this,
                                R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                setPictureAs(position);
            }
        }
    }

    /**
     * Saves a public copy of the photo, named "wallpaper" plus its extension because
     * canSetWallpaper is true here, and resolves its MediaStore content Uri. It then opens an
     * ACTION_ATTACH_DATA chooser with read and write grants. If either the save or the lookup
     * yields null, nothing further happens.
     */
    private void setPictureAs(int position) {
        if (canSetWallpaper) {
            String path = getPhotoPath(position);
            if (path != "") {
                Uri saveUri = saveToPictures(position, canSetWallpaper);
                Uri fileUri = saveUri != null ? getMediaStoreUri(this, new File(saveUri.getPath())) : null;
                if (fileUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(fileUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK starts the chooser in its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Analytics.logEvent(getActivityTypeForAnalytics(),
                            "Set picture as", path);
                    Analytics.logEvent(getActivityTypeForAnalytics(),
                            "Set picture as");
                    try {
                        startActivity(chooser);
                        return;
                    } catch (ActivityNotFoundException e) {
                        // With no app able to handle the chooser, the WallpaperSupport fallback is
                        // shown when available; otherwise the asset is streamed to
                        // WallpaperManager as in setAsWallpaper.
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.showFallback(this);
                            return;
                        }
                        // Otherwise set the wallpaper directly through WallpaperManager
                        try {
                            if (path != "") {
                                try {
                                    wallpaperPending = true;
                                    InputStream is = getResources().getAssets().open(path);
                                    WallpaperManager.getInstance(Gallery89242_Content.this).setStream(is);
                                    is.close();
                                    String activityType = getActivityTypeForAnalytics();
                                    Analytics.logEvent(activityType,
                                            "Set as wallpaper", path);
                                    Analytics.logEvent(activityType,
                                            "Set as wallpaper");
                                } catch (IOException ioe) {
                                    wallpaperPending = false;
                                    Toast.makeText(Gallery89242_Content.this,
                                            R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException npe) { }
                    }
                }
            }
        }
    }

    /**
     * Supplies one PhotoViewerFragment per entry in the photo-files array.
     * FragmentStatePagerAdapter destroys fragments that are far from the current page, so
     * fragmentReferences keeps a weak reference per position. These references let the activity
     * reach live fragments without keeping them in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        Map<Integer, WeakReference<Fragment>> fragmentReferences = new HashMap<>();

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The reference is cleared but its map entry is kept, so later lookups of that
            // position return a reference whose get() is null.
            WeakReference<Fragment> old = fragmentReferences.get(position);
            if(old != null) {
                old.clear();
            }
        }

        @Override
        public int getCount() {
            // The page count equals the number of file entries. getItem indexes the titles and
            // captions arrays with the same position, so they need at least that many entries.
            return getResources().getStringArray(R.array.Gallery89242_photo_files).length;
        }

        @Override
        public Fragment getItem(int position) {
            Resources res = getResources();

            if (res != null) {
                String files[] = res.getStringArray(R.array.Gallery89242_photo_files);
                String titles[] = res.getStringArray(R.array.Gallery89242_photo_titles);
                String captions[] = res.getStringArray(R.array.Gallery89242_photo_captions);

                if (files != null && titles != null && captions != null) {
                    // Each fragment receives the full asset path, its title and caption, the
                    // caption visibility at creation time, and the shared image loader.
                    return PhotoViewerFragment.newInstance(
                            "Gallery89242/gallery_0/" + files[position], titles[position], captions[position], captionsVisible, imageLoader);
                } else
                    return null;
            } else
                return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment it already holds or a new one from getItem;
            // either way it replaces the previous reference for that position.
            Object result = super.instantiateItem(container, position);
            if (result != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) result;
                WeakReference<Fragment> old = fragmentReferences.get(position);
                if (old != null) {
                    old.clear();
                }
                fragmentReferences.put(position, new WeakReference<Fragment>(fragment));
            }

            return result;
        }

    }

    @Override
    protected void setContentView() {
        // The photo_main layout must provide the pager and contentAdLayout views that onCreate
        // looks up.
        setContentView(R.layout.photo_main);
    }

    /**
     * Shows the success toast only while a direct wallpaper set is pending, then clears the flag
     * so that one request produces one toast.
     */
    final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
