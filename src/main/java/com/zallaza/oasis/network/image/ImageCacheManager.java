/*
 * Two-level bitmap cache for Volley: lookups try memory first, then disk, and copy disk hits into
 * memory, while stores write to both levels. Either cache may be null, and that level is then
 * skipped. Both levels are keyed by the hashed URL from generateKey, not by the raw URL.
 */
package com.zallaza.oasis.network.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

/**
 * Image cache that combines a memory cache with a disk cache.
 */
public class ImageCacheManager implements ImageLoader.ImageCache
{
    public Context context;
    public DiskLruImageCache diskCache;
    public BitmapLruImageCache memoryCache;

    public ImageCacheManager()
    {
    }

    public ImageCacheManager(Context context, DiskLruImageCache diskCache, BitmapLruImageCache memoryCache)
    {
        this.context = context;
        this.diskCache = diskCache;
        this.memoryCache = memoryCache;
    }

    /**
     * The key is the decimal string of String.hashCode, so it may begin with a minus sign, and
     * distinct URLs with equal hashes share one entry.
     */
    public final String generateKey(String url)
    {
        return String.valueOf(url.hashCode());
    }

    public void clearAllCache()
    {
        clearDiskCache();
        clearMemoryCache();
    }

    public void clearDiskCache()
    {
        if(diskCache != null) {
            diskCache.clearCache();
        }
    }

    public void clearMemoryCache()
    {
        if(memoryCache != null) {
            memoryCache.clearAll();
        }
    }

    @Override
    public Bitmap getBitmap(String url)
    {
        if(url == null || url.isEmpty()) {
            return null;
        }

        final String key = generateKey(url);

        Bitmap result = null;
        if(memoryCache != null)
        {
            result = memoryCache.getBitmap(key);
        }

        if (result == null)
        {
            if(diskCache != null) {
                result = diskCache.getBitmap(key);
            }

            // Promoting a disk hit into memory lets the next lookup for the same URL skip the disk
            // read.
            if(result != null && memoryCache != null)
            {
                memoryCache.putBitmap(key, result);
            }
        }

        return result;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap)
    {
        // Null or empty URLs and null bitmaps are ignored, so neither cache ever stores them.
        if(url == null || url.isEmpty()) {
            return;
        }

        if(bitmap == null) {
            return;
        }

        if(diskCache != null) {
            diskCache.putBitmap(generateKey(url), bitmap);
        }

        if(memoryCache != null) {
            memoryCache.putBitmap(generateKey(url), bitmap);
        }
    }
}
