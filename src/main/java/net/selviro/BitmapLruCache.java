/*
 * An in-memory bitmap cache for Volley's ImageLoader, keyed by image URL. It is sized in bytes,
 * either from an explicit limit or from three screens' worth of pixels. sizeOf charges each bitmap
 * by its pixel memory, so the LruCache evicts the least recently used images once the byte total
 * passes the limit.
 */
package net.selviro;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache
{
    public BitmapLruCache(int maxSize)
    {
        super(maxSize);
    }
    public BitmapLruCache(Context context)
    {
        // Uses the screen-based size in bytes, matching the byte units that sizeOf reports.
        this(calculateCacheSize(context));
    }
    public static int calculateCacheSize(Context context)
    {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // For example, a 1080×1920 display gives 1080 × 1920 × 4 = 8,294,400 bytes per screen.
        // Times three, that is a 24,883,200-byte cache.
        final int screenBytes = displayMetrics.widthPixels * displayMetrics.heightPixels * 4; // assume 4 bytes per pixel
        final int SCREENS_WORTH_TO_HOLD = 3;
        return screenBytes * SCREENS_WORTH_TO_HOLD;
    }
    @Override
    protected int sizeOf(String key, Bitmap bitmap)
    {
       // Reports bytes, not an entry count. It must stay in the same units as the max size, or
       // eviction happens at the wrong point.
       return bitmap.getRowBytes() * bitmap.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url)
    {
        // LruCache returns null on a miss, so Volley fetches the image from the network instead.
        return get(url);
    }
    @Override
    public void putBitmap(String url, Bitmap bitmap)
    {
        put(url, bitmap);
    }
}
