package com.quavodor.application;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache shared by the Volley ImageLoader and by screens that store thumbnails themselves.
 * Sized in kilobytes, one eighth of the memory the VM may use.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public LruBitmapCache() {
        this(getDefaultCacheSizeInKb());
    }

    public LruBitmapCache(int maxSizeInKb) {
        super(maxSizeInKb);
    }

    private static int getDefaultCacheSizeInKb() {
        final int maxMemoryInKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
        return Math.max(1024, maxMemoryInKb / 8);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return Math.max(1, value.getByteCount() / 1024);
    }

    /**
     * A null key or an unknown key gives null.
     */
    @Override
    public Bitmap getBitmap(String url) {
        if (url == null) {
            return null;
        }
        return get(url);
    }

    /**
     * A null key or bitmap is ignored instead of throwing, as LruCache would.
     */
    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        if (url == null || bitmap == null) {
            return;
        }
        put(url, bitmap);
    }
}
