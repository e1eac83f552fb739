/*
 * Downloads one URL into "<filePath>.tmp" on a background thread and renames it onto filePath only
 * when the transfer finishes, so a partial file never sits at the final path. The remote size is
 * recorded beside the temp file through AppUtils; a later run that sees the same size resumes with
 * a Range request from the temp file's length. The listener gets onDownloadStart, then
 * onConnected, onProgress about once per second plus a final call, then onResult: 0 success, 2
 * cancelled, 4 connect failed, 6 bad URL, 7 open failed, 8 directory or I/O failure. A null
 * listener makes the run return without doing anything.
 */
package com.belnofen.click.root.master.download;

import android.content.Context;
import android.os.Process;

import com.belnofen.click.root.master.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class DownloadThread extends Thread {
    public final int threadId;
    /**
     * Shared by all instances; each constructor takes the next value, so ids start at 1 and rise
     * with each construction.
     */
    static int instanceCount = 1;
    private final Context context;
    private final DownloadListener listener;
    private final String filePath;
    private final String url;

    public DownloadThread(Context context, String url, String filePath, DownloadListener listener) {
        this.threadId = instanceCount++;
        this.context = context;
        this.filePath = filePath;
        this.url = url;
        this.listener = listener;
    }

    public interface DownloadListener {
        void onDownloadStart();
        void onConnected();
        void onProgress(int percentage, long downloaded, long total);
        void onResult(int result);
        boolean isCancelled();
    }

    @Override
    public final void run() {
        super.run();
        // Downloads yield to foreground work.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if(listener == null) return;

        listener.onDownloadStart();

        URL downloadUrl;
        HttpURLConnection client = null;
        InputStream inp = null;
        RandomAccessFile raf = null;

        File file = new File(filePath);
        File dir = file.getParentFile();
        if(!dir.exists()) {
            if(!dir.mkdirs()) {
                listener.onResult(8);
                return;
            }
        }

        try {
            downloadUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            listener.onResult(6);
            return;
        }

        try {
            client =  (HttpURLConnection) downloadUrl.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            listener.onResult(7);
            return;
        }

        // Fetched by a separate AppUtils call before this connection is made, and used only to
        // decide whether a partial file can be resumed.
        long remoteSize = AppUtils.getFileSize(context, url);
        String tmpFilePath = filePath + ".tmp";
        long offset = 0;

        // Resume only if the partial file was recorded with the same size
        File tmpFile = new File(tmpFilePath);
        if(tmpFile.exists()) {
            long savedSize = AppUtils.readSavedSize(tmpFilePath);
            // -1 means no size was recorded; a different size means the remote file changed. In
            // both cases the stale bytes are dropped and offset stays 0.
            if(-1 == savedSize ||savedSize != remoteSize) tmpFile.delete();
            else offset = tmpFile.length();
        }
        // Rewritten on every run so an interrupted run leaves a record for the next comparison.
        AppUtils.saveSize(tmpFilePath, remoteSize);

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
        } catch (Exception e) {
            listener.onResult(4);
            return;
        }
        listener.onConnected();

        int resultCode = 0;

        try {
            inp = client.getInputStream();
            // A server that ignores the Range header sends the whole body again: it replaces the
            // partial bytes.
            if(client.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) offset = 0;
            raf = new RandomAccessFile(tmpFile, "rw");
            // Truncates the temp file to offset, which wipes old bytes when the download starts
            // over at 0.
            raf.setLength(offset);
            raf.seek(offset);
            // Fallback denominator when the content length is unknown; it keeps the percentage
            // from dividing by zero, and the result is clamped to 100 because the download can be
            // larger.
            long total = 0x100000;
            final int dataLen = client.getContentLength();

            // On a resume the content length covers only the remaining bytes, e.g. offset 400000
            // plus 600000 gives total 1000000, and reaching offset 500000 reports 50.
            if(dataLen > 0) total = offset + dataLen;
            int readLen;
            final byte[] data = new byte[4096];
            int percentage;
            long timer = System.currentTimeMillis();

            while((readLen = inp.read(data)) > 0) {
                raf.write(data, 0, readLen);
                offset += readLen;

                long currentTimer = System.currentTimeMillis();
                if(currentTimer - timer > 1000) {
                    percentage = (int)(100 * offset / total);
                    listener.onProgress(Math.min(percentage, 100), offset, total);
                    timer = currentTimer;
                }

                // Checked after each chunk is written, so a cancelled download keeps its temp file
                // and size record for a later resume.
                if (listener.isCancelled()) {
                    resultCode = 2;
                    break;
                }
            }

            percentage = (int)(100 * offset / total);
            // The final report passes total as the downloaded amount, while the percentage is
            // still computed from the bytes actually written.
            listener.onProgress(Math.min(percentage, 100), total, total);
        } catch (IOException e) {
            e.printStackTrace();
            resultCode = 8;
        }

        if(inp != null) {
            try {
                inp.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if(raf != null) {
            try {
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if(client != null) client.disconnect();

        AppUtils.makeWorldReadable(tmpFilePath);

        // Only success renames the file and drops the size record; codes 2 and 8 leave both in
        // place so the next run can resume.
        if(resultCode == 0) {
            tmpFile.renameTo(file);
            AppUtils.deleteSavedSize(tmpFilePath);
        }

        listener.onResult(resultCode);
    }
}
