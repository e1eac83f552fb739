package com.belnofen.click.root.master.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.belnofen.click.root.master.download.ImageLoadThread;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the images loaded by URL. A URL not held yet is fetched on an ImageLoadThread; the
 * listeners get message 1 each time an image has come in.
 */
public final class ImageLoader implements ImageLoadThread.ImageLoadCallback {
    private final Context context;
    private final HashMap<String, Drawable> images = new HashMap<String, Drawable>();
    private final ArrayList<String> pending = new ArrayList<String>();
    private final ArrayList<Handler> listeners = new ArrayList<Handler>();
    private ImageLoadThread thread;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public synchronized void addListener(Handler handler) {
        listeners.add(handler);
    }

    public synchronized void removeListener(Handler handler) {
        listeners.remove(handler);
    }

    /**
     * The image of the URL, or null when it isn't in yet (it is then fetched).
     */
    public synchronized Drawable load(String url) {
        Drawable image = images.get(url);
        if (image == null) {
            if (!pending.contains(url)) {
                pending.add(url);
            }
            if (thread == null) {
                thread = new ImageLoadThread(context, this);
                thread.start();
            }
        }
        return image;
    }

    @Override
    public synchronized String nextUrl(ImageLoadThread loadThread) {
        if (pending.isEmpty()) {
            // a URL asked for after this starts a new thread
            thread = null;
            return null;
        }
        return pending.remove(0);
    }

    @Override
    public synchronized void onImageLoaded(String url, Drawable img) {
        images.put(url, img);
        for (Handler handler : listeners) {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onDone(ImageLoadThread loadThread) {
    }
}
