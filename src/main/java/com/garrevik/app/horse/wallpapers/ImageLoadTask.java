/*
 * The caller sets the view's tag to the path before running the task, and ImageLoader.loadImage
 * starts it on a cache miss. Reading, decoding and caching happen on a worker thread, and the tag
 * check runs on the main thread in onPostExecute.
 */
package com.garrevik.app.horse.wallpapers;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes one asset image, caches it in the ImageLoader and shows it on its view while the
 * view's tag still names that path.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    private final ImageView view;
    private final String path;
    private final Resources resources;
    private final ImageLoader loader;

    public ImageLoadTask(ImageView view, String path) {
        this.view = view;
        this.path = path;
        // Resources and the loader are taken here, on the caller's thread, so the background step
        // never touches the view.
        this.resources = view.getResources();
        this.loader = ImageLoader.getInstance(view.getContext());
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        try (InputStream stream = resources.getAssets().open(path)) {
            BitmapDrawable drawable = new BitmapDrawable(resources, BitmapFactory.decodeStream(stream));
            // The drawable is cached even if the view has moved on, so a later request for the
            // path hits the cache.
            loader.addToCache(path, drawable);
            return drawable;
        } catch (IOException e) {
            // An unreadable asset gives null, which leaves the view as it was.
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        // A recycled view tagged with another path fails this check, so a late result cannot
        // overwrite a newer image.
        if (drawable != null && path.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            // A null tag marks the view as showing its image; a cache hit in PhotoViewerFragment
            // clears it the same way.
            view.setTag(null);
        }
    }
}
