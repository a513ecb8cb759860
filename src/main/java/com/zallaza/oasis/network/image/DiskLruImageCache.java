/*
 * Stores bitmaps as compressed files through DiskLruCache, which evicts least recently used
 * entries once the folder passes maxBytes. The constructor opens the cache. If opening fails,
 * diskCache stays null, reads return null and writes are skipped. Writes compress into an editor
 * and commit only when compression succeeded. clearCache deletes the folder's entries and opens a
 * fresh cache there.
 */
package com.zallaza.oasis.network.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jakewharton.disklrucache.DiskLruCache;
import com.zallaza.oasis.utils.CustomLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap cache of at most maxBytes on disk, in the folder uniqueName of the app's cache folder.
 * Keys must suit DiskLruCache: [a-z0-9_-]{1,64}.
 */
public class DiskLruImageCache {

    /**
     * DiskLruCache discards the folder's contents when this differs from the version in its
     * journal, so changing it drops every stored image.
     */
    private static final int APP_VERSION = 1;
    /**
     * One value per key, the compressed image, read and written as index 0.
     */
    private static final int VALUE_COUNT = 1;

    private final File directory;
    private final int maxBytes;
    private final Bitmap.CompressFormat compressFormat;
    private final int quality;
    private DiskLruCache diskCache;

    public DiskLruImageCache(Context context, String uniqueName, int maxBytes, Bitmap.CompressFormat compressFormat, int quality) {
        this.directory = new File(context.getCacheDir(), uniqueName);
        this.maxBytes = maxBytes;
        this.compressFormat = compressFormat;
        this.quality = quality;
        open();
    }

    private void open() {
        try {
            diskCache = DiskLruCache.open(directory, APP_VERSION, VALUE_COUNT, maxBytes);
        } catch (IOException e) {
            CustomLog.e(e);
            diskCache = null;
        }
    }

    /**
     * The stored bitmap, or null on a miss or a read error.
     */
    public Bitmap getBitmap(String key) {
        if (diskCache == null) return null;
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = diskCache.get(key);
            // decodeStream also yields null when the stored bytes are not a decodable image.
            return snapshot == null ? null : BitmapFactory.decodeStream(snapshot.getInputStream(0));
        } catch (IOException e) {
            CustomLog.e(e);
            return null;
        } finally {
            // The snapshot holds open file streams, so it is closed on every path, including a
            // failed decode.
            if (snapshot != null) snapshot.close();
        }
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (diskCache == null) return;
        DiskLruCache.Editor editor = null;
        try {
            editor = diskCache.edit(key);
            if (editor == null) return;  // the entry is being written already
            OutputStream out = new BufferedOutputStream(editor.newOutputStream(0));
            boolean written;
            try {
                written = bitmap.compress(compressFormat, quality, out);
            } finally {
                // Closing first flushes the buffered bytes into the entry's file before commit or
                // abort.
                out.close();
            }
            if (written) {
                editor.commit();
                // Writes the journal so the committed entry is recorded on disk right away.
                diskCache.flush();
            } else {
                editor.abort();
            }
        } catch (IOException e) {
            CustomLog.e(e);
            // Releases the key; a key left in the middle of an edit would make later edit calls on
            // it return null.
            if (editor != null) editor.abortUnlessCommitted();
        }
    }

    /**
     * Deletes every entry and starts an empty cache in the same folder.
     */
    public void clearCache() {
        try {
            // delete also closes the cache, so open must run afterwards. If that open fails, the
            // cache stays off.
            if (diskCache != null) diskCache.delete();
        } catch (IOException e) {
            CustomLog.e(e);
        }
        open();
    }
}
