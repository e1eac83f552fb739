/*
 * Describes one file download: its URL, target path, key, sizes, progress and a state from
 * STATE_NONE to STATE_FAILED, and can be sent through a Parcel. The four-argument constructor
 * works out the starting state from files next to the target: the finished file, a .tmp partial
 * file, and a .unique file that holds the key the partial file was started with. DownloadThread
 * writes those same sidecar files, and setResult turns its result code into a state. The field
 * order in writeToParcel must match the Parcel constructor.
 */
package com.belnofen.click.root.master.service;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.belnofen.click.root.master.R;
import com.belnofen.click.root.master.util.AppUtils;

import java.io.File;

public class DownloadEntry implements Parcelable {
    public static final Creator<DownloadEntry> CREATOR = new Creator<DownloadEntry>() {
        @Override
        public DownloadEntry createFromParcel(Parcel in) {
            return new DownloadEntry(in);
        }
        @Override
        public DownloadEntry[] newArray(int size) {
            return new DownloadEntry[size];
        }
    };
    
    
    public static final int STATE_NONE = 0;
    public static final int STATE_WAITING = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_DOWNLOADING = 3;
    public static final int STATE_DOWNLOADED = 4;
    public static final int STATE_CANCELING = 5;
    public static final int STATE_PAUSED = 6;
    public static final int STATE_FAILED = 7;
    
    public int taskId;
    public long totalSize;
    public String url;
    public String path;
    public String key;
    public long downloaded;
    public int state;
    
    
    /**
     * Starts with taskId -1 and STATE_NONE, while the other fields stay zero or null.
     */
    public DownloadEntry() {
        this.taskId = -1;
        this.state = STATE_NONE;
    }
    
    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other corrupts every field after the change.
     */
    public DownloadEntry(Parcel in) {
        this.taskId = in.readInt();
        this.totalSize = in.readLong();
        this.url = in.readString();
        this.path = in.readString();
        this.key = in.readString();
        this.downloaded = in.readLong();
        this.state = in.readInt();
    }
    
    public DownloadEntry(String url, String filePath, long size, String key) {
        this.taskId = -1;
        this.state = STATE_NONE;
        this.url = url;
        this.path = filePath;
        this.totalSize = size;
        this.key = key;
        // For path "/sdcard/a.apk" the sidecars are "/sdcard/a.apk.tmp" and
        // "/sdcard/a.apk.unique", and a finished file takes priority over any partial one.
        File file = new File(this.path);
        File tempFile = new File(getTempPath());
        if (file.exists()) {
            this.state = STATE_DOWNLOADED;
            this.downloaded = file.length();
            this.totalSize = file.length();
        } else if (tempFile.exists()) {
            // A partial download is only resumable if it was started for the same key
            File uniqueFile = new File(getUniquePath());
            if (uniqueFile.exists()) {
                String savedKey = (String) AppUtils.readObject(getUniquePath());
                // key must be non-null here. A different key means the partial bytes belong to
                // another download, so both files are removed and the state stays STATE_NONE.
                if (this.key.equals(savedKey)) {
                    this.state = STATE_PAUSED;
                    this.downloaded = tempFile.length();
                } else{
                    uniqueFile.delete();
                    tempFile.delete();
                }
            } else {
                // A partial file without its key file cannot be matched to this download, so it is
                // discarded.
                tempFile.delete();
            }
        }
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.taskId);
        dest.writeLong(this.totalSize);
        dest.writeString(this.url);
        dest.writeString(this.path);
        dest.writeString(this.key);
        dest.writeLong(this.downloaded);
        dest.writeInt(this.state);
    }
    
    /**
     * True when this path ends with the other path and the URLs and keys are equal, so a longer
     * absolute path can match a shorter relative one.
     */
    public final boolean matches(DownloadEntry downloadEntry) {
        return this.path.endsWith(downloadEntry.path) && this.url.equals(downloadEntry.url) && this.key.equals(downloadEntry.key);
    }
    
    /**
     * Gives percent done as an integer: 512 of 1024 bytes gives 50, and any overshoot is capped at
     * 100. totalSize must be nonzero, because the long division throws on zero.
     */
    public final int getProgress() {
        return Math.min((int) (this.downloaded * 100 / this.totalSize), 100);
    }
    
    public final String getTempPath() {
        return this.path + ".tmp";
    }
    
    public final String getUniquePath() {
        return this.path + ".unique";
    }
    
    public final String getTimePath() {
        return this.path + ".time";
    }
    
    public final void setConnecting() {
        this.state = STATE_CONNECTING;
    }
    
    public final void setDownloading() {
        this.state = STATE_DOWNLOADING;
    }
    
    public final void updateProgress(long downloaded, long totalSize) {
        this.downloaded = downloaded;
        this.totalSize = totalSize;
    }
    
    /**
     * Maps a DownloadThread result code: success becomes STATE_DOWNLOADED, paused becomes
     * STATE_PAUSED, and every other code becomes STATE_FAILED.
     */
    public final void setResult(int i) {
        switch (i) {
            case DownloadThread.Callback.RESULT_SUCCESS:
                this.state = STATE_DOWNLOADED;
                break;
            case DownloadThread.Callback.RESULT_PAUSED:
                this.state = STATE_PAUSED;
                break;
            default:
                this.state = STATE_FAILED;
                break;
        }
    }
    
    /**
     * Throws away all resume data by deleting the three sidecar files, but leaves the finished
     * file and totalSize as they are.
     */
    public final void reset() {
        new File(getUniquePath()).delete();
        new File(getTimePath()).delete();
        new File(getTempPath()).delete();
        this.state = STATE_NONE;
        this.downloaded = 0;
    }
    
    public final String getStateText(Context context) {
        switch (this.state) {
            case STATE_NONE:
                return "";
            case STATE_WAITING:
                return context.getString(R.string.download_service_state_waiting);
            case STATE_CONNECTING:
                return context.getString(R.string.download_service_state_connecting);
            case STATE_DOWNLOADING:
                // While downloading, the text is the percentage, for example "50%", rather than a
                // string resource.
                return String.format("%d%%", getProgress());
            case STATE_DOWNLOADED:
                return context.getString(R.string.download_service_state_success);
            case STATE_CANCELING:
                return context.getString(R.string.download_service_state_canceling);
            case STATE_PAUSED:
                return context.getString(R.string.download_service_state_paused);
            case STATE_FAILED:
                return context.getString(R.string.download_service_state_failed);
            default:
                return "";
        }
    }
    
    public final String getSizeText() {
        return AppUtils.formatFileSize(this.downloaded) + '/' + AppUtils.formatFileSize(this.totalSize);
    }
}
