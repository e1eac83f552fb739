/*
 * Keeps a list of download tasks, each holding its own copy of a DownloadEntry, and drives them
 * through binder calls and DownloadThread callbacks. Binder calls change the list under the
 * service's lock. Thread callbacks other than isPaused are posted to the main looper and applied
 * there by onThreadEvent under the same lock; each event updates the entry, reaches the task's
 * clients as a fresh copy, refreshes the notification and, on a result, fires the completion
 * intents. A task leaves the list only through drop: on remove of an idle task, or on the result
 * of a cancelled one.
 */
package com.belnofen.click.root.master.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

import com.belnofen.click.root.master.R;

import java.util.ArrayList;

/**
 * Runs the downloads on DownloadThreads and tells the registered clients about them. The threads'
 * callbacks are handled on the main thread, in the order the calls on the service came.
 */
public class DownloadService extends Service implements DownloadThread.Callback {
    private static final String CHANNEL_ID = "download";
    /**
     * These are the message what codes for the four thread callbacks; arg1 always carries the task
     * id.
     */
    private static final int MSG_START = 1;
    private static final int MSG_CONNECTED = 2;
    private static final int MSG_PROGRESS = 3;
    private static final int MSG_RESULT = 4;

    /**
     * Binder calls look tasks up by entry (matches) and thread events by task id; the list is only
     * touched while holding the service's lock.
     */
    private final ArrayList<Task> tasks = new ArrayList<Task>();
    private NotificationManager notificationManager;

    /**
     * Bound to the main looper, so thread events are applied one at a time in the order they were
     * posted, whatever thread the DownloadThread calls from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onThreadEvent(msg);
        }
    };

    /**
     * One download: the service's own copy of the entry, its clients, the intents sent when it has
     * finished and its notification (title null: none).
     */
    private static final class Task {
        /**
         * This is a copy made in add, so the caller's entry object is never changed; its taskId is
         * the id of the last thread started for it.
         */
        DownloadEntry entry;
        final ArrayList<DownloadClient> clients = new ArrayList<DownloadClient>();
        /**
         * They are sent only when a download ends as downloaded, and cleared after any result.
         */
        final ArrayList<PendingIntent> intents = new ArrayList<PendingIntent>();
        String title;
        PendingIntent contentIntent;
    }

    public static void bind(Context context, ServiceConnection connection) {
        context.bindService(new Intent(context, DownloadService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public static void unbind(Context context, ServiceConnection connection) {
        context.unbindService(connection);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist from Android O on; showNotification sets the same channel id
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.download_channel_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private final IDownloadService.Stub binder = new IDownloadService.Stub() {
        @Override
        public DownloadEntry getDownload(DownloadEntry downloadEntry) {
            return query(downloadEntry, null);
        }

        @Override
        public int addDownload(DownloadEntry downloadEntry) {
            return add(downloadEntry, null, null, null, null);
        }

        @Override
        public int addDownloadWithCallback(DownloadEntry downloadEntry, DownloadClient downloadClient) {
            return add(downloadEntry, downloadClient, null, null, null);
        }

        @Override
        public int addDownloadWithIntent(DownloadEntry downloadEntry, PendingIntent pendingIntent) {
            return add(downloadEntry, null, pendingIntent, null, null);
        }

        @Override
        public int addDownloadWithNotification(DownloadEntry downloadEntry, boolean showNotification, String title, PendingIntent pendingIntent) {
            // With showNotification false, add gets a null title, so a task that already has a
            // title and content intent keeps them.
            return add(downloadEntry, null, null, showNotification ? title : null, pendingIntent);
        }

        @Override
        public int removeDownload(DownloadEntry downloadEntry) {
            return remove(downloadEntry);
        }

        @Override
        public DownloadEntry queryDownload(DownloadEntry downloadEntry, DownloadClient downloadClient) {
            return query(downloadEntry, downloadClient);
        }

        @Override
        public int checkDownload(DownloadEntry downloadEntry, DownloadClient downloadClient) {
            return check(downloadEntry, downloadClient);
        }
    };

    private Task find(DownloadEntry entry) {
        for (Task task : tasks) {
            if (task.entry.matches(entry)) {
                return task;
            }
        }
        return null;
    }

    private Task find(int taskId) {
        for (Task task : tasks) {
            if (task.entry.taskId == taskId) {
                return task;
            }
        }
        return null;
    }

    /**
     * In these states a thread owns the entry; a task in any other state may be restarted by add
     * or dropped at once by remove.
     */
    private static boolean isRunning(DownloadEntry entry) {
        return entry.state == DownloadEntry.STATE_WAITING || entry.state == DownloadEntry.STATE_CONNECTING
                || entry.state == DownloadEntry.STATE_DOWNLOADING || entry.state == DownloadEntry.STATE_CANCELING;
    }

    /**
     * Copies through the entry's parcel form into a new object, so clients never get back the
     * service's live entry.
     */
    private static DownloadEntry copy(DownloadEntry entry) {
        Parcel parcel = Parcel.obtain();
        entry.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        DownloadEntry copy = new DownloadEntry(parcel);
        parcel.recycle();
        return copy;
    }

    /**
     * Compares the binder objects rather than the proxies, so the same remote client passed in
     * twice is listed once.
     */
    private static int indexOf(ArrayList<DownloadClient> clients, DownloadClient client) {
        for (int i = 0; i < clients.size(); i++) {
            if (clients.get(i).asBinder() == client.asBinder()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Joins the download of a matching task, or makes a task of the entry; a task that isn't
     * running starts (again) on a new thread, whose id becomes the task id.
     */
    private synchronized int add(DownloadEntry entry, DownloadClient client, PendingIntent intent, String title,
            PendingIntent contentIntent) {
        Task task = find(entry);
        if (task == null) {
            task = new Task();
            task.entry = copy(entry);
            tasks.add(task);
        }
        if (client != null && indexOf(task.clients, client) < 0) {
            task.clients.add(client);
        }
        if (intent != null && !task.intents.contains(intent)) {
            task.intents.add(intent);
        }
        if (title != null) {
            task.title = title;
            task.contentIntent = contentIntent;
        }
        if (!isRunning(task.entry)) {
            // Clears any notification left under the old task id before the new thread's id
            // replaces it, since notifications are keyed by task id.
            notificationManager.cancel(task.entry.taskId);
            DownloadThread thread = new DownloadThread(this, task.entry, this);
            task.entry.taskId = thread.getThreadId();
            // Set to waiting here, under the lock, so the task already counts as running and a
            // second add does not start another thread before this one reports.
            task.entry.state = DownloadEntry.STATE_WAITING;
            thread.start();
        }
        showNotification(task);
        // This id is new if a thread was just started, otherwise it is the id of the thread
        // already running.
        return task.entry.taskId;
    }

    /**
     * The client joins the task's listeners as in add, but nothing is started; null comes back
     * when no task matches.
     */
    private synchronized DownloadEntry query(DownloadEntry entry, DownloadClient client) {
        Task task = find(entry);
        if (task == null) {
            return null;
        }
        if (client != null && indexOf(task.clients, client) < 0) {
            task.clients.add(client);
        }
        return copy(task.entry);
    }

    /**
     * The state of the matching task; the client, which is going away, hears no more of it.
     */
    private synchronized int check(DownloadEntry entry, DownloadClient client) {
        Task task = find(entry);
        if (task == null) {
            return DownloadEntry.STATE_NONE;
        }
        int index = indexOf(task.clients, client);
        if (index >= 0) {
            task.clients.remove(index);
        }
        return task.entry.state;
    }

    /**
     * A running download is cancelled (its thread stops and the task then goes); otherwise the
     * task goes at once. Either way its partial files are deleted.
     */
    private synchronized int remove(DownloadEntry entry) {
        Task task = find(entry);
        if (task == null) {
            return -1;
        }
        // Only the state changes here; the running thread can learn of it through isPaused, and
        // the task is dropped when its result message arrives.
        if (isRunning(task.entry)) {
            task.entry.state = DownloadEntry.STATE_CANCELING;
        } else {
            drop(task);
        }
        // For a dropped task this is still its last task id; -1 only means no task matched.
        return task.entry.taskId;
    }

    private void drop(Task task) {
        tasks.remove(task);
        task.entry.reset();
        notificationManager.cancel(task.entry.taskId);
    }

    @Override
    public void onStart(int taskId) {
        // Posted rather than handled here, so the state change happens on the main thread in order
        // with the other events.
        handler.obtainMessage(MSG_START, taskId, 0).sendToTarget();
    }

    @Override
    public synchronized boolean isPaused(int taskId) {
        Task task = find(taskId);
        return task == null || task.entry.state == DownloadEntry.STATE_CANCELING;
    }

    @Override
    public void onConnected(int taskId) {
        handler.obtainMessage(MSG_CONNECTED, taskId, 0).sendToTarget();
    }

    @Override
    public void onProgress(int taskId, long downloaded, long total) {
        // Both counts travel as one long array in obj, since the message's int arguments hold only
        // the task id.
        handler.obtainMessage(MSG_PROGRESS, taskId, 0, new long[] { downloaded, total }).sendToTarget();
    }

    @Override
    public void onResult(int taskId, int result) {
        handler.obtainMessage(MSG_RESULT, taskId, result).sendToTarget();
    }

    private synchronized void onThreadEvent(Message msg) {
        // Events from a thread whose task was dropped or restarted under another id find no task
        // and are ignored.
        Task task = find(msg.arg1);
        if (task == null) {
            return;
        }
        DownloadEntry entry = task.entry;
        // While cancelling, progress and state events are dropped so clients hear nothing more,
        // and the result message ends the task whatever it says.
        if (entry.state == DownloadEntry.STATE_CANCELING) {
            if (msg.what == MSG_RESULT) {
                drop(task);
            }
            return;
        }
        switch (msg.what) {
            case MSG_START:
                entry.setConnecting();
                break;
            case MSG_CONNECTED:
                entry.setDownloading();
                break;
            case MSG_PROGRESS:
                long[] progress = (long[]) msg.obj;
                entry.updateProgress(progress[0], progress[1]);
                break;
            default:
                entry.setResult(msg.arg2);
                break;
        }
        // Each client gets its own copy. A start always goes out as onStarted, a downloaded state
        // as onFinished, and anything else as onStateChanged with the new state; a client that
        // throws RemoteException stays in the list.
        for (DownloadClient client : task.clients) {
            try {
                if (msg.what == MSG_START) {
                    client.onStarted(copy(entry));
                } else if (entry.state == DownloadEntry.STATE_DOWNLOADED) {
                    client.onFinished(copy(entry));
                } else {
                    client.onStateChanged(copy(entry), entry.state);
                }
            } catch (RemoteException e) {
                // the client is gone
            }
        }
        // Before the first progress the size may be unknown, so the notification waits for it
        if (msg.what != MSG_CONNECTED) {
            showNotification(task);
        }
        // Intents fire only for a download that ended as downloaded, but are cleared after any
        // result, so a retry through add needs its intents given again.
        if (msg.what == MSG_RESULT) {
            if (entry.state == DownloadEntry.STATE_DOWNLOADED) {
                for (PendingIntent intent : task.intents) {
                    try {
                        intent.send();
                    } catch (PendingIntent.CanceledException e) {
                        // the receiver is gone
                    }
                }
            }
            task.intents.clear();
        }
    }

    private void showNotification(Task task) {
        if (task.title == null) {
            return;
        }
        DownloadEntry entry = task.entry;
        // Auto-cancel is set only once the entry is no longer running, so a finished or failed
        // notification goes away when tapped.
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(task.title)
                .setContentText(entry.getStateText(this))
                .setContentIntent(task.contentIntent)
                .setAutoCancel(!isRunning(entry));
        // The bar is determinate, 0 to 100, only while downloading; in other states only the state
        // text shows.
        if (entry.state == DownloadEntry.STATE_DOWNLOADING) {
            builder.setProgress(100, entry.getProgress(), false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
        }
        // Keyed by task id, so each update replaces the task's previous notification.
        notificationManager.notify(entry.taskId, builder.build());
    }
}
