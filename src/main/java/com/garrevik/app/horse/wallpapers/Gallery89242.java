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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery89242 extends AndromoActivity implements IndexListener {

    private static boolean allowShare = true;
    /**
     * These are static so the static nested holder classes can read them when building click
     * handlers and menus.
     */
    private static boolean allowWallpaper = !BuildFlags.isWallpaperDisabled();
    // This boolean get set to true when wallpaper change via "load stream" is pending and
    // set to false after we received the resulting wallpaper change event
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    protected RecyclerView.LayoutManager layoutManager;
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid layout, 0 a single-column list. Any other value also gives the list.
     */
    private int layoutMode = 1;

    /**
     * Stores an instance of NavigationHelper.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
    // Reflects the grid view settings. -1 means they have not been read from the settings yet.
    int gridSetting = -1;

    // Stores this activity's instance of the GridView
    protected RecyclerView recyclerView;

    // Adapter supplying the thumbnails to the grid
    PhotoAdapter adapter;

    // An integer to keep track of the currently assigned position
    // (necessary for wallpaper stream callback)
    private int pendingItemPosition;

    // For use with permission requests
    int permissionRequestCode;

    private Uri copyPhotoToPictures(int position, boolean asWallpaper) {
        String path = getPhotoPath(position);
        if (path == "") {
            return null;
        }

        Uri sourceUri = Uri.parse(path);
        if (sourceUri == null) {
            return null;
        }
        // Extract the image file name
        String fileName = sourceUri.getLastPathSegment();
        String extension = fileName.substring(fileName.lastIndexOf("."));
        if (asWallpaper) {
            if (fileName == null || "".equals(fileName)) {
                fileName = "wallpaper";
                extension = ".jpg";
            } else {
                // The extension keeps its leading dot, so "horse.png" gives ".png". For a set-as
                // copy only the extension survives, and the name is always "wallpaper".
                extension = fileName.substring(fileName.lastIndexOf("."));
                fileName = "wallpaper";
            }
        } else {
            // Prepare a file name if we have none (unlikely)
            if (fileName == null || "".equals(fileName)) {
                fileName = "image";
                extension = ".jpg";
            }
        }

        File targetDirectory = null;
        // getExternalStoragePublicDirectory exists only from API 8. Older builds assemble the same
        // Pictures/Horse Wallpapers path by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            targetDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    File.separator + "Horse Wallpapers");
        }
        else {
            targetDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                    + File.separator + "Horse Wallpapers");
        }

        if (!targetDirectory.exists()) {
            targetDirectory.mkdirs();
        }

        String targetUriString = targetDirectory.getAbsolutePath();
        if (targetUriString != null) {
            targetUriString = uniqueFileName(targetUriString, fileName, extension);
        }
        Uri targetUri = targetUriString != null ? Uri.parse(targetUriString) : null;

        File targetFile = null;
        if(targetUri!= null) {
            targetFile = new File(targetUri.getPath());
        }

        if(targetFile != null) {
            try {
                // Copy the file from its asset location to its target
                AssetFileDescriptor fileDescriptor = getResources().getAssets().openFd(path);
                copyAssetToFile(fileDescriptor, targetFile);
                // Make the android MediaScanner aware of the added file
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                return null;
            }
        }
        // The URI is null when the copy failed or no target path could be formed.
        return targetUri;
    }

    /**
     * Returns a suitable content URI for the given file.
     */
    private static Uri getMediaUri(Context context, File f) {
        Uri imageUri;

        String[] projection = { MediaStore.Images.Media._ID };
        String selection = MediaStore.Images.Media.DATA + "=? ";
        String[] selectionArgs = new String[] { f.getAbsolutePath() };

        Cursor c = context.getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);

        if (c != null && c.moveToFirst()) {
            int idIndex = c.getColumnIndex(MediaStore.MediaColumns._ID);
            int id = c.getInt(idIndex);
            c.close();
            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            return imageUri;
        }
        if (c != null) {
            c.close();
        }

        if (f.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, f.getAbsolutePath());
            imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            return imageUri;
        }

        return null;
    }

    static private String uniqueFileName(String basePath, String baseName, String extension) {
        String fileName = baseName + extension;
        File file = new File(basePath, fileName);

        // This tries baseName + extension first, then appends 1, 2, 3 and so on until no file with
        // that name exists. For example: wallpaper.jpg, wallpaper1.jpg, wallpaper2.jpg.
        for (int index = 0; file.exists(); ) {
            fileName = baseName + (++index) + extension;
            file = new File(basePath, fileName);
        }
        return "file://" + basePath + File.separator + fileName;
    }

    /**
     * Both streams are closed in finally, input first. Any IOException from copying or closing is
     * logged and then rethrown to the caller.
     */
    static private void copyAssetToFile(AssetFileDescriptor afd, File fileToWriteTo) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new BufferedInputStream(afd.createInputStream());
            byte[] buffer = new byte[8192];
            outputStream = new BufferedOutputStream(new FileOutputStream(fileToWriteTo));

            // read returns -1 at end of stream. Only the bytes actually read are written on each
            // pass.
            for (int length = 0; (length = inputStream.read(buffer)) != -1; ) {
                outputStream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Returns the asset path for the full-size version of the specified photo
     */
    private String getPhotoPath(int position) {
        String photo = "";
        // Grid positions index this array of full-size files, while the adapter draws thumbnails
        // from the photo_index_files array. Both arrays must have the same length and order, or a
        // tap opens a different photo. The position must also be within range of this array.
        String[] photoFiles = this.getResources().getStringArray(R.array.Gallery89242_photo_files);

        if (photoFiles[position] != "") {
            // The result is an asset-relative path under "Gallery89242/gallery_0/". The same
            // prefix is used for thumbnails in onBindViewHolder.
            photo = photo + "Gallery89242/gallery_0/" + photoFiles[position];
        }
        return photo;
    }

    /**
     * Helper routine that lets the user set the picture as wallpaper / picture
     *
     * @param position The index of the picture
     */
    private void setAsWallpaper(int position) {
        if (allowWallpaper) {
            // The direct WallpaperManager.setStream path is used only below API 9 and only when
            // the chooser is not preferred. Every other case goes through the "set picture as"
            // chooser.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.prefersChooser()) {
                // Get the asset path
                String path = getPhotoPath(position);
                if (path != "") {
                    try {
                        // Keep track of wallpaper set event to avoid premature toast
                        wallpaperPending = true;
                        // Set the wallpaper from the full-size version of the photo
                        InputStream stream = this.getResources().getAssets().open(path);
                        WallpaperManager.getInstance(this).setStream(stream);
                        stream.close();
                        // Trigger an analytics message to report about this user action
                        Analytics.logEvent("Photo", "Set as wallpaper", path);
                        Analytics.logEvent("Photo", "Set as wallpaper");
                    } catch (IOException e) {
                        // The flag is cleared on failure. Otherwise a later wallpaper change made
                        // elsewhere would show the success toast.
                        wallpaperPending = false;
                        // Display a "wallpaper set failure" toast
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // Android >= 2.3 or chooser preferred -> Show a "set picture as" dialog

                showSetAsChooser(position);
            }
        }
    }

    /*
     * Helper routine that lets the user pick an application to set the picture with ("set picture as").
     *
     * @param position The index of the picture
     */
    private void showSetAsChooser(int position) {
        if (allowWallpaper) {
            // Get the asset path
            String path = getPhotoPath(position);
            if (path != "") {
                // Copy file to Pictures folder
                Uri imageUri = copyPhotoToPictures(position, allowWallpaper);
                // Prepare share intent
                Uri fileUri = imageUri != null ? getMediaUri(this, new File(imageUri.getPath())) : null;
                if (fileUri != null) {
                    Intent intentSetAs = new Intent(Intent.ACTION_ATTACH_DATA);
                    intentSetAs.setDataAndType(fileUri, "image/*");
                    intentSetAs.putExtra("mimeType", "image/*");
                    // These grants let the app picked in the chooser open the MediaStore content
                    // URI without holding storage permission itself.
                    intentSetAs.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent shareIntent = Intent.createChooser(intentSetAs,
                            getString(R.string.set_as_chooser_title));
                    // NEW_TASK is added so the chosen app starts in its own task.
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Trigger an analytics message to report about this user action
                    Analytics.logEvent("Photo", "Set picture as", path);
                    Analytics.logEvent("Photo", "Set picture as");

                    try {
                        startActivity(shareIntent);
                    } catch (ActivityNotFoundException e) {
                        // No app can handle the "set picture as" share intent. Let the user at least set the image as wallpaper.

                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.showFallback(this);
                        } else {
                            try {
                                String path2 = getPhotoPath(position);
                                if (path2 != "") {
                                    try {
                                        // Keep track of wallpaper set event to avoid premature toast
                                        wallpaperPending = true;
                                        // Set the wallpaper from the full-size version of the photo
                                        InputStream stream = this.getResources().getAssets().open(path2);
                                        WallpaperManager.getInstance(this).setStream(stream);
                                        stream.close();
                                        // Trigger an analytics message to report about this user action
                                        Analytics.logEvent("Photo", "Set as wallpaper", path2);
                                        Analytics.logEvent("Photo", "Set as wallpaper");
                                    } catch (IOException e2) {
                                        // The flag is cleared on failure for the same reason as in
                                        // setAsWallpaper.
                                        wallpaperPending = false;
                                        // Display a "wallpaper set failure" toast
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e3) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Listens for "wallpaper changed" events. Used to trigger a toast notification once
     * the user successfully sets a wallpaper via the "load stream" mechanism.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {

        /**
         * {@inheritDoc}
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The toast appears only for a change this activity started. Wallpaper changes from
            // other apps reach this receiver too and are ignored.
            if (wallpaperPending) {
                // Display a toast notification to indicate wallpaper has been set
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private ImageLoader imageLoader = null;
        private final LayoutInflater inflater;
        private IndexListener itemClickListener;
        int photoArrayId = R.array.Gallery89242_photo_index_files;
        Resources resources;
        String[] photoFiles;
        private int thumbnailSize;

        /**
         * Class constructor
         * @param context
         * @param thumbnailPixels
         * @param listener
         */
        public PhotoAdapter(Context context, int thumbnailPixels, IndexListener listener) {
            super();

            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayId);
            thumbnailSize = thumbnailPixels;
            itemClickListener = listener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder itemHolder, int position) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) itemHolder;
            if(thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
                String url = "Gallery89242/gallery_0/" + photoFiles[position];
                ImageLoadTask task = new ImageLoadTask(thumbnailHolder.thumbnail, url);
                // The tag marks the view as waiting for this asset. It is cleared below when the
                // loader returns a cached drawable at once.
                thumbnailHolder.thumbnail.setTag(url);

                BitmapDrawable drawable = imageLoader.loadImage(url, task);
                if (drawable != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(drawable);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(view, thumbnailSize, itemClickListener);
        }

        /**
         * Helper class to facilitate view holder pattern
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            private IndexListener clickListener;
            ImageView thumbnail = null;

            /**
             * Constructor
             *
             * @param listener If not null, act as click listener for dispatching index item clicks
             */
            public ThumbnailHolder(View view, int size, IndexListener listener) {
                super(view);
                clickListener = listener;
                view.setOnClickListener(this);
                // The long-press menu is registered only when at least one of its two actions is
                // allowed.
                if (allowWallpaper || allowShare) {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView)view.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    // Each thumbnail is forced to a square of the edge computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the item
                    // is being removed or rebound. The listener receives that value unchanged.
                    int position = getAdapterPosition();

                    // Let the listener know that this index item was clicked
                    clickListener.onSelected(position);
                }
            }

            /*
             * Creates the context menu for this list item.
             *
             *  (non-Javadoc)
             * @see android.view.View.OnCreateContextMenuListener#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
             */
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (allowWallpaper) {
                    // Add a menu item to offer setting this image as wallpaper
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (allowShare) {
                    // Add a menu item to offer sharing this image
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery89242_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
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
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Check if this activity can be reached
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
     * Handles clicks on the context menu items for grid view items.
     *
     * (non-Javadoc)
     * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent shareIntent;
        // Which menu item was selected?
        int menuItemIndex = item.getItemId();

        // NO_POSITION from getAdapterPosition is handed to the base class instead of being used
        // as an index.
        if (menuItemIndex != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    // "Set picture as" clicked?
                    if (allowWallpaper) {
                        // Code 2 must match the case in onRequestPermissionsResult that resumes
                        // the wallpaper action.
                        permissionRequestCode = 2;
                        // The position is kept in a field because the permission result arrives
                        // later, in a separate callback.
                        pendingItemPosition = menuItemIndex;

                        int permissionCheckResult = ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        if (permissionCheckResult != PackageManager.PERMISSION_GRANTED) {
                            // Permission is not granted
                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Show an expanation to the user *asynchronously* -- don't block
                                // this thread waiting for the user's response! After the user
                                // sees the explanation, try again to request the permission.

                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Any other button closes the dialog without requesting
                                        // the permission.
                                        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                                            ActivityCompat.requestPermissions(Gallery89242.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                        }
                                    }
                                };

                                new AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .create()
                                        .show();
                            } else {
                                // No explanation needed, we can request the permission.

                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                            }

                        } else {
                            // Permission has already been granted
                            setAsWallpaper(pendingItemPosition);
                        }
                    }
                    break;

                case 2:
                    // Group 2 is never added by onCreateContextMenu. It is consumed here without
                    // any action.
                    break;

                case 3:
                    // "Share picture" menu item selected?
                    if (allowShare) {
                        shareIntent = null;

                        if (allowShare) {
                            // Prepare share intent for the application chooser
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("image/jpeg");

                            String uri = getPhotoPath(menuItemIndex);
                            if (uri != "") {
                                String authority = "com.garrevik.app.horse.wallpapers.provider.FileAssetProvider/";
                                share.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + authority + uri));
                                // Show the application chooser
                                shareIntent = Intent.createChooser(share, getString(R.string.share_using));
                            }
                        }

                        // Has an intent been set?
                        if (shareIntent != null) {
                            // Launch application chooser
                            startActivity(shareIntent);
                        }
                    }
                    break;

                default:
                    // Unknown selection -> let the base class handle it
                    return super.onContextItemSelected(item);
            }
            // Event handled
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listen to "wallpaper changed" events
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // The receiver is registered for the whole life of the activity. It is unregistered in
        // onDestroy, and the two calls must stay paired.
        registerReceiver(wallpaperReceiver, filter);

        // Read grid view settings from the system
        if (gridSetting == -1) {
            gridSetting = ConfigHelper.getGridSetting(this);
        }

        // Enable title display on this content page
        setToolbarTitle(R.string.Gallery89242_activity_title);

        // Instantiate the activity's view for the grid data
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // The thumbnail edge starts at a third of the shorter screen side, and the column
            // count is then rounded up so the columns fill the full width. For a 1000x1800
            // display: min(333, 600) = 333, 1000 / 333 = 3, and since 3 < 3.003 the count becomes
            // 4.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            // The comparison is done in floating point so that any remainder from the integer
            // division adds one more column.
            if (columnCount < (double)display.getWidth() / (double)thumbnailSize) {
                columnCount = columnCount + 1;
            }
            // The final edge is the width split evenly over the columns. In the example above,
            // 1000 / 4 = 250. For a 1080x1920 display the result is 3 columns of 360. For
            // 1920x1080 it is 6 columns of 320.
            thumbnailSize = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);

            switch(layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this, thumbnailSize, this);
            // Spacing is added only in grid mode (layoutMode 1). Linear mode has no decoration.
            if (layoutMode == 1) { // grid
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        // Show the ad in the content ad layout.
        AdHelper.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Show the ad in the content ad layout.
        AdHelper.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stop listening to "wallpaper changed" events
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // This resumes with the position stored when the menu item was chosen. If the
                    // request is denied, nothing happens.
                    setAsWallpaper(pendingItemPosition);
                }
                break;
            }
            default: {
                // Pass any relevant permissions request results to the core base class
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public final void onSelected(int position) {
        Intent intent;

        try {
            // The detail activity is looked up by name. If the class is absent, the tap is
            // silently ignored.
            Class c = Class.forName("com.garrevik.app.horse.wallpapers.Gallery89242_Content");
            intent = new Intent(this, c);

            // CLEAR_TOP reuses an existing detail activity in the task instead of stacking another
            // copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail activity reads the selected photo from the "index_position" extra.
            intent.putExtra("index_position", position);
            ActivityLauncher.start(this, intent);
        } catch (ClassNotFoundException e) {
            // do nothing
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

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }
}
