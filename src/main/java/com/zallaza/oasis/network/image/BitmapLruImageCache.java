/*
 * Memory cache of bitmaps for Volley's ImageLoader, bounded by the total bytes of the bitmaps it
 * holds rather than by how many entries it has.
 */
package com.zallaza.oasis.network.image;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.zallaza.oasis.utils.CustomLog;

import java.util.Map;

public class BitmapLruImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruImageCache(int maxSize) {
        super(maxSize);
    }

    public void clearAll() {
        Map<String, Bitmap> currCacheMap = snapshot();
        if(currCacheMap == null)
            CustomLog.i("curr cache map is null");
        else
            CustomLog.i("curr cache map == " + currCacheMap.toString());
        evictAll();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

    @Override
    public int sizeOf(String key, Bitmap value) {
        // Because entries are sized in bytes, the constructor's maxSize is a byte budget; for
        // example, a 100x100 ARGB_8888 bitmap counts as 40,000.
        return value.getByteCount();
    }

}
