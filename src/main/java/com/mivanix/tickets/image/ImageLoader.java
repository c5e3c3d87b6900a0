/*
 * Loads bitmaps for a view and reports them through a listener, checking a per-instance memory
 * cache first, then a file cache, then the network. load answers a memory hit at once on the
 * caller's thread. A miss becomes an ImageTask on a five-thread pool shared by all loaders; the
 * task reads or downloads the file, downsamples it to about 150 dp and calls the listener from
 * that pool thread. The view and the two tags given to the constructor are passed back unchanged
 * with every callback, so the listener can tell which target a bitmap is for.
 */
package com.mivanix.tickets.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    public ImageLoadListener listener;
    Context context;
    MemoryCache memoryCache;
    ExecutorService executor;
    FileCache fileCache;
    View view;
    String firstTag, secondTag;

    private static final ExecutorService SHARED_EXECUTOR = Executors.newFixedThreadPool(5);

    public ImageLoader(Context context, ImageLoadListener listener, View view, String firstTag, String secondTag) {
        this.fileCache = new FileCache(context);
        // All instances share one pool of 5 threads.
        this.executor = SHARED_EXECUTOR;
        this.context = context;
        this.memoryCache = new MemoryCache();
        this.listener = listener;
        this.view = view;
        this.firstTag = firstTag;
        this.secondTag = secondTag;
    }

    private void submitTask(String url) {
        executor.submit(new ImageTask(url));
    }

    public void load(String url) {
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            listener.onImageLoaded(bitmap, view, firstTag, secondTag);
        } else {
            submitTask(url);
        }
    }

    public Bitmap downloadBitmap(String url) {
        // The cache file is keyed on the URL as passed in, before the last segment is encoded
        // below, so a later call with the same string finds the same file.
        File f = fileCache.getFile(url);

        // A readable cached file returns without touching the network; a missing file makes
        // decodeSampledBitmap return null, so the download runs.
        Bitmap b = decodeSampledBitmap(f);
        if (b != null)
            return b;

        // Only the last path segment gets URL-encoded
        String[] sp = url.split("/");
        String lastS = "";
        for (String s : sp) {
            lastS = s;
        }
        url = url.replace(lastS, "");
        try {
            // URLEncoder uses form encoding, so its "+" for a space is turned into "%20" for the path.
            url += URLEncoder.encode(lastS, "utf-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.i("Place", "URL:" + url);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            // The response body is written straight into the cache file and then decoded from
            // disk, so the returned bitmap and the cached file come from the same bytes.
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(f);
            StreamUtils.copyStream(is, os);
            os.close();
            conn.disconnect();
            return decodeSampledBitmap(f);
        } catch (Throwable ex) {
            ex.printStackTrace();
            if (ex instanceof OutOfMemoryError)
                memoryCache.clear();
            return null;
        }
    }

    /**
     * Decodes in two passes: first only the bounds, then the pixels with a power-of-two sample
     * size.
     */
    public Bitmap decodeSampledBitmap(File f) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();
            // Target size in pixels; at density 2.0, 150 dp gives 300.
            int size = (int) dpToPx(context,150);

            int scale = 1;
            int widthTemp = o.outWidth;
            int heightTemp = o.outHeight;

            // Halves while both halved sides stay at least size. Example: 2000x1200 with size 300
            // goes to 1000x600 (scale 2), then to 500x300 (scale 4), and stops because 250 < 300,
            // so the bitmap decodes at 500x300. If the bounds could not be read, the sides are -1
            // and the loop stops at scale 1.
            while (true) {
                if (widthTemp / 2 < size || heightTemp / 2 < size) {
                    break;
                }

                widthTemp /= 2;
                heightTemp /= 2;
                scale *= 2;
            }


            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            FileInputStream fis2 = new FileInputStream(f);
            Bitmap b = BitmapFactory.decodeStream(fis2, null, o2);
            fis2.close();
            return b;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public interface ImageLoadListener {
        void onImageLoaded(Bitmap bitmap, View view, String firstTag, String secondTag);

        void onImageFailed(View view, String firstTag, String secondTag);
    }

    /**
     * Converts dp to pixels with the display density.
     */
    public static float dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return dp * density;
    }

    class ImageTask implements Runnable {
        String url;

        ImageTask(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            // A null bitmap from downloadBitmap still goes to onImageLoaded. onImageFailed runs
            // only when something here throws, including the onImageLoaded callback itself.
            try {
                Bitmap bitmap = downloadBitmap(url);
                listener.onImageLoaded(bitmap, view, firstTag, secondTag);
            } catch (Throwable ex) {
                ex.printStackTrace();
                listener.onImageFailed(view, firstTag, secondTag);
            }
        }
    }
}
