/*
 * Holds one RequestQueue and one ImageLoader for the process, built by the first init call. The
 * queue caches replies on disk under the app's cache directory and sends them through
 * VolleyHttpStack. The image loader shares that queue and keeps decoded bitmaps in an in-memory
 * LRU keyed by the loader's cache key. clearCache empties both stores.
 */
package tk.zalmelix.volley.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;

/**
 * The process-wide request queue and image loader. init(Context) must run once, from the
 * application's onCreate, before the first getInstance call.
 */
public class VolleySingleton {
    private static VolleySingleton instance;
    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;
    private final LruCache<String, Bitmap> bitmapCache;

    private VolleySingleton(Context context) {
        // start launches Volley's dispatcher threads, so the queue works as soon as init returns.
        requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new VolleyHttpStack()));
        requestQueue.start();
        // An eighth of the heap, counted in kilobytes.
        bitmapCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes are counted in kilobytes to match the limit. For example, 256 MB of heap
                // gives 32768 KB, and a 1000 by 1000 ARGB bitmap counts as 3906.
                return bitmap.getByteCount() / 1024;
            }
        };
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return bitmapCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                bitmapCache.put(url, bitmap);
            }
        });
    }

    /**
     * Creates the instance on the first call; later calls do nothing.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            // Holding the application context rather than the caller's keeps no activity alive for
            // the life of the process.
            instance = new VolleySingleton(context.getApplicationContext());
        }
    }

    public static VolleySingleton getInstance() {
        // Returns null until init has run.
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Empties the disk cache of replies and the memory cache of decoded images.
     */
    public void clearCache() {
        requestQueue.getCache().clear();
        bitmapCache.evictAll();
    }
}
