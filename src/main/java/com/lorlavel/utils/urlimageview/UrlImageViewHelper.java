/*
 * Loads an image from a URL into an ImageView, keeping a file cache. setUrlDrawable shows the
 * default resource at once. An AsyncTask then downloads the URL, if its cache file is absent, into
 * a file named from the URL's hash, decodes it and sets the bitmap on the UI thread before calling
 * the callback. download writes to a ".part" file and renames it when complete, and cleanup
 * deletes cache files older than a given age.
 */
package com.lorlavel.utils.urlimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Shows an image from a URL in an ImageView. The default drawable shows at once; the image is
 * downloaded off the UI thread into the app's cache folder and then set on the view.
 */
public class UrlImageViewHelper {

    private static final String CACHE_PREFIX = "urlimage-";

    /**
     * Told when the image from the URL has been set on the view.
     */
    public interface UrlImageViewCallback {
        void onLoaded(ImageView imageView, Bitmap bitmap, String url);
    }

    public static void setUrlDrawable(final ImageView imageView, final String url, int defaultResource,
                                      final UrlImageViewCallback callback) {
        imageView.setImageResource(defaultResource);
        // A null URL leaves the default showing and starts no task.
        if (url == null)
            return;

        final File file = cacheFile(imageView.getContext(), url);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    // An existing cache file is used as it is, with no age check; only cleanup
                    // removes old files.
                    if (!file.exists())
                        download(url, file);
                    // decodeFile returns null for a file that is not an image, and the default
                    // drawable then stays.
                    return BitmapFactory.decodeFile(file.getPath());
                } catch (IOException e) {
                    Log.e("UrlImageViewHelper", "Cannot download " + url, e);
                    // Removes any cache file so that the next call tries the download again.
                    file.delete();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap == null)
                    return;
                imageView.setImageBitmap(bitmap);
                if (callback != null)
                    callback.onLoaded(imageView, bitmap, url);
            }
        }.execute();
    }

    /**
     * Deletes the cached images older than age milliseconds.
     */
    public static void cleanup(Context context, long age) {
        File[] files = context.getCacheDir().listFiles();
        if (files == null)
            return;
        long now = System.currentTimeMillis();
        for (File file : files) {
            // Only names with the prefix are touched, so other cache files survive. For an age of
            // 3600000, files last changed more than an hour ago are deleted.
            if (file.getName().startsWith(CACHE_PREFIX) && now - file.lastModified() > age)
                file.delete();
        }
    }

    private static File cacheFile(Context context, String url) {
        return new File(context.getCacheDir(), CACHE_PREFIX + Integer.toHexString(url.hashCode()));
    }

    private static void download(String url, File file) throws IOException {
        // Writing to a side file and renaming it only after a full copy means a cut-off download
        // is never taken as cached by the file.exists() check.
        File part = new File(file.getPath() + ".part");
        InputStream in = new URL(url).openStream();
        try {
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer))
                    out.write(buffer, 0, n);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        if (!part.renameTo(file))
            throw new IOException("Cannot store " + file);
    }
}
