/*
 * Worker that pulls image URLs from the callback one at a time until nextUrl returns null or
 * cancelled is set, and resolves each one from bundled assets, then the cache under external
 * storage, then a network download into that cache. Downloads go to a ".tmp" file that is renamed
 * onto the cache path only after a complete read, and any existing temp file is resumed with a
 * Range request. Each decoded image goes to onImageLoaded; any failure silently moves on to the
 * next URL. onDone is called when the loop ends.
 */
package com.belnofen.click.root.master.download;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Process;

import com.belnofen.click.root.master.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class ImageLoadThread extends Thread {
    private final Context context;
    private String currentUrl;
    private final ImageLoadCallback callback;

    /**
     * Volatile so another thread can stop the loop; it is read only after each nextUrl call, so
     * the URL just taken is dropped.
     */
    volatile boolean cancelled = false;

    public interface ImageLoadCallback {
        String nextUrl(ImageLoadThread thread);
        void onImageLoaded(String url, Drawable img);
        void onDone(ImageLoadThread thread);
    }

    public ImageLoadThread(Context context, ImageLoadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        URL imageUrl;
        HttpURLConnection client = null;
        InputStream inp = null;
        RandomAccessFile raf = null;
        int result;
        String cacheFilePath;
        File cacheFile, dir;
        Drawable img;

        if(callback == null) return;

        while(true) {
            currentUrl = callback.nextUrl(this);
            if(currentUrl == null) break;

            if(cancelled) break;

            // Bundled images in the assets take precedence
            try {
                // Assets and the cache are keyed by the file name AppUtils derives from the URL,
                // so URLs with the same derived name share one entry. A missing asset throws and
                // falls through to the cache.
                inp = context.getAssets().open("cache/images/" + AppUtils.getFileNameFromUrl(currentUrl));
                if(inp != null) {
                    img = Drawable.createFromStream(inp, null);
                    inp.close(); inp = null;
                    if(img != null) {
                        callback.onImageLoaded(currentUrl, img);
                        continue;
                    }
                }
            } catch (Exception e) { }

            cacheFilePath = Environment.getExternalStorageDirectory().getPath() + "/jumobile/cache/images/" + AppUtils.getFileNameFromUrl(currentUrl);
            cacheFile = new File(cacheFilePath);
            if(cacheFile.exists()) {
                img = Drawable.createFromPath(cacheFilePath);
                // A cache file that fails to decode falls through to a fresh download over it.
                if(img!=null) {
                    callback.onImageLoaded(currentUrl, img);
                    continue;
                }
            }

            dir = cacheFile.getParentFile();
            if(!dir.exists()) {
                // If the cache directory cannot be created the URL is skipped without any
                // callback.
                if(!dir.mkdirs()) continue;
            }

            try {
                imageUrl = new URL(currentUrl);
            } catch (MalformedURLException e) {
                continue;
            }

            try {
                client =  (HttpURLConnection) imageUrl.openConnection();
            } catch (IOException e) {
                continue;
            }

            String tmpFilePath = cacheFilePath + ".tmp";
            long offset = 0;

            File tmpFile = new File(tmpFilePath);
            // Unlike DownloadThread there is no size record here: any existing temp file is
            // resumed from its length.
            if(tmpFile.exists()) offset = tmpFile.length();
            if(offset > 0) {
               client.setRequestProperty("User-Agent", "NetFox");
               client.setRequestProperty("RANGE", "bytes=" + offset + "-");
            }
            client.setRequestProperty("Keep-Alive", "300");
            client.setRequestProperty("Connection", "keep-alive");
            client.setConnectTimeout(20000);
            client.setReadTimeout(20000);

            try {
                client.connect();
            } catch (IOException e) {
                continue;
            }
            // Reset so the finally block closes only the streams opened for this URL.
            inp = null;
            raf = null;

            result = 0;

            try {
                inp = client.getInputStream();
                // A server that ignores the Range header sends the whole body again: it replaces
                // the partial bytes.
                if(client.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) offset = 0;
                raf = new RandomAccessFile(tmpFile, "rw");
                // Truncates to offset, which discards partial bytes when the server sent the full
                // body.
                raf.setLength(offset);
                raf.seek(offset);
                int readLen;
                final byte[] data = new byte[1024];

                while((readLen = inp.read(data)) > 0) {
                    raf.write(data, 0, readLen);
                }
            } catch (Exception e) {
                // Any failure leaves the temp file behind, so a later request for the same URL
                // resumes from its length.
                result = 8;
            } finally {
                if (inp != null) {
                    try {
                        inp.close();
                    } catch (IOException e) {
                    }
                }
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                    }
                }
                if (client != null) client.disconnect();
            }

            // On success the temp file becomes the cache file and is decoded; if decoding returns
            // null no callback is made for this URL.
            if(result == 0) {
                AppUtils.makeWorldReadable(tmpFilePath);
                tmpFile.renameTo(cacheFile);
                img = Drawable.createFromPath(cacheFilePath);
                if(img != null) {
                    callback.onImageLoaded(currentUrl, img);
                }
            }
        }

        callback.onDone(this);
    }
}
