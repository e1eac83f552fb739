/*
 * Downloads one DownloadEntry over HTTP on its own background thread and reports each stage
 * through a Callback keyed by the entry's taskId. Bytes go into a .tmp file next to the target,
 * while .time and .unique sidecar files record the URL timestamp and the key. A later run, or
 * DownloadEntry's constructor, uses these to decide whether the partial data can be resumed with a
 * Range request. The caller pauses the download through isPaused, which the loop polls after each
 * buffer. On success the .tmp file is renamed to the target path and the sidecars are deleted.
 */
package com.belnofen.click.root.master.service;

import android.content.Context;

import com.belnofen.click.root.master.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class DownloadThread extends Thread {
    private static int nextId = 1;
    private final Context context;
    private final DownloadEntry entry;
    private final Callback callback;
    private final int threadId = nextId++;
    
    public DownloadThread(Context context, DownloadEntry downloadEntry, Callback callback) {
        this.context = context;
        this.entry = downloadEntry;
        this.callback = callback;
    }
    
    public final int getThreadId() {
        return threadId;
    }
    
    @Override
    public final void run() {
        super.run();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // Without a callback the thread does nothing, since every outcome is reported through it.
        if (this.callback != null) {
            this.callback.onStart(this.entry.taskId);
            File file = new File(this.entry.path);
            File parentDir = file.getParentFile();
            // mkdirs returns false when the directory already exists, so failure is reported only
            // if the directory still does not exist afterwards.
            if (!parentDir.mkdirs() && !parentDir.exists()) {
                this.callback.onResult(this.entry.taskId, Callback.RESULT_CREATE_DIR_FAILED);
                return;
            }
            URL url = null;
            try {
                url = new URL(this.entry.url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                this.callback.onResult(this.entry.taskId, Callback.RESULT_MALFORMED_URL);
                return;
            }
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
                this.callback.onResult(this.entry.taskId, Callback.RESULT_OPEN_CONNECTION_FAILED);
                return;
            }
            long timestamp = AppUtils.getUrlTimestamp(this.context, this.entry.url);
            String tempPath = this.entry.getTempPath();
            File tempFile = new File(tempPath);
            long downloaded = 0;
            if (!tempFile.exists()) {
                downloaded = 0;
            } else {
                // Resume only if the partial file was written for the same timestamp
                Long savedTimestamp = (Long) AppUtils.readObject(this.entry.getTimePath());
                // The saved value is unboxed and compared with the current timestamp; a missing
                // record or -1 forces a fresh download.
                if (savedTimestamp != null && -1 != savedTimestamp && savedTimestamp == timestamp) {
                    downloaded = tempFile.length();
                } else {
                    tempFile.delete();
                    downloaded = 0;
                }
            }
            // Written before connecting, so a download cut off at any later point still leaves the
            // timestamp and key needed to resume it.
            AppUtils.writeObject(this.entry.getTimePath(), Long.valueOf(timestamp));
            AppUtils.writeObject(this.entry.getUniquePath(), this.entry.key);
            if (downloaded > 0) {
                connection.setRequestProperty("User-Agent", "NetFox");
                // Asks only for the missing tail: with 300 bytes already on disk the header is
                // "bytes=300-".
                connection.setRequestProperty("RANGE", "bytes=" + downloaded + "-");
            }
            connection.setRequestProperty("Keep-Alive", "300");
            connection.setRequestProperty("Connection", "keep-alive");
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            try {
                connection.connect();
            } catch (Exception e) {
                this.callback.onResult(this.entry.taskId, Callback.RESULT_CONNECT_FAILED);
                return;
            }
            this.callback.onConnected(this.entry.taskId);
            int result = Callback.RESULT_SUCCESS;
            InputStream in = null;
            RandomAccessFile randomAccessFile = null;
            try {
                in = connection.getInputStream();
                // A server that ignores the Range header sends the whole body again: it replaces
                // the partial bytes.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    downloaded = 0;
                }
                randomAccessFile = new RandomAccessFile(tempFile, "rw");
                // setLength cuts the file back to the resume point, which drops stale bytes past
                // it, or all of them when the server restarted from zero; seek then places writes
                // right after the kept part.
                randomAccessFile.setLength(downloaded);
                randomAccessFile.seek(downloaded);
                // Falls back to a total of 1 MiB when the server sends no length. Otherwise a
                // 700-byte Range response after 300 kept bytes gives a total of 1000.
                long total = 1048576;
                int contentLength = connection.getContentLength();
                if (contentLength > 0) {
                    total = contentLength + downloaded;
                }
                byte[] buffer = new byte[4096];
                long lastUpdate = System.currentTimeMillis();
                while (true) {
                    int read = in.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    randomAccessFile.write(buffer, 0, read);
                    downloaded += read;
                    long now = System.currentTimeMillis();
                    // Progress is reported at most about once a second, plus once more after the
                    // loop ends normally or by pause.
                    if (now - lastUpdate > 1000) {
                        this.callback.onProgress(this.entry.taskId, downloaded, total);
                        lastUpdate = now;
                    }
                    // Pause is checked after each write, and a paused run keeps the .tmp, .time
                    // and .unique files so the next run can resume.
                    if (this.callback.isPaused(this.entry.taskId)) {
                        result = Callback.RESULT_PAUSED;
                        break;
                    }
                }
                this.callback.onProgress(this.entry.taskId, downloaded, total);
            } catch (IOException e) {
                e.printStackTrace();
                result = Callback.RESULT_IO_EXCEPTION;
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            // Applied to the .tmp path before the rename, so the renamed file keeps the
            // permission.
            AppUtils.makeWorldReadable(tempPath);
            if (result == Callback.RESULT_SUCCESS) {
                // Only a successful run removes the sidecars; failures and pauses leave them for
                // the next attempt.
                tempFile.renameTo(file);
                new File(this.entry.getUniquePath()).delete();
                new File(this.entry.getTimePath()).delete();
            }
            this.callback.onResult(this.entry.taskId, result);
        }
    }
    
    /**
     * All methods run on the download thread in the order onStart, onConnected, onProgress,
     * onResult, and an early failure sends onResult straight after onStart.
     */
    public interface Callback {
        public static final int RESULT_SUCCESS = 0;
        public static final int RESULT_PAUSED = 2;
        public static final int RESULT_CONNECT_FAILED = 4;
        public static final int RESULT_MALFORMED_URL = 6;
        public static final int RESULT_OPEN_CONNECTION_FAILED = 7;
        public static final int RESULT_IO_EXCEPTION = 8;
        public static final int RESULT_CREATE_DIR_FAILED = 8;
        
        void onStart(int taskId);
        
        boolean isPaused(int taskId);
        
        void onConnected(int taskId);
        
        void onProgress(int taskId, long downloaded, long total);
        
        void onResult(int taskId, int result);
    }
}
