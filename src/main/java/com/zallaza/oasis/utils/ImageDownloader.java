/*
 * Calls Utils.downloadSpashImage on a background thread with the stored Context and the first URL
 * passed to execute. Any further URLs are ignored, and nothing happens once the download finishes.
 */
package com.zallaza.oasis.utils;

import android.content.Context;
import android.os.AsyncTask;

public class ImageDownloader extends AsyncTask<String, Void, Void> {

    public Context context;

    public ImageDownloader(Context context) {
        this.context = context;
    }

    @Override
    public Void doInBackground(String... urls) {
        // Calling execute with no URL makes this line throw an ArrayIndexOutOfBoundsException.
        String imageUrl = urls[0];
        Utils.downloadSpashImage(context, imageUrl);
        return null;
    }

    @Override
    public void onPostExecute(Void unused) {
    }
}
